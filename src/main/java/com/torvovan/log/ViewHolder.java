/*
 * Caches the views of one inflated list row. obtain either inflates a new row and stores the
 * holder in the row's tag, or returns the holder already on a recycled convertView. findView looks
 * each id up once and keeps the result in a SparseArray, and the chained setters use it.
 */
package com.torvovan.log;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 万能的ListView的ViewHolder
 */

public class ViewHolder {
    //用来存放View的集合
    private final SparseArray<View> views;
    //根View
    private View rootView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<>();
        // 获取item的根View
        this.rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // 绑定ViewHolder到rootView上面,当进行复用时，
        // 只需要获取ViewHolder就可使用其中的View
        this.rootView.setTag(this);
    }

    /**
     * Reuse works only if convertView was created by this class, because its tag is cast to
     * ViewHolder. The position argument is passed to the constructor but not stored.
     */
    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position, boolean reuseConvertView) {
        if (!reuseConvertView) {
            //不复用convertView
            return new ViewHolder(context, parent, layoutId, position);
        }
        if (convertView == null)
            return new ViewHolder(context, parent, layoutId, position);
        else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }


    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // An id that finds no view is looked up again on every call, because a stored null reads
        // back as absent.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }


    public ViewHolder setText(int viewId, String msg) {
        TextView tv = findView(viewId);
        tv.setText(msg);
        return this;
    }

    public ViewHolder setTextAndSize(int viewId, String msg, int size) {
        TextView tv = findView(viewId);
        tv.setText(msg);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        view.setVisibility(visibility);
        return this;
    }

}
