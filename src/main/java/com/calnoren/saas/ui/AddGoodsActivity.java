/*
 * Lets the user edit the quantities, prices, amounts, gifts, remarks and production dates of goods
 * chosen on an earlier screen, before they go on a bill. initData takes the goods from the static
 * DataValue holders and the intent extras, builds the AddGoodsAdapter and asks the presenter for
 * prices, stock, special prices and production-date stock. Presenter results come back through the
 * AddGoodsView callbacks, which redraw the adapter or single rows. Adapter edits arrive through
 * onDispose and onDisposeBefore, and clicks arrive through onIViewClick; these drive the
 * price-linkage, amount and floor-price logic and open the dialogs. On submit every row is checked
 * in order and the list is handed back.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.IMVPBaseActivity;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.addgoods.AddGoodsAdapter;
import com.calnoren.saas.mvp.addgoods.AddGoodsContract;
import com.calnoren.saas.mvp.addgoods.AddGoodsPresenterImpl;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifAdapter;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog;
import com.calnoren.saas.mvp.bill.goodsalehistory.GoodsSaleHistoryActivity;
import com.calnoren.saas.mvp.dialogs.AddGoodsSelectRemarkDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifyProductDateDialog;
import com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Serves as the presenter's view, the row click listener and the adapter's data-dispose listener,
 * so all three callback paths work on the same mGoods list and locate rows through the same
 * linearLayoutManager.
 */
public class AddGoodsActivity extends IMVPBaseActivity<AddGoodsContract.AddGoodsView, AddGoodsPresenterImpl>
        implements AddGoodsContract.AddGoodsView, View.OnClickListener, OnIViewClickListener
        , AddGoodsAdapter.OnDataDisposeListerner {

    private static final String TAG = "AddGoodsActivity";
    @BindView(R.id.b_submit)
    TextView b_submit;
    @BindView(R.id.lv_add_goods)
    RecyclerView mGoodsRecyclerView;
    /**
     * Taken from the "billType" extra, -1 when absent. It is compared against Constants.BillType
     * values to pick floor-price, promotion, return and special-price behaviour.
     */
    private int billType;
    /**
     * The three ids below are read with getLongExtra and a -1 default, so they are not null after
     * initData; later checks treat only values above 0 as present.
     */
    private Long customerId;//客户id
    private Long warehouseId;//仓库id
    private Long orderBillId;//订单id
    /**
     * Rows shown on screen, in the order set by the sort in initData. The same list is handed to
     * the adapter's constructor, and code that runs after adapter add/remove calls reads its size
     * directly.
     */
    private List<Goods> mGoods;
    private AddGoodsAdapter addGoodAdapter;
    /**
     * One template Goods per goods id, taken over from DataValue.GOODS_MAP.
     * updateGoodsListPriceAndStock writes server prices and stock into it, and addNewGoods
     * serializes an entry from it to build a copied row.
     */
    private Map<String, Goods> mOraginGoodsMap = new HashMap<>();
    /**
     * When non-null, this also tells showSpecifyProductDateDialog that a dialog is already open;
     * the dialog's close callback sets it back to null.
     */
    private AddGoodsSpecifyProductDateDialog specifProductDateDialog = null;//指定生产日期
    private AddGoodsSelectRemarkDialog remarkDialog = null;//备注下拉列表
    private AddGoodsSpecifDialog specifDialog = null;//多规格弹窗
    /**
     * Collects the ids of deleted rows. They are returned to the caller only when the last row is
     * deleted and the screen closes.
     */
    private List<String> needDeleteGoodsIds = new ArrayList<>();
    /**
     * When equal to "OPEN_ADDGOODS_FROM_click_one", initData can skip the price and stock setup,
     * and submit returns the goods in the result intent instead of through DataValue.
     */
    private String openThisType;
    /**
     * Sent with the price and stock queries. updatePriceByGoodIsBack may overwrite it with
     * "pricestructure", and that value then stays for every later query on this screen.
     */
    private String priceType;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Entry time recorded at setup, reported by addGoodsTracking alongside the exit time.
     */
    private String pageStartTime;
    /**
     * Used both ways by addNewGoods: it serializes a template to JSON and parses it back, which
     * yields a Goods that shares no objects with the template.
     */
    private Gson gson;
    /**
     * Set true by updatePriceByGoodIsBack just before a return-state toggle.
     * autoReplaceCheapestPrice reads it to hold back its floor-price toast and then resets it to
     * false.
     */
    private boolean isChangeBackState = false;//是否切换了退货
    /**
     * True while a GoodsPriceGridDialog2 is open. It stops a second price-list response from
     * opening another dialog and is cleared when a price is picked.
     */
    private boolean mIsShowIng;//是否显示中

    @Override
    protected AddGoodsPresenterImpl createPresenter() {
        return new AddGoodsPresenterImpl();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_add_goods;
    }

    /**
     * Runs the setup in this order: read the extras, take over the static goods, sort, bail out on
     * an empty list, build and configure the adapter, then start the presenter loads. Everything
     * after the empty-list check relies on mGoods having at least one row.
     */
    @Override
    protected void initData() {
        setmNameForMobclickAgent(getString(R.string.text_add_goods));
        pageStartTime = Utils.getDateTime();
        gson = new Gson();
        mGoods = new ArrayList<>();
        try {
            // The extra keys must match exactly what the launching screen puts; any missing long
            // extra becomes -1 and a missing string becomes null.
            openThisType = getIntent().getStringExtra("OPEN_ADDGOODS_TYPE");
            billType = getIntent().getIntExtra("billType", -1);
            orderBillId = getIntent().getLongExtra("CURENT_ORDERBILL_ID", -1L);
            warehouseId = getIntent().getLongExtra("curent_wroehose_id", -1L);
            customerId = getIntent().getLongExtra("CURENT_CUSTOMER_ID", -1L);
            priceType = getIntent().getStringExtra("CURENT_PRICE_TYPE");
            // The static map and list are copied and then cleared and set to null. Each handoff is
            // therefore consumed once, and a later open of this screen starts from null unless the
            // caller fills them again.
            if (DataValue.GOODS_MAP != null) {
                mOraginGoodsMap.putAll(DataValue.GOODS_MAP);
                DataValue.GOODS_MAP.clear();
                DataValue.GOODS_MAP = null;
            }
            if (DataValue.GOODS_LIST != null) {
                mGoods.addAll(DataValue.GOODS_LIST);
            }
            if (DataValue.GOODS_LIST != null) {
                DataValue.GOODS_LIST.clear();
                DataValue.GOODS_LIST = null;
            }

            // Sorts ascending by sortTimestamp. For example, stamps 30, 10, 20 come out as 10, 20,
            // 30. A pair where either stamp is null compares as equal, so such rows are not moved
            // relative to that partner.
            Collections.sort(mGoods, new Comparator<Goods>() {
                @Override
                public int compare(Goods goods1, Goods goods2) {
                    if (goods1.getSortTimestamp() == null || goods2.getSortTimestamp() == null) {
                        return 0;
                    } else {
                        return Long.compare(goods1.getSortTimestamp(), goods2.getSortTimestamp());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "error =" + e.getMessage());
        }

        // With nothing to edit the screen closes at once, and addGoodAdapter is left null.
        // initListener checks for that.
        if (mGoods == null || mGoods.isEmpty()) {
            finish();
            return;
        }

        // Copies one screen-wide extra, default true, onto every row so the adapter can read it
        // per item.
        boolean isNeedShowDateSource = getIntent().getBooleanExtra("isNeedShowDateSource", true);
        for (Goods good : mGoods) {
            good.isNeedShowDateSource = isNeedShowDateSource;
        }

        //到订式是否需要显示其它输入
        boolean isNeedShowTasteInput = getIntent().getBooleanExtra("isNeedShowTasteInput", true);
        // The adapter is given billType and the warehouse-dependent display switches below before
        // it is attached to the RecyclerView in initViewData.
        addGoodAdapter = new AddGoodsAdapter(mContext, mGoods, R.layout.item_goods_by_add, billType);
        //在商品信息页面是否显示指定日期
        boolean showSecifyDateConfig = SaleBillService.getInstance().isShowSpecifyDateConfig(this.billType, this.warehouseId);
        addGoodAdapter.setShowSecifyDateConfig(showSecifyDateConfig);
        boolean hideStockNum = SaleBillService.getInstance().isHideStockNum(this.warehouseId);
        addGoodAdapter.setHideStockNum(hideStockNum);

        addGoodAdapter.setWarehouseId(warehouseId);
        addGoodAdapter.setNeedShowTasteInput(isNeedShowTasteInput);
        //“直接到下一步”模式下，首个商品已是手动录入时，不再初始化数据
        if (!StringUtils.isEmpty(openThisType)
                && "OPEN_ADDGOODS_FROM_click_one".equals(openThisType)
                && mGoods.get(0) != null
                && mGoods.get(0).getTypeInput() != null
                && mGoods.get(0).getTypeInput() == 1) {
            // In the skip-to-next-step mode, a first row already marked as manual input (typeInput
            // 1) means the rows carry earlier edits. The presenter init and the price, stock and
            // special-price queries are skipped so those edits are not overwritten.
            return;
        }
        // Lets the presenter prepare the rows from the template map before the adapter is
        // refreshed and before the price, stock and special-price requests are sent.
        mPresenter.initGoodsListDatas(billType, warehouseId, orderBillId, mGoods, mOraginGoodsMap);

        addGoodAdapter.notifyDataSetChanged();
        startSearchGoodsPriceAndStock();
        querySpecialPriceInfo();
    }

    /**
     * Asks the presenter for special-price data for all rows. It is also called again after a
     * row's return state is toggled while that row is on a special price.
     */
    private void querySpecialPriceInfo() {
        mPresenter.querySpecialPriceInfo(billType, mGoods, customerId, priceType);
    }

    /**
     * The goods argument is not read; the whole adapter is redrawn from mGoods.
     */
    @Override
    public void updateSpecialPriceInfo(List<Goods> goods) {
        addGoodAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard on every touch event, before the event is passed on, so any tap
     * anywhere on the screen closes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void initView() {
    }

    @Override
    protected void initRight() {
    }

    /**
     * Attaches the adapter and tunes the list. A layout manager is required because row refreshes
     * elsewhere find item views through linearLayoutManager.findViewByPosition.
     */
    @Override
    protected void initViewData() {
        setNavTitle(R.string.text_add_goods);
        linearLayoutManager = new LinearLayoutManager(mContext);
        mGoodsRecyclerView.setLayoutManager(linearLayoutManager);
        mGoodsRecyclerView.setAdapter(addGoodAdapter);

        //优化RecyclerView性能
        mGoodsRecyclerView.setHasFixedSize(true);
        // Prefetches five items ahead and keeps up to 20 recycled views each for view types 1 and
        // 2. This cuts view inflation while scrolling long lists.
        linearLayoutManager.setInitialPrefetchItemCount(5);//设置预加载条目数
        mGoodsRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
        mGoodsRecyclerView.getRecycledViewPool().setMaxRecycledViews(2, 20);
        // Add and remove animations take 300 ms, which covers rows inserted by addNewGoods and
        // rows deleted through the delete dialog.
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setAddDuration(300);
        defaultItemAnimator.setRemoveDuration(300);
        mGoodsRecyclerView.setItemAnimator(defaultItemAnimator);
    }

    /**
     * addGoodAdapter is null when initData closed the screen because the list was empty, so no
     * listeners are registered in that case.
     */
    @Override
    protected void initListener() {
        if (addGoodAdapter == null) {
            return;
        }
        addGoodAdapter.setOnIViewClickListener(this);
        addGoodAdapter.setOnDataDisposeListerner(this);
        mGoodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops, each position is tried. Only rows with an attached view
                // (findViewByPosition is non-null) get their over-stock marking redrawn from
                // isOverAvalibleStock.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastItem = linearLayoutManager.findLastVisibleItemPosition();
                    for (int i = 0; i < mGoods.size(); i++) {
                        if (i >= firstItem || i <= lastItem) {
                            View view = linearLayoutManager.findViewByPosition(i);
                            if (view != null) {
                                addGoodAdapter.refreshItemViewIsOverStockState(
                                        mGoods.get(i).isOverAvalibleStock(), view, mGoods.get(i));
                            }
                        }
                    }
                }
                // Closes the keyboard as soon as a drag starts, so an open price or quantity field
                // does not stay focused while rows scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });
    }


    //查询商品价格和库存
    private void startSearchGoodsPriceAndStock() {
        // Builds one price and stock request for all rows, plus a second production-date stock
        // request for rows that show a production date. The warehouse id and price type are sent
        // only when present.
        Map<String, Object> map = new HashMap<>();
        map.put("pageType", Constants.getType(billType));
        if (warehouseId != null && warehouseId > 0)
            map.put("warehouseId", warehouseId);
        if (StringUtils.isNotEmpty(priceType)) {
            map.put("priceType", priceType);
        }
        // Both buffers collect ids with a leading comma. For ids 11 and 12, sb becomes ",11,12",
        // and substring(1) sends "11,12".
        StringBuffer sb = new StringBuffer();
        StringBuffer dateGoodsSB = new StringBuffer();
        for (Goods g : mGoods) {
            sb.append("," + g.getId());
            if (g.isShowProductDate()) {
                dateGoodsSB.append("," + g.getId());
            }
        }
        // consumerId is put whether or not a customer id is set; a missing customer is sent as -1.
        map.put("consumerId", customerId);

        // A buffer of one character or less means no ids were appended, so neither request is
        // sent.
        if (sb.length() <= 1) {
            return;
        }
        map.put("goodIds", sb.substring(1));
        // Sends the current order bill id as notSaleOrderIds when one exists; the name indicates
        // stock held by that order is left out.
        if (orderBillId != null && orderBillId > 0)
            map.put("notSaleOrderIds", orderBillId + "");
        mPresenter.loadGoodsPriceAndStock(billType, mGoods, map);

        //加载商品生产日期库存
        if (dateGoodsSB.length() == 0) {
            // The production-date stock request is made only when at least one row shows a
            // production date and the company-wide strict-date switch is on.
            return;
        }
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return;
        }
        // The queries go in a TreeMap, so the parameters come out sorted by key.
        Map<String, Object> queryParams = new TreeMap<>();
        queryParams.put("warehouseId", warehouseId);
        queryParams.put("goodsId", dateGoodsSB.substring(1));//生产日期类商品id
        if (orderBillId != null && orderBillId > 0)
            queryParams.put("notSaleOrderIds", orderBillId + "");
        mPresenter.loadGoodsListProductDateStocks(mGoods, queryParams);
    }

    /**
     * After redrawing the adapter, copies the server prices, stock, stock infos and
     * production-date display values onto the matching template in mOraginGoodsMap. Rows copied
     * later by addNewGoods then start from the fresh values instead of the values as they were
     * when the screen opened.
     */
    @Override
    public void updateGoodsListPriceAndStock(int index, List<Goods> goodss) {
        if (addGoodAdapter == null) {
            return;
        }
        addGoodAdapter.notifyDataSetChanged();
        Goods goods2;
        for (Goods goods : goodss) {
            // Returned goods whose id has no template are skipped; the rows themselves are not
            // touched by this loop.
            goods2 = mOraginGoodsMap.get(goods.getId().toString());
            if (goods2 != null) {
                goods2.setPkgRealPrice(goods.getPkgRealPrice());
                goods2.setMidRealPrice(goods.getMidRealPrice());
                goods2.setBaseRealPrice(goods.getBaseRealPrice());
                goods2.setPkgOrigPrice(goods.getPkgOrigPrice());
                goods2.setMidOrigPrice(goods.getMidOrigPrice());
                goods2.setBaseOrigPrice(goods.getBaseOrigPrice());
                goods2.setStock(goods.getStock());
                goods2.setStockInfos(goods.getStockInfos());
                goods2.setShowProductDateSelect(goods.isShowProductDateSelect());
                goods2.setDisPlayProductDate(goods.getDisPlayProductDate());
                goods2.setDisPlayRealStockStr(goods.getDisPlayRealStockStr());
                goods2.setDisPlayRealStockName(goods.getDisPlayRealStockName());
            }
        }
    }

    /**
     * Redraws the over-stock marking the same way the scroll listener does, using each row's
     * current isOverAvalibleStock. The index and id-list arguments are not read.
     */
    @Override
    public void updateItemViewGoodsStockState(int index, List<String> exceedAvailableStockGoodsIdList) {
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = 0; mGoods != null && i < mGoods.size(); i++) {
            if (i >= firstItem || i <= lastItem) {
                View view = linearLayoutManager.findViewByPosition(i);
                if (view != null) {
                    addGoodAdapter.refreshItemViewIsOverStockState(mGoods.get(i).isOverAvalibleStock(), view, mGoods.get(i));
                }
            }
        }
    }

    /**
     * Handles the back button and the submit button. Both first hide the keyboard; back then goes
     * through the same discard check as the system back key.
     */
    @OnClick({R.id.navbar_back_btn, R.id.b_submit})
    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                showTip();
                break;
            case R.id.b_submit://确定
                // Checks each row in order and stops at the first problem. It shows a toast naming
                // the row by its 1-based position, e.g. "第[3]个" for index 2, scrolls to it, and
                // returns without submitting anything.
                for (int i = 0; i < mGoods.size(); i++) {
                    Goods g = mGoods.get(i);
                    //1.点击确定之后判断是否至少有一项数量不为零。
                    if (!isAlreadyInputSpecifTasteQuanity(g)) {
                        // A row must have a non-zero value in at least one of its six sale or gift
                        // quantities.
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        showToast("第[" + (i + 1) + "]个商品" + mContext.getString(R.string.msg_check_num_null));
                        return;
                    }
                    //2.对于启用到订云端的，如果还没有录入到订数量，拦着不让保存
                    if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, g.getId(), warehouseId)
                            && !isAlreadyInputSpecifTasteQuanity(g)) {
                        showToast("第[" + (i + 1) + "]个" + mContext.getString(R.string.msg_check_cloudtaste));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                    //3.若扣减库存方式选择“按到订”，校验是否输入到订，未输入则不让点提交
                    if (SaleBillService.getInstance().isCountStockByTaste(g.getId())
                            && !isAlreadyInputSpecifTasteQuanity(g)) {
                        showToast("第[" + (i + 1) + "]个" + mContext.getString(R.string.msg_sub_taste_empty));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                    //4.未开启促销时，校验已录入单位的金额不能为0
                    if (!validateExGivedOnAdd(g)) {
                        showToast("第[" + (i + 1) + "]个商品" + mContext.getString(R.string.msg_validate_promotion_noZero));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                    //5.校验大中小包数量不能为0和价格不能为空
                    if (g.getPkgQuantity() != null) {//5.1 大包
                        // An entered pack quantity must be non-zero and have a real price, and the
                        // quantity, price and line amount must each pass Utils validation. Units
                        // left empty (null quantity) skip all of these checks.
                        if (0 == (g.getPkgQuantity())) {
                            showToast("第[" + (i + 1) + "]个商品大包" + getString(R.string.msg_input_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        if (g.getPkgRealPrice() == null) {
                            showToast("第[" + (i + 1) + "]个商品大包" + getString(R.string.msg_input_price_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        //合法性校验
                        if (!Utils.isValidQuantiy(g.getPkgQuantity())) {
                            showToast("第[" + (i + 1) + "]个商品大包数量不合法");
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        if (!Utils.isValidPrice(g.getPkgRealPrice())) {
                            showToast("第[" + (i + 1) + "]个商品大包价格不合法");
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        // Uses the stored pkgSubAmounte, not a recomputed product, so this check
                        // depends on the amount kept up to date by the edit handlers.
                        if (!Utils.isValidAmount(g.getPkgSubAmounte())) {
                            showToast("第[" + (i + 1) + "]个商品金额不合法");
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                    }

                    if (g.getMidQuantity() != null) {//5.2 中包
                        if (0 == g.getMidQuantity()) {
                            showToast("第[" + (i + 1) + "]个商品中包" + getString(R.string.msg_input_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        if (g.getMidRealPrice() == null) {
                            showToast("第[" + (i + 1) + "]个商品中包" + getString(R.string.msg_input_price_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        //合法性校验
                        if (!Utils.isValidQuantiy(g.getMidQuantity())) {
                            showToast("第[" + (i + 1) + "]个商品中包数量不合法");
                            return;
                        }
                        if (!Utils.isValidPrice(g.getMidRealPrice())) {
                            showToast("第[" + (i + 1) + "]个商品中包价格不合法");
                            return;
                        }
                        if (!Utils.isValidAmount(g.getMidSubAmounte())) {
                            showToast("第[" + (i + 1) + "]个商品金额不合法");
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                    }

                    if (g.getBaseQuantity() != null) {//5.3 小包
                        if (0 == g.getBaseQuantity()) {
                            showToast("第[" + (i + 1) + "]个商品小包" + getString(R.string.msg_input_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        if (g.getBaseRealPrice() == null) {
                            showToast("第[" + (i + 1) + "]个商品小包" + getString(R.string.msg_input_price_not_zero));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        //合法性校验
                        if (!Utils.isValidQuantiy(g.getBaseQuantity())) {
                            showToast("第[" + (i + 1) + "]个商品小包数量不合法");
                            return;
                        }
                        if (!Utils.isValidPrice(g.getBaseRealPrice())) {
                            showToast("第[" + (i + 1) + "]个商品小包价格不合法");
                            return;
                        }
                        if (!Utils.isValidAmount(g.getBaseSubAmounte())) {
                            showToast("第[" + (i + 1) + "]个商品金额不合法");
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                    }
                    //6.赠品
                    if (g.getBaseGiveQuantity() != null && g.getBaseGiveQuantity() == 0) {
                        // A gift quantity that is present but exactly 0 is rejected; a null gift
                        // quantity means no gift for that unit and passes.
                        showToast("第[" + (i + 1) + "]个商品小包赠品" + getString(R.string.msg_input_not_zero));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                    if (g.getMidGiveQuantity() != null && g.getMidGiveQuantity() == 0) {
                        showToast("第[" + (i + 1) + "]个商品中包赠品" + getString(R.string.msg_input_not_zero));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }
                    if (g.getPkgGiveQuantity() != null && g.getPkgGiveQuantity() == 0) {
                        showToast("第[" + (i + 1) + "]个商品大包赠品" + getString(R.string.msg_input_not_zero));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }

                    //7.库存校验，库存不足不能提交
                    if (!(SaleBillService.getInstance().isTasteGoodOnCloud(billType, g.getId(), warehouseId)
                            && !g.isCal()
                            || !g.isNegativeStock() || !g.isOverAvalibleStock())) {
                        // Blocks the row only when isNegativeStock and isOverAvalibleStock are
                        // both true, unless the goods is cloud-taste for this warehouse and isCal
                        // is false, in which case it passes.
                        showToast("第[" + (i + 1) + "]个商品" + mContext.getString(R.string.msg_overstock_addgood));
                        mGoodsRecyclerView.smoothScrollToPosition(i);
                        return;
                    }

                    //8.校验售价最低限价问题
                    if (billType == Constants.BillType.NORMAL.getValue()
                            || billType == Constants.BillType.ORDER.getValue()
                            || billType == Constants.BillType.PUSH.getValue()) { //这约束下单、开单、下推订单。
                        // On normal, order and push bills, a row that is not a return and not on a
                        // special price has any price below its floor raised. The line amounts are
                        // recomputed and the row redrawn, and submit still stops, so the user sees
                        // the corrected prices before tapping again.
                        if (!isSpecialPriceDoing(g) && !g.isBack()) {
                            if (isLowerThanCheapestPrice(g, "M", g.getMidRealPrice())
                                    || isLowerThanCheapestPrice(g, "B", g.getBaseRealPrice())
                                    || isLowerThanCheapestPrice(g, "P", g.getPkgRealPrice())) {
                                // A null price goes through getAndCompareCheapestPriceStr as 0 and
                                // is stored back as 0.0.
                                g.setMidRealPrice(getAndCompareCheapestPriceStr(g, "M", g.getMidRealPrice()));
                                g.setBaseRealPrice(getAndCompareCheapestPriceStr(g, "B", g.getBaseRealPrice()));
                                g.setPkgRealPrice(getAndCompareCheapestPriceStr(g, "P", g.getPkgRealPrice()));
                                g.setPkgSubAmounte(Utils.multiply(g.getPkgRealPrice(), g.getPkgQuantity()));
                                g.setMidSubAmounte(Utils.multiply(g.getMidRealPrice(), g.getMidQuantity()));
                                g.setBaseSubAmounte(Utils.multiply(g.getBaseRealPrice(), g.getBaseQuantity()));
                                addGoodAdapter.change(i, g);

                                showToast("第[" + (i + 1) + "]个商品" + getString(R.string.msg_validate_cheapest_price));
                                mGoodsRecyclerView.smoothScrollToPosition(i);
                                return;
                            }
                        }
                    }

                    //9.启用生产日期且录入方式设置需要必填生产日期，录入保存时，如不填写生产日期，则不可保存
                    String pDate1 = g.getDisPlayProductDate();
                    // A row that checks dates and shows a production date but has none entered is
                    // blocked only when BillService says this bill type and the row's
                    // productionDateState require one.
                    if (g.isNeedCheckGoodsDate() && g.isShowProductDate() && StringUtils.isEmpty(pDate1)) {
                        if (BillService.getInstance().isSaleBillMustInputPD(billType, g.getProductionDateState())) {
                            showToast(getString(R.string.text_needto_setPD));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                    }
                    //10.录入生产日期需要校验格式与有效性
                    if (g.isNeedCheckGoodsDate() && g.isShowProductDate()
                            && StringUtils.isNotEmpty(pDate1) && !pDate1.equals("无生产日期")) {
                        // An entered date other than the literal "无生产日期" must be 6 or 8 characters
                        // long. Six characters get "20" prefixed and are stored back on the row,
                        // so later checks and the submitted data see the eight-character form.
                        if (pDate1.length() != 6 && pDate1.length() != 8) {
                            showToast(getString(R.string.msg_inputproductdate_error));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        if (pDate1.length() == 6) {
                            pDate1 = "20" + pDate1;
                            g.setDisPlayProductDate(pDate1);
                        }
                        //格式正确性校验 :20170221
                        if (!SaleBillService.getInstance().validateInputProductDate(pDate1)) {
                            // The eight-character date must pass the format check, and a date
                            // after today is rejected as well.
                            showToast(getString(R.string.msg_inputproductdate_error));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }
                        //有效性校验，不得选择超过今天
                        if (SaleBillService.getInstance().validateInputProductIsAfterToday(pDate1)) {
                            showToast(getString(R.string.msg_inputproductdate_error2));
                            mGoodsRecyclerView.smoothScrollToPosition(i);
                            return;
                        }

                    }
                    //即时更新输入状态为手动录入
                    g.setTypeInput(1);//手动录入
                    // Reached only once a row has passed every check. Marks it as manually
                    // entered, which is what the click_one branch of initData tests on the next
                    // open.
                    g.setOriginaTypeInput(1);//手动录入
                    g.setTypeSelect(1);
                }

                // The tracking event is logged once, after all rows passed, with the row count and
                // the entry and exit times.
                addGoodsTracking();

                // In the skip-to-next-step mode the list goes back as a Serializable intent extra.
                // Otherwise it is left in the static DataValue.submitGoods for the caller, and
                // only the result code is set.
                if ("OPEN_ADDGOODS_FROM_click_one".equals(openThisType)) {//需要点击商品直接跳步骤的进来
                    Intent intent = new Intent();
                    intent.putExtra("SERIAL_OBJ", (Serializable) mGoods);
                    setResult(Constants.GOODS_SUBMIT_RESULTCODE, intent);
                } else {
                    DataValue.submitGoods = mGoods;
                    setResult(Constants.GOODS_SUBMIT_RESULTCODE);
                }
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * 销售类单据非退货且未开启促销时，已录入单位的金额不能为0
     */
    private boolean validateExGivedOnAdd(Goods g) {
        // Applies only to normal, order and push bills, for rows that are not returns, and only
        // when promotions are off. Each unit with a name, a quantity and an amount contributes its
        // amount, while the others stay at the -1 marker. A false result means some contributing
        // amount is zero. For example, pack amount 0 with quantity 2 gives false, and mid amount
        // 12 with no other units gives true.
        if ((this.billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue())
                && !g.isBack()
                && !AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
            double hasExGivedOnPackage = -1;
            double hasExGivedOnCenter = -1;
            double hasExGivedOnParticle = -1;
            if (StringUtils.isNotEmpty(g.getPkgUnitName())
                    && g.getPkgQuantity() != null
                    && g.getPkgSubAmounte() != null
            ) {
                hasExGivedOnPackage = g.getPkgSubAmounte();
            }
            if (StringUtils.isNotEmpty(g.getMidUnitName())
                    && g.getMidQuantity() != null
                    && g.getMidSubAmounte() != null
            ) {
                hasExGivedOnCenter = g.getMidSubAmounte();
            }
            if (StringUtils.isNotEmpty(g.getBaseUnitName())
                    && g.getBaseQuantity() != null
                    && g.getBaseSubAmounte() != null
            ) {
                hasExGivedOnParticle = g.getBaseSubAmounte();
            }
            return !(Utils.isZero(hasExGivedOnPackage)
                    || Utils.isZero(hasExGivedOnCenter)
                    || Utils.isZero(hasExGivedOnParticle));
        }
        return true;
    }

    /**
     * 商品实价与最低限价比较取最高价
     */
    private Double getAndCompareCheapestPriceStr(Goods goods, String mFlagXParticle, Double realPrice) {
        // Returns the floor price for the unit ("P", "M" or "B" by first letter) when the given
        // price is above 0 but below that floor, and otherwise the price itself. For example, 4.5
        // against a floor of 5 gives 5, while 0 stays 0. A null price comes back as 0.0.
        if (realPrice == null) {
            realPrice = 0d;
        }
        if (mFlagXParticle.startsWith("P")) {
            if (goods.getPkgCheapest() != null && realPrice > 0 && realPrice < goods.getPkgCheapest()) {
                return goods.getPkgCheapest();
            }
        } else if (mFlagXParticle.startsWith("B")) {
            if (goods.getBaseCheapest() != null && realPrice > 0 && realPrice < goods.getBaseCheapest()) {
                return goods.getBaseCheapest();
            }
        } else if (mFlagXParticle.startsWith("M")) {
            if (goods.getMidCheapest() != null && realPrice > 0 && realPrice < goods.getMidCheapest()) {
                return goods.getMidCheapest();
            }
        }
        return realPrice;
    }

    /**
     * 比较是否低于最低限价
     */
    private boolean isLowerThanCheapestPrice(Goods goods, String mFlagXParticle, Double realPrice) {
        // Uses the same test as getAndCompareCheapestPriceStr, so for the same inputs it is true
        // exactly when that method would return the floor. A zero or null price, or a missing
        // floor, never counts as too low.
        if (realPrice == null) {
            realPrice = 0d;
        }
        if (mFlagXParticle.startsWith("P")) {//大包
            if (goods.getPkgCheapest() != null && realPrice > 0 && realPrice < goods.getPkgCheapest()) {
                return true;
            }
        } else if (mFlagXParticle.startsWith("B")) {// 小包
            if (goods.getBaseCheapest() != null && realPrice > 0 && realPrice < goods.getBaseCheapest()) {
                return true;
            }
        } else if (mFlagXParticle.startsWith("M")) {//中包
            if (goods.getMidCheapest() != null && realPrice > 0 && realPrice < goods.getMidCheapest()) {
                return true;
            }
        }
        return false;
    }

    //判断商品是否有填写数量
    private boolean isAlreadyInputSpecifTasteQuanity(Goods g) {
        // Looks only at the three sale and three gift quantities; a single non-null, non-zero
        // value is enough. Submit relies on this, and so does the back check in showTip to decide
        // whether to warn before discarding input.
        Double pkgReal = g.getPkgRealPrice();
        Double midReal = g.getMidRealPrice();
        Double baseReal = g.getBaseRealPrice();
        Double pkgCount = g.getPkgQuantity();
        Double midCount = g.getMidQuantity();
        Double baseCount = g.getBaseQuantity();
        Double pkgGive = g.getPkgGiveQuantity();
        Double midGive = g.getMidGiveQuantity();
        Double baseGive = g.getBaseGiveQuantity();

        if ((pkgCount != null && 0 != pkgCount)
                || (midCount != null && 0 != midCount)
                || (baseCount != null && 0 != baseCount)
                || (pkgGive != null && 0 != pkgGive)
                || (midGive != null && 0 != midGive)
                || (baseGive != null && 0 != baseGive)) {
            return true;
        }
        return false;
    }

    /**
     * 4：跳到下一条生产日期；5：替换成最低限价；6：刷新生产日期库存
     */
    @Override
    public void onDisposeBefore(int type, Object... args) {
        // Adapter callbacks with positional args. Type 4 takes position, the EditText to clear and
        // a toast string id. Type 5 takes position. Type 6 takes position and whether to redraw
        // the date. The casts fail if the adapter passes other types.
        switch (type) {
            case 4:
                autoUpdateProductDate((int) args[0], (EditText) args[1], (int) args[2]);
                break;
            case 5:
                autoReplaceCheapestPrice((int) args[0]);
                break;
            case 6:
                autoUpdateProductDateStock((int) args[0], (boolean) args[1]);
                break;
        }
    }

    /**
     * 1：刷新库存；2：按单位比例算价；3：计算价格和金额
     */
    @Override
    public void onDispose(int type, Object... args) {
        // Type 1 passes a goods id and position to refresh stock. Types 2 and 3 pass the edited
        // EditText and its row position.
        switch (type) {
            case 1:
                autoUpdateGoodsStockNum(false, (Long) args[0], (int) args[1]);
                break;
            case 2:
                autoCalculatePriceByRate((EditText) args[0], (int) args[1]);
                break;
            case 3:
                autoCalculatePriceAmount((EditText) args[0], (int) args[1]);
                break;
        }
    }

    //自动更新商品的某条生产日期库存
    private void autoUpdateProductDateStock(int xPosition, boolean needRefreshDate) {
        // Only with strict production dates on, and only for a row that is on screen and within
        // mGoods. It rewrites the row's date-stock text, masking the number with "***" when stock
        // is hidden for this warehouse, and can also write the stored date back into the date
        // field.
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return;
        }
        View xLayoutView = linearLayoutManager.findViewByPosition(xPosition);
        if (xLayoutView == null) {
            return;
        }
        if (this.mGoods == null || this.mGoods.isEmpty()) {
            return;
        }
        if (xPosition < 0 || xPosition >= this.mGoods.size()) {
            return;
        }

        Goods goods = this.mGoods.get(xPosition);
        //刷新可用库存
        TextView tvProductDateStock = xLayoutView.findViewById(R.id.tv_productdate_stock);
        boolean hideStockNum = SaleBillService.getInstance().isHideStockNum(this.warehouseId);
        if (hideStockNum) {
            tvProductDateStock.setText(goods.getDisPlayRealStockName() + "***");
        } else {
            tvProductDateStock.setText(goods.getDisPlayRealStockStr());

        }
        //刷新生产日期
        if (needRefreshDate) {
            if (StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                EditText editText = xLayoutView.findViewById(R.id.et_productdate);
                editText.setText(goods.getDisPlayProductDate());
                // With the newer date UI for this bill type and warehouse, the ChooseGoodsDateBar
                // is also told to redraw from the date just written.
                if (SaleBillService.isNewGoodsDateUi(this.billType, this.warehouseId)) {
                    ChooseGoodsDateBar chooseGoodsDateBar = xLayoutView.findViewById(R.id.bar_choose_good_date);
                    chooseGoodsDateBar.refreshDate();
                }
            }
        }
    }

    //自动跳转到下一条生产日期
    private void autoUpdateProductDate(int position, EditText editText, final int id_ETProductDate) {
        // Clears the given field and moves focus to the production-date field of the row at
        // position, which may be a different row. In the newer date UI it focuses the date bar's
        // own field. A toast id of -1 means no message.
        View xLayoutView = linearLayoutManager.findViewByPosition(position);
        if (xLayoutView == null) {
            return;
        }
        editText.setText(null);
        editText.clearFocus();
        EditText et_productdate = xLayoutView.findViewById(R.id.et_productdate);
        et_productdate.requestFocus();
        if (SaleBillService.isNewGoodsDateUi(this.billType, this.warehouseId)) {
            ChooseGoodsDateBar chooseGoodsDateBar = xLayoutView.findViewById(R.id.bar_choose_good_date);
            chooseGoodsDateBar.setEditTextRequestFocus();
        }
        if (id_ETProductDate != -1)
            showToast(id_ETProductDate);
    }

    //按商品实时更新实际库存量
    private void autoUpdateGoodsStockNum(boolean is_DeleteState, Long mFocusGoodIds, int mFocusPosition) {
        // Return bills skip stock updates entirely. Otherwise, except on delete, the row's view is
        // tagged with its goods id and displayed production date before the presenter recomputes
        // stock for all rows. The tagging needs the view, so an off-screen row is not tagged.
        if (billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.REJECTED.getValue()) {
            return;
        }

        if (!is_DeleteState) {//非删除时，将当前的商品信息和生产日期设置给当前的item
            View xLayoutView = linearLayoutManager.findViewByPosition(mFocusPosition);
            if (xLayoutView != null) {
                if (this.mGoods == null || this.mGoods.isEmpty()) {
                    return;
                }
                if (mFocusPosition < 0 || mFocusPosition >= this.mGoods.size()) {
                    return;
                }
                Goods goods = this.mGoods.get(mFocusPosition);
                xLayoutView.setTag(R.id.item_root_goodsId, goods.getId());
                xLayoutView.setTag(R.id.item_root_product_date, goods.getDisPlayProductDate());
            }
        }
        //更新所有商品的生产日期库存，（因为有存在不同录入的商品使用同一个批次产品日期库存信息的情况，例如：销售订单和开单）
        mPresenter.updateAllGoodsStockNum(mGoods, mFocusGoodIds);
    }


    //自动替换成最低限价
    private void autoReplaceCheapestPrice(int xPosition) {
        // Runs the floor-price correction for one on-screen row of a normal, order or push bill
        // that is not a return. It raises prices below the floor, rewrites the three price fields
        // with the cursor at the end, and recomputes the displayed amounts. isChangeBackState is
        // reset at the end on every path past the early returns.
        View xLayoutView = linearLayoutManager.findViewByPosition(xPosition);
        if (xLayoutView == null) {
            return;
        }
        if (this.mGoods == null || this.mGoods.isEmpty()) {
            return;
        }
        if (xPosition < 0 || xPosition >= this.mGoods.size()) {
            return;
        }

        Goods goods = this.mGoods.get(xPosition);

        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue()) && !goods.isBack()) { //这约束下单、开单、下推订单。
            EditText et_max_price = xLayoutView.findViewById(R.id.et_max_price);//大包价格
            EditText et_mid_price = xLayoutView.findViewById(R.id.et_mid_price);//中包价格
            EditText et_min_price = xLayoutView.findViewById(R.id.et_min_price);//小包价格
            EditText et_max_amount = xLayoutView.findViewById(R.id.et_max_amount);//大包金额
            EditText et_mid_amount = xLayoutView.findViewById(R.id.et_mid_amount);//中包金额
            EditText et_min_amount = xLayoutView.findViewById(R.id.et_min_amount);//小包金额

            EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);//大包数量
            EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);//中包数量
            EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);//小包数量

            // The rewrite happens if any unit is too low. All three units are then passed through
            // the floor function, so a null price on an untouched unit becomes 0.0 on the Goods
            // while its field still shows empty.
            if (isLowerThanCheapestPrice(goods, "M", goods.getMidRealPrice())
                    || isLowerThanCheapestPrice(goods, "B", goods.getBaseRealPrice())
                    || isLowerThanCheapestPrice(goods, "P", goods.getPkgRealPrice())) {
                goods.setMidRealPrice(getAndCompareCheapestPriceStr(goods, "M", goods.getMidRealPrice()));
                goods.setBaseRealPrice(getAndCompareCheapestPriceStr(goods, "B", goods.getBaseRealPrice()));
                goods.setPkgRealPrice(getAndCompareCheapestPriceStr(goods, "P", goods.getPkgRealPrice()));
                goods.setPkgSubAmounte(Utils.multiply(goods.getPkgRealPrice(), goods.getPkgQuantity()));
                goods.setMidSubAmounte(Utils.multiply(goods.getMidRealPrice(), goods.getMidQuantity()));
                goods.setBaseSubAmounte(Utils.multiply(goods.getBaseRealPrice(), goods.getBaseQuantity()));
                //直接刷新值
                et_max_price.setText(goods.getPkgRealPrice() == null ? "" : Utils.cutDecimalTailZero(goods.getPkgRealPrice().toString()));
                et_mid_price.setText(goods.getMidRealPrice() == null ? "" : Utils.cutDecimalTailZero(goods.getMidRealPrice().toString()));
                et_min_price.setText(goods.getBaseRealPrice() == null ? "" : Utils.cutDecimalTailZero(goods.getBaseRealPrice().toString()));
                //光标到最后
                et_max_price.setSelection(et_max_price.length());
                et_mid_price.setSelection(et_mid_price.length());
                et_min_price.setSelection(et_min_price.length());
                //弹框提示
                if (!isChangeBackState) {//非商品切换是否退货时，弹框提示；否则不进行任何操作
                    showToast(getString(R.string.msg_validate_cheapest_price));
                }
                //进行金额重新计算
                calculateAmountByPrice(et_max_num, et_max_price, et_max_amount);
                calculateAmountByPrice(et_mid_num, et_mid_price, et_mid_amount);
                calculateAmountByPrice(et_min_num, et_min_price, et_min_amount);
            }

        }
        isChangeBackState = false;//最后重置成false，告诉如果不是是否退货的点击事件，那么就一定不是切换状态，即是编辑状态
    }

    //按照比例算价
    private void autoCalculatePriceByRate(EditText xEditText, int xPosition) {
        // When price linkage is on, treats the edited price field as the source and asks
        // CommonService to derive the other two units' prices from the unit factors. It stores all
        // three on the Goods and rewrites the two other fields and their amounts. The edited
        // field's own text and amount are left alone.
        View xLayoutView = linearLayoutManager.findViewByPosition(xPosition);
        if (xLayoutView == null) {
            return;
        }
        if (!CommonService.isPrePriceRateConfig()) {//当前公司没有启用“价格联动”，直接返回
            return;
        }
        EditText et_max_price = xLayoutView.findViewById(R.id.et_max_price);
        EditText et_mid_price = xLayoutView.findViewById(R.id.et_mid_price);
        EditText et_min_price = xLayoutView.findViewById(R.id.et_min_price);
        EditText et_max_amount = xLayoutView.findViewById(R.id.et_max_amount);
        EditText et_mid_amount = xLayoutView.findViewById(R.id.et_mid_amount);
        EditText et_min_amount = xLayoutView.findViewById(R.id.et_min_amount);

        EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);
        EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);
        EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);
        if (this.mGoods == null || this.mGoods.isEmpty()) {
            return;
        }
        if (xPosition < 0 || xPosition >= this.mGoods.size()) {
            return;
        }

        Goods goods = this.mGoods.get(xPosition);

        // Empty fields give "" here; CommonService.getPrice turns these strings into the Double
        // values given to the conversion.
        String mMaxPriceStr = et_max_price.getText() + "";
        String mMidPriceStr = et_mid_price.getText() + "";
        String mMinPriceStr = et_min_price.getText() + "";
        Double maxPrice = CommonService.getPrice(mMaxPriceStr);
        Double midPrice = CommonService.getPrice(mMidPriceStr);
        Double minPrice = CommonService.getPrice(mMinPriceStr);
        Double midUnifactor = CommonService.getUnifactor(goods.getMidUnitFactor() + "");
        Double unifactor = CommonService.getUnifactor(goods.getUnitFactor() + "");

        Map<CommonService.ValueInputType, Double> priceMap = null;
        //算价
        switch (xEditText.getId()) {
            case R.id.et_max_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE,
                        minPrice, midPrice, maxPrice, midUnifactor, unifactor);
                break;
            case R.id.et_mid_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE,
                        minPrice, midPrice, maxPrice, midUnifactor, unifactor);
                break;
            case R.id.et_min_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE,
                        minPrice, midPrice, maxPrice, midUnifactor, unifactor);
                break;
        }
        // An EditText that is not one of the three price fields leaves priceMap null, so nothing
        // is changed.
        if (priceMap == null) {
            return;
        }
        Double mMaxPrice = priceMap.get(CommonService.ValueInputType.PAKAGE_PRICE);
        Double mMidPrice = priceMap.get(CommonService.ValueInputType.MID_PRICE);
        Double mMinPrice = priceMap.get(CommonService.ValueInputType.BASE_PRICE);

        goods.setPkgRealPrice(mMaxPrice == null ? null : mMaxPrice.doubleValue());
        goods.setMidRealPrice(mMidPrice == null ? null : mMidPrice.doubleValue());
        goods.setBaseRealPrice(mMinPrice == null ? null : mMinPrice.doubleValue());

        //算金额-根据传入的对象，重新进行金额运算，进行赋值
        switch (xEditText.getId()) {
            case R.id.et_max_price:
                et_mid_price.setText(goods.getMidRealPrice() == null ? "" : Utils.formatDouble(goods.getMidRealPrice()));
                et_min_price.setText(goods.getBaseRealPrice() == null ? "" : Utils.formatDouble(goods.getBaseRealPrice()));
                calculateAmountByPrice(et_mid_num, et_mid_price, et_mid_amount);
                calculateAmountByPrice(et_min_num, et_min_price, et_min_amount);
                break;
            case R.id.et_mid_price:
                et_max_price.setText(goods.getPkgRealPrice() == null ? "" : Utils.formatDouble(goods.getPkgRealPrice()));
                et_min_price.setText(goods.getBaseRealPrice() == null ? "" : Utils.formatDouble(goods.getBaseRealPrice()));
                calculateAmountByPrice(et_max_num, et_max_price, et_max_amount);
                calculateAmountByPrice(et_min_num, et_min_price, et_min_amount);
                break;
            case R.id.et_min_price:
                et_max_price.setText(goods.getPkgRealPrice() == null ? "" : Utils.formatDouble(goods.getPkgRealPrice()));
                et_mid_price.setText(goods.getMidRealPrice() == null ? "" : Utils.formatDouble(goods.getMidRealPrice()));
                calculateAmountByPrice(et_max_num, et_max_price, et_max_amount);
                calculateAmountByPrice(et_mid_num, et_mid_price, et_mid_amount);
                break;
        }
        //重新对光标进行赋值
        xEditText.setSelection(xEditText.getSelectionStart());
    }


    //自动计算数量金额
    private void autoCalculatePriceAmount(EditText xEditText, int xPosition) {
        // Recomputes one unit's block (quantity, price, amount) from whichever of the three fields
        // was edited. It then stores that unit's parsed price on the Goods and rebuilds the line
        // amount of every unit that has both a price and a quantity.
        View xLayoutView = linearLayoutManager.findViewByPosition(xPosition);
        if (xLayoutView == null) {
            return;
        }
        EditText et_max_price = xLayoutView.findViewById(R.id.et_max_price);
        EditText et_mid_price = xLayoutView.findViewById(R.id.et_mid_price);
        EditText et_min_price = xLayoutView.findViewById(R.id.et_min_price);
        EditText et_max_amount = xLayoutView.findViewById(R.id.et_max_amount);
        EditText et_mid_amount = xLayoutView.findViewById(R.id.et_mid_amount);
        EditText et_min_amount = xLayoutView.findViewById(R.id.et_min_amount);

        EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);
        EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);
        EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);


        if (this.mGoods == null || this.mGoods.isEmpty()) {
            return;
        }
        if (xPosition < 0 || xPosition >= this.mGoods.size()) {
            return;
        }

        Goods g = this.mGoods.get(xPosition);

        switch (xEditText.getId()) {
            case R.id.et_max_num:
            case R.id.et_max_price:
            case R.id.et_max_amount://大包区域的变化
                switch (xEditText.getId()) {
                    case R.id.et_max_num:
                        calculatePriceAndAmountByNum(et_max_num, et_max_price, et_max_amount, xPosition);
                        break;
                    case R.id.et_max_price:
                        calculateAmountByPrice(et_max_num, et_max_price, et_max_amount);
                        break;
                    case R.id.et_max_amount:
                        calculatePriceByAmount(et_max_num, et_max_price, et_max_amount, xPosition);
                        break;
                }
                // The price is read back from the field after the calculation, because
                // calculatePriceAndAmountByNum and calculatePriceByAmount may have rewritten it.
                g.setPkgRealPrice(Utils.parseDouble(et_max_price.getText()));
                break;

            case R.id.et_mid_num:
            case R.id.et_mid_price:
            case R.id.et_mid_amount://中包区域的变化
                switch (xEditText.getId()) {
                    case R.id.et_mid_num:
                        calculatePriceAndAmountByNum(et_mid_num, et_mid_price, et_mid_amount, xPosition);
                        break;
                    case R.id.et_mid_price:
                        calculateAmountByPrice(et_mid_num, et_mid_price, et_mid_amount);
                        break;
                    case R.id.et_mid_amount:
                        calculatePriceByAmount(et_mid_num, et_mid_price, et_mid_amount, xPosition);
                        break;
                }
                g.setMidRealPrice(Utils.parseDouble(et_mid_price.getText()));
                break;

            case R.id.et_min_num:
            case R.id.et_min_price:
            case R.id.et_min_amount://小包区域的变化
                switch (xEditText.getId()) {
                    case R.id.et_min_num:
                        calculatePriceAndAmountByNum(et_min_num, et_min_price, et_min_amount, xPosition);
                        break;
                    case R.id.et_min_price:
                        calculateAmountByPrice(et_min_num, et_min_price, et_min_amount);
                        break;
                    case R.id.et_min_amount:
                        calculatePriceByAmount(et_min_num, et_min_price, et_min_amount, xPosition);
                        break;
                }
                g.setBaseRealPrice(Utils.parseDouble(et_min_price.getText()));
                break;
        }

        // Units without a price or quantity keep their previous sub-amount; only complete units
        // are recomputed.
        if (g.getPkgRealPrice() != null && g.getPkgQuantity() != null)
            g.setPkgSubAmounte(Utils.multiply(g.getPkgRealPrice(), g.getPkgQuantity()));
        if (g.getMidRealPrice() != null && g.getMidQuantity() != null)
            g.setMidSubAmounte(Utils.multiply(g.getMidRealPrice(), g.getMidQuantity()));
        if (g.getBaseRealPrice() != null && g.getBaseQuantity() != null)
            g.setBaseSubAmounte(Utils.multiply(g.getBaseRealPrice(), g.getBaseQuantity()));
        xEditText.setSelection(xEditText.getSelectionStart());
    }

    //根据数量自动计算金额、价格
    private void calculatePriceAndAmountByNum(EditText xNumEditText, EditText xPriceEditText, EditText xAmountEditText, int mFocusPosition) {
        // If the price field has text, the amount is price times quantity, e.g. 2.5 × 4 = 10, and
        // is stored as that unit's sub-amount. If it has no text, the price is derived from the
        // amount, e.g. 10 / 3 with scale 4, and linkage updates the other units. With both price
        // and amount empty, the amount field is cleared.
        if (mFocusPosition < 0 || mFocusPosition >= mGoods.size()) {
            return;
        }

        Editable tempStockPriceEditable = xPriceEditText.getText();
        Editable tempStockAmountEditable = xAmountEditText.getText();

        if (StringUtils.isEmpty(tempStockPriceEditable) && StringUtils.isEmpty(tempStockAmountEditable)) {
            xAmountEditText.setText(null);
            return;
        }
        double quantity = Utils.parseDouble(xNumEditText.getText().toString());
        if (StringUtils.isNotEmpty(xPriceEditText.getText())) {//1.有价格时，按数量和价格算金额
            double price = Utils.parseDouble(xPriceEditText.getText().toString());//单价
            double amount = Utils.multiply(price, quantity);//计算金额
            xAmountEditText.setText(amount == 0 ? "0" : Utils.formatMoneyByCutZero(amount));
            Goods goods = mGoods.get(mFocusPosition);
            // The unit is identified by the amount field's id, so the fields passed in must belong
            // to the same unit.
            switch (xAmountEditText.getId()) {
                case R.id.et_min_amount:
                    goods.setBaseSubAmounte(amount);
                    break;
                case R.id.et_mid_amount:
                    goods.setMidSubAmounte(amount);
                    break;
                case R.id.et_max_amount:
                    goods.setPkgSubAmounte(amount);
                    break;
            }
        } else {//2.无价格时，按金额和数量算价格
            double amount = Utils.parseDouble(xAmountEditText.getText().toString());//输入金额
            Double dPrice = Utils.divide(Double.valueOf(amount),
                    Double.valueOf(quantity), 4);
            String sPrice = Utils.formatMoneyByCutZero_4Decimal(dPrice);
            xPriceEditText.setText(Utils.cutDecimalTailZero(sPrice));
            //根据比例自动算价
            autoCalculatePriceByRate(xPriceEditText, mFocusPosition);
        }
    }

    //根据单价自动计算金额
    private void calculateAmountByPrice(EditText xNumEditText, EditText xPriceEditText, EditText xAmountEditText) {
        // Writes price × quantity into the amount field; for example, quantity 3 at price 1.5
        // shows 4.5. If either input is empty the amount is cleared. A product of exactly 0 shows
        // as "0", not as formatted money. Only the field is changed, not the Goods.
        Editable tempQuantityEditable = xNumEditText.getText();
        Editable tempStockPriceEditable = xPriceEditText.getText();
        if (StringUtils.isEmpty(tempQuantityEditable) || StringUtils.isEmpty(tempStockPriceEditable)) {
            xAmountEditText.setText(null);
            return;
        }
        double qunatity = Utils.parseDouble(tempQuantityEditable.toString());//数量
        double price = Utils.parseDouble(tempStockPriceEditable.toString());//单价
        double amount = Utils.multiply(price, qunatity);//计算金额
        xAmountEditText.setText(amount == 0 ? "0" : Utils.formatMoneyByCutZero(amount));

    }

    //根据金额算价格
    private void calculatePriceByAmount(EditText xNumEditText, EditText xPriceEditText, EditText xAmountEditText, int xPosition) {
        // Divides the amount by the quantity with scale 4 to set the price, then runs price
        // linkage from that field. If either quantity or amount is empty, both amount and price
        // are cleared.
        Editable tempQuantityEditable = xNumEditText.getText();
        Editable tempStockMoneyEditable = xAmountEditText.getText();
        if (StringUtils.isEmpty(tempQuantityEditable) || StringUtils.isEmpty(tempStockMoneyEditable)) {
            xAmountEditText.setText(null);
            xPriceEditText.setText(null);
            return;
        }
        double quantity = Utils.parseDouble(tempQuantityEditable.toString());
        double amount = Utils.parseDouble(xAmountEditText.getText().toString());
        String sPrice = Utils.formatMoneyByCutZero_4Decimal(Utils.divide(amount,
                quantity, 4));
        xPriceEditText.setText(StringUtils.isNotEmpty(sPrice) ? Utils.cutDecimalTailZero(sPrice) : sPrice);
        //根据比例自动算价
        autoCalculatePriceByRate(xPriceEditText, xPosition);
    }

    /**
     * pos[0] is always the row position and must be within mGoods. The meaning of the later pos
     * entries depends on which view was clicked, and each case casts them to the types it expects.
     */
    @Override
    public void onIViewClick(View view, Object... pos) {
        hideKeyboard();
        int position = (int) pos[0];
        if (position >= mGoods.size()) {
            return;
        }
        Goods itemGoods = mGoods.get(position);
        switch (view.getId()) {

            case R.id.et_max_price://大包价格
            case R.id.et_mid_price://中包价格
            case R.id.et_min_price://小包价格
                // Rows on an active special price cannot have their price changed by hand. The
                // discount dialog also needs goods discounting to be switched on for the company.
                if (isSpecialPriceDoing(itemGoods)) {
                    showTips(getString(R.string.tip_special_price_can_not_change_price));
                    return;
                }
                //商品支持变价，才弹窗
                if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                    return;
                }
                Goods goods = (Goods) pos[1];
                String unitKey = (String) pos[2];
                EditText priceEditText = (EditText) pos[3];
                String proActivityNum = (String) pos[4];
                String proActivityRate = (String) pos[5];
                // Counts as a return when the whole bill is a return type or this row is marked as
                // a return. The dialog receives that flag together with the unit's guide and real
                // prices.
                boolean isBack = billType == Constants.BillType.REJECTED.getValue()
                        || billType == Constants.BillType.REJECTED_ORDER.getValue()
                        || goods.isBack();
                PriceAndDiscountDialog dialog = new PriceAndDiscountDialog(this, goods.getGuidePriceByUnit(unitKey),
                        goods.getRealPriceByUnit(unitKey), unitKey, proActivityNum, proActivityRate, isBack);
                dialog.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                    @Override
                    public void onPriceAndDiscountCallback(Double price, Double discount, String unitKey) {
                        // A null price changes nothing except the redraw. With promotions on, a
                        // zero price on a non-return sales row skips the floor correction.
                        // Otherwise, a non-return price below the unit's floor is raised to it,
                        // e.g. 4 becomes 5 with a toast. The chosen price then sets the unit's
                        // price and amount and is spread to the other units.
                        if (price != null) {
                            Goods g = mGoods.get(position);
                            boolean isNotifyAmount = true;
                            //开启促销的销售类单据非退货时，价格为0不纠正最低限价
                            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion() &&
                                    (billType == Constants.BillType.NORMAL.getValue()
                                            || billType == Constants.BillType.ORDER.getValue()
                                            || billType == Constants.BillType.PUSH.getValue())
                                    && !g.isBack()
                                    && Utils.isZero(price)) {
                                isNotifyAmount = false;
                            }

                            if (!isReturn(g)) {//如果不是退货单据或者退货单位
                                Double lowerBound = g.getCheapestByUnit(unitKey);
                                if (isNotifyAmount &&
                                        (lowerBound != null) && price < lowerBound) {
                                    showToast(getString(R.string.msg_validate_cheapest_price));
                                    price = lowerBound;
                                }
                            }
                            g.setRealPriceByUnit(price, unitKey);
                            g.setSubAmountByUnit(price, unitKey);
                            refreshOtherUnitPrice(g, unitKey);
                        }
                        addGoodAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();

                break;
            case R.id.et_max_num://大包数量
            case R.id.et_mid_num://中包数量
            case R.id.et_min_num://小包数量
            case R.id.et_max_num_zeng://大包数量——赠品
            case R.id.et_mid_num_zeng://中包数量——赠品
            case R.id.et_min_num_zeng://小包数量——赠品
                // Quantity and gift fields open the specification dialog; the view in pos[1]
                // decides whether it edits sale or gift quantities.
                showSpecifiGoodsDialog((View) pos[1], position);
                break;
            case R.id.et_max_remark://大包备注
            case R.id.et_mid_remark://中包备注
            case R.id.et_min_remark://小包备注
            case R.id.et_zeng_remark://赠品备注
                showRemarkDialog((EditText) view, itemGoods, position);
                break;
            case R.id.tv_history_record://最近销售记录
                // Opens the recent sales history for this goods and customer; a missing customer
                // is passed as "-1".
                GoodsSaleHistoryActivity.open(this, itemGoods.getId().toString(), String.valueOf(customerId), itemGoods.getName());
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.layout_select_date://生产日期库存
                showProductDateStockDialog(itemGoods, position, pos[1]);
                break;
            case R.id.tv_specify_date://指定生产日期
                showSpecifyProductDateDialog(itemGoods, position, addGoodAdapter);
                break;
            case R.id.layout_delete://删除商品
                showDeleteGoodsDialog((View) pos[1], itemGoods, position);
                break;
            case R.id.layout_change_billtype://切换退货状态
                updatePriceByGoodIsBack(position, itemGoods);
                break;
            case R.id.layout_add_new://复制新增，插入到当前行下面
                addNewGoods(position, itemGoods);
                break;
            case R.id.layout_specifydate_clear://清除指定日期
                // Clearing a specified date removes its option and value and sets acceptAdjust
                // back to 1, and only when an option was set.
                if (StringUtils.isNotEmpty(itemGoods.getSpecifyDateOpt())) {
                    itemGoods.setSpecifyDateOpt(null);
                    itemGoods.setSpecifyDateValue(null);
                    itemGoods.setAcceptAdjust(1);
                    addGoodAdapter.change(position, itemGoods);
                }
                break;
            case R.id.tv_selectSpec://多规格
            case R.id.tv_selectSpec_zeng://多规格 赠品
                showSpecifiGoodsDialog(view, position);
                break;

            case R.id.layout_max_price_select://大包价格 选择价格
                if (isSpecialPriceDoing(itemGoods)) {
                    showTips(getString(R.string.tip_special_price_can_not_change_price));
                    return;
                }
                showSelctPriceDialogByUnit(
                        "P", itemGoods.getPkgUnitName(),
                        itemGoods.getId(), (EditText) pos[1], position);
                break;
            case R.id.layout_mid_price_select://中包价格 选择价格
                if (isSpecialPriceDoing(itemGoods)) {
                    showTips(getString(R.string.tip_special_price_can_not_change_price));
                    return;
                }
                showSelctPriceDialogByUnit(
                        "M", itemGoods.getMidUnitName(),
                        itemGoods.getId(), (EditText) pos[1], position);
                break;
            case R.id.layout_min_price_select://小包价格 选择价格
                if (isSpecialPriceDoing(itemGoods)) {
                    showTips(getString(R.string.tip_special_price_can_not_change_price));
                    return;
                }
                showSelctPriceDialogByUnit(
                        "B", itemGoods.getBaseUnitName(),
                        itemGoods.getId(), (EditText) pos[1], position);
                break;
        }
    }

    //判断是否退货：退货类单据或商品本身为退货
    private boolean isReturn(Goods g) {
        // Treats a row as a return on a return or return-order bill, or when the row itself is
        // marked as a return.
        return billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue()
                || g.isBack();
    }

    //根据具体的某个价格输入项，去更新其它两个输入项
    private void refreshOtherUnitPrice(Goods g, String unitKey) {
        // Same linkage as autoCalculatePriceByRate, but reads the prices from the Goods instead of
        // the fields. The unit key's first letter selects the source unit. It writes all three
        // results back, including null for units the conversion leaves out.
        if (!CommonService.isPrePriceRateConfig()) {//当前公司没有启用“价格联动”，直接返回
            return;
        }
        if (g == null) {
            return;
        }
        if (StringUtils.isEmpty(unitKey)) {
            return;
        }

        Double midUnifactor = CommonService.getUnifactor(g.getMidUnitFactor() + "");
        Double unifactor = CommonService.getUnifactor(g.getUnitFactor() + "");

        Map<CommonService.ValueInputType, Double> priceMap = null;
        //算价
        if (unitKey.startsWith("P")) {
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE,
                    g.getBaseRealPrice(), g.getMidRealPrice(), g.getPkgRealPrice(), midUnifactor, unifactor);
        } else if (unitKey.startsWith("M")) {
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE,
                    g.getBaseRealPrice(), g.getMidRealPrice(), g.getPkgRealPrice(), midUnifactor, unifactor);
        } else if (unitKey.startsWith("B")) {
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE,
                    g.getBaseRealPrice(), g.getMidRealPrice(), g.getPkgRealPrice(), midUnifactor, unifactor);
        }

        if (priceMap == null) {
            return;
        }
        Double mMaxPrice = priceMap.get(CommonService.ValueInputType.PAKAGE_PRICE);
        Double mMidPrice = priceMap.get(CommonService.ValueInputType.MID_PRICE);
        Double mMinPrice = priceMap.get(CommonService.ValueInputType.BASE_PRICE);

        g.setPkgRealPrice(mMaxPrice == null ? null : mMaxPrice.doubleValue());
        g.setMidRealPrice(mMidPrice == null ? null : mMidPrice.doubleValue());
        g.setBaseRealPrice(mMinPrice == null ? null : mMinPrice.doubleValue());
    }

    //新增商品，添加一条数据
    private void addNewGoods(int mFocusPosition, Goods g) {
        //如果该商品非特价
        if (!isSpecialPriceDoing(g)) {
            //重新更新当前选中的行的最低限价功能
            autoReplaceCheapestPrice(mFocusPosition);
        }
        // The copy is built from the template in mOraginGoodsMap, not from the edited row. The
        // template's own quantities, including those of its specification items, are cleared in
        // place, and the row's guide prices, special-price data and remarks are copied onto it.
        // Serializing to JSON and parsing back gives an object that shares nothing with the
        // template.
        String newGoodsStr = "";
        if (mOraginGoodsMap != null && mOraginGoodsMap.size() > 0) {
            Goods originGood = mOraginGoodsMap.get(g.getId().toString());
            //原始商品必须数量为空
            originGood.setPkgQuantity(null);
            originGood.setMidQuantity(null);
            originGood.setBaseQuantity(null);
            originGood.setPkgGiveQuantity(null);
            originGood.setMidGiveQuantity(null);
            originGood.setBaseGiveQuantity(null);

            originGood.setPkgGuidePrice(g.getPkgGuidePrice());
            originGood.setMidGuidePrice(g.getMidGuidePrice());
            originGood.setBaseGuidePrice(g.getBaseGuidePrice());

            originGood.setSpecialPrice(g.isSpecialPrice());
            originGood.setSpecialPriceBean(g.getSpecialPriceBean());
            //设置特价备注信息
            if (g.getSpecialPriceBean() != null) {
                originGood.setPkgRemark(g.getPkgRemark());
                originGood.setMidRemark(g.getMidRemark());
                originGood.setBaseRemark(g.getBaseRemark());
                if (StringUtils.isEmpty(originGood.getPkgRemark())) {
                    originGood.setPkgRemark(g.getSpecialPriceBean().remark);
                }
                if (StringUtils.isEmpty(originGood.getMidRemark())) {
                    originGood.setMidRemark(g.getSpecialPriceBean().remark);
                }
                if (StringUtils.isEmpty(originGood.getBaseRemark())) {
                    originGood.setBaseRemark(g.getSpecialPriceBean().remark);
                }
            }

            //对当前商品的所有多规格项的数量进行为空设置
            List<Goods> tempSpecifGoods = originGood.getSpecifGoods();
            if (tempSpecifGoods != null && tempSpecifGoods.size() > 0) {
                for (Goods gs : tempSpecifGoods) {
                    gs.setPkgQuantity(null);
                    gs.setMidQuantity(null);
                    gs.setBaseQuantity(null);
                }
            }
            newGoodsStr = gson.toJson(originGood);
        }
        //将转成好的字符串转成新的商品，这样两个商品之间的对象就是互不引用。否则修改一个另外一个也跟着修改，就会导致错误。
        if (StringUtils.isNotEmpty(newGoodsStr)) {
            // The return flag and isExitBill come from the row, since the template does not hold
            // them. The copy is inserted just below the row and then gets a stock refresh at its
            // own position.
            Goods newGoods = gson.fromJson(newGoodsStr, Goods.class);
            //转换之后，将退货状态等赋值回去
            newGoods.setBack(g.isBack());
            newGoods.isExitBill = g.isExitBill;
            addGoodAdapter.addData(mFocusPosition + 1, newGoods);
            //复制一个新的商品后，因为地址不一样，所以要对库存数量进行实体数量赋值
            this.autoUpdateGoodsStockNum(false, newGoods.getId(), mFocusPosition + 1);
        }
    }

    //删除商品
    private void showDeleteGoodsDialog(View v, Goods g, int position) {
        // After confirmation, records the id, removes the row and recomputes stock for the rest.
        // Removing the last row returns the deleted ids with GOODS_DELETE_RESULTCODE and closes
        // the screen.
        DialogHelper.showDialog(this, "确定删除此条商品？", view -> {
            Long mGoodsId = g.getId();
            needDeleteGoodsIds.add(mGoodsId.toString());
            addGoodAdapter.notifyDataSetChanged();
            addGoodAdapter.removeData(position);
            //更新其库存
            this.autoUpdateGoodsStockNum(true, mGoodsId, -1);
            //如果最后一条记录被删除，则返回之前上级页面
            if (mGoods.size() == 0) {
                Intent data = new Intent();
                data.putExtra("needDeleteGoodsIds", (Serializable) needDeleteGoodsIds);
                setResult(Constants.GOODS_DELETE_RESULTCODE, data);
                finish();
            }
            addGoodAdapter.notifyDataSetChanged();
        });
    }

    //切换退货状态
    private void updatePriceByGoodIsBack(int xFocusPosition, Goods g) {
        // Flips the row's return flag. Leaving return state also clears gift quantities unless the
        // row shows gifts. The price is then reloaded: "-1" asks for return prices and "1" for
        // normal ones. A special-price row re-queries special prices after its gifts are cleared.
        isChangeBackState = true;
        if (g == null) return;
        g.setBack(!g.isBack());
        if (!g.isBack() && !g.isShowGive()) { //如果是非退货，则将其赠品清空
            g.setBaseGiveQuantity(null);
            g.setMidGiveQuantity(null);
            g.setPkgGiveQuantity(null);
        }
        addGoodAdapter.notifyDataSetChanged();
        //重新获取价格
        String isBack;
        if (g.isBack()) {
            isBack = "-1";
        } else {
            isBack = "1";
        }
        //切换成正常状态，如果允许有定价梯度不要默认走定价
        if ("1".equals(isBack) && g.getDiscount() != null && !g.getDiscount()) {
            priceType = "pricestructure";
        }
        //更新使用库存数量
        this.autoUpdateGoodsStockNum(false, g.getId(), xFocusPosition);
        if (isSpecialPriceDoing(g)) {
            //切换状态后清空之前的赠品数量
            g.setPkgGiveQuantity(null);
            g.setMidGiveQuantity(null);
            g.setBaseGiveQuantity(null);
            querySpecialPriceInfo();
        } else {
            mPresenter.loadPriceForSelectedGoodsMap(customerId, g, priceType, isBack, xFocusPosition);
        }
    }

    /**
     * 切换退货状态后价格请求成功，更新数据到UI
     */
    @Override
    public void updatePriceForChangeIsBackState(Goods goods, int position) {
        // Fills the three price fields from the orig prices the presenter loaded, computes the
        // Goods sub-amounts from the real prices, and recomputes the displayed amounts. Rows that
        // are off screen are skipped entirely.
        View xLayoutView = linearLayoutManager.findViewByPosition(position);
        if (xLayoutView == null) {
            return;
        }
        EditText et_max_price = xLayoutView.findViewById(R.id.et_max_price);
        EditText et_mid_price = xLayoutView.findViewById(R.id.et_mid_price);
        EditText et_min_price = xLayoutView.findViewById(R.id.et_min_price);
        EditText et_max_amount = xLayoutView.findViewById(R.id.et_max_amount);
        EditText et_mid_amount = xLayoutView.findViewById(R.id.et_mid_amount);
        EditText et_min_amount = xLayoutView.findViewById(R.id.et_min_amount);

        EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);
        EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);
        EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);

        et_max_price.setText(goods.getPkgOrigPrice() == null ? null : Utils.cutDecimalTailZero(goods.getPkgOrigPrice() + ""));
        et_mid_price.setText(goods.getMidOrigPrice() == null ? null : Utils.cutDecimalTailZero(goods.getMidOrigPrice() + ""));
        et_min_price.setText(goods.getBaseOrigPrice() == null ? null : Utils.cutDecimalTailZero(goods.getBaseOrigPrice() + ""));
        goods.setPkgSubAmounte(Utils.multiply(goods.getPkgRealPrice(), goods.getPkgQuantity()));
        goods.setMidSubAmounte(Utils.multiply(goods.getMidRealPrice(), goods.getMidQuantity()));
        goods.setBaseSubAmounte(Utils.multiply(goods.getBaseRealPrice(), goods.getBaseQuantity()));

        //价格确定后，计算其对应的商品金额
        calculateAmountByPrice(et_max_num, et_max_price, et_max_amount);
        calculateAmountByPrice(et_mid_num, et_mid_price, et_mid_amount);
        calculateAmountByPrice(et_min_num, et_min_price, et_min_amount);
    }

    /**
     * Opens the specification dialog for sale quantities when v is tv_selectSpec and for gift
     * quantities otherwise. Sale quantities first need a valid production date when one is
     * required or entered, with six characters prefixed by "20" and written back to the date
     * field. The three quantity fields lose focus first.
     */
    private void showSpecifiGoodsDialog(View v, int mFocusPosition) {
        Goods g = mGoods.get(mFocusPosition);
        View xLayoutView = linearLayoutManager.findViewByPosition(mFocusPosition);
        if (xLayoutView == null) {
            return;
        }
        EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);
        EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);
        EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);
        et_max_num.clearFocus();
        et_mid_num.clearFocus();
        et_min_num.clearFocus();

        boolean isGive = true;
        if (v.getId() == R.id.tv_selectSpec) {//选规格的是销售数量要进行生产日期必填检查
            isGive = false;
            //0-如果需要必填生产日期，那么“生产日期”必须填写
            String strPd = g.getDisPlayProductDate();
            if (StringUtils.isEmpty(strPd) && BillService.getInstance().isSaleBillMustInputPD(billType, g.getProductionDateState())) {
                showToast(getString(R.string.text_needto_setPD));
                return;
            }
            //1.商品有启用生产日期时 进行校验 -用于多规格弹窗校验
            if (g.isShowProductDate()) {
                if (StringUtils.isNotEmpty(strPd) && !strPd.equals("无生产日期")) {
                    if (strPd.length() != 6 && strPd.length() != 8) {
                        showToast(getString(R.string.msg_inputproductdate_error));
                        return;
                    } else if (strPd.length() == 6) {
                        strPd = "20" + strPd;
                        //用于处理单个商品录入时的日期判断
                        if (xLayoutView != null) {
                            EditText et_productdate = xLayoutView.findViewById(R.id.et_productdate);
                            et_productdate.setText(strPd);
                        }
                    }
                    //2.生产日期是否合法
                    if (!SaleBillService.getInstance().validateInputProductDate(strPd)) {
                        showToast(getString(R.string.msg_inputproductdate_error));
                        return;
                    }
                }
            }
        }
        specifDialog = new AddGoodsSpecifDialog();
        Bundle bundle = new Bundle();

        // Stock already taken by entered specification quantities is passed only for isCal goods
        // or a cloud warehouse.
        if (g.isCal() || SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
            bundle.putSerializable("SPECIF_GOODS_STOCKNUM",
                    (Serializable) mPresenter.getAllSpecifGoodsListInputTakeUpStock(mGoods, g.getId(), warehouseId, billType));
        }
        bundle.putSerializable("OBJECT", g);
        bundle.putBoolean("ISGIVE", isGive);
        // putLong unboxes warehouseId and orderBillId; both are set from getLongExtra with a -1
        // default.
        bundle.putLong("WAREHOUSEID", warehouseId);
        bundle.putLong("ORDERBILLID", orderBillId);
        bundle.putInt("BILLTYPE", this.billType);
        bundle.putInt("INTENTTYPE", billType);//多规格里面逻辑需要

        specifDialog.setArguments(bundle);
        specifDialog.show(getSupportFragmentManager(), "AddGoodsSpecifDialog");
        specifDialog.setOnIViewClickListener(new OnIViewClickListener() {
            @Override
            public void onIViewClick(View view, Object... args) {
                switch (view.getId()) {
                    case R.id.b_submit://指定规格
                        aotuCalculateSpecifGoodsList(view, args);
                        if (specifDialog != null) {
                            specifDialog.dismiss();
                        }
                        break;
                    case R.id.tv_specify_date://指定生产日期
                        showSpecifyProductDateDialog((Goods) args[0], (int) args[1], (AddGoodsSpecifAdapter) args[2]);
                        break;

                }
            }

            /**
             * 自动计算具体商品的数目和金额
             */
            private void aotuCalculateSpecifGoodsList(View view, Object[] args) {
                // Adds up each unit's quantity over the chosen specification items; for example,
                // pack quantities 2 and 3 give 5. A total of zero leaves the field empty and the
                // Goods quantity null and keeps the field editable. A non-zero total makes the
                // field read-only and marks the button red.
                List<Goods> xSpecifGoods = (List<Goods>) args[0];
                Double xPKQuantity = 0d;
                Double xMidQuantity = 0d;
                Double xBQQuantity = 0d;
                Iterator<Goods> mmIterator = xSpecifGoods.iterator();
                while (mmIterator.hasNext()) {
                    Goods xGoodX = mmIterator.next();
                    if (xGoodX.getPkgQuantity() != null) {
                        xPKQuantity += xGoodX.getPkgQuantity();
                    }
                    if (xGoodX.getMidQuantity() != null) {
                        xMidQuantity += xGoodX.getMidQuantity();
                    }
                    if (xGoodX.getBaseQuantity() != null) {
                        xBQQuantity += xGoodX.getBaseQuantity();
                    }
                }
                TextView tv_selectSpec_zeng = xLayoutView.findViewById(R.id.tv_selectSpec_zeng);
                tv_selectSpec_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));//先默认一个都可以输入的状态
                // Sale totals also replace the row's specification list and recompute the three
                // amounts. Gift totals go to the gift list and the gift quantity fields.
                if (v.getId() == R.id.tv_selectSpec) {
                    g.setSpecifGoods(xSpecifGoods);
                    EditText et_max_price = xLayoutView.findViewById(R.id.et_max_price);
                    EditText et_mid_price = xLayoutView.findViewById(R.id.et_mid_price);
                    EditText et_min_price = xLayoutView.findViewById(R.id.et_min_price);
                    EditText et_max_amount = xLayoutView.findViewById(R.id.et_max_amount);
                    EditText et_mid_amount = xLayoutView.findViewById(R.id.et_mid_amount);
                    EditText et_min_amount = xLayoutView.findViewById(R.id.et_min_amount);

                    EditText et_max_num = xLayoutView.findViewById(R.id.et_max_num);
                    EditText et_mid_num = xLayoutView.findViewById(R.id.et_mid_num);
                    EditText et_min_num = xLayoutView.findViewById(R.id.et_min_num);

                    et_max_num.setText(xPKQuantity == 0 ? null : Utils.cutDecimalTailZero(xPKQuantity + ""));
                    et_mid_num.setText(xMidQuantity == 0 ? null : Utils.cutDecimalTailZero(xMidQuantity + ""));
                    et_min_num.setText(xBQQuantity == 0 ? null : Utils.cutDecimalTailZero(xBQQuantity + ""));

                    g.setPkgQuantity(et_max_num.length() == 0 ? null : xPKQuantity);
                    g.setMidQuantity(et_mid_num.length() == 0 ? null : xMidQuantity);
                    g.setBaseQuantity(et_min_num.length() == 0 ? null : xBQQuantity);

                    TextView tv_selectSpec = (TextView) xLayoutView.findViewById(R.id.tv_selectSpec);
                    if (xPKQuantity == 0 && xMidQuantity == 0 && xBQQuantity == 0) {
                        tv_selectSpec.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
                        ViewUtils.setEditTextReadOnly(et_max_num, false);
                        ViewUtils.setEditTextReadOnly(et_mid_num, false);
                        ViewUtils.setEditTextReadOnly(et_min_num, false);
                    } else {//已经录入多规格数据，那么就只读，不可编辑
                        tv_selectSpec.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
                        ViewUtils.setEditTextReadOnly(et_max_num, true);
                        ViewUtils.setEditTextReadOnly(et_mid_num, true);
                        ViewUtils.setEditTextReadOnly(et_min_num, true);
                    }
                    //更新金额
                    calculatePriceAndAmountByNum(et_max_num, et_max_price, et_max_amount, mFocusPosition);
                    calculatePriceAndAmountByNum(et_mid_num, et_mid_price, et_mid_amount, mFocusPosition);
                    calculatePriceAndAmountByNum(et_min_num, et_min_price, et_min_amount, mFocusPosition);

                } else {
                    g.setSpecifGoodsGive(xSpecifGoods);
                    EditText et_max_num_zeng = xLayoutView.findViewById(R.id.et_max_num_zeng);
                    EditText et_mid_num_zeng = xLayoutView.findViewById(R.id.et_mid_num_zeng);
                    EditText et_min_num_zeng = xLayoutView.findViewById(R.id.et_min_num_zeng);
                    et_max_num_zeng.setText(xPKQuantity == 0 ? null : Utils.cutDecimalTailZero(xPKQuantity + ""));
                    et_mid_num_zeng.setText(xMidQuantity == 0 ? null : Utils.cutDecimalTailZero(xMidQuantity + ""));
                    et_min_num_zeng.setText(xBQQuantity == 0 ? null : Utils.cutDecimalTailZero(xBQQuantity + ""));
                    g.setPkgGiveQuantity(et_max_num_zeng.length() == 0 ? null : xPKQuantity);
                    g.setMidGiveQuantity(et_mid_num_zeng.length() == 0 ? null : xMidQuantity);
                    g.setBaseGiveQuantity(et_min_num_zeng.length() == 0 ? null : xBQQuantity);

                    tv_selectSpec_zeng = xLayoutView.findViewById(R.id.tv_selectSpec_zeng);
                    if (xPKQuantity == 0 && xMidQuantity == 0 && xBQQuantity == 0) {//无多规格录入数据
                        tv_selectSpec_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));
                        ViewUtils.setEditTextReadOnly(et_max_num_zeng, false);
                        ViewUtils.setEditTextReadOnly(et_mid_num_zeng, false);
                        ViewUtils.setEditTextReadOnly(et_min_num_zeng, false);
                    } else {
                        tv_selectSpec_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
                        ViewUtils.setEditTextReadOnly(et_max_num_zeng, true);
                        ViewUtils.setEditTextReadOnly(et_mid_num_zeng, true);
                        ViewUtils.setEditTextReadOnly(et_min_num_zeng, true);
                    }
                }
                // Redraws the row and then recomputes stock, because changed quantities affect the
                // stock shown for every row of the same goods.
                addGoodAdapter.change(mFocusPosition, g);
                //更新可用库存
                autoUpdateGoodsStockNum(false, g.getId(), mFocusPosition);
            }
        });
    }

    /**
     * obj must be the row's List<StockInfo>. An empty list shows a toast. Picking an entry stores
     * its display date and stock text on the row, recomputes stock and redraws the row.
     */
    private void showProductDateStockDialog(Goods goods, int position, Object obj) {
        if (obj == null) {
            return;
        }
        List<StockInfo> list = (List<StockInfo>) obj;
        if (list.size() == 0) {
            ToastUtils.showLong("暂无生产日期");
            return;
        }
        ProductDateChooseDialog productDateChooseDialog = new ProductDateChooseDialog();
        boolean hideStockNum = SaleBillService.getInstance().isHideStockNum(this.warehouseId);
        productDateChooseDialog.setHideStockNum(hideStockNum);
        productDateChooseDialog.setStockInfoList(list);
        productDateChooseDialog.setListener(stockInfo -> {
            goods.setDisPlayProductDate(stockInfo.getDisplayProductionDate2());
            goods.setDisPlayRealStockStr(stockInfo.getDisplayProductionDate() + ": " + stockInfo.getDisplayQuantity());
            goods.setDisPlayRealStockName(stockInfo.getDisplayProductionDate() + ": ");
            autoUpdateGoodsStockNum(false, goods.getId(), position);
            addGoodAdapter.change(position, goods);
        });
        productDateChooseDialog.showFast(this);

    }

    /**
     * 弹框-指定生产日期
     *
     * @param itemGoods       商品
     * @param refreshPosition 刷新的位置
     * @param refreshData     需要刷新的适配器
     */
    private void showSpecifyProductDateDialog(Goods itemGoods, int refreshPosition, IBaseRecylerViewAdapter refreshData) {
        //保留原始数据，如果取消就不变
        itemGoods.setSpecifyDateValueOrig(itemGoods.getSpecifyDateValue());
        // Saves a snapshot of the current option, value and acceptAdjust before anything else, so
        // closing the dialog can restore them. If a dialog is already open, the method returns
        // after taking the snapshot.
        itemGoods.setSpecifyDateOptOrig(itemGoods.getSpecifyDateOpt());
        itemGoods.setAcceptAdjustOrig(itemGoods.getAcceptAdjust());

        if (specifProductDateDialog != null) {
            return;
        }
        this.specifProductDateDialog = new AddGoodsSpecifyProductDateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("specifyDateOpt", itemGoods.getSpecifyDateOpt());
        bundle.putString("specifyDateValue", itemGoods.getSpecifyDateValue());
        bundle.putInt("acceptAdjust", itemGoods.getAcceptAdjust() == null ? -1 : itemGoods.getAcceptAdjust());

        this.specifProductDateDialog.setArguments(bundle);
        if (refreshData instanceof AddGoodsSpecifAdapter) {
            this.specifProductDateDialog.setOpenFromAddGoodsSpecifDialog(true);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(specifProductDateDialog, AddGoodsSpecifyProductDateDialog.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
        specifProductDateDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View view, Object... pos) {
                // A null view means the dialog closed. Only when it was opened from the
                // specification adapter is the snapshot restored, clearing value and acceptAdjust
                // for the "最新" option. In every case the field is set to null so a new dialog can
                // open.
                if (view == null) {//代表界面关闭
                    if (refreshData instanceof AddGoodsSpecifAdapter) {//只有从多规格弹窗打开时才还原数据
                        itemGoods.setSpecifyDateValue(itemGoods.getSpecifyDateValueOrig());
                        itemGoods.setSpecifyDateOpt(itemGoods.getSpecifyDateOptOrig());
                        itemGoods.setAcceptAdjust(itemGoods.getAcceptAdjustOrig());
                        //最新日期时，清空指定日期和是否接受调整
                        if (StringUtils.isNotEmpty(itemGoods.getSpecifyDateOpt())
                                && itemGoods.getSpecifyDateOpt().equals("最新")) {
                            itemGoods.setSpecifyDateValue(null);
                            itemGoods.setAcceptAdjust(null);
                        }

                        refreshData.change(refreshPosition, itemGoods);
                    }
                    specifProductDateDialog = null;
                    return;
                }
                switch (view.getId()) {
                    case R.id.layout_viewstock://查看库存
                        TreeMap<String, Object> xTreeMap = new TreeMap<>();
                        xTreeMap.put("cid", AppCache.getInstance().getUser().getCid());
                        xTreeMap.put("goodsId", itemGoods.getId());
                        xTreeMap.put("warehouseId", warehouseId);
                        // Asks the presenter for this goods' stock in the current warehouse,
                        // passing the user's company id.
                        mPresenter.loadGoodsStocksFromWMS(xTreeMap);
                        break;
                    case R.id.tv_confirm://确定选中的录入
                    case R.id.tv_zuixinriqi://最新日期
                        // pos carries the option, acceptAdjust and, for a specific date, the date
                        // value. The confirmed values also become the new snapshot, so a later
                        // close restores them instead of the older ones.
                        itemGoods.setSpecifyDateOpt((String) pos[0]);
                        itemGoods.setAcceptAdjust((Integer) pos[1]);
                        if (view.getId() == R.id.tv_zuixinriqi) {//最新日期不指定日期值
                            itemGoods.setSpecifyDateValue(null);
                        } else {//指定日期
                            itemGoods.setSpecifyDateValue((String) pos[2]);
                        }

                        itemGoods.setSpecifyDateValueOrig(itemGoods.getSpecifyDateValue());
                        itemGoods.setSpecifyDateOptOrig(itemGoods.getSpecifyDateOpt());
                        itemGoods.setAcceptAdjustOrig(itemGoods.getAcceptAdjust());

                        //更新主页面的数据更新
                        refreshData.change(refreshPosition, itemGoods);

                        if (specifProductDateDialog != null) {
                            specifProductDateDialog.dismiss();
                        }
                        break;
                }


            }
        });
    }

    /**
     * 联网获取商品价格列表并弹窗选择
     */
    @SuppressLint("HandlerLeak")
    private void showSelctPriceDialogByUnit(String xParticleFlag, String xParticleName, Long xGoodsId, EditText xEdtText, int mPosition) {
        // Loads the price list for one unit and shows it in a grid. The message codes 6000 and
        // 6001 report the result. A read-only price field is made editable while the grid is open
        // and is locked again on pick or dismiss. Nothing is shown if the screen is finishing or a
        // grid is already open.
        SaleBillService.getInstance().getPriceList(xParticleFlag, xParticleName, xGoodsId, customerId, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 6000://成功
                        if (isFinishing()) {
                            return;
                        }
                        List<SaleBillService.PriceItem> priceList = (List<SaleBillService.PriceItem>) msg.obj;
                        if (priceList == null || priceList.isEmpty()) {
                            showTips("暂无价格");
                            return;
                        }
                        if (getSupportFragmentManager() == null || mIsShowIng) {
                            return;
                        }
                        boolean isEdit = false; //是否可编辑框
                        if (xEdtText.isFocusable() && xEdtText.isFocusableInTouchMode()) {
                            isEdit = true;
                        }

                        if (!isEdit) {//由于不可编辑，所以为了方便用户录入，需要打开
                            ViewUtils.setEditTextReadOnly(xEdtText, false);
                        }
                        GoodsPriceGridDialog2 xDialog = new GoodsPriceGridDialog2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) priceList);
                        try {
                            xDialog.setArguments(bundle);
                        } catch (Exception e) {
                            return;
                        }
                        mIsShowIng = true;
                        xDialog.showFast(mContext);
                        final boolean editable = isEdit;
                        xDialog.setOnIViewClickListener((view, args) -> {
                            mIsShowIng = false;
                            if (view == null) {
                                return;
                            }
                            // The picked price is written into the field, and price linkage runs
                            // from it. The line amount is not recomputed here.
                            String mPriceStr = ((SaleBillService.PriceItem) (args[0])).getAmountStr();
                            xEdtText.requestFocus();
                            xEdtText.setText(Utils.cutDecimalTailZero(mPriceStr));
                            xEdtText.setSelection(xEdtText.length());

                            //计算金额
                            autoCalculatePriceByRate(xEdtText, mPosition);
                            if (!editable) {//还原为不可编辑
                                ViewUtils.setEditTextReadOnly(xEdtText, true);
                            }
                        });
                        xDialog.setOnDismissListener(new GoodsPriceGridDialog2.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (!editable) {//还原为不可编辑
                                    ViewUtils.setEditTextReadOnly(xEdtText, true);
                                }
                            }
                        });
                        break;
                    case 6001://失败
                        showTips("请检查网络");
                        break;
                }
            }
        });
    }

    /**
     * 选择备注
     */
    private void showRemarkDialog(EditText xEditText, Goods itemGoods, int position) {
        // Reuses one dialog instance: it does nothing while the dialog is visible, shows it again
        // if still added, and otherwise removes it and adds it back. Picking "其它输入" makes the
        // field typeable and shows the keyboard. Any other remark is stored on the unit matching
        // the field id and put in the field.
        if (remarkDialog == null) {
            remarkDialog = new AddGoodsSelectRemarkDialog();
        }
        if (remarkDialog != null && remarkDialog.isVisible()) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentByTag(AddGoodsSelectRemarkDialog.class.getSimpleName()) != null && remarkDialog.isAdded()) {
            fragmentTransaction.show(remarkDialog).commit();
        } else {
            fragmentTransaction.remove(remarkDialog).add(remarkDialog, AddGoodsSelectRemarkDialog.class.getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
        }
        remarkDialog.setOnIViewClickListener(new OnIViewClickListener() {
            @Override
            public void onIViewClick(View view, Object... args) {
                if (view == null) {
                    return;
                }
                String _Remark = ((String) args[0]);
                if (_Remark.equals("其它输入")) {
                    xEditText.setFocusable(true);
                    xEditText.setFocusableInTouchMode(true);
                    xEditText.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    switch (xEditText.getId()) {
                        case R.id.et_max_remark://大包备注
                            itemGoods.setPkgRemark(_Remark);
                            break;
                        case R.id.et_mid_remark://中包备注
                            itemGoods.setMidRemark(_Remark);
                            break;
                        case R.id.et_min_remark://小包备注
                            itemGoods.setBaseRemark(_Remark);
                            break;
                        case R.id.et_zeng_remark://赠品备注
                            itemGoods.setGiveRemark(_Remark);
                            break;
                    }
                    xEditText.setText(_Remark);
                    xEditText.setSelection(_Remark.length());
                    xEditText.setSelectAllOnFocus(true);
                }
                if (remarkDialog != null)
                    remarkDialog.dismiss();
            }
        });
    }

    /**
     * 判断是否能够返回
     */
    @Override
    public void onBackPressed() {
        // System back goes through the same discard check as the navigation bar back button.
        showTip();
    }

    /**
     * Closes at once when no row has any quantity. Otherwise it asks for confirmation, since
     * leaving discards all entered data.
     */
    private void showTip() {
        boolean hasInput = false;
        for (Goods g : mGoods) {
            if (isAlreadyInputSpecifTasteQuanity(g)) {
                hasInput = true;
                break;
            }
        }
        if (!hasInput) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出后将清除所有已经填写的商品信息数据");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Dismisses any visible dialogs, drops every row's specification lists and clears the goods
     * list and template map. The list is cleared before it is set to null, so code holding the
     * same list sees it empty.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //标记移除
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

        for (Goods goods : mGoods) {//清除多规格数据，避免内存泄露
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
     * Special prices apply only to order and normal bills; push bills are not included.
     */
    private boolean isSpecialPriceBillType() {
        return billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.NORMAL.getValue();
    }

    /**
     * 是否参与特价变价
     */
    public boolean isSpecialPriceDoing(Goods goods) {
        // True only for order or normal bills, for a row that is not a return and has both the
        // special-price flag and a special-price bean. Such rows block manual price changes and
        // skip the floor-price checks.
        if (goods == null) {
            return false;
        }
        //特价下单 特价开单 特价
        return isSpecialPriceBillType() && !goods.isBack() && goods.isSpecialPrice() && goods.getSpecialPriceBean() != null;
    }


    @Override
    public void startNewActivity(int requestCode, Object extras) {
        // extras must be a List<StockInfo>; it is passed on to SpecifyProductDateStockActivity in
        // a Serializable bundle.
        List<StockInfo> stockInfos = (List<StockInfo>) extras;
        Intent intent = new Intent(AddGoodsActivity.this, SpecifyProductDateStockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SpecifyProductDateStockActivity.OBJECTS, (Serializable) stockInfos);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void startNewActivityForResult(Object orient) {

    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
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
     * 埋点维度：单据类型、商品数量、页面进入时间、页面流出时间
     */
    private void addGoodsTracking() {
        // Reports bill type, row count, entry time and exit time as string values under one event
        // name, and writes the same data to the log as JSON.
        Map map = new HashMap();
        map.put("bill_type", Constants.getType(billType));//单据类型
        map.put("goods_num", String.valueOf(mGoods.size()));//商品数量
        map.put("start_time", pageStartTime);//进入页面时间
        map.put("end_time", Utils.getDateTime());//页面流出时间
        AppCommonManager.getEventLogInterface().addNormalEvent("添加商品页_商品信息编辑", map);
        Log.i("[EventTracking]" + "添加商品页_商品信息编辑" + ":" + new JSONObject(map).toString());
    }
}
