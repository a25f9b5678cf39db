/*
 * Drives the main bake screen through Robolectric the way staff would. Orders are seeded straight
 * into storage and the activity is opened. Taps, date pickers, the search panel and back presses
 * are then checked against the order list, time chips, counts, badge and grid span. Most reads go
 * through shown, which idles the looper and then collects one label from each laid-out child of a
 * list or grid, so they reflect what is on screen rather than what is stored.
 */
package com.torvovan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.bake.R;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.otto.BakeMainEvent;
import com.torvovan.otto.BusProvider;
import com.torvovan.util.GsonProvider;
import com.torvovan.view.custom_view.twoWayView.TwoWayGridView;
import com.torvovan.view.dialog.DialogShowProductImg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.Host;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.torvovan.manager.KitchenManager.orderHandler;
import static com.torvovan.manager.KitchenManager.orderQueue;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** The main bake screen as staff use it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainScreenTest {
    /**
     * Captured once, so TODAY, TOMORROW and every date picked through pickDay come from the same
     * instant even if a run crosses midnight.
     */
    private static final Calendar NOW = Calendar.getInstance();
    private static final String TODAY = day(0), TOMORROW = day(1);
    /**
     * Replaced by each openMain; the helpers read from whichever screen was opened last.
     */
    private MainBakeActivity main;

    @Before
    public void setUp() {
        TestApp.clearStore();
    }

    @Test
    public void listShowsTodaysReceivedOrdersElseAllDatesInAGridByWidth() {
        // T1 and M1 are received (status 1) today and tomorrow; N1 is status 0 today and must not
        // reach the received list.
        TestApp.stored(1, "T1", TODAY + " 10:00:00", 1);
        TestApp.stored(2, "M1", TOMORROW + " 09:00:00", 1);
        TestApp.stored(3, "N1", TODAY + " 10:00:00", 0);
        main = TestApp.openMain();
        // A received order exists today, so the date filter starts on today.
        assertEquals(TODAY, text(R.id.search_date_tv));
        assertEquals(asList("T1"), orders());
        // One chip per reservation time on the shown day, labelled with month-day and hour-minute
        // plus its order count in brackets.
        assertEquals(asList(md(TODAY) + " 10:00 (1)"), times());
        assertEquals(main.getString(R.string.text_search_bake_str, 2), text(R.id.count_tv)); // all received
        assertEquals(3, span()); // (1280 - 200) dp / 350 dp

        TestApp.clearStore(); // no order today: all dates, also those without a time
        TestApp.stored(2, "M1", TOMORROW + " 09:00:00", 1);
        // X1 has no reservation time: it is listed but makes no time chip.
        TestApp.stored(4, "X1", "", 1);
        main = TestApp.openMain();
        // No received order today, so the date filter starts empty and covers all dates.
        assertEquals("", text(R.id.search_date_tv));
        assertEquals(asList("M1", "X1"), orders());
        assertEquals(asList(md(TOMORROW) + " 09:00 (1)"), times());
    }

    @Test
    public void timeAndDateFiltersNarrowTheList() {
        TestApp.stored(1, "A", TODAY + " 10:00:00", 1);
        TestApp.stored(2, "B", TODAY + " 10:00:00", 1);
        TestApp.stored(3, "C", TODAY + " 14:00:00", 1);
        TestApp.stored(4, "D", TOMORROW + " 09:00:00", 1);
        main = TestApp.openMain();
        // A and B share 10:00, so the first chip counts 2.
        assertEquals(asList(md(TODAY) + " 10:00 (2)", md(TODAY) + " 14:00 (1)"), times());
        View time = row(R.id.search_time_rv, 0).findViewById(R.id.time_tv);
        // Selecting the first chip keeps only its two orders and marks the chip selected.
        click(time);
        assertEquals(asList("A", "B"), orders());
        assertTrue(time.isSelected());
        click(time); // again: no time filter
        // With the chip off, all four received orders show, including tomorrow's D.
        assertEquals(4, orders().size());

        // Picking tomorrow sets the date label, leaves only D and rebuilds the chips for that day.
        pickDay(R.id.search_date_tv, 1);
        assertEquals(TOMORROW, text(R.id.search_date_tv));
        assertEquals(asList("D"), orders());
        assertEquals(asList(md(TOMORROW) + " 09:00 (1)"), times());

        click(picker(R.id.search_date_tv).getButton(BUTTON_NEGATIVE)); // "all dates"
        assertEquals("", text(R.id.search_date_tv));
        assertEquals(asList("A", "B", "C", "D"), orders());
        // Across all dates the chips cover both days, giving three distinct times.
        assertEquals(3, times().size());
    }

    @Test
    public void tabsListNewFinishedVoidedAndTheBadgeCountsNewOrders() {
        // One order for each list: received, two finished at different times, and voided.
        TestApp.stored(1, "R1", TODAY + " 10:00:00", 1);
        TestApp.stored(2, "F1", TODAY + " 08:00:00", 2);
        TestApp.stored(3, "F2", TODAY + " 09:00:00", 2);
        TestApp.stored(4, "V1", TODAY + " 11:00:00", 3);
        main = TestApp.openMain();
        TextView badge = main.findViewById(R.id.new_order_count_tv);
        // No status 0 order existed when the screen opened, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
        // These are stored behind the screen's back, so the badge only changes once message 1002
        // with uid 6 is handled; it then counts both new orders.
        TestApp.stored(5, "N1", TODAY + " 12:00:00", 0);
        TestApp.stored(6, "N2", TODAY + " 13:00:00", 0);
        orderHandler.obtainMessage(1002, 6L).sendToTarget();
        Host.idleFor(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // The new tab lists the new orders, is marked active, hides the time bar and widens the
        // grid.
        click(R.id.new_order_tv);
        assertEquals(asList("N1", "N2"), orders());
        assertTrue(main.findViewById(R.id.new_order_tv).isActivated());
        assertEquals(View.GONE, main.findViewById(R.id.search_time_ll).getVisibility());
        assertEquals(4, span()); // 1280 dp / 350 dp
        click(R.id.finish_order_tv);
        // Finished orders are listed latest reservation first.
        assertEquals(asList("F2", "F1"), orders());
        click(R.id.del_order_tv);
        assertEquals(asList("V1"), orders());
        click(R.id.del_order_tv); // the active tab again: back to received
        assertEquals(asList("R1"), orders());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_time_ll).getVisibility());
        // Back on received, the time bar returns and the grid narrows to three columns again.
        assertEquals(3, span());
    }

    @Test
    public void searchPanelFiltersByTimeStoresAndDate() {
        // Each received order gets a pickup store and an order store; the first and third share a
        // pickup store.
        received(1, "O1", TODAY + " 10:00:00", "东门店", "人民路店");
        received(2, "O2", TODAY + " 14:00:00", "南门店", "西街店");
        received(3, "O3", TOMORROW + " 09:00:00", "东门店", "西街店");
        main = TestApp.openMain();
        openPanel();
        // The pickup-store grid lists each distinct pickup store once.
        assertEquals(asList("东门店", "南门店"), options(R.id.bake_get_store_gv));
        pickDay(R.id.bake_select_date_ll, 0); // a date selects that day's times
        assertEquals(TODAY, text(R.id.bake_select_date_tv));
        // Today plus one pickup store leaves only O1, and the count switches to the result
        // wording.
        pick(R.id.bake_get_store_gv, "东门店");
        click(R.id.bake_search_ok_tv);
        assertEquals(asList("O1"), orders());
        assertEquals(main.getString(R.string.text_search_bake_result_str, 1), text(R.id.count_tv));
        // Applying the search closes the panel.
        assertEquals(View.GONE, main.findViewById(R.id.bake_order_search_panel_ll).getVisibility());

        openPanel(); // another date replaces the applied one
        pickDay(R.id.bake_select_date_ll, 1);
        assertEquals(TOMORROW, text(R.id.bake_select_date_tv));
        // The time grid offers only tomorrow's chip, without a count.
        assertEquals(asList(md(TOMORROW) + " 09:00"), options(R.id.bake_time_gv));
        // Closing the panel drops the date that was never applied.
        click(R.id.bake_search_close_iv);

        openPanel();
        // Reset clears the date, so the order-store choice below spans all days and matches O2 and
        // O3.
        click(R.id.bake_search_reset_tv);
        assertEquals("", text(R.id.bake_select_date_tv));
        pick(R.id.bake_order_store_gv, "西街店");
        click(R.id.bake_search_ok_tv);
        assertEquals(asList("O2", "O3"), orders());

        // Opening and closing the panel keeps the applied result.
        openPanel();
        click(R.id.bake_search_close_iv);
        assertEquals(View.GONE, main.findViewById(R.id.bake_order_search_panel_ll).getVisibility());
        assertEquals(2, orders().size());
        // Clearing the search restores the all-received count and hides its close icon.
        click(R.id.search_close_iv);
        assertEquals(main.getString(R.string.text_search_bake_str, 3), text(R.id.count_tv));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.search_close_iv).getVisibility());
    }

    /**
     * The method's qualifiers replace the class's wide landscape ones; at 360 dp the grid keeps
     * one column.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void narrowScreenLaysTheGridInOneColumn() {
        main = TestApp.openMain();
        assertEquals(1, span());
    }

    @Test
    public void clearLocalOrdersEventBeforeTheListIsBuiltKeepsTheScreen() {
        // A non-empty cross-store print cursor that the event is expected to clear.
        KitchenSettings.setLastCrossStorePrintInfoDateTime("2030-05-01 10:00:00");
        // The activity is only created, so start and resume have not run yet.
        ActivityController<MainBakeActivity> controller = Robolectric.buildActivity(MainBakeActivity.class).create();
        main = TestApp.opened(controller.get());
        BakeMainEvent event = new BakeMainEvent();
        event.setType(BakeMainEvent.EVENT_TYPE_CLEAR_LOCAL_ORDER);
        // Posting the clear event at this stage empties the cursor without ending the screen.
        BusProvider.getInstance().post(event);
        assertTrue(TextUtils.isEmpty(KitchenSettings.getLastCrossStorePrintInfoDateTime()));
        // The rest of the lifecycle still runs, and the order handler becomes available within 5
        // s.
        controller.start().resume().visible();
        assertTrue(Host.loopUntil(() -> orderHandler != null, 5000));
    }

    @Test
    public void productWithImageOpensThePreview() {
        // Saved through the order queue as a received order whose product carries an image URL;
        // the URL is added by rewriting the product uid in its JSON.
        orderQueue.saveOrder(edited(TestApp.order(1, "P1", TODAY + " 10:00:00", ""),
                "\"productUid\":501", "\"productUid\":501,\"customImages\":[\"http://127.0.0.1/x.png\"]"));
        // P2 has no product image.
        TestApp.stored(2, "P2", TODAY + " 11:00:00", 1);
        main = TestApp.openMain();
        // Kept so the test can prove that the click opens a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // performClick returns false when no listener is set, so P2's image is not clickable,
        // while P1's is; P1 is in row 0 because it has the earlier time.
        assertFalse(row(R.id.order_rv, 1).findViewById(R.id.img_iv).performClick());
        assertTrue(row(R.id.order_rv, 0).findViewById(R.id.img_iv).performClick());
        Dialog preview = ShadowDialog.getLatestDialog();
        assertNotSame(before, preview);
        assertTrue(preview instanceof DialogShowProductImg && preview.isShowing());
        assertEquals("蛋糕P1", ((TextView) preview.findViewById(R.id.dialog_product_img_name_tv)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        main = TestApp.openMain();
        // The first press only warns with a toast.
        back();
        assertEquals(main.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Host.sleep(2100); // the app times the presses with the wall clock
        // The toast count shows that the late second press adds one more toast instead of exiting.
        int toasts = ShadowToast.shownToastCount();
        back(); // more than 2 s later: only the toast again
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A third press right after the second falls within two seconds and finishes the screen.
        back();
        assertTrue(main.isFinishing());
    }

    /**
     * Shifts the shared instant by whole days and formats it as year-month-day in a fixed locale,
     * so the digits match the stored times.
     */
    private static String day(int offset) {
        Calendar c = (Calendar) NOW.clone();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Drops the year and its dash, leaving the month-day form used in chip labels.
     */
    private static String md(String date) {
        return date.substring(5);
    }

    /** A received order; its JSON with one text replaced (another store, a product image). */
    private static KitchenOrder edited(KitchenOrder order, String from, String to) {
        // Round-trips the order through Gson; every occurrence of from in the JSON is changed, not
        // just the first.
        KitchenOrder result = GsonProvider.getGson().fromJson(GsonProvider.getGson().toJson(order).replace(from, to), KitchenOrder.class);
        // Status 1, so the order lands in the received list.
        result.setOperatingStatus(1);
        return result;
    }

    private static void received(long uid, String orderNo, String time, String pickupStore, String store) {
        // Adds a pickupStoreName field through TestApp.order's extra JSON and swaps each 人民路店 in
        // the JSON for store; passing 人民路店 itself leaves the JSON unchanged.
        orderQueue.saveOrder(edited(TestApp.order(uid, orderNo, time, "\"pickupStoreName\":\"" + pickupStore + "\","), "人民路店", store));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The order list uses a GridLayoutManager, whose span count is the number of columns.
     */
    private int span() {
        return ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.order_rv)).getLayoutManager()).getSpanCount();
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    /**
     * TestApp.tap must report the tap as handled, so clicking a view without a listener fails the
     * test.
     */
    private static void click(View view) {
        assertTrue(TestApp.tap(view));
    }

    /**
     * Idles first so earlier toasts and list updates settle, then sends a full down and up back
     * press.
     */
    private void back() {
        Host.idleFor(100);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * index counts laid-out child views, not adapter positions.
     */
    private View row(int listId, int index) {
        Host.idleFor(100);
        return ((ViewGroup) main.findViewById(listId)).getChildAt(index);
    }

    /**
     * Reads one label from every laid-out child in display order, after letting pending updates
     * run.
     */
    private List<String> shown(int listId, int textId) {
        Host.idleFor(100);
        ViewGroup list = main.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private List<String> orders() {
        return shown(R.id.order_rv, R.id.bake_sn_order_no_tv);
    }

    private List<String> times() {
        return shown(R.id.search_time_rv, R.id.time_tv);
    }

    /**
     * Options are read from each cell's unselected label.
     */
    private List<String> options(int gridId) {
        return shown(gridId, R.id.bake_search_key_word_un_select_tv);
    }

    /**
     * Finds the option's position by its label, clicks that cell through the grid and checks that
     * the cell's selected label now shows.
     */
    private void pick(int gridId, String keyWord) {
        TwoWayGridView grid = main.findViewById(gridId);
        int position = options(gridId).indexOf(keyWord);
        assertTrue(grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position)));
        Host.idleFor(100);
        assertEquals(View.VISIBLE, grid.getChildAt(position).findViewById(R.id.bake_search_key_word_selected_tv).getVisibility());
    }

    private void openPanel() {
        click(R.id.order_search_ll);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bake_order_search_panel_ll).getVisibility());
    }

    /**
     * Opens the picker with a tap and returns the dialog it showed.
     */
    private DatePickerDialog picker(int openerId) {
        click(openerId);
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Calendar months are zero-based, as updateDate expects, so the picked day is offset days from
     * NOW; the positive button applies it.
     */
    private void pickDay(int openerId, int offset) {
        DatePickerDialog picker = picker(openerId);
        Calendar c = (Calendar) NOW.clone();
        c.add(Calendar.DAY_OF_MONTH, offset);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(BUTTON_POSITIVE));
    }
}
