/*
 * Hosts SettingGeneralFragment in the setting container and closes only after the fragment agrees
 * to save. Both the system back key and the on-screen back text end in onBackPressed.
 */
package com.torvovan.setting;

import android.view.View;


import com.torvovan.bake.R;
import com.torvovan.view.activity.BaseActivity;

/**
 * 设置页，承载常规设置Fragment。离开时保存设置，设置不合法（如IP错误）时留在本页。
 */
public class SettingActivity extends BaseActivity {
    private SettingGeneralFragment generalFragment;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        generalFragment = new SettingGeneralFragment();
        replaceFragment(R.id.setting_container, generalFragment);
    }

    @Override
    protected void initListeners() {
        // Routing the back text through onBackPressed makes it pass the same save check as the
        // system back key.
        findViewById(R.id.setting_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (generalFragment != null && !generalFragment.saveSettings()) {
            return;
        }
        super.onBackPressed();
    }
}
