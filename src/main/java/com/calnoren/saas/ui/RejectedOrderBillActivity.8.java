package com.calnoren.saas.ui;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.blankj.utilcode.util.SpanUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ClickLineSpan;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for editing a rejected-order bill. Every detail row it builds is tagged with the
 * REJECTED_ORDER bill type held in billType.
 */
public class RejectedOrderBillActivity extends BaseActivity implements
	View.OnClickListener, RejectOrderBillContract.View {
	
	@BindView(R.id.et_goods_search)
	EditText                     goodsSearch;
	LinearLayout headerFirstRow;
	TextView tvNoBackAmount;
	TextView tvSelectck;
	private int billType = Constants.BillType.REJECTED_ORDER.getValue();
	private GoodsDao goodsDao;

	private SaleBill saleBill;
	private SaleBillDao saleBillDao;
	private List<SaleBillDetail> listSaleBillDetails;
	/**
	 * Shows the outstanding loan amount as a tappable link. A tap checks the loan-bill view right
	 * first, then opens the bill summary for this consumer from a fixed start date up to today.
	 */
	private void updateLoanLeftAmount(double value) {
		
		SpanUtils spanUtils = new SpanUtils();
		spanUtils.append(getString(R.string.lable_loan_left,
			NumberUtils.formatMin2WithSeparator(value)))
			.setClickSpan(new ClickLineSpan(this) {
				
				@Override
				public void onClick(@NonNull View widget) {
					
					if(!RightManger.getInstance().hasViewRight(Constants.BillType.LOAN_BILL.getValue())){
						RejectedOrderBillActivity.this.showToast(R.string.tip_no_right_loan_bill);
						return;
					}
					
					BillSummaryActivity
						.openFromLoanLeft(RejectedOrderBillActivity.this,
							RejectedOrderBillActivity.this.getConsumerId(), "2020-08-01",
							DateUtils.parseDate(new Date(), "yyyy-MM-dd"));
				}
			});
		
		
		// An empty span hides only the amount view. The header row keeps whatever visibility it
		// already had.
		SpannableStringBuilder sp = spanUtils.create();
		if(sp.length()>0){
			headerFirstRow.setVisibility(View.VISIBLE);
			tvNoBackAmount.setVisibility(View.VISIBLE);
			tvNoBackAmount.setText(sp);
			// The click span only receives taps once LinkMovementMethod is set. A transparent
			// highlight stops the tapped text from being painted.
			tvNoBackAmount.setMovementMethod(LinkMovementMethod.getInstance());
			tvNoBackAmount.setHighlightColor(Color.TRANSPARENT);
		}else {
			tvNoBackAmount.setVisibility(View.GONE);
		}

	}
	/**
	 * True only when the bill in memory is a draft but the stored state for its lid is higher,
	 * meaning the bill moved past draft elsewhere. A null bill, lid or state gives false without
	 * touching the database.
	 */
	private boolean isBillStateError() {
		if (saleBill != null && saleBill.getLid() != null && saleBill.getState() != null
			&& saleBill.getState() == Constants.BillState.DRAFT.getValue()
			&& saleBillDao.getSateByLid(saleBill.getLid()) > saleBill.getState()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Null or empty strings become null quantities, so that unit counts as not filled. Non-numeric
	 * text throws NumberFormatException from parseDouble.
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail saleBillDetail,String num, String midNum, String baseNum) {
		Double pkgNum = null, midNum_ = null, baseNum_ = null;
		if (!StringUtils.isEmpty(num)) {
			pkgNum = Double.parseDouble(num);
		}
		
		if (!StringUtils.isEmpty(midNum)) {
			midNum_ = Double.parseDouble(midNum);
		}
		
		if (!StringUtils.isEmpty(baseNum)) {
			baseNum_ = Double.parseDouble(baseNum);
		}
		changeGoodsToSaleBillDetail(goods, saleBillDetail, pkgNum, midNum_, baseNum_);
	}
	/**
	 * Copies the discount rate and guide price of the unit matching currUnitId, but only if that
	 * unit's quantity is non-null. With no match or a null quantity, both fields are left as they
	 * were. If two unit ids are equal, the later check wins, so base overrides mid and mid
	 * overrides pkg.
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail saleBillDetail,Double pkgNum, Double midNum, Double baseNum) {
		Double pkgDiscount = goods.getPkgDiscount();
		Double midDiscount = goods.getMidDiscount();
		Double baseDiscount = goods.getBaseDiscount();
		Double pkgGuidePrice = goods.getPkgGuidePrice();
		Double midGuidePrice = goods.getMidGuidePrice();
		Double baseGuidePrice = goods.getBaseGuidePrice();
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getPkgUnitId())) {
			if (pkgNum != null) {
				saleBillDetail.setPriceDiscountRate(pkgDiscount);
				saleBillDetail.setGuidePrice(pkgGuidePrice);
			}
		}
		
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getMidUnitId())) {
			if (midNum != null) {
				saleBillDetail.setPriceDiscountRate(midDiscount);
				saleBillDetail.setGuidePrice(midGuidePrice);
			}
		}
		
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getBaseUnitId())) {
			if (baseNum != null) {
				saleBillDetail.setPriceDiscountRate(baseDiscount);
				saleBillDetail.setGuidePrice(baseGuidePrice);
			}
		}
	}
	/**
	 * Adds one detail row per non-null quantity, in the order pkg, mid, base, then the gift rows
	 * pkg, mid, base. Up to six rows per call. A zero quantity still creates a row, since only
	 * null is skipped. Always returns true.
	 */
	public boolean doAddGoodNew(Goods goods) {
		Double pkgNum = goods.getPkgQuantity();
		Double baseNum = goods.getBaseQuantity();
		Double midNum = goods.getMidQuantity();
		Double pkgMoney = goods.getPkgRealPrice();
		Double midMoney = goods.getMidRealPrice();
		Double baseMoney = goods.getBaseRealPrice();
		Double baseGivenum = goods.getBaseGiveQuantity();
		Double midGivenum = goods.getMidGiveQuantity();
		Double pkgGivenum = goods.getPkgGiveQuantity();
		
		// Subtotal per unit is quantity times real price, e.g. 3 × 12.5 = 37.5.
		Double pkgAmount = Utils.multiply(pkgNum, pkgMoney);
		Double midAmount = Utils.multiply(midNum, midMoney);
		Double baseAmount = Utils.multiply(baseNum, baseMoney);
		SaleBillDetail.GoodState goodState = goods.isBack() ? SaleBillDetail.GoodState.REJECT : SaleBillDetail.GoodState.SALE;
		String warehouseId = null;
		// The chosen warehouse id is carried in the view tag. A non-numeric tag makes Long.valueOf
		// throw when the rows are built.
		if(tvSelectck.getTag()!=null){
			warehouseId = tvSelectck.getTag().toString();
		}
		List<GoodsTasteDetail> pkgGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> midGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> baseGoodsTasteList = new ArrayList<>();
		// Sale rows take their taste split from getSpecifGoods. Gift rows take theirs from
		// getSpecifGoodsGive.
		updateGoodsTasteDetail(goods.getSpecifGoods(), pkgGoodsTasteList, midGoodsTasteList, baseGoodsTasteList);
		List<GoodsTasteDetail> baseGivenumGoodsTasteList = new ArrayList<>();//按赠品规格查询
		List<GoodsTasteDetail> midGivenumGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> pkgGivenumGoodsTasteList = new ArrayList<>();
		updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGivenumGoodsTasteList, midGivenumGoodsTasteList, baseGivenumGoodsTasteList);
		//批号
		String productionDate = null;
		boolean showProductDate = SaleBillService.getInstance().hasProductDateStatus(billType,
				goods.getProductionDateState());
		// The no-production-date label maps to the epoch date. Any other display date is read as
		// yyyyMMdd and stored as yyyy-MM-dd. With dates hidden for this bill type, productionDate
		// stays null.
		if (showProductDate
				&& StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
			productionDate = goods
					.getDisPlayProductDate().equals("无生产日期") ? "1970-01-01" : Utils
			.parseDate(Utils.parseDateFormat(goods
			.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd");
		}
		// Local copy of the goods. It supplies the reference price when the company does not use
		// variable price reference. If it is missing, origPrice stays unset on every row.
		Goods goodsdb = goodsDao.getGoodsById(String.valueOf(goods.getId()));
		if (pkgNum != null) { // 填写了包装单位数量
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getPkgUnitId());
			saleBillDetail.setCurrUnitName(goods.getPkgUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(pkgNum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(pkgMoney);
			
			// The pkg row keeps the base real price as its temp price, and the base row keeps the
			// pkg real price. Each row holds the other unit's price.
			saleBillDetail.setTempRealPrice(baseMoney);
			saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
			saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
			// Config value 1 takes the reference price from the goods passed in. Any other value
			// takes the stored wholesale price of the same unit.
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getPkgOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getPkgWholesale());
				}
			}
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setCurrUnitFactor(goods.getUnitFactor());
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getPkgRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setIsBack(0); // 销售单销售商品
			saleBillDetail.setSubAmount(pkgAmount);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(pkgGoodsTasteList);
			// Discount is derived from reference price against real price. Gift rows never set it.
			Double discount = CommonService.getDiscount(
					saleBillDetail.getOrigPrice(),
					saleBillDetail.getRealPrice());
			saleBillDetail.setDiscount(discount);
			// Rows added here are never linked to a pre-order bill.
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			// The row goes into the in-memory list before it is persisted. Material rows are then
			// built from the same quantity and this unit's factor.
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,pkgNum,goods.getUnitFactor());
			goToButtom();
		}
		if (midNum != null) {
				SaleBillDetail saleBillDetail = new SaleBillDetail();
				saleBillDetail.setCurrUnitId(goods.getMidUnitId());
				saleBillDetail.setCurrUnitName(goods.getMidUnitName());
				// Sale rows pass the sale quantities. Gift rows pass the gift quantities, so
				// pricing fields follow whichever gift units were filled.
				changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
				saleBillDetail.setGoodState(goodState.getValue(), billType);
				saleBillDetail.setProductionDateState(goods.getProductionDateState());
				saleBillDetail.setGoodsId(goods.getId());
				saleBillDetail.setGoodsName(goods.getName());
			
				saleBillDetail.setBarcode(goods.getBaseBarcode());
				saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
				saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
				saleBillDetail.setProductionDate(productionDate);
				saleBillDetail.setIsBack(0);
				saleBillDetail.setRemark(goods.getMidRemark());
				saleBillDetail.setQuantity(midNum);
				saleBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
				saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
				saleBillDetail.setRealPrice(midMoney);
				if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
					saleBillDetail.setOrigPrice(goods.getMidOrigPrice());
				} else {
					if (goodsdb != null) {
						saleBillDetail.setOrigPrice(goodsdb.getMidWholesale());
					}
				}
				saleBillDetail.setSubAmount(midAmount);
				saleBillDetail.setCostPrice(goods.getCostPrice());
				saleBillDetail.setGoodsTasteDetail(midGoodsTasteList);
				Double discount = CommonService.getDiscount(
						saleBillDetail.getOrigPrice(),
						saleBillDetail.getRealPrice());
				saleBillDetail.setDiscount(discount);
				saleBillDetail.setPreOrderBillId(null);
				saleBillDetail.setPreOrderBillDetailId(null);
				saleBillDetail.setPreOrderBillNo(null);
				if (warehouseId!=null&&!warehouseId.equals("")){
					saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
				}
				listSaleBillDetails.add(saleBillDetail);
				insertOrReplaceSaleBillDetail(saleBillDetail);
				createMaterialSaleBillDetail(goods,midNum,goods.getMidUnitFactor());
				goToButtom();
		}
		if (baseNum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
			saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(baseNum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setTempRealPrice(pkgMoney);
			saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
			saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getBaseRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			// The base unit is the counting unit, so its factor is 1. The base material rows use
			// the same 1.0.
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setRealPrice(baseMoney);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getBaseWholesale());
				}
			}
			saleBillDetail.setIsBack(0);
			saleBillDetail.setSubAmount(baseAmount);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(baseGoodsTasteList);
			Double discount = CommonService.getDiscount(
					saleBillDetail.getOrigPrice(),
					saleBillDetail.getRealPrice());
			saleBillDetail.setDiscount(discount);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,baseNum,1.0);
			goToButtom();
		}
		
		// Gift rows carry zero real price, zero subtotal and zero wholesale prices. The reference
		// price is still set, which keeps the gift's list value on the row.
		if (pkgGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getPkgUnitId());
			saleBillDetail.setCurrUnitName(goods.getPkgUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(pkgGivenum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			
			saleBillDetail.setTempRealPrice(0.00);
			saleBillDetail.setPkgWholesale(0.00);
			saleBillDetail.setBaseWholesale(0.00);
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getPkgOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getPkgWholesale());
				}
			}
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setCurrUnitFactor(goods.getUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(pkgGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,pkgGivenum,goods.getUnitFactor());
			goToButtom();
		}
		if (midGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getMidUnitId());
			saleBillDetail.setCurrUnitName(goods.getMidUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setQuantity(midGivenum);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getMidOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getMidWholesale());
				}
			}
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(midGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,midGivenum,goods.getMidUnitFactor());
			goToButtom();
		}
		if (baseGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
			saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(baseGivenum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setTempRealPrice(0.00);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getBaseWholesale());
				}
			}
			saleBillDetail.setPkgWholesale(0.00);
			saleBillDetail.setBaseWholesale(0.00);
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(baseGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,baseGivenum,1.0);
			goToButtom();
		}
		// Totals are recomputed only once all rows are in the list. Then the bill header is saved,
		// the search box is cleared and the quantity total is reloaded.
		countAmmount();
		insertOrReplaceSaleBill();
		goodsSearch.setText("");
		doLoadTotalquantity();
		return true;
	}
	
	/**
	 * Splits specification items into per-unit taste lists. A null list leaves all three lists
	 * untouched. Each item adds one entry to each unit list where its quantity is non-null and
	 * non-zero. num and origNum both start at that quantity.
	 */
	private void updateGoodsTasteDetail(List<Goods> resultList, List<GoodsTasteDetail> pkgGoodsTasteList, List<GoodsTasteDetail> midGoodsTasteList, List<GoodsTasteDetail> baseGoodsTasteList) {
		if (resultList == null) {
			return;
		}

		for (Goods g : resultList) {

			if (g.getPkgQuantity() != null && g.getPkgQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getPkgQuantity());
				goodsTasteDetail.setOrigNum(g.getPkgQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				pkgGoodsTasteList.add(goodsTasteDetail);
			}

			if (g.getMidQuantity() != null && g.getMidQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getMidQuantity());
				goodsTasteDetail.setOrigNum(g.getMidQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				midGoodsTasteList.add(goodsTasteDetail);
			}

			if (g.getBaseQuantity() != null && g.getBaseQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getBaseQuantity());
				goodsTasteDetail.setOrigNum(g.getBaseQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				baseGoodsTasteList.add(goodsTasteDetail);
			}
			
		}
	}
}
