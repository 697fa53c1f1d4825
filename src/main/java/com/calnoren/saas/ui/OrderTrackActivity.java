/*
 * Shows the tracking of one bill: the number, type and total come from the launching intent, with
 * a list of track nodes and a driver row and a helper row. initData reads the bill number and
 * registers with EventBus. initView fills the header and hides the driver rows. initViewData asks
 * the presenter for the track by bill number, and the result arrives through updateViewDatas,
 * which refills the shared item list and refreshes the adapter. Node actions arrive as
 * OrderTrackEvent on the main thread: type 1 loads store images, which come back through
 * startNewActivity with request code 1, and other types open a bill summary screen. The EventBus
 * registration ends in onDestroy.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.event.OrderTrackEvent;
import com.calnoren.saas.mvp.ordertrack.OrderTrackAdapter;
import com.calnoren.saas.mvp.ordertrack.OrderTrackContract;
import com.calnoren.saas.mvp.ordertrack.OrderTrackPresenterImpl;
import com.calnoren.saas.pojo.OrderTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单跟踪: 云单据的审核/配送节点, 司机和跟车员, 节点中的单据和门店图片入口
 */
public class OrderTrackActivity extends IMVPBaseActivity<OrderTrackContract.OrderTrackView, OrderTrackPresenterImpl>
        implements OrderTrackContract.OrderTrackView {

    /**
     * None of these views is assigned in this class, yet initView and showDriver dereference them,
     * so they must be bound before those methods run.
     */
    View mBackBtn;
    TextView tv_order_no;
    TextView tv_order_type;
    TextView tv_amount;
    RecyclerView lv_order_track;
    TextView mDirverTxt;
    TextView mDriverNameTxt;
    TextView mDriverPhoneTxt;
    TextView mDriverHelperTxt;
    TextView mDriverHelperNameTxt;
    TextView mDriverHelperPhoneTxt;

    private OrderTrackAdapter mTrackAdapter;
    /**
     * The adapter receives this one list instance, so updateViewDatas refills it in place instead
     * of replacing it.
     */
    private final List<OrderTrack.TrackItem> mTrackItems = new ArrayList<>();
    private String mBillNo;

    @Override
    protected OrderTrackPresenterImpl createPresenter() {
        return new OrderTrackPresenterImpl();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_order_track;
    }

    @Override
    protected void initData() {
        setNavTitle("订单跟踪");
        setmNameForMobclickAgent(getNavTitle());
        // The extra may be missing, leaving mBillNo null; initViewData then sends an empty string
        // instead.
        mBillNo = getIntent().getStringExtra("intentBillNo");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        mBackBtn.setOnClickListener(v -> finishThis());
        tv_order_no.setText(mBillNo);
        tv_order_type.setText(getIntent().getStringExtra("intentBillType"));
        // The extra is cast to Double, so any other serializable type under this key throws
        // ClassCastException, and a missing extra passes null to formatMoney.
        tv_amount.setText(Utils.formatMoney((Double) getIntent().getSerializableExtra("intentTotalAmount")));
        mTrackAdapter = new OrderTrackAdapter(this, R.layout.item_order_track, mTrackItems);
        lv_order_track.setLayoutManager(new LinearLayoutManager(this));
        lv_order_track.setAdapter(mTrackAdapter);
        // Passing null makes both names count as empty, so all six driver and helper views start
        // hidden until data arrives.
        showDriver(null);
    }

    @Override
    protected void initViewData() {
        Map<String, String> params = new TreeMap<>();
        // A missing bill number is sent as an empty string rather than leaving the key out.
        params.put("billNo", mBillNo == null ? "" : mBillNo);
        mPresenter.loadOrderTrackDatas(params);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initRight() {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void updateViewDatas(OrderTrack orderTrack) {
        showDriver(orderTrack);
        // The list is cleared before the null check, so a response without a track list shows no
        // nodes instead of stale ones.
        mTrackItems.clear();
        if (orderTrack.getTrackList() != null) {
            mTrackItems.addAll(orderTrack.getTrackList());
        }
        // The adapter gets the whole track object as well as the item list it already holds.
        mTrackAdapter.setOrderTrack(orderTrack);
        mTrackAdapter.notifyDataSetChanged();
    }

    /**
     * 没有司机/跟车员时隐藏对应行
     */
    private void showDriver(OrderTrack orderTrack) {
        // Each person's rows are toggled separately: for example, an empty driver name hides the
        // driver label, name and phone while the helper rows stay visible if a helper name exists.
        String driverName = orderTrack == null ? null : orderTrack.getDriverName();
        String helperName = orderTrack == null ? null : orderTrack.getDriverHelperName();
        int driverVisible = StringUtils.isEmpty(driverName) ? View.GONE : View.VISIBLE;
        int helperVisible = StringUtils.isEmpty(helperName) ? View.GONE : View.VISIBLE;
        mDirverTxt.setVisibility(driverVisible);
        mDriverNameTxt.setVisibility(driverVisible);
        mDriverPhoneTxt.setVisibility(driverVisible);
        mDriverHelperTxt.setVisibility(helperVisible);
        mDriverHelperNameTxt.setVisibility(helperVisible);
        mDriverHelperPhoneTxt.setVisibility(helperVisible);
        // With null input only the visibility is reset, and the texts keep whatever they held
        // before.
        if (orderTrack != null) {
            mDriverNameTxt.setText(driverName);
            mDriverPhoneTxt.setText(orderTrack.getDriverPhone());
            mDriverHelperNameTxt.setText(helperName);
            mDriverHelperPhoneTxt.setText(orderTrack.getDriverHelperPhone());
        }
    }

    /**
     * The number is read back from the displayed text, so it dials whatever showDriver last set;
     * an empty text does nothing.
     */
    void onDialDriver() {
        dial(mDriverPhoneTxt.getText().toString());
    }

    /**
     * Works like onDialDriver, but reads the helper phone text.
     */
    void onDialDriverHelper() {
        dial(mDriverHelperPhoneTxt.getText().toString());
    }

    private void dial(String phone) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in. It places no call and needs
        // no call permission.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * MAIN delivery runs this on the UI thread, so it can start activities and call the presenter
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderTrackEvent(OrderTrackEvent event) {
        // Events without a bill id are dropped before the type is looked at.
        if (event.getBillId() == null) {
            return;
        }
        // Type mapping: 1 loads store images, 2 opens a move bill, 3 opens a normal sale bill, and
        // any other value opens a rejected sale bill.
        if (event.getType() == 1) {
            Map<String, String> params = new TreeMap<>();
            params.put("billId", String.valueOf(event.getBillId()));
            mPresenter.loadStoreImages(params);
            return;
        }
        Intent intent;
        if (event.getType() == 2) {
            intent = new Intent(this, MoveBillActivity.class);
            intent.putExtra("billType", Constants.BillType.MOVE.getValue());
        } else {
            intent = new Intent(this, SaleBillActivity.class);
            intent.putExtra("billType", event.getType() == 3 ? Constants.BillType.NORMAL.getValue()
                    : Constants.BillType.REJECTED.getValue());
        }
        intent.putExtra("lid", event.getBillId());
        // Every bill screen opened from here is launched in the bill summary mode.
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        startActivity(intent);
    }

    @Override
    public void startNewActivity(int requestCode, Object other) {
        // 1: 门店图片
        if (requestCode == 1 && other instanceof List) {
            // The 3-argument overload turns off head mode and the modify button, so store images
            // are view-only and open on the first picture.
            startActivity(PicturePreviewActivity.getPreviewPicActivityIntent(this, (List<String>) other, 0));
        }
    }

    @Override
    public void startNewActivityForResult(Object params) {
    }

    @Override
    public void showTips(String tips) {
        showToast(tips);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }
}
