/*
 * Builds and drives a full-screen dialog for adding one goods item to a rejected order, with
 * quantity, price, subtotal and remark inputs for the package, middle and base units, plus
 * optional gived quantities and taste (spec) breakdowns. initAddGoodsDialog inflates the layout,
 * hides rows whose unit has no name, wires watchers, requests default prices through a handler
 * callback and returns the dialog. goodsId, warehouseId, priceType and stockName must be set
 * first, because that call reads them. Text watchers keep the three unit prices consistent through
 * the unit factors and refresh a stock warning. Taste sub-dialogs write their totals back into the
 * quantity fields and into taste detail lists, which RejectedOrderBillActivity reads through the
 * getters on submit.
 */
package com.calnoren.saas.service;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.ui.RejectedOrderBillActivity;
import com.calnoren.saas.view.InputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGoodsDialogForRejectedOrder {
    /**
     * Set only by updateProductDateQuantity and kept here for the caller to read back.
     */
    Double productDateQuantity;
    /**
     * mNumTextWatcher warns when quantity * goodState value + minNumSum + stockNum < 0. With this
     * initial value the sum stays positive for any realistic quantity, so the warning shows only
     * once a real stock number is assigned.
     */
    double stockNum = Double.MAX_VALUE;
    private static final String TAG = AddGoodsDialogForRejectedOrder.class.getSimpleName();
    private AlertDialog.Builder addGoodsBuilder;
    private InputEditText giveRemark2, giveRemark, maxRemark, minRemark, etMidRemark, etMidgivedRemark;
    private ScrollView svContent;
    private ArrayAdapter<String> arrAdapter;
    private List<String> dataList;
    private EditText etMaxNum, etMinNum, etGivedNum, etMidNum, etGivedNum2, etMidgivedNum;
    private View llV1, llV2, llV4, llV6, llPkgunitGived, llBaseunitGived;
    private LinearLayout llMidunit, llMidunitGived;
    private LinearLayout llTop;
    private EditText etMaxPrice, etMinPrice, etMidPrice, etBaseSubAmount, etMidSubAmount, etPkgSubAmount;
    private LinearLayout llSelBasePrice;
    private LinearLayout llSelMidPrice;
    private LinearLayout llSelPkgPrice;
    private TextView tvStockTip, tvStockNum, tvStockNumText;
    /**
     * Base-unit quantity already counted for this goods, from getTotalQuantityByBaseUnit on normal
     * bills. Falls back to 0 when that lookup throws.
     */
    private double minNumSum = 0;
    private AlertDialog alertAddGoodsDialog;
    private Goods goods;
    private View dialogAddGoodsView;
    /**
     * Snapshots taken by setPriceByCompute after the default prices are handled. Each stays null
     * until then, and also while its field is empty.
     */
    private Double maxPriceByGetPrice, minPriceByGetPrice, midPriceByGetPrice;
    private PreOrderStock preOrderStock;
    /**
     * 0 by default. getPreOrderGoods sets it to 1 when preorder stock remains.
     * addSpecifGivedListner acts only on 0 and removeSpecifGivedListner only on 1.
     */
    private int isBack = 0;
    /**
     * One shared instance serves all six remark labels; it tells them apart by the tapped view's
     * id.
     */
    private Onclicklinstener onclicklinstener = new Onclicklinstener();
    private TextView tvMaxNum, tvMiNum, tvGivedNum, tvGivedNum2, tvMidunit, tvMaxRemark, tvMinRemark, tvMidRemark,
            tvUnifactorLable;
    private TextView tvGiveRemark, tvGiveRemark2, tvMidgivedunit, tvMidgivedRemark;
    boolean isSpinnerFirst = true;
    private CheckBox ckCarryOnReject;
    private String goodsId, warehouseId;
    private Context context;
    private Map<String, Double> goodsMap;
    private SaleBillDetailDao mSaleBillDetailDao;
    /**
     * Receives priceComputeWatcher on every addPriceUnifactorListener call, so one watcher can
     * appear several times. removeAllPriceUnifactorListener walks every entry, so each attachment
     * made through the add method gets detached.
     */
    private List<TextWatcher> removalOnTextChangeListeners = new ArrayList<>();
    /**
     * Private and never reassigned here, so it stays SALE. Its getValue() scales the entered
     * quantity in the stock check.
     */
    private SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
    private Consumer consumer;
    private Handler mHandler;

    public String getStockName() {
        return stockName;
    }

    /**
     * Takes effect on the stock label only if called before initAddGoodsDialog, which copies a
     * non-empty name into tvStockNumText.
     */
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    private TextView tvPreOrderStockNumText;
    private String stockName;
    private GoodsPricePlanDao goodsPricePlanDao;

    /**
     * An empty name hides that unit's sale and gived rows. showGived rereads these names later, so
     * a unit without a name never reappears.
     */
    private String pakUnitName, midUnitName, baseUnitName;
    /**
     * Read synchronously by getDefaultPrice while initAddGoodsDialog runs, so setPriceType has to
     * come before that call.
     */
    private String priceType;
    LinearLayout llProductDate, llProductdateStock;
    EditText etProductDate;
    ImageView ivProductDate;
    TextView tvProductdateStockNum, tvProductdateStockText;
    private TextView tvSelectSpec, tvSelectGivedSpec;
    /**
     * Existing bill lines. getPreOrderGoods subtracts the preorder lines of the same goods from
     * the remaining preorder quantity.
     */
    private List<SaleBillDetail> saleBillDetailList;
    /**
     * Null when goodsId is not a number or the service finds no spec goods. Every taste UI step
     * checks it first.
     */
    private SaleBillService.SpecificationGoods specifGoods;
    private int billType;

    /**
     * Only stores its arguments. No view exists until initAddGoodsDialog inflates the layout.
     */
    public AddGoodsDialogForRejectedOrder(Context context, Goods goods, Map<String, Double> goodsMap,
            SaleBillDetailDao mSaleBillDetailDao, Consumer consumer, GoodsPricePlanDao goodsPricePlanDao) {
        this.context = context;
        this.goods = goods;
        this.goodsMap = goodsMap;
        this.mSaleBillDetailDao = mSaleBillDetailDao;
        this.consumer = consumer;
        this.goodsPricePlanDao = goodsPricePlanDao;
    }

    /**
     * Attached to the three price fields only when the price-rate config is on. Any edit to one
     * price rewrites the other two through the unit factors.
     */
    private TextWatcher priceComputeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            computePriceInUnifactor(editable);

        }
    };

    /**
     * Does nothing when CommonService.isPrePriceRateConfig() is false, so with that config off the
     * prices never cross-update.
     */
    private void addPriceUnifactorListener() {
        if (CommonService.isPrePriceRateConfig()) {
            etMinPrice.addTextChangedListener(priceComputeWatcher);
            etMidPrice.addTextChangedListener(priceComputeWatcher);
            etMaxPrice.addTextChangedListener(priceComputeWatcher);
            removalOnTextChangeListeners.add(priceComputeWatcher);
        }
    }

    /**
     * Removes one registration per field. computePriceInUnifactor uses this pair so its own
     * setText calls do not re-enter the watcher.
     */
    private void removePriceUnifactorListener() {
        etMinPrice.removeTextChangedListener(priceComputeWatcher);
        etMidPrice.removeTextChangedListener(priceComputeWatcher);
        etMaxPrice.removeTextChangedListener(priceComputeWatcher);
    }

    /**
     * Detaches every watcher recorded in the list from all three price fields, including watchers
     * that were already detached. Used before default prices are loaded so that filling three
     * prices does not trigger cross computation.
     */
    private void removeAllPriceUnifactorListener() {
        for (TextWatcher textWatcher : removalOnTextChangeListeners) {
            etMinPrice.removeTextChangedListener(textWatcher);
            etMidPrice.removeTextChangedListener(textWatcher);
            etMaxPrice.removeTextChangedListener(textWatcher);
        }
    }

    /**
     * The field that has focus decides which price is the source. Focus in a subtotal field counts
     * as editing that unit's price. When no price or subtotal field has focus, map stays null and
     * nothing is rewritten.
     */
    private void computePriceInUnifactor(Editable s) {
        Double minPriceValue = CommonService.getPrice(etMinPrice.getText().toString());
        Double midPriceValue = CommonService.getPrice(etMidPrice.getText().toString());
        Double maxPriceValue = CommonService.getPrice(etMaxPrice.getText().toString());
        Double unifactorMid = CommonService.getUnifactor(goods.getMidUnitFactor());
        Double unifactor = CommonService.getUnifactor(goods.getUnitFactor());
        CommonService.ValueInputType currValueType = null;
        Map<CommonService.ValueInputType, Double> map = null;
        // Typing in the base subtotal takes the BASE_PRICE branch, so the middle and package
        // prices are recomputed from the current base price text.
        if (etMinPrice.isFocused() || etBaseSubAmount.isFocused()) {
            currValueType = CommonService.ValueInputType.BASE_PRICE;
            map = CommonService.computePriceInUnifactor(currValueType, minPriceValue, midPriceValue, maxPriceValue, unifactorMid, unifactor);
        } else if (etMidPrice.isFocused() || etMidSubAmount.isFocused()) {
            currValueType = CommonService.ValueInputType.MID_PRICE;
            map = CommonService.computePriceInUnifactor(currValueType, minPriceValue, midPriceValue, maxPriceValue, unifactorMid, unifactor);
        } else if (etMaxPrice.isFocused() || etPkgSubAmount.isFocused()) {
            currValueType = CommonService.ValueInputType.PAKAGE_PRICE;
            map = CommonService.computePriceInUnifactor(currValueType, minPriceValue, midPriceValue, maxPriceValue, unifactorMid, unifactor);
        }
        // Detaching first keeps setPrice's writes from firing this method again. Reattaching adds
        // another entry to removalOnTextChangeListeners.
        if (map != null && !map.isEmpty()) {
            removePriceUnifactorListener();
            setPrice(currValueType, map);
            addPriceUnifactorListener();
        }
    }

    /**
     * Skips the source price, so the field the user is typing in keeps its text and cursor while
     * the other two are overwritten from the map.
     */
    private void setPrice(CommonService.ValueInputType currValueType, Map map) {
        if (currValueType != CommonService.ValueInputType.BASE_PRICE) {
            CommonService.setPrice(etMinPrice, (Double) map.get(CommonService.ValueInputType.BASE_PRICE));
        }
        if (currValueType != CommonService.ValueInputType.MID_PRICE) {
            CommonService.setPrice(etMidPrice, (Double) map.get(CommonService.ValueInputType.MID_PRICE));
        }
        if (currValueType != CommonService.ValueInputType.PAKAGE_PRICE) {
            CommonService.setPrice(etMaxPrice, (Double) map.get(CommonService.ValueInputType.PAKAGE_PRICE));
        }
    }

    /**
     * Validates only once the text reaches 8 characters. Clearing a rejected date fires the
     * watcher again with empty text, which the length check ignores.
     */
    private TextWatcher productDateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String productDate = etProductDate.getText().toString();
            if (productDate.length() < 8) {
                return;
            }
            if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                // An invalid date is wiped rather than corrected, and a long toast explains why.
                etProductDate.setText("");
                Toast.makeText(context, R.string.msg_inputproductdate_error, Toast.LENGTH_LONG).show();
            }
        }


    };

    /**
     * Steps run in this order: bind views, apply unit visibility, attach stock watchers on normal
     * bills, create the dialog, then initView, scroll handling, taste setup and the price request.
     * Wholesale copies and the PriceCountWatchers come last. initView parses goodsId and
     * warehouseId with Long.valueOf, so both must be numeric strings.
     */
    public AlertDialog initAddGoodsDialog(String pakUnitName, String baseUnitName, String midUnitName,
            int billType, final Handler mHandler) {

        this.billType = billType;
        this.mHandler = mHandler;
        this.pakUnitName = pakUnitName;
        this.baseUnitName = baseUnitName;
        this.midUnitName = midUnitName;
        addGoodsBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        dialogAddGoodsView = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_add_goods, null);
        llV1 = dialogAddGoodsView.findViewById(R.id.ll_v1);
        llV2 = dialogAddGoodsView.findViewById(R.id.ll_v2);
        llBaseunitGived = dialogAddGoodsView.findViewById(R.id.ll_baseunit_gived);
        llPkgunitGived = dialogAddGoodsView.findViewById(R.id.ll_pkgunit_gived);
        llV4 = dialogAddGoodsView.findViewById(R.id.ll_v4);
        llV6 = dialogAddGoodsView.findViewById(R.id.ll_v6);
        llMidunit = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_midunit);
        llMidunitGived = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_midunit_gived);
        tvMaxNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_max_num);
        tvMiNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_min_num);
        tvGivedNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_gived_num);
        tvGivedNum2 = (TextView) dialogAddGoodsView.findViewById(R.id.tv_gived_num2);
        tvMidunit = (TextView) dialogAddGoodsView.findViewById(R.id.tv_mid_unit);
        tvMidgivedunit = (TextView) dialogAddGoodsView.findViewById(R.id.tv_midgived_unit);
        tvUnifactorLable = (TextView) dialogAddGoodsView.findViewById(R.id.tv_unifactorLable);
        svContent = (ScrollView) dialogAddGoodsView.findViewById(R.id.sv_content);
        llTop = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_top);
        maxRemark = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_max_remark);
        // 备注输入框限制长度
        InputFilter[] lengthFilters = {new InputFilter.LengthFilter(15)};
        // A single 15-character filter array is shared by all six remark inputs, each of which is
        // also forced to a single line.
        maxRemark.setFilters(lengthFilters);
        maxRemark.setSingleLine();

        minRemark = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_min_remark);
        minRemark.setFilters(lengthFilters);
        minRemark.setSingleLine();

        etMidRemark = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_mid_remark);
        etMidRemark.setFilters(lengthFilters);
        etMidRemark.setSingleLine();

        giveRemark = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_give_remark);
        giveRemark.setFilters(lengthFilters);
        giveRemark.setSingleLine();
        giveRemark2 = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_give_remark2);
        giveRemark2.setFilters(lengthFilters);
        giveRemark2.setSingleLine();
        etMidgivedRemark = (InputEditText) dialogAddGoodsView.findViewById(R.id.et_midgived_remark);
        etMidgivedRemark.setFilters(lengthFilters);
        etMidgivedRemark.setSingleLine();

        tvMaxRemark = (TextView) dialogAddGoodsView.findViewById(R.id.tv_max_remark);
        tvMinRemark = (TextView) dialogAddGoodsView.findViewById(R.id.tv_min_remark);
        tvMidRemark = (TextView) dialogAddGoodsView.findViewById(R.id.tv_mid_remark);
        tvGiveRemark = (TextView) dialogAddGoodsView.findViewById(R.id.tv_give_remark);
        tvGiveRemark2 = (TextView) dialogAddGoodsView.findViewById(R.id.tv_give_remark2);
        tvMidgivedRemark = (TextView) dialogAddGoodsView.findViewById(R.id.tv_midgived_remark);
        etMaxNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_max_num);
        etMinNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_min_num);
        etGivedNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_gived_num);
        etGivedNum2 = (EditText) dialogAddGoodsView.findViewById(R.id.et_gived_num2);
        etMidNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_mid_num);
        etMidgivedNum = (EditText) dialogAddGoodsView.findViewById(R.id.et_midgived_num);
        etMaxPrice = (EditText) dialogAddGoodsView.findViewById(R.id.et_max_price);
        etMinPrice = (EditText) dialogAddGoodsView.findViewById(R.id.et_min_price);
        etMidPrice = (EditText) dialogAddGoodsView.findViewById(R.id.et_mid_price);
        // 小计
        etPkgSubAmount = (EditText) dialogAddGoodsView.findViewById(R.id.et_pkg_subAmount);
        etBaseSubAmount = (EditText) dialogAddGoodsView.findViewById(R.id.et_base_subAmount);
        etMidSubAmount = (EditText) dialogAddGoodsView.findViewById(R.id.et_mid_subAmount);
        llSelBasePrice = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_selbaseprice);
        llSelMidPrice = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_selmidprice);
        llSelPkgPrice = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_selpkgprice);
        tvStockTip = (TextView) dialogAddGoodsView.findViewById(R.id.tv_stock_tip);
        tvStockNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_stock_num);
        tvStockNumText = (TextView) dialogAddGoodsView.findViewById(R.id.tv_stock_num_text);

        llProductDate = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_productdate);
        etProductDate = (EditText) dialogAddGoodsView.findViewById(R.id.et_productdate);
        ivProductDate = (ImageView) dialogAddGoodsView.findViewById(R.id.iv_productdate);
        llProductdateStock = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_text);
        tvPreOrderStockNumText = (TextView) dialogAddGoodsView.findViewById(R.id.tv_preorderstock_num);
        ckCarryOnReject = (CheckBox) dialogAddGoodsView.findViewById(R.id.ck_carryOnReject);
        // A missing package unit hides both the sale row and the gived row for packages. The base
        // and middle units below follow the same rule.
        if (StringUtils.isEmpty(pakUnitName)) {
            llV1.setVisibility(View.GONE);
            llPkgunitGived.setVisibility(View.GONE);
        } else {
            tvMaxNum.setText(pakUnitName);
            tvGivedNum2.setText(pakUnitName);
        }
        if (StringUtils.isEmpty(baseUnitName)) {
            llV2.setVisibility(View.GONE);
            llBaseunitGived.setVisibility(View.GONE);
        } else {
            tvMiNum.setText(baseUnitName);
            tvGivedNum.setText(baseUnitName);
        }
        // The middle unit rows are set visible explicitly, unlike the package and base rows, which
        // keep their layout visibility when a name exists.
        if (StringUtils.isEmpty(midUnitName)) {
            llMidunit.setVisibility(View.GONE);
            llMidunitGived.setVisibility(View.GONE);
        } else {
            llMidunit.setVisibility(View.VISIBLE);
            llMidunitGived.setVisibility(View.VISIBLE);
            tvMidunit.setText(midUnitName);
            tvMidgivedunit.setText(midUnitName);
        }

        //统计库存总数量，随着订货数量改变显示库存将减数量
        if (billType == Constants.BillType.NORMAL.getValue()) {
            // Runs only for NORMAL bills, so other bill types get neither the stock baseline nor
            // the mNumTextWatcher warning.
            try {
                minNumSum = SaleBillService.getInstance().getTotalQuantityByBaseUnit(goods.getId());//数量永远是基本单位数量
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                minNumSum = 0;
            }

            // One watcher instance serves all six quantity fields. It tells the source apart by
            // the Editable it receives.
            etMaxNum.addTextChangedListener(mNumTextWatcher);
            etMinNum.addTextChangedListener(mNumTextWatcher);
            etMidNum.addTextChangedListener(mNumTextWatcher);
            etGivedNum.addTextChangedListener(mNumTextWatcher);
            etGivedNum2.addTextChangedListener(mNumTextWatcher);
            etMidgivedNum.addTextChangedListener(mNumTextWatcher);
        }

        // note: 设置全选
        etMaxPrice.setSelectAllOnFocus(true);
        // Focusing a price, subtotal or quantity field selects its whole text, so the next
        // keystroke replaces the value.
        etMinPrice.setSelectAllOnFocus(true);
        etMidPrice.setSelectAllOnFocus(true);
        etPkgSubAmount.setSelectAllOnFocus(true);
        etMidSubAmount.setSelectAllOnFocus(true);
        etBaseSubAmount.setSelectAllOnFocus(true);
        etMaxNum.setSelectAllOnFocus(true);
        etMidNum.setSelectAllOnFocus(true);
        etMinNum.setSelectAllOnFocus(true);
        //备注选项
        items = BillService.getInstance().getGoodRemark();
        // Before this point items has been replaced by the remark options from BillService, and
        // the Onclicklinstener lists those values.
        addGoodsBuilder.setView(dialogAddGoodsView);
        // The dialog is created before the listeners are wired. OperaOnClickListener needs
        // alertAddGoodsDialog to be non-null to act.
        alertAddGoodsDialog = addGoodsBuilder.create();
        initView();
        setScrollOnTouch();
        initSpecif();
        // Leads to getDefaultPrice, whose prices arrive through a handler. The fields read below
        // hold whatever text is present when this returns.
        getPrice();
        if (StringUtils.isNotEmpty(stockName)) {
            tvStockNumText.setText(stockName);
        }
        // Copies the current price text into goods' wholesale prices. The text must parse as a
        // Double here, and an empty field leaves the goods value untouched.
        if (StringUtils.isNotEmpty(etMinPrice.getText())) {
            goods.setBaseWholesale(Double.valueOf(etMinPrice.getText().toString()));

        }
        if (StringUtils.isNotEmpty(etMaxPrice.getText())) {
            goods.setPkgWholesale(Double.valueOf(etMaxPrice.getText().toString()));
        }
        if (StringUtils.isNotEmpty(etMidPrice.getText())) {
            goods.setMidWholesale(Double.valueOf(etMidPrice.getText().toString()));
        }
        // Attached last, after the synchronous setup above. Programmatic price writes made later,
        // such as the default price callback, do reach these watchers.
        addListener();
        return alertAddGoodsDialog;
    }

    /**
     * Creates one PriceCountWatcher per unit and attaches it to that unit's price, quantity and
     * subtotal fields, so any of the three can drive the others.
     */
    private void addListener() {
        // The argument order is price field, quantity field, subtotal field, and it is the same
        // for all three units.
        PriceCountWatcher pkgPriceCountWatcher = new PriceCountWatcher(etMaxPrice, etMaxNum, etPkgSubAmount);
        etMaxPrice.addTextChangedListener(pkgPriceCountWatcher);
        etMaxNum.addTextChangedListener(pkgPriceCountWatcher);
        etPkgSubAmount.addTextChangedListener(pkgPriceCountWatcher);
        PriceCountWatcher midPriceCountWatcher = new PriceCountWatcher(etMidPrice, etMidNum, etMidSubAmount);
        etMidPrice.addTextChangedListener(midPriceCountWatcher);
        etMidNum.addTextChangedListener(midPriceCountWatcher);
        etMidSubAmount.addTextChangedListener(midPriceCountWatcher);
        PriceCountWatcher basePriceCountWatcher = new PriceCountWatcher(etMinPrice, etMinNum, etBaseSubAmount);
        etMinPrice.addTextChangedListener(basePriceCountWatcher);
        etMinNum.addTextChangedListener(basePriceCountWatcher);
        etBaseSubAmount.addTextChangedListener(basePriceCountWatcher);
        //记录是否连续退货
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.ck_carryOnReject:
                        if (isChecked) {
                            CommonService.putLocal("CARRYON_BILL_STATUS", String.valueOf(SaleBillDetail.GoodState.REJECT.getValue()));
                        } else {
                            CommonService.removeLocal("CARRYON_BILL_STATUS");
                        }
                        break;
                }
            }
        };
        // Checked stores the REJECT state value under CARRYON_BILL_STATUS and unchecked removes
        // the key. initView and the back button also remove it, so each dialog opens with the key
        // cleared.
        ckCarryOnReject.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * scrollView 点击 收起键盘
     */
    private void setScrollOnTouch() {
        // Closes the keyboard on any touch in the scroll area.
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, context);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }

    /**
     * 初始化 口味商品
     */
    private void initSpecif() {
        // Returns before looking up the spec views when there are no spec goods, so tvSelectSpec
        // and tvSelectGivedSpec stay null in that case. The sale taste dialog is built here but
        // shown only when the link is tapped.
        specifGoods = getSpecificationGoods();
        if (specifGoods == null) {
            return;
        }

        tvSelectSpec = (TextView) dialogAddGoodsView.findViewById(R.id.tv_selectSpec);
        tvSelectGivedSpec = (TextView) dialogAddGoodsView.findViewById(R.id.tv_selectGivedSpec);
        if (specifGoods.isHasSub()) {
            tvSelectSpec.setVisibility(View.VISIBLE);
            tvSelectGivedSpec.setVisibility(View.VISIBLE);
            createSpecifDialog(specifGoods.getGoods());
        }
    }

    /**
     * goodsId is passed to the service as a category id. A null or non-numeric goodsId makes
     * Long.valueOf throw, which yields null here instead of a crash.
     */
    private SaleBillService.SpecificationGoods getSpecificationGoods() {
        Long categoryId = null;
        try {
            categoryId = Long.valueOf(goodsId);
        } catch (Exception e) {
            return null;
        }
        return SaleBillService.getInstance().getSpecificationGoods(categoryId);
    }

    /**
     * Does nothing if the view or goods is null. Otherwise it fills titles and the unit-factor
     * label and routes both back and submit clicks to OperaOnClickListener.
     */
    private void initView() {
        if (dialogAddGoodsView != null && goods != null) {
            TextView titleText = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_title_text);
            TextView goodTitle = (TextView) dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
            TextView rightBtn = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_right_btn);
            TextView backBtn = (TextView) dialogAddGoodsView.findViewById(R.id.navbar_back_btn);
            Button submit = (Button) dialogAddGoodsView.findViewById(R.id.b_submit);
            String lable = SaleBillService.getInstance().getUnifactorLable(goods);
            tvUnifactorLable.setText(lable);

            // Clears any continue-reject flag left over from a previous dialog. The checkbox is
            // not reset here.
            CommonService.removeLocal("CARRYON_BILL_STATUS");
            // Puts the cursor on the package quantity if that field is visible, otherwise on the
            // base quantity.
            if (etMaxNum.getVisibility() == View.VISIBLE) {
                etMaxNum.requestFocus();
            } else {
                if (etMinNum.getVisibility() == View.VISIBLE) {
                    etMinNum.requestFocus();
                }
            }

            goodTitle.setText(goods.getName());
            titleText.setText(R.string.lable_add_rejetedorder_title);
            rightBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            ckCarryOnReject.setVisibility(View.VISIBLE);

            backBtn.setOnClickListener(OperaOnClickListener);

            submit.setOnClickListener(OperaOnClickListener);
            // Must run after the quantity fields are bound. It parses goodsId and warehouseId with
            // Long.valueOf, so it throws if either is unset.
            initQuantityView();

        }

    }

    /**
     * Acts only when context is exactly RejectedOrderBillActivity, since getClass().equals does
     * not match subclasses. Any other context makes both buttons do nothing.
     */
    private View.OnClickListener OperaOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Also requires the dialog and its view to exist, which holds only after
            // initAddGoodsDialog.
            if (alertAddGoodsDialog != null && context.getClass().equals(RejectedOrderBillActivity.class)) {
                if (dialogAddGoodsView != null) {
                    switch (v.getId()) {
                        case R.id.navbar_back_btn:
                            CommonService.removeLocal("CARRYON_BILL_STATUS");
                            alertAddGoodsDialog.cancel();
                            break;
                        case R.id.b_submit:
                            // Goods whose tastes are kept on the cloud may not be submitted until
                            // at least one taste detail list has entries.
                            if (SaleBillService.getInstance().isTasteGoodOnCloud(billType, Long.valueOf(goodsId), Long.valueOf(warehouseId)) && !hasTasteDetails()) {
                                Toast.makeText(context, context.getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The activity decides whether to accept. A false return keeps the
                            // dialog open with every entry intact.
                            if (((RejectedOrderBillActivity) context).doAddGood(AddGoodsDialogForRejectedOrder.this, goods)) {
                                alertAddGoodsDialog.dismiss();
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * 数量变化时检查库存，库存不足时标橙色提示
     */
    private TextWatcher mNumTextWatcher = new TextWatcher() {
        // Keeps the last parsed value of each of the six fields. afterTextChanged reports only the
        // field that changed, and the total needs all six.
        private double maxNum = 0, minNum = 0, midNum = 0, maxGivedNum = 0, minGivedNum = 0, midGiveNum = 0;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The branches compare Editable identity, so a field that is not one of the six leaves
            // every stored value as it was.
            if (isEditableOf(etMaxNum, editable)) {
                maxNum = parseNum(etMaxNum);
            } else if (isEditableOf(etMinNum, editable)) {
                minNum = parseNum(etMinNum);
            } else if (isEditableOf(etGivedNum2, editable)) {
                maxGivedNum = parseNum(etGivedNum2);
            } else if (isEditableOf(etGivedNum, editable)) {
                minGivedNum = parseNum(etGivedNum);
            } else if (isEditableOf(etMidNum, editable)) {
                midNum = parseNum(etMidNum);
            } else if (isEditableOf(etMidgivedNum, editable)) {
                midGiveNum = parseNum(etMidgivedNum);
            }
            // Converts everything to base units. With unitFactor 12, midUnitFactor 6, 2 packages,
            // 1 middle unit, 3 base units and 1 gived base unit: 2*12 + 3 + 1 = 28, plus 1*6 = 34.
            Double unitFactor = goods.getUnitFactor();
            Double midUnitFactor = goods.getMidUnitFactor();
            // A null factor or one below 1 counts as 1, so package quantities are never scaled
            // down.
            if (unitFactor == null || unitFactor < 1.0) {
                unitFactor = 1.0;
            }
            // Gived quantities count toward stock exactly like sold ones.
            double quantity = maxNum * unitFactor + maxGivedNum * unitFactor + minNum + minGivedNum;
            if (midUnitFactor != null && midUnitFactor > 1.0) {
                quantity = quantity + midNum * midUnitFactor + midGiveNum * midUnitFactor;
            }
            // When the signed quantity plus the baseline and stock goes negative, all six fields
            // and the tip take the warning color. Otherwise they revert and the tip is hidden.
            if (quantity * goodState.getValue() + minNumSum + stockNum < 0) {
                etMaxNum.setTextColor(Color.parseColor("#e88a1a"));
                etMinNum.setTextColor(Color.parseColor("#e88a1a"));
                etMidNum.setTextColor(Color.parseColor("#e88a1a"));
                etGivedNum.setTextColor(Color.parseColor("#e88a1a"));
                etGivedNum2.setTextColor(Color.parseColor("#e88a1a"));
                etMidgivedNum.setTextColor(Color.parseColor("#e88a1a"));
                tvStockTip.setText(" " + context.getString(R.string.msg_stock_not_enough));
                tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
                tvStockTip.setVisibility(View.VISIBLE);
            } else {
                etMaxNum.setTextColor(Color.parseColor("#353535"));
                etMinNum.setTextColor(Color.parseColor("#353535"));
                etMidNum.setTextColor(Color.parseColor("#353535"));
                etGivedNum.setTextColor(Color.parseColor("#353535"));
                etGivedNum2.setTextColor(Color.parseColor("#353535"));
                etMidgivedNum.setTextColor(Color.parseColor("#353535"));
                tvStockTip.setText("");
                tvStockTip.setVisibility(View.GONE);
            }
        }

        // Identity rather than text equality, because two fields can hold the same text.
        private boolean isEditableOf(EditText et, Editable editable) {
            return et != null && et.getEditableText() != null && editable == et.getEditableText();
        }

        // Empty or unparsable text counts as 0, so a half-typed value such as "." adds nothing.
        private double parseNum(EditText et) {
            String text = et.getText().toString();
            if (StringUtils.isNotEmpty(text)) {
                try {
                    return Double.valueOf(text);
                } catch (Exception e) {
                    return 0;
                }
            }
            return 0;
        }
    };

    /**
     * Callback run after the default price response is handled, before the unit-factor watchers
     * are reattached.
     */
    interface HandlePice {
        void onHandle();
    }

    /**
     * Shows the remark option list for the tapped label. The label's id picks which of the six
     * remark inputs it controls.
     */
    private class Onclicklinstener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.text_select).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selItem = items[which];
                    // Choosing "其它" hides the label and shows the matching input emptied and
                    // focused for free text. Any other option is written into both the label and
                    // the hidden input, which is what the getters return.
                    if (("其它").equals(selItem)) {
                        v.setVisibility(View.GONE);
                        switch (v.getId()) {
                            case R.id.tv_max_remark:
                                maxRemark.setText("");
                                maxRemark.setVisibility(View.VISIBLE);
                                maxRemark.requestFocus();
                                break;
                            case R.id.tv_min_remark:
                                minRemark.setText("");
                                minRemark.setVisibility(View.VISIBLE);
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
                                giveRemark2.setVisibility(View.VISIBLE);
                                giveRemark2.requestFocus();
                                break;
                            case R.id.tv_midgived_remark:
                                etMidgivedRemark.setText("");
                                etMidgivedRemark.setVisibility(View.VISIBLE);
                                etMidgivedRemark.requestFocus();
                                break;
                        }
                    } else {
                        // The tapped view is always one of the remark labels, because only
                        // addRemarkListner registers this listener.
                        TextView tv = (TextView) v;
                        tv.setText(selItem);
                        switch (v.getId()) {
                            case R.id.tv_max_remark:
                                maxRemark.setText(selItem);
                                break;
                            case R.id.tv_min_remark:
                                minRemark.setText(selItem);
                                break;
                            case R.id.tv_mid_remark:
                                etMidRemark.setText(selItem);
                                break;
                            case R.id.tv_give_remark:
                                giveRemark.setText(selItem);
                                break;
                            case R.id.tv_give_remark2:
                                giveRemark2.setText(selItem);
                                break;
                            case R.id.tv_midgived_remark:
                                etMidgivedRemark.setText(selItem);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }).setNegativeButton(R.string.text_cancel, null).show();
        }
    }

    private void doHandlePriceByByReject2Sale() {
        setPriceByCompute();
    }

    /**
     * An empty field keeps the previous snapshot, which is null before the first successful parse.
     */
    private void setPriceByCompute() {
        if (!(StringUtils.isEmpty(etMinPrice.getText().toString()))) {
            minPriceByGetPrice = Utils.parseDouble(etMinPrice.getText().toString());
        }
        if (!(StringUtils.isEmpty(etMidPrice.getText().toString()))) {
            midPriceByGetPrice = Utils.parseDouble(etMidPrice.getText().toString());
        }
        if (!(StringUtils.isEmpty(etMaxPrice.getText().toString()))) {
            maxPriceByGetPrice = Utils.parseDouble(etMaxPrice.getText().toString());
        }
    }

    /**
     * These return the snapshots taken after the default prices arrived, not the live field text.
     */
    public Double getMidPriceByGetPrice() {
        return midPriceByGetPrice;
    }

    public Double getMinPriceByGetPrice() {
        return minPriceByGetPrice;
    }

    public Double getMaxPriceByGetPrice() {
        return maxPriceByGetPrice;
    }

    /**
     * Passed to getDefaultPrice so the price snapshot is taken once the server prices are in the
     * fields.
     */
    private HandlePice handlePriceByByReject2Sale = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceByByReject2Sale();
        }
    };

    /**
     * Price selectors, the gived taste link and the remark listeners are wired before the price
     * request, so they work while it is pending.
     */
    private void getPriceByReject2Sale() {

        initSelPrice();

        addSpecifGivedListner();
        addRemarkListner();
        getDefaultPrice(handlePriceByByReject2Sale);

    }

    /**
     * All unit-factor watchers are detached first so filling three prices causes no cross
     * computation. The callback reattaches them after handlePice runs, whatever the message code.
     */
    private void getDefaultPrice(HandlePice handlePice) {
        removeAllPriceUnifactorListener();
        String priceType = getPriceType();
        // Prices are always requested with the REJECT document type, whatever billType says.
        String docType = BillService.getInstance().getDocTypeFromGoodSate(SaleBillDetail.GoodState.REJECT.getValue());
        BillService.getInstance().getPriceForSelectedGoodsMap(getConsumerId(), goods.getId(),
                priceType, docType, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        switch (msg.what) {
                            // Only message code 6000 fills the fields. Each map entry overwrites
                            // all three, so with several entries the last one iterated wins.
                            case 6000:
                                Map<Object, Object> map = (Map<Object, Object>) msg.obj;
                                for (Map.Entry<Object, Object> entry : map.entrySet()) {
                                    UnitPrice price = (UnitPrice) entry.getValue();
                                    etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal((price.getPkgGoodsPrice())));
                                    etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price.getMidGoodsPrice()));
                                    etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price.getBaseGoodsPrice()));
                                }
                                break;
                        }
                        // Runs for every message code, so the price snapshot and the watcher
                        // reattachment happen even when no price came back.
                        handlePice.onHandle();
                        addPriceUnifactorListener();
                    }
                });
    }


    /**
     * Default remark options, replaced in initAddGoodsDialog by BillService.getGoodRemark(). The
     * "其它" entry switches a label to free text.
     */
    private String[] items = new String[]{"特价", "打折", "陈列", "其它"};

    /**
     * Makes the three price selector rows visible and clickable, whatever the unit names are.
     */
    private void initSelPrice() {
        llSelBasePrice.setVisibility(View.VISIBLE);
        llSelMidPrice.setVisibility(View.VISIBLE);
        llSelPkgPrice.setVisibility(View.VISIBLE);

        llSelBasePrice.setOnClickListener(selPriceListner);
        llSelMidPrice.setOnClickListener(selPriceListner);
        llSelPkgPrice.setOnClickListener(selPriceListner);
    }

    /**
     * Opens the price list for unit B, M or P and records which unit was asked for.
     * selPriceHandler reads that record when the chosen price comes back.
     */
    private View.OnClickListener selPriceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_selbaseprice:
                    SaleBillService.getInstance().showPriceDialog("B", goods.getBaseUnitName(), getGoodId(), getConsumerId(), context, billType, selPriceHandler);
                    // Assigned after showPriceDialog returns. The handler must therefore receive
                    // the result after this click finishes.
                    currUnitId = "B";
                    break;
                case R.id.ll_selmidprice:
                    SaleBillService.getInstance().showPriceDialog("M", goods.getMidUnitName(), getGoodId(), getConsumerId(), context, billType, selPriceHandler);
                    currUnitId = "M";
                    break;
                case R.id.ll_selpkgprice:
                    SaleBillService.getInstance().showPriceDialog("P", goods.getPkgUnitName(), getGoodId(), getConsumerId(), context, billType, selPriceHandler);
                    currUnitId = "P";
                    break;

            }
        }
    };
    /**
     * Empty until a selector is tapped. A result arriving with no matching unit is dropped.
     */
    private String currUnitId = "";

    /**
     * Handles only GETPRICE_OK. It writes the chosen amount string into the field of the last
     * tapped unit, which also fires that field's watchers.
     */
    private MyHandler selPriceHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case SaleBillService.GETPRICE_OK:
                    SaleBillService.PriceItem priceItem = (SaleBillService.PriceItem) msg.obj;
                    String priceStr = priceItem.getAmountStr();
                    if (currUnitId.equals("M")) {
                        etMidPrice.setText(priceStr);
                    } else if (currUnitId.equals("B")) {
                        etMinPrice.setText(priceStr);
                    } else if (currUnitId.equals("P")) {
                        etMaxPrice.setText(priceStr);
                    }
                    break;
            }
        }
    };


    /**
     * Returns 0 when there is no consumer or it has no id. getGoodId below applies the same
     * fallback to goods.
     */
    private long getConsumerId() {
        long consumerId = 0;
        if (consumer != null && consumer.getId() != null) {
            consumerId = this.consumer.getId();
        }
        return consumerId;
    }

    private long getGoodId() {
        long goodId = 0;
        if (goods != null && goods.getId() != null) {
            goodId = this.goods.getId();
        }
        return goodId;
    }

    /**
     * The only price path here is the reject-to-sale flow.
     */
    private void getPrice() {
        getPriceByReject2Sale();
    }

    /**
     * Builds the gived taste dialog and shows its link only for non-preorder entries (isBack 0) of
     * goods that have sub tastes.
     */
    private void addSpecifGivedListner() {
        if (this.getIsBack() == 0 && specifGoods != null
                && specifGoods.isHasSub()) {
            tvSelectGivedSpec.setVisibility(View.VISIBLE);
            createGivedSpecifDialog(specifGoods.getGoods());
        }
    }

    /**
     * The inverse of addSpecifGivedListner for preorder entries: hides the gived taste link and
     * drops its click handler.
     */
    private void removeSpecifGivedListner() {
        if (this.getIsBack() == 1 && specifGoods != null
                && specifGoods.isHasSub()) {
            tvSelectGivedSpec.setVisibility(View.GONE);
            tvSelectGivedSpec.setOnClickListener(null);
        }
    }

    /**
     * Shows gived rows only for units that have a name, matching the hiding done in
     * initAddGoodsDialog.
     */
    private void showGived() {
        if (StringUtils.isNotEmpty(pakUnitName)) {
            llPkgunitGived.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(baseUnitName)) {
            llBaseunitGived.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotEmpty(midUnitName)) {
            llMidunitGived.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the three gived rows and clears their values.
     */
    private void hideGived() {
        llBaseunitGived.setVisibility(View.GONE);
        llPkgunitGived.setVisibility(View.GONE);
        llMidunitGived.setVisibility(View.GONE);
        //note:隐藏要清空
        etGivedNum.setText(null);
        // Clearing fires mNumTextWatcher on normal bills, so the gived amounts drop out of the
        // stock total.
        etGivedNum2.setText(null);
        etMidgivedNum.setText(null);
    }

    /**
     * The same Onclicklinstener instance serves all six labels.
     */
    private void addRemarkListner() {
        tvMaxRemark.setOnClickListener(onclicklinstener);
        tvMinRemark.setOnClickListener(onclicklinstener);
        tvMidRemark.setOnClickListener(onclicklinstener);
        tvGiveRemark.setOnClickListener(onclicklinstener);
        tvGiveRemark2.setOnClickListener(onclicklinstener);
        tvMidgivedRemark.setOnClickListener(onclicklinstener);
    }

    private void removeRemarkListner() {
        tvMaxRemark.setOnClickListener(null);
        tvMinRemark.setOnClickListener(null);
        tvMidRemark.setOnClickListener(null);
        tvGiveRemark.setOnClickListener(null);
        tvGiveRemark2.setOnClickListener(null);
        tvMidgivedRemark.setOnClickListener(null);
    }

    /**
     * Restores the default remark text and grey color on the three sale remark labels and empties
     * their inputs. The gived remarks are left alone.
     */
    private void resetRemarkForPreorder() {
        String remarkText = context.getResources().getString(R.string.text_remark);
        tvMaxRemark.setText(remarkText);
        tvMinRemark.setText(remarkText);
        tvMidRemark.setText(remarkText);
        maxRemark.setText(null);
        minRemark.setText(null);
        etMidRemark.setText(null);


        tvMinRemark.setTextColor(Color.parseColor("#a8a8a8"));
        tvMidRemark.setTextColor(Color.parseColor("#a8a8a8"));
        tvMaxRemark.setTextColor(Color.parseColor("#a8a8a8"));

    }

    /**
     * Cloud-taste goods get read-only quantity fields, and every other goods gets editable ones.
     */
    private void initQuantityView() {
        boolean isTasteOnCloudGood = SaleBillService.getInstance().isTasteGoodOnCloud(billType, Long.valueOf(goodsId), Long.valueOf(warehouseId));
        if (isTasteOnCloudGood) {
            disableQuantity();
        } else {
            enableQuantity();
        }
    }

    /**
     * All six sale and gived quantity fields change together. Their values then come only from
     * setText calls such as the taste dialog's.
     */
    private void disableQuantity() {
        ViewUtils.setEditTextReadOnly(etMaxNum, true);
        ViewUtils.setEditTextReadOnly(etMinNum, true);
        ViewUtils.setEditTextReadOnly(etMidNum, true);
        ViewUtils.setEditTextReadOnly(etGivedNum, true);
        ViewUtils.setEditTextReadOnly(etGivedNum2, true);
        ViewUtils.setEditTextReadOnly(etMidgivedNum, true);
    }

    private void enableQuantity() {
        ViewUtils.setEditTextReadOnly(etMaxNum, false);
        ViewUtils.setEditTextReadOnly(etMinNum, false);
        ViewUtils.setEditTextReadOnly(etMidNum, false);
        ViewUtils.setEditTextReadOnly(etGivedNum, false);
        ViewUtils.setEditTextReadOnly(etGivedNum2, false);
        ViewUtils.setEditTextReadOnly(etMidgivedNum, false);
    }

    /**
     * Reopens the three price fields after getPreOrderGoods has locked them.
     */
    private void enableModPrice() {
        setEditTextReadOnly(etMaxPrice, false);
        setEditTextReadOnly(etMinPrice, false);
        setEditTextReadOnly(etMidPrice, false);
    }

    /**
     * 获取预定商品价格
     */
    private void getPreOrderGoods() {
        // Applies only to NORMAL bills that have a preorder stock record.
        if (billType == Constants.BillType.NORMAL.getValue() && preOrderStock != null) {
            // Remaining preorder quantity minus the preorder lines for this goods already on the
            // bill. Each line is converted by its current unit factor, or 1 when that factor is
            // null.
            Double preOrderLeftQuantity = preOrderStock.getLeftQuantity();
            if (saleBillDetailList != null && saleBillDetailList.size() > 0) {
                for (SaleBillDetail d : saleBillDetailList) {
                    // For example, 50 left and one preorder line of 2 with factor 12 leaves 50 -
                    // 24 = 26.
                    if (goods.getId().equals(d.getGoodsId()) && d.isPreOrder()) {
                        Double unitFactor = 1.0;
                        if (d.getCurrUnitFactor() != null) {
                            unitFactor = d.getCurrUnitFactor();
                        }
                        double quantity = d.getQuantity() * unitFactor;
                        preOrderLeftQuantity = preOrderLeftQuantity - quantity;
                    }
                }
            }
            // With nothing left the dialog stays in normal mode. Otherwise it switches to preorder
            // mode and sets isBack to 1.
            if (preOrderLeftQuantity > 0) {
                isBack = 1;
                llV6.setVisibility(View.VISIBLE);
                // A stored package or middle price equal to Double.MIN_VALUE is treated as unset
                // and derived from the base price. Base price 2.5 with unit factor 12 gives 30. A
                // null factor gives 0.
                Double pkgPrice = Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), preOrderStock.getPkgPrice())
                        ? (goods.getUnitFactor() == null ? Double.valueOf(0)
                        : Double.valueOf(preOrderStock.getPrice() * goods.getUnitFactor()))
                        : preOrderStock.getPkgPrice();
                Double midPrice = Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), preOrderStock.getMidPrice())
                        ? (goods.getMidUnitFactor() == null ? Double.valueOf(0)
                        : Double.valueOf(preOrderStock.getPrice() * goods.getMidUnitFactor()))
                        : preOrderStock.getMidPrice();
                etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(preOrderStock.getPrice()));
                etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgPrice));
                etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midPrice));
                // Preorder prices come from the stock record and cannot be edited.
                setEditTextReadOnly(etMaxPrice, true);
                setEditTextReadOnly(etMinPrice, true);
                setEditTextReadOnly(etMidPrice, true);
                // The quantity fields accept digits with a decimal point but no sign.
                etMaxNum.setKeyListener(new DigitsKeyListener(false, true));
                etMinNum.setKeyListener(new DigitsKeyListener(false, true));
                etMidNum.setKeyListener(new DigitsKeyListener(false, true));
                String value = Utils.parseQuantityWithUnit(
                        preOrderLeftQuantity, goods.getUnitFactor(),
                        goods.getBaseUnitName(), goods.getPkgUnitName());
                tvPreOrderStockNumText.setText(value);
                //note:预定商设置备注
                tvMaxRemark.setText(R.string.msg_add_preorderproduct);
                // The sale remarks are fixed to the preorder message and colored, and
                // removeRemarkListner below stops them from being changed.
                tvMinRemark.setText(R.string.msg_add_preorderproduct);
                tvMidRemark.setText(R.string.msg_add_preorderproduct);
                maxRemark.setText(R.string.msg_add_preorderproduct);
                minRemark.setText(R.string.msg_add_preorderproduct);
                etMidRemark.setText(R.string.msg_add_preorderproduct);
                tvMinRemark.setTextColor(Color.parseColor("#e88a1a"));
                tvMaxRemark.setTextColor(Color.parseColor("#e88a1a"));
                tvMidRemark.setTextColor(Color.parseColor("#e88a1a"));

                //隐藏赠送
                hideGived();
                // Preorder entries allow no gived quantities, no remark choice and no gived taste
                // breakdown.
                removeRemarkListner();
                removeSpecifGivedListner();

            }
        }
    }

    /**
     * Does nothing when goods or its base wholesale price is null. The package and middle versions
     * below follow the same rule.
     */
    private void getBaseWholesalePrice() {
        if (goods == null) {
            return;
        }
        Double baseWholesalePrice = goods.getBaseWholesale();
        if (baseWholesalePrice != null)
            etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(baseWholesalePrice));
    }

    private void getPkgWholesalePrice() {
        if (goods == null) {
            return;
        }
        Double pkgWholesalePrice = goods.getPkgWholesale();
        if (pkgWholesalePrice != null)
            etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgWholesalePrice));
    }

    private void getMidWholesalePrice() {
        if (goods == null) {
            return;
        }
        Double midWholesalePrice = goods.getMidWholesale();
        if (midWholesalePrice != null)
            etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midWholesalePrice));
    }

    /**
     * Public wrapper so the owning activity can lock or unlock any field in this dialog.
     */
    public void setEditTextReadOnly(TextView view, boolean readonly) {
        ViewUtils.setEditTextReadOnly(view, readonly);
    }

    /**
     * The label is the date followed by "批次:", and the quantity text is shown as given.
     */
    public void updateProductDateQuantity(Double productDateQuantity, String productNum,
            String productDate) {
        this.productDateQuantity = productDateQuantity;
        tvProductdateStockText.setText(productDate + "批次:");
        tvProductdateStockNum.setText(productNum);
    }

    private AlertDialog createSpecifDialog(List<Goods> goodsList) {
        return createSpecifDialog(goodsList, false);
    }

    private AlertDialog createGivedSpecifDialog(List<Goods> goodsList) {
        return createSpecifDialog(goodsList, true);
    }

    /**
     * Builds one taste dialog with a row per taste goods and one TasteWatcher that lives as long
     * as the dialog. Each tap on the link reloads the cached values into the same rows and shows
     * the dialog again.
     */
    private AlertDialog createSpecifDialog(final List<Goods> goodsList, final boolean isGived) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_add_specif, null);

        LinearLayout llSpecif = (LinearLayout) view.findViewById(R.id.ll_specif);
        TextView tvSpecifTotal = (TextView) view.findViewById(R.id.tv_specif_total);

        TextView tvTitle = (TextView) view.findViewById(R.id.navbar_title_text);
        TextView tvGoodTitle = (TextView) view.findViewById(R.id.tv_goodtitle);
        TextView tvBack = (TextView) view.findViewById(R.id.navbar_back_btn);
        Button btnSubmit = (Button) view.findViewById(R.id.b_submit);

        if (isGived) {
            tvTitle.setText("输入口味");
        } else {
            tvTitle.setText("输入口味");
        }
        tvGoodTitle.setText(getGoods().getName());
        tvBack.setVisibility(View.VISIBLE);

        // The watcher collects every number input in this dialog and keeps the running totals for
        // the summary line.
        final TasteWatcher watcher = new TasteWatcher();
        watcher.setSpecifTotalView(tvSpecifTotal);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Submit and back share one listener that branches on the view id.
        btnSubmit.setOnClickListener(getSpecifDialogListner(dialog, watcher, goodsList, isGived));
        tvBack.setOnClickListener(getSpecifDialogListner(dialog, watcher, goodsList, isGived));
        hideKeyBoardForSpecif(dialog, btnSubmit);
        loadSpecifItems(llSpecif, watcher, goodsList, isGived);

        // The link opens its dialog only after restoring the cached values from the last submit.
        // Edits abandoned with back are discarded.
        if (isGived) {
            tvSelectGivedSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGivedUnitNumViews(watcher);
                    dialog.show();
                }
            });
        } else {
            tvSelectSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadUnitNumViews(watcher);
                    dialog.show();
                }
            });
        }
        return dialog;
    }

    /**
     * Closes the keyboard as the dialog appears, so the list starts uncovered.
     */
    private void hideKeyBoardForSpecif(final AlertDialog dialog, final Button btnSubmit) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                KeyBoardUtils.closeKeybord(btnSubmit, context);
            }
        });
    }

    /**
     * On submit, steps run in this order: clear affected unit fields, lock or unlock them, write
     * the totals, build the taste detail lists, cache the inputs, close. Back only closes, so
     * nothing is cached.
     */
    private View.OnClickListener getSpecifDialogListner(
            final AlertDialog dialog,
            final TasteWatcher watcher,
            final List<Goods> goodsList,
            final boolean isGived) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.navbar_back_btn:
                        dialog.dismiss();
                        break;
                    case R.id.b_submit:
                        // Clearing first means the later setText writes start from empty fields
                        // for units that have a taste total.
                        clearUnitNum(isGived, watcher);
                        setUnitNumViewFocus(isGived, watcher);
                        setUnitNumViewValue(isGived, watcher);
                        createTasteDetails(isGived, watcher, goodsList);
                        if (isGived) {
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
     * Writes each unit total into its quantity field as formatted text, or "" when the total is 0.
     * It also stores the raw total. Tastes of 2 and 3 packages put "5" into etMaxNum and 5.0 into
     * pkgSpecifNum.
     */
    private void setUnitNumViewValue(boolean isGived, TasteWatcher watcher) {
        String pkgNum = "";
        if (watcher.getPkgTotal() > 0) {
            pkgNum = Utils.formatQuantityByCutZero(watcher.getPkgTotal());
        }
        String midNum = "";
        if (watcher.getMidTotal() > 0) {
            midNum = Utils.formatQuantityByCutZero(watcher.getMidTotal());
        }
        String baseNum = "";
        if (watcher.getBaseTotal() > 0) {
            baseNum = Utils.formatQuantityByCutZero(watcher.getBaseTotal());
        }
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
            etGivedNum.setText(baseNum);
            baseGivedSpecifNum = watcher.getBaseTotal();
        } else {
            etMinNum.setText(baseNum);
            baseSpecifNum = watcher.getBaseTotal();
        }
    }

    /**
     * Any positive total locks all three quantity fields of that side and highlights the link. All
     * zero unlocks them and restores the link color.
     */
    private void setUnitNumViewFocus(boolean isGived, TasteWatcher watcher) {
        if ((watcher.getPkgTotal() + watcher.getMidTotal() + watcher.getBaseTotal()) > 0) {
            if (isGived) {
                tvSelectGivedSpec.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
                setEditTextReadOnly(etGivedNum2, true);
                setEditTextReadOnly(etMidgivedNum, true);
                setEditTextReadOnly(etGivedNum, true);
            } else {
                tvSelectSpec.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
                setEditTextReadOnly(etMaxNum, true);
                setEditTextReadOnly(etMidNum, true);
                setEditTextReadOnly(etMinNum, true);
            }
        } else {
            if (isGived) {
                tvSelectGivedSpec.setTextColor(ContextCompat.getColor(context, R.color.blueStatus));
                setEditTextReadOnly(etGivedNum2, false);
                setEditTextReadOnly(etMidgivedNum, false);
                setEditTextReadOnly(etGivedNum, false);
            } else {
                tvSelectSpec.setTextColor(ContextCompat.getColor(context, R.color.blueStatus));
                setEditTextReadOnly(etMaxNum, false);
                setEditTextReadOnly(etMidNum, false);
                setEditTextReadOnly(etMinNum, false);
            }
        }
    }

    /**
     * Replaces the three lists of the chosen side on every submit, so a resubmit never appends to
     * older entries.
     */
    private void createTasteDetails(boolean isGived, TasteWatcher watcher, List<Goods> goodsList) {
        BaseSparseArray baseTasteNums = watcher.getBaseUnitNums();
        BaseSparseArray midTasteNums = watcher.getMidUnitNums();
        BaseSparseArray pkgTasteNums = watcher.getPkgUnitNums();

        if (isGived) {
            baseGivedList = createTasteDetails(baseTasteNums, goodsList);
            midGivedList = createTasteDetails(midTasteNums, goodsList);
            pkgGivedList = createTasteDetails(pkgTasteNums, goodsList);
        } else {
            baseList = createTasteDetails(baseTasteNums, goodsList);
            midList = createTasteDetails(midTasteNums, goodsList);
            pkgList = createTasteDetails(pkgTasteNums, goodsList);
        }
    }

    /**
     * True as soon as any of the six lists has an entry. Null lists count as empty.
     */
    private boolean hasTasteDetails() {
        if ((baseGivedList == null || baseGivedList.isEmpty())
                && (midGivedList == null || midGivedList.isEmpty())
                && (pkgGivedList == null || pkgGivedList.isEmpty())
                && (baseList == null || baseList.isEmpty())
                && (midList == null || midList.isEmpty())
                && (pkgList == null || pkgList.isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Turns one unit's taste map into detail entries in map order. The original number is set
     * equal to the entered number.
     */
    private List<GoodsTasteDetail> createTasteDetails(BaseSparseArray unitNums, List<Goods> goodsList) {
        List<GoodsTasteDetail> list = new ArrayList<>();
        for (int i = 0; i < unitNums.size(); i++) {
            Double num = (Double) unitNums.valueAt(i);
            // Zero entries, such as those left by cleared inputs, are skipped. Keys with no
            // matching goods in goodsList are skipped too.
            if (num != 0) {
                Long tasteId = unitNums.keyAt(i);
                Goods taste = getGood(tasteId, goodsList);
                if (taste != null) {
                    GoodsTasteDetail tasteDetail = new GoodsTasteDetail();
                    tasteDetail.setId(tasteId);
                    tasteDetail.setNum(num);
                    tasteDetail.setOrigNum(num);
                    tasteDetail.setName(taste.getName());
                    tasteDetail.setTaste(taste.getSpecifications1());
                    tasteDetail.setBarcode(taste.getBaseBarcode());
                    list.add(tasteDetail);
                }
            }
        }
        return list;
    }

    /**
     * Linear search by id that returns the first match, or null when none matches.
     */
    private Goods getGood(Long tasteId, List<Goods> goodsList) {
        for (Goods g : goodsList) {
            if (g.getId().equals(tasteId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Empties only the fields of units that have a taste total. setUnitNumViewValue then rewrites
     * all three.
     */
    private void clearUnitNum(boolean isGived, TasteWatcher watcher) {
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
     * Each input gets two tags: the taste id as its plain tag, and a position key as TASTE_VIEWID.
     * The position key is position*3 plus 1, 2 or 3 for package, middle and base, so the second
     * row gets 4, 5 and 6.
     */
    private void loadSpecifItems(LinearLayout llSpecif, TasteWatcher watcher, List<Goods> goodsList, boolean isGived) {
        int position = 0;
        String numHint = "";
        if (isGived) {
            numHint = "赠送数";
        }
        // Inside this loop goods is the taste item, which shadows the dialog's goods field.
        for (Goods goods : goodsList) {
            View tasteView = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_specif_item, null);
            TextView tvSpecifName = (TextView) tasteView.findViewById(R.id.tv_specification);
            TextView tvPkgUnit = (TextView) tasteView.findViewById(R.id.tv_pkgUnit);
            EditText etPkgNum = (EditText) tasteView.findViewById(R.id.et_pkgNum);
            TextView tvMidUnit = (TextView) tasteView.findViewById(R.id.tv_mid_unit);
            EditText etMidNum = (EditText) tasteView.findViewById(R.id.et_midNum);
            TextView tvBaseUnit = (TextView) tasteView.findViewById(R.id.tv_min_unit);
            EditText etBaseNum = (EditText) tasteView.findViewById(R.id.et_minNum);

            tvSpecifName.setText(goods.getSpecifications1());
            Long tasteId = goods.getId();
            String pkgUnit = goods.getPkgUnitName();
            String midUnit = goods.getMidUnitName();
            String baseUnit = goods.getBaseUnitName();

            if (StringUtils.isNotEmpty(pkgUnit)) {
                etPkgNum.setVisibility(View.VISIBLE);
                etPkgNum.setHint(numHint);
                etPkgNum.setTag(tasteId);
                // The position key is what lets the caches match inputs between dialog opens.
                etPkgNum.setTag(R.id.TASTE_VIEWID, position * 3 + 1);
                tvPkgUnit.setVisibility(View.VISIBLE);
                tvPkgUnit.setText(pkgUnit);
                watcher.setPkgUnit(pkgUnit);
                watcher.addView(etPkgNum);
                etPkgNum.addTextChangedListener(watcher);

                setUnitNumFocus(etPkgNum);
            }
            if (StringUtils.isNotEmpty(midUnit)) {
                etMidNum.setVisibility(View.VISIBLE);
                etMidNum.setHint(numHint);
                etMidNum.setTag(tasteId);
                etMidNum.setTag(R.id.TASTE_VIEWID, position * 3 + 2);
                tvMidUnit.setVisibility(View.VISIBLE);
                tvMidUnit.setText(midUnit);
                watcher.setMidUnit(midUnit);
                watcher.addView(etMidNum);
                etMidNum.addTextChangedListener(watcher);

                setUnitNumFocus(etMidNum);
            }
            if (StringUtils.isNotEmpty(baseUnit)) {
                etBaseNum.setVisibility(View.VISIBLE);
                etBaseNum.setHint(numHint);
                etBaseNum.setTag(tasteId);
                etBaseNum.setTag(R.id.TASTE_VIEWID, position * 3 + 3);
                tvBaseUnit.setVisibility(View.VISIBLE);
                tvBaseUnit.setText(baseUnit);
                watcher.setBaseUnit(baseUnit);
                watcher.addView(etBaseNum);
                etBaseNum.addTextChangedListener(watcher);

                setUnitNumFocus(etBaseNum);
            }
            llSpecif.addView(tasteView);
            position++;
        }
        // Computes the starting totals, which are empty until something is typed.
        watcher.countTotal();
    }

    /**
     * Detached EditText copies of the last submitted taste inputs, one list for sale and one for
     * gived.
     */
    private List<EditText> cacheUnitNumViews = new ArrayList<>();
    private List<EditText> cacheGivedUnitNumViews = new ArrayList<>();

    /**
     * Restores each input from the sale cache by position key, or clears it when it has no cached
     * copy. Every setText fires the TasteWatcher, so the totals follow.
     */
    private void loadUnitNumViews(TasteWatcher watcher) {
        List<EditText> unitViews = watcher.getUnitNumViews();
        for (EditText et : unitViews) {
            //从缓存中取数据
            EditText cachedEt = getCacheUnitNumViews(cacheUnitNumViews, et);
            if (cachedEt != null) {
                et.setText(cachedEt.getText().toString());
            } else {
                et.setText(null);
            }
        }
    }

    private void loadGivedUnitNumViews(TasteWatcher watcher) {
        List<EditText> unitViews = watcher.getUnitNumViews();
        for (EditText et : unitViews) {
            //从缓存中取数据
            EditText cachedEt = getCacheUnitNumViews(cacheGivedUnitNumViews, et);
            if (cachedEt != null) {
                et.setText(cachedEt.getText().toString());
            } else {
                et.setText(null);
            }
        }
    }

    /**
     * Returns the first cached copy with the same TASTE_VIEWID, or null when the cache is empty or
     * has no match.
     */
    private EditText getCacheUnitNumViews(List<EditText> cacheUnitNumViews, EditText et) {
        if (cacheUnitNumViews.size() > 0) {
            for (EditText cachedEt : cacheUnitNumViews) {
                // 根据view在tastelist中的位置来判断
                if (et != null && et.getTag(R.id.TASTE_VIEWID) != null &&
                        cachedEt != null && cachedEt.getTag(R.id.TASTE_VIEWID) != null &&
                        (((Integer) et.getTag(R.id.TASTE_VIEWID)).equals((Integer) cachedEt.getTag(R.id.TASTE_VIEWID)))) {
                    return cachedEt;
                }
            }
        }
        return null;
    }

    /**
     * Clears and refills the gived cache with copies of every input, so it holds only the latest
     * submit. cacheUnitNumViews does the same for the sale cache.
     */
    private void cacheGivedUnitNumViews(TasteWatcher watcher) {
        cacheGivedUnitNumViews.clear();
        List<EditText> unitViews = watcher.getUnitNumViews();
        for (EditText et : unitViews) {
            //缓存内容
            EditText newEt = cloneEditText(et);
            cacheGivedUnitNumViews.add(newEt);
        }
    }

    private void cacheUnitNumViews(TasteWatcher watcher) {
        cacheUnitNumViews.clear();
        List<EditText> unitViews = watcher.getUnitNumViews();
        for (EditText et : unitViews) {
            //缓存内容
            EditText newEt = cloneEditText(et);
            cacheUnitNumViews.add(newEt);
        }
    }

    /**
     * A view used only as a holder: it keeps the text and both tags and is never shown.
     */
    private EditText cloneEditText(EditText et) {
        EditText newEt = new EditText(context);
        newEt.setText(et.getText().toString());
        // 根据view在tastelist中的位置来判断
        newEt.setTag(et.getTag());
        newEt.setTag(R.id.TASTE_VIEWID, et.getTag(R.id.TASTE_VIEWID));
        return newEt;
    }

    /**
     * Focusing a taste input selects its whole text.
     */
    private void setUnitNumFocus(EditText et) {
        et.setSelectAllOnFocus(true);
    }

    /**
     * Serves every number input of one taste dialog. It keeps one map per unit from taste id to
     * number and recomputes the three totals and the summary line after each change.
     */
    private class TasteWatcher implements TextWatcher {
        private TextView tvSpecifTotal;
        private List<EditText> unitNumViews = new ArrayList<>();
        private BaseSparseArray pkgUnitNums = new BaseSparseArray();
        private BaseSparseArray midUnitNums = new BaseSparseArray();
        private BaseSparseArray baseUnitNums = new BaseSparseArray();
        private Double pkgTotal = 0D;
        private Double midTotal = 0D;
        private Double baseTotal = 0D;
        private String pkgUnit = "", midUnit = "", baseUnit = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Ignores Editables that do not belong to a registered input.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Inputs share layout ids across rows, so the Editable identifies the row and the view
            // id then picks the unit.
            EditText et = getView(s);
            if (et != null) {
                Long tasteId = (Long) et.getTag();
                String textNum = et.getText().toString();
                // Empty or unparsable text stores 0. Because entries are keyed by taste id,
                // retyping replaces the earlier number instead of adding to it.
                Double num = 0D;
                if (StringUtils.isNotEmpty(textNum)) {
                    try {
                        num = Double.valueOf(textNum);
                    } catch (Exception e) {}
                }

                switch (et.getId()) {
                    case R.id.et_pkgNum:
                        addPkgUnitNum(tasteId, num);
                        break;
                    case R.id.et_midNum:
                        addMidUnitNum(tasteId, num);
                        break;
                    case R.id.et_minNum:
                        addBaseUnitNum(tasteId, num);
                        break;
                }
                countTotal();
            }
        }

        public List<EditText> getUnitNumViews() {
            return unitNumViews;
        }

        public void addView(EditText et) {
            unitNumViews.add(et);
        }

        /**
         * Returns null for an Editable that was never registered through addView.
         */
        public EditText getView(Editable s) {
            for (EditText et : unitNumViews) {
                if (et.getEditableText() == s) {
                    return et;
                }
            }
            return null;
        }

        public void setSpecifTotalView(TextView tvSpecifTotal) {
            this.tvSpecifTotal = tvSpecifTotal;
        }

        private void addPkgUnitNum(Long tasteId, Double num) {
            pkgUnitNums.put(tasteId, num);
        }

        private void addMidUnitNum(Long tasteId, Double num) {
            midUnitNums.put(tasteId, num);
        }

        private void addBaseUnitNum(Long tasteId, Double num) {
            baseUnitNums.put(tasteId, num);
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
         * Rebuilds all three totals from the maps on every call instead of adjusting them, so
         * replaced values are never counted twice.
         */
        public void countTotal() {
            pkgTotal = 0D;
            midTotal = 0D;
            baseTotal = 0D;
            for (int i = 0; i < pkgUnitNums.size(); i++) {
                pkgTotal += (Double) pkgUnitNums.valueAt(i);
            }
            for (int i = 0; i < midUnitNums.size(); i++) {
                midTotal += (Double) midUnitNums.valueAt(i);
            }
            for (int i = 0; i < baseUnitNums.size(); i++) {
                baseTotal += (Double) baseUnitNums.valueAt(i);
            }
            String total = "";
            // A unit appears only when it has a name and a positive total. Each formatted total is
            // followed directly by its unit name, in package, middle, base order.
            if (StringUtils.isNotEmpty(pkgUnit) && pkgTotal > 0) {
                total += Utils.formatQuantityByCutZero(pkgTotal) + pkgUnit;
            }
            if (StringUtils.isNotEmpty(midUnit) && midTotal > 0) {
                total += Utils.formatQuantityByCutZero(midTotal) + midUnit;
            }
            if (StringUtils.isNotEmpty(baseUnit) && baseTotal > 0) {
                total += Utils.formatQuantityByCutZero(baseTotal) + baseUnit;
            }
            // When every total is zero the summary is cleared rather than showing a bare prefix.
            if (StringUtils.isNotEmpty(total)) {
                total = "合计: " + total;
            }
            tvSpecifTotal.setText(total);
        }
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public List<SaleBillDetail> getSaleBillDetailList() {
        return saleBillDetailList;
    }

    /**
     * Must be set before getPreOrderGoods runs for earlier preorder lines to be deducted.
     */
    public void setSaleBillDetailList(List<SaleBillDetail> saleBillDetailList) {
        this.saleBillDetailList = saleBillDetailList;
    }

    public int getIsBack() {
        return isBack;
    }

    /**
     * Changing this after initAddGoodsDialog does not rewire the gived taste link, which is wired
     * only when the price flow starts.
     */
    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    public PreOrderStock getPreOrderStock() {
        return preOrderStock;
    }

    /**
     * getPreOrderGoods reads this record. Null keeps the normal mode.
     */
    public void setPreOrderStock(PreOrderStock preOrderStock) {
        this.preOrderStock = preOrderStock;
    }

    public EditText getEtGivedNum() {
        return etGivedNum;
    }

    public EditText getEtGivedNum2() {
        return etGivedNum2;
    }

    /**
     * These view setters swap only the field reference. Watchers and listeners already attached
     * stay on the old view.
     */
    public void setEtGivedNum(EditText etGivedNum) {
        this.etGivedNum = etGivedNum;
    }

    public EditText getEtMinNum() {
        return etMinNum;
    }

    public void setEtMinNum(EditText etMinNum) {
        this.etMinNum = etMinNum;
    }

    public EditText getEtMaxNum() {
        return etMaxNum;
    }

    public void setEtMaxNum(EditText etMaxNum) {
        this.etMaxNum = etMaxNum;
    }

    public TextView getTvGivedNum() {
        return tvGivedNum;
    }

    public void setTvGivedNum(TextView tvGivedNum) {
        this.tvGivedNum = tvGivedNum;
    }

    public TextView getTvMiNum() {
        return tvMiNum;
    }

    public void setTvMiNum(TextView tvMiNum) {
        this.tvMiNum = tvMiNum;
    }

    public TextView getTvMaxNum() {
        return tvMaxNum;
    }

    public void setTvMaxNum(TextView tvMaxNum) {
        this.tvMaxNum = tvMaxNum;
    }

    public EditText getEtMinPrice() {
        return etMinPrice;
    }

    public void setEtMinPrice(EditText etMinPrice) {
        this.etMinPrice = etMinPrice;
    }

    public EditText getEtMaxPrice() {
        return etMaxPrice;
    }

    public void setEtMaxPrice(EditText etMaxPrice) {
        this.etMaxPrice = etMaxPrice;
    }

    public Goods getGoods() {
        return goods;
    }

    /**
     * Watchers read goods when an event fires, so a replacement takes effect on the next edit.
     */
    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public EditText getMaxRemark() {
        return maxRemark;
    }

    public void setMaxRemark(InputEditText maxRemark) {
        this.maxRemark = maxRemark;
    }

    public EditText getMinRemark() {
        return minRemark;
    }

    public void setMinRemark(InputEditText minRemark) {
        this.minRemark = minRemark;
    }

    public EditText getGiveRemark() {
        return giveRemark;
    }

    public void setGiveRemark(InputEditText giveRemark) {
        this.giveRemark = giveRemark;
    }

    public EditText getGiveRemark2() {
        return giveRemark2;
    }

    public AlertDialog getAlertAddGoodsDialog() {
        return alertAddGoodsDialog;
    }

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * Must be a numeric string before initAddGoodsDialog and before submit, where Long.valueOf
     * parses it.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    /**
     * Parsed with Long.valueOf alongside goodsId by initQuantityView and on submit.
     */
    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * OperaOnClickListener reads this field at click time, so a replacement dialog is the one that
     * gets closed.
     */
    public void setAlertAddGoodsDialog(AlertDialog alertAddGoodsDialog) {
        this.alertAddGoodsDialog = alertAddGoodsDialog;
    }

    public ImageView getIvProductDate() {
        return ivProductDate;
    }

    public EditText getEtProductDate() {
        return etProductDate;
    }

    public LinearLayout getLlProductdateStock() {
        return llProductdateStock;
    }

    /**
     * Returns SALE, since this class never reassigns the field.
     */
    public SaleBillDetail.GoodState getGoodState() {
        return goodState;
    }

    public void setLlProductdateStock(LinearLayout llProductdateStock) {
        this.llProductdateStock = llProductdateStock;
    }

    public EditText getEtMidPrice() {
        return etMidPrice;
    }

    public EditText getEtMidgivedNum() {
        return etMidgivedNum;
    }

    public EditText getEtMidNum() {
        return etMidNum;
    }

    public EditText getEtMidgivedRemark() {
        return etMidgivedRemark;
    }

    public EditText getEtMidRemark() {
        return etMidRemark;
    }

    public Context getContext() {
        return context;
    }

    // 口味商品详细
    private List<GoodsTasteDetail> baseList = null, pkgList = null, midList = null,
            baseGivedList = null, pkgGivedList = null, midGivedList = null;
    /**
     * Raw taste totals from the last submit of each side, and 0 before any submit. The matching
     * taste detail lists just above stay null until the first submit.
     */
    private Double baseSpecifNum = 0d, pkgSpecifNum = 0d, midSpecifNum = 0d,
            baseGivedSpecifNum = 0d, pkgGivedSpecifNum = 0d, midGivedSpecifNum = 0d;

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


    /**
     * These getters return values from the taste dialog, not from the quantity fields, which the
     * user may have edited since.
     */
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

    public EditText getEtBaseSubAmount() {
        return etBaseSubAmount;
    }

    public EditText getEtMidSubAmount() {
        return etMidSubAmount;
    }

    public EditText getEtPkgSubAmount() {
        return etPkgSubAmount;
    }

    private String getPriceType() {
        return priceType;
    }

    /**
     * Read synchronously during initAddGoodsDialog for the default price request.
     */
    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }
}
