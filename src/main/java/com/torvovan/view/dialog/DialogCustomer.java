/*
 * Builds a confirm dialog in its constructor and hands the prompt view and both buttons to the
 * caller through getters.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 通用确认框：一段提示文字，确定和取消两个按钮。两个按钮默认关闭对话框，调用者可覆盖点击事件。
 */
public class DialogCustomer extends BaseDialog {
    private final TextView contentTv;
    private final TextView confirmBtn;
    private final TextView cancelBtn;

    public static DialogCustomer newInstance(Context context) {
        return new DialogCustomer(context);
    }

    private DialogCustomer(Context context) {
        super(context);
        setContentView(R.layout.dialog_customer);
        initWindow(this);
        contentTv = findViewById(R.id.dialog_customer_content_tv);
        confirmBtn = findViewById(R.id.dialog_customer_confirm_tv);
        cancelBtn = findViewById(R.id.dialog_customer_cancel_tv);
        // One listener serves both buttons; a caller that sets its own listener through
        // getConfirmBtn or getCancelBtn replaces it, so that listener must call dismiss itself if
        // the dialog should close.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        confirmBtn.setOnClickListener(dismissListener);
        cancelBtn.setOnClickListener(dismissListener);
    }

    /**
     * Returned so the caller can set the prompt, which the dialog never sets itself.
     */
    public TextView getContentTv() {
        return contentTv;
    }

    public TextView getConfirmBtn() {
        return confirmBtn;
    }

    public TextView getCancelBtn() {
        return cancelBtn;
    }
}
