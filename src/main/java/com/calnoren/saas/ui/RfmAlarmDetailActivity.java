/*
 * Shows a table of RfmAlarm records for one message. The "id" extra from the starting intent is
 * posted as msgId, and a successful response's JSONArray is turned row by row into RfmAlarm
 * objects. Those objects are appended to dataList, which backs the list adapter. onCreate sets the
 * layout, binds views with ButterKnife and then calls initView, which builds the header and
 * adapter before firing the only request. The swipe layout is wired but never reloads data; it
 * only stops a bottom pull's spinner.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.RfmAlarmDetailAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.RfmAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class RfmAlarmDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{

    private static final String TAG = "RfmAlarmDetailActivity";

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;

    /**
     * Looked up with findViewById in initView rather than bound, so it is null until initView
     * runs.
     */
    private SwipyRefreshLayout swipyrefreshlayout;

    /**
     * Created once in initView and never cleared or replaced; getData only appends to it and then
     * notifies the adapter built from it.
     */
    private List<RfmAlarm> dataList;
    private RfmAlarmDetailAdaptor adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_Customer_loss_activity));
        setContentView(R.layout.activity_rfm_alarm_detail);
        super.onCreate(savedInstanceState);
        // Binding must happen before initView, which calls methods on listView.
        ButterKnife.bind(this);
        initView();
    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        // Called after finish so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    private void initView() {
        setNavTitle("客户流失预警详情");
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                                                   android.R.color.holo_red_light,
                                                   android.R.color.holo_orange_light,
                                                   android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);

        dataList = new ArrayList<>();
        adapter = new RfmAlarmDetailAdaptor(RfmAlarmDetailActivity.this, dataList);

        //添加表头
        View m_tableHeader = LayoutInflater.from(this).inflate(R.layout.list_rfmalarmdetail_item, null);
        m_tableHeader.setBackgroundColor(ContextCompat.getColor(RfmAlarmDetailActivity.this, R.color.listViewHeader));
        listView.addHeaderView(m_tableHeader);

        listView.setAdapter(adapter);
        getDetailData();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // A new Handler built on the main thread delays the check by 500 ms. Only a pull from the
        // bottom has its spinner turned off, and a top pull is left as is. No data is fetched
        // either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RfmAlarmDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            swipyrefreshlayout.setRefreshing(false);
                        }
                    }
                });
            }
        }, 500);
    }

    private void getDetailData(){
        // Null if the intent has no "id" extra; it is still put into the request map.
        String msgId = getIntent().getStringExtra("id");
        // Without network the method returns quietly, so the list stays empty and no message is
        // shown.
        if(!Utils.checkNetWork(RfmAlarmDetailActivity.this)){
            return;
        }

        Map<String, String> rpmap = new TreeMap<String, String>();
        rpmap.put("msgId",msgId);
        HttpUtils.post(Api.ACTION.GETRFMALARMDETAIL, rpmap, new AbstractResult(RfmAlarmDetailActivity.this) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                if (response == null) {
                    return;
                }
                if (response.isResult()) {
                    try {
                        // retData must be a JSONArray; a failed cast or a bad row is caught and
                        // only logged.
                        JSONArray data = (JSONArray) response.getRetData();
                        getData(data);
                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgressDialog();
            }
        });
    }

    private void getData(JSONArray data) throws Exception {
        // A null or empty array changes nothing; for example, three objects append three RfmAlarm
        // rows and trigger one notifyDataSetChanged.
        if(data != null && data.length() > 0){
            for(int i = 0; i< data.length(); i++){
                JSONObject jso = data.getJSONObject(i);
                RfmAlarm vo = new RfmAlarm();
                vo.toObject(jso);
                dataList.add(vo);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
