/*
 * Lists goods for one bill type under a category tree and lets the user pick one or several, then
 * returns the picks to the host SelectGoodsActivity or forwards them to AddGoodsActivity or
 * inventory editing. initData reads the launching intent and asks the presenter for the tree.
 * updateCatalogList then builds the tree rows and loads page 1. updateGoodsListByCatelog fills the
 * list and asks for special prices and price/stock. Selections go through the presenter's
 * calculate methods, whose updateCatalogSelectCount callback replaces distinctGoodsListMap and
 * refreshes the category badges. The search dialog shares this state through DataValue statics and
 * a numbered callback switch.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IMVPBaseFragment;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.dialogs.SearchGoodsSelectDailog;
import com.calnoren.saas.mvp.inventory.ModifyInventoryDetailActivity;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodAdapter;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodContract;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodPresenterImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.TreeNode;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.SwipyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the presenter's view, as the adapter's per-row click target (the cart button) and as the
 * handler for the ButterKnife-bound buttons listed on onClick.
 */
public class CatalogGoodsSelectFragment extends
	IMVPBaseFragment<CatalogGoodContract.CatalogGoodView, CatalogGoodPresenterImpl> implements
	CatalogGoodContract.CatalogGoodView, OnIViewClickListener, View.OnClickListener
{
	/**
	 * 分类选择列表
	 */
	@BindView(R.id.lv_goods)
	SwipyListView lv_goods;
	/**
	 * Its text becomes text_sure plus the count of distinct selected goods, for example "(3)", and
	 * is reset to plain text_sure by refreshAllData.
	 */
	@BindView(R.id.b_submit)
	TextView b_submit;
	/**
	 * 分类's UI
	 */
	@BindView(R.id.ll_branch)
	LinearLayout ll_branch;
	/**
	 * Hidden in single-select mode, where a row tap returns its goods at once and no submit is
	 * needed.
	 */
	@BindView(R.id.rl_bottom)
	View rl_bottom;
	/**
	 * 是否加载服务器的零库存商品
	 */
	private boolean mLoadServiceGoods = false;
	/**
	 * Shown only for the bill types in isNeedNotZeroStockBill; its checked state follows
	 * mLoadServiceGoods, changed only through updateAllData.
	 */
	@BindView(R.id.cb_zero_stock)
	CheckBox cb_zero_stock;
	/**
	 * Visible only when the intent flag preOrderJson is true; a click switches the host activity
	 * to fragment 1, except for PUSH bills.
	 */
	@BindView(R.id.layout_dinghuo)
	View layout_dinghuo;

	/**
	 * Visible only when the intent flag existPresentGoods is true; a click switches the host
	 * activity to fragment 2.
	 */
	@BindView(R.id.layout_zeng)
	View layout_zeng;

	/**
	 * Both flags default to true when the intent lacks them and are passed unchanged to
	 * AddGoodsActivity.
	 */
	private boolean isNeedShowDateSource;
	private boolean isNeedShowTasteInput;
	/**
	 * 商品集合
	 */
	private List<Goods> mGoods;
	/**
	 * 热门集合
	 */
	private ArrayList<Goods> mHotListGoods;
	/**
	 * 商品适配器
	 */
	private CatalogGoodAdapter catalogGoodAdapter;
	/**
	 * 单据类型
	 */
	private int billType;

	/**
	 * Read from the intent as -1 by default and forwarded to the search dialog and
	 * AddGoodsActivity without being read here.
	 */
	private int intentType;
	/**
	 * 当前的外层树节点
	 */
	private TreeNode currSelectTreeNode;
	/**
	 * 临时的外层树节点，商品列表更新后，重新获取选中
	 */
	private TreeNode mTempClickNode;
	/**
	 * 搜索框内容
	 */
	private String searchText;
	/**
	 * 是否启动搜索
	 */
	private boolean isLaunchSearchTop;
	/**
	 * Page index for category paging: set back to 1 by loadGoodsListByCatalog on a fresh load and
	 * raised by one each time the list is scrolled to its end.
	 */
	private int mPage = 1;

	/**
	 * Price type from the intent, sent with special-price, price/stock and category goods queries.
	 */
	public String priceType;

	/**
	 * -1 marks a value the intent did not supply; orderBillId is sent as notSaleOrderIds only when
	 * it is above 0.
	 */
	private Long orderBillId = -1L, customerId = -1l, warehouseId = -1L, supplierId = -1L, outWarehouseId = -1L;
	/**
	 * Copied from intent flags; they decide whether the present-goods and pre-order entries are
	 * shown and are handed on to the search dialog.
	 */
	private boolean isExistPresentGoods = false;
	private boolean isExistPreOrderStockData = false;
	/**
	 * 是否支持多选
	 */
	private boolean is_multiple_select_good = true;
	/**
	 * 购物车中的商品
	 */
	private Map<String, List<Goods>> catalogGoodsListMap = new LinkedHashMap<String, List<Goods>>();
	/**
	 * 用于布局多色显示
	 */
	private Map<String, LinearLayout> catalogViewMap = new LinkedHashMap<String, LinearLayout>();
	/**
	 * 已添加的商品
	 */
	private List<SaleBillDetail> listSaleBillDetails; ;
	/**
	 * 选中商品
	 */
	private HashMap<String, Goods> distinctGoodsListMap = new HashMap<String, Goods>();

	/**
	 * Starts as "常用商品" and changes on each category click; a selection is tracked as common when
	 * this still equals "常用商品".
	 */
	private String currentCategoryName;

	/**
	 * Recorded in onCreateView and sent as start_time by selectGoodsTracking.
	 */
	private String pageStartTime;

	/**
	 * Shown only for UPLOAD_GOODS bills when the company config forces goods reporting.
	 */
	@BindView(R.id.tv_add_no_goods)
	View tv_add_no_goods;

	/**
	 * 当前页面选中的商品
	 */
	private Map<Long, GoodsEntry> selectItems = new HashMap<>();

	/**
	 * Created on first use by getGoodsDao from the shared DaoSession.
	 */
	private GoodsDao mGoodsDao;

	private GoodsDao getGoodsDao()
	{
		if (mGoodsDao == null) {
			mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
		}
		return mGoodsDao;
	}

	/**
	 * Stamps the page start time and notes whether the system is recreating the fragment (non-null
	 * savedInstanceState), which initViewData checks before reopening the search dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		pageStartTime = Utils.getDateTime();
		currentCategoryName = "常用商品";
		if (savedInstanceState != null) {
			mIsRecoverUi = true;
		} else {
			mIsRecoverUi = false;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(view);
	}

	/**
	 * Gives the MVP base class a new presenter; the base class calls the view-contract methods
	 * below from it.
	 */
	@Override
	protected CatalogGoodPresenterImpl createPresenter() {
		return new CatalogGoodPresenterImpl();
	}

	/**
	 * Once true, updateSelectGoodsWithReport does nothing, so goods preselected by the intent are
	 * loaded only on the first category page.
	 */
	private boolean isFirstDealOver = false;

	/**
	 * Set in initData by casting mContext, so this fragment needs a SelectGoodsActivity host; any
	 * other host fails the cast.
	 */
	private SelectGoodsActivity mActivity = null;
	/**
	 * 界面是否由系统恢复
	 */
	private boolean mIsRecoverUi;

	/**
	 * True for NORMAL, ORDER and the three move types, which are the bill types that offer the
	 * zero-stock switch.
	 */
	private boolean isNeedNotZeroStockBill() {
		return billType == Constants.BillType.NORMAL.getValue()
				|| billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.MOVE_SHIP.getValue()
				|| billType == Constants.BillType.MOVE_STOCK.getValue()
				|| billType == Constants.BillType.MOVE.getValue();
	}

	/**
	 * The three move types; they use the move row layout and query stock by the out warehouse.
	 */
	private boolean isMoveBill() {
		return Constants.BillType.MOVE.getValue() == billType
				|| Constants.BillType.MOVE_SHIP.getValue() == billType
				|| Constants.BillType.MOVE_STOCK.getValue() == billType;
	}

	/**
	 * Other bill types always start with server goods off, whatever is stored.
	 */
	private boolean getServiceGoodsState() {
		if (isNeedNotZeroStockBill()) {
			return AppCacheManager.getInstance().getGoodsFromService(billType);
		}
		return false;
	}

	/**
	 * Stores the switch per bill type so the next page of the same type starts the same way; other
	 * bill types store nothing.
	 */
	private void saveServiceGoods(boolean isLoadService) {
		if (isNeedNotZeroStockBill()) {
			AppCacheManager.getInstance().saveGoodsFromService(billType, isLoadService);
		}
	}

	/**
	 * Reads every launch parameter, picks the row layout and starts the catalog load; billType
	 * must be read before getServiceGoodsState and the layout choice, which both depend on it.
	 */
	@Override
	protected void initData()
	{
		mGoods = new ArrayList<Goods>();
		mHotListGoods = new ArrayList<Goods>();
		mActivity = (SelectGoodsActivity) mContext;

		isNeedShowDateSource = mActivity.getIntent().getBooleanExtra("isNeedShowDateSource", true);
		isNeedShowTasteInput = mActivity.getIntent().getBooleanExtra("isNeedShowTasteInput", true);

		//正常单据 订货单允许从全局获取 是否获取0库存配置
		billType = mActivity.getIntent().getIntExtra("billType", -1);
		// Depends on billType, which is assigned on the line above.
		mLoadServiceGoods = getServiceGoodsState();
		intentType = mActivity.getIntent().getIntExtra("intentType", -1);
		searchText = mActivity.getIntent().getStringExtra("searchText");
		is_multiple_select_good = mActivity.getIntent().getBooleanExtra("is_multiple_select_good", true);
		// Single-select hides the bottom bar and tells AppCache not to need brand ids;
		// multi-select turns that need back on.
		if (!is_multiple_select_good) {
			rl_bottom.setVisibility(View.GONE);
			AppCache.getInstance().setNeedBrandIds(false);
		} else {
			AppCache.getInstance().setNeedBrandIds(true);
		}
		orderBillId = mActivity.getIntent().getLongExtra("CURENT_ORDERBILL_ID", -1L);
		warehouseId = mActivity.getIntent().getLongExtra("warehouseId", -1L);
		supplierId = mActivity.getIntent().getLongExtra("supplierId", -1L);
		// consumerId arrives as text and is parsed with Long.parseLong, which throws
		// NumberFormatException on non-numeric text; a missing extra leaves customerId at -1.
		String tempcustomerId = mActivity.getIntent().getStringExtra("consumerId");
		if (tempcustomerId != null) {
			customerId = Long.parseLong(tempcustomerId);
		}
		priceType = mActivity.getIntent().getStringExtra("priceType");
		isLaunchSearchTop = mActivity.getIntent().getBooleanExtra("isLaunchSearch", false);
		isExistPreOrderStockData = mActivity.getIntent().getBooleanExtra("preOrderJson", false);
		isExistPresentGoods = mActivity.getIntent().getBooleanExtra("existPresentGoods", false);
		outWarehouseId = mActivity.getIntent().getLongExtra("outWarehouseId", -1L);
		// Shared details of the bill being edited, used only to warn about goods already on the
		// bill.
		listSaleBillDetails = DataValue.saleBillDetailsList;
		// Row layout by bill type: move types, sale types, purchase order or inventory, and a
		// no-stock layout for everything else.
		int li = R.layout.item_goods_by_catalog;
		//调拨的UI 单独做处理
		if (isMoveBill()) {
			li = R.layout.item_goods_by_catalog_move; //调拨
		} else if (billType == Constants.BillType.NORMAL.getValue()
				|| billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.REJECTED.getValue()
				|| billType == Constants.BillType.REJECTED_ORDER.getValue()
				|| billType == Constants.BillType.PUSH.getValue()) {
			li = R.layout.item_goods_by_catalog; //销售单
		}else if (billType == Constants.BillType.PURCHASE_ORDER.getValue()
				|| billType == Constants.BillType.INVENTORY.getValue()) {
			li = R.layout.item_goods_by_catalog_purchase; //进货单
		} else {
			li = R.layout.item_goods_by_catalog_nostock; //其他单据
		}

		catalogGoodAdapter = new CatalogGoodAdapter(mContext, mGoods, li);
		// A search-first launch skips the catalog; initViewData opens the search dialog instead.
		if (!isLaunchSearchTop) {
			if (isMoveBill()) {
				// warehouseType becomes 1 when either the in or the out warehouse is a cloud
				// warehouse, otherwise 0; move bills load the tree for the out warehouse.
				int warehouseType = (SaleBillService.getInstance().isCloudWarehouse(warehouseId)
						|| SaleBillService.getInstance().isCloudWarehouse(outWarehouseId)) ? 1 : 0;
				mPresenter.loadCatalogList(mLoadServiceGoods, outWarehouseId, warehouseType);
			} else {
				mPresenter.loadCatalogList(mLoadServiceGoods, warehouseId, 0);
			}
		}
	}

	/**
	 * Shows or hides the present-goods and pre-order entries; INVISIBLE keeps their space in the
	 * layout.
	 */
	@Override
	protected void initView()
	{
		if (isExistPresentGoods) {
			layout_zeng.setVisibility(View.VISIBLE);
		} else {
			layout_zeng.setVisibility(View.INVISIBLE);
		}
		if (isExistPreOrderStockData) {
			layout_dinghuo.setVisibility(View.VISIBLE);
		} else {
			layout_dinghuo.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The adapter needs the bill type before it is attached to the list.
	 */
	@Override
	protected void initViewData()
	{
		catalogGoodAdapter.setBillType(billType);
		lv_goods.setAdapter(catalogGoodAdapter);
		if (isLaunchSearchTop) {
			// When the system recreates a search-first page, the activity is finished instead of
			// reopening the search dialog.
			if (mIsRecoverUi) {
				if (getActivity() != null) {
					getActivity().finish();
				}
				com.calnoren.saas.commons.Log.e("fast search dialog recover,need close!!!");
			} else {
				showSearchGoodsDailog(null);
			}
		}
	}

	/**
	 * 更新已选商品
	 */
	private void updateSelectGoodsWithReport() {
		// Called after each non-common category page; the flag makes the preselection from the
		// intent extra "SelectGoods" run once, with one presenter lookup per ReportGoods.
		if(isFirstDealOver)
			return;
		isFirstDealOver = true;
		Serializable serializable = mActivity.getIntent().getSerializableExtra("SelectGoods");
		if (serializable != null) {
			List<ReportGoods> listSelectGoods = (List<ReportGoods>) serializable;
			for (ReportGoods repGood : listSelectGoods) {
				mPresenter.loadGoodsById(repGood);
			}
		}
	}


	/**
	 * 更新当前的分类的选中
	 *
	 * @param goods
	 */
	@Override
	public void updateCatalogSelect(Goods goods) {
		// Called through the view contract to recount the badges for one goods, passing false
		// where a user tap passes true.
		mPresenter.calculateCatalogSelectCount(false, goods, catalogGoodsListMap);
	}

	/**
	 * Wires the zero-stock switch, the no-goods shortcut, the cart callback, paging and row taps;
	 * it reads cb_zero_stock and catalogGoodAdapter, so initData must have run first.
	 */
	@Override
	protected void initListener()
	{
		if (isNeedNotZeroStockBill()) {
			cb_zero_stock.setVisibility(View.VISIBLE);
			cb_zero_stock.setChecked(mLoadServiceGoods);
			cb_zero_stock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the opposite of the current state; showZeroStock decides whether the
					// change actually happens.
					showZeroStock(!mLoadServiceGoods);
				}
			});
		} else {
			cb_zero_stock.setVisibility(View.GONE);
			cb_zero_stock.setEnabled(false);
		}

		// For forced upload reports, the submit button shares its row 1:1 by weight with a button
		// that returns a placeholder goods.
		if (billType == Constants.BillType.UPLOAD_GOODS.getValue() && AppCache.getInstance().getCompanyConfig().isForceReportGoods()) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, SizeUtils.dp2px(40));
			lp.weight = 1;
			lp.leftMargin = SizeUtils.dp2px(14);
			b_submit.setLayoutParams(lp);
			tv_add_no_goods.setVisibility(View.VISIBLE);
			tv_add_no_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The placeholder has id -1 and a timestamp and is returned as the only
					// selection, in the same json extra as a real pick.
					Goods goods = new Goods();
					goods.setId(-1L);
					goods.setName("无上报商品");
					goods.setSortTimestamp(System.currentTimeMillis());
					Intent intent = mActivity.getIntent();
					List<Goods> selectedList = new ArrayList<>();
					selectedList.add(goods);
					String jsonString = gson.toJson(selectedList);
					intent.putExtra("json", jsonString);
					mActivity.setResult(Constants.GOODS_RESULTCODE, intent);
					mActivity.finish();
				}
			});
		} else {
			tv_add_no_goods.setVisibility(View.GONE);
		}

		catalogGoodAdapter.setOnIViewClickListener(this);
		// Paging is off for the common node because loadHotGoodsList takes no page index.
		lv_goods.setOnEnd(new SwipyListView.OnScrollEndInterface()
		{
			@Override
			public void onEnd()
			{
				if (isCommonTreeNode()) {
					return;
				}
				mPage++;
				loadGoodsListByCatalog(true, mPage);
			}
		});
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The local variable is named Goods, hiding the Goods class inside this method.
				final Goods Goods = mGoods.get(i);
				Goods.setSortTimestamp(System.currentTimeMillis());
				// Single-select returns the tapped goods as a one-element JSON list and closes the
				// activity.
				if (!is_multiple_select_good) {
					Intent intent = mActivity.getIntent();
					List<Goods> selectedList = new ArrayList<Goods>();
					selectedList.add(Goods);
					String jsonString = gson.toJson(selectedList);
					intent.putExtra("json", jsonString);
					mActivity.setResult(Constants.GOODS_RESULTCODE, intent);
					mActivity.finish();
					EventTrackHelper.trackAddGoods(billType,getCategorySelected(),"勾选");
				} else {
					// getTypeSelect is read after the presenter call, so the tracking entry
					// follows the state that call leaves: 1 adds an entry with the row position,
					// anything else removes it.
					calculateCatalogSelect(Goods);
					if (Goods.getTypeSelect() != null && Goods.getTypeSelect() == 1) {
						EventTrackHelper.trackAddGoods(billType,getCategorySelected(),"勾选");
						GoodsEntry entry = new GoodsEntry(Goods.getId(), currentCategoryName != null && currentCategoryName.equals("常用商品"), i);
						selectItems.put(Goods.getId(), entry);
					} else {
						selectItems.remove(Goods.getId());
					}
				}
			}
		});
	}

	/**
	 * A tap has already flipped the checkbox, so it is first reset to the old state; it changes
	 * only if updateAllData runs. Example: server goods off, tap, isLoadService true, box set back
	 * to unchecked, then checked again by updateAllData once the network check and any dialog
	 * pass.
	 */
	private void showZeroStock(final boolean isLoadService) {
		cb_zero_stock.setChecked(!isLoadService);
		//点击切换状态时进行网络判断
		if (isLoadService && !Utils.checkNetWork(mContext)) {
			ToastUtils.showShort("网络不可用,请检查网络");
			return;
		}
		// refreshAllData clears every selection, so the user must confirm when any goods are
		// selected.
		if (!distinctGoodsListMap.isEmpty()) {
			DialogHelper.showDialog(mContext, "切换开关会清除当前已选中商品，是否继续切换?",
					view -> updateAllData(isLoadService));
		} else {
			updateAllData(isLoadService);
		}
	}

	/**
	 * Stores the new switch state in memory and in AppCacheManager before reloading, so the reload
	 * uses the new value.
	 */
	private void updateAllData(final boolean isLoadService) {
		mLoadServiceGoods = isLoadService;
		saveServiceGoods(isLoadService);
		cb_zero_stock.setChecked(isLoadService);
		refreshAllData();
	}

	/**
	 * Resets the presenter cache and every selection and badge map, then reloads the tree with the
	 * same warehouse rules as initData; loadCatalogUI refills both maps when the tree arrives.
	 */
	private void refreshAllData() {
		mPresenter.clearAllCache();
		catalogGoodsListMap.clear();
		distinctGoodsListMap.clear();
		b_submit.setText(getString(R.string.text_sure));
		catalogViewMap.clear();
		if (isMoveBill()) {
			int warehouseType = (SaleBillService.getInstance().isCloudWarehouse(warehouseId)
					|| SaleBillService.getInstance().isCloudWarehouse(outWarehouseId)) ? 1 : 0;
			mPresenter.loadCatalogList(mLoadServiceGoods, outWarehouseId, warehouseType);
		} else {
			mPresenter.loadCatalogList(mLoadServiceGoods, warehouseId, 0);
		}
	}

	/**
	 * The presenter callback for one loaded page; isHotList marks the common-goods list, and
	 * isLoadMore appends instead of replacing.
	 */
	@Override
	public void updateGoodsListByCatelog(boolean isHotList, boolean isLoadMore, List<Goods> data)
	{
		if (!isLoadMore) {
			mGoods.clear();// 只有没有下拉到具体操作的时候才清楚数据
		}
		// Keeps a separate copy of the hot list so the search dialog can receive it.
		if (isHotList) {
			mHotListGoods.clear();
			if (data != null) {
				mHotListGoods.addAll(data);
			}
		}

		hideLoading();
		if (data != null) {
			mGoods.addAll(data);
		}
		// The highlighted row goes back to the top on a fresh load or hot list, but not when a
		// page is appended.
		if (!isLoadMore || isHotList) {
			catalogGoodAdapter.setSelectPosition(0);
		}
		// Selection flags are reapplied before special prices and stock are requested, so reloaded
		// rows keep their checked state.
		notifyGoodsDataSetChanged();
		querySpecialPriceInfo(mGoods);
		// Price and stock are fetched only for real category pages, so the hot list and the common
		// node skip both this and the preselection step.
		if (currSelectTreeNode != null && !currSelectTreeNode.getText().equals("常用商品") && !isHotList) {
			startSearchGoodsPriceAndStock(mGoods, currSelectTreeNode);
			updateSelectGoodsWithReport();
		}
	}

	/**
	 * 搜索商品价格和库存
	 */
	private void startSearchGoodsPriceAndStock(List<Goods> goodsList, TreeNode currSelectTreeNode) {
		// When goods come from the server, this lookup is skipped except for move bills.
		if (mLoadServiceGoods && !isMoveBill()) {
			return;
		}

		// Bill types outside this list get no price/stock lookup.
		if (billType != BillType.MOVE.getValue()
				&& billType != BillType.MOVE_SHIP.getValue()
				&& billType != BillType.MOVE_STOCK.getValue()
				&& billType != BillType.NORMAL.getValue()
				&& billType != BillType.ORDER.getValue()
				&& billType != BillType.PUSH.getValue()
				&& billType != BillType.REJECTED.getValue()
				&& billType != BillType.REJECTED_ORDER.getValue()
				&& billType != BillType.PURCHASE_ORDER.getValue()) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		String pageType = Constants.getType(billType);
		params.put("pageType", pageType);

		if (searchText != null && searchText.length() != 0) {
			params.put("queryText", searchText);
		}
		if (isMoveBill()) {
			params.put("inWarehouseId", warehouseId);
			params.put("outWarehouseId", outWarehouseId);
		}
		else if (billType == BillType.NORMAL.getValue()
			|| billType == BillType.ORDER.getValue()
			|| billType == BillType.REJECTED.getValue()
			|| billType == BillType.REJECTED_ORDER.getValue()
			|| billType == BillType.PUSH.getValue()) {
			params.put("priceType", priceType);
			params.put("consumerId", customerId);
			params.put("warehouseId", warehouseId);
		}
		// 采购订单
		else if (billType == BillType.PURCHASE_ORDER.getValue()) {
			params.put("warehouseId", warehouseId);
			params.put("supplierId", supplierId);
		}
		// 盘点单
		else if(billType == BillType.INVENTORY.getValue()){
			params.put("warehouseId", warehouseId);
		}
		// Ids are joined with a leading comma that substring(1) drops, for example ids 5 and 8
		// give ",5,8" and send "5,8"; an empty list sends no request.
		StringBuilder goodsIds = new StringBuilder();
		for (Goods goods:goodsList) {
			goodsIds.append(",").append(goods.getId());
		}
		if (goodsIds.length() == 0) {
			return;
		}
		params.put("goodIds", goodsIds.substring(1));
		if (orderBillId != null && orderBillId > 0) {
			params.put("notSaleOrderIds", String.valueOf(orderBillId));
		}
		mPresenter.loadGoodsPriceAndStock(billType, goodsList, params);
	}

	/**
	 * Special prices are looked up only for ORDER and NORMAL bills and only when the list is not
	 * empty.
	 */
	private void querySpecialPriceInfo(List<Goods> goodsList) {
		if (billType != Constants.BillType.ORDER.getValue()
				&& billType != Constants.BillType.NORMAL.getValue())
		{
			return;
		}
		if (goodsList == null || goodsList.isEmpty()) {
			return;
		}
		List<Long> goodIdList = new ArrayList<>();
		for (Goods goods : goodsList) {
			goodIdList.add(goods.getId());
		}
		mPresenter.querySpecialPriceInfo(customerId, goodIdList, priceType,
				BillService.getInstance().getDocTypeFromBillType(billType));
	}

	/**
	 * The reply is keyed by goods id as text; a goods whose entry or specialPriceInfo object is
	 * missing is marked as having no special price, and the rest get the parsed bean.
	 */
	@Override
	public void updateSpecialPriceInfo(JSONObject json) {
		for (Goods goods : mGoods) {
			JSONObject item = json.optJSONObject(String.valueOf(goods.getId()));
			if (item == null) {
				goods.setSpecialPrice(false);
				continue;
			}
			JSONObject specialPriceObject = item.optJSONObject("specialPriceInfo");
			if (specialPriceObject == null) {
				goods.setSpecialPrice(false);
			} else {
				goods.setSpecialPrice(true);
				goods.setSpecialPriceBean(new Gson().fromJson(specialPriceObject.toString(), Goods.SpecialPriceBean.class));
			}
		}
		catalogGoodAdapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes this list, then passes the goods to the search dialog only while it is visible.
	 */
	@Override
	public void updateSearchListPriceAndStock(List<Goods> goodsList) {
		catalogGoodAdapter.notifyDataSetChanged();
		if(searchGoodsSelectDailog != null && searchGoodsSelectDailog.isVisible()) {
			searchGoodsSelectDailog.updateSearchListPriceAndStock(goodsList);
		}
	}

	/**
	 * Rebuilds each row's flags from distinctGoodsListMap, keyed by id text: a selected row gets
	 * typeSelect 1 and the stored result list, and typeInput 1 when that list is not empty; an
	 * unselected row gets 0 and 0.
	 */
	private void notifyGoodsDataSetChanged() {
		for (Goods data:mGoods) {
			if (distinctGoodsListMap.containsKey(data.getId().toString())) {
				data.setTypeSelect(1);
				data.setResultGoodsList(distinctGoodsListMap.get(data.getId().toString()).getResultGoodsList());
			} else {
				data.setTypeSelect(0);
				data.setTypeInput(0);
			}
			List<Goods> tmpInputGoods = data.getResultGoodsList();
			if (tmpInputGoods != null && !tmpInputGoods.isEmpty() && data.getTypeSelect() != null && data.getTypeSelect() == 1) {
				data.setTypeInput(1);
			}
		}
		catalogGoodAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示分类树UI
	 *
	 * @param nodeList
	 */
	@Override
	public void updateCatalogList(List<TreeNode> nodeList) {
		// An empty tree leaves the screen unchanged. For sale-type bills and STOCK_REPORT, a
		// synthetic "常用商品" node with id -1 is put first and made current, and a root named "全部" is
		// replaced by its children. For other bill types the first child, or first node, becomes
		// current, and a "全部" root with no children clears the list and shows a toast.
		if (nodeList == null || nodeList.isEmpty()) {
			return;
		}
		TreeNode treeNode = nodeList.get(0);
		String txt = treeNode.getText();
		boolean isLoadGoods = true;
		if(billType == Constants.BillType.NORMAL.getValue()
				|| billType == Constants.BillType.ORDER.getValue()
				|| billType == Constants.BillType.REJECTED.getValue()
				|| billType == Constants.BillType.REJECTED_ORDER.getValue()
				|| billType == Constants.BillType.STOCK_REPORT.getValue()
				|| billType == Constants.BillType.PUSH.getValue()) {
			currSelectTreeNode = new TreeNode(-1L, "常用商品", "0");
			if(txt.equals("全部")) {
				// Inserts into the returned tree's own child list, so the synthetic node becomes
				// part of the presenter's nodes.
				treeNode.getChildren().add(0, currSelectTreeNode);
				loadCatalogUI(treeNode.getChildren(), ll_branch, 0);
				dealCurrentSelectedTreeNode(treeNode.getChildren());
			} else {
				nodeList.add(0, currSelectTreeNode);
				loadCatalogUI(nodeList, ll_branch, 0);
				dealCurrentSelectedTreeNode(nodeList);
			}
		} else {
			if(txt.equals("全部")) {
				List<TreeNode> children = treeNode.getChildren();
				if(children.isEmpty()) {
					isLoadGoods = false;
					ll_branch.removeAllViews();
					mGoods.clear();
					catalogGoodAdapter.notifyDataSetChanged();
					ToastUtils.showShort("仓库没有库存了,请切换到其他仓库试试");
				} else {
					currSelectTreeNode = children.get(0);
					loadCatalogUI(treeNode.getChildren(), ll_branch, 0);
					dealCurrentSelectedTreeNode(treeNode.getChildren());
				}
			} else {
				currSelectTreeNode = nodeList.get(0);
				loadCatalogUI(nodeList, ll_branch, 0);
				dealCurrentSelectedTreeNode(nodeList);
			}
		}
		// Page 1 of the current category loads after the rows are built, so the badge and
		// selection maps already have their keys.
		if (isLoadGoods) {
			loadGoodsListByCatalog(false, 1);
		}
	}

	/**
	 * After a reload, finds the category clicked before by its typeChain, searching depth-first,
	 * and moves both references to the new node object so its row can be highlighted and expanded
	 * again.
	 */
	private void dealCurrentSelectedTreeNode(List<TreeNode> nodeList) {
		if (mTempClickNode == null || nodeList.isEmpty()) {
			return;
		}
		String typeChain = mTempClickNode.getExtra().get("typeChain");
		if (typeChain == null) {
			return;
		}
		for (TreeNode treeNode : nodeList) {
			String tChain = treeNode.getExtra().get("typeChain");
			if (typeChain.equals(tChain)) {
				mTempClickNode = treeNode;
				currSelectTreeNode = treeNode;
				dealCurrentSelectedView(tChain);
				return;
			} else {
				List<TreeNode> childrenList = treeNode.getChildren();
				if (childrenList != null) {
					dealCurrentSelectedTreeNode(childrenList);
				}
			}
		}
	}

	/**
	 * Highlights the matching top-level row; when the match is nested, expands the parent row
	 * (down arrow, status true, children visible) and continues in the child container.
	 */
	private void dealCurrentSelectedView(String typeChain) {
		int count = ll_branch.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = ll_branch.getChildAt(i);
				String tag = (String) child.getTag();
				if (typeChain.equals(tag)) {
					clearLLBranchBackgroundColor();
					child.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_gray_backgound));
					return;
				}
				LinearLayout ll_subBranch = (LinearLayout) child.findViewById(R.id.ll_subBranch);
				if (ll_subBranch.getChildCount() > 0) {
					boolean isCurrnetExist = exitSelectedTypeChain(ll_subBranch, typeChain);
					if (isCurrnetExist) {
						ImageView iv_branch = (ImageView) child.findViewById(R.id.iv_branch);
						iv_branch.setImageResource(R.drawable.arrow_down);
						child.setTag(R.id.BRANCH_NODE_STATUS, true);
						ll_subBranch.setVisibility(View.VISIBLE);
						dealSelectedTypeChain(ll_subBranch, typeChain);
					}
				}
			}
		}
	}

	/**
	 * Same walk one level down, called recursively for each nested container that holds the match.
	 */
	private void dealSelectedTypeChain(LinearLayout ll_subBranch, String typeChain) {
		int count = ll_subBranch.getChildCount();
		for (int j = 0; j < count; j++) {
			View child = ll_subBranch.getChildAt(j);
			String tag = (String) child.getTag();
			if (typeChain.equals(tag)) {
				clearLLBranchBackgroundColor();
				child.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_gray_backgound));
				return;
			}
			LinearLayout subLL = (LinearLayout) child.findViewById(R.id.ll_subBranch);
			if (subLL.getChildCount() > 0) {
				boolean isCurrnetExist = exitSelectedTypeChain(subLL, typeChain);
				if (isCurrnetExist) {
					ImageView iv_branch = (ImageView) child.findViewById(R.id.iv_branch);
					iv_branch.setImageResource(R.drawable.arrow_down);
					child.setTag(R.id.BRANCH_NODE_STATUS, true);
					subLL.setVisibility(View.VISIBLE);
					dealSelectedTypeChain(subLL, typeChain);
				}
			}
		}
	}

	/**
	 * Depth-first search for a row whose plain tag equals typeChain anywhere under this container.
	 */
	private boolean exitSelectedTypeChain(LinearLayout llayout, String typeChain)
	{
		int count = llayout.getChildCount();
		for (int j = 0; j < count; j++) {
			View child = llayout.getChildAt(j);
			String tag = (String) child.getTag();
			if (typeChain.equals(tag)) {
				return true;
			}
			LinearLayout subLL = (LinearLayout) child.findViewById(R.id.ll_subBranch);
			if (subLL.getChildCount() > 0 && exitSelectedTypeChain(subLL, typeChain)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one row per node and recurses into children, so each row holds its own nested
	 * container. Each level highlights its first row. Each row stores the node, its level (0 top,
	 * 1 nested) and typeChain as its plain tag, and registers an empty badge list and its view
	 * under that typeChain.
	 */
	private void loadCatalogUI(List<TreeNode> nodeList, LinearLayout llayout, int type)
	{
		llayout.removeAllViews();
		int counter = 0;
		for (TreeNode node : nodeList) {
			counter++;
			String text = node.getText();
			View child = LayoutInflater.from(mContext).inflate(R.layout.item_catalog, null);
			TextView tv_branch = (TextView)child.findViewById(R.id.tv_branch);
			ImageView iv_branch = (ImageView)child.findViewById(R.id.iv_branch);
			tv_branch.setText(text);
			if (counter == 1) {
				child.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_gray_backgound));
			}
			final List<TreeNode> childrenList = node.getChildren();
			if (childrenList != null && !childrenList.isEmpty()) {
				LinearLayout ll_subBranch = (LinearLayout) child.findViewById(R.id.ll_subBranch);
				ll_subBranch.setPadding(Utils.dip2px(mContext, 10), 0, 0, 0);
				iv_branch.setImageResource(R.drawable.arrow_right);
				iv_branch.setVisibility(View.VISIBLE);
				loadCatalogUI(childrenList, ll_subBranch, 1);
			}
			child.setTag(R.id.BRANCH_NODE, node);
			child.setTag(R.id.BRANCH_TYPE, type);
			child.setOnClickListener(new Branch_fold_unfold_OnClickListener());
			String typeChain = getTypeChain(node);
			// A node named "常用商品" without a typeChain is keyed COMMON_GOODS_STR, so it gets its
			// own map entry and never shows a badge.
			if (StringUtils.isEmpty(typeChain) && node.getText().equals("常用商品")) {
				typeChain = "COMMON_GOODS_STR";
			}
			child.setTag(typeChain);
			llayout.addView(child);
			catalogGoodsListMap.put(typeChain, new ArrayList<Goods>());
			catalogViewMap.put(typeChain, (LinearLayout) child);
		}
	}

	/**
	 * Null gives an empty chain; otherwise the value comes from the node's extra map.
	 */
	private String getTypeChain(TreeNode treeNode)
	{
		if (treeNode != null) {
			return treeNode.getExtra().get("typeChain");
		}
		return "";
	}

	/**
	 * A row tap makes its node current, remembers it for restoring after reloads, loads page 1 and
	 * toggles the fold state stored under BRANCH_NODE_STATUS, where a missing tag counts as
	 * folded.
	 */
	protected class Branch_fold_unfold_OnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			clearLLBranchBackgroundColor();
			currSelectTreeNode = (TreeNode) view.getTag(R.id.BRANCH_NODE);
			mTempClickNode = currSelectTreeNode;
			currentCategoryName = currSelectTreeNode.getText();
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.ll_subBranch);
			ImageView iv_branch = (ImageView) view.findViewById(R.id.iv_branch);
			boolean isFold = view.getTag(R.id.BRANCH_NODE_STATUS) == null ? false : (boolean) view.getTag(R.id.BRANCH_NODE_STATUS);
			loadGoodsListByCatalog(false, 1);
			List<TreeNode> childrenList = currSelectTreeNode.getChildren();
			if (childrenList != null && !childrenList.isEmpty()) {
				if (!isFold) {
					// 需要展开
					iv_branch.setImageResource(R.drawable.arrow_down);
					llayout.setVisibility(View.VISIBLE);
				} else {
					llayout.setVisibility(View.GONE);
					iv_branch.setImageResource(R.drawable.arrow_right);
				}
			}
			// The flag toggles even for leaf rows, although only rows with children show or hide
			// anything.
			view.setTag(R.id.BRANCH_NODE_STATUS, !isFold);
			view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.text_gray_backgound));
		}
	}

	/**
	 * findViewWithTag also searches nested containers, so nested rows are cleared to white too.
	 */
	private void clearLLBranchBackgroundColor()
	{
		for (Map.Entry<String, LinearLayout> entry : catalogViewMap.entrySet()) {
			String key = entry.getKey();
			if (ll_branch != null) {
				View view = ll_branch.findViewWithTag(key);
				if (view != null) {
					view.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * 更新购物车额信息
	 */
	@Override
	public void updateCatalogSelectCount(Map<String, List<Goods>> catalogMap, HashMap<String, Goods> distinctGoodsMap) {
		// The presenter's map replaces the field, so later reads see its latest selection set.
		distinctGoodsListMap = distinctGoodsMap;
		for (Map.Entry<String, LinearLayout> entry : catalogViewMap.entrySet()) {
			LinearLayout layout = entry.getValue();
			TextView tv_count = (TextView) layout.findViewById(R.id.tv_count);
			String key = entry.getKey();
			if (!catalogMap.isEmpty()) {
				List<Goods> goodsList = catalogMap.get(key);
				// A row shows its count only when its list is not empty and it is not the common
				// row; other rows get 0 and INVISIBLE.
				if (goodsList != null && !goodsList.isEmpty() && !entry.getKey().equals("COMMON_GOODS_STR")) {
					tv_count.setText(String.valueOf(goodsList.size()));
					tv_count.setVisibility(View.VISIBLE);
				} else {
					tv_count.setText(String.valueOf(0));
					tv_count.setVisibility(View.INVISIBLE);
				}
			} else {
				tv_count.setText(String.valueOf(0));
				tv_count.setVisibility(View.INVISIBLE);
			}
		}
		// Example: three distinct goods selected gives text_sure followed by "(3)".
		b_submit.setText(getString(R.string.text_sure) + "(" + distinctGoodsListMap.size() + ")");
		notifyGoodsDataSetChanged();
	}

	/**
	 * 商品点击进购物车
	 */
	@Override
	public void onIViewClick(View v, Object... params) {
		// params[0] is the row position; out-of-range positions and null rows are ignored, and
		// only the cart button is handled.
		if(mGoods != null
				&& mGoods.size() > (int)params[0]) {
			final Goods goods = mGoods.get((int)params[0]);
			if(goods == null) {
				return;
			}

			if (v.getId() == R.id.lay_select_car) {
				List<Goods> tempGoods = new ArrayList<>();
				goods.setSortTimestamp(System.currentTimeMillis());
                // A goods that already has entered details (typeInput 1) sends its result list;
                // otherwise it sends itself.
                if(goods.getTypeInput() != null && goods.getTypeInput() == 1){
                    tempGoods.addAll(goods.getResultGoodsList());
                }else{
					tempGoods.add(goods);
                }
				startNewActivityByCar(tempGoods, goods);
				EventTrackHelper.trackAddGoods(billType,getCategorySelected(),"购物车");
			}

		}
	}

	@OnClick({ R.id.navbar_back_btn, R.id.b_submit, R.id.layout_search, R.id.layout_zeng,R.id.layout_dinghuo})
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.navbar_back_btn:
				mActivity.onBackPressed();
				break;
			case R.id.b_submit:
				startNewActivityBySubmit(distinctGoodsListMap);
				EventTrackHelper.trackBillClick("商品_分类添加", billType);
				break;
			case R.id.layout_search:
				showSearchGoodsDailog(distinctGoodsListMap);
				break;
			case R.id.layout_zeng:
				mActivity.changeFragment(2);
				break;
			case R.id.layout_dinghuo:
				// Pre-order switching is refused for PUSH bills.
				if (mActivity.getBillType() == BillType.PUSH.getValue()) { //推单不作支持
					showToast("推单暂不支持此功能");
				} else {
					mActivity.changeFragment(1);
				}
				break;
		}
	}

	private SearchGoodsSelectDailog searchGoodsSelectDailog = null;

	// 启动全局搜索对话框
	private void showSearchGoodsDailog(HashMap<String, Goods> selectGoodsMap) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("preOrderJson", isExistPreOrderStockData);
		bundle.putBoolean("existPresentGoods", isExistPresentGoods);
		bundle.putString("CURENT_PRICE_TYPE", priceType);
		bundle.putInt("billType", billType);
		bundle.putInt("intentType", intentType);
		bundle.putLong("CURENT_ORDERBILL_ID", orderBillId);
		bundle.putLong("CURENT_CUSTOMER_ID", customerId);
		bundle.putLong("curent_wroehose_id", warehouseId);
		bundle.putLong("CURENT_SUPPLIER_ID", supplierId);
		bundle.putString("searchText", searchText);
		bundle.putBoolean("is_multiple_select_good", is_multiple_select_good);
		bundle.putBoolean("isLaunchSearchTop", isLaunchSearchTop);
		bundle.putLong("CURENT_WROEHOSE_OUT_id", outWarehouseId);
		if (mHotListGoods != null) {
			bundle.putSerializable("SERIAL_OBJ2", (Serializable) mHotListGoods.clone());
		}
		if (selectGoodsMap != null) {
			bundle.putSerializable("SERIAL_OBJ", (Serializable) selectGoodsMap.clone());
		}
		DataValue.mSearchGoodArguments = bundle;
		FragmentManager supportFragmentManager = mActivity.getSupportFragmentManager();
		searchGoodsSelectDailog = (SearchGoodsSelectDailog) supportFragmentManager.findFragmentByTag("search_goods_dialog");
		if(searchGoodsSelectDailog == null) {
			searchGoodsSelectDailog = new SearchGoodsSelectDailog();
		}
		searchGoodsSelectDailog.setOnSearchDailogClickListener(new SearchGoodsSelectDailog.OnSearchDailogDisposeistener() {
			@Override
			public void onSearchDispose(int type, Object... vals) {
				switch (type) {
					case 0:
						Goods goods = (Goods) vals[0];
						goods.setSortTimestamp(System.currentTimeMillis());
						// The dialog's goods is flipped here before the shared selection logic
						// runs.
						if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
							goods.setTypeSelect(0);
						} else {
							goods.setTypeSelect(1);
						}
						calculateCatalogSelect(goods);
						break;
					case 1:
						startNewActivityBySubmit((Map<String, Goods>) vals[0]);
						break;
					case 2:
						startNewActivityByCar((List<Goods>) vals[0], (Goods) vals[1]);
						break;
					case 3:
						startSearchGoodsPriceAndStock((List<Goods>) vals[0], null);
						break;
					case 4:
						// A search-first page has nothing behind the dialog, so closing it leaves
						// the activity.
						if (isLaunchSearchTop) {
							mActivity.onBackPressed();
						} else if (searchGoodsSelectDailog != null) {
							searchGoodsSelectDailog.dismissAllowingStateLoss();
						}
						break;
					case 5:
						mActivity.changeFragment(2);
						break;
					case 6:
						mActivity.changeFragment(1);
						break;
				}
			}
		});
		// The dialog is added only once and committed even after state is saved; exceptions are
		// printed, not rethrown.
		try {
			FragmentTransaction ft = supportFragmentManager.beginTransaction();
			if (!searchGoodsSelectDailog.isAdded()) {
				ft.add(searchGoodsSelectDailog, "search_goods_dialog");
			}
			ft.commitAllowingStateLoss();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Single-select lets the presenter consider the whole visible list; multi-select counts one
	 * toggled goods.
	 */
	private void calculateCatalogSelect(Goods goods) {
		if (!is_multiple_select_good) {
			mPresenter.calculateCatalogSelectSingle(mGoods, goods, catalogGoodsListMap);
		} else {
			mPresenter.calculateCatalogSelectCount(true, goods, catalogGoodsListMap);
		}
	}

	/**
	 * fragment被检成时调用
	 */
	@Override
	public void onDestroyView() {
		// These lists and maps are cleared before the base class tears down the view; mGoods is
		// also the adapter's data list.
		mGoods.clear();
		mHotListGoods.clear();
		catalogGoodsListMap.clear();
		catalogViewMap.clear();
		distinctGoodsListMap.clear();
		super.onDestroyView();
	}

	// 启动移动指定商品信息到添加订单界面
	private void startNewActivityByCar(List<Goods> goods, Goods selectGoods) {
		List<Goods> syncedGoodsList = mPresenter.syncDBGoods(goods);
		if (syncedGoodsList != null && !syncedGoodsList.isEmpty()) {
			Intent intent = null;
			selectGoods.setSortTimestamp(System.currentTimeMillis());
			checkGoodsHasAdded(Utils.deepCopy(syncedGoodsList));
			intent = new Intent(mContext, AddGoodsActivity.class);

			intent.putExtra("OPEN_ADDGOODS_TYPE", "OPEN_ADDGOODS_FROM_click_one");
			intent.putExtra("CURENT_PRICE_TYPE", priceType);
			intent.putExtra("billType", billType);
			intent.putExtra("intentType", intentType);
			intent.putExtra("CURENT_ORDERBILL_ID", orderBillId);
			intent.putExtra("CURENT_CUSTOMER_ID", customerId);
			intent.putExtra("curent_wroehose_id", warehouseId);
			intent.putExtra("CURENT_SUPPLIER_ID", supplierId);
			intent.putExtra("isNeedShowDateSource", isNeedShowDateSource);
			intent.putExtra("isNeedShowTasteInput", isNeedShowTasteInput);

			DataValue.GOODS_LIST = Utils.deepCopy(syncedGoodsList);
			if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
				HashMap<String, Goods> goodsMap = new HashMap<>();

				Goods good = getGoodsDao().getGoodsById(String.valueOf(selectGoods.getId()));
				goodsMap.put(good.getId().toString(), good);
				DataValue.GOODS_MAP = goodsMap;
				startActivityForResult(intent, Constants.GOODS_SINGLE_OPENADD_REQUESTCODE);
			}
		} else {
			showTips("请选择商品");
		}
	}

	// 判断是否业务要求提交选中的商品信息
	private void startNewActivityBySubmit(Map<String, Goods> tempMap) {
		if (tempMap != null && !tempMap.isEmpty()) {
			Intent intent = null;
			List<Goods> listGoods = new ArrayList<Goods>();
			int inputCounter = 0;
			for (Map.Entry<String, Goods> entry : tempMap.entrySet()) {
				List<Goods> selectedList = entry.getValue().getResultGoodsList();
				if(selectedList != null && !selectedList.isEmpty()) {
					inputCounter++;
				} else {
					selectedList = new ArrayList<Goods>();
					selectedList.add(entry.getValue());
				}
				listGoods.addAll(selectedList);
			}
			if (inputCounter == tempMap.size()) {
				Collections.sort(listGoods, new Comparator<Goods>() {
					@Override
					public int compare(Goods goods, Goods goods2) {
						// Goods missing a timestamp compare as equal, so they keep their relative
						// order in the stable sort.
						if (goods.getSortTimestamp() == null || goods2.getSortTimestamp() == null) {
							return 0;
						}
						return Long.compare(goods.getSortTimestamp(), goods2.getSortTimestamp());
					}
				});
				DataValue.submitGoods = listGoods;
				mActivity.finish();
			} else {
				// Sale-type bills go to AddGoodsActivity in multi mode after the duplicate warning
				// and tracking.
				if (billType == Constants.BillType.NORMAL.getValue()
						|| billType == Constants.BillType.ORDER.getValue()
						|| billType == Constants.BillType.REJECTED.getValue()
						|| billType == Constants.BillType.REJECTED_ORDER.getValue()
						|| billType == Constants.BillType.PUSH.getValue()) {
					checkGoodsHasAdded(Utils.deepCopy(listGoods));
					selectGoodsTracking();
					List<Goods> syncedGoodsList = mPresenter.syncDBGoods(listGoods);
					if (syncedGoodsList != null && !syncedGoodsList.isEmpty()) {
						intent = new Intent(mContext, AddGoodsActivity.class);
						intent.putExtra("OPEN_ADDGOODS_TYPE", "OPEN_ADDGOODS_FROM_MULIT");
						intent.putExtra("CURENT_PRICE_TYPE", priceType);
						intent.putExtra("billType", billType);
						intent.putExtra("intentType", intentType);
						intent.putExtra("CURENT_ORDERBILL_ID", orderBillId);
						intent.putExtra("CURENT_CUSTOMER_ID", customerId);
						intent.putExtra("curent_wroehose_id", warehouseId);
						intent.putExtra("CURENT_SUPPLIER_ID", supplierId);
						intent.putExtra("isNeedShowDateSource", isNeedShowDateSource);
						intent.putExtra("isNeedShowTasteInput", isNeedShowTasteInput);

						DataValue.GOODS_LIST = Utils.deepCopy(syncedGoodsList);
						if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
							HashMap<String, Goods> goodsMap = new HashMap<>();
							for (Goods goodsData : syncedGoodsList) {
								// Goods with no package, middle or base quantity are passed as
								// they are; the rest are replaced by their database record.
								if (goodsData.getPkgQuantity() == null
										&& goodsData.getMidQuantity() == null
										&& goodsData.getBaseQuantity() == null) {
									goodsMap.put(goodsData.getId().toString(), goodsData);
								} else {
									Goods good = getGoodsDao().getGoodsById(String.valueOf(goodsData.getId()));
									goodsMap.put(goodsData.getId().toString(), good);
								}
							}
							DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
							startActivityForResult(intent, Constants.GOODS_SINGLE_OPENADD_REQUESTCODE);
						}
					} else {
						showTips("请选择商品");
					}
				} else //其他的类型仍调用过来的 页面
					if(billType == Constants.BillType.INVENTORY.getValue()){
					Collections.sort(listGoods, new Comparator<Goods>() {
						@Override
						public int compare(Goods goods, Goods goods2) {
							if (goods.getSortTimestamp() == null || goods2.getSortTimestamp() == null) {
								return 0;
							}
							return Long.compare(goods.getSortTimestamp(), goods2.getSortTimestamp());
						}
					});
					DataValue.jsonString = gson.toJson(listGoods);
					Intent orderIntent = mContext.getIntent();
					ArrayList detailList = null;
					StockCheckBill stockCheckBill = null;
					if (orderIntent != null) {
						detailList = (ArrayList) orderIntent.getSerializableExtra("KEY_ADDED_DETAIL_LIST");
						stockCheckBill = (StockCheckBill) orderIntent.getSerializableExtra("KEY_STOCK_CHECK_BILL");
					}
					Intent intent2 = ModifyInventoryDetailActivity.getIntent(mContext, null, warehouseId, detailList, stockCheckBill);
					if (intent2 == null) {
						showToast(R.string.msg_salebill_error2);
						return;
					}
					startActivityForResult(intent2, SelectGoodsActivity.REQUEST_MODIFY_INVENTORY_CODE);
				} else {
					// Other bill types return the selected goods themselves, not their result
					// lists, synced with the database, as JSON on the host intent.
					intent = mActivity.getIntent();
					List<Goods> selectedList = new ArrayList<>();
					for (Map.Entry<String, Goods> entry : tempMap.entrySet()) {
						selectedList.add(entry.getValue());
					}
					List<Goods> syncedGoodsList = mPresenter.syncDBGoods(selectedList);
					if (syncedGoodsList == null || syncedGoodsList.isEmpty()) {
						showTips("请选择商品");
						return;
					}
					String jsonString = gson.toJson(syncedGoodsList);
					intent.putExtra("json", jsonString);
					mActivity.setResult(Constants.GOODS_RESULTCODE, intent);
					mActivity.finish();
				}
			}
		} else {
			showTips("请选择商品");
		}
	}

	// 如果有重复添加商品的提醒，备订单录入使用
	private void checkGoodsHasAdded(final List<Goods> checkList)
	{
		// Posted to the UI thread to show a toast naming goods already on the bill.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if (listSaleBillDetails == null
						|| listSaleBillDetails.isEmpty()
						|| checkList == null
						|| checkList.isEmpty()) {
					return;
				}
				StringBuilder strCheckMessage = new StringBuilder();
				strCheckMessage.append("商品名为：");
				for (Goods goodsCheck:checkList) {
					if (SaleBillService.getInstance().isDuplicatedGood(goodsCheck.getId(), listSaleBillDetails)) {
						strCheckMessage.append(goodsCheck.getName()).append(" ");
					} else {
						continue;
					}
				}
				strCheckMessage.append("已添加过");
				// The prefix "商品名为：" (5 characters) and suffix "已添加过" (4 characters) make 9, so a
				// length of 9 means no name was added and no toast is shown.
				if (strCheckMessage.length() != 9) {
					showToast(strCheckMessage.toString());
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Delete result: rows named in needDeleteGoodsIds lose their entered details, and those
		// still checked are put back into distinctGoodsListMap as plain goods.
		if (data != null
				&& Constants.GOODS_SINGLE_OPENADD_REQUESTCODE == requestCode
				&& Constants.GOODS_DELETE_RESULTCODE == resultCode) {

			List<String> tempGoodsIds = (List<String>) data.getSerializableExtra("needDeleteGoodsIds");
			if(tempGoodsIds == null || tempGoodsIds.isEmpty()) {
				return;
			}

			for(Goods goods:mGoods) {
				if (tempGoodsIds.contains(goods.getId().toString())) {
					//还原商品初始状态
					goods.setTypeInput(null);
					goods.setResultGoodsList(null);
					if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
						distinctGoodsListMap.put(goods.getId().toString(), goods);
					}
				}
			}
			if (searchGoodsSelectDailog != null && searchGoodsSelectDailog.isVisible()) {
				searchGoodsSelectDailog.resetInitAdapterFromUpPage(tempGoodsIds);
			}
			catalogGoodAdapter.notifyDataSetChanged();
		}
		// Submit result: no data finishes the activity. Otherwise every returned goods gets the
		// whole returned list as its result list and is marked entered and selected, and the first
		// one is stored under its id and recounted.
		if (Constants.GOODS_SINGLE_OPENADD_REQUESTCODE == requestCode
				&& Constants.GOODS_SUBMIT_RESULTCODE == resultCode) {
			if (data == null) {
				mContext.finish();
			} else {
				List<Goods> goodsList = (List<Goods>) data.getSerializableExtra("SERIAL_OBJ"); //商品选择页resultData
				List<Goods> goodsRelatedList = Utils.deepCopy(goodsList);

				if (goodsList != null && !goodsList.isEmpty()) {
					Goods tempHotGoods = goodsList.get(0);
					String goodsId = tempHotGoods.getId().toString();
					for (Goods data2:goodsList) {
						data2.setResultGoodsList(goodsRelatedList);
						data2.setTypeInput(1);
						data2.setTypeSelect(1);
					}

					tempHotGoods = goodsList.get(0);
					distinctGoodsListMap.put(goodsId, tempHotGoods);
					mPresenter.calculateCatalogSelectCount(false, tempHotGoods, catalogGoodsListMap);
					if (searchGoodsSelectDailog != null && searchGoodsSelectDailog.isVisible()) {
						searchGoodsSelectDailog.updateAdapterFromUpPage(goodsList);
					}
				}
				catalogGoodAdapter.notifyDataSetChanged();
			}
		} else if ((data != null)
				&& (requestCode == SelectGoodsActivity.REQUEST_MODIFY_INVENTORY_CODE)
				&& (resultCode == Activity.RESULT_OK)) {
			// The inventory editor's result is passed on unchanged to the host's caller.
			mContext.setResult(Constants.GOODS_RESULTCODE, data);
			mContext.finish();
		}
	}

	// 按当前分类加载商品列表
	private void loadGoodsListByCatalog(boolean isLoadMore, int pageIndex)
	{
		// The common node loads the hot list with no paging; other nodes need an extra map with a
		// typeChain.
		if (isCommonTreeNode()) {
			mPresenter.loadHotGoodsList(billType, customerId, warehouseId, orderBillId);
		} else {
			if (currSelectTreeNode != null && currSelectTreeNode.getExtra() != null) {
				if (!isLoadMore) {
					mPage = 1;
				}
				String typeChain = currSelectTreeNode.getExtra().get("typeChain");
				// Upload reports query as ORDER bills with no warehouse, customer or price type.
				if(billType == Constants.BillType.UPLOAD_GOODS.getValue()) {
					mPresenter.loadGoodsListByBillTypeAndCatelog(isLoadMore,
							Constants.BillType.ORDER.getValue(), typeChain, pageIndex, null,
							null, null, null, null, orderBillId, mLoadServiceGoods);
				} else {
					mPresenter.loadGoodsListByBillTypeAndCatelog(isLoadMore,
							billType, typeChain, pageIndex, warehouseId,
							outWarehouseId, customerId, priceType, null, orderBillId, mLoadServiceGoods);
				}
			}
		}
	}

	/**
	 * 当前是否是常用商品外层分类
	 */
	private boolean isCommonTreeNode() {
		// Matches by node text, so any node named "常用商品" counts as the common node.
		return currSelectTreeNode != null && currSelectTreeNode.getText().equals("常用商品");
	}

	/**
	 * Required by the view contract; nothing happens here.
	 */
	@Override
	public void startNewActivity(int requestCode, Object other) {

	}

	@Override
	public void startNewActivityForResult(Object params)
	{

	}

	@Override
	public void showTips(String tips)
	{
		showToast(tips);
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
	 * 埋点“商品列表页_添加商品”
	 * bill_type：商品列表入口单据类型
	 * goods_list：添加商品列表[{goods_id,goods_common,goods_rank}]
	 * start_time：商品列表打开时间
	 * end_time：添加商品时间
	 */
	private void selectGoodsTracking() {
		// Sends one event per submit with each tracked pick's id, common flag and row position,
		// then clears the picks so the next submit reports only new ones. Example element:
		// {"goods_id":5,"goods_common":1,"goods_rank":2}. It is called only on the sale-type
		// submit path.
		if (selectItems == null || selectItems.isEmpty()) {
			return;
		}
		JsonArray goodsArray = new JsonArray();
		for (Map.Entry<Long, GoodsEntry> entry : selectItems.entrySet()) {
			GoodsEntry item = entry.getValue();
			JsonObject object = new JsonObject();
			object.addProperty("goods_id", item.goodsId);
			object.addProperty("goods_common", item.isCommon ? 1 : 0);
			object.addProperty("goods_rank", item.position);
			goodsArray.add(object);
		}
		Map<String, String> params = new HashMap<>();
		params.put("bill_type", Constants.getType(billType));
		params.put("goods_list", goodsArray.toString());
		params.put("start_time", pageStartTime);
		params.put("end_time", Utils.getDateTime());
		AppCommonManager.getEventLogInterface().addNormalEvent("商品列表页_添加商品", params);
		Log.i("[EventTracking]商品列表页_添加商品:"
				+ new org.json.JSONObject(params).toString());
		selectItems.clear();
	}

	/**
	 * Tracking label: "常用" for the common node, "分类" for any category.
	 */
	private String getCategorySelected() {
		return isCommonTreeNode() ? "常用" : "分类";
	}

	/**
	 * One tracked pick: goods id, whether it was picked under the common category, and its list
	 * position at the time of the tap.
	 */
	public static class GoodsEntry {
		public Long goodsId;
		public boolean isCommon;
		public int position;

		public GoodsEntry(Long goodsId, boolean isCommon, int position) {
			this.goodsId = goodsId;
			this.isCommon = isCommon;
			this.position = position;
		}
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.activity_catalog_goods_select;
	}

	/**
	 * Page name used for page analytics.
	 */
	@Override
	public String getUMEventPageName()
	{
		return "开单商品分类";
	}

}
