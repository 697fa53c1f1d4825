/*
 * Builds the workbench screen: a header with avatar, user name and company, a draggable grid of
 * menu items, today's visit, sales and new-customer figures, a one-line latest notice and an ad
 * banner. onCreateView inflates the layout, wires every view in initViews, loads the avatar,
 * builds the menu from locally cached rights and requests the notice, which in turn triggers the
 * ad request. onResume clears the DAO session, refetches today's figures and, if more than 30
 * seconds have passed since the last such refresh, asks the rights singleton to reload from the
 * server. Pull-to-refresh posts a global refresh event, reloads rights and re-requests the notice
 * and ads, while LiveData avatar and menu events re-render the header and grid. Network callbacks
 * check that the host activity is alive and the fragment attached before they touch views.
 */
package com.calnoren.saas.mvp.home.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.helper.ImageUploadHelper;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.home.fragment.holder.HomeAdModel;
import com.calnoren.saas.mvp.home.fragment.holder.RecyclerDataHolderByAd2;
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.AddedConsumerAnalysisActivity;
import com.calnoren.saas.ui.ConsumerVisitChartActivity;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.PersonInfoActivity;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.ui.SaleAmountAnalysisActivity;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.ui.SelectAllItemsActivity;
import com.calnoren.saas.ui.base.DataDowngrade;
import com.calnoren.saas.view.DialogTempConfig;
import com.calnoren.saas.view.DragRefreshView;
import com.calnoren.saas.view.DragScrollView;
import com.calnoren.saas.view.draggridview.DragCallback;
import com.calnoren.saas.view.draggridview.DragGridView;
import com.calnoren.saas.view.draggridview.MyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台Fragment
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag used by the network callbacks below.
     */
    private static final String TAG = "WorkFragment";
    private ImageView roundedImageView;

    private TextView tvCompanyName;
    private TextView tvCompany;
    private DragGridView dragGridView;
    private MyAdapter adapter;
    private View fl_frg_title;

    private TextView visitCountView;   // 今日拜访数量
    private TextView saleCountView;    // 今日销售金额
    private TextView addCountView;     // 新增客户数量
    private TextView mNoticeTxt;

    private DragScrollView mDragScrollView;

    /**
     * Wall-clock millis of the last rights refresh started from onResume; starting at 0 means the
     * first resume always refreshes, because currentTimeMillis() minus 0 is far above 30000.
     */
    private long mLastRefreshRightsTime = 0L;
    /**
     * Obtained in onCreateView and cleared on every onResume.
     */
    private DaoSession daoSession;
    /**
     * Latest notice from requestHomeNotice, or null when none was returned; read by
     * updateNoticeState, the notice click handler, markMsgRead and recordReadCount.
     */
    private MessageDetailItem mHomeNotice;
    private ConvenientBanner<HomeAdModel> banner;
    private View layout_oper;
    private View layout_scan;
    /**
     * Root view; initViews looks up every child through this field, so it must be assigned first.
     */
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both listeners use this fragment as lifecycle owner; an avatar change reloads only the
        // header image, and a menu change rebuilds the grid from the cached rights without a
        // network call.
        LiveDataEventHelper.eventAvatarChange(this,dataString -> {
            initHeadViewData();
        });

        LiveDataEventHelper.eventMenuChange(this,dataString -> {
            initLocalMenu();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in the field before initViews runs, since initViews reads it.
        view = inflater.inflate(R.layout.fragment_work, container, false);


        // Long press on the user name opens the temporary config dialog only in developer mode;
        // returning true consumes the press in every case.
        view.findViewById(R.id.text_company).setOnLongClickListener(v -> {
            if (Constant.isDeveloperMode()) {
                new DialogTempConfig().showFast(mContext);
            }
            return true;
        });
        fl_frg_title = view.findViewById(R.id.fl_frg_title);
        daoSession = DaoSessionUtil.getDaoSession();
        // initViews must run before initHeadViewData and initLocalMenu, because they use
        // roundedImageView, adapter and dragGridView, which are assigned there.
        initViews();
        initHeadViewData();
        initLocalMenu();
        // Also triggers the ad request, so the notice and banner both load on view creation.
        requestHomeNotice();
        fl_frg_title.setFocusable(true);
        fl_frg_title.setFocusableInTouchMode(true);
        fl_frg_title.requestFocus();
        return view;
    }

    private void initViews() {

        final DragRefreshView refreshView = (DragRefreshView) view.findViewById(R.id.pub_refresh_layout);
        // Pull works from the top only; the listener clears the spinner at once instead of waiting
        // for the requests it starts.
        refreshView.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshView.setColorSchemeResources(R.color.pub_refresh_color);
        refreshView.setOnRefreshListener(direction -> {
            // Other subscribers of this event key reload their own data; this fragment reloads
            // rights and the notice/ads itself.
            LiveDataEventBus.with("event_refresh_all_data").postValue("");
            refreshView.setRefreshing(false);
            AllRights.getInstance().refreshRightFromService(null);
            requestHomeNotice();
        });


        banner = (ConvenientBanner) view.findViewById(R.id.vp_ad_loop);

        //今日数据展示
        visitCountView = (TextView) view.findViewById(R.id.tv_visit_count);
        saleCountView = (TextView) view.findViewById(R.id.tv_sale_count);
        addCountView = (TextView) view.findViewById(R.id.tv_add_count);
        view.findViewById(R.id.ll_amount).setOnClickListener(this);
        view.findViewById(R.id.ll_visitcustom).setOnClickListener(this);
        view.findViewById(R.id.ll_newconsumer).setOnClickListener(this);
        mDragScrollView = (DragScrollView) view.findViewById(R.id.sv_root);
        layout_oper = view.findViewById(R.id.layout_oper);
        layout_oper.setOnClickListener(v -> startActivity(new Intent(mContext, SelectAllItemsActivity.class)));
        layout_scan = view.findViewById(R.id.layout_scan);
        layout_scan.setOnClickListener(v -> {
            // Request code 1010 must match the case in onRequestPermissionsResult, which starts
            // the scanner once permission is granted.
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1010);
            } else {
                CameraHelper.startScanActivity(getActivity());
            }

        });
        roundedImageView = (ImageView) view.findViewById(R.id.headImageView);
        roundedImageView.setOnClickListener(v -> startActivity(new Intent(mContext, PersonInfoActivity.class)));

        tvCompany = (TextView) view.findViewById(R.id.text_company);
        tvCompanyName = (TextView) view.findViewById(R.id.text_company_name);
        // Name and company are read from the cached user only when the views are built; later
        // changes are not shown until the view is recreated.
        tvCompany.setText(AppCache.getInstance().getUser().getRealname());  // 姓名
        tvCompanyName.setText(AppCache.getInstance().getUser().getCname());  // 公司名称

        dragGridView = (DragGridView) view.findViewById(R.id.gview);
        adapter = new MyAdapter(mContext);
        // In edit mode a tap goes to the grid itself; otherwise the tapped item is resolved to a
        // right by its visible label text, so the label must match a right's name exactly.
        dragGridView.setOnItemClickListener((parent, view1, position, id) -> {
            if (dragGridView.isEdit()) {
                dragGridView.clicked(position);
            } else {
                TextView textView = (TextView) view1.findViewById(R.id.name_tv);

                List<RightBean> allRights = AllRights.getInstance().getAllRightsList();
                RightBean rightBean = RightManger.getRightBean_name(textView.getText().toString(), allRights);

                boolean cancelOper = false;
                // When the company requires a visit before billing, the sale bill and return order
                // targets are blocked unless both the signed-in customer id and name are set; a
                // toast explains the block.
                if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()
                        && rightBean != null
                        && rightBean.getTargetActivity() != null
                        && (rightBean.getTargetActivity().getName().equals(SaleBillActivity.class.getName()) || rightBean
                        .getTargetActivity().getName().equals(RejectedOrderBillActivity.class.getName()))) {       // 必须签到才能进行销售和退货
                    if (AppCache.getInstance().getCurSignedCustomerId() == null || AppCache.getInstance().getCurSignedCustomerName() == null) {
                        cancelOper = true;
                        showToast(R.string.sign_empty);
                    }
                }

                // Launches through the right's proxy and records the tap with the item's display
                // name; an unmatched label does nothing.
                if (rightBean != null && !cancelOper) {
                    rightBean.getProxy().goStart(getContext(), rightBean.getTargetActivity(), mContext);
                    //新增统计
                    EventTrackHelper.trackDefaultEvent("k_rate_workspace",getString(rightBean.getNameId()) );

                }

            }
        });

        // Long press starts dragging the item at that position.
        dragGridView.setOnItemLongClickListener((parent, view1, position, id) -> {
            /**
             拖动item
             **/
            dragGridView.startDrag(position);
            return true;
        });

        // While an item is dragged, pull-to-refresh and the scroll view are told a drag is active
        // so their own gestures do not take over; both are reset when the drag ends.
        dragGridView.setDragCallback(new DragCallback() {
            @Override
            public void startDrag(int position) {
                // 拖拽的时候刷新控件不能拖动
                refreshView.setIsDrag(true);
                mDragScrollView.setmIsDrag(true);
            }

            @Override
            public void endDrag(int position) {
                refreshView.setIsDrag(false);
                mDragScrollView.setmIsDrag(false);
            }
        });

        mNoticeTxt = (TextView) view.findViewById(R.id.tv_message);
        ((LinearLayout) view.findViewById(R.id.rl_message)).setOnClickListener(view -> onNoticeLayoutClick());

    }



    @Override
    public void onResume() {
        super.onResume();
        // Clears the DAO session, dropping its cached entities so later reads in this session go
        // back to the database.
        daoSession.clear();
        refreshShowData();

        //长时间停留则判断是否需要刷新菜单
        if (System.currentTimeMillis() - mLastRefreshRightsTime > 30 * 1000) {
            mLastRefreshRightsTime = System.currentTimeMillis();
            AllRights.getInstance().refreshRightFromService(null);
        }
    }

    /**
     * Uses rights already held by the singleton, with no server request.
     */
    private void initLocalMenu(){
        List<RightBean> allRights = AllRights.getInstance().getAllRightsList();
        initMenu(allRights);
    }
    private void initMenu (List<RightBean> allRights) {
        // A null or empty custom menu falls back to the base rights; otherwise the saved names are
        // mapped onto the full rights list. The adapter is reset on the grid and "allRightsUpdate"
        // is posted on every call.
        List<String> customMenu = DataDowngrade.getCustomMenu();
        List<RightBean> allMenus;
        if (customMenu == null || customMenu.isEmpty()) {
            Log.e("WorkFragment", "custom menu not exit,use default!!");
            allMenus = AllRights.getInstance().getBaseRights();
        } else {
            Log.i("WorkFragment", "custom menu:" + customMenu + "," + "size:" + customMenu.size());
            allMenus = DataDowngrade.getRightByStringMenu(customMenu, allRights);
        }
        adapter.setDatas(allMenus);
        dragGridView.setAdapter(adapter);
        LiveDataEventBus.with("allRightsUpdate").postValue("1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1010 is the camera request from the scan button; an empty grantResults, which happens
        // when the request is interrupted, counts as denied and shows the no-permission dialog.
        switch (requestCode) {
            case 1010:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraHelper.startScanActivity(getActivity());
                } else {
                    // Permission Denied
                    DialogUtils.showNoPermissionDialog(mContext, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }


    private void requestHomeNotice() {
        // Category 36 with page 1 and limit 1 asks for at most one message; only the first element
        // of the result is used.
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", 36);
        params.put("page", 1);
        params.put("limit", 1);

        HttpUtils.msgPost("api/message/listbycategory", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // Drops the response when it is empty, the host activity is gone or finishing, or
                // the fragment is detached, so no detached views are updated.
                if (StringUtils.isEmpty(response) || mContext == null || mContext.isFinishing() || !isAdded()) {
                    return;
                }

                try {
                    // Reset before parsing so a reply with no items shows the default notice text
                    // instead of a stale one.
                    mHomeNotice = null;
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.optInt("code");

                    // Parsing proceeds when code is 0 or count is positive; both branches refresh
                    // the label, so it updates unless parsing throws, in which case only the log
                    // line is written.
                    if (code == 0 || jsonObj.optInt("count") > 0) {
                        JSONArray array = jsonObj.optJSONArray("obj");
                        if (array != null && array.length() != 0) {
                            JSONObject item = array.optJSONObject(0);

                            if (item != null) {
                                mHomeNotice = new Gson().fromJson(item.toString(), new TypeToken<MessageDetailItem>() {
                                }.getType());
                            }
                        }

                        updateNoticeState();
                    } else {
                        updateNoticeState();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error", e);
                    //ignored
                }

            }
        });

        // Issued whether or not the notice request succeeds, since it does not wait for the
        // callback.
        requestHomeAD();
    }


    private void requestHomeAD() {
        Map<String, String> params = new TreeMap<>();
        // Ads are fetched by GET with string parameters keyed by the page identifier.
        params.put("page", "ygj_base_kuaixiao_home");

        HttpUtils.msgNewByGet("api/ad/list", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onResponse(String response) {
                if (StringUtils.isEmpty(response) || mContext == null || mContext.isFinishing() || !isAdded()) {
                    return;
                }

                try {

                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.optInt("code");
                    // A non-zero code or a missing data array leaves the banner unchanged.
                    if (code != 0) {
                        return;
                    }

                    JSONArray array = jsonObj.optJSONArray("data");
                    if (array == null) {
                        return;
                    }
                    List<HomeAdModel> ads = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<HomeAdModel>>() {
                    }.getType());
                    if (banner != null) {
                        // Posted through the banner's message queue so the update runs on the UI
                        // thread.
                        banner.post(() -> updateAdsInfo(ads));

                    }
                } catch (Exception e) {
                    Log.e(TAG, "error", e);
                    //ignored
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        });

    }

    /**
     * An empty or null list hides the banner. Height follows a 750:180 width-to-height ratio using
     * integer math, e.g. 1080 px wide gives 1080 * 180 / 750 = 259 px.
     */
    private void updateAdsInfo(List<HomeAdModel> ads) {
        if (ads == null || ads.size() == 0) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        //广告图宽高比 750/180
        int height = ScreenUtils.getAppScreenWidth() * 180 / 750;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = height;
        banner.setLayoutParams(layoutParams);
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Holder<HomeAdModel> createHolder(View itemView) {
                return new RecyclerDataHolderByAd2(itemView, new RecyclerDataHolderByAd2.ICloseAd() {
                    @Override
                    public void close(HomeAdModel data) {
                        // Closing an ad rebuilds the banner from a copy of the current list
                        // without that ad; closing the last one hides the banner.
                        ArrayList<HomeAdModel> tempAds = new ArrayList<>(ads);
                        tempAds.remove(data);
                        updateAdsInfo(tempAds);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.fragment_work_ad;
            }
        }, ads);

        // Position indexes into the same list passed to setPages, so clicks map to the displayed
        // ad.
        banner.setOnItemClickListener(position -> {
            RecyclerDataHolderByAd2.clickDo(ads.get(position), position, mContext);
        });
        // One ad shows no indicator, does not loop and stops auto-turning; two or more show
        // centered indicators, loop and turn every 5000 ms.
        if (ads.size() == 1) {
            banner.setPointViewVisible(false);
            banner.setCanLoop(false);
            banner.stopTurning();

        } else {
            banner.setPointViewVisible(true);
            banner.setPageIndicator(new int[]{R.drawable.shape_point_nor, R.drawable.shape_point_sel});
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            banner.setCanLoop(true);
            banner.startTurning(5000);
        }
    }

    private void updateNoticeState() {
        // Does nothing before the notice label exists; the update is posted so it runs on the UI
        // thread.
        if (mNoticeTxt == null) {
            return;
        }
        mNoticeTxt.post(() -> {
            // A missing notice or empty title shows the default string in the title color; a real
            // title uses the highlight color.
            if (mHomeNotice == null || StringUtils.isEmpty(mHomeNotice.getTitle())) {
                mNoticeTxt.setText(R.string.msg_notificationrecord_default);
                mNoticeTxt.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.pub_title_text_color));
            } else {
                mNoticeTxt.setText(mHomeNotice.getTitle());
                mNoticeTxt.setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.color_FF8C01));
            }
        });

    }

    private void markMsgRead() {
        // Captured locally so the read flag set in the response lands on this notice even if a
        // later refresh replaces mHomeNotice. Callers must ensure mHomeNotice is non-null.
        final MessageDetailItem notice = mHomeNotice;
        Map<String, Object> params = new TreeMap<>();
        params.put("msgId", notice.getId());

        HttpUtils.msgPost("api/message/markread", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "markMsgRead fail" + (e != null ? e.getMessage() : ""));
            }

            @Override
            public void onResponse(String response) {
                // The server result is not inspected; any response counts as read.
                notice.setReadFlag(true);
            }
        });
    }

    private void recordReadCount() {
        Map<String, Object> params = new TreeMap<>();
        // Reads mHomeNotice directly, so it must be non-null when called; the response is ignored
        // and failures are only logged.
        params.put("msgId", mHomeNotice.getId());

        HttpUtils.msgPost("api/message/hit", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "recordReadCount fail" + (e != null ? e.getMessage() : ""));

            }

            @Override
            public void onResponse(String response) {

            }
        });
    }


    private void onNoticeLayoutClick() {
        // With no titled notice the tap switches to the message tab, which requires the host to be
        // MainActivity. A titled notice without a URL does nothing; one with a URL opens it with
        // ACTION_VIEW, marks it read only if unread, and records a hit on every open.
        if (mHomeNotice == null || StringUtils.isEmpty(mHomeNotice.getTitle())) {
            ((MainActivity) mContext).toMsgFragment();
        } else {
            if (StringUtils.isNotEmpty(mHomeNotice.getUrl())) {
                Intent it = new Intent();
                it.setAction("android.intent.action.VIEW");
                it.setData(Uri.parse(mHomeNotice.getUrl()));
                startActivity(it);

                if (!mHomeNotice.isReadFlag()) {
                    markMsgRead();
                }

                recordReadCount();
            }
        }
    }


    private void refreshShowData() {
        // Skipped entirely without a network connection, leaving the last figures on screen.
        if (!com.calnoren.saas.commons.Utils.checkNetWork(mContext)) {
            return;
        }
        MainCallBack okHttpCallBack = new MainCallBack() {
            @Override
            public void onResponseBack(ResultRsp resultRsp) {
                // Only successful results are parsed; errors and failures are ignored silently,
                // and parse exceptions are logged.
                if (resultRsp == null || !resultRsp.isResult()) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) resultRsp.getRetData();
                try {
                    getShowData(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "error = " + e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onFailure(Call call, Exception e) {

            }
        };
        HttpUtils.post(Api.ACTION.GETTODAYYESTERDAYDATA, okHttpCallBack, null);
    }

    private void getShowData(JSONObject jsonObject) throws Exception {
        // Each row's name selects which figure it updates; rows with other names are ignored. A
        // missing "rows" key or a non-object row throws, which the caller catches.
        if (jsonObject == null) {
            return;
        }
        JSONArray array = jsonObject.getJSONArray("rows");
        //显示的数据
        if (array == null || array.length() <= 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonArray = (JSONObject) array.get(i);
            if ("todayVisitConsumers".equals(jsonArray.getString("name"))) {
                //今日访问客户数量
                if (jsonArray.getString("quantity") != null) {
                    visitCountView.setText(String.valueOf(jsonArray.getInt("quantity")));
                }
            }
            if ("todayAmount".equals(jsonArray.getString("name"))) {
                //今日销售金额
                if (jsonArray.getString("quantity") != null) {
                    // The amount is rounded by toFixed and then shortened by fomatBigNumber before
                    // display, while the two counts are shown as plain integers.
                    String todayAmount = com.calnoren.saas.commons.Utils.fomatBigNumber(
                            com.calnoren.saas.commons.Utils.toFixed(jsonArray.getDouble("quantity")), null);
                    saleCountView.setText(todayAmount);
                }

            }
            if ("todayNewConsumers".equals(jsonArray.getString("name"))) {
                //今日新增客户
                if (jsonArray.getString("quantity") != null) {
                    addCountView.setText(String.valueOf(jsonArray.getInt("quantity")));
                }
            }
        }
    }



    /**
     * 初始化头部数据
     */
    private void initHeadViewData() {
        String localAvatarImage = ImageUploadHelper.getLocalAvatarImage();
        if (StringUtils.isNotEmpty(localAvatarImage)) {
            ImageHelper.loadAvatarImage(roundedImageView, localAvatarImage);
        } else {
            ImageHelper.loadAvatarImage(roundedImageView, "drawable://" + R.drawable.bg_avatar_default);
        }


    }

    @Override
    public void onClick(View v) {
        // Each figure card opens its report only when the user holds the matching report right;
        // without it the tap does nothing.
        switch (v.getId()) {
            case R.id.ll_amount:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_13.getId())) {
                    startActivity(new Intent(mContext, SaleAmountAnalysisActivity.class));
                }
                break;
            case R.id.ll_newconsumer:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_14.getId())) {
                    startActivity(new Intent(mContext, AddedConsumerAnalysisActivity.class));
                }
                break;
            case R.id.ll_visitcustom:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_09.getId())) {
                    startActivity(new Intent(mContext, ConsumerVisitChartActivity.class));
                }
                break;

        }

    }

    @Override
    public String getUMEventPageName() {
        // Page name reported to analytics for this screen.
        return "工作台";
    }
}
