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
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsEx;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

/**
 * 推单开单据详情
 */
public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;//搜索框
    TextView tvSelectck;//仓库选择控件
    private List<SaleBillDetail> listSaleBillDetails;
    private AlertDialog alertDialog;
    /**
     * Fixed to the push bill type and passed to every SaleBillService call and setGoodState, so
     * all date and specify-date rules below follow the push bill's settings.
     */
    private int billType = Constants.BillType.PUSH.getValue();


    /**
     * Validates the add-goods dialog, builds one SaleBillDetail for goodNext according to its size
     * code, appends and stores it, then recalculates and saves the bill. Each failed check shows a
     * message and returns false before alertDialog is dismissed, so the dialog stays open for
     * correction. The line's quantity comes from goodNext.getQuanlity(), not from the dialog
     * fields read here.
     */
    public boolean doAddGood(AddGoodsDialog dialog, GoodsEx goodNext, int position) {

        String maxGoodNums = dialog.getEtMaxNum().getText().toString();
        String maxGoodPrices = dialog.getEtMaxPrice().getText().toString();
        String minGoodNums = dialog.getEtMinNum().getText().toString();
        String minGoodPrices = dialog.getEtMinPrice().getText().toString();
        String maxGivedNums = dialog.getEtGivedNum().getText().toString();
        String minGivedNums = dialog.getEtGivedNum2().getText().toString();
        String midGoodNums = dialog.getEtMidNum().getText().toString();
        String midGoodPrices = dialog.getEtMidPrice().getText().toString();
        String midGivedNums = dialog.getEtMidgivedNum().getText().toString();
        String middlePkgRemark = dialog.getEtMidRemark().getText().toString();
        String middlePkgGivedRemark = dialog.getEtMidgivedRemark().getText().toString();
        dialog.getEtPkgSubAmount().getText().toString();
        dialog.getEtMidSubAmount().getText().toString();
        dialog.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = dialog.getGoodState();

        String wareHouseId = null;
        // The warehouse id is kept as the tag of the warehouse selector. With no tag, wareHouseId
        // stays null and reaches Long.valueOf when the line is built.
        Object wareHouseIdObj = tvSelectck.getTag();
        if (wareHouseIdObj != null) {
            wareHouseId = wareHouseIdObj.toString();
        }

        // At least one quantity field, sold or gift, in any of the three units must be filled.
        // Prices alone are not enough.
        if (StringUtils.isEmpty(maxGoodNums) && StringUtils.isEmpty(minGoodNums)&& StringUtils.isEmpty(maxGivedNums) && StringUtils.isEmpty(minGivedNums) &&StringUtils.isEmpty(midGoodNums)
                && StringUtils.isEmpty(midGivedNums)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        // A filled sold quantity must not parse to 0, and it then needs a non-empty price. Only
        // emptiness of the price is checked here, not its value.
        if (StringUtils.isNotEmpty(maxGoodNums)) {
            if (0 == Utils.parseDouble(maxGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(maxGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGoodNums)) {
            if (0 == Utils.parseDouble(midGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(midGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(minGoodNums)) {
            if (0 == Utils.parseDouble(minGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(minGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        // Gift quantities are checked only for zero. They need no price because gift lines are
        // written with price 0.
        if (StringUtils.isNotEmpty(maxGivedNums)) {
            if (0 == Utils.parseDouble(maxGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGivedNums)) {
            if (0 == Utils.parseDouble(midGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(minGivedNums)) {
            if (0 == Utils.parseDouble(minGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String dateFlag = null;

        // Date handling applies only when the bill type and the goods' production date state call
        // for it. Otherwise dateFlag stays null and every line gets no production date.
        if (SaleBillService.getInstance().hasProductDateStatus(billType,
        		goodNext.getProductionDateState())) {
        	// 含有生产日期的
            String productDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString()));
            int productDataStatus = SaleBillService.getInstance().getProductDateStatus(billType,
            		goodNext.getProductionDateState());

            // An entered date is always validated. With status 2 the check also runs when the
            // field is empty.
            if ((StringUtils.isNotEmpty(productDate) || productDataStatus == 2)) {
                if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                    Toast.makeText(this, R.string.msg_inputproductdate_error,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // The validated yyyyMMdd value is reformatted to yyyy-MM-dd before it is stored on the
            // line.
            dateFlag = Utils.parseDate(
                    Utils.parseDateFormat(productDate, "yyyyMMdd"),
                    "yyyy-MM-dd");
        }

        // 判断出数
        double totalNums = 0;
       // The flag is set to 1 just before it is read, so the quantity check below, each line's
       // isBack and countPreOrderAmount all follow this value.
       dialog.setIsBack(1);
        if (dialog.getIsBack() == 1) {// 是不是出数
            if (StringUtils.isNotEmpty(maxGoodNums)) {
            	
                // Quantities in every unit are converted to the small unit before they are
                // compared with the remaining pre-order quantity. For example, 2 large at unit
                // factor 12, plus 3 middle at factor 4, plus 5 small gives 24 + 12 + 5 = 41. A
                // null factor counts the unit as 1.
                double num = Utils.parseDouble(maxGoodNums);
                if (goodNext.getUnitFactor()==null) {
    				totalNums += num;
    			}else {
    				totalNums += num * goodNext.getUnitFactor();
    			}
            }
            
            if (StringUtils.isNotEmpty(minGoodNums)) {
                totalNums += Utils.parseDouble(minGoodNums);
            }

            if (StringUtils.isNotEmpty(midGoodNums)) {
                double num = Utils.parseDouble(midGoodNums);
                if (goodNext.getMidUnitFactor()==null) {
    				totalNums += num;
    			}else {
    				totalNums +=  num * goodNext.getMidUnitFactor();
    			}
            }

            // The line is refused if it would take more than is left on the pre-order.
            if (totalNums > dialog.getLeftPreOrderQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The size codes are exclusive, so at most one of the following blocks builds a line. 2 is
        // the large package, 1 the middle, 0 the small, 5 the large gift, 4 the middle gift and 3
        // the small gift.
        if (goodNext.getSize() == 2) {
            // 大包装
            SaleBillDetail saleBillDetail = new SaleBillDetail();
            saleBillDetail.setGoodState(goodState.getValue(), billType);
            saleBillDetail.setProductionDate(dateFlag);

            saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
            saleBillDetail.setGoodsId(goodNext.getId());
            saleBillDetail.setGoodsName(goodNext.getName());

            saleBillDetail.setQuantity(goodNext.getQuanlity());

            saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());

            saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
            saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

            // Parsed with Double.parseDouble, which throws on an empty string instead of returning
            // a default as Utils.parseDouble does.
            saleBillDetail.setRealPrice(Double.parseDouble(maxGoodPrices));

            saleBillDetail.setTempRealPrice(Utils.parseDouble(minGoodPrices));

            saleBillDetail.setPkgWholesale(goodNext.getPkgWholesale());

            saleBillDetail.setBaseWholesale(goodNext.getBaseWholesale());

            // When specify-date is not shown for this bill type and warehouse, the three fields
            // are cleared instead of being copied from the goods.
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(
                    billType, getWarehouseId())) {
                // 开启指定日期时
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext
                        .getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }

            // Reference setting 1 takes the original price as the base for discount. Any other
            // value takes the wholesale price. Every branch below applies the same choice for its
            // own unit.
            if (AppCache.getInstance().getCompanyConfig()
                    .getVariablePriceReference() == 1) {
                saleBillDetail.setOrigPrice(goodNext.getPkgOrigPrice());
            } else {
                saleBillDetail.setOrigPrice(goodNext.getPkgWholesale());
            }

            saleBillDetail.setBarcode(goodNext.getBaseBarcode());
            // For a large-package line the current factor is the package's unit factor, which
            // converts its quantity to small units.
            saleBillDetail.setCurrUnitFactor(goodNext.getUnitFactor());
            saleBillDetail.setUnitFactor(goodNext.getUnitFactor());

            saleBillDetail.setRemark(dialog.getMaxRemark().getText().toString());

            saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
            saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());

            saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
            saleBillDetail.setIsBack(dialog.getIsBack());
            saleBillDetail.setCurrUnitId(goodNext.getPkgUnitId());
            // Line amount is quantity times real price. For example, 3 at 12.5 gives 37.5.
            saleBillDetail.setSubAmount(Utils.multiply(
                    saleBillDetail.getQuantity(), saleBillDetail
                            .getRealPrice()));
            saleBillDetail.setCostPrice(goodNext.getCostPrice());

            // The discount is derived from the original price chosen above and the entered real
            // price, so it must be set after both.
            saleBillDetail.setDiscount(CommonService.getDiscount(
                    saleBillDetail.getOrigPrice(),
                    saleBillDetail.getRealPrice()));
            saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext
                    .getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));

            // Every branch adds the line to the list, scrolls to it and then stores it. The line
            // is therefore in memory before the database write.
            listSaleBillDetails.add(saleBillDetail);
            goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
        }
        
        if (goodNext.getSize() == 1) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			saleBillDetail.setGoodsId(goodNext.getId());
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());
			saleBillDetail.setProductionDate(dateFlag);
			saleBillDetail.setIsBack(dialog.getIsBack());//是否退货
			
			saleBillDetail.setRemark(middlePkgRemark);
			
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			
			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
                    billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			saleBillDetail.setCurrUnitId(goodNext.getMidUnitId());
			saleBillDetail.setCurrUnitName(goodNext.getMidUnitName());
			// A middle-unit line carries the goods' middle unit id, name and factor as its current
			// unit.
			saleBillDetail.setCurrUnitFactor(goodNext.getMidUnitFactor());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setRealPrice(Double.parseDouble(midGoodPrices));
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getMidOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getMidWholesale());
			}
			
			saleBillDetail.setSubAmount(Utils.multiply(saleBillDetail.getQuantity(),saleBillDetail.getRealPrice()));
			
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        if (goodNext.getSize() == 0) {
			// 小包装
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);

			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			
			// 商品计量包装
			
			// 计量包
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			// 基础包 包装（小包）
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			// The small line's temporary price is taken from the large-package price field.
			saleBillDetail.setTempRealPrice(Utils.parseDouble(maxGoodPrices));
			
			saleBillDetail.setPkgWholesale(goodNext.getPkgWholesale());
			
			saleBillDetail.setBaseWholesale(goodNext.getBaseWholesale());

			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());
			
			saleBillDetail.setRemark(dialog.getMinRemark().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());
			
			// A small-unit line is already in the base unit, so its current factor is 1.
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setCurrUnitName(goodNext.getBaseUnitName());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setCurrUnitId(goodNext.getBaseUnitId());
			
			saleBillDetail.setRealPrice(Double.parseDouble(minGoodPrices));
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getBaseOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getBaseWholesale());
			}
			saleBillDetail.setIsBack(dialog.getIsBack());
			saleBillDetail.setSubAmount(Utils.multiply(saleBillDetail.getQuantity(),saleBillDetail.getRealPrice()));
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        if (goodNext.getSize() == 5) {
			// 大包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());
			
			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }

			// Gift lines have real price, sub amount and wholesale values of 0. They still get an
			// original price, but no discount is computed for them.
			saleBillDetail.setTempRealPrice(0.0);
			
			saleBillDetail.setPkgWholesale(0.0);
			saleBillDetail.setBaseWholesale(0.0);
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			
			saleBillDetail.setRemark(dialog.getGiveRemark2().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getPkgOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getPkgWholesale());
			}
			
			saleBillDetail.setCurrUnitFactor(goodNext.getUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			saleBillDetail.setCurrUnitId(goodNext.getPkgUnitId());
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        if (goodNext.getSize() == 4) {
			// 中包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			
			saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());
			// This name replaces the one set on the line above, so a middle gift shows the middle
			// unit name.
			saleBillDetail.setCurrUnitName(goodNext.getMidUnitName());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getMidOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getMidWholesale());
			}
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setRemark(middlePkgGivedRemark);
			saleBillDetail.setCurrUnitId(goodNext.getMidUnitId());
			saleBillDetail.setCurrUnitFactor(goodNext.getMidUnitFactor());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        if (goodNext.getSize() == 3) {
			// 小包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setCurrUnitName(goodNext.getBaseUnitName());
			
			// 计量包
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			saleBillDetail.setTempRealPrice(0.0);

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getBaseOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getBaseWholesale());
			}
			
			saleBillDetail.setPkgWholesale(0.0);
			
			saleBillDetail.setBaseWholesale(0.0);

			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			// A small gift is counted in the base unit, so its factor is 1, like the sold small
			// line.
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());

			saleBillDetail.setRemark(dialog.getGiveRemark().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());

			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setCurrUnitId(goodNext.getBaseUnitId());
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // 重新计算所有
        if (dialog.getIsBack() == 1) {
            // Pre-order amounts are recomputed before the bill totals, and both happen before the
            // header is written.
            countPreOrderAmount();
        }
        countAmmount();

        alertDialog.dismiss();
        // 插入数据库中 主单据中
        insertOrReplaceSaleBill();
        // Clearing the search box and reloading the total quantity prepare the screen for the next
        // item.
        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    /**
     * 执行添加商品
     */
    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String currUnitName, String remark, Double realPrice, Double subAmount) {
        // Delegates with no production date and null for the last argument. It reports true
        // whatever the delegate returns.
        doAddGood(salePromotionDetail, goods, quantity, currUnitName, null, remark, realPrice, subAmount, null);
        return true;
    }

    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String currUnitName, String productionDate, String remark, Double realPrice, Double subAmount) {
        // Same as the overload above, but it passes the given production date through.
        doAddGood(salePromotionDetail, goods, quantity, currUnitName, productionDate, remark, realPrice, subAmount, null);
        return true;
    }
}
