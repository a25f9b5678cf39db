/*
 * Shows a caller-supplied view in a popup that takes no focus and ignores outside touches, so only
 * the caller closes it.
 */
package com.torvovan.view.pop;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 加载中弹窗，内容为pop_loading布局。不可获取焦点，也不响应外部点击关闭，由调用者关闭。
 */
public class LoadingPopup extends PopupWindow {

    public LoadingPopup(View contentView, int width, int height) {
        super(contentView, width, height, false);
        setOutsideTouchable(false);
    }
}
