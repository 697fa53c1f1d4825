/*
 * Full-screen dialog where the user enters package, middle and base quantities for each flavour
 * variant of a goods item, then submits the list to a listener. initData reads the goods and
 * options from the arguments and picks its normal or gift variant list. It asks the presenter to
 * compute stock locally and, for cal goods or cloud warehouses, to load flavour stock from the
 * server, with updateStockQuantity refreshing the adapter when that succeeds. Back restores each
 * variant from its Orig copies, and a submit that passes its checks overwrites the quantity
 * copies. Row events from the adapter drive the stock-warning tips and the specify-date picker and
 * clear actions.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifAdapter;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifContract;
import com.calnoren.saas.mvp.addgoods.tastegoods.AddGoodsSpecifPresenterImpl;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 规格输入对话框
 */
public class AddGoodsSpecifDialog extends IBaseFragmentDialog implements AddGoodsSpecifContract.AddGoodsSpecifView {
    public static final String INTENTTYPE = "INTENTTYPE";

    public static final String OBJECT = "OBJECT";
    public static final String BILLTYPE = "BILLTYPE";
    /**
     * Serializable Map<String, Double> passed unchanged to loadStockForTaste; it is null when
     * absent.
     */
    public static final String SPECIF_GOODS_STOCKNUM = "SPECIF_GOODS_STOCKNUM";
    public static final String ISGIVE = "ISGIVE";
    public static final String ORDERBILLID = "ORDERBILLID";

    public static final String WAREHOUSEID = "WAREHOUSEID";

    private RecyclerView lv_add_goods_specif;

    private OnIViewClickListener onIViewClickListener;

    /**
     * Kept as a field so the row listener can find a visible row's view by adapter position.
     */
    private LinearLayoutManager linearLayoutManager;

    private Goods intentGoods;
    private AddGoodsSpecifAdapter specifAdapter;

    private List<Goods> specifGoods;

    // 是否是赠送商品
    private boolean isGived = false;

    /**
     * Stays null only when there is no arguments bundle; getLong returns 0 for a missing key, so
     * callers that omit it query with warehouse 0.
     */
    private Long warehouseId = null;

    // 查询口味商品库存时，用于排除该订单的占用量
    private Long orderBillId = null;
    // 单据类型值
    private int billType = -1;
    private int intentType = -1;

    private AddGoodsSpecifContract.AddGoodsSpecifPresenter mPresenter;

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog window is created, so it is called here
        // rather than in the later init hooks.
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mPresenter = new AddGoodsSpecifPresenterImpl(this);

        specifGoods = new ArrayList<>();
        Bundle bundle = getArguments();
        Map<String, Double> specificGoodStockNum = null;
        if (null != bundle) {
            specificGoodStockNum = (Map<String, Double>) bundle.getSerializable(SPECIF_GOODS_STOCKNUM);
            intentGoods = (Goods) bundle.getSerializable(OBJECT);
            isGived = bundle.getBoolean(ISGIVE, false);

            billType = bundle.getInt(BILLTYPE, -1);
            intentType = bundle.getInt(INTENTTYPE, -1);
            // getLong yields 0 for a missing key, so once a bundle is read orderBillId is never
            // null; the later check therefore also tests for 0 and -1.
            orderBillId = bundle.getLong(ORDERBILLID);
            warehouseId = bundle.getLong(WAREHOUSEID);

        }


        // 根据是否打赠送来给不同数据源
        if (isGived) {
            // OBJECT must be present, since intentGoods is dereferenced here without a check; gift
            // entries use a separate variant list from normal sales.
            specifGoods = intentGoods.getSpecifGoodsGive();
        } else {
            specifGoods = intentGoods.getSpecifGoods();
        }

        // Computes stock figures for every variant from local data first, so rows show values even
        // when no server query is made below.
        mPresenter.updateAllSpecifGoodsStockNum(specifGoods);

        specifAdapter = new AddGoodsSpecifAdapter(mContext, specifGoods, R.layout.dialog_add_goods_specif_item);
        specifAdapter.setHideStockNum(SaleBillService.getInstance().isHideStockNum(warehouseId));
        specifAdapter.setGive(isGived);
        specifAdapter.setWarehouseId(warehouseId);
        specifAdapter.setBillType(billType);
        specifAdapter.setShowSecifyDateConfig(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, warehouseId));

        // The server query runs only for a non-empty list and only when the goods is cal or the
        // warehouse is a cloud warehouse; otherwise the local figures from the call above are all
        // the dialog shows.
        if (specifGoods != null && !specifGoods.isEmpty() && (intentGoods.isCal() || SaleBillService.getInstance().isCloudWarehouse(warehouseId))) {
            Map<String, Object> params = new TreeMap<>();
            params.put("warehouseId", warehouseId);
            StringBuffer goodIds = new StringBuffer();
            StringBuffer idsShowProductionDate = new StringBuffer();
            for (Goods goods : specifGoods) {
                // Each id gets a leading comma and substring(1) cuts the first one; for example,
                // ids 12 and 15 give ",12,15" and then "12,15". The empty-list case never reaches
                // this loop, so there is always a comma to drop.
                goodIds.append("," + goods.getId());
                if (goods.isShowProductDate()) {
                    idsShowProductionDate.append("," + goods.getId());
                }
            }

            params.put("goodsId", goodIds.substring(1));
            // With virtual dates on, the query always uses 19700101; otherwise it uses the goods'
            // display production date if non-empty, and sends no date at all when it is empty.
            if (SaleBillService.isOpenBillVirtualDate()) {
                params.put("productionDate", "19700101");
            } else if (StringUtils.isNotEmpty(intentGoods.getDisPlayProductDate())) {
                params.put("productionDate", intentGoods.getDisPlayProductDate());
            }
            // Both 0, which getLong returns for a missing key, and -1 are treated as no order, so
            // no exclusion parameter is sent.
            if (orderBillId != null && orderBillId != 0 && orderBillId != -1) {
                params.put("notSaleOrderIds", orderBillId);
            }
            // Results come back through updateStockQuantity, which redraws the rows only on
            // success.
            mPresenter.loadStockForTaste(specifGoods, params, billType, intentGoods.getDisPlayProductDate(), specificGoodStockNum);
        }
    }

    @Override
    protected void initView(View view) {
        setNavTitle("输入口味");
        lv_add_goods_specif = (RecyclerView) getView(R.id.lv_add_goods_specif);
    }

    @Override
    protected void initViewData() {
        linearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        lv_add_goods_specif.setLayoutManager(linearLayoutManager);
        lv_add_goods_specif.setAdapter(specifAdapter);
        specifAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBackListener() {
        // Quantities return to the Orig values last written by a passing submit; accept-adjust and
        // specify-date fields return to their own Orig copies, which this dialog's submit does not
        // update.
        for (Goods goods : specifGoods) {
            goods.setPkgQuantity(goods.getOrigPkgQuantity());
            goods.setMidQuantity(goods.getOrigMidQuantity());
            goods.setBaseQuantity(goods.getOrigBaseQuantity());

            goods.setAcceptAdjust(goods.getAcceptAdjustOrig());
            goods.setSpecifyDateOpt(goods.getSpecifyDateOptOrig());
            goods.setSpecifyDateValue(goods.getSpecifyDateValueOrig());
        }
    }


    @Override
    protected void initListener() {
        getView(R.id.b_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Goods goods : specifGoods) {
                    // A variant whose three quantities are all null or zero loses any specify-date
                    // choice and gets accept-adjust 1. This runs before the listener, network and
                    // stock checks, so it applies even when the submit is then blocked.
                    if ((goods.getPkgQuantity() == null || goods.getPkgQuantity() == 0d)
                            && (goods.getMidQuantity() == null || goods.getMidQuantity() == 0d)
                            && (goods.getBaseQuantity() == null || goods.getBaseQuantity() == 0d)) {
                        goods.setSpecifyDateOpt(null);
                        goods.setSpecifyDateValue(null);
                        goods.setAcceptAdjust(1);

                    }
                }

                if (onIViewClickListener != null) {
                    // Cloud-warehouse variants cannot be added without a network connection;
                    // returning here leaves the Orig values untouched.
                    if (!Utils.checkNetWork(mContext) && SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
                        Toast.makeText(mContext, "离线状态下不可以添加云仓子口味商品", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The available-stock check applies only to normal, order and back bills, for
                    // non-return goods flagged as negative-stock, in a cloud warehouse. The first
                    // variant over available stock with a non-zero current input blocks the
                    // submit, and its specification is named in the toast.
                    if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.BACK_BILL.getValue())
                            && !intentGoods.isBack()
                            &&
                            intentGoods.isNegativeStock()
                            && SaleBillService.getInstance().isCloudWarehouse(warehouseId)) {
                        for (Goods goods : specifGoods) {
                            if (goods.isOverAvalibleStock() && goods.getCurrInputStockNum() != null && goods.getCurrInputStockNum() != 0d) {
                                Toast.makeText(mContext, goods.getSpecifications1() + mContext.getString(R.string.msg_overstock_addgood), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    }

                    // Submit makes the current quantities the new Orig baseline that a later back
                    // restores to, only once the checks above have passed.
                    for (Goods goods : specifGoods) {
                        goods.setOrigPkgQuantity(goods.getPkgQuantity());
                        goods.setOrigMidQuantity(goods.getMidQuantity());
                        goods.setOrigBaseQuantity(goods.getBaseQuantity());
                    }

                    // The whole variant list is passed, including rows left at zero.
                    onIViewClickListener.onIViewClick(v, specifGoods);
                }
            }
        });

        specifAdapter.setOnIViewClickListener(new OnIViewClickListener() {
            @Override
            public void onIViewClick(View view, Object... obj) {
                // The adapter sends the row position as obj[0]; a position beyond the current list
                // is ignored.
                final int pos = (Integer) obj[0];

                if (pos >= specifGoods.size()) {
                    return;
                }

                final Goods goods = specifGoods.get(pos);

                switch (view.getId()) {
                    case R.id.et_midNum:
                    case R.id.et_minNum:
                    case R.id.et_pkgNum:
                        // 订退单不检查可用库存
                        if (billType != Constants.BillType.REJECTED_ORDER.getValue() && billType != Constants.BillType.REJECTED.getValue()) {
                            // Stock figures are recomputed for all variants, not just the edited
                            // one, before this row's tips are set from its over-real and
                            // over-available flags.
                            mPresenter.updateAllSpecifGoodsStockNum(specifGoods);

                            // Returns null for a row that is not laid out on screen, in which case
                            // no tip is changed.
                            View childView = linearLayoutManager.findViewByPosition(pos);
                            if (childView == null) {
                                return;
                            }
                            if (goods.isOverRealStock()) {
                                childView.findViewById(R.id.tv_realstockTip).setVisibility(View.VISIBLE);
                            } else {
                                childView.findViewById(R.id.tv_realstockTip).setVisibility(View.GONE);
                            }
                            if (goods.isOverAvalibleStock()) {
                                childView.findViewById(R.id.tv_availablestockTip).setVisibility(View.VISIBLE);
                            } else {
                                childView.findViewById(R.id.tv_availablestockTip).setVisibility(View.GONE);
                            }
                        }
                        break;
                    case R.id.tv_specify_date:
                        hideKeyboard(mContext, view);
                        // Date picking is handed to the outer listener together with the goods,
                        // its position and the adapter, so the caller can update the row after a
                        // choice.
                        onIViewClickListener.onIViewClick(view, goods, pos, specifAdapter);
                        break;
                    case R.id.layout_specifydate_clear:
                        hideKeyboard(mContext, view);
                        goods.setSpecifyDateOpt(null);
                        goods.setSpecifyDateValue(null);
                        // Clearing sets accept-adjust to null, unlike the empty-quantity rule on
                        // submit, which sets it to 1; the updated goods is then given back to the
                        // adapter at the same position.
                        goods.setAcceptAdjust(null);
                        specifAdapter.change(pos, goods);
                        break;
                    default:
                        break;
                }
            }
        });

        getView(R.id.tv_goodtitle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyBoard(v);
                }

                // Returning false leaves the touch unconsumed, so the view still gets its normal
                // handling after the keyboard is hidden.
                return false;
            }
        });

        getView(R.id.rl_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyBoard(v);
                }

                return false;
            }
        });

        lv_add_goods_specif.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The keyboard is dropped only when the user starts dragging the list, not when it
                // settles or flings.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyBoard(recyclerView);
                }
            }
        });
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showTips(String msg) {

    }

    @Override
    public void updateStockQuantity(boolean isSucceed, List<Goods> goodsList) {
        // On failure the rows keep the locally computed stock figures.
        if (isSucceed) {
            specifAdapter.notifyDataSetChanged();
        }
    }

    private void hideKeyBoard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 2);
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_goods_specif_lv;
    }


}
