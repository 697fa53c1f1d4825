package com.calnoren.saas.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.ArrayList;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    /**
     * Every line this screen creates is tagged with this bill type through setGoodState, and the
     * type is also used for the specify-date check.
     */
    private int billType = Constants.BillType.PUSH.getValue();
    private List<SaleBillDetail> listSaleBillDetails;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    private AlertDialog mCancelBillDialog;

    TextView tvSelectck;
    /**
     * Null or empty means no pre-order stock is known, and every lookup returns null.
     */
    List<OrderGoods> preOrderStockListForBigConsumer = null;

    /**
     * 当前商品预售库存
     * @param goods
     */
    private OrderGoods getGoodsPreOrderStock(Goods goods) {
        OrderGoods ret = null;
        Long preOrderBillDetailId = goods.getPreOrderBillDetailId();
        Long preOrderBillId = goods.getPreOrderBillId();
        Long goodsId = goods.getId();
        // parentState 为 2 时按父商品查找
        if (goods.getParentState() != null && goods.getParentState().equals(2)) {
            goodsId = goods.getParentId();
        }

        if (preOrderBillDetailId == null || goodsId == null || preOrderBillId == null) {
            return ret;
        }
        if (preOrderStockListForBigConsumer == null || preOrderStockListForBigConsumer.size() <= 0) {
            return ret;
        }
        for (OrderGoods ordergood : preOrderStockListForBigConsumer) {
            if (ordergood.getPreOrderBillDetailId().equals(preOrderBillDetailId)
                    && ordergood.getPreOrderBillId().equals(preOrderBillId) &&
                    ordergood.getGoodsId().equals(goodsId)) {
                ret = ordergood;
                break;
            }
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        // Goods picked on another screen are handed back through DataValue.submitGoods. It is set
        // to null after use so a later resume does not add them again.
        if (DataValue.submitGoods != null) {
            for (Goods goods : DataValue.submitGoods) {
                doAddGoodNew(goods);
            }

        }
        DataValue.submitGoods = null;

        // This runs after the picked goods are added, so the cached unapproved details are cleared
        // on every resume.
        initUnApproveDetailS();
    }

    /**
     * 初始化UNAPPROVE_BILLDETAILS
     */
    private void initUnApproveDetailS() {
        clearUnApproveDetailS();
    }

    /**
     * 清空缓存的销售单明细
     */
    private void clearUnApproveDetailS() {
        // Clears the list, then drops the reference. A second call finds null and does nothing.
        if (DataValue.UNAPPROVE_BILLDETAILS != null) {
            DataValue.UNAPPROVE_BILLDETAILS.clear();
            DataValue.UNAPPROVE_BILLDETAILS = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除记录在UNAPPROVE_BILLDETAILS中的数据
        clearUnApproveDetailS();
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (mCancelBillDialog != null && mCancelBillDialog.isShowing()) {
            mCancelBillDialog.dismiss();
        }
    }

    /**
     * Turns one picked Goods into up to six bill lines, always in this order: pkg, mid, base, then
     * pkg give, mid give, base give. Only a null quantity skips a line, so a quantity of 0 still
     * adds one. Returns true in every case that does not throw.
     */
    public boolean doAddGoodNew(Goods goods) {
        Double pkgQuantity = goods.getPkgQuantity();

        Double baseQuantity = goods.getBaseQuantity();

        Double midQuantity = goods.getMidQuantity();

        Double pkgRealPrice = goods.getPkgRealPrice();

        Double midRealPrice = goods.getMidRealPrice();

        Double baseRealPrice = goods.getBaseRealPrice();
        Double baseGiveQuantity = goods.getBaseGiveQuantity();
        Double midGiveQuantity = goods.getMidGiveQuantity();
        Double pkgGiveQuantity = goods.getPkgGiveQuantity();


        // Each unit's subtotal is quantity times real price, e.g. 2 pkg at 30.0 gives 60.0. Give
        // lines never use these and store 0.0 instead.
        Double pkgAmount = Utils.multiply(pkgQuantity, pkgRealPrice);

        Double midAmount = Utils.multiply(midQuantity, midRealPrice);

        Double baseAmount = Utils.multiply(baseQuantity, baseRealPrice);

        SaleBillDetail.GoodState goodSate = goods.isBack() ? SaleBillDetail.GoodState.REJECT : SaleBillDetail.GoodState.SALE;

        // The warehouse comes from the tag on tvSelectck, so that view must be assigned before
        // this runs. A null or empty tag leaves the line's warehouse unset. Any other tag must be
        // numeric text, because Long.valueOf throws otherwise.
        String ck = null;
        if (tvSelectck.getTag() != null) {
            ck = tvSelectck.getTag().toString();
        }

        ArrayList<GoodsTasteDetail> pkg = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> mid = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> base = new ArrayList<GoodsTasteDetail>();

        updateGoodsTasteDetail(goods.getSpecifGoods(), pkg, mid, base);

        ArrayList<GoodsTasteDetail> baseGive = new ArrayList<GoodsTasteDetail>();
        // These are declared base, pkg, mid, but the call below must pass them pkg, mid, base to
        // match the parameter order, or give tastes land on the wrong unit.
        ArrayList<GoodsTasteDetail> pkgGive = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> midGive = new ArrayList<GoodsTasteDetail>();
        updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGive, midGive, baseGive);

        String productionDate = getGoodsProductionDate(goods);

        // Pkg line. Both the factor passed on and the current factor are goods.getUnitFactor().
        if (pkgQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(pkgQuantity);
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(pkgRealPrice);
            // When the specify-date option is off for this bill type and warehouse, the three
            // fields are set to null so the values carried on goods are not stored. Every line
            // below repeats this rule.
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setTempRealPrice(baseRealPrice);
            sbdd.setPkgWholesale(goods.getPkgWholesale());
            sbdd.setBaseWholesale(goods.getBaseWholesale());
            // A reference of 1 takes the original price. Any other value takes the wholesale
            // price. The discount below is then worked out from this price against the real price.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getPkgWholesale());
            }
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setCurrUnitFactor(goods.getUnitFactor());
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getPkgRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setIsBack(0);
            sbdd.setCurrUnitId(goods.getPkgUnitId());
            sbdd.setSubAmount(pkgAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(pkg);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            // Each line is appended to the list, then scrolled to and persisted before the next
            // unit is handled.
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, pkgQuantity, goods.getUnitFactor());
        }
        // Mid line. It uses the mid unit id, name and factor, and the same factor is passed to
        // createMaterialSaleBillDetail.
        if (midQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setProductionDate(productionDate);
            sbdd.setIsBack(0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setRemark(goods.getMidRemark());
            sbdd.setQuantity(midQuantity);
            sbdd.setCurrUnitId(goods.getMidUnitId());
            sbdd.setCurrUnitName(goods.getMidUnitName());
            sbdd.setCurrUnitFactor(goods.getMidUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setRealPrice(midRealPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getMidOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getMidWholesale());
            }
            sbdd.setSubAmount(midAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(mid);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, midQuantity, goods.getMidUnitFactor());
        }
        // Base line. The base unit's current factor is fixed at 1.0, and 1.0 is also the factor
        // passed on.
        if (baseQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(baseQuantity);
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setTempRealPrice(pkgRealPrice);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setPkgWholesale(goods.getPkgWholesale());
            sbdd.setBaseWholesale(goods.getBaseWholesale());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getBaseRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactor(1.0);
            sbdd.setCurrUnitName(goods.getBaseUnitName());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getBaseUnitId());
            sbdd.setRealPrice(baseRealPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getBaseWholesale());
            }
            sbdd.setIsBack(0);
            sbdd.setSubAmount(baseAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(base);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, baseQuantity, 1.0);
        }
        // Give lines are free: real price, subtotal and, for pkg and base, wholesale are 0.0, and
        // no discount is set. The original price is still filled in by the same reference rule.
        if (pkgGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(pkgGiveQuantity);
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setTempRealPrice(0.0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setPkgWholesale(0.0);
            sbdd.setBaseWholesale(0.0);
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setRemark(goods.getGiveRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getPkgWholesale());
            }
            sbdd.setRealPrice(0.0);
            sbdd.setCurrUnitFactor(goods.getUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getPkgUnitId());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(pkgGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, pkgGiveQuantity, goods.getUnitFactor());
        }
        if (midGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setCurrUnitName(goods.getMidUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(0.0);
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setQuantity(midGiveQuantity);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getMidOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getMidWholesale());
            }
            sbdd.setRemark(goods.getGiveRemark());
            sbdd.setCurrUnitId(goods.getMidUnitId());
            sbdd.setCurrUnitFactor(goods.getMidUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(midGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, midGiveQuantity, goods.getMidUnitFactor());
        }
        if (baseGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(baseGiveQuantity);
            sbdd.setCurrUnitName(goods.getBaseUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(0.0);
            sbdd.setTempRealPrice(0.0);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getBaseWholesale());
            }
            sbdd.setPkgWholesale(0.0);
            sbdd.setBaseWholesale(0.0);
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setCurrUnitFactor(1.0);
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getGiveRemark());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getBaseUnitId());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(baseGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, baseGiveQuantity, 1.0);
        }

        // Totals are recomputed only after all lines are added, and before the bill itself is
        // saved, so the saved bill carries totals that include this goods.
        countAmmount();
        insertOrReplaceSaleBill();

        // Clearing the search box after an add lets the next search start empty.
        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }

    /**
     * Splits taste entries into the pkg, mid and base lists by which quantities are set. A single
     * entry can feed all three lists. A null list does nothing, and null entries are skipped.
     */
    private void updateGoodsTasteDetail(List<Goods> lst, List<GoodsTasteDetail> pkg,
                                        List<GoodsTasteDetail> mid, List<GoodsTasteDetail> base) {
        if (lst == null) {
            return;
        }
        GoodsTasteDetail taste;
        for (Goods goods : lst) {
            if (goods == null) {
                continue;
            }
            // Null and zero quantities are both skipped here, unlike doAddGoodNew, where a zero
            // quantity still makes a line.
            if (goods.getPkgQuantity() != null && goods.getPkgQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                // Num and OrigNum start equal, so later edits to the count can be compared with
                // the picked amount.
                taste.setNum(goods.getPkgQuantity());
                taste.setOrigNum(goods.getPkgQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                pkg.add(taste);
            }

            if (goods.getMidQuantity() != null && goods.getMidQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                taste.setNum(goods.getMidQuantity());
                taste.setOrigNum(goods.getMidQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                mid.add(taste);
            }

            if (goods.getBaseQuantity() != null && goods.getBaseQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                taste.setNum(goods.getBaseQuantity());
                taste.setOrigNum(goods.getBaseQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                base.add(taste);
            }

        }
    }


}
