/*
 * Inflates a layout whose root must be a LinearLayout, wraps it in a focusable wrap-content
 * PopupWindow with the shared background, and shows it as a drop-down under the given anchor view.
 */
package com.torvovan.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torvovan.bake.R;

/**
 * 弹框显示
 */
public class PopupHelper {

    public static void showPopup(Context context,int layoutId, View v) {
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
        PopupWindow pw = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ip_pop_bg));
        pw.showAsDropDown(v);
    }
}
