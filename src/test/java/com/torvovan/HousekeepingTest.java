/*
 * Seeds orders by status through TestApp.stored and checks which ones survive two cleanups. The
 * first is the main screen's first heartbeat, which trims status 2 and status 3 orders to their
 * caps. The second is the welcome screen's start, which removes old status 2 orders. The shared
 * OrderManager singleton is emptied before each test, so every count starts from zero.
 */
package com.torvovan;

import com.torvovan.db.OrderManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.view.activity.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The heartbeat caps finished and voided orders; the welcome screen drops old finished ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HousekeepingTest {
    /**
     * Every order in the heartbeat test shares this reservation time, so the time cannot separate
     * them; the assertions expect the lowest uids to be dropped.
     */
    private static final String RES = "2030-06-01 10:00:00";
    private final OrderManager store = OrderManager.getInstance();

    @Before
    public void setUp() {
        TestApp.clearStore();
    }

    @Test
    public void heartbeatKeepsNewestFinishedAndLastVoidedOrders() {
        // Two over the cap, so exactly uids 1 and 2 should go.
        int finished = KitchenOrder.MAX_FINISH_COUNT + 2;
        for (int i = 1; i <= finished; i++) {
            TestApp.stored(i, "F" + i, RES, 2);
        }
        // 22 voided orders against a cap of 20, so uids 1001 and 1002 should go.
        for (int i = 1; i <= 22; i++) {
            TestApp.stored(1000 + i, "V" + i, RES, 3);
        }
        TestApp.stored(5000, "R1", RES, 1);
        TestApp.openMain();
        Host.idleFor(200); // the first heartbeat

        assertEquals(KitchenOrder.MAX_FINISH_COUNT, store.countByStatus(2));
        assertNull(store.getOrderByUid(1));
        assertNull(store.getOrderByUid(2));
        assertNotNull(store.getOrderByUid(3));
        assertNotNull(store.getOrderByUid(finished));

        assertEquals(20, KitchenOrder.MAX_DEL_COUNT);
        assertEquals(20, store.countByStatus(3));
        assertNull(store.getOrderByUid(1001));
        assertNull(store.getOrderByUid(1002));
        assertNotNull(store.getOrderByUid(1003));
        assertNotNull(store.getOrderByUid(1022));
        assertEquals(1, store.countByStatus(1));
    }

    @Test
    public void welcomeScreenDeletesFinishedOrdersReservedOver72HoursAgo() {
        // Only the 73-hour order is past 72 hours; the 71-hour one, the one without a time and the
        // old status 1 order must all stay.
        TestApp.stored(1, "OLD", hoursAgo(73), 2);
        TestApp.stored(2, "NEWER", hoursAgo(71), 2);
        TestApp.stored(3, "NOTIME", "", 2);
        TestApp.stored(4, "RECEIVED", hoursAgo(100), 1);

        Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertNull(store.getOrderByUid(1));
        assertNotNull(store.getOrderByUid(2));
        assertNotNull(store.getOrderByUid(3));
        assertNotNull(store.getOrderByUid(4));
    }

    /**
     * The long literal keeps the product in long arithmetic; for example, 73 hours gives
     * 262,800,000 ms before now.
     */
    private static String hoursAgo(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }
}
