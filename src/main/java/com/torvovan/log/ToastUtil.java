/*
 * Shows short toasts through one shared Toast object. The first call creates the toast, and later
 * calls reuse it, changing its text only when the message differs from the last one.
 */
package com.torvovan.log;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {


    private static long lastShownTime;
    private static long currentTime;
    private static String lastText;

    public static void showToastRes(Context mContext, int messageId) {
        showToastText(mContext, mContext.getString(messageId));
    }

    protected static Toast toast = null;

    public static void showToastText(Context mContext, String message) {
        // A null message shows an empty toast.
        if (message == null) {
            message = "";
        }
        if (toast == null) {
            toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
            toast.show();
            lastShownTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // The same message is shown again only when the clock has moved past lastShownTime.
            if (message.equals(lastText)) {
                if (currentTime - lastShownTime > 0) {
                    toast.show();
                }
            } else {
                lastText = message;
                toast.setText(message);
                toast.show();
            }
        }
        lastShownTime = currentTime;
    }

}
