package com.torvovan.db;

import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.SdkKitchenProductItem;

import java.util.List;

/**
 * Product items live inside their order's stored JSON; this rewrites them there.
 */
public class KitchenProductManager {
    private static final KitchenProductManager INSTANCE = new KitchenProductManager();

    private KitchenProductManager() {
    }

    public static KitchenProductManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the item (matched with equals, that is by uid) in every stored order that holds it
     * and saves those orders. An item without a uid matches nothing. The store has no listeners,
     * so notify changes nothing here.
     */
    public void updateProductItem(SdkKitchenProductItem item, boolean notify) {
        if (item == null || item.getUid() <= 0) {
            return;
        }
        OrderManager store = OrderManager.getInstance();
        synchronized (store) {
            for (KitchenOrder order : store.queryOrders(null, null)) {
                List<SdkKitchenProductItem> items = order.getProductItems();
                if (items == null) {
                    continue;
                }
                boolean changed = false;
                for (int i = 0; i < items.size(); i++) {
                    if (item.equals(items.get(i))) {
                        items.set(i, item);
                        changed = true;
                    }
                }
                if (changed) {
                    store.saveOrder(order);
                }
            }
        }
    }
}
