package com.calnoren.saas.ui.base;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.adaptor.MessageListAdapter;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.pojo.server.MessageAllSettingItem;
import com.calnoren.saas.pojo.server.MessageSettingItem;
import com.calnoren.saas.pojo.server.MsgUnreadCountItem;
import com.calnoren.saas.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMsgFragment extends BaseFragment {
    private static final String TAG = "BaseMsgFragment";
    protected static final int TO_DO_MSG_ID = 1;
    protected static final int NOTIFICATION_ID = 2;
    protected int mType = -1;
    protected List<MessageSettingItem> mData;
    protected MessageListAdapter mAdapter;
    protected List<MsgUnreadCountItem> mUnreadCountItems;

    protected void initData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mUnreadCountItems = ((MainActivity) mContext).mUnreadCountItems;
    }


    public void setData(List<MessageSettingItem> data) {

        if (data != null && data.size() > 0) {
            for (MessageSettingItem item : data) {
                if (mUnreadCountItems != null && mUnreadCountItems.size() > 0) {
                    for (MsgUnreadCountItem countItem : mUnreadCountItems) {
                        if (countItem != null && item != null && countItem.getId() == item.getId()) {
                            item.setUnreadCount(countItem.getMsgCount());
                            item.setLastMessage(countItem.getLastMessage());
                            item.setLastMessageSendTime(countItem.getLastMessageSendTime());
                            break;
                        } else {
                            if (item != null) {
                                item.setUnreadCount(0);
                            }
                        }
                    }
                } else {
                    if (item != null) {
                        item.setUnreadCount(0);
                    }
                }
            }
            Collections.sort(data);
            Collections.reverse(data);
        }
        mData = data;

        if (mAdapter != null) {
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
        updateHint();
    }

    /**
     * 刷新列表顺序
     */
    public void updateData() {
        if (mData != null && mData.size() > 0) {
            for (MessageSettingItem item : mData) {

                if (mUnreadCountItems != null && mUnreadCountItems.size() > 0) {
                    for (MsgUnreadCountItem countItem : mUnreadCountItems) {

                        if (countItem.getId() == item.getId()) {

                            item.setUnreadCount(countItem.getMsgCount());

                            item.setLastMessage(countItem.getLastMessage());

                            item.setLastMessageSendTime(countItem.getLastMessageSendTime());
                        }
                    }
                }

            }
            Collections.sort(mData);
            Collections.reverse(mData);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        setRefreshing(false);
        updateHint();
    }

    /**
     * # 获取消息频道订阅信息
     *
     * @param refreshing 是否正在刷新
     */
    public void getAllItems(final boolean refreshing) {
        if (!refreshing) {
            showProgressDialog();
        }
        HttpUtils.msgPost("api/consumer/listsubscribecategory", null,
                new MsgAbstractResult(getContext()) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (mContext != null && !mContext.isFinishing()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshing) {
                                        setRefreshing(false);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(final String response) {
                        if (mContext != null && !mContext.isFinishing()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (refreshing) {
                                            setRefreshing(false);
                                        }

                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("code") == 0) {
                                            String obj = jsonObject.getString("obj");
                                            List<MessageAllSettingItem> list = new Gson().fromJson(obj,
                                                    new TypeToken<List<MessageAllSettingItem>>() {
                                                    }.getType());
                                            if (list != null && list.size() > 0) {
                                                for (MessageAllSettingItem item : list) {
                                                    if (item.getId() == mType) {
                                                        mData = item.getCategoryList();
                                                        if (mData != null && mData.size() > 0) {
                                                            Collections.sort(mData);
                                                            Collections.reverse(mData);
                                                            setData(mData);
                                                        } else {
                                                            mData = new ArrayList<>();
                                                            setData(mData);
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            showToast(jsonObject.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "error = " + e.getMessage());
                                    } finally {
                                        if (refreshing) {
                                            setRefreshing(false);
                                        } else {
                                            dismissProgressDialog();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
    }

    public void setUnreadCountItems(List<MsgUnreadCountItem> unreadCountItems) {
        mUnreadCountItems = unreadCountItems;
        if (mAdapter != null) {
            setData(mAdapter.getData());
        }
    }

    protected abstract void updateHint();

    protected void refreshTotalMessageCount() {
        if (mContext != null) {
            ((MainActivity) mContext).getMessageTotalCount();
        }
    }

    protected abstract void setRefreshing(boolean refreshing);

    /**
     * # 全部标为已读
     *
     * @param categoryId 频道id
     */
    protected void setAllRead(int categoryId) {
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", categoryId);
        HttpUtils.msgPost("api/message/markcategoryread", params,
                new MsgAbstractResult(getContext()) {
                    @Override
                    public void onResponse(final String response) {
                        if (mContext != null && !mContext.isFinishing()) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getInt("code") == 0) {
                                            refreshTotalMessageCount();
                                            getAllItems(true);
                                        } else {
                                            ToastUtils.showShort(jsonObject.getString("info"));
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "error = " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                    }
                });
    }


}
