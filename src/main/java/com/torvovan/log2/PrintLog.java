/*
 * Formats business events as single lines of text and queues each one, with the current date and
 * time, to LocalLogWriter as an SdkLog. The order, product and combine writers all begin with
 * head, which gives the form "[tag] action 来源:ip". They then add the object's fields, with "
 * 单据:null" or " 商品:null" written for missing objects. logContent and logRetry write fixed Chinese
 * phrases for print jobs and printer retries.
 */
package com.torvovan.log2;

import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.KitchenProductItemCombine;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.mo.SdkLog;
import com.torvovan.util.DateUtils;

/**
 * 业务日志：每条日志为一行文本，交给 LocalLogWriter 写入当天的日志文件。
 */
public class PrintLog {

    public static void write(String text) {
        // The time is taken when the line is queued, so queued lines keep their order.
        LocalLogWriter.enqueue(new SdkLog(DateUtils.getNowDateTime(), text));
    }

    /**
     * One line for an order received from another device, such as
     * "[共享KDS] 共享整单完成请求 来源:192.168.1.20 单号:A12 uid:7 uniqueUid:1700000000000000 状态:11".
     */
    public static void writeOrder(String tag, String action, KitchenOrder order, String clientIp) {
        StringBuilder sb = head(tag, action, clientIp);
        // A null order still gets logged, so the request itself is recorded.
        if (order == null) {
            sb.append(" 单据:null");
        } else {
            sb.append(" 单号:").append(order.getMarkNo())
                    .append(" uid:").append(order.getUid())
                    .append(" uniqueUid:").append(order.getUniqueUid())
                    .append(" 状态:").append(order.getOrderState());
        }
        write(sb.toString());
    }

    public static void writeProductItem(String tag, String action, SdkKitchenProductItem item, String clientIp) {
        StringBuilder sb = head(tag, action, clientIp);
        appendItem(sb, item);
        write(sb.toString());
    }

    public static void writeProductCombine(String tag, String action, KitchenProductItemCombine combine, String clientIp) {
        StringBuilder sb = head(tag, action, clientIp);
        // A combine with no product list is logged as a single " 商品:null".
        if (combine == null || combine.getProductItems() == null) {
            sb.append(" 商品:null");
        } else {
            // The count comes first, then every item is appended to the same line; a combine of 3
            // items gives " 商品数:3" followed by three item groups.
            sb.append(" 商品数:").append(combine.getProductItems().size());
            for (SdkKitchenProductItem item : combine.getProductItems()) {
                appendItem(sb, item);
            }
        }
        write(sb.toString());
    }

    /**
     * Logs the content of a print job; fromCloud tells a job fetched from the cloud from a local one.
     */
    public static void logContent(boolean fromCloud, String content) {
        // The prefix tells a cloud job apart from a local one.
        write((fromCloud ? "云端打印内容：" : "本地打印内容：") + content);
    }

    public static void logRetry(String ip, int retriesLeft) {
        // retriesLeft is logged as given; the number is not changed here.
        write("打印机连接失败，IP：" + ip + "，剩余重试次数：" + retriesLeft);
    }

    private static StringBuilder head(String tag, String action, String clientIp) {
        // A null tag, action or ip is appended as the text "null".
        return new StringBuilder()
                .append('[').append(tag).append("] ")
                .append(action)
                .append(" 来源:").append(clientIp);
    }

    private static void appendItem(StringBuilder sb, SdkKitchenProductItem item) {
        if (item == null) {
            sb.append(" 商品:null");
            return;
        }
        // Each item adds its name, uid, quantity and number name, and starts with a space so
        // groups stay apart.
        sb.append(" 商品:").append(item.getName())
                .append(" uid:").append(item.getUid())
                .append(" 数量:").append(item.getQty())
                .append(" 牌号:").append(item.getNumberName());
    }
}
