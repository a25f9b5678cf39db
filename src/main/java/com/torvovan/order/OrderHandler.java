/*
 * Applies order messages to the kitchen order list and runs a periodic maintenance cycle. New and
 * edited orders are resolved against the order store or queue and passed to the adapter hooks.
 * Additions and cancellations also play feedback. A self-rescheduling message polls print data,
 * processes pending stock compensation, asks for a service check when the last one is more than a
 * day old, and trims old orders. loadVipStatus queries the service status and posts the resulting
 * notice on the event bus.
 */
package com.torvovan.order;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.torvovan.bake.R;
import com.torvovan.common.handler.BaseMessageHandler;
import com.torvovan.log2.PrintLog;
import com.torvovan.db.KitchenProductManager;
import com.torvovan.db.OrderManager;
import com.torvovan.db.SdkLogDao;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.log.Logger;
import com.torvovan.manager.ConfigConstants;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.mo.SdkVipUser;
import com.torvovan.otto.BakeMainEvent;
import com.torvovan.otto.BusProvider;
import com.torvovan.sync.OrderListModel;
import com.torvovan.sync.StockFlowCompensator;
import com.torvovan.util.DateUtils;
import com.torvovan.util.FeedbackPlayer;
import com.torvovan.util.GsonProvider;
import com.torvovan.view.activity.BaseActivity;
import com.torvovan.view.activity.KitchenApiClient;
import com.torvovan.view.dialog.BaseDialog;
import com.torvovan.view.dialog.DialogRequestFreeTrial;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderHandler extends BaseMessageHandler {
    private OrderListModel orderModel;
    private KitchenApiClient apiClient;
    private KitchenOrderAdapter orderAdapter;

    /**
     * 构造器
     */
    public OrderHandler(BaseActivity activity, KitchenApiClient apiClient, KitchenOrderAdapter orderAdapter) {
        super(activity);
        orderModel = new OrderListModel(activity);
        this.apiClient = apiClient;
        this.orderAdapter = orderAdapter;
    }

    @Override
    public void handleMessage(Message msg, int what) {
        switch (what) {
            case 1002:
                if (msg.obj == null) {
                    return;
                }
                // Message 1002 carries the uid of an order that is already stored. The order is
                // reloaded and announced unless its operating status is 3, which the void branch
                // treats as already voided.
                long orderUid = (long) msg.obj;
                KitchenOrder newOrder = OrderManager.getInstance().getOrderByUid(orderUid);
                if (newOrder != null) {
                    if (newOrder.getOperatingStatus() != 3) {
                        orderAdapter.onOrderAdded(newOrder);
                        FeedbackPlayer.play(80);
                    }
                }
                break;
            case 1007:
                if (msg.obj == null) {
                    return;
                }
                KitchenOrder editedOrder = (KitchenOrder) msg.obj;
                // The edited order is matched to the queued one by mark number, uid and unique app
                // id. It is ignored if no queued order matches.
                KitchenOrder oldOrder = KitchenManager.orderQueue.findOrder(editedOrder.getMarkNo(),
                        editedOrder.getUid(),
                        editedOrder.getUniqueAppId());
                if (oldOrder == null) {
                    return;
                }
                switch (editedOrder.getOrderState()) {
                    case 0:
                    case 1:
                        // Carries over the local unique uid, operating status and edit flags from
                        // the queued order, so the save keeps the kitchen's own state instead of
                        // the incoming values.
                        editedOrder.setUniqueUid(oldOrder.getUniqueUid());
                        editedOrder.setOperatingStatus(oldOrder.getOperatingStatus());
                        editedOrder.setIsEditReservationOrder(oldOrder.getIsEditReservationOrder());
                        editedOrder.setKitchenOrderEditState(oldOrder.getKitchenOrderEditState());
                        if (editedOrder.isEditReservationOrder(oldOrder)) {
                            PrintLog.write(" appointmentUid:" + oldOrder.getAppointmentUid() + " uid:" + oldOrder.getUid());
                            editedOrder.setIsEditReservationOrder(1);
                        }
                        OrderManager.getInstance().saveOrder(editedOrder);
                        //是否同一菜品需要在新订单中找出对比数量，判断是否修改过
                        for (SdkKitchenProductItem spi : oldOrder.getProductItems()) {
                            for (SdkKitchenProductItem spi2 : editedOrder.getProductItems()) {
                                if (spi.getUid() > 0 && spi.equals(spi2)
                                        && spi.getQty().compareTo(spi2.getQty()) != 0) {
                                    spi.setQty(spi2.getQty());
                                    KitchenProductManager.getInstance().updateProductItem(spi, false);
                                    break;
                                }
                            }
                        }
                        orderAdapter.onOrderEdited(editedOrder);
                        break;
                    case -1://作废
                        // A repeated void notice for an order already in status 3 is only logged,
                        // so the adapter is not told twice.
                        if (oldOrder.getOperatingStatus() == 3) {
                            PrintLog.write("忽略重复作废通知，预订单UID：" + oldOrder.getAppointmentUid() +
                                    "，uid：" + oldOrder.getUid());
                        } else {
                            orderAdapter.onOrderCancelled(oldOrder);
                            FeedbackPlayer.play(80);
                        }
                        break;
                }
                break;
            case -11111:
                Logger.logInfo("handleMessage error");
                break;
            case 10023:
                loadVipStatus();
                break;
            case 2011:
                // Polling and stock compensation run on every heartbeat. Rescheduling and trimming
                // happen only while KitchenManager holds a handler.
                apiClient.pollCrossStorePrintInfos(orderModel);
                StockFlowCompensator.getInstance(activityRef.get()).processPending();
                //定时重发伪心跳消息
                if (KitchenManager.orderHandler != null) {
                    // Removing any pending 2011 first leaves exactly one copy scheduled for the
                    // next interval.
                    KitchenManager.orderHandler.removeMessages(2011);
                    KitchenManager.orderHandler.sendEmptyMessageDelayed(2011,
                            ConfigConstants.heartbeatInterval);
                    // Requests a status check once more than 1440 minutes have passed since the
                    // last successful query, which onSuccess records.
                    if (DateUtils.minutesBetween(KitchenSettings.getLastVerifyExpireDateTime(),
                            DateUtils.getNowDateTime()) > 24 * 60) {
                        KitchenManager.sendMessage(10023);
                    }
                    Logger.logError("lqj", "remove finish order");
                    List<KitchenOrder> finishList = KitchenManager.orderQueue.getOrdersByStatus(2);
                    // Sorts by descending id, so the sublist after MAX_FINISH_COUNT holds the
                    // lowest ids. For example, 12 orders against a limit of 10 delete the two with
                    // the lowest ids.
                    Collections.sort(finishList, new Comparator<KitchenOrder>() {
                        @Override
                        public int compare(KitchenOrder o1, KitchenOrder o2) {
                            if (o1 == null || o2 == null)
                                return 0;

                            return o2.getId() - o1.getId();
                        }
                    });
                    if (finishList.size() > KitchenOrder.MAX_FINISH_COUNT) {
                        List<KitchenOrder> removeList = finishList.subList(KitchenOrder.MAX_FINISH_COUNT, finishList.size());
                        Logger.logError("lqj", "remove finish order size " + removeList.size());
                        for (KitchenOrder order : removeList) {
                            KitchenManager.orderQueue.deleteOrder(order);
                        }
                    }
                    // Status 3 orders are not sorted. The first size − MAX_DEL_COUNT entries are
                    // deleted, so 8 orders against a limit of 5 remove the first 3.
                    List<KitchenOrder> removeList = KitchenManager.orderQueue.getOrdersByStatus(3);
                    if (removeList.size() > KitchenOrder.MAX_DEL_COUNT) {
                        removeList = removeList.subList(0, removeList.size() - KitchenOrder.MAX_DEL_COUNT);
                        Logger.logError("lqj", "remove del order size " + removeList.size());
                        for (KitchenOrder order : removeList) {
                            KitchenManager.orderQueue.deleteOrder(order);
                        }
                    }
                }
                break;
        }

    }


    /**
     * Posts the query with no parameters; on success it records the check time and parses the
     * user. A user with no configuration gets the free-trial dialog and an empty notice. An
     * expired service gets the expired text and a report. Otherwise, an end date within 15 days of
     * the start date gives the days text. Whenever parsing yields a user, the notice is posted,
     * even if empty. Old SDK log rows are deleted as soon as the request is sent, without waiting
     * for the reply.
     */
    public void loadVipStatus() {
        HttpClient.post(ApiUrls.getAreaDomainUrl("pos/v1/user/queryVipUserForType3900"), null,
                new ApiCallback(activityRef.get()) {
                    @Override
                    public void onSuccess(JsonData jsonData) {
                        KitchenSettings.setLastVerifyExpireDateTime(DateUtils.getNowDateTime());
                        SdkVipUser vipUser = GsonProvider.getGson().fromJson(jsonData.getJsonDataStr(), SdkVipUser.class);
                        if (vipUser != null) {
                            String serviceExpired = "";
                            if (vipUser.getHaveConfig() == 0) {
                                // The dialog closes itself on any result.
                                final DialogRequestFreeTrial dialog = DialogRequestFreeTrial.newInstance(OrderHandler.this.activityRef.get());
                                dialog.setResultListener(new BaseDialog.DialogResultListener() {
                                    @Override
                                    public void onResult(Intent data) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                //过期通知
                                if (vipUser.getExpired() == 1) {
                                    serviceExpired = OrderHandler.this.activityRef.get().getString(R.string.service_expired);
                                    ApiUrls.reportMessage(KitchenSettings.getLoginAccount(), "裱花间服务已过期");
                                } else if (!TextUtils.isEmpty(vipUser.getEndDatetime())) {
                                    long expiredMin = DateUtils.minutesBetween(vipUser.getStartDatetime(), vipUser.getEndDatetime());
                                    // Integer division floors the minutes to whole days, so 21,000
                                    // minutes give 14 days, which is within the 15-day limit.
                                    long expiredDay = expiredMin / (60 * 24);
                                    if (expiredDay <= 15) {
                                        serviceExpired = OrderHandler.this.activityRef.get().getString(R.string.after_day_expired, expiredDay);
                                    }
                                }
                            }
                            BakeMainEvent event = new BakeMainEvent();
                            event.setType(BakeMainEvent.EVENT_TYPE_UPDATE_SERVICE_STATUS);
                            event.setValue(serviceExpired);
                            BusProvider.getInstance().post(event);
                        }
                    }
                });
        SdkLogDao.INSTANCE.deleteOldLogs();
    }
}
