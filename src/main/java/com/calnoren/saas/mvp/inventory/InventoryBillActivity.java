/*
 * Shows one stock-count bill: a warehouse label, a filterable list of counted goods lines, a
 * running tally, and keep, give-up, submit and print actions. As the view side of
 * InventoryBillContract, it hands each business step to an InventoryBillPresenter and answers the
 * presenter's callbacks with toasts, dialogs and list refreshes. The detail list returned by the
 * presenter is shared state. The adapter shows it or a filtered list, and this activity adds,
 * replaces and removes entries in it directly when child screens return. Goods come in through a
 * picker screen or a barcode scan. The keep, give-up, submit and print buttons each check a right
 * from RightManger before acting.
 */
package com.calnoren.saas.mvp.inventory;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.mvp.inventory.model.InventoryGoodsCheck;
import com.calnoren.saas.mvp.inventory.model.InventoryPrintManager;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.ui.SelectGoodsActivity;
import com.calnoren.saas.ui.ViewGoodsFilesActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单
 */
public class InventoryBillActivity extends BaseActivity implements InventoryBillContract.View {

	/**
	 * Bundle keys shared by the two intent factories and by onCreate, which reads them back.
	 * KEY_DETAIL_LIST is also read from the results that child screens return.
	 */
	private static final String KEY_STOCKCHECKTBILL = "KEY_STOCKCHECKTBILL";
	private static final String KEY_WAREHOUSE = "KEY_WAREHOUSE";
	private static final String KEY_DETAIL_LIST = "KEY_DETAIL_LIST";
	private static final String KEY_BILL_ID = "KEY_BILL_ID";

	/**
	 * Created in onCreate from either a bill id or a warehouse with details. Most methods below
	 * dereference it without a null check, so they require onCreate to have set it.
	 */
	private InventoryBillContract.PresenterInterface mPresenter;

	/**
	 * Each dialog is kept in a field so its show method can skip a second copy while one is open,
	 * and so onDestroy can dismiss any that is still showing.
	 */
	private AlertDialog mDeleteDialog = null; // 删除盘点明细项
	private AlertDialog mNoticeNotInventoryDialog = null; // 查询明细项是否完整弹框
	private AlertDialog mKeepDialog = null; // 暂存弹框
	private AlertDialog mGiveUpDialog = null; // 放弃弹框
	private AlertDialog mCompleteDialog = null; // 完成弹框
	private AlertDialog mStockCheckDialog = null; // 库存盘点（还没盘点完的商品）
	private AlertDialog mDeleteGoodsDialog = null; // 库存盘点（库存盘点要删除的商品信息）
	private AlertDialog mChangeGoodsDialog = null; // 库存盘点（库存盘点要变更的商品信息）

	/**
	 * Built anew on each scan that finds no goods when the user has the goods-file right. The
	 * dialog is kept so its cancel button and onDestroy can dismiss it.
	 */
	private AlertDialog.Builder builderAddGoods; // 扫码未找到商品时添加商品档案
	private AlertDialog dialogAddGoods;

	private TextView mBackBtn; // 返回
	private TextView mKeepBtn; // 暂存
	private TextView mCancelBtn; // 放弃
	private TextView mSubmitBtn; // 提交

	private View mInventoryChooseView; // 选择框 选择商品，扫描

	private InventoryBillAdapter mAdapter;
	private RecyclerView mRecyClerView;
	private TextView mInventoryWareHouse; // 仓库名称
	private TextView mSumShowText; // 统计数量文本

	private InventoryPrintManager mInventoryPrintManager;

	/**
	 * Request code for editing one existing line. Results under it replace or drop the line that
	 * setModifyInventoryDetail marked.
	 */
	private static final int REQUEST_CODE_MODIFY_SINGLE_GOODS = 1002;

	/**
	 * Event tag passed to processSearch for scanned codes. With this tag, a search with no hits
	 * offers to create a goods file instead of only showing a toast.
	 */
	static final int SCANEDCODE_EVENT = 1;

	/**
	 * Builds the intent for a new or resumed count. Warehouse, bill and detail list travel as
	 * Serializable extras. No intentType extra is set, so onCreate reads -1 for it.
	 */
	public static Intent getInventoryBillSummaryActivityIntent(Context ctx, Warehouse warehouse,
			StockCheckBill stockCheckBill, ArrayList<InventoryBillDetail> list) {
		Intent intent = new Intent(ctx, InventoryBillActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_DETAIL_LIST, list);
		bundle.putSerializable(KEY_WAREHOUSE, warehouse);
		bundle.putSerializable(KEY_STOCKCHECKTBILL, stockCheckBill);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 盘点历史单查看入口
	 */
	public static Intent getInventoryFormBillSummaryActivityIntent(Context ctx, Long billId) {
		// Sets the summary intent type, so onCreate loads the bill by id through the presenter
		// instead of reading a warehouse extra.
		Intent intent = new Intent(ctx, InventoryBillActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
		bundle.putSerializable(KEY_BILL_ID, billId);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * 启动条码扫描界面
	 */
	private void toZBarCodeCaptureActivity() {
		// The scan result comes back through onActivityResult, where CameraHelper.isScanResult
		// picks it out.
		CameraHelper.startScanActivity(this);
	}

	/**
	 * 选择商品的入口
	 */
	private void startSelectGoodsActivity(String search, boolean isLaunchSearch) {
		// Opens the goods picker under request code 1003. It passes the bill type, the warehouse
		// id when one is set, the stock-check bill, and one key per line already on the bill.
		Intent intent = new Intent(this, SelectGoodsActivity.class);
		intent.putExtra("billType", Constants.BillType.INVENTORY.getValue());
		intent.putExtra("isLaunchSearch", isLaunchSearch);
		intent.putExtra("searchText", search);
		if (null != mPresenter.getWareHouse()) {
			intent.putExtra("warehouseId", mPresenter.getWareHouse().getId());
		}

		ArrayList<String> addedGoodsIds = new ArrayList<>();

		if (mPresenter.getDetailList() != null && !mPresenter.getDetailList().isEmpty()) {
			// Read once before the loop, and the same value is then applied to every line.
			boolean isOpenAllBillStrict = SaleBillService.isOpenAllBillStrictDate();
			for (InventoryBillDetail detail : mPresenter.getDetailList()) {
				if (detail != null) {
					// 全部单据日期管控  或者  有生产日期才拼接日期，否则只拿id判重
					if ((isOpenAllBillStrict && detail.getProductDateState() == 1)
							|| !"1970-01-01".equals(detail.getProductionDate())) {
						// For example, a line with goods id 12 whose date equals the fixed date
						// string, with date control off, takes the else branch and yields the key
						// 12null. Null entries in the list add no key.
						addedGoodsIds.add(detail.getGoodID() + detail.getProductionDate());
					} else {
						addedGoodsIds.add(detail.getGoodID() + "null");
					}
				}
			}
		}

		intent.putExtra("KEY_ADDED_DETAIL_LIST", addedGoodsIds);
		intent.putExtra("KEY_STOCK_CHECK_BILL", mPresenter.getStockCheckBill());
		// Picked lines come back in onActivityResult under code 1003, with result 1004 or
		// RESULT_OK.
		startActivityForResult(intent, 1003);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_inventory_layout);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// If there is no intent, the screen closes before any view or presenter work.
		if (intent == null) {
			finish();
			return;
		}
		// A missing intentType reads as -1. Only the summary type value selects the load-by-id
		// branch.
		int intentType = intent.getIntExtra("intentType", -1);

		// init only binds views and needs no presenter. initView, which reads the presenter, runs
		// only after the presenter exists.
		init();

		if (Constants.IntentType.BillSummary.getValue() == intentType) {
			// initView is not called from this branch, unlike the else branch. A missing or -1 id
			// leaves mPresenter unset.
			Long billId = intent.getLongExtra(KEY_BILL_ID, -1);
			if (null != billId && billId != -1) {
				mPresenter = new InventoryBillPresenter(this, billId);
			}
		} else {
			// A new or resumed count needs a warehouse. Without one the screen closes before any
			// presenter is made.
			Warehouse warehouse = (Warehouse) intent.getSerializableExtra(KEY_WAREHOUSE);
			if (warehouse == null) {
				finish();
				return;
			}

			// The detail list and the bill may be null here. They are handed to the presenter as
			// they are.
			ArrayList<InventoryBillDetail> detailList = (ArrayList<InventoryBillDetail>) intent
					.getSerializableExtra(KEY_DETAIL_LIST);
			StockCheckBill stockCheckBill = (StockCheckBill) intent.getSerializableExtra(KEY_STOCKCHECKTBILL);
			mPresenter = new InventoryBillPresenter(this, warehouse, stockCheckBill, detailList);
			initView();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Binds the views and sets up the list's layout manager and dividers. Listeners and data
		// are attached later, in initView.
		TextView titleText = (TextView) findViewById(R.id.navbar_title_text);
		mBackBtn = (TextView) findViewById(R.id.navbar_back_btn);
		mInventoryWareHouse = (TextView) findViewById(R.id.inventory_warehouse);
		mRecyClerView = (RecyclerView) findViewById(R.id.lv_inventory_goods);
		mKeepBtn = (TextView) findViewById(R.id.keepBtn);
		mCancelBtn = (TextView) findViewById(R.id.cancelBtn);
		mSubmitBtn = (TextView) findViewById(R.id.submit_btn);
		mInventoryChooseView = findViewById(R.id.inventory_choose_good_item);

		mRecyClerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		mSumShowText = (TextView) findViewById(R.id.sum_num);

		initDecoration();

		titleText.setText(R.string.inventory_bill);
	}

	@Override
	public void initView() {
		// The adapter receives the stock-number display flag, the presenter's detail list and the
		// presenter itself.
		mAdapter = new InventoryBillAdapter(this, mPresenter.isShowStockNum(), mPresenter.getDetailList(),
				mPresenter);
		// rightMore and rightBtn are inherited title-bar views. rightMore becomes the print
		// button, and rightBtn becomes the filter button whose text shows the current filter.
		rightMore.setVisibility(View.VISIBLE);
		rightMore.setBackgroundResource(R.drawable.print_title);
        rightMore.setOnClickListener(mRightMoreListener);
		mRecyClerView.setAdapter(mAdapter);

		mBackBtn.setOnClickListener(mOnBackListener);
		mSubmitBtn.setOnClickListener(mSubmitBtnListener);
		mKeepBtn.setOnClickListener(mKeepBtnListener);
		mCancelBtn.setOnClickListener(mCancelBtnListener);

		// 需加入筛选，调节布局
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
		// The new params copy rightBtn's current width and height. The left margin is in pixels.
		lp.leftMargin = 5;
		rightBtn.setLayoutParams(lp);
		rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
		rightBtn.setText(R.string.text_home_all);
		rightBtn.setOnClickListener(mFilterListener);

		mInventoryWareHouse.setText(mPresenter.getWareHouseName());

		initChooseItemView(mInventoryChooseView);

		// Sets the tally text and the button states for the starting list, which may be empty.
		updateSumData();
		updateBottomLayout();

		// 监听商品项的点击事件
		mAdapter.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * 提示弹框
	 */
	@Override
	public void onBackPressed() {
		// A back press asks for confirmation instead of closing at once. Only the dialog's confirm
		// button calls finish.
		showBackDialog();
	}

	/**
	 * 根据添加商品进行底部的布局显示
	 */
	private void updateBottomLayout() {
		// 底部布局刷新 有没有添加盘点的商品
		if (mPresenter.isDetailListEmpty()) {
			// With no lines, keep and submit are disabled and greyed out. This class calls the
			// method after its own adds and deletes, so the buttons follow the list size.
			mKeepBtn.setEnabled(false);
			mKeepBtn.setTextColor(getResources().getColor(R.color.txt_back_gray));
			mSubmitBtn.setEnabled(false);
			mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.txt_back_gray));
			mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
		} else {
			mKeepBtn.setEnabled(true);
			mKeepBtn.setTextColor(getResources().getColor(R.color.btn_back_ground));
			mSubmitBtn.setEnabled(true);
			mSubmitBtn.setBackgroundColor(getResources().getColor(R.color.btn_back_ground));
			mSubmitBtn.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 显示过滤选择框
	 */
	private void showTitlePop(View v) {
		// Offers three filters: all, not yet counted, and counted. The click handler matches the
		// choice back by title text, so both places must use the same string resources.
		final TitleChartPopup titleChartPopup = new TitleChartPopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleChartPopup.addAction(new ActionItem(this, getString(R.string.text_home_all)));
		titleChartPopup.addAction(new ActionItem(this, getString(R.string.not_inventory)));
		titleChartPopup.addAction(new ActionItem(this, getString(R.string.inventoried)));
		titleChartPopup.show(v, -100, 20);
		titleChartPopup.setItemOnClickListener(new OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				ArrayList<InventoryBillDetail> filterDetail;
				if (item.mTitle.equals(getString(R.string.text_home_all))) {
					// getFilter takes one of three keys and returns the lines to show. setData
					// hands that list to the adapter, and the presenter's full list is not changed
					// here.
					filterDetail = mPresenter.getFilter("ALL");
				} else if (item.mTitle.equals(getString(R.string.not_inventory))) {
					filterDetail = mPresenter.getFilter("NOT_INVENTORY");
				} else if (item.mTitle.equals(getString(R.string.inventoried))) {
					filterDetail = mPresenter.getFilter("INVENTORIED");
				} else {
					// An unknown title passes null to setData.
					filterDetail = null;
				}
				mAdapter.setData(filterDetail);
				rightBtn.setText(item.mTitle);
				rightBtn.setTag(-1);
			}
		});
	}

	@Override
	public void updateSumData() {
		// Hides the tally when there are no lines. Otherwise it counts lines whose isInventoried
		// is true and skips null entries.
		if (mPresenter.getDetailList() == null || mPresenter.getDetailList().isEmpty()) {
			mSumShowText.setVisibility(View.INVISIBLE);
		} else {
			mSumShowText.setVisibility(View.VISIBLE);

			int hasInventoryCount = 0;
			for (InventoryBillDetail detail : mPresenter.getDetailList()) {
				if (detail != null && detail.isInventoried()) {
					hasInventoryCount += 1;
				}
			}

			// Fills in total, counted and not counted. For example, 5 lines with 3 counted show 5,
			// 3 and 2. Null entries count toward the total and the not-counted figure.
			mSumShowText.setText(getResources().getString(R.string.inventory_data,
					String.valueOf(mPresenter.getDetailList().size()), String.valueOf(hasInventoryCount),
					String.valueOf(mPresenter.getDetailList().size() - hasInventoryCount)));
		}
	}

	@Override
	public void startPrint() {
		// The print manager is made on the first print, using the bill data the presenter returns
		// at that moment. Later prints reuse the same manager.
		if (mInventoryPrintManager == null) {
			mInventoryPrintManager = new InventoryPrintManager(this, mPresenter.getPrintStockCheckBill(),
					mPresenter.isShowStockNum());
		}
		mInventoryPrintManager.startPrint();
	}

	/**
	 * 分割线
	 */
	private void initDecoration() {
		DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_line_2));
		mRecyClerView.addItemDecoration(decoration);
	}

	/**
	 * 扫描 选择商品 item
	 */
	private View initChooseItemView(View inventoryChooseView) {
		// Wires the picker and scan buttons inside the choice row. The view returned is the one
		// passed in.
		LinearLayout chooseBtn = (LinearLayout) inventoryChooseView.findViewById(R.id.choose_layout);
		LinearLayout scanBtn = (LinearLayout) inventoryChooseView.findViewById(R.id.scan_layout);

		chooseBtn.setOnClickListener(mChooseGoodListener);
		scanBtn.setOnClickListener(mScanListener);

		return inventoryChooseView;
	}

	@Override
	public void showTips(String msg) {
		showToast(msg);
	}

	@Override
	public void showLoading() {
		showProgressDialog();
	}

	@Override
	public void hideLoading() {
		dismissProgressDialog();
	}

	/**
	 * 删除item
	 */
	@Override
	public void showDeleteItemDialog(final int position) {
		// A second request while the delete dialog is open is ignored.
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			return;
		}
		mDeleteDialog = DialogUtils.showDeleteGoodDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is checked against the adapter, which may hold a filtered list. The
				// line is fetched from the adapter, then removed from the adapter and, by object,
				// from the presenter's full list.
				if (position > -1 && position < mAdapter.getItemCount()) {
					InventoryBillDetail detail = mAdapter.getItemByPostion(position);
					mAdapter.removeData(position);
					if (detail != null) {
						mPresenter.getDetailList().remove(detail);
					}
					mAdapter.notifyDataSetChanged();
				}

				// The tally and buttons refresh even when the position was out of range.
				updateSumData();

				updateBottomLayout();

				mDeleteDialog.dismiss();
			}
		});

		if (null != mDeleteDialog && !isFinishing()) {
			mDeleteDialog.show();
			DialogUtils.setDilogHeight(this, mDeleteDialog, 0.29f);
		}
	}

	/**
	 * 是否处理完成库存
	 */
	@Override
	public void showNoCompleteInventoryDialog(int notCompleteChoose) {
		if (mNoticeNotInventoryDialog != null && mNoticeNotInventoryDialog.isShowing()) {
			return;
		}
		// Passes the current choice, whether the user has the set-default button right, and the
		// presenter itself to the dialog builder.
		mNoticeNotInventoryDialog = DialogUtils.showNotCompleteInventoryDialog(InventoryBillActivity.this,
				notCompleteChoose, RightManger.getInstance(this).isButtonRight_SetDefault(), mPresenter);

		if (null != mNoticeNotInventoryDialog && !isFinishing()) {
			mNoticeNotInventoryDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mNoticeNotInventoryDialog, 0.40f);
		}

	}

	@Override
	public void dismissNoCompleteInventoryDialog() {
		if (mNoticeNotInventoryDialog != null && mNoticeNotInventoryDialog.isShowing()) {
			mNoticeNotInventoryDialog.dismiss();
		}
	}

	@Override
	public void showKeepDone(String msg) {
		// An empty message falls back to the network error text. The cancel and complete callbacks
		// repeat this pattern.
		if (StringUtils.isEmpty(msg)) {
			showToast(R.string.msg_net_iserr);
		} else {
			showToast(msg);
		}
	}

	@Override
	public void showCancleDone(boolean isSuccess, String msg) {
		if (StringUtils.isEmpty(msg)) {
			showToast(R.string.msg_net_iserr);
		} else {
			showToast(msg);
		}

		// Only a successful give-up closes the screen. On failure the screen stays open after the
		// toast.
		if (isSuccess) {
			finish();
		}
	}

	@Override
	public void showCompleteDone(boolean isSuccess, String msg) {
		if (StringUtils.isEmpty(msg)) {
			showToast(R.string.msg_net_iserr);
		} else {
			showToast(msg);
		}

		if (isSuccess) {
			finish();
		}
	}

	@Override
	public void showStockCheckDialog(List<InventoryGoodsCheck> list) {
		if (mStockCheckDialog != null && mStockCheckDialog.isShowing()) {
			return;
		}
		mStockCheckDialog = DialogUtils.getStockCheckGoodsDialog(InventoryBillActivity.this, list,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming calls completeInventory on the presenter directly.
						mPresenter.completeInventory();
					}
				});

		if (null != mStockCheckDialog && !isFinishing()) {
			mStockCheckDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mStockCheckDialog, 0.50f);
		}
	}

	@Override
	public void showGetBillInfoFail(String errorMsg) {
		if (StringUtils.isEmpty(errorMsg)) {
			showToast(R.string.msg_net_iserr);
		} else {
			showToast(errorMsg);
		}
		// Loading the bill failed, so the screen closes after the toast.
		finish();
	}

	@Override
	public void notifyDataChanged() {
		// The adapter is null until initView runs, so calls before then do nothing.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showSetDefailFail() {
		showToast(R.string.has_nagetive);
	}

	@Override
	public void startNewActivity(int type, Object extra) {

	}

	@Override
	public void startNewActivityForResult(Object extra) {

	}

	/**
	 * 要删除的商品
	 */
	@Override
	public void showGoodsDeletedDialog(List<InventoryGoodsCheck> list) {
		if (mDeleteGoodsDialog != null && mDeleteGoodsDialog.isShowing()) {
			return;
		}
		// Built the same way as the change dialog, with only the prompt string different.
		mDeleteGoodsDialog = DialogUtils.getDeleteGoodsDialog(InventoryBillActivity.this, list,
				getString(R.string.please_delete_the_goods));

		if (null != mDeleteGoodsDialog && !isFinishing()) {
			mDeleteGoodsDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mDeleteGoodsDialog, 0.50f);
		}
	}

	/**
	 * 要变更的商品
	 */
	@Override
	public void showGoodsChangeDialog(List<InventoryGoodsCheck> list) {
		if (mChangeGoodsDialog != null && mChangeGoodsDialog.isShowing()) {
			return;
		}
		mChangeGoodsDialog = DialogUtils.getDeleteGoodsDialog(InventoryBillActivity.this, list,
				getString(R.string.please_change_the_goods));

		if (null != mChangeGoodsDialog && !isFinishing()) {
			mChangeGoodsDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mChangeGoodsDialog, 0.50f);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1003 comes from both the goods picker and the single-hit scan path. Result
		// 1004 and RESULT_OK are both taken as success, and a null data intent skips this branch.
		if (null != data && 1003 == requestCode && (1004 == resultCode || RESULT_OK == resultCode)) {
			// 选择商品添加成功的page
			ArrayList<InventoryBillDetail> detailList = (ArrayList<InventoryBillDetail>) data
					.getSerializableExtra(KEY_DETAIL_LIST);
			// When the result intent carries no lines, they are taken from the static
			// DataValue.inventoryBillList. That field is then cleared so the same lines are not
			// read twice.
			if (detailList == null || detailList.isEmpty()) {
				detailList = DataValue.inventoryBillList;
				DataValue.inventoryBillList = null;
			}

			if (detailList != null && !detailList.isEmpty()) {
				// New lines are appended to the presenter's full list. The adapter is then reset
				// to the default filter list, replacing whatever filter was shown before.
				mPresenter.getDetailList().addAll(detailList);
				mAdapter.setData(mPresenter.getDefaultFilterList());
				mAdapter.notifyDataSetChanged();
			}
			updateSumData();
		} else if (CameraHelper.isScanResult(requestCode, resultCode)) {
			// A null scan result does nothing.
			String scanedCode = CameraHelper.getScanResult(data);
			if (scanedCode != null) {
				processSearchOnScanedCodeEvent(scanedCode);
			}
		} else if (null != data && REQUEST_CODE_MODIFY_SINGLE_GOODS == requestCode && RESULT_OK == resultCode) {
			ArrayList<InventoryBillDetail> detailList = (ArrayList<InventoryBillDetail>) data
					.getSerializableExtra(KEY_DETAIL_LIST);
			if (detailList == null || detailList.isEmpty()) {
				detailList = DataValue.inventoryBillList;
				DataValue.inventoryBillList = null;
			}

			// The line the user tapped, marked by the item click listener before it launched the
			// editor.
			InventoryBillDetail currentDetail = mPresenter.getModifyInventoryDetail();
			if (detailList != null && !detailList.isEmpty()) {
				if (currentDetail != null) {
					// Replaces the tapped line in place. If it sits at index 2 of 5, it is removed
					// and the edited line is added back at index 2, so the order is kept. Only the
					// first returned line is used.
					int index = mPresenter.getDetailList().indexOf(currentDetail);
					mPresenter.getDetailList().remove(currentDetail);
					mPresenter.getDetailList().add(index, detailList.get(0));
				} else {
					// With no marked line, the edited line goes to the top of the list.
					mPresenter.getDetailList().add(0, detailList.get(0));
				}
				// Clears the mark so a later result cannot replace this line again.
				mPresenter.setModifyInventoryDetail(null);
				mAdapter.setData(mPresenter.getDefaultFilterList());
				mAdapter.notifyDataSetChanged();
				updateSumData();
			} else {
				// An empty result removes the marked line from the full list.
				mPresenter.getDetailList().remove(currentDetail);
				mAdapter.setData(mPresenter.getDefaultFilterList());
				mAdapter.notifyDataSetChanged();
				updateSumData();
			}
		}

		// Runs after every result, including unmatched codes, so the buttons always follow the
		// list size.
		updateBottomLayout();
	}

	/**
	 * 搜索界面
	 */
	private void processSearchOnScanedCodeEvent(String search) {
		processSearch(search, SCANEDCODE_EVENT);
	}

	/**
	 * 搜索商品
	 */
	private void processSearch(final String oldSearch, final int event) {
		// Null becomes empty text. Blank text opens the picker with no search.
		final String search = oldSearch == null ? "" : oldSearch;
		if (StringUtils.isBlank(search)) {
			startSelectGoodsActivity("", false);
		} else if (StringUtils.isEmpty(search)) {
			startSelectGoodsActivity(search, false);
		} else {
			// Looks up goods in local data, sorted by short name ascending. The callback then
			// chooses a path by the number of hits: none, one, or several.
			new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
				@Override
				public void onDatacomplete(List<Goods> datas) {
					// The lookup may finish after the screen has begun closing. In that case the
					// callback does nothing.
					if (isFinishing()) {
						return;
					}
					// No hits: for a scan, a user with the goods-file right is offered to create
					// one, and a user without it gets a message naming the code. A non-scan search
					// only shows a toast.
					if (datas == null || datas.size() == 0) {
						if (SCANEDCODE_EVENT == event) {
							AllRights.getInstance();
							if (RightManger.hasDocProduct()) {
								builderAddGoods = new AlertDialog.Builder(InventoryBillActivity.this);
								builderAddGoods.setNegativeButton(R.string.text_cancel,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Cancel dismisses through the saved field, which holds
										// the dialog created below.
										dialogAddGoods.dismiss();
									}
								});
								builderAddGoods.setPositiveButton(R.string.text_sure,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(InventoryBillActivity.this,
												ViewGoodsFilesActivity.class);
										// Opens the goods-file screen with startActivity, so
										// nothing comes back to this bill from it.
										startActivity(intent);
									}
								});
								builderAddGoods.setMessage(getString(R.string.msg_to_add_googs, search));
								dialogAddGoods = builderAddGoods.create();
								dialogAddGoods.show();
								// AlertDialog buttons exist only once the dialog has been shown,
								// so their colours are set after show.
								dialogAddGoods.getButton(DialogInterface.BUTTON_POSITIVE)
										.setTextColor(ContextCompat.getColor(InventoryBillActivity.this,
												R.color.titleback));
								dialogAddGoods.getButton(DialogInterface.BUTTON_NEGATIVE)
										.setTextColor(ContextCompat.getColor(InventoryBillActivity.this,
												R.color.titleback));
							} else {
								showTips(getString(R.string.msg_noright_addgoodfile, search));
							}
						} else {
							showToast(R.string.text_search_goods_data_empty);
						}
					} else if (datas.size() == 1) {
						// One hit goes straight to the line editor. With no warehouse set, nothing
						// happens.
						if (mPresenter.getWareHouse() != null) {

							// Unlike the other key lists, every key here is goods id plus
							// production date, with no date-control check.
							ArrayList<String> goodIdAndProductionDate = new ArrayList<String>();
							if (mPresenter.getDetailList() != null && !mPresenter.getDetailList().isEmpty()) {
								for (InventoryBillDetail detail : mPresenter.getDetailList()) {
									if (detail != null) {
										goodIdAndProductionDate.add(detail.getGoodID() + detail.getProductionDate());
									}
								}
							}
							// The found goods reach the editor as JSON in the static
							// DataValue.jsonString, not as an intent extra.
							DataValue.jsonString = new Gson().toJson(datas);
							Intent intent = ModifyInventoryDetailActivity.getIntent(InventoryBillActivity.this, null,
									mPresenter.getWareHouse().getId(), goodIdAndProductionDate,
									mPresenter.getStockCheckBill());
							// Uses code 1003, so the edited line is appended by the picker branch
							// of onActivityResult rather than replacing a marked line.
							startActivityForResult(intent, 1003);
						}
					} else {
						// Several hits open the picker with the text filled in and isLaunchSearch
						// set to true.
						startSelectGoodsActivity(search, true);
					}
				}

			}).getLoclData(oldSearch, "shortName asc");
		}
	}

	/**
	 * 确认返回吗弹框
	 */
	private void showBackDialog() {
		// Confirming only calls finish. Nothing is sent to the presenter, and the second listener
		// is null.
		DialogUtils.showCustomerDialog(InventoryBillActivity.this, "确认返回吗?",
				getString(R.string.inventory_notice_content), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
	}

	/**
	 * 暂存确认提示框
	 */
	private void showKeepSureDialog() {
		if (mKeepDialog != null && mKeepDialog.isShowing()) {
			return;
		}
		mKeepDialog = DialogUtils.showMakeSureThingDialog(InventoryBillActivity.this,
				getString(R.string.sure_to_do_something, getString(R.string.text_save)), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the presenter call, so it is gone before
						// any loading or result shows.
						mKeepDialog.dismiss();
						mPresenter.onKeepClick();
					}
				});

		if (null != mKeepDialog && !isFinishing()) {
			mKeepDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mKeepDialog, 0.32f);
		}
	}

	/**
	 * 放弃确认提示框
	 */
	private void showGiveUpSureDialog() {
		if (mGiveUpDialog != null && mGiveUpDialog.isShowing()) {
			return;
		}
		mGiveUpDialog = DialogUtils.showMakeSureThingDialog(InventoryBillActivity.this,
				getString(R.string.sure_to_do_something, getString(R.string.cancle_inventory)), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGiveUpDialog.dismiss();
						mPresenter.onCancelClick();
					}
				});

		if (null != mGiveUpDialog && !isFinishing()) {
			mGiveUpDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mGiveUpDialog, 0.32f);
		}
	}

	/**
	 * 完成确认提示框
	 */
	private void showCompleteSureDialog() {
		if (mCompleteDialog != null && mCompleteDialog.isShowing()) {
			return;
		}
		mCompleteDialog = DialogUtils.showMakeSureThingDialog(InventoryBillActivity.this,
				getString(R.string.sure_to_do_something, getString(R.string.submit_inventory)), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCompleteDialog.dismiss();
						mPresenter.onCompleteClick();
					}
				});

		if (null != mCompleteDialog && !isFinishing()) {
			mCompleteDialog.show();
			DialogUtils.setDilogHeight(InventoryBillActivity.this, mCompleteDialog, 0.32f);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1010 is the camera request from the scan button. A denial shows the no-permission
		// dialog. A grant starts nothing, so the user must tap scan again.
		if (1010 == requestCode && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

			DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
			return;
		}
	}

	/**
	 * 释放
	 */
	@Override
	protected void onDestroy() {
		// Dismisses every kept dialog that is still showing as the activity is destroyed.
		super.onDestroy();

		// 删除商品提示框
		if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
			mDeleteDialog.dismiss();
		}

		// 提醒盘点商品提示框
		if (mNoticeNotInventoryDialog != null && mNoticeNotInventoryDialog.isShowing()) {
			mNoticeNotInventoryDialog.dismiss();
		}

		// 暂存确认提示框
		if (mKeepDialog != null && mKeepDialog.isShowing()) {
			mKeepDialog.dismiss();
		}

		// 放弃确认提示框
		if (mGiveUpDialog != null && mGiveUpDialog.isShowing()) {
			mGiveUpDialog.dismiss();
		}

		// 完成确认提示框
		if (mCompleteDialog != null && mCompleteDialog.isShowing()) {
			mCompleteDialog.dismiss();
		}

		// 库存盘点提示框
		if (mStockCheckDialog != null && mStockCheckDialog.isShowing()) {
			mStockCheckDialog.dismiss();
		}

		// 库存盘点要删除的商品提示框
		if (mDeleteGoodsDialog != null && mDeleteGoodsDialog.isShowing()) {
			mDeleteGoodsDialog.dismiss();
		}

		// 库存盘点要变更的商品提示框
		if (mChangeGoodsDialog != null && mChangeGoodsDialog.isShowing()) {
			mChangeGoodsDialog.dismiss();
		}

		// 扫码未找到商品时添加商品档案提示框
		if (dialogAddGoods != null && dialogAddGoods.isShowing()) {
			dialogAddGoods.dismiss();
		}
	}

	// ------------------------------Listener--------------------------------
	/**
	 * 返回键监听事件
	 */
	private View.OnClickListener mOnBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showBackDialog();
		}
	};

	/**
	 * 选择商品监听事件
	 */
	private View.OnClickListener mChooseGoodListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the plain picker with no search text.
			startSelectGoodsActivity("", false);

		}
	};

	/**
	 * 扫描监听事件
	 */
	private View.OnClickListener mScanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without camera permission, it asks for the permission and returns. The answer
			// arrives in onRequestPermissionsResult.
			if (ActivityCompat.checkSelfPermission(InventoryBillActivity.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(InventoryBillActivity.this,
						new String[] { Manifest.permission.CAMERA }, 1010);
				return;
			}
			toZBarCodeCaptureActivity();
		}
	};

	/**
	 * 暂存监听事件
	 */
	private View.OnClickListener mKeepBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Keep needs, in this order: network, the start-and-keep right, a non-empty list, and
			// no repeated lines. When detailListRepeat reports repeats, no dialog appears here.
			if (!Utils.checkNetWork(InventoryBillActivity.this)) {
				showToast(R.string.msg_net_iserr3);
				return;
			}

			if (RightManger.getInstance(InventoryBillActivity.this).hasInventoryStartAndKeepRight()) {
				if (mPresenter.isDetailListEmpty()) {
					showToast(R.string.msg_input_add_goods_movebill);
				} else if (!mPresenter.detailListRepeat()) {
					showKeepSureDialog();
				}
			} else {
				showToast(R.string.no_keep_inventory_right);
			}
		}
	};

	/**
	 * 放弃监听事件
	 */
	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Give-up needs only its right and is allowed even when the list is empty.
			if (RightManger.getInstance(InventoryBillActivity.this).hasInventoryGiveUpRight()) {
				showGiveUpSureDialog();
			} else {
				showToast(R.string.no_give_up_inventory_right);
			}
		}
	};

	/**
	 * 完成监听事件
	 */
	private View.OnClickListener mSubmitBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Submit checks the approve right and a non-empty list, then asks for confirmation.
			// Unlike keep, it does not check for repeated lines.
			if (RightManger.getInstance(InventoryBillActivity.this).hasInventoryApproveRight()) {
				if (mPresenter.isDetailListEmpty()) {
					showToast(R.string.msg_input_add_goods_movebill);
				} else {
					showCompleteSureDialog();
				}
			} else {
				showToast(R.string.no_appprove_inventory_right);
			}
		}
	};

	/**
	 * 筛选标题右击显示
	 */
	private View.OnClickListener mFilterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTitlePop(v);
		}
	};

	/**
	 * 打印
	 */
	private View.OnClickListener mRightMoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Printing needs the print right, and the click is then passed to the presenter.
			if (RightManger.getInstance(InventoryBillActivity.this).hasInventoryPrintRight()) {
				mPresenter.onPrintClick();
			} else {
				showToast(R.string.no_print_inventory_right);
			}
		}
	};

	/**
	 * item点击监听事件
	 */
	private InventoryBillAdapter.OnItemClickListener onItemClickListener = new InventoryBillAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, InventoryBillDetail data) {
			// Builds keys for every line except the tapped one, which is excluded by reference.
			// With data null, no keys are added.
			ArrayList<String> addedGoodsIds = new ArrayList<String>();
			if (mPresenter.getDetailList() != null && !mPresenter.getDetailList().isEmpty()) {
				boolean isOpenAllBillStrict = SaleBillService.isOpenAllBillStrictDate();
				for (InventoryBillDetail detail : mPresenter.getDetailList()) {
					// The date-control test uses the tapped line's date state for every line,
					// while the date comparison uses each listed line's own production date.
					if (data != null && detail != data) {
						// 全部单据日期管控  或者  有生产日期才拼接日期，否则只拿id判重
						if ((isOpenAllBillStrict && data.getProductDateState() == 1) ||
								!"1970-01-01".equals(detail.getProductionDate())) {
							addedGoodsIds.add(detail.getGoodID() + detail.getProductionDate());
						} else {
							addedGoodsIds.add(detail.getGoodID() + "null");
						}
					}
				}
			}
			// Marks the tapped line so onActivityResult can replace or remove it when the editor
			// returns.
			mPresenter.setModifyInventoryDetail(data);
			Intent intent = ModifyInventoryDetailActivity.getIntent(InventoryBillActivity.this,
					mPresenter.getWareHouse().getId(), data, addedGoodsIds, mPresenter.getStockCheckBill());
			startActivityForResult(intent, REQUEST_CODE_MODIFY_SINGLE_GOODS);
		}
	};
}
