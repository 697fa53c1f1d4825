/*
 * Lets the user edit one line of a sale, order or return bill: its price, quantity, unit, remark,
 * production date and specification. It also shows warehouse stock, pre-order balance and
 * guide-price discount for that line. Callers supply data through params(), dao() and callback(),
 * then call show(). show() fills the views from the SaleBillDetail and wires the unit spinner, the
 * date bar and an asynchronous stock request. Changing the unit starts an asynchronous price
 * lookup, and submit is blocked while that lookup runs. On submit, doModGood validates the input,
 * writes the edited values back into the same SaleBillDetail object the caller passed in, and
 * reports it through ModifyDetailCallback. Unit IDs are dispatched on their first letter: P reads
 * the Goods package-unit fields, M the mid-unit fields and B the base-unit fields.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.calnoren.common.base.BaseDialog;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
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
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.PriceCountWatcher;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the price field and the discount row can open the
 * price/discount editor. They are registered with this instance only when the line's price is
 * editable and the goods-discount option is on.
 */
public class ModifyBillGoodsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Remark presets offered by the remark picker. initViewForModDailog replaces this array with
     * BillService.getGoodRemark() before the picker can be opened. The entry "其它" is not stored as
     * a remark; it switches the row to free-text input instead.
     */
    private String[] items = {"特价", "打折", "陈列", "其它"};
	private TextView tvRemark;
	private EditText eTremark;
	private TextView tvUnifactorLable;
	/**
	 * stockNum and avalibleStockNum are set to Double.MAX_VALUE before each stock request, which
	 * marks them as not loaded. They are then overwritten with the server totals in
	 * updateStockViewForMod.
	 */
	private double stockNum;
    /**
     * The "left" values are the server totals minus the quantity already taken by other
     * unsubmitted bills, in base units. The quantity check and the shortage tips compare against
     * these values.
     */
    private double leftStockNum;
    private String leftStockNumStr;
    private double avalibleStockNum;
    private double leftAvalibleStockNum;
    private String leftAvalibleStockNumStr;
    private TextView tvAvailableStockNum;
    private TextView tvAvaliableStockText;
    private LinearLayout llStock;
    private TextView tvStockNum;
    private TextView tvStockText;
    private View llAvalibaleStock;
    private TextView tvStockTip;
    private TextView tvRealStockTip;
    /**
     * Base-unit stock of the production-date batch currently chosen. It is reset to 0 before a
     * stock request and set to leftStockNum once the response arrives. updateProductdateStock
     * narrows it to the matching batch's quantity, and the date bar widens it back to leftStockNum
     * when the date mode changes to 1 or 2.
     */
    private double stockNumForProductDate;
    private LinearLayout llProductdateStock;
    private TextView tvProductdateStockNum;
    private TextView tvProductdateStockText;
    private TextView tvProductdateStockTip;
	private String stockName;
    private ChooseGoodsDateBar bar_choose_good_date;
    private EditText etProductDate;
    private Spinner spinner;
    private ArrayAdapter<String> arrAdapter;
    private List<String> dataList;
    private EditText etDiaPrice;
    private EditText etSubAmount;
    private LinearLayout llSelPrice;
     private EditText etDiaNum;
    private Consumer mConsumer;
    /**
     * Unit currently chosen in the spinner. show() seeds it from the detail and the spinner
     * listener updates it. doModGood copies it into the detail only when isChangeUnit is set.
     */
    private String selectedCurrUnitId = null;
    private String selectedCurrUnitName = null;
    private Double selectedCurrUnitFactor = null;
    /**
     * True when getProductDateStatus returns 2, as set by doInitProductDate at the start of
     * show(). It switches stock display and stock validation to the per-batch figures instead of
     * the overall totals.
     */
    private boolean hasAllBillProductDate;
    private SaleBill saleBill;
    private Goods modifyGoods;
    private Long consumerId;
    private SaleBillDetail saleBillDetailTemp;
    private Long warehouseId;
    private int billType;
    private int intentType;

    private GoodsDao goodsDao;
    private SaleBillDetailDao saleBillDetailDao;
    private ConsumerDao consumerDao;
    private SaleBillDao saleBillDao;
    private TextView tvSpecialPriceMark;
    private LinearLayout view6;
    private View rootView;
    private PriceCountWatcher priceCountWatcher;
    /**
     * Re-runs the stock-shortage check whenever the quantity text changes. This applies only to
     * NORMAL and ORDER bills whose line is in SALE state. If no unit has been picked yet, it uses
     * the unit stored on the detail. It is attached by addQuantityWatcher, which runs only when
     * the network is available, and detached for REJECT lines.
     */
    private TextWatcher quantityWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                if (StringUtils.isNotEmpty(selectedCurrUnitId)){
                    handleUnitNumTextChanged(etDiaNum, selectedCurrUnitId, modifyGoods);
                }else{
                    handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp.getCurrUnitId(), modifyGoods);
                }
            }
        }
    };
    /**
     * Validates a typed production date once it reaches 8 characters, so partial yyyyMMdd input is
     * not rejected while the user is still typing. An invalid or future date shows a toast and
     * puts focus back on the date bar. A valid date is stored as the field's tag, which
     * handleUnitNumTextChanged reads. The value "19700101" is displayed as the "no production
     * date" label.
     */
    private TextWatcher productDateWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
             String productDate = etProductDate.getText().toString();
             if("无生产日期".equals(productDate)){
                 return;
             }
             if(productDate.length() < 8){
                 return;
             }
             boolean isRight = SaleBillService.getInstance().validateInputProductDate(productDate);
               if (!isRight) {
                   showToast(R.string.msg_inputproductdate_error);
                   bar_choose_good_date.setEditTextRequestFocus();
                   return;
               }
               boolean isAfterToday = SaleBillService.getInstance().validateInputProductIsAfterToday(productDate);
               if(isAfterToday){
                   showToast(R.string.msg_inputproductdate_error2);
                   bar_choose_good_date.setEditTextRequestFocus();
                   return;
               }
             etProductDate.setTag(productDate);
             if(productDate.equals("19700101")){
                 etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
             }
             // Batch stock is refreshed only when per-batch dates apply and the detail and goods
             // are known. Otherwise the overall stock figures stay in use.
             if(hasAllBillProductDate && saleBillDetailTemp != null && modifyGoods != null) {
                 updateProductdateStock(productDate, modifyGoods);
             }
        }

    };
    /**
     * Batch list parsed from the stock response; it stays null until that response arrives. When
     * batch dates apply, isOverStock treats a null or empty list as insufficient stock, so the
     * line cannot be saved while the list is missing.
     */
    private List<StockInfo> stockForProductDateMod = null;
    /**
     * The same list object as stockForProductDateMod, handed to the date bar so it can offer the
     * batches.
     */
    private List<StockInfo> dialogShowStockList = null;
    /**
     * Price per unit cached after each unit-change price lookup: Max for the P unit, Min for B,
     * Mid for M. The GetPrice fields are used for SALE lines and the GetRejectPrice fields for
     * return lines. doModGood writes the matching value as the original price when the unit
     * changed; a null value leaves the old original price in place.
     */
    private Double maxPriceByGetPrice;
    private Double minPriceByGetPrice;
    private Double midPriceByGetPrice;
    private Double maxPriceByGetRejectPrice;
    private Double minPriceByGetRejectPrice;
    private Double midPriceByGetRejectPrice;
    /**
     * Remaining pre-order quantity in base units, as computed by getLeftQuantityForPreOrder.
     * validateMod rejects a pre-order line whose base quantity exceeds it.
     */
    private Double mLeftPreOrderQuantity = 0d;
    private TextView tvPreOrderStockNumText;
    /**
     * Good state used when choosing the price document type and when deciding whether to subtract
     * the quantity taken by other bills. It starts as SALE and is replaced by the detail's state
     * in initStockForMod.
     */
    private int goodState = SaleBillDetail.GoodState.SALE.getValue();
    private OrderGoods preOrderStock;
    /**
     * Set after the user picks a different unit. Only then does doModGood rewrite the detail's
     * unit ID, factor, name and original price.
     */
    private boolean isChangeUnit = false;
    /**
     * Set while a unit-change price lookup is in flight and cleared in its handler. The submit
     * button refuses to save while it is set, so a late response cannot overwrite the price after
     * saving.
     */
    private boolean isLoadingUnitPrice = false;
    private LinearLayout discountShowLayout;
    private TextView guidePriceTxt;
    private TextView discountTxt;
    /**
     * Guide price of the selected unit. Discount rate = price / guide price, displayed multiplied
     * by 10. For example, price 8 with guide 10 gives rate 0.8, shown as 8.
     */
    private Double currentGuidePrice;
    private Double priceDiscountRate;
    private ModGoodForBillHelper helper;

    /**
     * Must run before setContentView, because Android requires window features to be requested
     * before content is added. That is why the constructor calls it ahead of initViews. The zero
     * dim amount keeps the dim flag without darkening the screen behind.
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setDimAmount(0f);
        getWindow().setWindowAnimations(R.style.dialog_anim_from_right);

        //设置该属性在弹出对话框的时候让软键盘不备遮挡
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * The full-screen size is applied here, once the window is attached, so the dialog covers the
     * whole screen rather than the theme's default size.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * The order is fixed. The theme must precede content, activity must be set before initViews
     * attaches it to the date bar, and initListener needs the views that initViews looks up.
     */
    public ModifyBillGoodsDialog(@NonNull BaseActivity activity) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;

        setDialogTheme();

        initViews();

        initListener();
    }

    private void initViews() {
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.dialog_modify_bill_goods);

        rootView = findViewById(R.id.root_view);

        bar_choose_good_date = findViewById(R.id.bar_choose_good_date);
        bar_choose_good_date.attachActivity(activity);
        etProductDate = (EditText) findViewById(R.id.et_productdate);
        spinner = (Spinner) findViewById(R.id.spinner);
        dataList = new ArrayList<>();
        arrAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, dataList);
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrAdapter);
        etDiaPrice = (EditText) findViewById(R.id.et_dia_price);
        llSelPrice = (LinearLayout) findViewById(R.id.ll_selprice);
        etDiaNum = (EditText) findViewById(R.id.et_dia_num);
        // Applies the app's allowed quantity range to the quantity field before any watcher is
        // attached.
        ViewUtils.setQuantityRange(etDiaNum);
        etSubAmount = (EditText) findViewById(R.id.et_subAmount);

        tvRemark = (TextView) findViewById(R.id.tv_remark);
        eTremark = (EditText) findViewById(R.id.et_remark);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(128);
        eTremark.setFilters(filters);//限制备注输入框最多128字符

        tvUnifactorLable = (TextView) findViewById(R.id.tv_unifactorLable);

        llAvalibaleStock = (LinearLayout) findViewById(R.id.ll_view4);
        llStock = (LinearLayout) findViewById(R.id.ll_real_stock);
        tvAvailableStockNum = (TextView) findViewById(R.id.tv_stock_num);
        tvAvaliableStockText = (TextView) findViewById(R.id.tv_stock_num_text);

        tvStockTip = (TextView) findViewById(R.id.tv_stock_tip);
        tvRealStockTip = (TextView) findViewById(R.id.tv_real_stock_tip);

        tvStockNum = (TextView) findViewById(R.id.tv_real_stock_num);
        tvStockText = (TextView) findViewById(R.id.tv_real_stock_text);
        tvSpecialPriceMark = (TextView) findViewById(R.id.special_price_txt);

        llProductdateStock = (LinearLayout) findViewById(R.id.ll_productdate_stock);

        tvProductdateStockNum = (TextView) findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) findViewById(R.id.tv_productdate_stock_text);
        tvProductdateStockTip = (TextView) findViewById(R.id.tv_productdate_stock_tip);

        view6 = (LinearLayout) findViewById(R.id.ll_v6);

        tvPreOrderStockNumText = (TextView)findViewById(R.id.tv_preorderstock_num);
        discountShowLayout = (LinearLayout) findViewById(R.id.discount_show_layout);
        guidePriceTxt = (TextView)findViewById(R.id.guide_price_txt);
        discountTxt = (TextView)findViewById(R.id.discount_txt);
        // Initial visibility only; initViewForModDailog hides the row again when no positive guide
        // price is known.
        if(AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()){
            discountShowLayout.setVisibility(View.VISIBLE);
        }else{
            discountShowLayout.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        BillService.addOnFocusListener_FormatPD(etProductDate);
        // A single PriceCountWatcher is attached to the price, quantity and subtotal fields, so an
        // edit in any of the three reaches the same object. It also receives the discount view
        // and, later, the guide price.
        priceCountWatcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
        priceCountWatcher.setDiscountTxt(discountTxt);
        etDiaPrice.addTextChangedListener(priceCountWatcher);
        etDiaNum.addTextChangedListener(priceCountWatcher);
        etSubAmount.addTextChangedListener(priceCountWatcher);

        tvRemark.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Builds the preset remark picker each time it is clicked, so it uses whatever
                // items holds at that moment.
                AlertDialog.Builder alerBuilder = new AlertDialog.Builder(getContext()).setTitle(R.string.text_select)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String remark = items[which];
                                // Choosing "其它" hides the label, clears the text field and focuses
                                // it for free input. Any other choice is shown on the label and
                                // copied into the text field, which is the value doModGood saves.
                                if("其它".equals(remark)) {
                                    v.setVisibility(View.GONE);
                                    eTremark.setText("");
                                    eTremark.setVisibility(View.VISIBLE);
                                    eTremark.requestFocus();
                                } else {
                                    ((TextView) v).setText(remark);
                                    eTremark.setText(remark);
                                }
                            }
                        }).setNegativeButton(R.string.text_cancel, null);
                alerBuilder.show();
            }
        });

        // Tapping the bottom area hides the soft keyboard. Returning false lets the touch continue
        // to the views underneath.
        findViewById(R.id.rl_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    /**
     * Must be called before show(). show() and the methods it calls dereference
     * saleBillDetailTemp, modifyGoods, helper and saleBill without null checks. The detail passed
     * in is the object that doModGood modifies on save.
     */
    public ModifyBillGoodsDialog params(Long consumerId, Long warehouseId, String stockName, SaleBill saleBill,
                                        SaleBillDetail saleBillDetailTemp, Goods modifyGoods, OrderGoods preOrderStock, int billType, int intentType, ModGoodForBillHelper helper) {

        this.consumerId = consumerId;
        this.saleBill = saleBill;
        this.stockName = stockName;
        this.saleBillDetailTemp = saleBillDetailTemp;
        this.modifyGoods = modifyGoods;
        this.preOrderStock = preOrderStock;
        this.billType = billType;
        this.intentType = intentType;
        this.warehouseId = warehouseId;
        this.helper = helper;
        return this;
    }

    /**
     * consumerDao is read by getPrice, saleBillDao by getPriceType, and goodsDao and
     * saleBillDetailDao by the pre-order balance calculation. Set them before show() on any path
     * that reaches those methods.
     */
    public ModifyBillGoodsDialog dao(GoodsDao goodsDao, SaleBillDetailDao saleBillDetailDao, ConsumerDao consumerDao, SaleBillDao saleBillDao) {
        this.goodsDao = goodsDao;
        this.saleBillDetailDao = saleBillDetailDao;
        this.consumerDao = consumerDao;
        this.saleBillDao = saleBillDao;
        return this;
    }

    /**
     * Registered only on the price field and the discount row. The company discount setting is
     * checked again here because the listener can stay attached after the setting changes. The
     * guide price is taken from the guide-price text inside showPriceAndDiscountDialog, which is
     * why null is passed here.
     */
    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if(clickId == R.id.discount_show_layout || clickId == R.id.et_dia_price) {
            if(!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()){
                return;
            }
            String unitId = selectedCurrUnitId;
            String priceStr = etDiaPrice.getText().toString();
            Double price = StringUtils.isNotEmpty(priceStr) ? Utils.parseDouble(priceStr) : null;
            showPriceAndDiscountDialog(null, price, unitId, selectedCurrUnitName, saleBillDetailTemp.getGoodsName());
        }
    }

    private void showPriceAndDiscountDialog(Double guidePrice, Double price, String currUnitId, String currUnitName, String goodsName) {
        String guidePriceStr = guidePriceTxt.getText().toString();
        // The displayed guide-price text takes precedence over the guidePrice argument; the
        // argument is used only when that text is empty.
        Double finalGuidePrice = StringUtils.isNotEmpty(guidePriceStr) ? Utils.parseDouble(guidePriceStr) : guidePrice;
        // Return mode applies to REJECTED and REJECTED_ORDER bills and to goods flagged as back.
        // It is passed to the price/discount dialog.
        boolean isReturn = billType == Constants.BillType.REJECTED.getValue() || billType ==  Constants.BillType.REJECTED_ORDER.getValue() || modifyGoods.isBack();
        PriceAndDiscountDialog priceAndDiscountDialog = new PriceAndDiscountDialog(activity, finalGuidePrice, price, currUnitId, currUnitName, goodsName, isReturn);
        priceAndDiscountDialog.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
            @Override
            public void onPriceAndDiscountCallback(Double price, Double discountRate, String currentUnitId) {
                // The callback updates only the values it returns. A null price keeps the current
                // field text, and a null rate keeps the previous discount.
                if(price != null){
                    ViewUtils.showEditTextWithFormat(etDiaPrice, price);
                }
                if(discountRate != null){
                    priceDiscountRate = discountRate;
                    ViewUtils.showEditTextWithFormat(discountTxt, priceDiscountRate * 10);
                }
            }
        });
        priceAndDiscountDialog.show();
    }

    /**
     * The owner is notified after the dialog has actually been dismissed. cancel() in doModGood
     * and in the navbar handlers ends up here through the standard Dialog cancel-then-dismiss
     * path.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (modifyDetailCallback != null) {
            modifyDetailCallback.onDismiss();
        }
    }

    /**
     * Order matters here. initViewForModDailog fills the fields; the unit name goes into helper
     * before the specification dialog is built; doInitProductDate sets hasAllBillProductDate
     * before setProductDate and initStockForMod read it; and the pre-order setup may overwrite the
     * price that initViewForModDailog put in the field.
     */
    @Override
    public void show() {
        super.show();
        initViewForModDailog(saleBillDetailTemp, modifyGoods, preOrderStock, helper);
        String currUnitName = saleBillDetailTemp.getCurrUnitName();

        helper.setCurrUnitName(currUnitName);

        initSpecifForModDialog(saleBillDetailTemp, etDiaNum, helper);

        doInitProductDate(saleBillDetailTemp);

        setProductDate(saleBillDetailTemp);

        initStockForMod(saleBillDetailTemp);

        initModifyGoodsPreOrderStock(preOrderStock, modifyGoods, saleBillDetailTemp);

        updateModifyGoodsDialog();

        // For a running promotion the price is fetched from the promotion service and overwrites
        // the field when it arrives. The special-price mark stays visible for the life of the
        // dialog.
        if(isSpecialPriceDoing()){
            tvSpecialPriceMark.setVisibility(View.VISIBLE);
            getPromotionGoodsInfo();
        }

        // Rebuilds the unit list in the fixed order package, mid, base, skipping units without a
        // name. The spinner positions used below depend on this order.
        dataList.clear();

        if (StringUtils.isNotEmpty(modifyGoods.getPkgUnitName())) {
            dataList.add(modifyGoods.getPkgUnitName());
        }
        if (StringUtils.isNotEmpty(modifyGoods.getMidUnitName())) {
            dataList.add(modifyGoods.getMidUnitName());
        }
        if (StringUtils.isNotEmpty(modifyGoods.getBaseUnitName())) {
            dataList.add(modifyGoods.getBaseUnitName());
        }

        arrAdapter.notifyDataSetChanged();
        final int size = dataList.size();

        selectedCurrUnitId = saleBillDetailTemp.getCurrUnitId();
        selectedCurrUnitName = saleBillDetailTemp.getCurrUnitName();
        // The factor is 0 when the detail has no unit ID, 1 for a B unit, and otherwise the goods'
        // package or mid factor.
        selectedCurrUnitFactor = getSelectedUnitFactor(modifyGoods, selectedCurrUnitId);

        // Picks the spinner row for the detail's unit. With two rows the second row is either mid
        // or base, so both IDs map to index 1. For example, a package + base goods whose detail
        // uses the base unit selects row 1.
        if (StringUtils.isEmpty(selectedCurrUnitId)) {
            if (size > 0) {
                spinner.setSelection(0, true); // 默认单位
            }
        } else {
            if (size == 1) {
                spinner.setSelection(0, true); // 默认单位
            } else if (size == 2) {
                if(selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())){
                    spinner.setSelection(0, true);
                } else if(selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())){
                    spinner.setSelection(1, true);
                } else if(selectedCurrUnitId.equals(modifyGoods.getMidUnitId())){
                    spinner.setSelection(1, true);
                }
            } else if (size == 3) {
                if(selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())){
                    spinner.setSelection(0, true);
                } else if(selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())){
                    spinner.setSelection(2, true);
                } else if(selectedCurrUnitId.equals(modifyGoods.getMidUnitId())){
                    spinner.setSelection(1, true);
                }
            }
        }

        // The tag holds the previously applied unit ID. The listener compares against it to tell a
        // real unit change from a re-selection of the same unit.
        spinner.setTag(saleBillDetailTemp.getCurrUnitId());

        // Shows or hides the "select price" row depending on whether the line's price may be
        // changed.
        initSelPrice(modifyGoods);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                String item = (String) spinner.getItemAtPosition(arg2);

                // Maps the row back to a unit ID using the same order. With two rows, index 1 maps
                // to the base unit; with three rows, index 1 maps to mid and index 2 to base.
                if (size == 1) {
                    if (arg2 == 0) {
                        selectedCurrUnitId = modifyGoods.getBaseUnitId();
                        selectedCurrUnitName = modifyGoods.getBaseUnitName();
                    }
                }
                else if (size == 2) {
                    if (arg2 == 0) {
                        selectedCurrUnitId = modifyGoods.getPkgUnitId();
                        selectedCurrUnitName = modifyGoods.getPkgUnitName();
                    } else if (arg2 == 1) {
                        selectedCurrUnitId = modifyGoods.getBaseUnitId();
                        selectedCurrUnitName = modifyGoods.getBaseUnitName();
                    }
                }// 3 单位
                else if(size == 3){
                    if (arg2 == 0) {
                        selectedCurrUnitId = modifyGoods.getPkgUnitId();
                        selectedCurrUnitName = modifyGoods.getPkgUnitName();
                    } else if (arg2 == 1) {
                        selectedCurrUnitId = modifyGoods.getMidUnitId();
                        selectedCurrUnitName = modifyGoods.getMidUnitName();
                    } else if (arg2 == 2) {
                        selectedCurrUnitId = modifyGoods.getBaseUnitId();
                        selectedCurrUnitName = modifyGoods.getBaseUnitName();
                    }
                }

                selectedCurrUnitFactor = getSelectedUnitFactor(modifyGoods, selectedCurrUnitId);

                // Rebuilds the specification dialog because its unit-number views depend on the
                // chosen unit's name.
                helper.setCurrUnitName(getCurrUnitName(selectedCurrUnitId, modifyGoods));

                initSpecifForModDialog(saleBillDetailTemp, etDiaNum, helper);

                // A price lookup is started only when the unit differs from the tag.
                // isLoadingUnitPrice is raised first so that submit is blocked until the handler
                // clears it.
                boolean isUnitChanged = spinner.getTag() != null && !spinner.getTag().equals(selectedCurrUnitId);
                if (isUnitChanged) {
                    isLoadingUnitPrice = true;
                    // 获取所选单位价格
                    getPrice(modifyGoods, selectedCurrUnitId, selectedCurrUnitName, saleBillDetailTemp, preOrderStock);
                    isChangeUnit = true;
                }

                // The shortage check is re-run because the same quantity typed against a larger
                // unit means more base units.
                if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                    handleUnitNumTextChanged(etDiaNum, selectedCurrUnitId, modifyGoods);
                }

                // Recording the new unit last means a repeated selection of the same row does not
                // trigger another price lookup.
                spinner.setTag(selectedCurrUnitId);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Special prices apply only to ORDER and NORMAL bills.
     */
    private boolean isSpecialPriceBillType(){
        return (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue());
    }

    /**
     * 特价中
     */
    private boolean isSpecialPriceDoing(){
        // True only for a SALE line on such a bill whose detail is marked special-price. When
        // true, the price and subtotal fields are read-only, the minimum-price check is skipped,
        // and prices come from the promotion record.
        return isSpecialPriceBillType() && saleBillDetailTemp.isSpecialPrice() && saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue();
    }

    /**
     * First promotion record returned for this goods. It stays null until that asynchronous call
     * succeeds; until then, unit changes on a special-price line leave the price field unchanged.
     */
    private JSONObject specialPriceInfo = null;
    private void getPromotionGoodsInfo(){
        List<Long> goodsIdList = new ArrayList<>();
        goodsIdList.add(saleBillDetailTemp.getGoodsId());
        // Queries the promotion of this detail's SalePromotionDetail for this single goods ID. A
        // failure is only logged, so the field keeps the stored price.
        BillService.getInstance().getPromotionGoodsInfo(goodsIdList, saleBillDetailTemp.getSalePromotionDetail().getPromotionId(), new OnPresenterCallBackListener() {
            @Override
            public void onStateFail(int type, Object... newArgs) {
                Log.e("商品编辑 获取也加信息失败");
            }

            @Override
            public void onStateSuccess(int type, Object... newArgs) {
                JSONArray promotionGoodsList = (JSONArray) newArgs[0];
                if(promotionGoodsList != null && promotionGoodsList.length() > 0){
                    JSONObject promotionGoods = promotionGoodsList.optJSONObject(0);
                    if(promotionGoods != null){
                        specialPriceInfo = promotionGoods;
                        // Applies the promotion price for the unit selected at the moment the
                        // response arrives, not the unit selected when the request was sent.
                        updateSpecialPriceTxt(promotionGoods, selectedCurrUnitId);
                    }
                }
            }
        });
    }

    /**
     * Reads pkgPrice, midPrice or basePrice from the promotion JSON according to the unit's first
     * letter. Other prefixes leave the field as it is. A missing key makes optDouble return NaN,
     * which is passed on to the formatter.
     */
    private void updateSpecialPriceTxt(JSONObject specialPriceInfo, String selectedUnitId){
        if (selectedUnitId.startsWith("P")) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(specialPriceInfo.optDouble("pkgPrice")));
        } else if (selectedUnitId.startsWith("M")) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(specialPriceInfo.optDouble("midPrice")));
        } else if (selectedUnitId.startsWith("B")) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(specialPriceInfo.optDouble("basePrice")));
        }
    }

    /**
     * Commits the dialog's inputs. It first works out the production date string, then validates a
     * deep clone, and only after validation passes does it write into saleBillDetailTemp. It
     * returns true after notifying the callback and cancelling the dialog. On any validation
     * failure it returns false and the dialog stays open.
     */
    private boolean doModGood(SaleBillDetail saleBillDetailTemp, Goods modifyGoods, OrderGoods preOrderStock, ModGoodForBillHelper helper, boolean hasProductDate) {
        Log.i(getClass().getSimpleName(), "修改商品明细-确定->" + modifyGoods.getId() + "," + modifyGoods.getName() + ",source:" + modifyGoods.productionDateSource);
        String calName = "";
        String productDate = null;

        // A date is read from the input only when the bill is not an order in a cloud warehouse,
        // the goods require a date check, and the bill type's date status requires one. Otherwise
        // the detail's existing date is reused.
        if (!isOrderBillAndCloudWareHouse() && modifyGoods.isNeedCheckGoodsDate() && SaleBillService.getInstance().hasProductDateStatus(billType, modifyGoods.getProductionDateState())) {
            String date = Utils.getPD_literal2valueNoStrip(etProductDate.getText().toString());
            String dateformat = BillService.getPD_DATEFORMAT(date);
            // Validation runs when a date was typed or the strict all-bill date setting is on.
            // Otherwise the empty format is parsed as-is into yyyy-MM-dd without any checks.
            if (StringUtils.isNotEmpty(dateformat) || SaleBillService.isOpenAllBillStrictDate()) {
                boolean isRight = SaleBillService.getInstance().validateInputProductDate(dateformat);
                if (!isRight) {
                    Toast.makeText(getContext(), R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT)
                            .show();
                    bar_choose_good_date.setEditTextRequestFocus();
                    return false;
                }
                boolean isAfterToday = SaleBillService.getInstance().validateInputProductIsAfterToday(dateformat);
                if(isAfterToday){
                    Toast.makeText(getContext(), R.string.msg_inputproductdate_error2, Toast.LENGTH_SHORT).show();
                    bar_choose_good_date.setEditTextRequestFocus();
                    return false;
                }
                Date parseDateFormat = Utils.parseDateFormat(dateformat, "yyyyMMdd");
                productDate = Utils.parseDate(parseDateFormat, "yyyy-MM-dd");
            } else {
                Date parseDateFormat = Utils.parseDateFormat(dateformat, "yyyyMMdd");
                productDate = Utils.parseDate(parseDateFormat, "yyyy-MM-dd");
            }

        } else {
            // The stored date is kept only if the goods' date source still matches the source
            // recorded on the detail. Otherwise the date is cleared to an empty string.
            if (modifyGoods.productionDateSource == saleBillDetailTemp.productionDateSource) {
                productDate = saleBillDetailTemp.getProductionDate();
            } else {
                productDate = "";
            }
        }
		// Specification-date options are copied from the tags on tv_specify_date only for goods
		// without sub-goods, whose values are managed by the specification dialog instead. These
		// setters change the caller's detail even if validation then fails.
		boolean isHasSub = SaleBillService.getInstance().getSpecificationGoods(saleBillDetailTemp.getGoodsId()).isHasSub();
		if (!isHasSub) {
			TextView tvSpecifyDate = (TextView) findViewById(R.id.tv_specify_date);
			String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null? null: (String)tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);
			String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null? null: (String)tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);
			Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null?null:(Integer)tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);
			saleBillDetailTemp.setAcceptAdjust(acceptAdjust);
			saleBillDetailTemp.setSpecifyDateValue(specifyDateValue);
			saleBillDetailTemp.setSpecifyDateOpt(specifyDateOpt);
		}

        // Taste changes are applied to a clone first, so validateMod can check them without
        // touching the caller's detail. They are applied to the real detail only after validation
        // passes.
        SaleBillDetail saleBillDetailInDialog = saleBillDetailTemp.deepClone();
		// 口味明细处理
        helper.updateTasteDetails(saleBillDetailInDialog);
        if (saleBillDetailInDialog == null) {
            return false;
        }

        boolean isVali = validateMod(saleBillDetailInDialog,modifyGoods, hasProductDate);

        if (isVali) {
            helper.updateTasteDetails(saleBillDetailTemp);
            saleBillDetailTemp.productionDateSource = modifyGoods.productionDateSource;
            // Unit fields and the original price are rewritten only when the user actually changed
            // the unit. For example, switching to a P unit on a SALE line uses maxPriceByGetPrice
            // as the original price and the goods' package factor as the unit factor.
            if (isChangeUnit) { // 单位变更
                if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                    Double unitFactor = null;
                    String unitName = "";
                    if (selectedCurrUnitId.startsWith("P")) {
                        unitFactor = modifyGoods.getUnitFactor();
                        unitName = modifyGoods.getPkgUnitName();
                        if(saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()){
                            setOrigPrice_onMod(saleBillDetailTemp, maxPriceByGetPrice);
                        } else {
                            setOrigPrice_onMod(saleBillDetailTemp, maxPriceByGetRejectPrice);
                        }
                    } else if (selectedCurrUnitId.startsWith("B")) {
                        unitFactor = 1.0;
                        unitName = modifyGoods.getBaseUnitName();
                        if(saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()){
                            setOrigPrice_onMod(saleBillDetailTemp, minPriceByGetPrice);
                        } else {
                            setOrigPrice_onMod(saleBillDetailTemp, minPriceByGetRejectPrice);
                        }
                    } else if (selectedCurrUnitId.startsWith("M")) {
                        unitFactor = modifyGoods.getMidUnitFactor();
                        unitName = modifyGoods.getMidUnitName();
                        if(saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()){
                            setOrigPrice_onMod(saleBillDetailTemp, midPriceByGetPrice);
                        } else {
                            setOrigPrice_onMod(saleBillDetailTemp, midPriceByGetRejectPrice);
                        }
                    }
                    saleBillDetailTemp.setCurrUnitId(selectedCurrUnitId); // 更新 id
                    saleBillDetailTemp.setCurrUnitFactor(unitFactor); // 更新 factor
                    saleBillDetailTemp.setCurrUnitName(unitName); // 更新 name
                }
            }

            // These fields are written on every successful save. The price, quantity and subtotal
            // are parsed from the edit fields, so those fields must hold the values validateMod
            // just accepted.
            saleBillDetailTemp.setProductionDate(productDate);
            saleBillDetailTemp.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
            // For a special-price line the original price follows the real price, so the discount
            // computed below reflects no markdown.
            if(saleBillDetailTemp.isSpecialPrice()){
                saleBillDetailTemp.setOrigPrice(saleBillDetailTemp.getRealPrice());
            }
            saleBillDetailTemp.setGuidePrice(currentGuidePrice);
            saleBillDetailTemp.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
            // The unit name is taken from the spinner's visible text, which overrides the name set
            // in the unit-change block above.
            saleBillDetailTemp.setCurrUnitName((String) spinner.getSelectedItem());
            saleBillDetailTemp.setDiscount(CommonService.getDiscount(saleBillDetailTemp.getOrigPrice(), saleBillDetailTemp.getRealPrice()));
            saleBillDetailTemp.setRemark(eTremark.getText().toString());
            Double exGived = Utils.parseDouble(etSubAmount.getText().toString());
            saleBillDetailTemp.setSubAmount(exGived);
            if (modifyDetailCallback != null) {
                modifyDetailCallback.onModifyGoods(saleBillDetailTemp, modifyGoods, preOrderStock);
            }
            // The owner has already received the updated detail before cancel() triggers dismiss()
            // and onDismiss().
            cancel();
            // Builds a log line recording the unit, change flag, quantity, price, original price,
            // guide price, date, taste details and bill numbers of the saved line.
            calName = "修改->单位:"+selectedCurrUnitId+","+selectedCurrUnitName+",change:"+isChangeUnit+", 数量:"+saleBillDetailTemp.getQuantity()+", 价格:"+saleBillDetailTemp.getRealPrice() +",原价:"+saleBillDetailTemp.getOrigPrice() +",guide:"+currentGuidePrice +", 日期:" + productDate;
            List<GoodsTasteDetail> goodsTasteDetail = saleBillDetailTemp.getGoodsTasteDetail();
            if(goodsTasteDetail != null && !goodsTasteDetail.isEmpty()){
                StringBuilder sb = new StringBuilder();
                sb.append(" 口味:[");
                for(GoodsTasteDetail tasteDetail: goodsTasteDetail){
                    sb.append(tasteDetail.getName()).append(tasteDetail.getNum()).append(",");
                }
                sb.append("]");
                calName += sb.toString();
            }
            if (saleBill != null)
                calName += ", 单据:" + saleBill.getBillNo() + ","+saleBill.getOrderBillNo();

            Log.i("modify", calName);
            return true;
        }
        return false;
    }

    /**
     * A null price leaves the detail's original price unchanged. This happens when no lookup has
     * filled the cache for that unit and state.
     */
    private void setOrigPrice_onMod(SaleBillDetail saleBillDetailTemp, Double origPrice){
        if(origPrice != null && saleBillDetailTemp != null){
            saleBillDetailTemp.setOrigPrice(origPrice);
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns false. The order
     * is: empty price, empty or zero quantity, required taste details, stock for SALE lines, then
     * either the pre-order balance or the minimum price.
     */
    private boolean validateMod(SaleBillDetail saleBillDetailInDialog, Goods modifyGoods, boolean hasProductDate) {
        if (StringUtils.isEmpty(etDiaPrice.getText().toString())) {
            showToast(R.string.msg_salebill_dia_price);
            return false;
        }
        if (StringUtils.isEmpty(etDiaNum.getText().toString())) {
            showToast(R.string.msg_salebill_dia_num);
            return false;
        }
        // A quantity that parses to zero is rejected even though the empty-text check above has
        // passed.
        if (Utils.parseDouble(etDiaNum.getText().toString()) == 0) {
            showToast(R.string.msg_input_not_zero);
            return false;
        }
        Long goodsId = modifyGoods.getId();
        // Taste details are required both when the goods is a cloud taste goods for this bill type
        // and warehouse, and when its stock is counted by taste.
        boolean requiredAgainTaste = SaleBillService.getInstance().isTasteGoodOnCloud(billType, modifyGoods.getId(), warehouseId);
        if (requiredAgainTaste && !hasTasteDetails(saleBillDetailInDialog)) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isRequiredTaste = SaleBillService.getInstance().isCountStockByTaste(modifyGoods.getId());
        if(isRequiredTaste && !hasTasteDetails(saleBillDetailInDialog)){
            Toast.makeText(getContext(), getContext().getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Stock is enforced only for NORMAL and ORDER SALE lines. When the stock request could not
        // run, the toast asks for a network connection instead of reporting a shortage.
        if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && saleBillDetailInDialog.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
            if (isOverStock(goodsId, hasProductDate)) {
                if (!Utils.checkNetWork(getContext()))
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_nonet_modgood), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_overstock_modgood), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        Double quantity = 0d;
        // The pre-order check converts the typed quantity to base units before comparing it with
        // the remaining balance. For example, 2 packages with factor 12 gives 24, which is
        // rejected when only 20 remain. When no unit is selected the quantity stays 0, so this
        // check passes.
        if (saleBillDetailInDialog.isPreOrder() ) { // 预约提货
            if(StringUtils.isNotEmpty(etDiaNum.getText().toString())){
                Double inputQuantity = Utils.parseDouble(etDiaNum.getText().toString());
                String currentUnitId = selectedCurrUnitId;
                if (StringUtils.isNotEmpty(currentUnitId)) {
                    if (currentUnitId.startsWith("P")) {
                        quantity = inputQuantity.doubleValue() * modifyGoods.getUnitFactor();
                    } else if (currentUnitId.startsWith("B")) {
                        quantity = inputQuantity.doubleValue();
                    } else if (currentUnitId.startsWith("M")) {
                        quantity = inputQuantity.doubleValue() * modifyGoods.getMidUnitFactor();
                    }
                }
            }
            Double leftPreOrderQuantity = getLeftPreOrderQuantity();
            if(quantity.doubleValue() > leftPreOrderQuantity){
                Toast.makeText(getContext(), R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else { // 非预约提货，验证最低售价
           // The minimum-price check runs only for NORMAL and ORDER SALE lines that are not on a
           // running special price. Pre-order lines skip it entirely.
           if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && !isSpecialPriceDoing() && saleBillDetailInDialog.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
               boolean lowerThanCheapestPrice = isLowerThanCheapestPrice(modifyGoods, saleBillDetailInDialog);
               if(lowerThanCheapestPrice) {
                   Toast.makeText(getContext(), R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
                   return false;
               }
           }
        }
        return true;
    }

    /**
     * Returns true when the price is positive and below the selected unit's cheapest price. As a
     * side effect it resets the price field to that cheapest price, so the next submit passes. A
     * price of 0, or a unit without a cheapest price, is not flagged.
     */
    private boolean isLowerThanCheapestPrice(Goods modifyGoods, SaleBillDetail saleBillDetail){
        Double price = Utils.parseDouble(etDiaPrice.getText().toString());
        boolean isUnitIdNotEmpty = StringUtils.isNotEmpty(selectedCurrUnitId);
        boolean result = false;
        if(isUnitIdNotEmpty){
            if(selectedCurrUnitId.startsWith("P")){
                if(modifyGoods.getPkgCheapest() != null && price > 0 && price < modifyGoods.getPkgCheapest()){
                    result = true;
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(modifyGoods.getPkgCheapest()));
                }
            }else if(selectedCurrUnitId.startsWith("B")){
                if(modifyGoods.getBaseCheapest() != null && price > 0 && price < modifyGoods.getBaseCheapest()){
                    result = true;
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(modifyGoods.getBaseCheapest()));
                }
            }else if(selectedCurrUnitId.startsWith("M")){
                if(modifyGoods.getMidCheapest() != null && price > 0 && price < modifyGoods.getMidCheapest()){
                    result = true;
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(modifyGoods.getMidCheapest()));
                }
            }
        }

        return result;
    }

    /**
     * A null balance counts as 0, so any positive pre-order quantity exceeds it.
     */
    private double getLeftPreOrderQuantity() {
        return mLeftPreOrderQuantity != null ? mLeftPreOrderQuantity.doubleValue() : 0;
    }

    /**
     * Applies only when the stock service reports the negative-stock check as on for this bill
     * type, goods and warehouse; otherwise nothing is over stock. With batch dates, the quantity
     * is compared with the chosen batch, and a missing batch list counts as over. Without batch
     * dates, a MAX_VALUE available figure means stock never loaded and also counts as over.
     */
    private boolean isOverStock(Long goodsId, boolean hasProductDate) {
        double quantityByBaseUnit = getQuantityByBaseUnit();
        boolean isNegativeStock = SaleBillService.getInstance().isNegativeStock(billType, goodsId, warehouseId);
        if (isNegativeStock && hasProductDate) {
            return stockForProductDateMod == null || stockForProductDateMod.isEmpty() || quantityByBaseUnit > stockNumForProductDate;
        } else if (isNegativeStock) {
            return avalibleStockNum == Double.MAX_VALUE || quantityByBaseUnit > leftAvalibleStockNum;
        } else {
            return false;
        }
    }

    /**
     * Converts the typed quantity to base units using the selected unit and the goods' factors.
     * When the detail, goods or unit is missing, the typed number is used unchanged.
     */
    private double getQuantityByBaseUnit() {
        double unitNum = Utils.parseDouble(etDiaNum.getText().toString());
        double stockNum;
        if(saleBillDetailTemp == null || modifyGoods == null || StringUtils.isEmpty(selectedCurrUnitId)){
            stockNum = unitNum;
        }else{
            stockNum = Utils.toBaseUnitQuantityByUnitId(selectedCurrUnitId, unitNum, modifyGoods.getUnitFactor(), modifyGoods.getMidUnitFactor());
        }
        return stockNum;
    }

    /**
     * True only for a non-null, non-empty taste list.
     */
    private boolean hasTasteDetails(SaleBillDetail modifyBillDetail) {
        List<GoodsTasteDetail> goodsTasteDetail = modifyBillDetail.getGoodsTasteDetail();
        if(goodsTasteDetail != null && !goodsTasteDetail.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Continuation run after a SALE-line price lookup: it enforces the minimum price, refreshes
     * pre-order pricing and caches the result.
     */
    private SaleBillActivity.HandlePice handlePriceByByReject2Sale = new SaleBillActivity.HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceByByReject2Sale();
        }

    };

    /**
     * Continuation run after a return-line price lookup: it only caches the price under the reject
     * fields.
     */
    private SaleBillActivity.HandlePice handlePriceBySale2Reject = new SaleBillActivity.HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceBySale2Reject();
        }

    };

    /**
     * Locks every editable input when the bill is an online-paid order, so its amounts cannot
     * change. Buttons that must also refuse edits check isOnlinePay themselves.
     */
    private void updateModifyGoodsDialog() {
        etProductDate.setEnabled(!isOnlinePay());
        etDiaPrice.setEnabled(!isOnlinePay());
        etDiaNum.setEnabled(!isOnlinePay());
        spinner.setEnabled(!isOnlinePay());
        etSubAmount.setEnabled(!isOnlinePay());
    }

    /**
     * Stores its arguments back into the fields the asynchronous handler reads, then chooses the
     * SALE or reject lookup by the line's good state. The consumer is reloaded on each call.
     */
    private void getPrice(Goods modifyGoods, String selectedCurrUnitId, String selectedCurrUnitName, SaleBillDetail saleBillDetailTemp, OrderGoods preOrderStock) {
        mConsumer = consumerDao.queryById(consumerId);
        this.saleBillDetailTemp = saleBillDetailTemp;
        this.modifyGoods = modifyGoods;
        this.selectedCurrUnitId = selectedCurrUnitId;
        this.selectedCurrUnitName = selectedCurrUnitName;
        this.preOrderStock = preOrderStock;
        if(saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()){
            getPriceByReject2Sale();
        } else {
            getPriceBySale2Reject();
        }
    }

    /**
     * Raises the fetched price to the unit's cheapest price when no special price applies. It then
     * lets pre-order pricing overwrite the field for pre-order lines, and finally caches whatever
     * the field holds for the selected unit.
     */
    private void doHandlePriceByByReject2Sale() {
        if(!isSpecialPriceDoing() && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {
            String price = etDiaPrice.getText().toString();
            String finalPrice = getCheapestPriceStr(modifyGoods, selectedCurrUnitId, price);
            etDiaPrice.setText(finalPrice);
        }
        initModifyGoodsPreOrderStock(preOrderStock, modifyGoods, saleBillDetailTemp, selectedCurrUnitId);
        setPriceByCompute(selectedCurrUnitId);
    }

    /**
     * Caches the current field value under the P, B or M slot. An empty field leaves the previous
     * cached value in place.
     */
    private void setPriceByCompute(String selectedCurrUnitId){
        String priceTxt = etDiaPrice.getText().toString();
        if(!StringUtils.isEmpty(priceTxt)){
            Double price = Utils.parseDouble(priceTxt);
            if (selectedCurrUnitId.startsWith("P")) {
                maxPriceByGetPrice = price;
            } else if (selectedCurrUnitId.startsWith("B")) {
                minPriceByGetPrice = price;
            } else if (selectedCurrUnitId.startsWith("M")) {
                midPriceByGetPrice = price;
            }
        }
    }

    private void doHandlePriceBySale2Reject() {
        setRejectPriceByCompute();
    }

    /**
     * Same as setPriceByCompute but for return lines, and it reads the selectedCurrUnitId field
     * rather than a parameter.
     */
    private void setRejectPriceByCompute(){
        String priceTxt = etDiaPrice.getText().toString();
        if(!StringUtils.isEmpty(priceTxt)){
            Double price = Utils.parseDouble(priceTxt);
            if (selectedCurrUnitId.startsWith("P")) {
                maxPriceByGetRejectPrice = price;
            } else if (selectedCurrUnitId.startsWith("B")) {
                minPriceByGetRejectPrice = price;
            } else if (selectedCurrUnitId.startsWith("M")) {
                midPriceByGetRejectPrice = price;
            }
        }
    }

    /**
     * Returns the price text unchanged unless a positive cheapest price exists for the unit and
     * exceeds it. For example, cheapest 10 with "8" returns "10", while "12" is returned as is. An
     * empty price text is passed through untouched.
     */
    private String getCheapestPriceStr(Goods modifyGoods, String selectedCurrUnitId, String price){
        Double cheapestPrice = null;
        if(selectedCurrUnitId.startsWith("P")) {
            if(modifyGoods.getPkgCheapest() != null && modifyGoods.getPkgCheapest() > 0){
                cheapestPrice = modifyGoods.getPkgCheapest();
            }
        } else if(selectedCurrUnitId.startsWith("B")) {
            if(modifyGoods.getBaseCheapest() != null && modifyGoods.getBaseCheapest() > 0){
                cheapestPrice = modifyGoods.getBaseCheapest();
            }
        } else if(selectedCurrUnitId.startsWith("M")) {
            if(modifyGoods.getMidCheapest() != null && modifyGoods.getMidCheapest() > 0){
                cheapestPrice = modifyGoods.getMidCheapest();
            }
        }

        String finalPrice = price;
        if(StringUtils.isNotEmpty(price) && cheapestPrice != null && cheapestPrice - Double.parseDouble(price) > 0){
            finalPrice = Utils.formatMoneyByCutZero_4Decimal(cheapestPrice);
        }
        return finalPrice;
    }

    private void getPriceByReject2Sale() {
        initSelPrice(modifyGoods);
        getDefaultPrice(handlePriceByByReject2Sale);
    }

    private void getPriceBySale2Reject() {
        initSelPrice(modifyGoods);
        getDefaultPrice(handlePriceBySale2Reject);
    }

    /**
     * The bill's price type is read from the stored bill, not from the in-memory copy. It is null
     * when there is no bill, when opened from the bill summary, or when the stored value is empty.
     */
    private String getPriceType() {
        if (saleBill != null && !isBillSummary()) {
            SaleBill bill = saleBillDao.load(saleBill.getLid());
            if (bill != null && StringUtils.isNotEmpty(bill.getPriceType())) {
                return bill.getPriceType();
            }
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    private void getDefaultPrice(final SaleBillActivity.HandlePice handlePice) {
        final String priceType = getPriceType();
        int goodState = this.goodState;
        if(billType == Constants.BillType.REJECTED.getValue()){
            goodState = SaleBillDetail.GoodState.REJECT.getValue();
        }
        String type = BillService.getInstance().getDocTypeFromGoodSate(goodState);
        String tempPriceType = priceType;
		if ("1".equals(type)) {
			if (modifyGoods != null && !modifyGoods.getDiscount()) {
                tempPriceType = "pricestructure";
			}
		}
        BillService.getInstance().getPriceForSelectedGoodsMap(consumerId, getGoodId(), tempPriceType, type, new MyHandler() {

            @Override
            public void onHandleMessage(Message msg) {
                // The loading flag is cleared on every reply, including failures, and the
                // continuation still runs. A failed lookup therefore caches the current field
                // price.
                isLoadingUnitPrice = false;
                if (msg.what == 6000) {
                    Map<String, UnitPrice> unitPriceMap = (Map<String, UnitPrice>) msg.obj;
                    Set<Map.Entry<String, UnitPrice>> map = unitPriceMap.entrySet();
                    // Each map entry overwrites the price, guide price and discount, so with
                    // several entries the last one iterated wins. The guide price is handed to
                    // PriceCountWatcher even when it is null.
                    for (Map.Entry<String, UnitPrice> entry : map) {
                        Double price = null;
                        if (selectedCurrUnitId.startsWith("P")) {
                            price = entry.getValue().getPkgGoodsPrice();
                            currentGuidePrice = entry.getValue().getPkgGuidePrice();
                        } else if (selectedCurrUnitId.startsWith("M")) {
                            price = entry.getValue().getMidGoodsPrice();
                            currentGuidePrice = entry.getValue().getMidGuidePrice();
                        } else if (selectedCurrUnitId.startsWith("B")) {
                            price = entry.getValue().getBaseGoodsPrice();
                            currentGuidePrice = entry.getValue().getBaseGuidePrice();
                        }

                        priceCountWatcher.setGuidePrice(currentGuidePrice);
                        // A zero or missing guide price shows "--" and clears the rate, because
                        // dividing by it is meaningless.
                        if (currentGuidePrice != null && currentGuidePrice != 0D) {
                            guidePriceTxt.setText(Utils.formatMoneyByCutZero_4Decimal(currentGuidePrice));

                            if (price != null) {
                                priceDiscountRate = price / currentGuidePrice;
                                ViewUtils.showEditTextWithFormat2Point(discountTxt, priceDiscountRate * 10);
                            } else {
                                priceDiscountRate = null;
                                discountTxt.setText("--");
                            }
                        } else {
                            guidePriceTxt.setText("--");
                            discountTxt.setText("--");
                            priceDiscountRate = null;
                        }

                        // A special-price line keeps its promotion price and never takes the
                        // looked-up price. Other lines show the looked-up price, which may be
                        // null.
                        if (isSpecialPriceDoing()) {
                            if (specialPriceInfo != null)
                                updateSpecialPriceTxt(specialPriceInfo, selectedCurrUnitId);
                        } else {
                            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price));
                        }
                    }
                }
                handlePice.onHandle();
            }
        });
    }

    /**
     * Returns 0 when the goods or its ID is missing, so the price lookups receive 0 instead of
     * failing.
     */
    private long getGoodId() {
        if (modifyGoods != null && modifyGoods.getId() != null) {
            return modifyGoods.getId();
        }
        return 0;
    }

    /**
     * Empty for a missing unit ID. For an ID whose first letter is not B, M or P the name is also
     * empty.
     */
    private String getCurrUnitName(String selectedCurrUnitId2, Goods modifyGoods2) {
        if (StringUtils.isEmpty(selectedCurrUnitId2))
            return "";

        String name = "";
        if (selectedCurrUnitId2.startsWith("B")) {
            name = modifyGoods2.getBaseUnitName();
        } else if (selectedCurrUnitId2.startsWith("M")) {
            name = modifyGoods2.getMidUnitName();
        } else if (selectedCurrUnitId2.startsWith("P")) {
            name = modifyGoods2.getPkgUnitName();
        }
        return name;
    }

    /**
     * The manual price-picker row is shown only when the price is editable and no special price is
     * running. Clearing the listener when hidden stops clicks from reaching the picker.
     */
    private void initSelPrice(Goods modifyGoods2) {
        if (!isModPrice(saleBillDetailTemp, modifyGoods2) || isSpecialPriceDoing()) {
            llSelPrice.setVisibility(View.GONE);
            llSelPrice.setOnClickListener(null);
        } else {
            llSelPrice.setVisibility(View.VISIBLE);
            llSelPrice.setOnClickListener(selPriceListner);
        }
    }
    @SuppressLint("HandlerLeak")
    private MyHandler selPriceHandler = new MyHandler() {

        @Override
        public void onHandleMessage(Message msg) {
            if (msg.what == 11) {
                SaleBillService.PriceItem price = (SaleBillService.PriceItem) msg.obj;
                String unitPrice = price.getAmountStr();
                etDiaPrice.setText(unitPrice);
                Double unitPrice_double;
                if(StringUtils.isEmpty(unitPrice)){
                    unitPrice_double = null;
                }else{
                    unitPrice_double = Double.parseDouble(unitPrice);
                }
                if(unitPrice_double != null && currentGuidePrice != null && currentGuidePrice != 0D) {
                    priceDiscountRate = unitPrice_double / currentGuidePrice;
                    ViewUtils.showEditTextWithFormat(discountTxt, priceDiscountRate * 10);
                }
            }
        }
    };


    /**
     * Opens the price list for the selected unit. It refuses while the goods is unknown or the
     * bill is online-paid.
     */
    private View.OnClickListener selPriceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (modifyGoods == null)
                return;

            if(isOnlinePay()) {
                showToast(R.string.tips_online_pay_can_not_edit);
                return;
            }
            if (v.getId() == R.id.ll_selprice) {
                SaleBillService.getInstance().showPriceDialog(selectedCurrUnitId,
                        getCurrUnitName(selectedCurrUnitId, modifyGoods),
                        getGoodId(), consumerId, activity, billType, selPriceHandler);
            }
        }
    };

    /**
     * Returns 0 when no unit is given. This 0 also becomes the factor for an ID with an unknown
     * prefix.
     */
    private double getSelectedUnitFactor(Goods modifyGoods2, String selectedCurrUnitId2) {
        if (StringUtils.isEmpty(selectedCurrUnitId2))
            return 0;

        Double unitFactor = 0d;
        if (selectedCurrUnitId2.startsWith("B")) {
            unitFactor = 1d;
        } else if (selectedCurrUnitId2.startsWith("P")) {
            unitFactor = modifyGoods2.getUnitFactor();
        } else if (selectedCurrUnitId2.startsWith("M")) {
            unitFactor = modifyGoods2.getMidUnitFactor();
        }
        return unitFactor;
    }

    /**
     * Used at show() time, when the detail's own unit is still the effective one.
     */
    private void initModifyGoodsPreOrderStock(OrderGoods preOrderStock, Goods modifyGoods, SaleBillDetail saleBillDetailTemp) {
        initModifyGoodsPreOrderStock(preOrderStock, modifyGoods, saleBillDetailTemp, saleBillDetailTemp.getCurrUnitId());
    }

    private void initModifyGoodsPreOrderStock(OrderGoods preOrderStock, Goods modifyGoods,
                                              SaleBillDetail saleBillDetailTemp, String currUnitId) {
        // Runs only for a pre-order line whose detail has isBack set to 1 and a known unit. It
        // replaces the price field with the pre-order price converted to the chosen unit, and
        // locks the remark.
        if (isPreOrder(preOrderStock) && Integer.valueOf(1).equals(saleBillDetailTemp.getIsBack()) && currUnitId != null) {
            view6.setVisibility(View.VISIBLE);
            Double prePrice = 0d;
            if (currUnitId.startsWith("B")) {
                prePrice = preOrderStock.getPrice();
            } else if (currUnitId.startsWith("P")) {
                Double dem = new Double(0);
                // Double.MIN_VALUE is treated as "no package price set". Otherwise the base price
                // is scaled: for example, base 2.5 with factor 12 gives 30. Without a factor the
                // price falls back to 0. The M branch below works the same way with the mid price
                // and mid factor.
                if(Double.MIN_VALUE != preOrderStock.getPkgPrice()){
                    prePrice = preOrderStock.getPkgPrice();
                }else if(modifyGoods.getUnitFactor() == null){
                    prePrice = 0d;
                } else {
                    prePrice = preOrderStock.getPrice() * modifyGoods.getUnitFactor();
                }
            } else if (currUnitId.startsWith("M")) {
                Double dem = new Double(0);
                if(Double.MIN_VALUE != preOrderStock.getMidPrice()){
                    prePrice = preOrderStock.getMidPrice();
                }else if(modifyGoods.getMidUnitFactor() == null){
                    prePrice = 0d;
                } else {
                    prePrice = preOrderStock.getPrice() * modifyGoods.getMidUnitFactor();
                }
            }
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(prePrice));
            if(currentGuidePrice != null && currentGuidePrice != 0D){
                guidePriceTxt.setText(Utils.formatMoneyByCutZero_4Decimal(currentGuidePrice));
                
                if (prePrice != null) {
                    priceDiscountRate = prePrice / currentGuidePrice;
                    ViewUtils.showEditTextWithFormat2Point(discountTxt, priceDiscountRate * 10);
                } else {
                    priceDiscountRate = null;
                    discountTxt.setText("--");
                }
            } else {
                guidePriceTxt.setText("--");
                discountTxt.setText("--");
                priceDiscountRate = null;
            }
			// Same edit-permission rules as initViewForModDailog, reapplied because this method
			// can run again after a unit change.
			if (isSpecialPriceDoing()) {
				ViewUtils.setEditTextReadOnly(etDiaPrice, true);
				ViewUtils.setEditTextReadOnly(etSubAmount, true);
				llSelPrice.setVisibility(View.GONE);
				llSelPrice.setOnClickListener(null);
			} else if (isModPrice(saleBillDetailTemp, modifyGoods)) {
                ViewUtils.setEditTextReadOnly(etSubAmount, false);
                if(AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()){
                    ViewUtils.setEditTextReadOnly(etDiaPrice, true);
                    etDiaPrice.setOnClickListener(this);
                    discountShowLayout.setOnClickListener(this);
                } else{
                    ViewUtils.setEditTextReadOnly(etDiaPrice, false);
                    etDiaPrice.setOnClickListener(null);
                    discountShowLayout.setOnClickListener(null);
                }
			} else {
				ViewUtils.setEditTextReadOnly(etDiaPrice, true);
				ViewUtils.setEditTextReadOnly(etSubAmount, true);
                etDiaPrice.setOnClickListener(null);
                discountShowLayout.setOnClickListener(null);
			}
			// DigitsKeyListener(false, true) accepts unsigned decimals, so pre-order quantities
			// may be fractional.
			etDiaNum.setKeyListener(new DigitsKeyListener(false, true));// 手输-预约提货支持小数
            tvPreOrderStockNumText.setText(getLeftQuantityForPreOrder(preOrderStock, modifyGoods, saleBillDetailTemp));
            ViewUtils.setEditTextReadOnly(eTremark, true);
        } else {
            view6.setVisibility(View.GONE);
        }
    }

    /**
     * The remaining balance is the pre-order's left quantity minus quantities already on
     * unsubmitted details for the same pre-order. For example, 30 left and 12 unsubmitted gives
     * 18. Goods whose taste stock is counted on the parent are looked up by the parent ID. The
     * result is cached in mLeftPreOrderQuantity and returned as text with units.
     */
    private String getLeftQuantityForPreOrder(OrderGoods preOrderStock, Goods modifyGoods, SaleBillDetail saleBillDetailTemp){
        if(preOrderStock == null) return "";
        Double leftQuantity = preOrderStock.getLeftQuantity();
        Long lid = modifyGoods.getId();
        Long parentId = modifyGoods.getParentId();
        boolean existCalTasteGoods = goodsDao.isCalGoodsTasteByChild(parentId);
        Long goodsId = existCalTasteGoods ? parentId: lid;
        Double unsumbitQuantity = saleBillDetailDao.getUnsumbitExistSaleBillDetailsQuanlityForPreOrder(existCalTasteGoods, goodsId, billType, saleBillDetailTemp.getPreOrderBillId(), saleBillDetailTemp.getPreOrderBillDetailId() ,saleBillDetailTemp.getLid());
        mLeftPreOrderQuantity = Utils.subtract(leftQuantity, unsumbitQuantity);
        String leftQuantityForPreOrder = Utils.parseQuantityWithUnit(mLeftPreOrderQuantity, modifyGoods.getUnitFactor(), modifyGoods.getMidUnitFactor(), modifyGoods.getBaseUnitName(), modifyGoods.getPkgUnitName(), modifyGoods.getMidUnitName());
        return leftQuantityForPreOrder;
    }

    /**
     * Sets goodState from the detail, then configures the shortage colour and watcher and requests
     * stock. For NORMAL and ORDER bills stock is requested in both states; for REJECTED bills only
     * when batch dates apply.
     */
    private void initStockForMod(SaleBillDetail saleBillDetailTemp) {
        if(saleBillDetailTemp.getGoodState() != null){
            goodState = saleBillDetailTemp.getGoodState();
        }
        if(saleBillDetailTemp.getLid() != null){
            if(goodState == SaleBillDetail.GoodState.SALE.getValue()) {
                // The quantity watcher is attached only when the network is available, because
                // without a stock response there are no figures to compare against.
                if(Utils.checkNetWork(MainApplication.getContext())) {
                    setColorOnShowStockTip();
                    addQuantityWatcher();
                }
            }else if(goodState == SaleBillDetail.GoodState.REJECT.getValue()) {
                setColorOnHideStockTip();
                removeQuantityWatcher();
            }
        }
        String warehourse = warehouseId + "";
        if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) {
            if (saleBillDetailTemp.getGoodState().equals(SaleBillDetail.GoodState.SALE.getValue())) {
                setStockName(modifyGoods.getId());
            } else if (saleBillDetailTemp.getGoodState().equals(SaleBillDetail.GoodState.REJECT.getValue())) {
                removeStockInfo();
            }
            getStockQuantityByOneForMod(warehourse, saleBillDetailTemp, modifyGoods);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            if (hasAllBillProductDate) {
                getStockQuantityByOneForMod(warehourse, saleBillDetailTemp, modifyGoods);
            }
        }
    }

    private void removeStockInfo() {
        llStock.setVisibility(View.GONE);
        llAvalibaleStock.setVisibility(View.GONE);
    }

    private void setStockInfoOnError() {
        tvAvailableStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
        tvStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
        if (hasAllBillProductDate) {
            tvProductdateStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
        }
    }

    /**
     * Fetches stock for one goods in one warehouse. When another sale order is attached to the
     * bill, it is excluded through notSaleOrderIds. Offline it shows the failure text at once.
     * Warehouse "0" makes no request and leaves the previous figures.
     */
    private void getStockQuantityByOneForMod(String warehourse, SaleBillDetail saleBillDetailTemp, Goods modGoods) {
        if (!Utils.checkNetWork(getContext())) {
            setStockInfoOnError();
            return;
        }
        if ("0".equals(warehourse)) {
            return;
        }

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("warehouseId", warehourse);
        params.put("goodsId", saleBillDetailTemp.getGoodsId() + "");
        if(saleBill.getOrderBillId() != null){
            params.put("notSaleOrderIds", saleBill.getOrderBillId() + "");
        }

        // These reset values mark the stock as not loaded until updateStockViewForMod replaces
        // them. isOverStock reads MAX_VALUE as unknown, and batch stock starts at 0.
        stockNum = Double.MAX_VALUE;
        avalibleStockNum = Double.MAX_VALUE;
        stockNumForProductDate = 0d;
		HttpUtils.post(Api.ACTION.GETSTOCKQUANTITYBYONE, params, new AbstractResult(getContext()) {
			@Override
			public void onFailure(Call call, Exception e) {
				setStockInfoOnError();
			}

			@Override
			public void onResponse(ResultRsp rsp) {
                // A null response returns without any UI change. A response whose result flag is
                // false shows the failure text.
                if (rsp == null) return;
                if(!rsp.isResult()) {
                    setStockInfoOnError();
                    return;
                }
				try {
					if (rsp.getRetData() == null) {
						return;
					}
					JSONObject jsonObject = (JSONObject) rsp.getRetData();
                    JSONArray stockList = jsonObject.getJSONArray("stockList");
                    JSONObject stockTotal = jsonObject.getJSONObject("stockTotal");
					// Totals are applied before the batch list is parsed, so
					// stockNumForProductDate starts at the overall left stock.
					updateStockViewForMod(stockTotal, modGoods, saleBillDetailTemp);
					if (hasAllBillProductDate) {
                        stockForProductDateMod = SaleBillService.getInstance().getStocks(stockList);
                        dialogShowStockList = stockForProductDateMod;
                        // The line's current quantity is passed to the date bar in base units. It
                        // becomes 0 when the line has no production date, so the bar does not
                        // attribute it to a batch.
                        double quantityBase = Utils.toBaseUnitQuantityByUnitId(saleBillDetailTemp.getCurrUnitId(), saleBillDetailTemp.getQuantity(), modGoods.getUnitFactor(), modGoods.getMidUnitFactor());
                        double realQuantity = quantityBase;
                        if(TextUtils.isEmpty(saleBillDetailTemp.getProductionDate())){
                            realQuantity = 0;
                        }
                        StockInfo stockInfo = SaleBillService.getInstance().getStockTotal(stockTotal);
                        bar_choose_good_date.bindStockInfoWithOperator(true, realQuantity, saleBillDetailTemp.getProductionDate(), dialogShowStockList, stockInfo, null);
                        handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp.getCurrUnitId(), modGoods);
                    } else {
                        // Without batch dates, the shortage check runs only if a stock value has
                        // replaced the MAX_VALUE marker; otherwise the failure text is shown.
                        if(avalibleStockNum != Double.MAX_VALUE){
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp.getCurrUnitId(), modGoods);
                        }else{
                            setStockInfoOnError();
                        }
                    }
				} catch (Exception e) {
					// Any JSON or parsing error is shown as a stock failure, including on the
					// batch row.
					e.printStackTrace();
					setStockInfoOnError();
					tvProductdateStockNum.setText(ModifyBillGoodsDialog.this.getContext().getString(R.string.msg_get_stock_failed));
				}
			}
		});
    }

    /**
     * Subtracts the quantity held by other unsubmitted bills from the server totals for SALE
     * lines. This line's own previous quantity is added back so it is not counted twice. For
     * example, available 100 and taken 30 including this line's 6 gives 100 − 24 = 76. Return
     * lines subtract nothing.
     */
    private void updateStockViewForMod(JSONObject stockTotal, Goods modGoods, SaleBillDetail saleBillDetailTemp) {
        double orderTackupStock = 0;
        double avaliable = JsonUtils.getDouble(stockTotal, "availableQuantity", 0d);
        double total = JsonUtils.getDouble(stockTotal, "quantity", 0d);
        if (goodState == SaleBillDetail.GoodState.SALE.getValue()) {
            orderTackupStock = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false, modGoods, warehouseId, false, billType);
            if(Utils.checkNetWork(MainApplication.getContext())) {
                setColorOnShowStockTip();
                addQuantityWatcher();
            }
            Double lastQuantityBase = Utils.toBaseUnitQuantityByUnitId(saleBillDetailTemp.getCurrUnitId(), saleBillDetailTemp.getQuantity(), modGoods.getUnitFactor(), modGoods.getMidUnitFactor());
            orderTackupStock = orderTackupStock - lastQuantityBase;
        }
        avalibleStockNum = avaliable;
        stockNum = total;
        leftAvalibleStockNum = Utils.subtract(avalibleStockNum, orderTackupStock);
        leftAvalibleStockNumStr = Utils.parseQuantityWithUnit(leftAvalibleStockNum, modGoods.getUnitFactor(),
            modGoods.getMidUnitFactor(), modGoods.getBaseUnitName(), modGoods.getPkgUnitName(), modGoods.getMidUnitName());
        leftStockNum = Utils.subtract(stockNum, orderTackupStock);
        leftStockNumStr = Utils.parseQuantityWithUnit(leftStockNum, modGoods.getUnitFactor(),
            modGoods.getMidUnitFactor(), modGoods.getBaseUnitName(), modGoods.getPkgUnitName(), modGoods.getMidUnitName());
        stockNumForProductDate = leftStockNum;
        tvAvailableStockNum.setText(leftAvalibleStockNumStr);
        tvStockNum.setText(leftStockNumStr);
        // Called after the numbers are written, so the masking overwrites them when stock is
        // hidden for this warehouse.
        setStockNumWithStar();
    }

    /**
     * Labels the stock rows with the warehouse name. Rows are hidden for goods without stock
     * counting; the available row appears only when the bill type reserves stock. The batch row
     * appears only for NORMAL or ORDER bills with batch dates.
     */
    private void setStockName(Long goodId){
        String realStockName = stockName + getContext().getString(R.string.text_realstock)+": ";
        String availableStockName = stockName + getContext().getString(R.string.text_reversestock)+": ";
        tvAvaliableStockText.setText(availableStockName);
        tvStockText.setText(realStockName);
        boolean isCountStock = SaleBillService.getInstance().isCountStock(goodId);
        if(!isCountStock ) {
            llStock.setVisibility(View.GONE);
            llAvalibaleStock.setVisibility(View.GONE);
        }else {
            if(SaleBillService.isReserveStock(billType)) {
                llStock.setVisibility(View.VISIBLE);
                llAvalibaleStock.setVisibility(View.VISIBLE);
            }else {
                llStock.setVisibility(View.VISIBLE);
                llAvalibaleStock.setVisibility(View.GONE);
            }
        }
        String productDateStr = etProductDate.getText().toString();
        if (!TextUtils.isEmpty(productDateStr)) {
            tvProductdateStockText.setText(productDateStr + "批次:");
        }
        if(hasAllBillProductDate && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {
            llProductdateStock.setVisibility(View.VISIBLE);
        }else {
            llProductdateStock.setVisibility(View.GONE);
        }
    }

    private void addQuantityWatcher() {
        etDiaNum.addTextChangedListener(quantityWatcher);
    }

    private void removeQuantityWatcher() {
        etDiaNum.removeTextChangedListener(quantityWatcher);
    }

    /**
     * Compares the typed quantity in base units against stock and colours the field and tips. With
     * batch dates and date checking, it uses the chosen batch's figure; otherwise it uses the
     * available and real stock left. For example, 3 packages with factor 12 gives 36, which
     * exceeds a 30-unit batch and shows the shortage tip.
     */
    private void handleUnitNumTextChanged(EditText etNum, String selSpinnerUnit, Goods modifyGoods) {
        double typeQuanity = etNum != null ? Utils.parseDouble(etNum.getText().toString()) : 0;
        String unitId = selSpinnerUnit;

        double quantityBase = Utils.toBaseUnitQuantityByUnitId(unitId, typeQuanity, modifyGoods.getUnitFactor(), modifyGoods.getMidUnitFactor());

        if (hasAllBillProductDate && modifyGoods.isNeedCheckGoodsDate()) {
            // The date comes from the field's tag, which holds yyyyMMdd, and not from the
            // displayed text, which may be the label. When there is no usable date the check stops
            // without changing the tips.
            String pd_literal = etProductDate.getTag() != null && StringUtils.isNotEmpty((String) etProductDate.getTag()) ?
                    (String) etProductDate.getTag() : "";
            if("19700101".equals(pd_literal)) {
                pd_literal = getContext().getString(R.string.lable_productdate_item);
            }else {
                Date parseDateFormat = Utils.parseDateFormat(pd_literal, "yyyyMMdd");
                pd_literal = Utils.parseDate(parseDateFormat, "yyyy-MM-dd");
            }
            if (TextUtils.isEmpty(pd_literal))
                return;

            String productDateStockNumStr = Utils.parseQuantityWithUnit(stockNumForProductDate, modifyGoods.getUnitFactor(),
                    modifyGoods.getMidUnitFactor(), modifyGoods.getBaseUnitName(), modifyGoods.getPkgUnitName(), modifyGoods.getMidUnitName()) ;
            tvProductdateStockNum.setText(productDateStockNumStr);
            tvProductdateStockText.setText(pd_literal + "批次:");
            if (quantityBase > stockNumForProductDate) {
                etNum.setTextColor(Color.parseColor("#e88a1a"));
                tvProductdateStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
                tvProductdateStockTip.setTextColor(Color.parseColor("#e88a1a"));
                tvProductdateStockTip.setVisibility(View.VISIBLE);
            } else {
                etNum.setTextColor(Color.parseColor("#353535"));
                tvProductdateStockTip.setText("");
				tvProductdateStockTip.setVisibility(View.GONE);
            }
            setStockNumWithStar();
            hideStockTip();
        } else {
            tvProductdateStockTip.setText("");
            // Exceeding available stock shows the available tip. Exceeding real stock as well adds
            // the real-stock tip. Hiding both happens only when the quantity fits within available
            // stock.
            if (quantityBase > leftAvalibleStockNum) {
                showStockTip();
                if(quantityBase > leftStockNum) {
                    showRealStockTip();
                }
                setColorOnShowStockTip();
            } else {
                hideStockTip();
                setColorOnHideStockTip();
            }
        }
    }

    /**
     * Default text colour used when the quantity fits within stock.
     */
    private void setColorOnHideStockTip() {
        etDiaNum.setTextColor(Color.parseColor("#353535"));
    }

    /**
     * Highlight colour for a quantity that exceeds stock; it matches the shortage tip text.
     */
    private void setColorOnShowStockTip() {
        etDiaNum.setTextColor(Color.parseColor("#e88a1a"));
    }

    private void hideStockTip() {
        tvStockTip.setText("");
        tvStockTip.setVisibility(View.GONE);
        tvRealStockTip.setText("");
        tvRealStockTip.setVisibility(View.GONE);
    }

    /**
     * Bills that reserve stock show the tip on the available row. Other bills show it on the
     * real-stock row.
     */
    private void showStockTip() {
        if(SaleBillService.isReserveStock(billType)) {
            tvStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
            tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
            tvStockTip.setVisibility(View.VISIBLE);
        } else {
            showRealStockTip();
        }
    }

    private void showRealStockTip(){
        tvRealStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
        tvRealStockTip.setTextColor(Color.parseColor("#e88a1a"));
        tvRealStockTip.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces all three stock figures with "***" when the warehouse hides stock numbers. Callers
     * run it after writing the figures.
     */
    private void setStockNumWithStar() {
        if(SaleBillService.getInstance().isHideStockNum(warehouseId)){
            if(tvAvailableStockNum != null)
            tvAvailableStockNum.setText("***");
            if(tvStockNum != null)
            tvStockNum.setText("***");
            if(tvProductdateStockNum != null)
            tvProductdateStockNum.setText("***");
        }

    }

    /**
     * Hides the date bar for orders in a cloud warehouse and for bill types whose date status does
     * not apply. Otherwise it binds the bar to the goods, loads the detail's date into the field,
     * and only then attaches the date watcher.
     */
    private void setProductDate(SaleBillDetail saleBillDetailTemp) {
        if (isOrderBillAndCloudWareHouse() || !SaleBillService.getInstance().hasProductDateStatus(billType, saleBillDetailTemp.getProductionDateState())) {
            bar_choose_good_date.setVisibility(View.GONE);
        } else {
            bar_choose_good_date.setVisibility(View.VISIBLE);
            etProductDate.setVisibility(View.VISIBLE);
            etProductDate.setText("");
            bar_choose_good_date.setBillType(billType);
            bar_choose_good_date.setWarehouseId(warehouseId);
            bar_choose_good_date.setIsOnlinePay(isOnlinePay());
            boolean isNeedShow = isNeedShowDateSource();
            modifyGoods.isNeedShowDateSource = isNeedShow;
            modifyGoods.setDisPlayProductDate(saleBillDetailTemp.getProductionDate());
            bar_choose_good_date.bindGoodsData(modifyGoods, new ChooseGoodsDateBar.UiOperatorListener() {
                @Override
                public void onEditTimeTextChange(Editable s, int pos) {
                    // Copies the bar's text into the hidden date field, which runs
                    // productDateWatcher. The "无生产日期" choice is stored as "19700101" in the tag so
                    // that the stock lookups can match it.
                    etProductDate.setText(s.toString().trim());
                    if ("无生产日期".equals(s.toString().trim())) {
                        etProductDate.setTag("19700101");
                        if (hasAllBillProductDate && saleBillDetailTemp != null && modifyGoods != null) {
                            updateProductdateStock("19700101", modifyGoods);
                        }
                    }

                }

                @Override
                public void onChooseDateClick() {

                }

                @Override
                public void onChangeDateTypeClick(int dateType) {

                    // Modes 1 and 2 clear the batch row and fall back to overall left stock. Mode
                    // 0 re-checks only when a date is present. Every re-check goes through
                    // quantityWatcher, so it keeps that watcher's bill-type and SALE-state
                    // conditions.
                    if (dateType == 1 || dateType == 2) {// 按销售顺序or最有效期
                        tvProductdateStockText.setText("");
                        tvProductdateStockNum.setText("");
                        tvProductdateStockTip.setText("");
                        stockNumForProductDate = leftStockNum;
                    }
                    if (dateType == 0){// 手输显示具体日期
                        String productDateStr = etProductDate.getText().toString().trim();
                        if(!TextUtils.isEmpty(productDateStr)){
                            quantityWatcher.afterTextChanged(etDiaNum.getText());
                        }
                    }else if(dateType == 1 || dateType == 2){
                        quantityWatcher.afterTextChanged(etDiaNum.getText());
                    }
                }
            }, 0, 1);

            // Return-order bills let the bar fetch stock by itself.
            if(billType == Constants.BillType.REJECTED_ORDER.getValue()) {
                bar_choose_good_date.autoGetGoodsStock(false, 0, null, null, null);
            }

            String productDate = saleBillDetailTemp.getProductionDate();
            // Converts the stored yyyy-MM-dd date to yyyyMMdd for the tag and the field, showing
            // the label for "19700101". The watcher is attached after this setText, so loading the
            // existing date does not trigger validation.
            if (saleBillDetailTemp.isNeedCheckGoodsDate()) {
                String pd_literal = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyy-MM-dd"), "yyyyMMdd");
                etProductDate.setTag(pd_literal);
                if (pd_literal.equals("19700101")) {
                    etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
                } else {
                    etProductDate.setText(pd_literal);
                }
            }
            etProductDate.addTextChangedListener(productDateWatcher);
        }
    }

    /**
     * Sets stockNumForProductDate to the quantity of the batch whose date matches, comparing in
     * yyyyMMdd form; the last match wins. With no matching batch it stays 0. With no batch list
     * yet, only the label is updated and the stock figure is kept.
     */
    private void updateProductdateStock(String productDate, Goods modGood) {
        Date parseDateFormat = Utils.parseDateFormat(productDate, "yyyyMMdd");
        String pdText = Utils.parseDate(parseDateFormat, "yyyy-MM-dd");
        if("1970-01-01".equals(pdText)) {
            pdText = getContext().getString(R.string.lable_productdate_item);
        }
        tvProductdateStockText.setText(pdText + "批次:");
        if(stockForProductDateMod == null || stockForProductDateMod.isEmpty()) {
            return;
        }
        stockNumForProductDate = 0;
        for (StockInfo pdStockInfo : stockForProductDateMod) {
            String pdDateText = Utils.parseDate(pdStockInfo.getProductionDate(), "yyyyMMdd");
            String originDateText = Utils.parseDate(parseDateFormat, "yyyyMMdd");
            if (pdDateText.equals(originDateText)) {
                stockNumForProductDate = pdStockInfo.getQuantity();
            }
        }
        String productDateStockNumStr = Utils.parseQuantityWithUnit(stockNumForProductDate, modGood.getUnitFactor(),
                modGood.getMidUnitFactor(), modGood.getBaseUnitName(), modGood.getPkgUnitName(), modGood.getMidUnitName()) ;
        tvProductdateStockNum.setText(productDateStockNumStr);
        setStockNumWithStar();
        // Re-runs the shortage check against the new batch figure.
        quantityWatcher.afterTextChanged(etDiaNum.getText());
    }

    private boolean isOrderBillAndCloudWareHouse() {
        return ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(billType, warehouseId);
    }

    private boolean isNeedShowDateSource() {
        return !isBillSummary() && !isBillDeliver();
    }

    /**
     * True when the dialog was opened from the bill summary. There the stored bill's price type is
     * not used, and the date source is not shown.
     */
    private boolean isBillSummary() {
        return intentType == Constants.IntentType.BillSummary.getValue();
    }

    private boolean isBillDeliver() {
        return intentType == Constants.IntentType.BillDeliver.getValue();
    }

    /**
     * Fills titles, remark, price, quantity, discount display and edit permissions from the
     * detail, and wires the submit, back and delete buttons. The rate is derived from the stored
     * real and guide prices: real 9 over guide 10 gives 0.9, shown as 9.
     */
    private void initViewForModDailog(final SaleBillDetail saleBillDetailTemp, final Goods modifyGoods,
                                      final OrderGoods preOrderStock, final ModGoodForBillHelper helper) {
        this.currentGuidePrice = saleBillDetailTemp.getGuidePrice();
        priceCountWatcher.setGuidePrice(this.currentGuidePrice);
        if (saleBillDetailTemp.getGuidePrice() != null && saleBillDetailTemp.getGuidePrice() != 0D
                && saleBillDetailTemp.getRealPrice() != null) {
            this.priceDiscountRate = saleBillDetailTemp.getRealPrice() / saleBillDetailTemp.getGuidePrice();
        }
        TextView tvGoodTitle = (TextView) findViewById(R.id.tv_goodtitle);
        TextView navbarRightBtn = (TextView) findViewById(R.id.navbar_right_btn);
        TextView navbarBackBtn = (TextView) findViewById(R.id.navbar_back_btn);
        Button btnSubmit = (Button) findViewById(R.id.b_submit);
        TextView tvDelete = (TextView) findViewById(R.id.tv_delete);
        TextView navbarTitle = (TextView) findViewById(R.id.navbar_title_text);
        tvGoodTitle.setText(modifyGoods.getName());
        // Builds the specification-date dialog inside rootView from the detail's stored option,
        // value and accept-adjust setting. Its click callback is empty.
        new SpecifProductDateDialogHelper().createSpecifProductDateDailog(billType, "" + warehouseId, activity,
                saleBillDetailTemp.getSpecifyDateOpt(), saleBillDetailTemp.getSpecifyDateValue(),
                saleBillDetailTemp.getAcceptAdjust(), modifyGoods.getId(), rootView,
                new OnIViewClickCallBackListener() {
                    @Override
                    public void onIViewClick(int type, Object... args) {
                    }
                });
        String unifactorLable = SaleBillService.getInstance().getUnifactorLable(modifyGoods);
        if (TextUtils.isEmpty(unifactorLable)) {
            tvUnifactorLable.setVisibility(View.GONE);
        } else {
            tvUnifactorLable.setVisibility(View.VISIBLE);
            tvUnifactorLable.setText(unifactorLable);
        }
        // The title follows bill type and line state. NORMAL SALE lines also show the
        // available-stock row, which REJECT lines hide.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                navbarTitle.setText(R.string.lable_modrejectbill_title);
                llAvalibaleStock.setVisibility(View.GONE);
            } else {
                navbarTitle.setText(R.string.lable_modsalebill_title);
                llAvalibaleStock.setVisibility(View.VISIBLE);
            }
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            navbarTitle.setText(R.string.lable_modrejectbill_title);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                navbarTitle.setText(R.string.lable_modorderbill_rejected_title);
            } else {
                navbarTitle.setText(R.string.lable_modorderbill_title);
            }
        }
        tvRemark.setVisibility(View.VISIBLE);
        eTremark.setVisibility(View.GONE);
        // A stored remark equal to a preset is shown on the picker label. Any other non-empty
        // remark opens the free-text field. An empty remark leaves the label blank.
        items = BillService.getInstance().getGoodRemark();
        boolean isPresetRemark = false;
        for (String remark : items) {
            if (remark.equals(saleBillDetailTemp.getRemark())) {
                tvRemark.setText(remark);
                eTremark.setText(remark);
                isPresetRemark = true;
                break;
            }
        }
        if (!isPresetRemark) {
            if (StringUtils.isEmpty(saleBillDetailTemp.getRemark())) {
                tvRemark.setText("");
                tvRemark.setVisibility(View.VISIBLE);
                eTremark.setVisibility(View.GONE);
                eTremark.setText("");
            } else {
                tvRemark.setVisibility(View.GONE);
                eTremark.setVisibility(View.VISIBLE);
                eTremark.setText(saleBillDetailTemp.getRemark());
            }
        }
        etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(saleBillDetailTemp.getRealPrice()));
        // The quantity is shown as an absolute value, so a negative stored quantity appears
        // positive and is saved as typed.
        etDiaNum.setText(Utils.formatQuantity(Math.abs(saleBillDetailTemp.getQuantity().doubleValue())));
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
            discountShowLayout.setVisibility(View.VISIBLE);
            // The discount row is kept only when a positive guide price is stored on the detail.
            if (currentGuidePrice != null && currentGuidePrice > 0) {
                ViewUtils.showEditTextWithFormat(guidePriceTxt, currentGuidePrice);
                if (priceDiscountRate != null) {
                    ViewUtils.showEditTextWithFormat2Point(discountTxt, priceDiscountRate * 10);
                }
            } else {
                discountShowLayout.setVisibility(View.GONE);
            }
        } else {
            discountShowLayout.setVisibility(View.GONE);
        }
        etDiaNum.setSelectAllOnFocus(true);
        etDiaPrice.setSelectAllOnFocus(true);
        etSubAmount.setSelectAllOnFocus(true);
        // Special-price lines lock price and subtotal and hide the price picker. Editable lines
        // with the discount option on lock the price field and route clicks to the price/discount
        // dialog instead. All other lines lock both fields.
        if (isSpecialPriceDoing()) {
            ViewUtils.setEditTextReadOnly(etDiaPrice, true);
            ViewUtils.setEditTextReadOnly(etSubAmount, true);
            llSelPrice.setVisibility(View.GONE);
            llSelPrice.setOnClickListener(null);
        } else if (isModPrice(saleBillDetailTemp, modifyGoods)) {
            ViewUtils.setEditTextReadOnly(etSubAmount, false);
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                ViewUtils.setEditTextReadOnly(etDiaPrice, true);
                etDiaPrice.setOnClickListener(this);
                discountShowLayout.setOnClickListener(this);
            } else {
                ViewUtils.setEditTextReadOnly(etDiaPrice, false);
                etDiaPrice.setOnClickListener(null);
                discountShowLayout.setOnClickListener(null);
            }
        } else {
            ViewUtils.setEditTextReadOnly(etDiaPrice, true);
            ViewUtils.setEditTextReadOnly(etSubAmount, true);
            etDiaPrice.setOnClickListener(null);
            discountShowLayout.setOnClickListener(null);
        }
        // 非预约提货聚焦价格，预约提货聚焦数量
        if (!isPreOrder(preOrderStock)) {
            // Focus is requested after a 50 ms delay so that it applies once the dialog is laid
            // out. Non-pre-order lines focus the price only if it is editable; pre-order lines
            // focus the quantity.
            etDiaPrice.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isModPrice(saleBillDetailTemp, modifyGoods)) {
                        return;
                    }
                    etDiaPrice.requestFocus();
                    etDiaPrice.selectAll();
                }
            }, 50);
        } else {
            etDiaNum.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etDiaNum.requestFocus();
                    etDiaNum.selectAll();
                }
            }, 50);
        }
        navbarRightBtn.setVisibility(View.VISIBLE);
        navbarBackBtn.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Submit checks run in order: non-zero subtotal, price format, quantity format,
                // subtotal format, then pending unit price. Only then does doModGood run its own
                // validation.
                if (id == R.id.b_submit) {
                    if (!validateExGivedOnMod(etSubAmount)) {
                        showToast(R.string.msg_validate_promotion_noZero);
                        return;
                    }
                    if (!Utils.isValidPrice(etDiaPrice.getText().toString())) {
                        showToast("商品价格不合法");
                        return;
                    }
                    if (!Utils.isValidQuantiy(etDiaNum.getText().toString())) {
                        showToast("商品数量不合法");
                        return;
                    }
                    if (StringUtils.isNotEmpty(etSubAmount.getText().toString())
                            && !Utils.isValidAmount(etSubAmount.getText().toString())) {
                        showToast("金额不合法");
                        return;
                    }
                    if (isLoadingUnitPrice) {
                        showToast("获取单位价格中,请稍等...");
                        return;
                    }
                    if (!isPreOrder(preOrderStock)) {
                        KeyBoardUtils.closeKeybord(etDiaPrice, getContext());
                    } else {
                        KeyBoardUtils.closeKeybord(etDiaNum, getContext());
                    }
                    // The boolean result is not needed here, because doModGood closes the dialog
                    // itself on success and shows its own toast on failure.
                    doModGood(saleBillDetailTemp, modifyGoods, preOrderStock, helper, hasAllBillProductDate);
                } else if (id == R.id.navbar_back_btn) {
                    modifyDetailCallback.onCancel();
                    cancel();
                } else if (id == R.id.tv_delete) {
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }
                    if (modifyDetailCallback != null) {
                        modifyDetailCallback.onDeleteGoods();
                    }
                    cancel();
                }
            }
        };
        navbarBackBtn.setOnClickListener(onClickListener);
        btnSubmit.setOnClickListener(onClickListener);
        tvDelete.setOnClickListener(onClickListener);
        // Locks the quantity field for cloud taste goods, whose quantity is driven by the taste
        // details.
        initQuantityView(modifyGoods.getId());
    }

    /**
     * Status 2 from the bill-type date rule enables per-batch stock; any other status disables it.
     */
    private void doInitProductDate(SaleBillDetail saleBillDetailTmp) {
        int productDateStatus = getProductDateStatus(saleBillDetailTmp.getProductionDateState());
        if (productDateStatus == 2) {
            hasAllBillProductDate = true;
        } else {
            hasAllBillProductDate = false;
        }
    }

    private int getProductDateStatus(Integer productionDateState) {
        return SaleBillService.getInstance().getProductDateStatus(billType, productionDateState);
    }

    /**
     * Goods with sub-goods get a specification picker and lose the specify-date row. A new
     * AlertDialog is built on each call, so each unit change replaces the one the click listener
     * opens.
     */
    private void initSpecifForModDialog(final SaleBillDetail saleBillDetailTemp, EditText etNum, ModGoodForBillHelper helper) {
		TextView tvSelectSpecif = (TextView) findViewById(R.id.tv_select_specif);
        helper.setTvSelectSpecif(tvSelectSpecif);
         final SaleBillService.SpecificationGoods spGood = SaleBillService.getInstance().getSpecificationGoods(saleBillDetailTemp.getGoodsId());
        if (spGood.isHasSub()) {
			tvSelectSpecif.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_specify_productdate).setVisibility(View.GONE);
            final AlertDialog dialog = helper.createSpecifDialogOnSubGood(spGood.getGoods(), saleBillDetailTemp, etNum, saleBill.getOrderBillId(), intentType);
            tvSelectSpecif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }
                    // Reloads the unit-number views just before the picker is shown, so they
                    // reflect the currently selected unit.
                    helper.loadUnitNumViews();
                    dialog.show();
                }
            });
        } else {
            tvSelectSpecif.setVisibility(View.GONE);
        }
        
    }

    /**
     * Called at the end of initViewForModDailog, after the quantity text has been set.
     */
    private void initQuantityView(Long goodId) {
        boolean requiredAgainTaste = SaleBillService.getInstance().isTasteGoodOnCloud(billType, goodId, warehouseId);
        if(requiredAgainTaste) {
            disableQuantity();
        } else {
            enableQuantity();
        }
    }

    private void disableQuantity() {
        ViewUtils.setEditTextReadOnly(etDiaNum, true);
    }

    private void enableQuantity() {
        ViewUtils.setEditTextReadOnly(etDiaNum, false);
    }

    /**
     * Return bills and REJECT lines can always change the price. SALE lines need the company's
     * modify-price setting, must not be pre-order lines, and the goods must allow discount. A null
     * detail counts as not editable.
     */
    private boolean isModPrice(SaleBillDetail saleBillDetail, Goods modifyGoods2) {
        if (saleBillDetail == null)
            return false;
        if ((billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.REJECTED_ORDER.getValue())) {
            return true;
        } else if (saleBillDetail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            return true;
        } else {
            return AppCache.getInstance().getCompanyConfig().isSupportModifyPrice() && !isPreOrder(preOrderStock)
                    && modifyGoods2.getDiscount().booleanValue();

        }
    }

    /**
     * Pre-order handling applies only to NORMAL and ORDER bills with a pre-order record that still
     * has a positive left quantity.
     */
    private boolean isPreOrder(OrderGoods preOrderStock2) {
        return (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
                && preOrderStock2 != null && preOrderStock2.getLeftQuantity() > 0;
    }

    /**
     * A zero subtotal is refused only for NORMAL and ORDER SALE lines when promotions are off. An
     * empty field becomes −1 and passes, so only an explicit 0 fails.
     */
    private boolean validateExGivedOnMod(EditText txtExGived) {
        if ((billType != Constants.BillType.NORMAL.getValue() && billType != Constants.BillType.ORDER.getValue())
                || saleBillDetailTemp.getGoodState().intValue() != SaleBillDetail.GoodState.SALE.getValue()) {
            return true;
        }
        if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
            return true;
        }
        String text = txtExGived.getText().toString();
        double exGived = StringUtils.isNotEmpty(text) ? Utils.parseDouble(text) : -1;
        return exGived != 0; // 未开启促销时，金额不可为0
    }

    /**
     * True only when all three hold: the bill's pay mode is 1, the pay result is non-zero, and it
     * is an ORDER bill or a NORMAL bill whose source is 5 or 6. Without a bill it is false.
     */
    private boolean isOnlinePay() {
        if(saleBill == null) {
            return false;
        }
        int billFrom = Utils.parseInt(saleBill.getBillFrom());
        boolean isOnlinePay = saleBill.getPayResult() != 0;
        boolean isOnlinePayBill = saleBill.getPayMode() == 1;
        boolean isNormalOrderBill = billType == Constants.BillType.ORDER.getValue() || (billType == Constants.BillType.NORMAL.getValue() && (billFrom == 5 || billFrom == 6));
        return isOnlinePayBill && isOnlinePay && isNormalOrderBill;
    }

    private BaseActivity activity;
    private ModifyDetailCallback modifyDetailCallback;

    /**
     * Stores the listener that receives save, cancel, delete and dismiss events; returns this for
     * chaining with params() and dao().
     */
    public ModifyBillGoodsDialog callback(ModifyDetailCallback modifyDetailCallback) {
        this.modifyDetailCallback = modifyDetailCallback;
        return this;
    }

    /**
     * onModifyGoods receives the same detail object that was passed to params(), already updated.
     * onDismiss follows every close, including after onModifyGoods, onCancel or onDeleteGoods.
     */
    public static interface ModifyDetailCallback {
        void onModifyGoods(SaleBillDetail dialogBillDetail, Goods modifyGoods, OrderGoods preOrderStock);

        void onCancel();

        void onDeleteGoods();
        
        void onDismiss();
    }

	/**
	 * Back navigation closes the dialog first and then reports a cancel to the owner.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		modifyDetailCallback.onCancel();
	}
}
