/*
 * Builds the text lines printed for a stock-check bill. getPrintData clears a shared row list and
 * fills it in a fixed order: the title, the header block from getTitle, a separator, one block per
 * detail from buildContent and buildContentItem, another separator, and a count summary from
 * buildEnd. Each item block shows the goods name, an optional production date, the current stock
 * and the counted stock. When a detail has a difference quantity, these rows go into a
 * three-column Table2 with a surplus, loss or equal label. The current stock is masked unless the
 * constructor flag turns it on.
 */
package com.calnoren.saas.mvp.inventory.model;

import android.content.Context;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AbsPrintManager;
import com.calnoren.saas.commons.PrintDataBuildUtils;
import com.calnoren.saas.commons.PrintSettingManager;
import com.calnoren.saas.commons.Table2;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InventoryPrintManager extends AbsPrintManager {
    /**
     * This list is reused across calls and is the same instance that getPrintData returns, so a
     * later call rewrites what earlier callers hold.
     */
    private List<String> m_lstPrintRows = new CopyOnWriteArrayList<String>();
    private StockCheckBill mStockCheckBill;
    //是否显示当前库存数列
    private boolean mIsShowStockNum = false;
    //内容项结尾的宽度
    private static final int WIDTH_CONTENTITEM_END = 4;

    public InventoryPrintManager(BaseActivity context, StockCheckBill stockCheckBill, boolean isContainStock) {
        super(context);
        mStockCheckBill = stockCheckBill;
        this.mIsShowStockNum = isContainStock;
    }

    @Override
    public List<String> getPrintData() {
        // Returns null, not an empty list, when there is no bill or it has no details, so callers
        // must check for null.
        if (null == mStockCheckBill || null == mStockCheckBill.getDetails() || mStockCheckBill.getDetails().isEmpty()) {
            return null;
        }

        Context context = MainApplication.getContext();

        // The rows must be cleared before anything is appended, or a second print would repeat the
        // first bill's rows.
        m_lstPrintRows.clear();

        // 加载标题栏
        PrintDataBuildUtils.appendTitle(context.getString(R.string.inventory), m_lstPrintRows, this);
        //单据信息
        m_lstPrintRows.addAll(getTitle(context, mStockCheckBill));
        m_lstPrintRows.add(PrintSettingManager.getInstance().getLine());
        //单据内容列表
        m_lstPrintRows.addAll(buildContent(context, mStockCheckBill.getDetails()));
        m_lstPrintRows.add(PrintSettingManager.getInstance().getLine());
        //单据合计
        m_lstPrintRows.add(buildEnd(context, mStockCheckBill.getDetails()));

        return m_lstPrintRows;
    }

    //打印抬头
    private List<String> getTitle(Context ctx, StockCheckBill billSummary) {
        if (null == billSummary) {
            return null;
        }

        List<String> lstPrintRows = new ArrayList<String>();
        //根据审核标识获取审核和未审核信息
        String approveState = (billSummary.getApproveFlag() == null || billSummary.getApproveFlag() == 0) ?
                ctx.getString(R.string.not_approve) : ctx.getString(R.string.approved);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.text_wares,
                StringUtils.isNotEmpty(billSummary.getWarehouseName()) ? billSummary.getWarehouseName() : ""), lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.inventory_state, approveState), lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.bill_num_str_print,
                StringUtils.isNotEmpty(billSummary.getBillNo()) ? billSummary.getBillNo() : ""), lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.inventory_people,
                StringUtils.isNotEmpty(billSummary.getWorkOperName()) ? billSummary.getWorkOperName() : ""), lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.approve_people,
                StringUtils.isNotEmpty(billSummary.getApproveOperName()) ? billSummary.getApproveOperName() : ""), lstPrintRows);
        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(ctx.getString(R.string.work_time, billSummary.getOperTime()), lstPrintRows);

        // The print time and count line is looked up by the field's bill number; when it is empty
        // only a newline is added, so the header always ends on a fresh line.
        String printMessage = PrintSettingManager.getInstance().getPrintDatetTimeAndCount(mStockCheckBill.getBillNo());
        if (!StringUtils.isEmpty(printMessage)) {
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(printMessage, lstPrintRows);
        } else {
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);
        }
        return lstPrintRows;
    }

    //盘点单商品列表
    private List<String> buildContent(Context ctx, List<StockCheckBillDetail> lstStockCheckBillDetail) {
        if (null == lstStockCheckBillDetail || lstStockCheckBillDetail.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> lstPrintRows = new ArrayList<String>();
        List<String> rows = null;
        //遍历数据生成文字
        int index = 1;
        for (StockCheckBillDetail billDetail : lstStockCheckBillDetail) {
            if (null == billDetail) {
                continue;
            }
            rows = buildContentItem(ctx, index, billDetail);
            if (null == rows || rows.isEmpty()) {
                continue;
            }

            lstPrintRows.addAll(rows);
            index++;
        }

        return lstPrintRows;
    }

    //盘点单商品数据行
    private List<String> buildContentItem(Context ctx, int index, StockCheckBillDetail billDetail) {
        if (null == billDetail) {
            return new ArrayList<>();
        }
        List<String> lstPrintRows = new ArrayList<String>();

        //商品名称
        PrintDataBuildUtils.appendPrintRow(ctx.getResources().getString(R.string.item_show, String.valueOf(index),
                billDetail.getGoodsName()), lstPrintRows);

        PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);

        int lineWidth = PrintSettingManager.getInstance().getPrintWidth();//总行宽

        // A non-null difference selects the table layout with a result label; a null difference
        // prints plain lines with no label.
        if (billDetail.getDiffQuantity() != null) {
            //盈亏状态
            String strResult = "";
            // Zero is checked first, so only values Utils.isZero rejects reach the sign tests.
            if (Utils.isZero(billDetail.getDiffQuantity())) {
                strResult = ctx.getString(R.string.inventory_equals);
            } else if (billDetail.getDiffQuantity() > 0) {
                strResult = ctx.getString(R.string.inventory_surplus);
            } else if (billDetail.getDiffQuantity() < 0) {
                strResult = ctx.getString(R.string.inventory_losses);
            }
            /*格式
            当前库存：XXXXXX
            盘点后库存：XXXXXX   即（即是）
            */
            Table2 tb = new Table2(null, ";",
                    new int[]{lineWidth - WIDTH_CONTENTITEM_END - 1, 1, WIDTH_CONTENTITEM_END});
            // 生产日期
            String productDateStr = initProductDate(ctx, billDetail);
            tb.setColumnAlignRight(true);
            // The production date row is added only when initProductDate returns text, so items
            // without an active date get no empty row.
            if (!StringUtils.isEmpty(productDateStr)) {//生产日期
                tb.addRow(productDateStr + ";;;");
            }
            // 当前库存数量
            tb.addRow(initCurQunity(ctx, billDetail) + ";;;");
            // 盘点后数量
            tb.addRow(initInventoryQunity(ctx, billDetail) + ";;" + strResult + ";");
            PrintDataBuildUtils.appendPrintRow(tb.getTableText(), lstPrintRows);
        } else {
            // 生产日期
            String productDateStr = initProductDate(ctx, billDetail);
            if (!StringUtils.isEmpty(productDateStr)) {
                PrintDataBuildUtils.appendPrintRow(productDateStr, lstPrintRows);
                PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);
            }
            // 当前库存数量
            PrintDataBuildUtils.appendPrintRow(initCurQunity(ctx, billDetail), lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);
            // 盘点后数量
            PrintDataBuildUtils.appendPrintRow(initInventoryQunity(ctx, billDetail), lstPrintRows);
            PrintDataBuildUtils.appendPrintRow(PrintDataBuildUtils.NEW_LINE, lstPrintRows);
        }

        return lstPrintRows;
    }

    //合计
    private String buildEnd(Context ctx, List<StockCheckBillDetail> lstStockCheckBillDetail) {
        if (null == lstStockCheckBillDetail || lstStockCheckBillDetail.isEmpty()) {
            return "";
        }
        //分别获取盘点总数、已盘数、未盘数
        int intAllDetailsCount = lstStockCheckBillDetail.size();
        int intInventoryCount = 0;
        //遍历盘点商品
        for (StockCheckBillDetail billDetail : lstStockCheckBillDetail) {
            if (null == billDetail) {
                continue;
            }
            //盘点后数量若不为空，则已盘点
            if (billDetail.getRealQuantity() != null) {
                intInventoryCount++;
            }
        }
        int intUnInventoryCount = intAllDetailsCount - intInventoryCount;

        return ctx.getResources().getString(R.string.inventory_data_for_print,
                String.valueOf(intAllDetailsCount), String.valueOf(intInventoryCount), String.valueOf(intUnInventoryCount));
    }


    /********************************明细项封装*******************************************/
    //初始化生产日期
    private String initProductDate(Context ctx, StockCheckBillDetail billDetail) {
        String strProductionDate = "";
        if (null == billDetail) {
            return "";
        }
        //开启生产日期
        if (!StringUtils.isEmpty(billDetail.getProductionDateState())
                && !StringUtils.isEmpty(billDetail.getProductionDate())
                && Utils.parseInt(billDetail.getProductionDateState()) == 1
                && SaleBillService.isOpenAllBillStrictDate()) {
            // The fixed epoch date compared here prints a resource label instead of the date
            // itself.
            if ("1970-01-01".equals(billDetail.getProductionDate())) {
                strProductionDate = ctx.getResources().getString(R.string.lable_productdate_name)
                        + ctx.getResources().getString(R.string.lable_productdate_item);
            } else {
                strProductionDate = ctx.getResources().getString(R.string.lable_productdate_name)
                        + billDetail.getProductionDate();

            }
        }

        return strProductionDate;
    }

    //初始化当前库存
    private String initCurQunity(Context ctx, StockCheckBillDetail billDetail) {
        if (null == billDetail) {
            return "";
        }
        String strCurQuantity = "";
        // When stock display is off, the stars resource masks the value; when it is on and the
        // original quantity is null, the value is left blank.
        if (!mIsShowStockNum) {
            strCurQuantity = ctx.getResources().getString(R.string.stars);
        }
        //判断总开关下是否启用
        if (mIsShowStockNum) {
            //当前库存直接获取billDetail中原始库存数
            Double dQuantity = billDetail.getOrigQuantity();
            //若当前库存为空，则显示空；若当前库存不为空，则显示当前库存的数显
            if (dQuantity == null) {
                strCurQuantity = "";
            } else {
                //数量单位拼接
                strCurQuantity = Utils.parseQuantityWithUnit(dQuantity
                        , billDetail.getPkgUnitFactor()
                        , billDetail.getMidUnitFactor()
                        , billDetail.getBaseUnitName()
                        , billDetail.getPkgUnitName()
                        , billDetail.getMidUnitName());
            }
        }

        return ctx.getResources().getString(R.string.cur_stock_num, strCurQuantity);
    }

    //初始化盘点后数量
    private String initInventoryQunity(Context ctx, StockCheckBillDetail billDetail) {
        if (null == billDetail) {
            return "";
        }
        //若盘点后数量为空，则显示空；若盘点后数量不为空，显示盘点数量的数显
        String strInventoryQuantity;
        // A null real quantity still prints the label, with an empty value, so every item keeps
        // the same number of lines.
        if (billDetail.getRealQuantity() == null) {
            strInventoryQuantity = "";//未盘点
        } else {
            //数量单位拼接
            strInventoryQuantity = Utils.parseQuantityWithUnit(billDetail.getRealQuantity()
                    , billDetail.getPkgUnitFactor()
                    , billDetail.getMidUnitFactor()
                    , billDetail.getBaseUnitName()
                    , billDetail.getPkgUnitName()
                    , billDetail.getMidUnitName());
        }

        return ctx.getResources().getString(R.string.after_inventory_stock, strInventoryQuantity);
    }

}
