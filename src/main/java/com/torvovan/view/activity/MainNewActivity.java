/*
 * Lists every locally stored order as one text row, using the shared simple-title layout with an
 * empty-state text. initViews builds the adapter over orderRows and fills it once;
 * refreshOrderList can be called again later to reload from the order store.
 */
package com.torvovan.view.activity;

import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovan.bake.R;
import com.torvovan.db.OrderManager;
import com.torvovan.mo.KitchenOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 厨显运行模式：列出本地保存的全部订单。
 */
public class MainNewActivity extends BaseActivity {
    /**
     * The adapter reads this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<String> orderRows = new ArrayList<>();
    private ArrayAdapter<String> orderAdapter;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_simple_title);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.simple_title_tv)).setText(R.string.activity_main_new_title);
        ListView orderLv = findViewById(R.id.simple_list_lv);
        TextView emptyTv = findViewById(R.id.simple_empty_tv);
        emptyTv.setText(R.string.activity_main_new_empty);
        orderLv.setEmptyView(emptyTv);
        orderAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, orderRows);
        orderLv.setAdapter(orderAdapter);
        refreshOrderList();
    }

    /**
     * 重新读取本地订单并刷新列表
     */
    public void refreshOrderList() {
        // Before initViews has run there is no adapter yet, so a refresh is skipped.
        if (orderAdapter == null) {
            return;
        }
        orderRows.clear();
        List<KitchenOrder> orders = OrderManager.getInstance().queryOrders(null, null);
        if (orders != null) {
            for (KitchenOrder order : orders) {
                // The order description when there is one, else the manual order number.
                String row = TextUtils.isEmpty(order.getOrderDesc()) ? order.getAppointmentOrderNO() : order.getOrderDesc();
                // A null row becomes "" so each order still gets its own line.
                orderRows.add(row == null ? "" : row);
            }
        }
        orderAdapter.notifyDataSetChanged();
    }
}
