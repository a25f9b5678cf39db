/*
 * Drives the main grid of a logged-in MainBakeActivity against CloudStandIn and checks that
 * receiving and finishing an order change its operating status both in OrderManager and on the
 * server. Locally a receive moves an order from 0 to 1 and a finish from 1 to 2, while the server
 * records 1 and 100. Each test clears the store, starts the cloud and logs in against it, then
 * seeds orders with TestApp.stored before opening the main screen, so the grid and the badge read
 * those orders. Host.loopUntil takes a condition and a limit in milliseconds for the asynchronous
 * round trips, and tearDown stops the cloud.
 */
package com.torvovan;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.bake.R;
import com.torvovan.db.OrderManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.DateUtils;
import com.torvovan.util.GsonProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudStandIn;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Receive, finish (producers, deduction, stock flow) and auto-receive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrderFlowTest {
    /**
     * An appointment time on the current day, built from DateUtils so the seeded orders do not
     * depend on the run date.
     */
    private static final String TODAY = DateUtils.getNowDate() + " 15:00:00";
    private CloudStandIn cloud;
    private MainBakeActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        // The cloud is started before the login because TestApp.login is given it.
        cloud = CloudStandIn.start(0);
        TestApp.login(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Reads the order back from the store each time; getOrderByUid returns null for a deleted
     * order, so this would throw for a uid that is no longer stored.
     */
    private static int status(long uid) {
        return OrderManager.getInstance().getOrderByUid(uid).getOperatingStatus();
    }

    /** Taps the view with the id on the card of the order shown on the main grid. */
    private static void clickOnCard(MainBakeActivity main, String orderNo, int id) {
        // The result of the tap is asserted, so a card or view that cannot be tapped fails here
        // rather than later as a timed-out wait.
        assertTrue(TestApp.tap(TestApp.card(main, orderNo).findViewById(id)));
    }

    private int shownCount() {
        // Counts the adapter's rows, which follow the tab that is currently selected.
        return ((RecyclerView) main.findViewById(R.id.order_rv)).getAdapter().getItemCount();
    }

    @Test
    public void receiveTellsServerThenMovesOrderOutOfNewTab() {
        // Two new orders (status 0) let the badge read 2 and let one be seen leaving the tab while
        // the other stays.
        KitchenOrder order = TestApp.stored(11, "A011", TODAY, 0);
        TestApp.stored(12, "A012", TODAY, 0);
        main = TestApp.openMain();
        TextView badge = main.findViewById(R.id.new_order_count_tv);
        assertEquals("2", badge.getText().toString());
        // Switching to the new-orders tab makes shownCount count only orders with status 0.
        TestApp.tap(main.findViewById(R.id.new_order_tv));
        assertEquals(2, shownCount());

        // the server refuses: the order stays new
        cloud.failNext("updateProduceStatus");
        // The refused request must surface as the expected toast and leave the local status at 0,
        // so the order is not moved before the server agrees.
        clickOnCard(main, "A011", R.id.bake_order_operate_tv);
        assertTrue(Host.loopUntil(() -> "服务繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, status(11));

        // No failure is queued this time: the status becomes 1, the server holds 1 for the
        // appointment uid, the tab and the badge drop from 2 to 1, and A012 stays at 0.
        clickOnCard(main, "A011", R.id.bake_order_operate_tv);
        assertTrue(Host.loopUntil(() -> status(11) == 1, 5000));
        assertEquals(Integer.valueOf(1), cloud.produceStatus(order.getAppointmentUid()));
        assertEquals(1, shownCount());
        assertEquals("1", badge.getText().toString());
        assertEquals(0, status(12));
    }

    @Test
    public void finishTellsServerWithProducersDeductionAndStockFlow() throws Exception {
        // Both orders are stored as received (status 1), so the default tab shows both.
        KitchenOrder plain = TestApp.stored(21, "A021", TODAY, 1);
        KitchenOrder chosen = TestApp.stored(22, "A022", TODAY, 1);
        main = TestApp.openMain();
        assertEquals(2, shownCount());

        // With all three finish settings at their defaults, a finish goes straight to the server:
        // status 100 there, 2 locally, a finishTime and no deduction request.
        clickOnCard(main, "A021", R.id.bake_order_operate_tv);
        assertTrue(Host.loopUntil(() -> status(21) == 2, 5000));
        assertEquals(Integer.valueOf(100), cloud.produceStatus(plain.getAppointmentUid()));
        String saved = GsonProvider.getGson().toJson(OrderManager.getInstance().getOrderByUid(21));
        // Serialising with the app's Gson shows finishTime as stored text; only the date prefix is
        // matched, so the time of day does not matter.
        assertTrue(saved, saved.contains("\"finishTime\":\"" + DateUtils.getNowDate()));
        assertEquals(1, shownCount());
        assertTrue(cloud.requests("produceByFinishedProducts").isEmpty());

        // With these three settings on, the next finish opens ProducerSelectDialog before anything
        // is sent.
        KitchenSettings.setSelectProducerInFinish(true);
        KitchenSettings.setDeductingRawMaterialsInFinish(true);
        KitchenSettings.setCreateStockFlowInFinish(true);
        clickOnCard(main, "A022", R.id.bake_order_operate_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProducerSelectDialog);
        RecyclerView producers = dialog.findViewById(R.id.producer_rv);
        // The producer list is filled from the server, so the adapter appears only after that
        // answer.
        assertTrue(Host.loopUntil(() -> producers.getAdapter() != null, 5000));
        assertEquals(2, producers.getAdapter().getItemCount()); // the disabled producer is left out

        // Committing with no producer chosen keeps the dialog open, and the null status shows that
        // nothing reached the server.
        dialog.findViewById(R.id.commit_btn).performClick();
        assertEquals(main.getString(R.string.please_select_producer), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(cloud.produceStatus(chosen.getAppointmentUid()));

        // The RecyclerView creates its row views only during layout, so it is measured and laid
        // out at 800 by 800 to give getChildAt rows to click.
        producers.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        producers.layout(0, 0, 800, 800);
        // The second row is chosen; the deduction must then name producer 3002, must not contain
        // 3001, and must carry product 501.
        producers.getChildAt(1).performClick();
        dialog.findViewById(R.id.commit_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.loopUntil(() -> status(22) == 2, 5000));
        assertEquals(Integer.valueOf(100), cloud.produceStatus(chosen.getAppointmentUid()));
        // Index 0 is this finish's deduction, because the plain finish above sent none.
        String deduction = cloud.requests("produceByFinishedProducts").get(0);
        assertTrue(deduction, deduction.contains("\"producerUid\":3002") && !deduction.contains("3001")
                && deduction.contains("\"productUid\":501"));

        Host.idleFor(1100); // the stock-flow queue sends a second after the finish
        // Both stock-flow requests must arrive; the first must carry product 501 and the
        // appointment uid of the order.
        assertTrue(Host.loopUntil(() -> !cloud.requests("resetUnitBuyPriceToCreateStockFlow").isEmpty(), 5000));
        String flow = cloud.requests("resetUnitBuyPriceToCreateStockFlow").get(0);
        assertTrue(flow, flow.contains("\"productUid\":501") && flow.contains(String.valueOf(chosen.getAppointmentUid())));
        assertTrue(Host.loopUntil(() -> !cloud.requests("acceptStockFlowOut").isEmpty(), 5000));
    }

    @Test
    public void producerDialogStopsLoadingWhenThereAreNoProducers() throws Exception {
        cloud.setProducers(TestApp.ACCOUNT, new JSONArray());
        KitchenSettings.setSelectProducerInFinish(true);
        KitchenSettings.setDeductingRawMaterialsInFinish(true);
        TestApp.stored(23, "A023", TODAY, 1);
        main = TestApp.openMain();
        clickOnCard(main, "A023", R.id.bake_order_operate_tv);
        assertTrue(Host.loopUntil(() -> !cloud.requests("queryAllProducer").isEmpty(), 5000));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProducerSelectDialog).findFirst().get();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        TextView loading = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(main.getString(R.string.get_producer_ing), loading.getText().toString());
        assertTrue(Host.loopUntil(() -> loading.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void autoReceiveTakesOnePendingOrderPerTickOnlyWhenOn() {
        KitchenSettings.setAutoReceiveOrder(true);
        KitchenOrder first = TestApp.stored(31, "A031", TODAY, 0);
        KitchenOrder second = TestApp.stored(32, "A032", TODAY, 0);
        main = TestApp.openMain();
        assertEquals(View.GONE, main.findViewById(R.id.new_order_fl).getVisibility());

        // first tick at 3 s takes one order, the next at about 8 s the other
        assertTrue(Host.loopUntil(() -> status(31) + status(32) == 1, 5000));
        assertEquals(1, cloud.requests("updateProduceStatus").size());
        assertTrue(Host.loopUntil(() -> status(31) + status(32) == 2, 7000));
        assertEquals(Integer.valueOf(1), cloud.produceStatus(first.getAppointmentUid()));
        assertEquals(Integer.valueOf(1), cloud.produceStatus(second.getAppointmentUid()));

        KitchenSettings.setAutoReceiveOrder(false);
        TestApp.stored(33, "A033", TODAY, 0);
        assertFalse(Host.loopUntil(() -> status(33) != 0, 6000)); // a whole tick passes
        assertEquals(2, cloud.requests("updateProduceStatus").size());
    }
}
