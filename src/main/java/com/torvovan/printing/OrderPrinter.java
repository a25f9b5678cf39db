/*
 * Turns a kitchen order into text lines and prints them on a background thread, as a receipt or as
 * a label depending on the configured device type. printKitchenTicket builds a shared list of
 * header and item lines. A new thread then adds the lines specific to that printer type and hands
 * the list to the ReceiptPrinter or LabelPrinter singleton. Both threads hold the static printLock
 * while printing and closing, so jobs from any OrderPrinter run one at a time on the shared
 * connection. A job that cannot connect is retried from its callback, up to nine more times, three
 * seconds apart.
 */
package com.torvovan.printing;

import android.content.Context;
import android.text.TextUtils;

import com.torvovan.bake.R;
import com.torvovan.log.Logger;
import com.torvovan.log2.PrintLog;
import com.torvovan.util.DateUtils;
import com.torvovan.util.ListUtils;
import com.torvovan.util.StringUtils;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.sync.PrintCallback;

import java.util.ArrayList;
import java.util.List;

public class OrderPrinter {

    private Context context;
    public byte[] lineBreakBytes = {0x0D, 0x0A};
    /**
     * Added to the list as an entry of its own. A receipt prints it plus CR LF as a blank line; a
     * label prints it as a TEXT line of two spaces, since textContent turns control characters
     * into spaces.
     */
    public String lineBreak = new String(lineBreakBytes);
    /**
     * Static, so it serialises print jobs across every OrderPrinter instance and thread; both
     * printer singletons keep one static stream.
     */
    private static final Object printLock = new Object();

    public OrderPrinter(Context context) {
        this.context = context;
    }

    /**
     * Returns 32 dashes, or 24 when text-plus is on, the same setting under which ReceiptPrinter
     * sends its font mode command before each line.
     */
    private String dashLine() {
        int count = 32;
        if (KitchenSettings.isPrintTextPlusIv()) {
            count = 24;
        }

        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append("-");
        }
        return sb.toString();
    }

    public synchronized void printOrder(final SdkKitchenProductItem orderItem, final List<SdkKitchenProductItem> orderItems, final KitchenOrder kitchenOrder) {
        printKitchenTicket(orderItem, orderItems, kitchenOrder, false);
    }

    /**
     * orderItem must be non-null even when orderItems is given, because its take-out flag is read
     * first; take-out items are dropped when take-out printing is off. The method returns once the
     * thread is started, and synchronized guards only the building of the lines.
     */
    public synchronized void printKitchenTicket(final SdkKitchenProductItem orderItem, final List<SdkKitchenProductItem> orderItems, final KitchenOrder kitchenOrder, boolean invalid) {
        if (!KitchenSettings.isTakeOutDishPrint() && orderItem.isTakeOutOrderType()) {
            return;
        }

        final List<String> items = new ArrayList<>();
        String tableNo = "";
        String itemStr = "";
        // The edit-reservation flag sets the header text, and the invalid flag replaces it when
        // both apply.
        if (kitchenOrder != null && kitchenOrder.getIsEditReservationOrder() == 1) {
            tableNo = context.getString(R.string.edit_order_str);
        }
        if (invalid) {
            tableNo = context.getString(R.string.invalid_order_str);
        }

        if (!TextUtils.isEmpty(tableNo)) {
            String s = "----- " + tableNo + " -----";
            items.add(s);
            items.add(lineBreak);
        }
        // With a list, the table number and combo name come from its first item. Each item prints
        // as name, x and quantity, e.g. Bunx3, then a taste line when getRemarksAndAttributes is
        // non-empty and a remarks line when remarks exist.
        if (ListUtils.isNotEmpty(orderItems)) {
            tableNo = orderItems.get(0).getNumberName();
            if (!TextUtils.isEmpty(orderItems.get(0).getComboName())) {
                items.add(orderItems.get(0).getComboName());
            }

            for (SdkKitchenProductItem item1 : orderItems) {
                items.add(item1.getName() + "x" + item1.getQty());

                if (!TextUtils.isEmpty(item1.getRemarksAndAttributes())) {
                    items.add(item1.getTasteStr());
                }

                if (!TextUtils.isEmpty(item1.getRemarks())) {
                    items.add("备注：" + item1.getRemarks());
                }
            }

        } else {
            // A single item becomes one line in itemStr, which the print thread appends after the
            // shared lines.
            tableNo = orderItem.getNumberName();

            // In the named operate model with combine mode on and batch mode off, the shown
            // quantity is fixed at 1. A Bun with qty 3 prints as Bun(1 there and Bun(3 otherwise,
            // each followed by the part string, its remarks and attributes, and a closing
            // parenthesis.
            if (KitchenSettings.getOperateModel().equals("菜品模式") && KitchenSettings.isCombineFoodModel() && !KitchenSettings.isBatchInFoodCombineModel()) {
                itemStr =  orderItem.getName() + "(1" + this.context.getString(R.string.text_part_str) + orderItem.getRemarksAndAttributes() + ")";
            } else {
                itemStr =  orderItem.getName() + "(" + orderItem.getQty() + this.context.getString(R.string.text_part_str) + orderItem.getRemarksAndAttributes() + ")";
            }
        }

        // Final copies are required for capture by the anonymous Runnables.
        final String finalTableNo = tableNo;
        final String finalItemStr = itemStr;
        // Device type 0 prints a receipt and 1 prints a label; any other type, or an empty printer
        // address, prints nothing.
        if (KitchenSettings.getDeviceType() == 0) {
            if (StringUtils.isNotEmpty(KitchenSettings.getPosPrintIp())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<String> printStrs = new ArrayList<>();
                            Logger.printLong("小票打印：" + KitchenSettings.getPosPrintIp());
                            final ReceiptPrinter printer = ReceiptPrinter.getInstance(KitchenSettings.getPosPrintIp());
                            String orderTime = "";
                            // items holds the status header and the list's lines; a single item
                            // adds its own line after the header.
                            printStrs.addAll(items);
                            // The order time comes from the first list item, or from the single
                            // item.
                            if (ListUtils.isNotEmpty(orderItems)) {
                                orderTime = DateUtils.formatTime(DateUtils.parseDateTime(orderItems.get(0).getDatetime()));
                            } else {
                                printStrs.add(finalItemStr);
                                orderTime = DateUtils.formatTime(DateUtils.parseDateTime(orderItem.getDatetime()));
                            }

                            // After the dashes come the table number when known and the order
                            // time. Only when a kitchen order is given do its reservation, store,
                            // take and customer lines follow.
                            printStrs.add(dashLine());
                            if (!TextUtils.isEmpty(finalTableNo)) {
                                printStrs.add(context.getString(R.string.table_no_str) + finalTableNo);
                            }
                            printStrs.add(context.getString(R.string.order_time_str) + orderTime);

                            if (kitchenOrder != null) {
                                printStrs.add("手工单号：" + kitchenOrder.getAppointmentOrderNO());
                                printStrs.add("订货店名：" + kitchenOrder.getStoreName());
                                printStrs.add("取货时间：" + DateUtils.formatDateTime(kitchenOrder.getReservationTime(), DateUtils.FORMAT_DATE_TIME));
                                String takeStr = "";
                                // Take type 0 adds the pickup store name before the take line, and
                                // 1 labels the take message as an address; any other type adds an
                                // empty line.
                                if(kitchenOrder.getTakeType()==0){
                                    takeStr = "到店自取：" + kitchenOrder.getTakeMsg();
                                    printStrs.add("取货店名：" + kitchenOrder.getPickupStoreName());
                                }else if(kitchenOrder.getTakeType()==1){
                                    takeStr = "配送地址：" + kitchenOrder.getTakeMsg();
                                }
                                printStrs.add(takeStr);
                                printStrs.add("整单备注：" + kitchenOrder.getRemarks());
                                if (kitchenOrder.getRealAmount() != null) {
                                    printStrs.add("单据总额：" + kitchenOrder.getRealAmount());
                                }
                                printStrs.add("顾客姓名：" + (kitchenOrder.getPickerName() == null ? "" : kitchenOrder.getPickerName()));
                                printStrs.add("联系电话：" + kitchenOrder.getPickerTel());
                                if (!TextUtils.isEmpty(kitchenOrder.getStoreTel())) {
                                    printStrs.add("门店电话：" + kitchenOrder.getStoreTel());
                                }
                                if (!TextUtils.isEmpty(kitchenOrder.getStoreAddress())) {
                                    printStrs.add("门店地址：" + kitchenOrder.getStoreAddress());
                                }

                                String printStr = "打印时间：" + DateUtils.currentTime();
                                printStrs.add(printStr);

                                // The print time and order description are also written to the
                                // print log.
                                PrintLog.write(printStr + "," + kitchenOrder.getOrderDesc());
                            }

                            Logger.printLong(printStrs);
                            // mRetryTime starts at 10 and drops on each failure; the retry passes
                            // this same callback, so a repeated failure re-enters with the lowered
                            // count. Retries run at counts 9 down to 1, nine in all, each after a
                            // 3-second sleep, and the connection is closed after each retry.
                            PrintCallback printCallback = new PrintCallback() {
                                int mRetryTime = 10;

                                @Override
                                public void onFailure(int errorCode) {
                                    mRetryTime--;
                                    PrintLog.logRetry(KitchenSettings.getPosPrintIp(), mRetryTime);

                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Logger.printLong("重新打印");
                                    if (mRetryTime > 0) {
                                        try {
                                            printer.printReceipt(printStrs, this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        printer.close();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    Logger.printLong("打印成功");
                                }
                            };
                            // onFailure runs inside printReceipt on this thread, so the lock stays
                            // held through every retry; when no attempt connects, that includes
                            // ten 3-second sleeps.
                            synchronized (printLock) {
                                printer.printReceipt(printStrs, printCallback);
                                printer.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (KitchenSettings.getDeviceType() == 1) {
            if (StringUtils.isNotEmpty(KitchenSettings.getLabelPrintIp())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<String> printStrs = new ArrayList<>();
                            Logger.printLong("标签打印：" + KitchenSettings.getLabelPrintIp());
                            final LabelPrinter printer = LabelPrinter.getInstance(KitchenSettings.getLabelPrintIp());
                            // A label starts with the table number plus its suffix, then the
                            // shared lines, the single-item line when no list was given, and
                            // finish, which makes printLabels print the label.
                            printStrs.add(finalTableNo + context.getString(R.string.num_str_suf));
                            printStrs.addAll(items);
                            if (!ListUtils.isNotEmpty(orderItems)) {
                                printStrs.add(finalItemStr);
                            }
                            // "finish" tells the label printer to print the current label
                            printStrs.add("finish");

                            // Same countdown as the receipt callback: nine retries, 3 seconds
                            // apart, each re-entering this object.
                            PrintCallback printCallback = new PrintCallback() {
                                int mRetryTime = 10;
                                @Override
                                public void onFailure(int errorCode) {
                                    mRetryTime--;
                                    PrintLog.logRetry(KitchenSettings.getLabelPrintIp(), mRetryTime);

                                    try {
                                        Thread.sleep(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Logger.printLong("重新打印");

                                    if (mRetryTime > 0) {
                                        try {
                                            printer.printLabels(printStrs, this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        printer.close();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    Logger.printLong("打印成功");
                                }
                            };

                            synchronized (printLock) {
                                printer.printLabels(printStrs, printCallback);
                                printer.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
}
