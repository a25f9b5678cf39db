/*
 * Attaches the views of an inflated search panel to the fields of an OrderBakeSearchProcess and
 * sends its clicks back to it. bind looks up each view by id in source with a required lookup,
 * casts it to the field's type and stores it on the target. Four of those views also get a click
 * listener that forwards to target.onViewClicked. unbind clears the same eight fields, so it pairs
 * with an earlier bind on the same target.
 */
package com.torvovan;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torvovan.bake.R;
import com.torvovan.view.custom_view.twoWayView.TwoWayGridView;

public class OrderBakeSearchProcess$$ViewBinder<T extends OrderBakeSearchProcess> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each listener below is set on the view found
        // just before it.
        View view;
        // The quoted description only names the field and method in the message raised when the
        // lookup or cast fails.
        view = finder.findRequiredView(source, R.id.bake_select_date_tv, "field 'bakeSelectDateTv'");
        target.bakeSelectDateTv = finder.castView(view, R.id.bake_select_date_tv, "field 'bakeSelectDateTv'");
        view = finder.findRequiredView(source, R.id.bake_select_date_ll, "field 'bakeSelectDateLl' and method 'onViewClicked'");
        target.bakeSelectDateLl = finder.castView(view, R.id.bake_select_date_ll, "field 'bakeSelectDateLl'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All four clickable views share this one handler, which tells them apart by view
                // id.
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bake_search_close_iv, "field 'bakeSearchCloseIv' and method 'onViewClicked'");
        target.bakeSearchCloseIv = finder.castView(view, R.id.bake_search_close_iv, "field 'bakeSearchCloseIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The three grids get no listener here; their item clicks are wired in setupGridAdapters
        // each time the panel refreshes.
        view = finder.findRequiredView(source, R.id.bake_time_gv, "field 'bakeTimeGv'");
        target.bakeTimeGv = finder.castView(view, R.id.bake_time_gv, "field 'bakeTimeGv'");
        view = finder.findRequiredView(source, R.id.bake_get_store_gv, "field 'bakeGetStoreGv'");
        target.bakeGetStoreGv = finder.castView(view, R.id.bake_get_store_gv, "field 'bakeGetStoreGv'");
        view = finder.findRequiredView(source, R.id.bake_order_store_gv, "field 'bakeOrderStoreGv'");
        target.bakeOrderStoreGv = finder.castView(view, R.id.bake_order_store_gv, "field 'bakeOrderStoreGv'");
        view = finder.findRequiredView(source, R.id.bake_search_reset_tv, "field 'bakeSearchResetTv' and method 'onViewClicked'");
        target.bakeSearchResetTv = finder.castView(view, R.id.bake_search_reset_tv, "field 'bakeSearchResetTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.bake_search_ok_tv, "field 'bakeSearchOkTv' and method 'onViewClicked'");
        target.bakeSearchOkTv = finder.castView(view, R.id.bake_search_ok_tv, "field 'bakeSearchOkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners set in bind stay on the views
        // themselves.
        target.bakeSelectDateTv = null;
        target.bakeSelectDateLl = null;
        target.bakeSearchCloseIv = null;
        target.bakeTimeGv = null;
        target.bakeGetStoreGv = null;
        target.bakeOrderStoreGv = null;
        target.bakeSearchResetTv = null;
        target.bakeSearchOkTv = null;
    }
}
