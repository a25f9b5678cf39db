/*
 * A focusable popup sized to its content that shows the login account and a logout action. Logout
 * clears the stored account, hides a bound expiry view when one was given, shows a toast and
 * dismisses the popup.
 */
package com.torvovan.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovan.bake.R;
import com.torvovan.log.ToastUtil;
import com.torvovan.manager.KitchenSettings;

/**
 * 账号弹窗：显示当前登录账号和退出登录。
 */
public class AccountPopup extends PopupWindow {
    private final Context context;
    /**
     * 服务到期提示栏，退出登录时隐藏
     */
    private View expiryDateView;

    public static AccountPopup newInstance(Context context) {
        return new AccountPopup(context);
    }

    private AccountPopup(Context context) {
        // The final true makes the popup focusable, so it takes key events such as back while it
        // is shown.
        super(LayoutInflater.from(context).inflate(R.layout.pop_account, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        // A background is needed for an outside touch to dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // The account name is read once here, so a later login change shows only in a popup built
        // afterwards.
        View contentView = getContentView();
        ((TextView) contentView.findViewById(R.id.pop_account_name_tv))
                .setText(context.getString(R.string.pop_account_name, KitchenSettings.getLoginAccount()));
        contentView.findViewById(R.id.pop_account_logout_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Must be called before logout for the view to be hidden; with none bound, logout skips that
     * step.
     */
    public void bindExpiryDateView(View expiryDateView) {
        this.expiryDateView = expiryDateView;
    }

    private void logout() {
        KitchenSettings.setLoginAccount("");
        if (expiryDateView != null) {
            expiryDateView.setVisibility(View.GONE);
        }
        ToastUtil.showToastRes(context, R.string.pop_account_logout_done);
        dismiss();
    }
}
