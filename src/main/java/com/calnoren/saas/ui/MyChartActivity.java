package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ChartAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.chart.ChartServiceCache;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.pojo.ChartConfig;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;

import java.util.ArrayList;
import java.util.List;

public class MyChartActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;
    private Gson gson = new Gson();
    private List<ChartConfig> dataList;
    private ChartAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("我的报表");
        setContentView(R.layout.activity_my_chart);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataList.clear();
        adaptor.notifyDataSetChanged();
        User currentUser = AppCache.getInstance().getUser();
        if (null == currentUser) {
            return;
        }
        String json =
                SharedPreferenceUtil.getString(MainApplication.getContext(), currentUser.getUsername() + "select_reports", "");
        List<Integer> reports = gson.fromJson(json, new TypeToken<List<Integer>>() {
        }.getType());
        if (reports != null && reports.size() > 0) {
            User user = AppCache.getInstance().getUser();
            if (null == user || null == user.getId()) {
                //没有保存用户信息到本地, 重启一下应用吧。
                return;
            }
            List<RightBean> showRights = AllRights.getInstance().getReportRights();
            List<Integer> legalRights = new ArrayList<>();
            if (null != showRights && showRights.size() > 0) {
                for (Integer report : reports) {
                    for (RightBean right : showRights) {
                        if (right.getId().equals(report)) {
                            legalRights.add(report);
                            break;
                        }
                    }
                }
            }
            List<RightBean> rights = AllRights.getInstance().getAllReportsRight();
            if (legalRights.size() > 0) {
                for (Integer report : legalRights) {
                    ChartConfig config = new ChartConfig();
                    config.setNo(String.valueOf(report));
                    for (RightBean bean : rights) {
                        if (bean.getId().equals(report)) {
                            config.setActivityClass(bean.getTargetActivity());
                            break;
                        }
                    }
                    config.setLayoutId(ChartServiceCache.getLayoutIdMap().get(report));
                    dataList.add(config);
                }
                adaptor.notifyDataSetChanged();
            }
        }

    }

    private void initView() {
        dataList = new ArrayList<>();
        adaptor = new ChartAdaptor(this, dataList);
        listView.setAdapter(adaptor);
        ChartServiceCache.initMap(adaptor);
        setNavTitle(R.string.text_report);
        backUp.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        setRightMore(R.drawable.icon_add);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSetting();
            }
        });
    }

    private void goSetting() {
        Intent intent = new Intent(this, ReportSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChartConfig bean = dataList.get(position);
        if (null != bean.getActivityClass()) {
            startActivity(new Intent(this, bean.getActivityClass()));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @OnClick(R.id.navbar_back_btn)
    public void back() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChartServiceCache.clear();
    }
}
