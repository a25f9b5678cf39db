package com.torvovan.manager;

import com.torvovan.db.OrderManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.order.OrderHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Global state of the station. Static state only.
 */
public class KitchenManager {
    public static int appMode = 0;
    public static int versionType = 0;
    public static int runMode = 0;

    /** Label size in mm. */
    public static int labelWidth = 40;
    public static int labelHeight = 30;

    /** True when the label printer prints at 300 dpi. */
    public static boolean highDensity = false;

    /** In-memory orders and products, saved to the settings when the app goes to the background. */
    public static List<KitchenOrder> kitchenOrders = new ArrayList<>();
    public static List<SdkKitchenProductItem> kitchenProducts = new ArrayList<>();
    /** Saved to the settings by the crash handler. */
    public static List<KitchenOrder> historyKitchenOrders = new ArrayList<>();
    public static List<SdkKitchenProductItem> historyKitchenProducts = new ArrayList<>();

    /** The order handler that MainBakeActivity creates; null until then. */
    public static OrderHandler orderHandler;

    /** The one order store. It opens the database only on its first call. */
    public static final OrderManager orderQueue = OrderManager.getInstance();

    private KitchenManager() {
    }

    public static boolean isHighDensity() {
        return highDensity;
    }

    /**
     * Sends an empty message to the order handler; does nothing while there is none.
     */
    public static void sendMessage(int what) {
        OrderHandler handler = orderHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
