/*
 * Fills a customer-visit dashboard of three row containers (first, second and third arrow), each
 * with item slots, from one JSON object, and makes each slot clickable. initData hands each
 * sub-object to its own init method, which builds a title, a value whose parts get different text
 * sizes, and an optional notice. The initItemData overloads write these into the slot's item_name,
 * item_content and item_notice views. Most slots get a BoardItem with a key, the presenter's
 * consumer and a target activity, wrapped in a BoardItemOnclickListener. initForGetFail shows a
 * retry text instead, and the remark text is shortened after layout, with its clicks sent to the
 * presenter.
 */
package com.calnoren.saas.mvp.visit;

import android.app.Activity;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.visit.details.FeeContractDetailActivity;
import com.calnoren.saas.mvp.visit.details.GoodOrdersDetailActivity;
import com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity;
import com.calnoren.saas.mvp.visit.model.BoardItem;
import com.calnoren.saas.mvp.visit.model.BoardItemOnclickListener;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.ConsumerFinanceActivity;
import com.calnoren.saas.ui.HistoryBillActivity;
import com.calnoren.saas.ui.SaleManVisitOrderActivity;
import com.calnoren.saas.view.ClickLineSpan;

import java.util.Date;

import org.json.JSONObject;

public class BoardManager {

    /**
     * Log tag used only by the remark layout and span callbacks.
     */
    private static final String TAG = "BoardManager";
    /**
     * 上一次拜访
     */
    public static final String VISIT_DATE = "visitDate";
    /**
     * Key of the last-visit sub-object; initData passes this same object to both the last-visit
     * slot and the remark text.
     */
    private static final String LAST_VISIT = "lastVisit";
    /**
     * 拜访时间段
     */
    public static final String BETWEEN_DAYS = "betweenDays";
    /**
     * 上一次交易
     */
    public static final String SALE_AMOUNT = "saleAmount";
    /**
     * Key of the last-sale sub-object, which holds SALE_AMOUNT, BETWEEN_DAYS and SALE_DATE.
     */
    private static final String LAST_SALE = "lastSale";
    /**
     * 交易时间段
     */
    public static final String SALE_DATE = "saleDate";
    /**
     * 欠款金额
     */
    public static final String DEBT_AMOUNT = "debtAmount";
    /**
     * Key of the debt sub-object, which holds DEBT_AMOUNT and EARLIEST_DAYS.
     */
    private static final String CONSUMER_DEBT = "consumerDebt";
    /**
     * 欠款时间段
     */
    public static final String EARLIEST_DAYS = "earliestDays";
    /**
     * 预付款余额
     */
    public static final String PREPAY_AMOUNT = "prepayAmount";
    /**
     * Key of the prepayment sub-object, which holds PREPAY_AMOUNT.
     */
    private static final String CONSUMER_PREPAY = "consumerPrepay";
    /**
     * 预订单
     */
    public static final String BILL_COUNT = "billCount";
    /**
     * Key of the pre-order sub-object; its count is read with BILL_COUNT, the same key the
     * cost-contract object uses.
     */
    private static final String PRE_ORDER_BILL = "preOrderBill";
    /**
     * 未还欠货单金额
     */
    private static final String NO_BACK_LOAN_BILL_MONEY = "loanLeftAmount";
    /**
     * 购货合约
     */
    private static final String COST_CONTRACT = "costContract";
    /**
     * 备注
     */
    public static final String REMARK = "remark";
    /**
     * 微信通红包
     */
    public static final String RED_ENVELOPE_AMOUNT = "redEnvelopeAmount";
    /**
     * Key of the red-envelope sub-object; when it is absent the whole slot is hidden.
     */
    private static final String WECHAT_STORE_INFO = "wechatStoreInfo";

    /**
     * Retry text shown only after a failed load; initData hides it again.
     */
    private TextView no_network_text;
    private Activity mContext;
    private View mContentView;
    /**
     * Supplies the consumer put into each BoardItem and handles retry and remark clicks.
     */
    private CustomerVisitContract.PresenterInterface mPresenter;
    /**
     * Row holding the last-visit, last-sale and debt slots; initForGetFail hides only this row.
     */
    private LinearLayout firstArrow;
    /**
     * Row holding the prepayment, pre-order and unreturned-loan slots.
     */
    private LinearLayout secondArrow;
    /**
     * Row holding the cost-contract and red-envelope slots, plus a third slot that is kept
     * invisible.
     */
    private LinearLayout thirdArrow;
    /**
     * Consumer id passed straight to the loan-bill summary screen; the other slots take the
     * consumer from the presenter.
     */
    private long consumerId;


    /**
     * Looks up the three rows and the retry text once and starts with the retry text hidden, so
     * contentView must contain all four ids or later calls on them fail.
     */
    public BoardManager(Activity context, CustomerVisitContract.PresenterInterface presenter, View contentView, long consumerId) {
        mContext = context;
        mPresenter = presenter;
        mContentView = contentView;
        this.consumerId = consumerId;
        firstArrow = mContentView.findViewById(R.id.first_arrow);
        secondArrow = mContentView.findViewById(R.id.second_arrow);
        thirdArrow = mContentView.findViewById(R.id.third_arrow);
        no_network_text = mContentView.findViewById(R.id.no_network_text);
        no_network_text.setVisibility(View.GONE);
    }

    /**
     * A null payload returns at once and leaves the board as it was. Otherwise the rows are looked
     * up again and made visible, which undoes initForGetFail, and then every slot is rebuilt from
     * its key.
     */
    public void initData(JSONObject data) {
        if (null == data)
            return;
        // 上一次拜访，上一次交易，欠款信息
        // VISIT_DATE:拜访时间，BETWEEN_DAYS:拜访时间段，BILL_COUNT：是否交易
        firstArrow = mContentView.findViewById(R.id.first_arrow);
        // Switching back to VISIBLE matters after a failed load, because initForGetFail set this
        // row to INVISIBLE.
        firstArrow.setVisibility(View.VISIBLE);
        secondArrow = mContentView.findViewById(R.id.second_arrow);
        secondArrow.setVisibility(View.VISIBLE);
        thirdArrow = mContentView.findViewById(R.id.third_arrow);
        thirdArrow.setVisibility(View.VISIBLE);
        no_network_text = mContentView.findViewById(R.id.no_network_text);
        no_network_text.setVisibility(View.GONE);

        // Each init method below treats a null sub-object as "nothing". The unreturned-loan amount
        // is the only value read directly from the top level as a number, not from a sub-object.
        initLastVisit(JsonUtils.getJSONObject(data, LAST_VISIT));
        // SALE_AMOUNT：交易金额,SALE_DATE:交易时间段
        initLastSale(JsonUtils.getJSONObject(data, LAST_SALE));
        // DEBT_AMOUNT:欠款金额 EARLIEST_DAYS:欠款开始时间（记录中最旧的一笔欠款）
        initConsumerDebt(JsonUtils.getJSONObject(data, CONSUMER_DEBT));

        //预收款余额：PREPAY_AMOUNT
        initPrePayItem(JsonUtils.getJSONObject(data, CONSUMER_PREPAY));
        //预订单：BILL_COUNT
        initPreOrderItem(JsonUtils.getJSONObject(data, PRE_ORDER_BILL));
        //未还货欠款金额
        initNoBackLoanBillMoney(JsonUtils.getDouble(data,NO_BACK_LOAN_BILL_MONEY));
        //微信通红包
        initWechatStoreInfoItem(JsonUtils.getJSONObject(data, WECHAT_STORE_INFO));
        //购货合约：BILL_COUNT
        initCostContractItem(JsonUtils.getJSONObject(data, COST_CONTRACT));

        //备注
        initRemark(JsonUtils.getJSONObject(data, LAST_VISIT));
    }

    /**
     * Hides only the first row, so it still takes up its space, and shows the retry text. The
     * second and third rows keep whatever they showed before.
     */
    public void initForGetFail() {
        firstArrow.setVisibility(View.INVISIBLE);
        // 设置 获取数据失败
        no_network_text.setVisibility(View.VISIBLE);
        // 点击重新加载
        no_network_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the presenter to load again. A later successful initData hides this text
                // and shows the rows again.
                mPresenter.refreshData();
            }
        });
    }

    /**
     * Shows the days since the last visit with the visit date, plus a has-deal or no-deal notice
     * taken from BILL_COUNT in the same object. When either value is missing the slot shows
     * "nothing" and no notice.
     */
    private void initLastVisit(JSONObject model) {
        LinearLayout firstItem = (LinearLayout) firstArrow.findViewById(R.id.first_item);
        String visitTitle = mContext.getString(R.string.last_visit);
        Integer betweenDay = null;
        String visitDate = "";
        if (model != null) {
            // 初始化拜访时间信息
            betweenDay = JsonUtils.getInt(model, BETWEEN_DAYS);
            visitDate = JsonUtils.getString(model, VISIT_DATE);
        }

        // Both the day count and a non-empty date are needed, because the formatted text uses
        // both.
        if (betweenDay != null && !StringUtils.isEmpty(visitDate)) {
            String fullText = mContext.getString(R.string.days_ago_with_date,
                    String.valueOf(betweenDay), visitDate);
            SpannableString content = new SpannableString(fullText);
            // Sizes the text up to and including the first "(" at 14sp and the rest at 12sp. For
            // example, if the text were "3 days (X)", "(" is at 7, so 0..8 gets 14sp and 7..10
            // gets 12sp, and the two spans overlap on the bracket. The days_ago_with_date text
            // must contain "(", because otherwise the second span would start at -1.
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0,
                    fullText.indexOf("(") + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    fullText.indexOf("("), fullText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A count above zero shows has_deal; a null or zero count shows no_deal.
            Integer billCount = JsonUtils.getInt(model, BILL_COUNT);
            String walkthrough_notice;
            if (billCount != null && billCount > 0) {
                walkthrough_notice = mContext.getString(R.string.has_deal);
            } else {
                walkthrough_notice = mContext.getString(R.string.no_deal);
            }
            initItemData(firstItem, visitTitle, content, walkthrough_notice);
        } else {
            initItemData(firstItem, visitTitle,
                    mContext.getString(R.string.nothing), "");
        }
        // The click target is set up whether or not any data came back, so the slot always opens
        // the visit-order screen, with access depending on the salesman-visit right.
        BoardItem item = new BoardItem();
        item.setKey(LAST_VISIT);
        item.setConsumer(mPresenter.getConsumer());
        item.setDate(JsonUtils.getString(model, VISIT_DATE));
        item.setTargetActivity(SaleManVisitOrderActivity.class);
        item.setType(BoardItem.BoardEventLog.LAST_VISIT);
        item.setHasRight(RightManger.getInstance(mContext).hasSalesmanVisitRight());
        firstItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Shows the last sale amount with a days-ago notice. A missing amount shows "nothing" and no
     * notice.
     */
    private void initLastSale(JSONObject model) {
        LinearLayout secondItem = (LinearLayout) firstArrow.findViewById(R.id.second_item);
        String lastSaleTitle = mContext.getString(R.string.last_deal);
        Double saleAmount = null;
        // 上次交易信息
        if (model != null) {
            saleAmount = JsonUtils.getDouble(model, SALE_AMOUNT);
        }

        if (saleAmount == null) {
            initItemData(secondItem, lastSaleTitle,
                    mContext.getString(R.string.nothing), "");

        } else {
            // 有交易记录的情况下
            String moneyStr = Utils.formatDoubleByPlan(saleAmount);
            // The money_str resource wraps the formatted number, and the money resource string is
            // taken to be its prefix.
            moneyStr = mContext.getString(R.string.money_str, moneyStr);
            SpannableString content = new SpannableString(moneyStr);
            // Splits the amount into three size zones: the prefix through one more character at
            // 12sp, index 1 up to and including "." at 14sp, and "." to the end at 12sp. For a
            // one-character prefix and the text "M12.50", the spans cover 0..2, 1..4 and 3..6.
            // This relies on the formatted amount containing ".", because indexOf would return -1
            // otherwise.
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0,
                    mContext.getResources().getString(R.string.money).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 1,
                    moneyStr.indexOf(".") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    moneyStr.indexOf("."), moneyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 交易的天数
            Integer betweenDay = JsonUtils.getInt(model, BETWEEN_DAYS);
            String lastSaleNotice;
            // A day count of zero is treated like a missing one and shows "nothing", not "0 days
            // ago".
            if (betweenDay != null && betweenDay > 0) {
                lastSaleNotice = mContext.getString(R.string.days_ago, String.valueOf(betweenDay));
            } else {
                lastSaleNotice = mContext.getString(R.string.nothing);
            }
            initItemData(secondItem, lastSaleTitle, content, lastSaleNotice);
        }

        // Unlike the visit and debt slots, no right flag is set on this item before it opens the
        // bill history.
        BoardItem item = new BoardItem();
        item.setKey(LAST_SALE);
        item.setConsumer(mPresenter.getConsumer());
        item.setDate(JsonUtils.getString(model,SALE_DATE));
        item.setTargetActivity(HistoryBillActivity.class);
        item.setType(BoardItem.BoardEventLog.LAST_SALE);
        secondItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Shows the debt amount and, when present, how long ago the oldest debt began. A missing
     * amount shows "nothing".
     */
    private void initConsumerDebt(JSONObject model) {
        LinearLayout thirdItem = (LinearLayout) firstArrow.findViewById(R.id.third_item);
        String consumerDebtTitle = mContext.getString(R.string.last_overdraft);

        Double debtAmount = null;
        if (model != null) {
            debtAmount = JsonUtils.getDouble(model, DEBT_AMOUNT);
        }
        if (debtAmount == null) {
            initItemData(thirdItem, consumerDebtTitle,
                    mContext.getString(R.string.nothing), "");

        } else {
            String sum = Utils.formatDoubleByPlan(debtAmount);
            sum = mContext.getString(R.string.money_str, sum);
            SpannableString content = new SpannableString(sum);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0,
                    mContext.getResources().getString(R.string.money).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 1,
                    sum.indexOf(".") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    sum.indexOf("."), sum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Integer earliestDays = JsonUtils.getInt(model, EARLIEST_DAYS);
            String overdraftNotice;
            // Any non-null day count is shown, including zero, unlike the last-sale slot, which
            // hides zero.
            if (earliestDays != null) {
                overdraftNotice = mContext.getString(R.string.long_ago_draft,
                        String.valueOf(earliestDays));
            } else {
                overdraftNotice = mContext.getString(R.string.nothing);
            }
            initItemData(thirdItem, consumerDebtTitle, content, overdraftNotice);
        }

        // The debt item carries no date, and whether it opens depends on the debt-report right.
        BoardItem item = new BoardItem();
        item.setKey(CONSUMER_DEBT);
        item.setConsumer(mPresenter.getConsumer());
        item.setTargetActivity(ConsumerFinanceActivity.class);
        item.setType(BoardItem.BoardEventLog.CONSUMER_DEBT);
        item.setHasRight(RightManger.getInstance(mContext).hasDebtReportRight());
        thirdItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Shows the prepayment balance with the same three-zone sizing as the sale amount. This slot
     * never shows a notice.
     */
    private void initPrePayItem(JSONObject data) {
        LinearLayout prePayItem = (LinearLayout) secondArrow.findViewById(R.id.first_item);
        String prePayTitle = mContext.getString(R.string.pay_advaced);
        Double prePayMoney = null;
        if (data != null) {
            prePayMoney = JsonUtils.getDouble(data, PREPAY_AMOUNT);
        }
        if (prePayMoney != null) {
            String sum = Utils.formatDoubleByPlan(prePayMoney);
            sum = mContext.getString(R.string.money_str, sum);
            SpannableString content = new SpannableString(sum);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0,
                    mContext.getResources().getString(R.string.money).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 1,
                    sum.indexOf(".") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    sum.indexOf("."), sum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            initItemData(prePayItem, prePayTitle, content, "");
        } else
            initItemData(prePayItem, prePayTitle,
                    mContext.getString(R.string.nothing), "");
        BoardItem item = new BoardItem();
        item.setKey(CONSUMER_PREPAY);
        item.setConsumer(mPresenter.getConsumer());
        item.setTargetActivity(PreRecBalanceDetailActivity.class);
        item.setType(BoardItem.BoardEventLog.CONSUMER_PREPAY);
        prePayItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Shows the number of pre-order bills. A null or zero count shows "nothing".
     */
    private void initPreOrderItem(JSONObject data) {
        LinearLayout preOrderItem = (LinearLayout) secondArrow.findViewById(R.id.second_item);
        String preOrderTitle = mContext.getString(R.string.pre_order_bill);
        Integer billCount = null;
        if (data != null) {
            billCount = JsonUtils.getInt(data, BILL_COUNT);
        }
        if (billCount != null && billCount > 0) {
            String sum = mContext.getString(R.string.num_bill, String.valueOf(billCount));
            SpannableString content = new SpannableString(sum);
            // Splits the text at the first occurrence of the bill resource string: everything up
            // to and including its first character is 14sp, and from there to the end is 12sp. The
            // num_bill text must contain that string, because otherwise the second span would
            // start at -1.
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0,
                    sum.indexOf(mContext.getResources().getString(R.string.bill)) + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    sum.indexOf(mContext.getResources().getString(R.string.bill)), sum.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            initItemData(preOrderItem, preOrderTitle, content, "");
        } else
            initItemData(preOrderItem, preOrderTitle,
                    mContext.getString(R.string.nothing), "");

        BoardItem item = new BoardItem();
        item.setKey(PRE_ORDER_BILL);
        item.setConsumer(mPresenter.getConsumer());
        item.setType(BoardItem.BoardEventLog.PRE_ORDER_BILL);
        item.setTargetActivity(GoodOrdersDetailActivity.class);
        preOrderItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Shows the unreturned-loan amount only when it is above zero; null, zero or negative amounts
     * show "nothing". The amount is printed with String.valueOf, so 12.5 appears as "12.5" and 3.0
     * as "3.0", and the whole text gets one 14sp span.
     */
    private void initNoBackLoanBillMoney(Double money){
        LinearLayout layout = (LinearLayout) secondArrow.findViewById(R.id.third_item);
        String title = mContext.getString(R.string.no_back_goods);
        if (money != null && money > 0) {
            String moneyStr = mContext.getString(R.string.money_str, String.valueOf(money));
            SpannableString content = new SpannableString(moneyStr);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0,
                    content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            initItemData(layout, title, content, "");
        } else
            initItemData(layout, title,
                    mContext.getString(R.string.nothing), "");

        // This slot uses its own click handler instead of a BoardItem. It checks the view right
        // for the loan bill type first, so a user without the right only sees a toast.
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean right = RightManger.getInstance().hasViewRight(Constants.BillType.LOAN_BILL.getValue());
                        if(!right){
                            Toast.makeText(mContext, R.string.tip_no_right_loan_bill, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Opens the loan summary for consumerId over a range from a fixed start
                        // date string to today's date, formatted as yyyy-MM-dd.
                        BillSummaryActivity.openFromLoanLeft(mContext, consumerId, "2020-08-01", DateUtils.parseDate(new Date(), "yyyy-MM-dd"));
                    }
                }
        );
    }

    /**
     * Shows the number of cost-contract bills with the same count rule and size split as the
     * pre-order slot.
     */
    private void initCostContractItem(JSONObject data) {
        LinearLayout costTractItem = (LinearLayout) thirdArrow.findViewById(R.id.first_item);
        String costTractTitle = mContext.getString(R.string.cost_agreement_bill);
        Integer billCount = null;
        if (data != null) {
            billCount = JsonUtils.getInt(data, BILL_COUNT);
        }
        if (billCount != null && billCount > 0) {
            String sum = mContext.getString(R.string.num_bill, String.valueOf(billCount));
            SpannableString content = new SpannableString(sum);
            //设置大小之实现数字大
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 0,
                    sum.indexOf(mContext.getResources().getString(R.string.bill)) + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    sum.indexOf(mContext.getResources().getString(R.string.bill)),
                    sum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            initItemData(costTractItem, costTractTitle, content, "");
        } else
            initItemData(costTractItem, costTractTitle,
                    mContext.getString(R.string.nothing), "");

        BoardItem item = new BoardItem();
        item.setKey(COST_CONTRACT);
        item.setConsumer(mPresenter.getConsumer());
        item.setTargetActivity(FeeContractDetailActivity.class);
        item.setType(BoardItem.BoardEventLog.COST_CONTRACT);
        costTractItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * The third slot of this row is always INVISIBLE, so it keeps its space and the row's layout
     * stays the same. With no red-envelope data, the red-envelope slot is set to GONE and returns
     * before a click listener is attached.
     */
    private void initWechatStoreInfoItem(JSONObject data) {
        LinearLayout wechatItem = (LinearLayout) thirdArrow.findViewById(R.id.second_item);
        LinearLayout emptyItem = (LinearLayout) thirdArrow.findViewById(R.id.third_item);
        emptyItem.setVisibility(View.INVISIBLE);
        //.有红包显示红包，没有显示隐藏
        if (data == null) {
            wechatItem.setVisibility(View.GONE);
            return;
        }
        wechatItem.setVisibility(View.VISIBLE);
        String costTractTitle = mContext.getString(R.string.redEnvelope);

        // When data exists but has no amount, the slot still shows, with "nothing".
        Double redEnvelopeAmount = JsonUtils.getDouble(data, RED_ENVELOPE_AMOUNT);

        if (redEnvelopeAmount != null) {
            String sum = Utils.formatDoubleByPlan(redEnvelopeAmount);
            sum = mContext.getString(R.string.money_str, sum);
            SpannableString content = new SpannableString(sum);
            //设置大小之实现数字大
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)), 0,
                    mContext.getResources().getString(R.string.money).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_14_sp)), 1,
                    sum.indexOf(".") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.txt_12_sp)),
                    sum.indexOf("."), sum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            initItemData(wechatItem, costTractTitle, content, "");
        } else
            initItemData(wechatItem, costTractTitle,
                    mContext.getString(R.string.nothing), "");

        // This item sets no target activity, unlike the other BoardItem slots.
        BoardItem item = new BoardItem();
        item.setKey(WECHAT_STORE_INFO);
        item.setConsumer(mPresenter.getConsumer());
        item.setType(BoardItem.BoardEventLog.RED_ENVELOPE);
        wechatItem.setOnClickListener(new BoardItemOnclickListener(item, mContext));
    }

    /**
     * Reads the remark from the last-visit object and hides the text when there is no data or the
     * remark is empty. A shown remark that runs over the allowed line count is cut short, with a
     * "show all" tail added.
     */
    private void initRemark(JSONObject data) {
        TextView remarkText = (TextView) mContentView.findViewById(R.id.notice);
        final String remarkStr = JsonUtils.getString(data, REMARK);
        if (data == null || StringUtils.isEmpty(remarkStr)) {
            remarkText.setVisibility(View.GONE);
            return;
        }

        remarkText.setVisibility(View.VISIBLE);
        remarkText.setText(remarkStr);
        // The line count is only known after layout, so the check runs in a global layout
        // listener. The listener removes itself first so it runs once for each initRemark call.
        remarkText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout");
                remarkText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int maxLine = mContext.getResources().getInteger(R.integer.txt_length);
                // remark_text行数不能完全显示
                if (remarkText.getLineCount() > maxLine) {
                    Layout l = remarkText.getLayout();
                    // The offset where the last allowed line ends. For example, with maxLine 3 and
                    // lines ending at 20, 40 and 60, end is 60, and a 4-character show-all text
                    // keeps characters 0..56 followed by that text.
                    int end = l.getLineEnd(maxLine - 1);

                    String content = "";
                    String showAll = mContext.getResources().getString(R.string.show_all_text);
                    String showAllLink = mContext.getResources().getString(R.string.show_all_text_link);
                    // When the show-all text is at least as long as the visible part, the full
                    // remark text is kept with no suffix.
                    if (end - showAll.length() > 0) {
                        try {
                            CharSequence subSeq = remarkText.getText().subSequence(0, end - showAll.length());
                            content = subSeq + showAll;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else
                        content = remarkText.getText().toString();

                    SpannableString spannableString = new SpannableString(content);
                    // The span is drawn in white and its own onClick only logs. Opening the remark
                    // is left to the click listener on the whole view, below.
                    ClickLineSpan clickLineSpan = new ClickLineSpan(mContext,
                            mContext.getResources().getColor(R.color.white)) {

                        @Override
                        public void onClick(View widget) {
                            Log.i(TAG, "spannableString onclick");
                        }
                    };
                    // Only the last show_all_text_link characters get the span, so that string is
                    // expected to be the tail of show_all_text.
                    spannableString.setSpan(clickLineSpan, content.length()
                                    - showAllLink.length(), content.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    remarkText.setText(spannableString);

                    remarkText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the full remark, not the shortened text, to the presenter.
                            mPresenter.onRemarkClick(remarkStr);
                        }
                    });
                } else {
                    // When the remark fits, any click listener from an earlier, longer remark is
                    // cleared.
                    remarkText.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Turns empty strings into null, so an empty content clears the value text and an empty notice
     * hides the notice view.
     */
    private void initItemData(LinearLayout item, String title, String content, String notice) {
        SpannableString contentStr = StringUtils.isEmpty(content) ? null
                : new SpannableString(content);
        SpannableString noticeStr = StringUtils.isEmpty(notice) ? null
                : new SpannableString(notice);
        initItemData(item, title, contentStr, noticeStr);
    }

    /**
     * Every overload ends here. The title and content are always set, and the notice view is shown
     * only when the notice is non-empty; otherwise it is GONE, so it takes no space.
     */
    private void initItemData(LinearLayout item, String title, SpannableString content, SpannableString notice) {
        TextView itemName = (TextView) item.findViewById(R.id.item_name);
        TextView itemContent = (TextView) item.findViewById(R.id.item_content);
        TextView itemNotice = (TextView) item.findViewById(R.id.item_notice);
        itemName.setText(title);
        itemContent.setText(content);
        if (StringUtils.isNotEmpty(notice)) {
            itemNotice.setText(notice);
            itemNotice.setVisibility(View.VISIBLE);
        } else {
            itemNotice.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the content already carries size spans and only the plain notice needs converting;
     * an empty notice becomes null and is hidden.
     */
    private void initItemData(LinearLayout item, String title, SpannableString content, String notice) {
        SpannableString noticeStr = StringUtils.isEmpty(notice) ? null
                : new SpannableString(notice);
        initItemData(item, title, content, noticeStr);
    }
}
