/*
 * Callback for HttpClient requests, with a default for each outcome. A business failure goes from
 * onFailureResponse to onApiError, which shows the server message as a toast. A transport failure
 * goes from onHttpFailure to onNetworkError, which a BaseActivity handles itself and which
 * otherwise shows a generic toast. onFinish dismisses the optional loading popup.
 */
package com.torvovan.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.torvovan.bake.R;
import com.torvovan.log.ToastUtil;
import com.torvovan.mo.JsonData;
import com.torvovan.view.activity.BaseActivity;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 接口回调：每个方法都有默认实现，调用方只覆盖需要的方法。
 * 成功 onSuccess；业务失败 onFailureResponse -> onApiError；网络失败 onHttpFailure -> onNetworkError。
 */
public class ApiCallback {
    /**
     * HttpClient reads this to tag the request, so it also decides which context's requests it is
     * grouped with.
     */
    protected Context context;
    private PopupWindow popupWindow;

    public ApiCallback(Context context) {
        this(context, null);
    }

    /**
     * The popup (a loading view) is dismissed when the request ends.
     */
    public ApiCallback(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    public void onSuccess(JsonData jsonData) throws JSONException {
    }

    public void onFailureResponse(JsonData jsonData) throws JSONException {
        // By default only the response's message reaches onApiError; the rest of jsonData is
        // dropped.
        onApiError(jsonData.getMessage());
    }

    public void onApiError(String message) {
        // A null context or an empty message shows no toast.
        if (context != null && !TextUtils.isEmpty(message)) {
            ToastUtil.showToastText(context, message);
        }
    }

    public void onHttpFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onNetworkError(responseString, throwable);
    }

    public void onNetworkError(String message, Throwable throwable) {
        // An activity gets the message and the throwable to handle itself; any other context only
        // gets the fixed net_error_str toast.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onNetError(message, throwable);
        } else if (context != null) {
            ToastUtil.showToastRes(context, R.string.net_error_str);
        }
    }

    public void onFinish() {
        // Checked with isShowing so that a popup already closed, or never shown, is left alone.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
