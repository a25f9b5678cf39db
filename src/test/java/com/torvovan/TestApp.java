package com.torvovan;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.bake.R;
import com.torvovan.db.DatabaseHelper;
import com.torvovan.http.ApiUrls;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.ClickUtils;
import com.torvovan.util.GsonProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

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

    private static final List<Activity> opened = new ArrayList<>();

    /**
     * The database outlives each test's application in the test JVM: start each test empty. The
     * main screens earlier tests opened are destroyed, so their auto-receive timers and bus
     * subscriptions stop.
     */
    public static void clearStore() {
        for (Activity activity : opened) {
            if (!activity.isDestroyed()) {
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
            }
        }
        opened.clear();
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

    /**
     * A user's tap. ClickUtils keeps its last click in a static that outlives each test's clock,
     * so the tap first waits until a click counts again.
     */
    public static boolean tap(View view) {
        while (ClickUtils.isFastClick()) {
            Host.idleFor(100);
        }
        Host.idleFor(600);
        boolean handled = view.performClick();
        Host.idleFor(100);
        return handled;
    }

    /** The card of the order on the main grid, laid out as on a wide screen; null when not shown. */
    public static View card(MainBakeActivity main, String orderNo) {
        RecyclerView list = main.findViewById(R.id.order_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2560, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (orderNo.equals(((TextView) card.findViewById(R.id.bake_sn_order_no_tv)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    /** Keeps an opened screen so that the next test's clearStore destroys it. */
    public static <T extends Activity> T opened(T activity) {
        opened.add(activity);
        return activity;
    }

    /** Opens the main bake screen and runs its posted start (adapter, handler, first heartbeat). */
    public static MainBakeActivity openMain() {
        MainBakeActivity main = opened(Robolectric.buildActivity(MainBakeActivity.class).setup().get());
        Host.loopUntil(() -> KitchenManager.orderHandler != null, 5000);
        return main;
    }
}
