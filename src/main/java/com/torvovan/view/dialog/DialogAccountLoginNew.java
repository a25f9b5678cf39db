/*
 * Logs an account in through two chained requests. login() checks the fields, shows the loading
 * text and asks the lookup URL for the account's area domains; on a non-empty list it saves them
 * and calls signIn. signIn reads the API domain back through AreaDomainDao and posts the
 * credentials to its user/signin/ path. A reply carrying a token is stored together with the login
 * account and saved credentials before sync starts and the dialog closes, and failures of either
 * request go through LoginCallback, which hides the loading text and leaves the dialog open.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torvovan.bake.R;
import com.torvovan.db.AreaDomainDao;
import com.torvovan.db.LoginAccountDao;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.log.ToastUtil;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.PospalToken;
import com.torvovan.sync.SyncManager;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.ListUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 账号登录：查询区域域名 -> 保存 -> 登录 -> 保存令牌和账号 -> 开启同步
 */
public class DialogAccountLoginNew extends BaseDialog {
    private EditText accountEt;
    private EditText passwordEt;
    private TextView cancelBtn;

    public static DialogAccountLoginNew newInstance(Context context) {
        return new DialogAccountLoginNew(context);
    }

    public DialogAccountLoginNew(Context context) {
        super(context, R.style.customerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, which runs on the first show, so the view fields stay
        // null until then, unlike the dialogs that build their content in the constructor.
        setContentView(R.layout.dialog_account_login);
        initWindow(this);
        accountEt = findViewById(R.id.account_et);
        passwordEt = findViewById(R.id.password_et);
        cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Available once the dialog is shown.
     */
    public TextView getCancelBtn() {
        return cancelBtn;
    }

    private void login() {
        // Only the account is trimmed; spaces typed in the password are sent as they are.
        final String account = accountEt.getText().toString().trim();
        final String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToastRes(mContext, R.string.login_dialog_account_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastRes(mContext, R.string.login_dialog_password_empty);
            return;
        }
        showLoading(mContext.getString(R.string.login_dialog_logging_in));
        // No body is sent; the account is used only to build the lookup URL.
        HttpClient.post(ApiUrls.getAreaDomainLookupUrl(account), null, new LoginCallback() {
            @Override
            public void onSuccess(JsonData jsonData) throws JSONException {
                // parseConfigs turns a malformed reply into null instead of throwing, so a bad
                // reply and an empty list both end in the domain error.
                List<AreaDomainConfig> configs = parseConfigs(jsonData.getJsonDataStr());
                if (ListUtils.isNotEmpty(configs)) {
                    ApiUrls.saveAreaDomains(account, configs);
                    signIn(account, password);
                } else {
                    // Going through the callback's own onApiError hides the loading text the same
                    // way a server error does.
                    onApiError(mContext.getString(R.string.login_dialog_domain_error));
                }
            }
        });
    }

    private void signIn(final String account, final String password) throws JSONException {
        AreaDomainUrl apiUrl = AreaDomainDao.getInstance().queryUrl(account, ApiUrls.API_DOMAIN_KEY);
        if (apiUrl == null || TextUtils.isEmpty(apiUrl.getUrl())) {
            // This check runs outside the callback's error methods, so it hides the loading text
            // itself.
            hideLoading();
            ToastUtil.showToastRes(mContext, R.string.login_dialog_domain_error);
            return;
        }
        // A domain without a trailing slash gets one, so a URL ending in api becomes
        // api/user/signin/ rather than apiuser/signin/.
        String base = apiUrl.getUrl().endsWith("/") ? apiUrl.getUrl() : apiUrl.getUrl() + "/";
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("password", password);
        HttpClient.post(base + "user/signin/", params, new LoginCallback() {
            @Override
            public void onSuccess(JsonData jsonData) {
                PospalToken token = GsonProvider.getGson().fromJson(jsonData.getJsonDataStr(), PospalToken.class);
                // Gson gives null for an empty reply, so a missing reply and a reply without a
                // token both count as a failed login.
                if (token == null || TextUtils.isEmpty(token.getToken())) {
                    onApiError(mContext.getString(R.string.login_dialog_failed));
                    return;
                }
                // The typed account and password are set on the token before it is saved,
                // replacing any values the reply carried.
                token.setAccount(account);
                token.setPassword(password);
                ApiUrls.saveToken(token);
                KitchenSettings.setLoginAccount(account);
                LoginAccountDao.getInstance().save(account, password);
                // Sync is started only after the token, login account and credentials have been
                // stored.
                SyncManager.getInstance().start();
                hideLoading();
                ToastUtil.showToastRes(mContext, R.string.login_dialog_success);
                dismiss();
            }
        });
    }

    private static List<AreaDomainConfig> parseConfigs(String json) {
        try {
            // The anonymous TypeToken subclass keeps the List element type, so Gson builds
            // AreaDomainConfig objects.
            return GsonProvider.getGson().fromJson(json, new TypeToken<List<AreaDomainConfig>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Hides the loading view on every failure; the default toast stays and so does the dialog.
     */
    private class LoginCallback extends ApiCallback {
        LoginCallback() {
            // As an inner class it hands the enclosing dialog's context to ApiCallback.
            super(mContext);
        }

        @Override
        public void onApiError(String message) {
            hideLoading();
            super.onApiError(message);
        }

        @Override
        public void onNetworkError(String message, Throwable throwable) {
            hideLoading();
            super.onNetworkError(message, throwable);
        }
    }
}
