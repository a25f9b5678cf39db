/*
 * Keeps a persisted queue of stock-flow compensation jobs built from kitchen orders and retries
 * each job until the server creates the stock flow or a day has passed. enqueue turns an order
 * into a BakeStockFlowSync row stored through BakeStockFlowSyncDao and schedules processPending.
 * processPending loads up to 20 due rows and sends the stored request of each. A returned stock
 * flow id marks the row successful and triggers a one-shot accept request, while a failure
 * reschedules the row with a growing delay. All scheduling goes through postRun on a main-looper
 * Handler, so processPending runs on the main thread, and the running flag makes re-entrant calls
 * return at once.
 */
package com.torvovan.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvovan.db.BakeStockFlowSyncDao;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.log2.PrintLog;
import com.torvovan.util.DateUtils;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.ListUtils;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.ManagerApp;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.BakeStockFlowSync;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.mo.stockflow.SdkStockFlowDetail;
import com.torvovan.mo.stockflow.SdkStockFlowItem;
import com.torvovan.mo.stockflow.StockFlowSourceOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裱花间货流补偿队列调度
 * 持久化补偿任务，按退避策略重试发送重置进价并生成货流的请求，成功后通知接收货流。
 */
public class StockFlowCompensator {

    /**
     * The delay before retry n is retryDelays[n-1]: the first retry waits 1 s, and the seventh and
     * every later retry wait 120 s.
     */
    private static final long[] retryDelays = {
            1000, 3000, 5000, 10000, 30000, 60000, 120000
    };

    private static StockFlowCompensator instance;
    private final BakeStockFlowSyncDao syncDao;
    private final Handler handler;
    private Context context;
    private boolean running = false;

    private StockFlowCompensator(Context context) {
        // Holds the application context rather than the context passed in; with a null context the
        // ManagerApp instance is used.
        this.context = context != null ? context.getApplicationContext() : ManagerApp.getInstance();
        this.syncDao = BakeStockFlowSyncDao.getInstance();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A later call with a non-null context replaces the stored context with its application
     * context; a null context keeps the current one.
     */
    public static synchronized StockFlowCompensator getInstance(Context context) {
        if (instance == null) {
            instance = new StockFlowCompensator(context);
        } else if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private void logResult(String action, BakeStockFlowSync sync, String remark) {
        PrintLog.write("[裱花间货流补偿] " + action
                + " 单据:" + sync.getOrderUid()
                + " 预约单:" + sync.getSourceOrderKey()
                + " 重试:" + sync.getRetryCount()
                + (TextUtils.isEmpty(remark) ? "" : " 备注:" + remark));
    }

    public void enqueue(KitchenOrder order) {
        BakeStockFlowSync sync = buildSyncRecord(order);
        if (sync == null) {
            return;
        }
        syncDao.saveSync(sync);
        logResult("新增任务", sync, "");
        // 10 * 100 is 1000 ms, which is also the smallest delay postRun allows.
        postRun(10 * 100);
    }

    public void processPending() {
        // Skips a call that arrives while a pass is already in progress; the flag is cleared in
        // finally even if a step throws.
        if (running) {
            return;
        }
        running = true;
        try {
            long now = System.currentTimeMillis();
            ArrayList<BakeStockFlowSync> list = syncDao.getDueSyncs(now, 20);
            if (list.size() == 0) {
                rescheduleNext(now);
                return;
            }
            for (BakeStockFlowSync sync : list) {
                // A row past the one-day limit is failed without being sent.
                if (isExpired(sync, now)) {
                    markFailed(sync, "超过1天仍未补偿成功");
                    continue;
                }
                sendResetUnitBuyPrice(sync);
            }
            // A full page of 20 means more rows may be due, so another pass is queued in 1 s. A
            // shorter page relies on the retries and successes of the rows just sent to schedule
            // the next pass.
            if (list.size() == 20) {
                postRun(10 * 100);
            }
        } finally {
            running = false;
        }
    }

    private void rescheduleNext(long now) {
        // A non-positive result schedules nothing. Otherwise the wait is at least 1 s, so an
        // overdue retry time still waits 1000 ms.
        long nextRetryAt = syncDao.earliestNextRetryAt();
        if (nextRetryAt > 0) {
            postRun(Math.max(1000, nextRetryAt - now));
        }
    }

    private void scheduleRetry(BakeStockFlowSync sync, String reason) {
        long now = System.currentTimeMillis();
        if (isExpired(sync, now)) {
            markFailed(sync, "超过1天仍未补偿成功，最后原因:" + reason);
            return;
        }
        // Example: a row with retryCount 2 becomes retry 3, which waits retryDelays[2] = 5000 ms.
        // The DAO stores the reason and now + 5000 as the next retry time.
        int nextRetryCount = sync.getRetryCount() + 1;
        long delay = getRetryDelay(nextRetryCount);
        syncDao.scheduleRetry(sync.getId(), reason, now + delay);
        logResult("生成失败，将重试", sync, "次数:" + nextRetryCount + " 原因:" + reason);
        postRun(delay);
    }

    private void markFailed(BakeStockFlowSync sync, String reason) {
        syncDao.markFailed(sync.getId(), reason);
        logResult("明确失败", sync, reason);
    }

    private boolean isExpired(BakeStockFlowSync sync, long now) {
        // A createAt of zero or less never expires. The limit is 86,400,000 ms, so a row created
        // 23 hours ago is still retried.
        return sync != null && sync.getCreateAt() > 0 && now - sync.getCreateAt() >= 24 * 60 * 60 * 1000L;
    }

    private long getRetryDelay(int retryCount) {
        // A retryCount of zero or less maps to the first delay, and a count above 7 maps to the
        // last one.
        if (retryCount <= 0) {
            return retryDelays[0];
        }
        if (retryCount <= retryDelays.length) {
            return retryDelays[retryCount - 1];
        }
        return retryDelays[retryDelays.length - 1];
    }

    private void postRun(long delay) {
        // Clamps every delay to at least 1000 ms; each call posts its own Runnable, so several
        // passes may be pending at the same time.
        long finalDelay = Math.max(1000, delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processPending();
            }
        }, finalDelay);
    }

    private void sendResetUnitBuyPrice(final BakeStockFlowSync sync) {
        AreaDomainUrl url = ApiUrls.getAreaDomainUrl("openapi/v1/stockFlowOpenApi/resetUnitBuyPriceToCreateStockFlow");
        // A missing URL is treated as temporary and retried. Unparseable stored JSON fails the row
        // for good, because resending it would not change the result.
        if (url == null) {
            scheduleRetry(sync, "接口地址为空");
            return;
        }
        JSONObject requestJson;
        try {
            requestJson = new JSONObject(sync.getRequestJson());
        } catch (JSONException e) {
            markFailed(sync, "请求数据异常:" + e.getMessage());
            return;
        }
        // The row is marked processing before the request is sent; the callbacks below then mark
        // it successful or hand it to scheduleRetry.
        syncDao.markProcessing(sync.getId());
        HttpClient.post(url, requestJson, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData jsonData) {
                // A response without data.id counts as a failed attempt and is retried.
                String stockFlowId = parseStockFlowId(jsonData);
                if (TextUtils.isEmpty(stockFlowId)) {
                    scheduleRetry(sync, "返回货流单ID为空");
                    return;
                }
                syncDao.markSuccess(sync.getId(), stockFlowId);
                logResult("生成成功", sync, "stockFlowId:" + stockFlowId);
                // The accept notification is sent only once; a failure there is only logged and
                // leaves the row marked successful.
                requestAcceptStockFlow(stockFlowId, sync);
                // Queues another pass 1 s later so the remaining due rows are picked up.
                postRun(10 * 100);
            }

            @Override
            public void onApiError(String apiError) {
                scheduleRetry(sync, apiError);
            }

            @Override
            public void onNetworkError(String title, Throwable error) {
                // Uses the exception message only when the title is empty and an error is present.
                String message = TextUtils.isEmpty(title) && error != null ? error.getMessage() : title;
                scheduleRetry(sync, "网络失败 " + message);
            }

            @Override
            public void onHttpFailure(int code, Header[] headers, String error, Throwable t) {
                String message = TextUtils.isEmpty(error) && t != null ? t.getMessage() : error;
                scheduleRetry(sync, "HTTP失败(" + code + ")" + message);
            }
        });
    }

    private String parseStockFlowId(JsonData jsonData) {
        if (jsonData == null || jsonData.getJsonData() == null) {
            return "";
        }
        // optJSONObject and optString return null or "" instead of throwing, so any missing field
        // yields an empty id.
        JSONObject data = jsonData.getJsonData().optJSONObject("data");
        if (data == null) {
            return "";
        }
        return data.optString("id");
    }

    private void requestAcceptStockFlow(String stockFlowId, final BakeStockFlowSync sync) {
        AreaDomainUrl url = ApiUrls.getAreaDomainUrl("openapi/v1/stockFlowOpenApi/acceptStockFlowOut");
        if (url == null) {
            logResult("通知失败", sync, "接口地址为空 stockFlowId:" + stockFlowId);
            return;
        }
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("stockFlowId", stockFlowId);
        } catch (JSONException e) {
            logResult("通知失败", sync, e.getMessage());
            return;
        }
        HttpClient.post(url, requestJson, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData jsonData) {
                logResult("通知成功", sync, "");
            }

            @Override
            public void onApiError(String apiError) {
                logResult("通知失败", sync, apiError);
            }

            @Override
            public void onNetworkError(String title, Throwable error) {
                String message = TextUtils.isEmpty(title) && error != null ? error.getMessage() : title;
                logResult("通知失败", sync, message);
            }
        });
    }

    private BakeStockFlowSync buildSyncRecord(KitchenOrder order) {
        // The logged-in account becomes the receiving account of the stock flow, so without it no
        // job is created.
        if (order == null || TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
            return null;
        }
        long sourceOrderPosUserId = order.getCrossStoreFromUserId();
        // Both the cross-store source user id and the appointment uid must be positive; they
        // become sourceOrderUserId and sourceOrderKey.
        if (sourceOrderPosUserId <= 0 || order.getAppointmentUid() <= 0) {
            PrintLog.write("[裱花间货流补偿] 单据缺少预约单信息，跳过补偿 单据:" + order.getUid());
            return null;
        }
        JSONObject requestJson = buildRequestJson(order);
        if (requestJson == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        BakeStockFlowSync sync = new BakeStockFlowSync();
        sync.setSourceOrderUserId(order.getCrossStoreFromUserId());
        sync.setSourceOrderKey(order.getAppointmentUid() + "");
        sync.setOrderUid(order.getUid());
        sync.setOrderUniqueUid(order.getUniqueUid());
        sync.setAccount(order.getAccount());
        // The whole request body is stored as a string, so every retry resends exactly what was
        // built here.
        sync.setRequestJson(requestJson.toString());
        sync.setState(0);
        // nextRetryAt equals createAt, so the row is due at once, and createAt starts its one-day
        // expiry window.
        sync.setNextRetryAt(now);
        sync.setCreateAt(now);
        sync.setUpdateAt(now);
        return sync;
    }

    private JSONObject buildRequestJson(KitchenOrder order) {
        if (!ListUtils.isNotEmpty(order.getProductItems())) {
            PrintLog.write("[裱花间货流补偿] 单据商品为空，跳过补偿 单据:" + order.getUid());
            return null;
        }
        List<SdkStockFlowItem> flowItems = new ArrayList<>();
        // Each kitchen item becomes one stock-flow line carrying its product uid, its quantity,
        // and its price as the unit buy price.
        for (SdkKitchenProductItem item : order.getProductItems()) {
            SdkStockFlowItem stockFlowItem = new SdkStockFlowItem();
            stockFlowItem.setProductUid(item.getProductUid());
            stockFlowItem.setUnitQuantity(item.getQty());
            stockFlowItem.setUnitBuyPrice(item.getPrice());
            flowItems.add(stockFlowItem);
        }
        SdkStockFlowDetail stockFlow = new SdkStockFlowDetail();
        // The stock flow goes to the logged-in account, with the order's account as the next
        // stock-flow account; type number 13 and a paid amount of zero are fixed.
        stockFlow.setToUserAccount(KitchenSettings.getLoginAccount());
        stockFlow.setNextStockFlowUserAccount(order.getAccount());
        stockFlow.setStockflowTypeNumber(13);
        stockFlow.setPaid(BigDecimal.ZERO);
        stockFlow.setCreatedDateTime(DateUtils.getNowDateTime());
        stockFlow.setItems(flowItems);

        StockFlowSourceOrder sourceOrder = new StockFlowSourceOrder(
                order.getCrossStoreFromUserId(),
                order.getAppointmentUid() + "");

        JSONObject requestJson = new JSONObject();
        try {
            // The Gson output is parsed back into a JSONObject so that stockFlow and sourceOrder
            // nest as objects rather than as quoted strings.
            requestJson.put("stockFlow", new JSONObject(GsonProvider.getGson().toJson(stockFlow, SdkStockFlowDetail.class)));
            requestJson.put("sourceOrder", new JSONObject(GsonProvider.getGson().toJson(sourceOrder, StockFlowSourceOrder.class)));
            return requestJson;
        } catch (JSONException e) {
            PrintLog.write("[裱花间货流补偿] 生成请求数据失败 单据:" + order.getUid() + " 原因:" + e.getMessage());
            return null;
        }
    }
}
