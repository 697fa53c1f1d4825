package com.calnoren.saas.ui;
import android.view.View;
import android.widget.TextView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsEx;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    private GoodsDao goodsDao;

    private int billType = -1;

    private List<SaleBillDetail> listSaleBillDetails;

    TextView tvSelectck;

    /**
     * Validates the add-goods dialog for a pre-order line and, if it passes, appends one
     * SaleBillDetail for goodsEx, saves it with the bill and refreshes totals. Returns false after
     * a toast when any check fails, and nothing is added or saved in that case. The size of
     * goodsEx picks the unit and whether the line is a gift, so each call adds at most one line.
     */
    public boolean doAddDHGood(AddGoodsDialog mAddGoodsDialog, GoodsEx goodsEx, int position) {
        printOpLog("添加订货商品,口味->" + goodsEx.getName());
        String inputMaxNumStr = mAddGoodsDialog.getEtMaxNum().getText().toString();
        String inputMaxPriceStr = mAddGoodsDialog.getEtMaxPrice().getText().toString();
        String inputMinNumStr = mAddGoodsDialog.getEtMinNum().getText().toString();
        String inputMinPriceStr = mAddGoodsDialog.getEtMinPrice().getText().toString();
        String inputMaxGivedNumStr = mAddGoodsDialog.getEtGivedNum().getText().toString();
        String inputMinGivedNumStr = mAddGoodsDialog.getEtGivedNum2().getText().toString();

        String inputMidNumStr = mAddGoodsDialog.getEtMidNum().getText().toString();
        String inputMidpriceSrt = mAddGoodsDialog.getEtMidPrice().getText().toString();
        String inputMidgivedNumSrt = mAddGoodsDialog.getEtMidgivedNum().getText().toString();
        String inputMidRemark = mAddGoodsDialog.getEtMidRemark().getText().toString();

        String inputMidGivedRemark = mAddGoodsDialog.getEtMidgivedRemark().getText().toString();
        SaleBillDetail.GoodState goodState = mAddGoodsDialog.getGoodState();
        String warehouseId = null;
        // The warehouse selector keeps the chosen warehouse id in its tag. Every branch below
        // turns it into a Long for the line.
        if (null != tvSelectck.getTag()) {
            warehouseId = tvSelectck.getTag().toString();
        }

        // At least one of the six quantity fields (sale or gift, in big, mid or small unit) must
        // be filled; prices and remarks alone do not count.
        if (StringUtils.isEmpty(inputMaxNumStr) && StringUtils.isEmpty(inputMinNumStr) && StringUtils.isEmpty(inputMaxGivedNumStr) && StringUtils.isEmpty(inputMinGivedNumStr) && StringUtils.isEmpty(inputMidNumStr) && StringUtils.isEmpty(inputMidgivedNumSrt)) {
            showToast(R.string.msg_input_once);
            return false;
        }
        // A filled sale quantity must not parse to zero and needs its price. Inputs such as "0" or
        // "0.00" are rejected by the exact comparison.
        if (StringUtils.isNotEmpty(inputMaxNumStr)) {
            double givenum = Utils.parseDouble(inputMaxNumStr);
            if (0.00 == givenum) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMaxPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMidNumStr)) {
            double givenum = Utils.parseDouble(inputMidNumStr);
            if (0.00 == givenum) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMidpriceSrt)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMinNumStr)) {
            double givenum1 = Utils.parseDouble(inputMinNumStr);
            if (0.00 == givenum1) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMinPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        // Gift quantities only need to be non-zero. They are saved at price 0, so no price is
        // asked for.
        if (StringUtils.isNotEmpty(inputMaxGivedNumStr)) {
            double aaa = Utils.parseDouble(inputMaxGivedNumStr);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMidgivedNumSrt)) {
            double aaa = Utils.parseDouble(inputMidgivedNumSrt);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMinGivedNumStr)) {
            double aaa = Utils.parseDouble(inputMinGivedNumStr);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String productDateStr = null;
        // 判断是否商品存在生产日期状态
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goodsEx.getProductionDateState())) {
            // The entered date text is normalised to the compact yyyyMMdd form before validation.
            String productDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(mAddGoodsDialog.getEtProductDate().getText().toString()));
            // 生产日期非空或严格校验时，校验输入的生产日期
            if ((StringUtils.isNotEmpty(productDate)
                    || SaleBillService.getInstance().hasStrictProductDateStatus(billType, goodsEx.getProductionDateState()))
                    && !SaleBillService.getInstance().validateInputProductDate(productDate)) {
                showToast(R.string.msg_inputproductdate_error);
                return false;
            }
            // Stored form is yyyy-MM-dd. It stays null for goods without a production-date status.
            productDateStr = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd");
        }
        Double maxPrice = 0.0;
        // The flag set here makes the quota check below run, is copied onto the sale-priced lines,
        // and gates the pre-order recount at the end.
        mAddGoodsDialog.setIsBack(1);
        if (mAddGoodsDialog.getIsBack() == 1) {
            // Despite its name, maxPrice sums quantities in base units. Example: 2 big at factor
            // 12, plus 1 mid at factor 6, plus 3 small gives 24 + 6 + 3 = 33.
            if (StringUtils.isNotEmpty(inputMaxNumStr)) {
                Double a = Utils.parseDouble(inputMaxNumStr);
                // A missing unit factor counts each unit as one base unit.
                if (goodsEx.getUnitFactor() == null) {
                    maxPrice += a;
                } else {
                    maxPrice += a * goodsEx.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(inputMinNumStr)) {
                Double a = Utils.parseDouble(inputMinNumStr);
                maxPrice += a;
            }
            if (StringUtils.isNotEmpty(inputMidNumStr)) {
                Double a = Utils.parseDouble(inputMidNumStr);
                if (goodsEx.getMidUnitFactor() == null) {
                    maxPrice += a;
                } else {
                    maxPrice += a * goodsEx.getMidUnitFactor();
                }
            }

            // The base-unit total may not exceed what is left on the pre-order. Gift quantities
            // are not part of this total.
            if (maxPrice > mAddGoodsDialog.getLeftPreOrderQuantity()) {
                showToast(R.string.msg_preorderstock_error);
                return false;
            }
        }
        Log.d("add Goods other = " + position);
        if (goodsEx != null) {
            Log.d("SaleBillActivity", "add Goods goodsEx = " + goodsEx.getSize());
        }

        goodsDao.getGoodsById(String.valueOf(goodsEx.getId()));

        // 大单位
        if (goodsEx.getSize() == 2) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            // The line quantity comes from goodsEx, not from the dialog text. The dialog fields
            // only feed validation and the quota check.
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());

            // The price check above guarantees this field is non-empty whenever a big-unit
            // quantity was entered.
            sbd.setRealPrice(Double.parseDouble(inputMaxPriceStr));
            sbd.setTempRealPrice(Utils.parseDouble(inputMinPriceStr));
            sbd.setPkgWholesale(goodsEx.getPkgWholesale());
            sbd.setBaseWholesale(goodsEx.getBaseWholesale());
            // Specify-date options are copied only when the config shows them for this bill type
            // and warehouse. Otherwise they are set to null, so the line never carries them while
            // the option is hidden.
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            // The original price starts equal to the entered price. The discount below is
            // therefore computed from two equal prices.
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setCurrUnitFactor(goodsEx.getUnitFactor());
            sbd.setUnitFactor(goodsEx.getUnitFactor());

            sbd.setRemark(mAddGoodsDialog.getMaxRemark().getText().toString());
            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setCurrUnitId(goodsEx.getPkgUnitId());
            // Example: quantity 3 at real price 4.5 gives a subtotal of 13.5.
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            // Sale-priced lines keep the link to the pre-order bill they draw from. Gift lines
            // below clear it.
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            // The line goes into the in-memory list and the local store before the bill header is
            // saved at the end.
            insertOrReplaceSaleBillDetail(sbd);
            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getUnitFactor(), false);

        }


        // 中单位
        if (goodsEx.getSize() == 1) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            sbd.setProductionDate(productDateStr);
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setRemark(inputMidRemark);
            sbd.setQuantity(goodsEx.getQuanlity());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }

            sbd.setCurrUnitId(goodsEx.getMidUnitId());
            sbd.setCurrUnitName(goodsEx.getMidUnitName());
            // The mid unit uses its own id, name and factor, while the factor name stays the one
            // of goodsEx.
            sbd.setCurrUnitFactor(goodsEx.getMidUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());

            sbd.setRealPrice(Double.parseDouble(inputMidpriceSrt));
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getMidUnitFactor(), false);

        }

        // 小单位
        if (goodsEx.getSize() == 0) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else{
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            sbd.setTempRealPrice(Utils.parseDouble(inputMaxPriceStr));
            sbd.setPkgWholesale(goodsEx.getPkgWholesale());
            sbd.setBaseWholesale(goodsEx.getBaseWholesale());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setRemark(mAddGoodsDialog.getMinRemark().getText().toString());

            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());

            // The small unit is the base unit, so its factor is fixed at 1 and the base unit id
            // and name are used.
            sbd.setCurrUnitFactor(1.0);
            sbd.setCurrUnitName(goodsEx.getBaseUnitName());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getBaseUnitId());

            sbd.setRealPrice(Double.parseDouble(inputMinPriceStr));
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), 1.0, false);
        }

        // 大单位赠品
        if (goodsEx.getSize() == 5) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            // Gift lines are never marked with the pre-order flag, so they stay out of the
            // pre-order recount.
            sbd.setIsBack(0);
            sbd.setTempRealPrice(0.0);
            sbd.setPkgWholesale(0.0);
            sbd.setBaseWholesale(0.0);

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setRemark(mAddGoodsDialog.getGiveRemark2().getText().toString());

            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            // Gift lines have zero real, original and wholesale prices and a zero subtotal. Cost
            // price is still recorded.
            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);

            sbd.setCurrUnitFactor(goodsEx.getUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getPkgUnitId());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            // Gifts carry no pre-order bill reference.
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getUnitFactor(), false);

        }

        // 中单位赠品
        if (goodsEx.getSize() == 4) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setIsBack(0);
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());
            sbd.setCurrUnitName(goodsEx.getMidUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }

            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);

            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setRemark(inputMidGivedRemark);
            sbd.setCurrUnitId(goodsEx.getMidUnitId());
            // The mid-unit gift uses the mid unit id and factor, matching the factor passed to the
            // material detail below.
            sbd.setCurrUnitFactor(goodsEx.getMidUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getMidUnitFactor(), false);

        }


        // 小单位赠品
        if (goodsEx.getSize() == 3) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getBaseUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            sbd.setTempRealPrice(0.0);
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            sbd.setIsBack(0);

            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);
            sbd.setPkgWholesale(0.0);
            sbd.setBaseWholesale(0.0);
            sbd.setBarcode(goodsEx.getBaseBarcode());

            // The small-unit gift is in base units, so its current factor is 1.
            sbd.setCurrUnitFactor(1.0);

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setRemark(mAddGoodsDialog.getGiveRemark().getText().toString());
            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getBaseUnitId());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), 1.0, false);
        }


        scrollToBottom();
        // The pre-order amount is only recounted for normal and order bills, and only for lines
        // flagged against a pre-order.
        if (mAddGoodsDialog.getIsBack() == 1 && (billType == Constants.BillType.NORMAL.getValue()||billType == Constants.BillType.ORDER.getValue())) {
            countPreOrderAmount();
        }
        // Totals are recomputed before the bill is saved, so the stored header includes the line
        // just added.
        countAmmount();
        // 保存单据
        insertOrReplaceSaleBill();
        //清理搜索条件
        clearSearchInput();
        // 刷新单据商品总数
        doLoadTotalquantity();
        return true;
    }

    /**
     * Delegates with a null "other" argument and a null trailing argument. It always returns true,
     * whatever the delegate returns.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail mSalePromotionDetail, Goods goods, Double quanlity, String productDate, String maxPrice, Double goodState, Double isBack) {
        doAddGood(mSalePromotionDetail, goods, quanlity, productDate, null, maxPrice, goodState, isBack, null);
        return true;
    }

    /**
     * Delegates with a null trailing argument. It always returns true, whatever the delegate
     * returns.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail mSalePromotionDetail, Goods goods, Double quanlity, String productDate, String other, String maxPrice, Double goodState, Double isBack) {
        doAddGood(mSalePromotionDetail, goods, quanlity, productDate, other, maxPrice, goodState, isBack, null);
        return true;
    }

}
