/*
 * Builds the general settings page of the kitchen app. onCreateView inflates and binds the views.
 * onViewCreated marks them as available, fills every control from KitchenSettings and installs the
 * listeners that show or hide dependent rows. Checkbox taps reach onViewClicked, which writes each
 * toggle to KitchenSettings at once and logs some of them through PrintLog. The IP and the two
 * spinner values are written only when another part of the program calls saveSettings.
 * settingsLoaded is the state shared by these paths: it keeps saveSettings and the asynchronous
 * unregister callback away from views that onDestroyView has already unbound.
 */
package com.torvovan.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvovan.bake.R;
import com.torvovan.ui.base.BaseFragment;
import com.torvovan.log.PopupHelper;
import com.torvovan.log.ToastUtil;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.util.StringUtils;
import com.torvovan.util.IpAddressUtils;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.JsonData;
import com.torvovan.log2.PrintLog;
import com.torvovan.view.dialog.DialogAccountLoginNew;
import com.torvovan.view.dialog.DialogCustomer;
import com.torvovan.view.dialog.DialogSetClientNo;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingGeneralFragment extends BaseFragment {
    @Bind(R.id.client_no_tv)
    TextView clientNoTv;
    @Bind(R.id.client_no_del_iv)
    ImageView clientNoDelIv;
    @Bind(R.id.set_client_no_tv)
    TextView setClientNoTv;
    @Bind(R.id.device_ip_et)
    EditText deviceIpEt;
    @Bind(R.id.set_order_item_height_tv)
    TextView setOrderItemHeightTv;
    @Bind(R.id.set_order_item_height_sb)
    SeekBar setOrderItemHeightSb;

    @Bind(R.id.is_start_in_boot_iv)
    CheckBox isStartInBootIv;
    @Bind(R.id.is_received_print_iv)
    CheckBox isReceivedPrintIv;
    @Bind(R.id.is_finish_print_iv)
    CheckBox isFinishPrintIv;
    /**
     * Item positions start at count one: onViewCreated selects getPrintCount() minus one, so a
     * stored count of 3 selects position 2.
     */
    @Bind(R.id.print_count_sp)
    Spinner printCountSp;
    @Bind(R.id.is_receive_web_and_reserve_order_iv)
    CheckBox isReceiveWebAndReserveOrderIv;
    @Bind(R.id.is_auto_receive_order_iv)
    CheckBox isAutoReceiveOrderIv;
    @Bind(R.id.deducting_raw_materials_in_finish_tv)
    TextView deductingRawMaterialsInFinishTv;
    @Bind(R.id.is_deducting_raw_materials_in_finish_iv)
    CheckBox isDeductingRawMaterialsInFinishIv;
    @Bind(R.id.is_create_stock_flow_in_finish_iv)
    CheckBox isCreateStockFlowInFinishIv;
    @Bind(R.id.print_text_plus_iv)
    CheckBox printTextPlusIv;
    @Bind(R.id.is_select_producer_ll)
    LinearLayout isSelectProducerLl;
    @Bind(R.id.is_select_producer_iv)
    CheckBox isSelectProducerIv;
    /**
     * Visible only while the auto-receive checkbox is checked. Both the checkbox listener and
     * onViewCreated set this.
     */
    @Bind(R.id.is_auto_receive_order_print_current_day_ll)
    LinearLayout isAutoReceiveOrderPrintCurrentDayLl;
    @Bind(R.id.is_auto_receive_order_print_current_day_iv)
    CheckBox isAutoReceiveOrderPrintCurrentDayIv;
    /**
     * No position is stored. The selection is found by comparing the stored value's text with the
     * entries of R.array.array_print_time_space.
     */
    @Bind(R.id.print_time_space_sp)
    Spinner printTimeSpaceSp;
    /**
     * True only while the bound views exist. Between onDestroyView and the next onViewCreated the binder has nulled
     * every view field.
     */
    private boolean settingsLoaded = false;

    /**
     * With a stored client number, shows the account and device name and reveals the unregister
     * icon. Otherwise it clears the text and hides the icon, so unregistering is offered only when
     * there is a number. It writes to bound views, so it may run only while they exist.
     */
    private void refreshClientNoLabel() {
        if (!TextUtils.isEmpty(KitchenSettings.getClientNo())) {
            clientNoTv.setText("登录账号：" + KitchenSettings.getLoginAccount() + "  |  设备名称：" + KitchenSettings.getClientNo());
            clientNoDelIv.setVisibility(View.VISIBLE);
        } else {
            clientNoTv.setText("");
            clientNoDelIv.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.fragment_setting_general, viewGroup, false);
        // Binding here, before onViewCreated runs, guarantees that every field read there is
        // already set.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared just before unbind nulls the fields. Any later caller that checks the flag
        // therefore leaves the views alone.
        settingsLoaded = false;

        ButterKnife.unbind(this);
    }

    public boolean saveSettings() {
        // Before the views exist, or after they are destroyed, there is nothing to read. Returning
        // true tells the caller that saving succeeded without writing anything.
        if (!settingsLoaded) {
            return true;
        }
        String ip = deviceIpEt.getText().toString();
        // An empty IP is allowed and is stored as empty. A non-empty one must pass
        // IpAddressUtils.isValidIp. Because validation comes before any write, a rejected IP also
        // leaves the count and spacing unchanged, and the caller receives false.
        if (StringUtils.isNotEmpty(ip) && !IpAddressUtils.isValidIp(ip)) {
            ToastUtil.showToastText(getActivity(), getActivity().getString(R.string.print_dev_ip_input_error));
            return false;
        }

        KitchenSettings.setPosPrintIp(ip);
        // The selected item's text is passed as is. It must be in a form the setter accepts,
        // because onViewCreated reads the count back as a number.
        KitchenSettings.setPrintCount(printCountSp.getSelectedItem().toString());
        KitchenSettings.setPrintTimeSpace(printTimeSpaceSp.getSelectedItem().toString());
        return true;
    }

    /**
     * Makes the producer row follow the deducting checkbox. It is installed before onViewCreated
     * restores that checkbox, so a restored checked state shows the row. setChecked calls the
     * listener only when the state actually changes.
     */
    public void bindDeductingListener() {
        isDeductingRawMaterialsInFinishIv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelectProducerLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A CompoundButton toggles itself before its click listener runs, so each isChecked() read
     * below returns the new state. The ids listed here are the ones the binder attaches listeners
     * to.
     */
    @OnClick({R.id.client_no_del_iv, R.id.is_start_in_boot_iv, R.id.set_client_no_tv,
            R.id.is_received_print_iv, R.id.is_finish_print_iv,
            R.id.is_receive_web_and_reserve_order_iv,
            R.id.is_auto_receive_order_iv,
            R.id.deducting_raw_materials_in_finish_tv,
            R.id.is_deducting_raw_materials_in_finish_iv,
            R.id.is_create_stock_flow_in_finish_iv,
            R.id.print_text_plus_iv,
            R.id.is_select_producer_iv,
            R.id.is_auto_receive_order_print_current_day_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.set_client_no_tv:
                // Without a login account, the login dialog opens instead and the method returns,
                // so the client-number dialog never appears.
                if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
                    DialogAccountLoginNew.newInstance(getActivity()).show();
                    ToastUtil.showToastText(getActivity(), "请先登录账号");
                    return;
                }
                final Dialog dialog = DialogSetClientNo.newInstance(getActivity());
                dialog.show();
                // The label is refreshed on every dismissal, whether or not a new number was
                // saved, so it always shows what KitchenSettings holds afterwards.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshClientNoLabel();
                    }
                });
                break;
            case R.id.client_no_del_iv:
                final DialogCustomer customerDialog = DialogCustomer.newInstance(getActivity());
                customerDialog.show();
                // The dialog's text and buttons are set after show(), on the instance just
                // created.
                customerDialog.getContentTv().setText("确认注销该设备号？");
                customerDialog.getConfirmBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("clientNo", KitchenSettings.getClientNo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sends the current client number to the server. Only onSuccess is
                        // overridden here, so the local number is cleared only after the server
                        // reports success.
                        HttpClient.post(ApiUrls.getAreaDomainUrl("pos/v1/crossStorePrint/delCrossStoreKdsSetting"), jsonObject, new ApiCallback(SettingGeneralFragment.this.context) {
                            @Override
                            public void onSuccess(JsonData jsonData) {
                                // Cleared before the refresh, so the refresh takes the empty
                                // branch and hides the unregister icon.
                                KitchenSettings.setClientNo("");
                                // The page may have been left before the answer; its views are gone then.
                                if (settingsLoaded) {
                                    refreshClientNoLabel();
                                }
                                ToastUtil.showToastText(SettingGeneralFragment.this.getActivity(), "注销设备号成功");
                                customerDialog.dismiss();
                            }
                        });
                    }
                });
                customerDialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customerDialog.dismiss();
                    }
                });
                break;
            // Each toggle case stores the checkbox's new state at once. Some also write a log line
            // made of a label followed by the boolean, for example the label then "true".
            case R.id.is_start_in_boot_iv:
                KitchenSettings.setStartInBoot(isStartInBootIv.isChecked());
                break;
            case R.id.is_receive_web_and_reserve_order_iv:
                KitchenSettings.setReceiveWebAndReserveOrder(isReceiveWebAndReserveOrderIv.isChecked());
                break;
            case R.id.is_received_print_iv:
                KitchenSettings.setPrintByReceive(isReceivedPrintIv.isChecked());
                PrintLog.write(getString(R.string.received_print_str) + isReceivedPrintIv.isChecked());
                break;
            case R.id.is_finish_print_iv:
                KitchenSettings.setPrintByFinish(isFinishPrintIv.isChecked());
                break;
            case R.id.is_auto_receive_order_iv:
                KitchenSettings.setAutoReceiveOrder(isAutoReceiveOrderIv.isChecked());
                PrintLog.write(getString(R.string.text_is_auto_receive_order) + isAutoReceiveOrderIv.isChecked());
                break;
            case R.id.deducting_raw_materials_in_finish_tv:
                // Only shows an explanatory popup anchored to the label; no setting changes.
                PopupHelper.showPopup(context, R.layout.popup_deducting_raw_materials_in_finish, deductingRawMaterialsInFinishTv);
                break;
            case R.id.is_deducting_raw_materials_in_finish_iv:
                KitchenSettings.setDeductingRawMaterialsInFinish(isDeductingRawMaterialsInFinishIv.isChecked());
                PrintLog.write(getString(R.string.text_is_deducting_raw_materials_in_finish) + isDeductingRawMaterialsInFinishIv.isChecked());
                break;
            case R.id.is_create_stock_flow_in_finish_iv:
                KitchenSettings.setCreateStockFlowInFinish(isCreateStockFlowInFinishIv.isChecked());
                PrintLog.write(getString(R.string.create_stock_flow_in_finish) + isCreateStockFlowInFinishIv.isChecked());
                break;
            case R.id.print_text_plus_iv:
                KitchenSettings.setIsPrintTextPlusIv(printTextPlusIv.isChecked());
                break;
            case R.id.is_select_producer_iv:
                KitchenSettings.setSelectProducerInFinish(isSelectProducerIv.isChecked());
                PrintLog.write(getString(R.string.need_select_producer) + isSelectProducerIv.isChecked());
                break;
            case R.id.is_auto_receive_order_print_current_day_iv:
                KitchenSettings.setAutoReceiveOrderPrintCurrentDay(isAutoReceiveOrderPrintCurrentDayIv.isChecked());
                PrintLog.write(getString(R.string.text_is_auto_receive_order_print_current_day) + isAutoReceiveOrderPrintCurrentDayIv.isChecked());
                break;
            // Any other id leaves everything unchanged.
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Set first, so saveSettings and the unregister callback know from here on that the views
        // are usable.
        settingsLoaded = true;
        refreshClientNoLabel();

        bindDeductingListener();

        // The setChecked calls below restore state without calling onViewClicked, because that
        // handler listens for clicks and not for checked changes. Restoring therefore never writes
        // back to KitchenSettings or logs anything.
        deviceIpEt.setText(KitchenSettings.getPosPrintIp());
        isStartInBootIv.setChecked(KitchenSettings.isStartInBoot());
        isReceivedPrintIv.setChecked(KitchenSettings.isPrintByReceive());
        isFinishPrintIv.setChecked(KitchenSettings.isPrintByFinish());
        isReceiveWebAndReserveOrderIv.setChecked(KitchenSettings.isReceiveWebAndReserveOrder());
        // Installed before the checkbox is restored. If the restored value equals the current
        // state the listener does not fire, which is why the row's visibility is also set
        // explicitly below.
        isAutoReceiveOrderIv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAutoReceiveOrderPrintCurrentDayLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        isAutoReceiveOrderIv.setChecked(KitchenSettings.isAutoReceiveOrder());
        isDeductingRawMaterialsInFinishIv.setChecked(KitchenSettings.isDeductingRawMaterialsInFinish());
        isCreateStockFlowInFinishIv.setChecked(KitchenSettings.isCreateStockFlowInFinish());
        // Turns the stored count into a position. For example, a count of 1 selects position 0.
        printCountSp.setSelection(KitchenSettings.getPrintCount() - 1);
        printTextPlusIv.setChecked(KitchenSettings.isPrintTextPlusIv());
        isSelectProducerIv.setChecked(KitchenSettings.isSelectProducerInFinish());
        isAutoReceiveOrderPrintCurrentDayLl.setVisibility(KitchenSettings.isAutoReceiveOrder() ? View.VISIBLE : View.GONE);
        isAutoReceiveOrderPrintCurrentDayIv.setChecked(KitchenSettings.isAutoReceiveOrderPrintCurrentDay());
        // Selects the first entry whose text equals the stored spacing as a string; a stored 5
        // matches the entry "5". If no entry matches, the spinner keeps its default selection.
        String[] printTimeSpaceStrArr = getResources().getStringArray(R.array.array_print_time_space);
        for (int i = 0; i < printTimeSpaceStrArr.length; i++) {
            String str = printTimeSpaceStrArr[i];
            if (str.equals("" + KitchenSettings.getPrintTimeSpace())) {
                printTimeSpaceSp.setSelection(i);
                break;
            }
        }
    }
}
