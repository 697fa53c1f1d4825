/*
 * Lets the signed-in user pick report entries and saves the picks per username in shared
 * preferences. initView builds the list from the reports known to AllRights that also appear in
 * the user's report rights, restores the saved id list to mark selections, and installs a click
 * handler that toggles an item. Each toggle updates the selecteds map the adapter reads, edits
 * dataTags, and rewrites the whole JSON list through saveJson. selecteds and dataTags are kept in
 * step by report id.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectReportsAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.dao.RightDao;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportSettingActivity extends BaseActivity {
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;
    private SelectReportsAdaptor adaptor;
    // 持久化的数据
    private List<Integer> dataTags = new ArrayList<>();
    // 是否选中的标志
    private Map<Integer, Boolean> selecteds;
    // 用于序列化的数据
    private Gson gson = new Gson();
    /**
     * Holds only beans added during this visit; it starts empty and is not loaded from
     * preferences, unlike dataTags.
     */
    private List<RightBean> datas; // 当前选中的数据
    private RightDao rightDao;

    /**
     * Holds RightBean items but is typed as a list of Object, so the click handler casts adapter
     * items back to RightBean.
     */
    private List<Object> dataList = new ArrayList<>(); //listView中展示的数据列表


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("我的报表设置");
        setContentView(R.layout.activity_report_setting);
        super.onCreate(savedInstanceState);
        // Created before initView, which fills it from preferences and hands the same map to the
        // adapter.
        selecteds = new HashMap<>();
        ButterKnife.bind(this);
        datas = new ArrayList<>();
        initView();
    }

    private void initView() {
        setNavTitle(R.string.menu_settings);
        backUp.setVisibility(View.VISIBLE);
        rightDao = DaoSessionUtil.getDaoSession().getRightDao();

        User user = AppCache.getInstance().getUser();
        List<RightBean> reportsRights = AllRights.getInstance().getAllReportsRight();
        List<RightBean> sourceList = new ArrayList<>();
        // With no user or no user id the source list stays empty, so nothing is listed and no
        // click can reach saveJson.
        if (user != null && user.getId() != null) {
            sourceList = AllRights.getInstance().getReportRights();
        }
        if (sourceList != null && sourceList.size() > 0) {
            // Keeps the order of getAllReportsRight and drops reports absent from the role rights:
            // all reports [1,2,3] with role rights [3,1] list 1 then 3; break stops at the first
            // id match so each report is added at most once.
            for (RightBean rightBean : reportsRights) {  // 遍历开发中的权限
                for (RightBean right : sourceList) {
                    if (rightBean.getId().equals(right.getId())) {  // 遍历角色中的权限
                        dataList.add(rightBean);
                        break;
                    }
                }
            }
        }

        // The preference key is the username followed by "select_reports", e.g. username u1 reads
        // "u1select_reports"; with no user the string is empty and nothing is restored.
        String datasStr = user == null ? "" : SharedPreferenceUtil.getString(MainApplication.getContext(), user.getUsername() + "select_reports", "");
        if (!StringUtils.isEmpty(datasStr)) {
            // The stored value is a JSON array of ids such as "[3,7]", which replaces the empty
            // dataTags list and marks ids 3 and 7 selected; saved ids that are no longer listed
            // stay in dataTags.
            dataTags = gson.fromJson(datasStr, new TypeToken<List<Integer>>() {
            }.getType());
            for (Integer tag : dataTags) {
                selecteds.put(tag, true);
            }
        }

        adaptor = new SelectReportsAdaptor(this, dataList);
        adaptor.setSelecteds(selecteds);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RightBean rightBean = (RightBean) adaptor.getItem(position);
                // A missing map entry counts as unselected, so the first tap on an item never
                // toggled before selects it.
                if (selecteds.get(rightBean.getId()) != null && selecteds.get(rightBean.getId())) {
                    selecteds.put(rightBean.getId(), false);
                    removeSharedPreference(rightBean.getId());
                } else {
                    selecteds.put(rightBean.getId(), true);
                    addSharedPreference(rightBean);
                }
                // Redraw so the adapter shows the changed selecteds map it shares with this
                // activity.
                adaptor.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.navbar_back_btn)
    public void back() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * 添加到持久化中
     */
    private void addSharedPreference(RightBean oRight) {
        // Appends without checking for duplicates; the toggle only calls this when the item was
        // not selected.
        datas.add(oRight);
        this.dataTags.add(oRight.getId());
        saveJson();
    }

    /**
     * 保存到SharedPreference
     */
    private void saveJson() {
        // Always writes the whole list, e.g. "[3,7]" after 7 is added to [3].
        String s = gson.toJson(dataTags);
        SharedPreferenceUtil.putString(this,
                AppCache.getInstance().getUser().getUsername() + "select_reports", s);
    }

    /**
     * 从持久化中移除
     */
    private void removeSharedPreference(Integer tag) {
        // Removes every bean with this id from datas, not just the first.
        for (Iterator<RightBean> iterator = datas.iterator(); iterator
                .hasNext(); ) {
            RightBean model = iterator.next();
            if (tag.equals(model.getId())) {
                iterator.remove();
            }
        }

        // remove(Object) drops the first matching id, so [3,7] becomes [3]; tag is an Integer, so
        // this is not removal by index.
        this.dataTags.remove(tag);
        saveJson();
    }

}
