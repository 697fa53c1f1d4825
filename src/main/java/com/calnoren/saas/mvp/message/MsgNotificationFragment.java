/*
 * Shows the user's notification channels in a refreshable list, with an empty-state image and text
 * when there are none. The base class supplies the shared list data, adapter, context and the
 * calls that load items and refresh counts; this fragment supplies the views, the empty hint and
 * the refresh spinner. Tapping a row opens the channel's details, and a long press records the row
 * so the context menu can mark it read or unsubscribe from it. Unsubscribing posts to the message
 * server and, on success, reloads the list on the UI thread.
 */
package com.calnoren.saas.mvp.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.MessageListAdapter;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.pojo.server.MessageSettingItem;
import com.calnoren.saas.ui.base.BaseMsgFragment;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNotificationFragment extends BaseMsgFragment implements SwipyRefreshLayout.OnRefreshListener, MessageListAdapter.OnMessageItemClickedListener {
    private final static String TAG = "MsgNotificationFragment";

    /**
     * Set by onItemLongClicked and read when a context menu item is chosen; nothing shown clears
     * it, so the menu always acts on the most recently long-pressed row.
     */
    MessageSettingItem currentLongClickItem;
    @BindView(R.id.iv_no_notification)
    ImageView mIvNoNotification;
    @BindView(R.id.tv_no_notification)
    TextView mTvNoNotification;
    @BindView(R.id.rv_notifications)
    RecyclerView mRvNotifications;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyRefreshLayout;
    Unbinder unbinder;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initData() and initView() run, so the base class state is set by the
        // time they are called.
        mType = 2;
        View view = inflater.inflate(R.layout.layout_msg_notification, container, false);
        // Views must be bound before initView(), which uses every bound field right away.
        unbinder = ButterKnife.bind(this, view);
        initData();
        initView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(mRvNotifications);
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu.FIRST is 1, so the two items get ids 2 and 3, which onContextItemSelected matches.
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, R.string.msg_mark_read);
        menu.add(Menu.NONE, Menu.FIRST + 2, 2, R.string.msg_cancel_subscribe);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no recorded row the selection is consumed and nothing is sent.
        if (currentLongClickItem == null) {
            return true;
        }
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                //标记为已读
                setAllRead(currentLongClickItem.getId());
                break;
            case Menu.FIRST + 2:
                //取消订阅
                unsubscribeChannel(currentLongClickItem.getId());
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void unsubscribeChannel(int categoryId) {
        Map<String, Object> params = new TreeMap<>();
        // The server takes a single id here under the plural key categoryIds.
        params.put("categoryIds", categoryId);
        HttpUtils.msgPost("api/consumer/unsubscribecategory", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onResponse(final String result) {
                // The response may arrive after the activity has gone; a null or finishing context
                // skips all UI work.
                if (MsgNotificationFragment.this.mContext == null || MsgNotificationFragment.this.mContext.isFinishing()) {
                    return;
                }
                MsgNotificationFragment.this.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A code of 0 means success: the total count is refreshed and the list
                            // reloaded. Any other code shows the server's message.
                            if (object.getInt("code") == 0) {
                                showToast("已取消订阅");
                                refreshTotalMessageCount();
                                getAllItems(true);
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
                // The exception may be null, in which case an empty message is logged.
                Log.e(TAG, "unsubscribe error = " + (e != null ? e.getMessage() : ""));
                if (MsgNotificationFragment.this.mContext == null || MsgNotificationFragment.this.mContext.isFinishing()) {
                    return;
                }
                MsgNotificationFragment.this.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("取消订阅失败");
                    }
                });
            }
        });
    }

    private void initView() {
        mSwipyRefreshLayout.setColorSchemeResources(R.color.pub_refresh_color);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        mAdapter = new MessageListAdapter(getContext());
        mAdapter.setOnMessageItemClickedListener(this);

        // The adapter gets the shared mData list, so changes the base class makes to that list
        // reach this view.
        mRvNotifications.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        mAdapter.setData(mData);
        mRvNotifications.setAdapter(mAdapter);

        updateHint();
    }

    @Override
    protected void updateHint() {
        // After onDestroyView the bound views are null, so a late callback that calls this does
        // nothing.
        if (mIvNoNotification == null){
            return;
        }
        // A null or empty list shows the empty-state image and text and hides the list; otherwise
        // the reverse.
        if (mData != null && mData.size() != 0) {
            mIvNoNotification.setVisibility(View.GONE);
            mTvNoNotification.setVisibility(View.GONE);
            mRvNotifications.setVisibility(View.VISIBLE);
        } else {
            mIvNoNotification.setVisibility(View.VISIBLE);
            mTvNoNotification.setVisibility(View.VISIBLE);
            mRvNotifications.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields. Calling it a second time would throw, because the binding has
        // already dropped its target.
        unbinder.unbind();
    }

    @Override
    public void onItemClicked(MessageSettingItem clickedItem) {
        // The detail screen receives the channel id and its category name as extras.
        Intent intent = new Intent(mContext, MsgDetailActivity.class);
        intent.putExtra("channel_id", clickedItem.getId());
        intent.putExtra("channel_name", clickedItem.getCategoryName());
        mContext.startActivity(intent);
    }

    @Override
    public void onItemLongClicked(MessageSettingItem longClickedItem) {
        currentLongClickItem = longClickedItem;
    }

    @Override
    protected void setRefreshing(boolean isRefreshing) {
        // The null check covers refreshes that finish after the views are unbound.
        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulls in either direction are treated the same.
        refreshTotalMessageCount();
    }
}
