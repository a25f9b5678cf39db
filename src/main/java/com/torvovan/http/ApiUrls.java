/*
 * Builds the cloud URLs. The two lookup URLs combine a configurable dispatch or backup base, read
 * from ConfigStore with a built-in default, with the account, and are used to ask for that
 * account's area domains. The domains found are stored through AreaDomainDao. Later API and
 * message URLs join the logged-in account's stored domain with a path, and are null until such a
 * domain exists. The access token is also kept in ConfigStore as Gson JSON, and HttpClient reads
 * it for every request.
 */
package com.torvovan.http;

import android.text.TextUtils;

import com.torvovan.db.AreaDomainDao;
import com.torvovan.log.Logger;
import com.torvovan.manager.ConfigStore;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.ManagerApp;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.PospalToken;
import com.torvovan.util.GsonProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 云端地址：分发地址（设置项，带默认值）查询账号的区域域名，接口路径拼在账号的区域域名后。
 */
public class ApiUrls {
    /** Name of the API domain among an account's area domains. */
    public static final String API_DOMAIN_KEY = "pospal-api";
    /** Name of the message domain among an account's area domains. */
    public static final String MESSAGE_DOMAIN_KEY = "message";

    /**
     * ConfigStore keys; a value stored under them overrides the default base.
     */
    public static final String KEY_DISPATCH_URL = "cloud_dispatch_url";
    public static final String KEY_BACKUP_URL = "cloud_backup_url";
    private static final String DEFAULT_DISPATCH_URL = "http://127.0.0.1:8080/dispatch/";
    private static final String DEFAULT_BACKUP_URL = "http://127.0.0.1:8080/backup/";
    private static final String KEY_TOKEN = "cloud_token";

    /**
     * 区域域名查询地址
     */
    public static AreaDomainUrl getAreaDomainLookupUrl(String account) {
        // For a stored base "x/dispatch" and account "shop1", the complete URL is
        // "x/dispatch/area-domain/shop1", while getUrl keeps "x/dispatch/".
        return lookupUrl(ConfigStore.get(KEY_DISPATCH_URL, DEFAULT_DISPATCH_URL), account);
    }

    /**
     * 备用区域域名查询地址
     */
    public static AreaDomainUrl getBackupAreaDomainUrl(String account) {
        return lookupUrl(ConfigStore.get(KEY_BACKUP_URL, DEFAULT_BACKUP_URL), account);
    }

    /**
     * 登录账号的接口域名 + path；未保存域名时为 null
     */
    public static AreaDomainUrl getAreaDomainUrl(String path) {
        return domainUrl(API_DOMAIN_KEY, path);
    }

    /**
     * 登录账号的消息域名 + path；未保存域名时为 null
     */
    public static AreaDomainUrl getMessageDomainUrl(String path) {
        return domainUrl(MESSAGE_DOMAIN_KEY, path);
    }

    public static void saveAreaDomains(String account, List<AreaDomainConfig> configs) {
        AreaDomainDao.getInstance().save(account, configs);
    }

    public static void saveToken(PospalToken token) {
        ConfigStore.put(KEY_TOKEN, GsonProvider.getGson().toJson(token));
    }

    public static String getToken() {
        // Returns "" when no token is stored or when the stored JSON holds no token. HttpClient
        // then sends no token header.
        String json = ConfigStore.read(KEY_TOKEN);
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        PospalToken token = GsonProvider.getGson().fromJson(json, PospalToken.class);
        return token == null || token.getToken() == null ? "" : token.getToken();
    }

    /**
     * 上报消息；结果只记日志
     */
    public static void reportMessage(String account, String message) {
        JSONObject params = new JSONObject();
        // A JSONException is only logged, and the request is still sent with whatever fields were
        // put.
        try {
            params.put("account", account);
            params.put("message", message);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // When no API domain is stored the URL is null, and HttpClient.post ends in
        // onNetworkError. Both failure hooks are overridden here to log only, so nothing is shown
        // to the user.
        HttpClient.post(getAreaDomainUrl("pos/v1/message/report"), params, new ApiCallback(ManagerApp.getInstance()) {
            @Override
            public void onApiError(String error) {
                Logger.printLong("reportMessage error:" + error);
            }

            @Override
            public void onNetworkError(String error, Throwable throwable) {
                Logger.printLong("reportMessage failure:" + error);
            }
        });
    }

    private static AreaDomainUrl lookupUrl(String base, String account) {
        AreaDomainUrl url = new AreaDomainUrl(withSlash(base));
        // The account is appended as given, with no encoding.
        url.setCompleteUrl(url.getUrl() + "area-domain/" + account);
        return url;
    }

    private static AreaDomainUrl domainUrl(String name, String path) {
        // The domain belongs to the account stored in KitchenSettings; with no logged-in account
        // there is no URL.
        String account = KitchenSettings.getLoginAccount();
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        // queryUrl returns a new object, so setting its complete URL changes nothing stored.
        AreaDomainUrl url = AreaDomainDao.getInstance().queryUrl(account, name);
        if (url == null || TextUtils.isEmpty(url.getUrl())) {
            return null;
        }
        // One leading slash is dropped so that joining does not double it. For example, url "d"
        // with path "/pos/v1/x" gives "d/pos/v1/x", and a null path gives "d/".
        String relative = path == null ? "" : (path.startsWith("/") ? path.substring(1) : path);
        url.setCompleteUrl(withSlash(url.getUrl()) + relative);
        return url;
    }

    private static String withSlash(String base) {
        // Adds a trailing slash only when it is missing, so "a" and "a/" both become "a/".
        return base.endsWith("/") ? base : base + "/";
    }
}
