/*
 * Shows bills as tabbed pages, one list fragment for each bill type the user has a right to, and
 * sends date and filter choices to those fragments. Startup runs initIntentData, initFragments and
 * then initViews: the intent sets the date range and target bill type, a fragment is built for
 * each granted right and the matching one gets the preset filters, and finally the pager and tabs
 * are wired and counts are requested. mCurrentPageIndex and mCurrentPageType follow the visible
 * page, and the filter menu, picker results and dialogs act only on the fragment at that index.
 * The three static open methods build the intents whose extras are read both at start and in
 * onNewIntent.
 */
package com.calnoren.saas.billsummary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.sum.library.utils.simple.SimpleViewPagerFragmentAdapter;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.ui.SalesmanSelectDialog;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.ui.SelectSupplierActivity;
import com.calnoren.saas.ui.ViewAllBillActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据汇总
 */
public class BillSummaryActivity extends BaseAppActivity<BillSummaryPresenter> implements BillSummaryView {

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.main_title_txt)
    TextView mMainTitleTxt;
    /**
     * Holds the label of the chosen date range, such as today or other, and anchors the date
     * popup.
     */
    @BindView(R.id.right_filter_img)
    TextView mFilterTxt;
    @BindView(R.id.right_menu_img)
    ImageView mMoreMenuImg;

    /**
     * Tab titles handed to the pager adapter, built in the same loop as mFragments.
     */
    private List<String> mFragmentTitles;
    /**
     * One fragment per granted tab, in tab order, so a list index is also the pager position and
     * the TabLayout tab index.
     */
    private List<BaseBillSummaryFragment> mFragments;
    private FragmentPagerAdapter mPageAdapter;

    // 界面上默认显示的单据类型，如果从其他界面跳转过来，则需要进行设置
    private Constants.BillType mCurrentPageType;
    // 当前显示页面索引
    private int mCurrentPageIndex = 0;
    /**
     * A new popup is built on each click; the field is kept only so onDestroy can dismiss
     * whichever popup is still showing.
     */
    private TitleChartPopup mFilterPopup;
    private TitlePopup mMoreMenuPopup;
    /**
     * The launch intent, read by initIntentData and initFragments; onNewIntent reads its own
     * argument and leaves this field unchanged.
     */
    private Intent currentIntent;
    // 是否是从客户拜访进行的跳转
    private boolean isFromVisit;
    // 是否是从借货出库单据汇总进行的跳转
    private boolean isFromLoanLeft;
    // 是否是从借货回库单据汇总进行的跳转
    private boolean isFromLoanBack;

    /**
     * Extra keys shared by the open methods, initFragments and onNewIntent, so each key must match
     * on both the writing and reading side.
     */
    private static final String CONSUMER_ID = "consumerId";
    private static final String SALESMAN_ID = "salemanId";
    private final static String IS_FROM_VISIT = "is_from_visit";
    private final static String BILL_TYPE = "BILL_TYPE";
    private final static String START_DATE_STR = "startDateStr";
    private final static String END_DATE_STR = "endDateStr";
    private final static String BILL_STATE = "billState";

    private final static String IS_FROM_LOAN_LEFT = "is_from_loan_left";
    private final static String BACK_RESULT = "backResult";

    private final static String IS_FROM_LOAN_BACK = "is_from_loan_back";
    private final static String LOAN_BILL_NO = "loanBillNo";

    /**
     * Opens the summary on the tab for billType, filtered by consumer, salesman and date range.
     * The consumer extra is skipped when consumer is null, and bill state "1" is set only for back
     * and loan bills. For example, a loan bill request carries state "1", while any other type
     * leaves the state extra absent, so the fragment's bill state becomes null.
     */
    public static void openFromCustomerVisit(Context context, int billType, Consumer consumer, String salesmanId, String startDate, String endDate) {
        Intent intent = new Intent(context, BillSummaryActivity.class);
        intent.putExtra(IS_FROM_VISIT, true);
        intent.putExtra(BILL_TYPE, billType);
        if(consumer != null) {
            intent.putExtra(CONSUMER_ID, String.valueOf(consumer.getId()));
        }
        intent.putExtra(SALESMAN_ID, salesmanId);
        intent.putExtra(START_DATE_STR, startDate);
        intent.putExtra(END_DATE_STR, endDate);
        if(billType == BillType.BACK_BILL.getValue() || billType == BillType.LOAN_BILL.getValue()) {
            intent.putExtra(BILL_STATE, "1");
        }
        context.startActivity(intent);
    }

    /**
     * Always opens the loan bill tab for one consumer, with back result 0 and bill state "1", and
     * marks the source so that initFragments applies these filters.
     */
    public static void openFromLoanLeft(Context context, long consumerId, String startDate, String endDate) {
        Intent intent = new Intent(context, BillSummaryActivity.class);
        intent.putExtra(IS_FROM_LOAN_LEFT, true);
        intent.putExtra(BILL_TYPE, BillType.LOAN_BILL.getValue());
        intent.putExtra(CONSUMER_ID, String.valueOf(consumerId));
        intent.putExtra(START_DATE_STR, startDate);
        intent.putExtra(END_DATE_STR, endDate);
        intent.putExtra(BACK_RESULT, 0);
        intent.putExtra(BILL_STATE, "1");
        context.startActivity(intent);
    }

    /**
     * Opens the back bill tab filtered by one loan bill number with bill state "1". No date extras
     * are written, so null start and end strings reach the presenter.
     */
    public static void openFromLoanBack(Context context, String loanBillNo) {
        Intent intent = new Intent(context, BillSummaryActivity.class);
        intent.putExtra(IS_FROM_LOAN_BACK, true);
        intent.putExtra(LOAN_BILL_NO, loanBillNo);
        intent.putExtra(BILL_TYPE, BillType.BACK_BILL.getValue());
        intent.putExtra(BILL_STATE, "1");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bill_summary;
    }

    @Override
    protected String getPageName() {
        return "单据汇总";
    }

    @Override
    protected Class<BillSummaryPresenter> getPresenterClass() {
        return BillSummaryPresenter.class;
    }

    /**
     * The order matters: initFragments compares each page type with mCurrentPageType set by
     * initIntentData, and initViews needs the fragment list and mCurrentPageIndex built by
     * initFragments.
     */
    @Override
    protected void initParams() {
        currentIntent = getIntent();
        initIntentData();
        initFragments();
        initViews();
    }

    /**
     * Handles a new launch intent while the activity is reused. It rereads the source flags, date
     * range and target type, applies the preset filters to the target fragment, and then refreshes
     * it or switches to it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 记录跳转来源
        isFromVisit = intent.getBooleanExtra(IS_FROM_VISIT, false);
        isFromLoanLeft = intent.getBooleanExtra(IS_FROM_LOAN_LEFT, false);
        isFromLoanBack = intent.getBooleanExtra(IS_FROM_LOAN_BACK, false);

        // Falls back to bill type code 2 when the extra is missing, the same default
        // initIntentData uses.
        int billType = intent.getIntExtra(BILL_TYPE, 2);
        mCurrentPageType = Constants.getBillTypeByEnumCode(billType);
        // getCurrentIndex returns 0 when no fragment has this type, for example when the user
        // lacks the right for it, so the filters then land on the first tab.
        int currentIndex = getCurrentIndex(billType);

        String startDate = intent.getStringExtra(START_DATE_STR);
        String endDate = intent.getStringExtra(END_DATE_STR);
        mPresenter.setStartAndEndDate(startDate, endDate);
        // Any jump here brings its own range, so the label shows the custom-range text rather than
        // today.
        mFilterTxt.setText(R.string.text_chart_other);

        // Filters are set before the page is shown or refreshed, so the next load already uses
        // them.
        BaseBillSummaryFragment fragment = mFragments.get(currentIndex);
        if(isFromVisit) {
            String consumerId = intent.getStringExtra(CONSUMER_ID);
            String salesmanId = intent.getStringExtra(SALESMAN_ID);
            String billState = intent.getStringExtra(BILL_STATE);
            fragment.setBillState(billState);
            fragment.setConsumerId(consumerId);
            fragment.setWorkOperId(salesmanId);
        } else if(isFromLoanLeft) {
            String consumerId = intent.getStringExtra(CONSUMER_ID);
            int backResult = intent.getIntExtra(BACK_RESULT, -1);
            String billState = intent.getStringExtra(BILL_STATE);
            fragment.setConsumerId(consumerId);
            fragment.setBackResult(backResult);
            fragment.setBillState(billState);
        } else if(isFromLoanBack) {
            String fromLoanBillNo = intent.getStringExtra(LOAN_BILL_NO);
            String billState = intent.getStringExtra(BILL_STATE);
            fragment.setBillNo(fromLoanBillNo);
            fragment.setBillState(billState);
        }

        // 根据是否变化Fragment，决定刷新方式
        if(currentIndex == mCurrentPageIndex) {
            fragment.forceRefresh();
        } else {
            mViewPager.setCurrentItem(currentIndex, true);
        }
    }

    /**
     * Linear search comparing each fragment's mPageType with the bill type code; the first match
     * wins, and 0 is returned when nothing matches.
     */
    private int getCurrentIndex(int billType) {
        int currentIndex = 0;
        for(int i = 0; i < mFragments.size(); i ++) {
            BaseBillSummaryFragment f = mFragments.get(i);
            if(f.mPageType == billType) {
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }

    /**
     * Dismisses popups that are still showing so their windows are not left attached to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mFilterPopup != null && mFilterPopup.isShowing()) {
            mFilterPopup.dismiss();
        }
        if(mMoreMenuPopup != null && mMoreMenuPopup.isShowing()) {
            mMoreMenuPopup.dismiss();
        }
    }

    /**
     * Applies the customer or supplier picker result to the current fragment. Any result code
     * other than the success code clears that filter by passing null. Every other request code
     * only refreshes the current item of the visible fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.CUSTOMER_REQUESTCODE) {
            if(resultCode == Constants.CUSTOMER_RESULTCODE) {
                // 选择了具体客户
                String selConsumerId = data != null ? data.getStringExtra("id") : null;
                notifyFragmentWithConsumer(selConsumerId);
            } else {
                // 取消选择了具体客户
                notifyFragmentWithConsumer(null);
            }
        } else if (requestCode == Constants.SUPPLIER_REQUESTCODE) {
            if (resultCode == Constants.SUPPLIER_RESULTCODE) {
                // The supplier comes back as a Serializable under "RESULT_SUPPLER", and its
                // numeric id is turned into a string filter value.
                Supplier selectSupplier = data == null ? null : (Supplier) data.getSerializableExtra("RESULT_SUPPLER");
                notifyFragmentWithSupplier(selectSupplier != null ? String.valueOf(selectSupplier.getId()) : null);
            } else {
                notifyFragmentWithSupplier(null);
            }
        } else {
            mFragments.get(mCurrentPageIndex).refreshCurrentItem();
        }
    }

    /**
     * Sets the presenter's date range before any fragment is built. A normal launch uses today's
     * range and leaves mCurrentPageType null until initFragments picks the first page. A launch
     * from another screen takes the bill type and the start and end dates from the intent.
     */
    private void initIntentData() {
        isFromVisit = currentIntent.getBooleanExtra(IS_FROM_VISIT, false);
        isFromLoanLeft = currentIntent.getBooleanExtra(IS_FROM_LOAN_LEFT, false);
        isFromLoanBack = currentIntent.getBooleanExtra(IS_FROM_LOAN_BACK, false);
        if(!isFromVisit && !isFromLoanLeft && !isFromLoanBack) {
            mPresenter.setStartAndEndDate(ViewAllBillActivity.DateType.TODAY.getType());
        } else {
            if(currentIntent != null) {
                int billType = currentIntent.getIntExtra(BILL_TYPE, 2);
                mCurrentPageType = Constants.getBillTypeByEnumCode(billType);
                String startDate = currentIntent.getStringExtra(START_DATE_STR);
                String endDate = currentIntent.getStringExtra(END_DATE_STR);
                mPresenter.setStartAndEndDate(startDate, endDate);
            } else {
                mPresenter.setStartAndEndDate(ViewAllBillActivity.DateType.TODAY.getType());
            }
        }
    }

    /**
     * Builds one fragment per tab right the user holds. Titles are read as
     * pageTypeTitles[pageIndex], so the order of R.array.order_title_list must match the order of
     * getAllTabPageRight. fragmentIndex counts only granted pages. For example, with rights A, B
     * and C and no right for B, titles 0 and 2 are used and the fragments get indexes 0 and 1.
     */
    private void initFragments() {
        String[] pageTypeTitles = this.getResources().getStringArray(R.array.order_title_list);

        AllRights.RightId[] ridsAllTabPages = mPresenter.getAllTabPageRight();
        mFragments = new ArrayList<>();
        mFragmentTitles = new ArrayList<>();
        int fragmentIndex = 0;
        for(int pageIndex = 0; pageIndex < ridsAllTabPages.length; pageIndex ++) {
            if(!mPresenter.checkUserRight(ridsAllTabPages[pageIndex])) {
                continue;
            }

            String pageTitle = pageTypeTitles[pageIndex];
            // A title already in the list is not added again.
            if(!mFragmentTitles.contains(pageTitle)) {
                mFragmentTitles.add(pageTitle);
            }
            BillType pageTypeNeedLoad = mPresenter.getPageTypeByRight(ridsAllTabPages[pageIndex]);

            BaseBillSummaryFragment fragment = createFragment(pageTypeNeedLoad, fragmentIndex);
            if(!mFragments.contains(fragment)) {
                mFragments.add(fragment);
            }

            // Only the fragment whose type equals the requested type becomes current and gets the
            // preset filters from the intent. If no granted page matches, mCurrentPageIndex stays
            // 0 and no filters are applied.
            if(isFromVisit) {
                if(pageTypeNeedLoad == mCurrentPageType) {
                    mCurrentPageIndex = fragmentIndex;
                    String consumerId = currentIntent.getStringExtra(CONSUMER_ID);
                    String salesmanId = currentIntent.getStringExtra(SALESMAN_ID);
                    String billState = currentIntent.getStringExtra(BILL_STATE);
                    fragment.setBillState(billState);
                    fragment.setConsumerId(consumerId);
                    fragment.setWorkOperId(salesmanId);
                }
            } else if(isFromLoanLeft) {
                if(pageTypeNeedLoad == mCurrentPageType) {
                    mCurrentPageIndex = fragmentIndex;
                    String consumerId = currentIntent.getStringExtra(CONSUMER_ID);
                    int billResult = currentIntent.getIntExtra(BACK_RESULT, -1);
                    fragment.setConsumerId(consumerId);
                    fragment.setBackResult(billResult);
                    fragment.setBillState(currentIntent.getStringExtra(BILL_STATE));
                }
            } else if(isFromLoanBack) {
                if(pageTypeNeedLoad == mCurrentPageType) {
                    mCurrentPageIndex = fragmentIndex;
                    String fromLoanBillNo = currentIntent.getStringExtra(LOAN_BILL_NO);
                    fragment.setBillNo(fromLoanBillNo);
                    fragment.setBillState(currentIntent.getStringExtra(BILL_STATE));
                }
            } else {
                // 默认显示第一个才需要记录
                if(fragmentIndex == 0) {
                    mCurrentPageType = pageTypeNeedLoad;
                    mCurrentPageIndex = 0;
                }
            }
            fragmentIndex ++;
        }
    }

    /**
     * Sets up the title, date label, pager and tabs, then asks the presenter for bill counts.
     */
    private void initViews() {
        mMainTitleTxt.setText(R.string.text_view_billsummary);

        // Jumps from other screens bring their own date range, so the label shows the other-range
        // text; a plain launch uses today.
        mFilterTxt.setText(isFromVisit || isFromLoanLeft || isFromLoanBack ? R.string.text_chart_other : R.string.text_chart_today);

        mPageAdapter = new SimpleViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments, mFragmentTitles);
        mViewPager.setAdapter(mPageAdapter);
        // Selected before the page listener is added, so this first selection does not reach
        // onPageShow.
        mViewPager.setCurrentItem(mCurrentPageIndex);
        // Keeps two pages on each side of the visible one alive, so nearby fragments keep their
        // state while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onPageShow(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Creates one tab per adapter page from mFragmentTitles. Custom tab views with counts are
        // attached later by addTabView.
        mTabLayout.setupWithViewPager(mViewPager);

        // 数据加载
        mPresenter.requestBillCount();
    }

    /**
     * Moves the current page marker. Negative indexes and reselecting the current page are
     * ignored. Otherwise the old fragment is hidden and its tab turned black2, mCurrentPageType is
     * taken from the new fragment's code, and the new fragment is shown with its tab in
     * color_button. The index changes before the new tab is colored, so updateTabView sees the new
     * page as current.
     */
    private void onPageShow(int pageIndex) {
        if(pageIndex < 0 || pageIndex == mCurrentPageIndex) {
            return;
        }
        BaseBillSummaryFragment fragment = mFragments.get(pageIndex);
        mCurrentPageType = Constants.getBillTypeByEnumCode(fragment.mPageType);

        if(mCurrentPageIndex >= 0) {
            BaseBillSummaryFragment oldFragment = mFragments.get(mCurrentPageIndex);
            oldFragment.onHide();

            TabLayout.Tab oldTab = mTabLayout.getTabAt(mCurrentPageIndex);
            if(oldTab != null && oldTab.getCustomView() != null) {
                TextView tabTxt = (TextView)oldTab.getCustomView();
                updateTabView(tabTxt, mCurrentPageIndex, true, R.color.black2);
            }
        }
        mCurrentPageIndex = pageIndex;
        BaseBillSummaryFragment currentFragment = mFragments.get(mCurrentPageIndex);
        currentFragment.onShow();

        TabLayout.Tab tab = mTabLayout.getTabAt(mCurrentPageIndex);
        if(tab != null && tab.getCustomView() != null) {
            TextView tabTxt = (TextView)tab.getCustomView();
            updateTabView(tabTxt, mCurrentPageIndex, true, R.color.color_button);
        }
    }

    /**
     * Stores each non-current fragment's total from the report and redraws its tab label. The
     * first time round, the tabs have no custom view, so addTabView creates one. Later calls only
     * update the text and color.
     */
    @Override
    public void updateAllTabCount(BillCountBean report) {
        for(int index = 0; index < mFragments.size(); index ++) {
            // 当前显示页面不处理
            if(index == mCurrentPageIndex) {
                continue;
            }

            BaseBillSummaryFragment fragment = mFragments.get(index);
            int pageType = fragment.mPageType;
            // The fragment's int code is mapped back to a BillType to look up its count, and the
            // label text is then read from the fragment through getPageTabNameWithCount.
            fragment.mTotalCount = report.getCountByPageType(Constants.getBillTypeByEnumCode(pageType));

            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            View tabView = tab == null ? null : tab.getCustomView();
            if(tabView != null) {
                updateTabView((TextView)tabView, index, false, 0);
            } else {
                addTabView(tab, index);
            }
        }
    }

    /**
     * Redraws one tab from its fragment's own label text; the count passed in is not read here, so
     * the fragment's label supplies the number shown.
     */
    @Override
    public void updateSingleTabCount(int index, int totalCount) {
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        View tabView = tab == null ? null : tab.getCustomView();
        if(tabView != null) {
            updateTabView((TextView)tabView, index, false, 0);
        } else {
            addTabView(tab, index);
        }
    }

    /**
     * With colorChangeOnly set, only the given color is applied. Otherwise the color follows
     * whether index is the current page, color_button for current and black2 for others, and the
     * text is rebuilt from the fragment.
     */
    private void updateTabView(@NonNull TextView tabTxt, int index, boolean colorChangeOnly, int colorId) {
        if(colorChangeOnly) {
            tabTxt.setTextColor(ContextCompat.getColor(this, colorId));
        } else {
            int defColorId = index == mCurrentPageIndex ? R.color.color_button : R.color.black2;
            tabTxt.setTextColor(ContextCompat.getColor(this, defColorId));
            tabTxt.setText(mFragments.get(index).getPageTabNameWithCount(this));
        }
    }

    /**
     * A null tab is ignored. Otherwise a plain TextView styled like updateTabView is installed as
     * the tab's custom view, which onPageShow later recolors.
     */
    private void addTabView(@Nullable TabLayout.Tab tab, int index) {
        if(tab == null) {
            return;
        }
        TextView tabTxt = new TextView(this);
        int defColorId = index == mCurrentPageIndex ? R.color.color_button : R.color.black2;
        tabTxt.setTextColor(ContextCompat.getColor(this, defColorId));
        tabTxt.setText(mFragments.get(index).getPageTabNameWithCount(this));
        tab.setCustomView(tabTxt);
    }

    /**
     * Maps a bill type to its list fragment, passing the type code and the tab index and attaching
     * the shared presenter. The four sales order types share SaleOrderListFragment. A type with no
     * fragment throws IllegalArgumentException, which stops initFragments.
     */
    private BaseBillSummaryFragment createFragment(BillType pageTypeNeedLoad, int pageIndex) {
        BaseBillSummaryFragment fragment = null;
        switch (pageTypeNeedLoad) {
            case ORDER:
            case NORMAL:
            case REJECTED_ORDER:
            case REJECTED:
                fragment = SaleOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case PRE_ORDER:
                fragment = PreOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case MOVE:
                fragment = MoveOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case PAID:
                fragment = PaidOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case COST:
                fragment = CostOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case PAY_ADVANCE:
                fragment = PrePaidOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case COST_AGREE:
                fragment = CostAgreeListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case PURCHASE_ORDER:
                fragment = PurchaseOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case INVENTORY:
                fragment = InventoryOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case LOAN_BILL:
                fragment = LoanOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            case BACK_BILL:
                fragment = BackOrderListFragment.newInstance(pageTypeNeedLoad.getValue(), pageIndex).setPresenter(mPresenter);
                break;
            default:
                throw new IllegalArgumentException("Unknown pageType=" + pageTypeNeedLoad.getValue() +
                ". Can not find the match fragment.");

        }
        return fragment;
    }

    /**
     * Builds the date popup on each click. The items are added in the order today, yesterday,
     * other, and the click handler relies on that order: position 2 opens the range dialog, and
     * the other positions pick a single day.
     */
    @OnClick(R.id.right_filter_img)
    public void onFilterBtnClick() {
        mFilterPopup = new TitleChartPopup(BillSummaryActivity.this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFilterPopup.addAction(new ActionItem(BillSummaryActivity.this, getString(R.string.text_chart_today)));
        mFilterPopup.addAction(new ActionItem(BillSummaryActivity.this, getString(R.string.text_yestoday)));
        mFilterPopup.addAction(new ActionItem(BillSummaryActivity.this, getString(R.string.text_other)));

        mFilterPopup.setItemOnClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemClick(final ActionItem item, final int position) {
                if(position == 2) {
                    gotoChooseDateRange(item);
                } else {
                    selectOneDay(item, position);
                }
            }
        });
        mFilterPopup.show(mFilterTxt, -100, 10);
    }

    /**
     * 选择日期范围
     */
    private void gotoChooseDateRange(final ActionItem item) {
        // The label, the presenter range and every fragment change only when the dialog reports a
        // choice; leaving the dialog without one keeps the old range.
        ChooseDateRangeDialog dateRangeDialog = new ChooseDateRangeDialog(BillSummaryActivity.this);
        dateRangeDialog.setDateChooseCallback(new ChooseDateRangeDialog.OnDateChooseCallback() {
            @Override
            public void onDateChoose(String startDate, String endDate) {
                mFilterTxt.setText(item.mTitle);
                mPresenter.setStartAndEndDate(startDate, endDate);
                notifyFragmentsWithDate();
            }
        });
        dateRangeDialog.show();
    }

    /**
     * 选择某天数据
     */
    private void selectOneDay(ActionItem item, int position) {
        // Position 1 selects yesterday and any other position selects today. Every page is then
        // refreshed, because the date range is shared by all tabs.
        mFilterTxt.setText(item.mTitle);
        int dateChartType = ViewAllBillActivity.DateType.TODAY.getType();
        if(position == 1) {
            dateChartType = ViewAllBillActivity.DateType.YESTODAY.getType();
        }
        mPresenter.setStartAndEndDate(dateChartType);
        notifyFragmentsWithDate();
    }

    /**
     * Builds the filter menu for the current page type and dispatches clicks by comparing the item
     * title with the same string resources that buildMenuList uses. A title that matches none of
     * them is only logged.
     */
    @OnClick(R.id.right_menu_img)
    public void onRightMenuClick() {
        mMoreMenuPopup = new TitlePopup(BillSummaryActivity.this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mMoreMenuPopup.setUiType(R.string.text_view_billsummary);

        List<ActionItem> actions = buildMenuList(mCurrentPageType);
        for(ActionItem a : actions) {
            mMoreMenuPopup.addAction(a);
        }

        mMoreMenuPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if(item.mTitle.equals(getString(R.string.text_staff))) {
                    gotoSelectStaff();
                } else if (item.mTitle.equals(getString(R.string.text_consumer_name))) {
                    goToSelectConsumer();
                } else if (item.mTitle.equals(getString(R.string.text_supplierr_name))) {
                    gotoSelectSupplier();
                } else if (item.mTitle.equals(getString(R.string.text_trans_bill_state))) {
                    gotoSelectTransState();
                } else if (item.mTitle.equals(getString(R.string.text_bill_state))) {
                    gotoSelectBillState();
                } else if(item.mTitle.equals(getString(R.string.text_move_bill_type))) {
                    gotoSelectMoveBillType();
                } else if(item.mTitle.equals(getString(R.string.text_back_result))) {
                    gotoSelectBackResult();
                } else if(item.mTitle.equals(getString(R.string.text_bill_no_search))) {
                    gotoInputBillNo();
                } else {
                    Log.e("Unknown item=" + item.mTitle);
                }
            }
        });
        mMoreMenuPopup.show(mMoreMenuImg, 10);
    }

    /**
     * Receives the salesman dialog's result as messages. Code 6000 carries a List of Salesman, and
     * only the first entry is applied; an empty or null list changes nothing. Code 6004 clears the
     * staff filter, and other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private MyHandler mSelectStaffHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 6000:
                    // 选择了业务员
                    final List<Salesman> data = (List<Salesman>) msg.obj;
                    if(data != null && data.size() > 0) {
                        Salesman curSelected = data.get(0);
                        notifyFragmentWithStaff(curSelected.getId());
                    }
                    break;
                case 6004:
                    // 取消选择业务员
                    notifyFragmentWithStaff(null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选择业务员
     */
    private void gotoSelectStaff() {
        // The dialog is shown with the handler above, which applies the result to whichever page
        // is current when the message arrives.
        SalesmanSelectDialog dialog = SalesmanSelectDialog.getInstance();
        dialog.show(BillSummaryActivity.this, mSelectStaffHandler);
        dialog.setNoSubmitButton();
    }

    private void goToSelectConsumer() {
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        // Any result code other than CUSTOMER_RESULTCODE clears the consumer filter in
        // onActivityResult.
        intent.putExtra("allowUnselect", "allowed");
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }

    private void gotoSelectSupplier() {
        Intent intent = new Intent(this, SelectSupplierActivity.class);
        intent.putExtra("allowUnselect", "allowed");
        // As with customers, any result other than SUPPLIER_RESULTCODE clears the supplier filter.
        startActivityForResult(intent, Constants.SUPPLIER_REQUESTCODE);
    }

    private void gotoSelectTransState() {
        TransOrderStateDialog transOrderStateDialog = new TransOrderStateDialog(BillSummaryActivity.this);
        // Preselects the visible fragment's current transport state so the dialog opens on the
        // active filter.
        transOrderStateDialog.setLastSelect(mFragments.get(mCurrentPageIndex).mTransOrderState);
        transOrderStateDialog.setTransStateCallback(new TransOrderStateDialog.OnTransStateCallback() {
            @Override
            public void onTransStateChoose(String chooseTransOrderStateCode) {
                notifyFragmentWithTransState(chooseTransOrderStateCode);
            }
        });
        transOrderStateDialog.show();
    }

    /**
     * 选择单据状态
     */
    private void gotoSelectBillState() {
        // The dialog gets the type code of the visible page, and the page's current state is
        // preselected.
        int billType = mCurrentPageType.getValue();
        ChooseBillStateDialog billStateDialog = new ChooseBillStateDialog(BillSummaryActivity.this, billType);
        billStateDialog.setLastSelect(mFragments.get(mCurrentPageIndex).mBillState);
        billStateDialog.setBillStateCallback(new ChooseBillStateDialog.OnBillStateCallback() {
            @Override
            public void onBillStateChoose(String state) {
                notifyFragmentWithBillState(state);
            }
        });
        billStateDialog.show();
    }

    /**
     * 选择调仓单类型
     */
    private void gotoSelectMoveBillType() {
        MoveBillTypeDialog dialog = new MoveBillTypeDialog(BillSummaryActivity.this);
        // The choice comes back as a string of selected item ids and is stored on the visible
        // fragment only.
        dialog.setLastSelect(mFragments.get(mCurrentPageIndex).mMoveBillType);
        dialog.setMoveBillTypeCallback(new MoveBillTypeDialog.OnMoveBillTypeCallback() {
            @Override
            public void onMoveBillTypeChoose(String selItemIds) {
                // 选择调仓单类型过虑
                notifyFragmentWithMoveBillType(selItemIds);
            }
        });
        dialog.show();
    }

    /**
     * 选择还货情况
     */
    private void gotoSelectBackResult() {
        BackResultDialog backResultDialog = new BackResultDialog(BillSummaryActivity.this);
        // Preselects the visible fragment's back result, which openFromLoanLeft sets to 0.
        backResultDialog.setLastSelect(mFragments.get(mCurrentPageIndex).mBackResult);
        backResultDialog.setBackResultCallback(new BackResultDialog.OnBackResultCallback() {
            @Override
            public void onBackResultChoose(int hasBack) {
                notifyFragmentWithBackResult(hasBack);
            }
        });
        backResultDialog.show();
    }

    /**
     * 根据单据号进行搜索
     */
    private void gotoInputBillNo() {
        BillNoSearchDialog billNoSearchDialog = new BillNoSearchDialog(BillSummaryActivity.this);
        // Preselects the current bill number filter, which openFromLoanBack sets to the loan bill
        // number.
        billNoSearchDialog.setLastSelect(mFragments.get(mCurrentPageIndex).mBillNo);
        billNoSearchDialog.setBillNoCallback(new BillNoSearchDialog.OnBillNoCallback() {
            @Override
            public void onBillNoChoose(String billNo) {
                notifyFragmentWithBillNo(billNo);
            }
        });
        billNoSearchDialog.show();
    }

    /**
     * Builds the filter entries for a page type. Staff and bill state are always present. Purchase
     * orders get a supplier filter, and all types except inventory and move get a consumer filter.
     * For example, LOAN_BILL yields staff, consumer, bill state, back result and bill number
     * search, while MOVE yields staff, move bill type and bill state.
     */
    private List<ActionItem> buildMenuList(BillType pageType) {
        List<ActionItem> menus = new ArrayList<>();
        menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_staff), R.drawable.icon_item_salesman));
        
        if(pageType != BillType.INVENTORY && pageType != BillType.MOVE) {
            if(pageType == BillType.PURCHASE_ORDER) {
                menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_supplierr_name), R.drawable.icon_filter_consumer));
            } else {
                menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_consumer_name), R.drawable.icon_filter_consumer));
            }
        }

        if(pageType == BillType.ORDER || pageType == BillType.REJECTED_ORDER) {
            menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_trans_bill_state), R.drawable.icon_item_trans_state));
        }
        if(pageType == BillType.MOVE) {
            menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_move_bill_type), R.drawable.icon_item_trans_state));
        }
        menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_bill_state), R.drawable.icon_item_bill_state));

        if(pageType == BillType.LOAN_BILL) {
            menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_back_result), R.drawable.icon_menu_back_result));
        }

        if(pageType == BillType.LOAN_BILL || pageType == BillType.BACK_BILL) {
            menus.add(new ActionItem(BillSummaryActivity.this, getString(R.string.text_bill_no_search), R.drawable.icon_menu_search_bill_no));
        }

        return menus;
    }

    /**
     * A date change affects every tab, so the counts are requested again and every fragment is
     * refreshed, unlike the filters below, which touch only the visible page.
     */
    private void notifyFragmentsWithDate() {
        mPresenter.requestBillCount();
        for(BaseBillSummaryFragment fragment : mFragments) {
            fragment.refreshWhenDateChange();
        }
    }
    
    /**
     * Each filter notifier follows the same pattern: after a bounds check on mCurrentPageIndex, it
     * sets one filter on the visible fragment and calls refreshWhenFilterChange. Other pages keep
     * their own filters.
     */
    private void notifyFragmentWithStaff(String workOperId) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        fragment.setWorkOperId(workOperId);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithConsumer(String consumerId) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }
        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        // A null consumer id clears the consumer filter; this is the value used when the picker
        // returns without a selection.
        fragment.setConsumerId(consumerId);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithSupplier(String supplierId) {
        if (mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }
        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        // A null supplier id clears the supplier filter, just as null does for consumers.
        fragment.setSupplierId(supplierId);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithTransState(String state) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        fragment.setTransOrderState(state);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithBillState(String state) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        fragment.setBillState(state);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithMoveBillType(String selItemIds) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        fragment.setMoveBillType(selItemIds);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithBackResult(int backResult) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        // The int from the dialog is stored as is; openFromLoanLeft presets 0 and onNewIntent
        // falls back to -1 when the extra is missing.
        fragment.setBackResult(backResult);
        fragment.refreshWhenFilterChange();
    }

    private void notifyFragmentWithBillNo(String billNo) {
        if(mCurrentPageIndex < 0 || mCurrentPageIndex >= mFragments.size()) {
            return;
        }

        BaseBillSummaryFragment fragment = mFragments.get(mCurrentPageIndex);
        // The bill number entered in the search dialog replaces any number preset by
        // openFromLoanBack.
        fragment.setBillNo(billNo);
        fragment.refreshWhenFilterChange();
    }

    /**
     * The title bar back button uses the same path as the system back key.
     */
    @OnClick(R.id.go_back_btn)
    public void onBackBtnClick() {
        onBackPressed();
    }
}
