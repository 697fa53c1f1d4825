/*
 * Builds the text lines a receipt printer needs for a daily takings summary, in 58, 76 or 80 wide
 * layouts, and starts the print flow. One part works from TodaySummary items that a caller stores
 * with addTodaySummary before calling getTodaySummaryPrintData. The other part fetches detail
 * sections from the server one type code at a time: getTodaySummaryDetails posts a request and
 * then blocks on a one-slot queue until the callback hands back the JSON. Every section is laid
 * out with Table2, whose cells are split on ";", and the rows are added to a shared list through
 * PrintDataBuildUtils.appendPrintRow. The request parameters come from the view's date range, the
 * current date-type letter and the selected salesman.
 */
package com.calnoren.saas.mvp.todaysummary;

import android.text.TextUtils;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Table2;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.TodaySummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter behind the summary screen's contract. It owns the cached summary items, the selected
 * date type and salesman, and the one-slot queue that turns each asynchronous detail request into
 * a blocking call. Every layout width it uses is a character count picked from the paper width. 80
 * and 76 each have their own values, and any other width falls back to the 58 layout.
 */
public class TodaySummaryPresenter implements TodaySummaryContract.PresenterInterface {
    private static final String TAG = "TodaySummaryPresenter";
    /**
     * Milliseconds, applied both to the callback's offer into mQueue and to the caller's poll on
     * it, so one detail fetch can block the calling thread for up to 60 seconds.
     */
    private static final int TIME_OUT = 60000;
    private TodaySummaryContract.View mView;
    /**
     * Hand-off point between an HTTP callback and the thread that called getTodaySummaryDetails.
     * With capacity 1 it holds at most one response, and each new request clears it first.
     */
    private LinkedBlockingQueue<JSONObject> mQueue;
    /**
     * Single-letter date type sent as "dateType" with every request. The on…TypeSet methods set it
     * to "t", "y", "w" or "o", and getQueryDate switches on it.
     */
    private String mDateType = "t";
    /**
     * Salesman filter; when null, no "workOperId" parameter is sent and the work-operator getters
     * return empty strings.
     */
    private Salesman mSalesman = null;
    /**
     * Summary items in display order. Every access goes through a synchronized method, so adding,
     * clearing and building the print lines never overlap on one presenter.
     */
    private List<TodaySummary> mTodaySummaryList = new ArrayList<>();
    /**
     * Threshold for the detail count that onPrintClick reports; only a count strictly above 300
     * sets the flag passed to startPrintAllData.
     */
    private static final int PRINT_TOP_COUNT = 300;

    /**
     * Keeps the view, which supplies date bounds, string resources and callbacks, and creates the
     * capacity-1 queue that every detail fetch shares.
     */
    public TodaySummaryPresenter(TodaySummaryContract.View view) {
        mView = view;
        mQueue = new LinkedBlockingQueue<>(1);
    }

    /**
     * This and the following small getters each call getTodaySummaryDetails with the view's
     * current start and end dates and one fixed type code. Each blocks the same way and returns
     * null on timeout, missing user id or no network.
     */
    private JSONObject getDetailsForSaleCollect() {
        return  this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "XSSK");

    }
    private JSONObject getDetailsForRtnGoodsAmount() {
        return  this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "THK");

    }
    private JSONObject getLeftAmountPayment() {
        return  this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "SQK");

    }
    private JSONObject getConsumerPrepay() {
        return  this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "YSK");

    }
    private JSONObject getPreorderPayment() {
        return  this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "SDHK");

    }
    private JSONObject getDetailsForSaleGoods() {
       return  getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "XSSP");

    }
    private JSONObject getDetailsForReturnGoods() {
       return  getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "THSP");

    }
    private JSONObject getDetailsForGivenGoods() {
       return  getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "ZSSP");

    }


    /**
     * Appends one item to the list that getTodaySummaryPrintData walks. It holds the same lock as
     * that method, so an item cannot appear halfway through a build.
     */
    @Override
    public synchronized void addTodaySummary(TodaySummary item) {
        mTodaySummaryList.add(item);
    }
    /**
     * Empties the cached items; a later getTodaySummaryPrintData then returns an empty list until
     * new items are added.
     */
    @Override
    public synchronized void clearTodaySummary() {
        mTodaySummaryList.clear();
    }

    /**
     * Turns the cached items into summary lines: a visible two-column row per item, headers before
     * some rows, and breakdown rows after some. Items whose name starts with "lable", and the
     * given-goods item, produce no row of their own. They still reach the breakdown dispatch at
     * the end of each pass, and the breakdown helpers read amounts under keys with that same
     * prefix. A null or empty list gives an empty result.
     */
    @Override
    public synchronized List<String> getTodaySummaryPrintData(int paperWidth) {
        if (mTodaySummaryList != null && !mTodaySummaryList.isEmpty()) {
            List<String> result = new ArrayList<>();
            int idx = 0;
            int collectIdx = 0;
            for (TodaySummary summary : mTodaySummaryList) {
                // Null entries are skipped entirely; they neither print nor advance idx.
                if (summary == null) {
                    continue;
                }
                String name = summary.getName();
                // idx counts only the rows printed here, so the "lable" items and the given-goods
                // item do not shift the later position checks.
                if (!name.startsWith("lable") && !name.equals(mView.getStringbyId(R.string.label_givengoods))) {
                    // The sales-money row gets a section header, chosen by paper width, placed
                    // just before it.
                    if (name.equals(mView.getStringbyId(R.string.label_salemoney))) {
                        String rowData = mView.getStringbyId(R.string.collecting_source_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
                        if (paperWidth == 80) {
                            rowData = mView.getStringbyId(R.string.collecting_source_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
                        } else if (paperWidth == 76) {
                            rowData = mView.getStringbyId(R.string.collecting_source_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
                        }
                        PrintDataBuildUtils.appendPrintRow(rowData, result);
                    }

                    // Records the position of the expense row. The pay-method header below is
                    // placed relative to this position.
                    if (name.equals(mView.getStringbyId(R.string.label_expendmoney))) {
                        collectIdx = idx;
                    }
                    // Places the pay-method header before the second printed row after the expense
                    // row. Example: the expense row printed at idx 5 sets collectIdx to 5, the row
                    // at idx 6 prints plainly, and the header goes in before the row at idx 7. The
                    // collectIdx > 0 test means no header is placed while the expense row has not
                    // been seen, and none if it was the very first printed row.
                    if(idx == (collectIdx + 2) && collectIdx > 0) {
                        String rowData = mView.getStringbyId(R.string.pay_method_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
                        if (paperWidth == 80) {
                            rowData = mView.getStringbyId(R.string.pay_method_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
                        } else if (paperWidth == 76) {
                            rowData = mView.getStringbyId(R.string.pay_method_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
                        }
                        PrintDataBuildUtils.appendPrintRow(rowData, result);
                    }
                    // The amount column is sized from the raw String.valueOf text. For the
                    // sale-goods and rejected-goods rows it gets one more character.
                    String amount = String.valueOf(summary.getAmount());
                    int amountLen = amount.length();
                    if (name.equals(mView.getStringbyId(R.string.label_salegoods))
                            || name.equals(mView.getStringbyId(R.string.label_rejectgoods))) {
                        amountLen += 1;
                    }
                    // Usable characters per line: 32 for 58 paper, 48 for 80, 42 for 76.
                    int nameWidth = 32;
                    if (paperWidth == 80) {
                        nameWidth = 48;
                    } else if (paperWidth == 76) {
                        nameWidth = 42;
                    }
                    // The name column takes whatever the amount does not. Example: on 58 paper an
                    // amount text "1234.5" (6 characters) gives widths {26, 6}.
                    int[] colWidth = new int[]{nameWidth - amountLen, amountLen};
                    Table2 row = new Table2(null, ";", colWidth);
                    //添加付款方式金额，若金额为0，则不打印
                    if (summary.isPayMethod()) {
                        // A pay-method item is printed only when its amount is a non-zero Double.
                        // Otherwise the row gets no data row and only the empty table's text is
                        // appended. The amount is reformatted with separators. The amount column
                        // is resized to the display length of the new text, and the name column
                        // shrinks by one, still taking the old unformatted length off.
                        if (summary.getAmount() != null && summary.getAmount() instanceof Double && (Double) summary.getAmount() != 0) {
                            amount =  NumberUtils.formatMin2WithSeparator((Double) summary.getAmount());
                            int  len = Utils.getStringCharacterLength(amount);
                            int cols = nameWidth - 1;
                            int[] colWidths = new int[]{cols - amountLen, len};

                            row = new Table2(null, ";", colWidths);
                            row.addRow(summary.getName() + ";" + NumberUtils.formatMin2WithSeparator((Double) summary.getAmount()));
                        }
                    } else {
                        // Ordinary rows print the amount exactly as String.valueOf renders it,
                        // with no number formatting.
                        row.addRow(name + ";" + summary.getAmount());
                    }

                    // idx advances only after a row has been appended, so it stays equal to the
                    // number of printed rows before this one.
                    PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                    ++idx;
                }
                //各款项的汇总明细行
                int leftColWidth = 18;
                // Width of the amount column in the breakdown rows below: 18, 34 or 30 for 58, 80
                // or 76 paper.
                if (paperWidth == 80) {
                    leftColWidth = 34;
                } else if (paperWidth == 76) {
                    leftColWidth = 30;
                }
                // Picks a breakdown block from the item's name, so the block follows straight
                // after that item's row. The positional arguments map to leftColWidth = 14,
                // midColWidth = 3, rightColWidth1 = 11, and rightColWidth2 = the width chosen
                // above. On 58 paper that gives a first row of {14, 18} and sub-rows of {3, 11,
                // 18}, both 32 characters wide.
                if (name.equals(mView.getStringbyId(R.string.label_salemoney))) {
                    appendSaleCollectBreif(result, mTodaySummaryList, 14, 3, 11, leftColWidth);
                } else if (name.equals(mView.getStringbyId(R.string.label_returnmoney))) {
                    appendRtnGoodsAmountBreif(result, mTodaySummaryList, 14, 3, 11, leftColWidth);
                } else if (name.equals(mView.getStringbyId(R.string.label_debtmoney))) {
                    appendOrderLeftAmountBreif(result, mTodaySummaryList, 14, 3, 11, leftColWidth);
                } else if (name.equals(mView.getStringbyId(R.string.label_preoder))) {
                    appendOrderGoodsAmountBreif(result,  mTodaySummaryList, 14, 3, 11, leftColWidth);
                } else if (name.equals("收预收款")) {
                    appendPrepay(result,  mTodaySummaryList, 14, 3, 11, leftColWidth);
                } else if (name.equals("费用支出")) {
                    appendCostPay(result,  mTodaySummaryList, 14, 3, 11, leftColWidth);
                }
            }
            return result;
        }
        // Also reached when the list is empty, so callers always get a list and never null.
        return new ArrayList<>();
    }
    /**
     * Prints the given title as one row of a table with column widths leftColWidth and
     * rightColWidth2. Of the summary items passed in, only the total-amount lookup reads them.
     */
    private void appandOneLine(String title, List<String> result,List<TodaySummary> todaySummaryList, int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = mView.getStringbyId(R.string.order_amount, ";" + TodaySummary.getTodaySummaryAmount("lable_orderTotalAmount", todaySummaryList));
        row.addRow(title);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
    }

    /**
     * Sales-receipt detail section. It is gated on the print setting equalling 1 and is built as a
     * title, then one block per customer, then a total. Any failure gives an empty list: setting
     * off, no response, no "rows" array, or an empty one.
     */
    @Override
    public List<String> getSaleCollectDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintSaleAndRejectPayment() != null
                && AppCache.getInstance().getPrintInfo().getPrintSaleAndRejectPayment().equals(1)) {
            JSONObject resp = getDetailsForSaleCollect();
            // Null covers a timeout, a missing user id or no network in getTodaySummaryDetails.
            if (resp == null) {
                return new ArrayList<>();
            } else {
                try {
                    // A failed request yields an empty JSONObject. In that case getJSONArray
                    // throws JSONException and the catch below returns an empty list.
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        List<String> result = new ArrayList<>();
                        //先解析title部分
                        result.addAll(buildSaleReceiptTitle(paperWidth, firstColWidth, secondColWidth));
                        //解析内容部分
                        result.addAll(buidSaleReceiptContent(itemsArr, firstColWidth, secondColWidth));
                        //解析结尾部分
                        result.addAll(buildSaleReceiptPrintEnd(resp, firstColWidth, secondColWidth));
                        return result;
                    }
                    // With no rows, even the title is left out, so the whole section disappears.
                    return new ArrayList<>();
                } catch (JSONException e) {
                    // JSON errors are logged and swallowed; the caller gets an empty list.
                    Log.e(TAG, "getSaleCollectDetailPrintData error msg = " + e.getMessage());
                    return new ArrayList<>();

                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returned-goods money section, under the same sales-and-returns print setting as the sales
     * receipts. Title, per-customer blocks and total are added only when "rows" is non-empty.
     * Otherwise the still-empty result is returned.
     */
    @Override
    public List<String> getRtnGoodsAmountDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintSaleAndRejectPayment() != null
                && AppCache.getInstance().getPrintInfo().getPrintSaleAndRejectPayment().equals(1)) {
            JSONObject resp = getDetailsForRtnGoodsAmount();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildRtnGoodsAmountTitle(paperWidth));
                        //解析内容部分
                        result.addAll(buildRtnGoodsAmountContent(itemsArr, firstColWidth, secondColWidth));
                        //解析结尾部分
                        result.addAll(buildRtnGoodsAmountEnd(resp,firstColWidth, secondColWidth));
                    }
                    return result;
                } catch (JSONException e) {
                    Log.e(TAG, "getRtnGoodsAmountDetailPrintData error msg = " + e.getMessage());
                    return new ArrayList<>();

                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Debt-repayment section, gated on its own print setting equalling 1. It is built the same
     * way: title, per-customer lines and a total from the response's "nowPaidAmount", with an
     * empty list on any failure.
     */
    @Override
    public List<String> getLeftAmountDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintLeftAmountPayment() != null
                && AppCache.getInstance().getPrintInfo().getPrintLeftAmountPayment().equals(1)) {
            JSONObject resp = getLeftAmountPayment();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildLeftAmountTitle(paperWidth, firstColWidth, secondColWidth));
                        //解析内容部分
                        result.addAll(buildLeftAmountContent(itemsArr, firstColWidth, secondColWidth));
                        //解析结尾部分
                        result.addAll(buildLeftAmountEnd(resp,firstColWidth, secondColWidth));
                    }
                    return result;
                } catch (JSONException e) {
                    Log.e(TAG, "getLeftAmountDetailPrintData error msg = " + e.getMessage());

                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Customer prepayment section, gated on the consumer-prepay print setting. This content
     * builder also takes the paper width, because it wraps each item's second line against a width
     * that depends on it.
     */
    @Override
    public List<String> getConsumerPrepayDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintConsumerPrepay() != null
                && AppCache.getInstance().getPrintInfo().getPrintConsumerPrepay().equals(1)) {
            JSONObject resp = getConsumerPrepay();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildPrePayAmountTitle(paperWidth, firstColWidth, secondColWidth));
                        //解析内容部分
                        result.addAll(buildPrePayAmountContent(paperWidth, itemsArr, firstColWidth, secondColWidth));
                        //解析结尾部分
                        result.addAll(buildPrePayAmountEnd(resp, firstColWidth, secondColWidth));
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getConsumerPrepayDetailPrintData error msg = " + e.getMessage());
                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Pre-order section, gated on the pre-order print setting. Each item prints its discounted
     * amount, and its total line uses the response's "nowPaidAmount".
     */
    @Override
    public List<String> getPreorderDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintPreorderPayment() != null
                && AppCache.getInstance().getPrintInfo().getPrintPreorderPayment().equals(1)) {
            JSONObject resp = getPreorderPayment();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildPreorderTitle(paperWidth, firstColWidth, secondColWidth));
                        //解析内容部分
                        result.addAll(buildPreOrderContent(itemsArr, firstColWidth, secondColWidth));
                        //解析结尾部分
                        result.addAll(buildPreOrderEnd(resp, firstColWidth, secondColWidth));
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getPreorderDetailPrintData error msg = " + e.getMessage());
                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }
    /**
     * Expense section. It is gated on autoPrintCostPayment() rather than on a setting equal to 1,
     * and it builds its title and header inline instead of through separate title and end helpers.
     */
    @Override
    public List<String> getCostPayDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().autoPrintCostPayment()) {
            // Calls getTodaySummaryDetails directly with the expense type code; no private wrapper
            // exists for it.
            JSONObject response = this.getTodaySummaryDetails(mView.getDateStart(), mView.getDateEnd(), "FYZC");
            List<String> result = new ArrayList<>();
            if (response == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = response.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        List<String> tmp = new ArrayList<>();
                        // Section title by paper width, with 58 as the fallback for any width
                        // other than 80 or 76.
                        String rowData = mView.getStringbyId(R.string.costPay_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
                        if (paperWidth == 80) {
                            rowData = mView.getStringbyId(R.string.costPay_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
                        } else if (paperWidth == 76) {
                            rowData = mView.getStringbyId(R.string.costPay_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
                        }
                        PrintDataBuildUtils.appendPrintRow(rowData, result);
                        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                        // Header row: the customer-name template filled with ";" and a hard-coded
                        // literal for the second column, so it splits into two cells.
                        String col = mView.getStringbyId(R.string.concumer_name_and_sale_receipts, ";", "收款金额");
                        row.addRow(col);
                        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                        result.addAll(tmp);
                        result.addAll(this.buildCostPayContent(itemsArr, firstColWidth, secondColWidth));
                        List<String> tmp2 = new ArrayList<>();
                        //汇总行处理
                        row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                        // The total row uses right alignment. Its amount is the response's
                        // "payAmount" text, printed unformatted and empty if the key is missing.
                        row.setColumnAlignRight(true);
                        String amount = JsonUtils.getString(response, "payAmount", "");
                        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount + ";"));
                        PrintDataBuildUtils.appendPrintRow(row.getTableText(), tmp2);
                        result.addAll(tmp2);
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getCostPayDetailPrintData error msg = " + e.getMessage());

                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * One block per expense item. The first line is "n、name" with the formatted paid amount on the
     * right. After it come an optional total-spend line and an optional debt line, each printed
     * only when its amount is non-zero, and the block ends with a blank line. Any exception stops
     * the loop and returns the lines built so far.
     */
    private List<String> buildCostPayContent(JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int idx = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                //第一行：序号、名称、付款金额
                Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                row.setColumnAlignRight(true);
                // The number counts only non-null items, so the numbering stays continuous when
                // entries are skipped.
                idx++;
                String name = idx + "、";
                name += JsonUtils.getString(item, "name", "");
                // Missing amounts default to 0.0 and are formatted with thousands separators;
                // hasAmount later parses that formatted text back.
                String amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "payAmount", 0.0));
                row.addRow(name + ";" + amount) ;
                PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                //第二行 =支出金额:28888.00
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "totalAmount", 0.0));
                // The formatted text is parsed back and tested against zero, so a missing or zero
                // total adds no line.
                if (hasAmount(amount)) {
                    amount = "=支出金额:" + amount;
                    PrintDataBuildUtils.appendPrintRow(amount, result);
                }
                //第三行 -欠款:7900.00
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "leftAmount", 0.0));
                if (hasAmount(amount)) {
                    amount = " -欠款:" + amount;
                    PrintDataBuildUtils.appendPrintRow(amount, result);
                }

                // A blank line separates one item's block from the next.
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);

            }
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Sold-goods section, gated on the goods-collection setting equalling 1. It has a three-column
     * title, one row per goods line, and a total row taken from "summary" and "subAmount". The
     * returned-goods and given-goods sections share the same gate.
     */
    @Override
    public List<String> getSaleGoodsDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection() != null
                && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection().equals(1)) {
            JSONObject resp = getDetailsForSaleGoods();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildSaleGoodsTitle(paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                        //解析内容部分
                        result.addAll(buildSaleGoodsContent(itemsArr, firstColWidth, secondColWidth, thirdColWidth));
                        //解析结尾部分
                        result.addAll(buildSaleGoodsEnd(resp, paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getSaleGoodsDetailPrintData error msg = " + e.getMessage());

                    return new ArrayList<>();
                }
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Given-goods section; it shares the goods-collection gate and the three-part layout of the
     * sold-goods section, and fetches with its own type code.
     */
    @Override
    public List<String> getGivenGoodsDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection() != null
                && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection().equals(1)) {
            JSONObject resp = getDetailsForGivenGoods();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildGivenGoodsTitle(paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                        //解析内容部分
                        result.addAll(buildGivenGoodsContent(itemsArr, firstColWidth, secondColWidth, thirdColWidth));
                        //解析结尾部分
                        result.addAll(buildGivenGoodsEnd(resp, paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getSaleGoodsDetailPrintData error msg = " + e.getMessage());

                    return new ArrayList<>();
                }
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returned-goods section, with the same gate and layout as the other goods sections.
     */
    @Override
    public List<String> getReturnGoodsDetailPrintData(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        if (AppCache.getInstance().getPrintInfo() != null && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection() != null
                && AppCache.getInstance().getPrintInfo().getPrintGoodsCollection().equals(1)) {
            JSONObject resp = getDetailsForReturnGoods();
            List<String> result = new ArrayList<>();
            if (resp == null) {
                return result;
            } else {
                try {
                    JSONArray itemsArr = resp.getJSONArray("rows");
                    if (itemsArr != null && itemsArr.length() > 0) {
                        //先解析title部分
                        result.addAll(buildReturnGoodsTitle(paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                        //解析内容部分
                        result.addAll(buildReturnGoodsContent(itemsArr, firstColWidth, secondColWidth, thirdColWidth));
                        //解析结尾部分
                        result.addAll(buildReturnGoodsEnd(resp, paperWidth, firstColWidth, secondColWidth, thirdColWidth));
                    }
                    return result;

                } catch (JSONException e) {
                    Log.e(TAG, "getSaleGoodsDetailPrintData error msg = " + e.getMessage());

                    return new ArrayList<>();
                }
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Starts printing: it checks for a user id and a network connection, then asks the server how
     * many detail lines the current filters would print. The view then decides through
     * startPrintAllData, and the flag tells it whether the count is over PRINT_TOP_COUNT. It does
     * not block; the result arrives in the callback.
     */
    @Override
    public void onPrintClick() {

        // Without a company id no request is sent; the view is told through onUserInfoError.
        final Long cid = AppCache.getInstance().getUser().getCid();
        if (cid == null) {
            mView.onUserInfoError();
            return;
        }

        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mView.onNetWorkError();
            return;
        }
        // 先查询待打印的明细条数
        Map<String, Object> params = buildParams(mView.getDateStart(), mView.getDateEnd(),
                "ALL", cid);

        // Uses the type "ALL" so the server counts every detail category for the current date
        // range, date type and salesman in one request.
        HttpUtils.postNew(Api.ACTION.GETTODAYSUMMARYDETAILCOUNT, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onBefore(Request request) {
                // The loading indicator starts before the request goes out. Failure paths hide it
                // here, while the success path leaves it for the view to handle within
                // startPrintAllData.
                super.onBefore(request);
                mView.showLoading();
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(ResultRsp rsp) {
                // A null response, a false result flag or a missing count all hide loading and
                // report onGetDataFail.
                if (rsp == null || !rsp.isResult()) {
                    mView.hideLoading();
                    Log.e(TAG, "get data fail");
                    mView.onGetDataFail();
                } else {
                    if (rsp.getRetData() != null) {
                        Log.i(TAG, "sum = " + rsp.getRetData().toString());
                        // The count is cast straight to Integer. Example: a count of 301 passes
                        // true and a count of 300 passes false.
                        int sum = (Integer) rsp.getRetData();
                        //条数超过上限时由界面确认是否打印
                        mView.startPrintAllData((sum > PRINT_TOP_COUNT));
                    } else {
                        mView.hideLoading();
                        Log.e(TAG, "get data fail");
                        mView.onGetDataFail();
                    }

                }
            }

            @Override
            public void onResponse(String rsp) {
                super.onResponse(rsp);
                // When the raw response string is empty, the view also gets onGetDataFail, in
                // addition to whatever the parent class does.
                if (StringUtils.isEmpty(rsp)) {
                    mView.onGetDataFail();
                }
            }
        }, null, false, null);
    }

    //==================== 打印退货货品明细===============================
    private List<String> buildReturnGoodsTitle(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        // Title for the returned-goods section: a paper-specific heading line, then the column
        // names given to Table2 as its first argument, not as a data row.
        List<String> result = new ArrayList<>();
        String title1 = this.mView.getStringbyId(R.string.return_goods_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if (paperWidth == 80) {
            title1 = this.mView.getStringbyId(R.string.return_goods_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if (paperWidth == 76) {
            title1 = this.mView.getStringbyId(R.string.return_goods_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        String title2 = this.mView.getStringbyId(R.string.sale_columnes);
        Table2 row = new Table2(title2, ";", new int[]{firstColWidth, secondColWidth, thirdColWidth});
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    private List<String> buildReturnGoodsContent(JSONArray jsonArray, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            // Five columns: name, a one-character spacer, quantity, another spacer, and amount.
            // The spacers take one character from each of the first two columns, so the total
            // width matches the three-column header. Example: widths 14, 8 and 10 become {13, 1,
            // 7, 1, 10}.
            int[] colWidths = new int[]{firstColWidth - 1, 1, secondColWidth - 1, 1, thirdColWidth};
            Table2 row = new Table2(null, ";", colWidths);

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                String goodsName = JsonUtils.getString(item, "goodsName", "");
                // Semicolons are removed because ";" splits the cells; a name containing one would
                // shift every later cell.
                goodsName = Utils.removeSemicolonFromGoodsName(goodsName);
                // Each " " between separators fills a spacer column. A missing quantity prints a
                // fixed placeholder literal.
                String rowData = goodsName + "; ;";
                rowData += JsonUtils.getString(item, "quantity", "无") + "; ;";
                String subAmount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "subAmount", 0.0));
                rowData = rowData + subAmount;
                row.addRow(rowData);
            }
            // All goods rows go into one Table2 and are appended as a single block after the loop.
            // An exception partway through therefore appends none of them.
            PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }
    /**
     * Total row for the returned-goods section: the label template filled with the total quantity
     * and the "subAmount" text, in a five-column layout with its own widths.
     */
    private List<String> buildReturnGoodsEnd(JSONObject jsonObject, int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        // On 76 paper the quantity column loses five characters before the +3 below is applied,
        // giving a net two fewer than the content rows' quantity column.
        if(paperWidth == 76) {
            secondColWidth = secondColWidth - 5;
        }
        // Example with widths 14, 8 and 10 on 58 paper: {9, 1, 11, 1, 12}.
        Table2 row = new Table2(null, ";", new int[]{firstColWidth - 5, 1, secondColWidth + 3, 1, thirdColWidth + 2});
        String subAmount = JsonUtils.getString(jsonObject, "subAmount", "");
        String totalQuantity = JsonUtils.getString(jsonObject, "summary", "");
        // The "summary" text is split on double spaces and the second piece is used as the total
        // quantity. Example: "A  12  B" gives "12". Without a double space the whole text is used.
        if(StringUtils.isNotEmpty(totalQuantity) && totalQuantity.indexOf("  ") != -1) {
            String[] totalQuantityArr = totalQuantity.split("  ");
            totalQuantity = totalQuantityArr[1];
        }
        //合计:             [1230]  [11230.05]
        row.addRow(this.mView.getStringbyId(R.string.lable_consumerDebtTotal, "; ;"+totalQuantity+"; ;" + subAmount));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }

    //==================== 打印赠送货品明细===============================

    private List<String> buildGivenGoodsTitle(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        String title1 = this.mView.getStringbyId(R.string.given_goods_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if (paperWidth == 80) {
            title1 = this.mView.getStringbyId(R.string.given_goods_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if (paperWidth == 76) {
            title1 = this.mView.getStringbyId(R.string.given_goods_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        String title2 = this.mView.getStringbyId(R.string.sale_columnes);
        Table2 row = new Table2(title2, ";", new int[]{firstColWidth, secondColWidth, thirdColWidth});
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * Given-goods rows, laid out the same way as returned goods: five columns with one-character
     * spacers, semicolons removed from names, amounts formatted, and everything added as one table
     * block. Unlike the sold-goods rows, empty names are still printed.
     */
    private List<String> buildGivenGoodsContent(JSONArray jsonArray, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int[] colWidths = new int[]{firstColWidth - 1, 1, secondColWidth - 1, 1, thirdColWidth};
            Table2 row = new Table2(null, ";", colWidths);

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                String goodsName = JsonUtils.getString(item, "goodsName", "");
                // 去掉货品名中与分隔符相同的字符
                goodsName = Utils.removeSemicolonFromGoodsName(goodsName);
                String rowData = goodsName + "; ;";
                rowData += JsonUtils.getString(item, "quantity", "无") + "; ;";
                String subAmount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "subAmount", 0.0));
                rowData = rowData + subAmount;
                row.addRow(rowData);
            }
            PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }
    /**
     * Given-goods total row, with the same width changes and double-space split of "summary" as
     * the returned-goods total.
     */
    private List<String> buildGivenGoodsEnd(JSONObject jsonObject, int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        if(paperWidth == 76) {
            secondColWidth = secondColWidth - 5;
        }
        Table2 row = new Table2(null, ";", new int[]{firstColWidth - 5, 1, secondColWidth + 3, 1, thirdColWidth + 2});
        String subAmount = JsonUtils.getString(jsonObject, "subAmount", "");
        String totalQuantity = JsonUtils.getString(jsonObject, "summary", "");
        if(StringUtils.isNotEmpty(totalQuantity) && totalQuantity.indexOf("  ") != -1) {
            String[] totalQuantityArr = totalQuantity.split("  ");
            totalQuantity = totalQuantityArr[1];
        }
        //合计:             [1230]  [11230.05]
        row.addRow(this.mView.getStringbyId(R.string.lable_consumerDebtTotal, "; ;"+totalQuantity+"; ;" + subAmount));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    //==================== 打印销售货品明细===============================

    private List<String> buildSaleGoodsTitle(int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        // Sold-goods title: a heading line chosen by paper width, then the shared column-name
        // string given to Table2 as its first argument.
        List<String> result = new ArrayList<>();
        String title1 = this.mView.getStringbyId(R.string.sale_goods_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if (paperWidth == 80) {
            title1 = this.mView.getStringbyId(R.string.sale_goods_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if (paperWidth == 76) {
            title1 = this.mView.getStringbyId(R.string.sale_goods_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        String title2 = this.mView.getStringbyId(R.string.sale_columnes);
        Table2 row = new Table2(title2, ";", new int[]{firstColWidth, secondColWidth, thirdColWidth});
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }

    /**
     * Sold-goods rows, in the same five-column spacer layout as the other goods sections. The one
     * difference is that rows whose name is empty after semicolon removal are skipped.
     */
    private List<String> buildSaleGoodsContent(JSONArray jsonArray, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int[] colWidths = new int[]{firstColWidth - 1, 1, secondColWidth - 1, 1, thirdColWidth};
            Table2 row = new Table2(null, ";", colWidths);

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                String goodsName = JsonUtils.getString(item, "goodsName", "");
                // 去掉货品名中与分隔符相同的字符
                goodsName = Utils.removeSemicolonFromGoodsName(goodsName);
                // Checked after the semicolons are removed, so a name made only of semicolons is
                // skipped as well.
                if (TextUtils.isEmpty(goodsName)) {
                    continue;
                }
                String rowData = goodsName + "; ;";
                rowData += JsonUtils.getString(item, "quantity", "无") + "; ;";
                String subAmount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "subAmount", 0.0));
                rowData = rowData + subAmount;
                row.addRow(rowData);
            }
            PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Sold-goods total row, built the same way as the returned-goods total, including the 76-paper
     * narrowing and the split of "summary".
     */
    private List<String> buildSaleGoodsEnd(JSONObject jsonObject, int paperWidth, int firstColWidth, int secondColWidth, int thirdColWidth) {
        List<String> result = new ArrayList<>();
        if(paperWidth == 76) {
            secondColWidth = secondColWidth - 5;
        }
        Table2 row = new Table2(null, ";", new int[]{firstColWidth - 5, 1, secondColWidth + 3, 1, thirdColWidth + 2});
        String subAmount = JsonUtils.getString(jsonObject, "subAmount", "");
        String totalQuantity = JsonUtils.getString(jsonObject, "summary", "");
        if(StringUtils.isNotEmpty(totalQuantity) && totalQuantity.indexOf("  ") != -1) {
            String[] totalQuantityArr = totalQuantity.split("  ");
            totalQuantity = totalQuantityArr[1];
        }
        //合计:             [1230]  [11230.05]
        row.addRow(this.mView.getStringbyId(R.string.lable_consumerDebtTotal, "; ;"+totalQuantity+"; ;" + subAmount));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }

    //==========================预订款打印============================
    private List<String> buildPreorderTitle(int paperWidth, int firstColWidth, int secondColWidth) {
        // Pre-order title: a heading by paper width, then a two-column header whose second cell is
        // the pre-order label.
        List<String> result = new ArrayList<>();
        String title1 = mView.getStringbyId(R.string.preorder_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if(paperWidth == 80) {
            title1 = mView.getStringbyId(R.string.preorder_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if(paperWidth == 76) {
            title1 = mView.getStringbyId(R.string.preorder_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
       int[] colWidths = new int[]{firstColWidth, secondColWidth};
        Table2 row = new Table2(null, ";", colWidths);
        String col = this.mView.getStringbyId(R.string.concumer_name_and_sale_receipts, ";", this.mView.getStringbyId(R.string.text_preOrder));
        row.addRow(col);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * One block per pre-order item. The first line is "n、name", plus a handed-in marker when
     * "collectState" is true, with the formatted "afterDiscountAmount" on the right. Pre-order
     * money and prepay lines follow only when non-zero, then a blank line. Exceptions end the loop
     * and return what was built.
     */
    private List<String> buildPreOrderContent(JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int idx = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                row.setColumnAlignRight(true);
                idx++;
                String name = idx + "、";

                String collectState = "";
                // The marker text comes from the application resources directly, not through the
                // view, and is added only when "collectState" is true; a missing flag counts as
                // false.
                boolean state = JsonUtils.getBoolean(item, "collectState", false);
                if(state) {
                    collectState = "(" + MainApplication.getContext().getResources().getString(R.string.has_handed) + ")";
                }
                name += JsonUtils.getString(item, "name", "") + collectState;
                String amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "afterDiscountAmount", 0.0));
                row.addRow(name + ";" + amount) ;
                PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                //第二行
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "preOrderAmount", 0.0));
                // getPreOrderMoneyStr returns an empty string for a zero amount, so the line is
                // skipped.
                String preOrderStr = getPreOrderMoneyStr(amount);
                if (StringUtils.isNotEmpty(preOrderStr)) {
                    PrintDataBuildUtils.appendPrintRow(preOrderStr, result);
                }
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "prepayAmount", 0.0));
                String prepayStr = getPrepayAmountStr(amount);
                if (StringUtils.isNotEmpty(prepayStr)) {
                    PrintDataBuildUtils.appendPrintRow(prepayStr, result);
                }
                // Unlike the debt-repayment blocks, this blank line is added even when neither
                // optional line was printed.
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);

            }
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Pre-order total row: right-aligned, with the response's "nowPaidAmount" text printed as-is.
     */
    private List<String> buildPreOrderEnd(JSONObject jsonObject, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        //汇总行处理
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "");
        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount+ ";"));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    //收预收款打印
    private List<String> buildPrePayAmountTitle(int paperWidth, int firstColWidth, int secondColWidth) {
        // Prepayment title: a heading by paper width, then a header whose second cell is the
        // paid-in-advance label.
        List<String> result = new ArrayList<>();
        String title1 = mView.getStringbyId(R.string.prepay_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if(paperWidth == 80) {
            title1 = mView.getStringbyId(R.string.prepay_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if(paperWidth == 76) {
            title1 = mView.getStringbyId(R.string.prepay_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        int[] colWidths = new int[]{firstColWidth, secondColWidth};
        Table2 row = new Table2(null, ";", colWidths);
        String col = this.mView.getStringbyId(R.string.concumer_name_and_sale_receipts, ";", this.mView.getStringbyId(R.string.label_paid_advanced_money));
        row.addRow(col);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * One block per prepayment item. It has a numbered name line with "paidAmount", then a second
     * line joining the prepay amount and the remaining debt, each shown only when non-zero. The
     * second line is split in two when it would not fit the paper.
     */
    private List<String> buildPrePayAmountContent(int paperWidth, JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int idx = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                row.setColumnAlignRight(true);
                idx++;
                String name = idx + "、";
                // Items already handed in get the resource marker after the name.
                boolean isCollect = JsonUtils.getBoolean(item, "collectState", false);
                String staff = "";
                if(isCollect) {
                    staff = "(" + MainApplication.getContext().getResources().getString(R.string.has_handed) + ")";
                }
                name += JsonUtils.getString(item, "name", "") + staff;
                String amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "paidAmount", 0.0));
                row.addRow(name + ";" + amount) ;
                PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                //第二行
                String prePayAmount = "";
                String prePayLeftAmount = "";
                // The raw JSON string is tested for a non-zero value, while the printed value is
                // read again as a double and formatted with separators.
                String prePayAmountStr = JsonUtils.getString(item, "prepayAmount");
                if(hasAmount(prePayAmountStr)) {
                    prePayAmount = "=预收金额:" + NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "prepayAmount", 0.0));
                }
                prePayAmountStr = JsonUtils.getString(item, "prepayLeftAmount");
                if(hasAmount(prePayAmountStr)) {
                    prePayLeftAmount = " -欠款:" + NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "prepayLeftAmount", 0.0));
                }
                // The wrap test uses display character length, not String.length, and the paper's
                // full line width: 32, 48 or 42. Example: a 20-character prepay part and a
                // 15-character debt part total 35. That exceeds 32 on 58 paper, so each part gets
                // its own line.
                int len = Utils.getStringCharacterLength(prePayAmount + prePayLeftAmount);
                int columnWidth = 32;
                if (paperWidth == 80) {
                    columnWidth = 48;
                } else if (paperWidth == 76) {
                    columnWidth = 42;
                }
                // Each part is followed by a new line even if it is empty. When both amounts are
                // zero, the block still adds an empty row and a blank line.
                if(len > columnWidth) {
                    PrintDataBuildUtils.appendPrintRow(prePayAmount, result);
                    PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);
                    PrintDataBuildUtils.appendPrintRow(prePayLeftAmount, result);
                    PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);
                } else {
                    PrintDataBuildUtils.appendPrintRow(prePayAmount + prePayLeftAmount, result);
                    PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }
    /**
     * Prepayment total row: right-aligned, with the response's "prepayAmount" text printed
     * unformatted.
     */
    private List<String> buildPrePayAmountEnd(JSONObject jsonObject, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        //汇总行处理
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String amount = JsonUtils.getString(jsonObject, "prepayAmount", "");
        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount+ ";"));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * Debt-repayment title: a heading by paper width, then a two-column header that uses the same
     * paid-in-advance label as the prepayment section.
     */
    private List<String> buildLeftAmountTitle(int paperWidth, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        String title1 = mView.getStringbyId(R.string.left_amount_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if(paperWidth == 80) {
            title1 = mView.getStringbyId(R.string.left_amount_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if(paperWidth == 76) {
            title1 = mView.getStringbyId(R.string.left_amount_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        int[] colWidths = new int[]{firstColWidth, secondColWidth};
        Table2 row = new Table2(null, ";", colWidths);
        String col = this.mView.getStringbyId(R.string.concumer_name_and_sale_receipts, ";", this.mView.getStringbyId(R.string.label_paid_advanced_money));
        row.addRow(col);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * One block per repayment item. It has a numbered name line with "nowPaidAmount", then
     * optional lines for "paidDebtTotalAmount" and "paidDebtPrepayAmount". A blank line follows
     * only if at least one optional line was printed.
     */
    private List<String> buildLeftAmountContent(JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int idx = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
                row.setColumnAlignRight(true);
                idx++;
                String name = idx + "、";
                boolean isCollect = JsonUtils.getBoolean(item, "collectState", false);
                String staff = "";
                if(isCollect) {
                    staff = "(" + MainApplication.getContext().getResources().getString(R.string.has_handed) + ")";
                }
                name += JsonUtils.getString(item, "name", "") + staff;
                String amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "nowPaidAmount", 0.0));
                row.addRow(name + ";" + amount) ;
                PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
                //第二行
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "paidDebtTotalAmount", 0.0));
                String paidDebtTotalAmountStr = getPaidDebtTotalAmountStr(amount);
                // Tracks whether any second-level line was added, so that items with neither
                // amount do not leave an empty gap.
                boolean  isAppend = false;
                if (StringUtils.isNotEmpty(paidDebtTotalAmountStr)) {
                    isAppend = true;
                    PrintDataBuildUtils.appendPrintRow(paidDebtTotalAmountStr, result);
                }
                amount = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "paidDebtPrepayAmount", 0.0));
                String prepayAmountStr = getPrepayAmountStr(amount);
                if (StringUtils.isNotEmpty(prepayAmountStr)) {
                    isAppend = true;
                    PrintDataBuildUtils.appendPrintRow(prepayAmountStr, result);
                }
                if (isAppend) {
                    PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Debt-repayment total row: right-aligned, with the response's "nowPaidAmount" text.
     */
    private List<String> buildLeftAmountEnd(JSONObject jsonObject, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        //汇总行处理
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "");
        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount+ ";"));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * Returned-goods money title. Unlike the other money sections, it adds only the heading line,
     * with no column-name row; each item's own title row follows directly.
     */
    public List<String> buildRtnGoodsAmountTitle(int paperWidth) {
        List<String> result = new ArrayList<>();
        String title1 = mView.getStringbyId(R.string.return_goods_money_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if(paperWidth == 80) {
            title1 = mView.getStringbyId(R.string.return_goods_money_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if(paperWidth == 76) {
            title1 = mView.getStringbyId(R.string.return_goods_money_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(title1, result);
        return result;
    }
    /**
     * Returned-goods money total row: right-aligned, with the response's "nowPaidAmount" text.
     */
    private List<String> buildRtnGoodsAmountEnd(JSONObject jsonObject, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        //汇总行处理
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "");
        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount+ ";"));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * 解析退货款的rows
     */
    public List<String> buildRtnGoodsAmountContent(JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        // For each non-null item it adds a numbered title row from buildRtnItemTitle, then up to
        // three detail parts: returned total, prepay, and remaining debt from "nowleftAmount".
        // Each part is empty when its amount is zero. Every item ends with a blank line.
        List<String> result = new ArrayList<>();
        if (jsonArray == null) {
            return result;
        }
        try {
            int idx = 0;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;

                idx++;
                List<String> title = buildRtnItemTitle(item, idx, firstColWidth, secondColWidth);
                result.addAll(title);
                String line1 = getRejectedTotalAmountStr(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "rejectedTotalAmount", 0.0)));
                String line2 = getPrepayAmountStr(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "prepayAmount", 0.0)));
                // "nowleftAmount" is passed to the helper that formats with the now_paid_amount
                // resource.
                String line3 = getNowPaidAmountStr(NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "nowleftAmount", 0.0)));

                int len = Utils.getStringCharacterLength(line1 + line2 + line3);
                // The wrap limit is a fixed 32 characters whatever the paper width. Above it, each
                // non-empty part after the first starts on a new line. Example: parts of 14, 12
                // and 10 characters total 36, so they are printed on separate lines.
                if (len > 32) {
                    PrintDataBuildUtils.appendPrintRow(line1, result);
                    if (StringUtils.isNotEmpty(line2)) {
                        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + line2, result);
                    }
                    if (StringUtils.isNotEmpty(line3)) {
                        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + line3, result);
                    }
                } else if(len > 0){
                    // At 32 characters or fewer, the non-empty parts share one line. When all
                    // three are empty, nothing is added here.
                    PrintDataBuildUtils.appendPrintRow(line1 + line2 + line3, result);
                }
                // The blank line is added even when no detail part printed.
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);

            }
        } catch (Exception e) {
            Log.e(TAG, "buildRtnGoodsAmountContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * 解析退货的subitems title部分
     */
    private List<String> buildRtnItemTitle(JSONObject jsonObject, int idx, int firstColWidth, int secondColWidth) {
        // Returns an empty list for a null item, before any table is built.
        if (jsonObject == null) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String name = idx + "、";
        String collectState = "";
        boolean state = JsonUtils.getBoolean(jsonObject, "collectState", false);
        if(state) {
            collectState = "(" + MainApplication.getContext().getResources().getString(R.string.has_handed) + ")";
        }
        name += JsonUtils.getString(jsonObject, "name", "") + collectState;
        // The amount is taken as raw JSON text, with "0.0" when missing, and is not reformatted
        // like the detail lines. The trailing ";" adds an empty third cell to the row text.
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "0.0");
        row.addRow(name + ";" + amount + ";");
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        return result;
    }

    /**
     * Returned-total line from the returns_the_amount_second template, or an empty string when the
     * formatted amount is zero.
     */
    private String getRejectedTotalAmountStr(String amount) {
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.returns_the_amount_second, amount);
        }
        return amountStr;
    }
    /**
     * 销售收款明细的标题部分
     * @param paperWidth
     * @param firstColWidth
     * @param secondColWidth
     * @return
     */
    private List<String> buildSaleReceiptTitle(int paperWidth, int firstColWidth, int secondColWidth) {
        // Sales-receipt title: a heading by paper width, then a header whose second cell is the
        // sales-money label.
        List<String> result = new ArrayList<>();
        String rowData = mView.getStringbyId(R.string.sales_receipts_for_paper_58) + PrintDataBuildUtils.NEW_LINE;
        if(paperWidth == 80) {
            rowData = mView.getStringbyId(R.string.sales_receipts_for_paper_80) + PrintDataBuildUtils.NEW_LINE;
        } else if(paperWidth == 76) {
            rowData = mView.getStringbyId(R.string.sales_receipts_for_paper_76) + PrintDataBuildUtils.NEW_LINE;
        }
        PrintDataBuildUtils.appendPrintRow(rowData, result);
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        String col = this.mView.getStringbyId(R.string.concumer_name_and_sale_receipts, ";", this.mView.getStringbyId(R.string.label_salemoney));
        row.addRow(col);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }

    /**
     * 解析销售收款的rows
     */
    private List<String> buidSaleReceiptContent(JSONArray jsonArray, int firstColWidth, int secondColWidth) {
        // Builds each customer's title row followed by their amount details. No null check is made
        // on the array. A null array throws inside the try, is logged, and gives an empty list.
        List<String> result = new ArrayList<>();
        try {
            // Numbering starts at 1 and advances only after an item printed detail lines. An item
            // without details shares its number with the next one.
            int idx = 1;
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item == null) continue;
                String saleTotalAmountStr = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "saleTotalAmount", 0.0));
                String saleTotalAmount = getSaleTotalAmountStr(saleTotalAmountStr);

                String prepayStr = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "prepayAmount", 0.0));
                String prepayAmount = getPrepayAmountStr(prepayStr);

                String nowleftAmountStr =  NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "nowleftAmount", 0.0));
                String nowLeftAmount = getNowPaidAmountStr(nowleftAmountStr);
                String preOrderAmountStr = NumberUtils.formatMin2WithSeparator(JsonUtils.getDouble(item, "preOrderAmount", 0.0));
                String preOrderAmount = getPreOrderAmountStr(preOrderAmountStr);
                // The title row is always added, even when the details below are skipped.
                List<String> title = buildItemTitle(item, idx, firstColWidth, secondColWidth);
                result.addAll(title);

                // 有金额明细时才打印明细并递增序号
                if (!StringUtils.isEmpty(saleTotalAmount) || !StringUtils.isEmpty(prepayAmount)
                        || !StringUtils.isEmpty(nowLeftAmount) || !StringUtils.isEmpty(preOrderAmount)) {
                    // getSaleTotalAmountStr formats even a zero amount, so this condition holds
                    // whenever its template yields text. The combined display length then decides
                    // in buildItemContent whether the parts are wrapped.
                    int len = Utils.getStringCharacterLength(saleTotalAmount + prepayAmount + nowLeftAmount+ preOrderAmount);
                    List<String> content = buildItemContent(len, saleTotalAmount, prepayAmount, nowLeftAmount, preOrderAmount);
                    result.addAll(content);
                    idx++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "buidSaleReceiptContent error msg = " + e.getMessage());
        }
        return result;
    }

    /**
     * Numbered name row for a sales customer: "n、name", plus the handed-in marker, with the raw
     * "nowPaidAmount" text on the right. The name and amount are also written to the info log.
     */
    private List<String> buildItemTitle(JSONObject jsonObject, int idx, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String name = idx + "、";
        String custName = JsonUtils.getString(jsonObject, "name", "");
        Log.i(TAG, "buildItemTitle name = " + custName);
        String collectState = "";
        boolean state = JsonUtils.getBoolean(jsonObject, "collectState", false);
        if(state) {
            collectState = "(" + MainApplication.getContext().getResources().getString(R.string.has_handed) + ")";
        }
        name += custName + collectState;
        // The text is used as-is, with "0.0" when the key is missing, so its format is whatever
        // the server sent.
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "0.0");
        Log.i(TAG, "buildItemTitle lefAmount = " + amount);
        row.addRow(name + ";" + amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }

    /**
     * Above 32 display characters, the sale total comes first and each non-empty part after it
     * starts on a new line. Otherwise all four parts are joined on one line. A blank line always
     * follows.
     */
    private List<String> buildItemContent(int length, String saleTotalAmount, String prepayAmount, String nowLeftAmount, String preOrderAmount) {
        List<String> result = new ArrayList<>();
        if (length > 32) {
            PrintDataBuildUtils.appendPrintRow(saleTotalAmount, result);
            if (StringUtils.isNotEmpty(prepayAmount)) {
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + prepayAmount, result);
            }

            if (StringUtils.isNotEmpty(nowLeftAmount)) {
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + nowLeftAmount, result);
            }

            if (StringUtils.isNotEmpty(preOrderAmount)) {
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE + preOrderAmount, result);
            }
        } else {
            PrintDataBuildUtils.appendPrintRow(saleTotalAmount + prepayAmount + nowLeftAmount+ preOrderAmount, result);
        }

        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, result);
        return result;
    }

    /**
     * Estimates a line length from the raw amount texts plus fixed per-label offsets of 9, 7, 5
     * and 7. Each term counts only when the matching helper returns text. Example: a sale total of
     * "100.00" (6 characters) with the other parts zero gives 6 + 9 = 15.
     */
    private int calculateCharLength(String saleTotalAmount, String prepayAmount, String nowLeftAmount, String preOrderAmount) {
        int len = 0;
        String line = this.getSaleTotalAmountStr(saleTotalAmount);
        if (!StringUtils.isEmpty(line)) {
            len += saleTotalAmount.length() +9;
        }
        line = this.getPrepayAmountStr(prepayAmount);
        if (!StringUtils.isEmpty(line)) {
            len += prepayAmount.length() + 7;
        }

        line = this.getNowPaidAmountStr(nowLeftAmount);
        if (!StringUtils.isEmpty(line)) {
            len += nowLeftAmount.length() + 5;
        }

        line = this.getPreOrderAmountStr(preOrderAmount);
        if (!StringUtils.isEmpty(line)) {
            len += preOrderAmount.length() + 7;
        }
        return  len;
    }

    /**
     * Returns the paid-debt line from the paid_debet_amount template, or an empty string when the
     * amount parses to zero.
     */
    private String getPaidDebtTotalAmountStr(String amount) {
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.paid_debet_amount, amount);
        }
        return amountStr;
    }

    /**
     * Returns the pre-order money line, or an empty string for a zero amount.
     */
    private String getPreOrderMoneyStr(String amount) {
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.pre_order_money, amount);
        }
        return amountStr;
    }
    /**
     * Unlike the helpers around it, this one never drops a zero amount. An empty input becomes
     * "0.0" and is still formatted into the template.
     */
    private String getSaleTotalAmountStr(String amount) {
        String amountStr = "";
        amount = StringUtils.isEmpty(amount) ? "0.0" : amount;
        amountStr = mView.getStringbyId(R.string.sale_total_amount, amount);
        return amountStr;
    }

    /**
     * Empty input returns at once, before hasAmount tries to parse it. A zero amount also gives an
     * empty string.
     */
    private String getPrepayAmountStr(String amount) {
        if(StringUtils.isEmpty(amount)) {return "";}
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.prepay_amount, amount);
        }
        return amountStr;
    }

    private String getPreOrderAmountStr(String amount) {
        if(StringUtils.isEmpty(amount)) {return "";}
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.pre_order_amount, amount);
        }
        return amountStr;
    }


    private String getNowPaidAmountStr(String amount) {
        if(StringUtils.isEmpty(amount)) {return "";}
        String amountStr = "";
        if(hasAmount(amount)) {
            amountStr = mView.getStringbyId(R.string.now_paid_amount, amount);
        }
        return amountStr;
    }
    /**
     * Sales-receipt total row: right-aligned. The response's "nowPaidAmount" is put into the
     * total-label template between ";" separators so that Table2 splits it into cells.
     */
    private List<String> buildSaleReceiptPrintEnd(JSONObject jsonObject, int firstColWidth, int secondColWidth) {
        List<String> result = new ArrayList<>();
        //汇总行处理
        Table2 row = new Table2(null, ";", new int[]{firstColWidth, secondColWidth});
        row.setColumnAlignRight(true);
        String amount = JsonUtils.getString(jsonObject, "nowPaidAmount", "");
        row.addRow(mView.getStringbyId(R.string.lable_consumerDebtTotal, ";" + amount + ";"));
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
        return result;
    }
    /**
     * Parses the formatted amount with NumberUtils.parseDoubleWithThousandBit, so values with
     * thousands separators are read as numbers. It returns true for any non-zero result, including
     * negative ones.
     */
    private boolean hasAmount(String amount) {
        double amoutVal = NumberUtils.parseDoubleWithThousandBit(amount);
        return amoutVal != 0;
    }

    /**
     * 销售收款汇总：销售金额、预收款、欠款、预订
     */
    // leftColWidth 第一行label的宽度，midColWidth、rightColWidth1为后续各行前两列的宽度，rightColWidth2为金额列的宽度
    private void appendSaleCollectBreif(List<String> result,List<TodaySummary> todaySummaryList,  int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Of the breakdown helpers, only this one checks for a null result or an empty list; it
        // adds nothing in those cases.
        if (result == null || todaySummaryList == null || todaySummaryList.isEmpty()) return;
        // The first row is a label and amount pair, using the first and last widths passed in. The
        // rows that follow use three columns: an indent of midColWidth, a label, and the amount.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = mView.getStringbyId(R.string.sales_amount, ";" + TodaySummary.getTodaySummaryAmount("lable_saleTotalAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        // The sub-row templates are filled with ";" and ";"+amount, so each produces three cells
        // to match the three widths.
        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
         amount = mView.getStringbyId(R.string.advance_payments, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_salePrepayAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        row = new Table2(null, ";", colWidth);
         amount = mView.getStringbyId(R.string.arrears, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_saleDebtAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.order_model, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_preOrderAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

    }

    /**
     * 退货款汇总：退货金额、预收款、欠款
     */
    private void appendRtnGoodsAmountBreif(List<String> result,List<TodaySummary> todaySummaryList,  int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Adds three rows for returned goods: the returned total, then its prepay and debt parts,
        // each read from the summary list under its own "lable_" key.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = mView.getStringbyId(R.string.returns_the_amount, ";" + TodaySummary.getTodaySummaryAmount("lable_rejectedTotalAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.advance_payments, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_rejectedPrepayAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.arrears, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_rejectedDebtAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
    }

    /**
     * 待还款汇总：应收金额、预收款
     */
    private void appendOrderLeftAmountBreif(List<String> result, List<TodaySummary> todaySummaryList, int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Adds two rows for debt repayment: the original receivable amount, then its prepay part.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = mView.getStringbyId(R.string.receivable_amount, ";" + TodaySummary.getTodaySummaryAmount("lable_orderLeftOrignAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.advance_payments, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_orderLeftPrepayAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
    }

    /**
     * 预订款汇总：预订单金额、预收款、欠款
     */
    private void appendOrderGoodsAmountBreif(List<String> result,List<TodaySummary> todaySummaryList,  int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Adds three rows for pre-orders: the order total, the prepay part and the debt.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = mView.getStringbyId(R.string.order_amount, ";" + TodaySummary.getTodaySummaryAmount("lable_orderTotalAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.advance_payments, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_totalOrderPrepayAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.arrears, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_orderDebtAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

    }

    /**
     * 预收款汇总：预收金额、欠款
     */
    private void appendPrepay(List<String> result,List<TodaySummary> todaySummaryList,  int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Prepayment breakdown. The first row uses a hard-coded literal label, not a resource
        // template; the debt row uses the shared arrears template.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = "= 预收金额:" + ";" + TodaySummary.getTodaySummaryAmount("lable_prepayAfterDiscountAmount", todaySummaryList);
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.arrears, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_prepayLeftAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
    }

    /**
     * 费用支出汇总：支出金额、欠款
     */
    private void appendCostPay(List<String> result,List<TodaySummary> todaySummaryList,  int leftColWidth, int midColWidth, int rightColWidth1, int rightColWidth2) {
        // Expense breakdown with the same two-row shape as the prepayment one: a hard-coded first
        // label, then the arrears row.
        int[] colWidth = new int[]{leftColWidth, rightColWidth2};
        Table2 row = new Table2(null, ";", colWidth);
        String amount = "= 费用支出:" + ";" + TodaySummary.getTodaySummaryAmount("lable_expenditureTotalAmount", todaySummaryList);
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);

        colWidth = new int[]{midColWidth, rightColWidth1, rightColWidth2};
        row = new Table2(null, ";", colWidth);
        amount = mView.getStringbyId(R.string.arrears, ";", ";" + TodaySummary.getTodaySummaryAmount("lable_expenditureLeftAmount", todaySummaryList));
        row.addRow(amount);
        PrintDataBuildUtils.appendPrintRow(row.getTableText(), result);
    }

    /**
     * 按类型请求今日汇总明细，阻塞等待回调结果
     *
     * @param dateStart
     * @param dateEnd
     * @param type
     * @return
     */
    public JSONObject getTodaySummaryDetails(String dateStart, String dateEnd, String type) {
        // Returns null at once for an empty type, for a missing company id (after telling the
        // view) and when there is no network. Callers treat null as "print nothing".
        if (StringUtils.isEmpty(type)) {
            return null;
        }
        final Long cid = AppCache.getInstance().getUser().getCid();
        if (cid == null) {
            mView.onUserInfoError();
            return null;
        }
        if (!Utils.checkNetWork(MainApplication.getContext())) {
            mView.onNetWorkError();
            return null;
        }
        // The parameters are built before mQueue is cleared. Clearing empties the slot, so a reply
        // to an earlier request that timed out cannot be returned for this one.
        Map<String, Object> params = buildParams(dateStart, dateEnd, type, cid);
        mQueue.clear();

        // Posts the request and returns at once. The callback below places one JSONObject in
        // mQueue, and the poll after the post waits for it.
        HttpUtils.postNew(Api.ACTION.GETTODAYSUMMARYDETAIL, params, new AbstractResult(MainApplication.getContext()) {
            @Override
            public void onAfter() {

            }

            @Override
            public void onResponse(ResultRsp rsp) {

                // Failure still puts an empty JSONObject in the queue, so the waiting caller wakes
                // at once and does not wait out the full timeout. Callers then fail on the missing
                // "rows" array.
                if (rsp == null || !rsp.isResult()) {
                    try {
                        // Waits up to TIME_OUT for the single slot to be free; the slot is
                        // normally empty because it was cleared before the request.
                        mQueue.offer(new JSONObject(), TIME_OUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ie) {
                        Log.e(TAG, "offer error = " + ie.getMessage());
                        // If interrupted, it makes one attempt that does not wait, which succeeds
                        // only if the slot is free.
                        mQueue.offer(new JSONObject());
                    }
                } else {
                    if (rsp.getRetData() != null) {
                        // retData is cast straight to JSONObject and handed to the waiting caller.
                        JSONObject result = (JSONObject) rsp.getRetData();
                        try {
                            mQueue.offer(result, TIME_OUT, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ie) {
                            Log.e(TAG, "offer error = " + ie.getMessage());
                            mQueue.offer(result);

                        }
                    } else {
                        try {
                            mQueue.offer(new JSONObject(), TIME_OUT, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ie) {
                            Log.e(TAG, "offer error = " + ie.getMessage());
                            mQueue.offer(new JSONObject());
                        }
                    }

                }
            }

        }, null, false, null);
        try {
            // Blocks for up to 60 seconds. A timeout gives null. A successful reply gives the
            // server object, and a failed one gives an empty object. Example: when the server
            // reports failure, the caller receives {}. getJSONArray("rows") then throws, and the
            // detail method returns an empty list.
            return mQueue.poll(TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "poll error = " + e.getMessage());
            // If interrupted, it takes whatever is already in the slot without waiting, possibly
            // null.
            return mQueue.poll();
        }
    }

    /**
     * Builds the request parameters. The TreeMap keeps the keys in alphabetical order: cid,
     * dateEnd, dateStart, dateType, type, and workOperId when present.
     */
    private Map<String, Object> buildParams(String dateStart, String dateEnd, String type, long cid) {
        Map<String, Object> params = new TreeMap<String, Object>();
        // The salesman filter is sent only when a salesman is set and its id is non-empty.
        if(StringUtils.isNotEmpty(this.getWorkID())) {
            params.put("workOperId", this.getWorkID());
        }
        // Empty date bounds are left out, not sent as empty strings.
        if (StringUtils.isNotEmpty(dateStart)) {
            params.put("dateStart", dateStart);
        }
        if (StringUtils.isNotEmpty(dateEnd)) {
            params.put("dateEnd", dateEnd);
        }
        // The company id is sent as a string, and the current date-type letter is always included.
        params.put("cid", String.valueOf(cid));
        params.put("type", type);
        params.put("dateType", mDateType);
        return params;
    }

    /**
     * This and the next three setters only change the letter sent as dateType; nothing is fetched
     * until the next request.
     */
    @Override
    public void onTodayTypeSet() {
        mDateType = "t";
    }

    @Override
    public void onYesterdayTypeSet() {
        mDateType = "y";
    }

    @Override
    public void onUnDriverTypeSet() {
        mDateType = "w";
    }

    @Override
    public void onTherTypeSet() {
        mDateType = "o";
    }

    @Override
    public String getDateType() {
        return mDateType;
    }

    /**
     * Turns the date type into one display date. "t" and any unknown letter give today, "y" gives
     * yesterday, and "o" gives the view's start date. "w" has no case of its own, so it also gives
     * today.
     */
    @Override
    public String getQueryDate() {
        String strDate = "";
        switch (mDateType) {
            case "t":
                strDate = Utils.getTodayDate2();
                break;
            case "y":
                strDate = Utils.getYesterdayDateStr();
                break;
            case "o":
                strDate = mView.getDateStart();
                break;
            default:
                strDate = Utils.getTodayDate2();
                break;
        }
        return strDate;
    }


    /**
     * Stores the salesman used for the workOperId parameter and the work-operator getters; null
     * clears the filter.
     */
    @Override
    public void setSalesman(Salesman salesman) {
        this.mSalesman = salesman;
    }

    /**
     * Returns the salesman's id, or an empty string when none is set. The empty value keeps
     * buildParams from adding workOperId.
     */
    @Override
    public String getWorkID() {
        String workID = "";
        if (this.mSalesman != null) {
            workID = this.mSalesman.getId();
        }
        return workID;
    }

    /**
     * Returns the salesman's name, or an empty string when none is set.
     */
    @Override
    public String getWorkOperName() {
        String workOperName = "";
        if (this.mSalesman != null) {
            workOperName = this.mSalesman.getName();
        }
        return workOperName;
    }



    @Override
    public Salesman getSalesman() {
        return this.mSalesman;
    }

    /**
     * Returns the salesman's phone, or an empty string when none is set.
     */
    @Override
    public String getWorkOperPhone() {
        String workOperPhone = "";
        if (this.mSalesman != null) {
            workOperPhone = this.mSalesman.getPhone();
        }
        return workOperPhone;
    }


}
