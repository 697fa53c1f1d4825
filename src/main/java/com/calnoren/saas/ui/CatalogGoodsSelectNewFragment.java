/*
 * Lets the user pick goods for a bill from a category tree. A left column of category rows is
 * built from tree nodes supplied by the presenter, and tapping a row loads that category's goods
 * into a paged list; sale-type bills also get an extra 常用商品 category. The hosting
 * SelectGoodsActivity's intent fixes the bill type, warehouses, customer and supplier, and these
 * decide the row layout, which price-and-stock query runs and where a finished selection goes.
 * Taps go to the presenter together with the per-category map, and the presenter calls back with
 * the distinct selected goods, which this fragment turns into badges, list ticks and the submit
 * count. Submitting returns JSON or static DataValue lists to the caller, or opens the add-goods
 * or inventory-detail screen, whose results update the selection here; a search dialog shares the
 * same state through a listener.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.common.utils.Toaster;
import com.calnoren.saas.R;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IMVPBaseFragment;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.dialogs.SearchGoodsSelectNewDialog;
import com.calnoren.saas.mvp.inventory.ModifyInventoryDetailActivity;
import com.calnoren.saas.mvp.inventory.model.StockCheckBill;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodContract;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodNewAdapter;
import com.calnoren.saas.mvp.selectgoods.CatalogGoodPresenterImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.ReportGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.TreeNode;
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
import java.util.Set;

import org.json.JSONObject;

import static com.calnoren.saas.commons.Constants.BillType.INVENTORY;
import static com.calnoren.saas.commons.Constants.BillType.MOVE;
import static com.calnoren.saas.commons.Constants.BillType.MOVE_SHIP;
import static com.calnoren.saas.commons.Constants.BillType.MOVE_STOCK;
import static com.calnoren.saas.commons.Constants.BillType.NORMAL;
import static com.calnoren.saas.commons.Constants.BillType.ORDER;
import static com.calnoren.saas.commons.Constants.BillType.PURCHASE_ORDER;
import static com.calnoren.saas.commons.Constants.BillType.PUSH;
import static com.calnoren.saas.commons.Constants.BillType.REJECTED;
import static com.calnoren.saas.commons.Constants.BillType.REJECTED_ORDER;
import static com.calnoren.saas.commons.Constants.BillType.STOCK_REPORT;
import static com.calnoren.saas.commons.Constants.BillType.UPLOAD_GOODS;

/**
 * 分类商品新页面
 */
public class CatalogGoodsSelectNewFragment extends IMVPBaseFragment<CatalogGoodContract.CatalogGoodView, CatalogGoodPresenterImpl>
        implements CatalogGoodContract.CatalogGoodView,
        OnIViewClickListener, View.OnClickListener {

    /**
     * Key used for the 常用商品 row when its typeChain is empty. loadCatalogUI assigns it, and
     * updateCatalogList, updateCatalogSelectCount and the background helper look rows up by it.
     */
    private static final String COMMON_GOODS_STR = "COMMON_GOODS_STR";
    /**
     * Passed as the last argument of both loadCatalogList calls in initData.
     */
    private static final int DB_LOAD = 0;

    /**
     * Views injected by ButterKnife from the fragment layout. rl_bottom is hidden in single-select
     * mode, and layout_dinghuo and layout_zeng are shown only when the matching intent flags are
     * true.
     */
    @BindView(R.id.lv_goods)
    SwipyListView lv_goods;
    @BindView(R.id.layout_dinghuo)
    View layout_dinghuo;
    @BindView(R.id.b_submit)
    TextView b_submit;
    @BindView(R.id.layout_zeng)
    View layout_zeng;
    @BindView(R.id.ll_branch)
    LinearLayout ll_branch;
    @BindView(R.id.rl_bottom)
    View rl_bottom;
    private String currentCategoryName;
    private boolean mLoadServiceGoods = false; // 是否从服务端获取商品
    /**
     * Page number for the current category. It is reset to 1 on every fresh category load and
     * advanced by the scroll-end listener, but never for the common node.
     */
    private int mPage = 1;
    /**
     * Backing list shared with catalogGoodAdapter, which is built on this same instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<Goods> mGoods;
    /**
     * Copy of the last common-goods page, kept apart from mGoods so it can be handed to the search
     * dialog as SERIAL_OBJ2.
     */
    private ArrayList<Goods> mHotListGoods;
    private Long orderBillId = -1L; // 单据id,默认-1
    private Long customerId = -1L; // 选择商品的客户id，默认给-1
    private Long warehouseId = -1L;// 仓库Id
    private Long supplierId = -1L;// 进货时的供应商ID
    private Long outWarehouseId = -1L;// 调拨的出库仓库id
    private CatalogGoodNewAdapter catalogGoodAdapter;
    private boolean isExistPresentGoods = false;// 搜索来源整单是否正在赠送商品
    private boolean isExistPreOrderStockData = false;// 搜索来源整单是否是预订单
    private boolean isNeedShowDateSource;
    private int billType;

    private boolean is_multiple_select_good = true;// 多选或单选列表
    public String priceType;
    private int intentType;
    /**
     * Per-category goods lists keyed by typeChain. loadCatalogUI seeds an empty list for each row,
     * and the whole map goes to the presenter on every recount.
     */
    private Map<String, List<Goods>> catalogGoodsListMap = new LinkedHashMap<>();
    /**
     * Category row views keyed by typeChain in build order, with each parent before its children;
     * updatePreAndNextCatalogViewBg relies on this order to find neighbours. Rows sharing a
     * typeChain keep only the last view.
     */
    private Map<String, LinearLayout> catalogViewMap = new LinkedHashMap<>();
    /**
     * Distinct selected goods keyed by goods id as a string. updateCatalogSelectCount replaces it
     * with the presenter's map, and onActivityResult patches it directly. Its size is the count on
     * the submit button.
     */
    private HashMap<String, Goods> distinctGoodsListMap = new HashMap<>();
    /**
     * Category whose goods are shown. It is null until updateCatalogList runs, so category loads
     * return early before the tree arrives.
     */
    private TreeNode currSelectTreeNode;
    private SelectGoodsActivity mActivity = null;
    private boolean isFirstDealOver = false;// 从报表页跳转过来时是否已经处理过
    private String searchText;
    private boolean mIsRecoverUi;// 是否是恢复页面
    private boolean isLaunchSearchTop;// 是否是从标题栏直接跳转到搜索添加界面的
    private List<SaleBillDetail> listSaleBillDetails;
    /**
     * Running count of rows built by loadCatalogUI across all depths and calls. Only the row built
     * when it reaches 1 gets the white, bold starting highlight.
     */
    private int index = 0;
    private SearchGoodsSelectNewDialog searchGoodsSelectDialog = null;
    private String pageStartTime;// 当前时间，只用于埋点

    /**
     * Fetched from the shared DAO session on first use and cached in mGoodsDao afterwards.
     */
    private GoodsDao getGoodsDao() {
        if (mGoodsDao == null) {
            mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        }

        return mGoodsDao;
    }

    private GoodsDao mGoodsDao;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_catalog_goods_select;
    }

    /**
     * True for NORMAL, ORDER and the three move bill types. Only these bill types read the cached
     * setting for loading goods from the server.
     */
    private boolean isNeedNotZeroStockBill() {
        return billType == NORMAL.getValue() || billType == ORDER.getValue()
                || billType == MOVE_SHIP.getValue() || billType == MOVE_STOCK.getValue() || billType == MOVE.getValue();
    }

    /**
     * Move bills list goods by the outgoing warehouse and use the move row layout.
     */
    private boolean isMoveBill() {
        return billType == MOVE.getValue() || billType == MOVE_SHIP.getValue()
                || billType == MOVE_STOCK.getValue();
    }

    /**
     * Returns false for every bill type outside isNeedNotZeroStockBill without reading the cache;
     * otherwise AppCacheManager's per-bill-type setting decides.
     */
    private boolean getServiceGoodsState() {
        boolean goodsFromService = false;
        if (isNeedNotZeroStockBill()) {//正常单，订货单，调拨单才需要根据配置判断
            goodsFromService = AppCacheManager.getInstance().getGoodsFromService(
                    billType);
        }
        return goodsFromService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The start time is sent later by selectGoodsTracking. The default category name matches
        // the common row that sale bills open on.
        pageStartTime = Utils.getDateTime();
        currentCategoryName = "常用商品";
        // A non-null saved state means the fragment is being recreated. In that case initViewData
        // finishes a search-first launch instead of reopening its dialog.
        if (savedInstanceState != null) {
            mIsRecoverUi = true;
        } else {
            mIsRecoverUi = false;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(view);
    }

    @Override
    protected CatalogGoodPresenterImpl createPresenter() {
        return new CatalogGoodPresenterImpl();
    }

    /**
     * Reads every setting from the hosting activity's intent, so mContext must be a
     * SelectGoodsActivity; missing extras fall back to -1, true or false as written. The row
     * layout is chosen per bill type before the adapter is built. The catalog tree load starts
     * here unless the screen opened straight into search, in which case this method never requests
     * the tree.
     */
    @Override
    protected void initData() {
        mGoods = new ArrayList<>();
        mHotListGoods = new ArrayList<>();
        mActivity = (SelectGoodsActivity) mContext;
        isNeedShowDateSource = mActivity.getIntent().getBooleanExtra("isNeedShowDateSource", true);
        billType = mActivity.getIntent().getIntExtra("billType", -1);
        mLoadServiceGoods = getServiceGoodsState();

        intentType = mActivity.getIntent().getIntExtra("intentType", -1);
        searchText = mActivity.getIntent().getStringExtra("searchText");
        is_multiple_select_good = mActivity.getIntent().getBooleanExtra("is_multiple_select_good", true);
        // Single-select hides the bottom bar and clears the brand-id flag in AppCache, because a
        // tap in that mode returns one goods at once.
        if (!is_multiple_select_good) {
            rl_bottom.setVisibility(View.GONE);
            AppCache.getInstance().setNeedBrandIds(false);
        }
        orderBillId = mActivity.getIntent().getLongExtra("CURENT_ORDERBILL_ID", -1);
        warehouseId = mActivity.getIntent().getLongExtra("warehouseId", -1);
        supplierId = mActivity.getIntent().getLongExtra("supplierId", -1);

        // The customer id arrives as a string and is parsed here; when the extra is absent,
        // customerId keeps -1.
        String str_customerId = mActivity.getIntent().getStringExtra("consumerId");
        if (str_customerId != null) {
            customerId = Long.parseLong(str_customerId);
        }

        priceType = mActivity.getIntent().getStringExtra("priceType");
        isLaunchSearchTop = mActivity.getIntent().getBooleanExtra("isLaunchSearch", false);
        isExistPreOrderStockData = mActivity.getIntent().getBooleanExtra("preOrderJson", false);
        isExistPresentGoods = mActivity.getIntent().getBooleanExtra("existPresentGoods", false);
        outWarehouseId = mActivity.getIntent().getLongExtra("outWarehouseId", -1);
        listSaleBillDetails = (List<SaleBillDetail>) mActivity.getIntent().getSerializableExtra("listSaleBillDetails");
        // Move bills get the move row; NORMAL, ORDER, REJECTED, REJECTED_ORDER and PUSH get the
        // new row; purchase orders and inventory get the purchase row; every other type keeps the
        // no-stock row.
        int layoutId = R.layout.item_goods_by_catalog_nostock;
        if (billType == MOVE.getValue() || billType == MOVE_SHIP.getValue() || billType == MOVE_STOCK.getValue()) {
            layoutId = R.layout.item_goods_by_catalog_move;
        } else if (billType == NORMAL.getValue() || billType == ORDER.getValue() || billType == REJECTED.getValue()
                || billType == REJECTED_ORDER.getValue() || billType == PUSH.getValue()) {
            layoutId = R.layout.item_goods_by_catalog_new;
        } else if (billType == PURCHASE_ORDER.getValue() || billType == INVENTORY.getValue()) {
            layoutId = R.layout.item_goods_by_catalog_purchase;
        }
        catalogGoodAdapter = new CatalogGoodNewAdapter(mContext, mGoods, layoutId);
        // The presenter answers through updateCatalogList. Move bills query by outWarehouseId and
        // all others by warehouseId.
        if (!isLaunchSearchTop) {
            if (isMoveBill()) {
                mPresenter.loadCatalogList(mLoadServiceGoods, outWarehouseId, DB_LOAD);
            } else {
                mPresenter.loadCatalogList(mLoadServiceGoods, warehouseId, DB_LOAD);
            }

        }

    }

    @Override
    protected void initView() {
        // INVISIBLE rather than GONE keeps the hidden entries' space in the layout.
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
     * Attaches the adapter. For a search-first launch it shows the search dialog with no prior
     * selection, or finishes the activity after recreation.
     */
    @Override
    protected void initViewData() {
        catalogGoodAdapter.setBillType(billType);
        lv_goods.setAdapter(catalogGoodAdapter);
        if (isLaunchSearchTop) {
            if (mIsRecoverUi) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                Log.e("fast search dialog recover,need close!!!");
            } else {
                showSearchGoodsDailog(null);
            }
        }

        // 列表底部留白
        View emptyView = new View(mContext);
        // The footer adds a blank 60dp strip after the last row.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.height_60_dp));
        emptyView.setLayoutParams(params);
        lv_goods.addFooterView(emptyView);
    }

    /**
     * Runs at most once: the first call sets isFirstDealOver, then asks the presenter to load each
     * ReportGoods passed in the SelectGoods extra. It is called only after a non-common category
     * page arrives, so the catalog is already in place.
     */
    private void updateSelectGoodsWithReport() {
        if (isFirstDealOver) {
            return;
        }
        isFirstDealOver = true;

        // 在这根据报表页面带过来的商品，加载商品
        Serializable serial = mActivity.getIntent().getSerializableExtra("SelectGoods");
        if (serial != null) {
            List<ReportGoods> list = (List<ReportGoods>) serial;
            for (ReportGoods report : list) {
                mPresenter.loadGoodsById(report);
            }
        }
    }

    /**
     * Recounts with false as the first argument, whereas a list tap in multi-select passes true.
     */
    @Override
    public void updateCatalogSelect(Goods selectGoods) {
        //需要更新 该商品在所属分类的选择个数
        mPresenter.calculateCatalogSelectCount(false, selectGoods, catalogGoodsListMap);
    }

    @Override
    protected void initListener() {
        catalogGoodAdapter.setOnIViewClickListener(this);
        lv_goods.setOnEnd(new SwipyListView.OnScrollEndInterface() {

            @Override
            public void onEnd() {
                // The common category is a single page, so reaching its end loads nothing and
                // leaves mPage unchanged.
                if (isCommonTreeNode()) {
                    return;
                }
                mPage++;
                loadGoodsListByCatalog(true, mPage);
            }
        });

        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Goods selectGood = mGoods.get(position);
                // The tap time lets startNewActivityBySubmit order the goods by when they were
                // picked.
                selectGood.setSortTimestamp(System.currentTimeMillis());
                // Single-select returns a one-item JSON array under json with GOODS_RESULTCODE and
                // closes the activity.
                if (!is_multiple_select_good) {
                    Intent intent = mActivity.getIntent();
                    List<Goods> goodsList = new ArrayList<Goods>();
                    goodsList.add(selectGood);
                    String json = gson.toJson(goodsList);
                    intent.putExtra("json", json);
                    mActivity.setResult(Constants.GOODS_RESULTCODE, intent);
                    mActivity.finish();

                    EventTrackHelper.trackAddGoods(billType, getCategorySelected(), "勾选");
                } else {
                    // typeSelect is read after the presenter call, so the tracking record follows
                    // whatever state the presenter leaves. A selected goods is recorded with its
                    // row position and whether the common category was showing; an unselected one
                    // is dropped.
                    calculateCatalogSelect(selectGood);
                    if (null != selectGood.getTypeSelect() && selectGood.getTypeSelect() == 1) {
                        //已选择商品埋点
                        EventTrackHelper.trackAddGoods(billType, getCategorySelected(), "勾选");
                        GoodsEntry entry = new GoodsEntry(selectGood.getId(), currentCategoryName != null && currentCategoryName.equals("常用商品"), position);
                        selectItems.put(selectGood.getId(), entry);
                    } else {
                        selectItems.remove(selectGood.getId());
                    }
                }
            }
        });
    }

    /**
     * Presenter callback for one goods page. A fresh load empties mGoods while a load-more
     * appends, and a hot page also replaces mHotListGoods. The adapter selection returns to row 0
     * except when a normal category page is appended. Rows then take their state from
     * distinctGoodsListMap. For a non-common category with non-hot data, price and stock are
     * requested for the whole list and report goods are handled once.
     */
    @Override
    public void updateGoodsListByCatelog(boolean isHotGoods, boolean isLoadMore,
                                         List<Goods> goods) {
        if (!isLoadMore) {
            mGoods.clear();
        }
        if (isHotGoods) {
            mHotListGoods.clear();
            if (goods != null) {
                mHotListGoods.addAll(goods);
            }
        }
        hideLoading();
        //向商品列表添加商品
        if (goods != null) {
            mGoods.addAll(goods);
        }
        if (!isLoadMore || isHotGoods) {
            catalogGoodAdapter.setSelectPosition(0);
        }

        // 已选择数据源判断：
        notifyGoodsDataSetChanged();
        if (currSelectTreeNode != null && !currSelectTreeNode.getText().equals("常用商品")) {//常用商品不需要走该方法
            if (!isHotGoods) {
                startSearchGoodsPriceAndStock(mGoods, currSelectTreeNode);
                updateSelectGoodsWithReport();// 统计加商品,页面加载成功之后处理
            }
        }
    }


    /**
     * Builds the price-and-stock query for the given goods and hands it to the presenter, which
     * answers through updateSearchListPriceAndStock. Bill types outside the ten listed return at
     * once.
     */
    private void startSearchGoodsPriceAndStock(List<Goods> catalogGoodsList, TreeNode currSelectTreeNode) {
        if (!(billType == MOVE.getValue() || billType == MOVE_SHIP.getValue() || billType == MOVE_STOCK.getValue() || billType == NORMAL.getValue() || billType == ORDER.getValue() || billType == PUSH.getValue()
                || billType == REJECTED.getValue() || billType == REJECTED_ORDER.getValue() || billType == PURCHASE_ORDER.getValue() || billType == UPLOAD_GOODS.getValue())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("pageType", Constants.getType(billType));
        if (searchText != null && searchText.length() != 0) {
            params.put("queryText", searchText);
        }
        // UPLOAD_GOODS passes the guard but matches no branch here, so it sends only pageType, the
        // ids and the optional text and bill id.
        if (billType == MOVE.getValue() || billType == MOVE_SHIP.getValue() || billType == MOVE_STOCK.getValue()) {
            params.put("inWarehouseId", warehouseId);
            params.put("outWarehouseId", outWarehouseId);
        } else if (billType == NORMAL.getValue() || billType == ORDER.getValue() || billType == REJECTED.getValue()
                || billType == REJECTED_ORDER.getValue() || billType == PUSH.getValue()) {
            params.put("priceType", priceType);
            params.put("consumerId", customerId);
            params.put("warehouseId", warehouseId);
        } else if (billType == PURCHASE_ORDER.getValue()) {
            params.put("warehouseId", warehouseId);
            params.put("supplierId", supplierId);
        } else if (billType == INVENTORY.getValue()) {
            params.put("warehouseId", warehouseId);
        }
        // Ids are joined with a leading comma that substring(1) drops, so goods 5, 8 and 13 give
        // ",5,8,13" and then "5,8,13". An empty list leaves the builder empty, and no request is
        // made.
        StringBuilder goodIds = new StringBuilder();
        for (Goods g : catalogGoodsList) {
            goodIds.append(",");
            goodIds.append(g.getId());
        }
        if (goodIds.length() == 0) {
            return;
        }
        params.put("goodIds", goodIds.substring(1));

        // Only a positive bill id is sent as notSaleOrderIds, so the default -1 never goes out.
        if (orderBillId != null && orderBillId > 0)
            params.put("notSaleOrderIds", String.valueOf(orderBillId));

        mPresenter.loadGoodsPriceAndStock(billType, catalogGoodsList, params);
    }

    @Override
    public void updateSearchListPriceAndStock(List<Goods> catalogGoodsList) {
        // The presenter updated the rows in place. The adapter redraws, and an open search dialog
        // gets the same list.
        catalogGoodAdapter.notifyDataSetChanged();
        if (searchGoodsSelectDialog != null && searchGoodsSelectDialog.isVisible()) {
            searchGoodsSelectDialog.updateSearchListPriceAndStock(catalogGoodsList);
        }
    }

    /**
     * 已选择数据源判断
     */
    private void notifyGoodsDataSetChanged() {
        // Marks each loaded goods whose id is in distinctGoodsListMap as selected and copies in
        // the stored result list. A goods counts as entered (typeInput 1) when it is selected and
        // its result list is non-empty. Goods absent from the map keep their current flags.
        for (Goods goods : mGoods) {
            if (distinctGoodsListMap.containsKey(goods.getId().toString())) {
                goods.setTypeSelect(1);

                // 已经选择过的
                goods.setResultGoodsList(distinctGoodsListMap.get(goods.getId().toString()).getResultGoodsList());
            }

            List<Goods> selectGoods = goods.getResultGoodsList();
            if (selectGoods != null && !selectGoods.isEmpty()
                    && goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
                goods.setTypeInput(1);
            }
        }

        catalogGoodAdapter.notifyDataSetChanged();

    }


    @Override
    public void updateCatalogList(List<TreeNode> treeNodes) {
        // A null or empty tree leaves the column unbuilt and loads no goods.
        if (treeNodes == null || treeNodes.isEmpty()) {
            return;
        }
        TreeNode rootNode = treeNodes.get(0);
        String nodeText = rootNode.getText();
        // Sale, return, push and stock-report bills get a 常用商品 node with id -1 inserted first and
        // selected; other types select the first real category. A root labelled 全部 is not shown
        // itself, and its children become the top-level rows. Either insertion changes the given
        // list in place.
        if (billType == NORMAL.getValue() || billType == ORDER.getValue() || billType == REJECTED.getValue()
                || billType == REJECTED_ORDER.getValue() || billType == STOCK_REPORT.getValue() || billType == PUSH.getValue()) {
            currSelectTreeNode = new TreeNode(-1L, "常用商品", "0");
            if (nodeText.equals("全部")) {
                TreeNode treeNodeChild = rootNode;
                treeNodeChild.getChildren().add(0, currSelectTreeNode);
                loadCatalogUI(treeNodeChild.getChildren(), ll_branch, 0, 0);
            } else {
                treeNodes.add(0, currSelectTreeNode);
                loadCatalogUI(treeNodes, ll_branch, 0, 0);
            }
        } else {
            if (nodeText.equals("全部")) {
                currSelectTreeNode = rootNode.getChildren().get(0);
                loadCatalogUI(rootNode.getChildren(), ll_branch, 0, 0);
            } else {
                currSelectTreeNode = treeNodes.get(0);
                loadCatalogUI(treeNodes, ll_branch, 0, 0);
            }
        }
        // 加载当前选中分类的商品
        loadGoodsListByCatalog(false, 1);
        if (isCommonTreeNode()) {//常用商品默认是第一个，所以背景色直接在这里设置
            updatePreAndNextCatalogViewBg(COMMON_GOODS_STR);
        }
    }

    /**
     * Inflates one row per node into pNode and recurses into a row's ll_subBranch for its
     * children. Top-level rows get a 10dp left indent, and nested calls add 14dp onto the pLeft
     * they receive. Each row is tagged with its TreeNode, depth and typeChain and registered in
     * catalogViewMap and catalogGoodsListMap under that typeChain.
     */
    private void loadCatalogUI(List<TreeNode> treeNodes, LinearLayout pNode, int treeDepth, int pLeft) {
        pNode.removeAllViews();
        for (TreeNode treeNode : treeNodes) {
            index++;

            String text = treeNode.getText();
            View subNode = LayoutInflater.from(mContext).inflate(
                    R.layout.item_catalog_new, null);
            TextView subTextView = (TextView) subNode.findViewById(R.id.tv_branch);
            ImageView iv_brach_icon = (ImageView) subNode
                    .findViewById(R.id.iv_branch);
            subTextView.setText(text);
            if (index == 1) {
                subNode.findViewById(R.id.ll_branch_item).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                TextView tv_branch_title = (TextView) subNode.findViewById(R.id.tv_branch);              // 分类名称
                if (tv_branch_title != null) {
                    tv_branch_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
            if (treeDepth == 0) {
                pLeft = Utils.dip2px(mContext, 10);
            } else {
                pLeft += Utils.dip2px(mContext, 14);
            }
            int pRight = 0;
            int pTop = 0;
            int pBottom = 0;
            subNode.findViewById(R.id.ll_branch_item).setPadding(pLeft, pTop, pRight, pBottom);
            String typeChain = treeNode.getExtra().get("typeChain");
            // The 常用商品 row falls back to COMMON_GOODS_STR when its typeChain is empty, so it still
            // gets a map key and a tag.
            if (StringUtils.isEmpty(typeChain)) {
                if (treeNode.getText().equals("常用商品")) {
                    //常用商品的typeChain是写死的
                    typeChain = COMMON_GOODS_STR;
                }
            }
            catalogViewMap.put(typeChain, (LinearLayout) subNode);
            List<TreeNode> subChild = treeNode.getChildren();
            // Leaf rows hide the arrow. Parent rows build their children at once into
            // ll_subBranch, whose visibility the click listener toggles.
            if (subChild == null || subChild.isEmpty()) {
                iv_brach_icon.setVisibility(View.GONE);
            } else {
                LinearLayout ll_subBranch = (LinearLayout) subNode.findViewById(R.id.ll_subBranch);
                iv_brach_icon.setImageResource(R.drawable.icon_navi_arrow);
                iv_brach_icon.setVisibility(View.VISIBLE);
                loadCatalogUI(treeNode.getChildren(), ll_subBranch, 1, pLeft);
            }
            subNode.setTag(R.id.BRANCH_NODE, treeNode);
            subNode.setTag(R.id.BRANCH_TYPE, treeDepth);
            subNode.setOnClickListener(new Branch_fold_unfold_OnClickListener());
            subNode.setTag(typeChain);
            pNode.addView(subNode);
            // Each category starts with an empty list, which is later handed to the presenter with
            // every recount.
            catalogGoodsListMap.put(typeChain, new ArrayList<Goods>());
        }
    }

    /**
     * Presenter callback after a recount. It adopts the presenter's distinct map, then sets each
     * row's badge to the size of that category's list. The badge is hidden for an empty or missing
     * list and always for the common row. The submit label shows the action_next string followed
     * by the distinct count, so three selected goods add "(3)". Loaded rows are then re-marked
     * from the new map.
     */
    @Override
    public void updateCatalogSelectCount(Map<String, List<Goods>> catalogGoodsListMap, HashMap<String, Goods> distinctGoodsListMap) {
        this.distinctGoodsListMap = distinctGoodsListMap;
        for (Map.Entry<String, LinearLayout> entry : catalogViewMap.entrySet()) {
            TextView countView = (TextView) entry.getValue().findViewById(R.id.tv_count);
            String typeChain = entry.getKey();
            if (!catalogGoodsListMap.isEmpty()) {
                List<Goods> goods = catalogGoodsListMap.get(typeChain);
                if (goods != null && !goods.isEmpty() && !entry.getKey().equals(COMMON_GOODS_STR)) {//常用商品不显示数量角标
                    countView.setText(String.valueOf(goods.size()));
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setText(String.valueOf(0));
                    countView.setVisibility(View.INVISIBLE);
                }
            } else {
                countView.setText(String.valueOf(0));
                countView.setVisibility(View.INVISIBLE);
            }
        }
        // 底部的提交文案：
        b_submit.setText(getString(R.string.action_next) + "(" + this.distinctGoodsListMap.size() + ")");
        notifyGoodsDataSetChanged();
    }

    @Override
    public void onIViewClick(View view, Object... param) {
        // param[0] is the row position; out-of-range positions and null rows are ignored. The cart
        // button sends the goods' entered result list when typeInput is 1, and otherwise the goods
        // alone.
        if (mGoods != null && mGoods.size() > (int) param[0]) {
            Goods goods = mGoods.get((int) param[0]);
            if (null == goods) {
                return;
            }
            // 添加到购物车
            if (view.getId() == R.id.lay_select_car) {
                // 重新构造商品 处理多级单位
                List<Goods> goodsList = new ArrayList<>();
                if (null != goods.getTypeInput() && goods.getTypeInput() == 1) {
                    goodsList.addAll(goods.getResultGoodsList());
                } else {
                    goodsList.add(goods);
                }
                startNewActivityByCar(goodsList, goods);

                // 埋点
                EventTrackHelper.trackAddGoods(billType, getCategorySelected(), "购物车");
            }
        }
    }

    @Override
    @OnClick({R.id.navbar_back_btn, R.id.layout_dinghuo, R.id.layout_search, R.id.layout_zeng, R.id.b_submit})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_dinghuo:// 点击切换到订货单页面
                // Push bills may not switch to fragment 1; a toast explains and nothing else
                // changes.
                if (mActivity.getBillType() == Constants.BillType.PUSH.getValue()) {
                    showToast("推单暂不支持此功能");
                    return;
                }
                mActivity.changeFragment(1);
                break;
            case R.id.layout_zeng:// 点击切换到赠品页面
                mActivity.changeFragment(2);
                break;
            case R.id.navbar_back_btn:// 点击返回单据界面
                mActivity.onBackPressed();
                break;
            case R.id.b_submit:// 底部的确认按钮
                startNewActivityBySubmit(distinctGoodsListMap);
                EventTrackHelper.trackBillClick("商品_分类添加", billType);
                break;
            case R.id.layout_search:// 右上角搜索按钮点击事件
                showSearchGoodsDailog(distinctGoodsListMap);
                break;
            default:
                break;
        }
    }

    /**
     * Packs the bill context into a Bundle published through DataValue.mSearchGoodArguments, not
     * set as fragment arguments. It carries shallow clones of the hot list and the selection map,
     * so adding or removing entries in the dialog leaves these collections as they are. A dialog
     * already in the fragment manager under the tag is reused and added only if it is not yet
     * added. A null map, as on a search-first launch, sends no SERIAL_OBJ.
     */
    private void showSearchGoodsDailog(
            HashMap<String, Goods> distinctGoodsListMap) {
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
            bundle.putSerializable("SERIAL_OBJ2",
                    (Serializable) mHotListGoods.clone());
        }
        if (distinctGoodsListMap != null) {
            bundle.putSerializable("SERIAL_OBJ",
                    (Serializable) distinctGoodsListMap.clone());
        }
        DataValue.mSearchGoodArguments = bundle;
        FragmentManager manager = mActivity.getSupportFragmentManager();
        searchGoodsSelectDialog = (SearchGoodsSelectNewDialog) manager
                .findFragmentByTag("search_goods_new_dialog");
        if (searchGoodsSelectDialog == null) {
            searchGoodsSelectDialog = new SearchGoodsSelectNewDialog();
        }
        searchGoodsSelectDialog.setOnSearchDailogClickListener(new SearchGoodsSelectNewDialog.OnSearchDailogDisposeistener() {

            @Override
            public void onSearchDispose(int position, Object... o) {
                // Dialog codes: 0 toggles typeSelect here before recounting, 1 submits the
                // dialog's map, 2 opens the cart for a list and one goods, 3 requests price and
                // stock for a list, 4 closes, and 5 and 6 switch to fragments 2 and 1.
                switch (position) {
                    case 0:
                        // 切换商品的选中状态
                        Goods selectGood = (Goods) o[0];
                        selectGood.setSortTimestamp(System.currentTimeMillis());
                        if (null != selectGood.getTypeSelect() && selectGood.getTypeSelect() == 1) {
                            selectGood.setTypeSelect(0);
                        } else {
                            selectGood.setTypeSelect(1);
                        }
                        calculateCatalogSelect(selectGood);
                        break;
                    case 1:
                        // 提交搜索中选中的商品
                        startNewActivityBySubmit((Map<String, Goods>) o[0]);
                        break;
                    case 2:
                        // 查看自己选中的商品
                        startNewActivityByCar((List<Goods>) o[0], (Goods) o[1]);
                        break;
                    case 3:
                        startSearchGoodsPriceAndStock((List<Goods>) o[0], null);
                        break;
                    case 4:
                        // 关闭
                        if (isLaunchSearchTop) {
                            mActivity.onBackPressed();
                        } else {
                            if (searchGoodsSelectDialog != null) {
                                searchGoodsSelectDialog
                                        .dismissAllowingStateLoss();
                            }
                        }
                        break;
                    case 5:
                        // 跳转到赠品页面
                        mActivity.changeFragment(2);
                        break;
                    case 6:
                        // 点击切换到订货单页面
                        mActivity.changeFragment(1);
                        break;
                }
            }
        });
        // commitAllowingStateLoss lets the add go through even after the state has been saved; any
        // exception from the transaction is only printed.
        FragmentTransaction mFragmentTransaction = null;
        try {
            mFragmentTransaction = manager.beginTransaction();
            if (!searchGoodsSelectDialog.isAdded()) {
                mFragmentTransaction.add(searchGoodsSelectDialog,
                        "search_goods_new_dialog");
            }
            mFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-select recounts against the visible list mGoods. Multi-select passes true, where the
     * other recount calls in this class pass false.
     */
    private void calculateCatalogSelect(Goods selectGood) {
        if (!is_multiple_select_good) {
            mPresenter.calculateCatalogSelectSingle(mGoods, selectGood, catalogGoodsListMap);
        } else {
            mPresenter.calculateCatalogSelectCount(true, selectGood, catalogGoodsListMap);
        }
    }

    @Override
    public void onDestroyView() {
        // The list and maps are emptied before the views go. mGoods is cleared in place because
        // the adapter holds the same list.
        mGoods.clear();
        mHotListGoods.clear();
        catalogGoodsListMap.clear();
        catalogViewMap.clear();
        distinctGoodsListMap.clear();
        super.onDestroyView();
    }


    /**
     * Refreshes the goods from the database through the presenter and shows a tip if none remain.
     * AddGoodsNewActivity receives the goods through static DataValue fields: GOODS_LIST holds a
     * deep copy, and GOODS_MAP holds only the tapped goods, cloned under its id string. The result
     * returns to onActivityResult under GOODS_SINGLE_OPENADD_REQUESTCODE.
     */
    private void startNewActivityByCar(List<Goods> goodsList, Goods selectGood) {
        goodsList = mPresenter.syncDBGoods(goodsList);
        if (goodsList == null || goodsList.isEmpty()) {
            showTips("请选择商品");
            return;
        }
        selectGood.setSortTimestamp(System.currentTimeMillis());
        // The duplicate warning runs on its own deep copy, so it does not touch the list sent on.
        checkGoodsHasAdded(Utils.deepCopy(goodsList));

        Intent intent = new Intent(mContext, AddGoodsNewActivity.class);
        intent.putExtra("OPEN_ADDGOODS_TYPE", "OPEN_ADDGOODS_FROM_click_one");
        intent.putExtra("CURENT_PRICE_TYPE", priceType);
        intent.putExtra("billType", billType);
        intent.putExtra("intentType", intentType);
        intent.putExtra("CURENT_ORDERBILL_ID", orderBillId);
        intent.putExtra("CURENT_CUSTOMER_ID", customerId);
        intent.putExtra("curent_wroehose_id", warehouseId);
        intent.putExtra("CURENT_SUPPLIER_ID", supplierId);
        intent.putExtra("isNeedShowDateSource", isNeedShowDateSource);
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
            HashMap<String, Goods> tmpMap = new HashMap<>();
            tmpMap.put(selectGood.getId().toString(),
                    selectGood.deepClone());
            DataValue.GOODS_MAP = tmpMap;

            startActivityForResult(intent, Constants.GOODS_SINGLE_OPENADD_REQUESTCODE);
            getActivity().overridePendingTransition(R.anim.enter_from_bottom, R.anim.anim_place_holder);
        }
    }


    /**
     * Flattens the selection: each entry contributes its result list, or itself when it has none,
     * and count tallies the entries that had a result list. If all have one, for example three of
     * three, the flattened list sorted by pick time goes back through DataValue.submitGoods and
     * the activity closes. With two of three, the bill type decides the next step. A null or empty
     * map only shows a tip.
     */
    private void startNewActivityBySubmit(Map<String, Goods> hashMap) {
        if (hashMap != null && !hashMap.isEmpty()) {
            List<Goods> goodsResult = new ArrayList<Goods>();
            int count = 0;
            for (Map.Entry<String, Goods> m : hashMap.entrySet()) {
                List<Goods> goodsList = m.getValue().getResultGoodsList();
                if (null == goodsList || goodsList.isEmpty()) {
                    goodsList = new ArrayList<>();
                    goodsList.add(m.getValue());

                } else {
                    count++;
                }
                goodsResult.addAll(goodsList);
            }
            // 所有选中的记录返回都含有拆分商品
            if (count == hashMap.size()) {
                // 按照选中商品的顺序 排序
                Collections.sort(goodsResult, new Comparator<Goods>() {

                    @Override
                    public int compare(Goods lhs, Goods rhs) {
                        // Entries without a sort timestamp compare as equal; the rest sort from
                        // the earliest tap to the latest.
                        if (lhs.getSortTimestamp() == null
                                || rhs.getSortTimestamp() == null) {
                            return 0;
                        }
                        return Long.compare(lhs.getSortTimestamp(), rhs
                                .getSortTimestamp());
                    }
                });
                DataValue.submitGoods = goodsResult;
                mActivity.finish();
                return;
            }


            // Sale, return and push bills warn about goods already on the bill, send the tick
            // report, refresh the goods from the database, and then open AddGoodsNewActivity in
            // multi mode. DataValue carries deep copies of both the list and the whole selection
            // map.
            if (billType == NORMAL.getValue() || billType == ORDER.getValue() || billType == REJECTED.getValue()
                    || billType == REJECTED_ORDER.getValue() || billType == PUSH.getValue()) {
                checkGoodsHasAdded(Utils.deepCopy(goodsResult));
                selectGoodsTracking();
                goodsResult = mPresenter.syncDBGoods(goodsResult);
                if (goodsResult == null || goodsResult.isEmpty()) {
                    showTips("请选择商品");
                    return;
                }
                Intent intent = new Intent(mContext, AddGoodsNewActivity.class);
                intent.putExtra("OPEN_ADDGOODS_TYPE", "OPEN_ADDGOODS_FROM_MULIT");
                intent.putExtra("CURENT_PRICE_TYPE", priceType);
                intent.putExtra("billType", billType);
                intent.putExtra("intentType", intentType);
                intent.putExtra("CURENT_ORDERBILL_ID", orderBillId);
                intent.putExtra("CURENT_CUSTOMER_ID", customerId);
                intent.putExtra("curent_wroehose_id", warehouseId);
                intent.putExtra("CURENT_SUPPLIER_ID", supplierId);
                intent.putExtra("isNeedShowDateSource", isNeedShowDateSource);
                DataValue.GOODS_LIST = Utils.deepCopy(goodsResult);
                if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
                    DataValue.GOODS_MAP = Utils.deepCopy(hashMap);

                    startActivityForResult(intent, Constants.GOODS_SINGLE_OPENADD_REQUESTCODE);
                    getActivity().overridePendingTransition(R.anim.enter_from_bottom, R.anim.anim_place_holder);
                }
            } else if (billType == INVENTORY.getValue()) {
                // 盘点单,进入盘点明细页面
                Collections.sort(goodsResult, new Comparator<Goods>() {

                    @Override
                    public int compare(Goods lhs, Goods rhs) {
                        if (lhs.getSortTimestamp() == null || rhs.getSortTimestamp() == null) {
                            return 0;
                        }
                        return Long.compare(lhs.getSortTimestamp(), rhs.getSortTimestamp());
                    }
                });
                // Inventory bills pass the sorted list as JSON in DataValue.jsonString and take
                // the already-added details and the stock check bill from the host intent. A null
                // intent from the detail-screen factory ends with an error toast.
                DataValue.jsonString = gson.toJson(goodsResult);
                Intent intent = mContext.getIntent();
                ArrayList listAddedDetails = null;
                StockCheckBill stockCheckBill = null;
                if (intent != null) {
                    listAddedDetails = (ArrayList) intent.getSerializableExtra("KEY_ADDED_DETAIL_LIST");
                    stockCheckBill = (StockCheckBill) intent.getSerializableExtra("KEY_STOCK_CHECK_BILL");
                }
                Intent intentNew = ModifyInventoryDetailActivity.getIntent(mContext, null, warehouseId, listAddedDetails, stockCheckBill);
                if (intentNew == null) {
                    showToast(R.string.msg_salebill_error2);
                    return;
                }
                startActivityForResult(intentNew, SelectGoodsActivity.REQUEST_MODIFY_INVENTORY_CODE);

            } else {
                // Other bill types return the selected entries themselves, not their result lists,
                // as JSON under json with GOODS_RESULTCODE.
                Intent intent = mActivity.getIntent();
                List<Goods> selectGoods = new ArrayList<>();
                Set<Map.Entry<String, Goods>> entrys = hashMap.entrySet();
                for (Map.Entry<String, Goods> entry : entrys) {
                    selectGoods.add(entry.getValue());
                }
                String json = gson.toJson(selectGoods);
                intent.putExtra("json", json);
                mActivity.setResult(Constants.GOODS_RESULTCODE, intent);
                mActivity.finish();
            }
        } else {
            showTips("请选择商品");// 需选择商品
        }
    }


    /**
     * Posts a check to the UI thread that asks SaleBillService whether each goods id is already in
     * listSaleBillDetails from the intent, then toasts the names found. It does nothing without
     * bill details or goods.
     */
    private void checkGoodsHasAdded(final List<Goods> goodsList) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) return;
                if (goodsList == null || goodsList.isEmpty()) return;
                StringBuilder sb = new StringBuilder();
                sb.append("商品名为：");
                for (Goods goods : goodsList) {
                    if (SaleBillService.getInstance().isDuplicatedGood(goods.getId(), listSaleBillDetails)) {
                        sb.append(goods.getName());
                        sb.append(" ");
                    }
                }
                sb.append("已添加过");
                // 没有重复添加
                if (sb.length() == 9) {
                    return;
                }
                showToast(sb.toString());
            }
        });
    }

    /**
     * Resets every row in catalogViewMap to the navigation background and normal weight, finding
     * each row under the given container by its typeChain tag.
     */
    private void clearLLBranchBackgroudColor(LinearLayout ll_branch) {
        for (Map.Entry<String, LinearLayout> entry : catalogViewMap.entrySet()) {
            Object key = entry.getKey();
            ll_branch.findViewWithTag(key).findViewById(R.id.ll_branch_item).setBackgroundColor(ContextCompat.getColor(mContext, R.color.select_goods_navigation_bar_bg_color));
            TextView tv_branch_title = (TextView) ll_branch.findViewWithTag(key).findViewById(R.id.tv_branch);              // 分类名称
            if (tv_branch_title != null) {
                tv_branch_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * Click handler shared by all category rows. It clears every highlight, makes the row's node
     * current and loads its first page. It then flips the fold state kept in the
     * BRANCH_NODE_STATUS tag; a missing tag counts as folded, so the first click unfolds. Finally
     * the row turns white and bold, and its neighbours in catalogViewMap get their edge
     * backgrounds.
     */
    protected class Branch_fold_unfold_OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clearLLBranchBackgroudColor(ll_branch);
            currSelectTreeNode = (TreeNode) v.getTag(R.id.BRANCH_NODE);
            currentCategoryName = currSelectTreeNode.getText();
            LinearLayout b = (LinearLayout) v.findViewById(R.id.ll_subBranch);
            ImageView iv_brach = (ImageView) v.findViewById(R.id.iv_branch);
            boolean bAlreadyUnFold = v.getTag(R.id.BRANCH_NODE_STATUS) == null ? false
                    : (Boolean) v.getTag(R.id.BRANCH_NODE_STATUS);
            loadGoodsListByCatalog(false, 1);
            List<TreeNode> subList = currSelectTreeNode.getChildren();
            if (subList != null && !subList.isEmpty()) {
                if (!bAlreadyUnFold) {
                    iv_brach.setImageResource(R.drawable.icon_navi_arrow_down);
                    b.setVisibility(View.VISIBLE);
                } else {
                    b.setVisibility(View.GONE);
                    iv_brach.setImageResource(R.drawable.icon_navi_arrow);
                }
            }
            // The flag flips for leaf rows too, though only rows with children change visibility.
            v.setTag(R.id.BRANCH_NODE_STATUS, !bAlreadyUnFold);
            TextView tv_branch_title = (TextView) v.findViewById(R.id.tv_branch);              // 分类名称
            if (tv_branch_title != null) {
                tv_branch_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            v.findViewById(R.id.ll_branch_item).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            updatePreAndNextCatalogViewBg((String) v.getTag());
        }

    }


    /**
     * Handles three returns: goods deleted in the add-goods screen, goods submitted from it, and a
     * finished inventory detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != data && Constants.GOODS_SINGLE_OPENADD_REQUESTCODE == requestCode && Constants.GOODS_DELETE_RESULTCODE == resultCode) {
            // 从购物车列表页面返回，有可能删除掉部分商品
            List<String> needDeleteGoodsIds = (List<String>) data.getSerializableExtra("needDeleteGoodsIds");

            if (null == needDeleteGoodsIds || needDeleteGoodsIds.isEmpty()) {
                return;
            }
            // Deleted goods lose their entered state and lists. Those still ticked are written
            // back into distinctGoodsListMap so the stored entry drops the old list, and an open
            // search dialog gets the ids too.
            for (Goods goods : mGoods) {
                // 处理需要取消勾选的Goods
                if (needDeleteGoodsIds.contains(goods.getId().toString())) {
                    goods.setTypeInput(null);
                    goods.setResultGoodsList(null);

                    // 更新下已选择商品
                    if (null != goods.getTypeSelect() && goods.getTypeSelect() == 1) {
                        distinctGoodsListMap.put(goods.getId().toString(), goods);
                    }
                }
            }

            if (null != searchGoodsSelectDialog && searchGoodsSelectDialog.isVisible()) {
                searchGoodsSelectDialog.resetInitAdapterFromUpPage(needDeleteGoodsIds);
            }

            catalogGoodAdapter.notifyDataSetChanged();
        }


        if (Constants.GOODS_SINGLE_OPENADD_REQUESTCODE == requestCode && Constants.GOODS_SUBMIT_RESULTCODE == resultCode) {
            // A submit result without data closes the host activity.
            if (data == null) {
                mContext.finish();
                return;
            }
            List<Goods> goodsList = (List<Goods>) data.getSerializableExtra("SERIAL_OBJ");

            // 深拷贝
            List<Goods> tempGoodsList = Utils.deepCopy(goodsList);

            // Every returned goods gets the same deep-copied list as its result list and is marked
            // entered and selected. Only the first is stored in distinctGoodsListMap, under its
            // own id, so two returned entries give one map entry whose result list holds both.
            if (null != goodsList && !goodsList.isEmpty()) {
                String id = goodsList.get(0).getId().toString();
                for (Goods goods : goodsList) {
                    goods.setResultGoodsList(tempGoodsList);
                    goods.setTypeInput(1);
                    // 进入制单页的商品自动勾选
                    goods.setTypeSelect(1);
                }

                /** 更新选择商品信息 */
                Goods selectGoods = goodsList.get(0);
                distinctGoodsListMap.put(id, selectGoods);
                mPresenter.calculateCatalogSelectCount(false, selectGoods, catalogGoodsListMap);

                if (null != searchGoodsSelectDialog && searchGoodsSelectDialog.isVisible()) {
                    searchGoodsSelectDialog.updateAdapterFromUpPage(goodsList);
                }
            }
            catalogGoodAdapter.notifyDataSetChanged();
        } else if (null != data && requestCode == SelectGoodsActivity.REQUEST_MODIFY_INVENTORY_CODE && resultCode == Activity.RESULT_OK) {
            // 从盘点明细页面返回时，关闭自己的页面
            mContext.setResult(Constants.GOODS_RESULTCODE, data);
            mContext.finish();
        }
    }

    /**
     * bool marks a load-more: false resets mPage to 1 before page pno is loaded. The common node
     * ignores both and loads the hot list for the customer, warehouse and bill. Other categories
     * need a current node with extra data and query by its typeChain.
     */
    private void loadGoodsListByCatalog(boolean bool, int pno) {
        if (isCommonTreeNode()) {//常用商品只加载一页，bool不起作用
            mPresenter.loadHotGoodsList(billType, customerId, warehouseId, orderBillId);//加载常用商品
        } else {
            //加载具体分类的商品
            if (null == currSelectTreeNode || currSelectTreeNode.getExtra() == null) {
                return;
            }
            if (!bool) {
                mPage = 1;
            }

            String typeChain = currSelectTreeNode.getExtra().get("typeChain");
            if (billType == UPLOAD_GOODS.getValue()) {//上传商品仅获取商品列表，按订货单类型加载
                // Every warehouse, customer and price argument is sent as null here.
                mPresenter.loadGoodsListByBillTypeAndCatelog(bool, Constants.BillType.ORDER.getValue(), typeChain, pno, null, null, null, null, null, orderBillId, mLoadServiceGoods);
            } else {
                mPresenter.loadGoodsListByBillTypeAndCatelog(bool, billType, typeChain, pno, warehouseId, outWarehouseId, customerId, priceType, null, orderBillId, mLoadServiceGoods);
            }

        }
    }

    /**
     * 是否选中是常用商品节点
     *
     * @return
     */
    private boolean isCommonTreeNode() {
        // Matching is by label text, so any node named 常用商品 counts as the common node.
        return currSelectTreeNode != null && currSelectTreeNode.getText().equals("常用商品");
    }

    @Override
    public void showTips(String text) {
        Toaster.showNoticeToast(mContext, text);
    }

    @Override
    public void showToast(int textRes) {
        Toaster.showNoticeToast(mContext, Toast.LENGTH_SHORT,
                getString(textRes));
    }

    @Override
    public void showToast(String msg) {
        Toaster.showNoticeToast(mContext, Toast.LENGTH_SHORT, msg);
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
     * Contract callbacks this screen does not act on.
     */
    @Override
    public void startNewActivity(int position, Object objectVal) {

    }

    @Override
    public void startNewActivityForResult(Object objectVal) {

    }

    /**
     * Gives the rows just before and after the given typeChain, in catalogViewMap order, their
     * edge backgrounds. With five rows and the key at index 2, rows 1 and 3 change; at index 0
     * only row 1 changes, and at the last index only the row before it. An unknown key is treated
     * as index 0, and a single row changes nothing.
     */
    private void updatePreAndNextCatalogViewBg(String typeChain) {
        if (StringUtils.isEmpty(typeChain)) {
            return;
        }
        ArrayList<Map.Entry<String, LinearLayout>> entryList = new ArrayList(catalogViewMap.entrySet());
        if (entryList.isEmpty()) {
            return;
        }
        int length = entryList.size();
        int key_index = 0;//key在数组中的下标
        for (int i = 0; i < length; i++) {//catalogViewMap按从上往下的顺序存放
            if (typeChain.equals(entryList.get(i).getKey())) {
                key_index = i;
                break;
            }
        }

        //根据key所在的下标获取其前一个及下一个的View
        LinearLayout nextView = null;
        LinearLayout previousView = null;
        if (key_index == 0) {//如果key在第一个，没有前一个
            ++key_index;
            if (key_index <= (length - 1)) {//有可能不只一个分类
                nextView = entryList.get(key_index).getValue();
            }
        } else if (key_index == (length - 1)) {//如果key在最后一个，就不用管下面一个了
            --key_index;
            if (key_index >= 0) {
                previousView = entryList.get(key_index).getValue();
            }
        } else {//如果在中间
            previousView = entryList.get(key_index - 1).getValue();
            nextView = entryList.get(key_index + 1).getValue();
        }

        if (previousView != null) {
            LinearLayout previousItem = (LinearLayout) previousView.findViewById(R.id.ll_branch_item);
            if (previousItem != null) {
                previousItem.setBackgroundResource(R.drawable.bg_catalog_goods_pre_selected);
            }
        }
        if (nextView != null) {
            LinearLayout nextItem = (LinearLayout) nextView.findViewById(R.id.ll_branch_item);
            if (nextItem != null) {
                nextItem.setBackgroundResource(R.drawable.bg_catalog_goods_next_selected);
            }
        }
    }

    @Override
    public void updateSpecialPriceInfo(JSONObject json) {
        //不需要 跳过
    }

    /**
     * Tick records keyed by goods id, added and removed as list rows are tapped, and emptied each
     * time selectGoodsTracking reports them.
     */
    private Map<Long, GoodsEntry> selectItems = new HashMap<>();

    /**
     * One ticked goods: its id, whether the common category was showing when it was ticked, and
     * its row position.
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

    /**
     * Sends one event holding every recorded tick as a JSON array of objects such as
     * {"goods_id":7,"goods_common":1,"goods_rank":3}, plus the bill type and the page's open and
     * current times. It then logs the event and empties selectItems. Nothing is sent when no ticks
     * are recorded.
     */
    private void selectGoodsTracking() {
        if (selectItems == null || selectItems.isEmpty()) {
            return;
        }
        JsonArray jsonArray = new JsonArray();
        for (Map.Entry<Long, GoodsEntry> entry : selectItems.entrySet()) {
            GoodsEntry goodsEntry = entry.getValue();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("goods_id", goodsEntry.goodsId);
            jsonObject.addProperty("goods_common", goodsEntry.isCommon ? 1 : 0);
            jsonObject.addProperty("goods_rank", goodsEntry.position);
            jsonArray.add(jsonObject);
        }
        Map<String, String> extraMap = new HashMap<>();
        extraMap.put("bill_type", Constants.getType(billType));
        extraMap.put("goods_list", jsonArray.toString());
        extraMap.put("start_time", pageStartTime);
        extraMap.put("end_time", Utils.getDateTime());
        AppCommonManager.getEventLogInterface().addNormalEvent("商品列表页_添加商品", extraMap);
        Log.i("[EventTracking]商品列表页_添加商品:" + new JSONObject(extraMap).toString());
        selectItems.clear();
    }

    @Override
    public String getUMEventPageName() {
        return "选择商品";
    }

    /**
     * Tracking label for the kind of category showing: 常用 for the common node, 分类 otherwise.
     */
    private String getCategorySelected() {
        return isCommonTreeNode() ? "常用" : "分类";
    }
}
