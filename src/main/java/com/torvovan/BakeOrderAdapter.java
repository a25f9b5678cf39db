/*
 * Shows reservation bake orders as fixed-width cards, one order status at a time; currentStatus
 * picks which list is loaded from KitchenManager.orderQueue, plus the card colours and the label
 * on the operate button. The operate button drives the workflow. On new orders it tells the server
 * status 1 and then receives the order. On received orders it can first ask for producers, then
 * tells the server status 100, can deduct raw materials, and finally marks the order finished
 * locally. On finished or voided orders it reprints. Printing runs on background threads, one per
 * copy. bindHeaderViews must run before updateBadge, switchStatus or finishOrder, because those
 * use the header views without a null check.
 */
package com.torvovan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.torvovan.bake.R;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.log.Logger;
import com.torvovan.log.ToastUtil;
import com.torvovan.db.OrderManager;
import com.torvovan.util.ClickUtils;
import com.torvovan.util.DateUtils;
import com.torvovan.util.DisplayUtil;
import com.torvovan.util.ImageUtils;
import com.torvovan.util.ListUtils;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.KitchenOrderEditState;
import com.torvovan.mo.Producer;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.order.KitchenOrderAdapter;
import com.torvovan.printing.OrderPrinter;
import com.torvovan.log2.PrintLog;
import com.torvovan.common.adapter.holder.ItemViewHolder;
import com.torvovan.view.dialog.BaseDialog;
import com.torvovan.view.dialog.DialogOperateTip;
import com.torvovan.view.dialog.DialogShowProductImg;
import com.torvovan.vo.BakeSearch;
import com.torvovan.vo.BakeSearchVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BakeOrderAdapter extends KitchenOrderAdapter {

    private LinearLayout searchResultLayout;
    /**
     * Search filter applied on top of the current status list; null means every order of that
     * status is shown, and switchStatus resets it to null.
     */
    private BakeSearch searchCondition;
    /**
     * Static, so every adapter instance shares one timestamp; finishOrderWithProducers ignores
     * taps within 6 seconds of it, and finishOrder clears it to 0 shortly after it runs.
     */
    private static long lastFinishTime;
    /**
     * Card width in dp; bindViewHolder converts itemWidth - 2 to pixels, so it must be set before
     * cards are bound.
     */
    private int itemWidth;
    private TextView newTab;
    private TextView countBadge;
    private TextView finishedTab;
    private LinearLayout filterLayout;
    private LinearLayout headerLayout;
    private TextView invalidTab;
    // 0 新单, 1 已接单, 2 已完成, 3 已作废
    int currentStatus = 1;
    Context context;
    MainBakeActivity activity;
    OrderPrinter printManager;

    public BakeOrderAdapter(Context context, List<KitchenOrder> values, int layoutResId) {
        super(context, values, layoutResId);
        this.context = context;
        activity = (MainBakeActivity) context;
        printManager = new OrderPrinter(context);
    }


    /**
     * Returns the first 10 characters of the extended reservation time as the pickup day, or an
     * empty string when the order is null, the time is empty, or the time is shorter than 10
     * characters.
     */
    private String getPickUpDate(KitchenOrder order) {
        if (order == null) return "";
        String reservationTimeExt = order.getReservationTimeExt();
        Logger.printLong("pickUpDate:" + reservationTimeExt);
        if (TextUtils.isEmpty(reservationTimeExt)) return "";
        if (reservationTimeExt.length() < 10) return "";
        return reservationTimeExt.substring(0, 10);
    }

    /**
     * The action depends on the tab shown when this runs, not on the order's own status. On
     * finished (2) or voided (3) tabs it only reprints, flagging voided reprints as copies. On
     * received (1) it marks the order finished, saves it, and optionally prints and caches it. On
     * new (0) it receives the order. In every branch the loading popup is dismissed 300 ms later
     * and the tap guard is reset.
     */
    final void finishOrder(KitchenOrder order) {
        if (currentStatus == 2 || currentStatus == 3) {
            printOrder(order, currentStatus == 3);
            ToastUtil.showToastRes(context, R.string.printed_str);
        } else {
            if (currentStatus == 1) {
                activity.showLoading(mContext.getString(R.string.order_finish_ing));
                // Status and finish time are set before saving so the stored record and any
                // finish-time printout agree.
                order.setOperatingStatus(2);
                order.setFinishTime(DateUtils.getNowDateTime());
                if (KitchenSettings.isPrintByFinish()) {
                    printOrder(order, false);
                }
                OrderManager.getInstance().saveOrder(order);
                // This runs on every local finish, whatever the print or stock settings are.
                activity.getBakeHelper().finishCrossStorePrint(order);
                if (KitchenSettings.isCreateStockFlowInFinish()) {
                    activity.getBakeHelper().cacheOrder(order);
                }
            } else if (currentStatus == 0) { // 待打印单
                receiveOrder(order);
            }
            // Reloads the list after the save so the order that just moved leaves this tab.
            dataList = KitchenManager.orderQueue.getOrdersByStatus(currentStatus);
            notifyDataChanged();
            updateHeader();
            if (currentStatus == 0) {
                updateBadge();
            }
            if (currentStatus == 1) {
                activity.refreshSearchTimes(false);
            }
        }

        // Posted on headerLayout, so bindHeaderViews must have run; resetting lastFinishTime lets
        // the next finish tap through without waiting the full 6 seconds.
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoading();
                lastFinishTime = 0;
            }
        }, 300);
    }

    /**
     * Does nothing without a printer manager; otherwise hands the order to PrintOrderRunnable on a
     * new thread so the UI thread never waits on the printer.
     */
    private void printOrder(KitchenOrder order, boolean isCopy) {
        if (printManager != null) {
            new Thread(new PrintOrderRunnable(this, order, isCopy)).start();
        }
    }

    /**
     * Guards against double taps. With a tap at 10000 ms, a second tap at 13000 ms is 3000 ms
     * later, which is not more than 6000, so it is dropped. If the server call never reaches
     * finishOrder, taps stay blocked for the full 6 seconds. Code 100 is sent to the server before
     * any local change.
     */
    final void finishOrderWithProducers(KitchenOrder order, List<Producer> producers) {
        long milli = System.currentTimeMillis();
        if ((milli - lastFinishTime) > 6000) {
            lastFinishTime = milli;
            activity.showLoading(mContext.getString(R.string.order_finish_ing));
            activity.getBakeHelper().notifyAppointmentProduceStatus(order, 100,
                    new FinishOrderCallback(this, mContext, activity.loadingPopup, order, producers));
        }
    }


    /**
     * Only prints when print-on-receive is enabled. In auto-receive mode it skips orders whose
     * pickup day is already past. If the current-day-only setting is on, it prints only orders
     * picked up today, so an order with no pickup day is not printed. In manual receive mode it
     * always prints.
     */
    private void autoReceivePrint(KitchenOrder orderToReceive) {
        if (KitchenSettings.isPrintByReceive()) {
            if (KitchenSettings.isAutoReceiveOrder()) {
                String pickUpDate = getPickUpDate(orderToReceive);
                String now = DateUtils.getNowDate();
                // This is a plain string comparison, so it only gives date order when both strings
                // use the same fixed-width form.
                if (!TextUtils.isEmpty(pickUpDate) && pickUpDate.compareTo(now) < 0) {
                    String msg = "自动接单跳过历史取货单接单打印，取货日期：" + pickUpDate + "，当前日期：" + now;
                    PrintLog.write(msg);
                    Logger.printLong(msg);

                    return;
                }
                if (KitchenSettings.isAutoReceiveOrderPrintCurrentDay()) {
                    if (!TextUtils.isEmpty(pickUpDate) && pickUpDate.equals(now)) {
                        PrintLog.write(context.getString(R.string.auto_receive_print_current_day_log));
                        printOrder(orderToReceive, false);
                    }
                } else {
                    PrintLog.write(context.getString(R.string.auto_receive_print_log));
                    printOrder(orderToReceive, false);
                }
            } else {
                printOrder(orderToReceive, false);
            }
        }
    }

    /**
     * Marks the order number, remark and pickup/delivery text views according to the edit flags
     * the order carries for those fields.
     */
    private void updateEditStates(KitchenOrder data, ItemViewHolder holder) {
        KitchenOrderEditState editStates = data.getKitchenOrderEditState();
        holder.setEditState(R.id.bake_sn_order_no_tv, editStates.isAppointmentOrderNoEditState());
        holder.setEditState(R.id.bake_remark_tv, editStates.isRemarkEditState());
        holder.setEditState(R.id.pickup_address_tv, editStates.isTakeMsgEditState());
    }


    /**
     * Rebuilds the product rows only when the order has items; with an empty or null list, the
     * layout keeps whatever rows it already had.
     */
    private void bindProductItems(LinearLayout productLayout, KitchenOrder data) {
        List<SdkKitchenProductItem> productItems = data.getProductItems();
        if (ListUtils.isNotEmpty(productItems)) {
            productLayout.removeAllViews();
            for (SdkKitchenProductItem productItem : productItems) {
                // A fresh row is inflated for every item on each bind, because removeAllViews
                // above discards the previous rows.
                LinearLayout productView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_bake_product, null);
                NetworkImageView imgIv = productView.findViewById(R.id.img_iv);
                TextView productTv = productView.findViewById(R.id.bake_product_tv);
                TextView productRemark = productView.findViewById(R.id.product_remark_tv);
                imgIv.setDefaultImageResId(R.drawable.bake_product_default_img);
                imgIv.setOnClickListener(null);
                String imgUrl = productItem.getProductImgPath();

                if (!TextUtils.isEmpty(imgUrl)) {
                    // The product image path is turned into a full area-domain URL when ApiUrls
                    // can resolve it; otherwise the raw path is kept.
                    AreaDomainUrl areaDomainUrl = ApiUrls.getAreaDomainUrl(imgUrl);
                    if (areaDomainUrl != null)
                        imgUrl = areaDomainUrl.getCompleteUrl();
                }
                // The first custom image, when there is one, replaces the product image.
                if (ListUtils.isNotEmpty(productItem.getCustomImages())) {
                    imgUrl = productItem.getCustomImages().get(0);
                }
                // A click listener is added only when there is an image URL; the listener shows
                // the order and the tapped item in the shared image dialog.
                if (!TextUtils.isEmpty(imgUrl)) {
                    imgIv.setImageUrl(ImageUtils.getImageUrl(imgUrl), ImageUtils.getImageLoader());
                    imgIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogShowProductImg dialogShowProductImg = DialogShowProductImg.getInstance(context);
                            dialogShowProductImg.setOrder(data);
                            dialogShowProductImg.setProductItem(productItem);
                            dialogShowProductImg.show();
                        }
                    });
                }
                // The product name colour follows the tab: new, received, finished or voided.
                if (currentStatus == 0) {
                    productTv.setTextColor(context.getResources().getColor(R.color.color_main_bake_new));
                } else if (currentStatus == 1) {
                    productTv.setTextColor(context.getResources().getColor(R.color.color_main_bake_received));
                } else if (currentStatus == 2) {
                    productTv.setTextColor(context.getResources().getColor(R.color.color_main_bake_finished));
                } else if (currentStatus == 3) {
                    productTv.setTextColor(context.getResources().getColor(R.color.color_main_bake_del));
                }

                // For example, an item with name N and quantity 2 shows as "N x2".
                productTv.setText(productItem.getName() + " x" + productItem.getQty());
                productRemark.setText(productItem.getRemarksAndAttributes());
                productRemark.setVisibility(TextUtils.isEmpty(productItem.getRemarksAndAttributes()) ? View.GONE : View.VISIBLE);
                productLayout.addView(productView);
            }
        }
    }

    @Override
    public void onOrderAdded(KitchenOrder data) {
        // In auto-receive mode, new orders go through receiveOrder, and its success path reloads
        // the list. So here only the header count is refreshed.
        if (!KitchenSettings.isAutoReceiveOrder()) {
            if (currentStatus == 0) {
                dataList = KitchenManager.orderQueue.getOrdersByStatus(currentStatus);
                notifyDataChanged();
            }
            updateBadge();
        }
        updateHeader();
    }

    @Override
    public void onOrderCancelled(KitchenOrder data) {
        // Builds one line per product with its name and quantity, under the reservation time and
        // the manual order number.
        String productInfo = "";
        for (SdkKitchenProductItem productItem : data.getProductItems()) {
            productInfo += "\n" + productItem.getName() + "（" + productItem.getQty() + "）";
        }
        String tipStr = "预约时间 " + data.getReservationTime() + "\n"
                + "手工单号 " + data.getAppointmentOrderNO()
                + productInfo;

        final DialogOperateTip dialog = DialogOperateTip.getInstance(context);
        // An open dialog already lists earlier voided orders; confirming prints theirs too.
        final BaseDialog.DialogResultListener earlier = dialog.isShowing() ? dialog.getResultListener() : null;
        // If the dialog is already open, the new order's text is appended after a blank line;
        // otherwise the dialog is shown with just this order.
        if (dialog != null && dialog.isShowing()) {
            String message = dialog.getMessage() + "\n\n" + tipStr;
            dialog.setMessage(message);
        } else {
            dialog.show();
            dialog.setMessage(tipStr);
        }
        PrintLog.write(tipStr);
        dialog.setTipTitle("预约单作废");
        dialog.setResultListener(new BaseDialog.DialogResultListener() {
            @Override
            public void onResult(Intent resultData) {
                if (earlier != null) {
                    earlier.onResult(resultData);
                }
                printOrder(data, true);
                dialog.dismiss();
            }
        });
        // The order is stored as voided (3) regardless of which tab is showing, and then the
        // current tab and the new-order badge are refreshed.
        data.setOperatingStatus(3);
        OrderManager.getInstance().saveOrder(data);

        dataList = KitchenManager.orderQueue.getOrdersByStatus(currentStatus);
        notifyDataChanged();
        updateHeader();
        updateBadge();
    }

    @Override
    public void onOrderEdited(KitchenOrder data) {
        // Reloads only when the edited order belongs to the tab being shown; edits to orders on
        // other tabs change nothing on screen.
        if (data.getOperatingStatus() == currentStatus) {
            dataList = KitchenManager.orderQueue.getOrdersByStatus(currentStatus);
            notifyDataChanged();
            if (currentStatus == 1) {
                activity.refreshSearchTimes(false);
            }
        }
    }

    @Override
    protected void bindViewHolder(ItemViewHolder holder, final KitchenOrder data, int position) {
        // 固定宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, itemWidth - 2), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed 15 dp bottom margin between cards.
        params.setMargins(0, 0, 0, DisplayUtil.dip2px(context, 15f));
        holder.itemView.setLayoutParams(params);
        holder.setText(R.id.bake_sn_order_no_tv, data.getAppointmentOrderNO());
        // The edit marker shows only when the order's reservation edit flag is 1.
        holder.setVisibility(R.id.edit_order_tv, data.getIsEditReservationOrder() == 1 ? View.VISIBLE : View.GONE);
        // A take type of 1 is labelled as delivery; any other value is labelled as pickup. The
        // reservation time is shown as "MM-dd HH:mm".
        holder.setText(R.id.bake_order_get_time_tv, (data.getTakeType() == 1 ? "配送：" : "取货: ") + DateUtils.formatDateTime(data.getReservationTimeExt(), "MM-dd HH:mm"));
        holder.setText(R.id.bake_remark_tv, context.getString(R.string.order_remake_str) + data.getRemarks());
        holder.setText(R.id.bake_order_store_tv, context.getString(R.string.order_store_str) + data.getStoreName());
        // Falls back to the ordering store when no pickup store is set, and below to the
        // reservation phone when no picker phone is set.
        holder.setText(R.id.bake_get_store_tv, context.getString(R.string.order_get_store_str) + (TextUtils.isEmpty(data.getPickupStoreName()) ? data.getStoreName() : data.getPickupStoreName()));
        holder.setText(R.id.bake_customer_tel_tv, context.getString(R.string.order_get_tel_str) + (TextUtils.isEmpty(data.getPickerTel()) ? data.getReservationTel() : data.getPickerTel()));

        String takeMsgPrefix = "";
        String takeMsgContent = "";
        // Take type 0 shows the pickup-store rows and 1 hides them. Any other value leaves the
        // address with no prefix or content, and leaves those rows as a recycled view last set
        // them.
        if (data.getTakeType() == 0) {
            takeMsgPrefix = "到店自取：";
            takeMsgContent = data.getTakeMsg();
            holder.setVisibility(R.id.bake_get_store_tv, View.VISIBLE);
            holder.setVisibility(R.id.bake_get_store_li, View.VISIBLE);
        } else if (data.getTakeType() == 1) {
            takeMsgPrefix = "配送地址：";
            takeMsgContent = data.getTakeMsg();
            holder.setVisibility(R.id.bake_get_store_tv, View.GONE);
            holder.setVisibility(R.id.bake_get_store_li, View.GONE);
        }
        holder.setText(R.id.pickup_address_tv, takeMsgPrefix + takeMsgContent);

        // The amount row is hidden when the real amount is null.
        if (data.getRealAmount() != null) {
            holder.setText(R.id.bake_amount_tv, context.getString(R.string.order_amount_str) + data.getRealAmount());
            holder.setVisibility(R.id.bake_amount_tv, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.bake_amount_tv, View.GONE);
        }
        updateEditStates(data, holder);
        bindProductItems((LinearLayout) holder.getView(R.id.product_ll), data);
        // Each bind creates a new operate listener tied to this card's order.
        holder.setOnClickListener(R.id.bake_order_operate_tv, new BakeOperateClickListener(this, data));
        holder.setOnClickListener(R.id.print_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickUtils.isFastClick filters rapid repeat taps on the print button.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                printOrder(data, false);
                ToastUtil.showToastRes(context, R.string.printed_str);
                PrintLog.write("手动点击打印");
            }
        });

        // Visibility is reset on every bind because holders are recycled; only the received tab
        // then shows the separate print button.
        holder.setVisibility(R.id.bake_order_operate_tv, View.VISIBLE);
        holder.setVisibility(R.id.print_tv, View.GONE);
        if (currentStatus == 0) {
            holder.setBackgroundRes(R.id.bake_order_operate_tv, R.drawable.selector_dark_bule_button_press_down_bg);
            holder.setText(R.id.bake_order_operate_tv, context.getString(R.string.order_btn_receive));
            holder.setTextColorRes(R.id.edit_order_tv, R.color.color_main_bake_new);
        } else if (currentStatus == 1) {
            holder.setBackgroundRes(R.id.bake_order_operate_tv, R.drawable.selector_blue_button_press_down_bg);
            holder.setText(R.id.bake_order_operate_tv, context.getString(R.string.order_btn_finish));
            holder.setTextColorRes(R.id.edit_order_tv, R.color.color_main_bake_received);
            holder.setVisibility(R.id.print_tv, View.VISIBLE);
        } else if (currentStatus == 2) {
            holder.setBackgroundRes(R.id.bake_order_operate_tv, R.drawable.selector_green_button_press_down_bg);
            holder.setText(R.id.bake_order_operate_tv, context.getString(R.string.order_btn_re_print));
            holder.setTextColorRes(R.id.edit_order_tv, R.color.color_main_bake_finished);
        } else if (currentStatus == 3) {
            holder.setBackgroundRes(R.id.bake_order_operate_tv, R.drawable.selector_gray_button_press_down_bg);
            holder.setText(R.id.bake_order_operate_tv, context.getString(R.string.order_btn_re_print_invalid));
            holder.setVisibility(R.id.edit_order_tv, View.GONE);
        }


    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public BakeSearch getSearchCondition() {
        return searchCondition;
    }

    /**
     * Synchronized so concurrent receives on this adapter run one at a time. The order is set to
     * status 1 in memory first. In auto-receive mode, the server is told status 1, and on success
     * the order is printed, saved and the list reloaded, but only if the stored copy is still
     * status 0. A receive of an order already saved as received therefore does nothing more. In
     * manual mode it prints and saves at once, and the caller refreshes the list.
     */
    public synchronized void receiveOrder(KitchenOrder order) {
        order.setOperatingStatus(1);
        if (KitchenSettings.isAutoReceiveOrder()) {
            activity.getBakeHelper().notifyAppointmentProduceStatus(order, 1, new ApiCallback(mContext, activity.loadingPopup) {
                @Override
                public void onSuccess(JsonData data) {
                    KitchenOrder savedOrder = OrderManager.getInstance().getOrderByUid(order.getUniqueUid());
                    if (savedOrder != null && savedOrder.getOperatingStatus() == 0) {
                        autoReceivePrint(order);
                        OrderManager.getInstance().saveOrder(order);
                        reloadCurrentStatus();
                    }
                }
            });
        } else {
            autoReceivePrint(order);
            OrderManager.getInstance().saveOrder(order);
        }
    }

    /**
     * Reuses switchStatus with the same status. Because switchStatus treats an equal status as a
     * toggle, this always lands on the received tab (1). It then recounts the badge.
     */
    public void reloadCurrentStatus() {
        switchStatus(currentStatus);
        updateBadge();
    }

    /**
     * A static nested class holding explicit references to the adapter and its order, rather than
     * an anonymous inner class.
     */
    static class BakeOperateClickListener implements View.OnClickListener {

        private BakeOrderAdapter adapter;
        private KitchenOrder order;

        BakeOperateClickListener(BakeOrderAdapter adapter, KitchenOrder order) {
            this.adapter = adapter;
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            // On the received tab, the producer dialog opens only when both producer selection and
            // raw-material deduction at finish are enabled; otherwise the finish proceeds with a
            // null producer list.
            if (adapter.currentStatus == 1) {
                if (KitchenSettings.isSelectProducerInFinish() && KitchenSettings.isDeductingRawMaterialsInFinish()) {
                    ProducerSelectDialog producerSelectDialog = ProducerSelectDialog.Companion.create(adapter.context);
                    producerSelectDialog.show();
                    producerSelectDialog.setResultListener(new ProducerSelectCallback(this));
                } else {
                    adapter.finishOrderWithProducers(order, null);
                }
            } else if (adapter.currentStatus == 0) {
                adapter.activity.showLoading(adapter.mContext.getString(R.string.order_receive_ing));
                // On the new tab, the server is told status 1 first. Only on success does
                // finishOrder run, and with the tab still at 0 that calls receiveOrder.
                adapter.activity.getBakeHelper().notifyAppointmentProduceStatus(order, 1, new ReceiveOrderCallback(this, adapter.mContext, adapter.activity.loadingPopup));
            } else {
                adapter.finishOrder(order);
            }
        }

        static class ProducerSelectCallback implements BaseDialog.DialogResultListener {

            private BakeOperateClickListener listener;

            ProducerSelectCallback(BakeOperateClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onResult(Intent resultData) {
                // Reads the chosen producers from the dialog result under the key
                // "selectProducerList" and passes them to the finish flow.
                List<Producer> selectProducerList = (List<Producer>) resultData.getSerializableExtra("selectProducerList");
                listener.adapter.finishOrderWithProducers(listener.order, selectProducerList);
            }

        }

        static class ReceiveOrderCallback extends ApiCallback {

            private BakeOperateClickListener listener;

            ReceiveOrderCallback(BakeOperateClickListener listener, Context context, PopupWindow loadingPopup) {
                super(context, loadingPopup);
                this.listener = listener;
            }

            @Override
            public void onSuccess(JsonData data) {
                listener.adapter.finishOrder(listener.order);
            }

        }

    }

    static class PrintOrderRunnable implements Runnable {

        private BakeOrderAdapter adapter;
        private KitchenOrder order;
        private boolean isCopy;

        PrintOrderRunnable(BakeOrderAdapter adapter, KitchenOrder order, boolean isCopy) {
            this.adapter = adapter;
            this.order = order;
            this.isCopy = isCopy;
        }

        @Override
        public void run() {
            PrintLog.write("打印次数：" + KitchenSettings.getPrintCount() + "，打印IP：" + KitchenSettings.getPosPrintIp());
            // Starts one thread per copy, GetPrintCount times, and sleeps the configured gap after
            // each one, including the last. For example, a count of 3 with a 1000 ms gap starts
            // copies at about 0, 1000 and 2000 ms, and the loop ends at about 3000 ms. A count of
            // 0 prints nothing. An interrupt only logs and moves on to the next copy.
            for (int i = 1; i <= KitchenSettings.getPrintCount(); i++) {
                new Thread(new PrintCopyRunnable(this)).start();
                try {
                    Thread.sleep(KitchenSettings.getPrintTimeSpace());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        static class PrintCopyRunnable implements Runnable {

            private PrintOrderRunnable printOrderRunnable;

            PrintCopyRunnable(PrintOrderRunnable printOrderRunnable) {
                this.printOrderRunnable = printOrderRunnable;
            }

            @Override
            public void run() {
                // Every copy prints the same order's items with the same copy flag.
                printOrderRunnable.adapter.printManager.printKitchenTicket(null, printOrderRunnable.order.getProductItems(), printOrderRunnable.order, printOrderRunnable.isCopy);
            }

        }

    }


    /**
     * Runs after the server accepts status 100. If raw materials are deducted at finish, finished
     * products are first recorded with the chosen producers, and finishOrder runs only when that
     * call succeeds. Otherwise finishOrder runs at once.
     */
    static class FinishOrderCallback extends ApiCallback {

        private BakeOrderAdapter adapter;
        private KitchenOrder order;
        private List<Producer> producers;

        FinishOrderCallback(BakeOrderAdapter adapter, Context context, PopupWindow loadingPopup, KitchenOrder order, List<Producer> producers) {
            super(context, loadingPopup);
            this.adapter = adapter;
            this.order = order;
            this.producers = producers;
        }

        @Override
        public void onSuccess(JsonData data) {
            if (KitchenSettings.isDeductingRawMaterialsInFinish()) {
                adapter.activity.showLoading(adapter.mContext.getString(R.string.order_finish_ing));
                adapter.activity.getBakeHelper().produceFinishedProducts(order.getProductItems(), producers, new FinishPrintCallback(this, adapter.mContext, adapter.activity.loadingPopup));
            } else {
                adapter.finishOrder(order);
            }
        }

        static class FinishPrintCallback extends ApiCallback {

            private FinishOrderCallback finishCallback;

            FinishPrintCallback(FinishOrderCallback callback, Context context, PopupWindow loadingPopup) {
                super(context, loadingPopup);
                this.finishCallback = callback;
            }

            @Override
            public void onSuccess(JsonData data) {
                // finishOrder uses the tab shown when this callback arrives.
                finishCallback.adapter.finishOrder(finishCallback.order);
            }

        }

    }

    /**
     * Stores the header, tab, badge, filter and search-result views that the other methods use,
     * then shows the current new-order count.
     */
    public void bindHeaderViews(
            LinearLayout headerLayout,
            TextView newTab,
            TextView countBadge,
            TextView finishedTab,
            TextView invalidTab,
            LinearLayout filterLayout,
            LinearLayout searchResultLayout) {
        this.headerLayout = headerLayout;
        this.newTab = newTab;
        this.countBadge = countBadge;
        this.finishedTab = finishedTab;
        this.invalidTab = invalidTab;
        this.filterLayout = filterLayout;
        this.searchResultLayout = searchResultLayout;
        updateBadge();
    }

    public void updateHeader() {
        if (headerLayout == null) {
            return;
        }
        final ImageView leftIv = headerLayout.findViewById(R.id.title_count_iv);
        TextView countTv = headerLayout.findViewById(R.id.count_tv);
        ImageView searchIv = headerLayout.findViewById(R.id.search_close_iv);
        // Both branches set the same search icon.
        if (currentStatus == 0 || currentStatus == 1) {
            leftIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_search));
        } else {
            leftIv.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_search));
        }
        // With an active search the count uses the search-result text and the close icon is shown.
        // Without one it uses the plain count text and the icon stays invisible, so it still keeps
        // its space in the layout.
        if (searchCondition != null) {
            searchIv.setVisibility(View.VISIBLE);
            countTv.setText(String.format(context.getString(R.string.text_search_bake_result_str), getDataList().size()));
        } else {
            searchIv.setVisibility(View.INVISIBLE);
            countTv.setText(String.format(context.getString(R.string.text_search_bake_str), getDataList().size()));
        }

        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the search reloads every order of the current status.
                applySearch(null);
            }
        });
    }

    public void updateBadge() {
        // Counts new orders (status 0) from OrderManager's stored orders rather than from the
        // visible list, so the badge is right on any tab; a zero count hides it.
        long count = OrderManager.getInstance().countByStatus(0);
        countBadge.setText(count + "");
        countBadge.setVisibility(View.GONE);
        if (count > 0) {
            countBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any tab switch clears the search and its result views. Selecting the tab that is already
     * active falls back to the received list (1), shows the filter bar and calls layoutOrderGrid
     * with 200. Any other status is shown with its tab activated and the filter bar hidden. Status
     * 1 has no tab of its own to activate.
     */
    public void switchStatus(int status) {
        newTab.setActivated(false);
        finishedTab.setActivated(false);
        invalidTab.setActivated(false);
        searchCondition = null;
        searchResultLayout.removeAllViews();
        searchResultLayout.setVisibility(View.GONE);
        if (currentStatus == status) {
            currentStatus = 1;
            filterLayout.setVisibility(View.VISIBLE);
            activity.layoutOrderGrid(200);
        } else {
            currentStatus = status;
            filterLayout.setVisibility(View.GONE);
            activity.layoutOrderGrid(0);
            switch (status) {
                case 0:
                    newTab.setActivated(true);
                    break;
                case 2:
                    finishedTab.setActivated(true);
                    break;
                case 3:
                    invalidTab.setActivated(true);
                    break;
            }
        }
        dataList = KitchenManager.orderQueue.getOrdersByStatus(currentStatus);
        // 倒序
        if (currentStatus == 2) {
            // The finished list is sorted by id, highest first; for example, ids 5, 9, 7 become 9,
            // 7, 5. A null entry compares as equal.
            Collections.sort(dataList, new Comparator<KitchenOrder>() {
                @Override
                public int compare(KitchenOrder order1, KitchenOrder order2) {
                    if (order1 == null || order2 == null) {
                        return 0;
                    }
                    return order2.getId() - order1.getId();
                }
            });
        }
        notifyDataChanged();
        // Passes true on a tab switch, whereas other refreshes of the received list pass false.
        if (currentStatus == 1) {
            activity.refreshSearchTimes(true);
        }
        updateHeader();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Stores the condition and starts from a new empty list, then filterOrders refills it.
     */
    public void applySearch(BakeSearch search) {
        this.searchCondition = search;
        dataList = new ArrayList<>();
        filterOrders();
    }

    /**
     * Applies three stages in order, each narrowing the result of the one before, and an empty
     * selection list lets a stage keep everything. The first stage matches the reservation time
     * formatted as "MM-dd HH:mm" against the time keywords. The second matches the pickup store
     * name, and the third the ordering store name. With no search condition, all orders of the
     * current status are shown.
     */
    public void filterOrders() {
        getDataList().clear();
        final List<KitchenOrder> originList = KitchenManager.orderQueue.getOrdersByStatus(this.currentStatus);
        if (searchCondition == null) {
            getDataList().addAll(originList);
        } else {
            List<KitchenOrder> timeFilter = new ArrayList<>();
            if (ListUtils.isNotEmpty(searchCondition.getBakeSearchVoTimeSelectList())) {
                for (KitchenOrder o : originList) {
                    for (BakeSearchVo s : searchCondition.getBakeSearchVoTimeSelectList()) {
                        // The break stops checking keywords once one matches, so each order is
                        // added at most once in the time stage.
                        if (!TextUtils.isEmpty(o.getReservationTime()) && DateUtils.formatDateTime(o.getReservationTimeExt(), "MM-dd HH:mm").equals(s.getKeyWord())) {
                            timeFilter.add(o);
                            break;
                        }
                    }
                }
            } else {
                timeFilter.addAll(originList);
            }

            List<KitchenOrder> getStoreFilter = new ArrayList<>();
            if (ListUtils.isNotEmpty(searchCondition.getBakeSearchVoGetStoreSelectList())) {
                for (KitchenOrder o : timeFilter) {
                    for (BakeSearchVo s : searchCondition.getBakeSearchVoGetStoreSelectList()) {
                        // This loop has no break, so an order is added once for every matching
                        // keyword in this list.
                        if (!TextUtils.isEmpty(o.getPickupStoreName()) && o.getPickupStoreName().equals(s.getKeyWord())) {
                            getStoreFilter.add(o);
                        }
                    }
                }
            } else {
                getStoreFilter.addAll(timeFilter);
            }

            List<KitchenOrder> orderStoreFilter = new ArrayList<>();
            if (ListUtils.isNotEmpty(searchCondition.getBakeSearchVoOrderStoreList())) {
                for (KitchenOrder o : getStoreFilter) {
                    for (BakeSearchVo s : searchCondition.getBakeSearchVoOrderStoreList()) {
                        if (!TextUtils.isEmpty(o.getStoreName()) && o.getStoreName().equals(s.getKeyWord())) {
                            orderStoreFilter.add(o);
                        }
                    }
                }
            } else {
                orderStoreFilter.addAll(getStoreFilter);
            }

            // Only the final stage's list is shown, and the header count is updated to its size.
            dataList = orderStoreFilter;
        }
        notifyDataChanged();
        updateHeader();
    }


}
