package com.calnoren.saas.ui;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {

	@BindView(R.id.tv_xianjin)
	TextView xianjin;
	TextView seCustomer;
	@BindView(R.id.tv_heji)
	TextView heji;
	@BindView(R.id.tv_yh)
	TextView yh;
	@BindView(R.id.tv_qk)
	TextView qk;
	@BindView(R.id.tv_hh)
	TextView hh;
	@BindView(R.id.xianjing_tv)
	TextView xianjinTv;
	@BindView(R.id.tv_pay2_lable)
	TextView tvPay2Lable;
	@BindView(R.id.tv_pay2_num)
	TextView tvPay2Num;
	@BindView(R.id.et_goods_search)
	EditText goodsSearch;

	TextView tv_all_remark;

	private int billType = -1;

	private Long lidForUpdate; // lid用以准确定位bill是哪一条  -1表示新增
	private String billNo4FirstAdd;
	private Long lid4FirstAdd;

	private SaleBillDao saleBillDao;
	private List<SaleBillDetail> listSaleBillDetails;
	private SaleBillDetailDao saleBillDetailDao;
	private Long defaultAccountID;
	private String defaultAccountType;

	/**
	 * Builds saleBill from the on-screen payments, totals, customer and remark, sets state
	 * umState, and stores it once when it is new.
	 */
	private void insertOrReplaceSaleBill(int umState) {
		Long cid = AppCache.getInstance().getUser().getCid();
		if (AppCache.getInstance().getUser() == null || cid == null) {
			showToast(R.string.msg_failed3);
			return;
		}
		saleBill.setCid(cid);
		Double xjNumDouble = null;
		Double pay2jNumDouble = null;
		Double hhNumDouble = null;

		String pay1Name = null;
		String pay1Type = null;
		Long pay1AccountId = null;
		String pay2Name = null;
		String pay2Type = null;
		Long pay2AccountId = null;
		try {
			// With no account chosen, the default account id and type are written into the tag, so
			// pay1 always falls back to them.
			if (null == xianjin.getTag(R.id.PAY_ACCOUNT_ID)) {
				xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			}

			if (null == xianjin.getTag(R.id.PAY_ACCOUNT_TYPE)) {
				xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			}

			xjNumDouble = Utils.parseDouble(xianjin.getText().toString());
			pay1Name = xianjinTv.getText().toString();
			pay1Type = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
			pay1AccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);
			// The second slot is read only when its view carries an account id; otherwise pay2
			// values stay null, and a non-empty pay2 text below stores null name, amount, type and
			// id.
			if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				pay2jNumDouble = Utils.parseDouble(tvPay2Num.getText().toString());
				pay2Name = tvPay2Lable.getText().toString();
				pay2Type = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
				pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);

			}

			if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				Long hellaId = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
				hhNumDouble = Utils.parseDouble(hh.getText().toString());
				saleBill.setPreOrderAccountId(hellaId);
				saleBill.setPreOrderAmount(hhNumDouble);
			}

		} catch (Exception e) {
			Log.e("PreOrderBillActivity", "error = " + e.getMessage());
		}

		// Every per-type and pay1/pay2 field is cleared before refilling, so a payment slot
		// emptied since the last save leaves no stale account or amount behind.
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		saleBill.setPrepayAccountId(null);
		saleBill.setPrepayAmount(null);

		saleBill.setPay1AccountName(null);
		saleBill.setPay1Amount(null);
		saleBill.setPay1AccountType(null);
		saleBill.setPay1AccountId(null);
		saleBill.setPay2AccountName(null);
		saleBill.setPay2Amount(null);
		saleBill.setPay2AccountType(null);
		saleBill.setPay2AccountId(null);
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
			saleBill.setPay1AccountName(pay1Name);
			saleBill.setPay1Amount(xjNumDouble);
			saleBill.setPay1AccountType(pay1Type);
			saleBill.setPay1AccountId(pay1AccountId);
			if ("c".equals(pay1Type))// 现金
			{
				saleBill.setCashAccountId(pay1AccountId);
				saleBill.setCashAmount(xjNumDouble);
			}

			// 转账
			if ("b".equals(pay1Type)) {
				saleBill.setBankAccountId(pay1AccountId);
				saleBill.setBankAmount(xjNumDouble);
			}

			// 其他
			if ("o".equals(pay1Type)) {
				saleBill.setOtherAccountId(pay1AccountId);
				saleBill.setOtherAmount(xjNumDouble);
			}
			// 预付账款
			if ("pg".equals(pay1Type)) {
				saleBill.setPrepayAccountId(pay1AccountId);
				saleBill.setPrepayAmount(xjNumDouble);
			}

		}
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())) {
			saleBill.setPay2AccountName(pay2Name);
			saleBill.setPay2Amount(pay2jNumDouble);
			saleBill.setPay2AccountType(pay2Type);
			saleBill.setPay2AccountId(pay2AccountId);
			// Pay2 is applied after pay1, so if both slots have the same type, pay2's account and
			// amount overwrite pay1's in that type's field.
			if ("c".equals(pay2Type))// 现金
			{
				saleBill.setCashAccountId(pay2AccountId);
				saleBill.setCashAmount(pay2jNumDouble);
			}

			// 转账
			if ("b".equals(pay2Type)) {
				saleBill.setBankAccountId(pay2AccountId);
				saleBill.setBankAmount(pay2jNumDouble);
			}

			// 其他
			if ("o".equals(pay2Type)) {
				saleBill.setOtherAccountId(pay2AccountId);
				saleBill.setOtherAmount(pay2jNumDouble);
			}
			// 预付账款
			if ("pg".equals(pay2Type)) {
				saleBill.setPrepayAccountId(pay2AccountId);
				saleBill.setPrepayAmount(pay2jNumDouble);
			}

		}

		saleBill.setType(billType);

		setPayAccount();

		// Paid and now-paid get the same sum, e.g. 50 in slot one, 30 in slot two and 20 from the
		// preorder account give 100.
		double nowPaidAmount2 = Utils.addTwoDouble(Utils.addTwoDouble(xjNumDouble, pay2jNumDouble), hhNumDouble);
		saleBill.setPaidAmount(nowPaidAmount2);
		saleBill.setNowPaidAmount(nowPaidAmount2);

		double totalAmount = Utils.parseDouble(heji.getText().toString());
		saleBill.setTotalAmount(totalAmount);
		double discountAmount = Utils.parseDouble(yh.getText().toString());
		saleBill.setDiscountAmount(discountAmount);
		saleBill.setNowDiscountAmount(discountAmount);
		double leftAmount = Utils.parseDouble(qk.getText().toString());
		saleBill.setLeftAmount(leftAmount);
		saleBill.setNowLeftAmount(leftAmount);
		// Without a tag the consumerId set earlier is kept while the name is still taken from the
		// text.
		if (seCustomer.getTag() != null) {
			Long consumerId = Utils.parseLong(seCustomer.getTag().toString());
			saleBill.setConsumerId(consumerId);
		}

		String consumerName = seCustomer.getText().toString();
		saleBill.setConsumerName(consumerName);
		saleBill.setRemark(tv_all_remark.getText().toString());

		// 备注附件，保存状态
		updateRemarkState();

		saleBill.setState(umState);
		// Total minus discount, e.g. 200 - 15 gives 185.
		saleBill.setAfterDiscountAmount(Utils.parseDouble(heji.getText().toString()) - Utils.parseDouble(yh.getText().toString()));

		// 汇总的情况不存
		if (saleBill.getId() == null && !isBillSummary()) {
			saleBillDao.insertOrReplace(saleBill);
		}

	}

	private void insertOrReplaceSaleBillDetail(SaleBillDetail detail) {
		createSaleBill();
		// 新明细关联所属单据的编号和lid
		if (detail.getId() == null) {
			if (lidForUpdate != -1) {
				detail.setBillNo(saleBill.getBillNo());
				detail.setLbillId(saleBill.getLid());
			} else {
				detail.setBillNo(billNo4FirstAdd);
				detail.setLbillId(lid4FirstAdd);
			}
		}
		// Linking still happens for a summary, but nothing is written to the database.
		if (isBillSummary()) {
			return;
		}
		Long id = saleBillDetailDao.insertOrReplace(detail);
		detail.setId(id);
	}

	private void deleteSaleBillDetail(Long id) {
		if (isBillSummary()) {
			return;
		}
		if (id == null) {
			return;
		}
		saleBillDetailDao.deleteByKey(id);
	}

	private void updateDetailHttpParams(SaleBillDetail saleBillDetail) {
		// Taking the absolute value before negating keeps repeated calls stable: 3 and -3 both
		// become -3.
		if (billType == Constants.BillType.NORMAL.getValue() && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) { // 普通退货应为负值
			if (saleBillDetail.getQuantity() != null)
				saleBillDetail.setQuantity(-1 * Utils.getAbsDouble(saleBillDetail.getQuantity()));
			if (saleBillDetail.getSubAmount() != null)
				saleBillDetail.setSubAmount(-1 * Utils.getAbsDouble(saleBillDetail.getSubAmount()));
		}
		// 口味明细
		updateTasteDetailHttpParams(saleBillDetail.getGoodsTasteDetail(), saleBillDetail);

		updateDetailAttachmentNum(saleBillDetail);

	}

	private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail) {
		// A count of 0 becomes null; any other value is kept.
		if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum().equals(0)) {
			saleBillDetail.setDetailAttachmentNum(null);
		}
	}

	/**
	 * 口味明细的提交参数处理，没有口味明细时清空
	 */
	private void updateTasteDetailHttpParams(List<GoodsTasteDetail> details, SaleBillDetail detail) {
		if (details != null && !details.isEmpty()) {
			if (billType == Constants.BillType.NORMAL.getValue() && detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) { // 普通退货应为负值
				for (GoodsTasteDetail tasteDetail : details) {
					tasteDetail.setNum(-1 * Utils.getAbsDouble(tasteDetail.getNum()));
					tasteDetail.setOrigNum(-1 * Utils.getAbsDouble(tasteDetail.getOrigNum()));
				}
			}
		} else {
			detail.setGoodsTasteDetail(null);
		}
	}

	private SaleBill saleBill; // 调用最频繁的单子

	/**
	 * Only the per-type fields are cleared; pay1/pay2 values stay, and the posted payments come
	 * from setAccounts.
	 */
	public void clearValueForHttpPost() {
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		saleBill.setPrepayAccountId(null);
		saleBill.setPrepayAmount(null);
	}

	/**
	 * 校验当前客户的欠款是否有效
	 */
	private boolean isValidDebtSale() {
		return SaleBillService.getInstance().isValidDebt(seCustomer, qk, true);
	}

	/**
	 * Numbers and stores the details, strips fields not to be posted, and posts the preorder bill.
	 * On success it saves the server id and state, may print, and closes.
	 */
	public void save() {
		UMonEventValue("order_goods_bill_commit", 43);// 订货开单提交计数
		if (inputParamsIsNotOk())
			return;
		// Seq runs from 0 in list order. Each detail is written locally before its return
		// quantities are made negative, so the stored row keeps the unsigned values.
		int i = 0;
		for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
			saleBillDetail.setSeq(i++);
			saleBillDetail.setCid(AppCache.getInstance().getUser().getCid());
			// A zero-amount line with no remark gets the default remark.
			if (Utils.isZero(saleBillDetail.getSubAmount())) {
				if (StringUtils.isEmpty(saleBillDetail.getRemark())) {
					saleBillDetail.setRemark(getString(R.string.msg_add_product));
				}
			}
			if (saleBillDetail.getProductionDate() == null) {// 生产日期没选择默认为 "1970-01-01"
				saleBillDetail.setProductionDate("1970-01-01");
			}
			saleBillDetailDao.update(saleBillDetail);
			updateDetailHttpParams(saleBillDetail);
		}
		// 销售明细
		saleBill.setDetails(listSaleBillDetails);
		Api.ACTION action = Api.ACTION.ADDPREORDERBILL;

		// 添加经纬度
		requestLocation();
		clearValueForHttpPost();
		// The preorder account and amount are held aside and removed from the posted bill. They
		// are put back only after a success that returns an id.
		Long hellaId = saleBill.getPreOrderAccountId();
		Double hhNumDouble = saleBill.getPreOrderAmount();
		saleBill.setPreOrderAccountId(null);
		saleBill.setPreOrderAmount(null);

		String now = Utils.getTodayDateTimeStr();
		saleBill.setWorkTime(now);
		saleBill.setSubmitTime(now);
		// 设置支付账户信息到订单
		saleBill.setAccounts(getPayAccount());
		// Posting stops here when the service reports a missing account id. The per-type and
		// preorder fields stay cleared.
		if(SaleBillService.getInstance().checkAccountIdIsNull(saleBill.getAccounts())){
			showToast("当前支付账户有误，请重新修改支付账户", true);
			return;
		}
		saleBill.setSettleConsumerId(saleBill.getConsumerId());
		
		HttpUtils.post(action, new AbstractResult(this) {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgressDialog();
				showToast(R.string.net_error_not_support_offine_commit_bill, true);
				// 重新生成单据uuid
				SaleBillService.getInstance().updateSaleBillUuid(saleBill);
			}

			@Override
			public void onResponse(ResultRsp rsp) {
				dismissProgressDialog();
				String info = rsp.getInfo();
				if (!rsp.isResult()) {
					EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(),
							EventLogUtils.getModuleByBillType(saleBill.getType()));
					showToast(info, true);
					String retCode = rsp.getErrCode();
					// 服务器已存在该uuid时重新生成
					if (Constants.ServerRetCode.UUID_EXSIT.getValue().equals(retCode)) {
						SaleBillService.getInstance().updateSaleBillUuid(saleBill);
					}

					saleBill.isSupportResetOrderState = true;
					insertOrReplaceSaleBill();
				} else {
					EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(),
							EventLogUtils.getModuleByBillType(saleBill.getType()));
					JSONObject data = (JSONObject) rsp.getRetData();
					Long serId = null;
					String currTime = null;
					try {
						currTime = JsonUtils.getString(data, "currTime", "");
						serId = data.getLong("id");
					} catch (JSONException e) {
						Log.e("PreOrderBillActivity", "error = " + e.getMessage());
					}

					// Without a server id, the bill is not marked submitted or updated locally,
					// yet the toast, printing and finish still run.
					if (serId != null) {
						// 保存服务端返回的serId
						saleBill.setSerid(serId);
						// Server time replaces work, oper and approve times only when it is
						// non-empty.
						if (StringUtils.isNotEmpty(currTime)) {
							saleBill.setWorkTime(currTime);
							saleBill.setOperTime(currTime);
							saleBill.setApproveTime(currTime);
						}
						saleBill.setState(Constants.BillState.SUBMIT.getValue());
						saleBill.setPreOrderAccountId(hellaId);
						saleBill.setPreOrderAmount(hhNumDouble);
						saleBillDao.update(saleBill);
						printOpLog("提交订货单结束->serId" + serId + ',' + saleBill.getBillNo());
					}
					showToast(info);			
					KeyBoardUtils.closeKeybord(goodsSearch, mContext); // 关闭键盘
					// 支持设置是否自动打印
					if (AppCache.isAutoPrint(Constants.BillType.PRE_ORDER.getValue()) && isPrintAvailable()) {
						doPrint();
					}
					finish();
				}
			}
		}, saleBill);
	}
}
