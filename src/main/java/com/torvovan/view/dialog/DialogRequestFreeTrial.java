/*
 * Shows a fixed title and message about applying for a trial in the shared simple-message layout,
 * with one close button.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 未开通服务时的提示：说明如何申请试用，只有关闭按钮，本地不开通任何试用。
 */
public class DialogRequestFreeTrial extends BaseDialog {

    public static DialogRequestFreeTrial newInstance(Context context) {
        return new DialogRequestFreeTrial(context);
    }

    private DialogRequestFreeTrial(Context context) {
        super(context);
        setContentView(R.layout.dialog_simple_message);
        initWindow(this);
        ((TextView) findViewById(R.id.dialog_message_title_tv)).setText(R.string.dialog_free_trial_title);
        ((TextView) findViewById(R.id.dialog_message_content_tv)).setText(R.string.dialog_free_trial_message);
        findViewById(R.id.dialog_message_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in DialogBuyService, an empty Intent tells the listener the close button was
                // pressed, and then the dialog closes.
                sendResult(new Intent());
                dismiss();
            }
        });
    }
}
