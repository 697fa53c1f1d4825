/*
 * Shows the news channel, category 3, as a ListView of NewsInfo rows. Each request asks
 * listbycategory for one page of ten, converts the MessageDetailItem results with toNewsInfo, and
 * either replaces the rows (page 1) or appends to them. After a first page loads, the category is
 * marked read and the host MainActivity is asked to refresh its message count. Tapping a row opens
 * its URL in WorkCheckActivity.
 */
package com.calnoren.saas.mvp.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.NewsInfoAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.pojo.server.NewsInfo;
import com.calnoren.saas.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgNewsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener{
    private static final String TAG = "MsgNewsFragment";
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyrefreshlayout;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.iv_no_news)
    ImageView mIvNoNews;
    @BindView(R.id.tv_no_news)
    TextView mTvNoNews;

    private NewsInfoAdaptor adapter;
    /**
     * Holds only the most recently converted page, not the whole list.
     */
    private List<NewsInfo> mNewsData;
    Unbinder unbinder;
    /**
     * Next page to request, 1-based. A bottom pull resets it to 1, and each code 0 reply adds one.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_msg_news, container, false);
        // The unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife sets the bound fields to null here, which is why the network callbacks check
        // mSwipyrefreshlayout and mListView for null.
        unbinder.unbind();
    }

    private void initView() {
        mSwipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        mSwipyrefreshlayout.setOnRefreshListener(this);
        adapter = new NewsInfoAdaptor(getContext());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsInfo realBean = adapter.getDataList().get(position);
                // The row's url and title are passed along with a fixed page title.
                WorkCheckActivity.openUrl(getContext(), realBean.getUrl() , realBean.getTitle(), "资讯详情");
            }
        });
    }

    private void initData(){
        getMessageList(false);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull reloads from page 1 and replaces the rows; a top pull fetches the next
        // page and appends it. Any other direction does nothing.
        if(direction == SwipyRefreshLayoutDirection.BOTTOM){
            page = 1;
            getMessageList(true);
        }else if(direction == SwipyRefreshLayoutDirection.TOP){
            getMessageList(true);
        }
    }

    /**
     * 获取消息列表
     */
    private void getMessageList(final boolean isRefreshing) {
        Map<String, Object> params = new TreeMap<>();
        // The news channel is fixed at category id 3, here and in setAllNewsRead.
        params.put("categoryId", 3);
        params.put("page", page);
        params.put("limit", PAGE_SIZE);

        HttpUtils.msgPost("api/message/listbycategory", params, new MsgAbstractResult(getContext()) {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "getMessageList fail" + (e != null ? e.getMessage() : ""));
                // The spinner is reset only for pulls and only while the host activity is alive. e
                // is null when a null response is routed here.
                if (isRefreshing && mContext != null && !mContext.isFinishing()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSwipyrefreshlayout != null) {
                                mSwipyrefreshlayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(final String result) {
                // Empty responses are handled as failures. Responses are dropped when the host is
                // finishing, so no UI work runs on a closing screen.
                if(result != null && mContext != null && !mContext.isFinishing()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject obj = new JSONObject(result);
                                int code = obj.getInt("code");
                                if (code == 0) {
                                    List<MessageDetailItem> data = new Gson().fromJson(obj.getString("obj"), new TypeToken<List<MessageDetailItem>>() {
                                    }.getType());
                                    mNewsData = toNewsInfo(data);

                                    // Page 1 replaces the adapter's rows, and later pages are
                                    // appended.
                                    if(page == 1){
                                        adapter.setDataList(mNewsData);
                                    }else {
                                        adapter.addDataList(mNewsData);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // Only a first page scrolls to its last row and marks the
                                    // category read, so the read call runs once for each reload
                                    // from page 1.
                                    if(page == 1 && mListView != null) {
                                        mListView.smoothScrollToPosition(adapter.getCount()-1);
                                        setAllNewsRead();
                                    }
                                    // The page advances only on code 0. A failed or malformed
                                    // reply leaves it unchanged, so the next pull asks for the
                                    // same page.
                                    page++;
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "error = " + e.getMessage());
                            } finally {
                                // Stops the spinner whatever the outcome.
                                if (isRefreshing && mSwipyrefreshlayout != null) {
                                    mSwipyrefreshlayout.setRefreshing(false);
                                }
                            }
                        }
                    });
                } else if (result == null) {
                    onFailure(null, null);
                }
            }
        });
    }

    /**
     * Maps each server item to a NewsInfo, copying createTime into updateTime as well. A null or
     * empty list gives an empty list, never null.
     */
    public List<NewsInfo> toNewsInfo(List<MessageDetailItem> data){
        List<NewsInfo> newsInfos = new ArrayList<>();
        if(data != null && data.size() > 0){
            for(MessageDetailItem item : data){
                NewsInfo info = new NewsInfo();
                info.setContent(item.getLongTxt());
                info.setCreateTime(item.getCreateTime());
                info.setUpdateTime(item.getCreateTime());
                info.setId(item.getId());
                info.setTitle(item.getTitle());
                info.setMinImg(item.getCoverPhoto());
                info.setUrl(item.getUrl());
                // Text longer than 100 characters keeps its first 99 and gains an ellipsis, so a
                // 150-character text becomes 99 + 3 = 102 characters. Text of exactly 100
                // characters stays whole.
                if(item.getLongTxt() != null && item.getLongTxt().length() > 100){//100个字符
                    info.setShrotContent(item.getLongTxt().substring(0, 99) + "...");
                }else {
                    info.setShrotContent(item.getLongTxt());
                }
                newsInfos.add(info);
            }
        }

        return newsInfos;
    }

    /**
     * 频道信息一次性读完
     */
    private void setAllNewsRead() {
        // Marks category 3 read. On a code 0 reply the host's getMessageTotalCount is called,
        // which needs the host activity to be a MainActivity or the cast throws. Failures are
        // ignored.
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", 3);

        HttpUtils.msgPost("api/message/markcategoryread", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onResponse(final String result) {
                // The reply is dropped while the host is finishing.
                if(mContext != null && !mContext.isFinishing()) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject obj = new JSONObject(result);
                                if(mContext != null && obj.getInt("code") == 0) {
                                    ((MainActivity)mContext).getMessageTotalCount();
                                }
                            }catch(JSONException e){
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
