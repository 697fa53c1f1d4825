/*
 * Binds three parallel rows of price inputs (base, middle and package units) in a goods form to a
 * Goods record, and keeps the wholesale and purchase prices in line with two unit-factor fields.
 * The constructor looks up the widgets and fills them from the goods. It then registers one shared
 * TextWatcher, and this object as focus listener. When a price field loses focus,
 * computePriceInUnifactor gets recomputed prices from CommonService and writes them into the
 * sibling fields while the watcher is detached. When a wholesale field gains focus, computePrice
 * asks the host through isNeedCompute whether to fill an empty field. Scan buttons start
 * CaptureActivity with per-row request codes that setBarCode maps back. checkGood validates the
 * form before getmGoods copies it into the same Goods instance.
 */
package com.calnoren.saas.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.google.zxing.activity.CaptureActivity;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.goodfiles.ViewGoodsFilesInterface;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.service.CommonService;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Registered as the focus listener on the wholesale and purchase fields; onFocusChange tells them
 * apart only through the View or Editable it receives, so one instance serves all six fields.
 */
public class ModifyGoodsItemHelper implements View.OnFocusChangeListener {

    private static final String TAG = "ModifyGoodsItemHelper";

    /**
     * The scan listeners cast this to Activity to request the camera permission and start the
     * scanner, so it must be an Activity whenever a scan button is tapped.
     */
    Context                     mContext;

    /**
     * Host consulted for the unit names before a scan and for isNeedCompute when a wholesale field
     * gains focus; it is also told which helper started a scan so the result can come back through
     * setBarCode.
     */
    ViewGoodsFilesInterface     mViewGoodFiles;

    /**
     * The same instance passed to the constructor; getmGoods writes the edited values into it and
     * returns it rather than a new object.
     */
    Goods                       mGoods;

    /**
     * Supplied by the caller rather than found in the view. In autoCompute the text of
     * etMidunitfactor multiplies the base price into the middle price, and the text of
     * etUnitFactor multiplies it into the package price.
     */
    EditText                    etMidunitfactor;
    EditText                    etUnitFactor;
    /**
     * Last field that gained focus; it is not cleared when that field loses focus.
     */
    private View                currFocusView;

    /**
     * Widgets of the base row; the package and middle rows below use the same child ids, so each
     * row is looked up inside its own container.
     */
    EditText baseTradePrice    = null;
    TextView baseTradePriceUnit    = null;
    EditText baseJinJiaEdit    = null;
    LinearLayout basePriceLayout    = null;
    LinearLayout baseJinjiaLayout    = null;
    TextView baseJinPriceUnit    = null;

    EditText baseBarCode    = null;
    ImageView baseCodeImg    = null;

    /**
     * Package row widgets, found under pkg_layout.
     */
    EditText pkgTradePrice    = null;
    TextView pkgTradePriceUnit    = null;
    EditText pkgJinJiaEdit    = null;
    LinearLayout pkgPriceLayout    = null;
    LinearLayout pkgJinjiaLayout    = null;
    TextView pkgJinPriceUnit    = null;

    EditText pkgBarCode    = null;
    ImageView pkgCodeImg    = null;

    /**
     * Middle row widgets, found under mid_layout.
     */
    EditText midTradePrice    = null;
    TextView midTradePriceUnit    = null;
    EditText midJinJiaEdit    = null;
    LinearLayout midPriceLayout    = null;
    LinearLayout midJinjiaLayout    = null;
    TextView midJinPriceUnit    = null;

    EditText midBarCode    = null;
    ImageView midCodeImg    = null;

    /**
     * init must run before setGoodInfo, which writes into the widgets init looks up and attaches
     * the listeners as its last step.
     */
    public ModifyGoodsItemHelper(Context context, Goods goods,
                                 ViewGoodsFilesInterface mViewGoodFiles, View view, EditText etMidunitfactor, EditText etUnitFactor) {
        this.mViewGoodFiles = mViewGoodFiles;
        mContext = context;
        mGoods = goods;
        init(view, etMidunitfactor, etUnitFactor);
        this.setGoodInfo(goods);
    }

    private void init(View view, EditText etMidunitfactor, EditText etUnitFactor) {
        // With no view every widget field stays null and no listener is set.
        if (view == null) {
            return;
        }
        this.etMidunitfactor = etMidunitfactor;
        this.etUnitFactor = etUnitFactor;

        // Lookups are scoped to the row container because all three rows reuse the same ids
        // (tv_base_pifa, tv_basecode and the rest); a lookup on the whole view could not tell the
        // rows apart.
        LinearLayout baseLayout = (LinearLayout) view.findViewById(R.id.base_layout);
        baseTradePrice = baseLayout.findViewById(R.id.tv_base_pifa);
        baseTradePriceUnit = baseLayout.findViewById(R.id.tv_trade_price);
        basePriceLayout = baseLayout.findViewById(R.id.lly_base_jinjia);
        baseJinjiaLayout  = baseLayout.findViewById(R.id.base_jinjia_layout);
        baseJinJiaEdit = baseLayout.findViewById(R.id.tv_base_jinjia);
        baseJinPriceUnit  = baseLayout.findViewById(R.id.tv_jin_price);
        baseBarCode = baseLayout.findViewById(R.id.tv_basecode);
        baseCodeImg = baseLayout.findViewById(R.id.iv_basecode);
        // Each row gets its own click listener because each launches the scanner with a different
        // request code.
        baseCodeImg.setOnClickListener(baseOnClickListener);

        LinearLayout pkgLayout = (LinearLayout) view.findViewById(R.id.pkg_layout);
        pkgTradePrice = pkgLayout.findViewById(R.id.tv_base_pifa);
        pkgTradePriceUnit = pkgLayout.findViewById(R.id.tv_trade_price);
        pkgPriceLayout = pkgLayout.findViewById(R.id.lly_base_jinjia);
        pkgJinjiaLayout  = pkgLayout.findViewById(R.id.base_jinjia_layout);
        pkgJinJiaEdit = pkgLayout.findViewById(R.id.tv_base_jinjia);
        pkgJinPriceUnit  = pkgLayout.findViewById(R.id.tv_jin_price);
        pkgBarCode = pkgLayout.findViewById(R.id.tv_basecode);
        pkgCodeImg = pkgLayout.findViewById(R.id.iv_basecode);
        pkgCodeImg.setOnClickListener(pkgOnClickListener);

        LinearLayout midLayout = (LinearLayout) view.findViewById(R.id.mid_layout);
        midTradePrice = midLayout.findViewById(R.id.tv_base_pifa);
        midTradePriceUnit = midLayout.findViewById(R.id.tv_trade_price);
        midPriceLayout = midLayout.findViewById(R.id.lly_base_jinjia);
        midJinjiaLayout  = midLayout.findViewById(R.id.base_jinjia_layout);
        midJinJiaEdit = midLayout.findViewById(R.id.tv_base_jinjia);
        midJinPriceUnit  = midLayout.findViewById(R.id.tv_jin_price);
        midBarCode = midLayout.findViewById(R.id.tv_basecode);
        midCodeImg = midLayout.findViewById(R.id.iv_basecode);
        midCodeImg.setOnClickListener(midOnClickListener);

        // Barcodes are limited to 32 characters; the filter also trims text written by setBarCode.
        baseBarCode.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32) });
        pkgBarCode.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32) });
        midBarCode.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32) });

        // A basepurchaseright of 0 hides the purchase-price layouts with INVISIBLE, which keeps
        // their space in the row; any other value shows them.
        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 0) {
            baseJinjiaLayout.setVisibility(View.INVISIBLE);
            pkgJinjiaLayout.setVisibility(View.INVISIBLE);
            midJinjiaLayout.setVisibility(View.INVISIBLE);
        } else {
            baseJinjiaLayout.setVisibility(View.VISIBLE);
            pkgJinjiaLayout.setVisibility(View.VISIBLE);
            midJinjiaLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置记录信息
     * @param goods
     */
    private void setGoodInfo(Goods goods) {
        // A null goods leaves every field empty and also skips addListener, so no watcher or focus
        // listener is registered at all.
        if (goods == null) {
            return;
        }

        // When isCalStockByTast is true the price layouts are removed with GONE and take no space;
        // otherwise they are shown.
        if(goods.isCalStockByTast()){
            basePriceLayout.setVisibility(View.GONE);
            pkgPriceLayout.setVisibility(View.GONE);
            midPriceLayout.setVisibility(View.GONE);
        }else{
            basePriceLayout.setVisibility(View.VISIBLE);
            pkgPriceLayout.setVisibility(View.VISIBLE);
            midPriceLayout.setVisibility(View.VISIBLE);
        }

        // Null and zero values leave the field empty instead of showing 0. Purchase prices are
        // written with String.valueOf, so 3.0 appears as "3.0", while the wholesale prices below
        // go through Utils.formatDouble.
        if(goods.getBasePurchase() != null && !Utils.isZero(goods.getBasePurchase())){
            baseJinJiaEdit.setText(String.valueOf(goods.getBasePurchase()));
        }
        if(goods.getPkgPurchase() != null && !Utils.isZero(goods.getPkgPurchase())){
            pkgJinJiaEdit.setText(String.valueOf(goods.getPkgPurchase()));
        }
        if(goods.getMidPurchase() != null && !Utils.isZero(goods.getMidPurchase())){
            midJinJiaEdit.setText(String.valueOf(goods.getMidPurchase()));
        }
        if (StringUtils.isNotEmpty(goods.getBaseBarcode())) {
            baseBarCode.setText(goods.getBaseBarcode());
        }
        if (StringUtils.isNotEmpty(goods.getPkgBarcode())) {
            pkgBarCode.setText(goods.getPkgBarcode());
        }
        if (StringUtils.isNotEmpty(goods.getMidBarcode())) {
            midBarCode.setText(goods.getMidBarcode());
        }

        if (goods.getPkgWholesale() != null && !Utils.isZero(goods.getPkgWholesale())) {
            pkgTradePrice.setText(Utils.formatDouble(goods
                    .getPkgWholesale()));
        }

        if (goods.getBaseWholesale() != null && !Utils.isZero(goods.getBaseWholesale())) {
            baseTradePrice.setText(Utils.formatDouble(goods
                    .getBaseWholesale()));
        }

        if (goods.getMidWholesale() != null && !Utils.isZero(goods.getMidWholesale())) {
            midTradePrice.setText(Utils.formatDouble(goods
                    .getMidWholesale()));
        }

        // An empty unit name makes the row's labels fall back to text_yuan alone.
        this.setBaseUnit(goods.getBaseUnitName());
        this.setPkgUnit(goods.getPkgUnitName());
        this.setMidUnit(goods.getMidUnitName());

        // Listeners are attached only after every setText above, so filling the form neither runs
        // the watcher nor recomputes any price.
        addListener();
    }

    /**
     * 单位数量换算后价格换算监听
     *
     * @param srcEdittext
     */
    private void computePriceInUnifactor(Editable srcEdittext) {
        // All eight inputs are read up front, whichever field changed. The branch is then chosen
        // by comparing srcEdittext by reference with each field's own Editable, which is what
        // onFocusChange passes in.
        Double baseVal = CommonService.getPrice(baseTradePrice.getText().toString());
        Double midVal = CommonService.getPrice(midTradePrice.getText().toString());
        Double pkgVal = CommonService.getPrice(pkgTradePrice.getText().toString());
        Double midUnitval = CommonService.getUnifactor(etMidunitfactor.getText().toString());
        Double pkgUnitval = CommonService.getUnifactor(etUnitFactor.getText().toString());
        Double baseJinjiaVal = CommonService.getPrice(baseJinJiaEdit.getText().toString());
        Double midJinjiaVal = CommonService.getPrice(midJinJiaEdit.getText().toString());
        Double pkgJinjiaVal = CommonService.getPrice(pkgJinJiaEdit.getText().toString());


        // 套用rate换算
        if (srcEdittext == baseTradePrice.getText() && CommonService.isPrePriceRateConfig()) {
            // Passing the edited field's type makes setPrice keep that field and overwrite the
            // other two wholesale prices from the returned map. Wholesale edits propagate only
            // while isPrePriceRateConfig holds; the purchase edits below propagate regardless.
            this.setPrice(CommonService.ValueInputType.BASE_PRICE,
                    CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE, baseVal,
                            midVal, pkgVal, midUnitval, pkgUnitval));
        } else if (srcEdittext == midTradePrice.getText() && CommonService.isPrePriceRateConfig()) {
            this.setPrice(CommonService.ValueInputType.MID_PRICE,
                    CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE, baseVal,
                            midVal, pkgVal, midUnitval, pkgUnitval));
        } else if (srcEdittext == pkgTradePrice.getText() && CommonService.isPrePriceRateConfig()) {
            this.setPrice(CommonService.ValueInputType.PAKAGE_PRICE,
                    CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE, baseVal,
                            midVal, pkgVal, midUnitval, pkgUnitval));

            //单位数量换算
        } else if (srcEdittext == etMidunitfactor.getText()) {
            // An invalid pair of factors stops here with a toast and leaves every price unchanged.
            if(!CommonService.isValidUnifactor(pkgUnitval,midUnitval)){
                showToast(mContext.getString(R.string.error_goods_unitfactor));
                return;
            }
            // A factor change rescales both rows, first the wholesale prices and then the purchase
            // prices, with the same two factors.
            this.setPrice(CommonService.ValueInputType.MID_UNIT,
                    CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_UNIT, baseVal,
                            midVal, pkgVal, midUnitval, pkgUnitval));
            this.setPurchasePrice(CommonService.ValueInputType.MID_UNIT,CommonService.computePriceInUnifactor(
                    CommonService.ValueInputType.MID_UNIT, baseJinjiaVal, midJinjiaVal, pkgJinjiaVal,
                            midUnitval, pkgUnitval));
        } else if (srcEdittext == etUnitFactor.getText()) {
            if(!CommonService.isValidUnifactor(pkgUnitval,midUnitval)){
                showToast(mContext.getString(R.string.error_goods_unitfactor));
                return;
            }
            this.setPrice(CommonService.ValueInputType.PAKAGE_UNIT,
                    CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_UNIT, baseVal,
                            midVal, pkgVal, midUnitval, pkgUnitval));
            this.setPurchasePrice(CommonService.ValueInputType.PAKAGE_UNIT,CommonService.computePriceInUnifactor(
                    CommonService.ValueInputType.PAKAGE_UNIT, baseJinjiaVal, midJinjiaVal, pkgJinjiaVal,
                    midUnitval, pkgUnitval));
        } else if (srcEdittext == baseJinJiaEdit.getText()) {
            // Purchase edits update only the other two purchase fields; no wholesale field is
            // touched.
            this.setPurchasePrice(CommonService.ValueInputType.BASE_PRICE,CommonService.computePriceInUnifactor(
                    CommonService.ValueInputType.BASE_PRICE, baseJinjiaVal, midJinjiaVal, pkgJinjiaVal,
                    midUnitval, pkgUnitval));
        } else if (srcEdittext == midJinJiaEdit.getText()) {
            this.setPurchasePrice(CommonService.ValueInputType.MID_PRICE,CommonService.computePriceInUnifactor(
                    CommonService.ValueInputType.MID_PRICE, baseJinjiaVal, midJinjiaVal, pkgJinjiaVal,
                    midUnitval, pkgUnitval));
        } else if (srcEdittext == pkgJinJiaEdit.getText()) {
            this.setPurchasePrice(CommonService.ValueInputType.PAKAGE_PRICE,CommonService.computePriceInUnifactor(
                    CommonService.ValueInputType.PAKAGE_PRICE, baseJinjiaVal, midJinjiaVal, pkgJinjiaVal,
                    midUnitval, pkgUnitval));
        }
    }

    /**
     * 设置货品价格
     *
     * @param priceInput
     * @param valueMap
     */
    private void setPrice(CommonService.ValueInputType priceInput, Map<CommonService.ValueInputType, Double> valueMap) {

        // A null or empty map leaves the fields as they are. The watcher is taken off the three
        // wholesale fields while setPriceMayNull writes them, so these writes do not re-enter
        // priceComputeWatcher; it is put back afterwards.
        if ((valueMap != null) && !valueMap.isEmpty()) {
            removeComputeListener();
            // 小包批发价
            if (priceInput != CommonService.ValueInputType.BASE_PRICE) {
                CommonService.setPriceMayNull(baseTradePrice,
                        valueMap.get(CommonService.ValueInputType.BASE_PRICE));
            }
            // 中包批发价
            if (priceInput != CommonService.ValueInputType.MID_PRICE) {
                CommonService.setPriceMayNull(midTradePrice,
                        valueMap.get(CommonService.ValueInputType.MID_PRICE));
            }
            // 大包批发价
            if (priceInput != CommonService.ValueInputType.PAKAGE_PRICE) {
                CommonService.setPriceMayNull(pkgTradePrice,
                        valueMap.get(CommonService.ValueInputType.PAKAGE_PRICE));
            }
            // This attaches the watcher even when addListener left it off because
            // isPrePriceRateConfig was false, so after a factor-driven update the wholesale fields
            // carry it from then on.
            addComputeListener();
        }
    }

    /**
     * Detaches only the watcher; the focus listeners stay in place.
     */
    private void removeComputeListener() {
        baseTradePrice.removeTextChangedListener(priceComputeWatcher);
        midTradePrice.removeTextChangedListener(priceComputeWatcher);
        pkgTradePrice.removeTextChangedListener(priceComputeWatcher);
    }

    /**
     * The watcher goes on both factor fields and all three purchase fields, but the focus listener
     * goes only on the purchase fields.
     */
    private void addComputeListenerOnPurchase() {
        etUnitFactor.addTextChangedListener(priceComputeWatcher);
        etMidunitfactor.addTextChangedListener(priceComputeWatcher);
        baseJinJiaEdit.addTextChangedListener(priceComputeWatcher);
        midJinJiaEdit.addTextChangedListener(priceComputeWatcher);
        pkgJinJiaEdit.addTextChangedListener(priceComputeWatcher);
        baseJinJiaEdit.setOnFocusChangeListener(this);
        midJinJiaEdit.setOnFocusChangeListener(this);
        pkgJinJiaEdit.setOnFocusChangeListener(this);
    }

    /**
     * Also detaches the factor fields, so writing purchase prices cannot trip the watcher through
     * them.
     */
    private void removeComputeListenerOnPurchase() {
        etUnitFactor.removeTextChangedListener(priceComputeWatcher);
        etMidunitfactor.removeTextChangedListener(priceComputeWatcher);
        baseJinJiaEdit.removeTextChangedListener(priceComputeWatcher);
        midJinJiaEdit.removeTextChangedListener(priceComputeWatcher);
        pkgJinJiaEdit.removeTextChangedListener(priceComputeWatcher);

    }

    /**
     * Removing the watcher before each add keeps one copy per field; setOnFocusChangeListener
     * replaces any earlier listener, so repeated calls leave one of each.
     */
    private void addComputeListener() {
        baseTradePrice.addTextChangedListener(priceComputeWatcher);
        midTradePrice.addTextChangedListener(priceComputeWatcher);
        pkgTradePrice.addTextChangedListener(priceComputeWatcher);
        baseTradePrice.setOnFocusChangeListener(this);
        midTradePrice.setOnFocusChangeListener(this);
        pkgTradePrice.setOnFocusChangeListener(this);
    }

    /**
     * 设置货品进价
     *
     * @param priceInput
     * @param valueMap
     */
    private void setPurchasePrice(CommonService.ValueInputType priceInput, Map<CommonService.ValueInputType, Double> valueMap) {

        // Same protocol as setPrice for the purchase row, with the watcher detached from the
        // purchase and factor fields during the writes.
        if ((valueMap != null) && !valueMap.isEmpty()) {
            removeComputeListenerOnPurchase();
            // 小进价
            if (priceInput != CommonService.ValueInputType.BASE_PRICE) {
                CommonService.setPriceMayNull(baseJinJiaEdit,
                        valueMap.get(CommonService.ValueInputType.BASE_PRICE));
            }
            // 中进价
            if (priceInput != CommonService.ValueInputType.MID_PRICE) {
                CommonService.setPriceMayNull(midJinJiaEdit,
                        valueMap.get(CommonService.ValueInputType.MID_PRICE));
            }
            // 大进价
            if (priceInput != CommonService.ValueInputType.PAKAGE_PRICE) {
                CommonService.setPriceMayNull(pkgJinJiaEdit,
                        valueMap.get(CommonService.ValueInputType.PAKAGE_PRICE));
            }
            addComputeListenerOnPurchase();
        }
    }

    /**
     * 注册监听器
     */
    private void addListener() {

        // With the rate config on, the wholesale fields get both the watcher and the focus
        // listener; otherwise they get only the focus listener, and the watcher validates them
        // only once some path calls addComputeListener.
        if (CommonService.isPrePriceRateConfig()) {
            this.addComputeListener();
        } else {
            baseTradePrice.setOnFocusChangeListener(this);
            midTradePrice.setOnFocusChangeListener(this);
            pkgTradePrice.setOnFocusChangeListener(this);
        }
        // Purchase and factor fields always get the watcher, whatever the rate config.
        this.addComputeListenerOnPurchase();
    }

    @Override
    public void onFocusChange(View firstFocusView, boolean hasFocus) {
        // Gaining focus records the field and may auto-fill it through computePrice. Losing focus
        // passes the field's Editable to computePriceInUnifactor, which spreads the finished value
        // to the sibling fields; the instanceof check guards the cast.
        if (hasFocus) {
            currFocusView = firstFocusView;
            this.computePrice(currFocusView);
        } else {
            if (firstFocusView instanceof TextView) {
                Editable edit = ((TextView) firstFocusView).getEditableText();
                this.computePriceInUnifactor(edit);
            }
        }
    }

    /**
     * 获取当前已获得焦点的输入框
     *
     * @return
     */
    public View getCurrFocusView() {
        // Returns the last field to gain focus, or null before any field has.
        return currFocusView;
    }

    /**
     * 计算货品售价
     *
     * @param firstFocusView
     */
    private void computePrice(View firstFocusView) {
        // Null text is carried on as a null string into isNeedCompute and autoCompute.
        String strBaseWholesale = null;
        if (baseTradePrice.getText() != null) {
            strBaseWholesale = baseTradePrice.getText().toString();
        }

        String strPkgWholesale = null;
        if (pkgTradePrice.getText() != null) {
            strPkgWholesale = pkgTradePrice.getText().toString();
        }
        String strMidWholesale = null;
        if (midTradePrice.getText() != null) {
            strMidWholesale = midTradePrice.getText().toString();
        }
        // midUnitfactor holds the etUnitFactor text and unifactor holds the etMidunitfactor text;
        // autoCompute uses them in that order as the package and middle multipliers.
        String midUnitfactor = null;
        if (etUnitFactor.getText() != null) {
            midUnitfactor = etUnitFactor.getText().toString();
        }
        String unifactor = null;
        if (etMidunitfactor.getText() != null) {
            unifactor = etMidunitfactor.getText().toString();
        }
        // isNeedCompute picks the mode. -1 does nothing, 1 fills package and middle from base, 2
        // fills base from package, and any other value rewrites all three as they stand.
        int type = mViewGoodFiles.isNeedCompute(midUnitfactor, unifactor, strBaseWholesale, strPkgWholesale, strMidWholesale);
        if (-1 == type) {
            return;
        }
        if (type == 1) {
            // Type 1 acts only when the focused package or middle field is empty, but autoCompute
            // then fills each of the two that is empty. Example: base 2.5, etUnitFactor 12,
            // etMidunitfactor 4, both targets empty; focusing the package field yields package
            // 30.0 and middle 10.0.
            if (firstFocusView == pkgTradePrice) {
                if (StringUtils.isEmpty(strPkgWholesale)) {
                    this.autoCompute(strBaseWholesale, strPkgWholesale,
                            midUnitfactor, unifactor, strMidWholesale, type);
                }
            }

            if (firstFocusView == midTradePrice) {
                if (StringUtils.isEmpty(strMidWholesale)) {
                    this.autoCompute(strBaseWholesale, strPkgWholesale,
                            midUnitfactor, unifactor, strMidWholesale, type);
                }
            }
        } else if (type == 2) {
            // Type 2 fills the base field only when it is the focused field and empty.
            if (firstFocusView == baseTradePrice) {
                if (StringUtils.isEmpty(strBaseWholesale)) {
                    this.autoCompute(strBaseWholesale, strPkgWholesale,
                            midUnitfactor, unifactor, strMidWholesale, type);
                }
            }
        } else {
            // For any other type all three fields are passed through unchanged so autoCompute can
            // reformat them.
            this.autoCompute(strBaseWholesale, strPkgWholesale,
                    midUnitfactor, unifactor, strMidWholesale, type);
        }
    }

    /**
     * 自动计算
     *
     * @param baseWholesaleStr
     * @param pkgWholesaleStr
     * @param midUnitfactor
     * @param unifactor
     * @param midWholesale
     * @param type
     */
    public void autoCompute(String baseWholesaleStr, String pkgWholesaleStr,
                            String midUnitfactor, String unifactor,
                            String midWholesale, int type) {
        // Results start as null and only non-null ones are written back, so a field that was not
        // computed keeps its text.
        BigDecimal pkgWholesalePrice = null;
        BigDecimal baseWholesalePrice = null;
        BigDecimal midWholesalePrice = null;
        try {
            // Type 2 divides to two decimals with half-even rounding. Package 10 over factor 3
            // gives 3.33, and package 0.25 over factor 2 gives 0.125, which rounds to 0.12.
            if (2 == type) {
                // 由大包价反算小包价
                baseWholesalePrice = new BigDecimal(pkgWholesaleStr).divide(
                        new BigDecimal(midUnitfactor), 2, BigDecimal.ROUND_HALF_EVEN);
            } else if (1 == type) {
                // 由小包价推算大包价和中包价
                if (StringUtils.isEmpty(pkgWholesaleStr)) {
                    // Type 1 multiplies without rounding, and each target is computed only when
                    // its text is empty.
                    pkgWholesalePrice = new BigDecimal(baseWholesaleStr).multiply(new BigDecimal(midUnitfactor));
                }
                if (StringUtils.isEmpty(midWholesale)) {
                    midWholesalePrice = new BigDecimal(baseWholesaleStr).multiply(new BigDecimal(unifactor));
                }
            } else {
                // The constructors run in order base, package, middle. An empty, null or
                // non-numeric string throws, so a failure on package leaves base set and middle
                // null.
                baseWholesalePrice = new BigDecimal(baseWholesaleStr);
                pkgWholesalePrice = new BigDecimal(pkgWholesaleStr);
                midWholesalePrice = new BigDecimal(midWholesale);
            }
        } catch (Exception e) {
            // Parse errors and division by a zero factor (ArithmeticException) end up here and are
            // only logged; values computed before the throw are still written below.
            Log.e(TAG, "error = " + e.getMessage());
        }

        // These writes are not shielded from priceComputeWatcher; when it is attached it checks
        // them like typed input.
        if (pkgWholesalePrice != null) {
            pkgTradePrice.setText(Utils.formatDouble(pkgWholesalePrice.doubleValue()));
        }
        if (baseWholesalePrice != null) {
            baseTradePrice.setText(Utils.formatDouble(baseWholesalePrice.doubleValue()));
        }
        if (midWholesalePrice != null) {
            midTradePrice.setText(Utils.formatDouble(midWholesalePrice.doubleValue()));
        }
    }


    /**
     * 价格改变监听
     */
    private TextWatcher priceComputeWatcher = new TextWatcher() {
        // Holds the field's text from just before the latest change. One copy is shared by every
        // field, which works because each change runs beforeTextChanged and afterTextChanged back
        // to back.
        String txt = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            txt = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable edit) {
            // Both groups are detached first so that clear and append below do not re-enter this
            // watcher.
            removeComputeListenerOnPurchase();
            removeComputeListener();
            // Non-empty text that fails Utils.isValidQuantiy is replaced with the snapshot. For
            // example, if 12.3 becomes text the check rejects, the field goes back to 12.3. Empty
            // text is always kept.
            if (StringUtils.isNotEmpty(edit.toString()) && !Utils.isValidQuantiy(edit.toString())) {
                edit.clear();
                edit.append(txt);
            }

            // Reattaching both groups means the wholesale fields carry the watcher after any edit,
            // even when addListener left it off.
            addComputeListener();
            addComputeListenerOnPurchase();
        }
    };

    private void showToast(String msg) {
        ToastUtils.showShort(msg);

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast and false; true means
     * every check passed. base, pkg and mid are the unit-name fields. A price, purchase price or
     * barcode entered for a row whose unit name is empty is rejected.
     */
    public boolean checkGood(TextView base, TextView pkg, TextView mid) {
        if (StringUtils.isNotEmpty(baseTradePrice.getText())
                && StringUtils.isEmpty(base.getText())) {
            showToast(mContext.getString(R.string.error_goods_unit, "小包", "小包"));
            return false;
        }
        // A non-empty base price must pass Utils.isNumber and is then bounded.
        if (StringUtils.isNotEmpty(baseTradePrice.getText())) {
            if (!Utils.isNumber(baseTradePrice.getText().toString())) {
                showToast("请输入合法的小单位价格");
                return false;
            } else {
                Double d = Double.parseDouble(baseTradePrice.getText().toString());
                // The bound test compares the value truncated to a long. 99999999.995 becomes
                // 99999999 and passes, while 100000000.5 becomes 100000000 and fails. Negative
                // values truncate toward zero in the same way.
                if (d.longValue() > 99999999.99) {
                    showToast("小单位价格不能大于99999999.99");
                    return false;
                }
                if (d.longValue() < -99999999.99) {
                    showToast("小单位价格不能小于-99999999.99");
                    return false;
                }

            }
        }

        // Purchase prices are bounded when numeric. Non-numeric text is rejected only if it is
        // non-empty, so an empty purchase field passes.
        if (Utils.isNumber(baseJinJiaEdit.getText().toString())) {
            Double d = Double.parseDouble(baseJinJiaEdit.getText().toString());
            if (d.longValue() > 99999999.99) {
                showToast("小包进价不能大于99999999.99");
                return false;
            }
            if (d.longValue() < -99999999.99) {
                showToast("小包进价不能小于-99999999.99");
                return false;
            }

        } else {
            if (StringUtils.isNotEmpty(baseJinJiaEdit.getText().toString())) {
                showToast("请输入合法的小包进价");
                return false;
            }
        }

        if (Utils.isNumber(midJinJiaEdit.getText().toString())) {
            Double d = Double.parseDouble(midJinJiaEdit.getText().toString());
            if (d.longValue() > 99999999.99) {
                showToast("中包进价不能大于99999999.99");
                return false;
            }
            if (d.longValue() < -99999999.99) {
                showToast("中包进价不能小于-99999999.99");
                return false;
            }

        } else {
            if (StringUtils.isNotEmpty(midJinJiaEdit.getText().toString())) {
                showToast("请输入合法的中包进价");
                return false;
            }
        }

        if (Utils.isNumber(pkgJinJiaEdit.getText().toString())) {
            Double d = Double.parseDouble(pkgJinJiaEdit.getText().toString());
            if (d.longValue() > 99999999.99) {
                showToast("大包进价不能大于99999999.99");
                return false;
            }
            if (d.longValue() < -99999999.99) {
                showToast("大包进价不能小于-99999999.99");
                return false;
            }

        } else {
            if (StringUtils.isNotEmpty(pkgJinJiaEdit.getText().toString())) {
                showToast("请输入合法的大包进价");
                return false;
            }
        }

        // Package and middle wholesale prices follow the same unit-name, number and bound checks
        // as the base price.
        if (StringUtils.isNotEmpty(pkgTradePrice.getText())
                && StringUtils.isEmpty(pkg.getText())) {
            showToast(mContext.getString(R.string.error_goods_unit, "大包", "大包"));
            return false;
        }
        if (StringUtils.isNotEmpty(pkgTradePrice.getText())) {
            if (!Utils.isNumber(pkgTradePrice.getText().toString())) {
                showToast("请输入合法的大单位价格");
                return false;
            } else {
                Double d = Double.parseDouble(pkgTradePrice.getText().toString());
                if (d.longValue() > 99999999.99) {
                    showToast("大单位价格不能大于99999999.99");
                    return false;
                }
                if (d.longValue() < -99999999.99) {
                    showToast("大单位价格不能小于-99999999.99");
                    return false;
                }

            }
        }
        if (StringUtils.isNotEmpty(midTradePrice.getText())
                && StringUtils.isEmpty(mid.getText())) {
            showToast(mContext.getString(R.string.error_goods_unit, "中包", "中包"));
            return false;
        }
        if (StringUtils.isNotEmpty(midTradePrice.getText())) {
            if (!Utils.isNumber(midTradePrice.getText().toString())) {
                showToast("请输入合法的中单位价格");
                return false;
            } else {
                Double d = Double.parseDouble(midTradePrice.getText().toString());
                if (d.longValue() > 99999999.99) {
                    showToast("中单位价格不能大于99999999.99");
                    return false;
                }
                if (d.longValue() < -99999999.99) {
                    showToast("中单位价格不能小于-99999999.99");
                    return false;
                }

            }
        }

        // Purchase prices and barcodes are matched against empty unit names only after all number
        // checks.
        if (StringUtils.isNotEmpty(baseJinJiaEdit.getText()) && StringUtils.isEmpty(base.getText())) {
            showToast(mContext.getString(R.string.error_goods_jinjia, "小包", "小包"));
            return false;
        }
        if (StringUtils.isNotEmpty(midJinJiaEdit.getText()) && StringUtils.isEmpty(mid.getText())) {
            showToast(mContext.getString(R.string.error_goods_jinjia, "中包", "中包"));
            return false;
        }
        if (StringUtils.isNotEmpty(pkgJinJiaEdit.getText()) && StringUtils.isEmpty(pkg.getText())) {
            showToast(mContext.getString(R.string.error_goods_jinjia, "大包", "大包"));
            return false;
        }
        if (StringUtils.isNotEmpty(baseBarCode.getText().toString()) && StringUtils.isEmpty(base.getText())) {
            showToast(mContext.getString(R.string.error_goods_barcode, mContext.getString(R.string.base)));
            return false;
        }
        if (StringUtils.isNotEmpty(pkgBarCode.getText().toString()) && StringUtils.isEmpty(pkg.getText())) {
            showToast(mContext.getString(R.string.error_goods_barcode, mContext.getString(R.string.package_good)));
            return false;
        }
        if (StringUtils.isNotEmpty(midBarCode.getText().toString()) && StringUtils.isEmpty(mid.getText())) {
            showToast(mContext.getString(R.string.error_goods_barcode, mContext.getString(R.string.middle_good)));
            return false;
        }

        return true;
    }


    /**
     * Run checkGood first: purchase prices go through Double.parseDouble, which throws
     * NumberFormatException on non-numeric text. Empty fields become null in the goods.
     */
    public Goods getmGoods(TextView base, TextView pkg, TextView mid) {
        // Package and middle wholesale prices are kept only when their unit name is set; otherwise
        // they are cleared to null even if text was entered. The base price has no such condition.
        if (StringUtils.isNotEmpty(pkgTradePrice.getText())
                && StringUtils.isNotEmpty(pkg.getText())) {
            mGoods.setPkgWholesale(Utils.parseDouble(pkgTradePrice.getText().toString()));
        } else {
            mGoods.setPkgWholesale(null);
        }
        if (StringUtils.isNotEmpty(baseTradePrice.getText())) {
            mGoods.setBaseWholesale(Utils.parseDouble(baseTradePrice.getText().toString()));
        } else {
            mGoods.setBaseWholesale(null);
        }
        if (StringUtils.isNotEmpty(midTradePrice.getText())
                && StringUtils.isNotEmpty(mid.getText())) {
            mGoods.setMidWholesale(Utils.parseDouble(midTradePrice.getText().toString()));
        } else {
            mGoods.setMidWholesale(null);
        }

        // Barcodes and purchase prices are copied whenever they are non-empty, regardless of unit
        // names.
        if (StringUtils.isNotEmpty(pkgBarCode.getText())) {
            mGoods.setPkgBarcode(pkgBarCode.getText().toString());
        } else {
            mGoods.setPkgBarcode(null);
        }
        if (StringUtils.isNotEmpty(midBarCode.getText())) {
            mGoods.setMidBarcode(midBarCode.getText().toString());
        } else {
            mGoods.setMidBarcode(null);
        }
        if (StringUtils.isNotEmpty(baseBarCode.getText())) {
            mGoods.setBaseBarcode(baseBarCode.getText().toString());
        } else {
            mGoods.setBaseBarcode(null);
        }
        if (StringUtils.isNotEmpty(baseJinJiaEdit.getText())) {
            mGoods.setBasePurchase(Double.parseDouble(baseJinJiaEdit.getText().toString()));
        } else {
            mGoods.setBasePurchase(null);
        }
        if (StringUtils.isNotEmpty(pkgJinJiaEdit.getText())) {
            mGoods.setPkgPurchase(Double.parseDouble(pkgJinJiaEdit.getText().toString()));
        } else {
            mGoods.setPkgPurchase(null);
        }
        if (StringUtils.isNotEmpty(midJinJiaEdit.getText())) {
            mGoods.setMidPurchase(Double.parseDouble(midJinJiaEdit.getText().toString()));
        } else {
            mGoods.setMidPurchase(null);
        }

        return mGoods;
    }

    private View.OnClickListener baseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scan is refused with a toast until the base unit has a name.
            if (StringUtils.isEmpty(mViewGoodFiles.getBaseUnit())) {
                showToast(mContext.getString(R.string.msg_goods_dia_baseunit));
                return;
            }
            // Registered before the permission check so the host knows which helper should receive
            // the scan result.
            mViewGoodFiles.setCurrModifyGoodsHelper(ModifyGoodsItemHelper.this);
            // Without camera permission this tap only requests it, with request code 1010, and
            // does not open the scanner. With permission the scanner starts for result with 10001,
            // which setBarCode maps to the base barcode field.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.CAMERA}, 1010);
            } else {
                //如果有权限了就直接进入拍照流程，不然再请求权限。
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 10001);
            }
        }


    };
    /**
     * Same flow for the package row: it requires the package unit name and uses request code
     * 10002.
     */
    private View.OnClickListener pkgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (StringUtils.isEmpty(mViewGoodFiles.getPkgUnit())) {
                showToast(mContext.getString(R.string.msg_goods_dia_pkgeunit));
                return;
            }
            mViewGoodFiles.setCurrModifyGoodsHelper(ModifyGoodsItemHelper.this);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.CAMERA}, 1010);
            } else {
                //如果有权限了就直接进入拍照流程，不然再请求权限。
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 10002);
            }
        }


    };
    /**
     * Same flow for the middle row: it requires the middle unit name and uses request code 10003.
     */
    private View.OnClickListener midOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (StringUtils.isEmpty(mViewGoodFiles.getMidUnit())) {
                showToast(mContext.getString(R.string.msg_goods_dia_mideunit));
                return;
            }
            mViewGoodFiles.setCurrModifyGoodsHelper(ModifyGoodsItemHelper.this);
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.CAMERA}, 1010);
            } else {
                //如果有权限了就直接进入拍照流程，不然再请求权限。
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 10003);
            }
        }


    };

    /**
     * Routes a scanned code by the request code used in the matching click listener; any other
     * code is only logged. setText runs through the 32-character length filter set in init, so a
     * longer code keeps only its first 32 characters.
     */
    public void setBarCode(int requestCode, String barCode) {
        if (requestCode == 10001) {
            baseBarCode.setText(barCode);
        } else if(requestCode == 10003){
            midBarCode.setText(barCode);
        } else if (requestCode == 10002) {
            pkgBarCode.setText(barCode);
        } else {
            Log.e(TAG, "error");
        }
    }

    /**
     * The label is text_goods_priceunit followed by the unit name, applied to both the wholesale
     * and purchase labels of the row; an empty or null name shows text_yuan alone.
     */
    public void setBaseUnit(String itemName) {
        if (StringUtils.isNotEmpty(itemName)) {
            baseTradePriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
            baseJinPriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
        } else {
            baseTradePriceUnit.setText(mContext.getString(R.string.text_yuan));
            baseJinPriceUnit.setText(mContext.getString(R.string.text_yuan));
        }
    }

    /**
     * Same labelling for the package row.
     */
    public void setPkgUnit(String itemName) {
        if (StringUtils.isNotEmpty(itemName)) {
            pkgTradePriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
            pkgJinPriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
        } else {
            pkgTradePriceUnit.setText(mContext.getString(R.string.text_yuan));
            pkgJinPriceUnit.setText(mContext.getString(R.string.text_yuan));
        }
    }

    /**
     * Same labelling for the middle row.
     */
    public void setMidUnit(String itemName) {
        if (StringUtils.isNotEmpty(itemName)) {
            midTradePriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
            midJinPriceUnit.setText(mContext.getString(R.string.text_goods_priceunit) + itemName);
        } else {
            midTradePriceUnit.setText(mContext.getString(R.string.text_yuan));
            midJinPriceUnit.setText(mContext.getString(R.string.text_yuan));
        }
    }

}
