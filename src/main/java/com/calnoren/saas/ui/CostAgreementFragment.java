/*
 * Lists cost agreements page by page under a fixed header row. onCreateView creates the service
 * with this fragment, then builds the list and requests page 1. loadedRemoteData takes each
 * returned page, appends it and advances the page counter. Pulling up from the bottom fetches the
 * next page, a pull from the top only stops the spinner, and tapping a row opens
 * CostAgreementActivity for that agreement's id.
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
import com.calnoren.saas.adaptor.ViewCostAgreementAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.service.ViewCostAgreementService;

import java.util.ArrayList;
import java.util.List;

public class CostAgreementFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    private List<CostAgreement> costAgreementList;

    private ListView listView;
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * Next page to request; it starts at 1 and rises only when a non-empty page arrives.
     */
    private int page = 1;
    private View view;

    private ViewCostAgreementAdaptor adapter;
    private CostAgreement costAgreement;
    private Gson gson;
    private Intent intent;
    private int billType;
    private boolean onRefreshing;
    private ViewCostAgreementService service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salebill, container, false);
        // The service must exist before initView runs, because initView ends by calling
        // loadRemoteData.
        initEnv();
        initView();
        return view;
    }

    private void initEnv() {
    	service = new ViewCostAgreementService(this.getContext(), this);
    }

    /**
     * 初始化tab的View
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);

        View header = LayoutInflater.from(mContext).inflate(R.layout.list_viewcostagreement_head, null);
        header.setBackgroundColor(ContextCompat.getColor(mContext, R.color.listViewHeader));
        listView.addHeaderView(header);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position 0 is the header, so data rows map to position minus one; tapping
                // position 3 opens costAgreementList index 2.
                if (position == 0) {
                    return;
                }
                CostAgreement costAgreementBill = costAgreementList.get(position - 1);
                intent = new Intent(mContext, CostAgreementActivity.class);
          
                // The agreement id is passed under the key "lid".
                intent.putExtra("lid", costAgreementBill.getId());
                startActivity(intent);
            }
        });

        costAgreementList = new ArrayList<CostAgreement>();

        adapter = new ViewCostAgreementAdaptor(this.getContext(), costAgreementList);
        listView.setAdapter(adapter);

        // 下拉刷新  
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);

        // Starts from a clean first page before the initial request.
        page = 1;
        costAgreementList.clear();
        loadRemoteData();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Waits 500 ms, then switches to the UI thread before touching the list or the refresh
        // view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a pull from the bottom loads the next page; any other direction
                        // just hides the spinner without reloading.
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
    	// Passes the current page number to the service, which received this fragment in initEnv.
    	service.getBrandServerData(page);
    }

    /**
     * Always stops the spinner first. A null or empty page leaves page unchanged, so the next
     * bottom pull asks for the same page again. Otherwise page advances by one (for example 2 to
     * 3), the rows are appended and the list jumps toward its end.
     */
    public void loadedRemoteData(List<CostAgreement> costAgreements){
    	  swipyrefreshlayout.setRefreshing(false);
          if (costAgreements == null || costAgreements.size() == 0) {
              return;
          } else {
              page++;
          }
          costAgreementList.addAll(costAgreements);
          adapter.notifyDataSetChanged();
          listView.setSelection(listView.getCount());
    }
    
  
}
