/*
 * Shows alert messages in a paged list that grows upward as older pages are pulled in. With no
 * CHANNEL_ID extra, it first shows rows from the local WarningAlertDao table. It then syncs
 * messages newer than the last saved sync time from the server, stores them and reloads from page
 * one. With a channel id, it pages the server's category list directly, converts each item to a
 * WarningAlert, and marks the category read after the first page. Both paths share dataList, the
 * adapter and the page counter, and a top pull on the refresh layout fetches the next page.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.WarningAlertAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.dao.WarningAlertDao;
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.pojo.server.WarningAlert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 预警消息列表
public class WarningAlertActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * SharedPreferences key holding the server's lasttime from the last successful sync; it
     * becomes the lastTime sent on the next request.
     */
    public static final String LAST_SYNC_TIME_WARNINGALERT = "last_sync_time_warningalert";
    /**
     * Intent extra with the message category id; when absent it reads as -1, which selects the
     * local-database path.
     */
    public static final String CHANNEL_ID = "channel_id";
    private static final String TAG = "WarningAlertActivity";
    // 保留30天
    private static final int DAYS = -30;
    /**
     * Rows per page, used both for the local query and for the server's limit parameter.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Category id from the intent, or -1; it also decides the alarm type given to converted server
     * items (8 and 10).
     */
    int channelId;
    // 顶部返回按钮 Button
    @BindView(R.id.navbar_back_btn)
    View backUp;
    // 内容列表
    @BindView(R.id.listView)
    ListView listView;
    /**
     * Backing list of the adapter; new pages are inserted at index 0, so the last loaded page sits
     * at the top.
     */
    private List<WarningAlert> dataList;
    private WarningAlertAdaptor adapter;
    private SwipyRefreshLayout swipyrefreshlayout;
    /**
     * Formats the default sync start time, in the same pattern insertData uses for record dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 1-based number of the next page to load; a successful local load or any server response
     * advances it, and firstLoad resets it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_notice));
        setContentView(R.layout.activity_warningalert);
        super.onCreate(savedInstanceState);
        // Bound after setContentView because the binding looks views up in the window's decor
        // view.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setNavTitle(R.string.text_notice);
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);

        // 多个颜色循环变化的进度条
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        swipyrefreshlayout.setOnRefreshListener(this);

        dataList = new ArrayList<>();
        adapter = new WarningAlertAdaptor(this, dataList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header view, so position indexes dataList directly. Type 2 opens
                // WarningAlertDetailActivity with the uuid and title, type 3 opens
                // RfmAlarmDetailActivity with the uuid only, and any other type ignores the tap.
                WarningAlert warningAlert = dataList.get(position);
                if (warningAlert.getAlarmType() == 2) {
                    // 跳转到详细告警记录
                    Intent intent = new Intent(WarningAlertActivity.this, WarningAlertDetailActivity.class);
                    intent.putExtra("id", String.valueOf(warningAlert.getUuid()));
                    intent.putExtra("title", warningAlert.getTitle());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (warningAlert.getAlarmType() == 3) {
                    Intent intent = new Intent(WarningAlertActivity.this, RfmAlarmDetailActivity.class);
                    intent.putExtra("id", String.valueOf(warningAlert.getUuid()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        listView.setAdapter(adapter);

        // Reads -1 when the extra is missing, which picks the local cache and sync path below.
        channelId = getIntent().getIntExtra(CHANNEL_ID, -1);

        if (channelId != -1) {
            // 按消息分类从服务器获取
            getAllWarnings(false);
        } else {
            // 获取预警信息
            getWarningAlertData();
        }

    }

    /**
     * Closes the screen with the slide-right exit animation; the view binding routes back-button
     * clicks here.
     */
    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Gives the system back key the same exit animation as the nav bar back button.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top loads the next page, two seconds after the gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A bottom pull starts nothing here; the server path passes refresh=true
                        // so its response or failure handler stops the spinner.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            if (channelId != -1) {
                                // 按消息分类从服务器获取
                                getAllWarnings(true);
                            } else {
                                // 重新获取本地数据
                                loadLocalData();
                            }
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * Looks up the DAO from the shared session on every call.
     */
    private WarningAlertDao getWarningAlertDao() {
        return DaoSessionUtil.getDaoSession().getWarningAlertDao();
    }

    // 获取预警数据
    private void getWarningAlertData() {
        // Stored rows are shown first, so the screen fills even when offline or when the request
        // fails.
        loadLocalData();
        if (!Utils.checkNetWork(this)) {
            return;
        }

        Map<String, String> paramMap = new TreeMap<>();
        // Sends the stored sync time, or, when no key is saved, getDate()'s value: the current
        // time moved back 30 days.
        paramMap.put("lastTime", SharedPreferenceUtil.getString(this, LAST_SYNC_TIME_WARNINGALERT, getDate()));
        // 请求服务器端
        HttpUtils.post(Api.ACTION.GETALARMMESSAGE, paramMap, new AbstractResult(this) {
            @Override
            public void onResponse(ResultRsp response) {
                if (response == null) {
                    return;
                }
                if (response.isResult()) {
                    // 如果成功
                    try {
                        JSONObject object = (JSONObject) response.getRetData();
                        // lasttime is read before inserting but saved only after insertData
                        // returns, so a missing or malformed msgList leaves the old sync time
                        // stored and the next sync asks for the same range again.
                        String lastTime = object.getString("lasttime");
                        insertData(object);

                        // 将时间放置到SharePreference中
                        SharedPreferenceUtil.putString(WarningAlertActivity.this, LAST_SYNC_TIME_WARNINGALERT, lastTime);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "error = " + ex.getMessage());
                    }
                }
            }

            // Left empty without calling super, so the base class's onBefore does not run for this
            // request.
            @Override
            public void onBefore(Request request) {
            }

        });
    }

    /**
     * Returns the current time shifted by DAYS, that is 30 days back, in sdf's pattern; this is
     * the default start of the sync window.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();
        // 保留30天
        c.add(Calendar.DAY_OF_MONTH, DAYS);
        return sdf.format(c.getTime());
    }

    /**
     * Converts each msgList entry with toObject and stamps recDate from the current time via
     * Utils.parseDate, so one batch shares about the same receive date. An empty msgList changes
     * nothing and skips the reload; a missing one throws to the caller.
     */
    private void insertData(JSONObject object) throws Exception {
        JSONArray retData = object.getJSONArray("msgList");
        if (retData != null && retData.length() > 0) {
            List<WarningAlert> rows = new ArrayList<>();
            for (int i = 0; i < retData.length(); i++) {
                JSONObject js = retData.getJSONObject(i);
                WarningAlert alert = new WarningAlert();
                alert.toObject(js);
                alert.setRecDate(Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                rows.add(alert);
            }
            // insertOrReplaceInTx writes the batch in one transaction, replacing rows with the
            // same key; a failure is only logged and the list is still reloaded below.
            try {
                // 插入新的记录
                getWarningAlertDao().insertOrReplaceInTx(rows);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
            }
            // 重新加载第一页数据
            firstLoad();
        }
    }

    /**
     * 重新加载第一页
     */
    private void firstLoad() {
        // Resets paging so loadLocalData clears the list and rereads from the first page, which
        // now includes the rows just inserted.
        page = 1;
        dataList.clear();
        loadLocalData();
    }

    /**
     * 加载本地数据
     */
    private void loadLocalData() {
        // 清除数据
        if (page == 1) {
            dataList.clear();
        }
        // 查询总的条数
        long count = getWarningAlertDao().count();
        // 向上取整
        int totalPage = ((int) count + PAGE_SIZE - 1)/ PAGE_SIZE;
        // 已经加载到头
        if (page > totalPage) {
            // totalPage rounds up: 25 rows give (25 + 9) / 10 = 3 pages, so the fourth load lands
            // here and only stops the spinner. An empty table gives 0 pages and returns on the
            // first call with the list cleared.
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // loadList takes the page number and size; its batch is reversed and inserted at index 0,
        // so each later page appears above those already shown.
        List<WarningAlert> list = getWarningAlertDao().loadList(page, PAGE_SIZE);
        // 倒序
        Collections.reverse(list);
        dataList.addAll(0, list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
        // Only the first page scrolls to the bottom; later pages leave the selection alone.
        if (page == 1) {
            // 滚动到底
            listView.setSelection(listView.getCount());
        }
        // Advanced only after rows were added, so the end-of-data return above keeps page
        // unchanged.
        page++;
    }

    /**
     * Requests one category page of PAGE_SIZE items; refresh is false for the first load, which
     * shows no spinner, and true for pulls.
     */
    private void getAllWarnings(boolean refresh) {
        Map<String, Object> paramMap = new TreeMap<>();
        paramMap.put("categoryId", channelId);
        paramMap.put("page", page);
        paramMap.put("limit", PAGE_SIZE);
        HttpUtils.msgPost("api/message/listbycategory", paramMap, new MsgAbstractResult(getBaseContext()) {

            @Override
            public void onResponse(final String result) {
                // The result is handled on the UI thread because it touches dataList, the adapter
                // and the list view.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try{
                            JSONObject object = new JSONObject(result);
                            // Only code 0 adds rows: the obj field is parsed by Gson into
                            // MessageDetailItem objects, converted and prepended.
                            if (object.getInt("code") == 0) {
                                Gson gson = new Gson();
                                List<MessageDetailItem> items = gson.fromJson(object.getString("obj"), new TypeToken<List<MessageDetailItem>>() {
                                }.getType());
                                dataList.addAll(0, toWarningAlerts(items));
                                adapter.notifyDataSetChanged();
                            }
                        } catch(JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        } finally {
                            // Runs after every response whatever its code: on the first page it
                            // marks the category read and scrolls to the bottom, then page
                            // advances.
                            if (page == 1) {
                                // 标记全部已读并滚动到底
                                setAllRead();
                                listView.setSelection(listView.getCount());
                            }
                            page++;
                            if (refresh) {
                                swipyrefreshlayout.setRefreshing(false);
                            }
                        }

                    }
                });

            }

            // A failure leaves page and the list unchanged; a pull's spinner stops.
            @Override
            public void onFailure(Call call, Exception e) {
                if (refresh) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipyrefreshlayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the server that channelId's category is read; the response goes to the base handler
     * and failures are ignored.
     */
    private void setAllRead() {
        Map<String, Object> paramMap = new TreeMap<>();
        paramMap.put("categoryId", channelId);
        HttpUtils.msgPost("api/message/markcategoryread", paramMap, new MsgAbstractResult(getBaseContext()) {

            @Override
            public void onResponse(String result) {
                super.onResponse(result);
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

    /**
     * Category 8 gives alarm type 2 and category 10 gives type 3, matching the two tap targets in
     * initView; other categories set no type. Title, long text and create time fill the display
     * fields.
     */
    private List<WarningAlert> toWarningAlerts(List<MessageDetailItem> items) {
        List<WarningAlert> alerts = new ArrayList<>();
        if (items != null && items.size() != 0) {
            for (MessageDetailItem item: items) {
                WarningAlert alert = new WarningAlert();
                if (channelId == 8) {
                    alert.setAlarmType(2);
                } else if (channelId == 10) {
                    alert.setAlarmType(3);
                }
                alert.setTitle(item.getTitle());
                alert.setContent(item.getLongTxt());
                alert.setRecDate(item.getCreateTime());
                alert.setCurDate(item.getCreateTime());
                try{
                    // The uuid comes from msgid inside the item's extendData JSON; if that fails
                    // to parse, the alert is still added without a uuid.
                    JSONObject extendData = new JSONObject(item.getExtendData());
                    alert.setUuid(extendData.getString("msgid"));
                } catch(JSONException e) {
                    Log.e(TAG, "error = " + e.getMessage());
                } finally {
                    alerts.add(alert);
                }
            }
        }
        // Reversed before being inserted at index 0, so the batch shows in the opposite order from
        // the server's list; null or empty input returns an empty list.
        Collections.reverse(alerts);
        return alerts;
    }

}
