/*
 * A base fragment holding the attached context and a rootView field that stays null until a
 * subclass sets it.
 */
package com.torvovan.ui.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类：rootView由子类在onCreateView中赋值，context在onAttach时保存。
 */
public class BaseFragment extends Fragment {
    protected View rootView;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
