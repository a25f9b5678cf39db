/*
 * Edits the client number kept by KitchenSettings: the constructor fills the field with the stored
 * value, the ok button saves the trimmed text and closes, and cancel closes without saving.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvovan.bake.R;
import com.torvovan.log.ToastUtil;
import com.torvovan.manager.KitchenSettings;

/**
 * 设置设备名称（客户端编号）：确定时保存，名称为空时不保存并提示。
 */
public class DialogSetClientNo extends BaseDialog {
    private final EditText clientNoEt;

    public static DialogSetClientNo newInstance(Context context) {
        return new DialogSetClientNo(context);
    }

    private DialogSetClientNo(Context context) {
        super(context);
        setContentView(R.layout.dialog_set_client_no);
        initWindow(this);
        clientNoEt = findViewById(R.id.dialog_set_client_no_et);
        // newInstance always makes a new dialog, so the field is filled from the current setting
        // each time.
        clientNoEt.setText(KitchenSettings.getClientNo());
        findViewById(R.id.dialog_set_client_no_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_set_client_no_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClientNo();
            }
        });
    }

    private void saveClientNo() {
        // Trimming first means a name of only spaces counts as empty, which keeps the dialog open
        // and shows the toast.
        String clientNo = clientNoEt.getText().toString().trim();
        if (TextUtils.isEmpty(clientNo)) {
            ToastUtil.showToastRes(mContext, R.string.dialog_set_client_no_empty);
            return;
        }
        // The trimmed value is stored, so leading and trailing spaces never reach the settings.
        KitchenSettings.setClientNo(clientNo);
        dismiss();
    }
}
