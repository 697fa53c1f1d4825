/*
 * Shows the messages of one channel, named by the launching intent, as a pull-to-load list. Pages
 * come from the listbycategory endpoint, and each new page is sorted, split into read and unread
 * items, and put at the top of the adapter's list, ahead of the rows loaded before. The first
 * reply also marks the whole channel read on the server. A tapped message is routed by the
 * billType in its extendData. Purchase bills end in startPurchaseActivity, which loads the bill
 * and its supplier's balances before opening PurchaseBillActivity.
 */
package com.calnoren.saas.mvp.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.MessageDetailAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.config.NetWorkConfig;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.pojo.server.MessageSettingItem;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.PurchaseBillActivity;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//
// 更多消息列表
//
public class MsgDetailActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, MessageDetailAdapter.OnMessageClickListener {

    private static final String TAG = "MsgDetailActivity";
    
    /**
     * Intent extra keys read in onCreate. A missing CHANNEL_ID leaves channelId at -1, and a
     * missing CHANNEL_NAME gives a null title, since getStringExtra returns null for an absent
     * key.
     */
    public static final String CHANNEL_ID = "channel_id";
    public static final String CHANNEL_NAME = "channel_name";
    /**
     * Sent as the limit of each list request. The page number that goes with it is 1-based.
     */
    public static final int PAGE_SIZE = 10;

    @BindView(R.id.rv_msg_detail)
    RecyclerView mRvMsgDetail;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyrefreshlayout;

    int channelId = -1;
    String channelName = "";
    MessageDetailAdapter mAdapter;

    /**
     * Next page to request. It starts at 1, grows by one after each code 0 reply and is never
     * reset here, so every pull asks for the page after the last one loaded.
     */
    int page = 1;

    List<MessageDetailItem> mData;

    MessageSettingItem mListItem;

    Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_detail);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        channelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        channelName = getIntent().getStringExtra(CHANNEL_NAME);

        printOpLog("open channel:" + channelName);

        initView();
    }

    private void initView() {
        setNavTitle(channelName);
        setmNameForMobclickAgent("消息详情列表");
        // setting refresh
        mSwipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);

        // set refresh listener
        mSwipyrefreshlayout.setOnRefreshListener(this);

        // Whether message rows respond to taps depends on the channel, as
        // MsgUtil.isChannelClickable decides for channelId.
        mAdapter = new MessageDetailAdapter(this, MsgUtil.isChannelClickable(channelId));
        mAdapter.setOnMessageClickListener(this);
        mRvMsgDetail.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRvMsgDetail.setAdapter(mAdapter);

        // The first load passes false, so addData scrolls the list to its last row and no spinner
        // needs stopping.
        getMessageList(false);
    }

    @OnClick(R.id.navbar_back_btn)
    public void onViewClicked() {
        finishThis();
    }

    /**
     * 获取消息列表
     */
    private void getMessageList(final boolean isRefreshing) {
        // A TreeMap keeps the keys in sorted order (categoryId, limit, page), whatever order they
        // are put in.
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", channelId);
        params.put("page", page);
        params.put("limit", PAGE_SIZE);

        HttpUtils.msgPost("api/message/listbycategory", params, new MsgAbstractResult(getBaseContext()) {
            @Override
            public void onResponse(final String result) {
                // Parsing and adapter changes are posted to the UI thread because they touch
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean loaded = false;
                        try {
                            JSONObject obj = new JSONObject(result);
                            int code = obj.getInt("code");
                            // Only code 0 counts as success. The list is read as text from obj and
                            // turned into MessageDetailItem objects by Gson.
                            if (code == 0) {
                                List<MessageDetailItem> data = mGson.fromJson(obj.getString("obj"), new TypeToken<List<MessageDetailItem>>() {
                                }.getType());
                                addData(isRefreshing, data);
                                loaded = true;
                            }
                        } catch (Exception e) {
                            // Any failure, including a Gson parse error, is only logged; the user
                            // sees no message.
                            Log.e(TAG, "error = " + e.getMessage());
                        } finally {
                            // This runs even for a non-zero code or a parse failure. The first
                            // response marks the whole channel read. The page advances only after
                            // a code 0 reply, so the next pull asks for the following page.
                            if(page == 1){
                                setAllRead();
                            }
                            if (loaded) {
                                page++;
                            }
                            if (isRefreshing) {
                                mSwipyrefreshlayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // On a network failure the page does not advance and setAllRead is not called.
                // Only a spinner started by a pull is stopped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefreshing) {
                            mSwipyrefreshlayout.setRefreshing(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts one page at the top of the adapter's list. The page is sorted by MessageDetailItem's
     * natural order and split by read flag: read items come first, then a divider item of view
     * type 2, then the unread items, all ahead of the rows already shown. For example, read r1 and
     * r2 and unread u1 over an existing [a, b] give [r1, r2, divider, u1, a, b]. A page with no
     * unread items gets no divider.
     */
    private void addData(boolean isRefreshing, List<MessageDetailItem> data) {
        List<MessageDetailItem> unread = new ArrayList<>();
        List<MessageDetailItem> read = new ArrayList<>();
        if (data != null && data.size() > 0) {
            Collections.sort(data);
            for(MessageDetailItem item : data){
                if(item.isReadFlag()){
                    read.add(item);
                }else {
                    unread.add(item);
                }
            }
            if(unread.size() > 0) {
                MessageDetailItem splitItem = new MessageDetailItem();
                splitItem.setViewType(2);
                // The order of these calls matters because each one inserts at index 0. Unread
                // items go in first, the divider goes in front of them, and the read items go in
                // front of both.
                mAdapter.getData().addAll(0, unread);
                mAdapter.getData().add(0, splitItem);
            }
            mAdapter.getData().addAll(0, read);
            mAdapter.notifyDataSetChanged();
            // Only the first load scrolls, to the last row. A pull keeps the current position.
            if (!isRefreshing) {
                mRvMsgDetail.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        } else {
            // A null or empty page only shows this toast. The caller still counts it as loaded, so
            // page still advances.
            showToast("没有更多数据了哦~");
        }

    }

    /**
     * 频道信息一次性读完
     */
    private void setAllRead() {
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", channelId);

        // Marks every message of this channel read on the server. The reply goes to the base
        // handler and failures are ignored, so rows already shown keep the read flags they arrived
        // with.
        HttpUtils.msgPost("api/message/markcategoryread", params, new MsgAbstractResult(getBaseContext()) {
            @Override
            public void onResponse(String result) {
                super.onResponse(result);
            }
            @Override
            public void onFailure(Call call, Exception e) {

            }
        });
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any pull direction loads the next page, because the direction argument is not read.
        getMessageList(true);
    }

    @Override
    public void onMessageClicked(final MessageDetailItem message) {
        // MsgUtil.interceptMsgClick gets the tap first. When it returns true, nothing else is
        // done.
        if(MsgUtil.interceptMsgClick(this, message.getCategoryId(), message.getExtendData())){
            return;
        }

        try {
            // extendData must be a JSON object. A message without it falls to the last branch,
            // which passes a JSON object holding only createTime.
            if (!StringUtils.isEmpty(message.getExtendData())) {
                final JSONObject obj = new JSONObject(message.getExtendData());
                // Missing keys fall back to an empty billType and a billId of -1.
                String billType = JsonUtils.getString(obj, "billType", "");
                Long billId = JsonUtils.getLong(obj, "billId", -1L);
                if (StringUtils.isNotEmpty(billType)) {
                    if (MsgUtil.isBillType(billType)) {
                        // Bill types are fetched first. Only GETBILLINFO_OK opens the bill;
                        // GETBILLINFO_DELETE and GETBILLINFO_ERROR just show a toast.
                        CommonService.getInstance().getBillInfoFromServer(billId, billType, new CommonHandler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case CommonService.GETBILLINFO_OK:
                                        MsgUtil.onChannelClicked(MsgDetailActivity.this, message.getTitle(), channelId, obj, new ToPurchase() {
                                            @Override
                                            public void toPurchase(Long id, int type) {
                                                startPurchaseActivity(id, type);
                                            }
                                        });
                                        break;
                                    case CommonService.GETBILLINFO_DELETE:
                                        showToast("单据不存在");
                                        break;
                                    case CommonService.GETBILLINFO_ERROR:
                                        showToast("获取单据数据失败，请重试");
                                        break;

                                }
                                super.handleMessage(msg);
                            }
                        });
                    } else if (Constants.BillSummaryType.APPROVELEAVE.getValue().equals(billType)){
                        // Leave approvals open a web page: the H5 base URL is joined with
                        // approvalDetail?id= and the billId, so billId 42 ends the URL with
                        // approvalDetail?id=42.
                        WorkCheckActivity.openUrl(this, NetWorkConfig.getH5Url() + "approvalDetail?id=" + billId);
                    } else {
                        // Any other non-empty billType goes to MsgUtil without a server check,
                        // still with a ToPurchase callback.
                        MsgUtil.onChannelClicked(this, message.getTitle(), channelId, obj, new ToPurchase() {
                            @Override
                            public void toPurchase(Long id, int type) {
                                startPurchaseActivity(id, type);
                            }
                        });
                    }
                } else {
                    // With no billType the callback is null, so this path cannot reach
                    // startPurchaseActivity.
                    MsgUtil.onChannelClicked(this, message.getTitle(), channelId, obj, null);
                }
            } else {
                JSONObject obj = new JSONObject();
                obj.put("createTime", message.getCreateTime());
                MsgUtil.onChannelClicked(this, message.getTitle(), channelId, obj, null);
            }
        } catch (JSONException e) {
            // Malformed extendData is logged and the tap is dropped.
            Log.e(TAG, "error = " + e.getMessage());
        }
    }

    /**
     * Opens a purchase bill in two server steps while a progress dialog shows. The bill is loaded
     * by id, with its int type turned into a string by CommonService.getBillTypeStr, and then the
     * supplier account is loaded by the bill's supplierId. PurchaseBillActivity starts only when
     * the bill loads and the supplier step succeeds with code 1000. The dialog is dismissed in the
     * supplier callbacks or on a missing or failed bill.
     */
    private void startPurchaseActivity(final Long id, final int billType) {
        showProgressDialog();
        String billTypeStr = CommonService.getBillTypeStr(billType);
        CommonService.getInstance().getBillInfoFromServer(id, billTypeStr, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CommonService.GETBILLINFO_OK:
                        // On GETBILLINFO_OK, msg.obj carries the loaded bill, and the cast expects
                        // a PurchaseBill.
                        final PurchaseBill bill = (PurchaseBill) msg.obj;
                        final Intent intent = new Intent(MsgDetailActivity.this, PurchaseBillActivity.class);

                        // 设置供应商垫付与欠款
                        PurchaseOrderModelImpl mDataModelImpl = new PurchaseOrderModelImpl();
                        mDataModelImpl.requestSupplierMoreId(new OnPresenterCallBackListener() {

                            @Override
                            public void onStateSuccess(int code, Object... result) {
                                dismissProgressDialog();
                                switch (code) {
                                    // Any other success code only dismisses the dialog, and
                                    // nothing opens.
                                    case 1000:
                                        SupplierAccount supplierInfo = (SupplierAccount) result[0];
                                        // The supplier account is stored on the bill as JSON, so
                                        // it travels with the bill in the intent.
                                        bill.setSupplierJSON(new Gson().toJson(supplierInfo));

                                        // Each amount is filled into its label resource as
                                        // String.valueOf text, and the two labels are joined by
                                        // one space.
                                        String text = getString(R.string.lable_prepay_money2, String.valueOf(supplierInfo.getPrepayAmount())) + " ";
                                        text += getString(R.string.lable_debt_money, String.valueOf(supplierInfo.getDebtAmount()));
                                        if (StringUtils.isNotEmpty(text)) {
                                            bill.setSupplierMoney(text);
                                        }

                                        // The bill id and int bill type are sent along with the
                                        // bill itself, in BillSummary intent mode.
                                        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                                        intent.putExtra("lid", id);
                                        intent.putExtra("billType", billType);
                                        intent.putExtra("SERIAL_OBJ", bill);
                                        startActivity(intent);
                                        break;
                                }

                            }

                            @Override
                            public void onStateFail(int code, Object... result) {
                                showToast("获取供应商数据失败");
                                dismissProgressDialog();
                            }
                        }, bill.getSupplierId());
                        break;
                    case CommonService.GETBILLINFO_DELETE:
                    case CommonService.GETBILLINFO_ERROR:
                        dismissProgressDialog();
                        showToast("未获取到采购单");
                        break;

                }
            }
        });
    }


    /**
     * Callback through which MsgUtil hands back a bill id and int bill type, so this activity can
     * open the bill with startPurchaseActivity.
     */
    public interface ToPurchase {
        void toPurchase(Long id, int type);
    }

}
