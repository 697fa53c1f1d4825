/*
 * Lets the user turn subscriptions to message channels on and off, split into a notification list
 * and a to-do list. On start it fetches every category group from the message server, copies group
 * 1 into the notification list and group 2 into the to-do list, and redraws both adapters on the
 * UI thread. Flipping a switch in either list calls back into onStateChanged, which posts a
 * subscribe or unsubscribe request for that category and toasts the server's reply.
 */
package com.calnoren.saas.mvp.message;

import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.MessageSettingAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.pojo.server.MessageAllSettingItem;
import com.calnoren.saas.pojo.server.MessageSettingItem;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSettingActivity extends BaseActivity implements View.OnClickListener, MessageSettingAdapter.OnSwitchStateChangedListener {
    private final static String TAG = "MsgSettingActivity";

    @BindView(R.id.nested_scrollView)
    NestedScrollView mNestedScrollView;
    @BindView(R.id.rv_msg_setting_todo)
    RecyclerView mRvMsgSettingTodo;
    @BindView(R.id.rv_msg_setting_notification)
    RecyclerView mRvMsgSettingNotification;

    /**
     * One adapter per list; both report switch changes to this activity.
     */
    MessageSettingAdapter mTodoAdapter;
    MessageSettingAdapter mNotiAdapter;
    /**
     * Filled from the server groups with id 2 and id 1 respectively; the same list objects are
     * cleared and refilled on each load.
     */
    List<MessageSettingItem> todoSettings;
    List<MessageSettingItem> notificationSettings;
    Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before super.onCreate runs, so the bound fields are already set during
        // it.
        setmNameForMobclickAgent(getString(R.string.msg_setting));
        setContentView(R.layout.activity_msg_setting);
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        setNavTitle(R.string.msg_setting);
        // initView runs before initData, so the adapters first receive null lists; the response
        // handler calls setData again with the filled lists.
        initView();
        initData();
    }

    private void initData() {
        notificationSettings = new ArrayList<>();
        todoSettings = new ArrayList<>();
        getAllSettingItems();
    }

    private void initView() {
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        // Turns off nested scrolling on the outer scroll view so the two lists scroll together
        // within it.
        mNestedScrollView.setNestedScrollingEnabled(false);
        mNotiAdapter = new MessageSettingAdapter(this);
        mNotiAdapter.setOnSwitchStateChangedListener(this);
        mRvMsgSettingNotification.setAdapter(mNotiAdapter);
        mRvMsgSettingNotification.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mNotiAdapter.setData(notificationSettings);

        mTodoAdapter = new MessageSettingAdapter(this);
        mTodoAdapter.setOnSwitchStateChangedListener(this);
        mRvMsgSettingTodo.setAdapter(mTodoAdapter);
        mRvMsgSettingTodo.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mTodoAdapter.setData(todoSettings);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                // Plays the slide-right animation as the screen closes.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
        }
    }

    @Override
    public void onStateChanged(MessageSettingItem changedItem, boolean isCheck) {
        // An unchecked switch unsubscribes and a checked one subscribes; the switch keeps its new
        // state whatever the server replies.
        if (!isCheck){
            unsubscribeChannel(changedItem.getId());
        } else {
            subscribeChannel(changedItem.getId());
        }
    }

    private void getAllSettingItems() {
        Map<String, Object> params = new TreeMap<>();
        // Sends no parameters; the reply lists every category group.
        HttpUtils.msgPost("api/consumer/listcategory", params, new MsgAbstractResult(getBaseContext()) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onResponse(final String result) {
                MsgSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any code other than 0 leaves both lists as they were.
                            if (object.getInt("code") == 0) {
                                // The obj field holds a JSON array of groups, each carrying an id
                                // and its category list.
                                List<MessageAllSettingItem> messageAllSettingItems = mGson.fromJson(object.getString("obj"), new TypeToken<List<MessageAllSettingItem>>() {
                                }.getType());
                                if (messageAllSettingItems != null && messageAllSettingItems.size() > 0) {
                                    for (MessageAllSettingItem allSettingItem : messageAllSettingItems) {
                                        // Group id 1 fills the notification list and id 2 the
                                        // to-do list; other ids are ignored. If an id appears
                                        // twice, the later group replaces the earlier one, because
                                        // each match clears the list first.
                                        if (allSettingItem.getId() == 1) {
                                            notificationSettings.clear();
                                            // A group with a null category list leaves its list
                                            // empty.
                                            if (allSettingItem.getCategoryList() != null) {
                                                notificationSettings.addAll(allSettingItem.getCategoryList());
                                            }
                                            mNotiAdapter.setData(notificationSettings);
                                            mNotiAdapter.notifyDataSetChanged();
                                        }
                                        if (allSettingItem.getId() == 2) {
                                            todoSettings.clear();
                                            if (allSettingItem.getCategoryList() != null) {
                                                todoSettings.addAll(allSettingItem.getCategoryList());
                                            }
                                            mTodoAdapter.setData(todoSettings);
                                            mTodoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

    public void subscribeChannel(int categoryId) {
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryIds", categoryId);
        HttpUtils.msgPost("api/consumer/subscribecategory", params, new MsgAbstractResult(getBaseContext()) {
            @Override
            public void onResponse(final String result) {
                MsgSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A code of 0 confirms the subscription; otherwise the server's
                            // message is shown.
                            if (object.getInt("code") == 0) {
                                showToast("订阅成功");
                            } else {
                                showToast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

    public void unsubscribeChannel(int categoryId) {
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryIds", categoryId);
        HttpUtils.msgPost("api/consumer/unsubscribecategory", params, new MsgAbstractResult(getBaseContext()) {
            @Override
            public void onResponse(final String result) {
                MsgSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            // Same reply handling as subscribeChannel, with the unsubscribe toast
                            // on success.
                            if (object.getInt("code") == 0) {
                                showToast("已取消订阅");
                            } else {
                                showToast(object.getString("message"));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }

}
