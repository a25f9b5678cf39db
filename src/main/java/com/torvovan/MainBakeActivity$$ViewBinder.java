/*
 * Binds the home screen's views into the activity's fields and wires its clicks. bind looks up
 * each view by id in the source and casts it into the matching field. For nine of the nineteen
 * views it also attaches a debouncing click listener that forwards to the target's single
 * onViewClicked handler. unbind sets the same nineteen fields back to null. Every lookup is
 * required, so bind only succeeds once the layout holding these ids is in place.
 */
package com.torvovan;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torvovan.bake.R;

/**
 * The type bound lets bind write the package-private fields of MainBakeActivity, or of a subclass,
 * directly and without reflection.
 */
public class MainBakeActivity$$ViewBinder<T extends MainBakeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Walks the views in field order. The first id missing from source stops binding with an error
   * that names the field and, where present, the click method, so fields bound before it stay set
   * and later ones stay null.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only to build the error message when the id is missing or the
    // view has the wrong class.
    view = (View) finder.findRequiredView(source, R.id.run_type_str_tv, "field 'runTypeStrTv' and method 'onViewClicked'");
    // castView returns the view as the field's declared type, TextView here. A wrong widget class
    // is reported with the same descriptive message rather than as a bare cast failure.
    target.runTypeStrTv = finder.castView(view, R.id.run_type_str_tv, "field 'runTypeStrTv'");
    // Each listener captures the final target, so clicks keep reaching that activity's
    // onViewClicked; unbind clears the fields but leaves these listeners on the views. The
    // debouncing base class drops rapid repeat clicks before handing one to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.setting_tv, "field 'settingTv' and method 'onViewClicked'");
    target.settingTv = finder.castView(view, R.id.setting_tv, "field 'settingTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.account_tv, "field 'accountTv' and method 'onViewClicked'");
    target.accountTv = finder.castView(view, R.id.account_tv, "field 'accountTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The order list and count label are only stored, with no listener, because their ids are not
    // in the activity's click set.
    view = (View) finder.findRequiredView(source, R.id.order_rv, "field 'orderRv'");
    target.orderRv = finder.castView(view, R.id.order_rv, "field 'orderRv'");
    view = (View) finder.findRequiredView(source, R.id.count_tv, "field 'countTv'");
    target.countTv = finder.castView(view, R.id.count_tv, "field 'countTv'");
    view = (View) finder.findRequiredView(source, R.id.search_close_iv, "field 'searchCloseIv'");
    target.searchCloseIv = finder.castView(view, R.id.search_close_iv, "field 'searchCloseIv'");
    view = (View) finder.findRequiredView(source, R.id.order_search_ll, "field 'orderSearchLl' and method 'onViewClicked'");
    target.orderSearchLl = finder.castView(view, R.id.order_search_ll, "field 'orderSearchLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The search panel gets no listener; the activity fills it and shows it when order_search_ll
    // is clicked.
    view = (View) finder.findRequiredView(source, R.id.bake_order_search_panel_ll, "field 'bakeOrderSearchPanelLl'");
    target.bakeOrderSearchPanelLl = finder.castView(view, R.id.bake_order_search_panel_ll, "field 'bakeOrderSearchPanelLl'");
    view = (View) finder.findRequiredView(source, R.id.new_order_fl, "field 'newOrderFl'");
    target.newOrderFl = finder.castView(view, R.id.new_order_fl, "field 'newOrderFl'");
    view = (View) finder.findRequiredView(source, R.id.new_order_tv, "field 'newOrderTv' and method 'onViewClicked'");
    target.newOrderTv = finder.castView(view, R.id.new_order_tv, "field 'newOrderTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.new_order_count_tv, "field 'newOrderCountTv'");
    target.newOrderCountTv = finder.castView(view, R.id.new_order_count_tv, "field 'newOrderCountTv'");
    view = (View) finder.findRequiredView(source, R.id.finish_order_tv, "field 'finishOrderTv' and method 'onViewClicked'");
    target.finishOrderTv = finder.castView(view, R.id.finish_order_tv, "field 'finishOrderTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.search_date_tv, "field 'searchDateTv' and method 'onViewClicked'");
    target.searchDateTv = finder.castView(view, R.id.search_date_tv, "field 'searchDateTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.search_time_rv, "field 'searchTimeRv'");
    target.searchTimeRv = finder.castView(view, R.id.search_time_rv, "field 'searchTimeRv'");
    view = (View) finder.findRequiredView(source, R.id.search_time_ll, "field 'searchTimeLl'");
    target.searchTimeLl = finder.castView(view, R.id.search_time_ll, "field 'searchTimeLl'");
    view = (View) finder.findRequiredView(source, R.id.del_order_tv, "field 'delOrderTv' and method 'onViewClicked'");
    target.delOrderTv = finder.castView(view, R.id.del_order_tv, "field 'delOrderTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.remain_expiry_date_ll, "field 'remainExpiryDateLl'");
    target.remainExpiryDateLl = finder.castView(view, R.id.remain_expiry_date_ll, "field 'remainExpiryDateLl'");
    view = (View) finder.findRequiredView(source, R.id.remain_expiry_date_tv, "field 'remainExpiryDateTv'");
    target.remainExpiryDateTv = finder.castView(view, R.id.remain_expiry_date_tv, "field 'remainExpiryDateTv'");
    view = (View) finder.findRequiredView(source, R.id.renew_tv, "field 'renewTv' and method 'onViewClicked'");
    target.renewTv = finder.castView(view, R.id.renew_tv, "field 'renewTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Drops the activity's references to all nineteen views so they can be released with the layout;
   * code that reads these fields after unbind sees null.
   */
  public void unbind(T target) {
    target.runTypeStrTv = null;
    target.settingTv = null;
    target.accountTv = null;
    target.orderRv = null;
    target.countTv = null;
    target.searchCloseIv = null;
    target.orderSearchLl = null;
    target.bakeOrderSearchPanelLl = null;
    target.newOrderFl = null;
    target.newOrderTv = null;
    target.newOrderCountTv = null;
    target.finishOrderTv = null;
    target.searchDateTv = null;
    target.searchTimeRv = null;
    target.searchTimeLl = null;
    target.delOrderTv = null;
    target.remainExpiryDateLl = null;
    target.remainExpiryDateTv = null;
    target.renewTv = null;
  }
}
