/*
 * Shows the pending-messages list and handles taps, long presses and pull-to-refresh on it.
 * onCreateView sets the message type, binds the views, runs the inherited data setup, builds the
 * list, and registers the list for a context menu. A long press only records the item. The context
 * menu then marks that item read or unsubscribes from it. A successful unsubscribe refreshes the
 * total count and reloads the items. updateHint switches between an empty placeholder and the
 * list, based on the inherited mData.
 */
package com.calnoren.saas.mvp.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import com.calnoren.saas.ui.WarningAlertActivity;
import com.calnoren.saas.ui.base.BaseMsgFragment;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息-待处理
 */

public class MsgTodoFragment extends BaseMsgFragment implements MessageListAdapter.OnMessageItemClickedListener, SwipyRefreshLayout.OnRefreshListener {

    private static final String TAG = "MsgTodoFragment";

    /**
     * Holds the binding created in onCreateView. onDestroyView releases it, and after that the
     * four bound view fields are null.
     */
    Unbinder unbinder;
    @BindView(R.id.iv_no_todo)
    ImageView mIvNoTodo;
    @BindView(R.id.tv_no_todo)
    TextView mTvNoTodo;
    @BindView(R.id.rv_msg_todo)
    RecyclerView mRvMsgTodo;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyRefreshLayout;

    /**
     * Written by onItemLongClicked and read by onContextItemSelected. It stays null until the
     * first long press and is never cleared, so each menu choice acts on the most recently
     * long-pressed item.
     */
    MessageSettingItem currentLongClickItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initData() so the value is already set when initData runs.
        mType = 1;
        View view = inflater.inflate(R.layout.layout_msg_todo, container, false);
        // Binding must come before initView(), because initView dereferences the bound view
        // fields.
        unbinder = ButterKnife.bind(this, view);
        initData();
        initView();
        // Makes a long press on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(mRvMsgTodo);
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 2 and 3 must match the cases in onContextItemSelected. The order arguments 1
        // and 2 put mark-read above unsubscribe.
        menu.add(0, 2, 1, R.string.msg_mark_read);
        menu.add(0, 3, 2, R.string.msg_cancel_subscribe);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no long-pressed item recorded, the selection is consumed by returning true and
        // nothing is done.
        if (currentLongClickItem == null) {
            return true;
        }
        switch (item.getItemId()) {
            case 2:
                setAllRead(currentLongClickItem.getId());
                break;
            case 3:
                unsubscribeChannel(currentLongClickItem.getId());
                break;
        }
        // Ids other than 2 and 3 fall through to the base implementation, as do handled ones, and
        // its result is returned.
        return super.onContextItemSelected(item);
    }

    private void initView() {
        mSwipyRefreshLayout.setColorSchemeResources(R.color.pub_refresh_color);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        mAdapter = new MessageListAdapter(getContext());
        mAdapter.setOnMessageItemClickedListener(this);
        mRvMsgTodo.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        // The adapter receives the inherited mData list before it is attached. updateHint then
        // sets visibility from that same list.
        mAdapter.setData(mData);
        mRvMsgTodo.setAdapter(mAdapter);
        updateHint();
    }

    @Override
    public void updateHint() {
        // The views are null before binding and after onDestroyView unbinds them, so calls at
        // those times return early.
        if (mIvNoTodo == null) {
            return;
        }
        // A null list and an empty list both show the placeholder image and text and hide the
        // list.
        if (mData == null || mData.size() == 0) {
            mIvNoTodo.setVisibility(View.VISIBLE);
            mTvNoTodo.setVisibility(View.VISIBLE);
            mRvMsgTodo.setVisibility(View.GONE);
        } else {
            mIvNoTodo.setVisibility(View.GONE);
            mTvNoTodo.setVisibility(View.GONE);
            mRvMsgTodo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setRefreshing(boolean refreshing) {
        // The layout may already be unbound when a refresh state arrives. In that case the call
        // does nothing.
        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. Calling it a second time would make the binding throw
        // IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onItemClicked(MessageSettingItem item) {
        // Id 10 opens WarningAlertActivity with only the channel id. Every other id opens
        // MsgDetailActivity with the id and the category name.
        if (item.getId() == 10) {
            Intent intent = new Intent(mContext, WarningAlertActivity.class);
            intent.putExtra("channel_id", item.getId());
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, MsgDetailActivity.class);
            intent.putExtra("channel_id", item.getId());
            intent.putExtra("channel_name", item.getCategoryName());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onItemLongClicked(MessageSettingItem item) {
        // Only stores the item. The menu itself comes from the context-menu registration made in
        // onCreateView.
        currentLongClickItem = item;
    }

    public void unsubscribeChannel(int categoryId) {
        Map<String, Object> params = new TreeMap<>();
        // categoryIds carries a single id here. TreeMap keeps the parameters sorted by key.
        params.put("categoryIds", categoryId);
        HttpUtils.msgPost("api/consumer/unsubscribecategory", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onResponse(String result) {
                // The response can arrive after the activity is finishing, so it is dropped then.
                // Otherwise work moves to the UI thread, because toasts and list reloads touch
                // views.
                if (mContext == null || mContext.isFinishing()) return;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            int code = object.getInt("code");
                            // A code of 0 means success: it shows a toast, refreshes the total
                            // count and reloads with getAllItems(true). Any other code shows the
                            // server's message field. JSON errors are only logged.
                            if (code == 0) {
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
                if (mContext == null || mContext.isFinishing()) return;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("取消订阅失败");
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Pulling to refresh only calls refreshTotalMessageCount; it does not reload items here.
        refreshTotalMessageCount();
    }
}
