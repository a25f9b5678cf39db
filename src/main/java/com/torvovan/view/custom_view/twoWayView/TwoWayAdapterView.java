/*
 * A small contract for grid views: expose the adapter and take a click listener whose callback
 * receives the view as a TwoWayAdapterView.
 */
package com.torvovan.view.custom_view.twoWayView;

import android.view.View;
import android.widget.Adapter;

/**
 * 本项目网格控件的约定：取适配器，设置条目点击监听。
 */
public interface TwoWayAdapterView<T extends Adapter> {

    T getAdapter();

    void setOnItemClickListener(OnItemClickListener listener);

    /**
     * 条目点击回调，position 为适配器中的位置
     */
    interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }
}
