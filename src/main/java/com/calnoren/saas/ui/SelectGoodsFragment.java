/*
 * Lists goods for the user to pick and returns the picked ones to the hosting SelectGoodsActivity
 * as a JSON extra. onCreateView builds the views and fills the shared goods list from one of three
 * sources: the activity's JSON, the local goods DAO, or SelectGoodsService by warehouse when the
 * bill is NORMAL and the company config's saleByWarehouseVehicle is 1. Text searches and warehouse
 * loads page through page, and catalog browsing pages through pageByCatalogId. Each loader clears
 * goods on page 1 and appends 50-row pages after that, and the adapter redraws from that same
 * list. Pulling from the bottom loads the next page by the same route, and submit maps the
 * selected positions back to goods.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectGoodsAdaptor;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.InputTools;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.service.SelectGoodsService;

import java.util.ArrayList;
import java.util.List;

public class SelectGoodsFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener{

    EditText searchText;

    ListView listView;

    Button submit;

    TextView textmessage;

    View backUp;

    TextView etCatalogSelect;

    private TextView titleTv = null;
    /**
     * The adapter is built on this exact instance, so loaders change it in place and then call
     * notifyDataSetChanged. Reassigning it after initView would leave the adapter showing the old
     * list.
     */
    protected List<Goods> goods;
    /**
     * Filled by submit from the selected positions and serialized into the result intent.
     */
    private List<Goods> selectdGoods;
    List<OrderGoods> preOrderStockListForBigConsumer = null;

    private SelectGoodsActivity mActivity = null;
    private SwipyRefreshLayout swipyrefreshlayout; //下拉刷新


    private Gson gson;
    private Intent intent;
    /**
     * Selection keyed by list index, with the header row excluded. The same object is handed to
     * the adapter so rows can show their mark. It is cleared whenever goods is reloaded, because
     * the same positions then point at other items.
     */
    private BaseSparseArray selecteds;
    private BaseAdapter adapter;

    private TextView tvMenuButton1;
    private TextView tvMenuButton2;

    //选择文本后的查询
    private int page = 1;
    /**
     * Next page for catalog browsing. It is kept apart from page, which holds the next page for
     * text search and warehouse loads, and is reset to 1 whenever a new catalog is chosen.
     */
    int pageByCatalogId = 1;

    @OnClick(R.id.imageButton)
    public void query() {
        // Starts a fresh text search. Clearing the catalog label sends later bottom pulls down the
        // text route. Clearing the "top50" origin lets onRefresh page again.
        etCatalogSelect.setText("");
        selecteds.clear();
        mActivity.setFrom("");//不等于top50 的所有步骤 将from置成空
        firstLoad();

        textmessage.setVisibility(View.GONE);
    }

    @OnClick(R.id.ll_catalog_select)
    public void selectCatalog() {
        Intent i = new Intent(getContext(), SelectCatalogsActivity.class);
        // The request code is 30000, and onActivityResult also checks for a result code of 30000,
        // so the catalog screen must answer with that code.
        startActivityForResult(i, 30000);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen catalog id and type chain are kept as tags on the label. onRefresh,
        // loadGoodsByWarehouseId and submit read them back from there.
        if (resultCode == 30000 && data != null) {
            Long catalogId = data.getLongExtra("catalogId", -1L);
            String catalogText = data.getStringExtra("catalogText");
            String typeChain = data.getStringExtra("typeChain");
            etCatalogSelect.setText(catalogText);
            etCatalogSelect.setTag(R.id.CATALOG_ID, catalogId);
            etCatalogSelect.setTag(R.id.TYPE_CHAIN, typeChain);

            pageByCatalogId = 1;
            // When the text watcher is registered, this call fires it at once, and a text load
            // with an empty query runs first. The catalog loaders below then find pageByCatalogId
            // at 1, clear goods again and replace the contents.
            searchText.setText("");

            if (mActivity.getBillType() == Constants.BillType.NORMAL.getValue()
                    && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null &&
                    AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {

                selecteds.clear();
                // The warehouse loader reads page rather than pageByCatalogId, so page is set to 1
                // here. The selection is cleared because the positions are about to change.
                page = pageByCatalogId;
                loadGoodsByWarehouseId();
            } else if(mActivity.getBillType() == Constants.BillType.PRE_ORDER.getValue()){
                // PRE_ORDER bills list parent goods of the catalog, COST_AGREE bills list only
                // parents, and other bills list every good in the catalog.
                getLocalDataForParentGoods(typeChain);
            } else if (mActivity.getBillType() == Constants.BillType.COST_AGREE.getValue()) {
                getLocalDataOnlyParent(typeChain);
            } else {
                getLocalData(typeChain);
            }

        }
    }


    @OnClick(R.id.navbar_back_btn)
    public void backup() {
        mActivity.finish();
    }


    /**
     * Adds plain click listeners that call the same handlers as the generated binder. It also adds
     * a header row to the list, so every adapter position is one more than its index in goods.
     */
    private void initView(View view) {

        backUp = view.findViewById(R.id.navbar_back_btn);

        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backup();
            }
        });


        ImageView imgButton = (ImageView) view.findViewById(R.id.imageButton);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });


        View llCatalogSelect = view.findViewById(R.id.ll_catalog_select);
        llCatalogSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCatalog();
            }
        });


        listView = (ListView) view.findViewById(R.id.listView);
        searchText = (EditText) view.findViewById(R.id.et_seach_sj);
        submit = (Button) view.findViewById(R.id.b_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        textmessage = (TextView) view.findViewById(R.id.text_message);
        etCatalogSelect = (TextView) view.findViewById(R.id.et_catalog_select);



        titleTv = (TextView) view.findViewById(R.id.navbar_title_text);
        titleTv.setText(R.string.text_select_goods);

        tvMenuButton1 = (TextView) view.findViewById(R.id.tvMenuButton1);
        tvMenuButton2 = (TextView) view.findViewById(R.id.tvMenuButton2);

        backUp.setVisibility(View.VISIBLE);

        gson = new Gson();

        View viewHead = LayoutInflater.from(getContext()).inflate(R.layout.list_goods_head, null);

        viewHead.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.listViewHeader));
        listView.addHeaderView(viewHead);
        goods = new ArrayList<Goods>();
        selectdGoods = new ArrayList<Goods>();
        selecteds = new BaseSparseArray();
        // getAdapter reads the goods field, so goods must be created before this line.
        adapter = (SelectGoodsAdaptor) getAdapter(mActivity.getBillCatalog());
        ((SelectGoodsAdaptor) adapter).setSelecteds(selecteds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header row, so subtracting 1 gives the index into goods. For
                // example, the third data row has position 3, which becomes key 2 and refers to
                // goods.get(2). Tapping the header gives key -1, which submit skips.
                Long pos = (long) (position - 1);
                ImageView view1 = (ImageView) view.findViewById(R.id.iv_selected);
                // Toggles the row: a missing or non-true entry becomes true, and a true entry is
                // removed. This handler only ever stores true.
                if (selecteds.get(pos) == null) {
                    selecteds.put(pos, true);
                } else if (selecteds.get(pos).equals(true)) {
                    selecteds.remove(pos);
                } else {
                    selecteds.put(pos, true);
                }
                adapter.notifyDataSetChanged();

            }
        });


        //下拉刷新
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);

        // The extra menu buttons appear only when the activity reports matching data. Each one
        // switches the activity to another page (1 or 2).
        if (mActivity.isExistPreOrderStockData()) {
            tvMenuButton2.setVisibility(View.VISIBLE);
            tvMenuButton2.setText(R.string.msg_order_name);
            tvMenuButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.changeFragment(1);
                }
            });
        }

        if (mActivity.isExistPresentGoods()) {
            tvMenuButton1.setVisibility(View.VISIBLE);
            tvMenuButton1.setText(R.string.msg_add_product);
            tvMenuButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.changeFragment(2);
                }
            });
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before initView, which reads the bill catalog and the menu conditions from the
        // activity.
        mActivity = (SelectGoodsActivity) getActivity();
        View view = inflater.inflate(R.layout.activity_select_goods, container, false);
        initView(view);


        searchText.requestFocus();
        // The text is set before the watcher is attached further down, so this initial value does
        // not trigger a reload by itself. The branches below perform the first load.
        searchText.setText(mActivity.getSearchTextFromParent());

        hideKeyboardOnListScrolling();

        // Order of precedence for the first load: JSON passed in by the activity, then a non-empty
        // parent search text, then MOVE bills (listing everything when the text is null), then
        // PRE_ORDER bills. In any other case the keyboard opens and the screen waits for input.
        if (StringUtils.isNotEmpty(mActivity.getJson())) {
            List<Goods> goodsList = gson.fromJson(mActivity.getJson(), new TypeToken<List<Goods>>() {
            }.getType());
            goods.addAll(goodsList);
            adapter.notifyDataSetChanged();

            // A "top50" origin shows the message banner, and onRefresh then stops bottom paging
            // for this list.
            if ("top50".equals(mActivity.getFrom())) {
                textmessage.setVisibility(View.VISIBLE);
                textmessage.getBackground().setAlpha(230);
            }

        } else if (StringUtils.isNotEmpty(mActivity.getSearchTextFromParent())) {
            getLoclData(mActivity.getSearchTextFromParent());
        } else if (Constants.BillType.MOVE.getValue() == mActivity.getBillType()) {

            getLoclData(mActivity.getSearchTextFromParent() == null ? "" : mActivity.getSearchTextFromParent());
        } else if (Constants.BillType.PRE_ORDER.getValue() == mActivity.getBillType()) {

            getLoclDataForPreOrder(mActivity.getSearchTextFromParent());
        }
        else {
            InputTools.KeyBoard(searchText, "open");
        }

        //查询按钮在软键盘直接点查询
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Only the keyboard's search action reloads. Returning false leaves the event to
                // default handling.
                if (arg1==EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager manager = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    selecteds.clear();
                    firstLoad();
                }
                return false;
            }

        });

        // The live text watcher is attached only when warehouse-vehicle sales are off, meaning the
        // config value is null or not 1. When they are on, a search runs only from the search
        // action or the query button.
        if (AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == null ||
                AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != 1) {

            searchText.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                public void afterTextChanged(Editable s) {

                    // Every edit restarts at page 1 with an empty selection and a cleared list,
                    // and then picks the DAO query by bill type. Non-empty text clears the catalog
                    // label, so later bottom pulls page the text results rather than the catalog.
                    if (s != null) {
                        if (StringUtils.isNotEmpty(s.toString())) {
                            etCatalogSelect.setText("");
                        }
                        mActivity.setFrom("");
                        //第一步：先把selecteds清空
                        selecteds.clear();//清空所选
                        ((SelectGoodsAdaptor) adapter).setSelecteds(selecteds);
                        //page
                        page = 1;

                        //LoadData
                        goods.clear();

                        if (mActivity.getBillType() == Constants.BillType.PRE_ORDER.getValue()) {
                            String searchTxt = s.toString();
                            getLoclDataForPreOrder(searchTxt);
                        } else if (mActivity.getBillType() == Constants.BillType.COST_AGREE.getValue()) {
                            getLoclDataOnlyParent(s.toString());
                        } else {
                            getLoclData(s.toString());
                        }

                        textmessage.setVisibility(View.GONE);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Builds a SelectGoodsAdaptor directly over the current goods list instance.
     */
    ListAdapter getAdapter(String billCatalog) {
        SelectGoodsAdaptor adapter = null;
        adapter = new SelectGoodsAdaptor(getContext(), goods);
        return adapter;
    }


    private void firstLoad() {
        // Resets paging and empties the list before dispatching. The branch order matters:
        // PRE_ORDER is checked first, the warehouse route applies only to NORMAL bills with config
        // value 1, COST_AGREE lists parents only, and everything else runs a full name search.
        page = 1;
        goods.clear();
        adapter.notifyDataSetChanged();
        if (mActivity.getBillType() == Constants.BillType.PRE_ORDER.getValue()) {
            String searchTxt = searchText.getText().toString();
            getLoclDataForPreOrder(searchTxt);
        } else if (mActivity.getBillType() == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig() != null
                && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null &&
                AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
            loadGoodsByWarehouseId();
        } else if (mActivity.getBillType() == Constants.BillType.COST_AGREE.getValue()) {
            loadLocalDataOnlyParent();
        } else {
            loadLocalData();
        }
    }


    /**
     * 销售通过车辆商品加载
     */
    private void loadGoodsByWarehouseId() {
        String searchTxt = searchText.getText().toString();
        // On page 1 the list is emptied before the service fills it.
        if (page == 1) {
            goods.clear();
        }

        SelectGoodsService selectGoodsService = new SelectGoodsService(mActivity, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> listGoods) {
                // page advances only when a non-empty result arrives, so an empty result leaves it
                // unchanged and the next pull asks for the same page again. An empty first page
                // clears the list and redraws it.
                if (listGoods != null && listGoods.size() > 0) {
                    page++;
                    goods.addAll(listGoods);
                    adapter.notifyDataSetChanged();
                    swipyrefreshlayout.setRefreshing(false);
                } else {
                    if (page == 1) {
                        goods.clear();
                        adapter.notifyDataSetChanged();
                    }
                    swipyrefreshlayout.setRefreshing(false);
                }
            }
        });
        // The type chain is present only after a catalog was picked, and it narrows the warehouse
        // query to that catalog.
        String typeChain = null;
        if (etCatalogSelect.getTag(R.id.TYPE_CHAIN) != null) {
            typeChain = (String) etCatalogSelect.getTag(R.id.TYPE_CHAIN);
        }
        // Passes the current search text, the activity's warehouse, the optional type chain and
        // the current page. The remaining arguments are fixed.
        selectGoodsService.getGoodsByWarehouseId(searchTxt, mActivity.getWarehouseId(), typeChain, page, null, null, null, 0);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // The work runs 500 ms later on the UI thread, and only a BOTTOM pull loads anything. A
        // "top50" list just stops the spinner. A catalog label with an id tag continues the
        // catalog route, and otherwise the text route by bill type continues.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) { //此处继续加载
                            if ("top50".equals(mActivity.getFrom())) {
                                swipyrefreshlayout.setRefreshing(false);
                            } else if (StringUtils.isNotEmpty(etCatalogSelect.getText().toString())
                                    && etCatalogSelect.getTag(R.id.CATALOG_ID) != null) {
                                Long tag = (Long) etCatalogSelect.getTag(R.id.CATALOG_ID);
                                String typeChain = (String) etCatalogSelect.getTag(R.id.TYPE_CHAIN);

                                if (mActivity.getBillType() == Constants.BillType.NORMAL.getValue() && AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null &&
                                        AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
                                    loadGoodsByWarehouseId();
                                } else if (mActivity.getBillType() == Constants.BillType.PRE_ORDER.getValue()) {
                                    getLocalDataForParentGoods(typeChain);
                                } else if (mActivity.getBillType() == Constants.BillType.COST_AGREE.getValue()) {
                                    getLocalDataOnlyParent(typeChain);
                                } else {
                                    getLocalData(typeChain);
                                }
                            } else if (mActivity.getBillType() == Constants.BillType.NORMAL.getValue() &&
                                    AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() != null &&
                                    AppCache.getInstance().getCompanyConfig().getSaleByWarehouseVehicle() == 1) {
                                loadGoodsByWarehouseId();
                            } else if (mActivity.getBillType() == Constants.BillType.PRE_ORDER.getValue()) {
                                String searchTxt = searchText.getText().toString();
                                getLoclDataForPreOrder(searchTxt);
                            } else if (mActivity.getBillType() == Constants.BillType.COST_AGREE.getValue()) {
                                loadLocalDataOnlyParent();
                            } else {
                                loadLocalData();
                            }
                        }

                    }//run end
                });//run end
            }
        }, 500);

    }//onRefresh() end

    @OnClick(R.id.b_submit)
    public void submit() {
        // An empty or missing selection shows a toast and keeps the screen open.
        if (selecteds == null || selecteds.size() == 0) {
            mActivity.showToast(R.string.msg_select_goods);
            return;
        }

        // Each key is an index into goods, and the header key -1 is skipped. For example,
        // selecteds {0:true, 4:true} adds goods.get(0) and goods.get(4).
        for (int i = 0; i < selecteds.size(); i++) {
            Long key = selecteds.keyAt(i);
            if (-1l != key && selecteds.get(key).equals(true)) {
                Goods good = goods.get(key.intValue());

                selectdGoods.add(good);
            }
        }
        String json = gson.toJson(selectdGoods);
        // The result reuses the activity's own launching intent, carrying the json extra and the
        // typeChain extra when a catalog is set. It is sent back to the caller with
        // GOODS_RESULTCODE.
        this.intent = mActivity.getIntent();
        this.intent.putExtra("json", json);
        //上一界面需要知道当前选择停留类别
        if (etCatalogSelect.getTag(R.id.TYPE_CHAIN) != null) {
            String typeChain = (String) etCatalogSelect.getTag(R.id.TYPE_CHAIN);
            this.intent.putExtra("typeChain", typeChain);
        }
        mActivity.setResult(Constants.GOODS_RESULTCODE, this.intent);
        mActivity.finish();
    }


    private void hideKeyboardOnListScrolling() {

        final EditText searchTextVar = searchText;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard closes only when the user begins dragging the list, not while it
                // flings.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.closeKeybord(searchTextVar, mActivity);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void getLoclDataForPreOrder(String txt) {

        // On page 1 the list is cleared. Later pages are appended to it.
        if (page == 1) {
            goods.clear();
        }
        //1.首先判断分页数量是否超过
        int totalRecord = (int) mActivity.getGoodsDao().count();
        int pageSize = 50;

        // Ceiling division by the page size. For example, 120 records give (120+49)/50 = 3 pages,
        // so asking for page 4 shows the no-data toast. With 0 records there are 0 pages, so even
        // page 1 stops here. The bound comes from the DAO's total count() and does not depend on
        // txt.
        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // page is incremented only after the query, so the next pull fetches the following 50 rows
        // ordered by shortName.
        List<Goods> list = mActivity.getGoodsDao().loadByNameForParentGoods(txt, getCid(), page, pageSize, " shortName asc");
        page++;
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);

    }

    /**
     * Same paging as the pre-order loader, but with a plain name search that can return any good.
     */
    private void getLoclData(String txt) {
        if (page == 1) {
            goods.clear();
        }
        //1.首先判断分页数量是否超过
        int totalRecord = (int) mActivity.getGoodsDao().count();
        int pageSize = 50;

        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        List<Goods> list = mActivity.getGoodsDao().loadByName(txt, getCid(), page, pageSize, " shortName asc");
        page++;
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    /**
     * Same paging as the pre-order loader, but the DAO query returns parent goods only.
     */
    private void getLoclDataOnlyParent(String txt) {

        if (page == 1) {
            goods.clear();
        }
        //1.首先判断分页数量是否超过
        int totalRecord = (int) mActivity.getGoodsDao().count();
        int pageSize = 50;

        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        List<Goods> list = mActivity.getGoodsDao().loadByNameOnlyParent(txt, getCid(), page, pageSize, " shortName asc");
        page++;
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    private void getLocalDataForParentGoods(String typeChain) {
        // A local copy of pageByCatalogId shadows the page field, so catalog paging leaves text
        // paging untouched.
        int page = pageByCatalogId;
        if (page == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }

        Goods condition = new Goods();
        condition.setQueryText(typeChain);
        //1.首先判断分页数量是否超过
        int totalRecord = mActivity.getGoodsDao().getCountByTypeId(condition);
        int pageSize = 50;

        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        List<Goods> list = mActivity.getGoodsDao().getByTypeIdForParent(condition, page, pageSize);

        // The counter advances even when the page comes back empty, so the next pull moves past
        // that page.
        pageByCatalogId = page + 1;
        if (list == null || list.isEmpty()) {
            adapter.notifyDataSetChanged();
            swipyrefreshlayout.setRefreshing(false);
            return;
        }
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    private void getLocalData(String typeChain) {
        // Catalog paging over all goods matching the type chain, using the same counter and bounds
        // as getLocalDataForParentGoods.
        int page = pageByCatalogId;
        if (page == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }

        Goods condition = new Goods();
        condition.setQueryText(typeChain);
        //1.首先判断分页数量是否超过
        int totalRecord = mActivity.getGoodsDao().getCountByTypeId(condition);
        int pageSize = 50;

        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        List<Goods> list = mActivity.getGoodsDao().getByTypeId(condition, page, pageSize);

        pageByCatalogId = page + 1;
        if (list == null || list.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    private void getLocalDataOnlyParent(String typeChain) {
        // Catalog paging limited to parent goods. The count also comes from the parent-only query,
        // so the page bound matches what is fetched.
        int page = pageByCatalogId;
        if (page == 1) {
            goods.clear();
            adapter.notifyDataSetChanged();
        }

        Goods condition = new Goods();
        condition.setQueryText(typeChain);
        //1.首先判断分页数量是否超过
        int totalRecord = mActivity.getGoodsDao().getCountByTypeIdOnlyParent(condition);
        int pageSize = 50;

        int totalPageNum = (totalRecord + pageSize - 1) / pageSize;
        if (page > totalPageNum) {
            mActivity.showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        List<Goods> list = mActivity.getGoodsDao().getByTypeIdOnlyParent(condition, page, pageSize);
        pageByCatalogId = page + 1;
        if (list == null || list.isEmpty()) {
            adapter.notifyDataSetChanged();
            return;
        }
        goods.addAll(list);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }


    private Long getCid() {
        // The cached user's cid is passed to every name-search DAO query.
        return AppCache.getInstance().getUser().getCid();
    }

    private void loadLocalData() {
        // Reads the current search box text, so a bottom pull continues whatever query is on
        // screen.
        String searchTxt = searchText.getText().toString();
        getLoclData(searchTxt);
    }

    private void loadLocalDataOnlyParent() {
        String searchTxt = searchText.getText().toString();
        getLoclDataOnlyParent(searchTxt);
    }


}
