/*
 * Lets the user finish goods lines before they go back to a bill: sale and gift quantities,
 * package, middle and base unit prices, remarks and production dates. initData takes the goods
 * from the static DataValue holders, sorts them, builds AddGoodsNewAdapter and asks the presenter
 * to load prices and stock. The adapter reports edits through onDispose, onDisposeBefore and
 * onIViewClick. These recompute prices, subtotals and stock linkage both in the Goods objects of
 * mGoods and in the laid-out row views. On submit, checkUnCompleted checks every line, and the
 * goods return through an Intent extra or DataValue.submitGoods.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.common.utils.Toaster;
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
import com.calnoren.saas.mvp.addgoods.AddGoodsContract;
import com.calnoren.saas.mvp.addgoods.AddGoodsNewAdapter;
import com.calnoren.saas.mvp.addgoods.AddGoodsPresenterImpl;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifAdapter;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsNewDateBar;
import com.calnoren.saas.mvp.bill.bar.ProductDateChooseDialog;
import com.calnoren.saas.mvp.bill.goodsalehistory.GoodsSaleHistoryActivity;
import com.calnoren.saas.mvp.dialogs.AddGoodsSelectRemarkDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifDialog;
import com.calnoren.saas.mvp.dialogs.AddGoodsSpecifyProductDateDialog;
import com.calnoren.saas.mvp.dialogs.GoodsPriceGridDialog2;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.CommonVerticalSpaceDecoration;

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
 * 添加商品页：编辑所选商品的大中小包数量、售价、赠品、备注与生产日期，
 * 提交时逐条校验数据是否完整。
 */
public class AddGoodsNewActivity
        extends IMVPBaseActivity<AddGoodsContract.AddGoodsView, AddGoodsPresenterImpl>
        implements AddGoodsContract.AddGoodsView, View.OnClickListener
        , OnIViewClickListener, AddGoodsNewAdapter.OnDataDisposeListerner {
    private final static String TAG = "AddGoodsNewActivity";
    /**
     * Set when initData runs and sent as start_time by addGoodsTracking, so the tracked span runs
     * from opening the screen to a submit that passes validation.
     */
    private String pageStartTime;

    /**
     * Read from the launching Intent, with -1 when absent. It picks which checks run:
     * cheapest-price enforcement applies to NORMAL, ORDER and PUSH bills, and stock linkage is
     * skipped for REJECTED and REJECTED_ORDER bills.
     */
    private int billType;
    /**
     * Sent as the priceType query parameter when prices are loaded. updatePriceByGoodIsBack may
     * overwrite it with pricestructure, and because it is a field that value stays for later
     * reloads.
     */
    private String priceType;
    /**
     * 仓库ID
     */
    private Long warehouseId;
    /**
     * Built in initData only when there are goods to edit, so it stays null if the screen finishes
     * early; initListener and updateGoodsListPriceAndStock check for that before using it.
     */
    private AddGoodsNewAdapter addGoodAdapter;
    /**
     * key--》 goodsId
     * 存储原始 【商品 + 价格】
     */
    private Map<String, Goods> mOraginGoodsMap = new HashMap<>();
    /**
     * Lines being edited, in sortTimestamp order. The index values passed to the click and data
     * handlers are positions in this list, and the handlers read the row's Goods with
     * mGoods.get(index).
     */
    private List<Goods> mGoods;
    /**
     * Used by addNewGoods to copy a template Goods through a JSON round trip, which gives the new
     * row its own object rather than a second reference to the template.
     */
    private Gson gson;

    /**
     * Holds -1 when the Intent has no order id. Only a positive value is sent as notSaleOrderIds
     * in the price, stock and production-date queries.
     */
    private Long orderBillId;
    /**
     * Launch mode from the Intent. The value OPEN_ADDGOODS_FROM_click_one changes the submit label
     * and can skip the initial data load. It also returns the goods in an Intent extra instead of
     * DataValue.submitGoods.
     */
    private String openThisType;
    /**
     * 客户ID
     */
    private Long customerId;
    /**
     * A non-null value stops showSpecifyProductDateDialog from opening a second copy; the dialog's
     * cancel path sets it back to null.
     */
    private AddGoodsSpecifyProductDateDialog specifProductDateDialog = null;
    /**
     * Created on first use and then reused for every remark field, so its listener is replaced on
     * each showRemarkDialog call.
     */
    private AddGoodsSelectRemarkDialog remarkDialog = null;

    /**
     * Created anew for each showSpecifiGoodsDialog call and kept so the submit handler and
     * onDestroy can dismiss it.
     */
    private AddGoodsSpecifDialog specifDialog = null;
    /**
     * 记录点击删除的商品
     */
    private List<String> needDeleteGoodsIds = new ArrayList<>();

    //正在切换退货状态
    private boolean isChangeBackState = false;

    /**
     * 是否隐藏商品库存数量
     */
    private boolean isHideStockNum;

    @Override
    protected AddGoodsPresenterImpl createPresenter() {
        return new AddGoodsPresenterImpl();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initRight() {
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_add_goods_new;
    }


    /**
     * Reads the Intent extras, takes the goods handed over in DataValue, sorts them and builds the
     * adapter. DataValue.GOODS_MAP and GOODS_LIST are copied, then cleared and set to null, so the
     * static hand-over is used once and a later screen does not see these goods. An empty list
     * finishes the activity before any adapter exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        setmNameForMobclickAgent(getString(R.string.text_add_goods));
        pageStartTime = Utils.getDateTime();
        gson = new Gson();

        mGoods = new ArrayList<>();
        // Any exception while reading extras or copying the static data is only logged. The
        // empty-list check after this block then decides whether the screen continues.
        try {
            openThisType = getIntent().getStringExtra("OPEN_ADDGOODS_TYPE");
            billType = getIntent().getIntExtra("billType", -1);
            orderBillId = getIntent().getLongExtra("CURENT_ORDERBILL_ID", -1);
            warehouseId = getIntent().getLongExtra("curent_wroehose_id", -1);
            customerId = getIntent().getLongExtra("CURENT_CUSTOMER_ID", -1);
            priceType = getIntent().getStringExtra("CURENT_PRICE_TYPE");
            updateSubmitTxt(openThisType);
            // Goods keyed by the id string are copied into mOraginGoodsMap before the static map
            // is cleared. These originals later serve as templates for rows added by addNewGoods
            // and receive loaded prices and stock.
            if (null != DataValue.GOODS_MAP) {
                mOraginGoodsMap.putAll(DataValue.GOODS_MAP);
                DataValue.GOODS_MAP.clear();
                DataValue.GOODS_MAP = null;
            }

            if (null != DataValue.GOODS_LIST)
                mGoods.addAll(DataValue.GOODS_LIST);

            if (null != DataValue.GOODS_LIST) {
                DataValue.GOODS_LIST.clear();
                DataValue.GOODS_LIST = null;
            }
            // The sort is ascending by sortTimestamp. If either side has no timestamp, the pair
            // compares equal and keeps its relative order, since the sort is stable. Example:
            // timestamps 1500 and 1000 compare as greater, so the 1000 item goes first.
            Collections.sort(mGoods, new Comparator<Goods>() {
                @Override
                public int compare(Goods o1, Goods o2) {
                    if (o1.getSortTimestamp() != null && o2.getSortTimestamp() != null)
                        return Long.compare(o1.getSortTimestamp(), o2.getSortTimestamp());
                    return 0;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "error =" + e.getMessage());
        }

        // With nothing to edit the screen closes. addGoodAdapter stays null, which is why
        // initListener returns early when it is null.
        if (mGoods == null || mGoods.isEmpty()) {
            finish();
            return;
        }

        // Computed once here and reused by the floating header's stock text; the per-row
        // production-date stock text asks SaleBillService again.
        isHideStockNum = SaleBillService.getInstance().isHideStockNum(warehouseId);
        //从启动参数读取是否显示日期来源
        boolean isNeedShowDateSource = getIntent().getBooleanExtra("isNeedShowDateSource", true);
        // Every line gets the same flag from the Intent extra isNeedShowDateSource, which defaults
        // to true when the extra is missing.
        for (Goods g : mGoods) {
            g.isNeedShowDateSource = isNeedShowDateSource;
        }
        // The adapter receives mGoods and the bill type, and then the specify-date display
        // setting, the stock masking flag and the warehouse.
        addGoodAdapter = new AddGoodsNewAdapter(mContext, mGoods, R.layout.item_goods_by_add_new, billType);
        addGoodAdapter.setShowSecifyDateConfig(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, warehouseId));
        addGoodAdapter.setHideStockNum(isHideStockNum);
        addGoodAdapter.setWarehouseId(warehouseId);
        // 单个添加且首个商品已录入时，不重新初始化列表数据
        if (StringUtils.isNotEmpty(openThisType) && "OPEN_ADDGOODS_FROM_click_one".equals(openThisType)
                && null != mGoods.get(0) && mGoods.get(0).getTypeInput() != null && mGoods.get(0).getTypeInput() == 1) {

            // In single-add mode, when the first line already has typeInput 1, the presenter
            // initialisation and the price and stock query are skipped, and the rows keep the
            // values they arrived with.
            return;
        }
        // The presenter fills list data from the originals map first, then the rows redraw, and
        // only then does the price and stock request go out.
        mPresenter.initGoodsListDatas(billType, warehouseId, orderBillId, mGoods, mOraginGoodsMap);
        addGoodAdapter.notifyDataSetChanged();
        startSearchGoodsPriceAndStock();

    }

    /**
     * Hides the soft keyboard on every touch and still passes the event to super, so taps reach
     * their targets while the keyboard closes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initViewData() {

        // Kept in a field because the handlers in this class look up row views through it.
        // findViewByPosition returns null for rows that are not laid out, and most handlers return
        // early in that case.
        linearLayoutManager = new LinearLayoutManager(mContext);

        mGoodsRecyclerView.setLayoutManager(linearLayoutManager);
        mGoodsRecyclerView.setAdapter(addGoodAdapter);

        // Vertical spacing between rows, with a larger 60dp gap after the last row.
        CommonVerticalSpaceDecoration decoration = new CommonVerticalSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.margin_8_dp),
                getResources().getDimensionPixelSize(R.dimen.margin_10_dp));
        decoration.setLastSpace(getResources().getDimensionPixelSize(R.dimen.height_60_dp));
        mGoodsRecyclerView.addItemDecoration(decoration);

        // Row insert and remove animations last 300 ms; they play when addNewGoods or a delete
        // changes the list.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        mGoodsRecyclerView.setItemAnimator(itemAnimator);

        // Keeps the floating header (mAdsorbHeaderLayout) showing the goods of the current group,
        // and pushes it up when the next group's header reaches it.
        mGoodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The header height is cached on each scroll state change, so onScrolled can
                // compare it with row tops without measuring the header again.
                mAdsorbHeaderHeight = mAdsorbHeaderLayout.getHeight();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The row after the first visible one tells whether a new group header, marked by
                // a visible layout_item_header, is about to reach the top.
                View iSHeaderView = layoutManager.findViewByPosition(mFirstVisiblePosition + 1);
                View firstVisibleView = layoutManager.findViewByPosition(mFirstVisiblePosition);

                boolean isGreatNewSign = false;
                if (iSHeaderView != null) {
                    if (iSHeaderView.findViewById(R.id.layout_item_header).getVisibility() == View.VISIBLE)
                        isGreatNewSign = true;
                }
                // Pinned case: while the next header is at least one header height below the top,
                // the overlay stays at 0. The exception is scrolling down with the first row's top
                // at or below the top edge, where the overlay sits at that row's top minus the
                // header height.
                if (isGreatNewSign) {
                    if (mAdsorbHeaderHeight <= iSHeaderView.getTop()) {
                        if (firstVisibleView != null) {
                            if (firstVisibleView.getTop() < 0 || dy <= 0) {
                                mAdsorbHeaderLayout.setY(0);
                            } else {
                                mAdsorbHeaderLayout.setY(-mAdsorbHeaderHeight + firstVisibleView.getTop());
                            }
                        } else {
                            mAdsorbHeaderLayout.setY(0);
                        }
                    } else {
                        // Push case: the next header is closer than one header height, so the
                        // overlay moves up by the overlap. Example: a header height of 100 and a
                        // next-header top of 60 give Y = -40.
                        if (mAdsorbHeaderHeight > iSHeaderView.getTop()) {
                            mAdsorbHeaderLayout.setY(-mAdsorbHeaderHeight + iSHeaderView.getTop());
                        }
                    }
                }
                // When the first visible row changes, the header content is switched, but only
                // once the new first row's top has reached or passed the top edge.
                if (layoutManager.findFirstVisibleItemPosition() != mFirstVisiblePosition) {

                    if (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getTop() > 0) {
                        return;
                    }

                    mFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(mFirstVisiblePosition);
                    if (view == null) return;
                    // A row that shows its own group header becomes the header content. Otherwise,
                    // when scrolling up, the previous row's goods is shown.
                    boolean isShow = false;
                    if (view.findViewById(R.id.layout_item_header).getVisibility() == View.VISIBLE)
                        isShow = true;
                    if (isShow) {
                        updateAdsorbHeaderInfos(mFirstVisiblePosition);
                    } else {
                        if (dy < 0)
                            updateAdsorbHeaderInfos(mFirstVisiblePosition - 1);
                    }
                }
            }
        });

        // The header starts with the first line's data.
        updateAdsorbHeaderInfos(0);
    }

    @Override
    protected void initListener() {
        // Returns when initData finished without building the adapter, so no listener is attached
        // to an empty screen.
        if (addGoodAdapter == null) return;
        // This activity receives the adapter's view clicks in onIViewClick and its data events in
        // onDispose and onDisposeBefore.
        addGoodAdapter.setOnIViewClickListener(this);
        addGoodAdapter.setOnDataDisposeListerner(this);
        // Second scroll listener. When scrolling stops, the over-stock marking is redrawn for rows
        // that currently have a view; when dragging starts, the keyboard is hidden.
        mGoodsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    int last = linearLayoutManager.findLastVisibleItemPosition();

                    for (int i = 0; i < mGoods.size(); i++) {
                        if (i >= first || i <= last) {
                            View itemView = linearLayoutManager.findViewByPosition(i);
                            if (null != itemView) {
                                addGoodAdapter.refreshItemViewIsOverStockState(mGoods.get(i).isOverAvalibleStock(), itemView, mGoods.get(i));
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
     * Builds one query for the prices and stock of all lines, and a second for the production-date
     * stock of lines that show a production date. Ids are joined by putting a comma before each
     * and dropping the first character: ids 11 and 12 give ,11,12 and then 11,12.
     */
    private void startSearchGoodsPriceAndStock(){
        Map<String, Object> queryParasMap = new HashMap<>();
        // pageType：前台单据类型转后台类型
        queryParasMap.put("pageType", Constants.getType(billType));
        // warehouseId is sent only when positive and priceType only when non-empty; consumerId is
        // sent as it is.
        if (null != warehouseId && warehouseId > 0) queryParasMap.put("warehouseId", warehouseId);
        if(StringUtils.isNotEmpty(priceType)) queryParasMap.put("priceType", priceType);

        // sb collects the ids of all lines for prices and stock; sb2 collects only the ids of
        // lines that show a production date.
        StringBuffer sb = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        for (int i = 0; i < mGoods.size(); i++) {
            Goods goods = mGoods.get(i);
            sb.append("," + goods.getId());
            if (goods.isShowProductDate()) {
                sb2.append("," + goods.getId());
            }
        }

        queryParasMap.put("consumerId", customerId);
        // A length of one or less means no id was appended, so nothing is requested at all.
        if (sb.length() <= 1) return;
        queryParasMap.put("goodIds", sb.substring(1));
        if (null != orderBillId && orderBillId > 0)
            queryParasMap.put("notSaleOrderIds", String.valueOf(orderBillId)); //订单ID

        // Prices and stock are requested for mGoods whether or not the production-date step below
        // runs.
        mPresenter.loadGoodsPriceAndStock(billType, mGoods, queryParasMap);


        //开启所有单据严格生产日期时，查询生产日期库存
        if (sb2.length() == 0) {
            return;
        }
        // The production-date query runs only when at least one line shows a production date and
        // the all-bill strict-date setting is on.
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return;
        }
        // A TreeMap keeps the parameter keys sorted.
        Map<String, Object> map = new TreeMap<>();
        map.put("warehouseId", warehouseId);//仓库ID
        // The production-date query takes the comma-joined ids under the single key goodsId.
        map.put("goodsId", sb2.substring(1));//goodsId：多个以逗号分割
        if (null != orderBillId && orderBillId > 0)
            map.put("notSaleOrderIds", String.valueOf(orderBillId)); //订单ID
        mPresenter.loadGoodsListProductDateStocks(mGoods, map);

    }

    /**
     * 更新商品价格与库存信息
     *
     * @param mGoods
     */
    @Override
    public void updateGoodsListPriceAndStock(int mFirstVisiblePosition, List<Goods> mGoods) {
        // Applies loaded prices and stock. It redraws the floating header at its current row and
        // redraws the rows. It then copies prices, stock and production-date display fields from
        // each passed line into the template with the same id, so rows added later by addNewGoods
        // start from the loaded values. Lines without a template are skipped.
        if (addGoodAdapter == null) return;
        updateAdsorbHeaderInfos(mHeaderShowPosition);
        addGoodAdapter.notifyDataSetChanged();
        for (Goods g : mGoods) {
            // Templates are keyed by the id's string form, the same key addNewGoods uses.
            Goods goods = mOraginGoodsMap.get(g.getId().toString());
            if (goods != null) {
                goods.setPkgRealPrice(g.getPkgRealPrice());
                goods.setMidRealPrice(g.getMidRealPrice());
                goods.setBaseRealPrice(g.getBaseRealPrice());
                goods.setStock(g.getStock());
                goods.setStockInfos(g.getStockInfos());
                goods.setShowProductDateSelect(g.isShowProductDateSelect());
                goods.setDisPlayProductDate(g.getDisPlayProductDate());//要显示的生产日期
                goods.setDisPlayRealStockStr(g.getDisPlayRealStockStr());//生产日期库存信息
                goods.setDisPlayRealStockName(g.getDisPlayRealStockName());//生产日期库存信息
            }
        }
    }

    // 刷新已布局条目的超库存状态
    @Override
    public void updateItemViewGoodsStockState(int mIndex, List<String> mFlagGoodsIds) {

        // Redraws the over-stock marking of rows that currently have a view, using each line's
        // isOverAvalibleStock result.
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();

        for (int i = 0; mGoods != null && i < mGoods.size(); i++) {
            if (i >= first || i <= last) {
                View itemView = linearLayoutManager.findViewByPosition(i);
                if (null != itemView) {
                    addGoodAdapter.refreshItemViewIsOverStockState(mGoods.get(i).isOverAvalibleStock(), itemView, mGoods.get(i));
                }
            }
        }

    }

    /**
     * The close button uses the same confirm-before-exit rule as the back key.
     */
    @OnClick(R.id.layout_close)
    public void closeSelf() {
        showTip();
    }

    /**
     * 提交数据
     */
    @OnClick({R.id.b_submit})
    @Override
    public void onClick(View arg0) {
        // Submit path. checkUnCompleted checks and marks every line. On failure the list scrolls
        // to the first bad line, shows its message and redraws so rows show their error state. On
        // success the goods are returned and the screen closes.
        hideKeyboard();
        switch (arg0.getId()) {
            case R.id.b_submit:

                boolean flag = checkUnCompleted();

                if (!flag) {
                    //滚动到可见范围内
                    if (mFirstErrorPosition >= 0 && mFirstErrorPosition < mGoods.size()) {
                        mGoodsRecyclerView.smoothScrollToPosition(mFirstErrorPosition);
                    }
                    if (StringUtils.isNotEmpty(mErrorToast)) {
                        showToast(mErrorToast);
                    }

                    addGoodAdapter.notifyDataSetChanged();
                    return;
                }

                // Tracking is sent only for a submit that passed validation.
                addGoodsTracking();
                // Single-add mode returns the list as the Serializable extra SERIAL_OBJ. Other
                // modes put it in the static DataValue.submitGoods and set only the result code,
                // so the caller has to read that field.
                if ("OPEN_ADDGOODS_FROM_click_one".equals(openThisType)) {
                    Intent intent = new Intent();
                    intent.putExtra("SERIAL_OBJ", (Serializable) mGoods);
                    setResult(Constants.GOODS_SUBMIT_RESULTCODE, intent);
                } else {
                    DataValue.submitGoods = mGoods;
                    setResult(Constants.GOODS_SUBMIT_RESULTCODE);
                }
                finish();
                // The exit animation is applied right after finish, so the screen slides out to
                // the bottom.
                overridePendingTransition(R.anim.anim_place_holder, R.anim.exit_to_bottom);
                break;

            default:
                break;
        }
    }

    /**
     * 普通、订单、推单的类型在不开启促销的时候，校验正品金额不能为零
     */
    private boolean validateExGivedOnAdd(Goods goods) {
        // Zero-amount check for NORMAL, ORDER and PUSH bills; returned lines, companies with
        // promotions on, and all other bill types pass. A unit counts only when its unit name,
        // quantity and subtotal are all set, otherwise it keeps -1 rather than a zero. Example: a
        // package quantity of 2 with subtotal 0 fails, while a base unit without a name is
        // ignored.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue()) {

            // 如果对应是退货
            if (goods.isBack()) {
                return true;
            }

            // 是否开展促销
            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
                return true;
            }
            double sub1 = -1;
            if (StringUtils.isNotEmpty(goods.getPkgUnitName()) && goods.getPkgQuantity() != null && goods.getPkgSubAmounte() != null) {
                sub1 = goods.getPkgSubAmounte();
            }
            double sub2 = -1;
            if (StringUtils.isNotEmpty(goods.getMidUnitName()) && goods.getMidQuantity() != null && goods.getMidSubAmounte() != null) {
                sub2 = goods.getMidSubAmounte();
            }
            double sub3 = -1;
            if (StringUtils.isNotEmpty(goods.getBaseUnitName()) && goods.getBaseQuantity() != null && goods.getBaseSubAmounte() != null) {
                sub3 = goods.getBaseSubAmounte();
            }
            // The line fails when any counted unit has a zero subtotal.
            return !(Utils.isZero(sub1) || Utils.isZero(sub2) || Utils.isZero(sub3));

        }
        return true;
    }

    /**
     * 比较赋值最低售价
     *
     * @param goods
     * @param unitType
     * @param price
     * @return
     */
    private Double getAndCompareCheapestPriceStr(Goods goods, String unitType, Double price) {
        // Raises a price to the unit's cheapest price when the price is positive and below it, and
        // otherwise returns it unchanged; a null price comes back as 0.0. The first letter of
        // unitType picks the unit: P package, B base, M middle. Example: price 8 with cheapest 10
        // returns 10, while price 0 stays 0 and is never raised.
        if (price == null) {
            price = 0.0;
        }

        if (unitType.startsWith("P")) {
            if (goods.getPkgCheapest() != null && price > 0 && price < goods.getPkgCheapest()) {
                return goods.getPkgCheapest();
            }
        } else if (unitType.startsWith("B")) {
            if (goods.getBaseCheapest() != null && price > 0 && price < goods.getBaseCheapest()) {
                return goods.getBaseCheapest();
            }
        } else if (unitType.startsWith("M")) {
            if (goods.getMidCheapest() != null && price > 0 && price < goods.getMidCheapest()) {
                return goods.getMidCheapest();
            }
        }
        return price;
    }

    /**
     * Same test as getAndCompareCheapestPriceStr but returning a yes or no, so callers can decide
     * whether a rewrite and a message are needed. A missing cheapest price, a non-positive price
     * or an unknown unit letter gives false.
     */
    private boolean isLowerThanCheapestPrice(Goods goods, String unitType, Double price) {
        if (price == null) {
            price = 0.0;
        }
        if (unitType.startsWith("P")) {
            return goods.getPkgCheapest() != null && price > 0 && price < goods.getPkgCheapest();
        } else if (unitType.startsWith("B")) {
            return goods.getBaseCheapest() != null && price > 0 && price < goods.getBaseCheapest();
        } else if (unitType.startsWith("M")) {
            return goods.getMidCheapest() != null && price > 0 && price < goods.getMidCheapest();
        }
        return false;
    }

    /**
     * True when any sale quantity or any gift quantity is set and not zero. This entered-data test
     * is used by the submit checks and by the exit prompt. Example: all quantities null except a
     * middle gift of 2 gives true; all quantities 0 gives false.
     */
    private boolean isAlreadyInputSpecifTasteQuanity(Goods goods) {
        Double pkgRealPrice = goods.getPkgRealPrice();
        Double midRealPrice = goods.getMidRealPrice();
        Double baseRealPrice = goods.getBaseRealPrice();

        Double pkgQuantity = goods.getPkgQuantity();
        Double midQuantity = goods.getMidQuantity();
        Double baseQuantity = goods.getBaseQuantity();


        Double pkgGiveQuantity = goods.getPkgGiveQuantity();
        Double midGiveQuantity = goods.getMidGiveQuantity();
        Double baseGiveQuantity = goods.getBaseGiveQuantity();

        // Sale quantities are checked first. The Double values are unboxed for the comparison with
        // 0d, so a stored 0.0 counts as not entered.
        if ((pkgQuantity != null && pkgQuantity != 0d)
                || (midQuantity != null && midQuantity != 0d)
                || (baseQuantity != null && baseQuantity != 0d)) {
            return true;
        }
        if ((pkgGiveQuantity != null && pkgGiveQuantity != 0d)
                || (midGiveQuantity != null && midGiveQuantity != 0d)
                || (baseGiveQuantity != null && baseGiveQuantity != 0d)) {
            return true;
        }
        return false;
    }


    /**
     * Receives adapter events by code, with positional objects. Code 5 enforces cheapest prices
     * for row objects[0]. Code 4 clears field objects[1] and moves focus to the production date,
     * passing objects[2] to showToast unless it is -1. Code 6 updates production-date stock, with
     * objects[1] saying whether the picked date is also written. Other codes are ignored.
     */
    @Override
    public void onDisposeBefore(int funcType, Object... objects) {

        switch (funcType) {
            case 5://自动替换最低售价
                int mIndex = (Integer) objects[0];
                autoReplaceCheapestPrice(mIndex);
                break;

            //生产日期输入处理
            case 4:
                int mIndex4 = (Integer) objects[0];
                EditText editText = (EditText) objects[1];
                int type = (int) objects[2];
                autoUpdateProductDate(mIndex4, editText, type);
                break;

            case 6://生产日期库存联动
                int mIndex5 = (Integer) objects[0];
                boolean isDatePickerAction = (boolean) objects[1];
                autoUpdateProductDateStock(mIndex5, isDatePickerAction);
                break;

        }
    }

    /**
     * Receives edit events. Code 1 relinks stock after a quantity change for goods id objects[0]
     * at row objects[1]. Code 2 converts prices between units after price field objects[0]
     * changed. Code 3 recomputes price, quantity and subtotal after field objects[0] changed. In
     * codes 2 and 3 objects[1] is the row index.
     */
    @Override
    public void onDispose(int funcType, Object... objects) {
        switch (funcType) {
            case 1://联动商品库存
                Long mGoodId = (Long) objects[0];
                int mIndex = (int) objects[1];
                autoUpdateGoodsStockNum(false, mGoodId, mIndex);
                break;

            case 2://联动计算价格
                EditText mEditText = (EditText) objects[0];
                int mIndex2 = (int) objects[1];

                autoCalculatePriceByRate(mEditText, mIndex2);

                break;

            case 3://联动计算单价和数量
                EditText mEditText3 = (EditText) objects[0];
                int mIndex3 = (int) objects[1];
                autoCalculatePriceAmount(mEditText3, mIndex3);
                break;

        }
    }

    /**
     * 生产日期库存联动
     *
     * @param mIndex
     * @param isDatePickerAction 是否同步显示选中的生产日期
     */
    private void autoUpdateProductDateStock(int mIndex, boolean isDatePickerAction) {

        // Runs only with the strict production-date setting on, and only for rows that have a
        // view. The stock line comes from the line's display fields and is masked as the name plus
        // *** when stock is hidden for this warehouse.
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return;
        }
        View itemView = linearLayoutManager.findViewByPosition(mIndex);
        if (null == itemView) {
            return;
        }

        if (mGoods == null || mGoods.isEmpty() || mIndex < 0 || mIndex >= mGoods.size()) return;

        Goods goods = mGoods.get(mIndex);
        final TextView tv_stock = (TextView) itemView.findViewById(R.id.tv_productdate_stock);

        // Stock hiding is looked up for the warehouse on each call rather than read from
        // isHideStockNum.
        if (SaleBillService.getInstance().isHideStockNum(warehouseId)) {
            tv_stock.setText(goods.getDisPlayRealStockName() + "***");
        } else {
            tv_stock.setText(goods.getDisPlayRealStockStr());
        }

        // When the change came from the date picker and a date is set, the picked date is also
        // written into the date field, and the new-style date bar is refreshed by hand.
        if (isDatePickerAction) {
            if (!StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                return;
            }
            ((TextView) itemView.findViewById(R.id.et_productdate)).setText(goods.getDisPlayProductDate());
            //新版Ui手动触发
            if(SaleBillService.isNewGoodsDateUi(billType, warehouseId)){
                ((ChooseGoodsNewDateBar)itemView.findViewById(R.id.bar_choose_good_date)).refreshDate();
            }
        }
    }

    /**
     * 清空输入框并将焦点移到生产日期输入框
     *
     * @param mIndex
     */
    private void autoUpdateProductDate(int mIndex, EditText mSearchET, int type) {
        // Empties and unfocuses the field being typed into, and puts focus back on the
        // production-date field. With the new date UI the date bar's own field is focused as well.
        // A type of -1 means no message.
        View itemView = linearLayoutManager.findViewByPosition(mIndex);
        if (null == itemView) {
            return;
        }

        mSearchET.setText(null);
        mSearchET.clearFocus();

        //强制将生产日期焦点放回
        EditText et_productdate = (EditText) itemView.findViewById(R.id.et_productdate);
        et_productdate.requestFocus();
        if(SaleBillService.isNewGoodsDateUi(billType, warehouseId)){
            ChooseGoodsNewDateBar mNewDateBar = itemView.findViewById(R.id.bar_choose_good_date);
            mNewDateBar.setEditTextRequestFocus();
        }

        if (type != -1)
            showToast(type);
    }


    /**
     * 联动库存数量
     * 场景：1）、把某一个商品删除，2）、选择商品库存输入
     */
    private void autoUpdateGoodsStockNum(boolean isDelete, Long goodsId, int mIndex) {
        // Stock linkage is skipped for REJECTED and REJECTED_ORDER bills. For an edit (isDelete
        // false) on a laid-out row, the row root is tagged with the goods id and its displayed
        // production date. The presenter then recomputes stock across mGoods for that goods id.
        // Deletes pass index -1 and skip the tagging.
        if (billType != Constants.BillType.REJECTED_ORDER.getValue() && billType != Constants.BillType.REJECTED.getValue()) {
            if (!isDelete) {
                View itemView = linearLayoutManager.findViewByPosition(mIndex);
                if (null != itemView) {
                    if (mGoods == null || mGoods.isEmpty() || mIndex < 0 || mIndex >= mGoods.size()) return;
                    Goods goods = mGoods.get(mIndex);
                    itemView.setTag(R.id.item_root_goodsId, goods.getId());
                    itemView.setTag(R.id.item_root_product_date, goods.getDisPlayProductDate());
                }
            }

            // The recomputation runs for edits and deletes alike.
            mPresenter.updateAllGoodsStockNum(mGoods, goodsId);
        }
    }

    /**
     * 售价低于最低售价时自动替换为最低售价
     *
     * @param i
     */
    private void autoReplaceCheapestPrice(int i) {
        // Enforces cheapest prices on one laid-out row of a NORMAL, ORDER or PUSH bill whose line
        // is not a return. If any unit is below its cheapest price, all three unit prices go
        // through getAndCompareCheapestPriceStr and the model subtotals are recomputed. The price
        // fields are rewritten with the caret at the end, and the field subtotals are recomputed
        // from the field text.
        View itemView = linearLayoutManager.findViewByPosition(i);
        if (null == itemView) {
            return;
        }

        if (this.mGoods == null || this.mGoods.isEmpty() || i < 0 || i >= this.mGoods.size()) return;

        Goods mGoods = this.mGoods.get(i);
        // Any other bill type or a returned line leaves the prices alone. The back-toggle flag is
        // still cleared here, so the suppression it gives lasts for one pass only.
        if (!((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue()) && !mGoods.isBack())) {
            isChangeBackState = false;
            return;
        }


        EditText edt_max_price = (EditText) itemView.findViewById(R.id.et_max_price);
        EditText edt_mid_price = (EditText) itemView.findViewById(R.id.et_mid_price);
        EditText edt_min_price = (EditText) itemView.findViewById(R.id.et_min_price);

        //计算的小计
        EditText edt_max_amount = (EditText) itemView.findViewById(R.id.et_max_amount);
        EditText edt_mid_amount = (EditText) itemView.findViewById(R.id.et_mid_amount);
        EditText edt_min_amount = (EditText) itemView.findViewById(R.id.et_min_amount);

        //数量
        EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
        EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
        EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);

        // The check covers all three units, so a low middle price also sends the package and base
        // prices through the same helper. The helper leaves prices that are not below their floor
        // unchanged.
        if (isLowerThanCheapestPrice(mGoods, "M", mGoods.getMidRealPrice()) ||
                isLowerThanCheapestPrice(mGoods, "B", mGoods.getBaseRealPrice()) ||
                isLowerThanCheapestPrice(mGoods, "P", mGoods.getPkgRealPrice())) {
            //处理大中小包最低售价
            mGoods.setMidRealPrice(getAndCompareCheapestPriceStr(mGoods, "M", mGoods.getMidRealPrice()));
            mGoods.setBaseRealPrice(getAndCompareCheapestPriceStr(mGoods, "B", mGoods.getBaseRealPrice()));
            mGoods.setPkgRealPrice(getAndCompareCheapestPriceStr(mGoods, "P", mGoods.getPkgRealPrice()));

            // Model subtotals are recomputed as price × quantity for each unit.
            mGoods.setPkgSubAmounte(Utils.multiply(mGoods.getPkgRealPrice(), mGoods.getPkgQuantity()));
            mGoods.setMidSubAmounte(Utils.multiply(mGoods.getMidRealPrice(), mGoods.getMidQuantity()));
            mGoods.setBaseSubAmounte(Utils.multiply(mGoods.getBaseRealPrice(), mGoods.getBaseQuantity()));

            edt_max_price.setText(mGoods.getPkgRealPrice() == null ? "" : Utils.cutDecimalTailZero(mGoods.getPkgRealPrice() + ""));
            edt_mid_price.setText(mGoods.getMidRealPrice() == null ? "" : Utils.cutDecimalTailZero(mGoods.getMidRealPrice() + ""));
            edt_min_price.setText(mGoods.getBaseRealPrice() == null ? "" : Utils.cutDecimalTailZero(mGoods.getBaseRealPrice() + ""));

            // The caret goes to the end of each rewritten price.
            edt_max_price.setSelection(edt_max_price.length());
            edt_mid_price.setSelection(edt_mid_price.length());
            edt_min_price.setSelection(edt_min_price.length());

            //切换退货状态时不进行提示
            if (!isChangeBackState) {
                this.showToast(getString(R.string.msg_validate_cheapest_price));
            }

            // Field subtotals are recomputed from the field texts just written.
            calculateAmountByPrice(edt_max_num, edt_max_price, edt_max_amount);// 计算
            calculateAmountByPrice(edt_mid_num, edt_mid_price, edt_mid_amount);// 计算
            calculateAmountByPrice(edt_min_num, edt_min_price, edt_min_amount);// 计算
        }
        isChangeBackState = false;
    }

    /**
     * 联动计算价格
     * 场景：由售价编辑引起的计算
     *
     * @param editText
     * @param i
     */
    private void autoCalculatePriceByRate(EditText editText, int i) {
        // Converts prices between units after a price field changes. The three price fields are
        // parsed, and CommonService.computePriceInUnifactor derives all three prices from the
        // edited unit and the middle and top unit factors. The results go into the Goods, and the
        // other two fields and their subtotals are rewritten. The edited field is not rewritten,
        // so the user's text and caret stay.
        View itemView = linearLayoutManager.findViewByPosition(i);
        if (null == itemView) {
            return;
        }

        // With the rate setting off, each unit's price stays independent and nothing is converted.
        if (!CommonService.isPrePriceRateConfig()) {
            return;
        }

        EditText edt_max_price = (EditText) itemView.findViewById(R.id.et_max_price);
        EditText edt_mid_price = (EditText) itemView.findViewById(R.id.et_mid_price);
        EditText edt_min_price = (EditText) itemView.findViewById(R.id.et_min_price);


        //计算的小计
        EditText edt_max_amount = (EditText) itemView.findViewById(R.id.et_max_amount);
        EditText edt_mid_amount = (EditText) itemView.findViewById(R.id.et_mid_amount);
        EditText edt_min_amount = (EditText) itemView.findViewById(R.id.et_min_amount);

        //数量
        EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
        EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
        EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);

        if (this.mGoods == null || this.mGoods.isEmpty() || i < 0 || i >= this.mGoods.size()) return;

        // 获取对象
        Goods mGoods = this.mGoods.get(i);
        String maxPriceStr = null;//大包
        maxPriceStr = edt_max_price.getText() + "";

        Double pkgCost = CommonService.getPrice(""
                + maxPriceStr);

        String midPriceStr = null;// 中包
        midPriceStr = edt_mid_price.getText() + "";

        Double midCost = CommonService.getPrice(""
                + midPriceStr);

        String minPriceStr = null;// 小包
        minPriceStr = edt_min_price.getText() + "";

        Double baseCost = CommonService.getPrice(""
                + minPriceStr);

        // The factors pass through CommonService.getUnifactor in their string form.
        Double midFactor = CommonService.getUnifactor("" + mGoods.getMidUnitFactor());

        Double topFactor = CommonService.getUnifactor("" + mGoods.getUnitFactor());

        Map<CommonService.ValueInputType, Double> priceMap = null;
        // 进行运算
        switch(editText.getId()){
            case R.id.et_max_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE,
                        baseCost, midCost, pkgCost, midFactor, topFactor);
                break;
            case R.id.et_mid_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE,
                        baseCost, midCost, pkgCost, midFactor, topFactor);
                break;
            case R.id.et_min_price:
                priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE,
                        baseCost, midCost, pkgCost, midFactor, topFactor);
                break;
            default:
                // Only the three price fields start a conversion. Any other field returns here,
                // which also means resultEditText is always set by the second switch.
                return;
        }
        // A null map means no conversion result, and both the Goods and the fields are left as
        // they were.
        if (priceMap == null) {
            return;
        }


        Double pakageObject = priceMap
                .get(CommonService.ValueInputType.PAKAGE_PRICE);
        Double midObject = priceMap
                .get(CommonService.ValueInputType.MID_PRICE);
        Double baseObject = priceMap
                .get(CommonService.ValueInputType.BASE_PRICE);

        // Missing results become null prices on the Goods rather than zero.
        mGoods.setPkgRealPrice(pakageObject == null ? null : pakageObject
                .doubleValue());
        mGoods.setMidRealPrice(midObject == null ? null : midObject
                .doubleValue());


        mGoods.setBaseRealPrice(baseObject == null ? null : baseObject
                .doubleValue());

        //回填其他单位售价并重算小计
        EditText resultEditText = null;
        // The second switch mirrors the first: the edited field stays, and the other two are
        // filled from the Goods with formatDouble.
        switch (editText.getId()) {
            case R.id.et_max_price://大包
                edt_mid_price.setText(mGoods.getMidRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getMidRealPrice()));
                edt_min_price.setText(mGoods.getBaseRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getBaseRealPrice()));
                resultEditText = edt_max_price;
                calculateAmountByPrice(edt_mid_num, edt_mid_price, edt_mid_amount);// 计算中包小计
                calculateAmountByPrice(edt_min_num, edt_min_price, edt_min_amount);// 计算小包小计
                break;

            case R.id.et_mid_price://中包
                edt_max_price.setText(mGoods.getPkgRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getPkgRealPrice()));
                edt_min_price.setText(mGoods.getBaseRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getBaseRealPrice()));
                resultEditText = edt_mid_price;
                calculateAmountByPrice(edt_max_num, edt_max_price, edt_max_amount);// 计算大包小计
                calculateAmountByPrice(edt_min_num, edt_min_price, edt_min_amount);// 计算小包小计
                break;
            case R.id.et_min_price://小包
                edt_max_price.setText(mGoods.getPkgRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getPkgRealPrice()));

                edt_mid_price.setText(mGoods.getMidRealPrice() == null ? ""
                        : Utils.formatDouble(mGoods.getMidRealPrice()));
                resultEditText = edt_min_price;
                calculateAmountByPrice(edt_max_num, edt_max_price, edt_max_amount);// 计算大包小计
                calculateAmountByPrice(edt_mid_num, edt_mid_price, edt_mid_amount);// 计算中包小计
                break;
            default:
                break;
        }

        // Re-applying the current selection start keeps the caret where it was after the other
        // fields changed.
        resultEditText.setSelection(resultEditText.getSelectionStart());
    }

    /**
     * @param editedText
     * @param i
     */
    private void autoCalculatePriceAmount(EditText editedText, int i) {

        // Handles a change in a quantity, price or subtotal field according to its unit. A
        // subtotal change derives the price, a quantity change derives the subtotal or the price,
        // and a price change derives the subtotal. The unit's price is then read back from its
        // field into the Goods. Each unit with both a price and a quantity gets its model subtotal
        // recomputed.
        View itemView = linearLayoutManager.findViewByPosition(i);
        if (null == itemView) {
            return;
        }

        //售价
        EditText edt_max_price = (EditText) itemView.findViewById(R.id.et_max_price);
        EditText edt_mid_price = (EditText) itemView.findViewById(R.id.et_mid_price);
        EditText edt_min_price = (EditText) itemView.findViewById(R.id.et_min_price);

        //计算的小计
        EditText edt_max_amount = (EditText) itemView.findViewById(R.id.et_max_amount);
        EditText edt_mid_amount = (EditText) itemView.findViewById(R.id.et_mid_amount);
        EditText edt_min_amount = (EditText) itemView.findViewById(R.id.et_min_amount);

        //数量
        EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
        EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
        EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);

        if (this.mGoods == null || this.mGoods.isEmpty() || i < 0 || i >= this.mGoods.size()) return;
        Goods mGoods = this.mGoods.get(i);

        // The outer cases group the three fields of one unit; the inner switch picks the
        // calculation for the field that changed.
        switch (editedText.getId()) {
            case R.id.et_max_amount:
            case R.id.et_max_num:
            case R.id.et_max_price:
                switch (editedText.getId()) {
                    case R.id.et_max_amount:
                        calculatePriceByAmount(edt_max_num, edt_max_price, edt_max_amount, i);
                        break;
                    case R.id.et_max_num:// 大包数量
                        calculatePriceAndAmountByNum(edt_max_num, edt_max_price, edt_max_amount, i);
                        break;
                    case R.id.et_max_price:
                        calculateAmountByPrice(edt_max_num, edt_max_price, edt_max_amount);// 计算
                        break;
                    default:
                        break;
                }
                // Stored after the calculation, because calculatePriceByAmount and
                // calculatePriceAndAmountByNum may have rewritten the price field.
                mGoods.setPkgRealPrice(Utils.parseDouble(edt_max_price.getText()));
                break;

            case R.id.et_mid_amount:
            case R.id.et_mid_num:
            case R.id.et_mid_price:
                switch (editedText.getId()) {
                    case R.id.et_mid_amount:
                        calculatePriceByAmount(edt_mid_num, edt_mid_price, edt_mid_amount, i);
                        break;
                    case R.id.et_mid_num:// 中包数量
                        calculatePriceAndAmountByNum(edt_mid_num, edt_mid_price, edt_mid_amount, i);
                        break;
                    case R.id.et_mid_price:
                        calculateAmountByPrice(edt_mid_num, edt_mid_price, edt_mid_amount);// 计算
                        break;
                    default:
                        break;
                }
                mGoods.setMidRealPrice(Utils.parseDouble(edt_mid_price.getText()));
                break;

            case R.id.et_min_amount:
            case R.id.et_min_num:
            case R.id.et_min_price:
                switch (editedText.getId()) {
                    case R.id.et_min_amount:
                        calculatePriceByAmount(edt_min_num, edt_min_price, edt_min_amount, i);
                        break;
                    case R.id.et_min_num:// 小包数量
                        calculatePriceAndAmountByNum(edt_min_num, edt_min_price, edt_min_amount, i);
                        break;
                    case R.id.et_min_price:
                        calculateAmountByPrice(edt_min_num, edt_min_price, edt_min_amount);// 计算
                        break;
                    default:
                        break;
                }
                mGoods.setBaseRealPrice(Utils.parseDouble(edt_min_price.getText()));
                break;
            default:
                break;
        }

        //同步小计
        if (mGoods.getPkgRealPrice() != null && mGoods.getPkgQuantity() != null) {
            // Model subtotal = price × quantity per unit, and a unit missing either keeps its old
            // subtotal. Example: price 2.5 and quantity 4 give 10.
            mGoods.setPkgSubAmounte(Utils.multiply(mGoods.getPkgRealPrice(), mGoods.getPkgQuantity()));
        }
        if (mGoods.getMidRealPrice() != null && mGoods.getMidQuantity() != null) {
            mGoods.setMidSubAmounte(Utils.multiply(mGoods.getMidRealPrice(), mGoods.getMidQuantity()));
        }
        if (mGoods.getBaseRealPrice() != null && mGoods.getBaseQuantity() != null) {
            mGoods.setBaseSubAmounte(Utils.multiply(mGoods.getBaseRealPrice(), mGoods.getBaseQuantity()));
        }

        editedText.setSelection(editedText.getSelectionStart());
    }

    /**
     * 根据数量计算金额，无单价时按金额反算单价
     *
     * @param pakageNum
     * @param package_price
     * @param subTotal
     */
    private void calculatePriceAndAmountByNum(EditText pakageNum,
                                              EditText package_price, EditText subTotal, int mIndex) {
        // Called after a quantity change. With neither price nor subtotal, the subtotal field is
        // cleared. With a price, subtotal = price × quantity, shown as 0 or formatted, and stored
        // on the Goods. Without a price, price = subtotal ÷ quantity to four decimals with
        // trailing zeros cut, and the other units follow. Example: subtotal 10 and quantity 3 give
        // 3.3333.
        if (mIndex < 0 || mIndex >= mGoods.size()) return;

        Editable priceET = package_price.getText();
        Editable amountET = subTotal.getText();
        if (StringUtils.isEmpty(priceET) && StringUtils.isEmpty(amountET)) {
            subTotal.setText(null);
            return;
        }

        double num = Utils.parseDouble(pakageNum.getText().toString());
        if (StringUtils.isNotEmpty(package_price.getText())) {
            double price = Utils.parseDouble(package_price.getText().toString());

            double object = Utils.multiply(price, num);
            subTotal.setText(object == 0 ? "0" : Utils.formatMoneyByCutZero(Double.valueOf(object)));
            Goods mGoods = this.mGoods.get(mIndex);
            // Only the subtotal field's id tells which unit's model subtotal to set; any other id
            // leaves the Goods alone.
            switch (subTotal.getId()) {
                case R.id.et_max_amount:
                    mGoods.setPkgSubAmounte(object);
                    break;
                case R.id.et_mid_amount:
                    mGoods.setMidSubAmounte(object);
                    break;
                case R.id.et_min_amount:
                    mGoods.setBaseSubAmounte(object);
                    break;
            }
            return;
        }

        // 算单价
        double amount = Utils.parseDouble(subTotal.getText().toString());
        amount = Utils.divide(amount, num, 4);

        String price = Utils.formatMoneyByCutZero_4Decimal(amount);
        price = Utils.cutDecimalTailZero(price);
        package_price.setText(price);

        //按单位换算联动其他单位价格
        autoCalculatePriceByRate(package_price, mIndex);
    }

    /**
     * 根据单价+数量计算金额
     *
     * @param pakageNum
     * @param package_price
     * @param subTotal
     */
    private void calculateAmountByPrice(EditText pakageNum, EditText package_price, EditText subTotal) {
        // Works on the fields only: it writes price × quantity into the subtotal field and does
        // not touch the Goods. An empty quantity or price clears the subtotal. Example: quantity 3
        // and price 1.2 give 3.6.
        Editable numET = pakageNum.getText();
        Editable priceET = package_price.getText();
        if (StringUtils.isEmpty(numET) || StringUtils.isEmpty(priceET)) {
            subTotal.setText(null);
            return;
        }
        double num = Utils.parseDouble(numET.toString());
        double price = Utils.parseDouble(priceET.toString());
        double object = Utils.multiply(price, num);
        subTotal.setText(object == 0 ? "0" : Utils.formatMoneyByCutZero(Double.valueOf(object)));
    }

    /**
     * 根据金额计算单价
     *
     * @param pakageNum
     * @param package_price
     * @param subTotal
     */
    private void calculatePriceByAmount(EditText pakageNum, EditText package_price, EditText subTotal, int mIndex) {
        // Derives the unit price from the typed subtotal as subtotal ÷ quantity, to four decimals.
        // An empty quantity or subtotal clears both the subtotal and the price fields. The new
        // price then drives the other units through autoCalculatePriceByRate. Example: subtotal 7
        // and quantity 2 give 3.5.
        Editable numET = pakageNum.getText();
        Editable priceET = subTotal.getText();
        if (StringUtils.isEmpty(numET) || StringUtils.isEmpty(priceET)) {
            subTotal.setText(null);
            package_price.setText(null);
            return;
        }

        double num = Utils.parseDouble(numET.toString());
        // 算单价
        double amount = Utils.parseDouble(subTotal.getText().toString());
        amount = Utils.divide(amount, num, 4);

        String price = Utils.formatMoneyByCutZero_4Decimal(amount);
        // Trailing zeros are cut only from a non-empty formatted value.
        price = StringUtils.isNotEmpty(price) ? Utils.cutDecimalTailZero(price) : price;
        package_price.setText(price);
        //按单位换算联动其他单位价格
        autoCalculatePriceByRate(package_price, mIndex);
    }


    /**
     * Dispatches row clicks from the adapter. objects[0] is read as the row index, and later
     * positions depend on the clicked view. An index past the end of mGoods is ignored.
     */
    @Override
    public void onIViewClick(View view, Object... objects) {
        hideKeyboard();
        int index = (int) objects[0];
        if (index >= this.mGoods.size()) return;
        Goods mGoods = this.mGoods.get(index);
        switch (view.getId()) {
            case R.id.layout_delete://删除
                showDeleteGoodsDialog((View) objects[1], mGoods, index);
                break;

            case R.id.layout_add_new://新增
                addNewGoods(index, mGoods);
                break;

            // The sale and gift spec labels open the same dialog, and the label's id decides which
            // quantities it edits.
            case R.id.tv_selectSpec://弹出规格框 主包
                showSpecifiGoodsDialog(view, index);
                break;

            case R.id.tv_selectSpec_zeng://弹出规格框 赠品
                showSpecifiGoodsDialog(view, index);
                break;

            case R.id.layout_max_price_select://选择售价弹框
                // Price grid for one unit: the letter P, M or B picks package, middle or base, and
                // objects[1] is the price field to fill.
                showSelctPriceDialogByUnit("P", mGoods.getPkgUnitName(), mGoods.getId(), (EditText) objects[1], index);
                break;

            case R.id.layout_mid_price_select://选择售价弹框
                showSelctPriceDialogByUnit("M", mGoods.getMidUnitName(), mGoods.getId(), (EditText) objects[1], index);
                break;

            case R.id.layout_min_price_select://选择售价弹框
                showSelctPriceDialogByUnit("B", mGoods.getBaseUnitName(), mGoods.getId(), (EditText) objects[1], index);
                break;

            case R.id.layout_select_date://选择生产日期
                // objects[1] carries the production-date stock list for the dialog.
                showProductDateStockDialog(mGoods, index, objects[1]);
                break;

            // Price-and-discount dialog for the package unit, offered only when goods discount is
            // on for the company. objects[1] to objects[5] are the goods, unit, price field, unit
            // name and unit factor. The dialog is told the line is a return when the bill type is
            // a reject type or the line's own back flag is set.
            case R.id.et_max_price: //大包售价编辑
                //询问总闸开关是开启折扣
                if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                    return;
                }
                Goods goods_p = (Goods) objects[1];
                String unit_p = (String) objects[2];
                EditText editText_p = (EditText) objects[3];
                String unitName_p = (String) objects[4];
                String unifactor_p = (String) objects[5];

                boolean is_return_p;
                if (billType == Constants.BillType.REJECTED.getValue() //退货开单
                        || billType == Constants.BillType.REJECTED_ORDER.getValue()
                        || goods_p.isBack()) {//商品退货
                    is_return_p = true;
                } else {
                    is_return_p = false;
                }

                PriceAndDiscountDialog priceAndDiscountDialog_p = new PriceAndDiscountDialog(this,
                        goods_p.getGuidePriceByUnit(unit_p), goods_p.getRealPriceByUnit(unit_p),
                        unit_p, unitName_p, unifactor_p, is_return_p);
                // On confirm the Goods is fetched again by index. For lines that are not returns,
                // a price below the unit's cheapest price is raised to it with a message. A zero
                // price is exempt from this floor on NORMAL, ORDER and PUSH bills with promotions
                // on. The price and subtotal are then set for that unit and the other units
                // follow; the rows redraw even when no price came back.
                priceAndDiscountDialog_p.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                    @Override
                    public void onPriceAndDiscountCallback(Double price, Double discount, String unit) {
                        if (price != null) {
                            boolean is_cheapest = true;
                            Goods mGoods = AddGoodsNewActivity.this.mGoods.get(index);
                            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()
                                    && (billType == Constants.BillType.NORMAL.getValue()
                                    || billType == Constants.BillType.ORDER.getValue()
                                    || billType == Constants.BillType.PUSH.getValue()) && !mGoods.isBack()) {
                                // Example with a cheapest price of 5 on a sale line: a chosen 0
                                // with promotions on stays 0, while a chosen 3 becomes 5.
                                if (Utils.isZero(price))
                                    is_cheapest = false;
                            }

                            //根据不同的开单类型，不同的售价校验方式
                            boolean isReturn = isReturn(mGoods);
                            if (!isReturn) {
                                Double cheapestPrice = mGoods.getCheapestByUnit(unit);
                                //比较最低售价
                                if (is_cheapest && cheapestPrice != null && price < cheapestPrice) {
                                    price = cheapestPrice;
                                    AddGoodsNewActivity.this.showToast(AddGoodsNewActivity.this.getString(R.string.msg_validate_cheapest_price));
                                }
                            }
                            //赋值
                            mGoods.setRealPriceByUnit(price, unit);
                            mGoods.setSubAmountByUnit(price, unit);
                            // 其他单位价格重新计算
                            refreshOtherUnitPrice(mGoods, unit);
                        }
                        AddGoodsNewActivity.this.addGoodAdapter.notifyDataSetChanged();
                    }
                });
                priceAndDiscountDialog_p.show();

                break;

            // Middle-unit version of the package flow above, with the same return test,
            // cheapest-price floor and unit conversion.
            case R.id.et_mid_price: //中包售价编辑
                //询问总闸开关是开启折扣
                if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                    return;
                }
                Goods goods_m = (Goods) objects[1];
                String unit_m = (String) objects[2];
                EditText editText_m = (EditText) objects[3];
                String unitName_m = (String) objects[4];
                String unifactor_m = (String) objects[5];

                boolean is_return_m;
                if (billType == Constants.BillType.REJECTED.getValue() //退货开单
                        || billType == Constants.BillType.REJECTED_ORDER.getValue()
                        || goods_m.isBack()) {//商品退货
                    is_return_m = true;
                } else {
                    is_return_m = false;
                }

                PriceAndDiscountDialog priceAndDiscountDialog_m = new PriceAndDiscountDialog(this,
                        goods_m.getGuidePriceByUnit(unit_m), goods_m.getRealPriceByUnit(unit_m),
                        unit_m, unitName_m, unifactor_m, is_return_m);
                priceAndDiscountDialog_m.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                    @Override
                    public void onPriceAndDiscountCallback(Double price, Double discount, String unit) {
                        if (price != null) {
                            boolean is_cheapest = true;
                            Goods mGoods = AddGoodsNewActivity.this.mGoods.get(index);
                            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()
                                    && (billType == Constants.BillType.NORMAL.getValue()
                                    || billType == Constants.BillType.ORDER.getValue()
                                    || billType == Constants.BillType.PUSH.getValue()) && !mGoods.isBack()) {
                                if (Utils.isZero(price))
                                    is_cheapest = false;
                            }

                            //根据不同的开单类型，不同的售价校验方式
                            boolean isReturn = isReturn(mGoods);
                            if (!isReturn) {
                                Double cheapestPrice = mGoods.getCheapestByUnit(unit);
                                //比较最低售价
                                if (is_cheapest && cheapestPrice != null && price < cheapestPrice) {
                                    price = cheapestPrice;
                                    AddGoodsNewActivity.this.showToast(AddGoodsNewActivity.this.getString(R.string.msg_validate_cheapest_price));
                                }
                            }
                            //赋值
                            mGoods.setRealPriceByUnit(price, unit);
                            mGoods.setSubAmountByUnit(price, unit);
                            // 其他单位价格重新计算
                            refreshOtherUnitPrice(mGoods, unit);
                        }
                        AddGoodsNewActivity.this.addGoodAdapter.notifyDataSetChanged();
                    }
                });
                priceAndDiscountDialog_m.show();


                break;

            // Base-unit version of the same flow.
            case R.id.et_min_price: //小包售价编辑
                //询问总闸开关是开启折扣
                if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                    return;
                }
                Goods goods_b = (Goods) objects[1];
                String unit_b = (String) objects[2];
                EditText editText_b = (EditText) objects[3];
                String unitName_b = (String) objects[4];
                String unifactor_b = (String) objects[5];

                boolean is_return_b;
                if (billType == Constants.BillType.REJECTED.getValue() //退货开单
                        || billType == Constants.BillType.REJECTED_ORDER.getValue()
                        || goods_b.isBack()) {//商品退货
                    is_return_b = true;
                } else {
                    is_return_b = false;
                }

                PriceAndDiscountDialog priceAndDiscountDialog_b = new PriceAndDiscountDialog(this,
                        goods_b.getGuidePriceByUnit(unit_b), goods_b.getRealPriceByUnit(unit_b),
                        unit_b, unitName_b, unifactor_b, is_return_b);
                priceAndDiscountDialog_b.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                    @Override
                    public void onPriceAndDiscountCallback(Double price, Double discount, String unit) {
                        if (price != null) {
                            boolean is_cheapest = true;
                            Goods mGoods = AddGoodsNewActivity.this.mGoods.get(index);
                            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()
                                    && (billType == Constants.BillType.NORMAL.getValue()
                                    || billType == Constants.BillType.ORDER.getValue()
                                    || billType == Constants.BillType.PUSH.getValue()) && !mGoods.isBack()) {
                                if (Utils.isZero(price))
                                    is_cheapest = false;
                            }

                            //根据不同的开单类型，不同的售价校验方式
                            boolean isReturn = isReturn(mGoods);
                            if (!isReturn) {
                                Double cheapestPrice = mGoods.getCheapestByUnit(unit);
                                //比较最低售价
                                if (is_cheapest && cheapestPrice != null && price < cheapestPrice) {
                                    price = cheapestPrice;
                                    AddGoodsNewActivity.this.showToast(AddGoodsNewActivity.this.getString(R.string.msg_validate_cheapest_price));
                                }
                            }
                            //赋值
                            mGoods.setRealPriceByUnit(price, unit);
                            mGoods.setSubAmountByUnit(price, unit);
                            // 其他单位价格重新计算
                            refreshOtherUnitPrice(mGoods, unit);
                        }
                        AddGoodsNewActivity.this.addGoodAdapter.notifyDataSetChanged();
                    }
                });
                priceAndDiscountDialog_b.show();

                break;

            // Clears the specify-date choice only when one is set; acceptAdjust is reset to 1 and
            // only that row redraws.
            case R.id.layout_specifydate_clear:
                if (StringUtils.isNotEmpty(mGoods.getSpecifyDateOpt())) {
                    mGoods.setSpecifyDateOpt(null);
                    mGoods.setSpecifyDateValue(null);
                    mGoods.setAcceptAdjust(1);
                    addGoodAdapter.change(index, mGoods);
                    return;
                }
                break;

            case R.id.tv_specify_date:
                showSpecifyProductDateDialog(mGoods, index, addGoodAdapter);
                break;

            // Opens the sale history for this goods and customer; customerId holds -1 when the
            // Intent did not carry one.
            case R.id.tv_history_record:
                GoodsSaleHistoryActivity.open(this, mGoods.getId().toString(), String.valueOf(customerId), mGoods.getName());
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // Tapping any sale or gift quantity field opens the spec dialog, with objects[1] as
            // the source view that decides between sale and gift.
            case R.id.et_max_num:
            case R.id.et_max_num_zeng:
            case R.id.et_mid_num:
            case R.id.et_mid_num_zeng:
            case R.id.et_min_num:
            case R.id.et_min_num_zeng:
                showSpecifiGoodsDialog((View) objects[1], index);
                break;
            //备注
            case R.id.et_max_remark:// 大包备注
                showRemarkDialog((EditText) view, mGoods, index);
                break;

            case R.id.et_mid_remark:
            case R.id.et_min_remark:
            case R.id.et_zeng_remark:
                showRemarkDialog((EditText) view, mGoods, index);
                break;

            // Toggles the line between sale and return, and reloads its prices.
            case R.id.ic_billtype_state:
                updatePriceByGoodIsBack(index, mGoods);
                break;
        }
    }

    /**
     * 是否按退货处理（退货开单或商品标记为退货）
     *
     * @param mGoods
     * @return
     */
    private boolean isReturn(Goods mGoods) {

        // A line counts as a return when the whole bill is REJECTED or REJECTED_ORDER, or when the
        // line's own back flag is set. Returns skip the cheapest-price floor in the discount
        // dialog callbacks.
        return (billType == Constants.BillType.REJECTED.getValue() //退货开单
                || billType == Constants.BillType.REJECTED_ORDER.getValue())
                || mGoods.isBack();
    }

    /**
     * 刷新其他单位售价
     *
     * @param mGoods
     * @param unit_type
     */
    private void refreshOtherUnitPrice(Goods mGoods, String unit_type) {
        // Model-only counterpart of autoCalculatePriceByRate. The Goods' own three prices are the
        // input, the unit named by unit_type (P, M or B) is the source, and the converted prices
        // are written back. No field is touched, so callers redraw afterwards. A disabled rate
        // setting, null Goods, empty unit or unknown letter leaves the prices unchanged.
        if (!CommonService.isPrePriceRateConfig()) {
            return;
        }
        if (null == mGoods) {
            return;
        }
        if (StringUtils.isEmpty(unit_type)) {
            return;
        }

        Double midFactor = CommonService.getUnifactor("" + mGoods.getMidUnitFactor());

        Double topFactor = CommonService.getUnifactor("" + mGoods.getUnitFactor());

        Map<CommonService.ValueInputType, Double> priceMap = null;

        // 进行运算
        if (unit_type.startsWith("P")) {//大包
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE,
                    mGoods.getBaseRealPrice(), mGoods.getMidRealPrice(), mGoods.getPkgRealPrice(), midFactor, topFactor);
        } else if (unit_type.startsWith("M")) {//中包
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE,
                    mGoods.getBaseRealPrice(), mGoods.getMidRealPrice(), mGoods.getPkgRealPrice(), midFactor, topFactor);
        } else if (unit_type.startsWith("B")) {//小包
            priceMap = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE,
                    mGoods.getBaseRealPrice(), mGoods.getMidRealPrice(), mGoods.getPkgRealPrice(), midFactor, topFactor);
        }

        if (priceMap == null) {
            return;
        }


        Double pakageObject = priceMap
                .get(CommonService.ValueInputType.PAKAGE_PRICE);
        Double midObject = priceMap
                .get(CommonService.ValueInputType.MID_PRICE);
        Double baseObject = priceMap
                .get(CommonService.ValueInputType.BASE_PRICE);

        mGoods.setPkgRealPrice(pakageObject == null ? null : pakageObject
                .doubleValue());
        mGoods.setMidRealPrice(midObject == null ? null : midObject
                .doubleValue());


        mGoods.setBaseRealPrice(baseObject == null ? null : baseObject
                .doubleValue());
    }

    /**
     * Adds another line of the same goods after the current one. The current line's prices are
     * first held to their cheapest values. The template in mOraginGoodsMap then has its quantities
     * cleared and takes the current line's guide prices. The copy made through Gson keeps the
     * current back flag, is inserted at index + 1 and has its stock linked.
     */
    private void addNewGoods(int index, Goods mGoods) {
        autoReplaceCheapestPrice(index);// 最低售价验证
        // An empty string marks that no template was copied, so with an empty template map nothing
        // is added.
        String goodsObject = "";
        if (mOraginGoodsMap != null && mOraginGoodsMap.size() > 0) {
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setPkgQuantity(null);
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setMidQuantity(null);
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setBaseQuantity(null);
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setPkgGiveQuantity(null);
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setMidGiveQuantity(null);
            mOraginGoodsMap.get(mGoods.getId().toString())
                    .setBaseGiveQuantity(null);
            //重置每次新增商品指导价默认值
            mOraginGoodsMap.get(mGoods.getId().toString()).setPkgGuidePrice(mGoods.getPkgGuidePrice());
            mOraginGoodsMap.get(mGoods.getId().toString()).setMidGuidePrice(mGoods.getMidGuidePrice());
            mOraginGoodsMap.get(mGoods.getId().toString()).setBaseGuidePrice(mGoods.getBaseGuidePrice());
            goodsObject = gson.toJson(mOraginGoodsMap.get(
                    mGoods.getId().toString()));
        }

        if (StringUtils.isNotEmpty(goodsObject)) {
            Goods goods = gson.fromJson(goodsObject, Goods.class);
            //沿用当前条目的退货标识
            goods.setBack(mGoods.isBack());

            // The new line goes directly below the line that was tapped, and stock linkage then
            // uses that new index.
            addGoodAdapter.addData((index + 1), goods);
            //联动库存操作
            autoUpdateGoodsStockNum(false, goods.getId(), (index + 1));
        }
    }

    private void showDeleteGoodsDialog(View anchorView, Goods mGoods, int index) {
        // On confirm the goods id is recorded, the row removed and stock relinked. When no line
        // remains, the recorded ids go back with GOODS_DELETE_RESULTCODE and the screen closes.
        DialogHelper.showDialog(this, "确定删除此条商品？", view -> {
            Long mGoodsId = mGoods.getId();
            // The id is recorded even when other lines of the same goods remain in the list.
            needDeleteGoodsIds.add(mGoodsId.toString());//把相关需要删除的商品存储
            addGoodAdapter.notifyDataSetChanged();
            addGoodAdapter.removeData(index);
            autoUpdateGoodsStockNum(true, mGoodsId, -1);


            if (this.mGoods.size() == 0) {
                Intent intent = new Intent();
                intent.putExtra("needDeleteGoodsIds", (Serializable) needDeleteGoodsIds);
                setResult(Constants.GOODS_DELETE_RESULTCODE, intent);
                finish();
            }
            addGoodAdapter.notifyDataSetChanged();
        });
    }

    /**
     * 更改退货状态
     * （根据退货状态更新明细中的价格）
     */
    private void updatePriceByGoodIsBack(int index, Goods mGoods) {
        // The flag is raised before anything else, so the cheapest-price message stays quiet while
        // this toggle is processed.
        isChangeBackState = true;
        if (mGoods == null) return;
        //切换退货状态
        mGoods.setBack(!mGoods.isBack());
        // The rows redraw with the toggled flag before stock and prices are updated below.
        addGoodAdapter.notifyDataSetChanged();

        // is_back is -1 for a return and 1 for a sale. Switching back to a sale on a line without
        // a discount changes the priceType field to pricestructure.
        String is_back = mGoods.isBack() ? "-1" : "1";
        if ("1".equals(is_back) && null != mGoods && !mGoods.getDiscount()) {
            priceType = "pricestructure";
        }

        //改变退货状态时，整个商品库存进行联动
        this.autoUpdateGoodsStockNum(false, mGoods.getId(), index);

        //重新获取价格
        mPresenter.loadPriceForSelectedGoodsMap(customerId, mGoods, priceType, is_back, index);
    }

    /**
     * Shows the prices reloaded after a sale/return toggle. The price fields get the original
     * prices, and the model subtotals are recomputed from the real prices. The subtotal fields are
     * then recomputed from the field text.
     */
    @Override
    public void updatePriceForChangeIsBackState(Goods mGoods, int mIndex) {

        View itemView = linearLayoutManager.findViewByPosition(mIndex);
        if (null == itemView) {
            return;
        }

        //售价
        EditText edt_max_price = (EditText) itemView.findViewById(R.id.et_max_price);
        EditText edt_mid_price = (EditText) itemView.findViewById(R.id.et_mid_price);
        EditText edt_min_price = (EditText) itemView.findViewById(R.id.et_min_price);

        //计算的小计
        EditText edt_max_amount = (EditText) itemView.findViewById(R.id.et_max_amount);
        EditText edt_mid_amount = (EditText) itemView.findViewById(R.id.et_mid_amount);
        EditText edt_min_amount = (EditText) itemView.findViewById(R.id.et_min_amount);

        //数量
        EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
        EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
        EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);

        //对象切换取值原始售价
        edt_max_price.setText(mGoods.getPkgOrigPrice() != null ? Utils.cutDecimalTailZero(mGoods.getPkgOrigPrice() + "") : null);
        edt_mid_price.setText(mGoods.getMidOrigPrice() != null ? Utils.cutDecimalTailZero(mGoods.getMidOrigPrice() + "") : null);
        edt_min_price.setText(mGoods.getBaseOrigPrice() != null ? Utils.cutDecimalTailZero(mGoods.getBaseOrigPrice() + "") : null);


        // Model subtotals use the real prices held on the Goods, while the field subtotals below
        // use the original prices just written into the fields.
        mGoods.setPkgSubAmounte(Utils.multiply(mGoods.getPkgRealPrice(), mGoods.getPkgQuantity()));
        mGoods.setMidSubAmounte(Utils.multiply(mGoods.getMidRealPrice(), mGoods.getMidQuantity()));
        mGoods.setBaseSubAmounte(Utils.multiply(mGoods.getBaseRealPrice(), mGoods.getBaseQuantity()));

        calculateAmountByPrice(edt_max_num, edt_max_price, edt_max_amount);
        calculateAmountByPrice(edt_mid_num, edt_mid_price, edt_mid_amount);
        calculateAmountByPrice(edt_min_num, edt_min_price, edt_min_amount);


    }

    /**
     * Opens the spec dialog for one row. A click on tv_selectSpec edits sale quantities, and any
     * other source view edits gift quantities. For sale quantities the production date is checked
     * first. A required date must be present, and any date other than the no-date text must have
     * six or eight characters and pass validateInputProductDate.
     */
    private void showSpecifiGoodsDialog(View v, int mFocusPosition) {
        Goods itemGoods = mGoods.get(mFocusPosition);
        View itemView = linearLayoutManager.findViewByPosition(mFocusPosition);
        if (null == itemView) {
            return;
        }
        EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
        EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
        EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);
        edt_max_num.clearFocus();
        edt_mid_num.clearFocus();
        edt_min_num.clearFocus();
        boolean isGive = true;
        if (v.getId() == R.id.tv_selectSpec) {
            isGive = false;
            String productionDate = itemGoods.getDisPlayProductDate();//需要显示的生产日期

            //校验是否必填生产日期
            if (StringUtils.isEmpty(productionDate) && BillService.getInstance().isSaleBillMustInputPD(billType, itemGoods.getProductionDateState())) {
                showToast(getString(R.string.text_needto_setPD));
                return;
            }


            //校验输入的生产日期合法性
            if (itemGoods.isShowProductDate()//校验该商品是否需要填写生产日期
                    && StringUtils.isNotEmpty(productionDate)//校验输入框生产日期不为空，进行验证
                    && !productionDate.equals("无生产日期")) {//校验输入框生产日期不为"无生产日期"进行数据的合法性验证

                // Example: a seven-character date is rejected here, before
                // validateInputProductDate runs.
                if (productionDate.length() != 6 && productionDate.length() != 8) {
                    showToast(getString(R.string.msg_inputproductdate_error));
                    return;
                }

                // A six-character date gains the prefix 20 to become eight characters, and the
                // expanded date is also written into the row's date field.
                if (productionDate.length() == 6) {
                    productionDate = "20" + productionDate;
                    if (null != itemView) {
                        ((TextView) itemView.findViewById(R.id.et_productdate)).setText(productionDate);
                    }
                }
                boolean flag = SaleBillService.getInstance().validateInputProductDate(productionDate);
                if (!flag) {
                    showToast(getString(R.string.msg_inputproductdate_error));
                    return;
                }
            }
        }

        specifDialog = new AddGoodsSpecifDialog();


        Bundle bundle = new Bundle();
        // The stock already taken by other lines is passed only for goods that count stock (isCal)
        // or for a cloud warehouse.
        if(itemGoods.isCal() || SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {//需要库存联动业务
            bundle.putSerializable("SPECIF_GOODS_STOCKNUM", (Serializable) mPresenter.getAllSpecifGoodsListInputTakeUpStock(mGoods, itemGoods.getId(), warehouseId, billType));
        }
        // The line itself, whether gifts are edited, the warehouse, the order and the bill type
        // are passed as dialog arguments.
        bundle.putSerializable("OBJECT", itemGoods);
        bundle.putBoolean("ISGIVE", isGive);

        bundle.putLong("WAREHOUSEID", warehouseId);
        bundle.putLong("ORDERBILLID", orderBillId);
        bundle.putInt("BILLTYPE", billType);

        bundle.putInt("INTENTTYPE", billType);
        specifDialog.setArguments(bundle);
        specifDialog.show(getSupportFragmentManager(), "AddGoodsSpecifDialog");
        // Submit sums the spec rows back into this row and closes the dialog. A specify-date click
        // inside the dialog opens the date dialog with the spec adapter, so a cancel there
        // restores the earlier choice.
        specifDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View view, Object... objects) {
                switch (view.getId()) {
                    case R.id.b_submit:
                        aotuCalculateSpecifGoodsList(view, objects);
                        if (specifDialog != null) specifDialog.dismiss();
                        break;
                    case R.id.tv_specify_date:
                        showSpecifyProductDateDialog((Goods) objects[0], (Integer) objects[1], (AddGoodsSpecifAdapter) objects[2]);
                        break;
                }
            }

            /**
             * 汇总规格数量并回填到条目
             * @param view
             * @param objects
             */
            private void aotuCalculateSpecifGoodsList(View view, Object[] objects) {

                // Spec rows are summed per unit, with null quantities skipped. Example: package
                // quantities 2 and 3 and no middle quantities give maxNum 5 and midNum 0.
                List<Goods> goodslist = (List<Goods>) objects[0];
                //汇总计算数量
                Double maxNum = 0d;
                Double midNum = 0d;
                Double minNum = 0d;
                for (Goods goods : goodslist) {
                    if (goods.getPkgQuantity() != null)
                        maxNum = maxNum + goods.getPkgQuantity();
                    if (goods.getMidQuantity() != null)
                        midNum = midNum + goods.getMidQuantity();
                    if (goods.getBaseQuantity() != null)
                        minNum = minNum + goods.getBaseQuantity();
                }

                // The gift spec label is set to blue before either branch; the gift branch then
                // sets its colour again from its own totals.
                final TextView tv_clickNum_zeng = (TextView) itemView.findViewById(R.id.tv_selectSpec_zeng);
                tv_clickNum_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));   //变蓝色

                if (v.getId() == R.id.tv_selectSpec) {
                    itemGoods.setSpecifGoods(goodslist);

                    EditText edt_max_price = (EditText) itemView.findViewById(R.id.et_max_price);
                    EditText edt_mid_price = (EditText) itemView.findViewById(R.id.et_mid_price);
                    EditText edt_min_price = (EditText) itemView.findViewById(R.id.et_min_price);

                    //计算的小计
                    EditText edt_max_amount = (EditText) itemView.findViewById(R.id.et_max_amount);
                    EditText edt_mid_amount = (EditText) itemView.findViewById(R.id.et_mid_amount);
                    EditText edt_min_amount = (EditText) itemView.findViewById(R.id.et_min_amount);

                    //数量
                    EditText edt_max_num = (EditText) itemView.findViewById(R.id.et_max_num);
                    EditText edt_mid_num = (EditText) itemView.findViewById(R.id.et_mid_num);
                    EditText edt_min_num = (EditText) itemView.findViewById(R.id.et_min_num);

                    // A zero total leaves the field empty, and the quantity taken from the field
                    // length then becomes null.
                    edt_max_num.setText(maxNum == 0d ? null : Utils.cutDecimalTailZero(maxNum + ""));
                    edt_mid_num.setText(midNum == 0d ? null : Utils.cutDecimalTailZero(midNum + ""));
                    edt_min_num.setText(minNum == 0d ? null : Utils.cutDecimalTailZero(minNum + ""));

                    itemGoods.setPkgQuantity(edt_max_num.length() == 0 ? null : maxNum);
                    itemGoods.setMidQuantity(edt_mid_num.length() == 0 ? null : midNum);
                    itemGoods.setBaseQuantity(edt_min_num.length() == 0 ? null : minNum);

                    final TextView tv_clickNum = (TextView) itemView.findViewById(R.id.tv_selectSpec);
                    // With any spec quantity the main quantity fields become read-only and the
                    // label turns red, so the totals come from the spec dialog rather than from
                    // typing. With none, the fields are editable again.
                    if (maxNum == 0 && midNum == 0 && minNum == 0) {
                        tv_clickNum.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));   //变蓝色
                        ViewUtils.setEditTextReadOnly(edt_max_num, false);
                        ViewUtils.setEditTextReadOnly(edt_mid_num, false);
                        ViewUtils.setEditTextReadOnly(edt_min_num, false);
                    } else {

                        tv_clickNum.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));//变红色
                        ViewUtils.setEditTextReadOnly(edt_max_num, true);
                        ViewUtils.setEditTextReadOnly(edt_mid_num, true);
                        ViewUtils.setEditTextReadOnly(edt_min_num, true);
                    }
                    // Subtotals are recomputed for all three units from the new totals, or prices
                    // are derived when no price is set.
                    calculatePriceAndAmountByNum(edt_max_num, edt_max_price, edt_max_amount, mFocusPosition);// 计算
                    calculatePriceAndAmountByNum(edt_mid_num, edt_mid_price, edt_mid_amount, mFocusPosition);// 计算
                    calculatePriceAndAmountByNum(edt_min_num, edt_min_price, edt_min_amount, mFocusPosition);// 计算
                } else {
                    // Gift branch: the spec list and totals go to the gift fields and gift
                    // quantities, with no subtotal calculation.
                    itemGoods.setSpecifGoodsGive(goodslist);

                    EditText edt_max_num_zeng = (EditText) itemView.findViewById(R.id.et_max_num_zeng);
                    EditText edt_mid_num_zeng = (EditText) itemView.findViewById(R.id.et_mid_num_zeng);
                    EditText edt_min_num_zeng = (EditText) itemView.findViewById(R.id.et_min_num_zeng);

                    edt_max_num_zeng.setText(maxNum == 0 ? null : Utils.cutDecimalTailZero(maxNum + ""));
                    edt_mid_num_zeng.setText(midNum == 0 ? null : Utils.cutDecimalTailZero(midNum + ""));
                    edt_min_num_zeng.setText(minNum == 0 ? null : Utils.cutDecimalTailZero(minNum + ""));

                    itemGoods.setPkgGiveQuantity(edt_max_num_zeng.length() == 0 ? null : maxNum);
                    itemGoods.setMidGiveQuantity(edt_mid_num_zeng.length() == 0 ? null : midNum);
                    itemGoods.setBaseGiveQuantity(edt_min_num_zeng.length() == 0 ? null : minNum);

                    TextView tv_clickNum = (TextView) itemView.findViewById(R.id.tv_selectSpec_zeng);
                    if (maxNum == 0 && midNum == 0 && minNum == 0) {
                        tv_clickNum.setTextColor(ContextCompat.getColor(mContext, R.color.blueStatus));   //变蓝色
                        ViewUtils.setEditTextReadOnly(edt_max_num_zeng, false);
                        ViewUtils.setEditTextReadOnly(edt_mid_num_zeng, false);
                        ViewUtils.setEditTextReadOnly(edt_min_num_zeng, false);
                    } else {
                        tv_clickNum.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));//变红色
                        ViewUtils.setEditTextReadOnly(edt_max_num_zeng, true);
                        ViewUtils.setEditTextReadOnly(edt_mid_num_zeng, true);
                        ViewUtils.setEditTextReadOnly(edt_min_num_zeng, true);
                    }
                }

                // The row redraws and stock is relinked with the new quantities.
                addGoodAdapter.change(mFocusPosition, itemGoods);
                //改变数量时，整个商品库存进行联动
                autoUpdateGoodsStockNum(false, itemGoods.getId(), mFocusPosition);
            }
        });
    }

    /**
     * objects is the list of production-date stock entries, and an empty list shows a message. A
     * pick stores the display date, the date with its quantity for the stock line, and the date
     * prefix alone for the masked form. It then relinks stock and redraws the row.
     */
    private void showProductDateStockDialog(Goods mGoods, int index, Object objects) {
        if (objects == null) return;
        List<StockInfo> stocks = (List<StockInfo>) objects;
        if (stocks.size() == 0) {
            ToastUtils.showLong("暂无生产日期");
            return;
        }
        ProductDateChooseDialog dialog = new ProductDateChooseDialog();
        dialog.setHideStockNum(SaleBillService.getInstance().isHideStockNum(warehouseId));
        dialog.setStockInfoList(stocks);
        dialog.setListener(stockInfo -> {
            mGoods.setDisPlayProductDate(stockInfo.getDisplayProductionDate2());
            // The stock text is the display date, a colon and the display quantity.
            mGoods.setDisPlayRealStockStr(stockInfo.getDisplayProductionDate() + ": " + stockInfo.getDisplayQuantity());//生产日期库存信息
            mGoods.setDisPlayRealStockName(stockInfo.getDisplayProductionDate() + ": ");

            autoUpdateGoodsStockNum(false, mGoods.getId(), index);
            addGoodAdapter.change(index, mGoods);
        });
        dialog.showFast(this);
    }

    private void showSpecifyProductDateDialog(Goods itemGoods, int mFocusPosition,
                                              IBaseRecylerViewAdapter adapter) {


        // The current choice is saved into the Orig fields before the open guard, so a cancel can
        // restore it.
        itemGoods.setSpecifyDateValueOrig(itemGoods.getSpecifyDateValue());
        itemGoods.setSpecifyDateOptOrig(itemGoods.getSpecifyDateOpt());
        itemGoods.setAcceptAdjustOrig(itemGoods.getAcceptAdjust());

        if (specifProductDateDialog != null) return;//防止重复新建dialog

        specifProductDateDialog = new AddGoodsSpecifyProductDateDialog();

        Bundle bundle = new Bundle();
        // A null option is passed as null, so the dialog opens on its default. A null
        // acceptAdjust is passed as -1.
        bundle.putString("specifyDateOpt", itemGoods.getSpecifyDateOpt());
        bundle.putString("specifyDateValue", itemGoods.getSpecifyDateValue());
        bundle.putInt("acceptAdjust", itemGoods.getAcceptAdjust() == null ? -1 : itemGoods.getAcceptAdjust());


        specifProductDateDialog.setArguments(bundle);

        if (adapter instanceof AddGoodsSpecifAdapter) {
            specifProductDateDialog.setOpenFromAddGoodsSpecifDialog(true);
        }


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The dialog is added with commitAllowingStateLoss, so the transaction is not rejected
        // after the activity state has been saved.
        fragmentTransaction.add(specifProductDateDialog, AddGoodsSpecifyProductDateDialog.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();


        specifProductDateDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View view, Object... objects) {

                // A null view means the dialog was cancelled. Only when it was opened from the
                // spec dialog is the saved choice restored, with value and acceptAdjust cleared
                // for the option compared by literal. The field is then reset so the next call can
                // open a new dialog.
                if (view == null) {
                    if (adapter instanceof AddGoodsSpecifAdapter) {
                        //还原原始指定日期设置
                        itemGoods.setSpecifyDateValue(itemGoods.getSpecifyDateValueOrig());
                        itemGoods.setSpecifyDateOpt(itemGoods.getSpecifyDateOptOrig());
                        itemGoods.setAcceptAdjust(itemGoods.getAcceptAdjustOrig());

                        if (StringUtils.isNotEmpty(itemGoods.getSpecifyDateOpt())) {
                            if (itemGoods.getSpecifyDateOpt().equals("最新")) {
                                itemGoods.setSpecifyDateValue(null);
                                itemGoods.setAcceptAdjust(null);
                            }
                        }

                        // On cancel, only the spec adapter's row is redrawn.
                        adapter.change(mFocusPosition, itemGoods);
                    }
                    specifProductDateDialog = null;

                    return;
                }
                switch (view.getId()) {
                    // Both buttons store the option and acceptAdjust; tv_zuixinriqi stores no date
                    // value, while tv_confirm stores objects[2]. The Orig copies are refreshed, so
                    // a later cancel restores this confirmed choice.
                    case R.id.tv_zuixinriqi:
                    case R.id.tv_confirm:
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

                        adapter.change(mFocusPosition, itemGoods);
                        if (specifProductDateDialog != null)
                            specifProductDateDialog.dismiss();
                        break;
                    // Requests this goods' stock from the WMS for this warehouse and the user's
                    // company id.
                    case R.id.layout_viewstock:
                        Map<String, Object> paramsMap = new TreeMap<>();
                        paramsMap.put("cid", AppCache.getInstance().getUser().getCid());
                        paramsMap.put("goodsId", itemGoods.getId());
                        paramsMap.put("warehouseId", warehouseId);
                        mPresenter.loadGoodsStocksFromWMS(paramsMap);
                        break;
                }

            }
        });
    }

    /**
     * 获取价格
     *
     * @param unit_type
     * @param unitName
     * @param goodsId
     * @param editText
     */
    @SuppressLint("HandlerLeak")
    private void showSelctPriceDialogByUnit(String unit_type, String unitName
            , Long goodsId, final EditText editText, final int index) {
        // Loads the price list for one unit asynchronously and shows it in a grid. A picked price
        // goes into the field, and the other units follow through autoCalculatePriceByRate.
        SaleBillService.getInstance().getPriceList(unit_type, unitName, goodsId, this.customerId, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 6000:
                        // Results that arrive after the activity started finishing are dropped.
                        if (AddGoodsNewActivity.this.isFinishing())
                            return;

                        // msg.obj carries the price items in this branch; a null or empty list
                        // shows a tip instead of the grid.
                        List<SaleBillService.PriceItem> items = (List<SaleBillService.PriceItem>) msg.obj;
                        if (items == null || items.isEmpty()) {
                            showTips("暂无价格");
                            return;
                        }

                        if (AddGoodsNewActivity.this.getSupportFragmentManager() == null)
                            return;

                        // mIsShowIng blocks a second grid while one is open; the grid's click
                        // listener clears it.
                        if (AddGoodsNewActivity.this.mIsShowIng)
                            return;

                        // A read-only field is made editable while the grid is open so a picked
                        // price can be written. It is made read-only again after a pick or on
                        // dismiss.
                        boolean isFocusable = editText.isFocusable() && editText.isFocusableInTouchMode();
                        if (!isFocusable) ViewUtils.setEditTextReadOnly(editText, false);
                        GoodsPriceGridDialog2 dialog = new GoodsPriceGridDialog2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", (Serializable) items);
                        try {
                            dialog.setArguments(bundle);
                        } catch (Exception e) {
                            return;
                        }
                        // The flag is set just before showing, so a second result cannot open
                        // another grid.
                        AddGoodsNewActivity.this.mIsShowIng = true;
                        dialog.showFast(AddGoodsNewActivity.this.mContext);
                        dialog.setOnIViewClickListener((view, objects) -> {
                            AddGoodsNewActivity.this.mIsShowIng = false;
                            if (view == null) return;

                            SaleBillService.PriceItem item = (SaleBillService.PriceItem) objects[0];
                            String price = item.getAmountStr();
                            editText.requestFocus();
                            // The picked amount is written with trailing zeros cut and the caret
                            // at the end.
                            editText.setText(Utils.cutDecimalTailZero(price));
                            editText.setSelection(editText.length());
                            autoCalculatePriceByRate(editText, index);
                            if (!isFocusable)
                                ViewUtils.setEditTextReadOnly(editText, true);

                        });
                        dialog.setOnDismissListener(new GoodsPriceGridDialog2.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (!isFocusable)
                                    ViewUtils.setEditTextReadOnly(editText, true);
                            }
                        });
                        break;

                    case 6001:
                        showTips("请检查网络");
                        break;
                }
            }
        });

    }

    /**
     * One remark dialog serves every remark field, and a visible dialog is not opened again. An
     * instance found by tag that is already added is shown; otherwise it is removed and added
     * again under its class name.
     */
    private void showRemarkDialog(EditText editText, Goods itemGoods, int focusPosition) {
        if (remarkDialog == null)
            remarkDialog = new AddGoodsSelectRemarkDialog();

        if (remarkDialog != null && remarkDialog.isVisible()) {
            return;
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = supportFragmentManager.beginTransaction();
        Fragment fragment = supportFragmentManager.findFragmentByTag(AddGoodsSelectRemarkDialog.class.getSimpleName());
        // The fragment found by tag and this instance's added state must both hold for the dialog
        // to be shown directly.
        if (fragment != null && remarkDialog.isAdded()) {
            trans.show(remarkDialog).commit();

        } else {
            // Otherwise the dialog is removed and added under its class name, committed with state
            // loss allowed.
            trans.remove(remarkDialog).add(remarkDialog,
                    AddGoodsSelectRemarkDialog.class.getSimpleName());
            trans.commitAllowingStateLoss();
        }

        remarkDialog.setOnIViewClickListener(new OnIViewClickListener() {

            @Override
            public void onIViewClick(View view, Object... objects) {

                if (null == view)
                    return;
                // The free-input option makes the field editable and forces the keyboard. Any
                // other option is stored on the Goods by field (package, middle, base or gift
                // remark) and written into the field, with select-all on the next focus.
                String rk = (String) objects[0];
                if (rk.equals("其它输入")) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    //弹出键盘
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                } else {

                    // Remark fields other than the four listed keep the text in the field only.
                    switch (editText.getId()) {
                        case R.id.et_max_remark:
                            itemGoods.setPkgRemark(rk);
                            break;
                        case R.id.et_mid_remark:
                            itemGoods.setMidRemark(rk);
                            break;
                        case R.id.et_min_remark:
                            itemGoods.setBaseRemark(rk);
                            break;
                        case R.id.et_zeng_remark:
                            itemGoods.setGiveRemark(rk);
                            break;

                    }

                    editText.setText(rk);
                    editText.setSelection(rk.length());

                    //获得焦点时全选
                    editText.setSelectAllOnFocus(true);
                }

                // The dialog closes after either choice; a null view returned earlier without
                // dismissing.
                if (remarkDialog != null)
                    remarkDialog.dismiss();

            }
        });
    }


    // 提交前逐条校验商品数据，全部合法时返回true
    private boolean checkUnCompleted() {
        // Checks every line without stopping at the first failure, so each bad line is marked with
        // setEditUncompleted. Only the first failing position and message are kept, for the scroll
        // and the toast. A line passes only by reaching the success branch at the end, which marks
        // it complete and continues; every other path leaves isCompleted false.
        boolean isCompleted = true;

        // Reset so that the first error of this run, not one from an earlier run, is reported.
        mFirstErrorPosition = -1;
        mErrorToast = null;
        for (int i = 0; i < mGoods.size(); i++) {
            Goods mGoods = this.mGoods.get(i);

            // A line with no sale or gift quantity fails first; the later branches run only once
            // some quantity is present.
            if (!isAlreadyInputSpecifTasteQuanity(mGoods)) {
                updateErrorInfoAndState(i, getString(R.string.msg_check_num_null), mGoods);
                isCompleted = false;
            } else if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, mGoods.getId(), warehouseId)
                    && (!isAlreadyInputSpecifTasteQuanity(mGoods))
            ) {
                updateErrorInfoAndState(i, getString(R.string.msg_check_cloudtaste), mGoods);
                isCompleted = false;
            } else if (SaleBillService.getInstance().isCountStockByTaste(mGoods.getId()) && !isAlreadyInputSpecifTasteQuanity(mGoods)) {
                updateErrorInfoAndState(i, getString(R.string.msg_sub_taste_empty), mGoods);
                isCompleted = false;
            } else if (!validateExGivedOnAdd(mGoods)) {//验证正品金额不为零
                updateErrorInfoAndState(i, getString(R.string.msg_validate_promotion_noZero), mGoods);
                isCompleted = false;

            } else {

                //大包
                if (null != mGoods.getPkgQuantity()) {
                    // Per unit, the checks run in order: zero quantity, missing price, then the
                    // quantity, price and subtotal range checks. The first failure records its
                    // message and moves on to the next line. Example: a package quantity of 0
                    // records msg_input_not_zero.
                    if (0 == mGoods.getPkgQuantity()) {
                        updateErrorInfoAndState(i, getString(R.string.msg_input_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (null == mGoods.getPkgRealPrice()) {
                        updateErrorInfoAndState(i, getString(R.string.msg_input_price_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidQuantiy(mGoods.getPkgQuantity())) {
                        updateErrorInfoAndState(i, "商品大包数量不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidPrice(mGoods.getPkgRealPrice())) {
                        updateErrorInfoAndState(i, "商品大包价格不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidAmount(mGoods.getPkgSubAmounte())) {
                        updateErrorInfoAndState(i, "商品金额不合法", mGoods);
                        isCompleted = false;
                        continue;
                    }
                }

                //中包
                if (null != mGoods.getMidQuantity()) {

                    // Middle unit, with the same order of checks and messages prefixed by the
                    // unit.
                    if (0 == mGoods.getMidQuantity()) {
                        updateErrorInfoAndState(i, "中包" + getString(R.string.msg_input_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (null == mGoods.getMidRealPrice()) {
                        updateErrorInfoAndState(i, "中包" + getString(R.string.msg_input_price_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidQuantiy(mGoods.getMidQuantity())) {
                        updateErrorInfoAndState(i, "商品中包数量不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidPrice(mGoods.getMidRealPrice())) {
                        updateErrorInfoAndState(i, "商品中包价格不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidAmount(mGoods.getMidSubAmounte())) {
                        updateErrorInfoAndState(i, "商品金额不合法", mGoods);
                        isCompleted = false;
                        continue;
                    }
                }


                //小包
                if (null != mGoods.getBaseQuantity()) {

                    // Base unit, with the same order of checks.
                    if (0 == mGoods.getBaseQuantity()) {
                        updateErrorInfoAndState(i, "小包" + getString(R.string.msg_input_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (null == mGoods.getBaseRealPrice()) {
                        updateErrorInfoAndState(i, "小包" + getString(R.string.msg_input_price_not_zero), mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidQuantiy(mGoods.getBaseQuantity())) {
                        updateErrorInfoAndState(i, "小包数量不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidPrice(mGoods.getBaseRealPrice())) {
                        updateErrorInfoAndState(i, "商品小包价格不合法", mGoods);
                        isCompleted = false;
                        continue;
                    } else if (!Utils.isValidAmount(mGoods.getBaseSubAmounte())) {
                        updateErrorInfoAndState(i, "商品金额不合法", mGoods);
                        isCompleted = false;
                        continue;
                    }
                }


                //赠品
                if (null != mGoods.getBaseGiveQuantity() && mGoods.getBaseGiveQuantity() == 0) {
                    // Gift quantities may be null but not zero, and are checked base, middle, then
                    // package.
                    updateErrorInfoAndState(i, "小包赠品" + getString(R.string.msg_input_not_zero), mGoods);
                    isCompleted = false;

                } else if (null != mGoods.getMidGiveQuantity() && mGoods.getMidGiveQuantity() == 0) {
                    updateErrorInfoAndState(i, "中包赠品" + getString(R.string.msg_input_not_zero), mGoods);
                    isCompleted = false;

                } else if (null != mGoods.getPkgGiveQuantity() && mGoods.getPkgGiveQuantity() == 0) {
                    updateErrorInfoAndState(i, "大包赠品" + getString(R.string.msg_input_not_zero), mGoods);
                    isCompleted = false;

                } else if (!(SaleBillService.getInstance().isTasteGoodOnCloud(billType, mGoods.getId(), warehouseId)
                        && !mGoods.isCal()) && mGoods.isNegativeStock() && mGoods.isOverAvalibleStock()) {
                    // A line flagged for negative stock that is over its available stock fails,
                    // unless it is a cloud taste goods that does not count stock.
                    updateErrorInfoAndState(i, getString(R.string.msg_overstock_addgood), mGoods);

                } else {

                    // 普通开单、订单开单、推单开单的非退货商品售价低于最低售价时，替换为最低售价并提示
                    if ((billType == Constants.BillType.NORMAL.getValue()
                            || billType == Constants.BillType.ORDER.getValue()
                            || billType == Constants.BillType.PUSH.getValue()) && !mGoods.isBack()
                            && (isLowerThanCheapestPrice(mGoods, "M", mGoods.getMidRealPrice()) ||
                            isLowerThanCheapestPrice(mGoods, "B", mGoods.getBaseRealPrice()) ||
                            isLowerThanCheapestPrice(mGoods, "P", mGoods.getPkgRealPrice()))) {
                        //处理大中小包最低售价
                        mGoods.setMidRealPrice(getAndCompareCheapestPriceStr(mGoods, "M", mGoods.getMidRealPrice()));
                        mGoods.setBaseRealPrice(getAndCompareCheapestPriceStr(mGoods, "B", mGoods.getBaseRealPrice()));
                        mGoods.setPkgRealPrice(getAndCompareCheapestPriceStr(mGoods, "P", mGoods.getPkgRealPrice()));

                        mGoods.setPkgSubAmounte(Utils.multiply(mGoods.getPkgRealPrice(), mGoods.getPkgQuantity()));
                        mGoods.setMidSubAmounte(Utils.multiply(mGoods.getMidRealPrice(), mGoods.getMidQuantity()));
                        mGoods.setBaseSubAmounte(Utils.multiply(mGoods.getBaseRealPrice(), mGoods.getBaseQuantity()));
                        // The row redraws with the raised prices, and the line still counts as
                        // failed, so a second submit is needed.
                        addGoodAdapter.change(i, mGoods);

                        updateErrorInfoAndState(i, getString(R.string.msg_validate_cheapest_price), mGoods);

                    } else {

                        String productionDate = mGoods.getDisPlayProductDate();//生产日期
                        // A required production date is missing when the line checks dates, shows
                        // a date field and has no date, and when the bill type and the line's date
                        // state require one.
                        boolean flag = mGoods.isNeedCheckGoodsDate()
                                && mGoods.isShowProductDate()//该商品是否需要输入生产日期
                                && StringUtils.isEmpty(productionDate);//生产日期是否为空

                        //判断是否必须填写生产日期
                        flag = flag && BillService.getInstance().isSaleBillMustInputPD(billType, mGoods.getProductionDateState());

                        if (flag) {
                            updateErrorInfoAndState(i, getString(R.string.text_needto_setPD), mGoods);
                        } else {

                            //校验输入的生产日期合法性
                            if (mGoods.isNeedCheckGoodsDate()  &&  mGoods.isShowProductDate()//校验该商品是否需要填写生产日期
                                    && StringUtils.isNotEmpty(productionDate)//校验输入框生产日期不为空，进行验证
                                    && !productionDate.equals("无生产日期")) {//校验输入框生产日期不为"无生产日期"进行数据的合法性验证

                                // Same six-or-eight character rule as in showSpecifiGoodsDialog; a
                                // six-character date is stored back on the line with the 20
                                // prefix.
                                if (productionDate.length() != 6 && productionDate.length() != 8) {
                                    updateErrorInfoAndState(i, getString(R.string.msg_inputproductdate_error), mGoods);
                                    isCompleted = false;
                                    continue;
                                }

                                if (productionDate.length() == 6) {
                                    productionDate = "20" + productionDate;
                                    mGoods.setDisPlayProductDate(productionDate);
                                }
                                // The date must pass validateInputProductDate and must not lie
                                // after today.
                                boolean flag1 = SaleBillService.getInstance().validateInputProductDate(productionDate);
                                if (!flag1) {
                                    updateErrorInfoAndState(i, getString(R.string.msg_inputproductdate_error), mGoods);
                                    isCompleted = false;
                                    continue;
                                }
                                if(SaleBillService.getInstance().validateInputProductIsAfterToday(productionDate)){//日期必须小于或等于当前日期
                                    updateErrorInfoAndState(i, getString(R.string.msg_inputproductdate_error2), mGoods);
                                    isCompleted = false;
                                    continue;
                                }
                            }
                            // Success: the line is marked as input, selected and completed, and
                            // the loop continues past the failure assignment below.
                            mGoods.setTypeInput(1);
                            mGoods.setOriginaTypeInput(1);
                            mGoods.setTypeSelect(1);
                            mGoods.setEditCompleted();
                            continue;
                        }
                    }

                }
                // Reached by over-stock lines, lines whose prices were raised, and lines missing a
                // required date.
                isCompleted = false;
            }

        }

        return isCompleted;
    }

    /**
     * First failing row index and message of the last validation run; -1 and null mean none yet.
     */
    private int mFirstErrorPosition = -1;
    private String mErrorToast = null;

    /**
     * Keeps only the first position of a run; the message setter below works the same way.
     */
    private void setFirstErrorPosition(int position) {
        if (mFirstErrorPosition == -1) mFirstErrorPosition = position;
    }

    private void setErrorToast(String msg) {
        if (mErrorToast == null) mErrorToast = msg;
    }

    // 记录第一个错误的位置与提示，并标记商品未完成
    private void updateErrorInfoAndState(int position, String msg, Goods goods) {
        // Every failing line is marked uncompleted, while the position and message are kept only
        // for the first one.
        setFirstErrorPosition(position);
        setErrorToast(msg);
        goods.setEditUncompleted();
    }

    /**
     * Sends one tracking event with the bill type, the line count and the page start and end
     * times, and logs the same map as JSON.
     */
    private void addGoodsTracking() {
        Map map = new HashMap<>();
        map.put("bill_type", Constants.getType(billType));
        map.put("goods_num", String.valueOf(mGoods.size()));
        map.put("start_time", pageStartTime);
        map.put("end_time", Utils.getDateTime());
        AppCommonManager.getEventLogInterface().addNormalEvent("添加商品页_商品信息编辑", map);
        Log.i("[EventTracking]添加商品页_商品信息编辑:" + new JSONObject(map).toString());
    }


    /**
     * Set in initViewData; the handlers find row views through it.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Views bound by ButterKnife from activity_add_goods_new.
     */
    @BindView(R.id.lv_add_goods)
    RecyclerView mGoodsRecyclerView;
    /**
     * Floating header drawn over the list and moved by the scroll listener in initViewData.
     */
    @BindView(R.id.layout_adsorb_header)
    RelativeLayout mAdsorbHeaderLayout;
    @BindView(R.id.tv_goods_name)
    TextView mGoodsNameTv;
    @BindView(R.id.tv_stock_num)
    TextView mStockNumTv;
    @BindView(R.id.tv_unifactorLable)
    TextView mUnitFactorTv;
    @BindView(R.id.tv_history_record)
    TextView mCheckHistoryTv;
    @BindView(R.id.top_guide_price_txt)
    TextView mGuidePriceTv;
    @BindView(R.id.b_submit)
    TextView b_submit;

    /**
     * Cached overlay height, the first visible row the scroll listener last accepted, and the row
     * whose goods the overlay currently shows.
     */
    private int mAdsorbHeaderHeight = 0;
    private int mFirstVisiblePosition = 0;
    private int mHeaderShowPosition = 0;
    /**
     * True while a price grid from showSelctPriceDialogByUnit is open.
     */
    private boolean mIsShowIng = false;

    /**
     * Shows one line's name, guide prices, unit factor label and stock in the floating header;
     * out-of-range positions change nothing. The history link forwards to onIViewClick with
     * mFirstVisiblePosition as the index.
     */
    private void updateAdsorbHeaderInfos(int position) {
        if (mGoods.isEmpty()) return;
        if (position >= 0 && position < mGoods.size()) {
            mHeaderShowPosition = position;
            Goods goods = mGoods.get(mHeaderShowPosition);
            mGoodsNameTv.setText(goods.getName());
            updateGuidePrice(goods);//重置商品指导价格更新
            updateUniFactor(goods);
            updateStockInfo(goods);
            mCheckHistoryTv.setOnClickListener(v -> onIViewClick(v, mFirstVisiblePosition));
        }

    }

    /**
     * 更新商品指导价格
     *
     * @param goods
     */
    private void updateGuidePrice(Goods goods) {

        // Guide prices are shown only with goods discount on and at least one guide price. Each
        // appears as a price/unit pair after the label, formatted by formatMax4Min2 and separated
        // by two spaces.
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount() && goods.hasGuidePrice()) {

            mGuidePriceTv.setVisibility(View.VISIBLE);

            StringBuilder result = new StringBuilder();
            result.append("指导价: ");
            if (goods.hasPkgGuidePrice()) {
                result.append(NumberUtils.formatMax4Min2(goods.getPkgGuidePrice()));
                result.append("/");
                result.append(goods.getPkgUnitName());
                result.append("  ");
            }

            if (goods.hasMidGuidePrice()) {
                result.append(NumberUtils.formatMax4Min2(goods.getMidGuidePrice()));
                result.append("/");
                result.append(goods.getMidUnitName());
                result.append("  ");
            }

            if (goods.hasBaseGuidePrice()) {
                result.append(NumberUtils.formatMax4Min2(goods.getBaseGuidePrice()));
                result.append("/");
                result.append(goods.getBaseUnitName());
            }
            mGuidePriceTv.setText(result.toString());
        } else {
            mGuidePriceTv.setVisibility(View.GONE);
        }
    }

    private void updateUniFactor(Goods goods) {
        // The label text comes from SaleBillService, and an empty label hides the view.
        String label = SaleBillService.getInstance().getUnifactorLable(goods);
        if (StringUtils.isEmpty(label)) {
            mUnitFactorTv.setVisibility(View.GONE);
        } else {
            mUnitFactorTv.setText(label);
            mUnitFactorTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateStockInfo(Goods goods) {
        // Stock is hidden when there is no stock record or display quantity. Otherwise the
        // warehouse name is shown with the quantity, or with *** when stock is hidden.
        Stock stock = goods.getStock();
        if (stock == null || StringUtils.isEmpty(stock.getDisplayAvailableQuantity())) {
            mStockNumTv.setVisibility(View.GONE);
        } else {
            if (isHideStockNum) {
                mStockNumTv.setText(stock.getWarehouseName() + ": ***");
            } else {
                mStockNumTv.setText(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
            }
            mStockNumTv.setVisibility(View.VISIBLE);
        }
    }

    private void updateSubmitTxt(String openThisType) {
        // Other launch modes keep the label from the layout.
        if ("OPEN_ADDGOODS_FROM_click_one".equals(openThisType)) {
            b_submit.setText(R.string.action_add_continue);
        } else if ("OPEN_ADDGOODS_FROM_MULIT".equals(openThisType)) {
            b_submit.setText(R.string.action_add_to_order);
        }
    }

    @Override
    public void showToast(String message) {
        Toaster.showNoticeToast(this, 0, message);
    }

    @Override
    public void showTips(String message) {
        Toaster.showNoticeToast(this, message);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void updateSpecialPriceInfo(List<Goods> goodsList) {

    }

    @Override
    public void startNewActivityForResult(Object param) {

    }

    /**
     * Opens SpecifyProductDateStockActivity with the passed goods list under its OBJECTS key.
     */
    @Override
    public void startNewActivity(int type, Object param) {
        List<Goods> mGoods = (List<Goods>) param;
        //跳到某界面，带参数
        Intent intent = new Intent(this, SpecifyProductDateStockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SpecifyProductDateStockActivity.OBJECTS, (Serializable) mGoods);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Back goes through showTip instead of super, so entered data is not dropped without
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        showTip();
    }

    /**
     * 已有录入数据时提示确认退出，否则直接退出
     */
    private void showTip() {
        // Asks for confirmation only when some line has a sale or gift quantity; otherwise it
        // closes at once with the same exit animation.
        boolean isClick = false;
        for (Goods g : mGoods) {
            boolean tag = isAlreadyInputSpecifTasteQuanity(g);
            if (tag) {
                isClick = true;
                break;
            }
        }
        if (isClick) {
            DialogHelper.showDialog(this,
                    getString(R.string.tip_for_quit_remove_input_data),
                    view -> {
                        finish();
                        overridePendingTransition(R.anim.anim_place_holder, R.anim.exit_to_bottom);
                    });
        } else {
            finish();
            overridePendingTransition(R.anim.anim_place_holder, R.anim.exit_to_bottom);
        }

    }

    /**
     * 关闭弹框并释放数据
     */
    @Override
    protected void onDestroy() {
        // Dismisses any visible dialog with state loss allowed and drops the spec lists from each
        // line. It then empties the goods list and the template map, so they are not kept after
        // the activity ends.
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
        // Spec lists on each line are cleared before the list itself is emptied.
        for (Goods g : mGoods) {
            g.setSpecifGoodsGive(null);
            g.setSpecifGoods(null);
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
}
