package com.torvovan.sync;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.torvovan.db.OrderManager;
import com.torvovan.log2.PrintLog;
import com.torvovan.manager.KitchenManager;
import com.torvovan.mo.CrossStorePrintInfo;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.UidProvider;
import com.torvovan.view.activity.BaseActivity;

/**
 * 跨店打印任务入库：任务内容是一张单据(KitchenOrder 的 JSON)，作为新单(状态0)保存一次，
 * 再以消息1002把它的 uniqueUid 交给 OrderHandler。
 */
public class OrderListModel {
    private static final int MSG_NEW_ORDER = 1002;

    /**
     * The store and the order handler are app-wide, so the activity is not kept.
     */
    public OrderListModel(BaseActivity activity) {
    }

    /**
     * type is the kind of job (the cloud polling passes 2); every kind is handled alike. A job
     * already stored (an order carries its uid) is skipped, as is content that is not an order.
     */
    public void printContent(String content, int type, CrossStorePrintInfo info) {
        if (TextUtils.isEmpty(content) || info == null) {
            return;
        }

        KitchenOrder order;
        try {
            order = GsonProvider.getGson().fromJson(content, KitchenOrder.class);
        } catch (JsonParseException e) {
            PrintLog.write("跨店打印内容解析失败，打印任务UID：" + info.getUid() + "，原因：" + e.getMessage());
            return;
        }
        if (order == null) {
            return;
        }

        if (isStored(info.getUid())) {
            PrintLog.write("跨店打印任务已入库，跳过，打印任务UID：" + info.getUid());
            return;
        }

        order.setOperatingStatus(0);
        order.setCrossStorePrintInfoUid(info.getUid());
        order.setCrossStoreFromUserId(info.getFromUserId());
        if (order.getUniqueUid() == 0) {
            order.setUniqueUid(UidProvider.generateUid());
        }
        OrderManager.getInstance().saveOrder(order);
        PrintLog.write("跨店打印任务入库，打印任务UID：" + info.getUid() + "，单据uniqueUid："
                + order.getUniqueUid() + "，" + order.getOrderDesc());

        Handler handler = KitchenManager.orderHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_NEW_ORDER, Long.valueOf(order.getUniqueUid())));
        }
    }

    /**
     * Uid 0 marks orders that did not come from a print job, so it never counts as stored.
     */
    private boolean isStored(long printInfoUid) {
        if (printInfoUid == 0) {
            return false;
        }
        return !OrderManager.getInstance().queryOrders("cross_store_print_info_uid=?",
                new String[]{String.valueOf(printInfoUid)}).isEmpty();
    }
}
