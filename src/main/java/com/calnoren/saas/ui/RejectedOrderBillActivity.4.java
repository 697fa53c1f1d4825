package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.mvp.print.RemotePrintActivity;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.TitlePopup;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener
		, RejectOrderBillContract.View {

	// 导航栏的返回按钮
	@BindView(R.id.navbar_back_btn)
	View backUp;
	private SharedPreferences config;

	private CustomDialogSingleton customDialog2;
	private CustomDialogSingleton customDialog3;
	// 还剩余多少钱
	private EditText viewNum2;
	// 客户选择
	TextView seCustomer;
	// 仓库选择
	TextView tvSelectck;
	@BindView(R.id.et_goods_search)
	EditText goodsSearch;
	// 未收欠款
	@BindView(R.id.qk_tv)
	TextView qkTv;
	@BindView(R.id.tv_qk)
	TextView qk;
	// 优惠金额
	@BindView(R.id.yh_tv)
	TextView yhTv;
	@BindView(R.id.tv_yh)
	TextView yh;
	// 现金Lable
	@BindView(R.id.xianjing_tv)
	TextView xianjinTv;
	// 现金
	@BindView(R.id.tv_xianjin)
	TextView xianjin;
	@BindView(R.id.hh_tv)
	TextView hhTv;
	@BindView(R.id.tv_hh)
	TextView hh;

	@BindView(R.id.tv_pay2_lable)
	TextView tvPay2Lable;
	@BindView(R.id.tv_pay2_num)
	TextView tvPay2Num;

	// 金额汇总
	@BindView(R.id.tv_heji)
	TextView heji;

	// 销售总额
	private TextView tvTotalSale;
	// 换货总额
	private TextView tvTotalReject;
	private LinearLayout llBilltotal;
	private Gson gson;
	private EditText viewNum3;
	// 标头右边的按钮，点击会显示POPWINDOW
	private TitlePopup titlePopup;
	private Long lidForUpdate;
	private Long lid4FirstAdd;

	private CustomDialogSingleton customDialog4;
	@BindView(R.id.ll_total)
	LinearLayout llTotal;
	private List<SaleBillDetail> listSaleBillDetails;
	private int billType = Constants.BillType.REJECTED_ORDER.getValue();

	// 是否支持修改
	private boolean isSupportModify = true;
	// 是否支持选择客户
	private boolean isSupportSelectConsumer;
	private SaleBill saleBill;
	private SaleBillAdaptor adapter;

	private StoreService storeService;
	private Handler handler_pay = new MyHandler() {
		@Override
		public void onHandleMessage(Message msg) {
			// Only message 6000 from the pay dialog triggers a save; this handler is passed to
			// that dialog in pay_advanced_new().
			if (msg.what == 6000) {
				insertOrReplaceSaleBill();
			}
		}
	};

	private EditText viewNum4;
	private RejectOrderBillContract.PresenterInterface mPresenter;

	// 蓝牙服务
	BluetoothService mService = null;
	private String saleTotalNumStr = "";

	private TextView tvSelectDeliveryman;

	private SaleBillService.PayView payView = null;
	private String rejectTotalNumStr="";

	private void initRemarkDialog(){
		View view4 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
		viewNum4 = (EditText) view4.findViewById(R.id.et_num);
		// Remarks are capped at 50 characters.
		viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, view4, new CustomDialogSingleton.OnClickclistener() {
			@Override
			public void onClick(View v, AlertDialog dialog) {
				// A customer tag that is null, empty or "0" means no customer is chosen; the
				// remark is only saved once one is.
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString())) {
					showToast(R.string.msg_salebill_error1);
				} else {
					// An empty remark leaves the dialog open, because the return comes before
					// dismiss().
					if (TextUtils.isEmpty(viewNum4.getText())) {
						showToast(R.string.text_input_remark);
						return;
					}
					insertOrReplaceSaleBill();
					dialog.dismiss();
				}
			}
		});
		
		customDialog4.initCustomDialog();
	}

	private void resetDebtInput(final EditText viewNum2) {
		viewNum2.setText(qk.getText());
	}

	private void resetDiscountInput(final EditText viewNum3) {
		viewNum3.setText(yh.getText());
	}

	private void setPayAccountName() {
		// The account name is set only for the rejected-order type, which is also the initial
		// value of billType.
		if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
		}
	}

	private void setDebtInputType(EditText v) {
		// Signed decimal input allows negative amounts; select-all on focus lets typing replace
		// the prefilled value.
		v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		v.setSelectAllOnFocus(true);
	}

	private void setDiscountInputType(EditText v) {
		// Signed decimal input allows negative amounts; select-all on focus lets typing replace
		// the prefilled value.
		v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		v.setSelectAllOnFocus(true);
	}

	private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;

	private void pay_advanced_new() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
		params.put("billType", billType);
		BillService pay = BillService.getInstance();
		// Account tags are set only when a bill exists; otherwise the dialog opens with the views
		// as they are.
		if (saleBill != null) {
			pay.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(),
					saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
		}
		pay.showPayDialog_saleOrder_rejectOrder(this, payView, params, handler_pay);
	}

	private void toHistoryBillPage() {
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
		} else {
			Intent intent = new Intent(this, HistoryBillActivity.class);
			intent.putExtra("billType", billType);
			intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void qk() {
		// Each time the dialog opens, the input is reset to the displayed debt, so a cancelled
		// edit does not carry over.
		customDialog2.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetDebtInput(viewNum2);
			}
		});
		customDialog2.show();
	}

	private void yh() {
		// Each time the dialog opens, the input is reset to the displayed discount, so a cancelled
		// edit does not carry over.
		customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetDiscountInput(viewNum3);
			}
		});
		customDialog3.show();
	}

	private void printRemote(){
		RemotePrintActivity.start(mContext,saleBill,billType);
	}

	private void print() {
		// The printer checks come first; isPrint() is consulted only when Bluetooth and an address
		// are available.
		if (!isPrintAvailable())
			return;
		if (!isPrint()) {
			return;
		}
		doPrint();
	}

	private void doPrint() {
		if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			showToast(R.string.msg_salebill_error3);
			return;
		}

		// A non-null result blocks printing, and the toast names that line's goods.
		SaleBillDetail detail = BillService.isPriceNone(listSaleBillDetails);
		if (detail != null) {
			showToast(getString(R.string.bill_details_pricenone, detail.getGoodsName()));
			return;
		}
		Intent intent = new Intent(this, PrintActivity.class);
		intent.putExtra("billType", billType);
		// An id other than -1 means an existing bill is being edited, so printing uses that id
		// instead of the one from the first save.
		if (lidForUpdate != -1)
			lid4FirstAdd = lidForUpdate;

		intent.putExtra("id", lid4FirstAdd);
		intent.putExtra("saleTotalNumStr", saleTotalNumStr);
		intent.putExtra("rejectTotalNumStr", rejectTotalNumStr);
		// The current lines are attached before serializing, so the printed JSON matches the list
		// on screen.
		saleBill.setDetails(listSaleBillDetails);

		String json = Utils.objToJson(saleBill);
		intent.putExtra("saleBillJson", json);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private boolean isPrintAvailable() {
		if (mService == null) {
			// The Bluetooth service is created once and reused on later print attempts.
			mService = new BluetoothService(this, null);
		}
		if (!mService.isAvailable()) {
			showBluetoothTip(R.string.msg_bluetooth_is_not_available);
			return false;
		} else {
			if (config == null) {
				config = this.getSharedPreferences("calnoren_config", MODE_PRIVATE);
			}
			String blue_add = config.getString("print_bluetooth_address", null);
			// Printing needs a stored printer address, and it is refused while auto print is
			// disabled.
			if (StringUtils.isEmpty(blue_add) || AppCache.isDisableAutoPrint()) {
				showBluetoothTip(R.string.msg_mess_buleaddress);
				return false;
			}
		}
		return true;
	}

	private void showBluetoothTip(int tip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both the button and any other dismissal finish the activity, so a printer tip
				// always ends this screen.
				finish();
			}

		});
		AlertDialog alert = builder.create();
		// No dialog is shown on a finishing activity, since its window may already be gone.
		if (isFinishing())
			return;
		alert.show();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void remark() {
		customDialog4.show();

		if (saleBill != null) {
			// The saved remark is filled in after the dialog opens, replacing any unsaved text.
			viewNum4.setText(saleBill.getRemark());
		}
	}

	private void clearData() {

		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_clear_salebill)
				.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doClear();
					}
				}).setNegativeButton(R.string.text_cancel, null).show();
		// Buttons exist only once the dialog is shown, so the color is set after show().
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

	}

	private void doClear() {

		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
		} else {
			if (listSaleBillDetails != null) {
				for (SaleBillDetail detail : listSaleBillDetails) {
					// Each saved line is deleted by its lid before the in-memory list is cleared.
					// Totals are then recounted before the bill is saved, so the stored bill holds
					// zeroed amounts.
					deleteSaleBillDetail(detail.getLid());

				}
				listSaleBillDetails.clear();
				adapter.notifyDataSetChanged();
			}
			countPreOrderAmount();
			countAmmount();
			insertOrReplaceSaleBill();
			doLoadTotalquantity();

		}
	}

	private void doClearOnConsumerChange() {

		// Only recounts and saves; unlike doClear(), no lines are deleted and no prompt is shown.
		if (seCustomer.getTag() != null && !StringUtils.isEmpty(seCustomer.getTag().toString())
				&& !"0".equals(seCustomer.getTag().toString())) {
			countPreOrderAmount();
			countAmmount();
			insertOrReplaceSaleBill();
			doLoadTotalquantity();

		}
	}

	private void initView() {

		if (billType == Constants.BillType.NORMAL.getValue()) {
			setNavTitle(R.string.text_sale_bills);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		} else if (billType == Constants.BillType.REJECTED.getValue()) {
			setNavTitle(R.string.text_back_bills);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		} else if (billType == Constants.BillType.ORDER.getValue()) {
			setNavTitle(R.string.text_sale_dbills);

		} else if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			setNavTitle(R.string.lable_rejetedorder_title);

		}
		setmNameForMobclickAgent(getNavTitle());
		gson = new Gson();

		titlePopup = new TitlePopup(this, -2, -2);
		titlePopup.setUiType(billType);
		backUp.setVisibility(View.VISIBLE);
		backUp.setOnClickListener(this);

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.text_submit);
		
		rightMore.setVisibility(View.VISIBLE);
		rightMore.setOnClickListener(this);

		// 退货订单隐藏 hh 金额及其标签
		if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			hh.setVisibility(View.GONE);
			hhTv.setVisibility(View.GONE);
		}
		llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
		tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
		tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);
		createPayView();
	}
	private void createPayView(){
		payView =new SaleBillService.PayView();
		payView.setDebtMoney(qk);
		payView.setDiscountMoney(yh);
		payView.setPayAMoney(xianjin);
		payView.setPayBMoney(tvPay2Num);
		payView.setSumMoney(heji);
		payView.setPreOrderMoney(hh);
		payView.setPayA_accountName(xianjinTv);
		payView.setPayB_accountName(tvPay2Lable);
		payView.setDebt_lable(qkTv);
		payView.setDiscount_lable(yhTv);
	}

	private long getWarehouseId() {
		// Returns 0 when the view or its tag is missing, the same value that marks no warehouse
		// chosen.
		return null == tvSelectck || null == tvSelectck.getTag() ? 0l : Utils.parseLong(tvSelectck.getTag().toString());
	}

	private boolean hasTasteDetails(SaleBillDetail detail){
		List<GoodsTasteDetail> goodsTasteDetails = detail.getGoodsTasteDetail();
		return !(null == goodsTasteDetails || goodsTasteDetails.isEmpty());
	}

	private boolean checkTastesInCloud() {
		String toast = "";
		boolean isOk = true;
		long wid = getWarehouseId();
		// Stops at the first failing line so the toast names that goods; an empty list passes.
		for (SaleBillDetail detail : listSaleBillDetails) {
			Long gid = detail.getGoodsId();
			if(!checkTasteInCloud(billType, gid, wid, detail)){
				toast = detail.getGoodsName();
				isOk = false;
				break;
			}
		}
		if(!isOk) {
			Toast.makeText(this,
					getString(R.string.msg_check_cloudtasteList, toast),
					Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	private boolean checkTasteInCloud(int billType, Long gid, Long wid, SaleBillDetail detail) {
		// A line passes when its goods are not taste-tracked on the cloud for this bill type and
		// warehouse, or when it already has taste details.
		return ! SaleBillService.getInstance().isTasteGoodOnCloud(billType, gid, wid)
				|| hasTasteDetails(detail);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
			case R.id.navbar_back_btn:
				finishthis();
				break;
			case R.id.ll_select_deliveryman:
				showDeliverymanList();
				break;
			case R.id.navbar_right_more:
				titlePopup.show(v, 10);
				break;
			default:
				break;
		}

	}

	private void showDeliverymanList() {
		// Deliverers can only be changed while the bill supports modification; the presenter then
		// calls showDeliverymanDialog with the list.
		if (!isSupportModify) {
			return;
		}
		mPresenter.getDeliverManFromServer();
	}

	@Override
	public void showDeliverymanDialog(List list) {
		// No dialog is built once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list_store, null);
		final ListView listView = (ListView) dialogView.findViewById(R.id.stroelistView);
		TextView tv_waiting = (TextView) dialogView.findViewById(R.id.tv_waiting);
		tv_waiting.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		builder.setView(dialogView);
		builder.setTitle(R.string.text_select);

		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNeutralButton(R.string.text_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing removes the deliverer from both the bill and the view, then saves the
				// bill.
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
				tvSelectDeliveryman.setText("");
				tvSelectDeliveryman.setTag(null);
				insertOrReplaceSaleBill();
			}
		});

		View head = LayoutInflater.from(this).inflate(R.layout.list_deliveryman_item, null);
		head.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		listView.addHeaderView(head);

		final SelectDeliverymanAdaptor deliverymanAdaptor = new SelectDeliverymanAdaptor(this, list);
		final AlertDialog dialog = builder.create();
		listView.setAdapter(deliverymanAdaptor);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Position 0 is the header row added above; it carries no item, so tapping it only
				// closes the dialog through the null check below.
				if (position < 0)
					return;
				SaleBillService.Deliveryman deliveryman = (SaleBillService.Deliveryman) listView
						.getItemAtPosition(position);

				if (saleBill == null || deliveryman == null) {
					dialog.dismiss();
					return;
				}
				saleBill.setDeliverId(deliveryman.getId());
				saleBill.setDeliverName(deliveryman.getName());
				tvSelectDeliveryman.setText(deliveryman.getName());
				tvSelectDeliveryman.setTag(deliveryman.getId());
				insertOrReplaceSaleBill();
				dialog.dismiss();
			}
		});
		dialog.show();
		// Button colors are set after show() because the buttons are not created before that.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	private void finishthis() {
		if(goodsSearch != null){
			KeyBoardUtils.closeKeybord(goodsSearch, this);
		}
		finish(); // 直接返回
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void selectCoustom() {
		// The event is logged before the checks, so blocked attempts are counted too.
		UMonEventValue("return_order_bill_consumer", 64);
		if (!isSupportModify) {
			return;
		}
		if (!isSupportSelectConsumer) {
			showToast(R.string.cannt_select_customer);
			return;
		}

		Intent intent = new Intent(this,
				SelectCustomerActivity.class);
		Long currConsumerId = null;
		if (seCustomer.getTag() != null) {
			String ids = seCustomer.getTag().toString();
			// The tag must be a numeric string here, since Long.valueOf throws on anything else.
			currConsumerId = Long.valueOf(ids);
		}
		intent.putExtra("isShowChoiceDialog", false);
		intent.putExtra("from", "salebill");
		intent.putExtra("currConsumerId", currConsumerId);
		// The request code 1001 identifies the customer result when it comes back.
		startActivityForResult(intent,
				1001);
	}

	public void selectCk() {
		UMonEventValue("return_order_bill_warehouse", 70);
		if (!isSupportModify) {
			return;
		}

		storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {

			@Override
			public void getReturnObj(Warehouse item) {
				tvSelectck.setText(item.getName());
				tvSelectck.setTag(item.getId());
				// 仓库信息发生改变
				createSaleBill();
				insertOrReplaceSaleBill();
			}
		});
		storeService.getStoreLocalData(Constants.BillType.REJECTED_ORDER.getValue());
		storeService.getStroeAlertDialog().show();
		storeService.getStroeAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		storeService.getStroeAlertDialog()
				.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	@OnClick(R.id.addgoods)
	public void addGoods() {
		// 如果当前选择的客户 是0 不能进行下一步
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
			return;
		}
		// 如果当前选择的仓库 是0 不能进行下一步
		if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
			showToast(R.string.msg_salebill_error2);
			return;
		}
		// The bill is created from the current customer and warehouse before the goods search
		// starts.
		createSaleBill();
		processSearch(null);
	}
}
