/*
 * A full-screen dialog that lets the user search goods for a bill, pick one or many rows, and
 * report each pick, the submit and the close back to the host through
 * OnSearchDailogDisposeistener. Its arguments come from the shared bundle
 * DataValue.mSearchGoodArguments, which initData reads to seed the selection map, the hot-goods
 * list and the adapter that initView, initViewData and initListener then use, so initData must run
 * first. Text typed into the search box goes to the presenter, which answers through
 * updateSearchList, and empty text shows the hot list instead. Selection state lives in
 * distinctGoodsListMap, keyed by the goods id as a string, and notifyGoodsDataSetChanged copies
 * that state onto the shown Goods objects before the adapter redraws.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.calnoren.saas.mvp.selectgoods.SearchGoodContract;
import com.calnoren.saas.mvp.selectgoods.SearchGoodNewAdapter;
import com.calnoren.saas.mvp.selectgoods.SearchGoodPresenterImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.ui.CatalogGoodsSelectFragment;
import com.calnoren.saas.view.InputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索商品列表
 */
public class SearchGoodsSelectNewDialog extends IBaseFragmentDialog implements SearchGoodContract.SearchGoodView, SwipyRefreshLayout.OnRefreshListener, OnIViewClickListener, View.OnClickListener {
    View layout_dinghuo;
    View layout_zeng;
    ListView   lv_goods;
    InputEditText searchText;
    SwipyRefreshLayout swipyrefreshlayout;
    private   SearchGoodNewAdapter               searchGoodAdapter;
    /**
     * Rows shown in the list; the adapter gets this same list object, so changes made here appear
     * after a notify. List position p maps to index p-1 here, because the header takes position 0.
     */
    private   List<Goods>                        mGoods;
    private   SearchGoodPresenterImpl            mPresenter;
    TextView b_submit;
    TextView  navbar_back_btn;
    /**
     * One-based page number: a new search resets it to 1, and a pull from the bottom raises it
     * before the next page loads.
     */
    private int     mPage = 1;
    //所有添加的商品
    private Map<String, Goods>               distinctGoodsListMap  = new LinkedHashMap<>();
    private Long                             warehouseId;
    private Long                             supplierId;
    private Long                             customerId;
    private Long                             orderBillId;
    private Long                             outWarehouseId;
    private int                              billType;
    private int                              intentType;
    private OnSearchDailogDisposeistener     onSearchDailogClickListener;
    /**
     * Common goods shown when the search text is empty; only sales-like bill types fill it in
     * initData.
     */
    private List<Goods>                      mHotListGoods;
    /**
     * Codes passed as the first argument of onSearchDispose; BACKUP sends the toggled goods,
     * IN_ADDPAGE_SUBMIT the selection map, IN_ADDPAGE_CAR the goods list plus the tapped row,
     * SEARCH_PRICESTOCK the shown list, and the rest send nothing.
     */
    public static final int TYPE_BACKUP = 0;
    public static final int TYPE_IN_ADDPAGE_SUBMIT = 1;
    public static final int TYPE_IN_ADDPAGE_CAR = 2;
    public static final int TYPE_SEARCH_PRICESTOCK = 3;
    public static final int TYPE_DISMISS = 4;//关闭搜索页面
    public static final int TYPE_OPEN_ZENGPIN = 5;//打开赠品
    public static final int TYPE_OPEN_DINGHUOHUI = 6;//打开订货会
    public  String priceType;
    public String searchTextKey;
    private TextView tv_header_name;
    /**
     * When false, a tap clears every other mark and the map, so at most one goods item stays
     * selected.
     */
    private boolean is_multiple_select_good = true;//是否是多选
    private boolean isExistPresentGoods = false;//是否存在赠品
    private boolean isExistPreOrderStockData = false;//是否存在订货会数据
    /**
     * Used as start_time in the event sent by selectGoodsTracking.
     */
    private String pageStartTime;             //页面进入时间
    /**
     * Each entry keeps the goods id, whether the row came from the hot list, and its list
     * position, for tracking only; it is filled in multi-select mode and cleared after each submit
     * that is tracked.
     */
    private Map<Long, CatalogGoodsSelectFragment.GoodsEntry> selectItems = new HashMap<>(); //选中的商品

    /**
     * The host decides what each code means; this dialog never closes itself on TYPE_DISMISS.
     */
    public interface OnSearchDailogDisposeistener {
        void onSearchDispose(int type, Object... args);
    }

    public void setOnSearchDailogClickListener(OnSearchDailogDisposeistener onSearchDailogClickListener) {
        this.onSearchDailogClickListener = onSearchDailogClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style with no title bar, set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen);
        pageStartTime = Utils.getDateTime();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new SearchGoodPresenterImpl(this);
        mGoods = new ArrayList<>();
        // Arguments come from a static holder, not from getArguments(), so a restored instance
        // would read whatever the holder holds now.
        Bundle bundle = DataValue.mSearchGoodArguments;
        // On restore the dialog dismisses itself at once, so searchGoodAdapter stays null; this is
        // why initViewData and initListener check it for null.
        if (savedInstanceState != null) {
            Log.e("search dialog recover,need close!!!");
            dismissAllowingStateLoss();
            return;
        }
        // Missing keys fall back to -1 (ids and types) or to the given booleans.
        billType = bundle.getInt("billType", -1);
        is_multiple_select_good = bundle.getBoolean("is_multiple_select_good", true);
        if (!is_multiple_select_good)
            AppCache.getInstance().setNeedBrandIds(false);
        intentType = bundle.getInt("intentType", -1);
        orderBillId = bundle.getLong("CURENT_ORDERBILL_ID",-1);
        warehouseId = bundle.getLong("curent_wroehose_id", -1);
        supplierId = bundle.getLong("CURENT_SUPPLIER_ID",-1);
        outWarehouseId = bundle.getLong("CURENT_WROEHOSE_OUT_id",-1);
        customerId = bundle.getLong("CURENT_CUSTOMER_ID",-1);
        searchTextKey = bundle.getString("searchText");
        isExistPreOrderStockData = bundle.getBoolean("preOrderJson",false);
        isExistPresentGoods = bundle.getBoolean("existPresentGoods",false);
        priceType = bundle.getString("CURENT_PRICE_TYPE");
        // Goods selected earlier by the host, keyed by id string; copying them makes the button
        // count and row marks start from that selection.
        Map<String, Goods> mMap = (Map<String, Goods>) bundle.getSerializable("SERIAL_OBJ");
        if (mMap != null && !mMap.isEmpty()) {
            distinctGoodsListMap.putAll(mMap);
        }
        // The row layout depends on the bill type: move types, the sales-like types (NORMAL,
        // ORDER, REJECTED, REJECTED_ORDER, PUSH) and purchase orders each get their own, and any
        // other type keeps the stock-report layout.
        int layoutResId = R.layout.item_goods_by_search_stockreport;
        if (billType == Constants.BillType.MOVE.getValue()|| billType == Constants.BillType.MOVE_SHIP.getValue()||billType == Constants.BillType.MOVE_STOCK.getValue())
            layoutResId = R.layout.item_goods_by_search_move;
        else if (billType == Constants.BillType.NORMAL.getValue()||billType == Constants.BillType.ORDER.getValue()||billType == Constants.BillType.REJECTED.getValue()||billType == Constants.BillType.REJECTED_ORDER.getValue()||billType == Constants.BillType.PUSH.getValue()) {
            layoutResId = R.layout.item_goods_by_search_new;
            mHotListGoods = (List<Goods>) bundle.getSerializable("SERIAL_OBJ2");
            if (mHotListGoods != null && !mHotListGoods.isEmpty()) {
                for (int i = 0; i < mHotListGoods.size(); i++) {
                    Goods goods = mHotListGoods.get(i);
                    // A hot entry whose id is already selected is replaced in place by the map's
                    // instance, so the row shows the selected state and holds the same object as
                    // the map; for example, if id 42 is at index 3 and in the map, index 3 now
                    // holds the map's object.
                    Goods selectedGoods = distinctGoodsListMap.get(goods.getId().toString());//id相同，需要更新页面UI
                    if (selectedGoods != null) {
                        mHotListGoods.remove(i);
                        mHotListGoods.add(i, selectedGoods);
                    }
                }
                mGoods.addAll(mHotListGoods);
            }
        } else if (billType == Constants.BillType.PURCHASE_ORDER.getValue()) {
            layoutResId = R.layout.item_goods_by_search_purchase;
        }
        // The adapter is built here, before any view exists; initViewData attaches it to the list.
        searchGoodAdapter = new SearchGoodNewAdapter(mContext, mGoods, layoutResId);
    }

    @Override
    protected void initView(View rootView) {
        swipyrefreshlayout  = (SwipyRefreshLayout) getView(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        layout_zeng = getView(R.id.layout_zeng);
        layout_dinghuo = getView(R.id.layout_dinghuo);
        lv_goods = (ListView) getView(R.id.lv_goods);
        b_submit = (TextView) getView(R.id.b_submit);
        searchText = (InputEditText)getView(R.id.searchText);
        // Cleared before the text watcher is attached, so this does not start a search; the real
        // starting text is set in initListener.
        searchText.setText(null);
        navbar_back_btn = (TextView) getView(R.id.navbar_back_btn);
        // The header shows either the common-goods title or the goods-name title and takes list
        // position 0.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_bysearch_header,null,false);
        tv_header_name = (TextView) headerView.findViewById(R.id.tv_header_name);
        lv_goods.addHeaderView(headerView);
        View viewFooter = new View(mContext);
        // A blank 60dp footer adds empty space below the last row.
        viewFooter.setLayoutParams(new AbsListView.LayoutParams(0,getResources().getDimensionPixelSize(R.dimen.height_60_dp)));
        lv_goods.addFooterView(viewFooter);
        // INVISIBLE rather than GONE keeps the entry's space in the layout when there are no gift
        // goods or pre-order data.
        if(isExistPresentGoods)
            layout_zeng.setVisibility(View.VISIBLE);
        else
            layout_zeng.setVisibility(View.INVISIBLE);
        if(isExistPreOrderStockData)
            layout_dinghuo.setVisibility(View.VISIBLE);
        else
            layout_dinghuo.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViewData() {
        // The adapter is null only when initData dismissed a restored instance.
        if (searchGoodAdapter == null) return;
        searchGoodAdapter.setBillType(billType);
        lv_goods.setAdapter(searchGoodAdapter);
        if (!distinctGoodsListMap.isEmpty()){
            // Shows how many goods were passed in as already selected.
            b_submit.setText(getString(R.string.text_sure) + "("+distinctGoodsListMap.size()+")");
        }
    }

    @Override
    protected void initListener() {
        layout_zeng.setOnClickListener(this);
        layout_dinghuo.setOnClickListener(this);
        // Back is consumed on both key down and key up, so the dialog does not close by itself; on
        // key up the host is told TYPE_DISMISS.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                                         @Override
                                         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                             if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                 if (event.getAction() == KeyEvent.ACTION_UP && onSearchDailogClickListener != null)
                                                     onSearchDailogClickListener.onSearchDispose(TYPE_DISMISS);
                                                 return true;
                                             }else{
                                                 return false;
                                             }
                                         }
                                     });
        b_submit.setOnClickListener(this);
        navbar_back_btn.setOnClickListener(this);
        if(searchGoodAdapter != null)
            searchGoodAdapter.setOnIViewClickListener(this);
        swipyrefreshlayout.setOnRefreshListener(this);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action hides the keyboard and searches; returning false lets the
                // editor keep its default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    hideKeyboard(mContext,v);
                    loadGoodsListBySearchKey(false);
                }
                return false;
            }});
        // Every edit starts a fresh first-page search; clearing the text shows the hot list
        // instead.
        searchText.addTextChangedListener(new OnIBaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.length() == 0) {
                    showHotGoods();
                } else {
                    loadGoodsListBySearchKey(false);//使用搜索
                }
            }
        });
        // Set after the watcher is attached so the starting key fires it: non-empty text searches
        // at once, and null or empty text shows the hot list.
        searchText.setText(searchTextKey);
        searchText.setSelection(searchText.length());
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                hideKeyboard(mContext, view);
                // The header is at position 0, so goods rows are shifted by one; for example,
                // position 3 reads mGoods.get(2).
                if (position == 0) {//点击header
                    return;
                }
                Goods goods = mGoods.get(position - 1);
                if (goods == null)
                    return;
                updateSelectListDatas(goods, position);

                // Checked after the update, so typeSelect 1 here means the tap just selected the
                // row.
                if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
                    EventTrackHelper.trackAddGoods(billType, "搜索", "勾选");
                }
            }
        });
    }
    //显示常见商品列表
    private void showHotGoods() {
        // The list is cleared first, so it is empty if the bill type has no hot list.
        mGoods.clear();
        if(swipyrefreshlayout != null&&swipyrefreshlayout.isRefreshing())
            swipyrefreshlayout.setRefreshing(false);
        // Bill types without a hot list only show the goods-name header over an empty list.
        if (billType != Constants.BillType.NORMAL.getValue()&&billType != Constants.BillType.ORDER.getValue()&&billType != Constants.BillType.REJECTED.getValue()&&billType != Constants.BillType.REJECTED_ORDER.getValue()&&billType != Constants.BillType.PUSH.getValue()) {
            tv_header_name.setText(R.string.text_goods_name);
            updateListData();//刷新列表
            return;
        }
        tv_header_name.setText(R.string.msg_normal);
        if (mHotListGoods != null && !mHotListGoods.isEmpty()) {
            mGoods.addAll(mHotListGoods);
        }
        // Re-applies the selection marks to the hot rows before redrawing.
        notifyGoodsDataSetChanged();
    }
    /**
     * 根据搜索关键字从网络或本地加载商品列表
     */
    private void loadGoodsListBySearchKey(boolean isMore) {
        // Any search, first page or more, switches the header to the goods-name title.
        tv_header_name.setText(R.string.text_goods_name);
        Editable editable = searchText.getText();
        if (!isMore) {
            mPage = 1;
        }
        // The server is queried only when the cache says goods for this bill type come from the
        // service and a network is available; otherwise the local store is searched, and both
        // paths answer through updateSearchList.
        if (AppCacheManager.getInstance().getGoodsFromService(billType) && Utils.checkNetWork(mContext)) {
            mPresenter.loadSearchListByWarehouseIdFromNet(isMore, null, mPage, warehouseId, customerId,priceType,
                    String.valueOf(editable==null?"":editable), orderBillId,outWarehouseId);
        } else {
            // Uploading goods searches the local store as if the bill were an ORDER.
            if (billType == Constants.BillType.UPLOAD_GOODS.getValue()) { //上传商品时按订单类型查询
                mPresenter.loadSearchListFromLocal(isMore, mPage, Constants.BillType.ORDER.getValue(), String.valueOf(editable==null?"":editable), warehouseId, outWarehouseId);
            } else {
                mPresenter.loadSearchListFromLocal(isMore, mPage, billType, String.valueOf(editable==null?"":editable), warehouseId, outWarehouseId);
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // With empty text a pull reloads the hot list; with text, only a pull from the bottom
        // loads the next page.
        if(StringUtils.isEmpty(searchText.getText())){
            showHotGoods();
        }else{
            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                // The page is raised before loading, and isMore=true keeps
                // loadGoodsListBySearchKey from resetting it.
                mPage++;
                loadGoodsListBySearchKey(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(mContext, v);
        // Without a listener every button, submit included, does nothing.
        if (onSearchDailogClickListener == null) return;
        switch (v.getId()) {
            case R.id.b_submit:
                // Submit needs at least one selected goods item; the map is sent to the host
                // before the selection is tracked.
                if (distinctGoodsListMap == null || distinctGoodsListMap.isEmpty()) {
                    showTips("请选择商品");
                    return;
                }
                onSearchDailogClickListener.onSearchDispose(TYPE_IN_ADDPAGE_SUBMIT,distinctGoodsListMap);
                selectGoodsTracking();
                break;
            case R.id.navbar_back_btn:
                onSearchDailogClickListener.onSearchDispose(TYPE_DISMISS);
                break;
            case R.id.layout_zeng:
                // Gift and pre-order entries close this dialog before telling the host to open the
                // other page.
                dismissAllowingStateLoss();
                onSearchDailogClickListener.onSearchDispose(TYPE_OPEN_ZENGPIN);
                break;
            case R.id.layout_dinghuo:
                dismissAllowingStateLoss();
                onSearchDailogClickListener.onSearchDispose(TYPE_OPEN_DINGHUOHUI);
                break;
        }
    }

    @Override
    public void onIViewClick(View view, Object... objs) {
        hideKeyboard(mContext, view);
        // objs[0] is used straight as an index into mGoods, with no header offset, unlike list
        // item clicks.
        Goods goods = mGoods.get((int) objs[0]);
        if (goods == null) return;
        if (view.getId() == R.id.lay_select_car) {
            List<Goods> selectGoodss = new ArrayList<>();
            // typeInput 1 means the row carries a result list set through updateAdapterFromUpPage;
            // those goods are sent instead of the row, and the row itself goes as the second
            // argument.
            if (goods.getTypeInput()!= null&&goods.getTypeInput() == 1) {
                selectGoodss.addAll(goods.getResultGoodsList());
            } else {
                selectGoodss.add(goods);
            }
            if (onSearchDailogClickListener != null)
                onSearchDailogClickListener.onSearchDispose(TYPE_IN_ADDPAGE_CAR, selectGoodss, goods);
            EventTrackHelper.trackAddGoods(billType, "搜索", "购物车");
        }
    }

    /**
     * Single-select mode clears every row mark and the map, then selects only this goods item, and
     * it leaves selectItems untouched; multi-select mode toggles the row on or off.
     */
    private void updateSelectListDatas(Goods goods, int position) {
        if(!is_multiple_select_good){
            for(Goods goodsItem:mGoods){
                goodsItem.setTypeSelect(null);
                goodsItem.setTypeInput(null);
                goodsItem.setOriginaTypeInput(null);
            }
                distinctGoodsListMap.clear();
                goods.setTypeSelect(1);
                distinctGoodsListMap.put(goods.getId().toString(), goods);
        }else{
            if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) { //取消选中
                goods.setTypeSelect(0);
                goods.setTypeInput(0);
                // Removes the key equal to this goods id, the same result as removing it by key.
                Iterator<String> iterator = distinctGoodsListMap.keySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(goods.getId().toString())) {
                        iterator.remove();
                    }
                }
                selectItems.remove(goods.getId()); //移除记录
            } else {
                goods.setTypeSelect(1);
                // On reselect, the input type saved in originaTypeInput is restored.
                goods.setTypeInput(goods.getOriginaTypeInput());
                distinctGoodsListMap.put(goods.getId().toString(), goods);
                //记录选择的商品：
                CatalogGoodsSelectFragment.GoodsEntry item = new CatalogGoodsSelectFragment.GoodsEntry(goods.getId(),
                        mHotListGoods!=null && mHotListGoods.contains(goods), position);
                selectItems.put(goods.getId(), item);
            }
        }
        // Updates the count on the button, redraws the marks, then passes the toggled goods to the
        // host as TYPE_BACKUP.
        b_submit.setText(getString(R.string.text_sure) + "("+distinctGoodsListMap.size()+")");
        notifyGoodsDataSetChanged();
        if (onSearchDailogClickListener != null)
            onSearchDailogClickListener.onSearchDispose(TYPE_BACKUP, goods);
    }

    @Override
    public void updateSearchList(boolean isMore, List<Goods> datas) {
        // A first-page result replaces the rows; a further page is appended.
        if (!isMore) {
            mGoods.clear();
        }
        swipyrefreshlayout.setRefreshing(false);
        if (datas != null) {
            // Entries equal to rows already shown, as judged by Goods.equals, are dropped from the
            // incoming list, so overlapping pages add no duplicates.
            datas.removeAll(mGoods);
            mGoods.addAll(datas);
        }
        notifyGoodsDataSetChanged();
        if (onSearchDailogClickListener != null)
            onSearchDailogClickListener.onSearchDispose(TYPE_SEARCH_PRICESTOCK, mGoods);
    }
    @Override
    public void updateSearchListPriceAndStock(List<Goods> datas) {
        updateListData();
    }
    private void updateListData() {
        if (searchGoodAdapter != null)
            searchGoodAdapter.notifyDataSetChanged();
    }
    /**
     * For rows whose id is in serailIds, the input type and result list are cleared; rows still
     * marked selected are put back in the map, but the button count is not updated here.
     */
    public void resetInitAdapterFromUpPage(List<String> serailIds) {
        for (Goods dataGoods : mGoods) {
            if (serailIds .contains(dataGoods.getId().toString())) {
                dataGoods.setTypeInput(null);
                dataGoods.setResultGoodsList(null);
                if (dataGoods.getTypeSelect() != null && dataGoods.getTypeSelect() == 1) {
                    distinctGoodsListMap.put(dataGoods.getId().toString(), dataGoods);
                }
            }
        }
        updateListData();
    }
    /**
     * selectGoods must not be empty, since its first element gives the id; the matching row takes
     * the whole list as its result and is marked selected with typeInput 1.
     */
    public void updateAdapterFromUpPage(List<Goods> selectGoods  ) {
        String id = selectGoods.get(0).getId().toString();
        for (Goods dataGoods : mGoods) {
            if (dataGoods.getId().toString().equals(id)) {
                dataGoods.setResultGoodsList(selectGoods);
                dataGoods.setTypeInput(1);
                dataGoods.setTypeSelect(1);
                distinctGoodsListMap.put(id, dataGoods);
            }
        }
        b_submit.setText(getString(R.string.text_sure) + "("+distinctGoodsListMap.size()+")");
        updateListData();
    }
    /**
     * Rows whose id is in the map are marked selected and take the map entry's result list, which
     * keeps them in step when the map holds a different instance, such as one passed in through
     * SERIAL_OBJ. Rows not in the map keep their current marks.
     */
    private void notifyGoodsDataSetChanged() {
        for (Goods dataGoods : mGoods) {
            if (distinctGoodsListMap.containsKey(dataGoods.getId().toString())) {
                dataGoods.setTypeSelect(1);
                dataGoods.setResultGoodsList(distinctGoodsListMap.get(dataGoods.getId().toString()).getResultGoodsList());
            }
               List<Goods> result = dataGoods.getResultGoodsList();
            // A selected row with a non-empty result list is shown with input type 1.
            if (result != null && !result.isEmpty() && dataGoods.getTypeSelect() != null && dataGoods.getTypeSelect() == 1) {
                dataGoods.setTypeInput(1);
            }
        }
        // Passes the current search text to the adapter before it redraws.
        if (searchText.getText() != null && searchGoodAdapter != null)
            searchGoodAdapter.setKeyWord(String.valueOf(searchText.getText()));
        updateListData();
    }


    @Override
    public void showTips(String msg) {
       showToast(msg);
    }

    @Override
    public void startNewActivity(int requestionCode, Object obj) {
    }

    @Override
    public void startNewActivityForResult(Object obj) {
    }


    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        if(mActivity != null) {
            // Dismissal and stopping the refresh spinner run on the UI thread through the
            // activity; nothing happens if mActivity is null.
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
    protected int getLayoutResourceId() {
        return R.layout.fragment_search_goods_select;
    }

    /**
     * Reports one item per recorded selection, for example id 42 picked from the hot list at
     * position 3 becomes {"goods_id":42,"goods_common":1,"goods_rank":3}. It sends them with the
     * bill type and the page start and end times, then clears selectItems so the next submit
     * reports only new picks.
     */
    private void selectGoodsTracking() {
        if (selectItems == null || selectItems.isEmpty())
            return;
        JsonArray jArrayItem = new JsonArray();
        for (Map.Entry<Long, CatalogGoodsSelectFragment.GoodsEntry> entry : selectItems.entrySet()) {
            CatalogGoodsSelectFragment.GoodsEntry item = entry.getValue();
            JsonObject jItem = new JsonObject();
            jItem.addProperty("goods_id", item.goodsId);
            jItem.addProperty("goods_common", item.isCommon ? 1:0);
            jItem.addProperty("goods_rank", item.position);
            jArrayItem.add(jItem);
        }
        Map<String, String> eventValue = new HashMap<>();
        // The bill type goes into the event as the string that Constants.getType returns for it.
        eventValue.put("bill_type", Constants.getType(billType));
        eventValue.put("goods_list", jArrayItem.toString());
        eventValue.put("start_time", pageStartTime);
        eventValue.put("end_time", Utils.getDateTime());

        AppCommonManager.getEventLogInterface().addNormalEvent("商品列表页_添加商品", eventValue);
        Log.i("[EventTracking]商品列表页_添加商品:" + new JSONObject(eventValue).toString());

        selectItems.clear();

        // A separate click event for this bill type is sent after the goods list event.
        EventTrackHelper.trackBillClick("商品_分类搜索添加", billType);
    }
}
