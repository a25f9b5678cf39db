/*
 * A screen for the TV mode that loads the shared simple-title layout and sets only its title text.
 */
package com.torvovan.view.activity;

import android.widget.TextView;

import com.torvovan.bake.R;

/**
 * 电视屏运行模式：只显示标题。
 */
public class TvActivity extends BaseActivity {

    @Override
    protected void initData() {
        setContentView(R.layout.activity_simple_title);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.simple_title_tv)).setText(R.string.activity_tv_title);
    }
}
