/*
 * Drives the start screen, where the device's run mode is chosen: kitchen display, ads, TV or
 * electronic menu. initData sets the density and layout. initListeners then animates the logo and
 * schedules a permission check two seconds later. It also fetches area domains for a stored
 * account, deletes stale reserved orders and adds focus highlights. With no stored account, it
 * tries an automatic login using the last saved credentials. Once every permission is held, an
 * external action is started. Each mode tile stores its run type in KitchenSettings and opens that
 * mode's screen.
 */
package com.torvovan.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.torvovan.bake.R;
import com.torvovan.db.AreaDomainDao;
import com.torvovan.db.LoginAccountDao;
import com.torvovan.db.OrderManager;
import com.torvovan.http.ApiCallback;
import com.torvovan.http.ApiUrls;
import com.torvovan.http.HttpClient;
import com.torvovan.log.Logger;
import com.torvovan.log.ToastUtil;
import com.torvovan.util.DateUtils;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.ListUtils;
import com.torvovan.manager.AppConfig;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.ManagerApp;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.AreaDomainUrl;
import com.torvovan.mo.JsonData;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.LoginAccount;
import com.torvovan.mo.PospalToken;
import com.torvovan.sync.SyncManager;
import com.torvovan.view.dialog.DialogAccountLoginNew;
import com.torvovan.view.dialog.DialogCustomer;
import com.torvovan.view.dialog.DialogTangduVersion;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    @Bind(R.id.welcome_iv)
    ImageView welcomeIv;
    @Bind(R.id.kds_run_type_iv)
    ImageView kdsRunTypeIv;
    @Bind(R.id.kds_run_type_ll)
    LinearLayout kdsRunTypeLl;
    @Bind(R.id.ads_run_type_iv)
    ImageView adsRunTypeIv;
    @Bind(R.id.ads_run_type_ll)
    LinearLayout adsRunTypeLl;
    @Bind(R.id.tv_run_type_iv)
    ImageView tvRunTypeIv;
    @Bind(R.id.tv_run_type_ll)
    LinearLayout tvRunTypeLl;
    @Bind(R.id.menu_run_type_iv)
    ImageView menuRunTypeIv;
    @Bind(R.id.menu_run_type_ll)
    LinearLayout menuRunTypeLl;
    @Bind(R.id.run_type_select_ll)
    LinearLayout runTypeSelectLl;

    /**
     * All six must be granted for hasPermissions to pass, and the whole array is requested in one
     * batch under request code 10000.
     */
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.CAMERA
    };
    /** Holds the delayed permission check, which releaseResources drops when the screen is left. */
    private final Handler handler = new Handler();


    @Override
    protected void initData() {
        // adjustDensity runs before setContentView inflates the layout; keep that order if either
        // call moves.
        adjustDensity();
        setContentView(R.layout.activity_welcome);
    }


    @Override
    protected void initViews() {

    }


    @Override
    protected void initListeners() {
        // The selector row starts hidden while the logo plays the alpha animation.
        runTypeSelectLl.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
        welcomeIv.startAnimation(anim);

        // The permission check runs 2000 ms later on the main thread through the shared handler,
        // and releaseResources cancels it if the screen is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions();
            }
        }, 2 * 1000);

        // 加载区域域名
        loadAreaDomains();
        // 清空预约单
        clearExpiredOrders();

        // One zoom animation is loaded once and shared by all four tiles: gaining focus shows the
        // tile's icon and plays it, losing focus hides the icon again.
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_zoom_in);
        kdsRunTypeLl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    kdsRunTypeIv.setVisibility(View.VISIBLE);
                    kdsRunTypeLl.startAnimation(zoomInAnimation);
                }else{
                    kdsRunTypeIv.setVisibility(View.GONE);
                }
            }
        });
        adsRunTypeLl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    adsRunTypeIv.setVisibility(View.VISIBLE);
                    adsRunTypeLl.startAnimation(zoomInAnimation);
                }else{
                    adsRunTypeIv.setVisibility(View.GONE);
                }
            }
        });
        tvRunTypeLl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    tvRunTypeIv.setVisibility(View.VISIBLE);
                    tvRunTypeLl.startAnimation(zoomInAnimation);
                }else{
                    tvRunTypeIv.setVisibility(View.GONE);
                }
            }
        });
        menuRunTypeLl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    menuRunTypeIv.setVisibility(View.VISIBLE);
                    menuRunTypeLl.startAnimation(zoomInAnimation);
                }else{
                    menuRunTypeIv.setVisibility(View.GONE);
                }
            }
        });

        // 如果未登录则获取历史上登录的账号，并自动登录
        if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
            // The last stored account is read and its login is started. The stored accounts are
            // deleted only once that login succeeds, so a failed try keeps them for the next start.
            LoginAccount account = LoginAccountDao.getInstance().queryLastAccount();
            // In this case loadAreaDomains has already returned early, so on a given start at most
            // one of the two makes network calls.
            if (account != null) {
                // 初始化登录
                loginWithCredentials(account.getAccount(), account.getPassword());
            }
        }
    }

    /**
     * 清理异常订单
     */
    private void clearExpiredOrders() {
        welcomeIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only orders with status 2 are examined.
        List<KitchenOrder> kitchenOrders = OrderManager.getInstance().getOrdersByStatus(2);
        long minutes;
        for (KitchenOrder order : kitchenOrders) {
            if (TextUtils.isEmpty(order.getReservationTime())) {
                continue;
            }

            // The difference is compared with 72 * 60 = 4320; a value of 4321 deletes the order,
            // while 4320 keeps it.
            minutes = DateUtils.getTimeDiff(DateUtils.getNowDateTime(), order.getReservationTime());

            // An order is deleted only when it is strictly more than 72 hours past its reservation
            // time; orders with no reservation time were skipped above and are always kept.
            if (minutes > 72 * 60){
                OrderManager.getInstance().deleteOrder(order);
                // The reservation time of each deleted order is logged.
                Logger.logInfo(order.getReservationTime());
            }
        }
        welcomeIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 动态权限申请
     */
    private void requestPermissions() {
        // With every permission already held, the external action starts at once; otherwise the
        // system dialog opens and the answer arrives in onRequestPermissionsResult under code
        // 10000.
        if (hasPermissions(permissions)) {
            launchExternalAction();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 10000);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes reach only the superclass.
        if (requestCode == 10000) {
            // 权限被拒绝; an empty result means the request was interrupted, which counts as refused
            boolean deny = grantResults.length == 0;
            // A single refused permission is enough to take the refusal path.
            for (int p : grantResults) {
                if (p != PackageManager.PERMISSION_GRANTED) {
                    deny = true;
                    break;
                }
            }

            if (!deny) {
                // AppConfig.init is called on this path only, not when requestPermissions found
                // every permission already held.
                AppConfig.init(ManagerApp.getInstance());
                launchExternalAction();
            } else {
                // Confirm asks again through requestPermissions, which starts the external action
                // right away if everything is held by then; cancel leaves the app.
                final DialogCustomer dialog = DialogCustomer.newInstance(activity);
                dialog.show();
                dialog.getConfirmBtn().setText("前往开启");
                dialog.getCancelBtn().setText("退出");
                dialog.getContentTv()
                        .setText("需要开启所需权限才能正常使用");

                dialog.getConfirmBtn()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions();
                                dialog.dismiss();
                            }
                        });
                dialog.getCancelBtn()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ManagerApp.exitApp();
                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * KDS and ADS store their run type and open MainNewActivity. The TV tile depends on
     * KitchenManager.versionType: 1 opens a version dialog, 2 opens MarkActivity, and any other
     * value opens TvActivity. The menu tile goes through enterMenuMode.
     */
    @OnClick({R.id.kds_run_type_ll, R.id.ads_run_type_ll, R.id.tv_run_type_ll, R.id.menu_run_type_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.kds_run_type_ll:
                KitchenSettings.setRunType("KDS");
                kdsRunTypeIv.setVisibility(View.VISIBLE);
                startActivity(new Intent(activity, MainNewActivity.class));
                ToastUtil.showToastText(activity, getString(R.string.kds_mode));
                break;
            case R.id.ads_run_type_ll:
                KitchenSettings.setRunType("ADS");
                adsRunTypeIv.setVisibility(View.VISIBLE);
                startActivity(new Intent(activity, MainNewActivity.class));
                ToastUtil.showToastText(activity, getString(R.string.ads_mode));
                break;
            case R.id.tv_run_type_ll:
                // With versionType 1 nothing is stored yet; the TV run type is saved only when the
                // dialog's TV entry is clicked.
                if (KitchenManager.versionType == 1) {
                    final DialogTangduVersion dialog = DialogTangduVersion.newInstance(activity);
                    dialog.show();
                    dialog.getOtherVersionView().setVisibility(View.GONE);
                    // The listener ignores the focus flag, so gaining or losing focus both make
                    // the TV entry visible and zoom it.
                    dialog.getTvVersionView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            Animation zoomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_zoom_in);
                            dialog.getTvVersionView().setVisibility(View.VISIBLE);
                            dialog.getTvVersionView().startAnimation(zoomInAnimation);
                        }
                    });
                    dialog.getTvVersionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KitchenSettings.setRunType("TV");
                            tvRunTypeIv.setVisibility(View.VISIBLE);
                            startActivity(new Intent(activity, TvActivity.class));
                            ToastUtil.showToastText(activity, getString(R.string.tv_mode));
                        }
                    });
                    // Leaving the switch here keeps the direct TV path below from also running.
                    break;
                }

                KitchenSettings.setRunType("TV");
                tvRunTypeIv.setVisibility(View.VISIBLE);
                if (KitchenManager.versionType == 2) {
                    startActivity(new Intent(activity, MarkActivity.class));
                } else {
                    startActivity(new Intent(activity, TvActivity.class));
                }


                ToastUtil.showToastText(activity, getString(R.string.tv_mode));
                break;
            case R.id.menu_run_type_ll:
                // 电子菜牌模式
                enterMenuMode();
                break;
        }
    }

    @Override
    protected void releaseResources() {
        // Passing null removes every pending callback and message on this handler, including the
        // delayed permission check.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * 加载区域域名
     */
    private void loadAreaDomains() {
        // Without a stored account no request is made. The lookup URL uses the trimmed name, while
        // the domains are saved under the name as stored.
        final String accountName = KitchenSettings.getLoginAccount();
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        // The account name also becomes the crash reporter's user id.
        CrashReport.setUserId(accountName);
        HttpClient.post(ApiUrls.getAreaDomainLookupUrl(accountName.trim()), null, new ApiCallback(activity) {
            @Override
            public void onHttpFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any HTTP failure of the lookup leads to one retry against the backup URL, whose
                // reply is handled the same way as a successful lookup.
                HttpClient.post(ApiUrls.getBackupAreaDomainUrl(accountName.trim()), null, new ApiCallback(activity) {
                    @Override
                    public void onSuccess(JsonData result) {
                        Type type = new TypeToken<List<AreaDomainConfig>>() {}.getType();
                        ArrayList<AreaDomainConfig> configs = GsonProvider.getGson().fromJson(result.getJsonDataStr(), type);
                        if (ListUtils.isNotEmpty(configs)) {
                            ApiUrls.saveAreaDomains(accountName, configs);
                            startSync();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(JsonData result) {
                // The reply's JSON string is read as a list of AreaDomainConfig; an empty or
                // absent list stores nothing and starts no sync.
                Type type = new TypeToken<List<AreaDomainConfig>>() {}.getType();
                ArrayList<AreaDomainConfig> configs = GsonProvider.getGson().fromJson(result.getJsonDataStr(), type);
                if (ListUtils.isNotEmpty(configs)) {
                    ApiUrls.saveAreaDomains(accountName, configs);
                    startSync();
                }
            }
        });
    }

    /**
     * 进入电子菜牌模式
     */
    private void enterMenuMode() {
        // Without a stored login, the user must log in first. The dialog can't be cancelled, and
        // on dismissal the account is read again, so closing it without logging in exits the app.
        if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
            ToastUtil.showToastText(activity, "电子菜牌模式，请先登录");
            final DialogAccountLoginNew loginDialog = DialogAccountLoginNew.newInstance(activity);
            loginDialog.show();
            loginDialog.setCancelable(false);
            loginDialog.getCancelBtn().setText("退出");
            loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
                        ManagerApp.exitApp();
                    } else {
                        KitchenSettings.setRunType("电子菜牌");
                        startActivity(new Intent(activity, DisheMenuActivity.class));
                        ToastUtil.showToastText(activity, getString(R.string.elect_menu_mode));
                    }
                }
            });
        } else {
            // With a login already stored, the menu screen opens directly, without the toast shown
            // on the dialog path.
            KitchenSettings.setRunType("电子菜牌");
            startActivity(new Intent(activity, DisheMenuActivity.class));
        }
    }

    /**
     * 启动外部任务
     */
    private void launchExternalAction() {
        // Starts whichever activity declares this custom action; startActivity throws
        // ActivityNotFoundException when none does, and nothing here catches it.
        Intent intent = new Intent();
        intent.setAction("com.torvovan.bake.action");
        startActivity(intent);
    }

    // ----------------------------------------------------------------------------------------------------------------

    private boolean hasPermissions(String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ----------------------------------------------------------------------------------------------------------------

    /**
     * 开启数据同步
     */
    private void startSync() {
        // Reached from both area-domain replies in loadAreaDomains and after a successful
        // automatic login.
        SyncManager.getInstance().start();
    }

    // ----------------------------------------------------------------------------------------------------------------

    /**
     * 更新登录认证信息
     */
    private void loginWithCredentials(final String account, final String password) {
        // Nothing happens when either credential is empty, or when area domains are already stored
        // for this account.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        // 该账号已有区域域名时不再处理
        if (ListUtils.isNotEmpty(AreaDomainDao.getInstance().queryByAccount(account))) {
            return;
        }
        // The login tip flag is set before any request, so it stays set even if the lookup or the
        // sign-in fails.
        KitchenSettings.setShowLoginTip(true);

        // 获取加载区域域名
        HttpClient.post(ApiUrls.getAreaDomainLookupUrl(account), null, new ApiCallback(activity) {
            @Override
            public void onSuccess(JsonData result) throws JSONException {
                Type type = new TypeToken<List<AreaDomainConfig>>() {}.getType();
                ArrayList<AreaDomainConfig> configs = GsonProvider.getGson().fromJson(result.getJsonDataStr(), type);
                if (ListUtils.isNotEmpty(configs)) {
                    // The domains must be saved before queryUrl reads the "pospal-api" entry,
                    // because the sign-in address is that entry's url with "user/signin/"
                    // appended.
                    ApiUrls.saveAreaDomains(account, configs);
                    JSONObject params = new JSONObject();
                    params.put("account", account);
                    params.put("password", password);
                    AreaDomainUrl areaDomainUrl = AreaDomainDao.getInstance().queryUrl(account, "pospal-api");
                    areaDomainUrl.setCompleteUrl(areaDomainUrl.getUrl() + "user/signin/");
                    // 自动登录认证信息
                    HttpClient.post(areaDomainUrl.getCompleteUrl(), params, new ApiCallback(activity) {
                        @Override
                        public void onSuccess(JsonData result) throws JSONException {
                            // The token is parsed from the reply's JSON string; if parsing gives
                            // null, no state changes and sync is not started.
                            PospalToken pospalToken = GsonProvider.getGson().fromJson(result.getJsonDataStr(), PospalToken.class);
                            if (pospalToken != null) {
                                // The credentials are copied onto the token before it is saved,
                                // then the account is stored as the logged-in one.
                                pospalToken.setAccount(account);
                                pospalToken.setPassword(password);
                                ApiUrls.saveToken(pospalToken);
                                KitchenSettings.setLoginAccount(account);
                                LoginAccountDao.getInstance().deleteAll();
                                // 立即开启同步
                                startSync();
                            }
                        }
                    });
                }
            }
        });
    }
}
