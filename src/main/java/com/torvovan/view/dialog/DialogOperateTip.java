/*
 * Keeps one static dialog that getInstance reuses while the caller's context stays the same.
 * Callers can read getMessage, add to it and set it back on a dialog that is already showing. Only
 * the confirm button calls sendResult.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 操作提示框（如预约单作废），同一个界面共用一个实例，新的提示可以追加到正在显示的内容后面。
 * 点击确定把结果交给监听者（onResult）并关闭。
 */
public class DialogOperateTip extends BaseDialog {
    private static DialogOperateTip instance;

    private final TextView titleTv;
    private final TextView messageTv;

    /**
     * One shared instance per context: a new one is made when the caller's context changes, so a
     * destroyed activity's dialog is never shown again.
     */
    public static DialogOperateTip getInstance(Context context) {
        if (instance == null || instance.mContext != context) {
            instance = new DialogOperateTip(context);
        }
        return instance;
    }

    private DialogOperateTip(Context context) {
        super(context);
        setContentView(R.layout.dialog_operate_tip);
        initWindow(this);
        // Outside touches no longer close it, but the back key still cancels it without calling
        // sendResult.
        setCanceledOnTouchOutside(false);
        titleTv = findViewById(R.id.dialog_operate_tip_title_tv);
        messageTv = findViewById(R.id.dialog_operate_tip_message_tv);
        findViewById(R.id.dialog_operate_tip_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners get an empty Intent, and the listener stays on the reused instance
                // until a caller replaces it.
                sendResult(new Intent());
                dismiss();
            }
        });
    }

    public void setTipTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public String getMessage() {
        return messageTv.getText().toString();
    }
}
