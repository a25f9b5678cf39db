/*
 * Shows a fixed title and message in the shared simple-message layout, with one close button that
 * reports to the result listener and then dismisses.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 服务续费提示：说明续费途径，只有关闭按钮，本地不做任何购买。
 */
public class DialogBuyService extends BaseDialog {

    public static DialogBuyService newInstance(Context context) {
        return new DialogBuyService(context);
    }

    private DialogBuyService(Context context) {
        super(context);
        setContentView(R.layout.dialog_simple_message);
        initWindow(this);
        ((TextView) findViewById(R.id.dialog_message_title_tv)).setText(R.string.dialog_buy_service_title);
        ((TextView) findViewById(R.id.dialog_message_content_tv)).setText(R.string.dialog_buy_service_message);
        findViewById(R.id.dialog_message_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Intent tells the listener that the close button was pressed; closing
                // the dialog any other way does not call sendResult.
                sendResult(new Intent());
                dismiss();
            }
        });
    }
}
