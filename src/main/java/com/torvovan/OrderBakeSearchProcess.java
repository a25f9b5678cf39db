/*
 * Builds and drives a filter panel whose grid options come from the orders currently in the
 * kitchen queue. createView inflates and binds the panel, restores the saved date text, then calls
 * refreshAll. refreshAll clears and refills the three option lists, marks the options found in the
 * adapter's saved condition, and puts new adapters on the grids. Grid taps only flip isSelect on
 * the list items. Nothing reaches the order list until confirm or reset calls
 * orderAdapter.applySearch.
 */
package com.torvovan;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvovan.bake.R;
import com.torvovan.log.BaseListAdapter;
import com.torvovan.log.ViewHolder;
import com.torvovan.util.DateUtils;
import com.torvovan.util.ListUtils;
import com.torvovan.manager.KitchenManager;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.view.custom_view.twoWayView.TwoWayAdapterView;
import com.torvovan.view.custom_view.twoWayView.TwoWayGridView;
import com.torvovan.vo.BakeSearch;
import com.torvovan.vo.BakeSearchVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Filter panel for bake orders with three option grids (reservation time, pickup store, order
 * store). The chosen options are passed to orderAdapter.applySearch, and the adapter's current
 * condition is read back whenever the panel is rebuilt.
 */
public class OrderBakeSearchProcess {
    /**
     * These fields are filled by the generated binder during ButterKnife.bind in createView, and
     * they stay null until then.
     */
    @Bind(R.id.bake_select_date_tv)
    TextView bakeSelectDateTv;
    @Bind(R.id.bake_select_date_ll)
    LinearLayout bakeSelectDateLl;
    @Bind(R.id.bake_search_close_iv)
    ImageView bakeSearchCloseIv;
    @Bind(R.id.bake_time_gv)
    TwoWayGridView bakeTimeGv;
    @Bind(R.id.bake_get_store_gv)
    TwoWayGridView bakeGetStoreGv;
    @Bind(R.id.bake_order_store_gv)
    TwoWayGridView bakeOrderStoreGv;
    @Bind(R.id.bake_search_reset_tv)
    TextView bakeSearchResetTv;
    @Bind(R.id.bake_search_ok_tv)
    TextView bakeSearchOkTv;

    private Context context;
    /**
     * The container hosts the inflated panel, and hideView empties it.
     */
    private LinearLayout container;
    private BakeOrderAdapter orderAdapter;

    /**
     * Selection state is kept on each BakeSearchVo's isSelect flag, and confirmSearch reads it
     * from these lists.
     */
    private List<BakeSearchVo> timeOptions;
    private List<BakeSearchVo> getStoreOptions;
    private List<BakeSearchVo> orderStoreOptions;

    /**
     * These adapters are replaced on every refreshAll and stay null until the first one.
     */
    private BaseListAdapter<BakeSearchVo> timeAdapter;
    private BaseListAdapter<BakeSearchVo> getStoreAdapter;
    private BaseListAdapter<BakeSearchVo> orderStoreAdapter;

    public OrderBakeSearchProcess(Context context, LinearLayout container, BakeOrderAdapter orderAdapter) {
        this.context = context;
        this.container = container;
        this.orderAdapter = orderAdapter;
        this.timeOptions = new ArrayList<>();
        this.getStoreOptions = new ArrayList<>();
        this.orderStoreOptions = new ArrayList<>();
    }

    /**
     * Each item layout holds two text views that show the same keyword, and selection is shown by
     * making exactly one of them visible.
     */
    private void bindKeyWordItem(ViewHolder holder, BakeSearchVo item) {
        holder.setText(R.id.bake_search_key_word_un_select_tv, item.getKeyWord());
        holder.setText(R.id.bake_search_key_word_selected_tv, item.getKeyWord());
        if (item.isSelect()) {
            //已选中状态
            holder.setVisibility(R.id.bake_search_key_word_un_select_tv, View.GONE);
            holder.setVisibility(R.id.bake_search_key_word_selected_tv, View.VISIBLE);
        } else {
            //未选中状态
            holder.setVisibility(R.id.bake_search_key_word_un_select_tv, View.VISIBLE);
            holder.setVisibility(R.id.bake_search_key_word_selected_tv, View.GONE);
        }
    }

    @OnClick({R.id.bake_search_close_iv, R.id.bake_select_date_ll, R.id.bake_search_reset_tv, R.id.bake_search_ok_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bake_search_close_iv://隐藏页面
                hideView();
                break;
            case R.id.bake_select_date_ll://选择日期
                // refreshAll rebuilds the time options from bakeSelectDateTv's text, not from the
                // date argument.
                DateUtils.showDatePicker(context, bakeSelectDateTv, new DateUtils.DatePickCallback() {
                    @Override
                    public void onDatePicked(String date) {
                        refreshAll();

                        // select every time option of the picked date
                        for (BakeSearchVo bakeSearchVo : timeOptions)
                            bakeSearchVo.setSelect(true);
                        if (timeAdapter != null)
                            timeAdapter.notifyDataSetChanged();
                    }
                }, new DateUtils.DateDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the text lets the next refresh list times from every date
                        // again.
                        bakeSelectDateTv.setText("");
                        refreshAll();
                    }
                });
                break;
            case R.id.bake_search_reset_tv://重置
                //1.清空bakeSelectDateTv、刷新页面
                //2.清空外面的bakeSearch对象，刷新页面
                bakeSelectDateTv.setText("");
                // This has to run before refreshAll, which restores the selections from
                // orderAdapter.getSearchCondition().
                orderAdapter.applySearch(null);
                refreshAll();
                break;
            case R.id.bake_search_ok_tv://确定
                confirmSearch();
                break;
        }
    }

    /**
     * Only the view tree is dropped; the option lists and adapters remain on this object until the
     * next createView refreshes them.
     */
    private void hideView() {
        //隐藏筛选框
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Copies the selected items of each grid into three lists. If any list is non-empty, a
     * BakeSearch built from them, with the current date text, becomes the adapter's condition.
     * Otherwise the condition is cleared to null, so a picked date with no option selected applies
     * no filter. For example, choosing one pickup store alone yields a search with empty time and
     * order-store lists.
     */
    private void confirmSearch() {
        List<BakeSearchVo> timeSelectList = new ArrayList<>();
        List<BakeSearchVo> getStoreSelectList = new ArrayList<>();
        List<BakeSearchVo> orderStoreSelectList = new ArrayList<>();

        for (BakeSearchVo item : timeOptions)
            if (item.isSelect())
                timeSelectList.add(item);

        for (BakeSearchVo item : getStoreOptions)
            if (item.isSelect())
                getStoreSelectList.add(item);

        for (BakeSearchVo item : orderStoreOptions)
            if (item.isSelect())
                orderStoreSelectList.add(item);

        if (ListUtils.isNotEmpty(timeSelectList) || ListUtils.isNotEmpty(getStoreSelectList) || ListUtils.isNotEmpty(orderStoreSelectList)) {
            //【1】设置条件
            BakeSearch search = new BakeSearch(timeSelectList, getStoreSelectList, orderStoreSelectList);
            // The date text is saved so that createView can put it back when the panel is
            // reopened.
            search.setDateStr(bakeSelectDateTv.getText().toString());
            //【2】应用条件
            orderAdapter.applySearch(search);
        } else {
            orderAdapter.applySearch(null);
        }

        //隐藏筛选框
        hideView();
    }

    /**
     * The order matters: loadSearchData replaces the items, restoreSelection marks the new items,
     * and the adapters are then built over the marked lists.
     */
    private void refreshAll() {
        //【1】加载数据
        loadSearchData();
        //【2】恢复已选的条件
        restoreSelection();
        //【3】加载显示数据
        setupGridAdapters();
    }

    /**
     * All three grids share the item layout and bindKeyWordItem. A tap flips isSelect on the item
     * at that position and redraws only that grid.
     */
    private void setupGridAdapters() {
        timeAdapter = new BaseListAdapter<BakeSearchVo>(context, timeOptions, R.layout.item_bake_search_key_word) {
            @Override
            public void bindView(ViewHolder holder, BakeSearchVo item) {
                bindKeyWordItem(holder, item);
            }
        };
        bakeTimeGv.setAdapter(timeAdapter);
        bakeTimeGv.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Position indexes timeOptions directly, because the adapter was built over this
                // same list.
                timeOptions.get(position).setSelect(!timeOptions.get(position).isSelect());
                timeAdapter.notifyDataSetChanged();
            }
        });

        getStoreAdapter = new BaseListAdapter<BakeSearchVo>(context, getStoreOptions, R.layout.item_bake_search_key_word) {
            @Override
            public void bindView(ViewHolder holder, BakeSearchVo item) {
                bindKeyWordItem(holder, item);
            }
        };
        bakeGetStoreGv.setAdapter(getStoreAdapter);
        bakeGetStoreGv.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                getStoreOptions.get(position).setSelect(!getStoreOptions.get(position).isSelect());
                getStoreAdapter.notifyDataSetChanged();
            }
        });

        orderStoreAdapter = new BaseListAdapter<BakeSearchVo>(context, orderStoreOptions, R.layout.item_bake_search_key_word) {
            @Override
            public void bindView(ViewHolder holder, BakeSearchVo item) {
                bindKeyWordItem(holder, item);
            }
        };
        bakeOrderStoreGv.setAdapter(orderStoreAdapter);
        bakeOrderStoreGv.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                orderStoreOptions.get(position).setSelect(!orderStoreOptions.get(position).isSelect());
                orderStoreAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * ButterKnife.bind has to run before refreshAll, because loadSearchData and setupGridAdapters
     * use the bound fields.
     */
    public LinearLayout createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bake_search, null);
        ButterKnife.bind(this, view);
        //恢复日期TextView. Only when the panel is built, so a date picked or cleared in the panel
        // stays through the refreshes that follow.
        BakeSearch bakeSearch = orderAdapter.getSearchCondition();
        if (bakeSearch != null) {
            bakeSelectDateTv.setText(bakeSearch.getDateStr());
        }

        refreshAll();

        return view;
    }

    /**
     * 恢复已选的条件
     */
    public void restoreSelection() {
        //恢复以前的搜索状态
        BakeSearch exist = orderAdapter.getSearchCondition();
        if (exist == null) {
            return;
        }

        // The three groups are read through getters with different names, and a missing or empty
        // group leaves that grid unchanged.
        if (ListUtils.isNotEmpty(exist.getBakeSearchVoTimeSelectList()))
            for (BakeSearchVo item0 : timeOptions)
                for (BakeSearchVo item1 : exist.getBakeSearchVoTimeSelectList())
                    if (item0.getKeyWord().equals(item1.getKeyWord())) {
                        item0.setSelect(true);
                        break;
                    }

        if (ListUtils.isNotEmpty(exist.getBakeSearchVoGetStoreSelectList()))
            for (BakeSearchVo bsvGetStoreOp : getStoreOptions)
                for (BakeSearchVo bsvSelect : exist.getBakeSearchVoGetStoreSelectList())
                    if (bsvGetStoreOp.getKeyWord().equals(bsvSelect.getKeyWord())) {
                        bsvGetStoreOp.setSelect(true);
                        break;
                    }

        if (ListUtils.isNotEmpty(exist.getBakeSearchVoOrderStoreList()))
            for (BakeSearchVo bsvOrderStoreOp : orderStoreOptions)
                for (BakeSearchVo bsvSelect : exist.getBakeSearchVoOrderStoreList())
                    if (bsvOrderStoreOp.getKeyWord().equals(bsvSelect.getKeyWord())) {
                        bsvOrderStoreOp.setSelect(true);
                        break;
                    }
    }

    /**
     * 加载筛选数据
     */
    public void loadSearchData() {
        //1.清空数据
        timeOptions.clear();
        getStoreOptions.clear();
        orderStoreOptions.clear();

        //2.加载待刷新的数据
        for (KitchenOrder order : KitchenManager.orderQueue.getOrdersByStatus(orderAdapter.getCurrentStatus())) {
            // An order without a reservation time adds nothing to the time grid, but it can still
            // add store options.
            if (!TextUtils.isEmpty(order.getReservationTime())) {
                String dateStr = null;
                // The date view is null before createView binds it, and then no date filter
                // applies.
                if (bakeSelectDateTv != null) {
                    dateStr = bakeSelectDateTv.getText().toString();
                }
                // With a date set, an order is used only if its reservation formatted as
                // yyyy-MM-dd equals the date text exactly. Its option label is still MM-dd HH:mm,
                // so orders in the same minute share one option.
                if (!TextUtils.isEmpty(dateStr)) {
                    String orderDateStr = DateUtils.formatDateTime(order.getReservationTimeExt(), "yyyy-MM-dd");
                    if (orderDateStr.equals(dateStr)) {
                        BakeSearchVo bsv = new BakeSearchVo(DateUtils.formatDateTime(order.getReservationTimeExt(), "MM-dd HH:mm"));
                        // contains relies on BakeSearchVo.equals to skip a label that was already
                        // added.
                        if (!timeOptions.contains(bsv)) {
                            timeOptions.add(bsv);
                        }
                    }
                } else {
                    String orderDateStr = DateUtils.formatDateTime(order.getReservationTimeExt(), "MM-dd HH:mm");
                    BakeSearchVo bsv = new BakeSearchVo(orderDateStr);
                    if (!timeOptions.contains(bsv)) {
                        timeOptions.add(bsv);
                    }
                }
                // The list is sorted again after each order that has a reservation. A zero-padded
                // MM-dd HH:mm label compares as text in time order within one year, for example
                // 03-05 09:00 before 03-05 14:30.
                Collections.sort(timeOptions, new Comparator<BakeSearchVo>() {
                    @Override
                    public int compare(BakeSearchVo item0, BakeSearchVo item1) {
                        if (item0 == null || item1 == null) {
                            return 0;
                        }
                        return item0.getKeyWord().compareTo(item1.getKeyWord());
                    }
                });
            }
            // Store options are not sorted, so they keep the order in which each name first
            // appears in the queue.
            if (!TextUtils.isEmpty(order.getPickupStoreName())) {
                BakeSearchVo bsv = new BakeSearchVo(order.getPickupStoreName());
                if (!getStoreOptions.contains(bsv)) {
                    getStoreOptions.add(bsv);
                }
            }
            if (!TextUtils.isEmpty(order.getStoreName())) {
                BakeSearchVo bsv = new BakeSearchVo(order.getStoreName());
                if (!orderStoreOptions.contains(bsv)) {
                    orderStoreOptions.add(bsv);
                }
            }
        }
    }
}
