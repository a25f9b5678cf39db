/*
 * Runs the production home screen: it shows orders in a grid, filters them by reservation date and
 * time, and reacts to service and order events. initViews creates the API client and registers for
 * bus events. initListeners posts the main setup, which builds the order adapter, sizes the grid,
 * builds the time list and installs a new shared OrderHandler. Several paths, including onResume,
 * the bus handler and the auto-receive timer, work through orderAdapter, which is null until that
 * posted setup runs. onDestroy stops the handler's pending messages and the timer.
 */
package com.torvovan;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import butterknife.Bind;
import butterknife.OnClick;

import com.torvovan.bake.R;
import com.torvovan.common.adapter.ItemListAdapter;
import com.torvovan.common.adapter.holder.ItemViewHolder;
import com.torvovan.log2.PrintLog;
import com.torvovan.db.OrderManager;
import com.torvovan.log.Logger;
import com.torvovan.log.ToastUtil;
import com.torvovan.manager.KitchenManager;
import com.torvovan.manager.KitchenSettings;
import com.torvovan.manager.ManagerApp;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.order.OrderHandler;
import com.torvovan.otto.BakeMainEvent;
import com.torvovan.setting.SettingActivity;
import com.torvovan.sync.StockFlowCompensator;
import com.torvovan.util.ClickUtils;
import com.torvovan.util.DateUtils;
import com.torvovan.util.DisplayUtil;
import com.torvovan.util.ListUtils;
import com.torvovan.view.activity.AccountPopup;
import com.torvovan.view.activity.BaseActivity;
import com.torvovan.view.activity.KitchenApiClient;
import com.torvovan.view.dialog.DialogBuyService;
import com.torvovan.view.dialog.DialogLoginTip;
import com.torvovan.vo.BakeSearch;
import com.torvovan.vo.BakeSearchVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 制作管理首页
 */
public class MainBakeActivity extends BaseActivity {
    @Bind(R.id.run_type_str_tv)
    TextView runTypeStrTv;
    @Bind(R.id.setting_tv)
    TextView settingTv;
    @Bind(R.id.account_tv)
    TextView accountTv;
    @Bind(R.id.order_rv)
    RecyclerView orderRv;
    @Bind(R.id.count_tv)
    TextView countTv;

    @Bind(R.id.search_close_iv)
    ImageView searchCloseIv;
    @Bind(R.id.order_search_ll)
    LinearLayout orderSearchLl;
    @Bind(R.id.bake_order_search_panel_ll)
    LinearLayout bakeOrderSearchPanelLl;

    @Bind(R.id.new_order_fl)
    FrameLayout newOrderFl;
    @Bind(R.id.new_order_tv)
    TextView newOrderTv;
    @Bind(R.id.new_order_count_tv)
    TextView newOrderCountTv;
    @Bind(R.id.finish_order_tv)
    TextView finishOrderTv;
    @Bind(R.id.search_date_tv)
    TextView searchDateTv;


    @Bind(R.id.search_time_rv)
    RecyclerView searchTimeRv;
    @Bind(R.id.search_time_ll)
    LinearLayout searchTimeLl;
    @Bind(R.id.del_order_tv)
    TextView delOrderTv;

    @Bind(R.id.remain_expiry_date_ll)
    LinearLayout remainExpiryDateLl;
    @Bind(R.id.remain_expiry_date_tv)
    TextView remainExpiryDateTv;
    @Bind(R.id.renew_tv)
    TextView renewTv;

    /**
     * Created in the posted setup and shared with OrderHandler. It is null before then, which is
     * why onResume and the bus handler check it.
     */
    private BakeOrderAdapter orderAdapter;
    /**
     * Width of one order tile in dp. Each layoutOrderGrid call sets it and passes it to the
     * adapter; it stays 0 until the first layout.
     */
    private int orderItemWidthDp = 0;
    private KitchenApiClient bakeHelper;
    /**
     * The last time filter handed to the adapter, rebuilt from the selected time entries on each
     * click or refresh.
     */
    private BakeSearch bakeSearch;
    private ItemListAdapter<BakeSearchVo> searchTimeAdapter;
    /**
     * refreshSearchTimes replaces this with a fresh list each time, so the click handlers read the
     * field rather than a list captured earlier. Callers clear it first when the previous
     * selection should be dropped.
     */
    private List<BakeSearchVo> searchTimeVos = new ArrayList<>();

    /**
     * 最后一次点回退按钮的时间
     * */
    private long lastBackPressTime = 0;
    /**
     * 订单搜索条件面板处理器
     */
    private OrderBakeSearchProcess orderBakeSearchProcess;

    /**
     * 自动接单定时器
     */
    private ScheduledExecutorService autoReceiveExecutor;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_main_bake);
    }

    private OrderBakeSearchProcess getOrderBakeSearchProcess() {
        // Builds the processor around the search panel and the current adapter, so the posted
        // setup must already have run. Its only caller adds the created view just once, while the
        // panel is still empty.
        return orderBakeSearchProcess == null ? new OrderBakeSearchProcess(activity, bakeOrderSearchPanelLl, orderAdapter) : orderBakeSearchProcess;
    }

    @Override
    protected void initViews() {
        // bakeHelper must exist before the posted setup, which hands it to OrderHandler;
        // getBakeHelper also exposes it.
        bakeHelper = new KitchenApiClient(activity);
        // This registration is what lets onBakeMainEvent receive bus events.
        registerBus();
    }

    @Override
    protected void initListeners() {
        // Deferred to the view's message queue so it runs after the current setup pass. Everything
        // in it depends on orderAdapter, which is created first.
        orderRv.post(new Runnable() {
            @Override
            public void run() {
                showLoginTip();
                // Status 1 orders seed the adapter; refreshSearchTimes below replaces this list.
                ArrayList<KitchenOrder> list = OrderManager.getInstance().getOrdersByStatus(1);
                orderAdapter = new BakeOrderAdapter(activity, list, R.layout.adapter_order_bake_model);
                orderAdapter.bindHeaderViews(orderSearchLl, newOrderTv, newOrderCountTv, finishOrderTv,
                        delOrderTv, searchTimeLl, bakeOrderSearchPanelLl);
                orderAdapter.updateHeader();

                // Subtracts 200 dp from the screen width before counting columns; the tab clicks
                // later lay out the grid with an offset of 0.
                layoutOrderGrid(200);

                orderRv.setAdapter(orderAdapter);

                // Starts with today's date as the filter. If that leaves the adapter empty, the
                // date is cleared and the refresh repeats, which shows every status 1 order
                // unfiltered.
                searchDateTv.setText(DateUtils.getNowDate());
                refreshSearchTimes(true);
                if (!ListUtils.isNotEmpty(orderAdapter.getDataList())) {
                    searchDateTv.setText("");
                    searchTimeVos.clear();
                    refreshSearchTimes(true);
                }

                // Cancels any pending messages on a handler left by an earlier instance before the
                // static reference is replaced, so queued work no longer reaches the old activity
                // and adapter.
                if (KitchenManager.orderHandler != null) {
                    KitchenManager.orderHandler.removeCallbacksAndMessages(null);
                }

                // 初始化 OrderHandler
                KitchenManager.orderHandler = new OrderHandler(
                        (MainBakeActivity) activity,
                        bakeHelper,
                        orderAdapter
                );

                if (KitchenManager.orderHandler != null) {
                    KitchenManager.orderHandler.sendEmptyMessageDelayed(
                            2011,
                            100
                    );
                }

                StockFlowCompensator.getInstance(activity).processPending();
                KitchenManager.sendMessage(10023);

                // 初始化自动接单定时器
                startAutoReceiveTimer();
            }
        });
    }

    private void showLoginTip() {
        // The dialog appears only when no login account is stored; the account click calls this
        // method for the same case.
        if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
            DialogLoginTip dialogLoginTip = DialogLoginTip.newInstance(activity);
            dialogLoginTip.show();
            dialogLoginTip.setTipText(getString(R.string.bake_login_tip));
        }
    }

    /**
     * 布局厨打订单方块
     *
     * @param leftOffSetDp 左移布局间隔
     */
    public void layoutOrderGrid(int leftOffSetDp) {
        Logger.logInfo(activity.getResources().getDisplayMetrics().widthPixels);
        Logger.logInfo(activity.getResources().getDisplayMetrics().xdpi);
        Logger.logInfo("density:" + activity.getResources().getDisplayMetrics().density);

        Logger.logInfo("leftOffSetDp:" + leftOffSetDp);
        // Worked example: a 1280 dp screen with an offset of 200 gives widthDp 1080. 1080/350 =
        // 3.09 rounds half-up to 3 columns, so each tile is 1080/3 = 360 dp.
        int widthDp = DisplayUtil.px2dp(activity, activity.getResources().getDisplayMetrics().widthPixels) - leftOffSetDp;
        Logger.logInfo("widthDp:" + widthDp);
        // At least one column, so a width below 175 dp still lays out the grid.
        BigDecimal bdCount = new BigDecimal(widthDp).divide(new BigDecimal(350), 0, RoundingMode.HALF_UP).max(BigDecimal.ONE);
        Logger.logInfo(bdCount);
        // Integer division drops any remainder: for example, 1100 dp over 3 columns gives 366 dp
        // tiles.
        orderItemWidthDp = widthDp / bdCount.intValue();
        Logger.logInfo("orderItemWidthDp:" + orderItemWidthDp);
        GridLayoutManager gl = new GridLayoutManager(activity, bdCount.intValue());
        orderRv.setLayoutManager(gl);

        // Requires orderAdapter to exist; the callers in this class run only after the posted
        // setup has created it.
        orderAdapter.setItemWidth(orderItemWidthDp);
    }

    public KitchenApiClient getBakeHelper() {
        return bakeHelper;
    }

    /**
     * 刷新预约单搜索时间列表
     * */
    public void refreshSearchTimes(boolean refreshOrder) {
        // Remembers which time entries were selected before the list is rebuilt, so the same
        // keywords can be selected again after the refresh.
        List<BakeSearchVo> selectedSearchVo = new ArrayList<>();
        for (BakeSearchVo bakeSearchVo : searchTimeVos) {
            if (bakeSearchVo.isSelect()) {
                selectedSearchVo.add(bakeSearchVo);
            }
        }

        // Rebuilds the list from status 1 orders. Each order with a reservation time adds one to
        // the entry keyed by its "MM-dd HH:mm" time, and BakeSearchVo equality finds the existing
        // entry. Example: orders at 10:00, 10:00 and 11:30 on the searched date give two entries,
        // with counts 2 and 1.
        searchTimeVos = new ArrayList<>();
        List<KitchenOrder> orders = OrderManager.getInstance().getOrdersByStatus(1);
        List<KitchenOrder> newOrders = new ArrayList<>();
        for (KitchenOrder order : orders) {
            // An order without a reservation time gets no time entry. When a date is set, it is
            // also left out of newOrders.
            if (!TextUtils.isEmpty(order.getReservationTime())) {
                String searchDate = searchDateTv.getText().toString();
                // With a date chosen, only orders reserved on that day count. With no date, every
                // reserved order adds to a time entry.
                if (!TextUtils.isEmpty(searchDate)) {
                    String itemDate = DateUtils.formatDateTime(order.getReservationTimeExt(), "yyyy-MM-dd");
                    if (itemDate.equals(searchDate)) {
                        newOrders.add(order);
                        BakeSearchVo bakeSearchVo = new BakeSearchVo(DateUtils.formatDateTime(order.getReservationTimeExt(), "MM-dd HH:mm"));
                        if (!searchTimeVos.contains(bakeSearchVo)) {
                            bakeSearchVo.setCount(1);
                            searchTimeVos.add(bakeSearchVo);
                        } else {
                            BakeSearchVo exBakeSearchVo = searchTimeVos.get(searchTimeVos.indexOf(bakeSearchVo));
                            exBakeSearchVo.setCount(exBakeSearchVo.getCount() + 1);
                        }
                    }
                } else {
                    BakeSearchVo bakeSearchVo = new BakeSearchVo(DateUtils.formatDateTime(order.getReservationTimeExt(), "MM-dd HH:mm"));
                    if (!searchTimeVos.contains(bakeSearchVo)) {
                        bakeSearchVo.setCount(1);
                        searchTimeVos.add(bakeSearchVo);
                    } else {
                        BakeSearchVo exBakeSearchVo = searchTimeVos.get(searchTimeVos.indexOf(bakeSearchVo));
                        exBakeSearchVo.setCount(exBakeSearchVo.getCount() + 1);
                    }
                }

                // Sorts by the keyword string. Because the keyword is zero-padded "MM-dd HH:mm",
                // string order matches time order within one year.
                Collections.sort(searchTimeVos, new Comparator<BakeSearchVo>() {
                    @Override
                    public int compare(BakeSearchVo o1, BakeSearchVo o2) {
                        if (o1 == null || o2 == null)
                            return 0;
                        return o1.getKeyWord().compareTo(o2.getKeyWord());
                    }
                });

            }
        }

        // Rebuilt on every refresh. Each row shows the time followed by its count, for example
        // "MM-dd 10:00 (2)".
        searchTimeAdapter = new ItemListAdapter<BakeSearchVo>(activity, searchTimeVos, R.layout.adapter_main_search_time) {
            @Override
            protected void bindViewHolder(ItemViewHolder holder, BakeSearchVo item, int pos) {
                holder.setText(R.id.time_tv, item.getKeyWord() + " (" + item.getCount() + ")");//时间文本
                holder.setSelected(R.id.time_tv, item.isSelect());
                holder.setOnClickListener(R.id.time_tv, new View.OnClickListener() {
                    //时间点击选择事件
                    @Override
                    public void onClick(View view) {
                        // Toggles the tapped entry and clears all others, so at most one time is
                        // selected. Tapping the selected entry again leaves none selected.
                        item.setSelect(!item.isSelect());
                        for (BakeSearchVo bakeSearchVo : searchTimeVos) {
                            if (!bakeSearchVo.equals(item)) {
                                bakeSearchVo.setSelect(false);
                            }
                        }
                        searchTimeAdapter.notifyDataChanged();

                        List<BakeSearchVo> searchVos = new ArrayList<>();
                        for (BakeSearchVo bakeSearchVo : searchTimeVos) {
                            if (bakeSearchVo.isSelect()) {
                                searchVos.add(bakeSearchVo);
                            }
                        }

                        // An empty selection passes null to the adapter; otherwise the single
                        // selected entry is wrapped in a BakeSearch.
                        if (searchVos.isEmpty()) {//没有搜索时间
                            orderAdapter.applySearch(null);
                        } else {
                            bakeSearch = new BakeSearch(searchVos);
                            orderAdapter.applySearch(bakeSearch);//搜索订单
                        }
                    }
                });
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        searchTimeRv.setLayoutManager(linearLayoutManager);
        searchTimeRv.setAdapter(searchTimeAdapter);

        // With no date set, the adapter gets every status 1 order; with a date, it gets only that
        // day's reserved orders.
        if (refreshOrder) {
            if (TextUtils.isEmpty(searchDateTv.getText().toString())) {
                orderAdapter.setDataList(orders);
            } else {
                orderAdapter.setDataList(newOrders);
            }
            orderAdapter.notifyDataChanged();

            // Reapplies the earlier selection: the filter is built from the old entries, and
            // entries with matching keywords in the rebuilt list are marked selected so their rows
            // show it.
            if (!selectedSearchVo.isEmpty()) {
                bakeSearch = new BakeSearch(selectedSearchVo);
                orderAdapter.applySearch(bakeSearch);
                //选中搜索时间集合处理
                for (BakeSearchVo searchVo: searchTimeVos) {
                    for (BakeSearchVo vo : selectedSearchVo) {
                        if (vo.getKeyWord().equals(searchVo.getKeyWord())) {
                            searchVo.setSelect(true);
                        }
                    }
                }
                searchTimeAdapter.notifyDataChanged();
            }
        }
    }

    public void updateServiceStatus(String str) {
        // The row is hidden first, so null or empty text leaves the expiry row hidden.
        remainExpiryDateLl.setVisibility(View.GONE);
        if (TextUtils.isEmpty(str)) return;

        remainExpiryDateTv.setText(str);
        renewTv.setText(getString(R.string.renew));
        remainExpiryDateLl.setVisibility(View.VISIBLE);

        // 服务已过期 直接弹窗
        if (str.equals(getString(R.string.service_expired))) {
            // The programmatic click goes through onViewClicked and opens the service purchase
            // dialog at once when the text equals the expired message.
            renewTv.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press, or one more than 2000 ms after the last, only shows a toast and
        // records the time; a second press within 2000 ms exits the app. Example: presses at 0 ms
        // and 1500 ms exit, while presses at 0 ms and 2500 ms just show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.showToastText(activity, getString(R.string.click_again_to_exit));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            ManagerApp.exitApp();
        }
    }

    @Subscribe
    public void onBakeMainEvent(BakeMainEvent event) {
        // Only these two event types are handled; any other type is ignored.
        if (event.getType() == BakeMainEvent.EVENT_TYPE_UPDATE_SERVICE_STATUS) {
            updateServiceStatus(event.getValue());
        } else if (event.getType() == BakeMainEvent.EVENT_TYPE_CLEAR_LOCAL_ORDER) {
            // The adapter is built by the posted setup, so an early event has no list to refresh yet.
            if (orderAdapter != null) {
                orderAdapter.notifyDataChanged();
            }
            KitchenSettings.setLastCrossStorePrintInfoDateTime(null);
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onDestroy() {
        // The handler is static in KitchenManager, so its queued messages would outlive this
        // activity unless they are removed here.
        if (KitchenManager.orderHandler != null) {
            KitchenManager.orderHandler.removeCallbacksAndMessages(null);
        }
        // Cancels the repeating auto-receive check that startAutoReceiveTimer scheduled.
        if (autoReceiveExecutor != null && !autoReceiveExecutor.isShutdown()) {
            autoReceiveExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    @OnClick({R.id.setting_tv, R.id.account_tv, R.id.order_search_ll,
            R.id.new_order_tv, R.id.finish_order_tv, R.id.del_order_tv,
            R.id.search_date_tv, R.id.run_type_str_tv, R.id.renew_tv})
    public void onViewClicked(View view) {
        // Each of the nine clickable views arrives here, and the switch tells them apart by id.
        switch (view.getId()) {
            case R.id.setting_tv:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.account_tv:
                if (TextUtils.isEmpty(KitchenSettings.getLoginAccount())) {
                    showLoginTip();
                } else {
                    AccountPopup accountPopup = AccountPopup.newInstance(activity);
                    accountPopup.bindExpiryDateView(remainExpiryDateLl);
                    accountPopup.showAsDropDown(accountTv);
                }
                break;
            case R.id.order_search_ll:
                bakeOrderSearchPanelLl.setVisibility(View.VISIBLE);
                // The panel content is created only while the panel has no children, so repeat
                // clicks just show the view created earlier.
                if (bakeOrderSearchPanelLl.getChildCount() <= 0) {
                    bakeOrderSearchPanelLl.addView(getOrderBakeSearchProcess().createView());
                }
                break;
            case R.id.new_order_tv:
                // Fast repeat taps are ignored. Otherwise the grid is laid out again with no
                // offset and the adapter switches to status 0; the next two tabs use 2 and 3.
                if (ClickUtils.isFastClick()) return;
                layoutOrderGrid(0);
                orderAdapter.switchStatus(0);
                break;
            case R.id.finish_order_tv:
                if (ClickUtils.isFastClick()) return;
                layoutOrderGrid(0);
                orderAdapter.switchStatus(2);
                break;
            case R.id.del_order_tv:
                if (ClickUtils.isFastClick()) return;
                layoutOrderGrid(0);
                orderAdapter.switchStatus(3);
                break;
            case R.id.search_date_tv:
                // Both callbacks clear the time list before refreshing, so any time selection is
                // dropped. Picking a date filters to that day, and the dismiss callback clears the
                // date so all orders show.
                DateUtils.showDatePicker(activity, searchDateTv, getString(R.string.all_the_date_str),
                        new DateUtils.DatePickCallback() {
                            @Override
                            public void onDatePicked(String result) {
                                searchTimeVos.clear();
                                refreshSearchTimes(true);
                            }
                        },
                        new DateUtils.DateDismissListener() {
                            @Override
                            public void onDismiss() {
                                searchDateTv.setText("");
                                searchTimeVos.clear();
                                refreshSearchTimes(true);
                            }
                        });
                break;
            case R.id.renew_tv:// 续费
                DialogBuyService.newInstance(activity).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 检查自动接单状态，更新新订单入口的显示
        if (KitchenSettings.isAutoReceiveOrder()) {
            // With auto-receive on, the new-order entry is hidden and the adapter moves to status
            // 1. The null check covers a resume that happens before the posted setup has built the
            // adapter.
            newOrderFl.setVisibility(View.GONE);
            if (orderAdapter != null) {
                orderAdapter.switchStatus(1);
            }
        } else {
            newOrderFl.setVisibility(View.VISIBLE);
        }
    }

    private void startAutoReceiveTimer() {
        // Each call creates a new single-thread executor; onDestroy shuts down the one held in
        // this field.
        autoReceiveExecutor = Executors.newSingleThreadScheduledExecutor();
        autoReceiveExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer thread only schedules the work; the setting check and the
                        // adapter call run on the UI thread.
                        if (KitchenSettings.isAutoReceiveOrder()) {
                            // 获取未接单订单
                            List<KitchenOrder> pendingOrders = KitchenManager.orderQueue.getOrdersByStatus(0);
                            if (ListUtils.isNotEmpty(pendingOrders)) {
                                PrintLog.write("未接单数：" + pendingOrders.size());
                                // Each tick hands at most one pending order, the first in the
                                // queue, to the adapter. The timer is started in the posted setup
                                // after orderAdapter is assigned, so the adapter is set here.
                                KitchenOrder order = pendingOrders.get(0);
                                orderAdapter.receiveOrder(order);
                                String logMsg = activity.getString(R.string.auto_receive_error_re_handle_log, order.getOrderDesc());
                                PrintLog.write(logMsg);
                                Logger.printLong(logMsg);
                            }
                        }
                    }
                });
            }
        }, 3, 5, TimeUnit.SECONDS); // 初始延迟3秒，之后每5秒检查一次
    }
}
