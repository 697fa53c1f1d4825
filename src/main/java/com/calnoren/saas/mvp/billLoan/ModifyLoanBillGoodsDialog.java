/*
 * A full-screen dialog for editing one goods line on a bill: its unit, price, quantity, subtotal,
 * remark, production date and specification. Loan and return-of-loan bills get their own titles
 * and extra steps. The caller sets inputs through params() and callback() before show(). show()
 * fills the form from the SaleBillDetail, asks the server for stock and, on a return bill, loads
 * the quantity still unreturned. Switching the unit spinner fetches that unit's price and rechecks
 * stock, and the listeners and network callbacks share the selected-unit fields, the per-unit
 * price caches and the stock totals. Submit runs format checks, then doModGood validates a deep
 * copy, writes the edits into the same SaleBillDetail and passes it to
 * ModifyDetailCallback.onModifyGoods before closing.
 */
package com.calnoren.saas.mvp.billLoan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.calnoren.common.base.BaseDialog;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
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
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.LoanBillGoodsBean;
import com.calnoren.saas.pojo.StockInfo;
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
import com.calnoren.saas.ui.PriceAndDiscountDialog;
import com.calnoren.saas.ui.SaleBillActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the price field and the discount panel. That listener is
 * attached only when the price may be edited and the company config turns on goods discounts.
 */
public class ModifyLoanBillGoodsDialog extends BaseDialog implements View.OnClickListener {
  private View rootView;
  private TextView tv_back_bill_num_tip;
  /**
   * Set by loadLoanInfo from the first entry the server returns. On return bills getPrice reads
   * its per-unit price and guide price from here.
   */
  private LoanBillGoodsBean mLoanBillGoodsInfo;
  private ChooseGoodsDateBar bar_choose_good_date;
  private EditText etProductDate;
  private Spinner spinner;
  private List<String> dataList;
  private ArrayAdapter<String> arrAdapter;
  private LinearLayout llSelPrice;
  private EditText etDiaPrice;
  private EditText etDiaNum;
  private EditText etSubAmount;
  private TextView tvRemark;
  private EditText eTremark;
  private TextView tvUnifactorLable;
  private View llAvalibaleStock;
  private LinearLayout llStock, llProductdateStock;
  private TextView tvAvailableStockNum, tvAvaliableStockText, tvStockTip, tvRealStockTip;
  private TextView tvStockNum, tvStockText;
  private TextView tvProductdateStockNum, tvProductdateStockText, tvProductdateStockTip;
  private LinearLayout discountShowLayout;
  private TextView guidePriceTxt;
  private TextView discountTxt;

  /**
   * Ratio of real price to guide price, kept as a fraction and shown multiplied by 10. For
   * example, a price of 8.5 against a guide of 10 gives 0.85, which discountTxt displays as 8.5.
   */
  private Double priceDiscountRate;

  /**
   * 单位是否切换过
   */
  private boolean isChangeUnit;


  /**
   * Receives modify, delete, cancel and dismiss events. It is set through callback(), and several
   * paths call it without a null check.
   */
  private ModifyDetailCallback modifyDetailCallback;

  /**
   * The unit currently chosen in the spinner. show() seeds these from the detail, the spinner
   * listener updates them, and getPrice overwrites the id and name with its arguments.
   */
  private String selectedCurrUnitName = null;
  private String selectedCurrUnitId   = null;
  /**
   * Base-unit multiplier of the selected unit. It is 1 for a base unit, the goods' package or mid
   * factor otherwise, and 0 when no unit id is set.
   */
  private Double selectedCurrUnitFactor   = null;

  private BaseActivity activity;
  /**
   * Real stock left after subtracting what local drafts take up, in base units. It is set by
   * updateStockViewForMod and used for the real-stock warning and as the default batch stock.
   */
  private double leftStockNum;
  /**
   * Raw stock quantity from the server total. It is set to Double.MAX_VALUE before each request.
   */
  private double stockNum;
  /**
   * Available stock left after subtracting what drafts take up. isOverStock and
   * handleUnitNumTextChanged compare the entered base-unit quantity against it.
   */
  private double leftAvalibleStockNum;
  private String leftStockNumStr;
  private String leftAvalibleStockNumStr;
  /**
   * Stock of the chosen production-date batch in base units. It is reset to 0 before each request,
   * set to leftStockNum once the total arrives, and replaced by the matching batch quantity in
   * updateProductdateStock.
   */
  private double stockNumForProductDate;
  /**
   * Per-batch stock list parsed from the server's stockList. It is filled only when batch dates
   * are on and stays null until the response arrives.
   */
  private List<StockInfo> stockForProductDateMod = null;

  private List<StockInfo> dialogShowStockList = null;
  /**
   * Starts as the sale state and is overwritten from the detail in initStockForMod.
   * getDefaultPrice and updateStockViewForMod read it to choose price type and draft take-up.
   */
  private int goodState = SaleBillDetail.GoodState.SALE.getValue();
  /**
   * Available stock from the server total. Double.MAX_VALUE marks that no total has been received,
   * and isOverStock treats that marker as over stock.
   */
  private double avalibleStockNum;
  private Long warehouseId;
  /**
   * True only when the detail's production-date status resolves to 2. It switches stock display
   * and checks from warehouse totals to the stock of one production-date batch.
   */
  private boolean hasAllBillProductDate;
  private SaleBillDetail saleBillDetailTemp;
  private Goods modifyGoods;
  private OrderGoods preOrderStock;



  /**
   * Guide price of the selected unit. It starts from the detail and is replaced on each price
   * fetch, then saved into the detail on submit.
   */
  private Double currentGuidePrice;
  /**
   * Quantity of the loan not yet returned, in base units. It stays -1 until loadLoanLeftQuantity
   * computes it, so any positive quantity exceeds it until then and validateMod blocks a return.
   */
  private double realLoanLeftQuantity = -1;

  private int billType;
  private int intentType;

  /**
   * Shared watcher attached to the price, quantity and subtotal fields. It also receives
   * discountTxt and each fetched guide price.
   */
  private PriceCountWatcher priceCountWatcher;
  private SaleBill saleBill;
  private Long consumerId;
  private String stockName;


  /**
   * Default remark choices. initViewForModDailog replaces them with BillService's remark list
   * before the picker can be opened.
   */
  private String[] items = {"特价", "打折", "陈列", "其它"};

  /**
   * setDialogTheme must run before initViews, because Android requires requestWindowFeature to be
   * called before setContentView.
   */
  public ModifyLoanBillGoodsDialog(@NonNull BaseActivity activity) {
    super(activity, R.style.DialogFullscreen);
    this.activity = activity;
    setDialogTheme();
    initViews();
    initListener();
  }

  /**
   * FLAG_DIM_BEHIND is set but the dim amount is 0, so nothing behind is darkened. Adjust-pan lets
   * the keyboard slide the window instead of resizing the full-screen layout.
   */
  private void setDialogTheme() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    setCanceledOnTouchOutside(true);
    getWindow().setGravity(Gravity.CENTER);
    getWindow().setDimAmount(0);
    getWindow().setWindowAnimations(R.style.dialog_anim_from_right);// 添加动画
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  /**
   * Widens the window to match the parent on both axes once it is attached, so the dialog covers
   * the whole screen whatever size the theme gives it.
   */
  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    Window window = getWindow();
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
    wl.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(wl);
  }

  private boolean isBackBill() {
    return billType == Constants.BillType.BACK_BILL.getValue();
  }

  /**
   * Binds views, backs the unit spinner with dataList (which show() refills) and caps remarks at
   * 128 characters. The discount panel is shown only when the company config enables goods
   * discounts.
   */
  private void initViews() {
    setContentView(R.layout.bill_logan_dialog_modify_goods);
    rootView = findViewById(R.id.root_view);
    bar_choose_good_date = (ChooseGoodsDateBar) findViewById(R.id.bar_choose_good_date);
    bar_choose_good_date.attachActivity(activity);
    etProductDate = (EditText) findViewById(R.id.et_productdate);
    spinner = (Spinner) findViewById(R.id.spinner);
    dataList = new ArrayList<>();
    arrAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, dataList);
    //为适配器设置下拉菜单样式
    arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    //将适配器添加到下拉列表上
    spinner.setAdapter(arrAdapter);

    etDiaPrice = (EditText) findViewById(R.id.et_dia_price);
    llSelPrice = (LinearLayout) findViewById(R.id.ll_selprice);
    etDiaNum = (EditText) findViewById(R.id.et_dia_num);
    ViewUtils.setQuantityRange(etDiaNum);
    etSubAmount = (EditText) findViewById(R.id.et_subAmount);
    tvRemark = (TextView) findViewById(R.id.tv_remark);
    eTremark = (EditText) findViewById(R.id.et_remark);
    eTremark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});

    tvUnifactorLable = (TextView) findViewById(R.id.tv_unifactorLable);
    llAvalibaleStock = findViewById(R.id.ll_view4);
    llStock = (LinearLayout) findViewById(R.id.ll_real_stock);
    tvAvailableStockNum = (TextView) findViewById(R.id.tv_stock_num);
    tvAvaliableStockText = (TextView) findViewById(R.id.tv_stock_num_text);
    tvStockTip = (TextView) findViewById(R.id.tv_stock_tip);
    tvRealStockTip = (TextView) findViewById(R.id.tv_real_stock_tip);
    tvStockNum = (TextView) findViewById(R.id.tv_real_stock_num);
    tvStockText = (TextView) findViewById(R.id.tv_real_stock_text);
    llProductdateStock = (LinearLayout) findViewById(R.id.ll_productdate_stock);
    tvProductdateStockNum = (TextView) findViewById(R.id.tv_productdate_stock_num);
    tvProductdateStockText = (TextView) findViewById(R.id.tv_productdate_stock_text);
    tvProductdateStockTip = (TextView) findViewById(R.id.tv_productdate_stock_tip);

    discountShowLayout = (LinearLayout) findViewById(R.id.discount_show_layout);
    guidePriceTxt = (TextView) findViewById(R.id.guide_price_txt);
    discountTxt = (TextView) findViewById(R.id.discount_txt);

    if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
      discountShowLayout.setVisibility(View.VISIBLE);
    } else {
      discountShowLayout.setVisibility(View.GONE);
    }
  }


  /**
   * Attaches one PriceCountWatcher to price, quantity and subtotal, and adds the production-date
   * focus formatter from BillService.
   */
  private void initListener() {
    BillService.addOnFocusListener_FormatPD(etProductDate);

    priceCountWatcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
    priceCountWatcher.setDiscountTxt(discountTxt);

    etDiaPrice.addTextChangedListener(priceCountWatcher);
    etDiaNum.addTextChangedListener(priceCountWatcher);
    etSubAmount.addTextChangedListener(priceCountWatcher);

    // Choosing "其它" hides the remark label and opens the empty free-text box. Any other choice is
    // copied into both the label and eTremark, so eTremark always holds the remark that doModGood
    // saves.
    tvRemark.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.text_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    String s = items[which];
                    if ("其它".equals(s)) {
                      v.setVisibility(View.GONE);
                      eTremark.setText("");
                      eTremark.setVisibility(View.VISIBLE);
                      eTremark.requestFocus();
                    } else {
                      ((TextView) v).setText(s);
                      eTremark.setText(s);
                    }
                  }
                }).setNegativeButton(R.string.text_cancel, null).show();
      }
    });

    // Hides the soft keyboard when the bottom area is touched. Returning false lets the touch
    // still reach the views underneath.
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
   * Must be called before show(), which dereferences saleBillDetail, modifyGoods, helper and
   * saleBill without null checks. It returns this so it can be chained with callback().
   */
  public ModifyLoanBillGoodsDialog params(Long consumerId, Long warehouseId, String stockName,
                                          SaleBill saleBill, SaleBillDetail saleBillDetailTemp,
                                          Goods modifyGoods,
                                          OrderGoods preOrderStock, int billType, int intentType,
                                          ModGoodForBillHelper helper) {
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
   * Opens the price-and-discount picker only when goods discounts are enabled. An empty price
   * field is passed as null, and the guide price argument is null here because
   * showPriceAndDiscountDialog reads it from the screen.
   */
  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == R.id.discount_show_layout || id == R.id.et_dia_price) {
      if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
        return;
      }

      String unitId = selectedCurrUnitId;
      String priceStr = etDiaPrice.getText().toString();
      Double price = StringUtils.isNotEmpty(priceStr) ? Double.valueOf(Utils.parseDouble(priceStr)) : null;

      showPriceAndDiscountDialog(null, price,
              unitId, selectedCurrUnitName,
              saleBillDetailTemp.getGoodsName());
    }
  }

  /**
   * The guide price in guidePriceTxt wins over the argument; the argument is used only when that
   * text is empty.
   */
  private void showPriceAndDiscountDialog(Double guidePrice,
                                          Double price,
                                          String unitId, String unitName,
                                          String goodsName) {
    String guidePriceStr = guidePriceTxt.getText().toString();
    // 指导价， 已经界面上的为优先
    guidePrice = StringUtils.isNotEmpty(guidePriceStr) ? Double.valueOf(Utils.parseDouble(guidePriceStr)) : guidePrice;


    // Treated as a reject for the picker on rejected and rejected-order bills, or when the goods
    // are marked as back goods.
    boolean isRejectBill = ( billType == Constants.BillType.REJECTED.getValue()
            || billType == Constants.BillType.REJECTED_ORDER.getValue() || this.modifyGoods.isBack()
    );

    PriceAndDiscountDialog priceAndDiscountDialog = new PriceAndDiscountDialog(
            activity, guidePrice, price, unitId, unitName,
            goodsName, isRejectBill);

    // Applies only the values the picker returns as non-null. The rate is stored as a fraction and
    // displayed times 10, the same scale as getDefaultPrice.
    priceAndDiscountDialog.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
      @Override
      public void onPriceAndDiscountCallback(Double priceResult, Double priceDiscountRateResult, String unitIdResult) {

        if( priceResult != null ) {
          ViewUtils.showEditTextWithFormat(etDiaPrice, priceResult);
        }

        if( priceDiscountRateResult != null ) {
          priceDiscountRate = priceDiscountRateResult;
          ViewUtils.showEditTextWithFormat(discountTxt,  priceDiscountRateResult * 10);
        }

      }
    });

    priceAndDiscountDialog.show();
  }
  /**
   * Android's cancel() ends in dismiss(), so onDismiss fires after submit, delete and back as well
   * as after a plain dismiss.
   */
  @Override
  public void dismiss() {
    super.dismiss();
    if (this.modifyDetailCallback != null) {
      modifyDetailCallback.onDismiss();
    }
  }

  private ModGoodForBillHelper helper;

  /**
   * Order matters here. super.show() comes first so the views exist, helper needs the unit name
   * before initSpecifForModDialog, and doInitProductDate must set hasAllBillProductDate before
   * setProductDate and initStockForMod read it.
   */
  @Override
  public void show() {
    super.show();
    initViewForModDailog(saleBillDetailTemp, modifyGoods, preOrderStock, helper);

    String unitName = saleBillDetailTemp.getCurrUnitName();
    helper.setCurrUnitName(unitName);
    initSpecifForModDialog(saleBillDetailTemp, etDiaNum, helper);
    doInitProductDate(saleBillDetailTemp);
    setProductDate(saleBillDetailTemp);
    initStockForMod(saleBillDetailTemp);
    updateModifyGoodsDialog();
    // Units are listed as package, mid, base, and any unit without a name is skipped. The spinner
    // position rules below depend on this order and on the list size.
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
    selectedCurrUnitFactor = getSelectedUnitFactor(this.modifyGoods, selectedCurrUnitId);

    // Picks the saved unit before the listener is attached. With three units the positions are
    // package 0, mid 1 and base 2. With two units a package id maps to 0 and either a base or a
    // mid id maps to 1. With no saved unit the first entry is chosen.
    if (StringUtils.isEmpty(selectedCurrUnitId)) {
      if (size > 0) {
        spinner.setSelection(0, true);
      }
    } else {
      if (size == 1) {
        spinner.setSelection(0, true);
      } else if (size == 2) {
        if (selectedCurrUnitId.equals(this.modifyGoods.getPkgUnitId())) {
          spinner.setSelection(0, true);
        } else if (selectedCurrUnitId.equals(this.modifyGoods.getBaseUnitId())) {
          spinner.setSelection(1, true);
        } else if (selectedCurrUnitId.equals(this.modifyGoods.getMidUnitId())) {
          spinner.setSelection(1, true);
        }
      } else if (size == 3) {
        if (selectedCurrUnitId.equals(this.modifyGoods.getPkgUnitId())) {
          spinner.setSelection(0, true);
        } else if (selectedCurrUnitId.equals(this.modifyGoods.getBaseUnitId())) {
          spinner.setSelection(2, true);
        } else if (selectedCurrUnitId.equals(this.modifyGoods.getMidUnitId())) {
          spinner.setSelection(1, true);
        }
      }
    }


    // The tag holds the unit id already applied. The listener compares against it to tell a real
    // unit change from a selection that leaves the unit as it was.
    spinner.setTag(saleBillDetailTemp.getCurrUnitId());
    initSelPrice(this.modifyGoods);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) spinner.getItemAtPosition(position);
        // Turns the position back into a unit. With one unit position 0 is the base unit. With two
        // units position 0 is taken as package and 1 as base. With three units the positions are
        // package, mid and base.
        if (size == 1) {
          if (position == 0) {
            selectedCurrUnitId = modifyGoods.getBaseUnitId();
            selectedCurrUnitName = modifyGoods.getBaseUnitName();
          }
        } else if (size == 2) {
          if (position == 0) {
            selectedCurrUnitId = modifyGoods.getPkgUnitId();
            selectedCurrUnitName = modifyGoods.getPkgUnitName();
          } else if (position == 1) {
            selectedCurrUnitId = modifyGoods.getBaseUnitId();
            selectedCurrUnitName = modifyGoods.getBaseUnitName();
          }
        } else if (size == 3) {
          if (position == 0) {
            selectedCurrUnitId = modifyGoods.getPkgUnitId();
            selectedCurrUnitName = modifyGoods.getPkgUnitName();
          } else if (position == 1) {
            selectedCurrUnitId = modifyGoods.getMidUnitId();
            selectedCurrUnitName = modifyGoods.getMidUnitName();
          } else if (position == 2) {
            selectedCurrUnitId = modifyGoods.getBaseUnitId();
            selectedCurrUnitName = modifyGoods.getBaseUnitName();
          }
        }

        selectedCurrUnitFactor = getSelectedUnitFactor(modifyGoods, selectedCurrUnitId);

        // Rebuilds the specification selector for the new unit name, so its dialog reflects the
        // unit just chosen.
        helper.setCurrUnitName(getCurrUnitName(selectedCurrUnitId, modifyGoods));
        // 规格初始化+规格框重新下拉
        initSpecifForModDialog(saleBillDetailTemp, etDiaNum, helper);

        // Only an actual change of unit fetches a new price and marks isChangeUnit. Re-selecting
        // the tagged unit leaves the entered price alone.
        if (!spinner.getTag().equals(selectedCurrUnitId)) {
          // 单位变化时，修改商品，获取单位价格
          getPrice(modifyGoods, selectedCurrUnitId, selectedCurrUnitName, saleBillDetailTemp, preOrderStock);
          // 记录单位已变化，确定时更新明细单位
          isChangeUnit = true;
        }

        // Stock is rechecked only for sale lines on normal, order and return bills, the same bill
        // types validateMod checks for stock.
        if ((billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue() || isBackBill())
                && saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
          handleUnitNumTextChanged(etDiaNum,  selectedCurrUnitId, modifyGoods);
        }

        // Updated last, so the next selection compares against the unit just applied.
        spinner.setTag(selectedCurrUnitId);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  /**
   * Compares the entered price with the floor price for the selected unit's prefix. When it is
   * lower, the field is overwritten with the floor and true is returned. For example, a package
   * floor of 12 and an entry of 10 leaves "12" in the field and fails validation, so a second
   * submit passes. A price of 0 or less, or a missing floor, skips the check.
   */
  private boolean isLowerThanCheapestPrice(Goods goods, SaleBillDetail saleBillDetailTemp) {
    Double price = Utils.parseDouble(etDiaPrice.getText().toString());
    if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
      if (selectedCurrUnitId.startsWith("P")) {
        if (goods.getPkgCheapest() != null && price > 0) {
          if (price < goods.getPkgCheapest()) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(goods.getPkgCheapest()));
            return true;
          }
        }
      } else if (selectedCurrUnitId.startsWith("B")) {
        if (goods.getBaseCheapest() != null && price > 0) {
          if (price < goods.getBaseCheapest()) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(goods.getBaseCheapest()));
            return true;
          }
        }
      } else if (selectedCurrUnitId.startsWith("M")) {
        if (goods.getMidCheapest() != null && price > 0) {
          if (price < goods.getMidCheapest()) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(goods.getMidCheapest()));
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Applies the form to the detail and returns true only after validation passes. It first
   * resolves the production date, then copies the specify-date tags, validates a deep copy, writes
   * the fields, notifies the callback and closes.
   */
  private boolean doModGood(SaleBillDetail saleBillDetailTemp, Goods modifyGoods, OrderGoods preOrderStock,
                            ModGoodForBillHelper helper, boolean isProductDateMaintainBefore) {
    Log.i(getClass().getSimpleName(), "修改商品明细-确定->" + modifyGoods.getId() + "," + modifyGoods.getName() + ",source:" + modifyGoods.productionDateSource);
    boolean isOrderBillAndCloudWareHouse = isOrderBillAndCloudWareHouse();
    String productionDate;
    // The date is read from the form only when the goods need a date check, the bill type has a
    // date status, and the bill is not an order in a cloud warehouse.
    if (!isOrderBillAndCloudWareHouse && modifyGoods.isNeedCheckGoodsDate() && SaleBillService.getInstance().hasProductDateStatus(billType, modifyGoods.getProductionDateState())) {
      String pd = Utils.getPD_literal2valueNoStrip(etProductDate.getText().toString());
      pd = BillService.getPD_DATEFORMAT(pd);
      // An empty date skips the format and future-date checks when strict dates are off. Any other
      // input must be a valid date that is not after today.
      if (!StringUtils.isNotEmpty(pd) && !SaleBillService.isOpenAllBillStrictDate()) {
        productionDate = Utils.parseDate(Utils.parseDateFormat(pd, "yyyyMMdd"), "yyyy-MM-dd");

      } else {
        if (!SaleBillService.getInstance().validateInputProductDate(pd)) {
          Toast.makeText(getContext(), R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
          bar_choose_good_date.setEditTextRequestFocus();
          return false;
        }
        if (SaleBillService.getInstance().validateInputProductIsAfterToday(pd)) {
          Toast.makeText(getContext(), R.string.msg_inputproductdate_error2, Toast.LENGTH_SHORT).show();
          bar_choose_good_date.setEditTextRequestFocus();
          return false;
        }
        productionDate = Utils.parseDate(Utils.parseDateFormat(pd, "yyyyMMdd"), "yyyy-MM-dd");

      }
    } else {
      // When the date is not taken from the form, the old date is kept only if the goods and the
      // detail share the same date source; otherwise it is cleared.
      if (modifyGoods.productionDateSource == saleBillDetailTemp.productionDateSource) {
        productionDate = saleBillDetailTemp.getProductionDate();
      } else {
        productionDate = "";
      }
    }

    // The specify-date settings are taken from the tags on tv_specify_date only for goods without
    // sub-specifications. A missing tag stores null.
    boolean hasSub = SaleBillService.getInstance().getSpecificationGoods(saleBillDetailTemp.getGoodsId()).isHasSub();
    if (!hasSub) {
      TextView tvSpecifyDate = (TextView) findViewById(R.id.tv_specify_date);
      String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null ? null : (String) tvSpecifyDate
              .getTag(R.id.TAG_specifyDateValue);
      String specifyDateOpt = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null ? null : (String) tvSpecifyDate
              .getTag(R.id.TAG_specifyDateOpt);
      Integer acceptAdjust = tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (Integer) tvSpecifyDate
              .getTag(R.id.TAG_acceptAdjust);

      saleBillDetailTemp.setAcceptAdjust(acceptAdjust);
      saleBillDetailTemp.setSpecifyDateValue(specifyDateValue);
      saleBillDetailTemp.setSpecifyDateOpt(specifyDateOpt);
    }

    // Validation runs on a deep copy that carries the helper's taste details. If it fails, the
    // real detail keeps its old values, and taste details reach it only after the checks pass.
    SaleBillDetail beforeValidate = saleBillDetailTemp.deepClone();
    helper.updateTasteDetails(beforeValidate);

    if (beforeValidate != null) {
      if (validateMod(beforeValidate, modifyGoods, isProductDateMaintainBefore)) {
        helper.updateTasteDetails(saleBillDetailTemp);
        saleBillDetailTemp.productionDateSource = modifyGoods.productionDateSource;

        String name = "";
        Double factor = null;
        // On a unit change the factor and name come from the goods. The original price comes from
        // the per-unit cache filled by the last price fetch, using the sale caches for sale lines
        // and the reject caches otherwise. A null cache keeps the old original price.
        if (isChangeUnit && StringUtils.isNotEmpty(selectedCurrUnitId)) {
          if (selectedCurrUnitId.startsWith("P")) {
            factor = modifyGoods.getUnitFactor();
            name = modifyGoods.getPkgUnitName();

            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
              setOrigPrice_onMod(saleBillDetailTemp, maxPriceByGetPrice);
            } else {
              setOrigPrice_onMod(saleBillDetailTemp, maxPriceByGetRejectPrice);
            }
          } else if (selectedCurrUnitId.startsWith("B")) {
            factor = 1.0;
            name = modifyGoods.getBaseUnitName();
            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
              setOrigPrice_onMod(saleBillDetailTemp, minPriceByGetPrice);
            } else {
              setOrigPrice_onMod(saleBillDetailTemp, minPriceByGetRejectPrice);
            }
          } else if (selectedCurrUnitId.startsWith("M")) {
            factor = modifyGoods.getMidUnitFactor();
            name = modifyGoods.getMidUnitName();

            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
              setOrigPrice_onMod(saleBillDetailTemp, midPriceByGetPrice);
            } else {
              setOrigPrice_onMod(saleBillDetailTemp, midPriceByGetRejectPrice);
            }
          }

          saleBillDetailTemp.setCurrUnitId(selectedCurrUnitId);
          saleBillDetailTemp.setCurrUnitFactor(factor);
          saleBillDetailTemp.setCurrUnitName(name);
        }

        // These writes happen whether or not the unit changed. The discount is derived from the
        // original and real prices after both are set.
        saleBillDetailTemp.setProductionDate(productionDate);
        saleBillDetailTemp.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
        // 保存指导价
        saleBillDetailTemp.setGuidePrice(currentGuidePrice);
        saleBillDetailTemp.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
        // Overwrites the unit name set above with the spinner's text, so the saved name always
        // matches what is on screen.
        saleBillDetailTemp.setCurrUnitName((String) spinner.getSelectedItem());
        saleBillDetailTemp.setDiscount(CommonService.getDiscount(saleBillDetailTemp.getOrigPrice(), saleBillDetailTemp.getRealPrice()));
        saleBillDetailTemp.setRemark(eTremark.getText().toString());
        saleBillDetailTemp.setSubAmount(Utils.parseDouble(etSubAmount.getText().toString()));
        if (this.modifyDetailCallback != null) {
          modifyDetailCallback.onModifyGoods(saleBillDetailTemp, modifyGoods, preOrderStock);
        }
        // The callback already holds the updated detail; cancel() also triggers onDismiss before
        // the log line is built.
        cancel();
        String msg = "修改->单位:" + selectedCurrUnitId + "," + selectedCurrUnitName + ",change:" + isChangeUnit + ", 数量:" + saleBillDetailTemp.getQuantity() + ", 价格:" + saleBillDetailTemp
                .getRealPrice() + ",原价:" + saleBillDetailTemp.getOrigPrice() + ",guide:" + currentGuidePrice + ", 日期:" + productionDate;
        List<GoodsTasteDetail> goodsTasteDetails = saleBillDetailTemp.getGoodsTasteDetail();
        if (goodsTasteDetails != null && !goodsTasteDetails.isEmpty()) {
          StringBuilder builder = new StringBuilder();
          builder.append(" 口味:[");
          for (GoodsTasteDetail tasteDetail : goodsTasteDetails) {
            builder.append(tasteDetail.getName()).append(tasteDetail.getNum()).append(",");
          }
          msg += builder.append("]").toString();
        }
        Log.i("modify", saleBill != null ? (msg + ", 单据:" + saleBill.getBillNo() + "," + saleBill.getOrderBillNo()) : msg);
        return true;
      }
    }
    return false;
  }

  /**
   * Writes the original price only when both arguments are present, so a unit whose price was
   * never fetched keeps its prior original price.
   */
  private void setOrigPrice_onMod(SaleBillDetail saleBillDetailTemp, Double result) {
    if (result == null || saleBillDetailTemp == null) {
      return;
    }

    saleBillDetailTemp.setOrigPrice(result);
  }

  /**
   * Checks run in order and the first failure shows a toast and returns false. Return bills may
   * leave the price empty. Quantity must be present and non-zero. Taste goods need taste details.
   * A return may not exceed the unreturned quantity in base units. Stock is then checked, and last
   * the floor price on normal and order sale lines.
   */
  private boolean validateMod(SaleBillDetail saleBillDetailTemp, Goods modifyGoods, boolean isProductDateMaintainBefore) {
    if (!isBackBill() && StringUtils.isEmpty(etDiaPrice.getText().toString())) {
      showToast(R.string.msg_salebill_dia_price);
      return false;
    }
    if (StringUtils.isEmpty(etDiaNum.getText().toString())) {
      showToast(R.string.msg_salebill_dia_num);
      return false;
    }
    if (Utils.parseDouble(etDiaNum.getText().toString()) == 0) {
      showToast(R.string.msg_input_not_zero);
      return false;
    }
    Long warehouseId = this.warehouseId;
    // Goods that keep taste stock in a cloud warehouse, or count stock by taste, must carry at
    // least one taste detail.
    if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, modifyGoods.getId(), warehouseId)) {
      boolean hasTasteDetails = hasTasteDetails(saleBillDetailTemp);
      if (!hasTasteDetails) {
        Toast.makeText(getContext(), getContext().getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    if (SaleBillService.getInstance().isCountStockByTaste(modifyGoods.getId())) {
      boolean hasTasteDetails = hasTasteDetails(saleBillDetailTemp);
      if (!hasTasteDetails) {
        Toast.makeText(getContext(), getContext().getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    // Both sides are in base units. For example, 3 packages of 12 give 36, which fails against 24
    // unreturned.
    if( isBackBill() ) {
      if(getQuantityByBaseUnit() > realLoanLeftQuantity ) {
        ToastUtils.showShort( "未还货数量不足");
        return false;
      }
    }


    // 库存校验
    if (billType == Constants.BillType.NORMAL.getValue() ||
            billType == Constants.BillType.ORDER.getValue() ||
            isBackBill()) {
      if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
        // The toast depends on the network: with no connection the stock figures could not be
        // loaded, so a different message is shown.
        boolean isOverStock = isOverStock(modifyGoods.getId(), isProductDateMaintainBefore);
        if (isOverStock) {
          if (Utils.checkNetWork(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_overstock_modgood), Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_nonet_modgood), Toast.LENGTH_SHORT).show();
          }
          return false;
        }
      }
    }

    if (billType == Constants.BillType.NORMAL.getValue() ||
            billType == Constants.BillType.ORDER.getValue()) {
      if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {

        if (isLowerThanCheapestPrice(modifyGoods, saleBillDetailTemp)) {
          Toast.makeText(getContext(), R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Applies only when SaleBillService.isNegativeStock is true for this bill type, goods and
   * warehouse. In batch mode, a missing batch list or a quantity above the batch stock counts as
   * over. Otherwise the MAX_VALUE marker (stock never loaded) counts as over, and so does any
   * quantity above leftAvalibleStockNum.
   */
  private boolean isOverStock(Long goodsId, boolean isProductDateMaintainBefore) {
    double quantity = getQuantityByBaseUnit();
    if (SaleBillService.getInstance().isNegativeStock(billType, goodsId, warehouseId)) {
      if (isProductDateMaintainBefore) {
        if (stockForProductDateMod == null || stockForProductDateMod.isEmpty() || quantity > stockNumForProductDate) {
          return true;
        }
      } else {
        if (avalibleStockNum == Double.MAX_VALUE) {
          return true;
        }
        if (quantity > leftAvalibleStockNum) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Converts the entered quantity to base units through the selected unit id and the goods'
   * package and mid factors. The raw number is returned when the detail, the goods or the selected
   * unit is missing.
   */
  private double getQuantityByBaseUnit() {
    double quantity = Utils.parseDouble(etDiaNum.getText().toString());
    if (saleBillDetailTemp != null && modifyGoods != null && !StringUtils.isEmpty(selectedCurrUnitId)) {
      quantity = Utils.toBaseUnitQuantityByUnitId(selectedCurrUnitId, quantity, modifyGoods.getUnitFactor(), modifyGoods.getMidUnitFactor());
    }
    return quantity;
  }

  /**
   * A null or empty taste list counts as having no taste details.
   */
  private boolean hasTasteDetails(SaleBillDetail saleBillDetailTemp) {
    boolean hasTasteDetails = true;
    List<GoodsTasteDetail> goodsTasteDetails = saleBillDetailTemp.getGoodsTasteDetail();
    if (goodsTasteDetails == null || goodsTasteDetails.isEmpty()) {
      hasTasteDetails = false;
    }
    return hasTasteDetails;
  }

  /**
   * Online-paid bills lock date, price, quantity, subtotal and unit. The unit spinner is also
   * locked on return bills, and loadLoanInfo enables it again once loan data arrives.
   */
  private void updateModifyGoodsDialog() {
    etProductDate.setEnabled(!isOnlinePay());
    etDiaPrice.setEnabled(!isOnlinePay());
    etDiaNum.setEnabled(!isOnlinePay());
    spinner.setEnabled(isOnlinePay() || isBackBill() ? false : true);
    etSubAmount.setEnabled(!isOnlinePay());
  }

  /**
   * Stores its arguments back into the fields, then sets the price. A return bill takes the loaned
   * price and guide price for the unit prefix from mLoanBillGoodsInfo and caches it at once. Other
   * bills fetch from the server: sale lines through getPriceByReject2Sale, reject lines through
   * getPriceBySale2Reject.
   */
  private void getPrice(Goods modifyGoods, String selectedCurrUnitId, String selectedCurrUnitName,
                        SaleBillDetail saleBillDetailTemp, OrderGoods preOrderStock) {
    this.saleBillDetailTemp = saleBillDetailTemp;
    this.modifyGoods = modifyGoods;
    this.selectedCurrUnitId = selectedCurrUnitId;
    this.selectedCurrUnitName = selectedCurrUnitName;
    this.preOrderStock = preOrderStock;
    if (isBackBill()) {

      Double result = null;
      if (this.selectedCurrUnitId.startsWith("P")) {
        result = mLoanBillGoodsInfo.getPkgPrice();
        currentGuidePrice = mLoanBillGoodsInfo.getPkgGuidePrice();

      } else if (this.selectedCurrUnitId.startsWith("M")) {
        result = mLoanBillGoodsInfo.getMidPrice();
        currentGuidePrice = mLoanBillGoodsInfo.getMidGuidePrice();
      } else if (this.selectedCurrUnitId.startsWith("B")) {
        result = mLoanBillGoodsInfo.getBasePrice();
        currentGuidePrice = mLoanBillGoodsInfo.getBaseGuidePrice();
      }

      etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(result));
      setPriceByCompute(this.selectedCurrUnitId);

    } else {
      // 初始化商品 价格
      if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
        getPriceByReject2Sale();
      } else {
        getPriceBySale2Reject();
      }
    }
  }

  /**
   * Prices cached by unit after each fetch: max for package, mid for mid, min for base. The first
   * three hold sale prices and the last three reject prices. doModGood reads them as the original
   * price when the unit changes.
   */
  private Double maxPriceByGetPrice;
  private Double midPriceByGetPrice;
  private Double minPriceByGetPrice;
  private Double maxPriceByGetRejectPrice;
  private Double midPriceByGetRejectPrice;
  private Double minPriceByGetRejectPrice;

  /**
   * Runs after a price fetch for a sale line.
   */
  private SaleBillActivity.HandlePice handlePriceByByReject2Sale = new SaleBillActivity.HandlePice() {
    @Override
    public void onHandle() {
      doHandlePriceByByReject2Sale();
    }
  };

  /**
   * On normal and order bills the fetched price is raised to the unit's floor before it is cached.
   * Other bill types cache it as fetched.
   */
  private void doHandlePriceByByReject2Sale() {

    if (billType == Constants.BillType.NORMAL.getValue() ||
            billType == Constants.BillType.ORDER.getValue()) {
      String nowPrice = etDiaPrice.getText().toString();
      nowPrice = getCheapestPriceStr(modifyGoods, selectedCurrUnitId, nowPrice);
      etDiaPrice.setText(nowPrice);
    }
    setPriceByCompute(this.selectedCurrUnitId);
  }

  /**
   * Caches the current field price by unit prefix. An empty price field leaves the earlier cache
   * in place.
   */
  private void setPriceByCompute(String unitId) {
    String priceStr = etDiaPrice.getText().toString();
    if (!StringUtils.isEmpty(priceStr)) {
      Double result = Utils.parseDouble(priceStr);
      if (unitId.startsWith("P")) {
        maxPriceByGetPrice = result;
      } else if (unitId.startsWith("B")) {
        minPriceByGetPrice = result;
      } else if (unitId.startsWith("M")) {
        midPriceByGetPrice = result;
      }
    }
  }

  /**
   * Same caching as setPriceByCompute, but into the reject slots and keyed on selectedCurrUnitId.
   */
  private void setRejectPriceByCompute() {
    String priceStr = etDiaPrice.getText().toString();
    if (!StringUtils.isEmpty(priceStr)) {
      Double result = Utils.parseDouble(priceStr);
      if (selectedCurrUnitId.startsWith("P")) {
        maxPriceByGetRejectPrice = result;
      } else if (selectedCurrUnitId.startsWith("B")) {
        minPriceByGetRejectPrice = result;
      } else if (selectedCurrUnitId.startsWith("M")) {
        midPriceByGetRejectPrice = result;
      }
    }
  }

  /**
   * Runs after a price fetch for a reject line; it only caches the price.
   */
  private SaleBillActivity.HandlePice handlePriceBySale2Reject = new SaleBillActivity.HandlePice() {
    @Override
    public void onHandle() {
      doHandlePriceBySale2Reject();
    }
  };

  private void doHandlePriceBySale2Reject() {
    setRejectPriceByCompute();
  }

  /**
   * Returns the floor as formatted text when the price is below it, otherwise the price unchanged.
   * For example, a floor of 5 turns "4.5" into "5". A missing or non-positive floor, or an empty
   * price, leaves the text as it was.
   */
  private String getCheapestPriceStr(Goods goods, String unitId, String priceResult) {
    Double cheapestPrice = null;
    if (unitId.startsWith("P")) {
      if (goods.getPkgCheapest() != null && goods.getPkgCheapest() > 0) {
        cheapestPrice = goods.getPkgCheapest();
      }
    } else if (unitId.startsWith("B")) {
      if (goods.getBaseCheapest() != null && goods.getBaseCheapest() > 0) {
        cheapestPrice = goods.getBaseCheapest();
      }
    } else if (unitId.startsWith("M")) {
      if (goods.getMidCheapest() != null && goods.getMidCheapest() > 0) {
        cheapestPrice = goods.getMidCheapest();
      }
    }

    if (StringUtils.isNotEmpty(priceResult) && cheapestPrice != null && cheapestPrice - Double.parseDouble(priceResult) > 0) {
      priceResult = Utils.formatMoneyByCutZero_4Decimal(cheapestPrice);
    }

    return priceResult;
  }

  /**
   * Both paths first refresh whether the price selector is shown, then fetch; they differ only in
   * the handler that runs afterwards.
   */
  private void getPriceByReject2Sale() {
    initSelPrice(modifyGoods);
    // 需要获取单位 价格
    getDefaultPrice(handlePriceByByReject2Sale);
  }

  private void getPriceBySale2Reject() {
    initSelPrice(modifyGoods);
    getDefaultPrice(handlePriceBySale2Reject);
  }

  /**
   * Asks BillService for the unit prices with this consumer, goods, price type and doc type. The
   * price type falls back to "pricestructure" when the bill has none, and also when doc type is
   * "1" and the goods disallow discount. Rejected bills force the reject state for the doc type.
   */
  @SuppressLint("HandlerLeak")
  private void getDefaultPrice(final SaleBillActivity.HandlePice handlePice) {
    String priceType = saleBill.getPriceType();
    if (TextUtils.isEmpty(priceType)) {
      priceType = "pricestructure";
    }

    int goodState = this.goodState;
    if (billType == Constants.BillType.REJECTED.getValue()) {
      goodState = SaleBillDetail.GoodState.REJECT.getValue();
    }

    String docType = BillService.getInstance().getDocTypeFromGoodSate(goodState);
    if ("1".equals(docType)) {
      if (modifyGoods != null && !modifyGoods.getDiscount()) {
        priceType = "pricestructure";
      }
    }

    BillService.getInstance().getPriceForSelectedGoodsMap(consumerId, getGoodId(), priceType, docType, new MyHandler() {
      @Override
      public void onHandleMessage(Message msg) {
        // Only code 6000 carries a price map. Each entry overwrites the price field, so with
        // several entries the last one wins.
        if (msg.what == 6000) {
          Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) msg.obj;
          Set<Map.Entry<String, UnitPrice>> entrySet = priceMap.entrySet();
          for (Map.Entry<String, UnitPrice> entry : entrySet) {
            UnitPrice price = entry.getValue();
            Double result = null;
            if (selectedCurrUnitId.startsWith("P")) {
              result = price.getPkgGoodsPrice();
              currentGuidePrice = price.getPkgGuidePrice();
            } else if (selectedCurrUnitId.startsWith("M")) {
              result = price.getMidGoodsPrice();
              currentGuidePrice = price.getMidGuidePrice();
            } else if (selectedCurrUnitId.startsWith("B")) {
              result = price.getBaseGoodsPrice();
              currentGuidePrice = price.getBaseGuidePrice();
            }

            priceCountWatcher.setGuidePrice(currentGuidePrice);
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(result));


            // A non-zero guide price gives the rate as result divided by guide; for example, 9
            // over 12 gives 0.75, shown as 7.5. Without a guide price or a result, both texts show
            // "--" and the rate is cleared.
            if (currentGuidePrice != null && currentGuidePrice != 0) {
              guidePriceTxt.setText(Utils.formatMoneyByCutZero_4Decimal(currentGuidePrice));

              //保留两位数

              if (result != null ) {
                priceDiscountRate = result / currentGuidePrice;
                ViewUtils.showEditTextWithFormat2Point(discountTxt, priceDiscountRate * 10);
              } else {
                priceDiscountRate = null;
                discountTxt.setText(("--"));
              }
            } else {
              guidePriceTxt.setText("--");
              discountTxt.setText(("--"));
              priceDiscountRate = null;
              }

          }
        }
        // Runs whatever the message code, so the handler caches whatever price is in the field
        // even when no map arrived.
        handlePice.onHandle();
      }
    });
  }

  /**
   * Returns 0 when the goods or their id are missing, so the server calls always get a number.
   */
  private long getGoodId() {
    return modifyGoods != null && modifyGoods.getId() != null ? modifyGoods.getId() : 0L;
  }

  /**
   * Maps the unit prefix to the goods' unit name. An empty id or an unknown prefix yields an empty
   * string.
   */
  private String getCurrUnitName(String currUnitId, Goods goods) {
    if (StringUtils.isEmpty(currUnitId)) {
      return "";
    }
    String result = "";
    if (currUnitId.startsWith("B")) {
      result = goods.getBaseUnitName();
    } else if (currUnitId.startsWith("M")) {
      result = goods.getMidUnitName();
    } else if (currUnitId.startsWith("P")) {
      result = goods.getPkgUnitName();
    }
    return result;
  }

  /**
   * Opens the price list for the selected unit. Nothing happens without goods, and online-paid
   * bills get a toast instead.
   */
  private View.OnClickListener selPriceListner = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (modifyGoods == null) {
        return;
      }
      if (isOnlinePay()) {
        showToast(R.string.tips_online_pay_can_not_edit);
        return;
      }

      final int id = v.getId();
      if (id == R.id.ll_selprice) {
        SaleBillService.getInstance().showPriceDialog(selectedCurrUnitId, getCurrUnitName(selectedCurrUnitId, modifyGoods),
                getGoodId(), consumerId, activity, billType, selPriceHandler);
      }
    }
  };

  /**
   * Puts the chosen price in the field and, when a non-zero guide price is known, recomputes the
   * discount rate. Unlike getDefaultPrice, it does not update the per-unit price caches.
   */
  @SuppressLint("HandlerLeak")
  private MyHandler selPriceHandler = new MyHandler() {
    @Override
    public void onHandleMessage(Message msg) {
      if (msg.what == SaleBillService.GETPRICE_OK) {
        String priceStr = ((SaleBillService.PriceItem) msg.obj).getAmountStr();

        etDiaPrice.setText(priceStr);
          Double result = StringUtils.isEmpty(priceStr) ? null : Double.parseDouble(priceStr);

        if(result != null && currentGuidePrice != null
                && currentGuidePrice != 0 ) {
          // 修改折扣
          priceDiscountRate = result / currentGuidePrice;
          ViewUtils.showEditTextWithFormat(discountTxt, priceDiscountRate * 10);
        }

      }
    }
  };

  /**
   * Shows the price-selector row, with its listener, only when isModPrice allows editing;
   * otherwise the row is hidden and the listener removed.
   */
  private void initSelPrice(Goods modifyGoods) {
    if (isModPrice(this.saleBillDetailTemp, modifyGoods)) {
      llSelPrice.setVisibility(View.VISIBLE);
      llSelPrice.setOnClickListener(selPriceListner);
    } else {
      llSelPrice.setVisibility(View.GONE);
      llSelPrice.setOnClickListener(null);
    }
  }

  /**
   * Returns the base-unit multiplier for a unit id. A base unit gives 1, and a package unit whose
   * goods factor is 12 gives 12. An empty id gives 0, and an unknown prefix also stays 0.
   */
  private double getSelectedUnitFactor(Goods goods, String currUnitId) {
    if(StringUtils.isEmpty(currUnitId)) {
      return 0;
    }
    double unitFactor = 0;
    if( currUnitId.startsWith("B")) {
      unitFactor = 1;
    } else if( currUnitId.startsWith("P")) {
      unitFactor = goods.getUnitFactor();
    } else if( currUnitId.startsWith("M")) {
      unitFactor = goods.getMidUnitFactor();
    }
    return unitFactor;
  }

  /**
   * Adopts the detail's goods state when present and adds the quantity watcher for details that
   * carry a lid. Stock is requested for normal, order and return bills. Rejected and loan bills
   * request it only in batch-date mode.
   */
  private void initStockForMod(SaleBillDetail saleBillDetailTemp) {
    if (saleBillDetailTemp.getGoodState() != null) {
      goodState = saleBillDetailTemp.getGoodState();
    }

    if(saleBillDetailTemp.getLid() != null) {
      addQuantityWatcher();
    }


    String warehouseIdStr = String.valueOf(warehouseId);
    if (billType == Constants.BillType.NORMAL.getValue() ||
            billType == Constants.BillType.ORDER.getValue() ||
            isBackBill()) {
      setStockName(modifyGoods.getId());
      getStockQuantityByOneForMod(warehouseIdStr, saleBillDetailTemp, modifyGoods);
    } else if (billType == Constants.BillType.REJECTED.getValue() ||
            billType == Constants.BillType.LOAN_BILL.getValue()) {
      if (hasAllBillProductDate) {
        getStockQuantityByOneForMod(warehouseIdStr, saleBillDetailTemp, modifyGoods);
      }
    }
  }

  private void removeStockInfo() {
    llStock.setVisibility(View.GONE);
    llAvalibaleStock.setVisibility(View.GONE);
  }

  /**
   * Replaces the stock figures with the failure text; the batch figure is replaced only in
   * batch-date mode.
   */
  private void setStockInfoOnError() {
    tvAvailableStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
    tvStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
    if (hasAllBillProductDate) {
      tvProductdateStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
    }
  }

  /**
   * Fetches warehouse stock for the goods. With no network it shows the failure text, and a
   * warehouse id of "0" skips the request. The markers are reset before the call, so the checks
   * read as "not loaded" until the response arrives.
   */
  private void getStockQuantityByOneForMod(final String warehouseIdStr, final SaleBillDetail saleBillDetailTemp, final Goods modifyGoods) {
    if (!Utils.checkNetWork(getContext())) {
      setStockInfoOnError();
      return;
    }
    if ("0".equals(warehouseIdStr)) {
      return;
    }

    Map<String, String> parasMap = new TreeMap<String, String>();
    parasMap.put("warehouseId", warehouseIdStr);
    parasMap.put("goodsId", String.valueOf(saleBillDetailTemp.getGoodsId()));

    // When the bill comes from an order, that order's id goes in notSaleOrderIds.
    if (saleBill.getOrderBillId() != null) {
      parasMap.put("notSaleOrderIds", String.valueOf(saleBill.getOrderBillId()));
    }

    avalibleStockNum = Double.MAX_VALUE;
    stockNum = Double.MAX_VALUE;
    stockNumForProductDate = 0;

    HttpUtils.post(Api.ACTION.GETSTOCKQUANTITYBYONE, parasMap, new AbstractResult(getContext()) {

      @Override
      public void onFailure(Call call, Exception e) {
        setStockInfoOnError();
      }

      @Override
      public void onResponse(ResultRsp rsp) {
        // A null response is ignored and leaves the markers as they were. An unsuccessful one
        // shows the failure text.
        if (rsp == null) {
          return;
        }
        if (!rsp.isResult()) {
          setStockInfoOnError();
        } else {
          try {
            if (rsp.getRetData() == null) {
              return;
            }
            JSONObject retData = (JSONObject) rsp.getRetData();
            JSONArray retArr = retData.getJSONArray("stockList");
            JSONObject total = retData.getJSONObject("stockTotal");

            updateStockViewForMod(total, modifyGoods, saleBillDetailTemp);
            if (hasAllBillProductDate) {
              stockForProductDateMod = SaleBillService.getInstance().getStocks(retArr);
              dialogShowStockList = stockForProductDateMod;
              // The line's own quantity in base units, passed to the date bar. It is 0 when the
              // line has no production date.
              double stockNumTemp = Utils.toBaseUnitQuantityByUnitId(saleBillDetailTemp.getCurrUnitId(), saleBillDetailTemp.getQuantity(), modifyGoods.getUnitFactor(),
                      modifyGoods.getMidUnitFactor());
              if (TextUtils.isEmpty(saleBillDetailTemp.getProductionDate())) {
                stockNumTemp = 0;
              }

              StockInfo stockTotal = SaleBillService.getInstance().getStockTotal(total);
              bar_choose_good_date.bindStockInfoWithOperator(true, stockNumTemp, saleBillDetailTemp.getProductionDate(), dialogShowStockList, stockTotal, null);

              handleUnitNumTextChanged(etDiaNum,saleBillDetailTemp.getCurrUnitId(), modifyGoods);
            } else {
              // Without batch dates the quantity check runs only if the total replaced the
              // MAX_VALUE marker; otherwise the failure text is shown.
              if (avalibleStockNum != Double.MAX_VALUE) {
                handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp.getCurrUnitId(), modifyGoods);
              } else {
                setStockInfoOnError();
              }
            }

          } catch (Exception e) {
            e.printStackTrace();
            setStockInfoOnError();
            tvProductdateStockNum.setText(getContext().getString(R.string.msg_get_stock_failed));
          }
        }
      }
    });
  }

  /**
   * Computes what remains for this line. For sale lines, the stock taken up by local drafts is
   * reduced by this line's own base-unit quantity, so the line is not counted against itself. For
   * example, 100 available with 30 taken by drafts, 10 of them this line, leaves 80.
   */
  private void updateStockViewForMod(JSONObject total, Goods goods, SaleBillDetail saleBillDetail) {
    double quantity = JsonUtils.getDouble(total, "availableQuantity", 0);
    double stockNumInner = JsonUtils.getDouble(total, "quantity", 0);

    double takeUp = 0d;
    if (goodState == SaleBillDetail.GoodState.SALE.getValue()) {
      takeUp = SaleBillService.getInstance().getTakeupStockByAuditDraftUnApprove(false, goods, warehouseId, false, billType);

      // Marks the quantity in the warning color and starts watching it only when a connection is
      // present.
      if(Utils.checkNetWork(MainApplication.getContext())) {
        // 占用库存后, 添加数量监听
        setColorOnShowStockTip();
        addQuantityWatcher();
      }

      takeUp = takeUp - Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), goods.getUnitFactor(), goods.getMidUnitFactor());
    }

    avalibleStockNum = quantity;
    stockNum = stockNumInner;

    leftAvalibleStockNum = Utils.subtract(avalibleStockNum, takeUp);
    leftAvalibleStockNumStr = Utils.parseQuantityWithUnit(leftAvalibleStockNum, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(),
            goods.getMidUnitName());

    leftStockNum = Utils.subtract(stockNum, takeUp);
    leftStockNumStr = Utils.parseQuantityWithUnit(leftStockNum, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
    // The batch stock starts as the whole remaining real stock until a date picks a batch.
    stockNumForProductDate = leftStockNum;

    tvAvailableStockNum.setText(leftAvalibleStockNumStr);
    tvStockNum.setText(leftStockNumStr);
    // Hides the figures when the warehouse is set to mask stock numbers.
    setStockNumWithStar();
  }

  /**
   * Rechecks stock on each quantity edit for sale lines on normal, order and return bills. It uses
   * the spinner's unit when one is set, otherwise the detail's unit.
   */
  private TextWatcher quantityWatcher = new OnIBaseTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      if ((billType == Constants.BillType.NORMAL.getValue() ||
              billType == Constants.BillType.ORDER.getValue() ||
              isBackBill())  &&
              saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
        if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
          handleUnitNumTextChanged(etDiaNum, selectedCurrUnitId, modifyGoods);
        } else {
          handleUnitNumTextChanged(etDiaNum,  saleBillDetailTemp.getCurrUnitId(), modifyGoods);
        }
      }
    }
  };

  /**
   * Labels the rows with the warehouse name. Both rows are hidden when the goods do not count
   * stock. Reserve-stock bills show both rows, and other bills only the real-stock row. The batch
   * row shows only for return bills in batch-date mode with virtual dates off.
   */
  private void setStockName(Long goodsId) {
    String realStockText = stockName + getContext().getString(R.string.text_realstock) + ": ";
    String reserveStockText = stockName + getContext().getString(R.string.text_reversestock) + ": ";
    tvAvaliableStockText.setText(reserveStockText);
    tvStockText.setText(realStockText);
    if (!SaleBillService.getInstance().isCountStock(goodsId)) {
      llStock.setVisibility(View.GONE);
      llAvalibaleStock.setVisibility(View.GONE);
    } else {
      if (SaleBillService.isReserveStock(billType)) {
        llStock.setVisibility(View.VISIBLE);
        llAvalibaleStock.setVisibility(View.VISIBLE);
      } else {
        llStock.setVisibility(View.VISIBLE);
        llAvalibaleStock.setVisibility(View.GONE);
      }
    }

    String productDateStr = etProductDate.getText().toString();
    if (!TextUtils.isEmpty(productDateStr)) {
      tvProductdateStockText.setText(productDateStr + "批次:");
    }

    if (hasAllBillProductDate && isBackBill()) {
      if (SaleBillService.isOpenBillVirtualDate()) {
        llProductdateStock.setVisibility(View.GONE);
      } else {
        llProductdateStock.setVisibility(View.VISIBLE);
      }
    } else {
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
   * Converts the entry to base units and warns when it exceeds stock. In batch mode it compares
   * with the chosen batch, whose date comes from the etProductDate tag, where "19700101" stands
   * for no date. With no date it returns early, skipping the return-bill check. Otherwise it warns
   * against available stock and, beyond that, against real stock. Return bills also check the
   * unreturned quantity.
   */
  private void handleUnitNumTextChanged(final EditText text, final String goodUnitTag, final Goods goods) {
    boolean showToastFlag = false;
    double num = 0;
    if (text != null) {
      num = Utils.toBaseUnitQuantityByUnitId(goodUnitTag, Utils.parseDouble(text.getText().toString()),
              goods.getUnitFactor(), goods.getMidUnitFactor());
    }

    if (hasAllBillProductDate && goods.isNeedCheckGoodsDate()) {
      String pd = "";
      if (etProductDate.getTag() != null && StringUtils.isNotEmpty((String) etProductDate.getTag())) {
        pd = (String) etProductDate.getTag();
      }
      String productionDate = "";
      if ("19700101".equals(pd)) {
        productionDate = getContext().getString(R.string.lable_productdate_item);
      } else {
        productionDate = Utils.parseDate(Utils.parseDateFormat(pd, "yyyyMMdd"), "yyyy-MM-dd");
      }
      if (TextUtils.isEmpty(productionDate)) {
        return;
      }

      String stockStr = Utils.parseQuantityWithUnit(stockNumForProductDate, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods
              .getMidUnitName());
      tvProductdateStockNum.setText(stockStr);
      tvProductdateStockText.setText(productionDate + "批次:");

      // For example, an entry of 20 base units against a batch of 15 colors the quantity in the
      // warning color and shows the not-enough tip.
      if (num > stockNumForProductDate) {
        showToastFlag = true;
        text.setTextColor(Color.parseColor("#e88a1a"));
        tvProductdateStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
        tvProductdateStockTip.setTextColor(Color.parseColor("#e88a1a"));
        tvProductdateStockTip.setVisibility(View.VISIBLE);
      } else {
        text.setTextColor(Color.parseColor("#353535"));
        tvProductdateStockTip.setText("");
        tvProductdateStockTip.setVisibility(View.GONE);
      }
      setStockNumWithStar();
      hideStockTip();

    } else {
      tvProductdateStockTip.setText("");
      if (num > leftAvalibleStockNum) {
        showToastFlag = true;
        showStockTip();

        if (num > leftStockNum) {
          showRealStockTip();
        }

        setColorOnShowStockTip();
      } else {
        hideStockTip();
        setColorOnHideStockTip();
      }
    }

    if (isBackBill()) {
      checkBackBillNum(showToastFlag);
    }
  }

  /**
   * Colors the quantity in the warning color when it exceeds the unreturned amount. It restores
   * the normal color only if no stock warning is active, so a stock warning is never cleared here.
   */
  private void checkBackBillNum(boolean showToastFlag){
    double num = getQuantityByBaseUnit();
    if(etDiaNum != null){
      if(num > realLoanLeftQuantity){
        etDiaNum.setTextColor(Color.parseColor("#e88a1a"));
      } else {
        if(!showToastFlag) {
          etDiaNum.setTextColor(Color.parseColor("#353535"));
        }
      }
    }
  }

  private void setColorOnHideStockTip() {
    etDiaNum.setTextColor(Color.parseColor("#353535"));
  }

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
   * Reserve-stock bills show the warning beside available stock; other bills show it beside real
   * stock.
   */
  private void showStockTip() {
    if (SaleBillService.isReserveStock(billType)) {
      tvStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
      tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
      tvStockTip.setVisibility(View.VISIBLE);
    } else {
      showRealStockTip();
    }
  }

  private void showRealStockTip() {
    tvRealStockTip.setText(getContext().getString(R.string.msg_stock_not_enough));
    tvRealStockTip.setTextColor(Color.parseColor("#e88a1a"));
    tvRealStockTip.setVisibility(View.VISIBLE);
  }

  /**
   * Masking runs after every figure update, because each update writes plain numbers first.
   */
  private void setStockNumWithStar() {
    if (SaleBillService.getInstance().isHideStockNum(warehouseId)) {
      if (tvAvailableStockNum != null) {
        tvAvailableStockNum.setText("***");
      }

      if (tvStockNum != null) {
        tvStockNum.setText("***");
      }

      if (tvProductdateStockNum != null) {
        tvProductdateStockNum.setText("***");
      }
    }
  }

  /**
   * Hides the date bar for orders in cloud warehouses and for bill types without a date status.
   * Otherwise it binds the bar to the goods and loads the detail's date, converted from yyyy-MM-dd
   * into the yyyyMMdd tag.
   */
  private void setProductDate(SaleBillDetail saleBillDetailTemp) {
    boolean isOrderBillAndCloudWareHouse = isOrderBillAndCloudWareHouse();
    if (isOrderBillAndCloudWareHouse || !SaleBillService.getInstance().hasProductDateStatus(billType, saleBillDetailTemp.getProductionDateState())) {
      bar_choose_good_date.setVisibility(View.GONE);
    } else {
      bar_choose_good_date.setVisibility(View.VISIBLE);
      etProductDate.setVisibility(View.VISIBLE);
      etProductDate.setText("");
      bar_choose_good_date.setBillType(billType);
      bar_choose_good_date.setWarehouseId(warehouseId);
      bar_choose_good_date.setIsOnlinePay(isOnlinePay());
      modifyGoods.isNeedShowDateSource = isNeedShowDateSource();
      modifyGoods.setDisPlayProductDate(saleBillDetailTemp.getProductionDate());
      bar_choose_good_date.bindGoodsData(modifyGoods, new ChooseGoodsDateBar.UiOperatorListener() {
        @Override
        public void onEditTimeTextChange(Editable s, int lastOperator) {
          etProductDate.setText(s.toString().trim());
          if ("无生产日期".equals(s.toString().trim())) {
            etProductDate.setTag("19700101");
            if (hasAllBillProductDate && ModifyLoanBillGoodsDialog.this.saleBillDetailTemp != null && modifyGoods != null) {
              String productDateTemp = "19700101";
              updateProductdateStock(productDateTemp, modifyGoods);
            }
          }
        }

        // Date types 1 and 2 clear the batch row and fall back to the whole remaining stock before
        // rechecking. Type 0 rechecks only when a date has been entered.
        @Override
        public void onChangeDateTypeClick(int dateState) {
          if (dateState == 1 || dateState == 2) {
            tvProductdateStockText.setText("");
            tvProductdateStockNum.setText("");
            tvProductdateStockTip.setText("");
            stockNumForProductDate = leftStockNum;
          }

          if (dateState == 0 && !TextUtils.isEmpty(etProductDate.getText().toString().trim())) {
            quantityWatcher.afterTextChanged(etDiaNum.getText());
          } else if (dateState == 1 || dateState == 2) {
            quantityWatcher.afterTextChanged(etDiaNum.getText());
          }
        }

        @Override
        public void onChooseDateClick() {

        }
      }, 0, 1);

      // Rejected-order bills have the bar fetch goods stock itself at once.
      if( billType == Constants.BillType.REJECTED_ORDER.getValue()) {
        bar_choose_good_date.autoGetGoodsStock(false, 0, null,
                null, null);
      }

      if (saleBillDetailTemp.isNeedCheckGoodsDate()) {
        String oldProductDate = Utils.parseDate(Utils.parseDateFormat(saleBillDetailTemp.getProductionDate(), "yyyy-MM-dd"), "yyyyMMdd");
        etProductDate.setTag(oldProductDate);
        if (oldProductDate.equals("19700101")) {
          etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
        } else {
          etProductDate.setText(oldProductDate);
        }
      }
      // Added after the initial text is set, so filling in the stored date does not run the date
      // validation.
      etProductDate.addTextChangedListener(productDateWatcher);
    }
  }

  private boolean isOrderBillAndCloudWareHouse() {
    return ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(billType, warehouseId);
  }

  private boolean isNeedShowDateSource() {
    return !isBillSummary() && !isBillDeliver();
  }

  private boolean isBillSummary() {
    return intentType == Constants.IntentType.BillSummary.getValue();
  }

  private boolean isBillDeliver() {
    return intentType == Constants.IntentType.BillDeliver.getValue();
  }

  /**
   * Ignores the no-date label and input shorter than the eight characters of yyyyMMdd. A valid
   * date is stored in the tag. For "19700101", the text is replaced by the label, and that second
   * change returns early on the label check.
   */
  private TextWatcher productDateWatcher = new OnIBaseTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      String pd = etProductDate.getText().toString();
      if ("无生产日期".equals(pd)) {
        return;
      }

      if (pd.length() < 8) {
        return;
      }

      if (!SaleBillService.getInstance().validateInputProductDate(pd)) {
        showToast(R.string.msg_inputproductdate_error);
        bar_choose_good_date.setEditTextRequestFocus();
        return;
      }
      if (SaleBillService.getInstance().validateInputProductIsAfterToday(pd)) {
        showToast(R.string.msg_inputproductdate_error2);
        bar_choose_good_date.setEditTextRequestFocus();
        return;
      }

      etProductDate.setTag(pd);
      if (pd.equals("19700101")) {
        etProductDate.setText(MainApplication.getContext()
                .getString(R.string.lable_productdate_item));
      }
      if (hasAllBillProductDate && saleBillDetailTemp != null && modifyGoods != null) {
        updateProductdateStock(pd, modifyGoods);
      }
    }
  };

  /**
   * Labels the batch row, then looks up the batch whose date equals the given one. With no match
   * the stock is 0, and if several match the last one wins. With no batch list it stops after the
   * label and leaves the stock value as it was.
   */
  private void updateProductdateStock(String date, Goods goods) {
    Date dateD = Utils.parseDateFormat(date, "yyyyMMdd");
    String oldProductDate = Utils.parseDate(dateD, "yyyy-MM-dd");
    if ("1970-01-01".equals(oldProductDate)) {
      oldProductDate = getContext().getString(R.string.lable_productdate_item);
    }
    tvProductdateStockText.setText(oldProductDate + "批次:");

    if (stockForProductDateMod == null || stockForProductDateMod.isEmpty()) {
      return;
    }

    stockNumForProductDate = 0;
    for (StockInfo info : stockForProductDateMod) {
      if (Utils.parseDate(info.getProductionDate(), "yyyyMMdd").equals(Utils.parseDate(dateD, "yyyyMMdd"))) {
        stockNumForProductDate = info.getQuantity();
      }
    }
    String productdateStockStr = Utils.parseQuantityWithUnit(stockNumForProductDate, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(), goods.getPkgUnitName(), goods
            .getMidUnitName());

    tvProductdateStockNum.setText(productdateStockStr);
    setStockNumWithStar();

    quantityWatcher.afterTextChanged(etDiaNum.getText());
  }

  /**
   * Fills the form from the detail: title, unit-factor label, remark, price, quantity, discount
   * panel and editability. On return bills it also loads loan data, then wires submit, back and
   * delete.
   */
  private void initViewForModDailog(final SaleBillDetail saleBillDetailTemp, final Goods modifyGoods
          , final OrderGoods preOrderStock, final ModGoodForBillHelper helper) {

    this.currentGuidePrice = saleBillDetailTemp.getGuidePrice();

    priceCountWatcher.setGuidePrice(this.currentGuidePrice);

    // Seeds the discount rate from the saved prices when the guide price is non-zero.
    if (saleBillDetailTemp.getGuidePrice() != null && saleBillDetailTemp.getGuidePrice() != 0 && saleBillDetailTemp.getRealPrice() != null) {
      this.priceDiscountRate = saleBillDetailTemp.getRealPrice() / saleBillDetailTemp.getGuidePrice();
    }

    TextView tvGoodTitle = (TextView) findViewById(R.id.tv_goodtitle);
    TextView navbarRightBtn = (TextView) findViewById(R.id.navbar_right_btn);
    TextView navbarBackBtn = (TextView) findViewById(R.id.navbar_back_btn);
    Button bSubmit = (Button) findViewById(R.id.b_submit);
    TextView tvDelete = (TextView) findViewById(R.id.tv_delete);
    TextView navbarTitleText = (TextView) findViewById(R.id.navbar_title_text);

    tvGoodTitle.setText(modifyGoods.getName());
    String lable = SaleBillService.getInstance().getUnifactorLable(modifyGoods);
    if (TextUtils.isEmpty(lable)) {
      tvUnifactorLable.setVisibility(View.GONE);
    } else {
      tvUnifactorLable.setVisibility(View.VISIBLE);
      tvUnifactorLable.setText(lable);
    }

    if( billType == Constants.BillType.LOAN_BILL.getValue()) {
      navbarTitleText.setText("修改借货商品");
    } else if( billType == Constants.BillType.BACK_BILL.getValue()) {
      navbarTitleText.setText("修改还货商品");
    }

    tvRemark.setVisibility(View.VISIBLE);
    eTremark.setVisibility(View.GONE);

    // An existing remark that matches a preset shows on the label. Any other non-empty remark
    // opens the free-text box with it. An empty remark shows an empty label.
    items = BillService.getInstance().getGoodRemark();

    boolean findRemark = false;
    for (int i = 0; i < items.length; i++) {
      String s = items[i];
      if (s.equals(saleBillDetailTemp.getRemark())) {
        tvRemark.setText(s);
        eTremark.setText(s);
        findRemark = true;
        break;
      }
    }

    if (!findRemark) {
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
    // The quantity is shown without its sign, and submit saves the parsed positive value.
    etDiaNum.setText(Utils.formatQuantity(Math.abs(saleBillDetailTemp.getQuantity())));

    // The discount panel needs both the company setting and a positive guide price; otherwise it
    // stays hidden.
    if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
      discountShowLayout.setVisibility(View.VISIBLE);
      if( this.currentGuidePrice != null && this.currentGuidePrice > 0) {
        ViewUtils.showEditTextWithFormat(guidePriceTxt, this.currentGuidePrice);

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
    // Editable lines with discounts on keep the price read-only, and a tap opens the
    // price-and-discount picker. Without discounts the price is typed directly. Non-editable lines
    // lock both price and subtotal.
    if (isModPrice(saleBillDetailTemp, modifyGoods)) {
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

    // Focuses and selects the price shortly after layout, but only for lines whose price may be
    // edited.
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

    navbarRightBtn.setVisibility(View.VISIBLE);
    navbarBackBtn.setVisibility(View.VISIBLE);


    tv_back_bill_num_tip = (TextView) findViewById(R.id.tv_back_bill_num_tip);
    View llPrice = findViewById(R.id.ll_price);
    View llSubAmount = findViewById(R.id.ll_sub_amount);
    // Return bills hide price and subtotal. They compute the unreturned quantity from the current
    // detail first, then refresh it from the server through loadLoanInfo.
    if( isBackBill() ) {
      llPrice.setVisibility(View.GONE);
      llSubAmount.setVisibility(View.GONE);
      loadLoanLeftQuantity();
      tv_back_bill_num_tip.setVisibility(View.VISIBLE);
      loadLoanInfo();
    }else {
      tv_back_bill_num_tip.setVisibility(View.GONE);
      llPrice.setVisibility(View.VISIBLE);
      llSubAmount.setVisibility(View.VISIBLE);
    }


    View.OnClickListener listener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        int id = v.getId();
        // Submit checks in order: a zero subtotal without promotions, then quantity format, then
        // price and amount formats (skipped on return bills). It then closes the keyboard and
        // hands off to doModGood.
        if (id == R.id.b_submit) {
          if (!validateExGivedOnMod(etSubAmount)) {
            showToast(R.string.msg_validate_promotion_noZero);
            return;
          }

          if(!Utils.isValidQuantiy(etDiaNum.getText().toString())) {
            showToast("商品数量不合法");
            return;
          }

          if(!isBackBill() && !Utils.isValidPrice(etDiaPrice.getText().toString())) {
            showToast("商品价格不合法");
            return;
          }

          if(!isBackBill() && StringUtils.isNotEmpty(etSubAmount.getText().toString())) {
            if(!Utils.isValidAmount(etSubAmount.getText().toString())) {
              showToast("金额不合法");
              return;
            }
          }

          KeyBoardUtils.closeKeybord(etDiaNum, getContext());
          doModGood(saleBillDetailTemp, modifyGoods, preOrderStock, helper, hasAllBillProductDate);
        } else if (id == R.id.navbar_back_btn) {
          modifyDetailCallback.onCancel();
          cancel();
        } else if (id == R.id.tv_delete) {
          if (isOnlinePay()) {
            showToast(R.string.tips_online_pay_can_not_edit);
            return;
          }
          if(modifyDetailCallback != null){
            modifyDetailCallback.onDeleteGoods();
          }
          cancel();
        }

      }
    };
    navbarBackBtn.setOnClickListener(listener);
    bSubmit.setOnClickListener(listener);
    tvDelete.setOnClickListener(listener);

    // Quantity is read-only for goods that keep taste stock in a cloud warehouse.
    initQuantityView(modifyGoods.getId());

  }

  /**
   * Works out how much of the loan can still be returned, in base units. Local drafts take up
   * some, minus this line's own quantity, floored at 0. For example, a server balance of 50,
   * drafts of 20 and this line of 8 give 12 taken, leaving 38. With no server balance the tip
   * shows "--" and the value is unchanged.
   */
  private void loadLoanLeftQuantity() {
    String detailUnitId = saleBillDetailTemp.getCurrUnitId();
    double requestQuantity = StringUtils.isEmpty(detailUnitId) ? getQuantityByBaseUnit()
            : Utils.toBaseUnitQuantityByUnitId(detailUnitId, Utils.parseDouble(etDiaNum.getText().toString()),
            modifyGoods.getUnitFactor(), modifyGoods.getMidUnitFactor());
    double local_taken = SaleBillService.getInstance().getLoanTakeUpByLocalDraft(saleBillDetailTemp.getLoanBillDetailId(), modifyGoods);

    double loanLeftQuantity = local_taken - requestQuantity;
    if( loanLeftQuantity < 0 ) {
      loanLeftQuantity = 0;
    }

    String leftQuantityStr = "--";
    if( saleBillDetailTemp.getLeftQuantity() != null) {
      realLoanLeftQuantity = Utils.subtract(saleBillDetailTemp.getLeftQuantity(), loanLeftQuantity);
      leftQuantityStr = Utils.parseQuantityWithUnit(realLoanLeftQuantity, modifyGoods);
    }

    String unitName = saleBillDetailTemp.getCurrUnitName();

    StringBuilder stringBuilder = new StringBuilder(50);
    stringBuilder.append("借货价格:")
            .append(NumberUtils.formatNumber(saleBillDetailTemp.getRealPrice()))
            .append("/").append(unitName)
            .append("  未还货数量:").append(leftQuantityStr);
    tv_back_bill_num_tip.setText(stringBuilder.toString());

    checkBackBillNum(false);
  }

  /**
   * Locks the unit until loan data arrives. On success it stores the first entry, takes its
   * base-unit left quantity, recomputes the tip and unlocks the spinner. An empty result means the
   * goods are fully returned, so deleting the line is offered.
   */
  private void loadLoanInfo() {
    spinner.setEnabled(false);

    Map<String, Object> parasMap = new HashMap<>();
    parasMap.put("loanBillId", this.saleBill.getLoanBillId());
    parasMap.put("loanBillDetailIds", new Long[]{this.saleBillDetailTemp.getLoanBillDetailId()});
    parasMap.put("warehouseId", warehouseId);

    HttpUtils.postNew(Api.ACTION.GETLOANBILLGOODS, null, new MainCallBack() {
      @Override
      public void onError(Call call, Exception e) {
        ToastUtils.showShort("获取剩余未还数量异常,请尝试重新打开修改界面");
      }

      @Override
      public void onResponseBack(ResultRsp rsp) {
        if( rsp.isResult() ) {
          try {
            JSONArray jsonArray = (JSONArray) rsp.getRetData();
            if( jsonArray != null && jsonArray.length() > 0 ) {
              JSONObject jsonObject = jsonArray.getJSONObject(0);

              LoanBillGoodsBean loanBillGoodsBean = new Gson().fromJson(jsonObject.toString(),LoanBillGoodsBean.class);
              mLoanBillGoodsInfo = loanBillGoodsBean;

              saleBillDetailTemp.setLeftQuantity(loanBillGoodsBean.getBaseLeftQuantity());

              loadLoanLeftQuantity();
              spinner.setEnabled(true);

            } else {
              DialogHelper.showDialog(activity,
                      "该商品已还完,是否删除?", "删除",
                      view -> {
                        if(modifyDetailCallback != null){
                          modifyDetailCallback.onDeleteGoods();
                        }
                        cancel();
                      });
            }
          }catch (Exception e) {
            e.printStackTrace();
          }
        }else {
          ToastUtils.showShort(rsp.getInfo());
        }
      }
    },parasMap);



  }


  /**
   * Goods with sub-specifications, outside loan bills, show the specification selector and hide
   * the specify-date layout. Its dialog is built on each call, so each unit change rebuilds it,
   * and views are reloaded before it is shown.
   */
  private void initSpecifForModDialog(SaleBillDetail saleBillDetailTemp, EditText etNum, final ModGoodForBillHelper helper) {
    TextView tvSpecif = (TextView) findViewById(R.id.tv_select_specif);
    helper.setTvSelectSpecif(tvSpecif);

    SaleBillService.SpecificationGoods specificationGoodsTemp = SaleBillService.getInstance().getSpecificationGoods(saleBillDetailTemp.getGoodsId());
    if (specificationGoodsTemp.isHasSub() && billType != Constants.BillType.LOAN_BILL.getValue()) {
      tvSpecif.setVisibility(View.VISIBLE);
      findViewById(R.id.layout_specify_productdate).setVisibility(View.GONE);
      final AlertDialog dialog = helper.createSpecifDialogOnSubGood(specificationGoodsTemp.getGoods(), saleBillDetailTemp,
              etNum, saleBill.getOrderBillId(), intentType);
      tvSpecif.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isOnlinePay()) {
            showToast(R.string.tips_online_pay_can_not_edit);
            return;
          }

          helper.loadUnitNumViews();
          dialog.show();
        }
      });
    } else {
      tvSpecif.setVisibility(View.GONE);
    }
  }

  /**
   * Status 2 from SaleBillService turns on batch-date mode; any other status turns it off.
   */
  private void doInitProductDate(SaleBillDetail saleBillDetailTemp) {
    int productDateStatus = getProductDateStatus(saleBillDetailTemp.getProductionDateState());
    if (productDateStatus == 2) {
      hasAllBillProductDate = true;
    } else {
      hasAllBillProductDate = false;
    }
  }

  private int getProductDateStatus(Integer productionDateState) {
    return SaleBillService.getInstance().getProductDateStatus(billType, productionDateState);
  }

  private void initQuantityView(Long goodsId) {
    if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, goodsId, warehouseId)) {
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
   * Prices can always be edited on rejected and rejected-order bills and on reject lines. Sale
   * lines need both the company's modify-price setting and the goods' discount flag.
   */
  private boolean isModPrice(SaleBillDetail saleBillDetailTemp, Goods modifyGoods) {
    if (saleBillDetailTemp == null) {
      return false;
    }

    boolean isModPrice = false;
    if (billType == Constants.BillType.REJECTED.getValue() ||
            billType == Constants.BillType.REJECTED_ORDER.getValue()) {
      isModPrice = true;
    } else {
      if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
        isModPrice = true;
      } else {
        boolean supportModifyPrice = AppCache.getInstance().getCompanyConfig().isSupportModifyPrice();
        isModPrice = supportModifyPrice && modifyGoods.getDiscount();
      }
    }

    return isModPrice;
  }

  /**
   * Only an explicit zero subtotal fails, on normal and order sale lines when promotions are off.
   * An empty field reads as -1 and passes.
   */
  private boolean validateExGivedOnMod(EditText etSubAmount) {
    if (billType == Constants.BillType.NORMAL.getValue() ||
            billType == Constants.BillType.ORDER.getValue()) {
      if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
        // 未开启促销时，小计不能为0
        if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
          double val = -1;
          String editText = etSubAmount.getText().toString();
          if (StringUtils.isNotEmpty(editText)) {
            val = Utils.parseDouble(editText);
          }

          if (val == 0) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * A bill counts as online-paid when its pay mode is 1; with no bill it does not.
   */
  private boolean isOnlinePay() {
    if (saleBill == null) {
      return false;
    }
    return saleBill.getPayMode() == 1 ? true : false;
  }

  /**
   * Returns this so it can be chained after params().
   */
  public ModifyLoanBillGoodsDialog callback(ModifyDetailCallback modifyDetailCallback) {
    this.modifyDetailCallback = modifyDetailCallback;
    return this;
  }

  /**
   * super.onBackPressed() cancels the dialog, so onDismiss reaches the callback before onCancel.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    modifyDetailCallback.onCancel();
  }

  public interface ModifyDetailCallback{
    void onCancel();
    void onDismiss();
    void onModifyGoods(SaleBillDetail saleBillDetailTemp,
                       Goods modifyGoods,
                       OrderGoods preOrderStock);
    void onDeleteGoods();
  }
}
