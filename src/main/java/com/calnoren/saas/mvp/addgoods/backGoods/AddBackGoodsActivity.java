/*
 * Lets the user enter quantities, prices, remarks and production dates for a list of goods on a
 * BACK_BILL bill, then hands the edited list back to the screen that opened it. initData takes the
 * goods from the static DataValue hand-off, sorts them, builds the adapter and asks the presenter
 * for price, stock and production-date stock; the presenter answers through
 * updateGoodsListPriceAndStock and updateItemViewGoodsStockState. Row edits arrive as numbered
 * status codes in onDispose and onDisposeBefore, and as clicks in onIViewClick. These recompute
 * subtotals, re-run checkAllGoodsNumIsOver over the whole list, or open the specification, date,
 * remark and delete dialogs. Submit validates the rows in order and stops at the first failure;
 * success stores the list in DataValue.submitGoods and finishes with GOODS_SUBMIT_RESULTCODE.
 * mGoods is the list passed to the adapter and to every presenter call, and initViewData and
 * initListener use the adapter that initData creates.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifAdapter;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSelectRemarkDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifyProductDateDialog;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.ui.SpecifyProductDateStockActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 换货添加商品界面
 */
public class AddBackGoodsActivity extends IMVPBaseActivity<AddGoodsContract.AddGoodsView, AddGoodsPresenter>
		implements AddGoodsContract.AddGoodsView, View.OnClickListener, OnIViewClickListener, AddGoodsAdapter.OnDataDisposeListerner {
	private static final String TAG = "AddGoodsActivity_backGoods";
	private AddGoodsAdapter addGoodAdapter;
	@BindView(R.id.lv_add_goods)
	RecyclerView mGoodsRecyclerView;
	@BindView(R.id.b_submit)
	TextView b_submit;
	private LinearLayoutManager linearLayoutManager;
	private List<Goods> mGoods; // 原始订货商品数据
	/**
	 * Goods keyed by their id as a string, copied from DataValue.GOODS_MAP.
	 * updateGoodsListPriceAndStock writes fresh stock and date fields into these entries, and the
	 * presenter receives the map when the list is first prepared.
	 */
	private Map<String, Goods> mOraginGoodsMap = new HashMap<String, Goods>();
	/**
	 * Captured once in initData and sent as start_time in the tracking event on a successful
	 * submit.
	 */
	private String pageStartTime;
	private Gson gson;
	private String priceType;
	/**
	 * Read from the intent with -1 as the default. For warehouseId and orderBillId, -1 fails the
	 * "> 0" tests, so those keys are left out of the stock query; customerId is put into the query
	 * whatever its value.
	 */
	private Long warehouseId, orderBillId, customerId;
	private String openThisType; // 标识从什么界面打开添加商品页
	/**
	 * Non-null while a specify-date dialog is open, which stops a second one from being created;
	 * the close path sets it back to null.
	 */
	private AddGoodsSpecifyProductDateDialog specifProductDateDialog = null;
	private AddGoodsSelectRemarkDialog remarkDialog = null;
	private AddGoodsSpecifDialog specifDialog = null;
	private List<String> needDeleteGoodsIds=new ArrayList<>();  // 记录被删除的商品id

    /**
     * 是否改变了退货针对规格的开关
     */
    private boolean isChangeBackState = false;

	@Override
	protected AddGoodsPresenter createPresenter() {
		return new AddGoodsPresenter();
	}

	/**
	 * Runs before the list can be shown. If no goods arrive it finishes the activity and leaves
	 * addGoodAdapter null, which initListener checks for.
	 */
	@Override
	protected void initData() {
		setmNameForMobclickAgent("添加还货单商品");
		pageStartTime = Utils.getDateTime();
		gson = new Gson();
		this.mGoods = new ArrayList<Goods>();
		try {
			// Only a missing extra falls back to -1 for the three ids; openThisType stays null in
			// that case.
			openThisType = getIntent().getStringExtra("OPEN_ADDGOODS_TYPE");
			orderBillId = getIntent().getLongExtra("CURENT_ORDERBILL_ID", -1);
			warehouseId = getIntent().getLongExtra("curent_wroehose_id", -1);
			customerId = getIntent().getLongExtra("CURENT_CUSTOMER_ID", -1);
			// The static map is copied and then cleared and nulled, so the hand-off is used up by
			// this screen. The local map keeps its own references to the same Goods objects.
			if (DataValue.GOODS_MAP != null) {
				this.mOraginGoodsMap.putAll(DataValue.GOODS_MAP);
				DataValue.GOODS_MAP.clear();
				DataValue.GOODS_MAP = null;
			}
			// addAll copies the element references into mGoods before the static list is cleared,
			// so clearing it does not empty the local list.
			if (DataValue.GOODS_LIST != null) {
				this.mGoods.addAll(DataValue.GOODS_LIST);
			}
			if (DataValue.GOODS_LIST != null) {
				DataValue.GOODS_LIST.clear();
				DataValue.GOODS_LIST = null;
			}
			// Sorts ascending by sort timestamp. Goods with no timestamp sort after those that have
			// one.
			Collections.sort(mGoods, new Comparator<Goods>() {
				@Override
				public int compare(Goods o1, Goods o2) {
					// This branch is reached when at least one timestamp is null. The reference
					// test below is true only when both are null, which gives 0. Example: o1 null
					// and o2 = 5 gives 1, so o1 sorts after o2.
					if (o1.getSortTimestamp() == null || o2.getSortTimestamp() == null) {
						if (o1.getSortTimestamp() == o2.getSortTimestamp()) {
							return 0;
						}
						return o1.getSortTimestamp() == null ? 1 : -1;
					}
					return Long.compare(o1.getSortTimestamp(), o2.getSortTimestamp());
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "error =" + e.getMessage());
		}

		if (mGoods == null || mGoods.isEmpty()) {
			finish();
			return;
		}
		// Defaults to true and is copied onto every goods item so that each row can read it.
		boolean isNeedShowDateSource = this.getIntent().getBooleanExtra("isNeedShowDateSource", true);
		for (Goods goods : mGoods) {
			goods.isNeedShowDateSource = isNeedShowDateSource;
		}
		addGoodAdapter = new AddGoodsAdapter(this.mContext, mGoods, R.layout.item_goods_by_add_for_back_goods);
		// Row display options come from per-warehouse configuration and are set before the adapter
		// is attached in initViewData.
		boolean isShowSecifyDateConfig=SaleBillService.getInstance().isShowSpecifyDateConfig(Constants.BillType.BACK_BILL.getValue(), warehouseId);
		addGoodAdapter.setShowSecifyDateConfig(isShowSecifyDateConfig);
		boolean isHideStockNum=SaleBillService.getInstance().isHideStockNum(warehouseId);
		addGoodAdapter.setHideStockNum(isHideStockNum);
		addGoodAdapter.setWarehouseId(warehouseId);
		// The presenter prepares the list together with the original map before the first refresh
		// and before stock is requested.
		mPresenter.initGoodsListDatas(warehouseId, orderBillId, mGoods, mOraginGoodsMap);
		addGoodAdapter.notifyDataSetChanged();
		startSearchGoodsPriceAndStock();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere on the screen hides the soft keyboard before normal dispatch
		// continues.
		KeyboardUtils.hideSoftInput(this);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initRight() {
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_add_goods;
	}

	/**
	 * Attaches the adapter built in initData. The recycled-view pool keeps up to 20 views each for
	 * view types 1 and 2, and add and remove animations last 300 ms.
	 */
	@Override
	protected void initViewData() {
		setNavTitle(R.string.text_add_goods);
		linearLayoutManager = new LinearLayoutManager(mContext);
		mGoodsRecyclerView.setLayoutManager(linearLayoutManager);
		mGoodsRecyclerView.setAdapter(addGoodAdapter);
		mGoodsRecyclerView.setHasFixedSize(true);
		linearLayoutManager.setInitialPrefetchItemCount(5);
		mGoodsRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
		mGoodsRecyclerView.getRecycledViewPool().setMaxRecycledViews(2, 20);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		itemAnimator.setAddDuration(300);
		itemAnimator.setRemoveDuration(300);
		mGoodsRecyclerView.setItemAnimator(itemAnimator);
	}

	@Override
	protected void initListener() {
		// The adapter is null when initData finished early because the list was empty.
		if (addGoodAdapter == null) {
			return;
		}
		addGoodAdapter.setOnIViewClickListener(this);
		addGoodAdapter.setOnDataDisposeListerner(this);
		mGoodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// When scrolling stops, every position whose view the layout manager returns gets
				// its over-stock and over-limit marks re-applied from the goods flags.
				// findViewByPosition returns null for rows that are not laid out, so those rows
				// are skipped.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
					int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
					for (int i = 0; i < mGoods.size(); i++) {
						if (i >= firstVisibleItemPosition || i <= lastVisibleItemPosition) {
							View itemView = linearLayoutManager.findViewByPosition(i);
							if (itemView != null) {
								addGoodAdapter.refreshItemViewIsOverStockState(mGoods.get(i).isOverAvalibleStock(),mGoods.get(i).isOverLimitQuantity(), itemView,mGoods.get(i));
							}
						}
					}
				}
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					hideKeyboard();
				}
			}
		});
	}

	/**
	 * Builds one price-and-stock request for every goods item, and a second production-date stock
	 * request only for goods that show a production date while the global strict-date switch is
	 * on.
	 */
	private void startSearchGoodsPriceAndStock() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The page type sent here is that of the NORMAL bill type, not BACK_BILL.
		params.put("pageType", Constants.getType(Constants.BillType.NORMAL.getValue()));
		if (warehouseId != null && warehouseId > 0) {
			params.put("warehouseId", warehouseId);
		}
		if (StringUtils.isNotEmpty(priceType)) {
			params.put("priceType", priceType);
		}
		StringBuffer sb = new StringBuffer();
		StringBuffer strictmanageGoodIds = new StringBuffer();
		// Each id is added with a leading comma, and substring(1) later drops the first one.
		// Example: ids 11 and 12 build ",11,12" and are sent as "11,12".
		for (Goods goods : mGoods) {
			sb.append("," + goods.getId());
			if (goods.isShowProductDate()) {
				strictmanageGoodIds.append("," + goods.getId());
			}
		}
		params.put("consumerId", customerId);
		// A buffer of length 0 means mGoods was empty, so no request is sent.
		if (sb.length() <= 1) {
			return;
		}
		params.put("goodIds", sb.substring(1));
		if (orderBillId != null && orderBillId > 0) {
			// The current order bill id is sent as an exclusion so that its own quantities are not
			// counted against the stock.
			params.put("notSaleOrderIds", String.valueOf(orderBillId));
		}
		mPresenter.loadGoodsStock(mGoods, params);
		// The production-date request is skipped when no goods needs a production date or when
		// strict date management is off.
		if (strictmanageGoodIds.length() == 0) {
			return;
		}
		if (!SaleBillService.isOpenAllBillStrictDate()) {
			return;
		}
		// 强制生产日期管理开关开启 才需要请求此接口
		Map<String, Object> params4StockProductDates = new TreeMap<String, Object>();
		params4StockProductDates.put("warehouseId", warehouseId);
		params4StockProductDates.put("goodsId",strictmanageGoodIds.substring(1));
		if (orderBillId != null && orderBillId > 0) {
			params4StockProductDates.put("notSaleOrderIds", String.valueOf(orderBillId));
		}
		mPresenter.loadGoodsListProductDateStocks(mGoods,params4StockProductDates);
	}

	/**
	 * Presenter callback after prices and stock load. It refreshes the whole list, then copies
	 * stock, stock infos, date-select flag, display date and the two stock display strings onto
	 * the matching entry of mOraginGoodsMap. Goods with no entry in the map are left alone.
	 */
	@Override
	public void updateGoodsListPriceAndStock(int status, final List<Goods> goods) {
		if (addGoodAdapter == null) {
			return;
		}
		addGoodAdapter.notifyDataSetChanged();
		for (Goods g : goods) {
			Goods goodByMap = mOraginGoodsMap.get(g.getId().toString());
			if (goodByMap != null) {
				goodByMap.setStock(g.getStock());
				goodByMap.setStockInfos(g.getStockInfos());
				goodByMap.setShowProductDateSelect(g.isShowProductDateSelect());
				goodByMap.setDisPlayProductDate(g.getDisPlayProductDate());
				goodByMap.setDisPlayRealStockStr(g.getDisPlayRealStockStr());
				goodByMap.setDisPlayRealStockName(g.getDisPlayRealStockName());
			}
		}
	}


	/**
	 * Presenter callback after a stock recheck. It re-applies the over-stock and over-limit marks
	 * to every row that currently has a view, the same way the idle-scroll listener does.
	 */
	@Override
	public void updateItemViewGoodsStockState(int status, List<String> rootids) {
		int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
		int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
		for (int i = 0; mGoods != null && i < mGoods.size(); i++) {
			if (i >= firstVisibleItemPosition || i <= lastVisibleItemPosition) {
				View itemView = linearLayoutManager.findViewByPosition(i);
				if (itemView != null) {
					addGoodAdapter.refreshItemViewIsOverStockState(mGoods.get(i).isOverAvalibleStock(),mGoods.get(i).isOverLimitQuantity(), itemView, mGoods.get(i));
				}
			}
		}
	}

	@Override
	@OnClick({ R.id.b_submit, R.id.navbar_back_btn })
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.b_submit: // 添加商品页点确定按钮
			for (int i = 0; i < mGoods.size(); i++) {
				Goods goods = mGoods.get(i);
				// 至少有一个数量不为0
				if (!isAlreadyInputSpecifTasteQuanity(goods)) {
					mGoodsRecyclerView.smoothScrollToPosition(i);
					String numError = mContext.getString(R.string.msg_check_num_null);
					showToast("第[" + (i + 1) + "]" + "个商品" + numError);
					return;
				}
				// 是否超过最大还货限制
				if (goods.isOverLimitQuantity()){
					mGoodsRecyclerView.smoothScrollToPosition(i);
					String numError = mContext.getString(R.string.msg_check_num_over_to_back);
					showToast("第[" + (i + 1) + "]" + "个商品" + numError);

					return;
				}
				if (SaleBillService.getInstance().isTasteGoodOnCloud(Constants.BillType.BACK_BILL.getValue(),goods.getId(), warehouseId)) {
					if (!isAlreadyInputSpecifTasteQuanity(goods)) {
						showToast("第[" + (i + 1) + "]" + "个" + mContext.getString(R.string.msg_check_cloudtaste));
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
				}

				if (SaleBillService.getInstance().isCountStockByTaste(goods.getId())) { // 在用户未录入口味商品数量的情况下不让确定
					if (!isAlreadyInputSpecifTasteQuanity(goods)) {
						showToast("第[" + (i + 1) + "]" + "个" + mContext.getString(R.string.msg_sub_taste_empty));
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
				}
				if (!validateExGivedOnAdd(goods)) {
					String txt = mContext.getString(R.string.msg_validate_promotion_noZero);
					showToast("第[" + (i + 1) + "]" + "个商品" + txt);
					mGoodsRecyclerView.smoothScrollToPosition(i);
					return;
				}
				// A unit whose quantity is null is skipped; a quantity of exactly 0.0 is rejected.
				// An entered unit also needs a price that is not null and that passes the quantity
				// and price range checks.
				if (goods.getPkgQuantity() != null) {
					if (0d == goods.getPkgQuantity()) {
						String txt = getString(R.string.msg_input_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品大包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (goods.getPkgRealPrice() == null) {
						String txt = getString(R.string.msg_input_price_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品大包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (!Utils.isValidQuantiy(goods.getPkgQuantity())) {
						showToast("第[" + (i + 1) + "]" + "个商品大包数量不合法");
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (!Utils.isValidPrice(goods.getPkgRealPrice())) {
						showToast("第[" + (i + 1) + "]" + "个商品大包价格不合法");
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
				}
				if (goods.getMidQuantity() != null) {
					if (0d == goods.getMidQuantity()) {
						String txt = getString(R.string.msg_input_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品中包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (goods.getMidRealPrice() == null) {
						String txt = getString(R.string.msg_input_price_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品中包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}

					if (!Utils.isValidQuantiy(goods.getMidQuantity())) {
						showToast("第[" + (i + 1) + "]" + "个商品中包数量不合法");
						return;
					}
					if (!Utils.isValidPrice(goods.getMidRealPrice())) {
						showToast("第[" + (i + 1) + "]" + "个商品中包价格不合法");
						return;
					}
				}
				if (goods.getBaseQuantity() != null) {
					if (0d == goods.getBaseQuantity()) {
						String txt = getString(R.string.msg_input_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品小包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (goods.getBaseRealPrice() == null) {
						String txt = getString(R.string.msg_input_price_not_zero);
						showToast("第[" + (i + 1) + "]" + "个商品小包" + txt);
						mGoodsRecyclerView.smoothScrollToPosition(i);
						return;
					}
					if (!Utils.isValidQuantiy(goods.getBaseQuantity())) {
						showToast("第[" + (i + 1) + "]" + "个商品小包数量不合法");
						return;
					}
					if (!Utils.isValidPrice(goods.getBaseRealPrice())) {
						showToast("第[" + (i + 1) + "]" + "个商品小包价格不合法");
						return;
					}
				}
				// Gift quantities follow the same rule: they may be null, but they may not be
				// exactly zero.
				if (goods.getBaseGiveQuantity() != null && 0d == goods.getBaseGiveQuantity()) {
					String txt = getString(R.string.msg_input_not_zero);
					showToast("第[" + (i + 1) + "]" + "个商品小包赠品" + txt);
					mGoodsRecyclerView.smoothScrollToPosition(i);
					return;
				}
				if (goods.getMidGiveQuantity() != null && 0d == goods.getMidGiveQuantity()) {
					String txt = getString(R.string.msg_input_not_zero);
					showToast("第[" + (i + 1) + "]" + "个商品中包赠品" + txt);
					mGoodsRecyclerView.smoothScrollToPosition(i);
					return;
				}
				if (goods.getPkgGiveQuantity() != null && 0d == goods.getPkgGiveQuantity()) {
					String txt = getString(R.string.msg_input_not_zero);
					showToast("第[" + (i + 1) + "]" + "个商品大包赠品" + txt);
					mGoodsRecyclerView.smoothScrollToPosition(i);
					return;
				}
				boolean OrderbillIsCloudTaste = SaleBillService.getInstance().isTasteGoodOnCloud(
						Constants.BillType.ORDER.getValue(), goods.getId(),warehouseId);
				// The available-stock check applies when the goods is not a cloud-taste goods
				// under the ORDER bill type, or when isCal is true. It blocks only goods flagged
				// isNegativeStock that are also over available stock.
				if (!OrderbillIsCloudTaste || goods.isCal()) {
					if (goods.isNegativeStock()) {
						if (goods.isOverAvalibleStock()) {
							showToast("第[" + (i + 1) + "]" + "个商品"
									+ mContext.getString(R.string.msg_overstock_addgood));
							mGoodsRecyclerView.smoothScrollToPosition(i);
							return;
						}
					}
				}
				// The date is checked only when the goods needs a date check and shows a
				// production date. An empty date blocks only if the configuration for this bill
				// type and date state requires one. The fixed placeholder string is accepted as it
				// is. Other values must have 6 or 8 characters, and a 6-character value gets "20"
				// in front (for example 6 digits become 8) and is saved back to the goods before
				// validation. The date must then parse and may not lie after today.
				String disPlayProductDate = goods.getDisPlayProductDate();
				if (goods.isNeedCheckGoodsDate()) { // 此商品生产日期属性是false 则不用校验后面逻辑 让其直接保存成功
					if (goods.isShowProductDate()) { // 此商品是否需要输入生产日期
						if (!StringUtils.isNotEmpty(disPlayProductDate)) {
							if (BillService.getInstance().isSaleBillMustInputPD(Constants.BillType.BACK_BILL.getValue(), goods.getProductionDateState())) {
								showToast(getString(R.string.text_needto_setPD));
								mGoodsRecyclerView.smoothScrollToPosition(i);
								return;
							}
						} else if(StringUtils.isNotEmpty(disPlayProductDate)&&!disPlayProductDate.equals("无生产日期")) {
							if(disPlayProductDate.length()==6||disPlayProductDate.length()==8){
								if(disPlayProductDate.length()==6) {
									disPlayProductDate="20"+disPlayProductDate;
									goods.setDisPlayProductDate(disPlayProductDate);
								}
								if(!SaleBillService.getInstance().validateInputProductDate(disPlayProductDate)) {
									showToast(getString(R.string.msg_inputproductdate_error));
									mGoodsRecyclerView.smoothScrollToPosition(i);
									return;
								}else if(SaleBillService.getInstance().validateInputProductIsAfterToday(disPlayProductDate)) {
									showToast(getString(R.string.msg_inputproductdate_error2));
									mGoodsRecyclerView.smoothScrollToPosition(i);
									return;
								}
							}else {
								showToast(getString(R.string.msg_inputproductdate_error));
								mGoodsRecyclerView.smoothScrollToPosition(i);
								return;
							}
						}
					}
				}
				// Marks each row that passed every check with input, original-input and select
				// types of 1.
				goods.setTypeInput(1);
				goods.setOriginaTypeInput(1);
				goods.setTypeSelect(1);
			}
			addGoodsTracking();
			// The result goes through a static field rather than the result intent; only the
			// result code is set.
			DataValue.submitGoods = mGoods;
			setResult(Constants.GOODS_SUBMIT_RESULTCODE);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.navbar_back_btn: // 返回按钮
			showTip();
			break;
		}
	}

	/**
	 * Returns true when at least one of the six quantities (package, middle and base, sold and
	 * gift) is non-null and non-zero. Example: pkg null, base 0 and middle gift 2 gives true; all
	 * null or zero gives false. Submit and the exit prompt both use it.
	 */
	private boolean isAlreadyInputSpecifTasteQuanity(Goods goods) {
		goods.getPkgRealPrice();
		goods.getMidRealPrice();
		goods.getBaseRealPrice();
		Double quantityWantCut = goods.getPkgQuantity();
		Double quantityWantDiscount = goods.getMidQuantity();
		Double quantityWantActivity = goods.getBaseQuantity();
		Double giveQuantityWantCut = goods.getPkgGiveQuantity();
		Double giveQuantityWantDiscount = goods.getMidGiveQuantity();
		Double giveQuantityWantActivity = goods.getBaseGiveQuantity();
		// Each Double is unboxed for the != 0 test only after the null check, so a null quantity
		// never causes an unboxing error.
		boolean has = (quantityWantCut != null && quantityWantCut != 0)
				|| (quantityWantDiscount != null && quantityWantDiscount != 0)
				|| (quantityWantActivity != null && quantityWantActivity != 0)
				|| (giveQuantityWantCut != null && giveQuantityWantCut != 0)
				|| (giveQuantityWantDiscount != null && giveQuantityWantDiscount != 0)
				|| (giveQuantityWantActivity != null && giveQuantityWantActivity != 0);
		return has;
	}

	/**
	 * Adapter callback. Status 4 passes (position, EditText, error string id) and resets that date
	 * field; status 6 passes (position, whether to fill the date input) and refreshes the
	 * date-stock header. Status 5 does nothing.
	 */
	@Override
	public void onDisposeBefore(int status, Object... objects) {
		switch (status) {
		case 4:
			autoUpdateProductDate((int) objects[0],(EditText) objects[1],(int) objects[2]);
			break;
		case 5:
			break;
		case 6:
			autoUpdateProductDateStock((int) objects[0],(boolean) objects[1]);
			break;
		}
	}

	/**
	 * Adapter callback. Status 1 passes (goodsId, position, loanBillDetailId) and re-runs the
	 * stock check; status 3 passes (amount EditText, position) and recomputes the subtotals.
	 * Status 2 does nothing.
	 */
	@Override
	public void onDispose(int status, Object... objects) {
		switch (status) {
		case 1:
			autoUpdateGoodsStockNum(false, (Long)objects[0],(int) objects[1],(Long) objects[2]);
			break;
		case 2:
			break;
		case 3:
			autoCalculatePriceAmount((EditText) objects[0], (int) objects[1]);
			break;
		}
	}

	/**
	 * 刷新列表界面item自身生产日期库存信息头部显示值
	 * 
	 * @param position
	 * @param isNeedClositInput
	 */
	private void autoUpdateProductDateStock(int position, boolean isNeedClositInput) {
		if (!SaleBillService.isOpenAllBillStrictDate()) { // 生产日期管理开关为true
			return;
		}
		View itemView = linearLayoutManager.findViewByPosition(position);
		if (itemView == null) {
			return;
		}
		if (mGoods == null || mGoods.isEmpty() || position < 0 || position >= mGoods.size()) {
			return;
		}
		Goods goods = mGoods.get(position);
		// 刷新生产日期库存数据
		TextView tv_productdate_stock = (TextView) itemView.findViewById(R.id.tv_productdate_stock);
		if(SaleBillService.getInstance().isHideStockNum(warehouseId)) {
			tv_productdate_stock.setText(goods.getDisPlayRealStockName() + "***");
		}else {
			tv_productdate_stock.setText(goods.getDisPlayRealStockStr());
		}
		if (!isNeedClositInput) {
			return;
		}
		// The date input is filled only when asked and only when the goods already has a date; the
		// new date UI also has its bar refreshed.
		if (StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
			// 商品有设置对应的生产日期
			TextView et_productdate = (TextView) itemView.findViewById(R.id.et_productdate);
			et_productdate.setText(goods.getDisPlayProductDate());
			if(SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(), warehouseId)) {
				ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) itemView
						.findViewById(R.id.bar_choose_good_date);
				chooseGoodsDateBar.refreshDate();
			}
		}
	}

	/**
	 * Clears the field the adapter reported and moves focus to the row's own date field, or to the
	 * date bar's editor in the new date UI. An errorRes of -1 means no toast.
	 */
	private void autoUpdateProductDate(int position,EditText et_productdate,int errorRes) {
		View itemView = linearLayoutManager.findViewByPosition(position);
		if (itemView == null) {
			return;
		}
		et_productdate.setText(null);
		et_productdate.clearFocus();
		EditText viewById = (EditText) itemView.findViewById(R.id.et_productdate);
		viewById.requestFocus();
		if(SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(), warehouseId)) {
			ChooseGoodsDateBar chooseGoodsDateBar = (ChooseGoodsDateBar) itemView
					.findViewById(R.id.bar_choose_good_date);
			chooseGoodsDateBar.setEditTextRequestFocus();
		}
		if(errorRes!=-1){
			showToast(errorRes);
		}
	}

	/**
	 * 未开启促销时验证大中小包小计金额不能为0
	 * 
	 * @param goods
	 */
	private boolean validateExGivedOnAdd(Goods goods) {

		if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
			double pkgSubAmounte = -1, midSubAmounte = -1, baseSubAmounte = -1;
			if (StringUtils.isNotEmpty(goods.getPkgUnitName()) && goods.getPkgQuantity() != null && goods.getPkgSubAmounte() != null) {
				pkgSubAmounte = goods.getPkgSubAmounte();
			}
			if (StringUtils.isNotEmpty(goods.getMidUnitName()) && goods.getMidQuantity() != null && goods.getMidSubAmounte() != null) {
				midSubAmounte = goods.getMidSubAmounte();
			}
			if (StringUtils.isNotEmpty(goods.getBaseUnitName()) && goods.getBaseQuantity() != null && goods.getBaseSubAmounte() != null) {
				baseSubAmounte = goods.getBaseSubAmounte();
			}
			if (Utils.isZero(pkgSubAmounte) || Utils.isZero(midSubAmounte) || Utils.isZero(baseSubAmounte)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 输入商品数量改变后，根据保存在内存中的商品库存集合动态变化库存显示值
	 *
	 * @param goodsId
	 */
	private void autoUpdateGoodsStockNum(boolean isDeleteGoods, Long goodsId, int position, Long loanBillDetailId) {
		if (!isDeleteGoods) {
			View itemView = linearLayoutManager.findViewByPosition(position);
			if (itemView != null) {
				if (mGoods == null || mGoods.isEmpty() || position < 0 || position >= mGoods.size()) {
					return;
				}
				Goods goods = mGoods.get(position);
				itemView.setTag(R.id.item_root_goodsId, goods.getId());
				itemView.setTag(R.id.item_root_product_date, goods.getDisPlayProductDate());
			}
		}
		mPresenter.checkAllGoodsNumIsOver(mGoods, goodsId, loanBillDetailId);
	}

	/**
	 * 改变商品数量后改变此大中小包 订单金额
	 * 
	 * @param tv_amount
	 * @param position
	 */
	private void autoCalculatePriceAmount(EditText tv_amount, int position) {
		View itemView = linearLayoutManager.findViewByPosition(position);
		if (itemView == null) {
			return;
		}
		if (mGoods == null || mGoods.isEmpty() || position < 0 || position >= mGoods.size()) {
			return;
		}
		Goods item = mGoods.get(position);
		if (item.getPkgRealPrice() != null && item.getPkgQuantity() != null) {
			item.setPkgSubAmounte(Utils.multiply(item.getPkgRealPrice(), item.getPkgQuantity()));
		}
		if (item.getMidRealPrice() != null && item.getMidQuantity() != null) {
			item.setMidSubAmounte(Utils.multiply(item.getMidRealPrice(), item.getMidQuantity()));
		}
		if (item.getBaseRealPrice() != null && item.getBaseQuantity() != null) {
			item.setBaseSubAmounte(Utils.multiply(item.getBaseRealPrice(), item.getBaseQuantity()));
		}
		// Sets the cursor back to where it already was in the field whose change triggered the
		// recompute.
		tv_amount.setSelection(tv_amount.getSelectionStart());
	}

	/**
	 * objects[0] is always the row position. objects[1] depends on the view: the source view for
	 * quantity fields and delete, or the stock-info list for date selection. Positions at or
	 * beyond the list size are ignored.
	 */
	@Override
	public void onIViewClick(View view, Object... objects) {
		hideKeyboard();
		int position = (int) objects[0];
		if (position >= mGoods.size()) {
			return;
		}
		Goods itemGoods = mGoods.get(position);
		switch (view.getId()) {
		case R.id.et_max_num:
		case R.id.et_mid_num:
		case R.id.et_min_num:
			// The quantity fields pass their source view through, and that view decides whether
			// the specification dialog opens in gift mode.
			showSpecifiGoodsDialog((View)objects[1], position);
			break;
		case R.id.et_max_remark:
		case R.id.et_mid_remark:
		case R.id.et_min_remark:
			showRemarkDialog((EditText) view, itemGoods, position);
			break;
			case R.id.layout_add_new: //+
				addNewGoods(position, itemGoods);
				break;
			case R.id.layout_delete: //-
				showDeleteGoodsDialog((View)objects[1], itemGoods,position);
				break;
			case R.id.layout_specifydate_clear: // X清除指定日期条件
				// Clears the specify-date choice only when one is set, and sets acceptAdjust back
				// to 1.
				if (StringUtils.isNotEmpty(itemGoods.getSpecifyDateOpt())) {
					itemGoods.setSpecifyDateOpt(null);
					itemGoods.setSpecifyDateValue(null);
					itemGoods.setAcceptAdjust(1);
					addGoodAdapter.change(position, itemGoods);
				}
				break;
			case R.id.layout_select_date:
				showProductDateStockDialog(itemGoods,position,objects[1]); // 选择生产日期库存弹框
				break;
			case R.id.tv_selectSpec: {// 添加商品页 商品弹框选规格
				showSpecifiGoodsDialog(view, position);
			}
				break;
			case R.id.tv_specify_date: { // 添加商品页商品弹框选指定生产日期
				showSpecifyProductDateDialog(itemGoods, position, addGoodAdapter);
			}
				break;

		}
	}

    /**
     * Copies the row through a Gson round-trip, so the new row shares no nested objects with the
     * source. Sold and gift quantities are cleared, and so are the three sold quantities of each
     * specification child. The copy goes in just below the source row, and the stock check is run
     * again.
     */
    private void addNewGoods(int position, Goods itemGoods) {
        String json = gson.toJson(itemGoods);
        if (StringUtils.isNotEmpty(json)) {
            Goods newGoods = gson.fromJson(json, Goods.class);

            newGoods.setBaseQuantity(null);
            newGoods.setMidQuantity(null);
            newGoods.setPkgQuantity(null);

            newGoods.setPkgGiveQuantity(null);
            newGoods.setMidGiveQuantity(null);
            newGoods.setBaseGiveQuantity(null);

            if (newGoods.getSpecifGoods() != null && newGoods.getSpecifGoods().size() > 0) {
                for (Goods specifGoods : newGoods.getSpecifGoods()) {
                    specifGoods.setBaseQuantity(null);
                    specifGoods.setMidQuantity(null);
                    specifGoods.setPkgQuantity(null);
                }
            }

            addGoodAdapter.addData(position + 1, newGoods);
            autoUpdateGoodsStockNum(false, newGoods.getId(), position + 1, newGoods.getLoanBillDetailId());
        }
    }
/**
 * After confirmation the id is recorded, the row is removed and stock is rechecked in delete mode.
 * If mGoods is then empty, the activity finishes with GOODS_DELETE_RESULTCODE and the list of
 * deleted ids in the intent.
 */
private void showDeleteGoodsDialog(View view, Goods itemGoods, int position) {
        DialogHelper.showDialog(this, "确定删除此条商品？", (v) -> {
            Long goodsId = itemGoods.getId();
            needDeleteGoodsIds.add(goodsId.toString());
            addGoodAdapter.notifyDataSetChanged();
            addGoodAdapter.removeData(position);
            autoUpdateGoodsStockNum(true, goodsId, -1,itemGoods.getLoanBillDetailId());
            if (mGoods.size() == 0) {
                Intent intent = new Intent();
                intent.putExtra("needDeleteGoodsIds", (Serializable)needDeleteGoodsIds);
                setResult(Constants.GOODS_DELETE_RESULTCODE, intent);
                finish();
            }
            addGoodAdapter.notifyDataSetChanged();
        });
	}

	/**
	 * 显示商品规格弹框
	 * 
	 * @param v
	 */
	private void showSpecifiGoodsDialog(View v, int mFocusPosition) {
		Goods itemGoods = mGoods.get(mFocusPosition);
		View itemView = linearLayoutManager.findViewByPosition(mFocusPosition);
		if (itemView == null) {
			return;
		}
		EditText et_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
		EditText et_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
		EditText et_min_num = (EditText) itemView.findViewById(R.id.et_min_num);
		et_max_num.clearFocus();
		et_mid_num.clearFocus();
		et_min_num.clearFocus();
		boolean isGive = true;
		if (v.getId() == R.id.tv_selectSpec) {
			isGive = false;
			String disPlayProductDate = itemGoods.getDisPlayProductDate();
			if (!StringUtils.isNotEmpty(disPlayProductDate)) {
				if (BillService.getInstance().isSaleBillMustInputPD(Constants.BillType.BACK_BILL.getValue(),
						itemGoods.getProductionDateState())) {
					showToast(getString(R.string.text_needto_setPD));
					return;
				}
			} else if(itemGoods.isShowProductDate()){
				if(StringUtils.isNotEmpty(disPlayProductDate)&&!disPlayProductDate.equals("无生产日期")) {
					if(disPlayProductDate.length()==6||disPlayProductDate.length()==8){
						if(disPlayProductDate.length()==6) {
							disPlayProductDate="20"+disPlayProductDate;
							if(itemView!=null) {
								TextView et_productdate = (TextView) itemView.findViewById(R.id.et_productdate);
								et_productdate.setText(disPlayProductDate);
							}
						}
						if(!SaleBillService.getInstance().validateInputProductDate(disPlayProductDate)) {
							showToast(getString(R.string.msg_inputproductdate_error));
							return;
						}
					}else {
						showToast(getString(R.string.msg_inputproductdate_error));
						return;
					}
				}
			}
		}
		specifDialog = new AddGoodsSpecifDialog();
		Bundle args = new Bundle();
		// 传递参数
		if (itemGoods.isCal() || SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
			args.putSerializable("SPECIF_GOODS_STOCKNUM",(Serializable) mPresenter.getAllSpecifGoodsListInputTakeUpStock(mGoods, itemGoods.getId()));
		}
		args.putSerializable("OBJECT", itemGoods);
		args.putBoolean("ISGIVE", isGive);
		args.putLong("WAREHOUSEID", warehouseId);
		args.putLong("ORDERBILLID", orderBillId);
		args.putInt("BILLTYPE", Constants.BillType.BACK_BILL.getValue());
		args.putInt("INTENTTYPE", Constants.BillType.BACK_BILL.getValue());
		specifDialog.setArguments(args);
		specifDialog.show(getSupportFragmentManager(), "AddGoodsSpecifDialog");
		specifDialog.setOnIViewClickListener(new OnIViewClickListener() {

			@Override
			public void onIViewClick(View view, Object... objects) {
				switch (view.getId()) {
				case R.id.b_submit:
					aotuCalculateSpecifGoodsList(view, objects);
					if (specifDialog != null) {
						specifDialog.dismiss();
					}
					break;
				case R.id.tv_specify_date: // 商品规格弹框 -> 指定生产日期弹框
					Goods specifGoods = (Goods) objects[0];
					int position = (int) objects[1];
					AddGoodsSpecifAdapter addGoodsSpecifAdapter = (AddGoodsSpecifAdapter) objects[2];
					showSpecifyProductDateDialog(specifGoods, position, addGoodsSpecifAdapter);
					break;
				}

			}

			/**
			 * 自动计算计算规格商品列表总数
			 * 
			 * @param view
			 * @param objects
			 */
			private void aotuCalculateSpecifGoodsList(View view, Object[] objects) {
				// Sums the package, middle and base quantities over all specification children,
				// treating null as 0. Example: children with package 1 and 2 and no middle
				// quantity give total package 3, middle 0.
				@SuppressWarnings("unchecked")
				List<Goods> specifGoods = (List<Goods>) objects[0];
				Double totalMaxNum = 0d, totalMidNum = 0d, totalMinNum = 0d;
				for (Goods g : specifGoods) {
					if (g.getPkgQuantity() != null) {
						totalMaxNum += g.getPkgQuantity();
					}
					if (g.getMidQuantity() != null) {
						totalMidNum += g.getMidQuantity();
					}
					if (g.getBaseQuantity() != null) {
						totalMinNum += g.getBaseQuantity();
					}
				}
				/************** 更新商品页面输入数量 **********************/
				if (v.getId() == R.id.tv_selectSpec) { // 规格按钮
					itemGoods.setSpecifGoods(specifGoods);
					EditText et_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
					EditText et_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
					EditText et_min_num = (EditText) itemView.findViewById(R.id.et_min_num);
					et_max_num.setText(totalMaxNum == 0d ? null : Utils.cutDecimalTailZero(totalMaxNum.toString()));
					et_mid_num.setText(totalMidNum == 0d ? null : Utils.cutDecimalTailZero(totalMidNum.toString()));
					et_min_num.setText(totalMinNum == 0d ? null : Utils.cutDecimalTailZero(totalMinNum.toString()));
					itemGoods.setPkgQuantity(et_max_num.length() == 0 ? null : totalMaxNum);
					itemGoods.setMidQuantity(et_mid_num.length() == 0 ? null : totalMidNum);
					itemGoods.setBaseQuantity(et_min_num.length() == 0 ? null : totalMinNum);
					TextView tv_select_spec = (TextView) itemView.findViewById(R.id.tv_selectSpec);
					if (totalMaxNum == 0d && totalMidNum == 0d && totalMinNum == 0d) {
						tv_select_spec.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
                        ViewUtils.setEditTextReadOnly(et_max_num, false);
                        ViewUtils.setEditTextReadOnly(et_mid_num, false);
                        ViewUtils.setEditTextReadOnly(et_min_num, false);
                    } else {
						tv_select_spec.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
                        ViewUtils.setEditTextReadOnly(et_max_num, true);
                        ViewUtils.setEditTextReadOnly(et_mid_num, true);
                        ViewUtils.setEditTextReadOnly(et_min_num, true);
                    }
                    
                    autoCalculatePriceAmount(et_max_num,mFocusPosition);
                    autoCalculatePriceAmount(et_mid_num,mFocusPosition);
                    autoCalculatePriceAmount(et_min_num,mFocusPosition);
                }
                
                // In both modes the row is refreshed and stock is rechecked after the dialog
                // confirms.
                addGoodAdapter.change(mFocusPosition, itemGoods);
                autoUpdateGoodsStockNum(false, itemGoods.getId(), mFocusPosition, itemGoods.getLoanBillDetailId());
            }
        });
    }
    
    /**
     * 显示生产日期库存列表
     * 
     * @param itemGoods
     */
    private void showProductDateStockDialog(Goods itemGoods, int mFocusPosition,Object obj) {
        if (obj == null) {
            return;
        }
        List<StockInfo> list = (List<StockInfo>) obj;
        if (list.size() == 0) {
            ToastUtils.showLong("暂无生产日期");
            return;
        }
        ProductDateChooseDialog dialog = new ProductDateChooseDialog();
        dialog.setHideStockNum(SaleBillService.getInstance().isHideStockNum(warehouseId));
        dialog.setStockInfoList(list);
        dialog.setListener(p -> {
            itemGoods.setDisPlayProductDate(p.getDisplayProductionDate2());
            itemGoods.setDisPlayRealStockStr(p.getDisplayProductionDate() + ": " + p.getDisplayQuantity());
            itemGoods.setDisPlayRealStockName(p.getDisplayProductionDate() + ": ");
            // 更新库存显示值
            autoUpdateGoodsStockNum(false, itemGoods.getId(), mFocusPosition,itemGoods.getLoanBillDetailId());
            // 刷新适配器item
            addGoodAdapter.change(mFocusPosition, itemGoods);
        });
        dialog.showFast(this);
    }

    /**
     * 显示指定商品生产日期弹框
     * 
     * @param itemGoods
     */
	private void showSpecifyProductDateDialog(final Goods itemGoods, final int refreshPosition,final IBaseRecylerViewAdapter adapter) {
		itemGoods.setSpecifyDateValueOrig(itemGoods.getSpecifyDateValue());
		itemGoods.setSpecifyDateOptOrig(itemGoods.getSpecifyDateOpt());
		itemGoods.setAcceptAdjustOrig(itemGoods.getAcceptAdjust());
        // 弹框已存在时不重复创建
        if (specifProductDateDialog!=null){
            return;
        }
        specifProductDateDialog = new AddGoodsSpecifyProductDateDialog();
        Bundle args = new Bundle();
        // A null option is passed as null, so the dialog opens on its default.
        args.putString("specifyDateOpt", itemGoods.getSpecifyDateOpt());
        args.putString("specifyDateValue", itemGoods.getSpecifyDateValue());
        args.putInt("acceptAdjust", itemGoods.getAcceptAdjust() == null ? -1 : itemGoods.getAcceptAdjust());
        specifProductDateDialog.setArguments(args);
        if (adapter instanceof AddGoodsSpecifAdapter) {
            specifProductDateDialog.setOpenFromAddGoodsSpecifDialog(true);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(specifProductDateDialog, AddGoodsSpecifyProductDateDialog.class.getSimpleName());
        ft.commitAllowingStateLoss();
        specifProductDateDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View view, Object... objects) {
                // A null view means the close button. Only when opened from the specification
                // dialog is the saved choice restored and that adapter refreshed; a restored "最新"
                // option also clears its value and acceptAdjust.
                if (view == null) { // 关闭按钮
                    if (adapter instanceof AddGoodsSpecifAdapter) {
                        itemGoods.setSpecifyDateValue(itemGoods.getSpecifyDateValueOrig());
                        itemGoods.setSpecifyDateOpt(itemGoods.getSpecifyDateOptOrig());
                        itemGoods.setAcceptAdjust(itemGoods.getAcceptAdjustOrig());
                        if (StringUtils.isNotEmpty(itemGoods.getSpecifyDateOpt())) {
                            if (itemGoods.getSpecifyDateOpt().equals("最新")) {
                                itemGoods.setSpecifyDateValue(null);
                                itemGoods.setAcceptAdjust(null);
                            }
                        }
                        adapter.change(refreshPosition, itemGoods);
                    }
                    specifProductDateDialog = null;
                    return;
                }
                switch (view.getId()) {
                case R.id.tv_confirm:
                case R.id.tv_zuixinriqi:
                    // objects holds (option, acceptAdjust, value). The tv_zuixinriqi button always
                    // clears the value. The confirmed choice becomes the new saved copy, so a
                    // later close keeps it.
                    itemGoods.setSpecifyDateOpt((String) objects[0]);
                    itemGoods.setAcceptAdjust((Integer) objects[1]);
                    if (view.getId() == R.id.tv_zuixinriqi) {
                        itemGoods.setSpecifyDateValue(null);
                    } else {
                        itemGoods.setSpecifyDateValue((String) objects[2]);
                    }
                    itemGoods.setSpecifyDateValueOrig(itemGoods.getSpecifyDateValue());
                    itemGoods.setSpecifyDateOptOrig(itemGoods.getSpecifyDateOpt());
                    itemGoods.setAcceptAdjustOrig(itemGoods.getAcceptAdjust());
                    adapter.change(refreshPosition, itemGoods);
                    if (specifProductDateDialog != null) {
                        specifProductDateDialog.dismiss();
                    }
                    break;
                case R.id.layout_viewstock:
                    // Asks the presenter for this goods' stock in the warehouse, keyed by the
                    // user's cid.
                    Map<String, Object> params = new TreeMap<String, Object>();
                    params.put("cid", AppCache.getInstance().getUser().getCid());
                    params.put("goodsId", itemGoods.getId());
					params.put("warehouseId", warehouseId);
                    mPresenter.loadGoodsStocksFromWMS(params);
                    break;
                }
            }

        });
    }

    /**
     * 显示备注弹框
     * 
     * @param tv_remark
     * @param itemGoods
     * @param mFocusPosition
     */
	private void showRemarkDialog(EditText tv_remark, Goods itemGoods, int mFocusPosition) {
		if (remarkDialog == null) {
			remarkDialog = new AddGoodsSelectRemarkDialog();
        }
        if (remarkDialog!=null && remarkDialog.isVisible()){
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (fm.findFragmentByTag(AddGoodsSelectRemarkDialog.class.getSimpleName()) != null
				&& remarkDialog.isAdded()) {
			ft.show(remarkDialog).commit();
		} else {
			ft.remove(remarkDialog).add(remarkDialog, AddGoodsSelectRemarkDialog.class.getSimpleName());
			ft.commitAllowingStateLoss();
		}
		remarkDialog.setOnIViewClickListener(new OnIViewClickListener() {

			@Override
			public void onIViewClick(View view, Object... objects) {
				if (view == null) {
					return;
				}
				String remark = (String) objects[0];
				// The fixed "其它输入" option stores nothing. It makes the field editable, focuses it
				// and forces the keyboard visible so the user can type freely.
				if (remark.equals("其它输入")) {
					tv_remark.setFocusable(true);
					tv_remark.setFocusableInTouchMode(true);
					tv_remark.requestFocus();
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else {
					// Any other remark is stored on the package, middle or base remark according
					// to which field opened the dialog, with the cursor placed at the end.
					switch (tv_remark.getId()) {
					case R.id.et_max_remark:
						itemGoods.setPkgRemark(remark);
						break;
					case R.id.et_mid_remark:
						itemGoods.setMidRemark(remark);
						break;
					case R.id.et_min_remark:
						itemGoods.setBaseRemark(remark);
						break;
					}
					tv_remark.setText(remark);
					EditText tv = tv_remark;
					tv.setSelection(remark.length());
					tv.setSelectAllOnFocus(true);
				}
				if (remarkDialog != null) {
					remarkDialog.dismiss();
				}
			}
		});
	}
    
    /**
     * 硬件/虚拟 返回按钮
     */
    @Override
    public void onBackPressed() {
        // The system back key goes through the same exit prompt as the navigation back button.
        showTip();
    }
    
    /**
     * Asks for confirmation only when at least one row has a non-zero quantity; otherwise it
     * finishes at once. Neither path sets a result or fills DataValue.submitGoods.
     */
    private void showTip() {
		boolean result = false;
		for (Goods goods : mGoods) {// 是否已录入商品数量
			result = isAlreadyInputSpecifTasteQuanity(goods);
			if (result) {
				break;
			}
		}
		if (result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("退出后将清除所有已经填写的商品信息数据");
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses whichever dialogs are still visible, drops the specification children of every
		// goods, then clears and nulls the list and the map.
		super.onDestroy();
		if (remarkDialog != null && remarkDialog.isVisible()) {
			remarkDialog.dismissAllowingStateLoss();
			remarkDialog = null;
		}
		if (specifDialog != null && specifDialog.isVisible()) {
			specifDialog.dismissAllowingStateLoss();
			specifDialog = null;
		}
		if (specifProductDateDialog != null && specifProductDateDialog.isVisible()) {
			specifProductDateDialog.dismissAllowingStateLoss();
			specifProductDateDialog = null;
		}
		for (Goods goods : mGoods) {
			goods.setSpecifGoodsGive(null);
			goods.setSpecifGoods(null);
		}
		mGoods.clear();
		mGoodsRecyclerView.stopScroll();
		mGoodsRecyclerView.addOnScrollListener(null);
		mGoods = null;
		if (mOraginGoodsMap != null) {
			mOraginGoodsMap.clear();
			mOraginGoodsMap = null;
		}
	}
    
    /**
     * data is cast to a stock-info list and shown in SpecifyProductDateStockActivity.
     */
    @Override
    public void startNewActivity(int requestCode, Object data) {
        List<StockInfo> list = (List<StockInfo>) data;
        Intent intent = new Intent(this, SpecifyProductDateStockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SpecifyProductDateStockActivity.OBJECTS, (Serializable)list);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @Override
    public void startNewActivityForResult(Object requestCode) {
    }
    @Override
    public void showTips(String error) {
        // Presenter error text is shown as a short toast.
        showToast(error);
    }
    @Override
    public void showToast(String s) {
        ToastUtils.showShort(s);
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
	 * 添加商品页的商品列表数据关闭触发打点
	 */
	private void addGoodsTracking(){
		Map params = new HashMap<>();
		params.put("bill_type", Constants.getType(Constants.BillType.BACK_BILL.getValue()));
		params.put("goods_num", String.valueOf(mGoods.size()));
		params.put("start_time", pageStartTime);
		params.put("end_time", Utils.getDateTime());
		AppCommonManager.getEventLogInterface().addNormalEvent("换货单添加商品页_商品信息编辑",
				params);
		Log.i("[EventTracking]添加商品页_商品信息编辑:" + new JSONObject(params).toString());
	}
}
