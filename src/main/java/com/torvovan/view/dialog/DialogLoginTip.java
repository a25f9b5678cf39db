/*
 * Shows a caller-set tip with a close button and a login button that swaps this dialog for a new
 * DialogAccountLoginNew on the same context.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 未登录提示：提示文字和一个打开登录框的按钮。
 */
public class DialogLoginTip extends BaseDialog {
    private final TextView tipTv;

    public static DialogLoginTip newInstance(Context context) {
        return new DialogLoginTip(context);
    }

    private DialogLoginTip(Context context) {
        super(context);
        setContentView(R.layout.dialog_login_tip);
        initWindow(this);
        tipTv = findViewById(R.id.dialog_login_tip_tv);
        findViewById(R.id.dialog_login_tip_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_login_tip_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, and each click creates a fresh login dialog from
                // the context this tip was made with.
                dismiss();
                DialogAccountLoginNew.newInstance(mContext).show();
            }
        });
    }

    /**
     * Works before or after show, since the text view exists from the constructor on.
     */
    public void setTipText(String tip) {
        tipTv.setText(tip);
    }
}
