/*
 * Runs the stock-flow compensation queue against the HTTP cloud stub and reads each task back from
 * its database row. An enqueued order should lead to a reset-price request, then an accept that
 * carries the id the stub returned, and the row ends at state 2. A single failed reset should
 * leave the row at state 0 with one retry and a back-off of at most a second. A task whose
 * createAt is over a day old should end at state 3 without a new request. setUp empties the store
 * and stores the login before the queue singleton is fetched.
 */
package com.torvovan;

import com.torvovan.db.BakeStockFlowSyncDao;
import com.torvovan.db.DatabaseHelper;
import com.torvovan.mo.BakeStockFlowSync;
import com.torvovan.sync.StockFlowCompensator;
import com.torvovan.util.DateUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import standin.CloudStandIn;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stock-flow compensation queue sends, retries with back-off, fails after a day, accepts on success. */
@RunWith(RobolectricTestRunner.class)
public class StockFlowTest {
    private static final String RESET = "resetUnitBuyPriceToCreateStockFlow";
    private static final String ACCEPT = "acceptStockFlowOut";
    private CloudStandIn cloud;
    private StockFlowCompensator queue;
    private final BakeStockFlowSyncDao dao = BakeStockFlowSyncDao.getInstance();

    @Before
    public void setUp() throws Exception {
        TestApp.clearStore();
        cloud = CloudStandIn.start(0);
        TestApp.login(cloud);
        queue = StockFlowCompensator.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private BakeStockFlowSync row(long uniqueUid) {
        // Rows are keyed by the order's crossStoreFromUserId, 2001, and its appointmentUid, which
        // TestApp.order sets to uniqueUid + 500, so row(41) looks up key "541".
        return dao.findByOrderKey(2001, String.valueOf(uniqueUid + 500));
    }

    /** Runs the queue's delayed posts and the HTTP answers until the condition holds. */
    private static boolean runUntil(java.util.function.BooleanSupplier condition) {
        return Host.loopUntil(() -> {
            Host.idleFor(100);
            return condition.getAsBoolean();
        }, 15000);
    }

    @Test
    public void enqueuedOrderCreatesAndAcceptsStockFlow() throws Exception {
        queue.enqueue(TestApp.order(41, "SF41", "2026-08-01 10:00:00", ""));
        // The row exists right after enqueue, still at state 0, before any queued work has been
        // run.
        assertEquals(0, row(41).getState());

        // Both conditions are awaited together because the state comes from the row while the
        // accept count comes from the stub's request log.
        assertTrue(runUntil(() -> row(41).getState() == 2 && cloud.requests(ACCEPT).size() == 1));
        JSONObject sent = new JSONObject(cloud.requests(RESET).get(0));
        JSONObject item = sent.getJSONObject("stockFlow").getJSONArray("items").getJSONObject(0);
        // 501 is the productUid of the single item that TestApp.order builds.
        assertEquals(501, item.getLong("productUid"));
        assertEquals(TestApp.ACCOUNT, sent.getJSONObject("stockFlow").getString("toUserAccount"));
        assertEquals("541", sent.getJSONObject("sourceOrder").getString("sourceOrderKey"));
        assertEquals(2001, sent.getJSONObject("sourceOrder").getLong("sourceOrderUserId"));
        String stockFlowId = row(41).getStockFlowId();
        assertEquals(stockFlowId, new JSONObject(cloud.requests(ACCEPT).get(0)).getString("stockFlowId"));
        assertTrue(cloud.isStockFlowAccepted(Long.parseLong(stockFlowId)));
        // The count stays 0 because the first reset succeeded.
        assertEquals(0, row(41).getRetryCount());
    }

    @Test
    public void failureRetriesWithBackOffAndOldTaskFails() throws Exception {
        // Only the next reset answers with an error, so the retry that follows goes through.
        cloud.failNext(RESET);
        queue.enqueue(TestApp.order(42, "SF42", "2026-08-01 10:00:00", ""));
        assertTrue(runUntil(() -> row(42).getRetryCount() == 1));
        BakeStockFlowSync retry = row(42);
        assertEquals(0, retry.getState());
        // The stub answers every failNext request with this message, and the queue stores it as
        // lastError.
        assertEquals("服务繁忙，请稍后再试", retry.getLastError());
        // The back-off is the next retry time minus the update time, so it must be positive and at
        // most one second for the retry to fall inside the 15-second wait.
        long backOff = retry.getNextRetryAt() - retry.getUpdateAt();
        assertTrue("back-off " + backOff, backOff > 0 && backOff <= 1000);

        // the retry succeeds and is accepted
        assertTrue(runUntil(() -> row(42).getState() == 2 && cloud.requests(ACCEPT).size() == 1));
        // There are two resets: the one that failed and the retry.
        assertEquals(2, cloud.requests(RESET).size());
        assertEquals(1, row(42).getRetryCount());

        // a task created more than a day ago is given up without a request
        queue.enqueue(TestApp.order(43, "SF43", "2026-08-01 10:00:00", ""));
        // The task is backdated two days, past the one-day limit, by writing createAt straight
        // into the table.
        String twoDaysAgo = DateUtils.formatDateTime(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        DatabaseHelper.getDatabase().execSQL("update tableBakeStockFlowSync set createAt=? where id=?",
                new Object[]{twoDaysAgo, row(43).getId()});
        assertTrue(runUntil(() -> row(43).getState() == 3));
        assertTrue(row(43).getLastError().contains("超过1天"));
        List<String> resets = cloud.requests(RESET);
        // The reset count is unchanged from the first part, so task 43 was failed without sending
        // a reset request.
        assertEquals(2, resets.size());
    }
}
