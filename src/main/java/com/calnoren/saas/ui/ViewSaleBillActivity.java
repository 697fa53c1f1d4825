/*
 * Shows a list backed by four empty SaleBill objects created in initLayout, through the same
 * ViewSaleBillAdaptor used for stored bills, inside a SwipyRefreshLayout. No database, network or
 * intent data is read. A refresh from either edge logs its direction and hides the spinner after
 * DISMISS_TIMEOUT milliseconds without changing the list.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewSaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看销售单
 */
public class ViewSaleBillActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Delay in milliseconds between a refresh gesture and hiding the spinner, here 2000 ms.
     */
    public static final int DISMISS_TIMEOUT = 2000;
    private ListView listView;
    private ViewSaleBillAdaptor adapter;
    private List<SaleBill> saleBills;
    private SwipyRefreshLayout swipyrefreshlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens here, super.onCreate runs before setContentView; initLayout
        // only needs the layout set before its findViewById calls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_salebill);
        initLayout();
    }

    private void initLayout() {
        listView = (ListView) findViewById(R.id.listview);
        saleBills = new ArrayList<SaleBill>();
        saleBills.add(new SaleBill());
        saleBills.add(new SaleBill());
        saleBills.add(new SaleBill());
        saleBills.add(new SaleBill());
        adapter = new ViewSaleBillAdaptor(this,saleBills);
        listView.setAdapter(adapter);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.d("MainActivity", "Refresh triggered at "
                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

        // The Handler is created on the main thread, so the delayed runnable already runs there
        // and runOnUiThread executes it at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipyrefreshlayout.setRefreshing(false);
                    }
                });
            }
        }, DISMISS_TIMEOUT);
    }


}
