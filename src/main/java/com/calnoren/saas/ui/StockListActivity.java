/*
 * Shows a paged stock list fetched from the server, filtered by a query text, an optional
 * warehouse and two persisted menu switches, and can send the same query unpaged to printing.
 * Every list load builds sorted request parameters in initPrams and goes through
 * queryDataFromServer. Its response callback parses rows into StockRow and StockGrid objects,
 * merges rows of the same typeId into the shared dataList and fills the bottom totals. Page state
 * is driven by initData, the swipe refresh, the list's scroll-end callback and the menu toggles,
 * while isLoadingMore keeps scroll-end from stacking requests. The selected warehouse lives in the
 * tag of tvSelectWareHouse and is saved locally, so it can be restored once the warehouse list has
 * arrived.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.StockListAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.pojo.DateStockGrid;
import com.calnoren.saas.pojo.StockGrid;
import com.calnoren.saas.pojo.StockRow;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.ConsumerQueryDialog;
import com.calnoren.saas.service.StoreQueryService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.SwipyListView;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockListActivity extends BasePrintActivity implements SwipyRefreshLayout.OnRefreshListener,
        View.OnClickListener, SwipyListView.OnScrollEndInterface {

    private static final String TAG = "StockListActivity";
    /**
     * Sent as the rows parameter of each paged request; the print query leaves it out.
     */
    private static final int PAGESIZE = 15;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyrefreshlayout;
    @BindView(R.id.listView)
    SwipyListView listView;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.tv_total_count)
    TextView tvBottomTotalCount;
    @BindView(R.id.tv_can_use_stock)
    TextView tvBottomCanUseStock;
    @BindView(R.id.tv_total_amount)
    TextView tvBottomTotalAmount;
    @BindView(R.id.iv_searchButton)
    ImageView ivSearch;
    @BindView(R.id.tv_goodsquery)
    TextView tvSearch;
    @BindView(R.id.tv_selectwarehouse)
    TextView tvSelectWareHouse;
    @BindView(R.id.ll_selectwarehouse)
    LinearLayout llSelectWareHouse;
    /**
     * Page number of the list. A successful non-print response sets it from the request's page
     * parameter; initData and a top pull reset it to 1; a bottom pull increments it before asking.
     */
    private int page = 1;
    /**
     * True while a scroll-end load is in flight. onEnd sets it, and the response, failure and
     * onAfter paths all clear it, so a failed load lets the next scroll retry.
     */
    private boolean isLoadingMore = false;
    /**
     * Rows shown by the adapter. The code only clears and appends to this same list and then calls
     * notifyDataSetChanged, and getStockRowByTypeId searches it when merging new pages.
     */
    private List<StockRow> dataList;
    private StockListAdaptor adapter;
    /**
     * Taken from the company config in initDao. It controls the available-stock header, the bottom
     * available total and the label of the first menu item.
     */
    private boolean isShowAvailableStock = true;
    /**
     * Cached copies of the persisted menu switches; initPrams, getAllStockData and the menu
     * re-read them from shared preferences before use.
     */
    private boolean showEmptyStock = false;
    private boolean showUnUseStock = false;

    private TitlePopup menuPopup;
    /**
     * Print extras built after a successful print query and handed out by initCurrentObject.
     */
    private Intent mIntent;

    private WarehouseDao warehouseDao;
    private StoreQueryService storeService;
    private DaoSession daoSession;

    private ConsumerQueryDialog customDialog;
    /**
     * Edit field of the search dialog, read back by the dialog's confirm callback.
     */
    private EditText viewQueryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_stock_list_title));
        this.setContentView(R.layout.activity_stock_list);
        super.onCreate(savedInstanceState);
        // Binding must follow setContentView. initDao must run before initView, because initView
        // reads isShowAvailableStock and passes warehouseDao to the store service, which
        // getWarehourseListFromServer then uses.
        ButterKnife.bind(this);
        initDao();
        initView();
        getWarehourseListFromServer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu is rebuilt on every resume so its check icons match the persisted switches;
        // onPause dismisses it.
        initOverflowMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        destoryOverflowMenu();
    }

    /**
     * 初始化数据访问对象
     */
    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        warehouseDao = daoSession.getWarehouseDao();

        //是否显示可用库存
        isShowAvailableStock = AppCache.getInstance().getCompanyConfig().getUseReserveStock() == 1;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        this.setNavTitle(R.string.text_stock_list_title);

        this.backUp.setVisibility(View.VISIBLE);

        TextView tvCanUseStock = (TextView) findViewById(R.id.tv_header_can_use_stock);
        // Hides the available-stock column header unless the company config enables it, matching
        // the adapter flag set below.
        if (isShowAvailableStock) {
            tvCanUseStock.setVisibility(View.VISIBLE);
        } else {
            tvCanUseStock.setVisibility(View.GONE);
        }

        dataList = new ArrayList<StockRow>();
        adapter = new StockListAdaptor(this, dataList);
        adapter.setShowAvailableStock(isShowAvailableStock);
        listView.setAdapter(adapter);
        // Reaching the end of the list calls onEnd for the next page, and a swipe calls onRefresh.
        listView.setOnEnd(this);
        this.swipyrefreshlayout.setColorSchemeResources(R.color.color_00B6FF);
        this.swipyrefreshlayout.setOnRefreshListener(this);
        this.storeService = new StoreQueryService(this, warehouseDao);
        this.storeService.initSelectStoreDialog();
    }

    @OnClick(R.id.navbar_back_btn)
    public void goBack() {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 获取所有库存数据，用于打印
     */
    public void getAllStockData() {
        // Builds the same filters as initPrams but without page and rows, then runs
        // queryDataFromServer in print mode so the response goes to printing rather than to the
        // list. The query text may be null, and a TreeMap accepts a null value.
        Map<String, String> param = new TreeMap<String, String>();
        String queryText = this.tvSearch.getText() != null ? tvSearch.getText().toString() : null;
        if (tvSelectWareHouse.getTag() != null) {
            param.put("warehouseId", tvSelectWareHouse.getTag().toString());
        }
        param.put("queryText", queryText);

        //控制零库存
        showEmptyStock = getShowEmptyStockStatus();
        // Zero-stock items are excluded with stockType NonZero unless the persisted switch allows
        // them; goodState 0 is added in the same way when unusable stock is hidden.
        if (!showEmptyStock) {
            param.put("stockType", "NonZero");
        }

        //控制不可用库存
        showUnUseStock = getShowUnUseStockStatus();
        if (!showUnUseStock) {
            param.put("goodState", "0");
        }

        this.queryDataFromServer(false, param, true);
    }

    /**
     * 从服务器获取数据初始化显示页面
     */
    private void initData() {
        // Clearing the rows first matters because the response merges new rows into dataList by
        // typeId, so rows left over from an earlier filter would absorb the new grids.
        this.dataList.clear();
        this.adapter.notifyDataSetChanged();
        this.page = 1;
        // isFromPull is false here, so a progress dialog is shown instead of the refresh spinner.
        this.queryDataFromServer(false, this.initPrams(this.page), false);
    }

    /**
     * 从服务器获取库存信息
     *
     * @param isFromPull 是否来自下拉刷新按钮
     * @param p          查询参数
     * @param isPrint    是否打印
     */
    private void queryDataFromServer(final boolean isFromPull, Map<String, String> p, final boolean isPrint) {
        // isFromPull decides whether a progress dialog is shown, since pulls and scroll-end use
        // the refresh spinner instead. isPrint switches the response between appending to the list
        // and starting a print.
        HttpUtils.post(Api.ACTION.GETINFOSTOCKLIST, p, new AbstractResult(this) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                if (!isFromPull) {
                    StockListActivity.this.showProgressDialog();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
                // Clearing the flag on failure lets onEnd try again.
                isLoadingMore = false;
            }

            @Override
            public void onAfter() {
                isLoadingMore = false;
                if (!isFromPull) {
                    StockListActivity.this.dismissProgressDialog();
                }
            }

            @Override
            public void onResponse(ResultRsp result) {
                // A false result shows the server's info text as a toast, or a generic failure
                // message when the info is null or empty, and leaves the list unchanged.
                if (!result.isResult()) {
                    if (result.getInfo() == null || result.getInfo().equals("")) {
                        StockListActivity.this.showToast(R.string.msg_result_failed);
                    } else {
                        StockListActivity.this.showToast(result.getInfo());
                    }
                } else {
                    try {
                        // 解析返回的json格式的数据
                        JSONObject retData = (JSONObject) result.getRetData();
                        // Any exception while parsing, such as a missing showProductionDate or
                        // productionDateStock key, jumps to the catch below, which only logs. Rows
                        // parsed so far are then not added, though grids already merged into
                        // existing rows stay.
                        if (retData != null) {
                            //总库存成本额
                            double totalCostAmount = JsonUtils.getDouble(retData, "totalCostAmount", 0d);
                            showBottomTotalAmount(totalCostAmount);
                            //底部合计总库存
                            String totalQuantityName = JsonUtils.getString(retData, "totalQuantityName", "");
                            tvBottomTotalCount.setText(totalQuantityName);
                            StringUtils.divideUnitLine(tvBottomTotalCount);
                            //底部合计可用库存
                            String totalAvailableQuantityName = JsonUtils.getString(retData, "totalAvailableQuantityName", "");
                            if (isShowAvailableStock) {
                                tvBottomCanUseStock.setVisibility(View.VISIBLE);
                                tvBottomCanUseStock.setText(totalAvailableQuantityName);
                                StringUtils.divideUnitLine(tvBottomCanUseStock);
                            } else {
                                tvBottomCanUseStock.setVisibility(View.GONE);
                            }

                            // The production-date flag is read as text for the adapter and, in
                            // print mode, read again as a boolean for the print extras.
                            String showProductionDate = retData.get("showProductionDate").toString();
                            JSONArray satA = retData.getJSONArray("rows");
                            List<StockRow> dataSource = new ArrayList<>();
                            if (satA != null && satA.length() > 0) {
                                for (int i = 0; i < satA.length(); i++) {
                                    JSONObject jo = (JSONObject) satA.get(i);
                                    JSONArray stockArr = jo.getJSONArray("stockGrids");
                                    StockRow stockRow = parseStockRow(jo);
                                    List<StockGrid> stockGrids = parseStockGrids(stockArr);
                                    //非打印时合并同类别的库存行
                                    if (!isPrint) {
                                        // Merging looks only in dataList, which holds earlier
                                        // pages. For example, if page 1 ended with typeId 7
                                        // holding 2 grids and page 2 starts with typeId 7 holding
                                        // 3, the existing row ends with 5 grids and no second row
                                        // is added.
                                        StockRow srow = getStockRowByTypeId(stockRow.getTypeId(), dataList);
                                        //如果类别已存在,追加库存明细
                                        if (srow != null) {
                                            srow.getStockGrids().addAll(stockGrids);
                                        } else {
                                            stockRow.setStockGrids(stockGrids);
                                            dataSource.add(stockRow);
                                        }
                                    } else {
                                        // In print mode each server row stays separate with its
                                        // own grids.
                                        stockRow.setStockGrids(stockGrids);
                                        dataSource.add(stockRow);
                                    }
                                }
                                // List rows are appended only after the loop, so dataList gains no
                                // new rows until the whole page has parsed.
                                if (!isPrint) {
                                    dataList.addAll(dataSource);
                                    adapter.notifyDataSetChanged();
                                } else if (!dataSource.isEmpty()) {
                                    // Print rows go through the shared DataValue field and the
                                    // extras through mIntent, which initCurrentObject returns; an
                                    // empty print result starts no print.
                                    DataValue.stockGridListForPrint = dataSource;

                                    mIntent = new Intent();
                                    mIntent.putExtra("showProductionDate", retData.getBoolean("showProductionDate"));
                                    mIntent.putExtra("queryText", tvSearch.getText().toString());
                                    // A null warehouse tag means no warehouse filter was sent, so
                                    // the print carries the all-stock label.
                                    if (tvSelectWareHouse.getTag() == null) {
                                        mIntent.putExtra("warehouseName", getString(R.string.text_all_stock));
                                    } else {
                                        mIntent.putExtra("warehouseName", tvSelectWareHouse.getText().toString());
                                    }
                                    mIntent.putExtra("billType", 112);
                                    // The same bill type is set both in the extras and in the
                                    // inherited billType field before startPrint runs.
                                    billType = 112;
                                    startPrint();
                                }
                            }
                            if (!isPrint) {
                                // The page counter is set here, after a successful list response,
                                // from the page that was actually requested. For example, onEnd on
                                // page 2 asks for 3, and page becomes 3 only when the reply
                                // arrives.
                                page = Integer.parseInt(p.get("page"));
                                adapter.setShowProductionDate(showProductionDate);
                                swipyrefreshlayout.setRefreshing(false);
                            }
                        } else {
                            // With no retData, the bottom totals are cleared and the cost line
                            // shows a zero amount.
                            showBottomTotalAmount(0d);
                            tvBottomCanUseStock.setText("");
                            tvBottomTotalCount.setText("");
                        }
                        if (!isPrint) {
                            adapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "error = " + e.getMessage());
                    }
                }
                // The dialog, spinner and loading flag are reset for every response, successful or
                // not.
                if (!isFromPull) {
                    StockListActivity.this.dismissProgressDialog();
                }
                swipyrefreshlayout.setRefreshing(false);
                isLoadingMore = false;
            }
        });
    }

    /**
     * Shows the total cost only when getBasepurchaseright() is 1; otherwise the line is hidden and
     * its text is set to a zero amount.
     */
    private void showBottomTotalAmount(double totalCostAmount) {

        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 1) {
            tvBottomTotalAmount.setVisibility(View.VISIBLE);
            tvBottomTotalAmount.setText(getString(R.string.text_stock_costamount,
                    NumberUtils.formatMin2WithSeparator(totalCostAmount)));
        } else {
            tvBottomTotalAmount.setVisibility(View.GONE);
            tvBottomTotalAmount.setText(getString(R.string.text_stock_costamount, "0.00"));
        }
    }

    /**
     * Returns the print extras built by the last successful print query, or null before any.
     */
    @Override
    protected Object initCurrentObject() {
        return this.mIntent;
    }

    /**
     * 获取库存记录对象（如存在）
     *
     * @param typeId        货品ID
     * @param stockRowPools 库存行对象池
     */
    private StockRow getStockRowByTypeId(String typeId, List<StockRow> stockRowPools) {
        // A linear search that returns the first row whose typeId equals the given one, or null
        // for a null or empty pool or no match. The typeIds come from parseStockRow, which never
        // leaves them null.
        if (stockRowPools == null || stockRowPools.isEmpty()) {
            return null;
        }
        for (StockRow stockRow : stockRowPools) {
            if (stockRow.getTypeId().equals(typeId)) {
                return stockRow;
            }
        }
        return null;


    }

    /**
     * 从json对象解析StockRow对象
     */
    private StockRow parseStockRow(JSONObject jo) {
        // Missing fields fall back to empty strings and a zero cost so a sparse row still parses;
        // the caller attaches the stock grids.
        String typeId = JsonUtils.getString(jo, "typeId", "");

        String typeName = JsonUtils.getString(jo, "typeName", "");

        String typeQuantityName = JsonUtils.getString(jo, "typeQuantityName", "");

        String typeAvailableQuantityName = JsonUtils.getString(jo, "typeAvailableQuantityName", "");

        Double typeCostAmount = JsonUtils.getDouble(jo, "typeCostAmount", 0d);

        StockRow stockRow = new StockRow();
        stockRow.setTypeId(typeId);
        stockRow.setTypeName(typeName);
        stockRow.setTypeQuantityName(typeQuantityName);
        stockRow.setTypeAvailableQuantityName(typeAvailableQuantityName);
        stockRow.setTypeCostAmount(typeCostAmount);

        return stockRow;
    }

    /**
     * 从json队列解析StockGrid队列
     */
    private List<StockGrid> parseStockGrids(JSONArray jsonArray) throws Exception {

        List<StockGrid> stockGrids = new ArrayList<>();

        // Each element must be a JSON object; anything else throws, and the caller's catch then
        // drops the rest of the response.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = (JSONObject) jsonArray.get(i);
            StockGrid stockGrid = parseStockGrid(jo);
            stockGrids.add(stockGrid);
        }

        return stockGrids;
    }

    /**
     * 从json对象解析StockGrid对象
     */
    private StockGrid parseStockGrid(JSONObject jo) throws Exception {

        String name = JsonUtils.getString(jo, "name", "");

        double quantity = JsonUtils.getDouble(jo, "quantity", 0d);

        String quantityName = JsonUtils.getString(jo, "quantityName", "");

        String availableQuantityName = JsonUtils.getString(jo, "availableQuantityName", "");

        long typeId = JsonUtils.getLong(jo, "typeId", 0L);

        // Unlike the fields above, costAmount and baseCostPrice are read without an explicit
        // default.
        Double costAmount = JsonUtils.getDouble(jo, "costAmount");

        Double baseCostPrice = JsonUtils.getDouble(jo, "baseCostPrice");

        StockGrid stockGrid = new StockGrid();
        stockGrid.setName(name);
        stockGrid.setBaseCostPrice(baseCostPrice);
        stockGrid.setQuantity(quantity);
        stockGrid.setQuantityName(quantityName);
        stockGrid.setAvailableQuantityName(availableQuantityName);
        stockGrid.setTypeId(typeId);
        stockGrid.setCostAmount(costAmount);

        //  解析生产日期库存信息
        JSONObject dateStockJO = jo.getJSONObject("productionDateStock");
        // productionDateStock is required: getJSONObject throws when it is missing, which aborts
        // parsing of the whole response in the caller.
        LinkedHashMap productionDateStock = parseProductionDateStock(dateStockJO);
        stockGrid.setProductionDateStock(productionDateStock);

        // 解析生产日期对应的库存列表
        JSONArray dateStockArray = jo.optJSONArray("productionDateStockList");
        // The per-date list is optional. When it is absent or empty, the grid's date list is not
        // set at all, and missing fields inside an entry become empty strings through optString.
        if (dateStockArray != null && dateStockArray.length() > 0) {
            List<DateStockGrid> dateStockGridList = new ArrayList<>();
            for (int i = 0; i < dateStockArray.length(); i++) {
                JSONObject dateStockObject = dateStockArray.optJSONObject(i);
                DateStockGrid dataStockGrid = new DateStockGrid();
                dataStockGrid.setProductionDate(dateStockObject.optString("productionDate"));
                dataStockGrid.setQuantityName(dateStockObject.optString("quantityName"));
                dataStockGrid.setAvailableQuantityName(dateStockObject.optString("availableQuantityName"));
                dateStockGridList.add(dataStockGrid);
            }
            stockGrid.setDateStockList(dateStockGridList);
        }

        return stockGrid;
    }

    /**
     * 解析生产日期库存对象
     */
    private LinkedHashMap parseProductionDateStock(JSONObject jo) {

        LinkedHashMap productionDateStock = new LinkedHashMap();
        // Copies every key into an insertion-ordered map, keeping the order in which the JSON
        // object yields its keys, with each value read as a string that defaults to empty.
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = JsonUtils.getString(jo, key, "");
            productionDateStock.put(key, value);
        }
        return productionDateStock;
    }

    /***
     * 获取查询条件
     * @param page 页码
     */
    private Map<String, String> initPrams(int page) {
        // A TreeMap keeps the parameter keys sorted. For page 3, the map holds page "3" and rows
        // "15" besides queryText and the optional filters.
        Map<String, String> params = new TreeMap<String, String>();
        String queryText = this.tvSearch.getText() != null ? tvSearch.getText().toString() : null;
        // The tag holds the selected warehouse id; with no tag, the request carries no
        // warehouseId.
        if (tvSelectWareHouse.getTag() != null) {
            params.put("warehouseId", tvSelectWareHouse.getTag().toString());
        }
        params.put("queryText", queryText);
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(PAGESIZE));

        //控制零库存
        showEmptyStock = getShowEmptyStockStatus();
        // The cached switches are refreshed from preferences here, so callers must persist a
        // changed switch before calling this method.
        if (!showEmptyStock) {
            params.put("stockType", "NonZero");
        }

        //控制不可用库存
        showUnUseStock = getShowUnUseStockStatus();
        if (!showUnUseStock) {
            params.put("goodState", "0");
        }
        return params;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The request starts one second after the pull: the delay is posted on the thread that
        // received the callback, and the work then runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                StockListActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A top pull restarts from page 1 and empties the list first so merging
                        // starts fresh. A bottom pull bumps page before building the params, for
                        // example from 2 to 3.
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            page = 1;
                            dataList.clear();
                            adapter.notifyDataSetChanged();

                        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            page++;
                        }
                        Map<String, String> params = StockListActivity.this.initPrams(page);
                        // isFromPull is true, so the refresh spinner is shown instead of a
                        // progress dialog.
                        StockListActivity.this.queryDataFromServer(true, params, false);
                    }
                });
            }
        }, 1000);
    }

    @OnClick({R.id.iv_searchButton, R.id.tv_goodsquery})
    public void onSearch() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.list_input_one_item, null);
        viewQueryText = (EditText) v.findViewById(R.id.et_num);
        viewQueryText.setInputType(InputType.TYPE_CLASS_TEXT);

        viewQueryText.setText(tvSearch.getText());
        customDialog = new ConsumerQueryDialog(this, R.string.text_input_stock_list_querytext, v,
                new ConsumerQueryDialog.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        // An empty entry shows a hint and keeps the dialog open. Otherwise the
                        // text becomes the query and the list reloads from page 1.
                        if (TextUtils.isEmpty(viewQueryText.getText())) {
                            showToast(R.string.text_input_stock_list_querytext);
                            return;
                        } else {
                            tvSearch.setText(viewQueryText.getText());
                            dialog.dismiss();
                            initData();
                        }
                    }

                    @Override
                    public void clear(AlertDialog dialog) {
                        // Clearing drops the query text and reloads the list without a text
                        // filter.
                        tvSearch.setText(null);
                        dialog.dismiss();
                        initData();
                    }
                });
        customDialog.initCustomDialog();
        customDialog.show();

    }

    public void setLastWarehouse() {
        Object wareId = tvSelectWareHouse.getTag();
        String wareName = tvSelectWareHouse.getText().toString();
        // Only a selected warehouse is saved; with no tag, previously saved values are left as
        // they are.
        if (wareId != null) {
            CommonService.putLocal("LAST_QUERY_STOCK_ID", String.valueOf(wareId));
            CommonService.putLocal("LAST_QUERY_STOCK_NAME", wareName);
        }
    }

    public void getLastWarehouse() {
        String wareId = CommonService.getLocal("LAST_QUERY_STOCK_ID");
        if (StringUtils.isNotEmpty(wareId)) {
            // The saved warehouse is restored only if its id, parsed with Utils.parseLong, matches
            // one of the loaded stores. A null store list or no match leaves the current selection
            // unchanged.
            if (storeService.getStores() == null) {
                return;
            }
            boolean flag = false;
            for (Warehouse ware : storeService.getStores()) {
                if (ware.getId() == Utils.parseLong(wareId)) {
                    flag = true;
                }
            }
            if (!flag) {
                return;
            }
            String wareName = CommonService.getLocal("LAST_QUERY_STOCK_NAME");
            this.tvSelectWareHouse.setText(wareName);
            // The tag is set to the parsed id so later requests send it as warehouseId.
            this.tvSelectWareHouse.setTag(Utils.parseLong(wareId));
        }
    }

    public void removeLastWarehouse() {
        // Forgets the saved warehouse so later getLastWarehouse calls restore nothing.
        CommonService.removeLocal("LAST_QUERY_STOCK_ID");
        CommonService.removeLocal("LAST_QUERY_STOCK_NAME");
    }

    @OnClick(R.id.ll_selectwarehouse)
    public void selectwarehouse() {
        this.storeService.setOnItemClickListener(new StoreQueryService.OnItemClickListener<Warehouse>() {
            @Override
            public void getReturnObj(Warehouse retObj) {
                // Picking a store saves it locally and reloads from page 1.
                tvSelectWareHouse.setText(retObj.getName());
                tvSelectWareHouse.setTag(retObj.getId());
                setLastWarehouse();
                initData();
            }

            @Override
            public void clear() {
                // Clearing resets the label and tag so requests and prints cover all warehouses,
                // forgets the saved choice and reloads.
                tvSelectWareHouse.setText(R.string.text_select);
                tvSelectWareHouse.setTag(null);
                removeLastWarehouse();
                initData();
            }
        });

        // Fetches the stores only if none are loaded yet; the dialog is shown right away either
        // way.
        getWarehourseListFromServer();

        this.storeService.getStroeAlertDialog().show();
        this.storeService.getStroeAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * 初始化仓库列表信息
     */
    private void getWarehourseListFromServer() {
        // Only an empty store list triggers a fetch. When it succeeds (what 1), the saved
        // warehouse is restored before the first page loads, so that page uses it. When stores are
        // already present, nothing is fetched and no load starts from here.
        if (this.storeService.getStores().size() <= 0) {
            storeService.getWarehourseFromServer(this, "SS", new CommonHandler(){

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        getLastWarehouse();
                        initData();
                    }
                }
            });
        }
    }

    @OnClick(R.id.ll_scanGood)
    public void scanBarCode() {
        // This click runs the unpaged print query with the current filters.
        getAllStockData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String result = CameraHelper.getScanResult(data);
            if (result != null) {

                // A scanned code replaces the query and clears the warehouse filter, then the list
                // reloads from page 1; a null scan result changes nothing.
                tvSelectWareHouse.setText(R.string.text_select);
                tvSelectWareHouse.setTag(null);

                tvSearch.setText(result);
                initData();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_CAMERA) {
            // Only a denied camera request is handled, by showing the no-permission dialog; a
            // grant does not start the scanner from here.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the overflow button is handled, opening the menu built in initOverflowMenu.
            case R.id.navbar_right_more:
                menuPopup.show(view, 10);
                break;
        }
    }

    private void initOverflowMenu() {
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        menuPopup = new TitlePopup(this, ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        // Item positions are fixed, and onItemClick relies on this order: 0 toggles zero stock, 1
        // toggles unusable stock, 2 scans. The first label depends on whether available stock is
        // shown.
        menuPopup.addAction(
                new ActionItem(this, getString(this.isShowAvailableStock ? R.string.text_enable_real_emptystock
                        : R.string.text_enable_emptystock)));
        menuPopup.addAction(new ActionItem(this, getString(R.string.text_enable_unusestock)));
        menuPopup.addAction(new ActionItem(this, getString(R.string.text_scan), R.drawable.icon_scan));

        //绑定显示到零库存到列表
        showEmptyStock = getShowEmptyStockStatus();

        // Check icons mirror the persisted switches, with a transparent icon marking off.
        if (showEmptyStock) {
            menuPopup.getAction(0).mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected);
        } else {
            menuPopup.getAction(0).mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected_transparent);
        }

        showUnUseStock = getShowUnUseStockStatus();
        if (showUnUseStock) {
            menuPopup.getAction(1).mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected);
        } else {
            menuPopup.getAction(1).mDrawable = ContextCompat.getDrawable(this, R.drawable.icon_selected_transparent);
        }

        menuPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (0 == position) {
                    // Each toggle re-reads the stored value, flips it, updates the icon and
                    // persists it before calling initPrams, which reads the preference again;
                    // persisting afterwards would send the old filter.
                    showEmptyStock = getShowEmptyStockStatus();
                    showEmptyStock = !showEmptyStock;

                    if (showEmptyStock) {
                        menuPopup.getAction(0).mDrawable = ContextCompat.getDrawable(StockListActivity.this, R.drawable.icon_selected);
                    } else {
                        menuPopup.getAction(0).mDrawable = ContextCompat.getDrawable(StockListActivity.this, R.drawable.icon_selected_transparent);
                    }
                    setShowEmptyStockStatus(showEmptyStock);
                    // The list restarts from page 1 with a progress dialog, clearing rows first so
                    // merging by typeId starts fresh.
                    page = 1;
                    Map<String, String> params = initPrams(page);
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    queryDataFromServer(false, params, false);
                } else if (1 == position) {
                    showUnUseStock = getShowUnUseStockStatus();
                    showUnUseStock = !showUnUseStock;
                    if (showUnUseStock) {
                        menuPopup.getAction(1).mDrawable = ContextCompat.getDrawable(StockListActivity.this, R.drawable.icon_selected);
                    } else {
                        menuPopup.getAction(1).mDrawable = ContextCompat.getDrawable(StockListActivity.this, R.drawable.icon_selected_transparent);
                    }
                    setShowUnUseStockStatus(showUnUseStock);
                    page = 1;
                    Map<String, String> params = initPrams(page);
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    queryDataFromServer(false, params, false);
                } else if (2 == position) {
                    // Scanning needs the camera permission. Without it, a request is made and
                    // onRequestPermissionsResult handles a denial; otherwise the scan activity
                    // starts, and its result comes back in onActivityResult.
                    boolean hasPermission = (ActivityCompat.checkSelfPermission(StockListActivity.this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED);
                    if (!hasPermission) {
                        ActivityCompat.requestPermissions(StockListActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                Constants.REQUEST_CAMERA);
                    } else {
                        CameraHelper.startScanActivity(StockListActivity.this);
                    }
                }

            }
        });
    }

    private boolean getShowEmptyStockStatus() {
        // Both switches default to off, so by default the requests filter out zero-stock and
        // unusable items.
        return SharedPreferenceUtil.getBoolean(this, "showEmptyStock", false);
    }

    private void setShowEmptyStockStatus(boolean status) {
        SharedPreferenceUtil.putBoolean(this, "showEmptyStock", status);
    }

    private boolean getShowUnUseStockStatus() {
        // The preference key is spelled showUnUseyStock; renaming it would lose values already
        // saved under it.
        return SharedPreferenceUtil.getBoolean(this, "showUnUseyStock", false);
    }

    private void setShowUnUseStockStatus(boolean status) {
        SharedPreferenceUtil.putBoolean(this, "showUnUseyStock", status);
    }

    private void destoryOverflowMenu() {
        // menuPopup stays null until the first onResume builds it.
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onEnd() {
        // Ignores scroll-end while a load is running, then asks for page + 1 without changing
        // page. The counter is set only from a successful response, so a failed load is retried
        // with the same number.
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        swipyrefreshlayout.setRefreshing(true);
        Map<String, String> params = this.initPrams(page + 1);
        this.queryDataFromServer(true, params, false);
    }
}
