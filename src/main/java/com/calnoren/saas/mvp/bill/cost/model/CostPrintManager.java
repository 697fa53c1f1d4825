/*
 * Builds the list of text rows that an expenditure (cost) bill prints as a receipt. getPrintData
 * is the only entry point. It clears the shared row list, adds font and alignment commands, then
 * fills the list in a fixed order: title block, separator, cost table, separator, totals and
 * footer. Each section appends to m_lstPrintRows through PrintDataBuildUtils. Column widths for
 * the table come from the configured print width, and shop name and footer text come from
 * AppCache.
 */
package com.calnoren.saas.mvp.bill.cost.model;

import android.content.Context;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.Table2;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.CostPay;
import com.calnoren.saas.pojo.server.ExpenditureBill;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CostPrintManager extends AbsPrintManager
{
    private ExpenditureBill mExpenditureBill;

    /**
     * Reused across calls and returned directly, so the list a caller got from an earlier
     * getPrintData is cleared and refilled by the next call.
     */
    private List<String> m_lstPrintRows = new CopyOnWriteArrayList<String>();

    public CostPrintManager(BaseActivity activity, ExpenditureBill expenditureBill)
    {
        super(activity);
        this.mExpenditureBill = expenditureBill;
    }

    /**
     * Returns null when no bill was supplied, so callers must check before printing; otherwise
     * returns the filled shared list.
     */
    @Override
    public List<String> getPrintData()
    {
        if (mExpenditureBill == null)
        {
            return null;
        }
        Context cxt = MainApplication.getContext();
        // Clearing first keeps a second call from appending a duplicate receipt after the first
        // one.
        m_lstPrintRows.clear();

        PrintDataBuildUtils.appendPrintRow(getM_cmdNormalFont(), m_lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(getM_cmdLeftAlign(), m_lstPrintRows);

        buildTitle(cxt);

        String line = PrintSettingManager.getInstance().getLine();
        m_lstPrintRows.add(line);

        bulidContent(cxt);

        m_lstPrintRows.add(PrintSettingManager.getInstance().getLine());

        buildEnd(cxt);

        return m_lstPrintRows;
    }

    /**
     * Writes the header: company title, bill type with its state, customer, optional settlement
     * customer, bill number, work time and print time/count keyed by the bill number.
     */
    private void buildTitle(Context cxt)
    {
        PrintDataBuildUtils.appendTitle(AppCache.getInstance().getPrintInfo().getCompName(), m_lstPrintRows, this);
        // The state text is derived from the bill's state together with its red flag and approve
        // flag, using the cost bill type value.
        String billState = pubGetBillState(Constants.BillType.COST.getValue(), mExpenditureBill.getState(), mExpenditureBill.getRedFlag(), mExpenditureBill.getApproveFlag());
        PrintDataBuildUtils.appendPrintRowWithLine(
                cxt.getResources().getString(R.string.bill_type, cxt.getResources().getString(R.string.text_cost_pay), billState)
                , m_lstPrintRows);
        // 客户名称
        if (StringUtils.isNotEmpty(mExpenditureBill.getCsName()))
        {
            PrintDataBuildUtils.appendPrintRowWithLine(cxt.getResources().getString(R.string.consumer_name_print, mExpenditureBill.getCsName()), m_lstPrintRows);
        }
        //多客户
        boolean multiCus=AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle();
        // The settlement customer line is printed only when the company allows multi-customer
        // settlement and the bill actually carries a settlement customer name.
        if (multiCus && StringUtils.isNotEmpty(mExpenditureBill.getSettleConsumerName())){
            PrintDataBuildUtils.appendPrintRowWithLine(cxt.getResources().getString(R.string.place_holder_settle_customer_name, mExpenditureBill.getSettleConsumerName()),m_lstPrintRows);
        }
        //单据编号
        PrintDataBuildUtils.appendPrintRowWithLine(cxt.getString(R.string.bill_num_str_print, mExpenditureBill.getBillNo()), m_lstPrintRows);
        // 作业时间：
        PrintDataBuildUtils.appendPrintRowWithLine(cxt.getString(R.string.work_time, mExpenditureBill.getWorkTime()), m_lstPrintRows);
        // 打印时间
        PrintDataBuildUtils.appendPrintRow(PrintSettingManager.getInstance().getPrintDatetTimeAndCount(mExpenditureBill.getBillNo()), m_lstPrintRows);
    }

    /**
     * Chooses three column widths whose sum equals the paper width, then writes the table header
     * and one row per detail.
     */
    private void bulidContent(Context cxt)
    {
        int width = PrintSettingManager.getInstance().getPrintWidth();
        int[] columnsWidth = null;
        // 列宽按打印纸宽度区分
        if (width == 48)
        {
            // 28 + 2 + 18 = 48, so a 48-character line is split into name, a 2-wide spacer and the
            // amount.
            columnsWidth = new int[] { 28, 2, 18 };
        }
        else if (width == 32)
        {
            // 16 + 2 + 14 = 32 for the narrow paper.
            columnsWidth = new int[] { 16, 2, 14 };
        }
        else
        {
            // Any other width gets 24 + 2 + 16 = 42.
            columnsWidth = new int[] { 24, 2, 16 };
        }
        buildTableName(cxt, columnsWidth);
        // 构造表格内容
        buildTableContent(cxt, columnsWidth);
    }

    /**
     * Writes the totals section: total amount, how it was paid, any remaining debt, a separator,
     * up to three footer lines, the operator line and the bill remark.
     */
    private void buildEnd(Context cxt)
    {

        PrintDataBuildUtils.appendPrintRowWithLine(
                cxt.getString(R.string.all_amount_print,
                        NumberUtils.formatMin2WithSeparator(mExpenditureBill.getTotalAmount())), m_lstPrintRows);
        // 付款账户
        if (mExpenditureBill.getPayAmountId() != null)
        {
            // With a payment account set, the pay line appears only when the pay amount parses to
            // non-zero. The amount string may hold thousand separators, for example "1,200.00"
            // parses to 1200.0.
            if (!Utils.isZero(Double.valueOf(NumberUtils.parseDoubleWithThousandBit(mExpenditureBill.getPayAmount()))))
            {
                PrintDataBuildUtils.appendPrintRowWithLine(
                        cxt.getString(R.string.lable_pay_print, mExpenditureBill.getPaymentAccountName(), NumberUtils.formatMin2WithSeparator(mExpenditureBill.getPayAmount()))
                        , m_lstPrintRows);
            }
        }
        else
        {
            // Without a payment account, the whole total is printed as paid in cash.
            PrintDataBuildUtils.appendPrintRowWithLine(
                    cxt.getString(R.string.text_pay_cash_print, NumberUtils
                            .formatMin2WithSeparator(mExpenditureBill.getTotalAmount())), m_lstPrintRows);
        }

        // 欠款
        if (!Utils.isZero(Double.valueOf(NumberUtils.parseDoubleWithThousandBit(mExpenditureBill.getNowLeftAmount()))))
        {
            // Debt is printed only when the remaining amount is non-zero; a zero balance leaves
            // the line out.
            PrintDataBuildUtils.appendPrintRowWithLine(
                    cxt.getString(R.string.text_debt_print, NumberUtils.formatMin2WithSeparator(mExpenditureBill
                            .getNowLeftAmount())), m_lstPrintRows);
        }
        // This separator sits between the money lines and the footer texts.
        String line = PrintSettingManager.getInstance().getLine();
        m_lstPrintRows.add(line);
        // 结尾3行固定内容
        if (StringUtils.isNotEmpty(AppCache.getInstance().getPrintInfo().getBottomName1()))
        {
            PrintDataBuildUtils.appendPrintRowWithLine(AppCache.getInstance().getPrintInfo().getBottomName1(),
                    m_lstPrintRows);
        }
        if (StringUtils.isNotEmpty(AppCache.getInstance().getPrintInfo().getBottomName2()))
        {
            PrintDataBuildUtils.appendPrintRowWithLine(AppCache.getInstance().getPrintInfo().getBottomName2(),
                    m_lstPrintRows);
        }
        if (StringUtils.isNotEmpty(AppCache.getInstance().getPrintInfo().getBottomName3()))
        {
            String cn3=AppCache.getInstance().getPrintInfo().getBottomName3();
            // The third footer line is also skipped when it contains only spaces, for example "
            // " becomes "" after removing spaces.
            if(StringUtils.isNotEmpty(cn3) && cn3.replaceAll(" ", "").length()>0){
                PrintDataBuildUtils.appendPrintRowWithLine(AppCache.getInstance().getPrintInfo().getBottomName3(),
                        m_lstPrintRows);
            }
        }
		// The operator name, phone and approve flag are combined into one line, which is always
		// added whatever the values are.
		PrintDataBuildUtils.appendPrintRowWithLine(getSaleManForPrint(mExpenditureBill.getWorkOperName(),
				mExpenditureBill.getWorkOperPhone(), mExpenditureBill.getApproveFlag()),
				m_lstPrintRows);
        // 备注
        if (StringUtils.isNotEmpty(mExpenditureBill.getRemark()))
        {
            PrintDataBuildUtils.appendPrintRow(
                    cxt.getString(R.string.text_all_remark_print, mExpenditureBill.getRemark()), m_lstPrintRows);
        }
    }

    /**
     * 构造表格头
     */
    private void buildTableName(Context cxt, int[] columnsWidth)
    {
        // The header is one ';'-separated string laid out with the same widths as the data rows,
        // so the headings line up over the name and amount columns.
        String mitemName = cxt.getString(R.string.text_cost_type_print);
        Table2 table2 = new Table2(mitemName, ";", columnsWidth);
        table2.setColumnAlignRight(true);

        PrintDataBuildUtils.appendPrintRow(table2.getTableText(), m_lstPrintRows);
    }

    /**
     * Returns without writing rows when the bill has no details, leaving only the header between
     * the separators.
     */
    private void buildTableContent(Context cxt, int[] columnsWidth)
    {
        List<CostPay> detailList = mExpenditureBill.getDetails();
        if (detailList == null || detailList.isEmpty())
        {
            return;
        }
        // Rows are numbered from 1, so the first detail starts with "1.".
        int index = 1;
        for (CostPay order : mExpenditureBill.getDetails())
        {
            String mpor = index++ + ".";
            String mitemName = order.getCostTypeName();
            // The cost type name is joined into a ';'-separated row just below, so it goes through
            // removeSemicolonFromGoodsName first.
            mitemName = PrintDataBuildUtils.removeSemicolonFromGoodsName(mitemName);
            String mitemNum = Utils.formateNum(Utils.formatMoney(order.getExpenditureAmount()));

            // Builds three segments that match the three widths. For example, index 1, name "Rent"
            // and amount "120.00" give "1.Rent; ;120.00", with a blank middle spacer.
            String mv = mpor + mitemName + "; ;" + mitemNum;
            Table2 table2 = new Table2(mv, ";", columnsWidth);
            table2.setColumnAlignRight(true);
            PrintDataBuildUtils.appendPrintRow(table2.getTableText(), m_lstPrintRows);
            // 备注
            if (StringUtils.isNotEmpty(order.getRemark()))
            {
                // A detail's remark follows directly under its own row.
                PrintDataBuildUtils.appendPrintRowWithLine(
                        cxt.getString(R.string.text_all_remark_print, order.getRemark()), m_lstPrintRows);
            }
        }
    }
}
