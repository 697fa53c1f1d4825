/*
 * Shows the detail list for one alert message, identified by the id extra and titled by the title
 * extra. On creation it adds a styled header row. Then, if the network is up, it posts the id to
 * the server under a progress dialog and appends each msgList entry to the adapter's list. The
 * refresh layout only animates and never reloads data.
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
import com.calnoren.saas.adaptor.WarningAlertDetailAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.server.WarningAlertDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

// 预警详情
public class WarningAlertDetailActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener{

    private static final String TAG = "WarningAlertDetailActivity";
    // 顶部返回按钮 Button
    @BindView(R.id.navbar_back_btn)
    View backUp;
    // 内容列表
    @BindView(R.id.listView)
    ListView listView;
    /**
     * Adapter's backing list; getData appends to it and nothing clears it.
     */
    private List<WarningAlertDetail> dataList;
    private WarningAlertDetailAdaptor adapter;
    private SwipyRefreshLayout swipyrefreshlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_warningalertdetail);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The title extra names both the nav bar and the analytics page.
        String title = getIntent().getStringExtra("title");
        setNavTitle(title);
        setmNameForMobclickAgent(title);

        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        // 多个颜色循环变化的进度条
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        swipyrefreshlayout.setOnRefreshListener(this);

        dataList = new ArrayList<>();
        adapter = new WarningAlertDetailAdaptor(this, dataList);
        // A copy of the row layout, painted with the header color, is placed above the rows as a
        // header.
        View contentView = LayoutInflater.from(this).inflate(R.layout.list_warningalertdetail_item, null);
        contentView.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
        // Added before setAdapter, as older Android versions require for header views.
        listView.addHeaderView(contentView);
        listView.setAdapter(adapter);

        getDetailData();
    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Nothing is reloaded; 500 ms after a bottom pull the spinner is stopped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            swipyrefreshlayout.setRefreshing(false);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * 获取详情数据
     */
    private void getDetailData() {

        // The id is the uuid that WarningAlertActivity passed as a string; when offline, the
        // method returns before any request and only the header shows.
        String id = getIntent().getStringExtra("id");

        if (!Utils.checkNetWork(this)) {
            return;
        }

        Map<String, String> paramMap = new TreeMap<>();
        paramMap.put("msgid", id);
        // 请求服务器端
        HttpUtils.post(Api.ACTION.GETMESSAGESTOCKWARNLIST, paramMap,
                new AbstractResult(this) {

                    // The progress dialog shown here is dismissed in onAfter.
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showProgressDialog();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(ResultRsp response) {
                        // A null response or a failed result leaves the list empty; parse or cast
                        // errors are only logged.
                        if (response == null) {
                            return;
                        }
                        if (response.isResult()) {
                            // 如果成功
                            try {
                                JSONObject object = (JSONObject) response.getRetData();
                                getData(object);
                            } catch (Exception ex) {
                                Log.e(TAG, "error = " + ex.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Appends one WarningAlertDetail per msgList entry via toObject and refreshes the adapter; an
     * empty array changes nothing, and a missing one throws to onResponse's catch.
     */
    private void getData(JSONObject object) throws Exception {
        JSONArray retData =  object.getJSONArray("msgList");
        if (retData != null && retData.length() > 0) {
            for (int i = 0; i < retData.length(); i++) {
                JSONObject js =  retData.getJSONObject(i);
                WarningAlertDetail warningAlertDetail = new WarningAlertDetail();
                warningAlertDetail.toObject(js);
                dataList.add(warningAlertDetail);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
