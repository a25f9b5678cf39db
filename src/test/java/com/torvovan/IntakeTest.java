/*
 * Checks both ways an order reaches the station. In the first, a print job queued on the cloud for
 * this client number is picked up by the heartbeat poll and shown as one new order. In the second,
 * JSON is pushed to the station's socket server on port 9500, where it adds, edits and voids an
 * order and sends void tickets to the printer. Each test logs in against a freshly started cloud.
 * tearDown stops the cloud and, when a test started one, the printer.
 */
package com.torvovan;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torvovan.bake.R;
import com.torvovan.db.OrderManager;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.GsonProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudStandIn;
import standin.Host;
import standin.PrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Orders arriving by cross-store print polling and through the socket server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class IntakeTest {
    /**
     * Path of the cross-store print poll; requests(POLL) gives the recorded requests to it in the
     * order they came.
     */
    private static final String POLL = "crossStorePrint/kdsQueryCrossStorePrintInfos";
    private CloudStandIn cloud;
    /**
     * Only the socket test starts a printer, so it stays null elsewhere and tearDown checks for
     * that.
     */
    private PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        TestApp.login(cloud);
    }

    @After
    public void tearDown() {
        cloud.stop();
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void printJobPolledOnHeartbeatBecomesOneNewOrder() {
        // The job is queued under the same client number that the poll must send.
        KitchenSettings.setClientNo("KDS-01");
        KitchenOrder job = TestApp.order(0, "X701", "2030-05-01 10:00:00", "");
        job.setUniqueUid(0); // the other store's order carries no uid of this station
        // The returned uid is matched below against the stored order's cross-store print info uid.
        long jobUid = cloud.addPrintJob("KDS-01", 2001, GsonProvider.getGson().toJson(job));
        MainBakeActivity main = TestApp.openMain();
        Host.idleFor(200); // the first heartbeat
        TextView badge = main.findViewById(R.id.new_order_count_tv);
        // The badge updates asynchronously, so this waits up to 5 s for it to read 1.
        assertTrue(Host.loopUntil(() -> "1".equals(badge.getText().toString()), 5000));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A handled poll leaves a non-empty cursor; clearing it later makes the same job come
        // back.
        assertFalse(KitchenSettings.getLastCrossStorePrintInfoDateTime().isEmpty());
        assertTrue(cloud.requests(POLL).get(0).contains("KDS-01"));
        // The job became a status 0 order linked to its job uid.
        assertEquals(jobUid, OrderManager.getInstance().getOrdersByStatus(0).get(0).getCrossStorePrintInfoUid());

        TestApp.tap(main.findViewById(R.id.new_order_tv));
        assertEquals("X701", text(row(main, 0), R.id.bake_sn_order_no_tv));
        assertEquals(1, main.<RecyclerView>findViewById(R.id.order_rv).getAdapter().getItemCount());

        // the same job polled again on the next heartbeat (cursor reset) is not stored twice
        KitchenSettings.setLastCrossStorePrintInfoDateTime(null);
        // Message 2011 must lead to a second poll request, which the next line waits for.
        KitchenManager.sendMessage(2011);
        assertTrue("second poll sent", Host.loopUntil(() -> cloud.requests(POLL).size() == 2, 5000));
        // The cursor being set again marks the second reply as handled; the short idle lets any
        // storing after it run before counting.
        Host.loopUntil(() -> !KitchenSettings.getLastCrossStorePrintInfoDateTime().isEmpty(), 5000);
        Host.idleFor(100);
        // The repeated job still leaves one status 0 order, one order overall and a badge of 1.
        assertEquals(1, OrderManager.getInstance().countByStatus(0));
        assertEquals(1, OrderManager.getInstance().queryOrders(null, null).size());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void socketPushesAddEditAndVoidAnOrder() throws Exception {
        // The printer listens locally and the POS print IP points at loopback, so void tickets
        // reach it and can be counted.
        printer = new PrinterStandIn().start();
        KitchenSettings.setPosPrintIp("127.0.0.1");
        MainBakeActivity main = TestApp.openMain();
        // The new tab is opened so that row 0 shows the pushed order, which arrives as status 0.
        TestApp.tap(main.findViewById(R.id.new_order_tv));

        // orderState 0 adds the order; its edit marker stays hidden because it has never been
        // edited.
        Host.pushToStation(9500, push(88, 0, "少糖"));
        Host.idleFor(100);
        assertNotNull("stored by this JVM's server on 9500", OrderManager.getInstance().getOrderByUid(88));
        assertEquals("S88", text(row(main, 0), R.id.bake_sn_order_no_tv));
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.edit_order_tv).getVisibility());

        // Same uid with orderState 1 and changed remarks: the stored order takes the new remarks
        // and is flagged as an edited reservation with a remark edit. It keeps operating status 0
        // and now shows the edit marker.
        Host.pushToStation(9500, push(88, 1, "多放草莓"));
        Host.idleFor(100);
        KitchenOrder edited = OrderManager.getInstance().getOrderByUid(88);
        assertEquals("多放草莓", edited.getRemarks());
        assertEquals(1, edited.getIsEditReservationOrder());
        assertTrue(edited.getKitchenOrderEditState().isRemarkEditState());
        assertEquals(0, edited.getOperatingStatus());
        assertTrue(text(row(main, 0), R.id.bake_remark_tv).endsWith("多放草莓"));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.edit_order_tv).getVisibility());

        // orderState -1 voids it: operating status 3, gone from the new list, and a dialog naming
        // S88 opens, while nothing prints until that dialog is confirmed.
        Host.pushToStation(9500, push(88, -1, "多放草莓"));
        Host.idleFor(100);
        assertEquals(3, OrderManager.getInstance().getOrderByUid(88).getOperatingStatus());
        assertEquals(0, main.<RecyclerView>findViewById(R.id.order_rv).getAdapter().getItemCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("预约单作废", ((TextView) dialog.findViewById(R.id.dialog_operate_tip_title_tv)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_operate_tip_message_tv)).getText().toString().contains("S88"));
        assertEquals(0, printer.jobCount());

        // a second order voided while the dialog is open joins it; confirming prints both
        Host.pushToStation(9500, push(89, 0, "少糖"));
        // S89 is added and voided while the dialog is still showing, so its number joins the same
        // dialog message.
        Host.idleFor(100);
        Host.pushToStation(9500, push(89, -1, "少糖"));
        Host.idleFor(100);
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_operate_tip_message_tv)).getText().toString().contains("S89"));
        // Confirming closes the dialog and sends one ticket for each voided order.
        dialog.findViewById(R.id.dialog_operate_tip_confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(printer.awaitJobs(2, 8000));
        // The extra half second lets any further ticket arrive before the count is held to exactly
        // two.
        Host.sleep(500);
        assertEquals(2, printer.jobCount());
        String tickets = printer.jobText(0) + printer.jobText(1);
        assertTrue(tickets, tickets.contains("S88") && tickets.contains("S89"));
        // The first ticket carries the invalid-order label.
        assertTrue(printer.jobText(0).contains(main.getString(R.string.invalid_order_str)));
    }

    /** The cashier's push of an order with the given order state and remarks. */
    private static String push(long uid, int orderState, String remarks) {
        // The order is turned into a Gson tree so extra fields can be set on it. Its order number
        // is S plus the uid. orderState picks the action as these tests use it: 0 adds, 1 edits
        // and -1 voids.
        JsonObject json = GsonProvider.getGson().toJsonTree(
                TestApp.order(uid, "S" + uid, "2030-05-01 15:00:00", "")).getAsJsonObject();
        json.addProperty("type", "socketOrder");
        json.addProperty("markNo", "M88");
        json.addProperty("uniqueAppId", "cashier-2");
        json.addProperty("orderState", orderState);
        json.addProperty("remarks", remarks);
        return json.toString();
    }

    private static View row(MainBakeActivity main, int position) {
        // Idles first so pending list updates are applied before rows are read.
        Host.idleFor(50);
        RecyclerView list = main.findViewById(R.id.order_rv);
        // Measuring and laying out at a fixed pixel size makes the RecyclerView bind rows without
        // a window pass; a position that is not bound gives no holder and fails the assertion.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2560, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
