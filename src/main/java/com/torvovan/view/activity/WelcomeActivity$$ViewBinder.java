/*
 * Binds WelcomeActivity's ten view fields to views found in the given source and sends clicks on
 * the four run-type layouts to onViewClicked. bind looks up each id through the finder, casts the
 * view to the field's type and stores it on the target. unbind later clears the same ten fields.
 * Every view must already exist in source when bind runs, so binding only works once the
 * activity's layout has been set.
 */
package com.torvovan.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torvovan.bake.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error that quotes the description string when the id is
        // absent, so each of these ids must exist in the layout being bound.
        view = finder.findRequiredView(source, R.id.welcome_iv, "field 'welcomeIv'");
        target.welcomeIv = finder.castView(view, R.id.welcome_iv, "field 'welcomeIv'");
        view = finder.findRequiredView(source, R.id.kds_run_type_iv, "field 'kdsRunTypeIv'");
        target.kdsRunTypeIv = finder.castView(view, R.id.kds_run_type_iv, "field 'kdsRunTypeIv'");
        // The description names both the field and the click method because this one view serves
        // both roles; the same holds for the other three layouts.
        view = finder.findRequiredView(source, R.id.kds_run_type_ll, "field 'kdsRunTypeLl' and method 'onViewClicked'");
        target.kdsRunTypeLl = finder.castView(view, R.id.kds_run_type_ll, "field 'kdsRunTypeLl'");
        // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a
        // quick double tap opens one screen instead of two.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.ads_run_type_iv, "field 'adsRunTypeIv'");
        target.adsRunTypeIv = finder.castView(view, R.id.ads_run_type_iv, "field 'adsRunTypeIv'");
        view = finder.findRequiredView(source, R.id.ads_run_type_ll, "field 'adsRunTypeLl' and method 'onViewClicked'");
        target.adsRunTypeLl = finder.castView(view, R.id.ads_run_type_ll, "field 'adsRunTypeLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.tv_run_type_iv, "field 'tvRunTypeIv'");
        target.tvRunTypeIv = finder.castView(view, R.id.tv_run_type_iv, "field 'tvRunTypeIv'");
        view = finder.findRequiredView(source, R.id.tv_run_type_ll, "field 'tvRunTypeLl' and method 'onViewClicked'");
        target.tvRunTypeLl = finder.castView(view, R.id.tv_run_type_ll, "field 'tvRunTypeLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        view = finder.findRequiredView(source, R.id.menu_run_type_iv, "field 'menuRunTypeIv'");
        target.menuRunTypeIv = finder.castView(view, R.id.menu_run_type_iv, "field 'menuRunTypeIv'");
        view = finder.findRequiredView(source, R.id.menu_run_type_ll, "field 'menuRunTypeLl' and method 'onViewClicked'");
        target.menuRunTypeLl = finder.castView(view, R.id.menu_run_type_ll, "field 'menuRunTypeLl'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onViewClicked(v);
                    }
                });
        // runTypeSelectLl is bound without a listener; the activity only changes its visibility.
        view = finder.findRequiredView(source, R.id.run_type_select_ll, "field 'runTypeSelectLl'");
        target.runTypeSelectLl = finder.castView(view, R.id.run_type_select_ll, "field 'runTypeSelectLl'");
    }

    @Override
    public void unbind(T target) {
        target.welcomeIv = null;
        target.kdsRunTypeIv = null;
        target.kdsRunTypeLl = null;
        target.adsRunTypeIv = null;
        target.adsRunTypeLl = null;
        target.tvRunTypeIv = null;
        target.tvRunTypeLl = null;
        target.menuRunTypeIv = null;
        target.menuRunTypeLl = null;
        target.runTypeSelectLl = null;
    }
}
