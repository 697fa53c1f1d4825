/*
 * Lets the user pick goods and returns the picks as JSON to the caller. The goods come from the
 * local GreenDao goods table, or from SelectGoodsService by warehouse for normal bills when
 * saleByWarehouseVehicle is 1. onCreate reads the intent extras and chooses an initial load. After
 * that, search edits, the search button, the catalog picker result and bottom pull-to-refresh all
 * feed the same goods list that the adapter shows. Two page counters drive paging: page for name
 * and warehouse searches and pageByCatalogId for catalog browsing. Row taps toggle entries in
 * selecteds keyed by goods index, and submit turns those keys back into Goods objects.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectGoodsAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.InputTools;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.SelectGoodsService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品。
 */

public class SelectGoodsActivity2 extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Next page to read when browsing by catalog. It is reset to 1 when a new catalog is picked
     * and is kept apart from page, which name and warehouse searches use.
     */
    int pageByCatalogId = 1;

    @BindView(R.id.navbar_back_btn)
    View backUp;                                //返回按钮

    @BindView(R.id.listView)
    ListView listView;                          //商品列表

    @BindView(R.id.et_seach_sj)
    EditText searchText;                        //模糊搜索商品输入框

    @BindView(R.id.b_submit)
    Button submit;                              //提交按钮

    @BindView(R.id.text_message)
    TextView textmessage;

    @BindView(R.id.et_catalog_select)
    TextView etCatalogSelect;

    /**
     * Backing list shared with the adapter: loaders append pages to it, clear it when starting at
     * page 1, then call notifyDataSetChanged.
     */
    protected List<Goods> goods;          //当前界面商品列表数据
    /**
     * Goods collected by submit from the ticked keys, then serialized into the result intent.
     */
    private List<Goods> selectdGoods;                                  //选中的商品列表
    /**
     * Maps each ticked goods index (list position minus the header row) to TRUE; it is also handed
     * to the adapter so it can draw the ticks.
     */
    private BaseSparseArray selecteds;                               //保存勾选的商品位置
    private BaseAdapter adapter;                                       //listview数据适配器
    private Gson gson;
    private Intent intent;
    private String billCatalog;                                        //传入的bill类别
    private GoodsDao goodsDao;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private Long warehouseId;
    private String from;
    private String searchTextFromParent;
    /**
     * -1 when the caller passes no billType extra.
     */
    private int billType = -1;
    private boolean existPreOrderStockData;
    /**
     * Filled asynchronously by getConsumerPreOrder's handler on success and null until then.
     */
    List<OrderGoods> preOrderStockListForBigConsumer = null;
    private Long consumerId;
    /**
     * Menu mode used by menuSwitch: 0 shows all goods, 2 the consumer's pre-order view, and 1 only
     * sets a different title.
     */
    private int currMenuIndex;
    /**
     * Next page for name searches and warehouse loads; each loader advances it only after it
     * actually reads a page.
     */
    private int page = 1;
    private TextView tvMenuButton1;
    private TextView tvMenuButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_goods);

        super.onCreate(savedInstanceState);

        // bind must follow setContentView so the ids resolve. initDao and initView come next
        // because the loads below need goodsDao, goods, adapter and gson.
        ButterKnife.bind(this);
        initDao();
        from = getIntent().getStringExtra("from");
        initView();
        searchText.requestFocus();
        searchTextFromParent = getIntent().getStringExtra("searchText");
        warehouseId = getIntent().getLongExtra("warehouseId", -1);
        // Set before the TextWatcher is added below, so this prefilled text does not trigger a
        // reload on its own.
        searchText.setText(searchTextFromParent);
        String json = getIntent().getStringExtra("json");
        billType = getIntent().getIntExtra("billType", -1);
        existPreOrderStockData = getIntent().getBooleanExtra("preOrderJson", false);
        consumerId = getIntent().getLongExtra("consumerId", -1);
        // Initial load, first match wins: a passed JSON list is shown as is, else a passed search
        // text runs a name search, else a MOVE bill loads all goods with an empty search, else a
        // PRE_ORDER bill loads parent goods. Otherwise nothing loads and the keyboard opens.
        if (StringUtils.isNotEmpty(json)) {
            List<Goods> goodsList = gson.fromJson(json, new TypeToken<List<Goods>>() {
            }.getType());
            goods.addAll(goodsList);
            adapter.notifyDataSetChanged();
            // "top50" marks a passed list that has no further pages; the message banner is shown
            // at alpha 230 out of 255.
            if ("top50".equals(from)) {
                textmessage.setVisibility(View.VISIBLE);
                textmessage.getBackground().setAlpha(230);
            }
        } else if (StringUtils.isNotEmpty(searchTextFromParent)) {
            getLoclData(searchTextFromParent);
        } else if (Constants.BillType.MOVE.getValue() == billType) {
            searchTextFromParent = searchTextFromParent == null ? "" : searchTextFromParent;
            getLoclData(searchTextFromParent);
        } else if (Constants.BillType.PRE_ORDER.getValue() == billType) {
            getLoclDataForPreOrder(searchTextFromParent);
        } else {
            InputTools.KeyBoard(searchText, "open");
        }

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action reloads; returning false leaves the event to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    firstLoad();
                }
                return false;
            }

        });
        // The live-search watcher is installed only when saleByWarehouseVehicle is null or not 1.
        // In warehouse mode a search runs only through the search action or the query button, both
        // of which reach loadGoodsByWarehouseId via firstLoad.
        if (AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == null || AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != 1) {
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit starts a fresh page-1 search. Typed text clears the catalog label.
                    // from is cleared so a bottom pull pages again instead of stopping as for
                    // "top50". Ticks are dropped because their keys index the list being replaced.
                    if (s != null) {
                        if (StringUtils.isNotEmpty(s.toString())) {
                            etCatalogSelect.setText("");
                        }
                        from = "";
                        selecteds.clear();
                        ((SelectGoodsAdaptor) adapter).setSelecteds(selecteds);
                        page = 1;
                        goods.clear();
                        if (billType == Constants.BillType.PRE_ORDER.getValue()) {
                            String searchTxt = s.toString();
                            getLoclDataForPreOrder(searchTxt);
                        } else {
                            getLoclData(s.toString());
                        }
                        textmessage.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Only normal bills get the menu and the pre-order fetch.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            currMenuIndex = 0;
            menuSwitch();
            getConsumerPreOrder();
        }
    }

    /**
     * Sets the title for currMenuIndex. When pre-order data exists, it turns tvMenuButton2 into a
     * toggle between mode 0 and mode 2, and each click replaces the listener by calling menuSwitch
     * again.
     */
    private void menuSwitch() {
        if (currMenuIndex == 0) {
            setNavTitle(R.string.text_select_goods);
            if (existPreOrderStockData) {
                tvMenuButton2.setVisibility(View.VISIBLE);
                tvMenuButton2.setText(R.string.msg_order_name);
                tvMenuButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching to mode 2 changes the title and refetches the pre-order list;
                        // goods itself is not reloaded here.
                        currMenuIndex = 2;
                        menuSwitch();
                        getConsumerPreOrder();
                    }
                });
            }
        } else if (currMenuIndex == 1) {
            setNavTitle(R.string.msg_add_product);
        }

        if (currMenuIndex == 2) {
            setNavTitle(R.string.msg_order_name_selected);
            if (existPreOrderStockData) {
                tvMenuButton2.setVisibility(View.VISIBLE);
                tvMenuButton2.setText(R.string.text_home_all);
                tvMenuButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currMenuIndex = 0;
                        menuSwitch();
                        // Back in mode 0 the list is rebuilt as onCreate does for a passed JSON
                        // list, or by firstLoad when none was passed.
                        goods.clear();
                        String json = getIntent().getStringExtra("json");
                        if (StringUtils.isNotEmpty(json)) {
                            List<Goods> goodsList = gson.fromJson(json, new TypeToken<List<Goods>>() {
                            }.getType());
                            goods.addAll(goodsList);
                            adapter.notifyDataSetChanged();
                            if ("top50".equals(from)) {
                                textmessage.setVisibility(View.VISIBLE);
                                textmessage.getBackground().setAlpha(230);
                            }
                        } else {
                            firstLoad();
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 30000 with data is handled. The chosen catalog id and typeChain
        // are stored as tags on etCatalogSelect so that onRefresh, loadGoodsByWarehouseId and
        // submit can read them later.
        if (resultCode == 30000) {
            if (null != data) {
                Long catalogId = data.getLongExtra("catalogId", -1);
                String catalogText = data.getStringExtra("catalogText");
                String typeChain = data.getStringExtra("typeChain");
                etCatalogSelect.setText(catalogText);
                etCatalogSelect.setTag(R.id.CATALOG_ID, catalogId);
                etCatalogSelect.setTag(R.id.TYPE_CHAIN, typeChain);
                // A new catalog restarts catalog paging at page 1.
                pageByCatalogId = 1;
                searchText.setText("");
                // Warehouse mode reuses page for the server load, set to 1 so
                // loadGoodsByWarehouseId clears the list. Pre-order bills load the catalog's
                // parent goods, and other bills load all goods of the catalog.
                if (billType == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
                    selecteds.clear();
                    page = pageByCatalogId;
                    loadGoodsByWarehouseId();
                } else if(billType==Constants.BillType.PRE_ORDER.getValue()){
                    getLocalDataForParentGoods(catalogId);
                }else {
                    getLocalData(catalogId);
                }
            }
        }
    }

    /**
     * Opens the app database through DevOpenHelper; db stays open until onDestroy closes it, and
     * goodsDao is the only DAO used here.
     */
    private void initDao() {
        // 这里是 初始化GreenDao数据库
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "calnoren-saas-db",
                null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        goodsDao = daoSession.getGoodsDao();
    }

    /**
     * Builds the list with a header row at position 0, the shared goods list and selecteds passed
     * to the adapter, then adds the row tap and pull-to-refresh listeners.
     */
    private void initView() {
        setNavTitle(R.string.text_select_goods);
        tvMenuButton1 = (TextView) findViewById(R.id.tvMenuButton1);
        tvMenuButton2 = (TextView) findViewById(R.id.tvMenuButton2);
        backUp.setVisibility(View.VISIBLE);
        billCatalog = getIntent().getStringExtra("billCatalog");     //获取传入的bill_catalog的值
        gson = new Gson();
        View headView = LayoutInflater.from(this).inflate(R.layout.list_goods_head, null);
        headView.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
        listView.addHeaderView(headView);
        goods = new ArrayList<>();
        selectdGoods = new ArrayList<>();
        selecteds = new BaseSparseArray();
        adapter = (SelectGoodsAdaptor) getAdapter(billCatalog);
        ((SelectGoodsAdaptor) adapter).setSelecteds(selecteds);
        listView.setAdapter(adapter);

        //商品条目的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so the index into goods is position minus 1; for
                // example, the third goods row has position 3 and key 2. Tapping the header yields
                // -1, which submit skips.
                Long pos = (long) (position - 1);
                ImageView v = (ImageView) view.findViewById(R.id.iv_selected);
                // A tap toggles the row: an absent or non-TRUE entry becomes TRUE, and a TRUE
                // entry is removed.
                if (selecteds.get(pos) == null) {
                    selecteds.put(pos, Boolean.TRUE);
                } else if (selecteds.get(pos).equals(Boolean.TRUE)) {
                    selecteds.remove(pos);
                } else {
                    selecteds.put(pos, Boolean.TRUE);
                }

                adapter.notifyDataSetChanged();
            }
        });

        //设置刷新
        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
    }

    private SwipyRefreshLayout swipyrefreshlayout;

    /**
     * Builds the adapter over the same goods list object, so changes to goods show once
     * notifyDataSetChanged is called.
     */
    ListAdapter getAdapter(String billCatalog) {
        ListAdapter adapter = new SelectGoodsAdaptor(this, goods);
        return adapter;
    }

    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        this.finish();
    }

    private void getConsumerPreOrder() {
        // consumerId is -1 when the extra is missing and is sent as its string form. Only the
        // success message is handled; other codes leave preOrderStockListForBigConsumer as it was.
        if (billType == Constants.BillType.NORMAL.getValue() && existPreOrderStockData) {
            SaleBillService.getInstance().getConsumerPreOrder(consumerId.toString(), null, null, -1, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case SaleBillService.GETCONSUMERPREORDER_SUCCESS:
                            preOrderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
                            break;
                    }
                }
            });
        }
    }

    @OnClick(R.id.imageButton)
    public void query() {
        // Clears the catalog label so the reload searches by the typed text from page 1.
        etCatalogSelect.setText("");
        firstLoad();
        textmessage.setVisibility(View.GONE);
    }

    @OnClick(R.id.ll_catalog_select)
    public void selectCatalog() {
        Intent i = new Intent(this, SelectCatalogsActivity.class);
        // Request code 30000; onActivityResult checks the result code against the same number.
        startActivityForResult(i, 30000);
    }

    private void firstLoad() {
        // Every fresh load starts from page 1 with an empty list and no selections before
        // branching.
        page = 1;
        selecteds.clear();
        ((SelectGoodsAdaptor) adapter).setSelecteds(selecteds);
        goods.clear();
        adapter.notifyDataSetChanged();
        // Source by bill: pre-order parent goods, the warehouse service for a normal bill with
        // saleByWarehouseVehicle 1, and otherwise a local name search with the search box text.
        if (billType == Constants.BillType.PRE_ORDER.getValue()) {
            String searchTxt = searchText.getText().toString();
            getLoclDataForPreOrder(searchTxt);
        } else if (billType == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig() != null && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
            loadGoodsByWarehouseId();
        } else {
            loadLocalData();
        }
    }

    /**
     * Asks SelectGoodsService for the page held in page, filtered by the search text, warehouseId
     * and the chosen catalog's typeChain when set. Results arrive in the Datacomplete callback.
     */
    private void loadGoodsByWarehouseId() {
        String searchTxt = searchText.getText().toString();
        if (page == 1) {
            goods.clear();
        }
        SelectGoodsService selectGoodsService = new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> goodses) {
                // page advances only on a non-empty reply, so an empty reply leaves the same page
                // for the next pull, and an empty first page empties the list. The spinner stops
                // in every case.
                if (goodses != null && goodses.size() > 0) {
                    page++;
                    goods.addAll(goodses);
                    adapter.notifyDataSetChanged();
                    swipyrefreshlayout.setRefreshing(false);
                } else if (page == 1) {
                    goods.clear();
                    adapter.notifyDataSetChanged();
                    swipyrefreshlayout.setRefreshing(false);
                }
                swipyrefreshlayout.setRefreshing(false);
            }
        });
        String typeChain = null;
        if (etCatalogSelect.getTag(R.id.TYPE_CHAIN) != null) {
            typeChain = (String) etCatalogSelect.getTag(R.id.TYPE_CHAIN);
        }
        selectGoodsService.getGoodsByWarehouseId(searchTxt, warehouseId, typeChain, page, null, null, null, 0);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Waits 500 ms, then loads the next page only for a bottom pull; other directions load
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            // A "top50" list has no more pages, so the pull only stops the
                            // spinner.
                            if ("top50".equals(from)) {
                                swipyrefreshlayout.setRefreshing(false);
                            } else if (StringUtils.isNotEmpty(etCatalogSelect.getText().toString()) && etCatalogSelect.getTag(R.id.CATALOG_ID) != null) {
                                Long catalogId = (Long) etCatalogSelect.getTag(R.id.CATALOG_ID);
                                if (billType == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
                                    loadGoodsByWarehouseId();
                                } else {
                                    if (billType == Constants.BillType.PRE_ORDER.getValue()) {
                                        getLocalDataForParentGoods(catalogId);
                                    } else {
                                        getLocalData(catalogId);
                                    }
                                }
                            } else if (billType == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
                                loadGoodsByWarehouseId();
                            } else {
                                if (billType == Constants.BillType.PRE_ORDER.getValue()) {
                                    String searchTxt = searchText.getText().toString();
                                    getLoclDataForPreOrder(searchTxt);
                                } else {
                                    loadLocalData();
                                }
                            }
                        }

                    }
                });
            }
        }, 500);
    }

    //提交
    @OnClick(R.id.b_submit)
    public void submit() {
        // With nothing ticked, the screen stays open and no result is set.
        if (selecteds == null || selecteds.size() == 0) {
            return;
        }
        for (int i = 0; i < selecteds.size(); i++) {
            Long key = selecteds.keyAt(i);
            // Each TRUE key other than -1 is an index into goods; for example, keys 0 and 4 add
            // goods.get(0) and goods.get(4).
            if (-1 != key && (selecteds.get(key).equals(Boolean.TRUE))) {
                Goods good = goods.get(key.intValue());
                selectdGoods.add(good);
            }
        }
        //将选中的商品对象放到intent中传回上一界面
        String json = gson.toJson(selectdGoods);
        // The result reuses the intent that started this screen, so its original extras go back
        // too, with json overwritten and typeChain added when a catalog was chosen.
        intent = getIntent();
        intent.putExtra("json", json);
        if (etCatalogSelect.getTag(R.id.TYPE_CHAIN) != null) {
            String typeChain = (String) etCatalogSelect.getTag(R.id.TYPE_CHAIN);
            intent.putExtra("typeChain", typeChain);
        }
        setResult(Constants.GOODS_RESULTCODE, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in initDao.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; each call registers a new scroll listener in place of the previous
        // one.
        hideKeyboardOnListScrolling();
    }

    private void hideKeyboardOnListScrolling() {
        final EditText searchTxt = searchText;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                // 1 is SCROLL_STATE_TOUCH_SCROLL, so the keyboard closes as soon as the user
                // starts dragging the list.
                if (scrollState == 1) {
                    KeyBoardUtils.closeKeybord(searchTxt, SelectGoodsActivity2.this);
                }

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }

    /**
     * Name search over parent goods, one page of 50 sorted by shortName. The page limit comes from
     * goodsDao.count(), the row count of the whole goods table: 120 rows give (120 + 49) / 50 = 3
     * pages, so page 4 shows the no-data toast, and with 0 rows even page 1 does.
     */
    private void getLoclDataForPreOrder(String txt) {
        if (page == 1) {
            goods.clear();
        }
        int totalRecord = (int) goodsDao.count();
        int pageSize = 50;
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {        // 没有更多数据则不再执行
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
        } else {
            List<Goods> list = goodsDao.loadByNameForParentGoods(txt, getCid(), page, pageSize, " shortName asc");
            page++;
            goods.addAll(list);
            adapter.notifyDataSetChanged();
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Same paging as getLoclDataForPreOrder, but loadByName searches all goods rather than parent
     * goods.
     */
    private void getLoclData(String txt) {
        if (page == 1) {
            goods.clear();
        }
        int totalRecord = (int) goodsDao.count();
        int pageSize = 50;
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
        } else {
            List<Goods> list = goodsDao.loadByName(txt, getCid(), page, pageSize, " shortName asc");
            page++;
            goods.addAll(list);
            adapter.notifyDataSetChanged();
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Catalog browsing for pre-order bills. The catalog id goes into the query object's queryText,
     * and the count for that type id sets the page limit. pageByCatalogId advances after each
     * read, even when the page comes back empty.
     */
    private void getLocalDataForParentGoods(Long catalogId) {
        if (pageByCatalogId == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }
        Goods g = new Goods();//查询对象
        g.setQueryText(String.valueOf(catalogId));
        int totalRecord = goodsDao.getCountByTypeId(g);
        int pageSize = 50;
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (pageByCatalogId > totalPageNum) {
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
        } else {
            List<Goods> list = goodsDao.getByTypeIdForParent(g, pageByCatalogId, pageSize);
            pageByCatalogId++;
            if (null != list && !list.isEmpty()) {
                goods.addAll(list);
                swipyrefreshlayout.setRefreshing(false);
            }
            adapter.notifyDataSetChanged();
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Same as getLocalDataForParentGoods but uses getByTypeId; here the spinner is stopped only
     * when rows were added or when paging is past the last page.
     */
    private void getLocalData(Long catalogId) {
        if (pageByCatalogId == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }
        Goods g = new Goods();//查询对象
        g.setQueryText(String.valueOf(catalogId));
        int totalRecord = goodsDao.getCountByTypeId(g);
        int pageSize = 50;
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (pageByCatalogId > totalPageNum) {
            showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
        } else {
            List<Goods> list = goodsDao.getByTypeId(g, pageByCatalogId, pageSize);
            pageByCatalogId++;
            if (null != list && !list.isEmpty()) {
                goods.addAll(list);
                swipyrefreshlayout.setRefreshing(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Id taken from the cached user and passed to the name queries.
     */
    private Long getCid() {
        return AppCache.getInstance().getUser().getCid();
    }

    /**
     * Runs a name search with the current search box text, starting at the current value of page.
     */
    private void loadLocalData() {
        String searchTxt = searchText.getText().toString();
        getLoclData(searchTxt);
    }

}
