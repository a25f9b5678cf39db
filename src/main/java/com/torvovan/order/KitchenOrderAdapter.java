/*
 * Order adapter whose subclasses must react to orders being added, edited and cancelled.
 * OrderHandler calls these hooks once it has resolved an order message.
 */
package com.torvovan.order;

import android.content.Context;

import com.torvovan.common.adapter.ItemListAdapter;
import com.torvovan.mo.KitchenOrder;

import java.util.List;

public abstract class KitchenOrderAdapter extends ItemListAdapter<KitchenOrder> {

    public KitchenOrderAdapter(Context context, List<KitchenOrder> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    public abstract void onOrderEdited(KitchenOrder o);

    public abstract void onOrderAdded(KitchenOrder o);

    public abstract void onOrderCancelled(KitchenOrder o);
}
