package com.calnoren.saas.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.AddGoodsDialogForPreOrder;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {
	@BindView(R.id.listView)
	ListView listView;
	@BindView(R.id.tv_xianjin)
	TextView xianjin;
	@BindView(R.id.xianjing_tv)
	TextView xianjinTv;
	@BindView(R.id.tv_hh)
	TextView hh;
	@BindView(R.id.hh_tv)
	TextView hhTv;
	@BindView(R.id.tv_yh)
	TextView yh;
	@BindView(R.id.yh_tv)
	TextView yhTv;
	@BindView(R.id.tv_qk)
	TextView qk;
	@BindView(R.id.qk_tv)
	TextView qkTv;
	@BindView(R.id.tv_pay2_lable)
	TextView tvPay2Lable;
	@BindView(R.id.tv_pay2_num)
	TextView tvPay2Num;
	@BindView(R.id.tv_heji)
	TextView heji;
	@BindView(R.id.et_goods_search)
	EditText goodsSearch;// 搜索
	TextView tvProductdateStockNum, tvProductdateStockText;
	EditText etProductDate;
	LinearLayout llProductdateStock;
	@BindView(R.id.id_img_state)
	ImageView imgState;
	private LinearLayout llBilltotal;
	private TextView tvTotalSale, tvTotalReject;// 合计销售额,合计退货额
	private TextView tvStockTip;
	private AlertDialog.Builder builder;
	private View view4;
	private SaleBill saleBill; // 销售单主信息
	private List<SaleBillDetail> listSaleBillDetails;// 销售单的明细数据
	Double productDateQuantity;// 商品的批次库存数量
	private AccountDao accountDao;
	private SaleBillDao saleBillDao;
	private List<Account> selectedAccounts = null;
	private int billType = -1;// 单据类型
	private String defaultAccountName;// 默认收款账户
	private Long defaultAccountID;
	private String defaultAccountType;
	private String defaultPreOrderAccountName;// 定金账户
	private Long defaultPreOrderAccountID;
	private String defaultPreOrderAccountType;
	View footerView = null;
	private String saleTotalNumStr = "";// 合计销售额
	private String rejectTotalNumStr = "";// 合计退货额
	/**
	 * Stays at Double.MAX_VALUE unless assigned, so the stock warning cannot trigger until a real
	 * stock number is set.
	 */
	double stockNum = Double.MAX_VALUE;
	double minNumSum = 0.0;

	private void doLoadTotalquantity() {
		String allTotalqQuantity = SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails);
		doLoadTotalquantity(allTotalqQuantity);
	}

	private void doLoadTotalquantity(String totalQuantity) {
		if (saleBill == null || listView == null) {
			return;
		}

		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
		}
		if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
			// The footer is inflated once and reused. It is added only when the list has no footer
			// yet, so repeated recounts do not stack footers.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			int totalcategory = listSaleBillDetails.size();

			StringBuffer summary = new StringBuffer();
			// The footer shows the number of detail rows plus the total quantity string passed in.
			summary.append(getString(R.string.lable_totalquantity, String.valueOf(totalcategory),
					totalQuantity));
			((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity))
					.setText(summary.toString());
		} else {
			((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * 计算定金支付币种的支付金额
	 */
	private void countPreOrderAmount() {
		if (hhTv.getVisibility() == View.GONE) {
			hhTv.setVisibility(View.VISIBLE);
		}
		if (hh.getVisibility() == View.GONE) {
			hh.setVisibility(View.VISIBLE);
		}
		// Text and tags are cleared on every recount so that a zero pre-order amount leaves no
		// stale tag for setPayAccount to pick up.
		hh.setText(null);
		hhTv.setText(null);
		hh.setTag(R.id.PAY_ACCOUNT_ID, null);
		hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);
		double amount = 0;
		for (SaleBillDetail detail : listSaleBillDetails) {
			// This sums subAmount only for details whose isBack is 1, skipping null amounts. It
			// does not use isPreOrder() the way countBillTotal does.
			if (detail.getSubAmount() != null && Integer.valueOf(1).equals(detail.getIsBack())) {
				amount += detail.getSubAmount();
			}
		}

		if (amount > 0) {
			String name = this.defaultPreOrderAccountName;
			if (StringUtils.isNotEmpty(name)) {
				hhTv.setText(name + ":");
				hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
				hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
			}

			// A pre-order account saved on the bill replaces the name, but the label keeps the
			// default pre-order account name. The name only decides whether the amount is shown.
			if (this.saleBill != null) {
				Account bankAccount = this.accountDao.load(this.saleBill.getPreOrderAccountId());
				if (bankAccount != null && StringUtils.isNotEmpty(bankAccount.getName())) {
					name = bankAccount.getName();
					hhTv.setText(this.defaultPreOrderAccountName + ":");
				}
			}

			// Text and tags are both set only when a name exists. So a PAY_ACCOUNT_ID tag on hh
			// implies that hh holds a formatted amount, which setPayAccount parses.
			if (StringUtils.isNotEmpty(name)) {
				hh.setText(Utils.formatMoney(amount));
			}
		}
	}

	/**
	 * 添加指定商品弹出层时打开日期选择列表
	 *
	 * @param list
	 * @param dialog
	 */
	private void doShowSelectProductDate(List list, final AlertDialog dialog,
			final AddGoodsDialogForPreOrder addGoodsDialog) {
		if (list == null || list.isEmpty()) {
			return;
		}
		final AlertDialog.Builder selectProductDateBuilder = new AlertDialog.Builder(this);
		selectProductDateBuilder.setTitle(getString(R.string.lable_selectproductdate));

		View selectProductDateView = LayoutInflater.from(this).inflate(R.layout.dialog_select_product_date, null);

		selectProductDateBuilder.setView(selectProductDateView);
		ListView lvSelectproductDate = (ListView) selectProductDateView.findViewById(R.id.lv_select_product_date);
		final SelectProductDateAdapter lvSelectProductDateAdapter = new SelectProductDateAdapter(list, this);
		lvSelectproductDate.setAdapter(lvSelectProductDateAdapter);
		final AlertDialog mAlertDialog = selectProductDateBuilder.create();
		mAlertDialog.show();
		lvSelectproductDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				TextView date = view.findViewById(R.id.tv_product_date);
				TextView stock = view.findViewById(R.id.tv_product_stock);
				String datestr = date.getText().toString();
				// Picking the placeholder item clears the date and hides the batch-stock row. Any
				// other item's yyyy-MM-dd text is stored as yyyyMMdd.
				if (getString(R.string.lable_productdate_item).equals(date.getText().toString())) {
					if (addGoodsDialog == null) {
						// Without an add-goods dialog, the activity's own fields are updated only
						// if both views exist; otherwise the click just closes the list.
						if (PreOrderBillActivity.this.etProductDate != null
								&& PreOrderBillActivity.this.llProductdateStock != null) {
							PreOrderBillActivity.this.etProductDate.setText("");
							PreOrderBillActivity.this.llProductdateStock.setVisibility(View.GONE);
						}
					} else {
						addGoodsDialog.getEtProductDate().setText("");
						addGoodsDialog.getLlProductdateStock().setVisibility(View.GONE);
					}
				} else {
					Date selDate = Utils.parseDateFormat(datestr, "yyyy-MM-dd");
					if (addGoodsDialog == null) {
						if (PreOrderBillActivity.this.etProductDate != null
								&& PreOrderBillActivity.this.llProductdateStock != null) {
							PreOrderBillActivity.this.etProductDate.setText(Utils.parseDate(selDate, "yyyyMMdd"));

							PreOrderBillActivity.this.llProductdateStock.setVisibility(View.VISIBLE);
							PreOrderBillActivity.this.productDateQuantity = (Double) date.getTag(R.id.PRODUCTDATE_QUANTITY_ID);
							PreOrderBillActivity.this.tvProductdateStockText.setText(date.getText().toString() + "批次:");
							PreOrderBillActivity.this.tvProductdateStockNum.setText(stock.getText().toString());
						}
					} else {
						addGoodsDialog.getEtProductDate().setText(Utils.parseDate(selDate, "yyyyMMdd"));
						addGoodsDialog.getLlProductdateStock().setVisibility(View.VISIBLE);
						addGoodsDialog.updateProductDateQuantity((Double) date.getTag(R.id.PRODUCTDATE_QUANTITY_ID),
								stock.getText().toString(), date.getText().toString());
					}
				}

				// The list closes after every pick, including the placeholder.
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * @return 0:合计 ,1:合计预售
	 */
	private double[] countBillTotal() {
		double total = 0.00;// 合计销售额
		double rejectTotal = 0.00;// 合计退货
		double totalPreOrder = 0.00;// 合计预售

		if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
			for (SaleBillDetail bd : listSaleBillDetails) {
				{
					Double subAmount = bd.getSubAmount();
					Double quantity = bd.getQuantity();
					// Rows with a null amount or quantity count toward no total.
					if (subAmount == null || quantity == null) {
						continue;
					}
					// 合计预售
					if (bd.isPreOrder()) {
						totalPreOrder += subAmount;
					}
					// 退货额 = 标识为 退货状态 或 数量为负
					if (this.billType == Constants.BillType.NORMAL.getValue()
							&& (bd.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue() || quantity < 0)) {
						rejectTotal += Math.abs(subAmount.doubleValue());
						continue;
					}
					total += subAmount;
				}
			}
		}
		double billTotal = Utils.subtract(total, rejectTotal);
		if (rejectTotal > 0) {
			llBilltotal.setVisibility(View.VISIBLE);
			tvTotalSale.setText(getString(R.string.lable_total_sale, Utils.formatMoney(total)));
			tvTotalReject.setText(getString(R.string.lable_total_reject, "-" + Utils.formatMoney(rejectTotal)));

			// These strings are rewritten only when there are returns; otherwise they keep their
			// previous values.
			saleTotalNumStr = Utils.formatMoney(total);
			rejectTotalNumStr = "-" + Utils.formatMoney(rejectTotal);
		} else {
			llBilltotal.setVisibility(View.GONE);
		}
		return new double[]{billTotal, totalPreOrder};
	}

	/**
	 * 汇总各类账户产生的金额
	 */
	private void countAmmount() {
		heji.setText(null);
		xianjin.setText(null);
		xianjinTv.setText(null);
		tvPay2Lable.setText(null);
		tvPay2Num.setText(null);
		tvPay2Lable.setVisibility(View.GONE);
		tvPay2Num.setVisibility(View.GONE);
		removeAccountInfo();
		double[] total = countBillTotal();
		double total1 = total[0];
		double totalPreOrder = total[1];
		// Cash is the bill total minus the pre-order amount, rounded by Utils.roundPrecision. The
		// discount on the next line is whatever that rounding dropped, so it is zero whenever the
		// subtraction is already exact. For example, a total of 100 with 30 pre-ordered gives cash
		// 70 and discount 0.
		double cash = Utils.roundPrecision(Utils.subtract(total1, totalPreOrder));// 现金,不包括定金金额
		double discount = Utils.subtract(Utils.subtract(total1, cash), totalPreOrder);// 优惠
		// 合计
		heji.setText(Utils.formatMoney(total1));
		// 优惠
		yh.setText(Utils.formatMoney(discount));
		// 欠款
		qk.setText(Utils.formatMoney(0.00));
		// 现金(预售金额不算现金)
		if (!StringUtils.isEmpty(defaultAccountName) && cash != 0) {
			xianjinTv.setText(getString(R.string.lable_pay, defaultAccountName));
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			xianjin.setText(Utils.formatMoney(cash));
		}
		setPayViewVisible();
	}

	/**
	 * 设置支付账户是否可见
	 */
	private void setPayViewVisible() {
		double qkNum = Utils.parseDouble(qk.getText().toString());// 欠款
		double yhNum = Utils.parseDouble(yh.getText().toString());// 优惠
		double xjNum = Utils.parseDouble(xianjin.getText().toString());// 现金
		// Values are read back from the formatted text set by countAmmount. Debt is always set to
		// 0 there, so its row is hidden.
		if (qkNum == 0.00) {
			qkTv.setVisibility(View.GONE);
			qk.setVisibility(View.GONE);
		} else {
			qkTv.setVisibility(View.VISIBLE);
			qk.setVisibility(View.VISIBLE);
		}
		// A zero cash row is hidden only for ORDER bills; other bill types always show it.
		if (xjNum == 0.00 && billType == Constants.BillType.ORDER.getValue()) {
			xianjin.setVisibility(View.GONE);
			xianjinTv.setVisibility(View.GONE);
		} else {

			xianjin.setVisibility(View.VISIBLE);
			xianjinTv.setVisibility(View.VISIBLE);
		}
		if (yhNum == 0.00) {
			yhTv.setVisibility(View.GONE);
			yh.setVisibility(View.GONE);
		} else {
			yhTv.setVisibility(View.VISIBLE);
			yh.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 是否是第一笔销售单
	 *
	 * @return
	 */
	private boolean isFirstSaleBill() {
		if (this.billType == Constants.BillType.NORMAL.getValue()
				|| this.billType == Constants.BillType.REJECTED.getValue()) {
			// Only NORMAL and REJECTED bills can be a first bill, namely when no sale bill is
			// stored for today.
			return (this.saleBillDao.getTodaySaleBillCount() == 0);
		}
		return false;
	}

	private void handleUnitNumTextChanged(EditText etUnitNum, SaleBillDetail item) {
		if (etUnitNum == null) {
			return;
		}
		double num = 0d;
		if (etUnitNum.getEditableText() != null) {
			if (StringUtils.isNotEmpty(etUnitNum.getText().toString())) {

				try {
					// Text that is empty or not a number counts as 0.
					num = new Double(etUnitNum.getText().toString());
				} catch (Exception ex) {
					num = 0d;
				}
			}
		}
		Double factor = item.getCurrUnitFactor();
		if (factor == null || factor < 1) {
			factor = 1d;
		}

		// Quantity in base units is the entered number times the unit factor, where a null factor
		// or one below 1 counts as 1. It is then signed by goodState and added to minNumSum. For
		// example, entering 2 with factor 12, goodState -1, minNumSum 0 and stockNum 20 gives -24,
		// and 20 - 24 < 0 shows the warning.
		num = num * factor;

		num = minNumSum + num * item.getGoodState();

		if (stockNum + num < 0) {
			etUnitNum.setTextColor(Color.parseColor("#e88a1a"));

			tvStockTip.setText(" " + getString(R.string.msg_stock_not_enough));
			tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
			tvStockTip.setVisibility(View.VISIBLE);
		} else {
			etUnitNum.setTextColor(Color.parseColor("#353535"));

			tvStockTip.setText("");
			tvStockTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否有支付账户
	 *
	 * @return
	 */
	private boolean hasPayAccount() {
		return (selectedAccounts != null && !selectedAccounts.isEmpty());
	}

	/**
	 * 设置支付账户
	 */
	private void setPayAccount() {
		selectedAccounts = new ArrayList<Account>();
		if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
			Account account = new Account();
			account.setId(saleBill.getPay1AccountId());
			account.setName(saleBill.getPay1AccountName());
			account.setType(saleBill.getPay1AccountType());
			account.setAmount(saleBill.getPay1Amount());
			selectedAccounts.add(account);
		}

		if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
			Account account = new Account();
			account.setId(saleBill.getPay2AccountId());
			account.setName(saleBill.getPay2AccountName());
			account.setType(saleBill.getPay2AccountType());
			account.setAmount(saleBill.getPay2Amount());
			selectedAccounts.add(account);
		}
		// 定金支付
		if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
			Account account2 = new Account();
			account2.setId(this.defaultPreOrderAccountID);
			account2.setName(this.defaultPreOrderAccountName);
			account2.setType(this.defaultPreOrderAccountType);
			account2.setAmount(Double.valueOf(hh.getText().toString()));
			selectedAccounts.add(account2);
		}
	}

	/**
	 * 获取支付账户信息
	 */
	private List<Account> getPayAccount() {
		if (saleBill == null) {
			return null;
		}
		// The account list is built only while it is null or empty. Later calls return the same
		// list even if the amounts have since changed.
		if (!hasPayAccount()) {
			setPayAccount();
		}
		return selectedAccounts;
	}

	private void hideKeyboardOnListScrolling() {
		final EditText searchTextVar = goodsSearch;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard closes when the user starts dragging the list, not on flings or
				// programmatic scrolls.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					KeyBoardUtils.closeKeybord(searchTextVar, PreOrderBillActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * 提交订货单审核
	 */
	private void approve() {
		if (!Utils.checkNetWork(this)) {
			showToast("网络异常，请稍后重试");
			return;
		}
		if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
			showToast("订货单明细不能为空");
			return;
		}
		// 检验输入参数是否合法
		if (inputParamsIsNotOk()) {
			return;
		}
		// Rows are numbered from 0 in list order, and every row gets the current user's cid before
		// the bill is sent.
		int i = 0;
		for (SaleBillDetail sbd : listSaleBillDetails) {
			sbd.setSeq(i++);
			// 设置cid
			sbd.setCid(AppCache.getInstance().getUser().getCid());

			// A zero-amount row with no remark gets the default add-product remark.
			if (Utils.isZero(sbd.getSubAmount()) && StringUtils.isEmpty(sbd.getRemark())) {
				sbd.setRemark(getString(R.string.msg_add_product));
			}

			// A null production date is sent as 1970-01-01.
			if (sbd.getProductionDate() == null) {
				sbd.setProductionDate("1970-01-01");
			}
		}
		this.saleBill.setDetails(listSaleBillDetails);
		this.saleBill.setAccounts(getPayAccount());
		// The settling consumer is always the bill's own consumer.
		this.saleBill.setSettleConsumerId(this.saleBill.getConsumerId());
		HttpUtils.post(Api.ACTION.APPROVE_PREORDERBILL, new AbstractResult(getBaseContext()) {

			@Override
			public void onResponse(ResultRsp response) {
				String message = response.getInfo();
				if (!response.isResult()) {
					showToast(message);
				} else {
					showToast(R.string.msg_approve_success);
					imgState.setImageResource(R.drawable.icon_aduding);
					rightBtn.setVisibility(View.GONE);
					// After a successful approval the screen closes. A rejected response only
					// shows the server message.
					finish();
				}

			}

			@Override
			public void onFailure(Call call, Exception ex) {
			}

			@Override
			public void onBefore(final Request request) {
				showProgressDialog();
			}

			@Override
			public void onAfter() {
				dismissProgressDialog();
			}
		}, saleBill);
	}


}
