/*
 * A generic RecyclerView adapter for lists whose rows all share one layout. onCreateViewHolder
 * inflates layoutResId into an ItemViewHolder. onBindViewHolder first installs the row click
 * handler, then hands the item at the position to the subclass's bindViewHolder. The adapter
 * shares dataList with its caller. Changes to that list, or a list swapped in through setDataList,
 * reach the screen only after notifyDataChanged.
 */
package com.torvovan.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.common.adapter.holder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的RecyclerView通用适配器，子类只需实现bindViewHolder。
 * The list passed in is kept as is (not copied), so callers may index it with click positions.
 */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context mContext;
    protected List<T> dataList;
    protected int layoutResId;
    private OnItemClickListener onItemClickListener;

    public ItemListAdapter(Context context, List<T> dataList, int layoutResId) {
        this.mContext = context;
        // A null list is replaced by an empty one, so getItemCount and dataList.get never meet
        // null.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
        this.layoutResId = layoutResId;
    }

    /**
     * 绑定一行数据
     */
    protected abstract void bindViewHolder(ItemViewHolder holder, T item, int position);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's LayoutParams,
        // while RecyclerView still adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * The row click listener is set before bindViewHolder, so a subclass that sets its own
     * listener on itemView wins.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because rows can move after binding. It is NO_POSITION while the row is
                    // being removed or a data change is still pending layout.
                    int pos = holder.getBindingAdapterPosition();
                    // The listener is checked again because setOnItemClickListener(null) may run
                    // after the row was bound.
                    if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, holder, pos);
                    }
                }
            });
        }
        // The position comes from RecyclerView and must fit the current list size. The list must
        // therefore not shrink without a notify call, or get throws IndexOutOfBoundsException.
        bindViewHolder(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * 刷新全部行
     */
    public void notifyDataChanged() {
        // Rebinds every visible row, because no item range is given.
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list without refreshing; call notifyDataChanged afterwards.
     */
    public void setDataList(List<T> dataList) {
        // Null becomes an empty list, as in the constructor; the old rows stay on screen until
        // notifyDataChanged.
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, ItemViewHolder vh, int pos);
    }
}
