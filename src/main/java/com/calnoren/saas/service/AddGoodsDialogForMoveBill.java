/*
 * Builds and runs a full-screen dialog where the user enters how much of one goods item to move
 * from an outbound warehouse to an inbound warehouse. Quantities can be entered in up to three
 * unit levels (package, middle and base), with optional contract prices. buildAddGoodsDialog
 * inflates the layout, wires the watchers and starts asynchronous stock requests for both
 * warehouses. The outbound reply also feeds the production-date batch bar, and choosing a batch
 * updates the batch stock figure. Editing a quantity reruns the over-stock check, which sets
 * overStockTag or overStockForProdDateTag and recolours the inputs. Submit validates quantities,
 * prices and those flags before passing an InputInfo to the observer set through
 * setOnSubmitCallback.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each buildAddGoodsDialog call reassigns the view fields and minNumSum for the new goods.
 * stockOutNum, the over-stock flags, the batch list and the batch quantity are only set by their
 * initialisers and by later callbacks, so a second build on the same instance starts with the
 * previous dialog's values until new replies arrive. autoFocusInput, loadContactPrice and
 * getChooseDateBar use views looked up during the build, so callers must build first.
 */
public class AddGoodsDialogForMoveBill {

    /**
     * Tag for the Log.e calls made when taken-up stock or a stock reply cannot be read.
     */
    private static final String            TAG         = "AddGoodsDialogForMoveBill";
    private AlertDialog.Builder            addGoodsBuilder;
    private View                           dialogAddGoodsView;
    /**
     * Receives the unit-conversion text produced by MoveBillService.getUnifactorLable for the
     * current goods.
     */
    private TextView                       tvUnifactorLable;                                 //计量信息

    /**
     * The three quantity inputs each feed getQuantityByBaseUnit and the PriceCountWatcher of their
     * level. They also feed mNumTextWatcher, but only when the network check passed at build time.
     */
    private EditText                       etPkgQuantity;
    private EditText                       etMidQuantity;
    private EditText                       etBaseQuantity;

    private TextView                       tvPkgUnit;                                        //大包单位
    private TextView                       tvMidUnit;                                        //中包单位
    private TextView                       tvBaseUnit;                                       //小包单位
    /**
     * Per-unit price inputs. They are shown and required only after loadContactPrice is called
     * with type 2; any other type hides them.
     */
    private EditText                       etMidPrice;
    private EditText                       etPkgPrice;
    private EditText                       etBasePrice;
    /**
     * Subtotal inputs, each grouped with its level's price and quantity field in one
     * PriceCountWatcher.
     */
    private EditText                       etPkgSubAmount;
    private EditText                       etMidSubAmount;
    private EditText                       etBaseSubAmount;
    private TextView                       tvOutstockNum;                                    //出仓本仓实际库存
    private TextView                       tvInAvailablestockNum;                            //入仓本仓有效库存
    private TextView                       tvOutAvailablestockNum;                           //出仓本仓有效库存
    /**
     * llStock is always made visible by setStockName; llAvailableStock is shown only when reserve
     * stock is on for move bills.
     */
    private LinearLayout                   llStock;
    private LinearLayout                   llAvailableStock;
    /**
     * Batch stock row with its label and number. It is visible only for goods whose
     * production-date state marks them as batch goods.
     */
    private LinearLayout                           llProductdateStock;
    private TextView                               tvProductdateStockNum;
    private TextView                               tvProductdateStockText;
    private LinearLayout                   llProductDate;
    private LinearLayout                   llMidunit;
    private LinearLayout                   llPkgunit;
    private LinearLayout                   llBaseunit;
    /**
     * Checkbox that writes or removes the CARRYON_BILL_STATUS local key.
     */
    private CheckBox                       ckCarryOnMove;
    private long                           mInWarehouseId;                                   //移入仓库id
    private long                           mOutWarehouseId;                                  //移出仓库id
    private Goods                          mOneGood;                                         //当前商品
    /**
     * Batch picker for the outbound warehouse. It is configured and bound only when the outbound
     * stock reply succeeds in handleGetStock.
     */
    private ChooseGoodsDateBar                             bar_choose_good_date;
    /**
     * Available stock of the outbound warehouse. It stays at Double.MAX_VALUE until a successful
     * outbound reply arrives; isOverStock treats that value as over stock, while the typing check
     * never warns because no total exceeds MAX_VALUE minus minNumSum.
     */
    private double stockOutNum = Double.MAX_VALUE;
    /**
     * Value returned by getTakeupPDStock for the goods at build time, or 0 if that call throws. It
     * is subtracted from the outbound figures on screen and from stockOutNum in the non-batch
     * over-stock check.
     */
    private double minNumSum   = 0;
    /**
     * Installed on read-only price and subtotal fields when the role lacks contract-price
     * permission, so a tap shows a toast instead of doing nothing.
     */
    private View.OnClickListener noPriceEdit = v -> ToastUtils.showShort("无改价权限");

    /**
     * Created near the end of the build. initViewForAdd returns early while this is null, so
     * create() must come before that call.
     */
    private AlertDialog alertAddGoodsDialog;
    private TextView    tvOutstockTip;
    private TextView    tvInstockName;
    private TextView    tvOutStockName;
    private TextView    tvOutAvailableStockName;
    private TextView    tvInAvailablestockName;
    private TextView    tvInstockNum;

    /**
     * Set by the constructor and again by buildAddGoodsDialog. It is passed to the specify-date
     * helper and to the date bar, and is separate from moveBillType, which controls price
     * validation.
     */
    private int        billType;
    private String     mInWarehouseName;
    private String     mOutWarehouseName;
    private Context    context;
    private ScrollView svContent;
    /**
     * Set once per build by doInitProductDate. It decides whether the over-stock logic uses the
     * selected batch or the whole outbound stock.
     */
    private boolean    hasProductDate;
    private TextView   tv_productdate_stock_tip;

    /**
     * Stores only the context and bill type; no views exist until buildAddGoodsDialog. The build
     * casts the context to BaseActivity, so it must be one.
     */
    public AddGoodsDialogForMoveBill(Context context, int billType) {
        this.context = context;
        this.billType = billType;
    }

    /**
     * These row getters return null before the build; autoFocusInput reads their visibility.
     */
    public LinearLayout getLlMidunit() {
        return llMidunit;
    }

    public LinearLayout getLlPkgunit() {
        return llPkgunit;
    }

    public LinearLayout getLlBaseunit() {
        return llBaseunit;
    }

    /* 构建添加商品对话框 */
    public AlertDialog buildAddGoodsDialog(Goods goods, String mInWarehouseId, String mOutWarehouseId,
                                           String mInWarehouseName, String mOutWarehouseName, int billType) {
        // The billType argument overrides the constructor's value. Warehouse ids arrive as strings
        // and are parsed with Utils.parseLong before any stock request or date-bar setup uses
        // them.
        this.billType = billType;
        this.mInWarehouseName = mInWarehouseName;
        this.mOutWarehouseName = mOutWarehouseName;
        this.mInWarehouseId = Utils.parseLong(mInWarehouseId);
        this.mOutWarehouseId = Utils.parseLong(mOutWarehouseId);
        this.mOneGood = goods;
        // The fullscreen-styled builder gets the freshly inflated layout as its content. Every
        // later findViewById searches that layout, so a second build replaces all view references.
        addGoodsBuilder = new AlertDialog.Builder(this.context, R.style.DialogFullscreen);
        dialogAddGoodsView = LayoutInflater.from(this.context).inflate(R.layout.dialog_movebill_add_goods, null);
        addGoodsBuilder.setView(dialogAddGoodsView);
        tvUnifactorLable = dialogAddGoodsView.findViewById(R.id.tv_unifactorLable);
        ((Button) dialogAddGoodsView.findViewById(R.id.b_submit)).setOnClickListener(v -> onSubmitClick());

        // Taken-up stock is read once per build. If the call throws, it falls back to 0 so the
        // dialog still opens, and the outbound figures are then shown without any reduction.
        try {
            minNumSum = MoveBillService.getInstance().getTakeupPDStock(this.mOneGood);
        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            minNumSum = 0;
        }

        etPkgSubAmount = dialogAddGoodsView.findViewById(R.id.et_pkg_subAmount);
        etBaseSubAmount = dialogAddGoodsView.findViewById(R.id.et_base_subAmount);
        etMidSubAmount = dialogAddGoodsView.findViewById(R.id.et_mid_subAmount);
        etPkgPrice = dialogAddGoodsView.findViewById(R.id.et_pkg_price);
        etMidPrice = dialogAddGoodsView.findViewById(R.id.et_mid_price);
        etBasePrice = dialogAddGoodsView.findViewById(R.id.et_base_price);

        etPkgQuantity = dialogAddGoodsView.findViewById(R.id.et_pkg_quantity);
        // Each of the three quantity inputs gets the same ViewUtils.setQuantityRange treatment
        // before any watcher is attached.
        ViewUtils.setQuantityRange(etPkgQuantity);
        tvPkgUnit = dialogAddGoodsView.findViewById(R.id.tv_pkg_unit);
        etBaseQuantity = dialogAddGoodsView.findViewById(R.id.et_base_quantity);
        ViewUtils.setQuantityRange(etBaseQuantity);
        tvBaseUnit = dialogAddGoodsView.findViewById(R.id.tv_base_unit);
        etMidQuantity = dialogAddGoodsView.findViewById(R.id.et_mid_quantity);
        ViewUtils.setQuantityRange(etMidQuantity);
        tvMidUnit = dialogAddGoodsView.findViewById(R.id.tv_mid_unit);
        // The over-stock watcher is attached only if the network check passes at this moment.
        // Offline, typing a quantity does not rerun handleUnitNumTextChanged, although choosing a
        // batch in updateStockInfo still does.
        if (Utils.checkNetWork(MainApplication.getContext())) {
            etPkgQuantity.addTextChangedListener(mNumTextWatcher);
            etBaseQuantity.addTextChangedListener(mNumTextWatcher);
            etMidQuantity.addTextChangedListener(mNumTextWatcher);
        }
        llAvailableStock = dialogAddGoodsView.findViewById(R.id.ll_v3);
        llStock = dialogAddGoodsView.findViewById(R.id.ll_stock);
        tvInAvailablestockName = dialogAddGoodsView.findViewById(R.id.tv_instock_name);
        tvInAvailablestockNum = dialogAddGoodsView.findViewById(R.id.tv_instock_num);
        tvOutAvailablestockNum = dialogAddGoodsView.findViewById(R.id.tv_outstock_num);
        tvOutAvailableStockName = dialogAddGoodsView.findViewById(R.id.tv_outstock_name);
        tvInstockName = dialogAddGoodsView.findViewById(R.id.tv_realinstock_name);
        tvInstockNum = dialogAddGoodsView.findViewById(R.id.tv_realinstock_num);

        tvOutStockName = dialogAddGoodsView.findViewById(R.id.tv_realoutstock_name);
        tvOutstockNum = dialogAddGoodsView.findViewById(R.id.tv_realoutstock_num);
        tvOutstockTip = dialogAddGoodsView.findViewById(R.id.tv_outstock_tip);
        tv_productdate_stock_tip = dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_tip);

        llProductDate = dialogAddGoodsView.findViewById(R.id.ll_productdate);
        bar_choose_good_date = dialogAddGoodsView.findViewById(R.id.bar_choose_good_date);
        llProductdateStock = dialogAddGoodsView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_text);

        // The helper works on the inflated view and receives the goods' current specify-date
        // option, value and adjust flag, the outbound warehouse and the bill type. Its callback is
        // empty; validateInputIsOk later reads the chosen values from tags on tv_specify_date.
        new SpecifProductDateDialogHelper().createSpecifProductDateDailog(this.billType,
                                                                          mOutWarehouseId,
                                                                          (BaseActivity) context,
                                                                          mOneGood.getSpecifyDateOpt(),
                                                                          mOneGood.getSpecifyDateValue(),
                                                                          mOneGood.getAcceptAdjust(),
                                                                          mOneGood.getId(),
                                                                          dialogAddGoodsView,
                                                                          new OnIViewClickCallBackListener() {

                                                                              @Override
                                                                              public void onIViewClick(int type, Object... objs) {

                                                                              }
                                                                          });

        llMidunit = dialogAddGoodsView.findViewById(R.id.ll_midunit);
        llPkgunit = dialogAddGoodsView.findViewById(R.id.ll_pkgunit);
        llBaseunit = dialogAddGoodsView.findViewById(R.id.ll_baseunit);
        svContent = dialogAddGoodsView.findViewById(R.id.sv_content);
        ckCarryOnMove = dialogAddGoodsView.findViewById(R.id.ck_carryOnMove);

        // Each unit row appears only when the goods has a non-empty name for that unit. For
        // example, goods with only a base unit name show just the base row, and autoFocusInput
        // then focuses the base quantity.
        if (StringUtils.isNotEmpty(goods.getPkgUnitName())) {
            tvPkgUnit.setText(goods.getPkgUnitName());
            llPkgunit.setVisibility(View.VISIBLE);

        } else {

            llPkgunit.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(goods.getBaseUnitName())) {
            tvBaseUnit.setText(goods.getBaseUnitName());

            llBaseunit.setVisibility(View.VISIBLE);

        } else {
            llBaseunit.setVisibility(View.GONE);

        }

        if (StringUtils.isNotEmpty(goods.getMidUnitName())) {
            tvMidUnit.setText(goods.getMidUnitName());
            llMidunit.setVisibility(View.VISIBLE);

        } else {
            llMidunit.setVisibility(View.GONE);
        }

        // Must follow the lookups above, because addListener reads all nine price, quantity and
        // subtotal fields and the carry-on checkbox.
        addListener();

        // doInitProductDate must run before setProductDate and setStockName, because both read
        // hasProductDate.
        doInitProductDate();
        setProductDate();

        // Stock is requested only for goods with an id. Otherwise the labels stay empty,
        // stockOutNum stays at Double.MAX_VALUE and the batch list stays null, so both isOverStock
        // paths report over stock when the outbound warehouse passes the isNegativeStock check.
        if (goods.getId() != null) {
            //设置入仓/出仓库存名称
            setStockName(true);
            setStockName(false);
            // 13: 成功；14 及 Integer.MIN_VALUE: 失败
            MoveBillService.getInstance()
                           .getStockQuantityByOne(mInWarehouseId, String.valueOf(goods.getId()),
                                                  new CommonHandler() {

                                                      @Override
                                                      public void handleMessage(Message msg) {

                                                          switch (msg.what) {

                                                              case Integer.MIN_VALUE:
                                                              case SaleBillService.GETSTOCKQUANTITYBYONE_ERROR:
                                                                  setStockInfoOnError(true);
                                                                  break;

                                                              // On success, msg.obj is cast to a Map holding
                                                              // availableQuantity and quantity, plus stockList and
                                                              // stockTotal for the outbound side; handleGetStock
                                                              // reads these keys.
                                                              case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                                                                  Map map = (Map) msg.obj;
                                                                  handleGetStock(true, map);
                                                                  break;
                                                          }
                                                      }
                                                  });
            MoveBillService.getInstance()
                           .getStockQuantityByOne(mOutWarehouseId, String.valueOf(goods.getId()),
                                                  new CommonHandler() {

                                                      @Override
                                                      public void handleMessage(Message msg) {

                                                          switch (msg.what) {

                                                              case Integer.MIN_VALUE:
                                                              case SaleBillService.GETSTOCKQUANTITYBYONE_ERROR:
                                                                  setStockInfoOnError(false);
                                                                  break;

                                                              case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                                                                  Map map = (Map) msg.obj;
                                                                  handleGetStock(false, map);
                                                                  break;
                                                          }
                                                      }
                                                  });
        }

        //生成对话框
        alertAddGoodsDialog = addGoodsBuilder.create();

        // initViewForAdd needs the dialog created just above. setScrollOnTouch only needs
        // svContent, which was found earlier.
        initViewForAdd(goods);
        setScrollOnTouch();
        return alertAddGoodsDialog;
    }

    /**
     * Focuses the first visible quantity row, in the order package, middle, base; if no row is
     * visible, nothing gets focus. Call it only after buildAddGoodsDialog, since the fields are
     * null before that.
     */
    public void autoFocusInput() {

        EditText etPkgQuantity = getEtPkgQuantity();
        EditText etBaseQuantity = getEtBaseQuantity();
        EditText etMidQuantity = getEtMidQuantity();
        if (getLlPkgunit()
            .getVisibility() == View.VISIBLE) {

            etPkgQuantity.requestFocus();

        } else if (getLlMidunit()
                   .getVisibility() == View.VISIBLE) {

            etMidQuantity.requestFocus();

        } else if (getLlBaseunit()
                   .getVisibility() == View.VISIBLE) {

            etBaseQuantity.requestFocus();
        }
    }

    /**
     * Reads the contract-price permission from the cached role. loadContactPrice uses it to decide
     * whether the price fields stay editable.
     */
    private boolean isModPrice() {
        return AppCache.getRole()
                       .isAllowContractPrice();
    }

    /**
     * Last type passed to loadContactPrice. It stays 0 if that method was never called, so the
     * contract-price checks in validateInputIsOk run only after a call with 2.
     */
    private int moveBillType;

    /**
     * Type 2 turns the price section on. Without permission, the six price and subtotal fields
     * become read-only and show a toast when tapped; then the goods' contract prices are fetched
     * and written into the three price fields. Any other type hides those six fields without
     * clearing their text.
     */
    public void loadContactPrice(int type) {
        moveBillType = type;
        if (type == 2) {
            if (mOneGood != null) {
                if (!isModPrice()) {
                    ViewUtils.setEditTextReadOnly(etBasePrice, true);
                    ViewUtils.setEditTextReadOnly(etMidPrice, true);
                    ViewUtils.setEditTextReadOnly(etPkgPrice, true);
                    ViewUtils.setEditTextReadOnly(etPkgSubAmount, true);
                    ViewUtils.setEditTextReadOnly(etMidSubAmount, true);
                    ViewUtils.setEditTextReadOnly(etBaseSubAmount, true);

                    etBasePrice.setOnClickListener(noPriceEdit);
                    etMidPrice.setOnClickListener(noPriceEdit);
                    etPkgPrice.setOnClickListener(noPriceEdit);

                    etPkgSubAmount.setOnClickListener(noPriceEdit);
                    etMidSubAmount.setOnClickListener(noPriceEdit);
                    etBaseSubAmount.setOnClickListener(noPriceEdit);

                }
                // The price-sync watcher is detached before the fetch and re-attached only inside
                // the callback. This keeps the three programmatic writes below from reaching
                // computePriceInUnitFactor.
                removeAllPriceUnitFactorListener();
                MoveBillService.getInstance()
                               .getContactPrice(mOneGood.getId() + "", new Observer<UnitPrice>() {

                                   @Override
                                   public void onChanged(UnitPrice up) {

                                       // Each contract price is formatted with
                                       // NumberUtils.formatNumber before display. The
                                       // PriceCountWatcher of each level stays attached, so it
                                       // still sees these writes.
                                       etPkgPrice.setText(NumberUtils.formatNumber(up.getPkgContractPrice()));
                                       etMidPrice.setText(NumberUtils.formatNumber(up.getMidContractPrice()));
                                       etBasePrice.setText(NumberUtils.formatNumber(up.getBaseContractPrice()));
                                       addPriceUnitFactorListener();
                                   }

                               });
            }
        } else {
            etBasePrice.setVisibility(View.GONE);
            etMidPrice.setVisibility(View.GONE);
            etPkgPrice.setVisibility(View.GONE);
            etPkgSubAmount.setVisibility(View.GONE);
            etMidSubAmount.setVisibility(View.GONE);
            etBaseSubAmount.setVisibility(View.GONE);

        }

    }

    /**
     * Records watchers attached by addPriceUnitFactorListener so removeAllPriceUnitFactorListener
     * can detach them. The same priceComputeWatcher is appended again on every add.
     */
    List<TextWatcher> removalOnTextChangeListeners = new ArrayList<TextWatcher>();

    private void addPriceUnitFactorListener() {
        etBasePrice.addTextChangedListener(priceComputeWatcher);
        etMidPrice.addTextChangedListener(priceComputeWatcher);
        etPkgPrice.addTextChangedListener(priceComputeWatcher);
        removalOnTextChangeListeners.add(priceComputeWatcher);
    }

    /**
     * Detaches only priceComputeWatcher. computePriceInUnitFactor uses it around its own writes
     * and re-attaches the watcher afterwards.
     */
    private void removePriceUnitFactorListener() {
        etBasePrice.removeTextChangedListener(priceComputeWatcher);
        etMidPrice.removeTextChangedListener(priceComputeWatcher);
        etPkgPrice.removeTextChangedListener(priceComputeWatcher);
    }

    /**
     * Detaches every recorded watcher from all three price fields, even a watcher listed several
     * times.
     */
    private void removeAllPriceUnitFactorListener() {
        for (TextWatcher w : removalOnTextChangeListeners) {
            etBasePrice.removeTextChangedListener(w);
            etMidPrice.removeTextChangedListener(w);
            etPkgPrice.removeTextChangedListener(w);
        }
    }

    /**
     * Keeps the three unit prices consistent: when any price field's text changes, the other two
     * are recomputed through computePriceInUnitFactor.
     */
    TextWatcher priceComputeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            computePriceInUnitFactor();

        }
    };

    /**
     * The focused field decides which unit the user typed into, and computePriceInUnifactor
     * derives the other two prices from that price and the two unit factors. A price change made
     * while a subtotal field has focus counts as input for that subtotal's unit.
     */
    private void computePriceInUnitFactor() {
        Double baseUnitPrice = CommonService.getPrice(etBasePrice.getText()
                                                                 .toString());
        Double midUnitPrice = CommonService.getPrice(etMidPrice.getText()
                                                               .toString());
        Double pkgUnitPrice = CommonService.getPrice(etPkgPrice.getText()
                                                               .toString());
        Double midUnitFactor = CommonService.getUnifactor(mOneGood.getMidUnitFactor());
        Double bigUnitFactor = CommonService.getUnifactor(mOneGood.getUnitFactor());

        Map<CommonService.ValueInputType, Double> result = null;
        CommonService.ValueInputType inputType = null;
        // If no price or subtotal field has focus, as can happen during a programmatic setText,
        // inputType and result stay null and nothing is rewritten.
        if (etBasePrice.isFocused() || etBaseSubAmount.isFocused()) {
            inputType = CommonService.ValueInputType.BASE_PRICE;
            result = CommonService.computePriceInUnifactor(inputType, baseUnitPrice, midUnitPrice, pkgUnitPrice,
                                                           midUnitFactor, bigUnitFactor);
        } else if (etMidPrice.isFocused() || etMidSubAmount.isFocused()) {
            inputType = CommonService.ValueInputType.MID_PRICE;
            result = CommonService.computePriceInUnifactor(inputType, baseUnitPrice, midUnitPrice, pkgUnitPrice,
                                                           midUnitFactor, bigUnitFactor);
        } else if (etPkgPrice.isFocused() || etPkgSubAmount.isFocused()) {
            inputType = CommonService.ValueInputType.PAKAGE_PRICE;
            result = CommonService.computePriceInUnifactor(inputType, baseUnitPrice, midUnitPrice, pkgUnitPrice,
                                                           midUnitFactor, bigUnitFactor);
        }

        // The watcher is removed while the derived prices are written; otherwise each setPrice
        // would re-enter this method and recompute from the field just written. The price of the
        // unit being typed into is never overwritten.
        if (result != null && !result.isEmpty()) {
            removePriceUnitFactorListener();
            if (inputType != CommonService.ValueInputType.BASE_PRICE) {
                CommonService.setPrice(etBasePrice, result.get(CommonService.ValueInputType.BASE_PRICE));
            }
            if (inputType != CommonService.ValueInputType.MID_PRICE) {
                CommonService.setPrice(etMidPrice, result.get(CommonService.ValueInputType.MID_PRICE));
            }
            if (inputType != CommonService.ValueInputType.PAKAGE_PRICE) {
                CommonService.setPrice(etPkgPrice, result.get(CommonService.ValueInputType.PAKAGE_PRICE));
            }
            addPriceUnitFactorListener();
        }

    }

    /**
     * Each unit level gets its own PriceCountWatcher, shared by that level's price, quantity and
     * subtotal fields. A change in any of the three reaches that level's watcher; levels never
     * share one.
     */
    private void addListener() {
        TextWatcher textWatcher = new PriceCountWatcher(etPkgPrice, etPkgQuantity, etPkgSubAmount);
        etPkgPrice.addTextChangedListener(textWatcher);
        etPkgQuantity.addTextChangedListener(textWatcher);
        etPkgSubAmount.addTextChangedListener(textWatcher);

        TextWatcher textWatcher1 = new PriceCountWatcher(etMidPrice, etMidQuantity, etMidSubAmount);
        etMidPrice.addTextChangedListener(textWatcher1);
        etMidQuantity.addTextChangedListener(textWatcher1);
        etMidSubAmount.addTextChangedListener(textWatcher1);

        TextWatcher textWatcher2 = new PriceCountWatcher(etBasePrice, etBaseQuantity, etBaseSubAmount);
        etBasePrice.addTextChangedListener(textWatcher2);
        etBaseQuantity.addTextChangedListener(textWatcher2);
        etBaseSubAmount.addTextChangedListener(textWatcher2);

        // Checking the box stores the MOVE goods-state value under CARRYON_BILL_STATUS in local
        // storage, and unchecking removes the key. initViewForAdd and the back button also remove
        // it, so each build starts with the key cleared.
        CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.ck_carryOnMove:
                        if (isChecked) {
                            CommonService.putLocal("CARRYON_BILL_STATUS",
                                                   "" + MoveBillDetail.GoodState.MOVE.getValue());
                        } else {
                            CommonService.removeLocal("CARRYON_BILL_STATUS");
                        }
                        break;
                }
            }
        };

        ckCarryOnMove.setOnCheckedChangeListener(onChecked);
    }

    /**
     * Touching the scroll area closes the soft keyboard. Returning false leaves the event
     * unconsumed, so the scroll view still scrolls.
     */
    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, AddGoodsDialogForMoveBill.this.context);
                return false;
            }
        });

    }

    /**
     * Fills the title, goods name and unit-conversion label and wires back navigation. It does
     * nothing if the inflated view, the dialog or the goods is missing.
     */
    private void initViewForAdd(Goods goods) {
        if (dialogAddGoodsView == null || alertAddGoodsDialog == null || this.mOneGood == null) {
            return;
        }
        TextView tvGoodtitle = dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
        TextView tvNavbarTitleText = dialogAddGoodsView.findViewById(R.id.navbar_title_text);
        TextView navbar_back_btn = dialogAddGoodsView.findViewById(R.id.navbar_back_btn);

        String unifactorLable = MoveBillService.getInstance()
                                               .getUnifactorLable(this.mOneGood);

        tvUnifactorLable.setText(unifactorLable);
        tvNavbarTitleText.setText(this.context.getString(R.string.lable_addmovebill_title));
        tvGoodtitle.setText(goods.getName());
        // Clears any carry-on key left by an earlier dialog, since the newly inflated checkbox
        // starts unchecked.
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        navbar_back_btn.setVisibility(View.VISIBLE);
        navbar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears the carry-on key before dismissing. onSubmitClick never dismisses,
                // so only this path closes the dialog from inside this class.
                CommonService.removeLocal("CARRYON_BILL_STATUS");
                alertAddGoodsDialog.dismiss();
            }
        });
    }

    private EditText getEtPkgQuantity() {
        return etPkgQuantity;
    }

    private EditText getEtBaseQuantity() {
        return etBaseQuantity;
    }

    private EditText getEtMidQuantity() {
        return etMidQuantity;
    }

    private View getDialogAddGoodsView() {
        return dialogAddGoodsView;
    }
    
    /**
     * Decides whether submission is blocked by outbound stock. It reads the flags last set by
     * handleUnitNumTextChanged and also handles the cases where no stock reply has arrived.
     */
    public boolean isOverStock()   {

        // Moving goods from a non-cloud warehouse into a cloud warehouse is never over stock when
        // isCountStock is false for the goods.
        if(MoveBillService.isCloudWarehouse(mInWarehouseId) && !MoveBillService.isCloudWarehouse(mOutWarehouseId) && !SaleBillService.getInstance().isCountStock(mOneGood.getId())){
            return false;
        }
        
        boolean result = false;
        // Stock is checked only when isNegativeStock is true for the outbound warehouse; otherwise
        // result stays false and the move is allowed.
        if (MoveBillService.getInstance()
                           .isNegativeStock(mOutWarehouseId)) {

            if (hasProductDate) {
                // For batch goods, a missing or empty batch list counts as over stock; otherwise
                // the stored batch flag is used. The current total is then compared again with the
                // chosen batch quantity, so 5 base units against a batch of 3 returns true even if
                // the flag is stale.
                result = (stockForProductDate != null && !stockForProductDate.isEmpty()) ? overStockForProdDateTag : true;
                if (getQuantityByBaseUnit() > stockNumForProductDate)
                    result = true;

            } else {
                // Without batches, a stockOutNum still at Double.MAX_VALUE means no successful
                // outbound reply has arrived, and submission is blocked.
                if (stockOutNum == Double.MAX_VALUE) {
                    return true;
                } else {
                    result = overStockTag;
                }
            }

        }

        return result;
    }

    /**
     * Both flags are written only by handleUnitNumTextChanged: overStockTag for the whole outbound
     * stock, overStockForProdDateTag for the selected batch. Each update leaves the other flag
     * unchanged.
     */
    boolean                                                         overStockTag             = false;
    boolean                                                         overStockForProdDateTag  = false;
    /**
     * Batch list from the outbound reply. While it is null or empty, batch goods always count as
     * over stock.
     */
    List<StockInfo>                                              stockForProductDate      = null;
    /**
     * Quantity of the batch last chosen in the date bar. It is 0 until a choice is made, so before
     * that any positive total exceeds it and triggers the batch warning.
     */
    double stockNumForProductDate = 0;

    /**
     * Converts each non-empty quantity field to base units using the unit ids P, B and M and the
     * goods' two factors, then sums them with Utils.addTwoDouble. Empty fields add nothing, so
     * three empty fields give 0.
     */
    private double getQuantityByBaseUnit() {
        Double midUnitFactor;
        Double bigUnitFactor;
        midUnitFactor = this.mOneGood.getMidUnitFactor();
        bigUnitFactor = this.mOneGood.getUnitFactor();

        double quantity = 0;

        // 大包数量
        if (etPkgQuantity != null && StringUtils.isNotEmpty(etPkgQuantity.getText()
                                                                         .toString())) {
            double quantityTotal = Utils.toBaseUnitQuantityByUnitId("P",
                                                                    Utils.parseDouble(etPkgQuantity.getText()
                                                                                                   .toString()),
                                                                    bigUnitFactor, midUnitFactor);
            quantity = Utils.addTwoDouble(quantity, quantityTotal);
        }

        // 小包数量
        if (etBaseQuantity != null && StringUtils.isNotEmpty(etBaseQuantity.getText()
                                                                            .toString())) {
            double quantityTotal = Utils.toBaseUnitQuantityByUnitId("B",
                                                                    Utils.parseDouble(etBaseQuantity.getText()
                                                                                                    .toString()),
                                                                    bigUnitFactor, midUnitFactor);
            quantity = Utils.addTwoDouble(quantity, quantityTotal);
        }

        // 中包数量
        if (etMidQuantity != null && StringUtils.isNotEmpty(etMidQuantity.getText()
                                                                         .toString())) {
            double quantityTotal = Utils.toBaseUnitQuantityByUnitId("M",
                                                                    Utils.parseDouble(etMidQuantity.getText()
                                                                                                   .toString()),
                                                                    bigUnitFactor, midUnitFactor);
            quantity = Utils.addTwoDouble(quantity, quantityTotal);
        }

        return quantity;
    }

    /**
     * Both replies update their own display through setStockNum. Only the outbound reply records
     * stockOutNum, keeps the batch list, adjusts it for taken-up stock and binds the date bar,
     * whose selection callback leads to updateStockInfo.
     */
    private void handleGetStock(boolean isIn, Map map) {
        try {
            // The casts unbox Doubles from the map, so a missing key or a wrong type throws. The
            // catch below then shows the failure text for that warehouse instead.
            double a_stockNum = (Double) map.get("availableQuantity");
            setStockNum(isIn, a_stockNum, (Double) map.get("quantity"), minNumSum);
            if (!isIn) {
                stockOutNum = a_stockNum; //该值在判断出仓库存不足要用到
                stockList = (List<StockInfo>) map.get("stockList");
                stockForProductDate = this.stockList;
                // stockList and stockForProductDate refer to the same list object. The bar
                // receives it only after updatePDStockListByReduceTakeupForMove has processed it
                // for this goods.
                BillService.getInstance().updatePDStockListByReduceTakeupForMove(stockList, mOneGood, 0, "");
                // Bill type, input-time checking, warehouse and goods are set on the bar before
                // bindStockInfoWithOperator hands it the list and the stock total.
                bar_choose_good_date.setBillType(billType);
                mOneGood.isNeedShowDateSource = false;
                bar_choose_good_date.setIsNeedCheckInputTime(true);
                bar_choose_good_date.setWarehouseId(mOutWarehouseId);
                bar_choose_good_date.bindGoodsData(mOneGood, null, 0, 0);
                StockInfo stockInfo = (StockInfo) map.get("stockTotal");
                bar_choose_good_date.bindStockInfoWithOperator(false, stockList, stockInfo,
                                                               (info, index) -> updateStockInfo(info));
            }

        } catch (Exception e) {
            Log.e(TAG, "error = " + e.getMessage());
            setStockInfoOnError(isIn);
        }
    }

    /**
     * Runs when a batch is chosen. It shows the batch label and quantity and stores that quantity
     * as stockNumForProductDate, then reruns handleUnitNumTextChanged so the warning and
     * overStockForProdDateTag follow the new batch.
     */
    private void updateStockInfo(StockInfo info) {
        String productionDate = info.getDisplayProductionDate();
        // A batch dated 1970-01-01 is labelled with the generic production-date text instead of
        // the date.
        if ("1970-01-01".equals(productionDate)) {
            productionDate = context.getString(R.string.lable_productdate_item);
        }
        tvProductdateStockText.setText(productionDate + "批次：");
        tvProductdateStockNum.setText("0");
        stockNumForProductDate = info.getQuantity();
        String availableStockQuantityWithUnit = Utils.parseQuantityWithUnit(stockNumForProductDate,
                                                                            mOneGood.getUnitFactor(),
                                                                            mOneGood.getMidUnitFactor(),
                                                                            mOneGood.getBaseUnitName(),
                                                                            mOneGood.getPkgUnitName(),
                                                                            mOneGood.getMidUnitName());
        tvProductdateStockNum.setText(availableStockQuantityWithUnit);
        // Masking is applied after the formatted quantity is written, so a warehouse with hidden
        // stock also shows *** for the batch.
        if (SaleBillService.getInstance()
                           .isHideStockNum(mOutWarehouseId)) {
            tvProductdateStockNum.setText("***");
        }
        this.handleUnitNumTextChanged();

    }

    /**
     * Shows the production-date section only for batch goods, based on hasProductDate.
     */
    private void setProductDate() {

        if (hasProductDate) {
            llProductDate.setVisibility(View.VISIBLE);

        } else {

            llProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each label from a direction prefix, the warehouse name (an empty string if it is null
     * or empty) and a stock-type suffix. It also sets row visibility, with the same result whether
     * it is called for the inbound or the outbound side.
     */
    private void setStockName(boolean isIn) {
        if (StringUtils.isEmpty(mInWarehouseName)) {
            mInWarehouseName = "";
        }
        if (StringUtils.isEmpty(mOutWarehouseName)) {
            mOutWarehouseName = "";
        }
        if (isIn) {
            String stockName1 = context.getString(R.string.label_inwarestore_hint) + mInWarehouseName +
                    context.getString(R.string.text_reversestock) + " : ";
            tvInAvailablestockName.setText(stockName1);

            String stockName2 = context.getString(R.string.label_inwarestore_hint) + mInWarehouseName +
                    context.getString(R.string.text_realstock) + " : ";
            tvInstockName.setText(stockName2);
        } else {
            String stockName1 = context.getString(R.string.label_outwarestore_hint) + mOutWarehouseName +
                    context.getString(R.string.text_reversestock) + " : ";
            tvOutAvailableStockName.setText(stockName1);
            String stockName2 = context.getString(R.string.label_outwarestore_hint) + mOutWarehouseName +
                    context.getString(R.string.text_realstock) + " : ";
            tvOutStockName.setText(stockName2);
        }

        // The available-stock row appears only if reserve stock is on for move bills; the
        // real-stock row is visible in both branches.
        if (SaleBillService.isReserveStock(Constants.BillType.MOVE.getValue())) {
            llStock.setVisibility(View.VISIBLE);
            llAvailableStock.setVisibility(View.VISIBLE);
        } else {
            llStock.setVisibility(View.VISIBLE);
            llAvailableStock.setVisibility(View.GONE);
        }

        if (hasProductDate) {

            llProductdateStock.setVisibility(View.VISIBLE);
        } else
            llProductdateStock.setVisibility(View.GONE);

    }

    /**
     * The same minNum is subtracted from both figures, but only the outbound display uses the
     * reduced values; the inbound side shows the raw ones. For example, real 100, available 80 and
     * minNum 30 give outbound real 70 and available 50, and inbound 100 and 80.
     */
    private void setStockNum(boolean isIn, double reverseStock, double realStock, double minNum) {

        Double a_realStockNum = Utils.subtract(realStock, minNum);
        Double a_stockNum = Utils.subtract(reverseStock, minNum);

        String inAvailableStockQuantityWithUnit = Utils.parseQuantityWithUnit(reverseStock,
                                                                              this.mOneGood.getUnitFactor(),
                                                                              this.mOneGood.getMidUnitFactor(),
                                                                              this.mOneGood.getBaseUnitName(),
                                                                              this.mOneGood.getPkgUnitName(),
                                                                              this.mOneGood.getMidUnitName());
        String inRealStockQuantityWithUnit = Utils.parseQuantityWithUnit(realStock, this.mOneGood.getUnitFactor(),
                                                                         this.mOneGood.getMidUnitFactor(),
                                                                         this.mOneGood.getBaseUnitName(),
                                                                         this.mOneGood.getPkgUnitName(),
                                                                         this.mOneGood.getMidUnitName());
        String outAvailableStockQuantityWithUnit = Utils.parseQuantityWithUnit(a_stockNum, this.mOneGood.getUnitFactor(),
                                                                               this.mOneGood.getMidUnitFactor(),
                                                                               this.mOneGood.getBaseUnitName(),
                                                                               this.mOneGood.getPkgUnitName(),
                                                                               this.mOneGood.getMidUnitName());
        String outRealStockQuantityWithUnit = Utils.parseQuantityWithUnit(a_realStockNum, this.mOneGood.getUnitFactor(),
                                                                          this.mOneGood.getMidUnitFactor(),
                                                                          this.mOneGood.getBaseUnitName(),
                                                                          this.mOneGood.getPkgUnitName(),
                                                                          this.mOneGood.getMidUnitName());

        if (isIn) {

            tvInAvailablestockNum.setText(inAvailableStockQuantityWithUnit);
            tvInstockNum.setText(inRealStockQuantityWithUnit);
        } else {

            tvOutAvailablestockNum.setText(outAvailableStockQuantityWithUnit);
            tvOutstockNum.setText(outRealStockQuantityWithUnit);
        }

        // Masking runs last so it overrides the numbers just written.
        this.setStockNumWithStar();
    }

    /**
     * Replaces both numbers of a warehouse with *** when isHideStockNum is true for it. Every
     * display path calls it after writing, including the failure path.
     */
    private void setStockNumWithStar() {
        if (SaleBillService.getInstance()
                           .isHideStockNum(mInWarehouseId)) {
            tvInstockNum.setText("***");
            tvInAvailablestockNum.setText("***");
        }
        if (SaleBillService.getInstance()
                           .isHideStockNum(mOutWarehouseId)) {
            tvOutstockNum.setText("***");
            tvOutAvailablestockNum.setText("***");
        }
    }

    /**
     * Replaces that side's two figures with the failure message. The batch figure also gets the
     * message for batch goods, whichever side failed; the masking afterwards can still hide it.
     */
    private void setStockInfoOnError(boolean isIn) {
        if (isIn) {
            tvInAvailablestockNum.setText(context.getString(R.string.msg_get_stock_failed));
            tvInstockNum.setText(context.getString(R.string.msg_get_stock_failed));
        } else {
            tvOutAvailablestockNum.setText(context.getString(R.string.msg_get_stock_failed));
            tvOutstockNum.setText(context.getString(R.string.msg_get_stock_failed));
        }

        if (hasProductDate) {
            tvProductdateStockNum.setText(context.getString(R.string.msg_get_stock_failed));
        }

        this.setStockNumWithStar();
    }

    /**
     * Derives hasProductDate from the goods' production-date state through
     * MoveBillService.hasProductDateStatus.
     */
    private void doInitProductDate() {

        Integer productionDateState = mOneGood.getProductionDateState();
        this.hasProductDate = MoveBillService.getInstance()
                                             .hasProductDateStatus(productionDateState);

    }

    private List<StockInfo> stockList = null;
    /**
     * Attached to the three quantity fields only when the network check passed at build time. Each
     * finished edit reruns the over-stock check.
     */
    private TextWatcher                                             mNumTextWatcher          = new TextWatcher() {

                                                                                                 @Override
                                                                                                 public void onTextChanged(
                                                                                                         CharSequence s,
                                                                                                         int start,
                                                                                                         int before,
                                                                                                         int count) {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void beforeTextChanged(
                                                                                                         CharSequence s,
                                                                                                         int start,
                                                                                                         int count,
                                                                                                         int after) {

                                                                                                 }

                                                                                                 @Override
                                                                                                 public void afterTextChanged(
                                                                                                         Editable s) {

                                                                                                     handleUnitNumTextChanged();

                                                                                                 }
                                                                                             };

    /**
     * Computes the base-unit total and compares it with the chosen batch quantity for batch goods,
     * or with outbound available stock minus minNumSum otherwise. When the total is over, the
     * quantities turn orange and a tip appears. Example: available 100, minNumSum 30 and total 80
     * give 80 > 70, so overStockTag becomes true.
     */
    private void handleUnitNumTextChanged() {

        double quantity = getQuantityByBaseUnit();

        // The row is hidden first and shown again only for batch goods, so for other goods it
        // always ends up hidden.
        llProductdateStock.setVisibility(View.GONE);
        if (hasProductDate) {
            llProductdateStock.setVisibility(View.VISIBLE);
            if (SaleBillService.getInstance()
                               .isHideStockNum(mOutWarehouseId))
                tvProductdateStockNum.setText("***");
            else {
                String availableStockQuantityWithUnit = Utils.parseQuantityWithUnit(stockNumForProductDate,
                                                                                    mOneGood.getUnitFactor(),
                                                                                    mOneGood.getMidUnitFactor(),
                                                                                    mOneGood.getBaseUnitName(),
                                                                                    mOneGood.getPkgUnitName(),
                                                                                    mOneGood.getMidUnitName());
                tvProductdateStockNum.setText(availableStockQuantityWithUnit);
            }
            // This branch updates only overStockForProdDateTag; isOverStock reads whichever flag
            // matches hasProductDate.
            if (quantity > stockNumForProductDate) {
                overStockForProdDateTag = true;
                etPkgQuantity.setTextColor(Color.parseColor("#e88a1a"));
                etBaseQuantity.setTextColor(Color.parseColor("#e88a1a"));
                etMidQuantity.setTextColor(Color.parseColor("#e88a1a"));
                tv_productdate_stock_tip.setText(" " + context.getString(R.string.msg_stock_not_enough));
                tv_productdate_stock_tip.setTextColor(Color.parseColor("#e88a1a"));
                tv_productdate_stock_tip.setVisibility(View.VISIBLE);
            } else {
                overStockForProdDateTag = false;
                etPkgQuantity.setTextColor(Color.parseColor("#353535"));
                etBaseQuantity.setTextColor(Color.parseColor("#353535"));
                etMidQuantity.setTextColor(Color.parseColor("#353535"));
                tv_productdate_stock_tip.setText("");
                tv_productdate_stock_tip.setVisibility(View.GONE);
            }

        } else {
            // While stockOutNum is still Double.MAX_VALUE this comparison never warns; isOverStock
            // handles that case separately.
            if (quantity > Utils.subtract(stockOutNum, minNumSum)) {

                etPkgQuantity.setTextColor(Color.parseColor("#e88a1a"));
                etBaseQuantity.setTextColor(Color.parseColor("#e88a1a"));
                etMidQuantity.setTextColor(Color.parseColor("#e88a1a"));
                tvOutstockTip.setText(" " + context.getString(R.string.msg_stock_not_enough));
                tvOutstockTip.setTextColor(Color.parseColor("#e88a1a"));
                tvOutstockTip.setVisibility(View.VISIBLE);
                overStockTag = true;

            } else {

                etPkgQuantity.setTextColor(Color.parseColor("#353535"));
                etBaseQuantity.setTextColor(Color.parseColor("#353535"));
                etMidQuantity.setTextColor(Color.parseColor("#353535"));
                tvOutstockTip.setText("");
                tvOutstockTip.setVisibility(View.GONE);
                overStockTag = false;
            }
        }

    }

    /**
     * Returns the batch picker, or null before the build.
     */
    public ChooseGoodsDateBar getChooseDateBar()    {
        return bar_choose_good_date;
    }

    /**
     * Passes the raw text of all quantities and prices, empty strings included, to the callback
     * only after validation succeeds. Without a callback nothing happens, and the dialog stays
     * open either way.
     */
    private void onSubmitClick() {
        boolean isOk = validateInputIsOk();
        if (isOk && this.callback != null) {
            String baseQuantity = getEtBaseQuantity().getText()
                                                     .toString();
            String pkgQuantity = getEtPkgQuantity().getText()
                                                   .toString();
            String midQuantity = getEtMidQuantity().getText()
                                                   .toString();
            InputInfo input = new InputInfo();
            input.baseQuantity = baseQuantity;
            input.pkgQuantity = pkgQuantity;
            input.midQuantity = midQuantity;
            input.basePrice = etBasePrice.getText()
                                         .toString();
            input.midPrice = etMidPrice.getText()
                                       .toString();
            input.pkgPrice = etPkgPrice.getText()
                                       .toString();

            callback.onChanged(input);
        }
    }

    /**
     * Checks run in a fixed order: quantity format per level, all quantities empty, zero
     * quantities, contract prices, then over stock. The first failure shows a toast and returns
     * false, so only one message appears per submit.
     */
    private boolean validateInputIsOk() {
        String baseStr = getEtBaseQuantity().getText()
                                            .toString();
        String pkgStr = getEtPkgQuantity().getText()
                                          .toString();
        String midStr = getEtMidQuantity().getText()
                                          .toString();
        // Format is checked first, for package, middle and base in turn, and only on non-empty
        // input.
        if (StringUtils.isNotEmpty(pkgStr) && !Utils.isValidQuantiy(pkgStr)) {
            ToastUtils.showShort("大包数量不合法，请修改");
            return false;
        }
        if (StringUtils.isNotEmpty(getEtMidQuantity().getText()
                                                     .toString()) && !Utils.isValidQuantiy(getEtMidQuantity().getText()
                                                                                                             .toString())) {
            ToastUtils.showShort("中包数量不合法，请修改");
            return false;
        }

        if (StringUtils.isNotEmpty(getEtBaseQuantity().getText()
                                                      .toString()) && !Utils.isValidQuantiy(getEtBaseQuantity().getText()
                                                                                                               .toString())) {
            ToastUtils.showShort("小包数量不合法，请修改");
            return false;
        }

        if (StringUtils.isEmpty(baseStr) && StringUtils.isEmpty(pkgStr) && StringUtils.isEmpty(midStr)) {
            ToastUtils.showShort(R.string.msg_input_goods_movebill_quantity);
            return false; // 三个数量都为空，不处理
        }

        // A level whose text parses to zero is rejected. For example, 0 packages plus 5 base units
        // fails; the zero is not ignored.
        if (StringUtils.isNotEmpty(baseStr))

            if (Utils.parseDouble(baseStr) == 0) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_valid_quantity);
                return false;
            }
        if (StringUtils.isNotEmpty(midStr)) {

            if (Utils.parseDouble(midStr) == 0) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_valid_quantity);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(pkgStr)) {
            if (Utils.parseDouble(pkgStr) == 0) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_valid_quantity);
                return false;
            }
        }
        // Contract prices are required only after loadContactPrice(2). Each level with a quantity
        // needs its price, and focus moves to the first missing one.
        if (moveBillType == 2) {
            String pkgPrice = etPkgPrice.getText()
                                        .toString();
            String midPrice = etMidPrice.getText()
                                        .toString();
            String basePrice = etBasePrice.getText()
                                          .toString();
            if (StringUtils.isNotEmpty(pkgStr) && StringUtils.isEmpty(pkgPrice)) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_contact_price_empty);
                etPkgPrice.requestFocus();
                return false;
            }
            if (StringUtils.isNotEmpty(midStr) && StringUtils.isEmpty(midPrice)) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_contact_price_empty);
                etMidPrice.requestFocus();
                return false;
            }
            if (StringUtils.isNotEmpty(baseStr) && StringUtils.isEmpty(basePrice)) {
                ToastUtils.showShort(R.string.msg_input_goods_movebill_contact_price_empty);
                etBasePrice.requestFocus();
                return false;
            }
        }

        // Over stock is checked after the input checks, so format and price problems are reported
        // first.
        if (isOverStock()) {
            ToastUtils.showShort(R.string.msg_overstock_addgoodformove);

            return false;
        }

        // Only after every check passes are the specify-date choices copied from tags on
        // tv_specify_date into the goods. A missing tag sets that goods field to null, which
        // clears any earlier value.
        View dialogAddGoodsView = getDialogAddGoodsView();
        if (dialogAddGoodsView != null) {
            TextView tvSpecifyDate = dialogAddGoodsView.findViewById(R.id.tv_specify_date);
            String specifyDateValue = null, specifyDateOpt = null;

            Integer acceptAdjust = null;
            if (tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null)
                specifyDateValue = null;
            else
                specifyDateValue = (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateValue);

            if (tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null)
                specifyDateOpt = null;
            else
                specifyDateOpt = (String) tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);

            if (tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null)
                acceptAdjust = null;
            else
                acceptAdjust = (Integer) tvSpecifyDate.getTag(R.id.TAG_acceptAdjust);

            this.mOneGood.setAcceptAdjust(acceptAdjust);
            this.mOneGood.setSpecifyDateValue(specifyDateValue);
            this.mOneGood.setSpecifyDateOpt(specifyDateOpt);

        }

        return true;
    }

    /**
     * Observer that receives submissions; it stays null until setOnSubmitCallback is called.
     */
    private Observer<InputInfo> callback;

    /**
     * Replaces any earlier callback, so only the last one set receives submissions.
     */
    public void setOnSubmitCallback(Observer<InputInfo> callback) {
        this.callback = callback;
    }

    /**
     * Holds the raw field text for each level, with empty strings meaning no input. Nothing is
     * parsed here, and the price strings hold whatever text the fields contain, even when the
     * fields are hidden.
     */
    public static class InputInfo   {
        public String baseQuantity;
        public String pkgQuantity;
        public String midQuantity;
        public String basePrice;
        public String midPrice;
        public String pkgPrice;
    }
}
