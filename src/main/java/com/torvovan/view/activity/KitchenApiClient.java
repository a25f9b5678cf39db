/*
 * Sends the kitchen display's server calls. Each public method builds a JSON body, mostly by
 * serialising model lists with the shared Gson into a JSONArray, and posts it through HttpClient
 * to a path resolved by ApiUrls; only meal notices use the message domain. Most calls use an
 * ApiCallback that only logs, while produceFinishedProducts and notifyAppointmentProduceStatus
 * hand the caller's callback through. Several methods act only in the "整单模式" operate model. Two
 * methods poll: pollCancelledOrders removes local orders the server reports as done and posts a
 * delayed handler message, and pollCrossStorePrintInfos uses the requesting flag and a stored
 * start time to fetch print jobs for OrderListModel.
 */
package com.torvovan.view.activity;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.sync.OrderListModel;
import com.torvovan.sync.StockFlowCompensator;
import com.torvovan.log.Logger;
import com.torvovan.log2.PrintLog;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.ListUtils;
import com.torvovan.util.UidProvider;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.CrossStorePrintInfo;
import com.torvovan.mo.FinishCrossStorePrintInfoDto;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.Producer;
import com.torvovan.mo.ProductOrderItemKdsState;
import com.torvovan.mo.Productorder;
import com.torvovan.mo.SdkCookPerformance;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.mo.SdkOrderCookPerformance;
import com.torvovan.mo.batching.BakeFinishedProduct;
import com.torvovan.otto.BakeMainEvent;
import com.torvovan.otto.BusProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厨房显示接口客户端
 */
public class KitchenApiClient {
    /**
     * Passed to every ApiCallback. pollCancelledOrders casts it to MainNewActivity, so that method
     * needs a client built with that activity.
     */
    private Context context;
    /**
     * Prevents overlapping cross-store print polls. resetPollingFlag clears it when the domain is
     * missing, on success and in the failure and error callbacks.
     */
    private boolean requesting = false;

    public KitchenApiClient(Context context) {
        this.context = context;
    }

    /**
     * 结束轮询任务
     */
    private void resetPollingFlag() {
        requesting = false;
    }

    /**
     * 上传商品菜品效率
     */
    public void uploadCookPerformance(SdkCookPerformance sdkCookPerformance) {
        List<SdkCookPerformance> cookPerformances = new ArrayList<>();
        cookPerformances.add(sdkCookPerformance);

        JSONObject jsonObject = new JSONObject();
        String url = "pos/v1/cook/addCookPerformance";
        try {
            JSONArray jsonArray = new JSONArray(GsonProvider.getGson().toJson(cookPerformances,
                    new TypeToken<List<SdkCookPerformance>>() {}.getType()));
            jsonObject.put("performanceList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(ApiUrls.getAreaDomainUrl(url), jsonObject, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData data) throws JSONException {
                Logger.printLong("addItemCookPerformance success");
            }
        });
    }

    /**
     * 上传订单效率
     */
    public void uploadOrderCookPerformance(SdkOrderCookPerformance orderCookPerformance) {
        List<SdkOrderCookPerformance> orderCookPerformances = new ArrayList<>();
        orderCookPerformances.add(orderCookPerformance);

        JSONObject jsonObject = new JSONObject();
        String url = "pos/v1/cook/addOrderCookPerformance";
        try {
            JSONArray jsonArray = new JSONArray(GsonProvider.getGson().toJson(orderCookPerformances,
                    new TypeToken<List<SdkOrderCookPerformance>>() {}.getType()));
            jsonObject.put("performanceList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post(ApiUrls.getAreaDomainUrl(url), jsonObject, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData data) throws JSONException {
                Logger.printLong("addOrderCookPerformance success");
            }
        });
    }

    /**
     * 制作线上商品
     */
    public void produceFinishedProducts(List<SdkKitchenProductItem> kitchenProductItems,
                                        List<Producer> producers, ApiCallback apiRespondData) {
        if (ListUtils.isNotEmpty(kitchenProductItems)) {
            List<BakeFinishedProduct> finishedProducts = new ArrayList<>();
            for (SdkKitchenProductItem kitchenProductItem : kitchenProductItems) {
                BakeFinishedProduct finishedProduct = new BakeFinishedProduct(
                        kitchenProductItem.getQty(),
                        kitchenProductItem.getProductUid(),
                        kitchenProductItem.getUniqueUid());
                List<BakeFinishedProduct.ProduceStaff> staffs = new ArrayList<>();

                if (ListUtils.isNotEmpty(producers)) {
                    for (Producer producer : producers) {
                        BakeFinishedProduct.ProduceStaff staff = new BakeFinishedProduct.ProduceStaff();
                        staff.setOperationStaffType(3);
                        staff.setProducerUid(producer.getUid());
                        staffs.add(staff);
                    }
                }

                finishedProduct.setProduceStaffs(staffs);
                finishedProducts.add(finishedProduct);
            }

            JSONObject jsonObject = new JSONObject();
            try {
                String url = "pos/v1/product/produceByFinishedProducts";
                JSONArray jsonArray = new JSONArray(GsonProvider.getGson().toJson(finishedProducts,
                        new TypeToken<List<BakeFinishedProduct>>() {}.getType()));
                jsonObject.put("items", jsonArray);
                // The post sits inside the try, so a JSONException skips the request entirely and
                // the caller's callback never fires.
                HttpClient.post(ApiUrls.getAreaDomainUrl(url), jsonObject, apiRespondData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缓存订单
     */
    public void cacheOrder(KitchenOrder kitchenOrder) {
        if (kitchenOrder == null || TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
            return;
        }
        StockFlowCompensator.getInstance(context).enqueue(kitchenOrder);
    }

    /**
     * 通知平台告知门店的打印已经完成
     */
    public void finishCrossStorePrint(KitchenOrder kitchenOrder) {
        if (!KitchenSettings.getOperateModel().equals("整单模式"))
            return;

        if (kitchenOrder.getCrossStorePrintInfoUid() == 0)
            return;

        JSONObject object = new JSONObject();
        try {
            FinishCrossStorePrintInfoDto infoDto = new FinishCrossStorePrintInfoDto(
                    (int) kitchenOrder.getCrossStoreFromUserId(),
                    kitchenOrder.getCrossStorePrintInfoUid(),
                    UidProvider.generateUid(), "", "");
            object.put("finishCrossStorePrintInfoDtos", new JSONArray(GsonProvider.getGson()
                    .toJson(Arrays.asList(infoDto),
                            new TypeToken<List<FinishCrossStorePrintInfoDto>>(){}.getType())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "pos/v1/crossStorePrint/finishCrossStorePrintInfo";
        // The response is ignored; only the callback's default failure handling applies.
        HttpClient.post(ApiUrls.getAreaDomainUrl(url), object, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData data) throws JSONException {
            }
        });
    }

    /**
     * 更新 Items 的 KDS 状态
     * @param order  KitchenOrder 订单（用于获取 orderId）
     * @param states ProductOrderItemKdsState 列表
     */
    public void updateItemsKdsState(KitchenOrder order, List<ProductOrderItemKdsState> states) {
        if (order.getOrderId() == 0) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", order.getOrderId());
            object.put("itemsSate", new JSONArray(GsonProvider.getGson().toJson(states,
                    new TypeToken<List<ProductOrderItemKdsState>>(){}.getType())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "pos/v1/productOrder/changeKdsState";
        HttpClient.post(ApiUrls.getAreaDomainUrl(url), object, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData json) throws JSONException {
                Logger.printLong("httpChangeKdsState success");
            }
        });
    }

    /**
     * 依次请求配置中的 xiaoci_url、menjin_url、open_url
     */
    public void openAccessUrls() {
        final String xiaociUrl = ConfigStore.get("xiaoci_url", "");
        if (!TextUtils.isEmpty(xiaociUrl)) {
            HttpClient.requestUrl(xiaociUrl, new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logger.logException(throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.printLong("open:" + responseString);

                    final String menjinUrl = ConfigStore.get("menjin_url", "");
                    if (!TextUtils.isEmpty(menjinUrl)) {
                        HttpClient.requestUrl(menjinUrl, new RequestParams(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Logger.logException(throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Logger.printLong("open:" + responseString);

                                String openUrl = ConfigStore.get("open_url", "");
                                if (!TextUtils.isEmpty(openUrl)) {
                                    HttpClient.requestUrl(openUrl, new RequestParams(), new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Logger.printLong("failure:");
                                            Logger.logException(throwable);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            Logger.printLong("open:" + responseString);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 用于收银端作为 KDS 的时候，向服务端查询已经核销的订单进行轮询删除
     */
    public void pollCancelledOrders() {
        // Runs only when run type is "KDS", the operate model is "整单模式" and runMode is 2.
        // Otherwise neither the request nor the delayed message is sent.
        if (KitchenSettings.getRunType().equals("KDS")
                && KitchenSettings.getOperateModel().equals("整单模式")
                && KitchenManager.runMode == 2) {

            Logger.printLong("轮询获取已核销的网单");
            // Captured as final so the callback matches the response against the orders that were
            // queried, not ones queued later.
            final List<KitchenOrder> orders = KitchenManager.orderQueue.queryOrders(null, null);
            if (ListUtils.isNotEmpty(orders)) {
                List<Long> orderIds = new ArrayList<>();
                for (KitchenOrder kitchenOrder : orders) {
                    // Orders with id 0 have no server id and are left out of the query.
                    if (kitchenOrder.getOrderId() != 0) {
                        orderIds.add(kitchenOrder.getOrderId());
                    }
                }

                if (ListUtils.isNotEmpty(orderIds)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("productOrderIdSet", new JSONArray(GsonProvider.getGson().toJson(orderIds,
                                new TypeToken<List<Long>>(){}.getType())));
                        object.put("uid", UidProvider.generateUid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = "pos/v1/productOrder/queryProductOrders";
                    HttpClient.post(ApiUrls.getAreaDomainUrl(url), object, new ApiCallback(context) {
                        @Override
                        public void onSuccess(JsonData json) throws JSONException {
                            List<Productorder> productorders = GsonProvider.getGson()
                                    .fromJson(json.getJsonDataStr(),
                                            new TypeToken<List<Productorder>>(){}.getType());

                            if (ListUtils.isNotEmpty(productorders)) {
                                List<Integer> orderIds = new ArrayList<>();
                                for (Productorder productorder : productorders) {
                                    // Only nonzero ids with a non-null kdsState of at least 15 are
                                    // collected for deletion.
                                    if (productorder.getId() != 0
                                            && productorder.getKdsState() != null
                                            && productorder.getKdsState() >= 15) {
                                        Logger.printLong("productorder.getId():" + productorder.getId());
                                        orderIds.add(productorder.getId());
                                    }
                                }

                                for (KitchenOrder kitchenOrder : orders) {
                                    // Server ids arrive as Integer, so the local long id is cast
                                    // to int before contains; a local 15L becomes 15 and matches
                                    // an entry 15.
                                    if (orderIds.contains((int) kitchenOrder.getOrderId())) {
                                        Logger.printLong("deleteDataByUniqueUid:" + kitchenOrder.getUniqueUid());
                                        KitchenManager.orderQueue.deleteOrder(kitchenOrder);
                                    }
                                }
                                ((MainNewActivity) context).refreshOrderList();
                            }
                        }
                    });
                }
            }

            // Posts message 7771 after 3000 ms, whatever the request outcome, while a handler exists.
            if (KitchenManager.orderHandler != null)
                KitchenManager.orderHandler.sendEmptyMessageDelayed(7771, 3000L);
        }
    }

    /**
     * 跨门店打印轮询
     */
    public void pollCrossStorePrintInfos(OrderListModel orderListModel) {
        if (TextUtils.isEmpty(KitchenSettings.getClientNo()))
            return;

        if (!KitchenSettings.getOperateModel().equals("整单模式"))
            return;

        if (requesting) {
            PrintLog.write("云端打印轮询未结束，跳过本次查询");
            return;
        }

        requesting = true;

        JSONObject jsonObject = new JSONObject();
        try {
            // Incremental: the start time saved from the previous response is sent when present,
            // so the first poll has no startTime.
            String startTime = KitchenSettings.getLastCrossStorePrintInfoDateTime();
            if (!TextUtils.isEmpty(startTime)) {
                Logger.printLong("startTime:" + startTime);
                jsonObject.put("startTime", startTime);
            }

            jsonObject.put("clientNo", KitchenSettings.getClientNo());
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("pageSize", 200);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "pos/v1/crossStorePrint/kdsQueryCrossStorePrintInfos";
        AreaDomainUrl areaDomainUrl = ApiUrls.getAreaDomainUrl(url);
        // Clearing the flag here lets the next poll run even though no request was sent.
        if (areaDomainUrl == null) {
            PrintLog.write("云端打印轮询域名为空，结束本次查询");
            resetPollingFlag();
            return;
        }

        HttpClient.post(areaDomainUrl, jsonObject, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData json) throws JSONException {
                // Cleared first, so an exception while parsing or printing cannot leave polling
                // blocked.
                resetPollingFlag();
                Logger.printLong(json.getJsonDataStr());
                List<CrossStorePrintInfo> infos = GsonProvider.getGson().fromJson(
                        json.getJsonDataStr(), new TypeToken<List<CrossStorePrintInfo>>(){}.getType());

                if (ListUtils.isNotEmpty(infos)) {
                    // The create time of the last entry in this response becomes the startTime of
                    // the next poll.
                    CrossStorePrintInfo lastInfo = infos.get(infos.size() - 1);
                    KitchenSettings.setLastCrossStorePrintInfoDateTime(lastInfo.getCreateDateTime());

                    for (CrossStorePrintInfo info : infos) {
                        // Entries with empty content are skipped. With a null orderListModel
                        // nothing prints, but the start time still advances.
                        if (!TextUtils.isEmpty(info.getPrintContent())) {
                            // 调用 OrderListModel 打印方法
                            if (orderListModel != null) {
                                PrintLog.logContent(true, info.getPrintContent());
                                orderListModel.printContent(info.getPrintContent(),2, info);
                            }
                        }
                    }
                }
                // Posted after every successful response, including an empty one.
                BakeMainEvent event=new BakeMainEvent();
                event.setType(BakeMainEvent.EVENT_TYPE_QUERY_CROSS_STORE_PRINT_SUCCESS);
                BusProvider.getInstance().post(event);
            }

            @Override
            public void onFailureResponse(JsonData json) throws JSONException {
                // try/finally clears the flag even if the base handler throws; the same holds for
                // the two error callbacks below.
                try {
                    super.onFailureResponse(json);
                } finally {
                    resetPollingFlag();
                }
            }

            @Override
            public void onApiError(String errorMsg) {
                try {
                    super.onApiError(errorMsg);
                } finally {
                    resetPollingFlag();
                }
            }

            @Override
            public void onNetworkError(String message, Throwable throwable) {
                try {
                    super.onNetworkError(message, throwable);
                } finally {
                    resetPollingFlag();
                }
            }
        });
    }

    /**
     * 跨门店预约单制作状态变更
     */
    public void notifyAppointmentProduceStatus(KitchenOrder kitchenOrder, int produceStatus,
                                               ApiCallback apiRespondData) {
        if (!KitchenSettings.getOperateModel().equals("整单模式"))
            return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appointmentUserId", kitchenOrder.getCrossStoreFromUserId());
            jsonObject.put("appointmentUid", kitchenOrder.getAppointmentUid());
            jsonObject.put("produceStatus", produceStatus);

            String notificationContent = "";
            if (produceStatus == 1) {
                notificationContent = "已接收到订单";
            } else {
                notificationContent = "已制作完成";
            }

            jsonObject.put("notificationUid", UidProvider.generateUid());
            jsonObject.put("notificationTitle", "裱花间通知");
            jsonObject.put("notificationContent", notificationContent);

            String url = "pos/v1/appointment/updateProduceStatus";
            HttpClient.post(ApiUrls.getAreaDomainUrl(url), jsonObject, apiRespondData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送提醒进餐信息
     */
    public void sendMealNotice(KitchenOrder kitchenOrder, String userTelephone) {
        if (kitchenOrder.getOrderId() == 0)
            return;

        JSONObject object = new JSONObject();
        try {
            object.put("orderId", kitchenOrder.getOrderId());
            object.put("orderDetail", userTelephone);
            object.put("remark", "订单编号：" + kitchenOrder.getNumberName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "pos/v1/message/mealnotice";
        HttpClient.post(ApiUrls.getMessageDomainUrl(url), object, new ApiCallback(context) {
            @Override
            public void onSuccess(JsonData json) throws JSONException {
                Logger.printLong("weChatMealNotice success");
            }
        });
    }
}
