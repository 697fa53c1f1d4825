/*
 * Shows push-bill summaries in three swipeable tabs (not pushed, waiting for sale, sold). Each tab
 * holds a PushBillSummaryFragment, and all three get the same search parameters: a date range, an
 * optional consumer id list and a push-bill type. A date popup, a custom range dialog and a type
 * filter dialog each change those parameters and then call requestSearchData to reload every tab.
 * The fragments call back through the shared UpdateFragment object to put counts in the tab
 * titles, show or hide a loading dialog, refresh sibling tabs and switch the page. The animated
 * loading dialog closes only when two things are true: the 1500 ms delay has passed and the
 * visible tab has reported that its data is back.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.xujiaji.happybubble.BubbleDialog;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.push.ListBubbleDialog;
import com.calnoren.saas.mvp.push.PushBillFilterDialog;
import com.calnoren.saas.mvp.push.model.PushBillTypeData;
import com.calnoren.saas.mvp.push.model.UpdateFragment;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.view.ActionItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 推单汇总
 */
public class PushBillSummaryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public push-state codes; their values 0 to 2 are the same as the page indices used for the
     * three tabs.
     */
    public static final int PUSH_STATE_NOT_PUSH = 0;
    public static final int PUSH_STATE_WAIT_SALE = 1;
    public static final int PUSH_STATE_SALED = 2;
    public static final String DEFAULT_DATE = "default_date";
    /**
     * Extra keys written by the two intent factory methods and read back in onCreate.
     */
    private static final String EXTRA_CREATE_TIME = "EXTRA_CREATE_TIME";
    private static final String EXTRA_CONSUMER_LIST = "EXTRA_CONSUMER_LIST";
    private static final String TAG = "PushBillSummaryActivity";
    @BindView(R.id.navbar_right_filter)
    TextView navbarRightMore;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Pager adapter; notifyDataSetChanged on it makes the tabs re-read their titles.
     */
    private ViewPagerFragment viewPagerFragment;
    /**
     * Holds exactly three fragments, indexed by tab position; the callbacks cast entries 0 to 2 to
     * PushBillSummaryFragment.
     */
    private List<Fragment> mFragments;
    /**
     * Tab titles, kept parallel to mFragments; placeholder texts are replaced by count strings
     * once fragments report back.
     */
    private List<String> mFragmentTitles;
    /**
     * dateStart and dateEnd hold the query range as date strings; the custom range dialog uses the
     * yyyy-MM-dd format.
     */
    public String dateStart = "";
    public String dateEnd = "";
    private ListBubbleDialog titlePopup;
    /**
     * Fields of the most recently opened range dialog; the date picker callback writes into
     * whichever dialog is current.
     */
    private TextView tvStartdate;
    private TextView tvEnddate;
    /**
     * Null when the activity was launched with a date instead of a consumer list.
     */
    private ArrayList<String> mConsumerIdList = null;
    private View backUp;
    private AlertDialog mProgressDialog;
    /**
     * False only when launched with a non-empty consumer list; the first showAnimationDialog call
     * sets it back to true, so the animated dialog appears once and later loads use the base
     * progress dialog.
     */
    private boolean isShowAnimation = true;
    /**
     * Set once the 1500 ms minimum display time of the animated dialog has passed.
     */
    private boolean mCandismissDialog = false;
    /**
     * Set when the tab currently shown in the pager reports that its data has arrived.
     */
    private boolean mIsDataBack = false;
    private PushBillFilterDialog mPushBillFilterDialog;
    private int mPushBillType = PushBill.PushBillType.TYPE_AUTO.getValue();
    private Handler mHandler = new Handler();
    /**
     * Runs when the minimum display time ends; if data is already back, it reveals fragment 0's
     * list and closes the animated dialog, otherwise dismissAnimationDialog closes it later.
     */
    private Runnable dismisDilogRunable = new Runnable() {
        @Override
        public void run() {
            mCandismissDialog = true;
            if (mIsDataBack) {
                ((PushBillSummaryFragment) mFragments.get(0)).setRecyClerView(View.VISIBLE);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }

        }
    };
    /**
     * Cached tab counts; getNoPushBillCount exposes the first one to the fragments.
     */
    private int mNoPushBillCount = 0;
    private int mPushedBillCount = 0;
    private int mOrderBillCount = 0;

    /**
     * One callback instance is handed to every fragment through setSearchParams, so all tabs write
     * into the same counters and titles.
     */
    private UpdateFragment updateFragment = new UpdateFragment() {

        /**
         * 更新 fragment title 数字
         */
        @Override
        public void updateFragmentTitle(int noPushBillCount, int pushingBillCount, int pushedBillCount) {
            mNoPushBillCount = noPushBillCount;
            // mPushedBillCount stores the tab-1 (waiting) count and mOrderBillCount stores the
            // tab-2 (sold) count.
            mPushedBillCount = pushingBillCount;
            mOrderBillCount = pushedBillCount;

            // Each count is formatted into its string resource; a count of 3 becomes the
            // not_push_tab text with "3" filled in.
            mFragmentTitles.set(0, getString(R.string.not_push_tab, String.valueOf(noPushBillCount)));
            mFragmentTitles.set(1, getString(R.string.wait_sale, String.valueOf(pushingBillCount)));
            mFragmentTitles.set(2, getString(R.string.has_sale, String.valueOf(pushedBillCount)));
            viewPagerFragment.notifyDataSetChanged();
        }

        @Override
        public void updateFragmentTitleByTab(int count, int tab) {
            String message = "";
            // The tab index picks the counter and the title format; any index other than 0 to 2
            // returns early, so mFragmentTitles.set is never reached with a bad index.
            switch (tab) {
                case 0:
                    mNoPushBillCount = count;
                    message = getString(
                            R.string.not_push_tab, String.valueOf(count));
                    break;
                case 1:
                    mPushedBillCount = count;
                    message = getString(
                            R.string.wait_sale, String.valueOf(count));
                    break;
                case 2:
                    mOrderBillCount = count;
                    message = getString(
                            R.string.has_sale, String.valueOf(count));
                    break;
                default:
                    return;
            }

            mFragmentTitles.set(tab, message);
            viewPagerFragment.notifyDataSetChanged();
        }

        /**
         * 显示数据更新动画dialog
         */
        @Override
        public void showAnimationDialog() {

            // Path for the consumer-list launch: show the animated dialog and schedule the
            // runnable that ends its minimum display time.
            if (!isShowAnimation) {
                isShowAnimation = true;
                mHandler.postDelayed(dismisDilogRunable, 1500);

                mProgressDialog = DialogUtils.showProgressDialog(PushBillSummaryActivity.this);
                mProgressDialog.show();
                DialogUtils.setAnimiDialogSize(PushBillSummaryActivity.this, mProgressDialog);
            } else {
                // Otherwise the base progress dialog is shown only while no animated dialog is
                // still held.
                if (mProgressDialog == null) {
                    showProgressDialog();
                }
            }
        }

        /**
         * 去除加载动画dialog
         */
        @Override
        public void dismissAnimationDialog(int tab) {
            // Only the visible tab can mark data as back; once the flag is set, later reports from
            // any tab also run the branch below.
            if (viewPager.getCurrentItem() == tab) {
                mIsDataBack = true;
            }

            if (mIsDataBack) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    // Before the minimum time has passed, fragment 0's list is hidden and the
                    // dialog stays open; the delayed runnable will close it and show the list
                    // again.
                    if (!mCandismissDialog) {
                        ((PushBillSummaryFragment) mFragments.get(0)).setRecyClerView(View.GONE);
                    } else {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } else {
                    ((PushBillSummaryFragment) mFragments.get(0)).setRecyClerView(View.VISIBLE);
                }
                // Also closes the base progress dialog opened by showProgressDialog, in every
                // data-back case.
                dismissProgressDialog();
            }
        }

        /**
         * 待销售页刷新
         */
        @Override
        public void updateWaitSaleFragment() {
            // Reloads the waiting-sale tab with the refresh flag set to true, but only while that
            // tab is not on screen. The size check guards the cast.
            if (viewPager.getCurrentItem() != 1) {
                if (mFragments.size() > 1) {
                    ((PushBillSummaryFragment) mFragments.get(1)).setSearchParams(1,
                            dateStart, dateEnd, true, mConsumerIdList, updateFragment, mPushBillType);

                }
            }
        }

        /**
         * 已销售页刷新
         */
        @Override
        public void updateSubmitSaleFragment() {
            // Same rule for the sold tab, at index 2.
            if (viewPager.getCurrentItem() != 2) {
                if (mFragments.size() > 2) {
                    ((PushBillSummaryFragment) mFragments.get(2))
                            .setSearchParams(2,
                                    dateStart, dateEnd, true, mConsumerIdList, updateFragment, mPushBillType);
                }
            }
        }

        @Override
        public int getNoPushBillCount() {
            return mNoPushBillCount;
        }

        @Override
        public void setSelectFragment(int position) {
            // Positions at or beyond the adapter's page count are ignored.
            if (position < viewPagerFragment.getCount()) {
                viewPager.setCurrentItem(position, true);
            }
        }

    };


    /**
     * Adapter over the activity's shared lists; page count and titles follow mFragments and
     * mFragmentTitles.
     */
    private class ViewPagerFragment extends FragmentPagerAdapter {

        public ViewPagerFragment(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        //ViewPager与TabLayout绑定后，这里获取到PageTitle就是Tab的Text
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Builds an intent that opens the summary for one creation date.
     */
    public static Intent getPushbillSummaryActivityIntent(Context context, String createTime) {
        Intent intent = new Intent(context, PushBillSummaryActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra(EXTRA_CREATE_TIME, createTime);
        return intent;
    }

    /**
     * Builds an intent that opens the summary for a list of consumer ids; no date is passed, so
     * onCreate falls back to today.
     */
    public static Intent getPushbillSummaryActivityIntent(Context context, ArrayList<String> consumerIdList) {
        Intent intent = new Intent(context, PushBillSummaryActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra(EXTRA_CONSUMER_LIST, consumerIdList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent("推单汇总");
        setContentView(R.layout.activity_view_push_summary);
        super.onCreate(savedInstanceState);

        // Binding after setContentView ensures the annotated views exist in the layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // With no intent the activity finishes before any view or fragment is built.
        if (intent == null) {
            finishThis();
            return;
        }
        mConsumerIdList = intent.getStringArrayListExtra(EXTRA_CONSUMER_LIST);
        // A non-empty consumer list switches the first load to the animated dialog path.
        if (mConsumerIdList != null && !mConsumerIdList.isEmpty()) {
            isShowAnimation = false;
        }
        // A missing or empty date extra becomes today's date string.
        dateStart = intent.getStringExtra(EXTRA_CREATE_TIME);
        if (StringUtils.isEmpty(dateStart)) {
            // 如果不传时间，就默认查询当天日期
            dateStart = Utils.getTodayDate2();
        }
        initView();
        initListener();
    }

    /**
     * The dialog is created once, with the type current at that time, and reused on later taps.
     */
    private void showFilterDialog() {
        if (mPushBillFilterDialog == null) {
            mPushBillFilterDialog = new PushBillFilterDialog(this, mPushBillType);
            mPushBillFilterDialog.setClickedView(navbarRightMore);
            mPushBillFilterDialog.setPosition(BubbleDialog.Position.BOTTOM);
            mPushBillFilterDialog.setItemOnClickListener(new PushBillFilterDialog.OnItemOnClickListener() {
                @Override
                public void onItemClick(PushBillTypeData data) {
                    // The chosen type's short name becomes the filter label, and then every tab
                    // reloads with the new type.
                    navbarRightMore.setText(data.getShortName());
                    mPushBillType = data.getTypeKey();
                    requestSearchData();
                }
            });
        }
        mPushBillFilterDialog.show();
    }

    private void initView() {
        // Every new screen starts with the automatic push type and its label.
        initFilterType();

        mFragments = new ArrayList<>();
        mFragmentTitles = new ArrayList<>();
        mFragmentTitles.add(getString(R.string.not_push_tab_2));
        mFragmentTitles.add(getString(R.string.wait_sale_tab_2));
        mFragmentTitles.add(getString(R.string.has_sale_tab_2));

        // The initial range is a single day: start and end are the same date.
        dateEnd = dateStart;
        if (StringUtils.isNotEmpty(dateEnd)) {
            // The date button's label is picked by comparing the start date with the today and
            // yesterday strings; any other date is labelled "other".
            if (dateStart.equals(Utils.getTodayDate2())) {
                rightBtn.setText(R.string.text_chart_today);
            } else if (dateStart.equals(Utils.getYesterdayDateStr())) {
                rightBtn.setText(getString(R.string.text_yestoday));
            } else {
                rightBtn.setText(getString(R.string.text_other));
            }
        } else {
            rightBtn.setText(R.string.text_chart_today);
        }

        // Creates the three tab fragments with the refresh flag false, since they have not loaded
        // yet.
        for (int i = 0; i < 3; i++) {
            PushBillSummaryFragment pushBillSummaryFragment = new PushBillSummaryFragment();
            pushBillSummaryFragment.setSearchParams(i, dateStart, dateEnd, false, mConsumerIdList, updateFragment, mPushBillType);
            mFragments.add(pushBillSummaryFragment);
        }
        setNavTitle("推单汇总");
        backUp = findViewById(R.id.navbar_back_btn);
        backUp.setVisibility(View.VISIBLE);

        viewPagerFragment = new ViewPagerFragment(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerFragment);
        viewPager.setCurrentItem(0);
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs no page is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Tab texts come from getPageTitle, so changes to mFragmentTitles appear after
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);

        // Copies the button's current layout params and adds a 5-pixel left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        layoutParams.leftMargin = 5;
        rightBtn.setLayoutParams(layoutParams);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The date popup is built once with three fixed actions and reused.
     */
    private void showDateFilterDialog() {
        if (titlePopup == null) {
            titlePopup = new ListBubbleDialog(this);
            titlePopup.setClickedView(rightBtn);
            titlePopup.setPosition(BubbleDialog.Position.BOTTOM);

            titlePopup.addAction(new ActionItem(this, getString(R.string.text_chart_today)));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_yestoday)));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_other)));

            titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    // Actions are matched by their title text against the same string resources;
                    // "other" only opens the range dialog, and loading waits until the query
                    // button is pressed.
                    if (item.mTitle.equals(getString(R.string.text_chart_today))) {
                        rightBtn.setText(R.string.text_chart_today);
                        dateStart = Utils.getTodayDate2();
                        dateEnd = Utils.getTodayDate2();
                        requestSearchData();
                    }
                    if (item.mTitle.equals(getString(R.string.text_yestoday))) {
                        rightBtn.setText(R.string.text_yestoday);
                        dateStart = Utils.getYesterdayDateStr();
                        dateEnd = Utils.getYesterdayDateStr();
                        requestSearchData();
                    }
                    if (item.mTitle.equals(getString(R.string.text_other))) {
                        rightBtn.setText(R.string.text_other);
                        doShowQueryDateDialog();
                    }
                }
            });
        }
        titlePopup.show();
    }

    private void initFilterType() {
        navbarRightMore.setText(getResources().getString(R.string.recommend_push));
        mPushBillType = PushBill.PushBillType.TYPE_AUTO.getValue();
    }

    private void initListener() {
        // The date button and the back button go through onClick(View), which dispatches on view
        // id.
        rightBtn.setOnClickListener(this);
        backUp.setOnClickListener(this);
        navbarRightMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * 设置搜索参数，并刷新列表
     **/
    public void requestSearchData() {
        // Pushes the current date range, consumer list and type to all three tabs with the refresh
        // flag set to true.
        for (int i = 0; i < 3; i++) {
            ((PushBillSummaryFragment) mFragments.get(i)).setSearchParams(i, dateStart, dateEnd, true, mConsumerIdList, updateFragment, mPushBillType);
        }
    }

    /**
     * A new dialog is inflated on each call, and tvStartdate and tvEnddate are rebound to its
     * fields.
     */
    private void doShowQueryDateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.dialog_querydate, null);
        builder.setView(layout);
        builder.setTitle(getString(R.string.text_querydate));

        tvStartdate = (TextView) layout.findViewById(R.id.tv_startdate);
        tvEnddate = (TextView) layout.findViewById(R.id.tv_enddate);
        final AlertDialog dialog = builder.create();

        Button btnQuery = (Button) layout.findViewById(R.id.btn_query);
        // Taps on the two date fields reach onClick(View), which opens a date picker for the
        // matching field.
        tvStartdate.setOnClickListener(this);
        tvEnddate.setOnClickListener(this);

        dialog.show();
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sd = tvStartdate.getText().toString();
                String ed = tvEnddate.getText().toString();
                Date startDate;
                Date endDate;
                // With both dates given, the range is rejected if start is after end or if either
                // date is after today; a rejection shows a toast and keeps the dialog open.
                if (StringUtils.isNotEmpty(sd) && StringUtils.isNotEmpty(ed)) {
                    startDate = Utils.parseDateFormat(sd, "yyyy-MM-dd");
                    endDate = Utils.parseDateFormat(ed, "yyyy-MM-dd");
                    Date nowDate;
                    if (startDate.after(endDate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    } else {
                        nowDate = Utils.getTodayDate();
                        if (startDate.after(nowDate)) {
                            showToast(getString(R.string.msg_query_startdate));
                            return;
                        } else if (endDate.after(nowDate)) {
                            showToast(getString(R.string.msg_query_enddate));
                            return;
                        } else if (startDate.after(endDate)) {
                            showToast(getString(R.string.msg_querydate));
                            return;
                        }
                    }
                } else {
                    // With only a start date, it must not be later than today, and the end becomes
                    // today.
                    if (StringUtils.isNotEmpty(sd)) {
                        startDate = Utils.parseDateFormat(sd, "yyyy-MM-dd");
                        Date nowDate = Utils.getTodayDate();
                        if (startDate.after(nowDate)) {
                            showToast(getString(R.string.msg_query_startdate));
                            return;
                        }
                        ed = Utils.getTodayDate2();
                    } else {
                        // With only an end date, or with neither, the end is checked against today
                        // or defaulted to today, and the start is set to 1970-01-01, so the range
                        // is open on its early side.
                        if (StringUtils.isNotEmpty(ed)) {
                            endDate = Utils.parseDateFormat(ed, "yyyy-MM-dd");
                            Date nowDate = Utils.getTodayDate();
                            if (endDate.after(nowDate)) {
                                showToast(getString(R.string.msg_query_enddate));
                                return;
                            }
                        } else {
                            ed = Utils.getTodayDate2();
                        }
                        sd = "1970-01-01";
                    }
                }
                // Only input that passed the checks reaches this point; the range is stored, every
                // tab reloads and the dialog closes.
                dateStart = sd;
                dateEnd = ed;
                requestSearchData();
                dialog.dismiss();
            }
        });
    }

    private void doShowDatePickerDialog(final int dateType) {
        // Message code 1 carries the chosen date string; dateType 0 fills the start field, and any
        // other value fills the end field.
        ViewUtils.showDatePickerDialog(this, new MyHandler() {

            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String value = (String) msg.obj;
                        if (dateType == 0) {
                            tvStartdate.setText(value);
                        } else {
                            tvEnddate.setText(value);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the back button, the date button and the range dialog's two date
        // fields.
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                // The slide-out animation is applied after finish, matching onBackPressed.
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                showDateFilterDialog();
                break;
            case R.id.tv_enddate:
                doShowDatePickerDialog(1);
                break;
            case R.id.tv_startdate:
                doShowDatePickerDialog(0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending runnable so it cannot touch the fragments or the dialog after
        // destruction, then closes any animated dialog still showing.
        mHandler.removeCallbacks(dismisDilogRunable);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    int count = 0;
}
