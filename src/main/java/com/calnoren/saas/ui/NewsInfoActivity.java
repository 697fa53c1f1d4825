package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.NewsInfoAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.DAOUtil;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.NewsInfoDao;
import com.calnoren.saas.pojo.server.NewsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsInfoActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * SharedPreferences key holding the "lasttime" value returned by the last successful sync.
     */
    public static final String LAST_SYNC_TIME_NEWSINFO = "last_sync_time_newsinfo";
    /**
     * Negative so that getDate goes back in time when no sync time has been saved yet.
     */
    private static final int DAYS = -30;// 30天
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.listView)
    ListView listView;
    private List<NewsInfo> dataList;
    private NewsInfoAdaptor adapter;
    private SwipyRefreshLayout swipyrefreshlayout;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Next local page to load, starting at 1. loadLocalData advances it only after it has loaded a
     * page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsinfo);
        super.onCreate(savedInstanceState);
        new NewsInfoActivity$$ViewBinder<NewsInfoActivity>().bind(Finder.ACTIVITY, this, this);
        initView();
    }

    private void initView() {
        setNavTitle(R.string.text_newinfo);

        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        dataList = new ArrayList<>();
        adapter = new NewsInfoAdaptor(this, dataList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so position indexes dataList directly.
                NewsInfo info = dataList.get(position);
                Intent intent = new Intent(NewsInfoActivity.this, NewsInfoDetailActivity.class);
                intent.putExtra("id", info.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        listView.setAdapter(adapter);

        getNewsInfoData();
    }

    private NewsInfoDao getNewsInfoDao() {
        return DAOUtil.getDaoSession(this).getNewsInfoDao();
    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top loads another local page, and it does so 2000 ms after the
        // gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            loadLocalData();
                        }
                    }
                });
            }
        }, 2000);
    }

    // 获取消息
    private void getNewsInfoData() {
        // 加载本地的
        loadLocalData();
        if (Utils.checkNetWork(this)) {
            Map<String, String> params = new TreeMap<String, String>();
            // The first sync asks for everything since 30 days before now.
            String lastTime = SharedPreferenceUtil.getString(this, LAST_SYNC_TIME_NEWSINFO, getDate());
            params.put("lastTime", lastTime);
            HttpUtils.post(HttpUtils.ACTION.GETNEWSINFOMESSAGE, params, new AbstractResult(this) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if (result != null && result.isResult()) {
                        try {
                            JSONObject obj = (JSONObject) result.getRetData();
                            // The server's time is read first but stored only after insertData
                            // returns without throwing. A JSON error therefore leaves the saved
                            // time as it was.
                            String resDate = obj.getString("lasttime");
                            insertData(obj);
                            SharedPreferenceUtil.putString(NewsInfoActivity.this, LAST_SYNC_TIME_NEWSINFO, resDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns now minus 30 days, formatted as "yyyy-MM-dd HH:mm:ss".
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, DAYS);
        return sdf.format(calendar.getTime());
    }

    /**
     * A missing "msgList" key throws, and the caller's catch handles it. An empty array writes
     * nothing and does not reload the list.
     */
    private void insertData(JSONObject obj) throws Exception {
        JSONArray updateArr = obj.getJSONArray("msgList");
        if (updateArr != null && updateArr.length() > 0) {
            List<NewsInfo> lists = new ArrayList<>();
            for (int i = 0; i < updateArr.length(); i++) {
                JSONObject o = updateArr.getJSONObject(i);
                NewsInfo newsInfo = new NewsInfo();
                newsInfo.toObject(o);
                // updateTime is the local time of receipt, not a server value.
                newsInfo.setUpdateTime(Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                lists.add(newsInfo);
            }

            try {
                // insertOrReplace means a message the server sends again overwrites its stored row
                // instead of adding a duplicate.
                getNewsInfoDao().insertOrReplaceInTx(lists);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // Resets to page 1 so that the list is rebuilt from scratch after new rows arrive.
            firstLoad();
        }
    }

    private void firstLoad() {
        page = 1;
        dataList.clear();
        loadLocalData();
    }

    // 加载本地数据
    private void loadLocalData() {
        // Page 1 replaces the list. Later pages are added on top of the rows already shown.
        if (page == 1) {
            dataList.clear();
        }
        int totalRecord = (int) getNewsInfoDao().count();
        int pageSize = 10;
        // Ceiling division. For example, 25 rows give (25+9)/10 = 3 pages. With 0 rows there are 0
        // pages, so only the spinner is stopped.
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            swipyrefreshlayout.setRefreshing(false);
        } else {
            List<NewsInfo> list = getNewsInfoDao().loadList(page, pageSize);
            for (NewsInfo news : list) {
                if (StringUtils.isNotEmpty(news.getContent())) {
                    // Strips HTML tags and "&nbsp;" so the preview shows plain text.
                    String content = news.getContent().replaceAll("</?[^<]+>", "");
                    content = content.replaceAll("&nbsp;", "");
                    // Text longer than 100 characters keeps its first 99 characters plus "...".
                    // For example, 150 characters become 102, while exactly 100 characters are
                    // kept whole.
                    if (content.length() > 100) {
                        news.setShrotContent(content.substring(0, 99) + "...");
                    } else {
                        news.setShrotContent(content);
                    }
                    // Full content is blanked on the list copy. The detail screen is opened by id.
                    news.setContent("");
                }
            }
            // Each page is reversed and put at the front of dataList, so later pages sit above
            // earlier ones.
            Collections.reverse(list);
            dataList.addAll(0, list);
            adapter.notifyDataSetChanged();
            swipyrefreshlayout.setRefreshing(false);
            if (page == 1) {
                // Only the first page scrolls to the end of the list. Later pages keep the current
                // scroll position.
                listView.setSelection(listView.getCount());
            }
            page++;
        }
    }

}
