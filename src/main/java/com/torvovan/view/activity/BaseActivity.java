/*
 * Base for the app's activities. onCreate registers the activity with ManagerApp, runs the
 * initData, ButterKnife binding, initViews and initListeners hooks in that order, and keeps the
 * screen on. onDestroy releases subclass resources, dismisses the loading popup and unregisters
 * from the bus only if registerBus was called. Display density is forced to a stored target dpi:
 * adjustDensity computes and persists it from the screen height, attachBaseContext wraps the base
 * context with it, and onResume reapplies it to the resources. When the app process leaves the
 * foreground, onStop saves KitchenManager's orders and products into KitchenSettings.
 */
package com.torvovan.view.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.torvovan.bake.R;
import com.torvovan.log.Logger;
import com.torvovan.log.ToastUtil;
import com.torvovan.ui.base.BaseFragment;
import com.torvovan.util.DisplayUtil;
import com.torvovan.manager.ManagerApp;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.DeviceSpec;
import com.torvovan.otto.BusProvider;
import com.torvovan.view.pop.LoadingPopup;

import java.math.BigDecimal;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily by showLoadingDialog and reused on later calls; onDestroy dismisses it so the
     * popup does not outlive the window.
     */
    public PopupWindow loadingPopup;

    /**
     * Set only by registerBus, so onDestroy unregisters from the bus only an activity that
     * actually registered.
     */
    private boolean busRegistered = false;
    /**
     * initData runs before ButterKnife binding, so bound fields are not yet set there; initViews
     * and initListeners run after binding and can use them.
     */
    private final void initActivity() {
        activity = this;
        /**
            * 把所有的Activity都缓存起来
            */
        ManagerApp.addActivity(this);

        initData();

        ButterKnife.bind(this);

        initViews();

        initListeners();
    }

    public void dismissLoading(){
        if(loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    /**
     * Always this activity once initActivity has run; used as the Context for toasts and for
     * inflating the loading popup.
     */
    protected BaseActivity activity;

    protected void initData() {

    }

    protected void initViews() {

    }

    protected void releaseResources() {

    }

    protected void initListeners() {

    }


    /**
     * Computes a target only when none is stored (-1) and the screen is shorter in dp than the
     * design height. Example: design 800dp, device 600dp gives scale 800/600 = 1.33 (two decimals,
     * HALF_UP); a real densityDpi of 240 gives 240/1.33 = 180.45, and intValue makes it 180. At
     * 180 dpi the same pixels span about 800dp, so the design height fits.
     */
    protected void adjustDensity() {
        targetDensityDpi = KitchenSettings.getKdsTargetDensityDpi();
        if (targetDensityDpi == -1) {
            Context context = ManagerApp.getInstance();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int height = DisplayUtil.px2dp(context, metrics.heightPixels);
            int designHeight = DeviceSpec.getKdsDesignHeight();
            if(height < designHeight){
                BigDecimal targetKdsDesignHeight = BigDecimal.valueOf(designHeight);
                BigDecimal curDeviceHeight = BigDecimal.valueOf(height);
                BigDecimal scale = targetKdsDesignHeight.divide(curDeviceHeight, 2, BigDecimal.ROUND_HALF_UP);
                BigDecimal densityDpiRaw = BigDecimal.valueOf(metrics.densityDpi);

                // 根据缩放比例获取新的dpi值
                BigDecimal newDensityDpi = densityDpiRaw.divide(scale, 2, BigDecimal.ROUND_HALF_UP);
                Logger.logError("kdsdev","newDensityDpi:"+newDensityDpi);

                targetDensityDpi = newDensityDpi.intValue();
                KitchenSettings.setKdsTargetDensityDpi(targetDensityDpi);
                applyDensityDpi();
            }
        }

        // Written only while no original is stored. If no scaling happened, the target is still
        // -1, so the original stays -1 and is written again on later calls.
        if(KitchenSettings.getKdsOriginalTargetDensityDpi() == -1) {
            // 存历史目标分辨率值UI没有缩放
            KitchenSettings.setKdsOriginalTargetDensityDpi(targetDensityDpi);
        }
    }

    /**
     * 替换fragment
     *
     * @param layoutId
     * @param fragment
     */
    protected void replaceFragment(int layoutId, BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(layoutId, fragment);

        transaction.commit();
    }

    /**
     * Returns true only when a running process named after this package has IMPORTANCE_FOREGROUND.
     * A null process list is treated as background.
     */
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
        if (appProcessInfoList == null) {
            Logger.printLong("DDDDDDD process back!");
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            if (appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Logger.printLong("DDDDDDD process run!");
                return true;
            }
        }

        return false;
    }

    protected void registerBus(){
        busRegistered = true;
        BusProvider.getInstance().register(this);
    }

    /**
     * Static, so one value is shared by every subclass instance; -1 means no target.
     * attachBaseContext and applyDensityDpi reload it from KitchenSettings.
     */
    protected static int targetDensityDpi = -1;


    /**
     * Returns without change below API 17 or when no target is stored. It compares against the
     * application's configuration, but writes the target into this activity's resources using the
     * real display metrics with only densityDpi replaced.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void applyDensityDpi() {
        if (Build.VERSION.SDK_INT < 17) {
            return;
        }

        targetDensityDpi = KitchenSettings.getKdsTargetDensityDpi();
        if(targetDensityDpi == -1)
            return;

        Configuration mConfiguration = ManagerApp.getInstance().getResources().getConfiguration(); //获取设置对象
        Logger.printLong(" mConfiguration.densityDpi = " + mConfiguration.densityDpi + " targetDensityDpi = " + targetDensityDpi);
        if (mConfiguration.densityDpi != targetDensityDpi) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            metrics.densityDpi = targetDensityDpi;

            Configuration configuration = getResources().getConfiguration();   //获取设置对象
            configuration.densityDpi = targetDensityDpi;
            getResources().updateConfiguration(configuration, metrics);
        }
    }

    public void showMessage(String error) {
        ToastUtil.showToastText(activity, error);
    }

    public void showLoading(String tips) {
        showLoadingDialog(tips);
    }

    public void onNetError(String responseString, Throwable throwable) {
        ToastUtil.showToastText(activity, getString(R.string.net_error_str));
        Logger.printLong("error responseString:" + responseString);
        Logger.logException(throwable);
    }

    /*loading框*/
    public void showLoadingDialog(String loadingStr) {
        Logger.printLong("loadingStr = " + loadingStr);

        if (loadingPopup == null) {
            View popupView = View.inflate(activity, R.layout.pop_loading, null);

            ((TextView) popupView.findViewById(R.id.load_str)).setText(loadingStr);
            loadingPopup = new LoadingPopup(popupView, -1, -1);
        } else {
            ((TextView) loadingPopup.getContentView().findViewById(R.id.load_str)).setText(loadingStr);
        }

        if (!BaseActivity.this.isFinishing()) {
            loadingPopup.setBackgroundDrawable(new ColorDrawable());
            loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    /*传入一个上下文，修改其dpi，返回一个修改后的上下文*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ContextWrapper wrapContextWithDensity(Context base, int targetDensityDpi) {
        Context context = base;
        if (Build.VERSION.SDK_INT >= 17) {
            Logger.printLong("mConfiguration.densityDpi = " + targetDensityDpi);

            Configuration configuration = base.getResources().getConfiguration();
            configuration.densityDpi = targetDensityDpi;
            context = base.createConfigurationContext(configuration);
        }
        return new ContextWrapper(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        Log.e("kdsdev","attachBaseContext targetDensityDpi==="+targetDensityDpi);
        // This runs before onCreate, so reloading the stored target here applies the density
        // before any view is inflated.
        targetDensityDpi = KitchenSettings.getKdsTargetDensityDpi();
        if(targetDensityDpi != -1) {
            base = wrapContextWithDensity(base, targetDensityDpi);
        }

        super.attachBaseContext(base);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
        // Applies to every subclass, so no activity built on this base lets the screen turn off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Subclass resources are released and the popup is dismissed before super.onDestroy; the
        // bus is unregistered afterwards.
        releaseResources();
        dismissLoading();
        super.onDestroy();
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        b.j.a.b_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.j.a.b_2.b(this);

        // Reapplied on every resume, so a target stored while the activity was away takes effect
        // when it returns.
        applyDensityDpi();
    }

    @Override
    protected void onStop(){
        // Checked before super.onStop. Orders and products are persisted only when no process of
        // this package is in the foreground.
        if(!isAppForeground()){
            Logger.printLong( "go to back");
            KitchenSettings.setHistoryKitchenOrders(KitchenManager.kitchenOrders);
            KitchenSettings.setHistoryKitchenProducts(KitchenManager.kitchenProducts);
        }
        super.onStop();
    }

}
