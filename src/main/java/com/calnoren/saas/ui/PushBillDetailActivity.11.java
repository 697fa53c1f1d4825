package com.calnoren.saas.ui;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity
        implements View.OnClickListener, PushBillContract.View {
    private AlertDialog alertDialog;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    TextView tvSelectck;
    private List<SaleBillDetail> listSaleBillDetails;
    private int billType = Constants.BillType.PUSH.getValue();

    /**
     * Reads the quantity and price inputs from the add-goods dialog, validates them, and builds
     * one sale bill detail for each filled-in row.
     */
    public boolean doAddGood(AddGoodsDialog dialog, Goods goods, int back) {

        // Returns false, with a toast, when a check fails, and then no detail row has been added
        // or stored. back equal to 1 puts the call in pre-order mode: prices are not checked,
        // original price follows the real price, and pre-order bill ids are copied from the goods.
        String maxGoodNumStr = dialog.getEtMaxNum().getText().toString();
        String maxGoodPriceStr = dialog.getEtMaxPrice().getText().toString();
        String minGoodNumStr = dialog.getEtMinNum().getText().toString();
        String minGoodPriceStr = dialog.getEtMinPrice().getText().toString();
        String giveGoodNumStr = dialog.getEtGivedNum().getText().toString();
        String giveGoodsNumStr2 = dialog.getEtGivedNum2().getText().toString();
        String midGoodNumStr = dialog.getEtMidNum().getText().toString();
        String midGoodPriceStr = dialog.getEtMidPrice().getText().toString();
        String midGiveGoodNumStr = dialog.getEtMidgivedNum().getText().toString();
        String midRemarkStr = dialog.getEtMidRemark().getText().toString();
        String midGivegoodsStr = dialog.getEtMidgivedRemark().getText().toString();
        String maxGoodAmountStr = dialog.getEtPkgSubAmount().getText().toString();
        String midGooAmountStr = dialog.getEtMidSubAmount().getText().toString();
        String minGooAmountStr = dialog.getEtBaseSubAmount().getText().toString();
        SaleBillDetail.GoodState goodState = dialog.getGoodState();
        // The warehouse id is kept as text in the tag of tvSelectck. With no tag it stays null,
        // and no row gets a warehouse id.
        String warehouseId = (tvSelectck.getTag() != null) ? tvSelectck.getTag().toString() : null;

        // At least one of the six quantity fields must be filled in. Prices or amounts alone add
        // nothing.
        if (StringUtils.isEmpty(maxGoodNumStr) &&
            StringUtils.isEmpty(minGoodNumStr) &&
            StringUtils.isEmpty(giveGoodNumStr) &&
            StringUtils.isEmpty(giveGoodsNumStr2) &&
            StringUtils.isEmpty(midGoodNumStr) &&
            StringUtils.isEmpty(midGiveGoodNumStr)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        // 判断输入限制
        if (StringUtils.isNotEmpty(maxGoodNumStr)) {
            // A quantity that parses to 0.0 is rejected. A sale quantity also needs its price, and
            // this is what keeps Double.parseDouble at the row builders from getting an empty
            // string.
            if (0.0 == Utils.parseDouble(maxGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(maxGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midGoodNumStr)) {
            if (0.0 == Utils.parseDouble(midGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(midGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(minGoodNumStr)) {
            if (0.0 == Utils.parseDouble(minGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(minGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        // Gift quantities need no price, because gift rows are priced at 0.0 below.
        if (StringUtils.isNotEmpty(giveGoodNumStr)) {
            if (0.0 == Utils.parseDouble(giveGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midGiveGoodNumStr)) {
            if (0.0 == Utils.parseDouble(midGiveGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(giveGoodsNumStr2)) {
            if (0.0 == Utils.parseDouble(giveGoodsNumStr2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        // 获取生产日期字符串
        String productionDateStr = null;
        // Dates are read only when this bill type and the goods' date state call for them.
        // Otherwise productionDateStr stays null on every row.
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String pd = Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString());
            productionDateStr = BillService.getPD_DATEFORMAT(pd);
            // 判断某日期必填
            int productDateState = SaleBillService.getInstance().getProductDateStatus(billType, goods.getProductionDateState());
            // An empty date passes unless the state is 2. A date that is filled in is always
            // checked.
            if (StringUtils.isNotEmpty(productionDateStr) || productDateState == 2) {
                if (!SaleBillService.getInstance().validateInputProductDate(productionDateStr)) {
                    Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Turns the checked eight-digit year-month-day form into the dashed year-month-day
            // form that is stored on the rows.
            productionDateStr = Utils.parseDate(Utils.parseDateFormat(productionDateStr, "yyyyMMdd"), "yyyy-MM-dd");
        }

        // This only ever sets the flag. A dialog that was set to 1 by an earlier call stays in
        // pre-order mode at the check below, even when back is not 1.
        if (back == 1) {
            dialog.setIsBack(1);
        }

        // 预下单数量验证
        if (dialog.getIsBack() == 1) {
            // Sums the sale quantities in base units. For example, 2 packages at factor 12, plus 1
            // middle unit at factor 6, plus 3 base units gives 24 + 6 + 3 = 33. A null factor
            // counts as 1. Gift quantities are not counted, and a total equal to the remaining
            // pre-order quantity is allowed.
            Double quantity = 0.0;
            if (StringUtils.isNotEmpty(maxGoodNumStr)) {
                Double maxNum = Utils.parseDouble(maxGoodNumStr);
                if (goods.getUnitFactor() == null) {
                    quantity += maxNum;
                } else {
                    quantity += maxNum * goods.getUnitFactor();
                }

            }
            if (StringUtils.isNotEmpty(minGoodNumStr)) {
                quantity += Utils.parseDouble(minGoodNumStr);
            }
            if (StringUtils.isNotEmpty(midGoodNumStr)) {
                Double midNum = Utils.parseDouble(midGoodNumStr);
                if (goods.getMidUnitFactor() == null) {
                    quantity += midNum;
                } else {
                    quantity += midNum * goods.getMidUnitFactor();
                }
            }
            if (quantity > dialog.getLeftPreOrderQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // 售价验证
            if (goodState == SaleBillDetail.GoodState.SALE) {
                if (isLowerThanCheapestPrice(goods, "M", midGoodPriceStr)
                        || isLowerThanCheapestPrice(goods, "B", minGoodPriceStr)
                        || isLowerThanCheapestPrice(goods, "P", maxGoodPriceStr)) {
                    // All three price fields are rewritten, not just the one that failed, and
                    // nothing is added. The user has to confirm the dialog again.
                    dialog.getEtMidPrice().setText(getAndCompareCheapestPriceStr(goods, "M", midGoodPriceStr));
                    dialog.getEtMinPrice().setText(getAndCompareCheapestPriceStr(goods, "B", minGoodPriceStr));
                    dialog.getEtMaxPrice().setText(getAndCompareCheapestPriceStr(goods, "P", maxGoodPriceStr));
                    Toast.makeText(this, R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // 最大单位开始添加
        if (StringUtils.isNotEmpty(maxGoodNumStr)) {
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDate(productionDateStr);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setQuantity(Utils.parseDouble(maxGoodNumStr));
            item.setCurrUnitName(goods.getPkgUnitName());
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            // The date-option fields are copied from the goods only when the config is on for this
            // bill type and warehouse. Otherwise they are cleared.
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            // The package row keeps the base-unit price as its temp price, and the base row keeps
            // the package price. Utils.parseDouble is used here because the other unit's price
            // field may be empty.
            item.setTempRealPrice(Utils.parseDouble(minGoodPriceStr));
            item.setPkgWholesale(goods.getPkgWholesale());
            item.setBaseWholesale(goods.getBaseWholesale());
            item.setRealPrice(Double.parseDouble(maxGoodPriceStr));
            // In pre-order mode the original price is set to the real price, so the discount is
            // worked out from two equal prices.
            item.setOrigPrice(dialog.getMaxPriceByGetPrice());
            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setBarcode(goods.getBaseBarcode());
            item.setCurrUnitFactor(goods.getUnitFactor());
            item.setUnitFactor(goods.getUnitFactor());
            item.setRemark(dialog.getMaxRemark().getText().toString());
            item.setBaseBarcode(goods.getBaseBarcode());
            item.setPkgBarcode(goods.getPkgBarcode());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            item.setCurrUnitId(goods.getPkgUnitId());
            item.setSubAmount(Utils.parseDouble(maxGoodAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getPkgList());

            // This must run after the original price is final, because the pre-order override
            // above changes it.
            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            // Rows get a warehouse id only when the tag held non-empty text.
            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            // Each row is appended to the list before it is stored, one row at a time. Rows added
            // before a later failure would stay, but every check that can fail has already run by
            // this point.
            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 中间单位开始添加
        if (StringUtils.isNotEmpty(midGoodNumStr)) {
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setBarcode(goods.getBaseBarcode());
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            item.setProductionDate(productionDateStr);
            item.setRemark(midRemarkStr);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            item.setQuantity(Utils.parseDouble(midGoodNumStr));
            item.setCurrUnitId(goods.getMidUnitId());
            item.setCurrUnitName(goods.getMidUnitName());
            item.setCurrUnitFactor(goods.getMidUnitFactor());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            // The middle row never sets tempRealPrice, the wholesale prices or unitFactor, unlike
            // the package and base rows.
            item.setRealPrice(Double.parseDouble(midGoodPriceStr));
            item.setOrigPrice(dialog.getMidPriceByGetPrice());

            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setSubAmount(Utils.parseDouble(midGooAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getMidList());

            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 最小单位开始添加
        if (StringUtils.isNotEmpty(minGoodNumStr)) {
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDate(productionDateStr);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setQuantity(Utils.parseDouble(minGoodNumStr));
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            item.setTempRealPrice(Utils.parseDouble(maxGoodPriceStr));
            item.setPkgWholesale(goods.getPkgWholesale());
            item.setBaseWholesale(goods.getBaseWholesale());
            item.setBarcode(goods.getBaseBarcode());
            item.setUnitFactor(goods.getUnitFactor());
            item.setRemark(dialog.getMinRemark().getText().toString());
            item.setBaseBarcode(goods.getBaseBarcode());
            item.setPkgBarcode(goods.getPkgBarcode());
            item.setCurrUnitFactor(1.0);// 最小单位系数为1
            item.setCurrUnitName(goods.getBaseUnitName());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            item.setCurrUnitId(goods.getBaseUnitId());
            item.setRealPrice(Double.parseDouble(minGoodPriceStr));
            item.setOrigPrice(dialog.getMinPriceByGetPrice());
            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setSubAmount(Utils.parseDouble(minGooAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getBaseList());

            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 最大单位赠品
        if (StringUtils.isNotEmpty(giveGoodsNumStr2)) {
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setQuantity(Utils.parseDouble(giveGoodsNumStr2));
            giveDetail.setCurrUnitName(goods.getPkgUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            // A gift carries no temp or wholesale price, so nothing it holds is counted as a sale
            // price.
            giveDetail.setTempRealPrice(0.0);
            giveDetail.setPkgWholesale(0.0);
            giveDetail.setBaseWholesale(0.0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setUnitFactor(goods.getUnitFactor());
            giveDetail.setBarcode(goods.getBaseBarcode());
            giveDetail.setRemark(dialog.getGiveRemark2().getText().toString());
            // 条形码
            giveDetail.setBaseBarcode(goods.getBaseBarcode());
            giveDetail.setPkgBarcode(goods.getPkgBarcode());
            // 设置成0，表示是赠品
            giveDetail.setRealPrice(0.0);
            // The original price shows the package wholesale, so the gift's value is still
            // visible. In pre-order mode it drops to the 0.0 real price.
            giveDetail.setOrigPrice(goods.getPkgWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setCurrUnitFactor(goods.getUnitFactor());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setCurrUnitId(goods.getPkgUnitId());
            // Gift rows always have a sub-amount of 0.0.
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getPkgGivedList());
            // Gift rows copy the pre-order ids but never set isBack. Only sale rows set that flag.
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // 中间单位赠品
        if (StringUtils.isNotEmpty(midGiveGoodNumStr)) {
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setCurrUnitName(goods.getPkgUnitName());
            giveDetail.setCurrUnitName(goods.getMidUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            giveDetail.setBarcode(goods.getBaseBarcode());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setQuantity(Utils.parseDouble(midGiveGoodNumStr));
            // 设置成0，表示是赠品
            giveDetail.setRealPrice(0.0);
            // A middle-unit gift uses the middle wholesale as its original price.
            giveDetail.setOrigPrice(goods.getMidWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setRemark(midGivegoodsStr);
            giveDetail.setCurrUnitId(goods.getMidUnitId());
            giveDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getMidGivedList());
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // 最小单位赠品
        if (StringUtils.isNotEmpty(giveGoodNumStr)) {
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setQuantity(Utils.parseDouble(giveGoodNumStr));
            giveDetail.setCurrUnitName(goods.getBaseUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            giveDetail.setTempRealPrice(0.0);
            giveDetail.setRealPrice(0.0);
            // A base gift uses the base wholesale as its original price. In pre-order mode it
            // drops to 0.0.
            giveDetail.setOrigPrice(goods.getBaseWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setPkgWholesale(0.0);
            giveDetail.setBaseWholesale(0.0);
            giveDetail.setBarcode(goods.getBaseBarcode());
            giveDetail.setCurrUnitFactor(1.0);// 最小单位系数为1
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setUnitFactor(goods.getUnitFactor());
            giveDetail.setRemark(dialog.getGiveRemark().getText().toString());
            // 条形码
            giveDetail.setBaseBarcode(goods.getBaseBarcode());
            giveDetail.setPkgBarcode(goods.getPkgBarcode());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setCurrUnitId(goods.getBaseUnitId());
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getBaseGivedList());
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // The pre-order amount is recomputed only in pre-order mode, and it reads the dialog flag,
        // not back.
        if (dialog.getIsBack() == 1) {
            countPreOrderAmount();
        }
        // Totals are recomputed once, after every row from this call is in the list.
        countAmmount();
        alertDialog.dismiss();
        // The bill is saved after the dialog is closed and the amounts are recomputed.
        insertOrReplaceSaleBill();
        // Clearing the search box gets it ready for the next goods lookup.
        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }
}
