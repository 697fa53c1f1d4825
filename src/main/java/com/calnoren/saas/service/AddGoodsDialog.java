/*
 * Drives a full-screen dialog that adds one goods line to a normal, order, push or rejected bill.
 * initAddGoodsDialog inflates the form, hides unit rows whose unit name is empty, loads default
 * prices through BillService, and for sale lines posts a stock request. The returned totals, minus
 * draft takeup, drive shortage tips that quantity watchers refresh as the user types. Watchers
 * link the price fields of the three units and rewrite the other units through the unit factors.
 * Goods with child specs get a second dialog whose per-child quantities become taste lists and,
 * when split, GoodsEx rows that submit passes one by one to SaleBillActivity.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsEx;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.helper.OpenInterface;
import com.calnoren.saas.ui.SaleBillActivity;
import com.calnoren.saas.view.InputEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGoodsDialog {

    public boolean isNeedShowDateSource;
    private static final String TAG = "AddGoodsDialog";
    private View dialogAddGoodsView;
    private AlertDialog.Builder addGoodsBuilder;
    private AlertDialog alertAddGoodsDialog;
    private Context context;
    private Goods goods;
    private Map<String, Double> goodsMap;
    private LinearLayout llStock;
    private TextView tvStockTip;
    private TextView tvRealStockTip;
    LinearLayout llProductDate;
    private TextView tvPreOrderStockNumText, tvStockNum, tvStockText;
    private InputEditText giveRemark, giveRemark2;
    private int billType;
    private View llAvalibaleStock;
    private TextView tvAvailableStockNum, tvAvaliableStockText;
    double stockNum;
    double stockNumForProductDate;
    private Handler mHandler;
    private String stockName;

    /**
     * Records the goods type, and whether stock is counted per taste for the current goods' id,
     * before delegating. goodsType 1 together with mustSplitSpecif makes submit add one row per
     * child spec, and it hides the sale/reject toggle and carry-on boxes. Such goods must
     * therefore come through this overload; the other overload leaves goodsType at 0.
     */
    public AlertDialog initAddGoodsDialog(int goodsType, String pakUnitName,
                                          String baseUnitName, String midUNitName, int billType,
                                          int intentType, Handler handler) {
        this.goodsType = goodsType;
        mustSplitSpecif = SaleBillService.getInstance().isCountStockByTaste(getGoods().getId());
        return initAddGoodsDialog(pakUnitName, baseUnitName, midUNitName, billType, intentType, handler);
    }

    /**
     * Builds the whole form in a fixed order and returns the dialog without showing it. The
     * setters for goods id, warehouse, good state, preorder, stock name and price type must
     * already have been called, because the steps below read those fields. The product-date mode
     * is fixed early and the later steps depend on it.
     */
    public AlertDialog initAddGoodsDialog(String pakUnitName,
                                          String baseUnitName, String midUnitName, int billType, int intentType, Handler handler) {
        this.billType = billType;
        this.intentType = intentType;
        this.mHandler = handler;
        this.pakUnitName = pakUnitName;
        this.baseUnitName = baseUnitName;
        this.midUnitName = midUnitName;
        addGoodsBuilder = new AlertDialog.Builder(context,
                R.style.DialogFullscreen);

        dialogAddGoodsView = LayoutInflater.from(context).inflate(
                R.layout.dialog_salebill_add_goods_new, null);
        // view1 and view5 are the package sale and gift rows, view2 and view3 the base sale and
        // gift rows, and view6 the preorder row that getPreOrderGoods shows.
        view1 = dialogAddGoodsView.findViewById(R.id.ll_v1);
        view2 = dialogAddGoodsView.findViewById(R.id.ll_v2);
        view3 = dialogAddGoodsView.findViewById(R.id.ll_baseunit_gived);
        view5 = dialogAddGoodsView.findViewById(R.id.ll_pkgunit_gived);
        view6 = dialogAddGoodsView.findViewById(R.id.ll_v6);
        llMidunit = dialogAddGoodsView.findViewById(R.id.ll_midunit);
        llMidunitGived = dialogAddGoodsView
                .findViewById(R.id.ll_midunit_gived);
        svContent = dialogAddGoodsView.findViewById(R.id.sv_content);

        tvMaxNum = dialogAddGoodsView.findViewById(R.id.tv_max_num);
        tvMiNum = dialogAddGoodsView.findViewById(R.id.tv_min_num);
        tvGivedNum = dialogAddGoodsView.findViewById(R.id.tv_gived_num);
        tvGivedNum2 = dialogAddGoodsView.findViewById(R.id.tv_gived_num2);
        tvMidunit = dialogAddGoodsView.findViewById(R.id.tv_mid_unit);
        tvMidgivedunit = dialogAddGoodsView.findViewById(R.id.tv_midgived_unit);
        tvUnifactorLable = dialogAddGoodsView
                .findViewById(R.id.tv_unifactorLable);

        maxRemark = dialogAddGoodsView.findViewById(R.id.et_max_remark);
        // setFilters replaces any filter from the layout with a single 15-character limit; the
        // same limit is repeated for all six remark inputs, each kept to one line.
        maxRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                15)});// 设置备注最大15个长度
        maxRemark.setSingleLine();
        minRemark = dialogAddGoodsView.findViewById(R.id.et_min_remark);
        minRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                15)});// 设置备注最大15个长度
        minRemark.setSingleLine();
        etMidRemark = dialogAddGoodsView.findViewById(R.id.et_mid_remark);
        etMidRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});//设置备注最大15个长度
        etMidRemark.setSingleLine();
        giveRemark = dialogAddGoodsView.findViewById(R.id.et_give_remark);
        giveRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                15)});// 设置备注最大15个长度
        giveRemark.setSingleLine();
        giveRemark2 = dialogAddGoodsView.findViewById(R.id.et_give_remark2);
        giveRemark2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                15)});// 设置备注最大15个长度
        giveRemark2.setSingleLine();
        etMidgivedRemark = dialogAddGoodsView.findViewById(R.id.et_midgived_remark);
        etMidgivedRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});//设置备注最大15个长度
        etMidgivedRemark.setSingleLine();
        tvMaxRemark = dialogAddGoodsView.findViewById(R.id.tv_max_remark);
        tvMinRemark = dialogAddGoodsView.findViewById(R.id.tv_min_remark);
        tvMidRemark = dialogAddGoodsView.findViewById(R.id.tv_mid_remark);
        tvGiveRemark = dialogAddGoodsView.findViewById(R.id.tv_give_remark);
        tvGiveRemark2 = dialogAddGoodsView.findViewById(R.id.tv_give_remark2);
        tvMidgivedRemark = dialogAddGoodsView.findViewById(R.id.tv_midgived_remark);
        etMaxNum = dialogAddGoodsView.findViewById(R.id.et_max_num);
        // The range helper is applied to all six quantity inputs, sale and gift alike; price and
        // subtotal fields get no such limit here.
        ViewUtils.setQuantityRange(etMaxNum);
        etMinNum = dialogAddGoodsView.findViewById(R.id.et_min_num);
        ViewUtils.setQuantityRange(etMinNum);
        etGivedNum = dialogAddGoodsView.findViewById(R.id.et_gived_num);
        ViewUtils.setQuantityRange(etGivedNum);
        etGivedNum2 = dialogAddGoodsView.findViewById(R.id.et_gived_num2);
        ViewUtils.setQuantityRange(etGivedNum2);
        etMidNum = dialogAddGoodsView.findViewById(R.id.et_mid_num);
        ViewUtils.setQuantityRange(etMidNum);
        etMidgivedNum = dialogAddGoodsView.findViewById(R.id.et_midgived_num);
        ViewUtils.setQuantityRange(etMidgivedNum);
        etMaxPrice = dialogAddGoodsView.findViewById(R.id.et_max_price);
        etMinPrice = dialogAddGoodsView.findViewById(R.id.et_min_price);
        etMidPrice = dialogAddGoodsView.findViewById(R.id.et_mid_price);
        etPkgSubAmount = dialogAddGoodsView.findViewById(R.id.et_pkg_subAmount);
        etBaseSubAmount = dialogAddGoodsView.findViewById(R.id.et_base_subAmount);
        etMidSubAmount = dialogAddGoodsView.findViewById(R.id.et_mid_subAmount);
        llSelBasePrice = dialogAddGoodsView.findViewById(R.id.ll_selbaseprice);
        llSelPkgPrice = dialogAddGoodsView.findViewById(R.id.ll_selpkgprice);
        llSelMidPrice = dialogAddGoodsView.findViewById(R.id.ll_selmidprice);
        llAvalibaleStock = dialogAddGoodsView.findViewById(R.id.ll_v4);
        llStock = dialogAddGoodsView.findViewById(R.id.ll_real_stock);
        tvAvailableStockNum = dialogAddGoodsView.findViewById(R.id.tv_stock_num);
        tvAvaliableStockText = dialogAddGoodsView
                .findViewById(R.id.tv_stock_num_text);
        tvStockTip = dialogAddGoodsView.findViewById(R.id.tv_stock_tip);
        tvRealStockTip = dialogAddGoodsView.findViewById(R.id.tv_real_stock_tip);
        tvStockNum = dialogAddGoodsView.findViewById(R.id.tv_real_stock_num);
        tvStockText = dialogAddGoodsView.findViewById(R.id.tv_real_stock_text);
        // The date bar takes the place of the legacy date row when the product-date mode is 1 or
        // 2.
        bar_choose_good_date = dialogAddGoodsView.findViewById(R.id.bar_choose_good_date);
        llProductDate = dialogAddGoodsView.findViewById(R.id.ll_productdate);
        etProductDate = dialogAddGoodsView.findViewById(R.id.et_productdate);
        ivProductDate = dialogAddGoodsView.findViewById(R.id.iv_productdate);
        llProductdateStock = dialogAddGoodsView
                .findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = dialogAddGoodsView
                .findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = dialogAddGoodsView
                .findViewById(R.id.tv_productdate_stock_text);
        tvPreOrderStockNumText = dialogAddGoodsView
                .findViewById(R.id.tv_preorderstock_num);
        tvProductdateStockTip = dialogAddGoodsView
                .findViewById(R.id.tv_productdate_stock_tip);
        // Carry-on boxes; their choice is kept in local storage under CARRYON_BILL_STATUS rather
        // than in a field.
        ckCarryOnReject = dialogAddGoodsView.findViewById(R.id.ck_carryOnReject);
        ckCarryOnSale = dialogAddGoodsView.findViewById(R.id.ck_carryOnSale);

        tvSelectSpec = dialogAddGoodsView.findViewById(R.id.tv_selectSpec);
        tvSelectGivedSpec = dialogAddGoodsView
                .findViewById(R.id.tv_selectGivedSpec);

        // Each unit controls two rows, the sale row and its gift row. An empty unit name hides
        // both; a named unit shows only the sale row here, because gift rows are hidden just below
        // and reopened only by showGived.
        if (StringUtils.isEmpty(this.pakUnitName)) {
            view1.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        } else {
            view1.setVisibility(View.VISIBLE);
            tvMaxNum.setText(this.pakUnitName);
            tvGivedNum2.setText(this.pakUnitName);
        }
        if (StringUtils.isEmpty(this.baseUnitName)) {
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        } else {
            view2.setVisibility(View.VISIBLE);
            tvMiNum.setText(this.baseUnitName);
            tvGivedNum.setText(this.baseUnitName);
        }
        if (StringUtils.isEmpty(this.midUnitName)) {
            llMidunit.setVisibility(View.GONE);
            llMidunitGived.setVisibility(View.GONE);
        } else {
            llMidunit.setVisibility(View.VISIBLE);
            tvMidunit.setText(this.midUnitName);
            tvMidgivedunit.setText(this.midUnitName);
        }
        // Hides every gift row and empties the gift quantities, so a new form starts without gift
        // amounts; showGived reopens rows for named units.
        hideGived();
        // Select-all on focus lets a tap followed by typing replace the whole number instead of
        // appending to it.
        etMaxPrice.setSelectAllOnFocus(true);
        etMinPrice.setSelectAllOnFocus(true);
        etMidPrice.setSelectAllOnFocus(true);
        etPkgSubAmount.setSelectAllOnFocus(true);
        etMidSubAmount.setSelectAllOnFocus(true);
        etBaseSubAmount.setSelectAllOnFocus(true);
        etMaxNum.setSelectAllOnFocus(true);
        etMidNum.setSelectAllOnFocus(true);
        etMinNum.setSelectAllOnFocus(true);
        addGoodsBuilder.setView(dialogAddGoodsView);
        // The dialog object must exist before the steps below: OperaOnClickListener ignores clicks
        // while alertAddGoodsDialog is null and dismisses it after a successful add.
        alertAddGoodsDialog = addGoodsBuilder.create();

        // Sets hasAllBillProductDate, which setProductDate, the stock request, isOverStock and the
        // quantity watcher all read, so it has to run before them.
        doInitProductDate();

        // The remark choices shown by Onclicklinstener come from BillService and replace the
        // built-in list.
        items = BillService.getInstance().getGoodRemark();
        initView();
        setScrollOnTouch(svContent);
        // Child specs are loaded before prices, so tvSelectSpec visibility is settled by the time
        // the specify-date helper is bound further down.
        initSpecif();
        // Runs the sale or reject price path for the current goodState, which also decides price
        // editability, stock rows, watchers and remark listeners.
        getPrice();
        setProductDate();
        // Stock is requested for sale lines on normal, order or push bills and, on rejected bills,
        // only when every line needs a production date; other combinations send no stock request
        // from here.
        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                && goodState.getValue() == SaleBillDetail.GoodState.SALE
                .getValue()) {
            setStockName();

            //拆分规格单&录入生产日期 隐藏批次库存
            if (goodsType == 1 && mustSplitSpecif && (hasAllBillProductDate || getProductDateStatus() == 1)) {
                //隐藏当前在售生产日期和库存
                llProductdateStock.setVisibility(View.GONE);
                // Split-spec goods with a date mode hide the batch row yet still fetch the parent
                // totals; each child's batch stock is loaded when the spec dialog opens.
                getStockQuantityByOne(warehouseId, parentGoodsId);
            } else if (SaleBillService.getInstance().isCountStock(Utils.parseLong(parentGoodsId))) {
                getStockQuantityByOne(warehouseId, parentGoodsId);
            }
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            if (hasAllBillProductDate) {
                getStockQuantityByOne(warehouseId, parentGoodsId);
            }
        }

        // Copies the price field text back into goods so later code reads the shown prices; an
        // empty field leaves the goods price as it was.
        if (StringUtils.isNotEmpty(etMinPrice.getText())) {
            goods.setBaseWholesale(Double.valueOf(etMinPrice.getText()
                    .toString()));
        }
        if (StringUtils.isNotEmpty(etMaxPrice.getText())) {
            goods.setPkgWholesale(Double.valueOf(etMaxPrice.getText()
                    .toString()));
        }
        if (StringUtils.isNotEmpty(etMidPrice.getText())) {
            goods.setMidWholesale(Double.valueOf(etMidPrice.getText()
                    .toString()));
        }
        // Registers subtotal, carry-on, draft takeup and stock watchers now that the fields hold
        // their initial values.
        addListener();
        // With no child specs the specify-date helper binds to the main form; rows inside the spec
        // dialog get their own binding in loadSpecifItems.
        if (tvSelectSpec != null && tvSelectSpec.getVisibility() != View.VISIBLE) {
            createSpecifyProductDateDialog(dialogAddGoodsView, goods); // 当没有子规格时也要设置指定日期
        }

        // Touching the bottom bar closes the soft keyboard before any button there reacts.
        dialogAddGoodsView.findViewById(R.id.rl_bottom)
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下时收起软键盘
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        // Returning false leaves the event unconsumed, so the buttons inside the
                        // bar still receive their clicks.
                        return false;
                    }
                });
        return alertAddGoodsDialog;
    }

    public boolean isMustSplitSpecif() {
        return mustSplitSpecif;
    }

    public int getGoodsType() {
        return goodsType;
    }

    /**
     * Each unit gets one PriceCountWatcher instance shared by its price, quantity and subtotal
     * fields, so editing any of the three reaches the same watcher for that unit.
     */
    private void addListener() {

        BillService.addOnFocusListener_FormatPD(etProductDate);
        PriceCountWatcher pkgWatcher = new PriceCountWatcher(etMaxPrice,
                etMaxNum, etPkgSubAmount);
        etMaxPrice.addTextChangedListener(pkgWatcher);
        etMaxNum.addTextChangedListener(pkgWatcher);
        etPkgSubAmount.addTextChangedListener(pkgWatcher);

        PriceCountWatcher midWatcher = new PriceCountWatcher(etMidPrice,
                etMidNum, etMidSubAmount);
        etMidPrice.addTextChangedListener(midWatcher);
        etMidNum.addTextChangedListener(midWatcher);
        etMidSubAmount.addTextChangedListener(midWatcher);

        PriceCountWatcher baseWatcher = new PriceCountWatcher(etMinPrice,
                etMinNum, etBaseSubAmount);
        etMinPrice.addTextChangedListener(baseWatcher);
        etMinNum.addTextChangedListener(baseWatcher);
        etBaseSubAmount.addTextChangedListener(baseWatcher);

        // The two carry-on boxes exclude each other. Order matters: checking reject first unchecks
        // sale, whose callback removes the key, and only then is REJECT stored, so the new value
        // survives. Unchecking a box removes the key.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.ck_carryOnReject:
                        if (isChecked) {
                            ckCarryOnSale.setChecked(false);
                            CommonService.putLocal("CARRYON_BILL_STATUS",
                                    String.valueOf(SaleBillDetail.GoodState.REJECT.getValue()));
                        } else {
                            CommonService.removeLocal("CARRYON_BILL_STATUS");
                        }
                        break;
                    case R.id.ck_carryOnSale:
                        if (isChecked) {
                            ckCarryOnReject.setChecked(false);
                            CommonService.putLocal("CARRYON_BILL_STATUS",
                                    String.valueOf(SaleBillDetail.GoodState.SALE.getValue()));
                        } else {
                            CommonService.removeLocal("CARRYON_BILL_STATUS");
                        }
                        break;

                }
            }
        };
        ckCarryOnReject.setOnCheckedChangeListener(listener);
        ckCarryOnSale.setOnCheckedChangeListener(listener);
        // Draft takeup is computed here for sale lines on normal, order or push bills; setStockNum
        // subtracts it from the server totals. Any exception, such as an unparsable warehouse id,
        // falls back to zero takeup.
        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                && goodState.getValue() == SaleBillDetail.GoodState.SALE
                .getValue()) {
            try {

                minNumSum = SaleBillService.getInstance()
                        .getTakeupStockByAuditDraftUnApprove(false, goods,
                                StringUtils.isNotEmpty(warehouseId) ? Long.valueOf(Long.parseLong(warehouseId)) : null, goods.isBack(), billType);
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                minNumSum = 0;
            }
            //无网络的不增加watcher逻辑
            if (Utils.checkNetWork(MainApplication.getContext())) {
                addQuantityWatcher();
            }
        }
    }


    /**
     * 为输入框注册TextWatcher
     */
    private void addQuantityWatcher() {
        // Removing first means repeated calls, from here and from each switch back to sale, leave
        // the shared watcher attached once per field.
        removeQuantityWatcher();
        etMaxNum.addTextChangedListener(mNumTextWatcher);
        etMinNum.addTextChangedListener(mNumTextWatcher);
        etMidNum.addTextChangedListener(mNumTextWatcher);
        etGivedNum.addTextChangedListener(mNumTextWatcher);
        etGivedNum2.addTextChangedListener(mNumTextWatcher);
        etMidgivedNum.addTextChangedListener(mNumTextWatcher);
    }

    /**
     * 禁用输入框的Watcher
     */
    private void removeQuantityWatcher() {
        etMaxNum.removeTextChangedListener(mNumTextWatcher);
        etMinNum.removeTextChangedListener(mNumTextWatcher);
        etMidNum.removeTextChangedListener(mNumTextWatcher);
        etGivedNum.removeTextChangedListener(mNumTextWatcher);
        etGivedNum2.removeTextChangedListener(mNumTextWatcher);
        etMidgivedNum.removeTextChangedListener(mNumTextWatcher);

    }

    /**
     * 根据换算关系计算其他单位的价格
     *
     * @param editable
     */
    private void computePriceInUnifactor(Editable editable) {

        // Reads the three prices and both unit factors through CommonService, then judges which
        // unit is being edited by focus: a price field or its subtotal field. When none of those
        // six fields has focus, as during programmatic fills, nothing is recomputed.
        Double minDoublePrice = CommonService.getPrice(etMinPrice.getText()
                .toString());
        Double midDoublePrice = CommonService.getPrice(etMidPrice.getText()
                .toString());
        Double maxDoublePrice = CommonService.getPrice(etMaxPrice.getText()
                .toString());
        Double midUnifactor = CommonService.getUnifactor(goods.getMidUnitFactor());
        Double unifactor = CommonService.getUnifactor(goods.getUnitFactor());

        Map<CommonService.ValueInputType, Double> priceMap = null;
        CommonService.ValueInputType valueInputType = null;

        if (etMinPrice.isFocused() || etBaseSubAmount.isFocused()) {
            valueInputType = CommonService.ValueInputType.BASE_PRICE;
        } else if (etMidPrice.isFocused() || etMidSubAmount.isFocused()) {
            valueInputType = CommonService.ValueInputType.MID_PRICE;
        } else if (etMaxPrice.isFocused() || etPkgSubAmount.isFocused()) {
            valueInputType = CommonService.ValueInputType.PAKAGE_PRICE;
        }

        if (valueInputType != null) {
            priceMap = CommonService.computePriceInUnifactor(valueInputType, minDoublePrice,
                    midDoublePrice, maxDoublePrice, midUnifactor, unifactor);
        }

        // The watcher is detached while the derived prices are written; otherwise each setText
        // would call back into this method and recompute from the value just written.
        if (priceMap != null && !priceMap.isEmpty()) {
            removePriceUnifactorListener();
            setPrice(valueInputType, priceMap);
            addPriceUnifactorListener();
        }
    }

    /**
     * Writes derived prices into the two units other than the one being edited, so the user's own
     * field keeps its text and cursor.
     */
    private void setPrice(CommonService.ValueInputType valueInputType, Map priceMap) {

        if (valueInputType != CommonService.ValueInputType.BASE_PRICE) {
            CommonService.setPrice(etMinPrice, (Double) priceMap.get(CommonService.ValueInputType.BASE_PRICE));
        }
        if (valueInputType != CommonService.ValueInputType.MID_PRICE) {
            CommonService.setPrice(etMidPrice, (Double) priceMap.get(CommonService.ValueInputType.MID_PRICE));
        }
        if (valueInputType != CommonService.ValueInputType.PAKAGE_PRICE) {
            CommonService.setPrice(etMaxPrice, (Double) priceMap.get(CommonService.ValueInputType.PAKAGE_PRICE));
        }

    }

    /**
     * Statuses 1 and 2 get the same UI here: legacy date row hidden, date bar shown and the hidden
     * date field watched. They differ elsewhere, since only status 2 sets hasAllBillProductDate.
     * Order bills on a cloud warehouse are treated as status 0, which hides both date controls.
     */
    private void setProductDate() {
        int status = getProductDateStatus();
        if (ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(billType, Utils.parseLong(warehouseId))) {
            status = 0;
        }

        if (status == 2) {
            //启动时间拾取器，但是隐藏”设置时间“文字按钮
            llProductDate.setVisibility(View.GONE);

            etProductDate.addTextChangedListener(productDateWatcher);
            bar_choose_good_date.setVisibility(View.VISIBLE);

            initGoodsDate();
        } else if (status == 1) {
            llProductDate.setVisibility(View.GONE);

            etProductDate.addTextChangedListener(productDateWatcher);
            bar_choose_good_date.setVisibility(View.VISIBLE);

            initGoodsDate();
        } else {
            bar_choose_good_date.setVisibility(View.GONE);
            llProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化选择商品生产日期条
     */
    private void initGoodsDate() {
        // Configures the date bar for this warehouse and bill and marks the goods with the
        // date-source fields the bar reads; the listener's other callbacks are empty, so only text
        // changes flow back.
        bar_choose_good_date.setWarehouseId(Utils.parseLong(warehouseId));
        bar_choose_good_date.setBillType(billType);
        goods.isNeedShowDateSource = isNeedShowDateSource;
        goods.productionDateSource = 1;
        bar_choose_good_date.bindGoodsData(goods, new ChooseGoodsDateBar.UiOperatorListener() {
                    @Override
                    public void onEditTimeTextChange(Editable s, int eventType) {
                        // The bar is the visible input; its trimmed text is mirrored into the
                        // hidden etProductDate so productDateWatcher and getProductDate see the
                        // chosen date.
                        etProductDate.setText(s.toString().trim());
                    }

                    @Override
                    public void onChangeDateTypeClick(int viewId) {

                    }

                    @Override
                    public void onChooseDateClick() {

                    }
                },
                0,
                1
        );
    }

    /**
     * operateType 0 shows the selected batch's label and quantity; any other value hides the batch
     * row. Both paths store the batch quantity as stockNumForProductDate, which the quantity
     * watcher compares with the entered base quantity.
     */
    private void updateProductStockInfo(StockInfo productStockInfo, int operateType) {
        if (operateType == 0) {
            String productDate = productStockInfo.getDisplayProductionDate();
            // The epoch date in either format marks a batch with no production date and is shown
            // with the no-date label instead.
            if ("1970-01-01".equals(productDate) || "19700101".equals(productDate)) {
                productDate = "无生产日期";
            }
            productDate += "批次：";
            tvProductdateStockText.setText(productDate);
            tvProductdateStockNum.setText(productStockInfo.getDisplayQuantity());
            productDateStockShow();
        } else {
            llProductdateStock.setVisibility(View.GONE);
        }

        stockNumForProductDate = productStockInfo.getQuantity();

        // The watcher ignores its Editable, so a null argument just reruns the shortage check
        // against the new batch quantity.
        mNumTextWatcher.afterTextChanged(null);// 刷新库存占用
    }

    /**
     * 设置仓库名称
     */
    private void setStockName() {
        // Builds both stock labels as warehouse name plus label, with a null name treated as
        // empty. Stock not counted for this goods hides both rows, reserve-stock bill types show
        // actual and available, and other types show actual only.
        if (StringUtils.isEmpty(stockName)) {
            stockName = "";
        }
        String stockStrText = stockName
                + context.getString(R.string.text_realstock) + ": ";// 实际 标签
        String strAvaliableText = stockName
                + context.getString(R.string.text_reversestock) + ": ";// 可用 标签

        tvAvaliableStockText.setText(strAvaliableText);
        tvStockText.setText(stockStrText);
        if (!SaleBillService.getInstance().isCountStock(
                getGoods().getId())) {
            llStock.setVisibility(View.GONE);// 不显示实际库存
            llAvalibaleStock.setVisibility(View.GONE);// 不显示可用库存
        } else if (SaleBillService.isReserveStock(billType)) {
            llStock.setVisibility(View.VISIBLE);//显示实际库存
            llAvalibaleStock.setVisibility(View.VISIBLE);//显示可用库存
        } else {
            llStock.setVisibility(View.VISIBLE);//显示实际
            llAvalibaleStock.setVisibility(View.GONE);//不显示可用
        }
        // When a date is already present, the batch label shows it before any stock arrives.
        String useDate = etProductDate.getText().toString();
        if (!TextUtils.isEmpty(useDate)) {
            tvProductdateStockText.setText(useDate + "批次:");
        }
        productDateStockShow();
    }

    /**
     * Used when offline, on a failed call, on a false result and on a parse error; it also empties
     * the gift quantities through hideGived. When the warehouse hides stock numbers, the mask
     * replaces the failure text, and the batch field shows the failure only when dates are
     * required.
     */
    private void setStockInfoOnError() {
        hideGived();
        tvAvailableStockNum.setText(context
                .getString(R.string.msg_get_stock_failed));
        tvStockNum.setText(context.getString(R.string.msg_get_stock_failed));
        if (hasAllBillProductDate) {
            tvProductdateStockNum.setText(context
                    .getString(R.string.msg_get_stock_failed));
        }
        if (SaleBillService.getInstance().isHideStockNum(
                StringUtils.isNotEmpty(warehouseId) ? Long.valueOf(Long
                        .parseLong(warehouseId)) : null)) {
            tvAvailableStockNum.setText("***");
            tvStockNum.setText("***");
        }
    }

    /**
     * Available quantity from the last stock response. It is set to Double.MAX_VALUE while a
     * request is pending, and isOverStock treats that marker as over stock.
     */
    double avalibleStockNum;
    String leftAvalibleStockNumStr;

    /**
     * Available stock minus draft takeup minNumSum; the quantity watcher and isOverStock compare
     * the entered base quantity with it.
     */
    double leftAvalibleStockNum;
    /**
     * 实际库存总量
     */
    double leftStockNum;
    String leftStockNumStr;

    /**
     * Reads both totals with 0 as the default, subtracts the draft takeup, and formats each
     * remainder across the goods' units. Example: availableQuantity 30 and quantity 40 with
     * minNumSum 6 give leftAvalibleStockNum 24 and leftStockNum 34.
     */
    private void setStockNum(JSONObject stockTotal) {
        double availableQuantity = JsonUtils.getDouble(stockTotal,
                "availableQuantity", 0d);
        double quantity = JsonUtils.getDouble(stockTotal, "quantity", 0d);
        avalibleStockNum = availableQuantity;
        stockNum = quantity;

        leftAvalibleStockNum = Utils.subtract(avalibleStockNum, minNumSum);
        leftAvalibleStockNumStr = Utils.parseQuantityWithUnit(
                leftAvalibleStockNum,
                goods.getUnitFactor(),
                goods.getMidUnitFactor(),
                goods.getBaseUnitName(),
                goods.getPkgUnitName(),
                goods.getMidUnitName());

        leftStockNum = Utils.subtract(stockNum, minNumSum);
        leftStockNumStr = Utils.parseQuantityWithUnit(
                leftStockNum,
                goods.getUnitFactor(),
                goods.getMidUnitFactor(),
                goods.getBaseUnitName(),
                goods.getPkgUnitName(),
                goods.getMidUnitName());


        tvAvailableStockNum.setText(leftAvalibleStockNumStr);
        tvStockNum.setText(leftStockNumStr);
        // Hiding stock replaces both shown numbers with a mask, while the numeric fields keep the
        // real values for the checks.
        if (SaleBillService.getInstance().isHideStockNum(
                StringUtils.isNotEmpty(warehouseId) ? Long.valueOf(Long
                        .parseLong(warehouseId)) : null)) {
            tvAvailableStockNum.setText("***");
            tvStockNum.setText("***");
        }

    }

    /***************************************************/
    /* 库存 */
    /***************************************************/
    List<StockInfo> stockForProductDateAdd;
    /**
     * 是否拆分规格
     */
    private boolean mustSplitSpecif = false;
    /**
     * 商品类型
     */
    private int goodsType = 0;

    /**
     * 初始化子规格
     */
    private void initSpecif() {

        // Children come from getSpecificationGoods, and null, as for an unparsable parent id,
        // leaves the picker as laid out. With children, the picker is shown and the taste dialog
        // built now, its opener attached to tvSelectSpec. tasteFlag makes that dialog's submit
        // check child stock.
        specifGoods = getSpecificationGoods();
        if (specifGoods == null) {
            return;
        }

        boolean tasteFlag = goodsDao.isCalGoodsTasteByChild(Utils
                .parseLong(parentGoodsId));
        if (specifGoods.isHasSub()) {
            tvSelectSpec.setVisibility(View.VISIBLE);
            this.createSpecifDialog(specifGoods.getGoods(), tasteFlag);
        } else {
            tvSelectSpec.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up child specs of the parent id. When stock is counted per taste and children exist,
     * it requests guide prices for all child ids. The reply handler copies the three guide prices
     * into the same child Goods objects on message code 7, and children missing from the reply
     * keep their values. Returns null when the parent id cannot be parsed.
     */
    @SuppressLint("HandlerLeak")
    private SaleBillService.SpecificationGoods getSpecificationGoods() {
        Long parent = null;
        try {
            parent = Utils.parseLong(parentGoodsId);
        } catch (Exception er) {
            return null;
        }

        specifGoods = SaleBillService.getInstance().getSpecificationGoods(
                parent);

        if (SaleBillService.getInstance().isCountStockByTaste(parent)
                && (specifGoods != null && specifGoods.getGoods() != null && !specifGoods
                .getGoods().isEmpty())) {

            List<String> subGoodsIds = new ArrayList<>();

            for (Goods subGoods : specifGoods.getGoods()) {
                if (subGoods == null) {
                    continue;
                }
                subGoodsIds.add(String.valueOf(subGoods.getId()));
            }
            SaleBillService.getInstance().getGoodsGuidePrice(subGoodsIds, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 7){
                        HashMap<String,SpecifGuidePriceBean> guidePriceMap = (HashMap<String, SpecifGuidePriceBean>) msg.obj;
                        for (Goods subGoods : specifGoods.getGoods()) {
                            if (subGoods == null) {
                                continue;
                            }
                            SpecifGuidePriceBean guidePirceBean = guidePriceMap.get(String.valueOf(subGoods.getId()));
                            if (guidePirceBean != null) {
                                subGoods.setPkgGuidePrice(guidePirceBean.pkgGuidePrice);
                                subGoods.setMidGuidePrice(guidePirceBean.midGuidePrice);
                                subGoods.setBaseGuidePrice(guidePirceBean.baseGuidePrice);
                            }
                        }
                    }
                }
            });

        }

        return specifGoods;
    }

    /**
     * 是否超出库存
     *
     * @return
     */
    private boolean isOverStock() {
        // Compares stock only when isNegativeStock returns true for this bill, parent and
        // warehouse; otherwise every quantity passes. With dates required, missing batch data or a
        // base quantity above the batch stock counts as over. Otherwise, a request still at its
        // Double.MAX_VALUE marker or a quantity above available stock minus takeup counts as over.
        if (SaleBillService.getInstance().isNegativeStock(billType,
                Long.valueOf(Utils.parseLong(parentGoodsId)),
                Long.valueOf(Utils.parseLong(warehouseId)))) {

            double quantityByBaseUnit = getQuantityByBaseUnit();

            if (hasAllBillProductDate) {
                if (stockForProductDateAdd == null || stockForProductDateAdd.isEmpty() || quantityByBaseUnit > stockNumForProductDate) {
                    return true;
                }
            } else {
                if (avalibleStockNum == Double.MAX_VALUE
                        || quantityByBaseUnit > leftAvalibleStockNum) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取基本单位数量
     *
     * @return
     */
    private double getQuantityByBaseUnit() {
        // Gift quantities are added to sale quantities, so both count against the stock limit.
        return Utils.addTwoDouble(getBaseQuantity(), getGivedBaseQuantity());
    }

    /**
     * 获取基本单位数量
     *
     * @return
     */
    private double getBaseQuantity() {
        // Each sale unit field is converted with unit id P, B or M and the goods' two factors,
        // then summed; fields that are null are skipped.
        Double unifactor = goods.getUnitFactor();
        Double midUnifactor = goods.getMidUnitFactor();
        double baseQuantity = 0;
        if (etMaxNum != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("P",
                            Utils.parseDouble(etMaxNum.getText().toString()),
                            unifactor, midUnifactor));
        }
        if (etMinNum != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("B",
                            Utils.parseDouble(etMinNum.getText().toString()),
                            unifactor, midUnifactor));
        }

        if (etMidNum != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("M",
                            Utils.parseDouble(etMidNum.getText().toString()),
                            unifactor, midUnifactor));
        }
        return baseQuantity;
    }

    /**
     * 获取赠品基本单位数量
     *
     * @return
     */
    private double getGivedBaseQuantity() {
        // Same conversion as getBaseQuantity, applied to the three gift fields instead of the sale
        // fields.
        Double unifactor = goods.getUnitFactor();
        Double midUnifactor = goods.getMidUnitFactor();
        double baseQuantity = 0;
        if (etGivedNum2 != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("P",
                            Utils.parseDouble(etGivedNum2.getText().toString()),
                            unifactor, midUnifactor));
        }
        if (etGivedNum != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("B",
                            Utils.parseDouble(etGivedNum.getText().toString()),
                            unifactor, midUnifactor));
        }

        if (etMidgivedNum != null) {
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity,
                    Utils.toBaseUnitQuantityByUnitId("M",
                            Utils.parseDouble(etMidgivedNum.getText().toString()),
                            unifactor, midUnifactor));
        }
        return baseQuantity;
    }

    /***************************************************/
    /* View */
    /***************************************************/
    private View view1, view2, view3, view5, view6;
    private LinearLayout llMidunit, llMidunitGived;
    private EditText etMidgivedNum;
    private EditText etMidPrice, etMidNum, etMidSubAmount;
    private TextView tvMidRemark, tvMidgivedRemark;
    private TextView tvMidgivedunit, tvMidunit;

    /**
     * Price picker buttons, one per unit; initSelPrice shows and wires them only when isModPrice
     * allows editing.
     */
    private LinearLayout llSelBasePrice, llSelMidPrice, llSelPkgPrice;

    private ScrollView svContent;

    /**
     * 生产日期
     */
    EditText etProductDate;
    ImageView ivProductDate;

    private TextView tvMaxNum, tvMiNum, tvGivedNum, tvGivedNum2;

    private EditText etMaxNum, etMinNum, etGivedNum, etGivedNum2;
    private EditText etMaxPrice, etMinPrice, etPkgSubAmount, etBaseSubAmount;

    private InputEditText maxRemark, minRemark;
    private TextView tvMaxRemark, tvMinRemark;
    private TextView tvGiveRemark, tvGiveRemark2;
    /**
     * One shared listener opens the remark chooser for all six remark labels.
     */
    private Onclicklinstener onclicklinstener = new Onclicklinstener();

    /**
     * 规格选择
     */
    private TextView tvSelectSpec;
    /**
     * 赠送品规格选择
     */
    private TextView tvSelectGivedSpec;

    private String pakUnitName;
    private String baseUnitName;
    private String midUnitName;
    private TextView tvUnifactorLable;
    /**
     * Child specs of the parent; set by getSpecificationGoods and read when taste rows are turned
     * into GoodsEx rows.
     */
    private SaleBillService.SpecificationGoods specifGoods;
    /**
     * Base quantity already taken by unsubmitted drafts, computed in addListener and subtracted in
     * setStockNum.
     */
    private double minNumSum;
    private GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();

    private InputEditText etMidRemark;
    private InputEditText etMidgivedRemark;
    /**
     * Batch stock row; productDateStockShow and the split-spec path decide its visibility.
     */
    LinearLayout llProductdateStock;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    private TextView tvProductdateStockTip;
    /**
     * 退单时携带到下一单
     */
    private CheckBox ckCarryOnReject;
    /**
     * 销售时携带到下一单
     */
    private CheckBox ckCarryOnSale;
    /**
     * Default remark choices, replaced in initAddGoodsDialog; a choice equal to the final default
     * entry opens free-text input instead of filling the label.
     */
    private String[] items = new String[]{"特价", "打折", "陈列", "其它"};

    private Consumer consumer;

    /**
     * Runs after default prices arrive in sale state and applies the cheapest-price floor, then
     * any preorder lock.
     */
    private HandlePice handlePriceByByReject2Sale = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceByByReject2Sale();
        }
    };
    /**
     * Runs after default prices arrive in reject state; it resets preorder remark text and
     * reattaches remark listeners.
     */
    private HandlePice handlePriceBySale2Reject = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceBySale2Reject();
        }
    };

    public Double getMaxPriceByGetPrice() {
        return maxPriceByGetPrice;
    }

    public Double getMinPriceByGetPrice() {
        return minPriceByGetPrice;
    }

    public Double getMidPriceByGetPrice() {
        return midPriceByGetPrice;
    }

    /**
     * Prices as loaded by getDefaultPrice and recorded by setOrigPrice; each stays null until a
     * nonempty price has been recorded for its unit.
     */
    private Double maxPriceByGetPrice;
    private Double minPriceByGetPrice;
    private Double midPriceByGetPrice;

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public int getIsBack() {
        return isBack;
    }

    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    /**
     * Preorder line this goods may draw from. When it is set with a non-negative left quantity on
     * a sale-type bill, prices come from it and are locked.
     */
    private OrderGoods preOrderStock;
    /**
     * Becomes 1 when a preorder applies and 0 when a normal bill switches to reject.
     */
    private int isBack = 0;
    private SaleBillDetailDao mSaleBillDetailDao;

    public OrderGoods getPreOrderStock() {
        return preOrderStock;
    }

    public void setPreOrderStock(OrderGoods preOrderStock) {
        this.preOrderStock = preOrderStock;
    }

    private void addSpecifGivedListner() {
    }

    public EditText getEtGivedNum() {
        return etGivedNum;
    }

    public EditText getEtGivedNum2() {
        return etGivedNum2;
    }

    public EditText getEtMinNum() {
        return etMinNum;
    }

    public EditText getEtMaxNum() {
        return etMaxNum;
    }

    public EditText getEtMinPrice() {
        return etMinPrice;
    }

    public EditText getEtMaxPrice() {
        return etMaxPrice;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public EditText getMaxRemark() {
        return maxRemark;
    }

    public EditText getMinRemark() {
        return minRemark;
    }

    public EditText getGiveRemark() {
        return giveRemark;
    }

    public EditText getGiveRemark2() {
        return giveRemark2;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /**
     * 设置父商品Id
     *
     * @param goodsId
     */
    public void setGoodsId(String goodsId) {
        this.parentGoodsId = goodsId;
    }

    /**
     * Parent goods id as a string; parsed with Utils.parseLong wherever stock, specs or taste
     * checks need it.
     */
    private String parentGoodsId;

    private int intentType;

    public Long getOrderBillId() {
        return orderBillId;
    }

    public void setOrderBillId(Long orderBillId) {
        this.orderBillId = orderBillId;
    }

    /**
     * 订货单id
     */
    private Long orderBillId;

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * Warehouse id as a string. Code that passes it to Long.parseLong or Long.valueOf needs a
     * numeric value there.
     */
    private String warehouseId;

    /**
     * True when the product-date status is 2; stock checks then use the selected batch instead of
     * the warehouse total.
     */
    private boolean hasAllBillProductDate;
    private Button submit;
    private TextView back;
    private TextView rightMore;

    /**
     * Receives the price picked in the price dialog and writes it into the field of the unit last
     * clicked; other message codes are ignored.
     */
    private MyHandler selPriceHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            if (msg.what == SaleBillService.GETPRICE_OK) {// 数据填充
                SaleBillService.PriceItem price = (SaleBillService.PriceItem) msg.obj;

                String priceWithCutZero = price.getAmountStr();

                // currUnitId is empty before any picker click, so a message arriving then writes
                // into no field.
                if (currUnitId.equals("M")) {
                    etMidPrice.setText(priceWithCutZero);
                } else if (currUnitId.equals("B")) {
                    etMinPrice.setText(priceWithCutZero);
                } else if (currUnitId.equals("P")) {
                    etMaxPrice.setText(priceWithCutZero);
                }
            }
        }
    };

    /**
     * Each picker opens the price dialog for its unit and records the unit id so selPriceHandler
     * knows which field to fill.
     */
    private View.OnClickListener selPriceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_selbaseprice:
                    SaleBillService.getInstance().showPriceDialog("B",
                            goods.getBaseUnitName(), getGoodId(),getConsumerId(),
                            context, billType, selPriceHandler);
                    currUnitId = "B";
                    break;
                case R.id.ll_selmidprice:
                    SaleBillService.getInstance().showPriceDialog("M",
                            goods.getMidUnitName(), getGoodId(), getConsumerId(),
                            context, billType, selPriceHandler);
                    currUnitId = "M";
                    break;
                case R.id.ll_selpkgprice:
                    SaleBillService.getInstance().showPriceDialog("P",
                            goods.getPkgUnitName(), getGoodId(), getConsumerId(),
                            context, billType, selPriceHandler);
                    currUnitId = "P";
                    break;
            }
        }
    };

    /**
     * Returns 0 when no consumer or no id is set, so price calls receive 0 rather than null.
     */
    private long getConsumerId(){
        if(consumer!=null && consumer.getId()!=null){
            return consumer.getId();
        }
        return 0;
    }

    private long getGoodId(){
        if(goods!=null && goods.getId()!=null){
            return goods.getId();
        }
        return 0;
    }

    private String currUnitId = "";// B：基本单位 M：中间单位 P：包装单位

    /**
     * Handles submit, back and the sale/reject toggle. Clicks are ignored unless the dialog and
     * view exist and the context's class is exactly SaleBillActivity, because submit casts the
     * context to it to add lines.
     */
    private View.OnClickListener OperaOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (alertAddGoodsDialog != null
                    && context.getClass().equals(SaleBillActivity.class)
                    && dialogAddGoodsView != null) {

                switch (v.getId()) {

                    // Checks run in order and the first failure shows a toast and stops: cloud
                    // taste details, per-taste details, stock for sale lines, then for non-split
                    // goods a zero promotional subtotal.
                    case R.id.b_submit:
                        //校验组合商品条码商品的试吃口味是否填写完整
                        if (SaleBillService.getInstance()
                                .isTasteGoodOnCloud(billType, Utils.parseLong(parentGoodsId), Utils.parseLong(warehouseId))) {
                            if (!hasTasteDetails()) {
                                Toast.makeText(context, context.getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        if (SaleBillService.getInstance()
                                .isCountStockByTaste(Utils.parseLong(parentGoodsId))) {
                            if (!hasTasteDetails()) {
                                Toast.makeText(context, context.getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The toast tells offline apart from a real shortage because, offline, the
                        // stock request is not sent at all.
                        if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                                && getGoodState() == SaleBillDetail.GoodState.SALE
                                && isOverStock()) {
                            //超出库存，区分无网络和库存不足两种提示
                            if (!Utils.checkNetWork(context)) {
                                Toast.makeText(context, context.getString(R.string.msg_nonet_addgood), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, context.getString(R.string.msg_overstock_addgood), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (goodsType != 1) {
                                if (!validateExGivedOnAdd()) {
                                    Toast.makeText(context,
                                            context.getString(R.string.msg_validate_promotion_noZero),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Split-spec goods add one row per child taste built by
                            // produceSplitSpecif; other goods add the single line.
                            if (goodsType == 1
                                    && mustSplitSpecif) {
                                // Descending size order adds gift package, gift middle and gift
                                // base rows (5, 4, 3) before sale package, middle and base rows
                                // (2, 1, 0).
                                Collections.sort(specifGoodsList, new Comparator<GoodsEx>() {
                                    @Override
                                    public int compare(GoodsEx o1, GoodsEx o2) {
                                        return o2.getSize().compareTo(o1.getSize());
                                    }
                                });
                                // Every row is tried even after a failure; the dialog closes only
                                // when all of them were added.
                                boolean allAdded = true;
                                for (GoodsEx goodsEx : specifGoodsList) {
                                    // 记录指定生产日期到拆分规格单中
                                    if (specProductDateMap.containsKey(goodsEx.getId())) {
                                        // A date picked in a row's batch chooser overrides the
                                        // production date copied from the child goods.
                                        String productDateValue = specProductDateMap.get(goodsEx.getId());
                                        goodsEx.setProductionDate(productDateValue);
                                    }
                                    /*修改指定日期的字段的传参*/
                                    if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType,Long.valueOf(warehouseId))){
                                        // The specify-date helper stores its choices as tags on
                                        // each row's date view; they are copied onto the row when
                                        // that child has a row in tasteViewMap.
                                        Long goodId = goodsEx.getId();
                                        if(tasteViewMap!=null){
                                            View childView = tasteViewMap.get(goodId.toString());
                                            if(childView!=null){
                                                TextView tvSpecifyDate = (TextView)childView.findViewById(R.id.tv_specify_date);
                                                String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue)==null?null:(String)tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
                                                String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt)==null?null:(String)tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
                                                Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null? null:(Integer)tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);
                                                goodsEx.setAcceptAdjust(acceptAdjust);
                                                goodsEx.setSpecifyDateValue(specifyDateValue);
                                                goodsEx.setSpecifyDateOpt(specifyDateOpt);
                                            }
                                        }
                                    }
                                    boolean success = ((SaleBillActivity) context)
                                            .doAddDHGood(AddGoodsDialog.this, goodsEx,
                                                    goodsType);
                                    if (allAdded && !success) {
                                        allAdded = false;
                                    }
                                }
                                if (allAdded) {
                                    alertAddGoodsDialog.dismiss();
                                }
                            } else {
                                /*修改指定日期的字段的传参*/
                                if(dialogAddGoodsView!=null){
                                    if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType,Long.valueOf(warehouseId))){
                                        // For the single line, the specify-date tags come from the
                                        // date view of the main form.
                                        TextView tvSelectSpecifyDate = (TextView)dialogAddGoodsView.findViewById(R.id.tv_specify_date);
                                        String specifyDateValue = tvSelectSpecifyDate.getTag(R.id.TAG_specifyDateValue)==null?null:(String)tvSelectSpecifyDate.getTag(R.id.TAG_specifyDateValue);
                                        String specifyDateOpt = tvSelectSpecifyDate.getTag(R.id.TAG_specifyDateOpt)==null?null:(String)tvSelectSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
                                        Integer acceptAdjust = tvSelectSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null? null:(Integer)tvSelectSpecifyDate.getTag(R.id.TAG_acceptAdjust);
                                        goods.setAcceptAdjust(acceptAdjust);
                                        goods.setSpecifyDateValue(specifyDateValue);
                                        goods.setSpecifyDateOpt(specifyDateOpt);
                                    }
                                }
                                // The dialog closes only when SaleBillActivity reports the line as
                                // added; otherwise it stays open for correction.
                                if (((SaleBillActivity) context).doAddDHGood(
                                        AddGoodsDialog.this, goods,
                                        goodsType)) {
                                    alertAddGoodsDialog.dismiss();
                                }
                            }
                        }
                        break;

                    // Backing out clears the carry-on choice stored by the check boxes.
                    case R.id.navbar_back_btn:
                        CommonService.removeLocal("CARRYON_BILL_STATUS");
                        alertAddGoodsDialog.cancel();
                        break;
                    // Flips between sale and reject. Button and title texts differ for normal
                    // versus order or push bills, goodState and isOpenSaleBill are swapped, and
                    // the matching price path reloads prices, stock rows and watchers for the new
                    // state.
                    case R.id.navbar_right_more: {
                        TextView moreBtn = (TextView) v;

                        TextView tvTitle =(TextView) dialogAddGoodsView
                                .findViewById(R.id.navbar_title_text);
                        switch (goodState) {
                            case SALE:
                                isOpenSaleBill =false;
                                if (billType == Constants.BillType.NORMAL.getValue()) {
                                    moreBtn.setText(R.string.lable_sale_btn);
                                    tvTitle.setText(context.getString(R.string.lable_dialog_addgood,"退货"));
                                }else if( billType == Constants.BillType.ORDER.getValue()
                                        || billType == Constants.BillType.PUSH.getValue()) {
                                    moreBtn.setText(R.string.lable_order_orderbtn);
                                    tvTitle.setText(context.getString(R.string.lable_dialog_addgood,"退订"));
                                }
                                // goodState flips before prices reload, because getDefaultPrice,
                                // isModPrice and the stock checks read it.
                                goodState = SaleBillDetail.GoodState.REJECT;
                                getPriceBySale2Reject();
                                break;
                            case REJECT:
                                isOpenSaleBill =true;
                                if (billType == Constants.BillType.NORMAL.getValue()) {
                                    moreBtn.setText(R.string.lable_reject_btn);
                                    tvTitle.setText(context.getString(R.string.lable_dialog_addgood,"销售"));
                                }else if( billType == Constants.BillType.ORDER.getValue()
                                        || billType == Constants.BillType.PUSH.getValue()) {
                                    moreBtn.setText(R.string.lable_order_rejectbtn);
                                    tvTitle.setText(context.getString(R.string.lable_dialog_addgood,"销订"));
                                }
                                goodState = SaleBillDetail.GoodState.SALE;
                                getPriceByReject2Sale();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Sale or reject state of the line; bill type plus this state decide stock display, gift rows,
     * price editability and submit checks.
     */
    private SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
    private ChooseGoodsDateBar bar_choose_good_date;

    /**
     * Shortage flags set and cleared by the tip show and hide methods.
     */
    boolean overStockTag = false;
    boolean overStockForProdDateTag = false;
    /**
     * When false, checkTasteQuantityForSubmit skips the per-child stock check, so lines in reject
     * state skip it.
     */
    private boolean isOpenSaleBill = true;

    /**
     * Stores the references only; views, prices and stock are set up later by initAddGoodsDialog.
     */
    public AddGoodsDialog(Context context, Goods goods,
                          Map<String, Double> goodsMap,
                          SaleBillDetailDao saleBillDetailDao,
                          Consumer consumer, GoodsPricePlanDao goodsPricePlanDao) {
        this.context = context;
        this.goods = goods;
        this.goodsMap = goodsMap;
        this.mSaleBillDetailDao = saleBillDetailDao;
        this.consumer = consumer;
    }

    /**
     * Sale path: price pickers, stock rows and quantity watcher, remark listeners and price
     * editability are set first. Default prices load last so the cheapest-price floor and the
     * preorder lock apply to the loaded values.
     */
    private void getPriceByReject2Sale() {
        initSelPrice();
        handleStockStateByReject2Sale();
        addSpecifGivedListner();
        addRemarkListner();
        setModPriceReadonly();
        getDefaultPrice(handlePriceByByReject2Sale);
    }

    private void handleStockStateByReject2Sale() {

        // Reshows the stock rows for sale-type bills and sets the inputs to the shortage color;
        // the reattached quantity watcher recolors them on the next edit.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()) {
            if (SaleBillService.isReserveStock(billType)) {
                llStock.setVisibility(View.VISIBLE);// 显示实际库存
                llAvalibaleStock.setVisibility(View.VISIBLE);// 显示可用库存
            } else {

                llAvalibaleStock.setVisibility(View.GONE);
                llStock.setVisibility(View.VISIBLE);// 显示实际库存
            }
            productDateStockShow();
            setColorOnShowStockTip();
            addQuantityWatcher();//启用watcher
        }
    }

    /**
     * 销售转退货状态，隐藏库存显示
     */
    private void handleStockStateBySale2Reject() {
        // Reject state hides all stock rows, resets input colors and detaches the quantity
        // watcher, so no shortage tip appears while in that state.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()) {
            llAvalibaleStock.setVisibility(View.GONE);
            llStock.setVisibility(View.GONE);
            llProductdateStock.setVisibility(View.GONE);
            setColorOnHideStockTip();
            removeQuantityWatcher();//移除数量变化监听

        }
    }

    /**
     * 展示生产日期批次库存
     */
    private void productDateStockShow() {
        // The batch row appears only when dates are required on every line, the bill is normal or
        // order, and the goods are not split per spec; push bills hide it.
        if (!hasAllBillProductDate) {
            llProductdateStock.setVisibility(View.GONE);
        } else {
            if ((billType == Constants.BillType.NORMAL.getValue()
                    || billType == Constants.BillType.ORDER.getValue())

                    //拆分规格单不显示生产日期库存
                    && !mustSplitSpecif) {
                llProductdateStock.setVisibility(View.VISIBLE);
            } else {
                llProductdateStock.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows and wires the three price pickers when isModPrice allows editing; otherwise hides them
     * with INVISIBLE, keeping their layout space, and removes their listeners.
     */
    private void initSelPrice() {

        if (isModPrice()) {
            llSelBasePrice.setVisibility(View.VISIBLE);
            llSelMidPrice.setVisibility(View.VISIBLE);
            llSelPkgPrice.setVisibility(View.VISIBLE);

            llSelBasePrice.setOnClickListener(selPriceListner);
            llSelMidPrice.setOnClickListener(selPriceListner);
            llSelPkgPrice.setOnClickListener(selPriceListner);

        } else {
            llSelBasePrice.setVisibility(View.INVISIBLE);
            llSelMidPrice.setVisibility(View.INVISIBLE);
            llSelPkgPrice.setVisibility(View.INVISIBLE);

            llSelBasePrice.setOnClickListener(null);
            llSelMidPrice.setOnClickListener(null);
            llSelPkgPrice.setOnClickListener(null);
        }
    }

    /**
     * Reject state clears preorder remark text and restores the remark pickers that the preorder
     * path removed.
     */
    private void doHandlePriceBySale2Reject() {
        resetRemarkForPreorder();
        addRemarkListner();
    }

    /**
     * Reject path: on normal bills the preorder row is hidden and isBack reset. Prices are made
     * editable, since isModPrice is true for reject state, and then default prices load.
     */
    private void getPriceBySale2Reject() {
        initSelPrice();
        handleStockStateBySale2Reject();
        if (billType == Constants.BillType.NORMAL.getValue()) {
            view6.setVisibility(View.GONE);
            isBack = 0;
            addSpecifGivedListner();
        }
        enableModPrice();
        getDefaultPrice(handlePriceBySale2Reject);
    }

    /**
     * Any state other than reject takes the sale path.
     */
    private void getPrice() {

        if (AddGoodsDialog.this.goodState == SaleBillDetail.GoodState.SALE) {
            getPriceByReject2Sale();
        }else if (AddGoodsDialog.this.goodState == SaleBillDetail.GoodState.REJECT) {
            getPriceBySale2Reject();
        }else{
            getPriceByReject2Sale();/*默认走退转销逻辑*/
        }

    }

    /**
     * Loads default prices for this goods and consumer. The price-sync watcher is detached first
     * so filling three fields does not start cross-unit recomputation, and it is reattached after
     * the callback. Rejected bills price as reject, other bills use goodState, and for docType 1
     * goods whose discount flag is false use the pricestructure type.
     */
    private void getDefaultPrice(HandlePice handlePice) {
        removeAllPriceUnifactorListener();
        int goodSate = SaleBillDetail.GoodState.SALE.getValue() ;
        if (billType == Constants.BillType.REJECTED.getValue()){
            goodSate = SaleBillDetail.GoodState.REJECT.getValue();
        }else if (goodState!=null){
            goodSate = goodState.getValue();
        }

        String docType = BillService.getInstance().getDocTypeFromGoodSate(goodSate);

        String priceType = getPriceType();
        if("1".equals(docType)){
            if (goods!=null && !goods.getDiscount()){
                priceType = "pricestructure";
            }
        }

        BillService.getInstance().getPriceForSelectedGoodsMap(getConsumerId(), goods.getId(), priceType, docType, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Message code 6000 carries the price map; other codes skip the fill, but the
                // state callback and the watcher reattach still run.
                if(msg.what == 6000){
                    Map<String ,UnitPrice> defaultPriceMap = (Map<String, UnitPrice>) msg.obj;
                    for (Map.Entry entry:defaultPriceMap.entrySet()){
                        UnitPrice priceItem = (UnitPrice) entry.getValue();
                        // All three unit prices are written from the entry, and setOrigPrice then
                        // records them as the loaded prices that the getters expose.
                        etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(priceItem.getPkgGoodsPrice()));
                        etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(priceItem.getMidGoodsPrice()));
                        etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(priceItem.getBaseGoodsPrice()));
                        setOrigPrice();
                    }

                }
                handlePice.onHandle();
                addPriceUnifactorListener();
            }
        });

    }

    /**
     * Price syncing across units is attached only when CommonService.isPrePriceRateConfig is true.
     * Each call also appends the watcher to removalOnTextChangeListeners so
     * removeAllPriceUnifactorListener can detach it.
     */
    private void addPriceUnifactorListener() {

        if (CommonService.isPrePriceRateConfig()) {
            etMinPrice.addTextChangedListener(priceComputeWatcher);
            etMidPrice.addTextChangedListener(priceComputeWatcher);
            etMaxPrice.addTextChangedListener(priceComputeWatcher);

            removalOnTextChangeListeners.add(priceComputeWatcher);
        }
    }

    private void removePriceUnifactorListener() {
        etMinPrice.removeTextChangedListener(priceComputeWatcher);
        etMidPrice.removeTextChangedListener(priceComputeWatcher);
        etMaxPrice.removeTextChangedListener(priceComputeWatcher);
    }

    /**
     * Walks every watcher recorded so far; repeated entries just repeat a removal, and removing a
     * watcher that is not attached has no effect.
     */
    private void removeAllPriceUnifactorListener() {

        for (TextWatcher textWatcher : removalOnTextChangeListeners) {
            etMinPrice.removeTextChangedListener(textWatcher);
            etMidPrice.removeTextChangedListener(textWatcher);
            etMaxPrice.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * Gift rows are shown for sale lines only when promotion is on and goodsType is 0; every other
     * state, including reject, shows them.
     */
    private void doHandleGived() {

        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                && goodState.getValue() == SaleBillDetail.GoodState.SALE
                .getValue()) {
            if (AppCache.getInstance().getCompanyConfig().isOpenPromotion() && goodsType == 0) {
                showGived();
                addGivedRemarkListner();
            } else {
                hideGived();
                removeGivedRemarkListner();
            }
        } else {
            showGived();
            addGivedRemarkListner();
        }
    }

    /**
     * 校验赠品的赠送量是否为0
     *
     * @return
     */
    private boolean validateExGivedOnAdd() {
        // Fails only for sale lines on normal, order or push bills with promotion off. Each unit
        // starts at -1 and is read only when it has a name, a quantity and a subtotal; a read
        // subtotal of zero fails. Example: quantity 2 with subtotal 0 fails, while an empty
        // quantity with subtotal 0 stays -1.
        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                && goodState.getValue() == SaleBillDetail.GoodState.SALE
                .getValue() && !AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {

            double baseSubGiveQuantity = -1;
            double midSubGiveQuantity = -1;
            double pkgSubGiveQuantity = -1;

            if (StringUtils.isNotEmpty(pakUnitName)) {
                if (StringUtils.isNotEmpty(etMaxNum.getText().toString()) && StringUtils.isNotEmpty(etPkgSubAmount.getText().toString())) {
                    pkgSubGiveQuantity = Utils.parseDouble(etPkgSubAmount.getText().toString());
                }
            }
            if (StringUtils.isNotEmpty(midUnitName)) {
                if (StringUtils.isNotEmpty(etMidNum.getText().toString()) && StringUtils.isNotEmpty(etMidSubAmount.getText().toString())) {
                    midSubGiveQuantity = Utils.parseDouble(etMidSubAmount.getText().toString());

                }
            }

            if (StringUtils.isNotEmpty(baseUnitName)) {
                if (StringUtils.isNotEmpty(etMinNum.getText().toString()) && StringUtils.isNotEmpty(etBaseSubAmount.getText().toString())) {
                    baseSubGiveQuantity = Utils.parseDouble(etBaseSubAmount.getText().toString());
                }
            }

            if (Utils.isZero(pkgSubGiveQuantity) || Utils.isZero(midSubGiveQuantity) || Utils.isZero(baseSubGiveQuantity)) {
                return false;
            }

        }
        return true;
    }

    /**
     * 价格低于最低价时改为最低价
     */
    private void getCheapestPrice() {
        // Raises each positive price that is below the goods' floor up to that floor; a unit with
        // no floor, or a price of 0 or less, is left alone. Example: base floor 5.5 and typed 4
        // make the field 5.5, while typed 0 stays 0.
        if (goods == null) {
            return;
        }

        Double midCheapestNum = goods.getMidCheapest();
        if (midCheapestNum != null) {
            Double midPrice = Utils.parseDouble(etMidPrice.getText().toString());
            if (midPrice > 0) {
                if (midPrice < midCheapestNum) {
                    etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midCheapestNum));
                }
            }
        }

        Double baseCheapestNum = goods.getBaseCheapest();
        if (baseCheapestNum != null) {
            Double basePrice = Utils.parseDouble(etMinPrice.getText().toString());
            if (basePrice > 0) {
                if (basePrice < baseCheapestNum) {
                    etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(baseCheapestNum));
                }
            }
        }

        Double pkgCheapestNum = goods.getPkgCheapest();
        if (pkgCheapestNum != null) {
            Double pkgPrice = Utils.parseDouble(etMaxPrice.getText().toString());
            if (pkgPrice > 0) {

                if (pkgPrice < pkgCheapestNum) {
                    etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgCheapestNum));
                }
            }

        }
    }

    /**
     * On preorder lines with child specs, the gift spec picker is hidden and its click handler
     * removed.
     */
    private void removeSpecifGivedListner() {
        if (getIsBack() == 1) {
            if (specifGoods != null && specifGoods.isHasSub()) {
                tvSelectGivedSpec.setVisibility(View.INVISIBLE);
                tvSelectGivedSpec.setOnClickListener(null);
            }
        }
    }

    /**
     * Each gift row shows only when its unit has a name, matching the sale rows built in
     * initAddGoodsDialog.
     */
    private void showGived() {

        if (StringUtils.isNotEmpty(pakUnitName)) {
            view5.setVisibility(View.VISIBLE);
        } else {
            view5.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(baseUnitName)) {
            view3.setVisibility(View.VISIBLE);
        } else {
            view3.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(midUnitName)) {
            llMidunitGived.setVisibility(View.VISIBLE);
        } else {
            llMidunitGived.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing gift quantities also fires the quantity watcher when it is attached, so shortage
     * tips are rechecked.
     */
    private void hideGived() {
        view3.setVisibility(View.GONE);
        view5.setVisibility(View.GONE);
        llMidunitGived.setVisibility(View.GONE);
        tvSelectGivedSpec.setVisibility(View.INVISIBLE);

        etGivedNum.setText(null);
        etGivedNum2.setText(null);
        etMidgivedNum.setText(null);
    }

    private void addRemarkListner() {
        addExGivedRemarkListner();
        addGivedRemarkListner();
    }

    private void addExGivedRemarkListner() {
        tvMaxRemark.setOnClickListener(onclicklinstener);
        tvMinRemark.setOnClickListener(onclicklinstener);
        tvMidRemark.setOnClickListener(onclicklinstener);
    }

    private void addGivedRemarkListner() {
        tvGiveRemark.setOnClickListener(onclicklinstener);
        tvGiveRemark2.setOnClickListener(onclicklinstener);
        tvMidgivedRemark.setOnClickListener(onclicklinstener);
    }

    private void removeRemarkListner() {
        removeExGivedRemarkListner();
        removeGivedRemarkListner();
    }

    private void removeExGivedRemarkListner() {
        tvMaxRemark.setOnClickListener(null);
        tvMinRemark.setOnClickListener(null);
        tvMidRemark.setOnClickListener(null);
    }

    private void removeGivedRemarkListner() {
        tvGiveRemark.setOnClickListener(null);
        tvGiveRemark2.setOnClickListener(null);
        tvMidgivedRemark.setOnClickListener(null);
    }

    /**
     * Restores the default remark label, empties the remark inputs and resets the label color,
     * undoing the preorder text that getPreOrderGoods sets.
     */
    private void resetRemarkForPreorder() {
        String remark = context.getResources().getString(R.string.text_remark);
        tvMaxRemark.setText(remark);
        tvMinRemark.setText(remark);
        tvMidRemark.setText(remark);
        maxRemark.setText(null);
        minRemark.setText(null);
        etMidRemark.setText(null);
        tvMinRemark.setTextColor(Color.parseColor("#a8a8a8"));
        tvMidRemark.setTextColor(Color.parseColor("#a8a8a8"));
        tvMaxRemark.setTextColor(Color.parseColor("#a8a8a8"));
    }

    /**
     * Cloud taste goods get read-only quantity fields, since their amounts come from the taste
     * dialog instead.
     */
    private void initQuantityView() {
        if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, Utils.parseLong(parentGoodsId), Utils.parseLong(warehouseId))) {
            disableQuantity();
        } else {
            enableQuantity();
        }
    }

    private void disableQuantity() {//不可编辑
        ViewUtils.setEditTextReadOnly(etMaxNum, true);
        ViewUtils.setEditTextReadOnly(etMinNum, true);
        ViewUtils.setEditTextReadOnly(etMidNum, true);
        ViewUtils.setEditTextReadOnly(etGivedNum, true);
        ViewUtils.setEditTextReadOnly(etGivedNum2, true);
        ViewUtils.setEditTextReadOnly(etMidgivedNum, true);
    }

    private void enableQuantity() {//可编辑
        ViewUtils.setEditTextReadOnly(etMaxNum, false);
        ViewUtils.setEditTextReadOnly(etMinNum, false);
        ViewUtils.setEditTextReadOnly(etMidNum, false);
        ViewUtils.setEditTextReadOnly(etGivedNum, false);
        ViewUtils.setEditTextReadOnly(etGivedNum2, false);
        ViewUtils.setEditTextReadOnly(etMidgivedNum, false);
    }

    private void setModPriceReadonly() {
        if (isModPrice()) {
            enableModPrice();
        } else {
            disableModPrice();
        }
    }

    private void enableModPrice() {// 价格可修改
        ViewUtils.setEditTextReadOnly(etMaxPrice, false);
        ViewUtils.setEditTextReadOnly(etMinPrice, false);
        ViewUtils.setEditTextReadOnly(etMidPrice, false);
        ViewUtils.setEditTextReadOnly(etPkgSubAmount, false);
        ViewUtils.setEditTextReadOnly(etMidSubAmount, false);
        ViewUtils.setEditTextReadOnly(etBaseSubAmount, false);
    }

    private void disableModPrice() {// 价格不可更改
        ViewUtils.setEditTextReadOnly(etMaxPrice, true);
        ViewUtils.setEditTextReadOnly(etMinPrice, true);
        ViewUtils.setEditTextReadOnly(etMidPrice, true);
        ViewUtils.setEditTextReadOnly(etPkgSubAmount, true);
        ViewUtils.setEditTextReadOnly(etMidSubAmount, true);
        ViewUtils.setEditTextReadOnly(etBaseSubAmount, true);
    }

    /**
     * Reject bill types and reject state allow editing. Otherwise both the company setting and the
     * goods' discount flag must allow it, and a preorder line stays locked.
     */
    private boolean isModPrice() {
        boolean isRejectBill = billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue() || goodState == SaleBillDetail.GoodState.REJECT;

        // 退货单需要 修改价格
        if (isRejectBill) {
            return true;
        }

        // 配置了能修改价格 && 商品可以修改价格
        boolean isConfigSupportModifyPrice = AppCache.getInstance().getCompanyConfig()
                .isSupportModifyPrice() && goods.getDiscount();

        // 预订单价格不能修改
        if (isConfigSupportModifyPrice) {
            return !isPreOrder(preOrderStock);
        }

        return false;
    }


    /**
     * 是否属于订货的预订单
     *
     * @param preOrderStock
     * @return
     */
    private boolean isPreOrder(OrderGoods preOrderStock) {
        // A preorder applies only on sale-type bills with a preorder whose left quantity is set
        // and not negative.
        return (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.PUSH.getValue())
                && preOrderStock != null
                && preOrderStock.getLeftQuantity() != null
                && preOrderStock.getLeftQuantity() >= 0;
    }

    /**
     * 获取属于订货的预订单
     */
    private void getPreOrderGoods() {
        // Locks the line to the preorder: its prices, read-only price fields, unsigned decimal
        // quantity input, preorder remark text and no gift rows. A package or middle price equal
        // to Double.MIN_VALUE counts as unset and is derived from the base price. Example: base
        // 2.5 and unit factor 12 give 30, or 0 with no factor.
        if (isPreOrder(preOrderStock)) {
            Double leftPreQuantity = preOrderStock.getLeftQuantity();
            if (leftPreQuantity >= 0) {
                isBack = 1;

                view6.setVisibility(View.VISIBLE);
                Double pkgPrice = Utils.isTwoDoubleEquals(Double.MIN_VALUE,
                        preOrderStock.getPkgPrice()) ? (goods.getUnitFactor() == null ? 0d
                        : (preOrderStock.getPrice() * goods.getUnitFactor()))
                        : preOrderStock.getPkgPrice();
                Double midPrice = Utils.isTwoDoubleEquals(Double.MIN_VALUE,
                        preOrderStock.getMidPrice()) ? (goods
                        .getMidUnitFactor() == null ? 0d
                        : preOrderStock.getPrice() * goods
                        .getMidUnitFactor())
                        : preOrderStock.getMidPrice();
                etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(preOrderStock
                        .getPrice()));
                etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgPrice));
                etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midPrice));
                disableModPrice();
                // Digit keyboards without a sign but with a decimal point, so negative preorder
                // quantities cannot be typed.
                etMaxNum.setKeyListener(new DigitsKeyListener(false, true));
                etMinNum.setKeyListener(new DigitsKeyListener(false, true));
                etMidNum.setKeyListener(new DigitsKeyListener(false, true));
                boolean isGoodsTasteByChild = goodsDao.isCalGoodsTasteByChild(goods
                        .getId());
                // Quantities already taken by unsubmitted lines of this preorder are subtracted,
                // so the shown remainder is what this line may still take.
                Double minQuantity = mSaleBillDetailDao.getUnsumbitSaleBillDetailsQuanlityForPreOrder(
                        isGoodsTasteByChild, goods.getId(), billType, goods.getPreOrderBillId(),
                        goods.getPreOrderBillDetailId());
                Double validQuantity = Utils.subtract(
                        leftPreQuantity, minQuantity);
                String leftPreQuantityStr = Utils.parseQuantityWithUnit(
                        validQuantity,
                        goods.getUnitFactor(), goods.getMidUnitFactor(),
                        goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                if (StringUtils.isNotEmpty(goods.getOccupiedQuantity())) {
                    tvPreOrderStockNumText.setText(context.getString(
                            R.string.order_occupy_2, leftPreQuantityStr,
                            goods.getOccupiedQuantity()));
                } else {
                    tvPreOrderStockNumText.setText(leftPreQuantityStr);
                }
                mLeftPreOrderQuantity = validQuantity;
                String busReqMgs = MainApplication.getContext().getString(
                        R.string.msg_add_preorderproduct);
                tvMaxRemark.setText(busReqMgs);
                tvMinRemark.setText(busReqMgs);
                tvMidRemark.setText(busReqMgs);
                maxRemark.setText(busReqMgs);
                minRemark.setText(busReqMgs);
                etMidRemark.setText(busReqMgs);
                tvMinRemark.setTextColor(Color.parseColor("#e88a1a"));
                tvMaxRemark.setTextColor(Color.parseColor("#e88a1a"));
                tvMidRemark.setTextColor(Color.parseColor("#e88a1a"));
                // Preorder lines carry no gift rows or remark choices, and the gift spec picker is
                // disabled.
                hideGived();
                removeRemarkListner();
                removeSpecifGivedListner();
            }
        }
    }

    /**
     * 预订单剩余数量
     **/
    private Double mLeftPreOrderQuantity = 0d;

    /**
     * 获取预订单剩余数量
     */
    public double getLeftPreOrderQuantity() {
        return mLeftPreOrderQuantity != null ? mLeftPreOrderQuantity : 0d;
    }

    public void setEditTextReadOnly(TextView editText, boolean readOnly) {
        ViewUtils.setEditTextReadOnly(editText, readOnly);
    }

    /**
     * Sets titles, toggle button and carry-on boxes for the bill type and state, then focuses the
     * first visible quantity field; it runs before specs and prices are loaded.
     */
    private void initView() {
        if (dialogAddGoodsView != null && goods != null) {
            TextView title = (TextView) dialogAddGoodsView
                    .findViewById(R.id.navbar_title_text);
            TextView goodstitle = (TextView) dialogAddGoodsView
                    .findViewById(R.id.tv_goodtitle);
            TextView right = (TextView) dialogAddGoodsView
                    .findViewById(R.id.navbar_right_btn);
             rightMore = (TextView) dialogAddGoodsView
                    .findViewById(R.id.navbar_right_more);
             back = (TextView) dialogAddGoodsView
                    .findViewById(R.id.navbar_back_btn);
             submit = (Button) dialogAddGoodsView
                    .findViewById(R.id.b_submit);

            if (etMaxNum.getVisibility() == View.VISIBLE) {
                etMaxNum.requestFocus();
            } else if (etMinNum.getVisibility() == View.VISIBLE) {
                etMinNum.requestFocus();
            }
            goodstitle.setText(goods.getName());
            String lableStr = SaleBillService.getInstance().getUnifactorLable(
                    goods);
            tvUnifactorLable.setText(lableStr);

            // The carry-on choice is cleared on every open so a previous dialog's choice does not
            // carry over.
            CommonService.removeLocal("CARRYON_BILL_STATUS");
            if (billType == Constants.BillType.NORMAL.getValue()) {
                ckCarryOnSale.setVisibility(View.VISIBLE);
                setCarryOnRejectVisibility();
                rightMore.setVisibility(View.VISIBLE);
                rightMore.setOnClickListener(OperaOnClickListener);
                // Normal bills treat every non-sale state as reject for the title and button text.
                switch (goodState) {
                    case SALE:
                        isOpenSaleBill =true;
                        rightMore.setText(R.string.lable_reject_btn);
                        title.setText(context.getString(R.string.lable_dialog_addgood,"销售"));
                        break;
                    default:
                        isOpenSaleBill =false;
                        rightMore.setText(R.string.lable_sale_btn);
                        title.setText(context.getString(R.string.lable_dialog_addgood,"退货"));
                        break;
                }
            } else if (billType == Constants.BillType.REJECTED.getValue()) {
                ckCarryOnSale.setVisibility(View.INVISIBLE);
                setCarryOnRejectVisibility();
                title.setText(R.string.lable_addrejectbill_title);
            } else if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()) {
                ckCarryOnSale.setVisibility(View.VISIBLE);
                setCarryOnRejectVisibility();
                rightMore.setVisibility(View.VISIBLE);
                rightMore.setOnClickListener(OperaOnClickListener);
                switch (goodState) {
                    case SALE:
                        isOpenSaleBill =true;
                        rightMore.setText(R.string.lable_order_rejectbtn);
                        title.setText(context.getString(R.string.lable_dialog_addgood,"销订"));
                        break;
                    case REJECT:
                        isOpenSaleBill =false;
                        rightMore.setText(R.string.lable_order_orderbtn);
                        title.setText(context.getString(R.string.lable_dialog_addgood,"退订"));
                        break;
                    default:
                        isOpenSaleBill =false;
                        rightMore.setText(R.string.lable_order_orderbtn);
                        title.setText(context.getString(R.string.lable_dialog_addgood,"退订"));
                        break;
                }
            }
            // Split goods hide the toggle and both carry-on boxes.
            if (goodsType == 1) {
                rightMore.setVisibility(View.INVISIBLE);
                ckCarryOnSale.setVisibility(View.INVISIBLE);
                ckCarryOnReject.setVisibility(View.INVISIBLE);
            }

            // Order or push bills on a cloud warehouse cannot switch to reject from here.
            boolean isOrderCloudWarehouse = (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue())
                    && SaleBillService.getInstance()
                    .isCloudWarehouse(Utils.parseLong(
                            getWarehouseId()));
            if (isOrderCloudWarehouse) {
                rightMore.setVisibility(View.INVISIBLE);
            }

            right.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);

            back.setOnClickListener(OperaOnClickListener);
            submit.setOnClickListener(OperaOnClickListener);
            // When rejecting inside a sale is not allowed, the toggle is hidden and disconnected,
            // overriding the settings above.
            if (! SaleBillService.getInstance().isAllowRejectInSale()) {
                rightMore.setVisibility(View.GONE);
                rightMore.setOnClickListener(null);
            }
        }
        initQuantityView();
    }

    /**
     * Reject carry-on visibility follows isAllowRejectInSale on sale-type bills; other bill types
     * show it.
     */
    private void setCarryOnRejectVisibility() {

        if(billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()){
            if(SaleBillService.getInstance().isAllowRejectInSale()){
                ckCarryOnReject.setVisibility(View.VISIBLE);
            }else{
                ckCarryOnReject.setVisibility(View.INVISIBLE);
            }
        }else{
            ckCarryOnReject.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 当切换为销售时重新获取销售价格
     */
    private void doHandlePriceByByReject2Sale() {
        // The cheapest-price floor applies to sale-type bills; the preorder lock runs after it and
        // may overwrite those prices.
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.PUSH.getValue()) {
            getCheapestPrice();
        }
        getPreOrderGoods();
    }

    /**
     * 记录获取到的原始价格
     */
    private void setOrigPrice() {
        // Only nonempty fields are recorded, so a unit without a price keeps its previously
        // recorded value.
        if (!StringUtils.isEmpty(etMinPrice.getText().toString())) {
            minPriceByGetPrice = Utils.parseDouble(etMinPrice.getText()
                    .toString());
        }
        if (!StringUtils.isEmpty(etMidPrice.getText().toString())) {

            midPriceByGetPrice = Utils.parseDouble(etMidPrice.getText()
                    .toString());
        }
        if (!StringUtils.isEmpty(etMaxPrice.getText().toString())) {
            maxPriceByGetPrice = Utils.parseDouble(etMaxPrice.getText()
                    .toString());
        }
    }

    public EditText getEtMidPrice() {
        return this.etMidPrice;
    }

    public EditText getEtMidgivedNum() {
        return this.etMidgivedNum;
    }

    public EditText getEtMidNum() {
        return this.etMidNum;
    }

    public EditText getEtMidgivedRemark() {
        return this.etMidgivedRemark;
    }

    public EditText getEtMidRemark() {
        return this.etMidRemark;
    }

    public EditText getEtBaseSubAmount() {
        return etBaseSubAmount;
    }

    public EditText getEtMidSubAmount() {
        return etMidSubAmount;
    }

    public EditText getEtPkgSubAmount() {
        return etPkgSubAmount;
    }

    private class Onclicklinstener implements View.OnClickListener {

        /**
         * Opens a chooser of remark items for the clicked label. The free-text choice hides the
         * label and reveals the matching empty input; any other choice writes the text into both
         * the label and the hidden input.
         */
        public void onClick(final View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.text_select).setItems(items,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String text = items[which];
                                    if ("其它".equals(text)) {
                                        v.setVisibility(View.GONE);
                                        switch (v.getId()) {
                                            case R.id.tv_max_remark:
                                                maxRemark.setText("");
                                                maxRemark
                                                        .setVisibility(View.VISIBLE);
                                                maxRemark.requestFocus();
                                                break;
                                            case R.id.tv_min_remark:
                                                minRemark.setText("");
                                                minRemark
                                                        .setVisibility(View.VISIBLE);
                                                minRemark.requestFocus();
                                                break;
                                            case R.id.tv_mid_remark:
                                                etMidRemark.setText("");
                                                etMidRemark.setVisibility(View.VISIBLE);
                                                etMidRemark.requestFocus();
                                                break;
                                            case R.id.tv_give_remark:
                                                giveRemark.setText("");
                                                giveRemark.setVisibility(View.VISIBLE);
                                                giveRemark.requestFocus();
                                                break;
                                            case R.id.tv_give_remark2:
                                                giveRemark2.setText("");
                                                giveRemark2
                                                        .setVisibility(View.VISIBLE);
                                                giveRemark2.requestFocus();
                                                break;
                                            case R.id.tv_midgived_remark:
                                                etMidgivedRemark.setText("");
                                                etMidgivedRemark.setVisibility(View.VISIBLE);
                                                etMidgivedRemark.requestFocus();
                                                break;
                                        }
                                    } else {
                                        ((TextView) v).setText(text);
                                        switch (v.getId()) {
                                            case R.id.tv_max_remark:
                                                maxRemark.setText(text);
                                                break;
                                            case R.id.tv_min_remark:
                                                minRemark.setText(text);
                                                break;
                                            case R.id.tv_mid_remark:
                                                etMidRemark.setText(text);
                                                break;
                                            case R.id.tv_give_remark:
                                                giveRemark.setText(text);
                                                break;
                                            case R.id.tv_give_remark2:
                                                giveRemark2.setText(text);
                                                break;
                                            case R.id.tv_midgived_remark:
                                                etMidgivedRemark.setText(text);
                                                break;
                                        }
                                    }
                                }

                            }).setNegativeButton(R.string.text_cancel, null);
            builder.show();
        }
    }

    public Context getContext() {
        return context;
    }

    public ImageView getIvProductDate() {
        return ivProductDate;
    }

    public EditText getEtProductDate() {
        return etProductDate;
    }

    public SaleBillDetail.GoodState getGoodState() {
        return goodState;
    }

    public void setGoodState(SaleBillDetail.GoodState goodState) {
        this.goodState = goodState;
    }

    /**
     * Only status 2 requires dates on every line; status 1 shows the date bar without batch-based
     * stock checks.
     */
    private void doInitProductDate() {
        if (getProductDateStatus() == 2) {
            hasAllBillProductDate = true;
        } else {
            hasAllBillProductDate = false;
        }
    }

    /**
     * Reads the status from SaleBillService for the bill type and the goods' date state, so goods
     * must be set.
     */
    public int getProductDateStatus() {
        return SaleBillService.getInstance().getProductDateStatus(billType, goods.getProductionDateState());
    }

    /**
     * 指定商品库存
     *
     * @param warehouseId
     * @param goodsId
     */
    private void getStockQuantityByOne(String warehouseId, String goodsId) {
        //check 网络
        if(!Utils.checkNetWork(context)){
            // Offline, no request is sent; the failure text is shown and the stock fields keep
            // their previous values.
            setStockInfoOnError();
            return;
        }
        // Sends warehouse and goods id, plus the order bill to exclude when one is set. The stock
        // fields are set to Double.MAX_VALUE before posting, so isOverStock rejects submit until a
        // response replaces the available marker.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("warehouseId", warehouseId);
        map.put("goodsId", goodsId);
        if (orderBillId != null && orderBillId > 0) {
            String param = String.valueOf(orderBillId);
            map.put("notSaleOrderIds", param);
        }
        avalibleStockNum = Double.MAX_VALUE;
        stockNum = Double.MAX_VALUE;
        stockNumForProductDate = Double.MAX_VALUE;

        HttpUtils.post(Api.ACTION.GETSTOCKQUANTITYBYONE, map,
                new AbstractResult(context) {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        setStockInfoOnError();
                    }

                    @Override
                    public void onResponse(ResultRsp rsp) {
                        // A null response returns at once and leaves the markers in place.
                        if (rsp == null) return;
                        if (!rsp.isResult()) {
                            setStockInfoOnError();
                        } else {
                            try {
                                if (rsp.getRetData() == null) return;
                                // The response carries stockTotal with the totals and stockList
                                // with the per-batch entries.
                                JSONObject data = (JSONObject) rsp.getRetData();
                                JSONObject specList = data
                                        .getJSONObject("stockTotal");
                                setStockNum(specList);
                                JSONArray stockArray = data.getJSONArray("stockList");
                                List<StockInfo> stocks = SaleBillService.getInstance().getStocks(stockArray);
                                stockForProductDateAdd = stocks;//服务器返回库存信息

                                StockInfo stockInfo = SaleBillService.getInstance().getStockTotal(specList);

                                // With dates required, the batches go to mHandler as message 1 and
                                // to the date bar, whose callback reports the chosen batch to
                                // updateProductStockInfo.
                                if (hasAllBillProductDate) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = stocks;
                                    // mHandler may be null; the date bar is updated either way.
                                    if (mHandler != null) {
                                        mHandler.sendMessage(msg);
                                    }
                                    bar_choose_good_date.bindStockInfoWithOperator(
                                            stocks,
                                            stockInfo,
                                            (productStockInfo, operateType) -> {
                                                updateProductStockInfo(productStockInfo, operateType);
                                            });
                                } else {
                                    // Without dates, a total still at the marker is shown as a
                                    // failure. Split goods blank all stock numbers, and otherwise
                                    // a negative remainder after takeup shows the shortage tip at
                                    // once.
                                    if (avalibleStockNum != Double.MAX_VALUE) {
                                        if (mustSplitSpecif) {
                                            hideStockTip();
                                            tvAvailableStockNum.setText("");
                                            tvStockNum.setText("");
                                            tvProductdateStockNum.setText("");
                                            tvProductdateStockTip.setVisibility(View.GONE);
                                            tvProductdateStockTip.setText("");
                                        } else if (leftAvalibleStockNum < 0) {
                                            showStockTip();
                                            setColorOnShowStockTip();
                                        } else {
                                            hideStockTip();
                                            setColorOnHideStockTip();
                                        }
                                    } else {
                                        setStockInfoOnError();
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error = " + e.getMessage());
                                setStockInfoOnError();
                            }
                        }
                    }
                });
    }



    /**
     * Shared by all six quantity fields while in sale state. With dates required it compares total
     * base quantity, gifts included, with the batch stock; otherwise with available stock minus
     * takeup. Example: remaining stock 24 and an entry of 25 base units show the tip and color the
     * inputs.
     */
    private TextWatcher mNumTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            double quantity = getQuantityByBaseUnit();
            if (hasAllBillProductDate) {
                if (quantity > stockNumForProductDate) {
                    showProductDateStockTip();
                    setColorOnShowProductDateStockTip();
                } else {
                    hideProductDateStockTip();
                    setColorOnHideProductDateStockTip();
                }

            } else {
                if (quantity > leftAvalibleStockNum) {
                    showStockTip();
                    setColorOnShowStockTip();

                } else {
                    hideStockTip();
                    setColorOnHideStockTip();
                }
                // Split goods blank the available number and hide the tip after the comparison.
                if (mustSplitSpecif) {
                    tvAvailableStockNum.setText("");
                    hideStockTip();
                }
            }
        }

    };

    /**
     * Shortage color for all six quantity inputs; the matching hide method restores the normal
     * text color.
     */
    private void setColorOnShowStockTip() {
        etMaxNum.setTextColor(Color.parseColor("#e88a1a"));
        etMinNum.setTextColor(Color.parseColor("#e88a1a"));
        etMidNum.setTextColor(Color.parseColor("#e88a1a"));
        etGivedNum.setTextColor(Color.parseColor("#e88a1a"));
        etGivedNum2.setTextColor(Color.parseColor("#e88a1a"));
        etMidgivedNum.setTextColor(Color.parseColor("#e88a1a"));
    }
    private void setColorOnHideStockTip() {
        etMaxNum.setTextColor(Color.parseColor("#353535"));
        etMinNum.setTextColor(Color.parseColor("#353535"));
        etMidNum.setTextColor(Color.parseColor("#353535"));
        etGivedNum.setTextColor(Color.parseColor("#353535"));
        etGivedNum2.setTextColor(Color.parseColor("#353535"));
        etMidgivedNum.setTextColor(Color.parseColor("#353535"));
    }

    /**
     * 库存不足，提示tip版显示
     */
    private void showStockTip() {
        // Reserve-stock bill types show the tip beside available stock and others beside actual
        // stock, matching which rows setStockName shows.
        overStockTag = true;
        if (SaleBillService.isReserveStock(billType)) {
            tvStockTip.setVisibility(View.VISIBLE);
            tvStockTip.setText(" "
                    + context.getString(R.string.msg_stock_not_enough));
            tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
        } else {
            tvRealStockTip.setVisibility(View.VISIBLE);
            tvRealStockTip.setText(" "
                    + context.getString(R.string.msg_stock_not_enough));
            tvRealStockTip.setTextColor(Color.parseColor("#e88a1a"));
        }

    }

    /**
     * Clears both tips whatever the bill type.
     */
    private void hideStockTip() {
        overStockTag = false;
        tvStockTip.setVisibility(View.GONE);
        tvStockTip.setText("");
        tvRealStockTip.setVisibility(View.GONE);
        tvRealStockTip.setText("");
    }

    private void setColorOnShowProductDateStockTip() {
        etMaxNum.setTextColor(Color.parseColor("#e88a1a"));
        etMinNum.setTextColor(Color.parseColor("#e88a1a"));
        etMidNum.setTextColor(Color.parseColor("#e88a1a"));
        etGivedNum.setTextColor(Color.parseColor("#e88a1a"));
        etGivedNum2.setTextColor(Color.parseColor("#e88a1a"));
        etMidgivedNum.setTextColor(Color.parseColor("#e88a1a"));
    }
    private void setColorOnHideProductDateStockTip() {
        etMaxNum.setTextColor(Color.parseColor("#353535"));
        etMinNum.setTextColor(Color.parseColor("#353535"));
        etMidNum.setTextColor(Color.parseColor("#353535"));
        etGivedNum.setTextColor(Color.parseColor("#353535"));
        etGivedNum2.setTextColor(Color.parseColor("#353535"));
        etMidgivedNum.setTextColor(Color.parseColor("#353535"));
    }

    /**
     * 生产日期库存不足，提示 tip版显示
     */
    private void showProductDateStockTip() {
        // Batch shortage tip, shown by the quantity watcher when dates are required.
        overStockForProdDateTag = true;
        tvProductdateStockTip.setTextColor(Color.parseColor("#e88a1a"));
        tvProductdateStockTip.setVisibility(View.VISIBLE);
        tvProductdateStockTip.setText(" "
                + context.getString(R.string.msg_stock_not_enough));

    }

    /**
     * 隐藏生产日期库存不足的tip
     */
    private void hideProductDateStockTip() {
        overStockForProdDateTag = false;
        tvProductdateStockTip.setText("");
        tvProductdateStockTip.setVisibility(View.GONE);

    }

    /**
     * Loads stock for every child of the parent into its row. Split goods with a date mode query
     * by the entered production date; others query warehouse totals per child.
     */
    private void getStockForTaste(Map<String, View> viewMap) {
        if (StringUtils.isNotEmpty(parentGoodsId)) {
            List<Goods> goodss = SaleBillService.getInstance()
                    .getSpecificationGoods(Utils.parseLong(parentGoodsId))
                    .getGoods();
            if (goodss == null || goodss.isEmpty()) return;

            if(goodsType == 1 && mustSplitSpecif &&
                    (hasAllBillProductDate || getProductDateStatus() == 1)){
                for (Goods goods : goodss) {
                    loadStockForTasteByDate(viewMap, goods.getId().toString(),getProductDate());
                }
            }else{
                for (Goods goods : goodss) {
                    loadStockForTaste(viewMap, goods.getId().toString());
                }
            }

        }
    }

    /**
     * Turns the no-date label back into the epoch sentinel so stock queries receive a parseable
     * date; any other text passes unchanged.
     */
    private String getProductDate(){
        String productDate = etProductDate.getText().toString();
        if("无生产日期".equals(productDate)){
            productDate = "19700101";
        }
        return productDate;
    }

    /**
     * Per-child stock from SaleBillService; on success the row is filled and its shortage watcher
     * refreshed, and other codes leave the row as it was.
     */
    private void loadStockForTaste(final Map<String, View> viewMap,
                                   final String subGoodsId) {
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId,
                subGoodsId,
                orderBillId,
                intentType,
                billType, new CommonHandler(billType) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(final Message msg) {
                        if (msg.what == SaleBillService.GETSTOCKQUANTITYBYONE_OK) {
                            Map<String, Object> goodsInfo = (Map<String, Object>) msg.obj;
                            loadStockForTasteView(goodsInfo, viewMap);
                        }
                        removeMessages(msg.what, msg.obj);

                    }
                });
    }

    /**
     * Per-child batch stock for a production date. Message 6000 fills the row; any other code
     * fills it as if stock were zero, so the row still gets a STOCK_QUANTITY tag and a watcher.
     */
    private void loadStockForTasteByDate(final Map<String, View> viewMap,final String subGoodsId,final String productDate) {
        OpenInterface.getInstance().getStockMes(Utils.parseLong(warehouseId),subGoodsId,productDate,orderBillId,
                intentType, billType, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        switch (msg.what){
                            case 6000:{
                                Map<String, Object> stockInfoMap = (Map<String, Object>)msg.obj;
                                loadStockForTasteViewByDate(stockInfoMap,viewMap,subGoodsId);
                            }
                            break;
                            default:{
                                loadStockForTasteViewByDate(null,viewMap,subGoodsId);
                            }
                            break;
                        }
                        removeMessages(msg.what, msg.obj);
                    }
                });
    }

    /**
     * A null map means zero available and actual stock. The child goods is reloaded from the DAO
     * for its unit names and factors.
     */
    private void loadStockForTasteViewByDate(final Map<String, Object> goodsInfo,final Map<String, View> viewMap,final String goodsId){
        double availableQuantity = 0;
        double quantity = 0;
        if (goodsInfo != null) {
            availableQuantity = (Double) goodsInfo.get("availableQuantity");
            quantity = (Double) goodsInfo.get("quantity");
        }
        Goods goods = goodsDao.load(Utils.parseLong(goodsId));
        setTasteStockNum(viewMap.get(goodsId), goods, availableQuantity,
                quantity);
        checkTasteQuantityForLoad(goodsId,viewMap);
    }

    /**
     * Ignores a null map; the child id comes from the reply itself.
     */
    private void loadStockForTasteView(Map<String, Object> goodsInfo,
                                       Map<String, View> viewMap) {

        if (goodsInfo != null) {
            String goodsId = (String) goodsInfo.get("goodsId");
            double availableQuantity = (Double) goodsInfo
                    .get("availableQuantity");
            double quantity = (Double) goodsInfo.get("quantity");
            Goods goods = goodsDao.load(Utils.parseLong(goodsId));
            setTasteStockNum(viewMap.get(goodsId), goods, availableQuantity,
                    quantity);
            checkTasteQuantityForLoad(goodsId,viewMap);
        }
    }

    /**
     * Shows the batch picker only when batch data exists, and attaches the date watcher to the
     * row's date field in every case.
     */
    private void setTasteProductDate(View view,final Goods specGoods,final List<StockInfo> stockListSpec){
        final EditText etSpecProductDate = (EditText)view.findViewById(R.id.et_productdate);
        ImageView ivSpecProductdate = (ImageView)view.findViewById(R.id.iv_productdate);
        final TextView tvSpecProductdateStockNum = (TextView)view.findViewById(R.id.tv_productdate_stock_num);
        final TextView tvSpecProductdateStockText = (TextView)view.findViewById(R.id.tv_productdate_stock_text);
        if(stockListSpec == null || stockListSpec.isEmpty()){
            ivSpecProductdate.setVisibility(View.GONE);
        }else{
            ivSpecProductdate.setVisibility(View.VISIBLE);
            ivSpecProductdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShowSpecifSelectProductDate(stockListSpec,
                            etSpecProductDate, tvSpecProductdateStockNum,
                            tvSpecProductdateStockText, specGoods);
                }
            });
        }
        etSpecProductDate.addTextChangedListener(getSpecifTextChangedListener(stockListSpec,tvSpecProductdateStockNum,tvSpecProductdateStockText,etSpecProductDate,specGoods));
    }

    /**
     * Waits for at least eight characters and ignores the no-date label. A valid date is stored as
     * the field's tag. The epoch sentinel is recorded for the child and the text replaced with the
     * label; that setText reenters this watcher, which returns at the label check. Batch stock
     * refreshes only when dates are required.
     */
    private TextWatcher getSpecifTextChangedListener(final List<StockInfo> allStockList,final TextView tvSpecProductdateStockNum,final TextView tvSpecProductdateStockText,final EditText etSpecProductDate,final Goods specGoods){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pandString = s.toString();
                if (MainApplication
                        .getContext().getString(R.string.lable_productdate_item).equals(pandString)) {
                    return;
                }
                if (pandString.length() < 8 ) {
                    return;
                }
                boolean validInput = SaleBillService.getInstance().validateInputProductDate(pandString);
                if(!validInput){
                    Toast.makeText(context,R.string.msg_inputproductdate_error,Toast.LENGTH_LONG).show();
                    return;
                }
                String inputDate = pandString;
                // The tag keeps the entered date even when the text is replaced with the label
                // below.
                etSpecProductDate.setTag(inputDate);
                if(inputDate.equals("19700101")){
                    specProductDateMap.put(specGoods.getId(),"19700101");
                    etSpecProductDate.setText(MainApplication
                            .getContext().getString(R.string.lable_productdate_item));
                }

                if(hasAllBillProductDate) {
                    updateSpecProductdateStock(allStockList,inputDate,tvSpecProductdateStockNum,tvSpecProductdateStockText,specGoods);
                }
            }
        };
    }

    /**
     * 更新特定库存信息
     * @param productDate
     */
    private void updateSpecProductdateStock(List<StockInfo> allStockInfoList,String productDate,TextView tvSpecProductdateStockNum,TextView tvSpecProductdateStockText,Goods specGoods){
        // Turns the eight-digit date into display form and labels the epoch date as no date. The
        // remaining batch stock from SaleBillService is formatted in the child's units, and the
        // date is recorded for submit.
        Date mDate =Utils.parseDateFormat(productDate,"yyyyMMdd");
        String displayDate = Utils.parseDate(mDate,"yyyy-MM-dd");
        String lightBatch = displayDate;
        if("1970-01-01".equals(displayDate)){
            lightBatch = context.getString(R.string.lable_productdate_item);
        }
        tvSpecProductdateStockText.setText(lightBatch+"批次:");
        String parseLong =Utils.parseQuantityWithUnit(
                SaleBillService.getInstance().getRemainPDStockByServerReduceTakeup(allStockInfoList,specGoods,productDate, Utils.parseLong(warehouseId)),
                specGoods.getUnitFactor(),
                specGoods.getMidUnitFactor(),
                specGoods.getBaseUnitName(),
                specGoods.getPkgUnitName(),
                specGoods.getMidUnitName());
        tvSpecProductdateStockNum.setText(parseLong);
        specProductDateMap.put(specGoods.getId(),productDate);
    }

    /**
     * Lists the batches in a chooser. Picking one writes the date or the no-date label into the
     * row's field, records the date for submit, and copies the batch's quantity and label into the
     * stock row; the date is read from a tag on the item's stock view.
     */
    private void doShowSpecifSelectProductDate(final List<StockInfo> allStockInfoList,final EditText etSpecProductDate,final TextView tvSpecProductdateStockNum,final TextView tvSpecProductdateStockText,final Goods specGoods) {
        AlertDialog.Builder dateBuilder = new AlertDialog.Builder(context);
        dateBuilder.setTitle(context.getString(R.string.lable_selectproductdate));
        View dateView = LayoutInflater.from(context).inflate(
                R.layout.dialog_select_product_date, null);
        dateBuilder.setView(dateView);
        ListView lvSelectProductDate = (ListView) dateView.findViewById(R.id.lv_select_product_date);
        lvSelectProductDate.setAdapter(new SelectProductDateAdapter(allStockInfoList,context));
        final AlertDialog selectDateDialog = dateBuilder.create();
        selectDateDialog.show();
        lvSelectProductDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvProductDate = view.findViewById(R.id.tv_product_date);
                TextView tvProductStock = view.findViewById(R.id.tv_product_stock);
                Date date = (Date) tvProductStock.getTag(R.id.PRODUCTDATE_DATE_ID);
                String dateStr = Utils.parseDate(date, "yyyyMMdd");
                if(context.getString(R.string.lable_productdate_item).equals(tvProductDate.getText().toString())){
                    etSpecProductDate.setText(tvProductDate.getText());
                }else{
                    etSpecProductDate.setText(dateStr);
                }
                // The map keeps the date for submit even when the field shows the no-date label.
                specProductDateMap.put(specGoods.getId(),dateStr);
                tvSpecProductdateStockNum.setText(tvProductStock.getText());
                tvSpecProductdateStockText.setText(tvProductDate.getText()+"批次:");
                selectDateDialog.dismiss();
            }
        });
    }

    /**
     * 检查口味的数量是否超过库存
     */
    private void checkTasteQuantityForLoad(final String goodsId,final Map<String, View> viewMap){
        // Attaches a shortage check to the row's three unit fields. tasteStockWatcherMap holds the
        // watcher last attached per row, so reloading stock replaces it instead of stacking
        // another.
        final View item = viewMap.get(goodsId);
        EditText etPkg = (EditText)item.findViewById(R.id.et_pkgNum);
        EditText etMid = (EditText)item.findViewById(R.id.et_midNum);
        EditText etBase = (EditText)item.findViewById(R.id.et_minNum);

        TasteWatcher taskWatcher = new TasteWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Mode 0 flags any quantity above the row's stock, including before that stock has
                // loaded.
                if (checkTasteQuantity(item,0)) {
                    showTasteStockTip(item);
                } else {
                    hideTasteStockTip(item);

                }
            }
        };

        // put returns the watcher stored earlier for this row, which is then detached from all
        // three fields.
        TextWatcher oldWatcher = tasteStockWatcherMap.put(item, taskWatcher);
        if (oldWatcher != null) {
            etPkg.removeTextChangedListener(oldWatcher);
            etMid.removeTextChangedListener(oldWatcher);
            etBase.removeTextChangedListener(oldWatcher);
        }
        etPkg.addTextChangedListener(taskWatcher);
        etMid.addTextChangedListener(taskWatcher);
        etBase.addTextChangedListener(taskWatcher);
    }

    private Map<View, TextWatcher> tasteStockWatcherMap = new HashMap<>();

    private void showTasteStockTip(View item) {
        TextView tvStockTip = (TextView) item.findViewById(R.id.tv_stockTip);
        TextView tvRealstockTip = (TextView) item
                .findViewById(R.id.tv_realstockTip);
        if (SaleBillService.isReserveStock(billType)) {
            tvStockTip.setVisibility(View.VISIBLE);
        } else {
            tvRealstockTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideTasteStockTip(View item) {
        TextView tvStockTip = (TextView) item.findViewById(R.id.tv_stockTip);
        TextView tvRealstockTip = (TextView) item
                .findViewById(R.id.tv_realstockTip);
        tvStockTip.setVisibility(View.GONE);
        tvRealstockTip.setVisibility(View.GONE);
    }

    private boolean checkTasteQuantityForSubmit(Map<String, View> viewMap) {
        // Runs only when isNegativeStock returns true for the bill and warehouse, and only for
        // sale lines. The first child over its stock shows a toast naming its spec and blocks
        // submit; zero quantities pass.
        if (SaleBillService.getInstance().isNegativeStock(billType,
                Long.valueOf(Utils.parseLong(warehouseId)))) {
            for (Map.Entry<String, View> item : viewMap.entrySet()) {
                View view = item.getValue();
                TextView tvSpecification = (TextView) view
                        .findViewById(R.id.tv_specification);
                String spec = tvSpecification.getText().toString();
                if (view.getTag(R.id.GOOD) != null) {
                    ((Goods) view.getTag(R.id.GOOD)).getId().longValue();
                }

                if(isOpenSaleBill){
                    if (checkTasteQuantity(view,1)) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.msg_taste_overstock,
                                        spec), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Stock is the STOCK_QUANTITY tag set by setTasteStockNum, 0 when not loaded, and quantities
     * use the parent goods' unit factors. Example: a tag of 10 with 12 base typed is over, while
     * in submit mode 1 a row of 0 passes even with stock 0 or below.
     */
    private boolean checkTasteQuantity(View v,int judgeMinNum) {

        double stockNum = v.getTag(R.id.STOCK_QUANTITY) == null ? 0
                : (Double) v.getTag(R.id.STOCK_QUANTITY);
        EditText etPkg = (EditText) v.findViewById(R.id.et_pkgNum);
        EditText etMid = (EditText) v.findViewById(R.id.et_midNum);
        EditText etMin = (EditText) v.findViewById(R.id.et_minNum);

        double pkgNum = Utils.parseDouble(etPkg.getText().toString());
        double midNum = Utils.parseDouble(etMid.getText().toString());
        double minNum = Utils.parseDouble(etMin.getText().toString());

        double basePkgNum = Utils.toBaseUnitQuantityByUnitId(
                "P", pkgNum, goods.getUnitFactor(),
                goods.getMidUnitFactor());
        double baseMidNum = Utils.toBaseUnitQuantityByUnitId(
                "M", midNum, goods.getUnitFactor(),
                goods.getMidUnitFactor());

        double quantity = Utils.addTwoDouble(
                Utils.addTwoDouble(basePkgNum, baseMidNum), minNum);
        if( judgeMinNum == 1 && quantity==0 ){//提交时数量为0不判断
            return false;
        }else{
            return quantity > stockNum;
        }
    }

    /**
     * 检查以生产日期搜索的库存
     *
     * @param msg
     */
    private void checkInputDate(String msg) {

        // Matches the date against batch display dates. With no match, an entry from
        // StockInfo.buildEmptyStock for that date is shown instead of the previous batch.
        if (stockForProductDateAdd == null || stockForProductDateAdd.isEmpty()) return;
        String date = Utils.parseDate(Utils.parseDateFormat(msg, "yyyyMMdd"), "yyyy-MM-dd");
        StockInfo selectedStockInfo = null;
        for (StockInfo info : stockForProductDateAdd) {
            if (date.equals(info.getDisplayProductionDate())) {
                selectedStockInfo = info;
                break;
            }
        }

        if (selectedStockInfo == null) {
            selectedStockInfo = StockInfo.buildEmptyStock(date);
        }

        updateProductStockInfo(selectedStockInfo, 0);
    }

    /**
     * Attached by addPriceUnifactorListener when price syncing is configured; it recomputes the
     * other units after each price edit.
     */
    private TextWatcher priceComputeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            computePriceInUnifactor(s);
        }
    };

    /**
     * Every price-sync watcher attached so far; getDefaultPrice detaches all of them before
     * filling prices.
     */
    private List<TextWatcher> removalOnTextChangeListeners = new ArrayList<>();

    /**
     * Watches the hidden date field fed by the date bar. The no-date label checks the epoch batch,
     * and text shorter than eight characters waits. An invalid date or one after today shows an
     * error; a valid date refreshes batch stock when dates are required.
     */
    private TextWatcher productDateWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pandString = s.toString().trim();
            if (MainApplication
                    .getContext().getString(R.string.lable_productdate_item).equals(pandString)) {
                checkInputDate("19700101");
                return;
            }
            if (pandString.length() < 8 ) {
                return;
            }
            boolean validInput = SaleBillService.getInstance()
                    .validateInputProductDate(pandString);
            if (!validInput) {
                Toast.makeText(context,R.string.msg_inputproductdate_error,Toast.LENGTH_LONG).show();
            } else {
                boolean isActAfterToday = SaleBillService.getInstance().validateInputProductIsAfterToday(pandString);
                if (isActAfterToday){
                    Toast.makeText(context,R.string.msg_inputproductdate_error2,Toast.LENGTH_LONG).show();
                    return;
                }else{
                    if(hasAllBillProductDate) {
                        checkInputDate(pandString);
                    }
                }
            }
        }
    };

    /**
     * Rows to add for split goods, rebuilt by produceSplitSpecif after each taste submit and
     * sorted on final submit.
     */
    private List<GoodsEx> specifGoodsList;

    /**
     * One watcher per taste dialog, attached to every unit field of every row. It finds the
     * changed field by matching the Editable and keys quantities by the child id in the field's
     * tag. It keeps one sparse array per unit, so a field's latest value replaces its earlier one
     * before totals are recomputed.
     */
    private class TasteWatcher implements TextWatcher {

        private List<EditText> unitNumViews = new ArrayList<>();
        private BaseSparseArray pkgUnitNums = new BaseSparseArray();
        private BaseSparseArray midUnitNums = new BaseSparseArray();
        private BaseSparseArray baseUnitNums = new BaseSparseArray();
        private Double pkgTotal = 0d;
        private Double midTotal = 0d;
        private Double baseTotal = 0d;
        private String pkgUnit = "";
        private String midUnit = "";
        private String baseUnit = "";
        private TextView tvSpecifTotal;

        public List<EditText> getUnitNumViews() {
            return unitNumViews;
        }

        public void addView(EditText et) {
            unitNumViews.add(et);
        }

        /**
         * Identity comparison with each field's editable text; null when the Editable belongs to
         * no registered field.
         */
        public EditText getView(Editable s) {
            for (EditText view : unitNumViews) {
                if (view.getEditableText() == s) {
                    return view;
                }
            }
            return null;
        }

        public void setSpecifTotalView(TextView tvSpecifTotal) {
            this.tvSpecifTotal = tvSpecifTotal;
        }

        private void addPkgUnitNum(Long id, Double quantity) {
            pkgUnitNums.put(id, quantity);
        }

        private void addMidUnitNum(Long id, Double quantity) {
            midUnitNums.put(id, quantity);
        }

        private void addBaseUnitNum(Long id, Double quantity) {
            baseUnitNums.put(id, quantity);
        }

        public void setPkgUnit(String pkgUnit) {
            this.pkgUnit = pkgUnit;
        }

        public void setMidUnit(String midUnit) {
            this.midUnit = midUnit;
        }

        public void setBaseUnit(String baseUnit) {
            this.baseUnit = baseUnit;
        }

        public Double getPkgTotal() {
            return pkgTotal;
        }

        public Double getMidTotal() {
            return midTotal;
        }

        public Double getBaseTotal() {
            return baseTotal;
        }

        public BaseSparseArray getPkgUnitNums() {
            return pkgUnitNums;
        }

        public BaseSparseArray getMidUnitNums() {
            return midUnitNums;
        }

        public BaseSparseArray getBaseUnitNums() {
            return baseUnitNums;
        }

        /**
         * Sums each unit over all children and shows units with a positive total after the total
         * label. Example: children with 2 and 3 packages and nothing else give pkgTotal 5, and the
         * text shows the label, 5 and the package unit name.
         */
        public void countTotal() {
            pkgTotal = midTotal = baseTotal = 0d;
            for (int i = 0; i < pkgUnitNums.size(); i++) {
                pkgTotal += (Double) pkgUnitNums.valueAt(i);
            }
            for (int i = 0; i < midUnitNums.size(); i++) {
                midTotal += (Double) midUnitNums.valueAt(i);
            }
            for (int i = 0; i < baseUnitNums.size(); i++) {
                baseTotal += (Double) baseUnitNums.valueAt(i);
            }
            String strTotal = StringUtils.isNotEmpty(pkgUnit)
                    && pkgTotal > 0 ? Utils.formatQuantityByCutZero(pkgTotal)
                    + pkgUnit : "";
            strTotal += StringUtils.isNotEmpty(midUnit)
                    && midTotal > 0 ? Utils.formatQuantityByCutZero(midTotal)
                    + midUnit : "";
            strTotal += StringUtils.isNotEmpty(baseUnit)
                    && baseTotal > 0 ? Utils.formatQuantityByCutZero(baseTotal)
                    + baseUnit : "";
            if (StringUtils.isNotEmpty(strTotal)) {
                strTotal = "合计: " + strTotal;
            }
            tvSpecifTotal.setText(strTotal);
        }

        @Override
        public void afterTextChanged(Editable s) {
            EditText et = getView(s);
            if (et != null) {
                // The tag set in loadSpecifItems is the child id; text that is not a number counts
                // as 0.
                Long key = (Long) et.getTag();
                String strNum = et.getText().toString();
                Double quantity = 0d;
                if (StringUtils.isNotEmpty(strNum)) {
                    try {
                        quantity = Double.valueOf(strNum);
                    } catch (Exception e) {
                    }
                }
                switch (et.getId()) {
                    case R.id.et_pkgNum:
                        addPkgUnitNum(key, quantity);
                        break;
                    case R.id.et_midNum:
                        addMidUnitNum(key, quantity);
                        break;
                    case R.id.et_minNum:
                        addBaseUnitNum(key, quantity);
                        break;
                    default:
                        break;
                }
                countTotal();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

    /**
     * Guide prices for one child in three units, carried as values in the message 7 map.
     */
    public static class SpecifGuidePriceBean {
        public Double baseGuidePrice;
        public Double midGuidePrice;
        public Double pkgGuidePrice;
    }

    /**
     * Child id string to its row view in the sale taste dialog; submit and taste detail creation
     * read the specify-date tags through it.
     */
    private Map<String, View> tasteViewMap;

    private Map<String, View> givedTasteViewMap;

    /**
     * Which taste dialog was opened last; setTasteStockNum uses it to add the other group's
     * quantities as takeup.
     */
    private boolean isGivedGood;

    /**
     * Taste quantities per unit group, rebuilt on each taste submit; children with zero quantity
     * are left out.
     */
    private List<GoodsTasteDetail> baseList, pkgList, midList, baseGivedList,
            pkgGivedList, midGivedList;
    /**
     * Unit totals from the last taste submit, set by setUnitNumViewValue.
     */
    private Double baseSpecifNum = 0d, pkgSpecifNum = 0d, midSpecifNum = 0d, baseGivedSpecifNum = 0d, pkgGivedSpecifNum = 0d, midGivedSpecifNum = 0d;

    public List<GoodsTasteDetail> getBaseList() {
        return baseList;
    }

    public List<GoodsTasteDetail> getPkgList() {
        return pkgList;
    }

    public List<GoodsTasteDetail> getMidList() {
        return midList;
    }

    public List<GoodsTasteDetail> getBaseGivedList() {
        return baseGivedList;
    }

    public List<GoodsTasteDetail> getPkgGivedList() {
        return pkgGivedList;
    }

    public List<GoodsTasteDetail> getMidGivedList() {
        return midGivedList;
    }

    public Double getBaseSpecifNum() {
        return baseSpecifNum;
    }

    public Double getPkgSpecifNum() {
        return pkgSpecifNum;
    }

    public Double getMidSpecifNum() {
        return midSpecifNum;
    }

    public Double getBaseGivedSpecifNum() {
        return baseGivedSpecifNum;
    }

    public Double getPkgGivedSpecifNum() {
        return pkgGivedSpecifNum;
    }

    public Double getMidGivedSpecifNum() {
        return midGivedSpecifNum;
    }

    /**
     * Base quantity per child from the last sale taste submit; gift rows count it as takeup, and
     * givedTasteStockNumMap plays the same role for sale rows.
     */
    private Map<Long, Double> tasteStockNumMap = new HashMap<>();
    private Map<Long, Double> givedTasteStockNumMap = new HashMap<>();

    private String priceType;

    /**
     * 是否已录入口味明细
     */
    private boolean hasTasteDetails() {
        // True when any of the six taste lists, sale or gift, has an entry.
        return (baseGivedList != null && !baseGivedList.isEmpty())
                || (midGivedList != null && !midGivedList.isEmpty())
                || (pkgGivedList != null && !pkgGivedList.isEmpty())
                || (baseList != null && !baseList.isEmpty())
                || (midList != null && !midList.isEmpty())
                || (pkgList != null && !pkgList.isEmpty());
    }

    //生成子规格
    private void produceSplitSpecif() {
        // Rebuilds the split rows from all six lists, tagging each with a size code: gift base 3,
        // middle 4, package 5; sale base 0, middle 1, package 2. Submit sorts by this code.
        specifGoodsList = new ArrayList<>();

        if (baseGivedList != null && baseGivedList.size() > 0) {
            setQuantilyForSpecifObj(baseGivedList, 3, true);// 赠送小组为3
        }
        if (midGivedList != null && midGivedList.size() > 0) {
            setQuantilyForSpecifObj(midGivedList, 4, true);// 赠送中组为4
        }
        if (pkgGivedList != null && pkgGivedList.size() > 0) {
            setQuantilyForSpecifObj(pkgGivedList, 5, true);// 赠送大组为5
        }
        if (baseList != null && baseList.size() > 0) {
            setQuantilyForSpecifObj(baseList, 0, false);//基本单位组为0
        }
        if (midList != null && midList.size() > 0) {
            setQuantilyForSpecifObj(midList, 1, false);//中组为1
        }
        if (pkgList != null && pkgList.size() > 0) {
            setQuantilyForSpecifObj(pkgList, 2, false);//大组为2
        }

        Log.e("GoodsExList="+specifGoodsList.size());

    }

    private Gson gson = new Gson();

    /**
     * Adds rows only for split goods. Each taste with a positive quantity whose id matches a child
     * is copied through a Gson round trip into a new GoodsEx, so edits land on the copy rather
     * than on the child Goods. Sale rows carry the preorder ids; gift rows do not.
     */
    private void setQuantilyForSpecifObj(final List<GoodsTasteDetail> dataList,
                                         int size, boolean isGived) {

        boolean mustAdd = false;
        if (mustSplitSpecif) {
            mustAdd = true;
        }
        if (mustAdd) {
            for (GoodsTasteDetail taste : dataList) {
                if (taste.getNum() > 0) {
                    for (int i = 0; i < specifGoods.getGoods().size(); i++) {
                        if (taste.getId().equals(specifGoods.getGoods().get(i).getId())) {
                            // The matching child is serialised and parsed back as GoodsEx, then
                            // given the taste's id, name, barcode and quantity.
                            String goods = gson.toJson(specifGoods.getGoods().get(i));
                            GoodsEx goodsEx = gson.fromJson(goods,
                                    GoodsEx.class);
                            goodsEx.setId(taste.getId());
                            goodsEx.setName(taste.getName());
                            goodsEx.setBaseBarcode(taste.getBarcode());
                            goodsEx.setQuanlity(taste.getNum());
                            goodsEx.setSize(size);
                            if (preOrderStock != null && !isGived) {
                                goodsEx.setPreOrderBillId(preOrderStock
                                        .getPreOrderBillId());
                                goodsEx.setPreOrderBillNo(preOrderStock
                                        .getPreOrderBillNo());
                                goodsEx.setPreOrderBillDetailId(preOrderStock
                                        .getPreOrderBillDetailId());
                            }
                            goodsEx.setSpecifyDateOpt(taste.getSpecifyDateOpt());
                            goodsEx.setAcceptAdjust(taste.getAcceptAdjust());
                            goodsEx.setSpecifyDateValue(taste.getSpecifyDateValue());
                            goodsEx.setGuidePrice(taste.getGuidePrice());
                            specifGoodsList.add(goodsEx);
                        }
                    }
                }
            }
        }
    }

    //产生口味数据
    private List<GoodsTasteDetail> createTasteDetails(BaseSparseArray numSparseArray,List<Goods> goodses,int size){
        // Builds one detail per child with a nonzero quantity, skipping unknown ids. size 0, 1 and
        // 2 pick the base, middle or package guide price, and other sizes set none. Specify-date
        // tags from the child's row are copied when present.
        List<GoodsTasteDetail> list = new ArrayList<>();
        GoodsTasteDetail goodsTaste = null;
        for (int i = 0; i < numSparseArray.size(); i++) {
            Double numRest = (Double) numSparseArray.valueAt(i);//口味数量
            // Quantities of exactly 0 are dropped, so clearing a field removes that child from the
            // list.
            if (numRest != 0) {
                Long id = (Long) numSparseArray.keyAt(i);
                Goods subSpecif = getGood(id, goodses);
                if (subSpecif != null) {
                    goodsTaste = new GoodsTasteDetail();
                    goodsTaste.setId(id);
                    goodsTaste.setNum(numRest);
                    goodsTaste.setOrigNum(numRest);
                    goodsTaste.setName(subSpecif.getName());
                    goodsTaste.setTaste(subSpecif.getSpecifications1());
                    goodsTaste.setBarcode(subSpecif.getBaseBarcode());
                    if (size == 0) {
                        goodsTaste.setGuidePrice(subSpecif.getBaseGuidePrice());
                    } else if (size == 1) {
                        goodsTaste.setGuidePrice(subSpecif.getMidGuidePrice());
                    } else if (size == 2) {
                        goodsTaste.setGuidePrice(subSpecif.getPkgGuidePrice());
                    }
                    if(tasteViewMap!=null){
                        View childView = tasteViewMap.get(id.toString());
                        if(childView!=null){
                            TextView tvSpecifyDate = (TextView) childView.findViewById(R.id.tv_specify_date);
                            String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue)==null?null:(String)tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
                            String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt)==null?null:(String)tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
                            Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust)==null? null:(Integer)tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);
                            goodsTaste.setAcceptAdjust(acceptAdjust);
                            goodsTaste.setSpecifyDateValue(specifyDateValue);
                            goodsTaste.setSpecifyDateOpt(specifyDateOpt);
                        }
                    }
                    list.add(goodsTaste);
                }
            }
        }
        return list;
    }

    //获取子规格
    private Goods getGood(Long id, List<Goods> goodses) {
        // Linear search by id; null when no child matches.
        Goods good = null;
        for (Goods temp : goodses) {
            if (temp.getId().equals(id)) {
                good = temp;
                break;
            }
        }
        return good;
    }

    /**
     * Turns the watcher's three arrays into the gift or sale taste lists, replacing that group's
     * previous lists.
     */
    private void createTasteDetails(boolean isGived,TasteWatcher watcher,List<Goods> goodses) {

        BaseSparseArray pkgUnitNums = watcher.getPkgUnitNums();// 大组口味
        BaseSparseArray midUnitNums = watcher.getMidUnitNums();// 中组口味
        BaseSparseArray baseUnitNums = watcher.getBaseUnitNums();// 小组口味

        if (isGived) {
            baseGivedList = createTasteDetails(baseUnitNums,goodses,0);
            midGivedList = createTasteDetails(midUnitNums,goodses,1);
            pkgGivedList = createTasteDetails(pkgUnitNums,goodses,2);
        } else {
            baseList = createTasteDetails(baseUnitNums,goodses,0);
            midList = createTasteDetails(midUnitNums,goodses,1);
            pkgList = createTasteDetails(pkgUnitNums,goodses,2);
        }
    }

    /**
     * 口味合计大于0时，清空对应单位的数量输入框
     */
    private void clearUnitNum(boolean isGived, TasteWatcher watcher) {
        // Empties a main quantity field when the taste total for that unit is positive, before
        // setUnitNumViewValue writes the total into it.
        if (isGived) {
            if (watcher.getBaseTotal() > 0) {
                etGivedNum.setText(null);
            }
            if (watcher.getPkgTotal() > 0) {
                etGivedNum2.setText(null);
            }
            if (watcher.getMidTotal() > 0) {
                etMidgivedNum.setText(null);
            }
        } else {
            if (watcher.getBaseTotal() > 0) {
                etMinNum.setText(null);
            }
            if (watcher.getPkgTotal() > 0) {
                etMaxNum.setText(null);
            }
            if (watcher.getMidTotal() > 0) {
                etMidNum.setText(null);
            }
        }
    }

    /**
     * 往规格框中加入各子规格的输入行
     * @param llSpecif
     * @param watcher
     * @param goodses
     * @param isGived
     * @param viewMap
     */
    private void loadSpecifItems(LinearLayout llSpecif, TasteWatcher watcher, List<Goods> goodses, boolean isGived, Map<String, View> viewMap) {
        // Gift rows show a gift hint in their fields; sale rows show none.
        String giveHint = isGived ? "赠送数" : "";
        int position = 0;
        for (Goods subSpecif : goodses) {
            View rowView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_salebill_specif_item, null);
            rowView.setTag(R.id.GOOD, subSpecif);
            viewMap.put(subSpecif.getId().toString(), rowView);
            TextView tvSpecifName = (TextView) rowView
                    .findViewById(R.id.tv_specification);
            TextView tvPkgUnit = (TextView) rowView.findViewById(R.id.tv_pkgUnit);
            EditText etPkgNum = (EditText) rowView
                    .findViewById(R.id.et_pkgNum);
            TextView tvMidUnit = (TextView) rowView.findViewById(R.id.tv_mid_unit);
            EditText etMidNum = (EditText) rowView.findViewById(R.id.et_midNum);
            TextView tvMinUnit = (TextView) rowView.findViewById(R.id.tv_min_unit);
            EditText etMinNum = (EditText) rowView.findViewById(R.id.et_minNum);

            tvSpecifName.setText(subSpecif.getSpecifications1());


            Long goodsId = subSpecif.getId();
            String pkgUnitName = subSpecif.getPkgUnitName();
            String midUnitName = subSpecif.getMidUnitName();
            String baseUnitName = subSpecif.getBaseUnitName();
            if (StringUtils.isNotEmpty(pkgUnitName)) {
                etPkgNum.setVisibility(View.VISIBLE);
                etPkgNum.setHint(giveHint);
                etPkgNum.setTag(goodsId);
                // Cache ids: position 0 gives 1, 2, 3 and position 2 gives 7, 8, 9, so each unit
                // field of each row gets a unique number used to restore cached values on reopen.
                etPkgNum.setTag(R.id.TASTE_VIEWID, 3 * position + 1);
                tvPkgUnit.setVisibility(View.VISIBLE);
                tvPkgUnit.setText(pkgUnitName);
                watcher.setPkgUnit(pkgUnitName);
                watcher.addView(etPkgNum);
                etPkgNum.addTextChangedListener(watcher);
                setUnitNumFocus(etPkgNum);
            }
            if (StringUtils.isNotEmpty(midUnitName)) {
                etMidNum.setVisibility(View.VISIBLE);
                etMidNum.setHint(giveHint);
                etMidNum.setTag(goodsId);
                etMidNum.setTag(R.id.TASTE_VIEWID, 3 * position + 2);
                tvMidUnit.setVisibility(View.VISIBLE);
                tvMidUnit.setText(midUnitName);
                watcher.setMidUnit(midUnitName);
                watcher.addView(etMidNum);
                etMidNum.addTextChangedListener(watcher);
                setUnitNumFocus(etMidNum);
            }
            if (StringUtils.isNotEmpty(baseUnitName)) {
                etMinNum.setVisibility(View.VISIBLE);
                etMinNum.setHint(giveHint);
                etMinNum.setTag(goodsId);
                etMinNum.setTag(R.id.TASTE_VIEWID, 3 * position + 3);
                tvMinUnit.setVisibility(View.VISIBLE);
                tvMinUnit.setText(baseUnitName);
                watcher.setBaseUnit(baseUnitName);
                watcher.addView(etMinNum);
                etMinNum.addTextChangedListener(watcher);
                setUnitNumFocus(etMinNum);
            }

            LinearLayout llSpecStock = (LinearLayout)rowView.findViewById(R.id.ll_stock);
            TextView tvSpecStockText = (TextView)rowView.findViewById(R.id.tv_stock_text);
            LinearLayout llSpecRealStock = (LinearLayout)rowView.findViewById(R.id.ll_real_stock);
            TextView tvSpecRealStockText = (TextView)rowView.findViewById(R.id.tv_real_stock_text);

            // Each row gets its own specify-date binding, whose tags are read on taste submit and
            // line submit.
            createSpecifyProductDateDialog(rowView, subSpecif);

            setTasteStockName(llSpecStock,
                    llSpecRealStock,
                    tvSpecStockText,
                    tvSpecRealStockText,
                    goodsId);
            llSpecif.addView(rowView);
            position++;
        }
        // Shows the initial total, which is empty for fresh rows.
        watcher.countTotal();
    }

    // 商品的指定日期，初始化处理
    private void createSpecifyProductDateDialog(View spectView, Goods subSpecif) {

        // The helper stores the chosen option, value and accept-adjust flag as tags on the view's
        // date field; the callback does nothing here.
        SpecifProductDateDialogHelper specifyDateDialogHelper = new SpecifProductDateDialogHelper();
        specifyDateDialogHelper.createSpecifProductDateDailog(
                billType,
                warehouseId,
                (BaseActivity) context,
                subSpecif.getSpecifyDateOpt(),
                subSpecif.getSpecifyDateValue(),
                subSpecif.getAcceptAdjust(),
                subSpecif.getId(),
                spectView,
                new OnIViewClickCallBackListener() {
                    @Override
                    public void onIViewClick(int viewId, Object... t) {

                    }
                });
    }

    private void setTasteStockName(LinearLayout llStock, LinearLayout llRealStock, TextView tvStockText, TextView tvRealStockText, Long subGoodsId) {

        // Rows hide stock only when the child is not counted and the warehouse is not cloud;
        // reserve-stock bills show both rows, others actual only.
        String stockStrText = context.getString(R.string.msg_warehouse_store_reverse);
        String strRealText = context.getString(R.string.msg_warehouse_store_num);
        tvStockText.setText(stockStrText);
        tvRealStockText.setText(strRealText);

        boolean isCalStock = SaleBillService.getInstance().isCountStock(subGoodsId);
        boolean isCloudWarehouse = SaleBillService.getInstance().isCloudWarehouse(Utils.parseLong(warehouseId));
        if (!isCalStock && !isCloudWarehouse) {
            llStock.setVisibility(View.GONE);
            llRealStock.setVisibility(View.GONE);
        } else {
            if (SaleBillService.isReserveStock(billType)) {
                llStock.setVisibility(View.VISIBLE);
                llRealStock.setVisibility(View.VISIBLE);
            } else {
                llStock.setVisibility(View.GONE);
                llRealStock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 按生产日期扣除占用后设置子规格的库存显示
     * @param stockView
     * @param subGoods
     * @param quantity
     * @param stockQuantity
     */
    private void setTasteStockNum(View stockView, Goods subGoods,  double quantity, double stockQuantity) {

        //生产日期赋值
        String productDate = getProductDate();
        // The entered date is converted to display form for the takeup query; an empty date stays
        // empty.
        if(!TextUtils.isEmpty(productDate)){
            Date mDate = Utils.parseDateFormat(productDate,"yyyyMMdd");
            productDate = Utils.parseDate(mDate,"yyyy-MM-dd");
        }
        // Takeup is the draft takeup for the date plus the other group's quantity from the last
        // taste submit. quantity receives available stock and stockQuantity actual stock. Example:
        // available 20, draft takeup 5 and sale group 3 for a gift row give 12, stored as the
        // row's STOCK_QUANTITY.
        double takeupNum = SaleBillService
                .getInstance()
                .getTakeupStockByAuditDraftUnApproveWithPD(
                        false,
                        subGoods,
                        Long.parseLong(warehouseId),
                        false,
                        billType,productDate);
        double givedTakeup = 0d;
        if (isGivedGood) {
            if (tasteStockNumMap.get(subGoods.getId()) != null) {
                givedTakeup = tasteStockNumMap.get(subGoods.getId());
            }
        } else {
            if (givedTasteStockNumMap.get(subGoods.getId()) != null) {
                givedTakeup = givedTasteStockNumMap.get(subGoods.getId());
            }
        }
        takeupNum = Utils.addTwoDouble(takeupNum, givedTakeup);
        double availableQuantity = Utils.subtract(quantity, takeupNum);
        String strStock = Utils.parseQuantityWithUnit(availableQuantity,
                subGoods.getUnitFactor(), subGoods.getMidUnitFactor(),
                subGoods.getBaseUnitName(), subGoods.getPkgUnitName(),
                subGoods.getMidUnitName());
        String strAvalableStock = Utils.parseQuantityWithUnit(
                Utils.subtract(stockQuantity, takeupNum),
                subGoods.getUnitFactor(), subGoods.getMidUnitFactor(),
                subGoods.getBaseUnitName(), subGoods.getPkgUnitName(),
                subGoods.getMidUnitName());

        TextView tvStockNum = (TextView) stockView
                .findViewById(R.id.tv_stock_num);
        TextView tvRealStockNum = (TextView) stockView
                .findViewById(R.id.tv_real_stock_num);
        tvStockNum.setText(strStock);
        stockView.setTag(R.id.STOCK_QUANTITY, availableQuantity);
        tvRealStockNum.setText(strAvalableStock);
        // Masking changes only the shown text; the tag keeps the number used by the checks.
        if (SaleBillService.getInstance().isHideStockNum(
                StringUtils.isNotEmpty(warehouseId) ? Long.valueOf(Long
                        .parseLong(warehouseId)) : null)) {
            tvStockNum.setText("***");
            tvRealStockNum.setText("***");
        }

    }

    /**
     * 打开口味框时，用缓存的数量回填输入框
     * @param watcher
     */
    private void loadUnitNumViews(TasteWatcher watcher) {
        // Restores each row field from the cache by matching TASTE_VIEWID and clears fields
        // without a cached copy, so cancelling the dialog discards unsubmitted edits on reopen.
        for (EditText et : watcher.getUnitNumViews()) {
            EditText newET = getCacheUnitNumViews(cacheUnitNumViews, et);
            if (newET != null) {
                et.setText(newET.getText().toString());
            } else {
                et.setText(null);
            }
        }
    }

    /**
     * Gift counterpart of loadUnitNumViews, reading the gift cache.
     */
    private void loadGivedUnitNumViews(TasteWatcher watcher) {
        for (EditText et : watcher.getUnitNumViews()) {
            EditText newET = getCacheUnitNumViews(cacheGivedUnitNumViews, et);
            if (newET != null) {
                et.setText(newET.getText().toString());
            } else {
                et.setText(null);
            }
        }
    }

    /**
     * 按TASTE_VIEWID查找缓存的输入框
     * @param list
     * @param target
     * @return
     */
    private EditText getCacheUnitNumViews(List<EditText> list, EditText target) {
        // Returns the first cached field whose TASTE_VIEWID equals the target's; null when either
        // lacks the id or none matches.
        EditText source = null;
        if (list.size() > 0) {
            for (EditText et : list) {
                if (target != null && target.getTag(R.id.TASTE_VIEWID) != null
                        && et != null
                        && et.getTag(R.id.TASTE_VIEWID) != null
                        && ((Integer) target.getTag(R.id.TASTE_VIEWID))
                        .equals((Integer) et.getTag(R.id.TASTE_VIEWID))) {
                    source = et;
                    break;
                }
            }
        }
        return source;
    }

    /**
     * Detached copies of the row fields taken at taste submit; they hold the values restored on
     * reopen.
     */
    private List<EditText> cacheUnitNumViews = new ArrayList<>();
    private List<EditText> cacheGivedUnitNumViews = new ArrayList<>();

    /**
     * 复制口味输入框的数据作为缓存
     * @param watcher
     */
    private void cacheGivedUnitNumViews(TasteWatcher watcher) {
        // Replaces the gift cache with copies of the current field values.
        cacheGivedUnitNumViews.clear();
        for (EditText et : watcher.getUnitNumViews()) {
            EditText cET = cloneEditText(et);
            cacheGivedUnitNumViews.add(cET);
        }
    }

    private void cacheUnitNumViews(TasteWatcher watcher) {

        cacheUnitNumViews.clear();
        for (EditText et : watcher.getUnitNumViews()) {
            EditText cET = cloneEditText(et);
            cacheUnitNumViews.add(cET);
        }

    }

    /**
     * A detached EditText used only as a value holder, carrying the text, the child id tag and
     * TASTE_VIEWID.
     */
    private EditText cloneEditText(EditText source) {
        EditText target = new EditText(context);
        target.setText(source.getText().toString());
        target.setTag(source.getTag());
        target.setTag(R.id.TASTE_VIEWID, source.getTag(R.id.TASTE_VIEWID));
        return target;
    }

    /**
     * 获得焦点时全选
     * @param et
     */
    private void setUnitNumFocus(EditText et) {
        et.setSelectAllOnFocus(true);
    }

    /**
     * Recomputes per-child base quantities for one group from its taste lists, clearing that
     * group's map first.
     */
    private void addTasteStock(boolean isGivedGood) {
        if (isGivedGood) {
            givedTasteStockNumMap.clear();
            getTasteBaseQuantity(baseGivedList,"B",isGivedGood);
            getTasteBaseQuantity(midGivedList,"M",isGivedGood);
            getTasteBaseQuantity(pkgGivedList,"P",isGivedGood);
        } else {
            tasteStockNumMap.clear();
            getTasteBaseQuantity(baseList,"B",isGivedGood);
            getTasteBaseQuantity(midList,"M",isGivedGood);
            getTasteBaseQuantity(pkgList,"P",isGivedGood);
        }
    }

    /**
     * Converts each taste quantity to base units with the child's own factors and adds it to the
     * child's entry, so a child with package and base entries ends up with their sum. Children
     * missing from the DAO are skipped.
     */
    private void getTasteBaseQuantity(List<GoodsTasteDetail> list,String unitId,boolean isGivedGood){
        if (list == null || list.isEmpty()) {
            return;
        }
        Map<Long, Double> targetMap;
        if(isGivedGood){
            targetMap = givedTasteStockNumMap;
        }else{
            targetMap = tasteStockNumMap;
        }
        for (GoodsTasteDetail taste : list) {
            long subGoodsId = taste.getId() == null ? 0 : taste.getId();
            double minNum = taste.getNum();
            Goods subGoods = goodsDao.load(subGoodsId);
            if (subGoods == null) {
                continue;
            }
            double baseQuantity = Utils.toBaseUnitQuantityByUnitId(
                    unitId, minNum, subGoods.getUnitFactor(),
                    subGoods.getMidUnitFactor());
            double existTasteNum = 0;
            if(targetMap.get(subGoodsId)!=null){
                existTasteNum = targetMap.get(subGoodsId);
            }
            baseQuantity = Utils.addTwoDouble(
                    baseQuantity, existTasteNum);
            targetMap.put(subGoodsId, baseQuantity);
        }
    }

    /**
     * 设置EditText值，对显示框数字进行格式化
     * @param isGived
     * @param watcher
     */
    private void setUnitNumViewValue(boolean isGived, TasteWatcher watcher) {
        // Writes the taste totals into the main fields, as empty text for zero, and stores them as
        // the specif totals.
        String pkgNum = watcher.getPkgTotal() > 0 ? Utils
                .formatQuantityByCutZero(watcher.getPkgTotal()) : "";
        String midNum = watcher.getMidTotal() > 0 ? Utils
                .formatQuantityByCutZero(watcher.getMidTotal()) : "";
        String minNum = watcher.getBaseTotal() > 0 ? Utils
                .formatQuantityByCutZero(watcher.getBaseTotal()) : "";

        if (isGived) {
            etGivedNum2.setText(pkgNum);
            pkgGivedSpecifNum = watcher.getPkgTotal();
        } else {
            etMaxNum.setText(pkgNum);
            pkgSpecifNum = watcher.getPkgTotal();
        }

        if (isGived) {
            etMidgivedNum.setText(midNum);
            midGivedSpecifNum = watcher.getMidTotal();
        } else {
            etMidNum.setText(midNum);
            midSpecifNum = watcher.getMidTotal();
        }

        if (isGived) {
            etGivedNum.setText(minNum);
            baseGivedSpecifNum = watcher.getBaseTotal();
        } else {
            etMinNum.setText(minNum);
            baseSpecifNum = watcher.getBaseTotal();
        }
    }

    /**
     * 输入口味数量时，对关联的输入框是否编辑进行判断
     * @param isGivedGood
     * @param watcher
     */
    private void setUnitNumViewFocus(boolean isGivedGood, TasteWatcher watcher) {
        // A positive taste total locks the main quantity fields of that group and colors its
        // picker; a zero total unlocks them and restores the picker color.
        if ((Double) (watcher.getPkgTotal() + watcher.getMidTotal() + watcher
                .getBaseTotal()) > 0) {
            if (isGivedGood) {
                tvSelectGivedSpec.setTextColor(ContextCompat.getColor(context,R.color.color_FF8C01));
                setEditTextReadOnly(etGivedNum2, true);
                setEditTextReadOnly(etMidgivedNum, true);
                setEditTextReadOnly(etGivedNum, true);
            } else {
                tvSelectSpec.setTextColor(ContextCompat.getColor(context,R.color.color_FF8C01));
                setEditTextReadOnly(etMaxNum, true);
                setEditTextReadOnly(etMidNum, true);
                setEditTextReadOnly(etMinNum, true);
            }
        } else {
            if (isGivedGood) {
                tvSelectGivedSpec.setTextColor(ContextCompat.getColor(context,R.color.blueStatus));
                setEditTextReadOnly(etGivedNum2, false);
                setEditTextReadOnly(etMidgivedNum, false);
                setEditTextReadOnly(etGivedNum, false);
            } else {
                tvSelectSpec.setTextColor(ContextCompat.getColor(context,R.color.blueStatus));
                setEditTextReadOnly(etMaxNum, false);
                setEditTextReadOnly(etMidNum, false);
                setEditTextReadOnly(etMinNum, false);
            }
        }
    }

    /**
     * 创建非赠品的口味选择框
     * @param goodsTastes
     * @param isCalGoodsTaste
     * @return
     */
    private AlertDialog createSpecifDialog(List<Goods> goodsTastes,boolean isCalGoodsTaste){
        // Builds a fresh row map for the sale dialog; called from initSpecif.
        tasteViewMap = new HashMap<>();
        return createSpecifDialog(goodsTastes,false,tasteViewMap,isCalGoodsTaste);
    }

    /**
     * Builds one taste dialog with its rows, total view and a single watcher shared by all rows.
     * Back and submit share one listener. The opener attached to the picker restores cached
     * values, reloads child stock and shows this same dialog each time; specProductDateMap is
     * reset for the new dialog.
     */
    private AlertDialog createSpecifDialog(List<Goods> goodsTastes,boolean isGivedGood,Map<String, View> viewMap,boolean isCalGoodsTaste){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.DialogFullscreen);
        View specDailogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_salebill_add_specif, null);
        LinearLayout llSpecif = (LinearLayout) specDailogView
                .findViewById(R.id.ll_specif);
        TextView tvSpecifTotal = (TextView) specDailogView
                .findViewById(R.id.tv_specif_total);
        TextView title = (TextView) specDailogView
                .findViewById(R.id.navbar_title_text);
        TextView goodstitle = (TextView) specDailogView
                .findViewById(R.id.tv_goodtitle);
        TextView back = (TextView) specDailogView
                .findViewById(R.id.navbar_back_btn);
        Button submit = (Button) specDailogView
                .findViewById(R.id.b_submit);

        ScrollView svContent = (ScrollView)specDailogView.findViewById(R.id.sv_content);

        setScrollOnTouch(svContent);

        title.setText("输入口味");
        goodstitle.setText(getGoods().getName());
        back.setVisibility(View.VISIBLE);

        /**
         * 重置
         */
        specProductDateMap.clear();

        final TasteWatcher watcher = new TasteWatcher();// 数目更改后，监听所有相关输入框
        watcher.setSpecifTotalView(tvSpecifTotal);

        builder.setView(specDailogView);
        final AlertDialog dialog = builder.create();
        submit.setOnClickListener(getSpecifDialogListner(dialog, watcher,
                goodsTastes, isGivedGood, viewMap,isCalGoodsTaste));
        back.setOnClickListener(getSpecifDialogListner(dialog, watcher,
                goodsTastes, isGivedGood, viewMap,isCalGoodsTaste));

        hideKeyBoardForSpecif(dialog, submit);

        loadSpecifItems(llSpecif, watcher, goodsTastes, isGivedGood, viewMap);// 将数据加入界面中去
        if (isGivedGood) {
            tvSelectGivedSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddGoodsDialog.this.isGivedGood = true;
                    loadGivedUnitNumViews(watcher);
                    getStockForTaste(givedTasteViewMap);
                    dialog.show();
                }
            });
        } else {
            tvSelectSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String productDate = etProductDate.getText().toString();
                    // Split goods with a date mode, a required date and per-taste stock need a
                    // date before the dialog opens.
                    if(goodsType == 1 && mustSplitSpecif &&
                            (hasAllBillProductDate ||
                            getProductDateStatus() == 1) &&
                            StringUtils.isEmpty(productDate) &&
                            BillService.getInstance().isSaleBillMustInputPD(
                                billType,
                                goods.getProductionDateState()
                            ) && SaleBillService.getInstance().isCountStockByTaste(goods.getId())){
                        Toast.makeText(AddGoodsDialog.this.context,AddGoodsDialog.this.context.getString(R.string.text_needto_setPD), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A typed date of six characters gets the prefix 20 and is written back,
                    // making eight. Lengths other than six or eight are rejected, as are dates
                    // that fail validation.
                    if (etProductDate.getVisibility() == View.VISIBLE && StringUtils.isNotEmpty(productDate) && !productDate.equals("无生产日期")) {
                        if (productDate.length() != 6 && productDate.length() != 8) {
                            Toast.makeText(context,R.string.msg_inputproductdate_error,Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if(productDate.length() == 6){
                                productDate = "20"+productDate;
                                etProductDate.setText(productDate);
                            }
                            boolean validInput = SaleBillService.getInstance().validateInputProductDate(productDate);
                            if(!validInput){
                                Toast.makeText(context,R.string.msg_inputproductdate_error,Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    AddGoodsDialog.this.isGivedGood = false;
                    loadUnitNumViews(watcher);
                    getStockForTaste(tasteViewMap);
                    dialog.show();
                }
            });
        }
        return dialog;
    }

    /**
     * 记录生产日期子规格对应的生产日期
     */
    private Map<Long,String> specProductDateMap = new HashMap<>();

    /**
     * Any touch on the scroll area closes the keyboard; returning false keeps scrolling working.
     */
    private void setScrollOnTouch(final ScrollView svContent) {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, context);
                return false;
            }
        });
    }

    /**
     * 弹框显示时收起键盘
     *
     * @param dialog
     */
    private void hideKeyBoardForSpecif(AlertDialog dialog, final Button button) {
        // Closes the keyboard each time the taste dialog appears.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KeyBoardUtils.closeKeybord(button, context);
            }
        });
    }

    /**
     * 口味框的返回与确定按钮：确定时校验库存并保存子规格口味信息
     * @param dialog
     * @param watcher
     * @param goodses
     * @param isGivedGood
     * @param viewMap
     * @param isCalGoodsTaste
     * @return
     */
    private View.OnClickListener getSpecifDialogListner(final AlertDialog dialog, final TasteWatcher watcher, final List<Goods> goodses, final boolean isGivedGood, final Map<String, View> viewMap, final boolean isCalGoodsTaste) {
        // Back closes without saving. Submit checks child stock when the dialog counts taste stock
        // or the warehouse is cloud. It then clears and locks the main fields, writes totals,
        // builds the taste lists, split rows and per-child base quantities, and caches the fields.
        // The lists must exist before produceSplitSpecif and addTasteStock read them.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.navbar_back_btn:
                        dialog.dismiss();
                        break;
                    case R.id.b_submit:
                        boolean onCloudPD = SaleBillService.getInstance().isCloudWarehouse(Utils.parseLong(warehouseId));
                        if ( (isCalGoodsTaste || onCloudPD)
                                && !checkTasteQuantityForSubmit(viewMap)) {
                            break;
                        }
                        clearUnitNum(isGivedGood,watcher);
                        setUnitNumViewFocus(isGivedGood,watcher);
                        setUnitNumViewValue(isGivedGood,watcher);
                        createTasteDetails(isGivedGood,watcher,goodses);
                        produceSplitSpecif();
                        addTasteStock(isGivedGood);

                        if (isGivedGood) {
                            cacheGivedUnitNumViews(watcher);
                        } else {
                            cacheUnitNumViews(watcher);
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };
    }

    /**
     * Used by getDefaultPrice unless the docType rule replaces it with pricestructure.
     */
    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    private String getPriceType() {
        return priceType;
    }

    /**
     * Callback run after default prices load, to apply the handling for the sale or reject state.
     */
    private static interface HandlePice {
        void onHandle();
    }
}
