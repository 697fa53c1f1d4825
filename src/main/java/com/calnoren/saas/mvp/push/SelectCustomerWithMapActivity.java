/*
 * Runs the batch customer-selection screen used before pushing orders. The presenter loads
 * customers and calls back into this view, which applies each change to the current map or list
 * fragment and repeats it on the map fragment when that exists but is hidden. A shared-preference
 * flag picks the first fragment: the map is added after a 300 ms handler delay, while the list is
 * added at once or on first tab click. Three filter buttons (big customers, area, route) open
 * bubble dialogs whose item clicks return to the presenter. Back presses are ignored until the
 * first customer load reports success or failure.
 */
package com.calnoren.saas.mvp.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.xujiaji.happybubble.BubbleDialog;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.config.Constant;
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.ChooseGroup;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.ConsumerOtherInfo;
import com.calnoren.saas.mvp.push.model.PushItemSettingData;
import com.calnoren.saas.mvp.push.view.ChooseAreaBubbleDialog;
import com.calnoren.saas.mvp.push.view.ChooseConsumerBubbleDialog;
import com.calnoren.saas.mvp.push.view.ChooseRouteBubbleDialog;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;
import com.calnoren.saas.ui.PushBillSummaryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the contract's view; mPresenter is created in onCreate after view binding and
 * released in onDestroy, and most callbacks below read it.
 */
public class SelectCustomerWithMapActivity extends BaseActivity implements SelectCustomerWithMapContract.View {

    private static final String TAG = "SelectCustomerWithMapActivity";
    @BindView(R.id.closeBtn)
    ImageView mCloseBtn;
    @BindView(R.id.all_stores)
    TextView mAllStoresTxt;
    @BindView(R.id.all_amount)
    TextView mALLAmountTxt;
    private SelectCustomerWithMapContract.PresenterInterface mPresenter;
    /**
     * Handler bound to the thread that builds the activity; it carries the delayed map add and the
     * delayed finish posted by onBackPressed.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only in setTitleWithIsOpenMap when the map preference is on, so it stays null in
     * list-first mode.
     */
    private SelectCustomerMapFragment mSelectCustomerMapFragment;
    /**
     * Created at start in list-first mode, otherwise lazily on the first list-tab click, always
     * with the same presenter.
     */
    private SelectCustomerListFragment mSelectCustomerListFragment;
    @BindView(R.id.help_btn)
    TextView mHelpBtn;
    @BindView(R.id.fragment_container)
    FrameLayout mFrameLayout;
    @BindView(R.id.choose_consumer)
    TextView mChooseConsumer;
    private ChooseConsumerBubbleDialog mChooseConsumerBubbleDialog;
    @BindView(R.id.choose_area)
    TextView mChooseArea;
    private ChooseAreaBubbleDialog mChooseAreaBubbleDialog;
    @BindView(R.id.choose_route)
    TextView mChooseRoute;
    private ChooseRouteBubbleDialog mChooseRouteBubbleDialog;
    /**
     * Adds and shows the map fragment; commitAllowingStateLoss keeps a late run after state saving
     * from throwing.
     */
    private Runnable mShowMapRunable = new Runnable() {
        @Override
        public void run() {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mSelectCustomerMapFragment, SelectCustomerMapFragment.class.getName())
                    .show(mSelectCustomerMapFragment).commitAllowingStateLoss();
        }
    };
    @BindView(R.id.top_setting_layout)
    View mTopSettingLayout;
    @BindView(R.id.show_map)
    TextView mShowMap;
    @BindView(R.id.consumer_list_text)
    TextView mConsumerListTitle;
    @BindView(R.id.title_containt)
    LinearLayout mTitleContaintLayout;
    /**
     * Fragment currently on screen; presenter results go to it first, then to
     * mSelectCustomerMapFragment when that differs.
     */
    private SelectCustomerFragment mCurFragment;
    @BindView(R.id.num_no_address_txt)
    TextView mNumOfNoAddressTxt;
    @BindView(R.id.no_address_layout)
    LinearLayout mNoAddressLayout;
    @BindView(R.id.navbar_back_btn)
    TextView backBtn;
    @BindView(R.id.setting_img)
    ImageView mSettingImg;
    @BindView(R.id.to_be_bill_txt)
    TextView mToBillBtn;
    private AlertDialog mShowSettingDialog;
    /**
     * Stays false until onGetConsumerSuc or onGetConsumerFail runs, so back presses during the
     * first load are dropped.
     */
    private boolean mBackCanPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("批量推单");
        setContentView(R.layout.select_consumer_map_for_push);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView so the @BindView fields resolve before initView uses
        // them.
        ButterKnife.bind(this);
        // The presenter must exist before initView, because setTitleWithIsOpenMap hands it to the
        // new fragments.
        mPresenter = new SelectCustomerWithMapPresenter(this);
        initView();
    }

    private void initView() {
        // Header starts at zero stores and zero amount until the presenter reports real values.
        setStoreAndAmount(0, 0);
        mChooseConsumer.setSelected(true);
        mChooseArea.setSelected(false);
        mChooseRoute.setSelected(false);
        // The progress dialog stays up until hideLoading dismisses it.
        showProgressDialog();
        setTitleWithIsOpenMap();
    }

    private void setTitleWithIsOpenMap() {
        // Defaults to true, so the map is shown when the preference was never written.
        boolean isOpen = SharedPreferenceUtil.getBoolean(this, "is_opne_map_for_push", true);
        // Fragments restored from saved state are dropped; fresh ones are created below with this
        // screen's presenter.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SelectCustomerFragment) {
                restored.remove(fragment);
            }
        }
        // The removals are committed synchronously so they finish before new fragments are added
        // to the same container.
        restored.commitNowAllowingStateLoss();
        if (isOpen) {
            mSelectCustomerMapFragment = new SelectCustomerMapFragment();
            mSelectCustomerMapFragment.setPresenter(mPresenter);
            mCurFragment = mSelectCustomerMapFragment;
            // The map add runs 300 ms later; onConsumerListClick cancels the pending post if the
            // list is opened first.
            mHandler.postDelayed(mShowMapRunable, 300);
        } else {
            mSelectCustomerListFragment = new SelectCustomerListFragment();
            mSelectCustomerListFragment.setPresenter(mPresenter);
            mCurFragment = mSelectCustomerListFragment;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mSelectCustomerListFragment, SelectCustomerMapFragment.class.getName())
                    .show(mSelectCustomerListFragment).commitAllowingStateLoss();
            // In list-only mode the list title is enlarged, the map tab is hidden and the title
            // strip loses its background.
            mConsumerListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_18_sp));
            mShowMap.setVisibility(View.GONE);
            mTitleContaintLayout.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a map add that may still be pending so it cannot run after destruction.
        mHandler.removeCallbacks(mShowMapRunable);
        // Consumer data is cleared before the presenter's own teardown, then the reference is
        // released.
        mPresenter.clearConsumerData();
        mPresenter.onDestory();
        mPresenter = null;
    }

    @Override
    public void setStoreAndAmount(int storeNum, double amount) {
        SpannableString spannableString;
        String storeStr = getResources().getString(R.string.all_stores, String.valueOf(storeNum));
        spannableString = new SpannableString(storeStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), storeStr.indexOf(String.valueOf(storeNum)), storeStr.indexOf(String.valueOf(storeNum)) + String.valueOf(storeNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAllStoresTxt.setText(spannableString);

        String amountStr = Utils.formatDoubleByPlan(amount);
        String textAmount = getResources().getString(R.string.all_amount_pre, amountStr);
        SpannableString spannableAmount = new SpannableString(textAmount);
        spannableAmount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), textAmount.indexOf(amountStr), textAmount.indexOf(amountStr) + amountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mALLAmountTxt.setText(spannableAmount);
    }

    @Override
    public void showPushSettingDialog(List<ChooseGroup> customerGroups, PushItemSettingData settingData) {
        // Leaves an already visible settings dialog in place rather than stacking a second one.
        if (mShowSettingDialog != null && mShowSettingDialog.isShowing()) {
            return;
        }
        mShowSettingDialog = DialogUtils.showPushSettingDialog(this, mPresenter, settingData, customerGroups);
        // DialogUtils may hand back null; sizing to 0.8065 of the screen is applied only after
        // show().
        if (mShowSettingDialog != null && !isFinishing()) {
            mShowSettingDialog.show();
            DialogUtils.setDialogFullScreen(this, mShowSettingDialog, 0.8065f);
        }
    }

    @Override
    public void onGetAreaSuc(List<AreaTreeNode> areaTreeList) {
        // An empty or null list only shows a toast, and any existing dialog is left untouched.
        if (areaTreeList == null || areaTreeList.isEmpty()) {
            showToast(R.string.no_area_list);
            return;
        }

        // An open dialog is dismissed before a new one is built from the fresh list.
        if (mChooseAreaBubbleDialog != null && mChooseAreaBubbleDialog.isShowing()) {
            mChooseAreaBubbleDialog.dismiss();
        }

        mChooseAreaBubbleDialog = new ChooseAreaBubbleDialog(this, areaTreeList);
        mChooseAreaBubbleDialog.setClickedView(mChooseArea);
        mChooseAreaBubbleDialog.setPosition(BubbleDialog.Position.BOTTOM);
        // Clicks go to the presenter, which answers through onAreaItemClick.
        mChooseAreaBubbleDialog.setItemOnClickListener(new ChooseAreaBubbleDialog.OnItemOnClickListener() {
            @Override
            public void onItemClick(AreaTreeNode bean) {
                mPresenter.onAreaItemClick(bean);
            }
        });
        mChooseAreaBubbleDialog.setAreaTreeList(areaTreeList);
        if (!isFinishing()) {
            mChooseAreaBubbleDialog.show();
        }
        // 0.773 and 0.417 are the height ratios handed to DialogUtils, shared with the route
        // dialog.
        DialogUtils.setDilogHeight(this, mChooseAreaBubbleDialog, 0.773f, 0.417f);
    }

    @Override
    public void onGetAreaFail(String msg) {
        // Prefers the server message and falls back to the generic network-error string when it is
        // null or empty.
        if (StringUtils.isNotEmpty(msg)) {
            showToast(msg);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    @Override
    public void onGetRouteSuc(List<ChooseRouteForPush> routeList) {
        if (routeList == null || routeList.isEmpty()) {
            showToast(R.string.no_route_list);
            return;
        }
        // Same replacement rule as the area dialog, and the old reference is also cleared before
        // rebuilding.
        if (mChooseRouteBubbleDialog != null && mChooseRouteBubbleDialog.isShowing()) {
            mChooseRouteBubbleDialog.dismiss();
            mChooseRouteBubbleDialog = null;
        }
        mChooseRouteBubbleDialog = new ChooseRouteBubbleDialog(this, routeList);
        mChooseRouteBubbleDialog.setClickedView(mChooseRoute);
        mChooseRouteBubbleDialog.setPosition(BubbleDialog.Position.BOTTOM);
        mChooseRouteBubbleDialog.setItemOnClickListener(new ChooseRouteBubbleDialog.OnItemOnClickListener() {
            @Override
            public void onItemClick(ChooseRouteForPush route) {
                mPresenter.onChooseRouteItemClick(route);
            }
        });
        mChooseRouteBubbleDialog.setRouteList(routeList);
        if (!isFinishing()) {
            mChooseRouteBubbleDialog.show();
        }
        DialogUtils.setDilogHeight(this, mChooseRouteBubbleDialog, 0.773f, 0.417f);
    }

    @Override
    public void onGetRouteFail(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            showToast(msg);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    @Override
    public void onNoConsumerSelected() {
        showToast(R.string.has_choose_one);
    }

    @Override
    public void goToPushSummery(ArrayList<String> userIds) {
        // The selected user ids are passed unchanged to the summary screen's intent factory.
        Intent intent = PushBillSummaryActivity.getPushbillSummaryActivityIntent(this, userIds);
        startActivity(intent);
    }

    @Override
    public void onBigConsumerClick(ConsumerForPush bigConsumer, ArrayList<ConsumerForPush> selectConumserList) {
        if (bigConsumer == null) {
            return;
        }
        if (bigConsumer.isSelect()) {
            mCurFragment.addSignalConsumer(bigConsumer, selectConumserList);
            if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                mSelectCustomerMapFragment.addSignalConsumer(bigConsumer, selectConumserList);
            }
        } else {
            mCurFragment.removeSignalConsumer(bigConsumer, selectConumserList);
            if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                mSelectCustomerMapFragment.removeSignalConsumer(bigConsumer, selectConumserList);
            }
        }
        // Here the banner counts over the big-customer list, not the presenter's selected list.
        updateNoAddressLayout(mPresenter.getBigConsumerList());
        showAllSelectConusmer();
    }

    @Override
    public void onGetExpectSaleTotalAmountSuc(Double total) {
        SpannableString spannableString;
        String str = "";
        // A null total is treated as 0.0 so the header still shows a formatted zero.
        if (total != null) {
            str = Utils.formatDoubleByPlan(total);
        } else {
            total = 0.0;
            str = Utils.formatDoubleByPlan(total);
        }
        String text = getResources().getString(R.string.all_amount_pre, str);
        spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), text.indexOf(str), text.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mALLAmountTxt.setText(spannableString);
    }

    @Override
    public void onGetExpectSaleTotalAmountFail(String msg) {
        // On failure the header amount resets to a formatted zero before the message is shown.
        double total = 0.0;
        String str = Utils.formatDoubleByPlan(total);
        String text = getResources().getString(R.string.all_amount_pre, str);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), text.indexOf(str), text.indexOf(str) + str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mALLAmountTxt.setText(spannableString);
        showToast(msg);
    }

    @Override
    public void onAreaItemClick(AreaTreeNode bean, List<ConsumerForPush> allAddress) {
        // A null node skips the fragment refresh, but the banner and header are still recounted.
        if (bean != null) {
            mCurFragment.refreshAreaList(bean);
            if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                mSelectCustomerMapFragment.refreshAreaList(bean);
            }
        }
        // The banner count comes from the presenter's selected list after the area change.
        updateNoAddressLayout(mPresenter.getSelectConumserList());
        showAllSelectConusmer();
    }

    @Override
    public void onChooseRouteItemClick(ChooseRouteForPush route, List<ConsumerForPush> allAddress) {
        if (route != null) {
            mCurFragment.refreshRouteConsumer(route);
            if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                mSelectCustomerMapFragment.refreshRouteConsumer(route);
            }
        }
        updateNoAddressLayout(mPresenter.getSelectConumserList());
        showAllSelectConusmer();
    }

    @Override
    public void onGetConsumerListOtherInfoSuc(ArrayList<ConsumerOtherInfo> otherInfos) {
        // Extra customer info goes only to the visible fragment and is not repeated on a hidden
        // map.
        mCurFragment.refreshCustomerOtherInfo(otherInfos);
    }

    @Override
    public void onGetConsumerListOtherInfoFail(String msg) {
        showToast(msg);
    }

    @Override
    public void setMapCenterPoint(List<LatLng> addressLatLng) {
        // Only the visible fragment receives the points, even when that is the list fragment.
        mCurFragment.setPointCenter(addressLatLng);
    }

    @Override
    public void showAllSelectConusmer() {
        // A null list counts as zero. After the header is updated, the same list is handed back to
        // the presenter through onSetSelectConsumerUpdate.
        List<ConsumerForPush> selectConumserList = mPresenter.getSelectConumserList();
        SpannableString spannableString;
        int count = 0;
        if (selectConumserList != null) {
            count = selectConumserList.size();
        }
        String storeStr = getResources().getString(R.string.all_stores, String.valueOf(count));
        spannableString = new SpannableString(storeStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), storeStr.indexOf(String.valueOf(count)), storeStr.indexOf(String.valueOf(count)) + String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAllStoresTxt.setText(spannableString);
        mPresenter.onSetSelectConsumerUpdate(selectConumserList);
    }

    @OnClick(R.id.navbar_back_btn)
    public void onBackClick() {
        // Routed through onBackPressed so the same load gate and delay apply to the toolbar
        // button.
        onBackPressed();
    }

    private Runnable mBackRunnable = new Runnable() {
        @Override
        public void run() {
            finishThis();
        }
    };

    @Override
    public void onBackPressed() {
        // The superclass method is never called, so finishing only happens through mBackRunnable.
        // A second press within 100 ms removes the pending post and restarts the delay, so
        // finishThis runs once.
        if (mBackCanPressed) {
            mHandler.removeCallbacks(mBackRunnable);
            mHandler.postDelayed(mBackRunnable, 100);
        }
    }

    @OnClick(R.id.help_btn)
    public void onHelpBtnClick() {
        WorkCheckActivity.openUrl(this, Constant.URL.help_push_order);
    }

    @OnClick(R.id.show_map)
    public void onShowMapClick() {
        // Tab styling changes even when the map is already current.
        setTitleClicked(mShowMap);
        setTitleCanceled(mConsumerListTitle);
        if (mSelectCustomerMapFragment != null && mCurFragment == mSelectCustomerMapFragment) {
            return;
        }
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // When the map was already added, by the delayed runnable or the list path, only
        // visibility is toggled. Otherwise it is added now.
        if (mSelectCustomerMapFragment.isAdded()) {
            if (mSelectCustomerListFragment != null) {
                mFragmentTransaction.hide(mSelectCustomerListFragment).show(mSelectCustomerMapFragment);
            } else {
                mFragmentTransaction.show(mSelectCustomerMapFragment);
            }
        } else {
            mFragmentTransaction.add(R.id.fragment_container, mSelectCustomerMapFragment, SelectCustomerMapFragment.class.getName());
        }
        if (mCurFragment != null) {
            // The outgoing fragment is told it is hidden before mCurFragment moves to the map.
            mCurFragment.sethide();
        }
        mCurFragment = mSelectCustomerMapFragment;
        if (!isFinishing()) {
            // executePendingTransactions applies the switch at once, so isAdded checks on later
            // clicks see the new state.
            mFragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        // The banner returns only when the last recount left text in it.
        setNumOfNoAddress(View.VISIBLE);
    }

    private void setTitleClicked(TextView clicked) {
        clicked.setTextColor(getResources().getColor(R.color.titleback));
        clicked.setBackgroundResource(R.drawable.bg_react_wight_select);
    }

    private void setTitleCanceled(TextView canceled) {
        canceled.setTextColor(getResources().getColor(R.color.white));
        canceled.setBackgroundDrawable(null);
    }

    @OnClick(R.id.consumer_list_text)
    public void onConsumerListClick() {
        setTitleClicked(mConsumerListTitle);
        setTitleCanceled(mShowMap);
        if (mSelectCustomerListFragment != null && mCurFragment == mSelectCustomerListFragment) {
            return;
        }
        // Created lazily here and given the same presenter as the map fragment.
        if (mSelectCustomerListFragment == null) {
            mSelectCustomerListFragment = new SelectCustomerListFragment();
            mSelectCustomerListFragment.setPresenter(mPresenter);
        }
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mSelectCustomerListFragment.isAdded()) {
            if (mSelectCustomerMapFragment != null) {
                mFragmentTransaction.hide(mSelectCustomerMapFragment).show(mSelectCustomerListFragment);
            } else {
                mFragmentTransaction.show(mSelectCustomerListFragment);
            }
        } else {
            if (mSelectCustomerMapFragment != null) {
                // A map add still waiting on the handler is done here instead, so the map stays
                // hidden behind the list.
                mHandler.removeCallbacks(mShowMapRunable);
                // Flushing pending transactions makes isAdded reflect a map add that was already
                // committed.
                getSupportFragmentManager().executePendingTransactions();
                if (!mSelectCustomerMapFragment.isAdded()) {
                    mFragmentTransaction.add(R.id.fragment_container, mSelectCustomerMapFragment, SelectCustomerMapFragment.class.getName());
                }
                // The map is added if needed and hidden in the same transaction that adds the
                // list, so both sit in the container with only the list visible.
                mFragmentTransaction.hide(mSelectCustomerMapFragment).add(R.id.fragment_container, mSelectCustomerListFragment, SelectCustomerListFragment.class.getName());
            } else {
                mFragmentTransaction.add(R.id.fragment_container, mSelectCustomerListFragment, SelectCustomerListFragment.class.getName());
            }
        }
        if (mCurFragment != null) {
            mCurFragment.sethide();
        }
        mCurFragment = mSelectCustomerListFragment;
        if (!isFinishing()) {
            mFragmentTransaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
        // The no-address banner is always hidden in list mode.
        setNumOfNoAddress(View.GONE);
    }

    @OnClick(R.id.setting_img)
    void onSettingClick() {
        // The presenter answers through showPushSettingDialog.
        mPresenter.onPushSettingClick();
    }

    @OnClick(R.id.choose_consumer)
    void onChooseConsumerClick() {
        mChooseArea.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseArea.setTextColor(getResources().getColor(R.color.black_title));
        mChooseConsumer.setBackgroundResource(R.drawable.bg_react_blue_map);
        mChooseConsumer.setTextColor(getResources().getColor(R.color.white));
        mChooseRoute.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseRoute.setTextColor(getResources().getColor(R.color.black_title));

        if (mChooseAreaBubbleDialog != null && mChooseAreaBubbleDialog.isShowing()) {
            mChooseAreaBubbleDialog.dismiss();
        }

        List<ConsumerForPush> bigConsumerList = mPresenter.getBigConsumerList();
        // With no big customers yet, the picker opens directly with request code 1001 instead of
        // the bubble dialog; onActivityResult handles the answer.
        if (bigConsumerList == null || bigConsumerList.isEmpty()) {
            Intent intent = SetBigConsumerActivity.getSetBigConsumerIntent(this, mPresenter.getBigConsumerIdList());
            startActivityForResult(intent, 1001);
            mPresenter.onSetBigConsumerClick();
            return;
        }

        // The tab state comes from the presenter, so the dialog opens on the presenter's current
        // selection mode.
        mChooseConsumerBubbleDialog = new ChooseConsumerBubbleDialog(this, mPresenter.getBigConsumerList(), mPresenter.isSelectBigConsumerTab());
        mChooseConsumerBubbleDialog.setClickedView(mChooseConsumer);
        mChooseConsumerBubbleDialog.setPosition(BubbleDialog.Position.BOTTOM);
        mChooseConsumerBubbleDialog.setItemOnClickListener(new ChooseConsumerBubbleDialog.OnItemOnClickListener() {
            @Override
            public void onSetBigConsumerClick() {
                // The bubble is closed before the same 1001 request used in the empty-list path.
                mChooseConsumerBubbleDialog.dismiss();
                Intent intent = SetBigConsumerActivity.getSetBigConsumerIntent(SelectCustomerWithMapActivity.this, mPresenter.getBigConsumerIdList());
                startActivityForResult(intent, 1001);
                mPresenter.onSetBigConsumerClick();
            }

            @Override
            public void onItemClick(ConsumerForPush bigConsumer) {
                // The presenter answers through onBigConsumerClick.
                mPresenter.onBigConsumerClick(bigConsumer);
            }
        });
        mChooseConsumerBubbleDialog.setConsumerList(mPresenter.getBigConsumerList());
        mChooseConsumerBubbleDialog.show();
        DialogUtils.setDilogHeight(this, mChooseConsumerBubbleDialog, 0.773f, 0.452f);
    }

    @OnClick(R.id.choose_area)
    void onChooseAreaClick() {
        // Styling only; the presenter fetches areas and answers through onGetAreaSuc or
        // onGetAreaFail.
        mChooseArea.setBackgroundResource(R.drawable.bg_react_blue_map);
        mChooseArea.setTextColor(getResources().getColor(R.color.white));
        mChooseConsumer.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseConsumer.setTextColor(getResources().getColor(R.color.black_title));
        mChooseRoute.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseRoute.setTextColor(getResources().getColor(R.color.black_title));
        mPresenter.onChooseAreaClick();
    }

    @OnClick(R.id.choose_route)
    void onChooseRouteClick() {
        // Same as the area button, with route results arriving through onGetRouteSuc or
        // onGetRouteFail.
        mChooseArea.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseArea.setTextColor(getResources().getColor(R.color.black_title));
        mChooseConsumer.setBackgroundResource(R.drawable.bg_react_wight_map);
        mChooseConsumer.setTextColor(getResources().getColor(R.color.black_title));
        mChooseRoute.setBackgroundResource(R.drawable.bg_react_blue_map);
        mChooseRoute.setTextColor(getResources().getColor(R.color.white));
        mPresenter.onChooseRouteClick();
    }

    @OnClick(R.id.to_be_bill_txt)
    void onToBillClick() {
        // The presenter decides between onNoConsumerSelected and goToPushSummery.
        mPresenter.onTobeBillClick();
    }

    @Override
    public void onGetConsumerFail(String message) {
        showToast(message);
        // Back is enabled even after a failed load, so the user can leave the screen.
        mBackCanPressed = true;
    }

    @Override
    public void onGetConsumerSuc(List<ConsumerForPush> list) {
        // An open consumer dialog has its tab synced with the presenter's current mode.
        if (mChooseConsumerBubbleDialog != null && mChooseConsumerBubbleDialog.isShowing()) {
            mChooseConsumerBubbleDialog.setConsumerTab(mPresenter.isSelectBigConsumerTab());
        }
        // The presenter's active tab picks the branch: big customers, area, or route.
        if (mPresenter.isSelectBigConsumerTab()) {
            mCurFragment.refreshBigConsumer(mPresenter.getBigConsumerList());
            if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                mSelectCustomerMapFragment.refreshBigConsumer(mPresenter.getBigConsumerList());
            }
            // Merges big and selected customers without duplicates. With big [A,B] and selected
            // [B,C], the copy [A,B] becomes [A] after removeAll and [A,B,C] after addAll. Matching
            // uses the elements' equals.
            List<ConsumerForPush> bigAndSelects = new ArrayList<>(mPresenter.getBigConsumerList());
            List<ConsumerForPush> selectConumserList = mPresenter.getSelectConumserList();
            bigAndSelects.removeAll(selectConumserList);
            bigAndSelects.addAll(selectConumserList);
            updateNoAddressLayout(bigAndSelects);
        } else if (mPresenter.isSelectAreaTab()) {
            // The presenter narrows all area nodes to the chosen ones. None chosen clears every
            // selection and passes null to the banner, which counts zero.
            List<AreaTreeNode> areas = mPresenter.getSelectAreaNode(mPresenter.getAllAreaNode());
            if (areas == null || areas.isEmpty()) {
                mCurFragment.clearAllSelectConsumer();
                if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                    mSelectCustomerMapFragment.clearAllSelectConsumer();
                }
                updateNoAddressLayout(null);
            } else {
                mCurFragment.refreshAreaConsumer(areas);
                if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                    mSelectCustomerMapFragment.refreshAreaConsumer(areas);
                }
                updateNoAddressLayout(mPresenter.getSelectConumserList());
            }
        } else {
            // Route mode follows the same rule as area mode: no chosen routes clears both
            // fragments and the banner.
            List<ChooseRouteForPush> routeList = mPresenter.getSelectRouteList();
            if (routeList == null || routeList.isEmpty()) {
                mCurFragment.clearAllSelectConsumer();
                if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                    mSelectCustomerMapFragment.clearAllSelectConsumer();
                }
                updateNoAddressLayout(null);
            } else {
                mCurFragment.refreshRouteConsumer(mPresenter.getSelectRouteList());
                if (mSelectCustomerMapFragment != null && mCurFragment != mSelectCustomerMapFragment) {
                    mSelectCustomerMapFragment.refreshRouteConsumer(mPresenter.getSelectRouteList());
                }
                updateNoAddressLayout(mPresenter.getSelectConumserList());
            }
        }
        // The header is refreshed and back is enabled after every successful load, whatever the
        // tab.
        showAllSelectConusmer();
        mBackCanPressed = true;
    }

    // Counts selected customers that have no usable coordinates
    private void updateNoAddressLayout(List<ConsumerForPush> footPrintPlanNotifies) {
        int num = 0;
        if (footPrintPlanNotifies != null && !footPrintPlanNotifies.isEmpty()) {
            for (ConsumerForPush customer : footPrintPlanNotifies) {
                // An entry counts only if it is non-null, selected, and its latitude or longitude
                // is null or zero by Utils.isZero. For [selected with lat 0, selected with valid
                // coordinates, unselected with null lat], num is 1.
                if ((customer == null || customer.getAddrLat() == null || Utils.isZero(customer.getAddrLat())
                        || customer.getAddrLng() == null || Utils.isZero(customer.getAddrLng())) && customer != null && customer.isSelect()) {
                    num += 1;
                }
            }
        }
        if (num <= 0) {
            // Clearing the text matters: setNumOfNoAddress reads it to decide whether the banner
            // may reappear.
            mNumOfNoAddressTxt.setText("");
            mNoAddressLayout.setVisibility(View.GONE);
        } else {
            mNumOfNoAddressTxt.setText(getString(R.string.num_of_no_address, String.valueOf(num)));
            mNoAddressLayout.setVisibility(View.VISIBLE);
        }
        // In list mode the banner stays hidden, but its text is kept so switching to the map can
        // show it again.
        if (mCurFragment == mSelectCustomerListFragment) {
            mNoAddressLayout.setVisibility(View.GONE);
        }
    }

    private void setNumOfNoAddress(int visiable) {
        // Only GONE forces the banner off; any other value shows it only when the text from the
        // last recount is non-empty.
        if (visiable == View.GONE) {
            mNoAddressLayout.setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotEmpty(mNumOfNoAddressTxt.getText().toString())) {
                mNoAddressLayout.setVisibility(View.VISIBLE);
            } else {
                mNoAddressLayout.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.closeBtn)
    void onNoAddressLayoutClick() {
        // Only hides the banner; its text stays, so a later map switch or recount can show it
        // again.
        mNoAddressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void startNewActivity(int type, Object bodyObj) {
    }

    @Override
    public void startNewActivityForResult(Object bodyObj) {
    }

    @Override
    public void showLoading() {
        // Uses the base activity's progress dialog, the same one initView opens at start.
        showProgressDialog();
    }


    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code of both SetBigConsumerActivity launches. Ids are read only when
        // data is present, and the presenter learns whether the result was RESULT_OK.
        if (requestCode == 1001) {
            ArrayList<String> customerIds = null;
            if (data != null) {
                customerIds = data.getStringArrayListExtra("RESULT_BIG_CONSUMER_LIST");
            }
            mPresenter.onBackFromSetBigConsumer(resultCode == RESULT_OK, customerIds);
        }
    }
}
