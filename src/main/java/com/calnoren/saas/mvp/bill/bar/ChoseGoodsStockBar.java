/*
 * Shows a goods item's warehouse stock (available, actual and per-production-batch) and flags when
 * the entered quantity is more than that stock. bindWareHouseAndStock must run first: it sets
 * mHasInit, and until then updateChooseGoodDateStock and updateInputStock return early. Both
 * update methods store their input in shared fields and then call checkInputNumIsOk. That method
 * checks the base-unit input against the chosen batch's quantity if one is set, otherwise against
 * the total available quantity, and records the result in mIsOverStock. isOverStock later reads
 * that flag and shows a toast when it is set.
 */
package com.calnoren.saas.mvp.bill.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseBar;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

public class ChoseGoodsStockBar extends BaseBar {

    private View ll_stock;
    private TextView tv_warehouse_stock;
    private TextView tv_stock_tip;

    private View ll_stock_real;
    private TextView tv_warehouse_stock_real;
    private TextView tv_stock_real_tip;

    private View ll_stock_date;
    private TextView tv_warehouse_stock_date;
    private TextView tv_stock_date_tip;


    private Goods mGoods;
    private Long mWareHouseId;
    private int mBillType;
    /**
     * Stays false until bindWareHouseAndStock runs, so updates that arrive before binding are
     * ignored.
     */
    private boolean mHasInit = false;
    /**
     * Entered quantity already converted to the base unit, so it compares directly with stock
     * quantities.
     */
    private double mInputNum;
    /**
     * Result of the most recent checkInputNumIsOk call; reset to false at the start of each check.
     */
    private boolean mIsOverStock = false;
    private boolean mIsCountStockByTaste = false;

    private StockInfo mTotalStock;
    /**
     * Stock of the chosen production batch; when non-null, the over-stock check uses it instead of
     * mTotalStock.
     */
    private StockInfo mDateStock;


    public ChoseGoodsStockBar(Context context) {
        super(context);
    }

    public ChoseGoodsStockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initParams() {
        ll_stock = findViewById(R.id.ll_stock);
        tv_warehouse_stock = findViewById(R.id.tv_warehouse_stock);
        tv_stock_tip = findViewById(R.id.tv_stock_tip);

        ll_stock_real = findViewById(R.id.ll_stock_real);
        tv_warehouse_stock_real = findViewById(R.id.tv_warehouse_stock_real);
        tv_stock_real_tip = findViewById(R.id.tv_stock_real_tip);

        ll_stock_date = findViewById(R.id.ll_stock_date);
        tv_warehouse_stock_date = findViewById(R.id.tv_warehouse_stock_date);
        tv_stock_date_tip = findViewById(R.id.tv_stock_date_tip);
    }


    @SuppressLint("SetTextI18n")
    public void bindWareHouseAndStock(Goods goods, int billType, Long warehouseId, StockInfo totalStock) {
        // Set first so later update calls are processed even if the rest of the binding shows
        // nothing.
        mHasInit = true;
        mGoods = goods;
        mWareHouseId = warehouseId;
        mBillType = billType;

        Warehouse warehouse = CommonService.getInstance().getWarehouse(warehouseId, billType);
        String warehouseName = "";
        // The name gets a trailing space to separate it from the label; an unknown warehouse
        // leaves the prefix empty.
        if (warehouse != null) {
            warehouseName += warehouse.getName() + " ";
        }

        // A null total keeps the previous mTotalStock and label texts.
        if (totalStock != null) {
            mTotalStock = totalStock;
            if (TextUtils.isEmpty(totalStock.getDisplayQuantity())) {
                //库存为空时显示0
                tv_warehouse_stock.setText(warehouseName + "可用库存:" + "0");
                tv_warehouse_stock_real.setText(warehouseName + "实际库存:" + "0");
            } else {
                tv_warehouse_stock.setText(warehouseName + "可用库存:" + totalStock.getAvailableQuantityStr());
                tv_warehouse_stock_real.setText(warehouseName + "实际库存:" + totalStock.getDisplayQuantity());
            }
        }

        // Runs after the texts are set so the masked "***" values replace any real numbers.
        if (SaleBillService.getInstance().isHideStockNum(mWareHouseId)) {
            tv_warehouse_stock.setText(warehouseName + "可用库存:***");
            tv_warehouse_stock_real.setText(warehouseName + "实际库存:***");
        }

        //不统计库存的商品，库存不显示
        if (!SaleBillService.getInstance().isCountStock(goods.getId())) {
            ll_stock_real.setVisibility(View.GONE);
            ll_stock.setVisibility(View.GONE);
        } else if (SaleBillService.isReserveStock(mBillType)) {
            ll_stock_real.setVisibility(View.VISIBLE);
            ll_stock.setVisibility(View.VISIBLE);
        } else {
            ll_stock_real.setVisibility(View.VISIBLE);
            //非预约单类型，皆隐藏可用库存
            ll_stock.setVisibility(View.GONE);
        }

        //按口味统计库存时，不显示批次库存
        if (SaleBillService.getInstance().isCountStockByTaste(goods.getId())) {
            ll_stock_date.setVisibility(View.GONE);
            mIsCountStockByTaste = true;
        } else {
            mIsCountStockByTaste = false;
        }
    }

    public void updateChooseGoodDateStock(StockInfo stock) {
        if (!mHasInit) {
            return;
        }

        // In virtual-date mode any batch is ignored, and the check runs against the total stock.
        if (SaleBillService.isOpenBillVirtualDate()) {
            mDateStock = null;
            checkInputNumIsOk();
            return;
        }

        mDateStock = stock;
        // The check runs before the null test so that clearing the batch (null) switches the check
        // back to total stock.
        checkInputNumIsOk();
        if (stock == null) {
            return;
        }

        String date = stock.getDisplayProductionDate();
        // A stock entry with no production date is treated as the total stock and replaces
        // mTotalStock.
        if (TextUtils.isEmpty(date)) {
            mDateStock = null;
            mTotalStock = stock;
            checkInputNumIsOk();
            return;
        }

        if ("1970-01-01".equals(date) || "19700101".equals(date)) {
            date = "无生产日期";
        }

        String stockInfo = "";
        if (TextUtils.isEmpty(stock.getDisplayQuantity())){
            stockInfo = date + "批次:0" ;
        } else {
            stockInfo = date + "批次:" + stock.getDisplayQuantity();
        }

        // mDateStock is still used by the check when counting by taste; only the batch row stays
        // hidden.
        if (!mIsCountStockByTaste) {
            ll_stock_date.setVisibility(View.VISIBLE);
            tv_warehouse_stock_date.setText(stockInfo);
        }
    }

    public void updateInputStock(double num, String unitId) {
        if (!mHasInit) {
            return;
        }

        if (mGoods == null) {
            return;
        }

        // Converts the entered amount to the base unit using the unit id and the goods' unit and
        // mid-unit factors.
        mInputNum = Utils.toBaseUnitQuantityByUnitId(unitId, num, mGoods.getUnitFactor(), mGoods.getMidUnitFactor());
        checkInputNumIsOk();
    }

    /**
     * 每次都要先全部隐藏
     * 1、隐藏了以后，如果还是OK的，则继续隐藏
     * 2、如果超库存了，显示
     */
    private void checkInputNumIsOk() {
        // Every tip is hidden first, so only the branch that detects an over-stock shows one
        // again.
        tv_stock_tip.setVisibility(View.INVISIBLE);
        tv_stock_real_tip.setVisibility(View.INVISIBLE);
        tv_stock_date_tip.setVisibility(View.INVISIBLE);

        mIsOverStock = false;

        //选择了日期，即选择了生产批次
        if (mDateStock == null) {
            ll_stock_date.setVisibility(View.GONE);
            // A missing total counts as 0, so any positive input is over stock. For example,
            // available 5 and input 6 gives -1, which is over; input 5 gives 0, which is still
            // allowed.
            double totalNum = mTotalStock != null ? mTotalStock.getAvailableQuantity().doubleValue() : 0;
            if (Utils.subtract(totalNum, mInputNum) < 0) {
                tv_stock_tip.setVisibility(View.VISIBLE);
                tv_stock_real_tip.setVisibility(View.VISIBLE);
                mIsOverStock = true;
            }
        } else {
            // A batch is checked against its plain quantity, while the total check uses the
            // available quantity.
            if (Utils.subtract(mDateStock.getQuantity().doubleValue(), mInputNum) < 0) {
                tv_stock_date_tip.setVisibility(View.VISIBLE);
                mIsOverStock = true;
            }
        }
    }

    /**
     * Shows a toast on each call while over stock. The message depends on whether this bill type
     * and the goods' production-date state require a production date.
     */
    public boolean isOverStock() {
        if (mIsOverStock) {
            if (BillService.getInstance().isSaleBillMustInputPD(mBillType, mGoods.getProductionDateState())) {
                ToastUtils.showShort(R.string.msg_costgreement_overproductwarestock);
            } else {
                ToastUtils.showShort(R.string.msg_overstock_addgood);
            }
        }
        return mIsOverStock;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.bill_choose_good_stock_info_bar;
    }
}
