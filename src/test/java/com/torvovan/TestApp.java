package com.torvovan;

import android.database.sqlite.SQLiteDatabase;

import com.torvovan.db.DatabaseHelper;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.GsonProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.CloudStandIn;
import standin.Host;

/**
 * What the tests share: the app's database kept by the test JVM is emptied, the settings point at
 * a cloud stand-in, a login is stored, orders are made from JSON, and the main screen is opened.
 */
public final class TestApp {
    public static final String ACCOUNT = "bakery01";
    public static final String PASSWORD = "bake1234";

    private TestApp() {
    }

    /** The database outlives each test's application in the test JVM: start each test empty. */
    public static void clearStore() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        for (String table : new String[]{"kitchen_order", "area_domain", "login_account", "tableBakeStockFlowSync"}) {
            db.delete(table, null, null);
        }
        KitchenManager.orderHandler = null;
    }

    public static void pointAt(CloudStandIn cloud) {
        ConfigStore.put(ApiUrls.KEY_DISPATCH_URL, cloud.baseUrl() + "dispatch/");
        ConfigStore.put(ApiUrls.KEY_BACKUP_URL, cloud.baseUrl() + "backup/");
    }

    /** The state a finished login leaves: the account and its area domains on the stand-in. */
    public static void login(CloudStandIn cloud) {
        pointAt(cloud);
        List<AreaDomainConfig> domains = new ArrayList<>();
        domains.add(domain(ApiUrls.API_DOMAIN_KEY, cloud.baseUrl() + "api/" + ACCOUNT + "/"));
        domains.add(domain(ApiUrls.MESSAGE_DOMAIN_KEY, cloud.baseUrl() + "msg/" + ACCOUNT + "/"));
        ApiUrls.saveAreaDomains(ACCOUNT, domains);
        KitchenSettings.setLoginAccount(ACCOUNT);
    }

    private static AreaDomainConfig domain(String name, String url) {
        AreaDomainConfig config = new AreaDomainConfig();
        config.setName(name);
        config.setUrl(url);
        return config;
    }

    /** An order as the cashier sends it; extra is more JSON members, e.g. "\"remarks\":\"x\",". */
    public static KitchenOrder order(long uniqueUid, String orderNo, String reservationTime, String extra) {
        String json = "{" + extra + "\"uniqueUid\":" + uniqueUid + ",\"appointmentOrderNO\":\"" + orderNo + "\","
                + "\"appointmentUid\":" + (uniqueUid + 500) + ",\"crossStoreFromUserId\":2001,\"uid\":" + uniqueUid + ","
                + "\"reservationTime\":\"" + reservationTime + "\",\"reservationTimeExt\":\"" + reservationTime + "\","
                + "\"storeName\":\"人民路店\",\"takeType\":0,\"takeMsg\":\"下午取\",\"remarks\":\"少糖\","
                + "\"productItems\":[{\"uid\":" + (uniqueUid * 10) + ",\"name\":\"蛋糕" + orderNo + "\",\"qty\":1,"
                + "\"productUid\":501,\"price\":30}]}";
        return GsonProvider.getGson().fromJson(json, KitchenOrder.class);
    }

    /** Stores an order with the given operating status (0 new, 1 received, 2 finished, 3 voided). */
    public static KitchenOrder stored(long uniqueUid, String orderNo, String reservationTime, int status) {
        KitchenOrder order = order(uniqueUid, orderNo, reservationTime, "");
        order.setOperatingStatus(status);
        KitchenManager.orderQueue.saveOrder(order);
        return order;
    }

    /** Opens the main bake screen and runs its posted start (adapter, handler, first heartbeat). */
    public static MainBakeActivity openMain() {
        MainBakeActivity main = Robolectric.buildActivity(MainBakeActivity.class).setup().get();
        Host.loopUntil(() -> KitchenManager.orderHandler != null, 5000);
        return main;
    }
}
