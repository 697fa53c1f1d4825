package com.calnoren.saas.ui;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import java.util.ArrayList;
import java.util.List;

/**
* 销售单据
* 分为销售订单，销售单，销售退单
*/
public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View,SaleBillContract.IShareView {
	
	private Long defaultPreOrderAccountID; // 系统配置中的默认预付款账户
	private List<SaleBillDetail> listSaleBillDetails; // 单据明细 	
    private SaleBill saleBill; // 单据 	
    private SaleBillContract.PresenterInterface mPresenter;
    private SalePromotionDetailDao salePromotionDetailDao;
    
	@BindView(R.id.tv_xianjin)
	TextView xianjin;
	@BindView(R.id.tv_yh)
	TextView yh;
	@BindView(R.id.tv_qk)
	TextView qk;
	@BindView(R.id.tv_heji)
	TextView heji;
	@BindView(R.id.tv_hh)
	TextView hh;
	@BindView(R.id.navbar_left_btn)
	TextView navbar_left_btn; 
	
	private EditText viewNum2;

	TextView seCustomer;
	TextView tvSelectck; 
	
	
	private SaleBillDetailDao saleBillDetailDao;

	private int billType = -1;
	private int curModifyPosition = -1;

 
	// 如果ID不为空，表示编辑赠品促销明细表中对应的表示
	private void insertOrReplaceSalePromotionDetail(SalePromotionDetail pojo){
		// A bill summary never writes promotion lines to the local database.
		if (isBillSummary()) {
			return;
		}
		// The returned id is written back so the next call replaces the same row instead of adding
		// another.
		Long id = salePromotionDetailDao.insertOrReplace(pojo );
		pojo.setId(id);
	}

 
  
 
	
	private void deleteSaleBillDetail(Long id){
		if (isBillSummary()) {
			return;
		}
		// A line that was never stored has no id, so there is nothing to delete.
		if (id==null) {
			return;
		}
		saleBillDetailDao.deleteByKey(id );
	}
	 
 
	
	
 
	private void updateDetailAttachmentNum(SaleBillDetail detail) {
		// 照片数量为0时，将照片数量置空
		if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum().equals(0)) {
			// Only an exact 0 is cleared here; the pre-upload pass also clears negative counts.
			detail.setDetailAttachmentNum(null);
		}
	}
	
	private void updateDetailHttpParams(SaleBillDetail detail) {
		if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
				&& detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
			if (detail.getQuantity() != null) {
				// Reject lines on sale and order bills always go up with a negative quantity and
				// amount, whatever sign was entered: 3 and -3 both become -3.
				detail.setQuantity(Utils.getAbsDouble(detail.getQuantity()) * (-1));
			}
			if (detail.getSubAmount() != null) {
				detail.setSubAmount(Utils.getAbsDouble(detail.getSubAmount()) * (-1));
			}

		}
		updateTasteDetailHttpParams(detail.getGoodsTasteDetail(),detail);
		updateDetailAttachmentNum(detail);
	}
	
	private void updateTasteDetailHttpParams(List<GoodsTasteDetail> list, SaleBillDetail detail) {
		if (list == null || list.isEmpty()) {
			// An empty taste list is sent as null, not as an empty list.
			detail.setGoodsTasteDetail(null);
			return;
		}
		if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
				&& detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
			for (GoodsTasteDetail taste : list) {
				// Taste quantities follow the sign rule of their line, so a reject line and its
				// tastes stay on the same side of zero.
				taste.setNum(Utils.getAbsDouble(taste.getNum()) * (-1));
				taste.setOrigNum(Utils.getAbsDouble(taste.getOrigNum()) * (-1));

			}
		}		
	}
 
	// 在上传HTTP请求前，对支付信息表种的冗余字段置空
	public void clearValueForHttpPost() {
		// The sum checks read these amounts, so a check run after this call sees them as zero.
		saleBill.setPreOrderAccountId(null);
		saleBill.setPreOrderAmount(null);
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		// 预收账户置空
		{
			saleBill.setPrepayAccountId(null);
			saleBill.setPrepayAmount(null);
			saleBill.setPrepayAccountName(null);
		}
 	
		// 如果存在配送人员ID，但配送人员ID为0，将ID和名称都置空；如果ID不存在，将名称置空
		{

			// An id of 0 means no deliverer was chosen, so the id and the name are both dropped.
			if (saleBill.getDeliverId() != null && saleBill.getDeliverId().equals(Long.valueOf(0))) {
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
			} else if (saleBill.getDeliverId() == null) {
				saleBill.setDeliverName(null);
			}

		}
		// 如果存在仓库ID，但仓库ID为0，将ID和名称都置空；如果ID不存在，将名称置空
		{

			if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(Long.valueOf(0))) {
				saleBill.setWarehouseId(null);
				saleBill.setWarehouseName(null);
			} else if (saleBill.getWarehouseId() == null) {
				saleBill.setWarehouseName(null);
			}

		}
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			// 单品拍照数量不大于0时，单品拍照数量传空值
			for (SaleBillDetail detail : listSaleBillDetails) {
				if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum() <= 0) {
					detail.setDetailAttachmentNum(null);
				}

			}
		}
	}

	
	private void updateTime(SaleBill saleBill) {
		// Work time and submit time share one timestamp, so they never differ.
		String curTime = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
		saleBill.setWorkTime(curTime);
		saleBill.setSubmitTime(curTime);
	}
	
	/**
	 * The three debt checks differ only in which field supplies the amount.
	 */
	private boolean isValidDebtSettle(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, xianjin, true);
	}
	
	private boolean isValidDebt(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, viewNum2, true);
	}
	private boolean isValidDebtSale(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, qk, true);
	}
	
	private void handleGetWorkOperMore(){
		SaleBillService.getInstance().getWorkOperMore(null);

		
	}
	
	private boolean isTotalAccountCorrect() {
		if(saleBill == null) {
			// With no bill loaded there is nothing to compare, so the check passes.
			return true;
		}
		
		boolean isCorrect = false;
		if (billType == Constants.BillType.NORMAL.getValue()) { // 销售单
			isCorrect = isSaleTotalAccountCorrect();
		} else if (billType == Constants.BillType.REJECTED.getValue()) { // 退货单
			isCorrect = isRejectTotalAccountCorrect();
		} else if(billType == Constants.BillType.ORDER.getValue()) {// 预售单
			isCorrect = isSaleOrderTotalAccountCorrect();
		} else {
			// Bill types other than sale, return and order skip the sum check.
			isCorrect = true;
		}
		
		return isCorrect;
	}
	
	// 只有当商品细中有赠品金额时才进行预付款校验
	private boolean isPreOrderCorrect() {
		double freeDetailTotalAmount = 0; // 赠品总金额
		if(listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			for(SaleBillDetail saleBillDetail:listSaleBillDetails) {
				if(saleBillDetail.getSubAmount() == null){
					continue;
				}
				
				// Only lines with isBack equal to 1 count as free goods. Comparing from the
				// constant side keeps a null flag from being unboxed.
				if(Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
					freeDetailTotalAmount+=saleBillDetail.getSubAmount();
				}
			}
		}
		
    	// 如果存在赠品记录
		if (freeDetailTotalAmount > 0) {
			// 但是未设置默认预付款账号，或者默认预付款账号没有使用过该账号，那么则不允许单据打印或者推送
			if (defaultPreOrderAccountID == null || defaultPreOrderAccountID == 0
					|| this.hh.getTag(R.id.PAY_ACCOUNT_ID) == null) { 
				// Free goods need both a default pre-order account and a chosen pay account;
				// without either the bill is refused.
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isSaleOrderTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getPreOrderAmount())),Double.valueOf(accountTotalAmount));
		
		// The tolerance absorbs floating-point noise. A total of 100 passes against a left amount
		// of 30, a discount of 5, a prepay of 15 and a pre-order amount of 50. Cash, bank and
		// other amounts are not counted for order bills.
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}				
	}
	
	private boolean isRejectTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		// Null amounts count as 0, so an unfilled payment field never fails the sum.
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPreOrderAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getCashAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getBankAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getOtherAmount())),Double.valueOf(accountTotalAmount));
		
		
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}				
	}
	
	private boolean isSaleTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPreOrderAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getCashAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getBankAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getOtherAmount())),Double.valueOf(accountTotalAmount));
		
		
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}		
	}
	
	private double getAmountByDouble(Double amount) {
		if(amount == null) {
			return 0;
		} else {
			return amount.doubleValue();
		}
	}
	
	private void onPushOpenCode() {
		ShowQRCodeActivity.open(this,getConsumerId());
	}

	private void onPushBillFaceToFace() {
		if(!Utils.checkNetWork(SaleBillActivity.this)) {
			showToast(R.string.push_no_net_work);
			return;
		}
		if (!checkTastesInCloud()) { // 云端口味信息校验不通过时，不给操作
			return;
		}
		//判断信息完备性
		if(seCustomer.getTag() == null||"0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.no_consumer_error_push);
			return;
		}
		// A warehouse needs both a non-zero tag and visible text.
		if(tvSelectck.getTag() == null||"0".equals(tvSelectck.getTag().toString())||tvSelectck.getText()==null||tvSelectck.getText().length()==0) {
			showToast(R.string.msg_salebill_error2);
			return;
		}

		if(listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			showToast(R.string.msg_salebill_error3);
			return;
		}

		// The push is refused while the left nav button is dimmed below full alpha.
		if(navbar_left_btn.getAlpha()<1.0f){
			showToast(R.string.check_consumer_push);
			return;
		}
		SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
		if(saleBillDetail != null){
			showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
			return;
		}

		// 删除特价商品
		List<Integer> postions = new ArrayList<>();
		for (int i = 0; i < listSaleBillDetails.size(); i++) {
			if(listSaleBillDetails.get(i).isSpecialPrice()){
				postions.add(i);
			}
		}
		// If every line is special-priced, the push is refused rather than leaving an empty bill.
		if (postions.size() == listSaleBillDetails.size()) {
			showToast(R.string.tip_can_not_push_special_price);
			return;
		}
		if (postions.size() > 0) {
			for (Integer p: postions) {
				curModifyPosition = p;
				doDelGood();
			}
		}

		// Return bills skip the minimum-price check.
		if (billType != Constants.BillType.REJECTED.getValue()){
			SaleBillDetail underCheapestPriceBillDetail = BillService.isUnderCheapestPrice(listSaleBillDetails);
			if (underCheapestPriceBillDetail != null){
				String priceUndercheapest = getString(R.string.bill_details_priceUndercheapest, underCheapestPriceBillDetail.getGoodsName());
				showToast(priceUndercheapest);
				
				return;
			}
			
		}
		// 对权限信息进行判断
		if (!RightManger.isButtonRight_discount(billType)&&Utils.moreThanZero(Utils.parseDouble(yh.getText().toString()))) {
			showToast(R.string.msg_bill_nodiscount_right);
			return;
		}
		
		// 对合计金额是否超出上限进行判断
		if(Double.parseDouble(heji.getText().toString())>9999999999.99){
			showToast(R.string.msg_salebill_error6);
			return;
		}		
		
		// 对明细金额之和与总金额之间的数值进行校验
		if(!isTotalAccountCorrect()) {
			showToast(R.string.data_error_please_later);
			return;
		}
		
		if(saleBill.getDiscountAmount() != null) {
			if(!Utils.isValidAmount(saleBill.getDiscountAmount())) {
				showToast("优惠金额不合法");
				return;
			}
		}
		// 去处理推送逻辑
		mPresenter.onPushClick(saleBill, listSaleBillDetails);

	}

	public void save(){
		// Only order bills call save with true.
		if(billType == Constants.BillType.ORDER.getValue()) {
			save(true);
		} else {
			save(false);
		}
	}
}
