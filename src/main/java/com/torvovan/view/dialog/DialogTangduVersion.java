/*
 * Offers two version entries. Only the other-version entry has a listener from the start, and it
 * closes the dialog; the caller attaches the TV entry's action through getTvVersionView.
 */
package com.torvovan.view.dialog;

import android.content.Context;
import android.view.View;

import com.torvovan.bake.R;

/**
 * 版本选择：其他版本和电视版两个入口，电视版的点击由调用者设置；点其他版本只关闭对话框。
 */
public class DialogTangduVersion extends BaseDialog {
    private final View otherVersionView;
    private final View tvVersionView;

    public static DialogTangduVersion newInstance(Context context) {
        return new DialogTangduVersion(context);
    }

    private DialogTangduVersion(Context context) {
        super(context);
        setContentView(R.layout.dialog_select_version);
        initWindow(this);
        otherVersionView = findViewById(R.id.dialog_version_other_tv);
        tvVersionView = findViewById(R.id.dialog_version_tv_tv);
        otherVersionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public View getOtherVersionView() {
        return otherVersionView;
    }

    /**
     * Until a caller sets a listener on it, tapping the TV entry does nothing and the dialog stays
     * open.
     */
    public View getTvVersionView() {
        return tvVersionView;
    }
}
