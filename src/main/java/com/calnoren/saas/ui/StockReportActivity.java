/*
 * Edits one stock report bill (a customer plus a list of per-goods details, each holding optional
 * purchase quantities and dated stock rows), keeps it in local DAO tables and uploads it to the
 * server. onCreate builds the views, wires the listeners, then initData loads the report by id, or
 * the service's draft, or inserts a fresh draft. The single stockReportDetails list is shared by
 * the list adapter, the footer total and the add and modify dialogs, so every edit goes through
 * that list and the detail DAO together. Goods arrive from the selection screen or a barcode scan
 * into goodsList and are shown one dialog at a time; each dialog's rows are read back into a
 * StockReportDetail, normalised by toQuantityWithUnit and written to the DAO. Submitted bills
 * become read-only and offer red-dash, red-modify or copy actions from the more menu.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.StockReportDetailAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.QuantityWatcher;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.StockReportDao;
import com.calnoren.saas.dao.StockReportDetailDao;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.StockReport;
import com.calnoren.saas.pojo.server.StockReportDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.service.StockReportService;
import com.calnoren.saas.service.TopGoodsCacheManager;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Handles the navbar, add-goods, customer and scan clicks itself through onClick; the dialogs and
 * list rows use their own anonymous listeners.
 */
public class StockReportActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "StockReportActivity";
	private ListView stockReportListView;
	/**
	 * The bill being edited; set in initData, replaced by a reloaded copy after a successful
	 * upload, and updated in the DAO whenever its customer, state or red flag changes.
	 */
	private StockReport stockReport;
	/**
	 * The same list instance is given to the adapter and to stockReport.setDetail, so it is only
	 * ever changed in place (add, remove, clear) and the list view follows after
	 * notifyDataSetChanged.
	 */
	private List<StockReportDetail> stockReportDetails;

	private Gson gson;
	private StockReportDao stockReportDao;
	private GoodsDao goodsDao;
	private GeneralSeq generalSeq;
	private StockReportDetailDao stockReportDetailDao;
	private StockReportDetailAdaptor stockReportDetailAdaptor;
	private TextView tvBackUp, tvCustomer, tvSalebillid, tvSalebilldate;
	private LinearLayout llSeleCoustomer;
	private Button btAddGoods;
	private EditText etGoodsSearch;
	private ImageView scanCodeBar, ivBillState;
	/**
	 * Goods still waiting for an add dialog; showAddGoodsDialog takes them from the head, and each
	 * new selection or scan result replaces the whole list.
	 */
	private List<Goods> goodsList;
	/**
	 * Reassigned each time a dialog is created; the dialog click listeners read these fields when
	 * their buttons are pressed.
	 */
	private View addGoodsDialogView, modGoodsDialogView;
	/**
	 * Built once in initData, so its items reflect the bill state and red flag at load time.
	 */
	private TitlePopup moreMenu;
	/**
	 * Set by showRedRemark and read by redRemarkHandler when the remark dialog reports its button
	 * press.
	 */
	private InputEditText redRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setContentView runs before super.onCreate, so the layout exists when the base class sets
		// up; rightBtn and rightMore used later are fields inherited from BaseActivity.
		setmNameForMobclickAgent(getString(R.string.menu_stock_report));

		setContentView(R.layout.activity_stock_report);
		super.onCreate(savedInstanceState);

		// Views must be found before listeners are attached, and initData comes after addListner
		// because setViewReadonly in initData removes listeners for submitted bills; in the other
		// order those listeners would be put back.
		initView();
		addListner();

		initData();

		// Runs last because the annotated getters below return rightBtn and moreMenu, and moreMenu
		// only exists once initData has built it.
		RightManger.getInstance(this).loadRight(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the top-goods cache entry kept under the stock-report summary key once this screen
		// is gone.
		TopGoodsCacheManager.getInstance().remove(Constants.BillSummaryType.STOCK_REPORT.getValue());
	}

	/**
	 * Applies the customer of the current visit; a report with no customer, or the same one, just
	 * shows it in the header, while a different customer needs confirmation because switching
	 * clears the details.
	 */
	private void updateConsumerFromVisit(Long consumerId, String consumerName) {
		if (stockReport == null) {
			return;
		}

		// In this branch only the header tag and text change; the entity receives the consumer
		// when submit reads the tag back.
		if (stockReport.getConsumerId() == null || stockReport.getConsumerId().equals(consumerId)) {
			tvCustomer.setTag(String.valueOf(consumerId));
			tvCustomer.setText(consumerName);
		} else {
			// 存在两个订单为提醒用户是否删除草稿订单
			showHasDraftNotice(consumerId, consumerName);
		}
	}

	/**
	 * Confirmation for changing customer; on OK the details are deleted from the table and the
	 * list, then the new consumer is stored on the entity and persisted, while Cancel leaves
	 * everything as it was.
	 */
	private void showHasDraftNotice(final Long consumerId, final String consumerName) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_change_consumer_clear_salebill)
				.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearStockReportDetails();

						tvCustomer.setTag(String.valueOf(consumerId));
						tvCustomer.setText(consumerName);
						stockReport.setConsumerId(consumerId);
						stockReport.setConsumerName(consumerName);
						stockReportDao.update(stockReport);
					}
				}).setNegativeButton(R.string.text_cancel, null).show();

		// Dialog buttons exist only after show() has run, so the recolouring has to follow it.
		Button btSure = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btSure.setTextColor(ContextCompat.getColor(this, R.color.titleback));
		Button btCancel = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btCancel.setTextColor(ContextCompat.getColor(this, R.color.titleback));
	}

	/**
	 * Rights getters read by the rights check at the end of onCreate: the first exposes the submit
	 * button, the rest expose the more menu and differ only by their title value.
	 */
	@ButtonRight( id = "-2008", rightId = "-1007")
	public View getRight_save() {
		return rightBtn;
	}

	@ButtonRight( id = "-2008", rightId = "-1007", title = 2131821840)
	public TitlePopup getRight_print() {
		return moreMenu;
	}

	@ButtonRight( id = "-2008", rightId = "-1007", title = 2131821865)
	public TitlePopup getRight_red() {
		return moreMenu;
	}

	@ButtonRight( id = "-2008", rightId = "-1007", title = 2131821867)
	public TitlePopup getRight_redMod() {
		return moreMenu;
	}

	@ButtonRight( id = "-2008", rightId = "-1007", title = 2131820922)
	public TitlePopup getRight_redCopy() {
		return moreMenu;
	}

	/**
	 * Dispatches the activity-level clicks registered in addListner; unknown ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			finishThis();
			break;
		case R.id.navbar_right_btn:
			submit();
			break;
		case R.id.navbar_right_more:
			showMoreMenu(v);
			break;
		case R.id.b_add_goods:
			addGoods();
			break;
		case R.id.ll_sel_coustomer:
			selectCustomer();
			break;
		case R.id.scan_code_bar:
			scanCodeBar();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles three independent results in turn: a goods selection, a customer selection and a
	 * barcode scan; each is checked separately so only the matching one acts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 商品选择界面返回
		if (data != null && Constants.GOODS_REQUESTCODE == requestCode) {

			// 获取传递过来的商品列表
			String json = data.getStringExtra("json");

			// Gson returns null when the extra is missing, which the check below tolerates.
			goodsList = gson.fromJson(json, new TypeToken<List<Goods>>() {
			}.getType());

			if (goodsList != null && !goodsList.isEmpty()) {
				// 按每次添加顺序排序
				Collections.sort(goodsList, new Comparator<Goods>() {
					// Ascending by sortTimestamp; any pair with a null timestamp compares equal,
					// and since Collections.sort is stable those goods keep their order. Example:
					// timestamps 30, 10, 20 become 10, 20, 30.
					public int compare(Goods lhs, Goods rhs) {
						if (lhs.getSortTimestamp() == null || rhs.getSortTimestamp() == null) {
							return 0;
						}						
						return Long.compare(lhs.getSortTimestamp(), rhs.getSortTimestamp());
					}
				});
			}

			// Opens the dialog for the first goods only; the rest are opened one by one as each
			// dialog is submitted.
			showAddGoodsDialog(); // 显示多选的商品列表界面
		}

		// 用户选择界面返回
		if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode) {

			// 获取用户消息
			String id = data.getStringExtra("id");
			String name = data.getStringExtra("name");

			// Details are cleared only when an id came back, a customer was already set and the
			// ids differ. Example: tag "5" and new id "7" clears; "5" again keeps the details; the
			// first selection, with no tag, has nothing to clear.
			if (id != null && (tvCustomer.getTag() != null) && !String.valueOf(id).equals(tvCustomer.getTag().toString())) {
				// 当用户不同才清除商品详情
				clearStockReportDetails();
			}

			// Stored as a String here while initData stores a Long; every reader calls toString,
			// so both forms work.
			tvCustomer.setTag(id);
			tvCustomer.setText(name);

			// 保存到数据库
			stockReport.setConsumerId(Long.valueOf(id));
			stockReport.setConsumerName(name);
			// Persisted at once so a reopened draft keeps the chosen customer.
			stockReportDao.update(stockReport);
		}

		// Checked even when data is null; CameraHelper decides whether this result is a scan, and
		// only a non-null code triggers a goods lookup.
		if (CameraHelper.isScanResult(requestCode, resultCode)) {
			String result = CameraHelper.getScanResult(data);
			if (result != null)
				handleScanCodeBar(result);
		}

	}

	/**
	 * Submission needs a customer (tag and non-empty name) and at least one detail; the toast
	 * names the first check that fails.
	 */
	private boolean isSubmit() {
		if (tvCustomer.getTag() == null || StringUtils.isEmpty(tvCustomer.getText().toString())) {
			showToast(R.string.msg_select_consumer);
			return false;
		}

		if (stockReportDetails == null || stockReportDetails.isEmpty()) {
			showToast(R.string.msg_no_stockreport_details);
			return false;
		}

		return true;
	}

	/**
	 * Writes the customer, company id and submit time to the local row first, then uploads; the
	 * handler marks the row submitted on success and closes the screen on any reply.
	 */
	private void submit() {

		if (!isSubmit()) {
			return;
		}

		// The tag may hold a String or a Long, so it is parsed from its text form.
		Long consumerId = Long.valueOf(tvCustomer.getTag().toString());
		String consumerName = tvCustomer.getText().toString();

		Date currTime = Utils.getTodayDate();

		User user = AppCache.getInstance().getUser();

		// The company id is copied only when a user is cached; otherwise the row keeps whatever
		// cid it had.
		if (user != null) {
			stockReport.setCid(user.getCid());
		}

		// 保存base数据
		stockReport.setConsumerId(consumerId);
		stockReport.setConsumerName(consumerName);
		stockReport.setSubmitTime(Utils.parseDate(currTime, "yyyy-MM-dd HH:mm:ss"));

		stockReportDao.update(stockReport);

		// 保存到数据库后上传到服务器
		StockReportService.getInstance().addStockReport(stockReport, new CommonHandler() {
			// Every reply, including codes not listed here, ends in finishThis, so the screen
			// closes after the server answers.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case StockReportService.ADDSTOCKREPORT_OK:
					showToast(msg.obj.toString());

					// Bundle.getLong yields 0 when the key is absent, and that boxed value is what
					// gets stored as serid.
					String currTime = msg.getData().getString("currTime");
					Long serid = msg.getData().getLong("id");
					if (serid != null) {
						stockReport.setSerid(serid);
					}

					if (StringUtils.isNotEmpty(currTime)) {
						stockReport.setOperTime(currTime); // 更新订单时间
					}

					// The row is reloaded by id before the state is set to SUBMIT and written
					// back.
					stockReport = stockReportDao.load(stockReport.getId());
					stockReport.setBillState(Constants.BillState.SUBMIT.getValue());
					stockReportDao.update(stockReport);
					break;

				case StockReportService.ADDSTOCKREPORT_ERROR:
					showToast(msg.obj.toString());
					break;

				// Integer.MIN_VALUE is the code this handler treats as a network failure.
				case Integer.MIN_VALUE:
					showToast(R.string.msg_net_iserr);
					break;
				}
				finishThis();
			}
		});
	}

	private void showMoreMenu(View v) {
		moreMenu.show(v, 10);
	}

	/**
	 * Submitted bills get the red-dash items (or only copy once already red-dashed); unsubmitted
	 * bills get only the delete item. The click listener matches items by their visible title
	 * text.
	 */
	private TitlePopup createMoreMenu() {
		TitlePopup titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if (isBillSubmit()) {
			// 添加红冲菜单
			addRedMenu(titlePopup);
		} else {
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
		}

		// 给标题栏弹窗添加子类
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {

				// Delete only removes the details; the report row itself stays as the draft.
				if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
					clearStockReportDetails();
				}

				// 判断是不是红冲
				if (item.mTitle.equals(getString(R.string.text_red))) {
					// isDoRedMod tells redDashHandler, after the server replies, whether to copy
					// the bill into a new draft.
					isDoRedMod = false;
					showRedRemark(redRemarkHandler);
				}

				// 判断是不是红字修改
				if (item.mTitle.equals(getString(R.string.text_red_mod))) {

					// Red-modify copies into a draft, so it is refused while the service already
					// holds draft details.
					if (StockReportService.getInstance().hasDraftDetailList()) {
						showToast(R.string.error_copy_draft);
						return;
					}

					isDoRedMod = true;
					showRedRemark(redRemarkHandler);
				}

				// After copying, this screen closes; the draft screen, if copying succeeded, stays
				// open.
				if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
					copyOnRedDashed();
					finishThis();
				}
			}
		});

		return titlePopup;
	}

	/**
	 * The service copies this bill and its details; on success a new instance of this screen is
	 * opened on the draft, otherwise a toast reports the failure.
	 */
	private void copyOnRedDashed() {
		if (StockReportService.getInstance().copyOnRedDashed(Constants.BillType.STOCK_REPORT.getValue(), stockReport,
				stockReportDetails)) {
			gotoDraftActivity();
		} else {
			showToast(R.string.error_copy_draft);
		}
	}

	/**
	 * A red flag of 1 means the bill was already reversed, so only copy is offered; otherwise both
	 * red and red-modify are added.
	 */
	private void addRedMenu(TitlePopup titlePopup) {
		if (stockReport == null) {
			return;
		}

		if (stockReport.getRedFlag() == 1) {
			// 添加复制菜单
			titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
		} else {
			// 添加红冲菜单
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
		}
	}

	/**
	 * 单据是否提交
	 * 
	 * @return
	 */
	private boolean isBillSubmit() {
		// A missing report counts as not submitted.
		if (stockReport == null) {
			return false;
		}

		if (stockReport.getBillState() == Constants.BillState.SUBMIT.getValue()) {
			return true;
		}

		return false;
	}

	/**
	 * Reply to the red-dash request; only message code 13 is treated as success, any other code
	 * shows the info text and leaves the screen open.
	 */
	private Handler redDashHandler = new MyHandler() {
		@Override
		public void onHandleMessage(Message msg) {
			String value = msg.getData().getString("info");

			if (msg.what != 13) {
				showToast(value);
				return;
			}

			// The local row is flagged before branching so both the plain red-dash and red-modify
			// paths persist the flag.
			updateRedFlag();

			// Red-modify continues by copying the bill into a draft; plain red-dash just shows the
			// server's message.
			if (isDoRedMod) {
				copyOnRedDashed();
			} else {
				showToast(value);
			}

			// 返回摆单界面
			finishThis();
		}
	};

	/**
	 * 更新红冲标志为已红冲
	 */
	private void updateRedFlag() {
		stockReport.setRedFlag(1);
		// Persisted immediately so reopening the bill shows the red stamp through setBillState.
		stockReportDao.update(stockReport);
	}

	/**
	 * 跳转到摆单界面
	 */
	private void gotoDraftActivity() {
		// No stockReportId extra is passed, so the new instance's initData takes the -1 path and
		// loads the service draft.
		Intent intent = new Intent(StockReportActivity.this, StockReportActivity.class);

		startActivity(intent);
	}

	/**
	 * 显示红冲备注输入框
	 * 
	 * @param handler
	 */
	private void showRedRemark(Handler handler) {
		// The remark field is kept in redRemark so the handler can validate and read it after the
		// dialog reports its button press.
		View redRemarkView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
		redRemark = (InputEditText) redRemarkView.findViewById(R.id.et_num);

		redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark), "", redRemarkView, 66,
				handler);
	}

	private AlertDialog redDialog = null;

	/**
	 * Acts only on message code 2; an invalid remark returns early and leaves the dialog open, a
	 * valid one sends the red-dash request with the server id and closes the dialog.
	 */
	private Handler redRemarkHandler = new MyHandler() {

		@Override
		public void onHandleMessage(Message msg) {
			if (msg.what == 2) {

				boolean isRedRemark = StockReportService.getInstance().isRedRemark(redRemark, StockReportActivity.this);
				if (!isRedRemark) {
					return;
				}

				String remark = redRemark.getText().toString();

				// 添加将单据转化为负的单据
				StockReportService.getInstance().redDash(stockReport.getSerid(), Constants.BillType.STOCK_REPORT.getValue(),
						remark, redDashHandler);

				redDialog.dismiss();
			}
		}
	};

	/**
	 * Set just before the remark dialog opens and read in redDashHandler when the server answers.
	 */
	private boolean isDoRedMod = false;

	/**
	 * Removes every detail from the table in one transaction, then empties the shared list in
	 * place so the adapter keeps the same reference; an empty list returns early.
	 */
	private void clearStockReportDetails() {
		if (stockReportDetails.isEmpty()) {
			return;
		}

		// Must run before clear(), which would otherwise leave nothing to delete.
		stockReportDetailDao.deleteInTx(stockReportDetails);

		stockReportDetails.clear();
		// showTotalquantity then removes the footer because the list is empty.
		stockReportDetailAdaptor.notifyDataSetChanged();

		// 显示合计
		showTotalquantity();
	}

	/**
	 * 选择用户
	 */
	private void selectCustomer() {
		// The current customer id (null when none) is passed so the selection screen can show it.
		Intent intent = new Intent(this, SelectCustomerActivity.class);
		Long currConsumerId = null;

		if (tvCustomer.getTag() != null) {
			currConsumerId = Long.valueOf(tvCustomer.getTag().toString());
		}
		intent.putExtra("currConsumerId", currConsumerId);
		startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
	}

	/**
	 * Looks the scanned code up in local goods sorted by shortName; no match shows a toast, a
	 * match goes through the same one-by-one add dialog as a manual selection.
	 */
	private void handleScanCodeBar(final String value) {
		new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
			@Override
			public void onDatacomplete(List<Goods> list) {
				goodsList = list;// 返回的list应该只有一条
				if (goodsList == null || goodsList.isEmpty()) {
					Toast.makeText(StockReportActivity.this, getString(R.string.msg_noright_addgoodfile, value),
							Toast.LENGTH_LONG).show();
				} else {
					showAddGoodsDialog(); // 显示多选的商品列表界面
				}
			}

		}).getLoclData(value, "shortName asc"); // 本地化数据链接
	}

	/**
	 * 检查添加的商品是否有添加库存或者进货
	 * 
	 * @param dialog
	 * @return
	 */
	private boolean isAddOrModGoodsSubmit(View dialog) {
		// A dialog counts as filled when the purchase view or any stock row has any text; zero
		// values are accepted here and filtered later.
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);
		LinearLayout llPurchaseLayout = (LinearLayout) dialog.findViewById(R.id.ll_purchase_detail);

		return hasPurchase(llPurchaseLayout) || hasStock(llStockLayout) ? true : false;
	}

	/**
	 * Only the first child is examined; the purchase layout holds the single view added by
	 * createPurchaseItemView. Text "0" counts as filled, an empty field does not.
	 */
	private boolean hasPurchase(LinearLayout llPurchaseLayout) {
		View purchaseView = llPurchaseLayout.getChildAt(0);

		EditText etPkgNum = (EditText) purchaseView.findViewById(R.id.et_pkgnum);
		EditText etMidNum = (EditText) purchaseView.findViewById(R.id.et_midnum);
		EditText etBaseNum = (EditText) purchaseView.findViewById(R.id.et_basenum);

		if (StringUtils.isNotEmpty(etPkgNum.getText().toString())) {
			return true;
		}

		if (StringUtils.isNotEmpty(etMidNum.getText().toString())) {
			return true;
		}

		if (StringUtils.isNotEmpty(etBaseNum.getText().toString())) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true at the first row holding any quantity text or a production date; a layout with
	 * no rows returns false.
	 */
	private boolean hasStock(LinearLayout llStockLayout) {
		int stockChildViewCount = llStockLayout.getChildCount();

		if (stockChildViewCount == 0) {
			return false;
		}

		for (int stockDetailIndex = 0; stockDetailIndex < stockChildViewCount; stockDetailIndex++) {
			View stockView = llStockLayout.getChildAt(stockDetailIndex);

			EditText etPkgNum = (EditText) stockView.findViewById(R.id.et_pkgnum);
			EditText etMidNum = (EditText) stockView.findViewById(R.id.et_midnum);
			EditText etBaseNum = (EditText) stockView.findViewById(R.id.et_basenum);
			TextView tvProductdate = (TextView) stockView.findViewById(R.id.tv_stock_report_date);

			if (StringUtils.isNotEmpty(etPkgNum.getText().toString())) {
				return true;
			}

			if (StringUtils.isNotEmpty(etMidNum.getText().toString())) {
				return true;
			}

			if (StringUtils.isNotEmpty(etBaseNum.getText().toString())) {
				return true;
			}

			if (StringUtils.isNotEmpty(tvProductdate.getText().toString())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Rejects a date already shown by any row in the dialog, including the row being edited, so
	 * picking a row's own date again also fails; with no rows every date is accepted.
	 */
	private boolean isValidProductDate(View dialog, String productDate) {
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);

		int stockChildViewCount = llStockLayout.getChildCount();
		if (stockChildViewCount == 0) {
			return true;
		}

		for (int stockDetailIndex = 0; stockDetailIndex < stockChildViewCount; stockDetailIndex++) {
			View stockView = llStockLayout.getChildAt(stockDetailIndex);

			TextView tvProductdate = (TextView) stockView.findViewById(R.id.tv_stock_report_date);

			if (StringUtils.isNotEmpty(tvProductdate.getText().toString())
					&& productDate.equals(tvProductdate.getText().toString())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A null detail is ignored, so a stale list position cannot open an empty dialog.
	 */
	private void showModGoodsDialog(StockReportDetail detail) {
		if (detail == null) {
			return;
		}

		createModGoodsDialog(detail).show();
	}

	/**
	 * Uses the same layout as the add dialog but with a delete action and a modify title; fields
	 * are prefilled from the saved detail.
	 */
	private AlertDialog createModGoodsDialog(final StockReportDetail stockReportDetail) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogFullscreen);

		// 获取对话框内容
		modGoodsDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stockreport_add_goods, null, false);
		final Button btSubmit = (Button) modGoodsDialogView.findViewById(R.id.bt_submit);
		ImageView ivAddstock = (ImageView) modGoodsDialogView.findViewById(R.id.iv_addstock);
		final TextView tvBackUp = (TextView) modGoodsDialogView.findViewById(R.id.navbar_back_btn);
		final TextView tvNavBarTitle = (TextView) modGoodsDialogView.findViewById(R.id.navbar_title_text);
		final TextView tvDelete = (TextView) modGoodsDialogView.findViewById(R.id.tv_delete);
		ScrollView svAddStock = (ScrollView) modGoodsDialogView.findViewById(R.id.sv_addStockReport);

		tvDelete.setVisibility(View.VISIBLE);
		tvBackUp.setVisibility(View.VISIBLE);
		tvNavBarTitle.setVisibility(View.VISIBLE);
		tvNavBarTitle.setText(R.string.lable_mod_stock_report);

		dialog.setView(modGoodsDialogView);

		final AlertDialog addModGoodsDialog = dialog.create();

		// Goods are loaded by id to supply unit names for the purchase view and for any stock rows
		// added later.
		final Goods goods = getGoods(stockReportDetail);

		initModGoodsDialog(stockReportDetail, goods, modGoodsDialogView);

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				// Submit checks that something was entered, then rewrites the detail; the footer
				// is not redrawn here because the count is unchanged.
				case R.id.bt_submit:
					if (!isAddOrModGoodsSubmit(modGoodsDialogView)) {
						showToast(R.string.msg_no_stockreport_detail);
						return;
					}

					if (!modStockReportDetail(modGoodsDialogView, stockReportDetail)) {
						showToast(R.string.msg_nomod_stockreport_detail);
						return;
					}

					stockReportDetailAdaptor.notifyDataSetChanged();

					addModGoodsDialog.dismiss();
					break;
				case R.id.iv_addstock:
					// New stock rows take their unit names from the goods, not from the saved
					// detail.
					addStockReportItemView(modGoodsDialogView, goods);
					break;
				case R.id.navbar_back_btn:
					addModGoodsDialog.dismiss();
					break;
				case R.id.tv_delete:
					// Removes the detail from both the shared list and the table.
					stockReportDetails.remove(stockReportDetail);
					stockReportDetailDao.delete(stockReportDetail);
					stockReportDetailAdaptor.notifyDataSetChanged();
					addModGoodsDialog.dismiss();
					break;
				}
			}
		};

		btSubmit.setOnClickListener(clickListener);
		tvBackUp.setOnClickListener(clickListener);
		ivAddstock.setOnClickListener(clickListener);
		tvDelete.setOnClickListener(clickListener);

		// Touching the scroll area closes the soft keyboard.
		setScrollOnTouch(svAddStock);
		return addModGoodsDialog;
	}

	private Goods getGoods(StockReportDetail stockReportDetail) {
		Goods goods = goodsDao.load(stockReportDetail.getGoodsId());
		return goods;
	}

	/**
	 * Adds one prefilled row per saved stock entry, then the purchase view; any exception is
	 * logged and the dialog still shows whatever was added.
	 */
	private void initModGoodsDialog(StockReportDetail stockReportDetail, Goods goods, View modGoodsDialogView) {
		try {
			TextView tvGoodTitle = (TextView) modGoodsDialogView.findViewById(R.id.tv_goodtitle);
			LinearLayout llStockLayout = (LinearLayout) modGoodsDialogView.findViewById(R.id.ll_stock_detail);
			LinearLayout llPurchaseLayout = (LinearLayout) modGoodsDialogView.findViewById(R.id.ll_purchase_detail);

			tvGoodTitle.setText(stockReportDetail.getGoodsName());
			// 添加库存view

			List<View> stockViews = createStockItemViews(stockReportDetail, modGoodsDialogView);

			for (View stockView : stockViews) {
				llStockLayout.addView(stockView);
			}

			View purchaseView = createPurchaseItemView(stockReportDetail, goods);
			llPurchaseLayout.addView(purchaseView);

		} catch (Exception e) {
			Log.e(TAG, "error = " + e.getMessage());
		}
	}

	/**
	 * Unit rows become visible only when the goods has a name for that unit; quantities are
	 * prefilled only when non-null and non-zero, and each field gets a QuantityWatcher.
	 */
	private View createPurchaseItemView(StockReportDetail stockReportDetail, Goods goods) {
		View purchaseView = LayoutInflater.from(StockReportActivity.this).inflate(
				R.layout.dialog_stockreport_addgoods_purchaseitem, null);
		View viewPkg = purchaseView.findViewById(R.id.ll_pkgunit);
		View viewMid = purchaseView.findViewById(R.id.ll_midunit);
		View viewBase = purchaseView.findViewById(R.id.ll_baseunit);
		TextView tvPkg = (TextView) purchaseView.findViewById(R.id.tv_pkgunit);
		TextView tvMid = (TextView) purchaseView.findViewById(R.id.tv_midunit);
		TextView tvBase = (TextView) purchaseView.findViewById(R.id.tv_baseunit);
		EditText etPkg = (EditText) purchaseView.findViewById(R.id.et_pkgnum);
		EditText etMid = (EditText) purchaseView.findViewById(R.id.et_midnum);
		EditText etBase = (EditText) purchaseView.findViewById(R.id.et_basenum);

		etPkg.addTextChangedListener(new QuantityWatcher(etPkg));
		etMid.addTextChangedListener(new QuantityWatcher(etMid));
		etBase.addTextChangedListener(new QuantityWatcher(etBase));

		String pkgUnitName = goods.getPkgUnitName();
		String midUnitName = goods.getMidUnitName();
		String baseUnitName = goods.getBaseUnitName();

		Double pkgQuantity = null;
		Double midQuantity = null;
		Double baseQuantity = null;

		if (stockReportDetail.getPurchase() != null) {
			pkgQuantity = stockReportDetail.getPurchase().getPkgQuantity();
			midQuantity = stockReportDetail.getPurchase().getMidQuantity();
			baseQuantity = stockReportDetail.getPurchase().getBaseQuantity();
		}

		if (StringUtils.isNotEmpty(pkgUnitName)) {
			viewPkg.setVisibility(View.VISIBLE);
			tvPkg.setText(pkgUnitName);
		}
		if (StringUtils.isNotEmpty(midUnitName)) {
			viewMid.setVisibility(View.VISIBLE);
			tvMid.setText(midUnitName);
		}
		if (StringUtils.isNotEmpty(baseUnitName)) {
			viewBase.setVisibility(View.VISIBLE);
			tvBase.setText(baseUnitName);
		}

		// Example: a purchase of pkg 2.0 and mid 0.0 prefills the pkg field and leaves mid empty,
		// so a zero is never shown.
		if (pkgQuantity != null && 0 != pkgQuantity) {
			etPkg.setText(Utils.formatQuantityByCutZero(pkgQuantity));
		}
		if (midQuantity != null && 0 != midQuantity) {
			etMid.setText(Utils.formatQuantityByCutZero(midQuantity));
		}
		if (baseQuantity != null && 0 != baseQuantity) {
			etBase.setText(Utils.formatQuantityByCutZero(baseQuantity));
		}
		return purchaseView;
	}

	/**
	 * No stock entries gives an empty list, so the dialog opens with no stock rows.
	 */
	private List<View> createStockItemViews(StockReportDetail stockReportDetail, View goodsDialogView) {
		List<View> stockViews = new ArrayList<View>();

		if (stockReportDetail.getStock() == null || stockReportDetail.getStock().isEmpty()) {
			return stockViews;
		}

		for (StockReportDetail.Stock stock : stockReportDetail.getStock()) {
			View stockItemView = createStockItemView(stock, goodsDialogView);
			stockViews.add(stockItemView);
		}
		return stockViews;
	}

	/**
	 * Unlike the goods version below, unit names come from the saved stock entry and the row is
	 * prefilled with its date and non-zero quantities.
	 */
	private View createStockItemView(StockReportDetail.Stock stock, final View goodsDialogView) {

		final View stockItemView = LayoutInflater.from(StockReportActivity.this).inflate(
				R.layout.dialog_stockreport_addgoods_stockitem, null);
		View viewPkg = stockItemView.findViewById(R.id.ll_pkgunit);
		View viewMid = stockItemView.findViewById(R.id.ll_midunit);
		View viewBase = stockItemView.findViewById(R.id.ll_baseunit);
		TextView tvPkg = (TextView) stockItemView.findViewById(R.id.tv_pkgunit);
		TextView tvMid = (TextView) stockItemView.findViewById(R.id.tv_midunit);
		TextView tvBase = (TextView) stockItemView.findViewById(R.id.tv_baseunit);
		EditText etPkg = (EditText) stockItemView.findViewById(R.id.et_pkgnum);
		EditText etMid = (EditText) stockItemView.findViewById(R.id.et_midnum);
		EditText etBase = (EditText) stockItemView.findViewById(R.id.et_basenum);
		final TextView tvStockReportDate = (TextView) stockItemView.findViewById(R.id.tv_stock_report_date);

		etPkg.addTextChangedListener(new QuantityWatcher(etPkg));
		etMid.addTextChangedListener(new QuantityWatcher(etMid));
		etBase.addTextChangedListener(new QuantityWatcher(etBase));

		ImageView ivRemove = (ImageView) stockItemView.findViewById(R.id.iv_stock_report_remove);

		String pkgUnitName = stock.getPkgUnit();
		String midUnitName = stock.getMidUnit();
		String baseUnitName = stock.getBaseUnit();

		String productDate = stock.getProductionDate();

		Double pkgQuantity = stock.getPkgQuantity();
		Double midQuantity = stock.getMidQuantity();
		Double baseQuantity = stock.getBaseQuantity();

		if (StringUtils.isNotEmpty(pkgUnitName)) {
			viewPkg.setVisibility(View.VISIBLE);
			tvPkg.setText(pkgUnitName);
		}
		if (StringUtils.isNotEmpty(midUnitName)) {
			viewMid.setVisibility(View.VISIBLE);
			tvMid.setText(midUnitName);
		}
		if (StringUtils.isNotEmpty(baseUnitName)) {
			viewBase.setVisibility(View.VISIBLE);
			tvBase.setText(baseUnitName);
		}

		if (StringUtils.isNotEmpty(productDate)) {
			tvStockReportDate.setText(productDate);
		}

		if (pkgQuantity != null && 0 != pkgQuantity) {
			etPkg.setText(Utils.formatQuantityByCutZero(pkgQuantity));
		}
		if (midQuantity != null && 0 != midQuantity) {
			etMid.setText(Utils.formatQuantityByCutZero(midQuantity));
		}
		if (baseQuantity != null && 0 != baseQuantity) {
			etBase.setText(Utils.formatQuantityByCutZero(baseQuantity));
		}

		// The remove icon drops this row from the dialog; tapping the date opens the picker, which
		// validates against the other rows.
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_stock_report_remove:
					removeStockItemView(stockItemView, goodsDialogView);
					break;
				case R.id.tv_stock_report_date:
					showDate(tvStockReportDate, goodsDialogView);
					break;
				default:
					break;
				}
			}
		};

		ivRemove.setOnClickListener(clickListener);
		tvStockReportDate.setOnClickListener(clickListener);

		return stockItemView;
	}

	/**
	 * Rebuilds the purchase and the stock list from the dialog's views, normalises the units and
	 * updates the existing row; returns false, without writing, when nothing is left.
	 */
	private boolean modStockReportDetail(View dialog, StockReportDetail stockReportDetail) {

		boolean purchaseSubmit = false;
		int stockDetailCount = 0;
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);

		LinearLayout llPurchaseLayout = (LinearLayout) dialog.findViewById(R.id.ll_purchase_detail);
		View purchaseView = llPurchaseLayout.getRootView();

		TextView tvPurchasePkgUnit = (TextView) purchaseView.findViewById(R.id.tv_pkgunit);
		TextView tvPurchaseMidUnit = (TextView) purchaseView.findViewById(R.id.tv_midunit);
		TextView tvPurchaseBaseUnit = (TextView) purchaseView.findViewById(R.id.tv_baseunit);
		EditText etPurchasePkgNum = (EditText) purchaseView.findViewById(R.id.et_pkgnum);
		EditText etPurchaseMidNum = (EditText) purchaseView.findViewById(R.id.et_midnum);
		EditText etPurchaseBaseNum = (EditText) purchaseView.findViewById(R.id.et_basenum);

		// Ties the detail to this report's row id before it is updated.
		stockReportDetail.setStockRportId(stockReport.getId());

		// 检查是否存在录入进货单
		if ((StringUtils.isNotEmpty(etPurchasePkgNum.getText().toString()) && StringUtils
				.isNotZero(Double.valueOf(etPurchasePkgNum.getText().toString())))
				|| (StringUtils.isNotEmpty(etPurchaseMidNum.getText().toString()) && StringUtils
						.isNotZero(Double.valueOf(etPurchaseMidNum.getText().toString())))
				|| (StringUtils.isNotEmpty(etPurchaseBaseNum.getText().toString()) && StringUtils
						.isNotZero(Double.valueOf(etPurchaseBaseNum.getText().toString())))) {

			// Reached only when some purchase field is non-empty and parses to non-zero. Example:
			// pkg "0", mid "" and base "" leave purchaseSubmit false, so the purchase is set to
			// null below.
			if (stockReportDetail.getPurchase() == null) {
				stockReportDetail.createPurchase();
			}

			stockReportDetail.getPurchase().setPkgUnit(tvPurchasePkgUnit.getText().toString());
			stockReportDetail.getPurchase().setMidUnit(tvPurchaseMidUnit.getText().toString());
			stockReportDetail.getPurchase().setBaseUnit(tvPurchaseBaseUnit.getText().toString());

			stockReportDetail.getPurchase().setPkgQuantity(Utils.parseDouble(etPurchasePkgNum.getText().toString()));
			stockReportDetail.getPurchase().setMidQuantity(Utils.parseDouble(etPurchaseMidNum.getText().toString()));
			stockReportDetail.getPurchase().setBaseQuantity(Utils.parseDouble(etPurchaseBaseNum.getText().toString()));

			purchaseSubmit = true;
		}

		// A fresh list replaces the old stock entries; rows with no quantity text are skipped, and
		// seq keeps the row index, so filled rows 0 and 2 get seqs 0 and 2.
		int stockChildViewCount = llStockLayout.getChildCount();

		List<StockReportDetail.Stock> stockList = new ArrayList<StockReportDetail.Stock>();

		for (int stockDetailIndex = 0; stockDetailIndex < stockChildViewCount; stockDetailIndex++) {
			View stockView = llStockLayout.getChildAt(stockDetailIndex);

			TextView tvStorePkgUnit = (TextView) stockView.findViewById(R.id.tv_pkgunit);
			TextView tvStoreMidUnit = (TextView) stockView.findViewById(R.id.tv_midunit);
			TextView tvStoreBaseUnit = (TextView) stockView.findViewById(R.id.tv_baseunit);
			EditText etStorePkgNum = (EditText) stockView.findViewById(R.id.et_pkgnum);
			EditText etStoreMidNum = (EditText) stockView.findViewById(R.id.et_midnum);
			EditText etStoreBaseNum = (EditText) stockView.findViewById(R.id.et_basenum);

			if (StringUtils.isNotEmpty(etStorePkgNum.getText().toString())
					|| StringUtils.isNotEmpty(etStoreMidNum.getText().toString())
					|| StringUtils.isNotEmpty(etStoreBaseNum.getText().toString())) {
				// 检查是否存在添加库存

				StockReportDetail.Stock stock = new StockReportDetail.Stock();
				stock.setSeq(stockDetailIndex);

				stockList.add(stock);

				stock.setPkgUnit(tvStorePkgUnit.getText().toString());
				stock.setMidUnit(tvStoreMidUnit.getText().toString());
				stock.setBaseUnit(tvStoreBaseUnit.getText().toString());

				if (StringUtils.isNotEmpty(etStorePkgNum.getText().toString())) {
					stock.setPkgQuantity(Utils.parseDouble(etStorePkgNum.getText().toString()));
				}
				if (StringUtils.isNotEmpty(etStoreMidNum.getText().toString())) {
					stock.setMidQuantity(Utils.parseDouble(etStoreMidNum.getText().toString()));
				}
				if (StringUtils.isNotEmpty(etStoreBaseNum.getText().toString())) {
					stock.setBaseQuantity(Utils.parseDouble(etStoreBaseNum.getText().toString()));
				}

				TextView tvProductDate = (TextView) stockView.findViewById(R.id.tv_stock_report_date);
				// The date text is stored as shown and may be empty.
				stock.setProductionDate(tvProductDate.getText().toString());
				stockDetailCount++;
			}
		}

		// 都不存在则不提交
		if (!purchaseSubmit && !hasStock(llStockLayout)) {
			// hasStock also counts a row holding only a date, which the loop above skipped; such
			// input passes here with an empty stock list.
			return false;
		}

		if (!purchaseSubmit) {
			// Clearing the purchase fields in the dialog therefore removes the purchase from the
			// detail.
			stockReportDetail.setPurchase(null);
		}

		if (stockDetailCount >= 0) {
			stockReportDetail.setStock(stockList);
		} else {
			stockReportDetail.setStock(null);
		}

		// Quantities are normalised before the row is written, so the stored values are the
		// re-split ones.
		toQuantityWithUnit(stockReportDetail);

		updateStockReportDetail(stockReportDetail);

		return true;
	}

	private void updateStockReportDetail(StockReportDetail detail) {
		stockReportDetailDao.update(detail);
	}

	/**
	 * The new detail is appended first so its seq equals the prior count (three details give seq
	 * 3), and it is removed again if nothing valid was entered.
	 */
	private boolean addStockReportDetail(View dialog, Goods goods) {
		StockReportDetail stockReportDetail = new StockReportDetail();
		stockReportDetail.setSeq(Long.valueOf(stockReportDetails.size()));

		stockReportDetails.add(stockReportDetail);

		boolean purchaseSubmit = false;
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);

		LinearLayout llPurchaseLayout = (LinearLayout) dialog.findViewById(R.id.ll_purchase_detail);
		View purchaseView = llPurchaseLayout.getRootView();

		TextView tvPurchasePkgUnit = (TextView) purchaseView.findViewById(R.id.tv_pkgunit);
		TextView tvPurchaseMidUnit = (TextView) purchaseView.findViewById(R.id.tv_midunit);
		TextView tvPurchaseBaseUnit = (TextView) purchaseView.findViewById(R.id.tv_baseunit);
		EditText etPurchasePkgNum = (EditText) purchaseView.findViewById(R.id.et_pkgnum);
		EditText etPurchaseMidNum = (EditText) purchaseView.findViewById(R.id.et_midnum);
		EditText etPurchaseBaseNum = (EditText) purchaseView.findViewById(R.id.et_basenum);

		// Name, id and unit factors are copied from the goods; toQuantityWithUnit needs the
		// factors.
		stockReportDetail.setStockRportId(stockReport.getId());
		stockReportDetail.setGoodsName(goods.getName());
		stockReportDetail.setGoodsId(goods.getId());

		stockReportDetail.setUnitFactor(goods.getUnitFactor());
		stockReportDetail.setMidUnitFactor(goods.getMidUnitFactor());

		// 检查是否存在录入进货单
		if ((StringUtils.isNotEmpty(etPurchasePkgNum.getText().toString()) && StringUtils
				.isNotZero(Double.valueOf(etPurchasePkgNum.getText().toString())))
				|| (StringUtils.isNotEmpty(etPurchaseMidNum.getText().toString()) && StringUtils
						.isNotZero(Double.valueOf(etPurchaseMidNum.getText().toString())))
				|| (StringUtils.isNotEmpty(etPurchaseBaseNum.getText().toString()) && StringUtils
						.isNotZero(Double.valueOf(etPurchaseBaseNum.getText().toString())))) {

			stockReportDetail.getPurchase().setPkgUnit(tvPurchasePkgUnit.getText().toString());
			stockReportDetail.getPurchase().setMidUnit(tvPurchaseMidUnit.getText().toString());
			stockReportDetail.getPurchase().setBaseUnit(tvPurchaseBaseUnit.getText().toString());

			stockReportDetail.getPurchase().setPkgQuantity(Utils.parseDouble(etPurchasePkgNum.getText().toString()));
			stockReportDetail.getPurchase().setMidQuantity(Utils.parseDouble(etPurchaseMidNum.getText().toString()));
			stockReportDetail.getPurchase().setBaseQuantity(Utils.parseDouble(etPurchaseBaseNum.getText().toString()));

			purchaseSubmit = true;
		}

		int stockChildViewCount = llStockLayout.getChildCount();

		// Filled rows are appended to the list the new detail returns from getStock, with seq set
		// to the row index as in the modify path.
		List<StockReportDetail.Stock> stockList = stockReportDetail.getStock();

		for (int stockDetailIndex = 0; stockDetailIndex < stockChildViewCount; stockDetailIndex++) {
			View stockView = llStockLayout.getChildAt(stockDetailIndex);

			TextView tvStorePkgUnit = (TextView) stockView.findViewById(R.id.tv_pkgunit);
			TextView tvStoreMidUnit = (TextView) stockView.findViewById(R.id.tv_midunit);
			TextView tvStoreBaseUnit = (TextView) stockView.findViewById(R.id.tv_baseunit);
			EditText etStorePkgNum = (EditText) stockView.findViewById(R.id.et_pkgnum);
			EditText etStoreMidNum = (EditText) stockView.findViewById(R.id.et_midnum);
			EditText etStoreBaseNum = (EditText) stockView.findViewById(R.id.et_basenum);

			if (StringUtils.isNotEmpty(etStorePkgNum.getText().toString())
					|| StringUtils.isNotEmpty(etStoreMidNum.getText().toString())
					|| StringUtils.isNotEmpty(etStoreBaseNum.getText().toString())) {
				// 检查是否存在添加库存

				StockReportDetail.Stock stock = new StockReportDetail.Stock();
				stock.setSeq(stockDetailIndex);

				stockList.add(stock);

				stock.setPkgUnit(tvStorePkgUnit.getText().toString());
				stock.setMidUnit(tvStoreMidUnit.getText().toString());
				stock.setBaseUnit(tvStoreBaseUnit.getText().toString());

				if (StringUtils.isNotEmpty(etStorePkgNum.getText().toString())) {
					stock.setPkgQuantity(Utils.parseDouble(etStorePkgNum.getText().toString()));
				}
				if (StringUtils.isNotEmpty(etStoreMidNum.getText().toString())) {
					stock.setMidQuantity(Utils.parseDouble(etStoreMidNum.getText().toString()));
				}
				if (StringUtils.isNotEmpty(etStoreBaseNum.getText().toString())) {
					stock.setBaseQuantity(Utils.parseDouble(etStoreBaseNum.getText().toString()));
				}

				TextView tvProductDate = (TextView) stockView.findViewById(R.id.tv_stock_report_date);
				stock.setProductionDate(tvProductDate.getText().toString());
			}
		}

		// 都不存在则不提交
		if (!purchaseSubmit && !hasStock(llStockLayout)) {
			// Rolls back the early append so the shared list matches the table.
			stockReportDetail.setPurchase(null);

			stockReportDetails.remove(stockReportDetail);
			return false;
		}

		if (!purchaseSubmit) {
			stockReportDetail.setPurchase(null);
		}

		// Normalised, then inserted; the caller refreshes the adapter and footer.
		toQuantityWithUnit(stockReportDetail);

		insertStockReportDetail(stockReportDetail);

		return true;
	}

	private void insertStockReportDetail(StockReportDetail detail) {
		// 插入库存上报详情数据
		long id = stockReportDetailDao.insertOrReplace(detail);
		detail.setId(id);
	}

	/**
	 * Appends a blank stock row using the goods' unit names.
	 */
	private void addStockReportItemView(View dialog, Goods goods) {
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);
		View stockView = createStockItemView(goods, dialog);
		llStockLayout.addView(stockView);
	}

	/**
	 * A customer must be chosen first; any search text is passed through so the selection screen
	 * can start searching, together with the bill type and consumer id.
	 */
	private void addGoods() {
		if (tvCustomer.getTag() == null || StringUtils.isEmpty(tvCustomer.getText().toString())) {
			showToast(R.string.msg_select_consumer);
			return;
		}

		String searchText = etGoodsSearch.getText().toString();

		Intent intent = new Intent(StockReportActivity.this, SelectGoodsActivity.class);

		boolean isLaunchSearch;

		if (StringUtils.isEmpty(searchText)) {
			isLaunchSearch = false;
		} else {
			isLaunchSearch = true;
			intent.putExtra("searchText", searchText);
		}

		intent.putExtra("isLaunchSearch", isLaunchSearch);
		intent.putExtra("billType", Constants.BillType.STOCK_REPORT.getValue());

		String consumerId = tvCustomer.getTag().toString();
		intent.putExtra("consumerId", consumerId);

		startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
	}

	/**
	 * The dialog's stock layout is looked up again so the row is removed from the layout that
	 * holds it.
	 */
	private void removeStockItemView(View stockView, View dialog) {
		LinearLayout llStockLayout = (LinearLayout) dialog.findViewById(R.id.ll_stock_detail);
		llStockLayout.removeView(stockView);
	}

	/**
	 * Message 0 clears the date, message 1 carries the picked date text; future dates and dates
	 * already used by another row are rejected with a toast and leave the field unchanged.
	 */
	private void showDate(final TextView tvStockReportDate, final View goodsDialogView) {
		ViewUtils.showDatePickerDialog(this, new CommonHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					tvStockReportDate.setText("");
					break;
				case 1:
					if (msg.obj != null) {
						String strDate = msg.obj.toString();
						Date date = Utils.parseDateFormat(strDate, "yyyy-MM-dd");
						// Example: picking tomorrow is after today, so the toast shows and the row
						// keeps its previous date.
						if (date.after(Utils.getTodayDate())) {
							showToast(R.string.msg_date_pasterror);
						} else if (!isValidProductDate(goodsDialogView, strDate)) {
							showToast(R.string.msg_stockreport_date_repetition);
						} else {
							tvStockReportDate.setText(msg.obj.toString());
						}
					}
					break;
				}
				// Removes any further queued messages with the same code and object.
				removeMessages(msg.what, msg.obj);
			}
		});
	}

	/**
	 * Takes the head of goodsList, so each submit that calls this again walks the queue in order.
	 * Example: A, B, C show A; submitting A shows B. Backing out leaves the rest queued until the
	 * next result replaces goodsList.
	 */
	private void showAddGoodsDialog() {
		if (goodsList == null || goodsList.isEmpty()) {
			return;
		}

		Goods goods = goodsList.remove(0);

		if (goods == null) {
			return;
		}

		createAddGoodsDialog(goods).show();
	}

	private AlertDialog createAddGoodsDialog(final Goods goods) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.DialogFullscreen);

		// 获取对话框内容
		addGoodsDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stockreport_add_goods, null, false);
		ScrollView svAddStock = (ScrollView) addGoodsDialogView.findViewById(R.id.sv_addStockReport);
		final Button btSubmit = (Button) addGoodsDialogView.findViewById(R.id.bt_submit);
		ImageView ivAddstock = (ImageView) addGoodsDialogView.findViewById(R.id.iv_addstock);
		final TextView tvBackUp = (TextView) addGoodsDialogView.findViewById(R.id.navbar_back_btn);
		final TextView tvNavBarTitle = (TextView) addGoodsDialogView.findViewById(R.id.navbar_title_text);

		tvBackUp.setVisibility(View.VISIBLE);
		tvNavBarTitle.setVisibility(View.VISIBLE);
		tvNavBarTitle.setText(R.string.lable_add_stock_report);

		dialog.setView(addGoodsDialogView);

		final AlertDialog addGoodsDialog = dialog.create();
		initAddGoodsDialog(goods, addGoodsDialogView);

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.bt_submit:
					if (!isAddOrModGoodsSubmit(addGoodsDialogView)) {
						showToast(R.string.msg_no_stockreport_detail);
						return;
					}

					if (!addStockReportDetail(addGoodsDialogView, goods)) {
						showToast(R.string.msg_noadd_stockreport_detail);
						return;
					}

					stockReportDetailAdaptor.notifyDataSetChanged();

					// The next goods' dialog opens before this one is dismissed.
					showAddGoodsDialog();

					// 显示合计
					showTotalquantity();

					addGoodsDialog.dismiss();

					break;
				case R.id.iv_addstock:
					addStockReportItemView(addGoodsDialogView, goods);
					break;
				case R.id.navbar_back_btn:
					addGoodsDialog.dismiss();
					break;
				}
			}
		};

		btSubmit.setOnClickListener(clickListener);
		tvBackUp.setOnClickListener(clickListener);
		ivAddstock.setOnClickListener(clickListener);

		setScrollOnTouch(svAddStock);
		return addGoodsDialog;
	}

	/**
	 * Starts with one empty stock row and an empty purchase view built from the goods' units;
	 * errors are logged and the dialog still opens.
	 */
	private void initAddGoodsDialog(Goods goods, View goodsDialogView) {
		try {
			TextView tvGoodTitle = (TextView) goodsDialogView.findViewById(R.id.tv_goodtitle);
			LinearLayout llStockLayout = (LinearLayout) goodsDialogView.findViewById(R.id.ll_stock_detail);
			LinearLayout llPurchaseLayout = (LinearLayout) goodsDialogView.findViewById(R.id.ll_purchase_detail);

			tvGoodTitle.setText(goods.getName());
			// 添加库存view
			View stockItemView = createStockItemView(goods, goodsDialogView);
			llStockLayout.addView(stockItemView);

			View purchaseView = createPurchaseItemView(goods);
			llPurchaseLayout.addView(purchaseView);

		} catch (Exception e) {
			Log.e(TAG, "error = " + e.getMessage());
		}
	}

	/**
	 * Blank stock row: unit names from the goods, no quantities or date; the row can be removed
	 * and its date set through the picker.
	 */
	private View createStockItemView(Goods goods, final View goodsDialogView) {
		String pkgUnitName = goods.getPkgUnitName();
		String midUnitName = goods.getMidUnitName();
		String baseUnitName = goods.getBaseUnitName();

		final View stockView = LayoutInflater.from(StockReportActivity.this).inflate(
				R.layout.dialog_stockreport_addgoods_stockitem, null);
		View viewPkg = stockView.findViewById(R.id.ll_pkgunit);
		View viewMid = stockView.findViewById(R.id.ll_midunit);
		View viewBase = stockView.findViewById(R.id.ll_baseunit);
		TextView tvPkg = (TextView) stockView.findViewById(R.id.tv_pkgunit);
		TextView tvMid = (TextView) stockView.findViewById(R.id.tv_midunit);
		TextView tvBase = (TextView) stockView.findViewById(R.id.tv_baseunit);
		final TextView tvStockReportDate = (TextView) stockView.findViewById(R.id.tv_stock_report_date);
		EditText etPkg = (EditText) stockView.findViewById(R.id.et_pkgnum);
		EditText etMid = (EditText) stockView.findViewById(R.id.et_midnum);
		EditText etBase = (EditText) stockView.findViewById(R.id.et_basenum);

		etPkg.addTextChangedListener(new QuantityWatcher(etPkg));
		etMid.addTextChangedListener(new QuantityWatcher(etMid));
		etBase.addTextChangedListener(new QuantityWatcher(etBase));

		final ImageView ivRemove = (ImageView) stockView.findViewById(R.id.iv_stock_report_remove);

		if (StringUtils.isNotEmpty(pkgUnitName)) {
			viewPkg.setVisibility(View.VISIBLE);
			tvPkg.setText(pkgUnitName);
		}
		if (StringUtils.isNotEmpty(midUnitName)) {
			viewMid.setVisibility(View.VISIBLE);
			tvMid.setText(midUnitName);
		}
		if (StringUtils.isNotEmpty(baseUnitName)) {
			viewBase.setVisibility(View.VISIBLE);
			tvBase.setText(baseUnitName);
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.iv_stock_report_remove:
					removeStockItemView(stockView, goodsDialogView);
					break;
				case R.id.tv_stock_report_date:
					showDate(tvStockReportDate, goodsDialogView);
					break;
				default:
					break;
				}
			}
		};
		ivRemove.setOnClickListener(clickListener);
		tvStockReportDate.setOnClickListener(clickListener);
		return stockView;
	}

	/**
	 * Blank purchase view showing only the units the goods names.
	 */
	private View createPurchaseItemView(Goods goods) {
		String pkgUnitName = goods.getPkgUnitName();
		String midUnitName = goods.getMidUnitName();
		String baseUnitName = goods.getBaseUnitName();

		View purchaseView = LayoutInflater.from(StockReportActivity.this).inflate(
				R.layout.dialog_stockreport_addgoods_purchaseitem, null);
		View viewPkg = purchaseView.findViewById(R.id.ll_pkgunit);
		View viewMid = purchaseView.findViewById(R.id.ll_midunit);
		View viewBase = purchaseView.findViewById(R.id.ll_baseunit);
		TextView tvPkg = (TextView) purchaseView.findViewById(R.id.tv_pkgunit);
		TextView tvMid = (TextView) purchaseView.findViewById(R.id.tv_midunit);
		TextView tvBase = (TextView) purchaseView.findViewById(R.id.tv_baseunit);
		EditText etPkg = (EditText) purchaseView.findViewById(R.id.et_pkgnum);
		EditText etMid = (EditText) purchaseView.findViewById(R.id.et_midnum);
		EditText etBase = (EditText) purchaseView.findViewById(R.id.et_basenum);

		etPkg.addTextChangedListener(new QuantityWatcher(etPkg));
		etMid.addTextChangedListener(new QuantityWatcher(etMid));
		etBase.addTextChangedListener(new QuantityWatcher(etBase));

		if (StringUtils.isNotEmpty(pkgUnitName)) {
			viewPkg.setVisibility(View.VISIBLE);
			tvPkg.setText(pkgUnitName);
		}
		if (StringUtils.isNotEmpty(midUnitName)) {
			viewMid.setVisibility(View.VISIBLE);
			tvMid.setText(midUnitName);
		}
		if (StringUtils.isNotEmpty(baseUnitName)) {
			viewBase.setVisibility(View.VISIBLE);
			tvBase.setText(baseUnitName);
		}
		return purchaseView;
	}

	/**
	 * 首先得到控件
	 */
	private void initView() {

		stockReportListView = (ListView) findViewById(R.id.listView);
		tvBackUp = (TextView) findViewById(R.id.navbar_back_btn);
		btAddGoods = (Button) findViewById(R.id.b_add_goods);
		scanCodeBar = (ImageView) findViewById(R.id.scan_code_bar);
		etGoodsSearch = (EditText) findViewById(R.id.et_goods_search);
		ivBillState = (ImageView) findViewById(R.id.iv_billstate);

		// 标题设置
		setNavTitle(R.string.menu_stock_report);

		// rightBtn and rightMore are inherited from BaseActivity and reused here as submit and
		// more-menu buttons.
		rightBtn.setText(R.string.text_submit);

		// 添加头布局
		View headerView = LayoutInflater.from(this).inflate(R.layout.activity_stock_report_header, null);
		llSeleCoustomer = (LinearLayout) headerView.findViewById(R.id.ll_sel_coustomer);
		tvCustomer = (TextView) headerView.findViewById(R.id.tv_customer);

		tvSalebillid = (TextView) headerView.findViewById(R.id.tv_salebillid);
		tvSalebilldate = (TextView) headerView.findViewById(R.id.tv_salebilldate);

		// The header becomes list position 0, which is why the item click handler subtracts one.
		stockReportListView.addHeaderView(headerView);

		// 显示按钮
		tvBackUp.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		rightMore.setVisibility(View.VISIBLE);

		tvSalebillid.setVisibility(View.VISIBLE);
		tvSalebilldate.setVisibility(View.VISIBLE);
	}

	/**
	 * Returning false lets the touch continue to the ScrollView, so scrolling still works after
	 * the keyboard closes.
	 */
	private void setScrollOnTouch(final ScrollView svContent) {
		svContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyBoardUtils.closeKeybord(svContent, StockReportActivity.this);
				return false;
			}
		});
	}

	/**
	 * For submitted bills setViewReadonly later removes the add, customer, scan and item listeners
	 * set here.
	 */
	private void addListner() {
		tvBackUp.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		btAddGoods.setOnClickListener(this);

		llSeleCoustomer.setOnClickListener(this);
		rightMore.setOnClickListener(this);

		scanCodeBar.setOnClickListener(this);

		stockReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position - 1;// 由于有头数据，因此点击位置减一

				if (pos < 0)
					return;

				// Taps on the footer row fall past the end of the list and are ignored.
				if (pos >= stockReportDetails.size()) {
					return;
				}

				StockReportDetail detail = stockReportDetails.get(pos);

				showModGoodsDialog(detail); // 显示修改商品界面
			}
		});
	}

	/**
	 * Loads or creates the bill, refreshes a draft's submit time, applies a visit customer, builds
	 * the more menu and binds the shared detail list to the adapter.
	 */
	private void initData() {
		gson = new Gson();

		goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
		stockReportDao = DaoSessionUtil.getDaoSession().getStockReportDao();
		stockReportDetailDao = DaoSessionUtil.getDaoSession().getStockReportDetailDao();

		// -1 means no specific bill was requested, so the service draft is used instead.
		Long stockReportId = getIntent().getLongExtra("stockReportId", -1);
		boolean isFromVisit = getIntent().getBooleanExtra("isFromVisit", false);

		Date currTime = Utils.getTodayDate();

		if (-1 == stockReportId) {
			stockReport = StockReportService.getInstance().getDraft();
		} else {
			stockReport = stockReportDao.load(stockReportId);
		}

		if (stockReport != null) {
			// Submitted bills become read-only before the rest of the screen is filled.
			if (stockReport.getBillState() == Constants.BillState.SUBMIT.getValue()) {
				setViewReadonly(); // 设置界面为不可输入
			}

			if (stockReport.getBillState() == Constants.BillState.DRAFT.getValue()) {
				// A draft reopened here gets the current time as its submit time.
				stockReport.setSubmitTime(Utils.parseDate(currTime, "yyyy-MM-dd HH:mm:ss"));
				stockReportDao.update(stockReport);
			}

			// This list becomes the shared detail list that the adapter and dialogs edit.
			stockReportDetails = stockReportDetailDao.findByStockRportId(stockReport.getId());
			stockReport.setDetail(stockReportDetails);

			tvCustomer.setText(stockReport.getConsumerName());
			// The tag is a Long here and may be null for a draft without a customer, which the add
			// and submit checks treat as no customer.
			tvCustomer.setTag(stockReport.getConsumerId());
		} else {
			// 创建系统草稿并保存到数据库
			stockReport = new StockReport();
			// No stored draft: a new bill gets a sequence number, a UUID and creation times, and
			// is inserted; an insert failure is only logged and leaves the id unset.
			stockReportDetails = new ArrayList<StockReportDetail>();
			stockReport.setBillNo(getBillNo());
			stockReport.setUuid(Utils.getUUID());
			stockReport.setOperTime(Utils.parseDate(currTime, "yyyy-MM-dd HH:mm:ss")); // 创建订单时间
			stockReport.setSubmitTime(Utils.parseDate(currTime, "yyyy-MM-dd HH:mm:ss"));
			stockReport.setDetail(stockReportDetails);

			try {
				long id = stockReportDao.insertOrReplace(stockReport);
				stockReport.setId(id);
			} catch (Exception e) {
				Log.e(TAG, "error = " + e.getMessage());
			}
		}

		// 如果来自陌定客户拜访，将客户信息更新到陌定拜访中
		if (isFromVisit) {
			// Only when opened from a visit, the visit's customer is applied after the bill
			// exists.
			updateConsumerFromVisit(AppCache.getInstance().getCurSignedCustomerId(),
					AppCache.getInstance().getCurSignedCustomerName());
		}

		// Built after loading so the menu items match the bill's state.
		moreMenu = createMoreMenu();

		tvSalebillid.setText(stockReport.getBillNo());
		// The header shows today's date, not the stored operation time.
		tvSalebilldate.setText(Utils.parseDate(currTime, "yyyy-MM-dd"));

		stockReportDetailAdaptor = new StockReportDetailAdaptor(this, stockReportDetails);
		stockReportListView.setAdapter(stockReportDetailAdaptor);

		stockReportDetailAdaptor.notifyDataSetChanged();

		// 显示合计
		showTotalquantity();
	}

	/**
	 * Called only for submitted bills, so the more menu stays visible; the submit, add, search and
	 * scan controls are hidden and their listeners and the list item clicks are removed, so
	 * details cannot be opened for editing.
	 */
	private void setViewReadonly() {
		if (isBillSubmit()) {
			rightMore.setVisibility(View.VISIBLE);
		} else {
			rightMore.setVisibility(View.GONE);
		}

		rightBtn.setVisibility(View.GONE);

		btAddGoods.setVisibility(View.GONE);
		etGoodsSearch.setVisibility(View.GONE);
		scanCodeBar.setVisibility(View.GONE);

		ivBillState.setVisibility(View.VISIBLE);

		btAddGoods.setOnClickListener(null);
		llSeleCoustomer.setOnClickListener(null);

		scanCodeBar.setOnClickListener(null);

		stockReportListView.setOnItemClickListener(null);

		// 设置单据状态标志
		setBillState();
	}

	/**
	 * 设置单据状态
	 */
	private void setBillState() {
		// Only a red flag of 1 changes the state image to the red stamp; otherwise the image view
		// keeps its layout default.
		if (stockReport == null) {
			return;
		}

		if (stockReport.getRedFlag() == 1) {
			ivBillState.setImageResource(R.drawable.icon_red_dashed);
		}
	}

	private String getBillNo() {
		// The bill number comes from the sequence kept for the stock-report bill type.
		return Utils.getSeq(Constants.BillType.STOCK_REPORT.getValue());
	}

	private void scanCodeBar() {
		// Requests the camera permission when missing; the scanner then starts from
		// onRequestPermissionsResult once it is granted.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// 如果没有权限，则申请权限
			ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA },
					Constants.REQUEST_CAMERA);
		} else {
			toZBarCodeCaptureActivity();
		}
	}

	private void toZBarCodeCaptureActivity() {
		CameraHelper.startScanActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case Constants.REQUEST_CAMERA:
			// An empty result array, which can come from an interrupted request, is treated as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				toZBarCodeCaptureActivity();
			} else {
				// 用户拒绝授权
				DialogUtils.showNoPermissionDialog(this, permissions, grantResults);// 提示用户开启权限
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Inflated and added on the first non-empty display, and removed from the list when the
	 * details become empty.
	 */
	View footerView = null;

	/**
	 * The total is the number of detail rows, not summed quantities, and the money part is passed
	 * empty. Example: four details put "4" into the total text.
	 */
	private void showTotalquantity() {

		if (stockReportDetails == null || stockReportDetails.isEmpty()) {
			if (footerView != null) {
				TextView tvTotalquantity = (TextView) footerView.findViewById(R.id.detail_totalquantity);
				tvTotalquantity.setText("");
				stockReportListView.removeFooterView(footerView); // 当detail没有商品时移除合计
			}

			return;
		}

		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.list_item_footer, null);
			stockReportListView.addFooterView(footerView); // 当detail有商品时显示合计
		}

		int totalQuantity = stockReportDetails.size();

		StringBuffer sbResult = new StringBuffer();

		String sTotalQuantity = String.valueOf(totalQuantity);
		String sTotalMoney = "";

		String totalReslut = getString(R.string.lable_totalquantity, sTotalQuantity, sTotalMoney);
		sbResult.append(totalReslut);

		TextView tvTotalquantity = (TextView) footerView.findViewById(R.id.detail_totalquantity);

		tvTotalquantity.setText(sbResult.toString());
	}

	/**
	 * Each quantity set is converted to a single base-unit amount using the detail's unit factors,
	 * then split back into package, middle and base quantities by CommonService.
	 */
	private void toQuantityWithUnit(StockReportDetail stockReportDetail) {
		// 录入的进货单
		StockReportDetail.Purchase purchase = stockReportDetail.getPurchase();

		if (purchase != null) {
			// 处理成基本单位的进货单
			double baseUnitQuantity = CommonService.getInstance().toBaseUnitQuantity(purchase.getPkgQuantity(),
					purchase.getMidQuantity(), purchase.getBaseQuantity(), stockReportDetail.getUnitFactor(),
					stockReportDetail.getMidUnitFactor());

			// 将基本单位的进货单按设置解析成最优的进货单单位
			CommonService.UnitQuantity unitQuantity = CommonService.getInstance().parseQuantityWithUnit(baseUnitQuantity,
					stockReportDetail.getUnitFactor(), stockReportDetail.getMidUnitFactor(), purchase.getBaseUnit(),
					purchase.getPkgUnit(), purchase.getMidUnit());

			purchase.setPkgQuantity(unitQuantity.getPkgQuantity());
			purchase.setMidQuantity(unitQuantity.getMidQuantity());
			purchase.setBaseQuantity(unitQuantity.getBaseQuantity());
		}

		// 录入的要添加的库存
		List<StockReportDetail.Stock> stockList = stockReportDetail.getStock();

		if (stockList == null || stockList.isEmpty()) {
			return;
		}

		for (StockReportDetail.Stock stock : stockList) {

			// 处理成基本单位的库存
			double baseUnitQuantity = CommonService.getInstance().toBaseUnitQuantity(stock.getPkgQuantity(),
					stock.getMidQuantity(), stock.getBaseQuantity(), stockReportDetail.getUnitFactor(),
					stockReportDetail.getMidUnitFactor());

			// Stock entries totalling zero are skipped and keep the values as entered.
			if (Utils.isZero(Double.valueOf(baseUnitQuantity))) {
				continue;
			}

			// 将基本单位的库存按设置解析成最优的库存单位
			CommonService.UnitQuantity unitQuantity = CommonService.getInstance().parseQuantityWithUnit(baseUnitQuantity,
					stockReportDetail.getUnitFactor(), stockReportDetail.getMidUnitFactor(), stock.getBaseUnit(),
					stock.getPkgUnit(), stock.getMidUnit());

			stock.setPkgQuantity(unitQuantity.getPkgQuantity());
			stock.setMidQuantity(unitQuantity.getMidQuantity());
			stock.setBaseQuantity(unitQuantity.getBaseQuantity());
		}
	}

}
