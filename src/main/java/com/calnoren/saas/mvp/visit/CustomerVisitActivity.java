/*
 * Runs one customer store visit: sign-in, a storefront photo, display photos shown as a plain list
 * or as per-brand groups, a remark, sign-out, and paged buttons that open bill and goods screens.
 * The "type" extra picks one of three modes: a live visit, a read-only view of a past visit
 * record, or a visit task. initData reads the extras, CustomerVisitPresenter is built from that
 * state, and the presenter reports back through the View callbacks such as updateView,
 * onGroupListCallback and onGetBoardSuc. Every photo goes through startTakePhoto, which fetches a
 * server time before it starts the camera; cameraCallback then passes the path, the current
 * address and that time to the presenter. mIsTaking blocks a second capture while one is running,
 * and mTakePicStep is saved so that a capture can be resumed if the activity is recreated.
 */
package com.calnoren.saas.mvp.visit;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.PermissionManager;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.AppCameraManager;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.visit.model.VisitBtnModel;
import com.calnoren.saas.mvp.visit.model.VisitBtnPageAdapter;
import com.calnoren.saas.mvp.visit.model.VisitGoodsAdapter;
import com.calnoren.saas.mvp.visit.model.VisitGroupBrandAdapter;
import com.calnoren.saas.mvp.visit.model.VisitPictureAdapter;
import com.calnoren.saas.mvp.visit.model.VisitResultAdapter;
import com.calnoren.saas.mvp.visit.model.VisitResultModel;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.VisitGroup;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.ui.MainActivity;
import com.calnoren.saas.ui.PaidBillActivity;
import com.calnoren.saas.ui.PicturePreviewActivity;
import com.calnoren.saas.ui.SaleManVisitOrderActivity;
import com.calnoren.saas.ui.SelectGoodsActivity;
import com.calnoren.saas.ui.ShowQRCodeActivity;
import com.calnoren.saas.view.RecycleViewDivider;
import com.calnoren.saas.view.RecyclerViewSpacesItemDecoration;
import com.calnoren.saas.view.SlideRecyclerView;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 拜访界面
 */
public class CustomerVisitActivity extends BaseActivity implements CustomerVisitContract.View {
    private static final String TAG = "CustomerVisitActivity";

    @BindView(R.id.customer_name)
    TextView mCustomerNameText;   //客户名称
    @BindView(R.id.sign_in_txt)
    TextView mSignInText;       //进店拜访签到
    @BindView(R.id.visit_date)
    TextView mSignInDateText;     //签到时间
    @BindView(R.id.head_pic_layout)
    LinearLayout mHeadPicLayout; //店门头照片布局

    @BindView(R.id.pic_list)
    RecyclerView mNormaPicRecyclerView;  //普通陈列照片列表

    @BindView(R.id.group_pic_recycler_view)
    RecyclerView mGroupPicRecyclerView;  //分组品牌照片列表
    @BindView(R.id.group_pic_count_txt)
    TextView mGroupPickCountTxt;   //分组品牌数目

    @BindView(R.id.no_remark_txt)
    TextView mNoRemarkText;     //暂无备注信息
    @BindView(R.id.tv_remark)
    TextView mRemarkEdit;        //回访备注
    @BindView(R.id.no_visit_result)
    TextView mVisitResultTxt;
    @BindView(R.id.add_store_pic)
    ImageView addStorePic;

    @BindView(R.id.head_img_pic)
    ImageView mHeadImage;   //店门头图片
    @BindView(R.id.take_pic)
    TextView mTakePic;       //点击拍照
    @BindView(R.id.no_pic_txt)
    TextView mNoPicText;     //暂无陈列照片

    @BindView(R.id.sign_out_txt)
    TextView mSignOutText;  //是否签退
    @BindView(R.id.sign_out_date)
    TextView mSignOutDateText; //签退时间
    @BindView(R.id.tv_signout_man)
    TextView mSignOutManText;  //签退人

    @BindView(R.id.sign_out_layout)
    LinearLayout mSignOutLayout; //签退布局

    @BindView(R.id.visit_layout)
    LinearLayout mSignInLayout;     //签到布局
    @BindView(R.id.store_pic_layout)
    LinearLayout mStorePicLayout;          //商店陈列图片布局
    @BindView(R.id.viewpager)
    ViewPager mBtnViewPager;

    @BindView(R.id.visit_btn_layout)
    LinearLayout visitBtnLayout;

    @BindView(R.id.visit_result_list)
    RecyclerView mVisitResultList;
    @BindView(R.id.nested_scrollView)
    View scrollview;

    @BindView(R.id.tv_history_record)
    View tv_history_record;

    @BindView(R.id.content_view)
    View mContentView;

    /**
     * Customer being visited. It comes from the intent in normal and record mode and from the
     * local database in task mode, and initData may fill in its settle consumer id.
     */
    private Consumer consumer;
    /**
     * Only set in normal and task mode. In record mode it keeps the default 0, and that 0 is what
     * BoardManager receives.
     */
    private long mCustomerId;      //顾客id
    /**
     * Only assigned in task mode, where a missing extra gives -1. In the other modes it stays 0
     * when passed to the presenter.
     */
    private int visitTaskId;
    private int taskId = -1;
    /**
     * Read with a -1 default, so after initData it is never null. The record and task intents do
     * not put it, so it is -1 in those modes.
     */
    private Long routeId;
    /**
     * Address stamped onto photos and passed to the brand photo screen. It is filled in
     * asynchronously by initLocation, so it stays null until the location callback runs, and it is
     * saved across recreation.
     */
    private String mInAddress;
    /**
     * Number of visit buttons on each ViewPager page, used to work out the page count.
     */
    private static final int PAGE_ITEM_COUNT = 4;
    private static final int INTENT_TYPE_NORMAL_VISIT = 1; //普通拜访
    private static final int INTENT_TYPE_VISIT_RECORD = 2; //拜访记录
    private static final int INTENT_TYPE_VISIT_TASK = 3;   //拜访任务
    /**
     * Selects the screen mode. Almost every branch of initData, initView, updatePicView and
     * onBackPressed keys off this value.
     */
    private int mIntentType = INTENT_TYPE_NORMAL_VISIT;

    private CustomerVisitContract.PresenterInterface mPresenter;

    private VisitPictureAdapter mNormalPictureAdapter;

    private VisitGroupBrandAdapter mGroupPictureAdapter;
    /**
     * Confirmation dialog shown before a visit button action runs. showNoticeDialog replaces it,
     * and onDestroy dismisses it.
     */
    private AlertDialog mShowSyncDialog;    //同步数据弹窗
    private AlertDialog mVisitRemarkDialog;
    private AlertDialog mShowRemarkDialog;  //显示拜访备注
    /**
     * Only set in record mode. In every other mode the presenter's initData receives null here.
     */
    private ConsumerVisitRecord record;

    /**
     * True from the moment a capture is requested until the camera reports finish or failure.
     * While it is set, new photos and sign-out are refused with a toast.
     */
    private boolean mIsTaking = false;

    private BoardManager mBoardManager;

    /**
     * Builds the intent for a live visit. initData closes the screen again if the consumer is
     * missing or has a non-positive id.
     */
    public static Intent getCustomerVisitActivityIntent(Context context, Consumer consumer,
                                                        Long routeId) {
        Intent intent = new Intent(context, CustomerVisitActivity.class);

        intent.putExtra("consumer", consumer);
        intent.putExtra("routeId", routeId);
        intent.putExtra("type", INTENT_TYPE_NORMAL_VISIT);
        return intent;
    }

    /**
     * Builds a view-only intent from a past record, using a Consumer that carries only the
     * record's name and id. It returns null for a null record, so callers must check the result
     * before starting it.
     */
    public static Intent getCustomerVisitForViewActivityIntent(Context context,
                                                               ConsumerVisitRecord record) {
        if (record == null) {
            return null;
        }

        Intent intent = new Intent(context, CustomerVisitActivity.class);
        Consumer consumer = new Consumer();
        consumer.setName(record.getConsumerName());
        consumer.setId(record.getConsumerId());
        intent.putExtra("consumer", consumer);
        intent.putExtra("ConsumerVisitRecord", record);
        intent.putExtra("type", INTENT_TYPE_VISIT_RECORD);
        return intent;
    }

    /**
     * Starts the screen directly in task mode. Only the customer id is passed, and the Consumer
     * itself is loaded from the local database in initData.
     */
    public static void openByTask(Context context, int visitTaskId, int taskId, long customerId) {
        Intent intent = new Intent(context, CustomerVisitActivity.class);
        intent.putExtra("visitTaskId", visitTaskId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("customerId", customerId);
        intent.putExtra("type", INTENT_TYPE_VISIT_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics name is set before super.onCreate. initData must run before initPresenter
        // because the presenter is constructed from the consumer, route and task ids that initData
        // fills in.
        setmNameForMobclickAgent("拜访门店");
        super.onCreate(savedInstanceState);

        initData();
        initView();
        initPresenter();
        initAppCameraManager();
        initLocation();
    }

    /**
     * Reads the intent extras for the chosen mode and sets up consumer, record and the ids. If a
     * mode's required data is missing, it calls finishThis and returns early.
     */
    private void initData() {
        Intent intent = getIntent();
        routeId = intent.getLongExtra("routeId", -1);
        mIntentType = intent.getIntExtra("type", INTENT_TYPE_NORMAL_VISIT);
        if (mIntentType == INTENT_TYPE_NORMAL_VISIT) {
            consumer = (Consumer) intent.getSerializableExtra("consumer");
            // A live visit needs a real customer id. A missing consumer or an id of 0 or less
            // closes the screen.
            if (consumer == null || consumer.getId() <= 0) {
                finishThis();
                return;
            }

            mCustomerId = consumer.getId();
        }


        if (mIntentType == INTENT_TYPE_VISIT_RECORD) {
            record = (ConsumerVisitRecord) intent.getSerializableExtra("ConsumerVisitRecord");
            consumer = (Consumer) intent.getSerializableExtra("consumer");
            if (record == null) {
                finishThis();
                return;
            }
            // The record flags are set to 1 whenever the matching time string is present, so the
            // sign-in and sign-out flags agree with the timestamps the record carries.
            if (!TextUtils.isEmpty(record.getSigninTime())) {
                record.setIsSignin(Byte.valueOf("1"));
            }
            if (!TextUtils.isEmpty(record.getSignoutTime())) {
                record.setIsSignout(Byte.valueOf("1"));
            }

            // The view-only mode hides these two title views.
            findViewById(R.id.title_2).setVisibility(View.GONE);
            findViewById(R.id.tv_title).setVisibility(View.GONE);
        }

        if (mIntentType == INTENT_TYPE_VISIT_TASK) {
            mCustomerId = intent.getLongExtra("customerId", -1);
            visitTaskId = intent.getIntExtra("visitTaskId", -1);
            taskId = intent.getIntExtra("taskId", -1);

            //首先检查客户信息是否存在
            consumer = DaoSessionUtil.getDaoSession().getConsumerDao().load(mCustomerId);
            // The task only carries an id, so a customer that is not in the local database ends
            // the screen.
            if (consumer == null || consumer.getId() <= 0) {
                finishThis();
                return;
            }
        }

        if (consumer != null) {
            printOpLog("拜访客户->" + consumer.getName() + "，customerId:" + mCustomerId
                    + ", taskId:" + visitTaskId + "，taskDetailsId:" + taskId + "，type:" + mIntentType);
            Long settleConsumerId = consumer.getSettleConsumerId();
            // When the consumer has no settle consumer id, it is looked up by the consumer's id
            // through the DAO and cached on the same object, so later reads of getSettleConsumerId
            // on it see the result.
            if (settleConsumerId == null) {
                settleConsumerId = DaoSessionUtil.getDaoSession().getConsumerDao().getSettleConsumerId(consumer.getId());
                consumer.setSettleConsumerId(settleConsumerId);
                printOpLog("结算单位 id->" + settleConsumerId + " intentType->" + mIntentType);
            }
        }

        // Starts each creation with no capture in progress.
        mIsTaking = false;
    }

    private void initView() {
        // Task mode shows the normal title followed by " (任务)" at font size 15, where the second
        // argument marks the size as dp.
        if (mIntentType == INTENT_TYPE_VISIT_TASK) {
            SpanUtils spu = new SpanUtils()
                    .append("拜访客户")
                    .append(" (任务)").setFontSize(15, true);
            setNavTitle(spu.create());
        } else {
            setNavTitle(R.string.text_customer_visit);
        }

        //显示拜访历史单据
        if (mIntentType == INTENT_TYPE_VISIT_RECORD && AllRights.getInstance().hasRight(AllRights.RightId.REPORT_20.getId())) {
            tv_history_record.setVisibility(View.VISIBLE);
            tv_history_record.setOnClickListener(v -> {
                // The consumer is read from the presenter when the button is tapped, and the tap
                // is ignored if the presenter has none.
                if (mPresenter.getConsumer() == null)
                    return;
                SaleManVisitOrderActivity.openHistory(mContext, mPresenter.getConsumerId(), mPresenter.getConsumer().getName());
            });
        } else {
            tv_history_record.setVisibility(View.GONE);
        }
    }

    //获取当前定位地址
    private void initLocation() {
        PermissionManager.checkAccessLocation(mContext);
        LocationHelper.getInstance().refreshLocationASync(location -> {
            mInAddress = LocationHelper.getInstance().getAddress();
            LocationHelper.getInstance().refreshGeoAddress(mInAddress -> {
                // The lambda parameter has the same name as the field, so the field has to be
                // written through CustomerVisitActivity.this.
                CustomerVisitActivity.this.mInAddress = mInAddress;
            });
        });
    }


    private void initPresenter() {
        // The presenter gets the ids set by initData, and BoardManager receives the content view
        // and mCustomerId. initData(record) starts loading, and record is null except in record
        // mode.
        mPresenter = new CustomerVisitPresenter(visitTaskId, taskId, routeId, consumer, this);
        mBoardManager = new BoardManager(this
                , mPresenter, findViewById(R.id.content_view), mCustomerId);
        mPresenter.initData(record);
    }


    //初始化普通陈列图片
    private void initNormalPicture() {
        mGroupPickCountTxt.setVisibility(View.GONE);
        mGroupPicRecyclerView.setVisibility(View.GONE);
        List<WaterMark> waterMarkList = mPresenter.getWaterMarkList();
        if (mIntentType == INTENT_TYPE_VISIT_RECORD && (waterMarkList == null || waterMarkList.isEmpty())) {
            mNoPicText.setVisibility(View.VISIBLE);
            mStorePicLayout.setVisibility(View.GONE);
        } else {
            mNoPicText.setVisibility(View.GONE);
            mStorePicLayout.setVisibility(View.VISIBLE);
            // addItemDecoration adds one more decoration each time this branch runs.
            mNormaPicRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration
                    (getResources().getDimensionPixelSize(R.dimen.margin_12_dp)));
            mNormaPicRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            mNormalPictureAdapter = new VisitPictureAdapter(this);
            mNormalPictureAdapter.setData(mPresenter.getWaterMarkList());
            mNormalPictureAdapter.setOnPreViewPictureListener(mOnPictureItemClickListener);
            mNormaPicRecyclerView.setAdapter(mNormalPictureAdapter);
        }
    }

    //初始化分组品牌图片
    private void initGroupPicture(List<VisitGroup> groupList) {
        mStorePicLayout.setVisibility(View.GONE);
        if (groupList == null || groupList.isEmpty()) {
            mNoPicText.setVisibility(View.VISIBLE);
            mGroupPickCountTxt.setVisibility(View.GONE);
            mGroupPicRecyclerView.setVisibility(View.GONE);
            return;
        }

        mNoPicText.setVisibility(View.GONE);
        mGroupPickCountTxt.setVisibility(View.VISIBLE);
        // Counts the groups that hold at least one photo. For example, 5 groups of which 3 have
        // photos gives notEmptyCount 3, and the label is filled with 3 and 5.
        int notEmptyCount = 0;
        for (VisitGroup group : groupList) {
            if (group.getWaterMarkList() != null && !group.getWaterMarkList().isEmpty()) {
                notEmptyCount++;
            }
        }

        mGroupPickCountTxt.setText(getString(R.string.not_empty_brand_count, notEmptyCount, groupList.size()));
        mGroupPicRecyclerView.setVisibility(View.VISIBLE);
        mGroupPicRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration
                (getResources().getDimensionPixelSize(R.dimen.margin_12_dp)));
        mGroupPicRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mGroupPictureAdapter = new VisitGroupBrandAdapter(this);
        // The adapter is put in signed-out mode when viewing a past record or when the live visit
        // has already signed out.
        mGroupPictureAdapter.setSignOut(mIntentType == INTENT_TYPE_VISIT_RECORD || mPresenter.isSignOut());
        mGroupPictureAdapter.setData(groupList);
        mGroupPictureAdapter.setOnBrandItemClickListener(onBrandItemClickListener);
        mGroupPicRecyclerView.setAdapter(mGroupPictureAdapter);
    }

    /**
     * 显示加载照片上传进度
     *
     * @param total    总数目
     * @param progress 进度
     */
    @Override
    public void showUploadProgress(int total, int progress) {
        String msg = "陈列照上传中(" + progress + "/" + total + ")";
        showProgressDialog(msg);
    }

    @Override
    public void onNetworkError() {
        showToast(R.string.toast_net_work_error);
    }

    @Override
    public void onGroupListCallback(List<VisitGroup> groupList) {
        if (groupList != null && !groupList.isEmpty()) {
            initGroupPicture(groupList);
        } else {
            initNormalPicture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //更新数据中心
        mPresenter.getBoardData();

        //更新拜访结果列表
        mPresenter.getVisitResult();
    }

    /**
     * 点击进行拍照和签到
     */
    @OnClick(R.id.head_pic_layout)
    public void onHeadPicClick() {
        //判断是否已经签到
        if (!mPresenter.isSignIn()) {
            showToast(getResources().getString(R.string.please_sign));
            return;
        }

        //已签退且没有门头照时不处理
        if (!mPresenter.hasHeadPic() && mPresenter.isSignOut()) {
            return;
        }

        if (mPresenter.hasHeadPic()) {
            //预览图片
            previewHeadImage(mPresenter.getHeadEntry());
        } else {
            //还没有门头照，先拍店门头照片
            onTakeHeadPic();
        }
    }

    @OnClick(R.id.sign_in_layout)
    public void onSignInClick() {
        //已经签到后，签到按钮直接返回
        if (mPresenter.isSignIn()) {
            return;
        }

        //禁止快速点击
        if (Utils.isFastDoubleClick()) {
            return;
        }

        //点击进店拜访签到
        mPresenter.onSignInClick();
    }

    @OnClick(R.id.sign_out_layout)
    public void onSignOutClick() {
        if (mIsTaking) {
            showToast(R.string.tips_can_not_take_photo);
            return;
        }

        if (mPresenter.isSignOut()) {
            return;
        }

        printOpLog("点击签退");
        mPresenter.onSignOutClick();
    }

    @OnClick(R.id.title_nav_left)
    public void goBack() {
        onBackPressed();
    }

    /**
     * 点击添加陈列图片
     */
    @OnClick({R.id.add_store_pic})
    void onAddPicClick() {
        //判断是否已经签到
        if (!mPresenter.isSignIn()) {
            showToast(getResources().getString(R.string.please_sign));
            return;
        }

        List<WaterMark> marks = mPresenter.getWaterMarkList();
        if (marks != null && mPresenter.getWaterMarkList().size() >= 128) {
            showToast(R.string.too_many_pics);
            return;
        }

        if (mIsTaking) {
            showToast(R.string.tips_can_not_take_photo);
            return;
        }

        // If a permission is still missing, hasPermission only requests it and returns false, so
        // nothing further happens on this tap. mTakePicStep 2 marks a display photo capture, which
        // onRestoreInstanceState reads.
        if (hasPermission()) {
            File photo = mPresenter.onTakeStorePicture();
            mTakePicStep = 2;
            printOpLog("拍陈列照");
            startTakePhoto(photo);
        }
    }

    @OnClick(R.id.add_remark_layout)
    void onAddRemarkClick() {
        if (mPresenter.isSignOut()) {
            return;
        }

        //判断是否已经签到
        if (!mPresenter.isSignIn()) {
            showToast(getResources().getString(R.string.please_sign));
            return;
        }

        if (mVisitRemarkDialog != null && mVisitRemarkDialog.isShowing()) {
            return;
        }

        View remarkView = LayoutInflater.from(this).inflate(R.layout.visit_remark_dialog, null);
        final EditText editText = remarkView.findViewById(R.id.vist_remark_txt);
        // The dialog starts with the current remark and the cursor at its end. Input is capped at
        // 1000 characters.
        editText.setText(mRemarkEdit.getText());
        if (StringUtils.isNotEmpty(mRemarkEdit.getText())) {
            editText.setSelection(mRemarkEdit.getText().length());
        }
        editText.setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(1000)});
        mVisitRemarkDialog = DialogUtils.showVisitRemarkDialog(this, remarkView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving requires non-empty text. The text is shown on screen, handed to the
                // presenter, the keyboard is closed and the dialog is dismissed. Empty text only
                // shows a toast.
                if (StringUtils.isNotEmpty(editText.getText())) {
                    String remark = editText.getText().toString();
                    mRemarkEdit.setText(remark);
                    mPresenter.onAddRemark(remark);
                    KeyBoardUtils.closeKeybord(mRemarkEdit, CustomerVisitActivity.this);
                    if (mVisitRemarkDialog != null && !isFinishing()) {
                        mVisitRemarkDialog.dismiss();
                        mVisitRemarkDialog = null;
                    }

                } else {
                    showToast(R.string.please_input_remark);
                }
            }

        });
        // Closing the dialog by dismiss or by cancel both hide the keyboard.
        mVisitRemarkDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        KeyBoardUtils.closeKeybord(mRemarkEdit, CustomerVisitActivity.this);
                    }
                });
        mVisitRemarkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                KeyBoardUtils.closeKeybord(mRemarkEdit, CustomerVisitActivity.this);
            }
        });

        if (mVisitRemarkDialog != null && !isFinishing()) {
            mVisitRemarkDialog.show();
            KeyBoardUtils.openKeybord(mRemarkEdit, this);
            DialogUtils.setDilogHeight(this, mVisitRemarkDialog, 0.4f);
        }
    }

    /**
     * Request code for the picture preview screen. onActivityResult forwards its result to the
     * presenter.
     */
    private static final int PHOTO_REQUEST_PREVIEW = 2;
    /**
     * Opens a full-screen preview of a plain display photo. After sign-out the photo is found in
     * the list by its server path, and before sign-out by its local path. A path that is not in
     * the list gives index -1.
     */
    private VisitPictureAdapter.OnPictureItemClickListener mOnPictureItemClickListener =
            new VisitPictureAdapter.OnPictureItemClickListener() {
                @Override
                public void onPictureItemClick(WaterMark entry) {
                    ArrayList<String> picList = mPresenter.onPicListClick();
                    if (entry == null || picList == null || picList.isEmpty()) {
                        return;
                    }

                    mPresenter.onItemPreview(entry);
                    int picIndex = picList.indexOf(mPresenter.isSignOut() ? entry.getServerPath() : entry.getLocalPath());
                    //因为历史记录里面没有本地路径，所以根据本地路径是否存在来点击预览
                    Intent intent;
                    // Past records have no local path. An entry with a local path opens the
                    // preview with the last flag true, and an entry with only a server path opens
                    // it with false. An entry with neither path does nothing.
                    if (StringUtils.isNotEmpty(entry.getLocalPath())) {
                        intent = PicturePreviewActivity.getPreviewPicActivityIntent(CustomerVisitActivity.this, picList, picIndex, false, true);
                        startActivityForResult(intent, PHOTO_REQUEST_PREVIEW);
                        overridePendingTransition(R.anim.activity_bottom_in, 0);
                    } else if (StringUtils.isNotEmpty(entry.getServerPath())) {
                        intent = PicturePreviewActivity.getPreviewPicActivityIntent(CustomerVisitActivity.this, picList, picIndex, false, false);
                        startActivityForResult(intent, PHOTO_REQUEST_PREVIEW);
                        overridePendingTransition(R.anim.activity_bottom_in, 0);
                    }
                }
            };

    /**
     * Handles taps on a brand group. A group with no photos goes straight to the camera, and
     * otherwise BrandPictureActivity opens for that group position. Its result is handled under
     * REQUEST_CODE_VIEW_PIC in onActivityResult.
     */
    private VisitGroupBrandAdapter.OnBrandItemClickListener onBrandItemClickListener =
            new VisitGroupBrandAdapter.OnBrandItemClickListener() {
                @Override
                public void onBrandItemClick(VisitGroup group, int position) {
                    //该品牌还没有照片时直接拍照
                    if (group.getWaterMarkList() == null || group.getWaterMarkList().isEmpty()) {
                        onAddPictureClick(group, position);
                        return;
                    }

                    BrandPictureActivity.open(CustomerVisitActivity.this,
                            mPresenter.getRecord(), position, consumer.getName(), mInAddress, mPresenter.isSignOut());
                }

                @Override
                public void onAddPictureClick(VisitGroup group, int position) {
                    //判断是否已经签到
                    if (!mPresenter.isSignIn()) {
                        showToast(getResources().getString(R.string.please_sign));
                        return;
                    }

                    if (group.getWaterMarkList() != null
                            && group.getWaterMarkList().size() == 40) {
                        showToast(R.string.tips_can_not_add_more_pic_of_one_brand);
                        return;
                    }

                    if (mIsTaking) {
                        showToast(R.string.tips_can_not_take_photo);
                        return;
                    }

                    if (hasPermission()) {
                        File photo = mPresenter.onTakeBrandGroupPicture(group, position);
                        mTakePicStep = 3;
                        printOpLog("拍陈列照");
                        startTakePhoto(photo);
                    }
                }
            };

    /**
     * Routes a tap on a visit result row. A model without the right only shows a toast. A reported
     * goods row opens the goods dialog, and a no-report row opens goods selection. Every other row
     * opens the bill summary with the sign-in date as both the start and the end of its range.
     * model.onClick runs after every allowed branch.
     */
    private VisitResultAdapter.OnItemClickListener mOnVisitResultItemClick =
            new VisitResultAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VisitResultModel model) {
                    if (model == null)
                        return;

                    if (!model.isHasRight()) {
                        showToast(R.string.no_check_permission);
                        return;
                    }

                    if (model.getType() == VisitResultModel.VisitResultEventLog.GOOD_REPORT_RESULT) {
                        showAddGoodsDialog();
                    } else if (model.getType() == VisitResultModel.VisitResultEventLog.NO_REPORT_GOODS) {
                        jumpReportGoods();
                    } else {
                        String signInDate = mPresenter.getSigninDate();
                        BillSummaryActivity.openFromCustomerVisit(CustomerVisitActivity.this, model.getBillType(),
                                mPresenter.getConsumer(), mPresenter.getUserId(), signInDate, signInDate);
                    }
                    model.onClick(CustomerVisitActivity.this);
                }
            };

    /**
     * Kind of capture in progress: 1 storefront photo, 2 plain display photo, 3 brand photo, and 0
     * before any capture. The value is saved with the instance state.
     */
    private int mTakePicStep = 0;    //上一步拍照的状态
    /**
     * Server time fetched just before the camera starts. It goes to the presenter together with
     * the photo path and is kept across recreation.
     */
    private String mTakePhotoServiceTime;

    //拍完照片的回调
    private final AppCameraManager.CameraCallback cameraCallback = new AppCameraManager.CameraCallback() {
        @Override
        public void onTakeFinish(int status, String path, String msg) {
            mIsTaking = false;
            try {
                mPresenter.onTakePicSuc(mInAddress, path, mTakePhotoServiceTime);
            } catch (OutOfMemoryError outofmm) {
                mPresenter.onTakePicFail();
                showToast(R.string.msg_checkoom_onphoto);
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            mIsTaking = false;
        }
    };

    @Override
    public void updateView(Consumer consumer, ConsumerVisitRecord record,
                           List<VisitBtnModel> visitBtnModelList) {
        if (consumer != null) {
            mCustomerNameText.setText(consumer.getName());
        }

        //更新签到按钮显示
        if (mPresenter.isSignIn()) {
            mSignInLayout.setBackgroundResource(R.drawable.bg_custom_visit_disable);
            mSignInText.setText(R.string.text_visit_hassignin);
            mSignInText.setTextColor(getResources().getColor(R.color.black_title));
            mSignInDateText.setVisibility(View.VISIBLE);
            // The stored time "yyyy-MM-dd HH:mm:ss" is reparsed and shown as "yyyy-MM-dd HH:mm",
            // so the seconds are dropped.
            Date dateTemp = DateUtils.parseDateFormat(record.getSigninTime(), "yyyy-MM-dd HH:mm:ss");
            mSignInDateText.setText(DateUtils.parseDate(dateTemp, "yyyy-MM-dd HH:mm"));
            mRemarkEdit.setText(record.getRemark());
        } else {
            mSignInLayout.setBackgroundResource(R.drawable.pub_blue_button_corner);
            mSignInText.setTextColor(getResources().getColor(R.color.white));
            mSignInText.setText(R.string.text_visit_sign);
            mSignInDateText.setVisibility(View.GONE);
        }

        //更新签退按钮显示
        if (mPresenter.isSignOut()) {
            // Once signed out, the nav title becomes the record's consumer name and no more
            // display photos can be added.
            setNavTitle(record.getConsumerName());
            addStorePic.setVisibility(View.GONE);
            mSignOutLayout.setBackgroundResource(R.drawable.bg_custom_visit_disable);
            mSignOutText.setText(R.string.has_signout);
            mSignOutDateText.setVisibility(View.VISIBLE);
            Date dateTemp = DateUtils.parseDateFormat(record.getSignoutTime(), "yyyy-MM-dd HH:mm:ss");
            mSignOutDateText.setText(DateUtils.parseDate(dateTemp, "yyyy-MM-dd HH:mm"));
            mSignOutText.setTextColor(getResources().getColor(R.color.black_title));
            //显示签退人
            mSignOutManText.setText(getResources().getString(R.string.signout_man, record.getSalesmanName()));
            mSignOutManText.setVisibility(View.VISIBLE);

            // A signed-out visit cannot edit its remark, so an empty remark shows the placeholder
            // text and a filled one shows the remark itself.
            if (StringUtils.isEmpty(record.getRemark())) {
                mNoRemarkText.setVisibility(View.VISIBLE);
                mRemarkEdit.setVisibility(View.GONE);
            } else {
                mNoRemarkText.setVisibility(View.GONE);
                mRemarkEdit.setVisibility(View.VISIBLE);
            }
            mTakePic.setVisibility(View.GONE);
            // Removing the listener also replaces the click binding on this layout, so taps on it
            // do nothing after sign-out.
            mSignOutLayout.setOnClickListener(null);
        } else {
            mSignOutLayout.setBackgroundResource(R.drawable.bg_custom_visit_signout);
            mSignOutText.setText(R.string.sign_out_text);
            mSignOutText.setTextColor(getResources().getColor(R.color.white));
        }

        //更新照片显示
        updatePicView(record);

        //更新进销存按钮显示
        updateVisitBtnList(visitBtnModelList);

        mVisitResultTxt.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the storefront image with a default placeholder, then picks how to show the display
     * photos for the current mode.
     */
    private void updatePicView(ConsumerVisitRecord record) {
        //更新店门头图片
        ImageHelper.loadImage(mHeadImage, mPresenter.getHeadPicPath(), R.drawable.store_pic);
        //更新陈列图片
        if (mIntentType == INTENT_TYPE_VISIT_TASK) {
            // In task mode with no groups in the record, the groups are requested from the server
            // by visitTaskId, and the answer arrives in onGroupListCallback. Otherwise the
            // record's groups are shown, and the count label is overwritten with the record's own
            // non-empty brand count.
            if (record == null || record.getGroupList() == null
                    || record.getGroupList().isEmpty()) {
                mPresenter.requestGroupListByVisitTask(visitTaskId);
            } else {
                initGroupPicture(record.getGroupList());
                mGroupPickCountTxt.setText(getString(R.string.not_empty_brand_count
                        , record.getNotEmptyBrandCount(), record.getGroupList().size()));
            }

        } else if (mIntentType == INTENT_TYPE_NORMAL_VISIT) {
            initNormalPicture();
        } else {
            // In record mode a non-null group list is shown as groups, even when it is empty, in
            // which case the no-photo text appears. A null list falls back to the plain list.
            if (record != null && record.getGroupList() != null) {
                initGroupPicture(record.getGroupList());
            } else {
                initNormalPicture();
            }
        }
    }

    /**
     * Splits the visit buttons into ViewPager pages of PAGE_ITEM_COUNT. A null or empty list hides
     * the whole button area.
     */
    private void updateVisitBtnList(List<VisitBtnModel> list) {
        if (list == null || list.isEmpty()) {
            visitBtnLayout.setVisibility(View.GONE);
            return;
        }

        visitBtnLayout.setVisibility(View.VISIBLE);
        // Rounds up the page count. For example, 9 buttons give 9 / 4 = 2 plus 1 for the
        // remainder, so 3 pages, while 8 buttons give exactly 2.
        final int pageCount = list.size() % PAGE_ITEM_COUNT == 0 ?
                list.size() / PAGE_ITEM_COUNT : list.size() / PAGE_ITEM_COUNT + 1;
        // The listener below reads this list. It is filled before the adapter is set, so the
        // listener sees every page when it fires.
        final List<View> pageViewList = new ArrayList<>();
        mBtnViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The last_item hint shows on every page except the last one.
                View view = pageViewList.get(position).findViewById(R.id.last_item);
                if (position != pageViewList.size() - 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // While dragging, the hint is hidden on all pages. When the scroll settles, it is
                // recalculated for the current page with the same rule as onPageSelected.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    for (int i = 0; i < pageViewList.size(); i++) {
                        View view = pageViewList.get(i).findViewById(R.id.last_item);
                        view.setVisibility(View.GONE);
                    }
                } else {
                    int position = mBtnViewPager.getCurrentItem();
                    View view = pageViewList.get(position).findViewById(R.id.last_item);
                    if (position != pageViewList.size() - 1) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The limit is set to the page count, so the ViewPager keeps every page alive.
        mBtnViewPager.setOffscreenPageLimit(pageCount);
        for (int i = 0; i < pageCount; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.visit_button_layout, null);
            pageViewList.add(layout);
        }
        mBtnViewPager.setAdapter(new VisitBtnPageAdapter(this, pageViewList, list));
    }

    /**
     * 预览签到图片
     *
     * @param entry 签到
     */
    private void previewHeadImage(WaterMark entry) {
        if (entry == null) {
            return;
        }

        if (StringUtils.isEmpty(entry.getLocalPath())
                && StringUtils.isEmpty(entry.getServerPath())) {
            return;
        }

        mPresenter.onItemPreview(entry);
        String picPath = entry.getLocalPath();
        Intent intent = PicturePreviewActivity.getPreviewPicActivityIntent
                (this, mPresenter.isSignOut() ? entry.getServerPath() : picPath, true, !mPresenter.isSignOut());
        startActivityForResult(intent, PHOTO_REQUEST_PREVIEW);
    }

    /**
     * Checks the camera permission first, then storage. Each missing permission is requested with
     * its own request code, 1010 or 1011, and the method returns false straight away, so at most
     * one request is made per call.
     */
    private boolean hasPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.CAMERA}, 1010);

            return false;
        }

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1011);

            return false;
        }

        return true;
    }

    /**
     * 点击进行拍照签到
     */
    @Override
    public void onTakeHeadPic() {
        if (mIsTaking) {
            showToast(R.string.tips_can_not_take_photo);
            return;
        }

        if (hasPermission()) {
            printOpLog("拍门头照");
            mTakePicStep = 1;
            startTakePhoto(mPresenter.onTakeHeadPic());
        }
    }

    @Override
    public void onGetBoardSuc(JSONObject object) {
        if (object == null) {
            return;
        }
        mBoardManager.initData(object);
    }

    @Override
    public void onGetBoardFail(String msg) {
        mBoardManager.initForGetFail();
    }

    @Override
    public void onGetVisitResultFail(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            printOpLog(errorMsg);
        }
    }

    @Override
    public void showRemarkDialog(String remark) {
        if (mShowRemarkDialog != null && mShowRemarkDialog.isShowing()) {
            return;
        }

        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_remark_view, null);
        TextView textView = contentView.findViewById(R.id.content);
        textView.setText(remark);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mShowRemarkDialog = DialogUtils.showRemarkDialog(this, contentView);
        if (!isFinishing() && mShowRemarkDialog != null) {
            mShowRemarkDialog.show();
            DialogUtils.setDilogHeight(this, mShowRemarkDialog, 0.5f);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("take_pic_step", mTakePicStep);
            outState.putString("takePhotoServiceTime", mTakePhotoServiceTime);
            outState.putString("inAddress", mInAddress);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mTakePhotoServiceTime = savedInstanceState.getString("takePhotoServiceTime");
            mInAddress = savedInstanceState.getString("inAddress");
            int takePicStep = savedInstanceState.getInt("take_pic_step", 0);
            printOpLog("拜访恢复界面,step:" + takePicStep + ",time:" + mTakePhotoServiceTime + "," + mInAddress);

            if (mAppCamera != null) {
                mAppCamera.recoveryTakePic(cameraCallback);
            }

            if (takePicStep == 1) {
                printOpLog("拍门头照恢复");
                mPresenter.onTakeHeadPic();
            } else if (takePicStep == 2) {
                printOpLog("拍门陈列恢复");
                mPresenter.onTakeStorePicture();
            } else if (takePicStep == 3) {
                ToastUtils.showLong("保存图片失败，清理内存后再重试");
            }
        }
    }

    /**
     * mIsTaking is set before the asynchronous time request, so taps made while waiting for it are
     * already refused. The camera starts only when the Observer receives the server time, and that
     * time is stored for onTakeFinish.
     */
    private void startTakePhoto(File photo) {
        mIsTaking = true;
        mPresenter.getServiceTime(new Observer<String>() {
            @Override
            public void onChanged(String s) {
                mTakePhotoServiceTime = s;
                mAppCamera.setNeedCheckPic(true);
                mAppCamera.startCamera(cameraCallback);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Preview results go to the presenter with a flag for RESULT_OK.
        if (requestCode == PHOTO_REQUEST_PREVIEW) {
            mPresenter.onPreViewActivityResult(resultCode == RESULT_OK, data);
        }

        // Result of goods selection, matching request code 1003 from jumpReportGoods. The "json"
        // extra holds a list of Goods that Gson parses through a TypeToken and hands to the
        // presenter. A result without data is ignored.
        if (requestCode == 1003 && resultCode == 1004) {
            if (data != null) {
                String goodsJson = data.getStringExtra("json");
                Gson gson = new Gson();
                List<Goods> goodsList = gson.fromJson(goodsJson, new TypeToken<List<Goods>>() {
                }.getType());
                mPresenter.addReportGoods(goodsList);
            }
        }

        // After the brand photo screen returns OK, the group photos are reloaded from the local
        // database and rebound to the adapter, unless the record has no group list.
        if (requestCode == BrandPictureActivity.REQUEST_CODE_VIEW_PIC && resultCode == RESULT_OK) {
            if (mPresenter.getRecord().getGroupList() == null)
                return;
            //从本地数据库重新加载品牌照片
            mPresenter.reloadBrandWaterMarkListFromDB();
            mGroupPictureAdapter.setData(mPresenter.getRecord().getGroupList());
            mGroupPictureAdapter.notifyDataSetChanged();
        }
    }

    public CustomerVisitContract.PresenterInterface getPresenter() {
        return mPresenter;
    }

    @Override
    public void onUploadPicFail(boolean isNetWorkError) {
        String msg = isNetWorkError ? "网络异常，请稍后再试！" : "上传图片失败，请稍后再试！";
        showToast(msg);
    }

    @Override
    public void onGetApproveSateUpdateSuc(boolean result) {
        rightMore.setVisibility(View.GONE);
        if (result) {
            rightBtn.setText(R.string.has_aprroved);
        } else {
            rightBtn.setText(R.string.not_aprroved);

        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter.getConsumerId() == null)
                    return;
                ShowQRCodeActivity.open(mContext, mPresenter.getConsumerId());
            }
        });
    }

    /**
     * Shows a full-width guide popup positioned margin_52_dp above the scroll view's top edge on
     * screen, then stores "isShowGuid" as true in shared preferences.
     */
    private void showNoticePopwindow() {
        final PopupWindow popupWindow = new PopupWindow(LayoutInflater
                .from(this).inflate(R.layout.show_visit_notice_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] loc = new int[2];
        scrollview.getLocationOnScreen(loc);
        popupWindow.showAtLocation(scrollview, Gravity.NO_GRAVITY,
                0, loc[1] - getResources().getDimensionPixelOffset(R.dimen.margin_52_dp));
        SharedPreferenceUtil.putBoolean(this, "isShowGuid", true);
    }

    @Override
    public void onGetApproveSateUpdateFail() {
        rightMore.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        rightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPresenter.getConsumerId() == null)
                    return;
                ShowQRCodeActivity.open(mContext, mPresenter.getConsumerId());
            }
        });
    }

    /**
     * Lists the goods reported for this visit in a dialog.
     */
    private void showAddGoodsDialog() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_add_goods_dialog, null);
        ImageView tvSure = linearLayout.findViewById(R.id.tv_ok_btn);
        SlideRecyclerView goodsList = linearLayout.findViewById(R.id.goods_list);
        // Swipe-to-delete works only before sign-out. Each delete reloads the list from the
        // presenter, closes the open swipe menu, and dismisses the dialog once the list is empty.
        goodsList.setCanFing(!mPresenter.isSignOut());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.line_push), true);
        goodsList.addItemDecoration(recycleViewDivider);
        goodsList.setLayoutManager(layoutManager);
        VisitGoodsAdapter visitGoodsAdapter = new VisitGoodsAdapter(this);
        //已签退用户，无删除选项
        if (mPresenter.isSignOut()) {
            visitGoodsAdapter.setOnDeleteClickListener(null);
        } else {
            visitGoodsAdapter.setOnDeleteClickListener(new VisitGoodsAdapter.OnDeleteClickLister() {
                @Override
                public void onDeleteClick(ReportGoods goods) {
                    mPresenter.deleteReportGood(goods);
                    List<ReportGoods> reportGoods = mPresenter.getReportGoods();
                    visitGoodsAdapter.setData(reportGoods);
                    visitGoodsAdapter.notifyDataSetChanged();
                    goodsList.closeMenu();
                    if (reportGoods == null || reportGoods.isEmpty()) {
                        if (mViewAddGoodsDialog != null && !isFinishing()) {
                            mViewAddGoodsDialog.dismiss();
                            mViewAddGoodsDialog = null;
                        }
                    }
                }
            });
        }

        List<ReportGoods> reportGoods = mPresenter.getReportGoods();
        visitGoodsAdapter.setData(reportGoods);
        goodsList.setAdapter(visitGoodsAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(linearLayout);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mViewAddGoodsDialog != null && !isFinishing()) {
                    mViewAddGoodsDialog.dismiss();
                    mViewAddGoodsDialog = null;
                }
            }
        });
        mViewAddGoodsDialog = builder.create();
        if (mViewAddGoodsDialog != null && !isFinishing()) {
            mViewAddGoodsDialog.show();
        }

        // The dialog height ratio depends on the item count. For example, 3 items give 0.4647f,
        // while 6 or more give 0.8065f.
        int size = visitGoodsAdapter.getData().size();
        DialogUtils.setDialogFullScreen(this, mViewAddGoodsDialog, size <= 5 ? 0.4647f : 0.8065f);
    }

    private AlertDialog mViewAddGoodsDialog;

    @Override
    public void showConfirmSignDialog(Consumer mConsumer, String signInAddress) {
        CustomerLocationMap customerLocationMap = new CustomerLocationMap();
        customerLocationMap.initDefaultData(mConsumer, signInAddress, mPresenter);
        customerLocationMap.showFast(this);
    }

    @Override
    protected void onDestroy() {
        // The sync dialog, the remark edit dialog and the remark view dialog are each dismissed if
        // showing when the screen is destroyed.
        super.onDestroy();

        if (mShowSyncDialog != null && mShowSyncDialog.isShowing()) {
            mShowSyncDialog.dismiss();
            mShowSyncDialog = null;
        }

        if (mVisitRemarkDialog != null && mVisitRemarkDialog.isShowing()) {
            mVisitRemarkDialog.dismiss();
            mVisitRemarkDialog = null;
        }

        if (mShowRemarkDialog != null && mShowRemarkDialog.isShowing()) {
            mShowRemarkDialog.dismiss();
            mShowRemarkDialog = null;
        }
    }

    /**
     * Asks the user to confirm before a visit button action that may take a long time. Any sync
     * dialog already showing is dismissed first, and confirming runs onVisitBtnClick for the model
     * before dismissing this dialog.
     */
    public void showNoticeDialog(VisitBtnModel model) {
        if (model == null) {
            return;
        }

        if (mShowSyncDialog != null && mShowSyncDialog.isShowing() && !isFinishing()) {
            mShowSyncDialog.dismiss();
        }

        mShowSyncDialog = DialogUtils.showMakeSureThingDialog(this, getString(R.string.msg_sycn_long_time)
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onVisitBtnClick(model);
                        mShowSyncDialog.dismiss();
                    }
                });
        if (mShowSyncDialog != null && !mShowSyncDialog.isShowing() && !isFinishing()) {
            mShowSyncDialog.show();
            DialogUtils.setDilogHeight(this, mShowSyncDialog, 0.32f);
        }
    }

    /**
     * Opens the screen that belongs to a visit button. An upload-goods button goes to goods
     * selection. The paid bill type opens the paid bill screen. Every other button opens its
     * target activity with the bill type, the customer and isFromVisit.
     */
    public void onVisitBtnClick(VisitBtnModel model) {
        if (model == null) {
            return;
        }

        if (model.isUploadGoods()) {
            jumpReportGoods();
            return;
        }

        if (model.getBillType() == Constants.BillType.PAID.getValue()) {
            Consumer consumer = model.getConsumer();
            Long settleConsumerId = consumer.getSettleConsumerId();
            String settleConsumerName = consumer.getSettleConsumerName();
            // The paid bill screen uses the settle consumer when there is one. For example, a null
            // settle id sends the consumer's own id as a string, and an empty settle name sends
            // the consumer's name. A null intent is treated as the user lacking the paid bill
            // right.
            Intent intent = PaidBillActivity.getPaidBillIntent(this,
                    String.valueOf(settleConsumerId == null ? consumer.getId() : settleConsumerId),
                    StringUtils.isEmpty(settleConsumerName) ? consumer.getName() : settleConsumerName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                showToast(R.string.no_paid_bill_right);
            }
        } else {
            Intent intent = new Intent(this, model.getTargetActivity());
            intent.putExtra("billType", model.getBillType());
            Consumer consumer = model.getConsumer();
            if (consumer != null) {
                intent.putExtra("consumerId", consumer.getId());
                intent.putExtra("consumerName", consumer.getName());

                // The customer is also stored in AppCache as the current signed customer before
                // the target screen starts.
                AppCache.getInstance().setCurSignedCustomerId(consumer.getId());
                AppCache.getInstance().setCurSignedCustomerName(consumer.getName());
            }

            intent.putExtra("isFromVisit", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens goods selection for an upload-goods bill, pre-filled with the goods already reported
     * when there are any. The result comes back under request code 1003.
     */
    private void jumpReportGoods() {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("billType", Constants.BillType.UPLOAD_GOODS.getValue());
        List<ReportGoods> reportGoods = mPresenter.getReportGoods();
        if (reportGoods != null && !reportGoods.isEmpty()) {
            intent.putExtra("SelectGoods", (Serializable) reportGoods);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onSignSuc(ConsumerVisitRecord tempRecord) {
        mSignInLayout.setBackgroundResource(R.drawable.bg_custom_visit_disable);
        mSignInText.setText(R.string.text_visit_hassignin);
        mSignInDateText.setVisibility(View.VISIBLE);
        mSignInText.setTextColor(getResources().getColor(R.color.black_title));
        Date dateTemp = DateUtils.parseDateFormat(tempRecord.getSigninTime(), "yyyy-MM-dd HH:mm:ss");
        mSignInDateText.setText(DateUtils.parseDate(dateTemp, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onGetHeadPicSuc(String path) {
        ImageHelper.loadImage(mHeadImage, path);
    }

    @Override
    public void onGetPicSuc() {
        mNormalPictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetBrandPicSuc(VisitGroup tempGroup, int notEmptyCount, int groupListSize) {
        if (mGroupPictureAdapter != null) {
            mGroupPictureAdapter.notifyDataSetChanged();
        }

        mGroupPickCountTxt.setText(getString(R.string.not_empty_brand_count
                , notEmptyCount, groupListSize));
    }

    @Override
    public void onGetVisitResultSuc(List<VisitResultModel> modelList) {
        if (modelList != null && !modelList.isEmpty()) {
            mVisitResultTxt.setVisibility(View.GONE);
        } else {
            mVisitResultTxt.setVisibility(View.VISIBLE);
        }

        if (mVisitResultAdapter == null) {
            mVisitResultAdapter = new VisitResultAdapter(this);
            RecycleViewDivider recycleViewDivider = new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.line_push), true);
            mVisitResultList.addItemDecoration(recycleViewDivider);
            // Vertical scrolling is turned off and nested scrolling disabled, so the list shows
            // every row and scrolls with the outer scroll view.
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            mVisitResultList.setLayoutManager(layoutManager);
            mVisitResultList.setNestedScrollingEnabled(false);
            mVisitResultList.setHasFixedSize(true);
            mVisitResultList.setFocusable(false);
            mVisitResultAdapter.setOnItemClickListener(mOnVisitResultItemClick);
            mVisitResultAdapter.setData(modelList);
            mVisitResultList.setAdapter(mVisitResultAdapter);
        } else {
            mVisitResultAdapter.setData(modelList);
            mVisitResultAdapter.notifyDataSetChanged();
        }
    }

    private VisitResultAdapter mVisitResultAdapter;

    //如果是拜访任务或者普通拜访且已签到，点击退出拜访时弹出提示
    @Override
    public void onBackPressed() {
        // hasBill comes from the company setting for creating bills after a visit. Only live and
        // task visits that are signed in can be kept, and every other case leaves right away.
        boolean hasBill = AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit();
        boolean needSave = (mIntentType == INTENT_TYPE_NORMAL_VISIT || mIntentType == INTENT_TYPE_VISIT_TASK) ? true : false;
        if (needSave && mPresenter.isSignIn()) {
            // With that setting on, the visit is always kept and the only choice is to confirm.
            // Without it, the user can keep the visit, or abandon it, which deletes the draft and
            // closes the screen.
            if (hasBill) {
                new DialogChooseView()
                        .setMessage("根据您的公司要求，系统会\n自动保留本次拜访，必须完成\n本次拜访后才能拜访其他客户。")
                        .setPos("确定")
                        .setPosListener(view -> exit())
                        .showFast(this);
            } else {
                new DialogChooseView()
                        .setTitle("保留本次拜访？")
                        .setMessage("保留后需要完成本次客户拜访，\n才能拜访其他客户。")
                        .setNeg("放弃拜访")
                        .setNegListener(view -> {
                            mPresenter.deleteDraft();
                            this.finishThis();
                        })
                        .setPos("保留")
                        .setPosListener(view -> exit())
                        .showFast(this);
            }
        } else {
            exit();
        }
    }

    @Override
    public void exit() {
        // A visit that is signed in but not signed out goes to the home screen. Any other state
        // just closes this screen.
        if (mPresenter.isSignIn() && !mPresenter.isSignOut()) {
            MainActivity.goHome(this);
        } else {
            finishThis();
        }
    }

    @Override
    public void showTips(String message) {
        showToast(message);
    }

    @Override
    public void startNewActivity(int requestCode, Object bundle) {

    }

    @Override
    public void startNewActivityForResult(Object bundle) {

    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.customer_visit_layout;
    }

}
