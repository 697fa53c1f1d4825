package com.calnoren.saas.ui;
import android.view.View;
import android.widget.TextView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

/**
 * 销售开单
 */
public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View,
        SaleBillContract.IShareView {
    /**
     * Starts at -1 until assigned. It is compared with Constants.BillType values to decide which
     * price checks and pre-order totals apply.
     */
    private int billType = -1;

    /**
     * The tag of this view holds the selected warehouse id as text. Without a tag, new rows get no
     * warehouse.
     */
    TextView tvSelectck;
    /**
     * These are the rows shown on the bill. One accepted dialog adds up to six rows, in this
     * order: package, middle, base, gift package, gift middle, gift base.
     */
    private List<SaleBillDetail> listSaleBillDetails;



    /**
     * 添加订货商品
     */
    public boolean doAddDHGood(AddGoodsDialog dialog, Goods it, int canBack) {
        // Turns one filled add-goods dialog into bill detail rows. Every check runs before any row
        // is built. A false return therefore means nothing was added or saved. A true return means
        // at least one row was appended and saved, and the bill totals were refreshed. canBack of
        // 1 marks goods taken from a pre-order bill.
        printOpLog("添加订货商品->" + it.getName());
        String strPkgNum = dialog.getEtMaxNum().getText().toString();
        String strPkgPrice = dialog.getEtMaxPrice().getText().toString();

        String strBaseNum = dialog.getEtMinNum().getText().toString();
        String strBasePrice = dialog.getEtMinPrice().getText().toString();

        String strGiveBaseNum = dialog.getEtGivedNum().getText().toString();
        String strGivePkgNum = dialog.getEtGivedNum2().getText().toString();

        String strMidNum = dialog.getEtMidNum().getText().toString();

        String strMidPrice = dialog.getEtMidPrice().getText().toString();

        String strGiveMidNum = dialog.getEtMidgivedNum().getText().toString();

        String midRemark = dialog.getEtMidRemark().getText().toString();

        String giveMidRemark = dialog.getEtMidgivedRemark().getText().toString();

        // Line subtotals are taken as typed in the dialog. They are not recomputed from quantity
        // and price here.
        String strPkgSubPrice = dialog.getEtPkgSubAmount().getText().toString();
        String strMidSubPrice =dialog.getEtMidSubAmount().getText().toString();
        String strBaseSubPrice =dialog.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = dialog.getGoodState();
        String warehouseId = null;
        if (tvSelectck.getTag() != null) {
            warehouseId = tvSelectck.getTag().toString();
        }

        // At least one of the six quantity fields must be filled. Prices or remarks on their own
        // are rejected.
        if (StringUtils.isEmpty(strPkgNum) && StringUtils.isEmpty(strBaseNum) && StringUtils.isEmpty(strGiveBaseNum)
                && StringUtils.isEmpty(strGivePkgNum) && StringUtils.isEmpty(strMidNum) && StringUtils.isEmpty(strGiveMidNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }
        // A filled quantity must not parse to zero, and its price field must not be empty. Only
        // emptiness is tested, so a price of "0" passes. The same rule repeats for the middle and
        // base units.
        if(StringUtils.isNotEmpty(strPkgNum)){
            if (0 == Utils.parseDouble(strPkgNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strPkgPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strMidNum)) {
            if (0 == Utils.parseDouble(strMidNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strMidPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if(StringUtils.isNotEmpty(strBaseNum)){
            if (0 == Utils.parseDouble(strBaseNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strBasePrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        // Gift quantities need no price, only a non-zero value.
        if (StringUtils.isNotEmpty(strGiveBaseNum)) {
            if (0 == Utils.parseDouble(strGiveBaseNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strGiveMidNum)) {
            if (0 == Utils.parseDouble(strGiveMidNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strGivePkgNum)) {
            if (0 == Utils.parseDouble(strGivePkgNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        // Stays empty in three cases: the goods need no production date, the bill type has no date
        // status for it, or it is an order bill on a cloud warehouse.
        String pdDate = "";

        if (it.isNeedCheckGoodsDate() && SaleBillService.getInstance().hasProductDateStatus(billType, it.getProductionDateState())
                && !isOrderBillAndCloudWareHouse()) {
            String product_date = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString()));
            // An empty date is accepted only when strict dates are off for all bills. In every
            // other case it goes to the else branch and must pass validation.
            if (!StringUtils.isNotEmpty(product_date)
                    && !SaleBillService.isOpenAllBillStrictDate()) {
                product_date = Utils.parseDate(Utils.parseDateFormat(product_date, "yyyyMMdd"), "yyyy-MM-dd");
                pdDate = product_date;
            } else {
                // A filled date, or any date under strict mode, must be valid and not later than
                // today.
                if (!SaleBillService.getInstance().validateInputProductDate(product_date)) {
                    showToast(R.string.msg_inputproductdate_error);
                    return false;
                }

                //是否超过当前时间
                if (SaleBillService.getInstance().validateInputProductIsAfterToday(product_date)) {
                    showToast(R.string.msg_inputproductdate_error2);
                    return false;
                }

                // Stored in dashed form: the eight-digit yyyyMMdd input becomes yyyy-MM-dd.
                product_date = Utils.parseDate(Utils.parseDateFormat(product_date, "yyyyMMdd"), "yyyy-MM-dd");
                pdDate = product_date;
            }
        }
        //canBack==1 来自前置订货单
        if (canBack == 1) {
            dialog.setIsBack(1);
        }


        // Sums only sold quantities, in base units; gift quantities are not counted. Example: 2
        // packages with factor 12, 3 middle units with factor 6 and 5 base units give 24 + 18 + 5
        // = 47. A null factor counts the unit as 1.
        Double preOrderBillTotalNum = 0.0;// 前置订货单数量(基本单位)
        if (dialog.getIsBack() == 1) {
            //计算有前置订货单的数量
            if (StringUtils.isNotEmpty(strPkgNum)) {
                Double strPkgNumD = Utils.parseDouble(strPkgNum);
                if (it.getUnitFactor() == null) {
                    preOrderBillTotalNum += strPkgNumD;
                } else {
                    preOrderBillTotalNum += strPkgNumD * it.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(strBaseNum)) {
                preOrderBillTotalNum += Utils.parseDouble(strBaseNum);
            }
            if (StringUtils.isNotEmpty(strMidNum)) {
                Double strMidNumD = Utils.parseDouble(strMidNum);
                if (it.getMidUnitFactor() == null) {
                    preOrderBillTotalNum += strMidNumD;
                } else {
                    preOrderBillTotalNum += strMidNumD * it.getMidUnitFactor();
                }
            }
            // A total equal to the remaining pre-order quantity is allowed. Only exceeding it is
            // rejected.
            if (preOrderBillTotalNum > dialog.getLeftPreOrderQuantity()) {
                showToast(R.string.msg_preorderstock_error);
                return false;
            }
        } else if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
                && (goodState == SaleBillDetail.GoodState.SALE)) {
            boolean isLowPtg = false;
            if(isLowerThanCheapestPrice(it, "M", strMidPrice)
                    || isLowerThanCheapestPrice(it, "B", strBasePrice)
                    || isLowerThanCheapestPrice(it, "P", strPkgPrice)) {
                isLowPtg = true;
            }

            // All three price fields are rewritten with the compared price and false is returned.
            // The user sees the corrected prices and must confirm again.
            if (isLowPtg) {
                dialog.getEtMidPrice().setText(getAndCompareCheapestPriceStr(it, "M",  strMidPrice));
                dialog.getEtMinPrice().setText(getAndCompareCheapestPriceStr(it, "B",  strBasePrice));
                dialog.getEtMaxPrice().setText(getAndCompareCheapestPriceStr(it, "P",  strPkgPrice));
                showToast(R.string.msg_validate_cheapest_price);
                return false;
            }
        }
        /*********************************************************
         * 开始真的添加商品数据
         *********************************************************/
        SaleBillDetail bd;

        // From here on rows are written. Each branch builds one row, appends it to the list and
        // saves it. It then records material usage with that unit's factor to base units.
        if (StringUtils.isNotEmpty(strPkgNum)) {
            bd = new SaleBillDetail();//整装
            bd.setCurrUnitId(it.getPkgUnitId());
            bd.setCurrUnitName(it.getPkgUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strPkgNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }
            bd.setTempRealPrice(Utils.parseDouble(strBasePrice));
            bd.setPkgWholesale(it.getPkgWholesale());
            bd.setBaseWholesale(it.getBaseWholesale());
            // strPkgPrice is non-empty here, because the earlier check rejects a package quantity
            // without a price.
            bd.setRealPrice(Double.parseDouble(strPkgPrice));
            // origPrice is the price looked up by the dialog. For pre-order goods it is
            // overwritten with the entered price, so the discount below compares equal values.
            bd.setOrigPrice(dialog.getMaxPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setBarcode(it.getBaseBarcode());
            bd.setCurrUnitFactor(it.getUnitFactor());
            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getMaxRemark().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());
            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setSubAmount(Utils.parseDouble(strPkgSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getPkgList());
            // Computed after origPrice is final, so the pre-order override is reflected in the
            // discount.
            Double dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            // Long.valueOf expects a numeric tag. An empty tag leaves the row's warehouse unset.
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            // The package quantity is passed with the package factor so material usage is counted
            // in base units.
            createMaterialSaleBillDetail(it, Utils.parseDouble(strPkgNum), it.getUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strMidNum)) {
            bd = new SaleBillDetail();//中包
            bd.setCurrUnitId(it.getMidUnitId());
            bd.setCurrUnitName(it.getMidUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());

            bd.setBarcode(it.getBaseBarcode());
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setProductionDate(pdDate);
            bd.setRemark(midRemark);

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setQuantity(Utils.parseDouble(strMidNum));
            bd.setCurrUnitFactor(it.getMidUnitFactor());

            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setRealPrice(Double.parseDouble(strMidPrice));
            bd.setOrigPrice(dialog.getMidPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setSubAmount(Utils.parseDouble(strMidSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getMidList());
            Double dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strMidNum), it.getMidUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strBaseNum)) { // 基本
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getBaseUnitId());
            bd.setCurrUnitName(it.getBaseUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strBaseNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setTempRealPrice(Utils.parseDouble(strPkgPrice));
            bd.setPkgWholesale(it.getPkgWholesale());
            bd.setBaseWholesale(it.getBaseWholesale());
            bd.setBarcode(it.getBaseBarcode());

            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getMinRemark().getText().toString());

            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            // Base rows use factor 1, since their quantity is already in base units.
            bd.setCurrUnitFactor(1d);
            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setRealPrice(Double.parseDouble(strBasePrice));
            bd.setOrigPrice(dialog.getMinPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setSubAmount(Utils.parseDouble(strBaseSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getBaseList());
            Double dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strBaseNum), 1d, false);
        }

        if (StringUtils.isNotEmpty(strGivePkgNum)) {

            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getPkgUnitId());
            bd.setCurrUnitName(it.getPkgUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strGivePkgNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            // Gift rows carry a zero price, zero subtotal and zero wholesale prices. origPrice
            // keeps the wholesale price for reference, or 0 for pre-order goods.
            bd.setTempRealPrice(0d);
            bd.setPkgWholesale(0d);
            bd.setBaseWholesale(0d);

            bd.setUnitFactor(it.getUnitFactor());
            bd.setBarcode(it.getBaseBarcode());
            bd.setRemark(dialog.getGiveRemark2().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            //赠品
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getPkgWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setCurrUnitFactor(it.getUnitFactor());
            bd.setCurrUnitFactorName(it.getUnitFactorName());
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getPkgGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGivePkgNum), it.getUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strGiveMidNum)) {
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getMidUnitId());
            bd.setCurrUnitName(it.getMidUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setBarcode(it.getBaseBarcode());

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setQuantity(Utils.parseDouble(strGiveMidNum));

            //赠品
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getMidWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setRemark(giveMidRemark);
            bd.setCurrUnitFactor(it.getMidUnitFactor());
            bd.setCurrUnitFactorName(it.getUnitFactorName());
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getMidGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGiveMidNum), it.getMidUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strGiveBaseNum)) {
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getBaseUnitId());
            bd.setCurrUnitName(it.getBaseUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strGiveBaseNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setTempRealPrice(0d);
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getBaseWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setPkgWholesale(0d);
            bd.setBaseWholesale(0d);

            bd.setBarcode(it.getBaseBarcode());

            bd.setCurrUnitFactor(1d);
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getGiveRemark().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            bd.setCurrUnitFactorName(it.getUnitFactorName());
            //赠品
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getBaseGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGiveBaseNum), 1d, false);
        }


        // Runs after all rows are added. The pre-order amount is recounted only for pre-order
        // goods on normal or order bills. Bill totals are then recomputed before the bill is
        // saved, and the quantity total is reloaded last.
        scrollToBottom();
        if (dialog.getIsBack() == 1 &&
                (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {//有前置订货单的情况下
            countPreOrderAmount();
        }
        countAmmount();// 统计金额
        insertOrReplaceSaleBill();
        clearSearchInput();
        doLoadTotalquantity();// 统计总数量
        return true;
    }

}
