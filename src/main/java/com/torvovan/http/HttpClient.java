/*
 * Sends JSON POSTs through one shared AsyncHttpClient and feeds each reply into an ApiCallback.
 * post(AreaDomainUrl) picks the complete or base URL and calls post(String). That method checks
 * the URL, moves to the main thread when needed, sets or clears the token header from ApiUrls, and
 * sends the body. The reply is parsed as a JsonData envelope and sent to onSuccess or
 * onFailureResponse by its status. Transport errors and bodies that are not JSON go to
 * onHttpFailure. cb.onFinish follows every path.
 */
package com.torvovan.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torvovan.log.Logger;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.JsonData;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 云端接口请求：JSON POST，应答为 {"status","data","messages"} 信封。
 */
public class HttpClient {
    private static final String CONTENT_TYPE = "application/json";
    private static final String TOKEN_HEADER = "accessToken";

    /**
     * One client for every call, so a header set on it goes with all later requests, requestUrl's
     * GETs included.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * A null url (no area domain stored yet) ends in cb.onNetworkError.
     */
    public static void post(AreaDomainUrl url, JSONObject params, ApiCallback cb) {
        String completeUrl = null;
        if (url != null) {
            // The complete URL is preferred; an object with only a base URL is posted to that
            // base.
            completeUrl = TextUtils.isEmpty(url.getCompleteUrl()) ? url.getUrl() : url.getCompleteUrl();
        }
        post(completeUrl, params, cb);
    }

    public static void post(final String url, final JSONObject params, final ApiCallback cb) {
        if (TextUtils.isEmpty(url)) {
            // Both callbacks run at once on the caller's thread, and onFinish still runs so a
            // loading popup is closed.
            cb.onNetworkError("接口地址为空", new IllegalStateException("no url"));
            cb.onFinish();
            return;
        }
        // The response handler delivers on the calling thread's looper: hop to the main thread
        // when called from a thread without one.
        if (Looper.myLooper() == null) {
            // The same arguments are reposted to the main thread, where the repeated call passes
            // this check.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(url, params, cb);
                }
            });
            return;
        }

        StringEntity entity;
        try {
            // A null params object is sent as an empty JSON object, "{}".
            entity = new StringEntity(params == null ? "{}" : params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            cb.onNetworkError(e.getMessage(), e);
            cb.onFinish();
            return;
        }
        // The header is refreshed before every post. It is removed when the token is empty, so a
        // previous account's token is not sent again.
        String token = ApiUrls.getToken();
        if (TextUtils.isEmpty(token)) {
            client.removeHeader(TOKEN_HEADER);
        } else {
            client.addHeader(TOKEN_HEADER, token);
        }

        // cb.context tags the request in the library, and the callbacks run on this thread's
        // looper.
        client.post(cb.context, url, entity, CONTENT_TYPE, new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JsonData jsonData;
                try {
                    // A null body becomes "", which JSONObject rejects. An empty or non-JSON body
                    // is therefore reported through onHttpFailure, not onSuccess.
                    jsonData = new JsonData(new JSONObject(responseString == null ? "" : responseString));
                } catch (JSONException e) {
                    cb.onHttpFailure(statusCode, headers, responseString, e);
                    return;
                }
                try {
                    // The envelope's status decides the branch; the body is never handed to the
                    // caller as raw text.
                    if (jsonData.isSuccess()) {
                        cb.onSuccess(jsonData);
                    } else {
                        cb.onFailureResponse(jsonData);
                    }
                } catch (JSONException e) {
                    // A JSONException thrown by the caller's own onSuccess or onFailureResponse is
                    // only logged, and onFinish still follows.
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cb.onHttpFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                // The library calls this after success or failure, so the popup is dismissed once
                // per request.
                cb.onFinish();
            }
        });
    }

    /**
     * Plain GET of an arbitrary URL.
     */
    public static void requestUrl(String url, RequestParams params, TextHttpResponseHandler handler) {
        // Goes straight to the shared client, with no envelope parsing and no ApiCallback.
        client.get(url, params, handler);
    }
}
