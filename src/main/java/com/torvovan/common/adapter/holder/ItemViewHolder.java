/*
 * A ViewHolder that looks up child views by id once and then serves them from a SparseArray. Every
 * setter goes through getView and returns this, so calls can be chained. setEditState also
 * remembers each TextView's first text colors in a second SparseArray, so the mark color can be
 * taken off again.
 */
package com.torvovan.common.adapter.holder;

import android.content.res.ColorStateList;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.bake.R;

/**
 * RecyclerView的通用ViewHolder，按id缓存子View。根View为itemView。
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    //按id缓存的子View
    private final SparseArray<View> views = new SparseArray<>();
    //标记修改前的文字颜色，取消标记时还原
    private final SparseArray<ColorStateList> originTextColors = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the row layout has no view with this id.
     */
    public View getView(int viewId) {
        // A miss is stored too, but a missing view is stored as null, which makes the next call
        // search itemView again.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ItemViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ItemViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ItemViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ItemViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView tv = (TextView) getView(viewId);
        // The color state list is resolved through the view's own context, so theme attributes in
        // it follow the row's theme.
        tv.setTextColor(ContextCompat.getColorStateList(tv.getContext(), colorRes));
        return this;
    }

    /**
     * 标记被修改过的字段：activated 状态加上标记颜色；未修改时还原原来的文字颜色。
     */
    public ItemViewHolder setEditState(int viewId, boolean edited) {
        View view = getView(viewId);
        // The activated state lets state-list backgrounds or colors on the view show the mark,
        // even for views that are not TextViews.
        view.setActivated(edited);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // The original colors are taken only on the first call for this id, before any mark
            // color is applied. Toggling on and off many times therefore still restores the true
            // original.
            ColorStateList origin = originTextColors.get(viewId);
            if (origin == null) {
                origin = tv.getTextColors();
                originTextColors.put(viewId, origin);
            }
            if (edited) {
                // The mark replaces the whole color state list with one fixed color.
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.color_edit_mark));
            } else {
                tv.setTextColor(origin);
            }
        }
        return this;
    }
}
