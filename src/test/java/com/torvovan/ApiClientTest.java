/*
 * Runs KitchenApiClient under Robolectric against a local cloud server that is started fresh for
 * each test, after the store is cleared and the account logs in. The first test fires the uploads,
 * KDS state changes, meal notice and access URL calls, then waits for each request path and checks
 * the JSON it received. The second test fills the order queue, opens the main screen and checks
 * that polling removes order 71, keeps order 72 and shrinks the list.
 */
package com.torvovan;

import android.widget.ListView;

import com.torvovan.bake.R;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.ProductOrderItemKdsState;
import com.torvovan.mo.SdkCookPerformance;
import com.torvovan.mo.SdkOrderCookPerformance;
import com.torvovan.view.activity.KitchenApiClient;
import com.torvovan.view.activity.MainNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.CloudStandIn;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** KitchenApiClient's other calls reach the cloud with the bodies they build. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        TestApp.login(cloud);
    }

    @After
    public void tearDown() {
        // runMode is static and the second test sets it to 2, so it is put back to 0 to keep later
        // tests independent.
        KitchenManager.runMode = 0;
        cloud.stop();
    }

    /**
     * The extra JSON sets orderId and numberName: order(64, 9064) gives orderId 9064 and
     * numberName A64, which is what the meal-notice remark later shows, while orderId 0 leaves the
     * order without an id.
     */
    private static KitchenOrder order(long uniqueUid, long orderId) {
        return TestApp.order(uniqueUid, "W" + uniqueUid, "2026-08-01 10:00:00",
                "\"orderId\":" + orderId + ",\"numberName\":\"A" + uniqueUid + "\",");
    }

    private boolean arrived(String path) {
        // Waits through Host.loopUntil, for at most 5000 ms, until exactly one request has reached
        // the path.
        return Host.loopUntil(() -> cloud.requests(path).size() == 1, 5000);
    }

    private JSONObject body(String path) throws Exception {
        // Fails with the path as message if the request never arrived, then reads the first
        // request body as JSON.
        assertTrue(path, arrived(path));
        return new JSONObject(cloud.requests(path).get(0));
    }

    @Test
    public void sendsReachTheCloud() throws Exception {
        // Every call is made before any check, and the assertions below wait for each path instead
        // of expecting its request at once.
        KitchenApiClient client = new KitchenApiClient(RuntimeEnvironment.getApplication());
        SdkCookPerformance cook = new SdkCookPerformance();
        cook.setUid(1);
        cook.setProductUid(501);
        cook.setCookUid(7);
        cook.setDatetime("2026-08-01 10:00:00");
        client.uploadCookPerformance(cook);
        SdkOrderCookPerformance orderCook = new SdkOrderCookPerformance();
        orderCook.setOrderUid(61);
        orderCook.setCookUid(7);
        client.uploadOrderCookPerformance(orderCook);
        client.updateItemsKdsState(order(62, 0), Arrays.asList(new ProductOrderItemKdsState(1, 15))); // no orderId: not sent
        client.updateItemsKdsState(order(63, 9063), Arrays.asList(
                new ProductOrderItemKdsState(630, 15), new ProductOrderItemKdsState(631, 10)));
        client.sendMealNotice(order(64, 9064), "13800000000");
        // The three access URLs point at paths on the local server so their requests can be
        // counted.
        ConfigStore.put("xiaoci_url", cloud.baseUrl() + "dispatch/area-domain/" + TestApp.ACCOUNT);
        ConfigStore.put("menjin_url", cloud.baseUrl() + "backup/area-domain/" + TestApp.ACCOUNT);
        ConfigStore.put("open_url", cloud.baseUrl() + "api/" + TestApp.ACCOUNT + "/pos/v1/producer/queryAllProducer");
        client.openAccessUrls();

        JSONObject performance = body("addCookPerformance").getJSONArray("performanceList").getJSONObject(0);
        assertEquals(501, performance.getLong("productUid"));
        assertEquals(7, performance.getLong("cookUid"));
        assertEquals(61, body("addOrderCookPerformance").getJSONArray("performanceList").getJSONObject(0).getLong("orderUid"));
        JSONObject kds = body("changeKdsState");
        assertEquals(9063, kds.getLong("orderId"));
        JSONArray states = kds.getJSONArray("itemsSate");
        // Index 1 holds item 631, so the states are sent in the order they were given.
        assertEquals(631, states.getJSONObject(1).getLong("itemUid"));
        assertEquals(Integer.valueOf(10), cloud.kdsState(9063)); // as far as its least advanced item
        JSONObject notice = body("msg/" + TestApp.ACCOUNT + "/pos/v1/message/mealnotice"); // the message domain
        assertEquals(9064, notice.getLong("orderId"));
        assertEquals("13800000000", notice.getString("orderDetail"));
        assertEquals("订单编号：A64", notice.getString("remark"));
        // the access URLs are plain GETs, each asked after the one before answered
        assertTrue(arrived("dispatch/area-domain/" + TestApp.ACCOUNT));
        assertTrue(arrived("backup/area-domain/" + TestApp.ACCOUNT));
        assertTrue(arrived("producer/queryAllProducer"));
        // Still one request: the call for the order with orderId 0 added none.
        assertEquals(1, cloud.requests("changeKdsState").size());
    }

    @Test
    public void cancelledOrdersAreDeletedAndListRefreshed() throws Exception {
        ConfigStore.put("run_type", "KDS");
        // Both settings are in place before the activity is built.
        KitchenManager.runMode = 2;
        KitchenOrder verified = order(71, 9071);
        KitchenOrder open = order(72, 9072);
        KitchenManager.orderQueue.saveOrder(verified);
        KitchenManager.orderQueue.saveOrder(open);
        cloud.putProductOrder(9071, 15);
        cloud.putProductOrder(9072, 5);
        // The screen is built after both orders are queued, so its list starts with two rows.
        MainNewActivity screen = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.simple_list_lv);
        assertEquals(2, list.getAdapter().getCount());

        new KitchenApiClient(screen).pollCancelledOrders();

        // The removal is waited for, up to 5000 ms, rather than expected right after the poll
        // call.
        assertTrue(Host.loopUntil(() -> KitchenManager.orderQueue.getOrderByUid(71) == null, 5000));
        JSONArray asked = body("queryProductOrders").getJSONArray("productOrderIdSet");
        // Both queued orders' ids are asked about in a single request.
        assertEquals(2, asked.length());
        assertNotNull(KitchenManager.orderQueue.getOrderByUid(72));
        // The list dropped to one row, so the removal also refreshed the screen's adapter.
        assertEquals(1, list.getAdapter().getCount());
        assertNull(KitchenManager.orderQueue.getOrderByUid(71));
    }
}
