/*
 * Generic adapter that shows a List in a ListView and leaves each row's binding to the subclass's
 * bindView. getView gets a holder from ViewHolder.obtain, binds the item at that position, and
 * returns the holder's root view, which keeps the holder in its tag so the row can be reused.
 */
package com.torvovan.log;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;
    protected final int layoutResId;

    /**
     * When false, every getView call inflates a new row and ignores the holder stored on
     * convertView.
     */
    protected boolean reuseConvertView = true;

    public BaseListAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutResId, position, reuseConvertView);
    }

    public abstract void bindView(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = createViewHolder(position, convertView, parent);
        bindView(holder, getItem(position));

        return holder.getRootView();
    }
}
