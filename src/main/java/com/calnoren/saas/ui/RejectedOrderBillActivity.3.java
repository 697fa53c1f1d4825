package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import java.util.List;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener,
		RejectOrderBillContract.View {

	@BindView(R.id.tv_heji) TextView            heji;                // 合计
	@BindView(R.id.tv_qk) TextView          qk;                  // 欠款
	@BindView(R.id.qk_tv) TextView          qkTv;
	@BindView(R.id.tv_hh) TextView          hh;
	@BindView(R.id.tv_pay2_num) TextView           tvPay2Num;
	@BindView(R.id.tv_xianjin) TextView         xianjin;             //现金
	@BindView(R.id.tv_yh) TextView          yh;                  // 优惠
	@BindView(R.id.tv_pay2_lable) TextView          tvPay2Lable;
	@BindView(R.id.xianjing_tv) TextView        xianjinTv;		   //现金或他类
	@BindView(R.id.hh_tv) TextView          hhTv;
	@BindView(R.id.yh_tv) TextView              yhTv;
	@BindView(R.id.ll_total) LinearLayout       llTotal;
	@BindView(R.id.listView) ListView          listView;
	TextView                    tvSettle;                        // 结算方式
	TextView                    seCustomer;
	private TextView tvSelectDeliveryman;                // 送货员
	
	private Consumer            mConsumer;

	private CustomDialogSingleton customDialog2;                     // 欠款输入
	private CustomDialogSingleton customDialog3;                     // 优惠输入
	private EditText            viewNum2;
	private EditText            viewNum3;
	private AlertDialog.Builder builderAddGoods;
	private AlertDialog         dialogAddGoods;
	private ConsumerDao               consumerDao;
	
	private GoodsDao 				goodsDao;
	private int                 billType = Constants.BillType.REJECTED_ORDER.getValue();
	private SaleBill            saleBill;
	private SaleBillDao          saleBillDao;
	private List<SaleBillDetail> listSaleBillDetails;
	private SaleBillDetailDao    saleBillDetailDao;
	private Long                lidForUpdate;
	private Integer             settleMethod;

	private String  defaultAccountName;
	private Long    defaultAccountID;
	private String  defaultAccountType;
	private String  defaultPreOrderAccountName;
	private Long    defaultPreOrderAccountID;
	private String  defaultPreOrderAccountType;
	
	/**
	 * -1 means no detail row is selected.
	 */
	private int curModifyPosition = -1;
	public String priceType ="pricestructure";
	private SaleBillService.PayView payView = null;
	/**
	 * With no bill loaded, only account money and the consumer's remaining loan are fetched.
	 * Otherwise the whole form is filled from the bill, and totals are recounted at the end, after
	 * the pay fields are set.
	 */
	private void initSetDataToForm()
	{

		if (this.saleBill == null)
		{
			doGetAccountMoney();
			getConsumerLoanLeftAmount();
			return;
		}
		
		setBillDateAndBillNo();
		
		initConsumer(Long.valueOf(getConsumerId()));
		refreshSettleCustomerInfo(this.saleBill.getSettleConsumerId(),
		this.saleBill.getSettleConsumerName());
		initBillWorkInfo();//业务员
		alertConsumerShowRemark();

		doGetAccountMoney();
		getConsumerLoanLeftAmount();
		initWare(this.saleBill.getWarehouseId());

		tvSelectDeliveryman.setText(saleBill.getDeliverName());
		List<SaleBillDetail> list = doLoadSaleBillDetails();
				if(list!=null){
					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
				}
		heji.setText(Utils.formatMoney(this.saleBill.getTotalAmount()));
		yh.setText(Utils.formatMoney(this.saleBill.getDiscountAmount()));
		// Runs only when billType equals NORMAL and the bill has a pre-order account. The tags
		// take the default pre-order account, not the bill's own.
		if(this.saleBill.getPreOrderAccountId() != null
				&& billType == Constants.BillType.NORMAL.getValue()){
			hhTv.setVisibility(View.VISIBLE);
			hh.setVisibility(View.VISIBLE);
			hh.setText(Utils.formatMoney(this.saleBill.getPreOrderAmount()));
			hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
			hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		// For a summary bill the first payment is moved into the second slot, and the first slot
		// becomes the unpaid account carrying the left amount, with id 0 and type "". This
		// rewrites the in-memory bill and must stay before the two display blocks below, which
		// read these fields.
		if(isBillSummary()){
			this.saleBill.setPay2AccountName(this.saleBill.getPay1AccountName());
			this.saleBill.setPay2Amount(this.saleBill.getPay1Amount());
			this.saleBill.setPay2AccountId(this.saleBill.getPay1AccountId());
			this.saleBill.setPay2AccountType(this.saleBill.getPay1AccountType());
			this.saleBill.setPay1AccountName( getString(R.string.lable_unpaid_account));
			this.saleBill.setPay1Amount(this.saleBill.getLeftAmount());
			this.saleBill.setPay1AccountId(0L);
			this.saleBill.setPay1AccountType("");
		}
		if (StringUtils.isNotEmpty(this.saleBill.getPay1AccountName())) {
			this.xianjinTv.setText( getString(R.string.lable_pay,this.saleBill.getPay1AccountName()));
			this.xianjin.setText(Utils.formatMoney(this.saleBill.getPay1Amount()));
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, this.saleBill.getPay1AccountId());
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, this.saleBill.getPay1AccountType());
			setPayAccountName();
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		if (StringUtils.isNotEmpty(this.saleBill.getPay2AccountName())) {
			this.tvPay2Lable.setVisibility(View.VISIBLE);
			this.tvPay2Num.setVisibility(View.VISIBLE);
			this.tvPay2Lable.setText(getString(R.string.lable_pay,this.saleBill.getPay2AccountName()));
			this.tvPay2Num.setText(Utils.formatMoney(this.saleBill.getPay2Amount()));
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, this.saleBill.getPay2AccountId());
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, this.saleBill.getPay2AccountType());
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		setSettleMethodText(this.saleBill.isMonthlySettle());
		countPreOrderAmount();
		countBillTotal();
		doLoadTotalquantity();
		updateRemarkState();
		updatePayInfo();
	}

	private SaleBillAdaptor adapter;
	private void initBillWorkInfo() {
		View view = findViewById(R.id.ll_bill_worker);
		if (view == null) {
			return;
		}
		// The worker row is shown only for a loaded bill while lidForUpdate is -1. It stays hidden
		// when no worker is set or the worker is the logged-in user.
		if (saleBill != null&& lidForUpdate==-1) {
			view.setVisibility(View.VISIBLE);
			Long workOperId = saleBill.getWorkOperId();
			if(workOperId == null || workOperId == 0){
				view.setVisibility(View.GONE);
				return;
			}
			User user = AppCache.getInstance().getUser();
			if(!workOperId.equals(user.getId())){//不是当前登录的用户，则显示业务员和清除按钮
				String workOperName = saleBill.getWorkOperName();
				final TextView tv_bill_worker_info = findViewById(R.id.tv_bill_worker_info);
				tv_bill_worker_info.setText("业务员:" + workOperName);
				View tv_bill_worker_clear = findViewById(R.id.tv_bill_worker_clear);
				tv_bill_worker_clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.showLong("修改成功");
						saleBill.setWorkOperId(null);
						saleBill.setWorkOperName(null);
						insertOrReplaceSaleBill();
						tv_bill_worker_info.setText("业务员:" + user.getRealname());
					}
				});
			}else{
				view.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Selects the last row and scrolls the list to the end.
	 */
	private void goToButtom()
	{
		adapter.setSelectItem(listView.getCount() - 1);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount());
	}

	private DaoSession daoSession;
	private AccountDao accountDao;
	private WarehouseDao warehouseDao;
	private void initDao() {
		daoSession = DaoSessionUtil.getDaoSession();
		saleBillDao = daoSession.getSaleBillDao();
		saleBillDetailDao = daoSession.getSaleBillDetailDao();
		warehouseDao = daoSession.getWarehouseDao();
		accountDao = daoSession.getAccountDao();
		goodsDao = daoSession.getGoodsDao();
		// If no default cash account exists, the three default fields stay as they were. A missing
		// pre-order account gives an empty name and null id and type.
		Account defaultAccount = accountDao.getCashDefaultAccount();
		if (defaultAccount != null) {
			defaultAccountName = defaultAccount.getName();
			defaultAccountID = defaultAccount.getId();
			defaultAccountType = defaultAccount.getType();
		}
		Account defaultPreAccount = accountDao.getPreOrderDefaultAccount();
		if (defaultPreAccount == null) {
			defaultPreOrderAccountName = "";
			defaultPreOrderAccountID = null;
			defaultPreOrderAccountType = null;
		} else {
			defaultPreOrderAccountName = defaultPreAccount.getName();
			defaultPreOrderAccountID = defaultPreAccount.getId();
			defaultPreOrderAccountType = defaultPreAccount.getType();
		}
		consumerDao = daoSession.getConsumerDao();
	}
	
	/**
	 * Has no effect on a view that is not an EditText.
	 */
	public void setEditTextReadOnly(TextView view, boolean doclose)
	{
		if (view instanceof EditText)
		{
			if (doclose)
			{
				view.setCursorVisible(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			} else
			{
				view.setCursorVisible(true);
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
			}
		}
	}
	
	private void doDelGood()
	{
		// -1 means no row is selected. An out-of-range position is ignored so a stale selection
		// after the list shrinks does nothing.
		if (curModifyPosition == -1 || curModifyPosition >= listSaleBillDetails.size())
			return;
		SaleBillDetail saleBillDetail = listSaleBillDetails.get(curModifyPosition);
		if (saleBillDetail == null)
		{
			return;
		}
		// The row is deleted from the database before the list. The pre-order amount is recounted
		// before the bill amount, then the bill is saved and the quantity reloaded.
		deleteSaleBillDetail(saleBillDetail.getLid());
		listSaleBillDetails.remove(curModifyPosition);
		adapter.setSelectItem(null);
		adapter.notifyDataSetChanged();
		
		countPreOrderAmount();
		countAmmount();
		insertOrReplaceSaleBill();
		doLoadTotalquantity();
	}
	
	/**
	 * A consumer id in the customer tag takes precedence over the bill's consumer. Returns 0 when
	 * no consumer row matches. mConsumer is updated as a side effect.
	 */
	private long getConsumerId()
	{
		long consumerId = 0;
		if (seCustomer.getTag() != null)
		{
			consumerId = Utils.parseLong(seCustomer.getTag().toString());
		} else
		{
			if (this.saleBill != null && this.saleBill.getConsumerId() != null)
				consumerId = this.saleBill.getConsumerId().longValue();
		}
		mConsumer = consumerDao.queryById(consumerId);
		if (mConsumer != null && mConsumer.getId() != null)
			consumerId = mConsumer.getId().longValue();
		else
			consumerId = 0;
		return consumerId;
	}

	/**
	 * A non-empty price type on the stored bill row overrides the field. Summary bills never read
	 * the database and keep the field's value, which starts as "pricestructure".
	 */
	private String getPriceType() {
		if (saleBill != null && !this.isBillSummary()) {
			SaleBill saleBillDB = saleBillDao.load(saleBill.getId());
			if (saleBillDB != null && StringUtils.isNotEmpty(saleBillDB.getPriceType())) {
				priceType = saleBillDB.getPriceType();
			}
		}
		return priceType;
	}
	
	/**
	 * The field is always updated. The stored row is written only for a non-summary bill whose row
	 * exists.
	 */
	private void setPriceType(String priceType)
	{
		this.priceType = priceType;
		if (saleBill != null && !this.isBillSummary()) {
			SaleBill saleBillDB = saleBillDao.load(saleBill.getId());
			if (saleBillDB != null) {
				saleBillDB.setPriceType(priceType);
				saleBillDao.update(saleBillDB);
			}
		}
	}

	private void getDefaultPriceList() {
		BillService.getInstance().getPriceStructureList(new MyHandler() {
			public void onHandleMessage(Message msg) {
				// Only messages with what 6000 are handled; any other message is ignored.
				if (msg.what == 6000) {
					showDefaultPriceList((List) msg.obj);
				}
			}
		});
	}

	private void showDefaultPriceList(List list) {
		BillService.getInstance().showPriceStructureListDialog(list, getPriceType(), mContext, new MyHandler() {
			public void onHandleMessage(Message msg) {
				if (msg.what == 6000) {
					PriceStructure priceStructure = (PriceStructure) msg.obj;
					setPriceType(priceStructure.getId());
				}
			}
		});
	}

	private void showPaySettle() {
		SaleBillService.getInstance().showPaySettleDialog(getSettleMethod(), this, new MyHandler() {
			public void onHandleMessage(Message msg) {
				if (msg.what == 6000) {
					// The dialog returns the monthly flag as a boolean in msg.obj. It is both
					// stored and shown.
					boolean isMonthly = (boolean) msg.obj;
					setSettleMethod(isMonthly);
					setSettleMethodText(isMonthly);
				}
			}
		});
	}

	/**
	 * 2 marks monthly settlement and 1 any other. The value is written to the in-memory bill and
	 * to the stored row loaded by lid. Summary bills keep only the field.
	 */
	private void setSettleMethod(boolean isMonthly) {
		if (isMonthly) {
			settleMethod = 2;
		} else {
			settleMethod = 1;
		}

		if (saleBill != null && !this.isBillSummary()) {
			saleBill.setSettleMethod(settleMethod);
			SaleBill saleBillDB = saleBillDao.load(saleBill.getLid());
			if (saleBillDB != null) {
				saleBillDB.setSettleMethod(settleMethod);
				saleBillDao.update(saleBillDB);
			}
		}
	}

	private void setSettleMethodText(boolean isMonthly) {
		String text = "";
		if (isMonthly) {
			text = getString( R.string.text_settle_monthly);
		} else {
			text = getString( R.string.text_settle_timely);
		}
		tvSettle.setText(text);
		tvSettle.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing changes when the settle consumer is not found.
	 */
	private void setSettleMethodOnChangeConsumer()
	{
		Long consumerId = getSettleConsumerId();
		Consumer consumer = consumerDao.queryById(consumerId);
		if (consumer != null)
		{
			setSettleMethod(consumer.isMonthlySettle());
			setSettleMethodText(consumer.isMonthlySettle());
		}
	}

	/**
	 * Computed once from the bill and the settle consumer, then cached. It is only recomputed
	 * after settleMethod is reset to null.
	 */
	private Integer getSettleMethod() {
		// 结算方式为空时按单据和结算客户判断是否月结
		if (settleMethod == null) {
			if(SaleBillService.getInstance().isMonthlySettlement(saleBill,getSettleConsumerId())){
				settleMethod = 2;
			}else{
				settleMethod = 1;
			}
		}
		return settleMethod;
	}
	
	@Override
	public void exit() {
		finishthis();
	}

	@Override
	public void updateDeliverMan(SaleBill saleBill) {
		if (StringUtils.isEmpty(tvSelectDeliveryman.getText())) {
			tvSelectDeliveryman.setText(saleBill.getDeliverName());
			tvSelectDeliveryman.setTag(saleBill.getDeliverId());
			insertOrReplaceSaleBill();
		}
	}

	@Override
	public void showLoading() {
		super.showProgressDialog();
	}

	@Override
	public void hideLoading() {
		super.dismissProgressDialog();
	}

	private void showDelSalebillDetailDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.text_cancel, cancelListener);
		DialogInterface.OnClickListener enterListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelGood();
			}
		};
		builder.setPositiveButton(R.string.text_sure, enterListener);
		AlertDialog warndialog = builder.create();
		warndialog.setMessage(getString(R.string.msg_del_salebill_detail));
		warndialog.show();
		// Button colours are set after show(), since AlertDialog.getButton returns null before the
		// dialog is shown.
		Button nbtn = warndialog.getButton(DialogInterface.BUTTON_POSITIVE);
		nbtn.setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		Button nbtn2 = warndialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		nbtn2.setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	/**
	 * 0 is pay, 1 discount and 2 debt. Any other value passes a null money type.
	 */
	private void changeVal( int type)
	{
		Constants.MoneyType moneyType = null;
		switch (type) {
			case 0:
				moneyType = Constants.MoneyType.PAY;
				break;
			case 1:
				moneyType = Constants.MoneyType.DISCOUNT;
				break;
			case 2:
				moneyType = Constants.MoneyType.DEBT;
				break;
		}
		SaleBillService.getInstance().countMoney_saleorder_rejectorder(moneyType,payView);
		// With no default cash account, the cash amount is cleared. The cash label is filled only
		// when an amount is present and the label is still empty.
		if (StringUtils.isEmpty(defaultAccountName)) {
			xianjin.setText(null);
		} else if (StringUtils.isNotEmpty(xianjin.getText().toString()) && StringUtils.isEmpty(xianjinTv.getText().toString()))
		{
			xianjinTv.setText(getString( R.string.lable_pay,defaultAccountName));
		}
		setPayViewVisible();
	}

	/**
	 * A row is hidden when its amount parses to zero, e.g. "0.00" hides the debt row.
	 */
	private void setPayViewVisible() {
		double qkMoney = Utils.parseDouble(qk.getText().toString());
		double youhuiMoney = Utils.parseDouble(yh.getText().toString());
		double xianjinMoney = Utils.parseDouble(xianjin.getText().toString());
		if (qkMoney == 0) {
			qkTv.setVisibility(View.GONE);
			qk.setVisibility(View.GONE);
		} else {
			qkTv.setVisibility(View.VISIBLE);
			qk.setVisibility(View.VISIBLE);
		}
		if (xianjinMoney == 0) {
			xianjin.setVisibility(View.GONE);
			xianjinTv.setVisibility(View.GONE);
		} else {
			xianjin.setVisibility(View.VISIBLE);
			xianjinTv.setVisibility(View.VISIBLE);
		}
		if (youhuiMoney == 0) {
			yhTv.setVisibility(View.GONE);
			yh.setVisibility(View.GONE);
		} else {
			yhTv.setVisibility(View.VISIBLE);
			yh.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the account tags on both pay rows. The amounts themselves are left as they are.
	 */
	private void removeAccountInfo() {
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
	}

	private void initDialog()
	{
		initDebtDialog();
		initDiscountDialog();
		initRemarkDialog();
		initSelectGoodDialog();
	}

	private void initSelectGoodDialog()
	{
		builderAddGoods = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses the dialog held in dialogAddGoods, not the one passed to the callback.
				dialogAddGoods.dismiss();
			}
		};
		builderAddGoods.setNegativeButton(R.string.text_cancel, cancelListener2);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, ViewGoodsFilesActivity.class);
				startActivity(intent);
			}
		};
		builderAddGoods.setPositiveButton(R.string.text_sure, clickListener);
	}

	private void initDebtDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
		viewNum2 = view.findViewById(R.id.et_num);
		setDebtInputType(viewNum2);
		ViewUtils.setAmountRange(viewNum2);
		customDialog2 = new CustomDialogSingleton(this, R.string.text_input_balance_amount, view,new CustomDialogSingleton.OnClickclistener()
		{

			@Override
			public void onClick(View v, AlertDialog dialog)
			{
				// A customer must be chosen before a debt is entered; a null, empty or "0" tag is
				// rejected before the amount is checked.
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString()))
				{
					showToast(R.string.msg_salebill_error1);
					return;
				}

				if (TextUtils.isEmpty(viewNum2.getText()))
				{
					showToast(R.string.text_input_amount);
					return;
				}
				// The typed amount is formatted into the debt field, the other amounts are
				// recounted as debt, and only then is the bill saved.
				Double value = Utils.parseDouble(viewNum2.getText().toString());
				qk.setText(Utils.formatMoney(value));
				changeVal(2);
				dialog.dismiss();
				insertOrReplaceSaleBill();
			}
		});
		customDialog2.initCustomDialog();
	}

	private void initDiscountDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
		viewNum3 = view.findViewById(R.id.et_num);
		setDiscountInputType(viewNum3);
		ViewUtils.setAmountRange(viewNum3);
		customDialog3 = new CustomDialogSingleton(this, R.string.text_input_youhui_amount, view,new CustomDialogSingleton.OnClickclistener()
		{

			@Override
			public void onClick(View v, AlertDialog dialog)
			{
				// Same customer check as the debt dialog; a null, empty or "0" tag blocks a
				// discount.
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString()))
				{
					showToast(R.string.msg_salebill_error1);
					return;
				}
				if (TextUtils.isEmpty(viewNum3.getText()))
				{
					showToast(R.string.text_input_amount);
					return;
				}
				// Unlike the debt dialog, the raw text is passed to formatMoney without parsing it
				// first.
				yh.setText(Utils.formatMoney(viewNum3.getText().toString()));
				changeVal(1);
				dialog.dismiss();
				insertOrReplaceSaleBill();
			}
		});
		customDialog3.initCustomDialog();
	}
}
