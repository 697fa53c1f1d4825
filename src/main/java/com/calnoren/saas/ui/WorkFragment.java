/*
 * Builds the work dashboard screen. It shows the user header, today's visit, sales and
 * new-customer figures, a draggable grid of menu entries derived from the user's rights, and one
 * home notice line. onCreateView inflates the layout and wires the views, then loads the avatar,
 * the menu and the notice. onResume clears the DAO cache, reloads the figures, and refreshes
 * rights at most once every 30 seconds. Pull-to-refresh and the event-bus subscriptions from
 * onCreate re-run parts of this setup. The notice fetched by requestHomeNotice is kept in
 * mHomeNotice and used later by the click, mark-read and hit-count requests.
 */
package com.calnoren.saas.ui;

import android.Manifest;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.calnoren.saas.commons.Constants;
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
import com.calnoren.saas.pojo.server.MessageDetailItem;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.base.DataDowngrade;
import com.calnoren.saas.view.DialogTempConfig;
import com.calnoren.saas.view.DragRefreshView;
import com.calnoren.saas.view.DragScrollView;
import com.calnoren.saas.view.draggridview.DragCallback;
import com.calnoren.saas.view.draggridview.DragGridView;
import com.calnoren.saas.view.draggridview.MyAdapter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作台
 *
 */
public class WorkFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "WorkFragment";
    private View view;

    private ImageView roundedImageView;
    private TextView tvCompany;
    private TextView tvCompanyName;

    private TextView visitCountView;
    private TextView saleCountView;
    private TextView addCountView;
    private MyAdapter adapter;
    private DragScrollView mDragScrollView;
    /**
     * Session whose cache is cleared on every resume; it is obtained in onCreateView, so onResume
     * relies on the view having been created first.
     */
    private DaoSession daoSession;

    private TextView mNoticeTxt;
    private View fl_frg_title;
    /**
     * Time in milliseconds of the last rights refresh started from onResume; the initial 0 makes
     * the first resume always refresh.
     */
    private long mLastRefreshRightsTime = 0L;
    // 后台消息
    private MessageDetailItem mHomeNotice;
    private View layout_oper;
    private View layout_scan;
    private DragGridView dragGridView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subscriptions use this fragment as lifecycle owner: an avatar change reloads only
        // the header image, and a menu change rebuilds the grid from the locally cached rights
        // without any network call.
        LiveDataEventHelper.eventAvatarChange(this, event -> initHeadViewData());
        LiveDataEventHelper.eventMenuChange(this, event -> initLocalMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_work, container, false);
        // The long press always returns true, consuming the event even outside developer mode,
        // where it does nothing.
        view.findViewById(R.id.text_company).setOnLongClickListener(v -> {
            if (Constant.isDeveloperMode()) {
                DialogTempConfig configDialog = new DialogTempConfig();
                configDialog.showFast(mContext);
            }
            return true;
        });
        fl_frg_title = view.findViewById(R.id.fl_frg_title);
        daoSession = DaoSessionUtil.getDaoSession();
        // initViews must run before the two init calls below, because initHeadViewData needs
        // roundedImageView and initLocalMenu needs adapter and dragGridView; reversing the order
        // would hit null fields.
        initViews();
        initHeadViewData();
        initLocalMenu();
        requestHomeNotice();
        // Giving the title container focus on creation keeps every other child view from taking
        // the initial focus.
        fl_frg_title.setFocusable(true);
        fl_frg_title.setFocusableInTouchMode(true);
        fl_frg_title.requestFocus();

        return view;
    }

    private void initViews() {
        DragRefreshView pubRefreshLayout = view.findViewById(R.id.pub_refresh_layout);
        pubRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        pubRefreshLayout.setColorSchemeResources(R.color.pub_refresh_color);
        // The spinner is stopped immediately instead of waiting for the work it starts: a global
        // refresh event is posted, rights are reloaded from the server, and the notice is fetched
        // again; the daily figures are reloaded only in onResume.
        pubRefreshLayout.setOnRefreshListener(direction -> {

            LiveDataEventBus.with("event_refresh_all_data").postValue("");
            pubRefreshLayout.setRefreshing(false);
            AllRights.getInstance().refreshRightFromService(null);
            requestHomeNotice();
        });
        visitCountView = view.findViewById(R.id.tv_visit_count);
        saleCountView = view.findViewById(R.id.tv_sale_count);
        addCountView = view.findViewById(R.id.tv_add_count);
        view.findViewById(R.id.ll_amount).setOnClickListener(this);
        view.findViewById(R.id.ll_visitcustom).setOnClickListener(this);
        view.findViewById(R.id.ll_newconsumer).setOnClickListener(this);

        mDragScrollView = view.findViewById(R.id.sv_root);

        layout_oper = view.findViewById(R.id.layout_oper);
        layout_oper.setOnClickListener(v -> {
            startActivity(new Intent(mContext, SelectAllItemsActivity.class));
        });

        layout_scan = view.findViewById(R.id.layout_scan);
        layout_scan.setOnClickListener(v -> {
            // Without camera permission a request is made with Constants.REQUEST_CAMERA, and
            // onRequestPermissionsResult then starts the scanner only if the permission is
            // granted.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
            } else {
                CameraHelper.startScanActivity(getActivity());
            }
        });

        roundedImageView = view.findViewById(R.id.headImageView);
        roundedImageView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PersonInfoActivity.class);
            startActivity(intent);
        });

        tvCompany = view.findViewById(R.id.text_company);
        tvCompanyName = view.findViewById(R.id.text_company_name);
        // Header texts come from the cached user: the real name on top and the company name below.
        tvCompany.setText(AppCache.getInstance().getUser().getRealname());

        tvCompanyName.setText(AppCache.getInstance().getUser().getCname());

        dragGridView = view.findViewById(R.id.gview);
        adapter = new MyAdapter(mContext);
        // In edit mode a tap is handed to the grid; otherwise the tapped cell's visible label is
        // matched against all rights to find the entry to open, so the label text must equal a
        // right's display name.
        dragGridView.setOnItemClickListener((adapterView, view, position, id) -> {
            if (dragGridView.isEdit()) {
                dragGridView.clicked(position);
            } else {
                TextView name_tv = view.findViewById(R.id.name_tv);

                List<RightBean> allRightsList = AllRights.getInstance().getAllRightsList();
                RightBean rightBean_name = RightManger.getRightBean_name(name_tv.getText().toString(), allRightsList);

                boolean intercept = false;

                boolean billAfterVisit = AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit();
                // When the company requires a visit before billing, opening the sale bill or
                // rejected-order bill screen is blocked with a toast unless both a signed customer
                // id and a signed customer name are cached.
                if (billAfterVisit && rightBean_name != null && rightBean_name.getTargetActivity() != null && (rightBean_name.getTargetActivity().getName().equals(SaleBillActivity.class.getName()) || rightBean_name.getTargetActivity().getName().equals(RejectedOrderBillActivity.class.getName())) && (AppCache.getInstance().getCurSignedCustomerId() == null || AppCache.getInstance().getCurSignedCustomerName() == null)) {
                    Toast.makeText(getContext(), R.string.sign_empty, Toast.LENGTH_SHORT).show();
                    intercept = true;
                }

                if (rightBean_name != null && !intercept) {
                    // The right's proxy starts its target screen, and the launch is tracked under
                    // the right's localized name.
                    rightBean_name.getProxy().goStart(getContext(), rightBean_name.getTargetActivity(), mContext);

                    EventTrackHelper.trackDefaultEvent("k_rate_workspace", getString(rightBean_name.getNameId()));
                }
            }
        });
        dragGridView.setOnItemLongClickListener((adapterView, view, position, id) -> {
            dragGridView.startDrag(position);
            return true;
        });

        // While a cell is dragged, the refresh layout and scroll view are flagged so that the drag
        // gesture does not scroll or trigger a refresh; endDrag clears both flags.
        dragGridView.setDragCallback(new DragCallback() {
            @Override
            public void startDrag(int index) {
                pubRefreshLayout.setIsDrag(true);
                mDragScrollView.setmIsDrag(true);
            }

            @Override
            public void endDrag(int index) {
                pubRefreshLayout.setIsDrag(false);
                mDragScrollView.setmIsDrag(false);
            }
        });

        mNoticeTxt = view.findViewById(R.id.tv_message);
        LinearLayout rl_doc = view.findViewById(R.id.rl_message);
        rl_doc.setOnClickListener(v -> {
            onNoticeLayoutClick();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the session drops cached entities, so queries made after returning to this
        // screen read current database rows.
        daoSession.clear();
        refreshShowData();
        // Throttles the rights refresh to once every 30 seconds: with the last refresh at t=0, a
        // resume at t=10s gives 10,000 ≤ 30,000 and is skipped, while a resume at t=31s refreshes
        // and stores the new time.
        if (System.currentTimeMillis() - mLastRefreshRightsTime > 30 * 1000L) {
            mLastRefreshRightsTime = System.currentTimeMillis();
            AllRights.getInstance().refreshRightFromService(null);
        }
    }

    private void initLocalMenu() {
        initMenu(AllRights.getInstance().getAllRightsList());
    }

    /**
     * rightBeans is used only to resolve a saved custom menu; when none is saved, the base rights
     * are shown instead. The adapter is reset on each call, and allRightsUpdate is posted
     * afterwards so listeners see the rebuilt menu.
     */
    private void initMenu(List<RightBean> rightBeans) {
        //menu不存在默认使用默认的
        List<String> customMenu = DataDowngrade.getCustomMenu();
        List<RightBean> list;
        if (customMenu == null || customMenu.isEmpty()) {
            Log.e(TAG, "custom menu not exit,use default!!");
            list = AllRights.getInstance().getBaseRights();
        } else {
            Log.i(TAG, "custom menu:" + customMenu + ",size:" + customMenu.size());
            list = DataDowngrade.getRightByStringMenu(customMenu, rightBeans);
        }

        adapter.setDatas(list);
        dragGridView.setAdapter(adapter);

        LiveDataEventBus.with("allRightsUpdate").postValue("1");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CAMERA:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading the first entry; anything other than a grant shows the
                // no-permission dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraHelper.startScanActivity(getActivity());
                } else {
                    DialogUtils.showNoPermissionDialog(mContext, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
        }
    }

    /**
     * 获取后台消息
     */
    private void requestHomeNotice() {
        // The TreeMap keeps the parameters sorted by key; page 1 with limit 1 asks for just the
        // first message of category 36.
        Map<String, Object> params = new TreeMap<>();
        params.put("categoryId", 36);
        params.put("page", 1);
        params.put("limit", 1);
        HttpUtils.msgPost("api/message/listbycategory", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String objStr) {
                // The response is dropped when it is empty or when the fragment is no longer
                // attached to a live activity, so views of a closed screen are never touched.
                if (StringUtils.isEmpty(objStr) || mContext == null || mContext.isFinishing() || !isAdded()) {
                    return;
                }
                try {
                    // The notice is reset before parsing, so every early return below shows the
                    // default text.
                    mHomeNotice = null;
                    JSONObject jsonObject = new JSONObject(objStr);
                    if (jsonObject.optInt("code") != 0 && jsonObject.optInt("count") <= 0) {
                        updateNoticeState();
                        return;
                    }
                    JSONArray objArray = jsonObject.optJSONArray("obj");
                    if (objArray == null || objArray.length() == 0) {
                        updateNoticeState();
                        return;
                    }
                    JSONObject objJson = objArray.optJSONObject(0);
                    if (objJson == null) {
                        updateNoticeState();
                        return;
                    }
                    // Only the first array element is converted to a MessageDetailItem, by
                    // re-serializing it and parsing it with Gson.
                    Gson gson = new Gson();
                    mHomeNotice = gson.fromJson(objJson.toString(),
                            new TypeToken<MessageDetailItem>() {
                            }.getType());
                    updateNoticeState();
                } catch (Exception e) {
                    // A parse error is only logged; mHomeNotice stays null, and the text keeps
                    // whatever it showed before, because updateNoticeState is not called here.
                    Log.e(TAG, "error", e);
                }
            }
        });
    }

    private void updateNoticeState() {
        if (mNoticeTxt != null) {
            // Posting to the view runs the update on its UI thread, whatever thread delivers the
            // response.
            mNoticeTxt.post(() -> {
                // A missing or empty title shows the default prompt in the title color; otherwise
                // the notice title is shown in color_FF8C01.
                if (mHomeNotice == null || StringUtils.isEmpty(mHomeNotice.getTitle())) {
                    mNoticeTxt.setText(R.string.msg_notificationrecord_default);
                    mNoticeTxt.setTextColor(
                            ContextCompat.getColor(Utils.getApp(),
                                    R.color.pub_title_text_color));
                } else {
                    mNoticeTxt.setText(mHomeNotice.getTitle());
                    mNoticeTxt.setTextColor(
                            ContextCompat.getColor(Utils.getApp(), R.color.color_FF8C01));
                }
            });
        }
    }

    /**
     * Expects mHomeNotice to be non-null; on success it sets the local read flag, so later clicks
     * on the same notice skip this request.
     */
    private void markMsgRead() {
        Map<String, Object> params = new TreeMap<>();
        params.put("msgId", mHomeNotice.getId());
        HttpUtils.msgPost("api/message/markread", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "markMsgRead fail"
                        + (e != null ? e.getMessage() : ""));
            }

            @Override
            public void onResponse(String objStr) {
                mHomeNotice.setReadFlag(true);
            }
        });
    }

    /**
     * Sends a hit for the current notice on every click that opens its URL; the reply is ignored,
     * and failures are only logged.
     */
    private void recordReadCount() {
        Map<String, Object> params = new TreeMap<>();
        params.put("msgId", mHomeNotice.getId());
        HttpUtils.msgPost("api/message/hit", params, new MsgAbstractResult(getContext()) {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.e(TAG, "recordReadCount fail"
                        + (e != null ? e.getMessage() : ""));
            }

            @Override
            public void onResponse(String objStr) {

            }
        });
    }

    /**
     * There are three outcomes. Without a titled notice, the host, which must be a MainActivity
     * for the cast to work, switches to the message screen. A notice with a URL opens that URL in
     * a viewer, is marked read once and gets a hit recorded. A titled notice without a URL does
     * nothing.
     */
    private void onNoticeLayoutClick() {
        if (mHomeNotice == null || StringUtils.isEmpty(mHomeNotice.getTitle())) {
            ((MainActivity) mContext).toMsgFragment();
        } else if (StringUtils.isNotEmpty(mHomeNotice.getUrl())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mHomeNotice.getUrl()));
            startActivity(intent);
            if (!mHomeNotice.isReadFlag()) {
                markMsgRead();
            }
            recordReadCount();
        }
    }

    /*
     * 获取新的数据
     */
    private void refreshShowData() {
        // With no network the request is skipped, and the figures keep their previous values.
        if (!com.calnoren.saas.commons.Utils.checkNetWork(mContext)) {
            return;
        }

        HttpUtils.post(Api.ACTION.GETTODAYYESTERDAYDATA, new MainCallBack() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponseBack(ResultRsp rsp) {
                // Only a successful response is parsed; its data is expected to be a JSONObject,
                // and any parse error is logged while the views are left unchanged.
                if (rsp != null && rsp.isResult()) {
                    JSONObject obj = (JSONObject) rsp.getRetData();
                    try {
                        getShowData(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        }, null);
    }

    /**
     * Each row is matched by its name to one of three figures. For example,
     * {"name":"todayAmount","quantity":1234.5} passes through toFixed and fomatBigNumber before
     * display, while the two counts show the integer value. getJSONArray and getString throw on
     * missing keys, so one bad row stops the loop and the exception reaches the caller's catch.
     */
    private void getShowData(JSONObject m) throws Exception {
        if (null != m) {
            JSONArray rowsArray = m.getJSONArray("rows");
            if (null != rowsArray && rowsArray.length() > 0) {
                for (int i = 0; i < rowsArray.length(); i++) {
                    JSONObject r = (JSONObject) rowsArray.get(i);
                    if ("todayVisitConsumers".equals(r.getString("name")) && r.getString("quantity") != null) {
                        visitCountView.setText(String.valueOf(r.getInt("quantity")));
                    }
                    if ("todayAmount".equals(r.getString("name")) && r.getString("quantity") != null) {
                        String result = com.calnoren.saas.commons.Utils.fomatBigNumber(com.calnoren.saas.commons.Utils.toFixed(r.getDouble("quantity"))
                                , null);
                        saleCountView.setText(result);
                    }
                    if ("todayNewConsumers".equals(r.getString("name")) && r.getString("quantity") != null) {
                        addCountView.setText(String.valueOf(r.getInt("quantity")));
                    }
                }
            }
        }
    }

    private void initHeadViewData() {
        // A locally stored avatar path is used when present; otherwise a fixed drawable URI is
        // loaded into the same view.
        String avatarImage = ImageUploadHelper.getLocalAvatarImage();
        //头像
        if (StringUtils.isNotEmpty(avatarImage)) {
            ImageHelper.loadAvatarImage(roundedImageView, avatarImage);
        } else {
            ImageHelper.loadAvatarImage(roundedImageView, "drawable://2131230923");
        }
    }

    @Override
    public void onClick(View v) {
        // Each figure tile opens its analysis screen only when the user holds the matching report
        // right; without it, the tap does nothing.
        switch (v.getId()) {
            case R.id.ll_amount:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_13.getId())) {
                    Intent intent = new Intent(mContext, SaleAmountAnalysisActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_visitcustom:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_09.getId())) {
                    Intent intent = new Intent(mContext, ConsumerVisitChartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_newconsumer:
                if (AllRights.getInstance().hasRight(AllRights.RightId.REPORT_14.getId())) {
                    Intent intent = new Intent(mContext, AddedConsumerAnalysisActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getUMEventPageName() {
        return "工作台";
    }

}
