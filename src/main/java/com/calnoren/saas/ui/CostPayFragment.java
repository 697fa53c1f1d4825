/*
 * Lists cost payment bills page by page under a header row, reloading from page 1 each time the
 * fragment resumes. initEnv creates the service with this fragment, and initView builds the list
 * and the refresh view without loading anything. onResume clears the rows and requests page 1, and
 * loadedRemoteData appends each non-empty page and advances the counter. Pulling up from the
 * bottom fetches the next page, and tapping a row opens CostPaySummaryActivity for that bill.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewCostPayAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.ViewCostPay;
import com.calnoren.saas.service.ViewCostPayService;

import java.util.ArrayList;
import java.util.List;

public class CostPayFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    private List<ViewCostPay> costPayBills;

    private ListView listView;
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * Next page to request; it is reset to 1 on each resume and advanced only by a non-empty page.
     */
    private int page = 1;
    private View view;

    private ViewCostPayAdaptor adapter;
    private ViewCostPay costPayBill;
    private Gson gson;
    private Intent intent;

    private boolean onRefreshing;
    private ViewCostPayService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salebill, container, false);
        // initEnv must run before initView so the service exists by the time onResume first loads
        // data.
        initEnv();
        initView();
        return view;
    }

    private void initEnv() {
    	service = new ViewCostPayService(this.getContext(), this);
    }

    /**
     * 初始化tab的View
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);

        View header = LayoutInflater.from(mContext).inflate(R.layout.list_viewcostpay_head, null);
        header.setBackgroundColor(ContextCompat.getColor(mContext, R.color.listViewHeader));
        listView.addHeaderView(header);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the header, so tapping position 2 opens costPayBills index 1.
                if (position == 0) {
                    return;
                }
                ViewCostPay costPayBill = costPayBills.get(position - 1);
                intent = new Intent(mContext, CostPaySummaryActivity.class);
          
                // Passes the bill id as "lid", the cost bill type and intentType -1, and starts
                // the screen for a result with request code 22.
                intent.putExtra("lid", costPayBill.getId());
                intent.putExtra("billType", Constants.BillType.COST.getValue());
                intent.putExtra("intentType", -1);

                startActivityForResult(intent, 22);
            }
        });

        costPayBills = new ArrayList<ViewCostPay>();

        adapter = new ViewCostPayAdaptor(this.getContext(), costPayBills);
        listView.setAdapter(adapter);

        // 下拉刷新  
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    	// Each resume, including the return from the summary screen, starts over at page 1. The
    	// adapter is notified at once, so old rows disappear before the new request completes.
    	page = 1;
        costPayBills.clear();
        adapter.notifyDataSetChanged();

    	loadRemoteData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Waits 500 ms, then runs on the UI thread, because the refresh view and list may only be
        // touched there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a pull from the bottom fetches more; other directions just hide the
                        // spinner.
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            onRefreshing = true;
                            loadRemoteData();
                        } else {
                            swipyrefreshlayout.setRefreshing(false);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * 从远端服务器拉取信息
     *
     */
    private void loadRemoteData() {
    	service.getBrandServerData(page);
    }

    /**
     * Always stops the spinner first. A null or empty page leaves page unchanged, so the next
     * bottom pull retries the same page. Otherwise page advances by one, the bills are appended
     * after the existing rows and the list jumps toward its end.
     */
    public void loadedRemoteData(List<ViewCostPay> costpays){
    	swipyrefreshlayout.setRefreshing(false);
        if (costpays == null || costpays.size() == 0) {
            return;
        } else {
            page++;
        }
        costPayBills.addAll(costpays);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }
    
   
}
