/*
 * A GridView that accepts the project's own click listener by wrapping it in a platform
 * AdapterView listener, passing the grid itself as the parent with view, position and id
 * unchanged.
 */
package com.torvovan.view.custom_view.twoWayView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 基于系统GridView的网格，条目点击通过TwoWayAdapterView.OnItemClickListener回调。
 * Columns, spacing and the like come from the usual GridView attributes in the layout.
 */
public class TwoWayGridView extends GridView implements TwoWayAdapterView<ListAdapter> {

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null listener removes the click handling.
     */
    @Override
    public void setOnItemClickListener(final TwoWayAdapterView.OnItemClickListener listener) {
        // Passing null to the framework clears any wrapper installed earlier, so clicks stop
        // reaching a listener.
        if (listener == null) {
            super.setOnItemClickListener((AdapterView.OnItemClickListener) null);
            return;
        }
        // Each call installs a new wrapper, replacing whichever listener was set before.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(TwoWayGridView.this, view, position, id);
            }
        });
    }
}
