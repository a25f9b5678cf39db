/*
 * Gives every dialog in this package a shared base: the constructors drop the title bar,
 * initWindow sizes and centres the window, showLoading and hideLoading overlay one reusable text
 * view on the content, and sendResult forwards an Intent to the single listener set through
 * setResultListener. Subclasses set their layout first and then call initWindow(this).
 * DialogOperateTip and DialogShowProductImg compare mContext by reference to decide whether their
 * shared instance can be reused.
 */
package com.torvovan.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvovan.bake.R;

/**
 * 对话框基类：窗口大小、对话框内的加载提示、结果回调。
 */
public class BaseDialog extends Dialog {
    /**
     * The context given to the constructor; subclasses use it for strings, toasts and opening
     * further dialogs.
     */
    protected Context mContext;
    private DialogResultListener resultListener;
    /**
     * Created on the first showLoading call and reused afterwards; it stays null until then, which
     * is why hideLoading checks it.
     */
    private TextView loadingTv;

    public BaseDialog(Context context) {
        this(context, R.style.customerDialog);
    }

    /**
     * The title bar is dropped here, before any subclass sets its content.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Android accepts a window feature only before content is added, so requesting it after
        // setContentView would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 窗口居中，宽度为屏幕短边的80%，高度随内容。
     */
    public void initWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplying before dividing keeps integer precision: on a 1920 by 1080 screen the width
        // is 1080 * 4 / 5 = 864 pixels in either orientation.
        params.width = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        // The changed values reach the window only through setAttributes.
        window.setAttributes(params);
    }

    /**
     * Shows a small text in the middle of the dialog content. It is not clickable, so the
     * buttons under it keep working (for example cancel while a request hangs).
     */
    public void showLoading(String text) {
        if (loadingTv == null) {
            loadingTv = new TextView(getContext());
            loadingTv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_ui_loading_bg));
            loadingTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ui_white));
            loadingTv.setTextSize(16);
            // Converts 12 dp to pixels; at density 2.0 this gives 24 pixels top and bottom and 48
            // left and right.
            int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
            loadingTv.setPadding(padding * 2, padding, padding * 2, padding);
        }
        // setContentView drops every view of the content, so the text is added again then.
        if (loadingTv.getParent() == null) {
            // The content parent is a FrameLayout, so the gravity in these layout parameters
            // centres the text over the layout.
            addContentView(loadingTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingTv.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.base_dialog_loading) : text);
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.bringToFront();
    }

    public void hideLoading() {
        if (loadingTv != null) {
            loadingTv.setVisibility(View.GONE);
        }
    }

    /**
     * 把结果交给监听者，没有监听者时不做任何事。
     */
    public void sendResult(Intent data) {
        if (resultListener != null) {
            resultListener.onResult(data);
        }
    }

    public DialogResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 对话框自己布局里的控件总是存在，这里不标可空，Kotlin 子类可直接使用。
     */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public interface DialogResultListener {
        void onResult(Intent data);
    }
}
