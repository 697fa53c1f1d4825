/*
 * Full-screen dialog fragment for searching goods and picking some for a bill. Every outcome goes
 * to one OnSearchDailogDisposeistener through onSearchDispose with a TYPE_ code. initData reads
 * its settings from the shared DataValue.mSearchGoodArguments bundle and seeds the selection map,
 * plus a hot-goods list for sale-type bills. The search box then shows hot goods for an empty
 * query and asks SearchGoodPresenterImpl for page 1, online or local, for any other text; results
 * come back through updateSearchList, and pulls at the bottom fetch further pages. Selection lives
 * in distinctGoodsListMap, keyed by goods id, and notifyGoodsDataSetChanged copies it onto the
 * shown Goods flags before the adapter redraws.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.selectgoods.SearchGoodAdapter;
import com.calnoren.saas.mvp.selectgoods.SearchGoodContract;
import com.calnoren.saas.mvp.selectgoods.SearchGoodPresenterImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.ui.CatalogGoodsSelectFragment.GoodsEntry;
import com.calnoren.saas.view.InputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

/**
 * 搜索商品
 *
 */
public class SearchGoodsSelectDailog extends IBaseFragmentDialog implements SearchGoodContract.SearchGoodView,
        SwipyRefreshLayout.OnRefreshListener, OnIViewClickListener, View.OnClickListener {

    /**
     * Codes passed as the first argument of onSearchDispose.
     */
    public static final int TYPE_BACKUP = 0;

    /**
     * Sent with distinctGoodsListMap when the submit button is pressed with at least one
     * selection.
     */
    public static final int TYPE_IN_ADDPAGE_SUBMIT = 1;

    /**
     * Sent with the list of goods to add (the multi-spec result list, or just the clicked goods)
     * followed by the clicked goods itself.
     */
    public static final int TYPE_IN_ADDPAGE_CAR = 2;

    /**
     * Sent with the whole mGoods list after each search result has been merged in.
     */
    public static final int TYPE_SEARCH_PRICESTOCK = 3;

    /**
     * Sent without payload, from the back key (on key-up) or the back button in the bar.
     */
    public static final int TYPE_DISMISS = 4;

    /**
     * Sent after the dialog has dismissed itself because layout_zeng was tapped.
     */
    public static final int TYPE_OPEN_ZENGPIN = 5;

    /**
     * Sent after the dialog has dismissed itself because layout_dinghuo was tapped.
     */
    public static final int TYPE_OPEN_DINGHUOHUI = 6;

    /**
     * Shown only when the bundle flag existPresentGoods is true; INVISIBLE otherwise, so it keeps
     * its space.
     */
    private View layout_zeng;

    /**
     * Shown only when the bundle flag preOrderJson is true.
     */
    private View layout_dinghuo;

    /**
     * Lives in the list header; it reads msg_normal while hot goods are shown and text_goods_name
     * during a search.
     */
    private TextView tv_header_name;

    private ListView lv_goods;

    private TextView navbar_back_btn;

    private InputEditText searchText;

    private SwipyRefreshLayout swipyrefreshlayout;

    /**
     * Receiver of every onSearchDispose callback; clicks on the bar buttons and panels do nothing
     * while it is null.
     */
    private OnSearchDailogDisposeistener onSearchDailogClickListener;

    /**
     * One-based page of the current search; reset to 1 on each new query and increased by one per
     * bottom pull.
     */
    private int mPage = 1;

    /**
     * Created once in initData and handed to SearchGoodAdapter, so it is only cleared and refilled
     * in place; reassigning it would detach the adapter.
     */
    private List<Goods> mGoods;

    /**
     * Hot goods from the bundle (SERIAL_OBJ2), read only for NORMAL, ORDER, REJECTED,
     * REJECTED_ORDER and PUSH bills and shown whenever the search text is empty.
     */
    private List<Goods> mHotListGoods;

    /**
     * Current selection keyed by goods id as a string, in insertion order; seeded from SERIAL_OBJ,
     * its size is shown on the submit button.
     */
    private Map<String, Goods> distinctGoodsListMap = new LinkedHashMap<>();

    private boolean is_multiple_select_good = true;// 是否多选

    private SearchGoodPresenterImpl mPresenter;

    private Long orderBillId;

    /**
     * Bill type read from the bundle, -1 when absent; it picks the row layout, the hot-goods
     * behaviour and whether special prices are queried.
     */
    private int billType;

    private int intentType;
    /** 是否有赠品 */
    private boolean isExistPresentGoods = false;
    /** 是否有 预订货存储数据 */
    private boolean isExistPreOrderStockData = false;

    /**
     * Like the other ids here, -1 when the bundle lacks the key.
     */
    private Long warehouseId;
    private Long supplierId;
    /** 客户 */
    private Long customerId;
    private Long outWarehouseId;

    private SearchGoodAdapter searchGoodAdapter;

    public String priceType;

    private TextView b_submit;

    public String searchTextKey;

    /** 埋点-start-由启动页到埋点 */
    private String pageStartTime;

    /**
     * Tracking records for goods ticked in multi-select mode, keyed by goods id; emptied after
     * each submit report.
     */
    private Map<Long, GoodsEntry> selectItems = new HashMap<>();


    /** 是否采用服务端商品列表 */
    private boolean mLoadServiceGoods = false;

    /**
     * Must be set before the user acts, or selection changes and button clicks are not reported.
     */
    public void setOnSearchDailogClickListener(OnSearchDailogDisposeistener onSearchDailogClickListener) {
        this.onSearchDailogClickListener = onSearchDailogClickListener;
    }

    /**
     * Captures the start time here so the tracking event on submit can report how long the page
     * was open.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen);
        pageStartTime = Utils.getDateTime();
    }

    /**
     * A restored instance is dismissed and returns before the bundle is read, leaving
     * searchGoodAdapter null; initViewData and initListener check for that. The bundle comes from
     * the static DataValue.mSearchGoodArguments, not from fragment arguments.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new SearchGoodPresenterImpl(this);
        this.mGoods = new ArrayList<>();
        Bundle bundle = DataValue.mSearchGoodArguments;
        if (savedInstanceState != null) {
            Log.e("search dialog recover,need close!!!");
            dismissAllowingStateLoss();
            return;
        }
        this.billType = bundle.getInt("billType", -1);
        // Decides whether searches go to the server (when the network is up as well) or to the
        // local store.
        mLoadServiceGoods = AppCacheManager.getInstance().getGoodsFromService(this.billType);
        this.is_multiple_select_good = bundle.getBoolean("is_multiple_select_good", true);// 是否多选
        // Brand ids are requested from AppCache only in multi-select mode.
        if (!is_multiple_select_good) {
            AppCache.getInstance().setNeedBrandIds(false);
        } else {
            AppCache.getInstance().setNeedBrandIds(true);
        }
        this.intentType = bundle.getInt("intentType", -1);
        this.orderBillId = bundle.getLong("CURENT_ORDERBILL_ID", -1);
        this.warehouseId = bundle.getLong("curent_wroehose_id", -1);
        this.supplierId = bundle.getLong("CURENT_SUPPLIER_ID", -1);
        this.outWarehouseId = bundle.getLong("CURENT_WROEHOSE_OUT_id", -1);
        this.customerId = bundle.getLong("CURENT_CUSTOMER_ID", -1);
        this.searchTextKey = bundle.getString("searchText");
        this.isExistPreOrderStockData = bundle.getBoolean("preOrderJson", false);
        this.isExistPresentGoods = bundle.getBoolean("existPresentGoods", false);// 标记是否有赠品
        this.priceType = bundle.getString("CURENT_PRICE_TYPE");// 单当客户类型--价格折扣类型
        // Entries already selected by the calling page, so they stay ticked and counted here.
        Map tempSerialMap = (Map)bundle.getSerializable("SERIAL_OBJ");
        if (tempSerialMap != null && !tempSerialMap.isEmpty()) {
            this.distinctGoodsListMap.putAll(tempSerialMap);
        }
        // Row layout by bill type: move bills, sale and return bills, purchase orders, and a
        // stock-report layout for every other type.
        int layoutId = 0;
        if (billType == Constants.BillType.MOVE.getValue() || billType == Constants.BillType.MOVE_SHIP.getValue()
                || billType == Constants.BillType.MOVE_STOCK.getValue()) {
            layoutId = R.layout.item_goods_by_search_move;
        } else if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER
                .getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.REJECTED_ORDER
                .getValue()
                || billType == Constants.BillType.PUSH.getValue()) {

            layoutId = R.layout.item_goods_by_search;
            this.mHotListGoods = (List<Goods>)bundle.getSerializable("SERIAL_OBJ2");// 热销商品
            // Swaps in the selected instance for each hot item with the same id, keeping the same
            // index, so its selection state carries over. For example, a hot goods with id 7 is
            // replaced by the map entry under key "7".
            if (mHotListGoods != null && !mHotListGoods.isEmpty()) {
                for (int i = 0; i < mHotListGoods.size(); i++) {
                    Goods goods = this.mHotListGoods.get(i);
                    Goods good = distinctGoodsListMap.get(goods.getId().toString());
                    if (good != null) {
                        this.mHotListGoods.remove(i);
                        this.mHotListGoods.add(i, good);
                    }
                }
                this.mGoods.addAll(mHotListGoods);
            }
        } else if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
            layoutId = R.layout.item_goods_by_search_purchase;
        } else {
            layoutId = R.layout.item_goods_by_search_stockreport;
        }
        searchGoodAdapter = new SearchGoodAdapter(mContext, mGoods, layoutId);
        // At this point mGoods holds only hot goods, or nothing, so for other bill types the query
        // returns early.
        querySpecialPriceInfo();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search_goods_select;
    }

    @Override
    protected void initView(View view) {
        // Refresh only from the bottom edge, which serves as load-more.
        swipyrefreshlayout = (SwipyRefreshLayout)getView(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);

        this.layout_zeng = this.getView(R.id.layout_zeng);
        this.layout_dinghuo = this.getView(R.id.layout_dinghuo);
        lv_goods = (ListView)this.getView(R.id.lv_goods);
        b_submit = (TextView)this.getView(R.id.b_submit);

        searchText = (InputEditText)this.getView(R.id.searchText);
        // Cleared before the text watcher is attached in initListener, so this triggers no search.
        searchText.setText(null);

        navbar_back_btn = (TextView)this.getView(R.id.navbar_back_btn);

        // 列表头部
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_goods_bysearch_header, null, false);
        tv_header_name = (TextView)header.findViewById(R.id.tv_header_name);
        lv_goods.addHeaderView(header);

        if (isExistPresentGoods) {
            this.layout_zeng.setVisibility(View.VISIBLE);
        } else {
            this.layout_zeng.setVisibility(View.INVISIBLE);
        }
        if (isExistPreOrderStockData) {
            this.layout_dinghuo.setVisibility(View.VISIBLE);
        } else {
            this.layout_dinghuo.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void initViewData() {
        // Null only after a restored instance dismissed itself in initData.
        if (searchGoodAdapter == null) {
            return;
        }
        searchGoodAdapter.setBillType(billType);
        lv_goods.setAdapter(searchGoodAdapter);
        // The submit label shows a count only when the caller passed a non-empty selection.
        if (!distinctGoodsListMap.isEmpty()) {
            b_submit.setText(getString(R.string.text_sure) + "(" + distinctGoodsListMap.size() + ")");
        }
    }

    @Override
    protected void initListener() {
        layout_zeng.setOnClickListener(this);
        layout_dinghuo.setOnClickListener(this);
        // Consumes every back key event so the dialog does not close itself; the listener is told
        // TYPE_DISMISS only on key-up, once per press, and decides what happens next.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isClose = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && SearchGoodsSelectDailog.this.onSearchDailogClickListener != null) {
                        SearchGoodsSelectDailog.this.onSearchDailogClickListener.onSearchDispose(TYPE_DISMISS);
                    }
                    isClose = true;
                }
                return isClose;
            }
        });
        // 单据提交
        b_submit.setOnClickListener(this);
        navbar_back_btn.setOnClickListener(this);
        // 添加到购物车
        if (searchGoodAdapter != null) {
            searchGoodAdapter.setOnIViewClickListener(this);
        }
        swipyrefreshlayout.setOnRefreshListener(this);
        // 搜索
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false so the editor's default handling of the action still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(mContext, v);// 隐藏键盘
                    loadGoodsListBySearchKey(false);
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new OnIBaseTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each typed character starts a fresh page-1 search, and
                // clearing the box goes back to hot goods.
                if (s == null || s.length() == 0) {
                    showHotGoods();
                } else {
                    loadGoodsListBySearchKey(false);
                }
            }
        });
        // Set after the watcher is attached, so a non-empty key runs the first search and a null
        // or empty one shows hot goods.
        searchText.setText(searchTextKey);// 设置搜索项
        searchText.setSelection(searchText.length());// 设置光标到最后

        // 适配器子项的点击监听
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(mContext, view);
                // Position 0 is the header row added in initView.
                if (position == 0) {
                    return;
                }
                Goods goods = mGoods.get(position - 1);
                if (goods == null) {
                    return;
                }
                updateSelectListDatas(goods, position);
                // Tracks only when the tap left the goods selected, not when it deselected it.
                if (goods.getTypeSelect() != null && goods.getTypeSelect().intValue() == 1) {
                    EventTrackHelper.trackAddGoods(billType, "搜索", "勾选");
                }
            }
        });

    }

    /**
     * 显示热卖商品
     */
    private void showHotGoods() {
        // Also stops a running bottom refresh, since an empty query has nothing more to page.
        mGoods.clear();
        if (swipyrefreshlayout != null && swipyrefreshlayout.isRefreshing()) {
            swipyrefreshlayout.setRefreshing(false);
        }
        // Only the sale and return bill types have hot goods; other types show an empty list under
        // the goods-name header.
        if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED
                .getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.PUSH
                .getValue()) {
            tv_header_name.setText(R.string.msg_normal);
            if (mHotListGoods != null && !mHotListGoods.isEmpty()) {
                mGoods.addAll(mHotListGoods);
            }
            notifyGoodsDataSetChanged();
        } else {
            tv_header_name.setText(R.string.text_goods_name);
            updateListData();
        }
    }

    /**
     * isLoadMore keeps mPage as set by onRefresh; otherwise the search restarts at page 1.
     */
    private void loadGoodsListBySearchKey(boolean isLoadMore) {
        tv_header_name.setText(R.string.text_goods_name);
        Editable searchKeyGoodsName = searchText.getText();
        if (!isLoadMore) {
            mPage = 1;
        }
        // Both conditions are required: with service goods enabled but no network, the local
        // search is used.
        if (mLoadServiceGoods && Utils.checkNetWork(mContext)) {
            Log.i("在线商品搜索：" + searchKeyGoodsName);
            mPresenter.loadSearchListByWarehouseIdFromNet(isLoadMore, null, mPage, warehouseId, customerId,
                    priceType, searchKeyGoodsName + "", orderBillId, outWarehouseId);
        } else {
            // 搜索订单所用商品
            Log.i("本地商品搜索：" + searchKeyGoodsName);
            // UPLOAD_GOODS has no search of its own here, so it searches locally as an ORDER bill.
            if (billType == Constants.BillType.UPLOAD_GOODS.getValue()) {// 获取客户商品时使用
                mPresenter.loadSearchListFromLocal(isLoadMore, mPage, Constants.BillType.ORDER.getValue(),
                        searchKeyGoodsName + "", warehouseId, outWarehouseId);
            } else {
                mPresenter.loadSearchListFromLocal(isLoadMore, mPage, billType, searchKeyGoodsName + "", warehouseId,
                        outWarehouseId);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // An empty box turns a bottom pull into a reset to hot goods rather than a next page.
        if (StringUtils.isEmpty(searchText.getText())) {
            showHotGoods();
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            mPage++;
            loadGoodsListBySearchKey(true);
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(mContext, v);
        if (onSearchDailogClickListener != null) {
            switch (v.getId()) {
                case R.id.navbar_back_btn:
                    onSearchDailogClickListener.onSearchDispose(TYPE_DISMISS);
                    break;
                case R.id.b_submit:
                    // With nothing selected, a tip is shown and the method returns before any
                    // tracking runs.
                    if (distinctGoodsListMap == null || distinctGoodsListMap.isEmpty()) {
                        showTips("请选择商品");
                        return;
                    } else {
                        onSearchDailogClickListener.onSearchDispose(TYPE_IN_ADDPAGE_SUBMIT, distinctGoodsListMap);
                    }
                    selectGoodsTracking();
                    break;
                case R.id.layout_dinghuo:// 搜索 有预订货
                    // Dismisses before notifying, so the listener can open the next screen after
                    // this dialog is gone.
                    dismissAllowingStateLoss();
                    onSearchDailogClickListener.onSearchDispose(TYPE_OPEN_DINGHUOHUI);
                    break;
                case R.id.layout_zeng:// 搜索 按照赠品
                    dismissAllowingStateLoss();
                    onSearchDailogClickListener.onSearchDispose(TYPE_OPEN_ZENGPIN);
                    break;
                default:
                    break;
            }
        }
    }

    // adapter 的点击监听
    @Override
    public void onIViewClick(View view, Object... object) {
        hideKeyboard(mContext, view);
        // The first extra argument is used directly as an index into mGoods, with no header
        // offset.
        Goods goods = mGoods.get((Integer)object[0]);
        if (goods == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.lay_select_car:// 加入到购物车
                List<Goods> selectGoodsList = new ArrayList<>();
                // A goods flagged typeInput 1 carries its chosen specs in resultGoodsList, and
                // those entries are added instead of the goods itself.
                if (goods.getTypeInput() != null && goods.getTypeInput().intValue() == 1) {
                    // 多规格添加到商品列表
                    selectGoodsList.addAll(goods.getResultGoodsList());
                } else {
                    selectGoodsList.add(goods);
                }
                if (onSearchDailogClickListener != null) {
                    onSearchDailogClickListener.onSearchDispose(TYPE_IN_ADDPAGE_CAR, selectGoodsList,
                            goods);

                }

                EventTrackHelper.trackAddGoods(billType, "搜索", "购物车");
                break;
            default:
                break;
        }
    }

    /**
     * 更新选中的商品
     */
    private void updateSelectListDatas(Goods goods, int position) {
        // Single mode clears every row's flags and the map, then keeps only the tapped goods, so a
        // second tap on it leaves it selected.
        if (!is_multiple_select_good) { // 单选
            for (Goods good : mGoods) {
                good.setTypeSelect(null);
                good.setTypeInput(null);
                good.setOriginaTypeInput(null);
            }
            distinctGoodsListMap.clear();
            goods.setTypeSelect(1);
            distinctGoodsListMap.put(goods.getId().toString(), goods);
        } else {
            // 多选
            if (goods.getTypeSelect() != null && goods.getTypeSelect().intValue() == 1) {
                // 选中状态需要改为未选中
                goods.setTypeSelect(0);
                goods.setTypeInput(0);
                Iterator<String> iterator = distinctGoodsListMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (next.equals(goods.getId().toString())) {
                        iterator.remove();
                    }
                }
                selectItems.remove(goods.getId());
            } else {
                // Selecting restores the typeInput saved in originaTypeInput and records the list
                // position, counted with the header. For example, the first goods row is rank 1,
                // flagged common when it is in the hot list.
                goods.setTypeSelect(1);
                goods.setTypeInput(goods.getOriginaTypeInput());
                distinctGoodsListMap.put(goods.getId().toString(), goods);
                GoodsEntry goodsEntry = new GoodsEntry(goods.getId(), (mHotListGoods != null && mHotListGoods
                        .contains(goods)), position);
                selectItems.put(goods.getId(), goodsEntry);
            }
        }
        // Runs after either branch, so the submit label always shows the current map size.
        b_submit.setText(getString(R.string.text_sure) + "(" + distinctGoodsListMap.size() + ")");
        notifyGoodsDataSetChanged();
        /** 回调基通界面适配器 */
        if (onSearchDailogClickListener != null) {
            // Sent after every tap, with the goods whose state just changed.
            this.onSearchDailogClickListener.onSearchDispose(TYPE_BACKUP, goods);
        }
    }

    /**
     * 搜索回调的结果集
     */
    @Override
    public void updateSearchList(boolean isLoadMore, List<Goods> goodList) {
        // A new query replaces the list; a load-more appends to it.
        if (!isLoadMore) {
            mGoods.clear();
        }
        swipyrefreshlayout.setRefreshing(false);
        if (goodList != null) {
            // Drops returned goods already in mGoods, as Goods defines equality, so overlapping
            // pages add no duplicate rows.
            goodList.removeAll(mGoods);
            mGoods.addAll(goodList);
        }
        notifyGoodsDataSetChanged();
        // 搜索返回商品列表
        if (onSearchDailogClickListener != null) {
            onSearchDailogClickListener.onSearchDispose(TYPE_SEARCH_PRICESTOCK, mGoods);
        }
        // Special prices are fetched again for the whole merged list, not only the new page.
        querySpecialPriceInfo();
    }

    /**
     * 搜索的 价格和库存
     */
    @Override
    public void updateSearchListPriceAndStock(List<Goods> goodList) {
        // Price and stock are read from the Goods objects themselves, so a redraw is enough here.
        updateListData();
    }

    private void updateListData() {
        if (searchGoodAdapter != null) searchGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 商品点击后跳转商品详情页面返回会调适配器
     */
    public void resetInitAdapterFromUpPage(List<String> goodsIdsList) {
        for (Goods goods : mGoods) {
            // 比对添加过的商品id，设置是否选中标识
            if (goodsIdsList.contains(goods.getId().toString())) {
                goods.setTypeInput(null);
                goods.setResultGoodsList(null);
                if (goods.getTypeSelect() != null && goods.getTypeSelect().intValue() == 1) {
                    distinctGoodsListMap.put(goods.getId().toString(), goods);
                }
            }
        }
        updateListData();
    }

    /**
     * 商品点击后跳转商品详情页面返回会调适配器
     */
    public void updateAdapterFromUpPage(List<Goods> resultgoodsList) {
        String goodsId = resultgoodsList.get(0).getId().toString();
        for (Goods goods : mGoods) {
            if (goods.getId().toString().equals(goodsId)) {
                goods.setResultGoodsList(resultgoodsList);
                goods.setTypeInput(1);
                goods.setTypeSelect(1);
                distinctGoodsListMap.put(goodsId, goods);
            }
        }
        b_submit.setText(getString(R.string.text_sure) + "(" + distinctGoodsListMap.size() + ")");
        updateListData();
    }

    /**
     * Makes each row's flags match distinctGoodsListMap. Goods in the map are marked selected and
     * take the stored instance's spec list; goods flagged selected but not in the map are reset to
     * 0.
     */
    private void notifyGoodsDataSetChanged() {
        for (Goods good : mGoods) {
            if (distinctGoodsListMap.containsKey(good.getId().toString())) {
                good.setTypeSelect(1);
                good.setResultGoodsList(distinctGoodsListMap.get(good.getId().toString())
                        .getResultGoodsList());
            } else if (good.getTypeSelect() != null && good.getTypeSelect().intValue() == 1) {
                good.setTypeSelect(0);
                good.setTypeInput(0);
            }
            List<Goods> resultGoodsList = good.getResultGoodsList();
            // Any selected goods with a non-empty spec list is shown as a multi-spec input
            // (typeInput 1).
            if (resultGoodsList != null && !resultGoodsList.isEmpty() && good.getTypeSelect() != null &&
                    good.getTypeSelect().intValue() == 1) {
                good.setTypeInput(1);
            }
        }
        Editable searchKeyword = searchText.getText();
        if (searchKeyword != null) {
            // Gives the adapter the current search text along with the refreshed flags.
            if (searchGoodAdapter != null) searchGoodAdapter.setKeyWord(String.valueOf(searchKeyword));
        }
        updateListData();
    }



    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    /**
     * 显示正在加载
     */
    @Override
    public void showLoading() {
        showProgressDialog();
    }

    /**
     * 隐藏加载
     */
    @Override
    public void hideLoading() {
        // Runs through the activity's UI thread so it can be called from any thread; nothing
        // happens if the fragment has no activity.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    swipyrefreshlayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void startNewActivity(int requestCode, Object Object) {

    }

    @Override
    public void startNewActivityForResult(Object Object) {

    }

    /**  搜索界面返回界面的插口 */
    public interface OnSearchDailogDisposeistener {

        /**
         * @param types 返回
         *              是更新还是添加到购物车 还是添加 ，继而是否更新适配器
         */
        void onSearchDispose(int types, Object... Object);

    }

    /**
     * Reports only goods ticked since the last submit. It sends one JSON object per entry (id,
     * hot-list flag, rank) plus the bill type and start and end times, then clears the entries so
     * they are not reported twice.
     */
    private void selectGoodsTracking() {//添加商品埋点
        if (selectItems != null && !selectItems.isEmpty()) {
            JsonArray goodsList = new JsonArray();
            Set<Entry<Long, GoodsEntry>> entrySet = selectItems.entrySet();
            for (Entry<Long, GoodsEntry> s : entrySet) {
                GoodsEntry entry = s.getValue();
                JsonObject goodsObj = new JsonObject();
                goodsObj.addProperty("goods_id", entry.goodsId);
                goodsObj.addProperty("goods_common", entry.isCommon ? 1 : 0);
                goodsObj.addProperty("goods_rank", entry.position);
                goodsList.add(goodsObj);
            }
            Map<String, String> event = new HashMap<>();
            event.put("bill_type", Constants.getType(billType));
            event.put("goods_list", goodsList.toString());
            event.put("start_time", pageStartTime);
            event.put("end_time", Utils.getDateTime());
            AppCommonManager.getEventLogInterface().addNormalEvent("商品列表页_添加商品", event);
            Log.i("[EventTracking]商品列表页_添加商品:" + new JSONObject(event).toString());
            selectItems.clear();
            EventTrackHelper.trackBillClick("商品_分类搜索添加", billType);
        }
    }

    /**
     * Runs only for ORDER and NORMAL bills with a non-empty list, and sends the ids of all shown
     * goods in one request.
     */
    private void querySpecialPriceInfo() {//查询特殊价格
        if (billType != Constants.BillType.ORDER.getValue() && billType != Constants.BillType.NORMAL.getValue()) {
            return;
        }
        if (mGoods == null || mGoods.isEmpty()) {
            return;
        }
        List<Long> goodIds = new ArrayList<>();
        for (Goods goods : mGoods) {
            goodIds.add(goods.getId());
        }
        String doctype = BillService.getInstance().getDocTypeFromBillType(billType);
        BillService.getInstance().querySpecialPriceInfo(customerId, goodIds, priceType, doctype,
                new OnPresenterCallBackListener() {
                    @Override
                    public void onStateSuccess(int requestCode, Object... objects) {
                        // The result is keyed by goods id as a string. Goods without an entry, or
                        // whose entry lacks specialPriceInfo, are marked as having no special
                        // price.
                        JSONObject result = (JSONObject) objects[0];
                        if (result == null) {
                            return;
                        }
                        for (Goods goods : mGoods) {
                            JSONObject goodJson = result.optJSONObject(String.valueOf(goods.getId()));
                            if (goodJson == null) {
                                goods.setSpecialPrice(false);
                                continue;
                            }
                            JSONObject priceJson = goodJson.optJSONObject("specialPriceInfo");
                            if (priceJson == null) {
                                goods.setSpecialPrice(false);
                                continue;
                            }
                            goods.setSpecialPrice(true);
                            // Parses the specialPriceInfo object with Gson into the bean kept on
                            // the goods for the adapter.
                            goods.setSpecialPriceBean(new Gson().fromJson(priceJson.toString(), Goods.SpecialPriceBean.class));

                        }
                        // A failed query changes nothing, so the rows keep their earlier
                        // special-price state.
                        searchGoodAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onStateFail(int requestCode, Object... objects) {
                    }
                });
    }

}
