/*
 * Connects the settings fragment's fields and click handling to the views of its inflated layout,
 * then releases them again. bind looks up each view by id in the source, casts it to the field's
 * type and stores it on the target. For the tappable views it also attaches a listener that passes
 * the clicked view to target.onViewClicked, which picks the action by view id. unbind nulls the
 * same fields, so the fragment keeps no views after its view is destroyed. Once unbind has run,
 * any code that reads one of these fields fails with a NullPointerException.
 */
package com.torvovan.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torvovan.bake.R;

/**
 * The type bound lets the binder write the fragment's package-private fields directly, which works
 * because both classes share a package.
 */
public class SettingGeneralFragment$$ViewBinder<T extends SettingGeneralFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each listener is attached to the view just found,
        // before the next lookup overwrites the local, so moving a setOnClickListener call below a
        // later lookup would attach it to the wrong view.
        View view;
        view = (View) finder.findRequiredView(source, R.id.client_no_tv, "field 'clientNoTv'");
        target.clientNoTv = finder.castView(view, R.id.client_no_tv, "field 'clientNoTv'");
        view = (View) finder.findRequiredView(source, R.id.client_no_del_iv, "field 'clientNoDelIv' and method 'onViewClicked'");
        target.clientNoDelIv = finder.castView(view, R.id.client_no_del_iv, "field 'clientNoDelIv'");
        // ButterKnife's debouncing listener drops a click that arrives before the previous one has
        // been released on the main thread. The debounce flag is shared by all such listeners, so
        // a quick second tap on any of these views is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The view itself is passed on, so the fragment's single handler can tell the
                // sources apart by their ids.
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.set_client_no_tv, "field 'setClientNoTv' and method 'onViewClicked'");
        target.setClientNoTv = finder.castView(view, R.id.set_client_no_tv, "field 'setClientNoTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Gets no listener. saveSettings reads and validates its text only when the settings are
        // saved.
        view = (View) finder.findRequiredView(source, R.id.device_ip_et, "field 'deviceIpEt'");
        target.deviceIpEt = finder.castView(view, R.id.device_ip_et, "field 'deviceIpEt'");
        // The label and seek bar below are bound without listeners, so taps on them never reach
        // onViewClicked.
        view = (View) finder.findRequiredView(source, R.id.set_order_item_height_tv, "field 'setOrderItemHeightTv'");
        target.setOrderItemHeightTv = finder.castView(view, R.id.set_order_item_height_tv, "field 'setOrderItemHeightTv'");
        view = (View) finder.findRequiredView(source, R.id.set_order_item_height_sb, "field 'setOrderItemHeightSb'");
        target.setOrderItemHeightSb = finder.castView(view, R.id.set_order_item_height_sb, "field 'setOrderItemHeightSb'");
        view = (View) finder.findRequiredView(source, R.id.is_start_in_boot_iv, "field 'isStartInBootIv' and method 'onViewClicked'");
        target.isStartInBootIv = finder.castView(view, R.id.is_start_in_boot_iv, "field 'isStartInBootIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.is_received_print_iv, "field 'isReceivedPrintIv' and method 'onViewClicked'");
        target.isReceivedPrintIv = finder.castView(view, R.id.is_received_print_iv, "field 'isReceivedPrintIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.is_finish_print_iv, "field 'isFinishPrintIv' and method 'onViewClicked'");
        target.isFinishPrintIv = finder.castView(view, R.id.is_finish_print_iv, "field 'isFinishPrintIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Gets no listener. onViewCreated sets its selection to the stored count minus one, and
        // saveSettings reads the selected item's text.
        view = (View) finder.findRequiredView(source, R.id.print_count_sp, "field 'printCountSp'");
        target.printCountSp = finder.castView(view, R.id.print_count_sp, "field 'printCountSp'");
        view = (View) finder.findRequiredView(source, R.id.is_receive_web_and_reserve_order_iv, "field 'isReceiveWebAndReserveOrderIv' and method 'onViewClicked'");
        target.isReceiveWebAndReserveOrderIv = finder.castView(view, R.id.is_receive_web_and_reserve_order_iv, "field 'isReceiveWebAndReserveOrderIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.is_auto_receive_order_iv, "field 'isAutoReceiveOrderIv' and method 'onViewClicked'");
        target.isAutoReceiveOrderIv = finder.castView(view, R.id.is_auto_receive_order_iv, "field 'isAutoReceiveOrderIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.deducting_raw_materials_in_finish_tv, "field 'deductingRawMaterialsInFinishTv' and method 'onViewClicked'");
        target.deductingRawMaterialsInFinishTv = finder.castView(view, R.id.deducting_raw_materials_in_finish_tv, "field 'deductingRawMaterialsInFinishTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.is_deducting_raw_materials_in_finish_iv, "field 'isDeductingRawMaterialsInFinishIv' and method 'onViewClicked'");
        target.isDeductingRawMaterialsInFinishIv = finder.castView(view, R.id.is_deducting_raw_materials_in_finish_iv, "field 'isDeductingRawMaterialsInFinishIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.is_create_stock_flow_in_finish_iv, "field 'isCreateStockFlowInFinishIv' and method 'onViewClicked'");
        target.isCreateStockFlowInFinishIv = finder.castView(view, R.id.is_create_stock_flow_in_finish_iv, "field 'isCreateStockFlowInFinishIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_text_plus_iv, "field 'printTextPlusIv' and method 'onViewClicked'");
        target.printTextPlusIv = finder.castView(view, R.id.print_text_plus_iv, "field 'printTextPlusIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This row is a container only. The fragment's deducting checkbox listener shows or hides
        // it, so it needs no click handler here.
        view = (View) finder.findRequiredView(source, R.id.is_select_producer_ll, "field 'isSelectProducerLl'");
        target.isSelectProducerLl = finder.castView(view, R.id.is_select_producer_ll, "field 'isSelectProducerLl'");
        view = (View) finder.findRequiredView(source, R.id.is_select_producer_iv, "field 'isSelectProducerIv' and method 'onViewClicked'");
        target.isSelectProducerIv = finder.castView(view, R.id.is_select_producer_iv, "field 'isSelectProducerIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // This row is shown or hidden by the auto-receive listener and in onViewCreated.
        view = (View) finder.findRequiredView(source, R.id.is_auto_receive_order_print_current_day_ll, "field 'isAutoReceiveOrderPrintCurrentDayLl'");
        target.isAutoReceiveOrderPrintCurrentDayLl = finder.castView(view, R.id.is_auto_receive_order_print_current_day_ll, "field 'isAutoReceiveOrderPrintCurrentDayLl'");
        view = (View) finder.findRequiredView(source, R.id.is_auto_receive_order_print_current_day_iv, "field 'isAutoReceiveOrderPrintCurrentDayIv' and method 'onViewClicked'");
        target.isAutoReceiveOrderPrintCurrentDayIv = finder.castView(view, R.id.is_auto_receive_order_print_current_day_iv, "field 'isAutoReceiveOrderPrintCurrentDayIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Gets no listener. onViewCreated selects the entry whose text equals the stored value,
        // and saveSettings stores the selected text.
        view = (View) finder.findRequiredView(source, R.id.print_time_space_sp, "field 'printTimeSpaceSp'");
        target.printTimeSpaceSp = finder.castView(view, R.id.print_time_space_sp, "field 'printTimeSpaceSp'");
    }

    @Override
    public void unbind(T target) {
        target.clientNoTv = null;
        target.clientNoDelIv = null;
        target.setClientNoTv = null;
        target.deviceIpEt = null;
        target.setOrderItemHeightTv = null;
        target.setOrderItemHeightSb = null;
        target.isStartInBootIv = null;
        target.isReceivedPrintIv = null;
        target.isFinishPrintIv = null;
        target.printCountSp = null;
        target.isReceiveWebAndReserveOrderIv = null;
        target.isAutoReceiveOrderIv = null;
        target.deductingRawMaterialsInFinishTv = null;
        target.isDeductingRawMaterialsInFinishIv = null;
        target.isCreateStockFlowInFinishIv = null;
        target.printTextPlusIv = null;
        target.isSelectProducerLl = null;
        target.isSelectProducerIv = null;
        target.isAutoReceiveOrderPrintCurrentDayLl = null;
        target.isAutoReceiveOrderPrintCurrentDayIv = null;
        target.printTimeSpaceSp = null;
    }
}
