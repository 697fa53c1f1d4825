/*
 * Builds and drives a full-screen dialog where one goods item gets its quantities, unit prices,
 * subtotals, gifted quantities and remarks, for up to three units: package, middle and base.
 * initAddGoodsDialog must be called first. It inflates the layout, hides the rows of units the
 * goods lacks, attaches text watchers, fills prices from the Goods object and returns the
 * AlertDialog. Each unit's price, quantity and subtotal fields share one PriceCountWatcher. When a
 * config flag is on, editing one unit price also recomputes the other two through CommonService.
 * For goods with sub-specifications, a second dialog collects quantities per taste through
 * TasteWatcher, writes the totals back into the main quantity fields and caches the entries so
 * they can be restored. Submit hands this object to PreOrderBillActivity.doAddGood, which reads
 * the values back through the getters.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BaseSparseArray;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.ui.PreOrderBillActivity;
import com.calnoren.saas.view.InputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订货单添加商品对话框
 */
public class AddGoodsDialogForPreOrder {

    /**
     * Log tag used when the stock-total lookup or the price write-back in initAddGoodsDialog
     * throws.
     */
    private static final String TAG = "AddGoodsDialogForPreOrder";
    /**
     * Created in initAddGoodsDialog. The back button cancels it, and it is dismissed only after
     * the activity accepts the goods.
     */
    private AlertDialog alertAddGoodsDialog;
    private AlertDialog.Builder addGoodsBuilder;
    private TextView tvMaxNum;
    private TextView tvMiNum;
    private InputEditText maxRemark;
    private InputEditText minRemark;
    private InputEditText giveRemark;
    /**
     * Parsed as a Long in getSpecificationGoods. A null or non-numeric value makes that lookup
     * return null, so no specification dialog is set up.
     */
    private String goodsId;
    private String warehouseId;
    private Context context;
    private Goods goods;
    private SaleBillDetailDao mSaleBillDetailDao;
    private String pakUnitName;
    private String baseUnitName;
    private String midUnitName;
    private EditText etMinPrice;
    private EditText etMaxPrice;
    private EditText etMidPrice;
    private EditText etMaxNum;
    private EditText etMinNum;
    private EditText etMidNum;
    private EditText etGivedNum;
    /**
     * Default remark choices. initAddGoodsDialog replaces them with the list from
     * BillService.getGoodRemark(). Onclicklinstener compares the picked label against "其它" to
     * switch to free-text entry.
     */
    private String[] items = {"特价", "打折", "陈列", "其它"};
    private TextView tvMaxRemark;
    private TextView tvMinRemark;
    private TextView tvGiveRemark;
    /**
     * Snapshots of the three unit prices, taken once by setPriceByCompute right after getPrice
     * fills the fields. Each stays null if its field was empty at that moment.
     */
    private Double maxPriceByGetPrice;
    private Double midPriceByGetPrice;
    private Double minPriceByGetPrice;
    private TextView tvGivedNum;
    private TextView tvMidunit;
    private TextView tvMidgivedunit;
    private TextView tvStockNum;
    private TextView tvStockNumText;
    private String stockName;
    private TextView tvMidRemark;
    private TextView tvGivedNum2;
    private EditText etGivedNum2;
    private InputEditText giveRemark2;
    private TextView tvGiveRemark2;
    private LinearLayout llMidunit;
    private EditText etMidgivedNum;
    private InputEditText etMidgivedRemark;
    private InputEditText etMidRemark;
    private TextView tvMidgivedRemark;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private View view6;

    private EditText etBaseSubAmount;
    private EditText etMidSubAmount;
    private EditText etPkgSubAmount;

    private View dialogAddGoodsView;
    private LinearLayout llMidunitGived;
    private ScrollView svContent;
    ImageView ivProductDate;
    private int billType;
    EditText etProductDate;
    LinearLayout llProductDate;
    /**
     * Set only by updateProductDateQuantity. It holds the batch quantity reported for the chosen
     * product date.
     */
    Double productDateQuantity;
    LinearLayout llProductdateStock;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    /**
     * Held for callers through the getter and setter. Nothing in this class reads it.
     */
    private List<SaleBillDetail> saleBillDetailList;
    private View view5;
    private TextView tvUnifactorLable;

    /**
     * Stored from the constructor argument for use alongside the consumer when prices are handled
     * elsewhere.
     */
    private GoodsPricePlanDao goodsPricePlanDao;
    private Handler mHandler;

    /**
     * Shared click handler for the six remark labels. It shows a picker built from items. Choosing
     * "其它" hides the label and shows the matching editable remark field, cleared and focused, so
     * free text can be typed. Any other choice is copied both onto the label and into the hidden
     * remark field, so the remark getters return the chosen text either way. The view id decides
     * which pair of label and field is updated.
     */
    private class Onclicklinstener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            new AlertDialog.Builder(context).setTitle(R.string.text_select)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String lable = items[which];
                            if ("其它".equals(lable)) {
                                // The tapped label is hidden only on the free-text path. After
                                // that the edit field replaces it visually, and nothing in this
                                // class shows the label again.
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
                                ((TextView) v).setText(lable);
                                // The same label text goes into the remark field even though that
                                // field stays hidden, because callers read remarks from the fields
                                // and not from the labels.
                                switch (v.getId()) {
                                    case R.id.tv_max_remark:
                                        maxRemark.setText(lable);
                                        break;
                                    case R.id.tv_min_remark:
                                        minRemark.setText(lable);
                                        break;
                                    case R.id.tv_mid_remark:
                                        etMidRemark.setText(lable);
                                        break;
                                    case R.id.tv_give_remark:
                                        giveRemark.setText(lable);
                                        break;
                                    case R.id.tv_give_remark2:
                                        giveRemark2.setText(lable);
                                        break;
                                    case R.id.tv_midgived_remark:
                                        etMidgivedRemark.setText(lable);
                                        break;
                                }
                            }
                        }
                    }).setNegativeButton(R.string.text_cancel, null).show();
        }
    }

    /**
     * One instance serves all six remark labels; the id switch inside it tells them apart.
     */
    private Onclicklinstener onclicklinstener = new Onclicklinstener();
    private List<String> dataList;
    private ArrayAdapter<String> arrAdapter;
    /**
     * Filled by initSpecif. It stays null when goodsId is not numeric or when no specification
     * data exists, and the gived-specification helpers check for null before touching the selector
     * labels.
     */
    private SaleBillService.SpecificationGoods specifGoods; // 多规格信息
    private TextView tvSelectSpec;
    private TextView tvSelectGivedSpec;

    /**
     * 赠送标记：为0时可选多规格赠送，为1时不可
     */
    private int isBack = 0;

    boolean isSpinnerFirst = true;
    /**
     * Customer chosen on the bill. It is passed in by the constructor and exposed through
     * getConsumer/setConsumer.
     */
    private Consumer consumer;
    /**
     * Pre-order stock record supplied by the caller through setPreOrderStock and read back through
     * getPreOrderStock.
     */
    private PreOrderStock preOrderStock;
    private TextView tvStockTip;
    private TextView tvPreOrderStockNumText;


    /**
     * Only stores references. No view exists until initAddGoodsDialog runs, so the view getters
     * return null before that call.
     */
    public AddGoodsDialogForPreOrder(Context context, Goods goods, Map<String, Double> goodsMap, SaleBillDetailDao saleBillDetailDao, Consumer selectedConsumer,
                                     GoodsPricePlanDao goodsPricePlanDao) {
        this.context = context;
        this.goods = goods;
        this.goodsMap = goodsMap;
        this.mSaleBillDetailDao = saleBillDetailDao;
        this.consumer = selectedConsumer;
        this.goodsPricePlanDao = goodsPricePlanDao;
    }

    public String getStockName() {
        return stockName;
    }

    /**
     * The name is applied to the stock label only inside initAddGoodsDialog, so it must be set
     * before that call to show up.
     */
    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /**
     * Order matters here. Views are looked up first, then rows of missing units are hidden, and
     * then quantity and price watchers are attached. After that the remark list is loaded, the
     * dialog is created and the header is set up. Prices are filled from goods and written back
     * into goods. The cross-unit price watcher is attached last, so the initial price fill does
     * not set off a recalculation between units. Returns the dialog without showing it.
     */
    public AlertDialog initAddGoodsDialog(String pakUnitName, String baseUnitName, String midUnitName, int billType, Handler mHandler) {
        this.billType = billType;
        this.mHandler = mHandler;
        this.pakUnitName = pakUnitName;
        this.baseUnitName = baseUnitName;
        this.midUnitName = midUnitName;
        addGoodsBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        dialogAddGoodsView = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_add_goods, null);

        view1 = dialogAddGoodsView.findViewById(R.id.ll_v1);
        view2 = dialogAddGoodsView.findViewById(R.id.ll_v2);
        view3 = dialogAddGoodsView.findViewById(R.id.ll_baseunit_gived);
        view5 = dialogAddGoodsView.findViewById(R.id.ll_pkgunit_gived);
        view4 = dialogAddGoodsView.findViewById(R.id.ll_v4);
        view6 = dialogAddGoodsView.findViewById(R.id.ll_v6);

        llMidunit = dialogAddGoodsView.findViewById(R.id.ll_midunit);
        llMidunitGived = dialogAddGoodsView.findViewById(R.id.ll_midunit_gived);
        svContent = dialogAddGoodsView.findViewById(R.id.sv_content);

        tvMaxNum = dialogAddGoodsView.findViewById(R.id.tv_max_num);
        tvMiNum = dialogAddGoodsView.findViewById(R.id.tv_min_num);
        tvGivedNum = dialogAddGoodsView.findViewById(R.id.tv_gived_num);
        tvGivedNum2 = dialogAddGoodsView.findViewById(R.id.tv_gived_num2);
        tvMidunit = dialogAddGoodsView.findViewById(R.id.tv_mid_unit);
        tvMidgivedunit = dialogAddGoodsView.findViewById(R.id.tv_midgived_unit);

        tvUnifactorLable = dialogAddGoodsView.findViewById(R.id.tv_unifactorLable);

        maxRemark = dialogAddGoodsView.findViewById(R.id.et_max_remark);
        // Remarks are limited to 15 characters on a single line. setFilters replaces any filters
        // the view already had, and the same rule is repeated for all six remark fields.
        maxRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        maxRemark.setSingleLine();

        minRemark = dialogAddGoodsView.findViewById(R.id.et_min_remark);
        minRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        minRemark.setSingleLine();

        etMidRemark = dialogAddGoodsView.findViewById(R.id.et_mid_remark);
        etMidRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etMidRemark.setSingleLine();

        giveRemark = dialogAddGoodsView.findViewById(R.id.et_give_remark);
        giveRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        giveRemark.setSingleLine();

        giveRemark2 = dialogAddGoodsView.findViewById(R.id.et_give_remark2);
        giveRemark2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        giveRemark2.setSingleLine();

        etMidgivedRemark = dialogAddGoodsView.findViewById(R.id.et_midgived_remark);
        etMidgivedRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etMidgivedRemark.setSingleLine();


        tvMaxRemark = dialogAddGoodsView.findViewById(R.id.tv_max_remark);
        tvMinRemark = dialogAddGoodsView.findViewById(R.id.tv_min_remark);
        tvMidRemark = dialogAddGoodsView.findViewById(R.id.tv_mid_remark);
        tvGiveRemark = dialogAddGoodsView.findViewById(R.id.tv_give_remark);
        tvGiveRemark2 = dialogAddGoodsView.findViewById(R.id.tv_give_remark2);
        tvMidgivedRemark = dialogAddGoodsView.findViewById(R.id.tv_midgived_remark);

        etMaxNum = dialogAddGoodsView.findViewById(R.id.et_max_num);
        etMinNum = dialogAddGoodsView.findViewById(R.id.et_min_num);
        etGivedNum = dialogAddGoodsView.findViewById(R.id.et_gived_num);
        etGivedNum2 = dialogAddGoodsView.findViewById(R.id.et_gived_num2);
        etMidNum = dialogAddGoodsView.findViewById(R.id.et_mid_num);
        etMidgivedNum = dialogAddGoodsView.findViewById(R.id.et_midgived_num);

        etMaxPrice = dialogAddGoodsView.findViewById(R.id.et_max_price);
        etMinPrice = dialogAddGoodsView.findViewById(R.id.et_min_price);

        etMidPrice = dialogAddGoodsView.findViewById(R.id.et_mid_price);
        etPkgSubAmount = dialogAddGoodsView.findViewById(R.id.et_pkg_subAmount);
        etBaseSubAmount = dialogAddGoodsView.findViewById(R.id.et_base_subAmount);
        etMidSubAmount = dialogAddGoodsView.findViewById(R.id.et_mid_subAmount);

        tvStockTip = dialogAddGoodsView.findViewById(R.id.tv_stock_tip);
        tvStockNum = dialogAddGoodsView.findViewById(R.id.tv_stock_num);
        tvStockNumText = dialogAddGoodsView.findViewById(R.id.tv_stock_num_text);

        llProductDate = dialogAddGoodsView.findViewById(R.id.ll_productdate);
        etProductDate = dialogAddGoodsView.findViewById(R.id.et_productdate);
        ivProductDate = dialogAddGoodsView.findViewById(R.id.iv_productdate);

        llProductdateStock = dialogAddGoodsView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_text);

        tvPreOrderStockNumText = dialogAddGoodsView.findViewById(R.id.tv_preorderstock_num);


        // Gifted-quantity fields get the same input range rules as the sold quantities further
        // down.
        ViewUtils.setQuantityRange(etGivedNum);
        ViewUtils.setQuantityRange(etGivedNum2);
        ViewUtils.setQuantityRange(etMidgivedNum);

        // Each missing unit name hides both its sale row and its gift row. For example, goods with
        // only a base unit hide the package rows and the middle rows, and only the base rows stay
        // visible.
        if (StringUtils.isEmpty(pakUnitName)) {
            view1.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        } else {
            tvMaxNum.setText(pakUnitName);
            tvGivedNum2.setText(pakUnitName);
        }
        if (StringUtils.isEmpty(baseUnitName)) {
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        } else {
            tvMiNum.setText(baseUnitName);
            tvGivedNum.setText(baseUnitName);
        }
        if (StringUtils.isEmpty(midUnitName)) {
            llMidunit.setVisibility(View.GONE);
            llMidunitGived.setVisibility(View.GONE);
        } else {
            llMidunit.setVisibility(View.VISIBLE);
            llMidunitGived.setVisibility(View.VISIBLE);
            tvMidunit.setText(midUnitName);
            tvMidgivedunit.setText(midUnitName);
        }

        // Only NORMAL bills track stock. minNumSum takes the quantity already on the bill, counted
        // in base units, and falls back to 0 if the lookup throws. The stock watcher is attached
        // only in this branch, so on other bill types the shortage tip never changes.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            try {
                minNumSum = SaleBillService.getInstance().getTotalQuantityByBaseUnit(goods.getId());
            } catch (Exception e) {
                Log.e(TAG, "error = " + e.getMessage());
                minNumSum = 0;
            }
            etMaxNum.addTextChangedListener(mNumTextWatcher);
            etMinNum.addTextChangedListener(mNumTextWatcher);
            etMidNum.addTextChangedListener(mNumTextWatcher);
            etGivedNum.addTextChangedListener(mNumTextWatcher);
            etGivedNum2.addTextChangedListener(mNumTextWatcher);
            etMidgivedNum.addTextChangedListener(mNumTextWatcher);
        }

        // One watcher instance per unit is attached to all three of its fields, so editing the
        // price, the quantity or the subtotal lets it reconcile the other two.
        PriceCountWatcher priceWatcher = new PriceCountWatcher(etMaxPrice, etMaxNum, etPkgSubAmount);
        etMaxPrice.addTextChangedListener(priceWatcher);
        etMaxNum.addTextChangedListener(priceWatcher);
        etPkgSubAmount.addTextChangedListener(priceWatcher);
        ViewUtils.setQuantityRange(etMaxNum);

        PriceCountWatcher priceWatcherMid = new PriceCountWatcher(etMidPrice, etMidNum, etMidSubAmount);
        etMidPrice.addTextChangedListener(priceWatcherMid);
        etMidNum.addTextChangedListener(priceWatcherMid);
        etMidSubAmount.addTextChangedListener(priceWatcherMid);
        ViewUtils.setQuantityRange(etMidNum);

        PriceCountWatcher priceWatcherMin = new PriceCountWatcher(etMinPrice, etMinNum, etBaseSubAmount);
        etMinPrice.addTextChangedListener(priceWatcherMin);
        etMinNum.addTextChangedListener(priceWatcherMin);
        etBaseSubAmount.addTextChangedListener(priceWatcherMin);
        ViewUtils.setQuantityRange(etMinNum);


        // Select-all on focus lets a tap followed by typing replace the prefilled value instead of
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

        // Replaces the default remark choices before any label can be tapped. The labels only get
        // their listener later, in initView.
        items = BillService.getInstance().getGoodRemark();

        addGoodsBuilder.setView(dialogAddGoodsView);
        alertAddGoodsDialog = addGoodsBuilder.create();

        // initView needs goods and the inflated view. It also picks the initial focus, which
        // relies on the visibility set for missing units above.
        initView();
        setScrollOnTouch();

        // Filling the price fields here already fires the PriceCountWatchers attached above, but
        // not priceComputeWatcher, which is added only at the end.
        getPrice();

        if (StringUtils.isNotEmpty(stockName)) {
            tvStockNumText.setText(stockName);
        }

        // Copies the field text back into goods, so goods holds whatever the fields show after
        // formatting. Values that are empty or not numeric leave the matching goods price
        // unchanged, and a parse failure is only logged.
        try {
            if (StringUtils.isNotEmpty(etMinPrice.getText()) && Utils.isNumber(etMinPrice.getText().toString())) {
                goods.setBaseWholesale(Double.valueOf(etMinPrice.getText().toString()));
            }
            if (StringUtils.isNotEmpty(etMaxPrice.getText()) && Utils.isNumber(etMaxPrice.getText().toString())) {
                goods.setPkgWholesale(Double.valueOf(etMaxPrice.getText().toString()));
            }
            if (StringUtils.isNotEmpty(etMidPrice.getText()) && Utils.isNumber(etMidPrice.getText().toString())) {
                goods.setMidWholesale(Double.valueOf(etMidPrice.getText().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error = " + e.getMessage());
        }

        addListener();
        return alertAddGoodsDialog;
    }

    /**
     * Attaches the cross-unit price watcher to all three price fields. It does the same as
     * addComputeListener and runs once at the end of setup.
     */
    private void addListener() {
        etMinPrice.addTextChangedListener(priceComputeWatcher);
        etMidPrice.addTextChangedListener(priceComputeWatcher);
        etMaxPrice.addTextChangedListener(priceComputeWatcher);
    }

    // 回填价格前先移除监听，避免递归触发计算
    private void computePriceInUnifactor(final Editable editable) {
        // Reads all three current prices and both unit factors through CommonService helpers. It
        // then works out which price field changed and asks CommonService for the matching prices
        // of the other units.
        Double priceMin = CommonService.getPrice(etMinPrice.getText().toString());
        Double priceMiddle = CommonService.getPrice(etMidPrice.getText().toString());
        Double pricePackage = CommonService.getPrice(etMaxPrice.getText().toString());
        Double midUnifactor = CommonService.getUnifactor(goods.getMidUnitFactor());
        Double maxUnifactor = CommonService.getUnifactor(goods.getUnitFactor());
        Map<CommonService.ValueInputType, Double> prices = null;
        CommonService.ValueInputType valueInputType = null;
        // The Editable passed to afterTextChanged is the changed field's own text object, so
        // identity comparison finds the source field. If none matches, prices stays null and
        // nothing is written.
        if (editable == etMinPrice.getText()) {
            valueInputType = CommonService.ValueInputType.BASE_PRICE;
            prices = CommonService.computePriceInUnifactor(valueInputType, priceMin, priceMiddle, pricePackage, midUnifactor, maxUnifactor);
        } else if (editable == etMidPrice.getText()) {
            valueInputType = CommonService.ValueInputType.MID_PRICE;
            prices = CommonService.computePriceInUnifactor(valueInputType, priceMin, priceMiddle, pricePackage, midUnifactor, maxUnifactor);
        } else if (editable == etMaxPrice.getText()) {
            valueInputType = CommonService.ValueInputType.PAKAGE_PRICE;
            prices = CommonService.computePriceInUnifactor(valueInputType, priceMin, priceMiddle, pricePackage, midUnifactor, maxUnifactor);
        }
        // The watcher is detached while the computed prices are written. Otherwise each setText
        // would call this method again and the prices would keep recalculating one another.
        if (null != prices && !prices.isEmpty()) {
            removeComputeListener();
            setPrice(valueInputType, prices);
            addComputeListener();
        }
    }

    /**
     * Skips the field the user is typing in, so its text and cursor stay as typed. The map is raw,
     * so each value is cast to Double, and a missing key gives null to CommonService.setPrice.
     */
    private void setPrice(CommonService.ValueInputType type, Map prices) {
        if (type != CommonService.ValueInputType.BASE_PRICE) {
            CommonService.setPrice(etMinPrice, (Double) prices.get(CommonService.ValueInputType.BASE_PRICE));
        }

        if (type != CommonService.ValueInputType.MID_PRICE) {
            CommonService.setPrice(etMidPrice, (Double) prices.get(CommonService.ValueInputType.MID_PRICE));
        }

        if (type != CommonService.ValueInputType.PAKAGE_PRICE) {
            CommonService.setPrice(etMaxPrice, (Double) prices.get(CommonService.ValueInputType.PAKAGE_PRICE));
        }
    }

    private void removeComputeListener() {
        etMinPrice.removeTextChangedListener(priceComputeWatcher);
        etMidPrice.removeTextChangedListener(priceComputeWatcher);
        etMaxPrice.removeTextChangedListener(priceComputeWatcher);
    }

    private void addComputeListener() {
        etMinPrice.addTextChangedListener(priceComputeWatcher);
        etMidPrice.addTextChangedListener(priceComputeWatcher);
        etMaxPrice.addTextChangedListener(priceComputeWatcher);
    }

    /**
     * Acts only after the text has changed, and checks isPrePriceRateConfig on every edit. Turning
     * the setting off therefore stops the cross-unit recalculation at once, without detaching
     * anything.
     */
    private TextWatcher priceComputeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (CommonService.isPrePriceRateConfig()) {
                computePriceInUnifactor(editable);
            }
        }
    };

    /**
     * Returns early when there is no specification data. In that case the two selector labels are
     * never looked up and stay null, which is why the gived-specification helpers test specifGoods
     * first. With sub-goods, both selectors are shown and the sale-quantity dialog is bound to the
     * first one.
     */
    private void initSpecif() {
        specifGoods = getSpecificationGoods();
        if (null == specifGoods) {
            return;
        }
        tvSelectSpec = dialogAddGoodsView.findViewById(R.id.tv_selectSpec);
        tvSelectGivedSpec = dialogAddGoodsView.findViewById(R.id.tv_selectGivedSpec);
        // 如果有子商品，需要展示选择多规格的界面
        if (specifGoods.isHasSub()) {
            tvSelectSpec.setVisibility(View.VISIBLE);
            tvSelectGivedSpec.setVisibility(View.VISIBLE);
            createSpecifDialog(specifGoods.getGoods());
        }
    }

    /**
     * Any parse failure, including a null goodsId, returns null instead of throwing, so a missing
     * id simply means no specification support.
     */
    private SaleBillService.SpecificationGoods getSpecificationGoods() {
        Long pGoodsId;
        try {
            pGoodsId = Long.valueOf(goodsId);
        } catch (Exception e) {
            return null;
        }
        return SaleBillService.getInstance().getSpecificationGoods(pGoodsId);
    }

    /**
     * Does nothing unless the dialog view and goods both exist. It sets the unit-factor label, the
     * initial focus, the title chosen by bill type and the click handlers, and it binds the remark
     * labels.
     */
    private void initView() {
        if (null == dialogAddGoodsView || null == goods) {
            return;
        }
        TextView title = dialogAddGoodsView.findViewById(R.id.navbar_title_text);
        TextView tvGoodTitle = dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
        TextView rightSubmit = dialogAddGoodsView.findViewById(R.id.navbar_right_btn);
        TextView rightMore = dialogAddGoodsView.findViewById(R.id.navbar_right_more);
        TextView leftBack = dialogAddGoodsView.findViewById(R.id.navbar_back_btn);
        Button submit = dialogAddGoodsView.findViewById(R.id.b_submit);

        String unifactorLable = SaleBillService.getInstance().getUnifactorLable(goods);
        tvUnifactorLable.setText(unifactorLable);

        // Focus goes to the package quantity if its field is visible, otherwise to the base
        // quantity. With neither visible, no field is focused.
        if (etMaxNum.getVisibility() == View.VISIBLE) {
            etMaxNum.requestFocus();
        } else if (etMinNum.getVisibility() == View.VISIBLE) {
            etMinNum.requestFocus();
        }
        tvGoodTitle.setText(goods.getName());
        // Only NORMAL bills show the reject button, and it is hidden again below when the company
        // setting does not allow rejects during a sale.
        if (billType == Constants.BillType.NORMAL.getValue()) { // 正常单
            title.setText(R.string.lable_addsalebill_title);
            rightMore.setText(R.string.lable_reject_btn);
            rightMore.setVisibility(View.VISIBLE);
        } else if (billType == Constants.BillType.REJECTED.getValue()) { //退货单
            title.setText(R.string.lable_addrejectbill_title);
        } else if (billType == Constants.BillType.PRE_ORDER.getValue()) {
            title.setText(R.string.lable_add_preorderbill_title);
        }

        rightSubmit.setVisibility(View.VISIBLE);

        leftBack.setVisibility(View.VISIBLE);

        // Back and bottom submit share one listener that tells them apart by view id.
        leftBack.setOnClickListener(OperaOnClickListener);
        submit.setOnClickListener(OperaOnClickListener);

        if (!SaleBillService.getInstance().isAllowRejectInSale()) {
            rightMore.setVisibility(View.GONE);
            rightMore.setOnClickListener(null);
        }

        addRemarkListner();
    }

    /**
     * Acts only when the context's class is exactly PreOrderBillActivity; a subclass fails the
     * equals check, so its clicks do nothing. Back cancels the dialog. Submit first checks the
     * prices, then lets the activity decide whether the goods is added.
     */
    private View.OnClickListener OperaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != alertAddGoodsDialog && context.getClass().equals(PreOrderBillActivity.class) && null != dialogAddGoodsView) {
                switch (v.getId()) {
                    case R.id.navbar_back_btn:
                        alertAddGoodsDialog.cancel();
                        break;
                    case R.id.b_submit:

                        // 大包价格超出限制
                        if (StringUtils.isNotEmpty(etMaxPrice.getText().toString()) && !Utils.isValidPrice(etMaxPrice.getText().toString())) {
                            Toast.makeText(context, "大包价格超出限制，请修改", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (StringUtils.isNotEmpty(etMidPrice.getText().toString()) && !Utils.isValidPrice(etMidPrice.getText().toString())) {
                            Toast.makeText(context, "中包价格超出限制，请修改", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (StringUtils.isNotEmpty(etMinPrice.getText().toString()) && !Utils.isValidPrice(etMinPrice.getText().toString())) {
                            Toast.makeText(context, "小包价格超出限制，请修改", Toast.LENGTH_SHORT).show();
                            return;
                        }


                        // The cast cannot fail because of the class check above. The dialog closes
                        // only when doAddGood returns true, so a rejected entry keeps everything
                        // the user typed.
                        PreOrderBillActivity orderOtherActBaseActivity = (PreOrderBillActivity) AddGoodsDialogForPreOrder.this.context;
                        if (orderOtherActBaseActivity.doAddGood(AddGoodsDialogForPreOrder.this, goods)) {
                            alertAddGoodsDialog.dismiss();
                        }
                }

            }
        }
    };


    @SuppressLint("ClickableViewAccessibility")
    private void setScrollOnTouch() {

        // Any touch on the scroll area closes the soft keyboard. Returning false leaves the touch
        // unconsumed, so scrolling still works.
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                KeyBoardUtils.closeKeybord(svContent, context);
                return false;
            }
        });
    }

    public ImageView getIvProductDate() {
        return ivProductDate;
    }

    public EditText getEtProductDate() {
        return etProductDate;
    }


    /**
     * Fills the package price, then base, then middle, from goods. Only after all three are filled
     * does it take the price snapshots, so each snapshot matches the text the field shows at
     * setup.
     */
    private void getPrice() {
        getPkgWholesalePrice();
        getBaseWholesalePrice();
        getMidWholesalePrice();

        setPriceByCompute();
    }

    /**
     * Skipped entirely when promotions are on. Otherwise it returns false if any unit that has a
     * quantity also has a subtotal that parses to zero.
     */
    private boolean validateExGivedOnAdd() {

        // 开启促销时不校验
        if (AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
            return true;
        }

        // A unit counts only when it exists and both its quantity and its subtotal are filled.
        // Otherwise it gets -1, which is not zero and so cannot fail the check. For example,
        // package quantity 2 with subtotal "0" gives 0 and a false result, while an empty package
        // quantity gives -1 and is ignored.
        double pkgSubAmount = StringUtils.isNotEmpty(pakUnitName) && StringUtils.isNotEmpty(etMaxNum.getText().toString()) && StringUtils.isNotEmpty(etPkgSubAmount.getText().toString()) ? Utils
                .parseDouble(etPkgSubAmount.getText().toString()) : -1;
        double midSubAmount = StringUtils.isNotEmpty(midUnitName) && StringUtils.isNotEmpty(etMidNum.getText().toString()) && StringUtils.isNotEmpty(etMidSubAmount.getText().toString()) ? Utils
                .parseDouble(etMidSubAmount.getText().toString()) : -1;
        double baseSubAmount = StringUtils.isNotEmpty(baseUnitName) && StringUtils.isNotEmpty(etMinNum.getText().toString()) && StringUtils.isNotEmpty(etBaseSubAmount.getText().toString()) ? Utils
                .parseDouble(etBaseSubAmount.getText().toString()) : -1;

        // 任一已填数量的单位小计金额为0时返回false
        if (Utils.isZero(pkgSubAmount) || Utils.isZero(midSubAmount) || Utils.isZero(baseSubAmount)) {
            return false;
        }
        return true;
    }

    /**
     * An empty field leaves its snapshot at its previous value, which is null on first use, rather
     * than resetting it.
     */
    private void setPriceByCompute() {
        if (!StringUtils.isEmpty(etMinPrice.getText().toString())) {
            minPriceByGetPrice = Utils.parseDouble(etMinPrice.getText().toString());
        }
        if (!StringUtils.isEmpty(etMidPrice.getText().toString())) {
            midPriceByGetPrice = Utils.parseDouble(etMidPrice.getText().toString());
        }
        if (!StringUtils.isEmpty(etMaxPrice.getText().toString())) {
            maxPriceByGetPrice = Utils.parseDouble(etMaxPrice.getText().toString());
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Double getMidPriceByGetPrice() {
        return midPriceByGetPrice;
    }

    public void setMidPriceByGetPrice(Double midPriceByGetPrice) {
        this.midPriceByGetPrice = midPriceByGetPrice;
    }

    public Double getMinPriceByGetPrice() {
        return minPriceByGetPrice;
    }

    public void setMinPriceByGetPrice(Double minPriceByGetPrice) {
        this.minPriceByGetPrice = minPriceByGetPrice;
    }

    public Double getMaxPriceByGetPrice() {
        return maxPriceByGetPrice;
    }

    // 增加多规格赠送点击监听
    private void addSpecifGivedListner() {
        // Gived specification selection is allowed only while isBack is 0. Each call builds a
        // fresh dialog and rebinds the selector label's click, and the cached entries still refill
        // it because they are matched by position tag.
        if (getIsBack() == 0) {
            if (null != specifGoods && specifGoods.isHasSub()) {
                tvSelectGivedSpec.setVisibility(View.VISIBLE);
                createGivedSpecifDialog(specifGoods.getGoods());
            }
        }
    }

    private void removeSpecifGivedListner() {
        // Hides the gived selector and unbinds it, but only when isBack is 1 and sub-goods exist.
        if (getIsBack() == 1) {
            if (null != specifGoods && specifGoods.isHasSub()) {
                tvSelectGivedSpec.setVisibility(View.GONE);
                tvSelectGivedSpec.setOnClickListener(null);
            }
        }
    }

    /**
     * Hides all three gift rows and clears their text. Where the stock watcher is attached,
     * clearing also recomputes the stock check with zero gifts.
     */
    private void hideGived() {
        view3.setVisibility(View.GONE);
        view5.setVisibility(View.GONE);
        llMidunitGived.setVisibility(View.GONE);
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

    /**
     * Unbinds all six remark labels, so tapping them no longer opens the picker.
     */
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
     * A missing goods or a null base price leaves the field untouched. The middle and package
     * variants below follow the same rule.
     */
    private void getBaseWholesalePrice() {
        if (null == goods) {
            return;
        }
        Double baseWholesale = goods.getBaseWholesale();
        if (null != baseWholesale) {
            etMinPrice.setText(Utils.formatMoneyByCutZero_4Decimal(baseWholesale));
        }
    }

    private void getPkgWholesalePrice() {
        if (null == goods) {
            return;
        }
        Double pkgWholesale = goods.getPkgWholesale();
        if (null != pkgWholesale) {
            etMaxPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgWholesale));
        }
    }

    private void getMidWholesalePrice() {
        if (null == goods) {
            return;
        }
        Double midWholesale = goods.getMidWholesale();
        if (null != midWholesale) {
            etMidPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midWholesale));
        }
    }

    public void setEditTextReadOnly(TextView numView, boolean isRead) {
        ViewUtils.setEditTextReadOnly(numView, isRead);
    }

    /**
     * Stores the batch quantity and writes the label as the stock name followed by "批次:". A null
     * stockName turns into the text "null" through string concatenation. The date itself goes into
     * the number label.
     */
    public void updateProductDateQuantity(Double quantity, String productDate, String stockName) {
        productDateQuantity = quantity;
        tvProductdateStockText.setText(stockName + "批次:");
        tvProductdateStockNum.setText(productDate);
    }

    /**
     * Quantity already on the bill for this goods, counted in base units. It is filled only for
     * NORMAL bills and is 0 otherwise or when the lookup fails.
     */
    private double minNumSum = 0;

    /**
     * Stock-shortage watcher for all six quantity fields. It keeps the last parsed value of each
     * field in its own fields, so an edit updates only the changed value and still uses the other
     * five. It then converts everything to base units, checks the total against the stock, and
     * either colors the fields and shows the shortage tip or restores the normal look.
     */
    private TextWatcher mNumTextWatcher = new TextWatcher() {
        double maxNum = 0;
        double minNum = 0;
        double midNum = 0;
        double maxGivedNum = 0;
        double minGivedNum = 0;
        double midGiveNum = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The views exist only after initAddGoodsDialog runs and can be replaced with null
            // through the setters. In that case the watcher quietly does nothing.
            if (null == etMaxNum || null == etMinNum || null == etGivedNum2
                    || null == etGivedNum || null == etMidNum || null == etMidgivedNum
                    || null == tvStockTip) {
                return;
            }

            // The changed field is found by comparing Editable identity. The matched field's text
            // is parsed, and empty or unparsable text such as "." becomes 0.
            if (null != etMaxNum.getEditableText() && editable == etMaxNum.getEditableText()) {
                String maxNum1 = etMaxNum.getText().toString();
                if (StringUtils.isNotEmpty(maxNum1)) {
                    try {
                        maxNum = new Double(maxNum1).doubleValue();
                    } catch (Exception e) {
                        maxNum = 0;
                    }
                } else {
                    maxNum = 0;
                }
            } else if (null != etMinNum.getEditableText() && editable == etMinNum.getEditableText()) {
                String minNum1 = etMinNum.getText().toString();
                if (StringUtils.isNotEmpty(minNum1)) {
                    try {
                        minNum = new Double(minNum1).doubleValue();
                    } catch (Exception e) {
                        minNum = 0;
                    }
                } else {
                    minNum = 0;
                }
            } else if (null != etGivedNum2.getEditableText() && editable == etGivedNum2.getEditableText()) {
                String minNum1 = etGivedNum2.getText().toString();
                if (StringUtils.isNotEmpty(minNum1)) {
                    try {
                        maxGivedNum = new Double(minNum1).doubleValue();
                    } catch (Exception e) {
                        maxGivedNum = 0;
                    }
                } else {
                    maxGivedNum = 0;
                }
            } else if (null != etGivedNum.getEditableText() && editable == etGivedNum.getEditableText()) {
                String minNum1 = etGivedNum.getText().toString();
                if (StringUtils.isNotEmpty(minNum1)) {
                    try {
                        minGivedNum = new Double(minNum1).doubleValue();
                    } catch (Exception e) {
                        minGivedNum = 0;
                    }
                } else {
                    minGivedNum = 0;
                }
            } else if (null != etMidNum.getEditableText() && editable == etMidNum.getEditableText()) {
                String midNum1 = etMidNum.getText().toString();
                if (StringUtils.isNotEmpty(midNum1)) {
                    try {
                        midNum = new Double(midNum1).doubleValue();
                    } catch (Exception e) {
                        midNum = 0;
                    }
                } else {
                    midNum = 0;
                }
            } else if (null != etMidgivedNum.getEditableText() && editable == etMidgivedNum.getEditableText()) {
                String midNum1 = etMidgivedNum.getText().toString();
                if (StringUtils.isNotEmpty(midNum1)) {
                    try {
                        midGiveNum = new Double(midNum1).doubleValue();
                    } catch (Exception e) {
                        midGiveNum = 0;
                    }
                } else {
                    midGiveNum = 0;
                }
            }

            Double unifactor1 = goods.getUnitFactor();
            Double midUnifactor = goods.getMidUnitFactor();
            double allminNum = 0;
            // A null package factor, or one below 1, counts as 1. The middle quantities are added
            // only when their factor is above 1, so with a factor of 1 or none they add nothing.
            if (null == unifactor1 || unifactor1.doubleValue() < 1) {
                unifactor1 = 1.0;
            }
            // Example: package factor 12, middle factor 6, package 2, base 3, middle 1 and no
            // gifts. The package part is 2 × 12 = 24, base adds 3, and middle adds 1 × 6 = 6, for
            // a total of 33 base units.
            allminNum = maxNum * unifactor1.doubleValue() + maxGivedNum * unifactor1.doubleValue() + minNum + minGivedNum;

            if (null != midUnifactor && midUnifactor.doubleValue() > 1) {
                allminNum = allminNum + (midNum * midUnifactor.doubleValue()) + (midGiveNum * midUnifactor.doubleValue());
            }

            // The base total is signed by goodState's value and then added to minNumSum and
            // stockNum. While stockNum is still Double.MAX_VALUE, the sum stays far above zero for
            // ordinary quantities, so the tip stays hidden.
            if (allminNum * goodState.getValue() + minNumSum + stockNum >= 0) {
                etMaxNum.setTextColor(Color.parseColor("#353535"));
                etMinNum.setTextColor(Color.parseColor("#353535"));
                etMidNum.setTextColor(Color.parseColor("#353535"));
                etGivedNum.setTextColor(Color.parseColor("#353535"));
                etGivedNum2.setTextColor(Color.parseColor("#353535"));
                etMidgivedNum.setTextColor(Color.parseColor("#353535"));
                tvStockTip.setText("");
                tvStockTip.setVisibility(View.GONE);
            } else {
                etMaxNum.setTextColor(Color.parseColor("#e88a1a"));
                etMinNum.setTextColor(Color.parseColor("#e88a1a"));
                etMidNum.setTextColor(Color.parseColor("#e88a1a"));
                etGivedNum.setTextColor(Color.parseColor("#e88a1a"));
                etGivedNum2.setTextColor(Color.parseColor("#e88a1a"));
                etMidgivedNum.setTextColor(Color.parseColor("#e88a1a"));

                tvStockTip.setText(" " + context.getString(R.string.msg_stock_not_enough));
                tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
                tvStockTip.setVisibility(View.VISIBLE);
            }
        }
    };

    // 生产日期输入满8位后校验，不合法则清空
    private TextWatcher productDateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The field's own text is read, and nothing happens until it has at least 8
            // characters. Clearing an invalid date runs this watcher again with empty text, which
            // returns at once, so the clear does not loop.
            String productDate = etProductDate.getText().toString();
            if (productDate.length() < 8) {
                return;
            }
            if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                etProductDate.setText("");
                Toast.makeText(context, R.string.msg_inputproductdate_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 创建多规格设置对话框
     */
    private AlertDialog createSpecifDialog(List<Goods> goods) {
        // Sale-quantity variant; the dialog is bound to the plain specification selector.
        return createSpecifDialog(goods, false);
    }

    private AlertDialog createGivedSpecifDialog(List<Goods> goods) {
        // Gift variant; the dialog is bound to the gived specification selector, and its rows show
        // the gift hint.
        AlertDialog alertSpecifDialog = createSpecifDialog(goods, true);
        return alertSpecifDialog;
    }

    /**
     * Taste details per unit, rebuilt from scratch each time a specification dialog is submitted.
     * They stay null until the first submit.
     */
    private List<GoodsTasteDetail> baseList = null;
    private List<GoodsTasteDetail> pkgList = null;
    private List<GoodsTasteDetail> midList = null;
    private List<GoodsTasteDetail> baseGivedList = null;
    private List<GoodsTasteDetail> pkgGivedList = null;
    private List<GoodsTasteDetail> midGivedList = null;
    /**
     * Per-unit totals written on submit, matching the numbers placed into the main quantity
     * fields. They start at 0.0.
     */
    private Double baseSpecifNum = 0.0;
    private Double pkgSpecifNum = 0.0;
    private Double midSpecifNum = 0.0;
    private Double baseGivedSpecifNum = 0.0;
    private Double pkgGivedSpecifNum = 0.0;
    private Double midGivedSpecifNum = 0.0;

    /**
     * Builds the dialog once, with one row per sub-goods, and binds a selector label to show it.
     * The dialog is not shown here. Each later tap refills its fields from the cache first, so the
     * same dialog object is reused.
     */
    private AlertDialog createSpecifDialog(final List<Goods> goods, final boolean isGived) {
        AlertDialog.Builder specifBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_add_specif, null);
        LinearLayout llSpecif = dialogView.findViewById(R.id.ll_specif);
        final TextView tvSpecifTotal = dialogView.findViewById(R.id.tv_specif_total);

        // 初始化出title信息
        TextView title = dialogView.findViewById(R.id.navbar_title_text);
        TextView tvGoodTitle = dialogView.findViewById(R.id.tv_goodtitle);
        TextView leftBack = dialogView.findViewById(R.id.navbar_back_btn);
        Button submit = dialogView.findViewById(R.id.b_submit);
        title.setText("输入口味");
        // The goods parameter is the list of sub-goods and shadows the field, so getGoods() is
        // called to show the main goods name in the header.
        tvGoodTitle.setText(getGoods().getName());
        leftBack.setVisibility(View.VISIBLE);

        // One watcher serves every quantity field in this dialog, and the total label must be
        // given to it before the rows are loaded.
        final TasteWatcher watcher = new TasteWatcher();
        watcher.setSpecifTotalView(tvSpecifTotal);

        specifBuilder.setView(dialogView);
        final AlertDialog dialog = specifBuilder.create();

        // Submit and back get separate instances of the same handler, which switches on the
        // clicked view's id.
        submit.setOnClickListener(getSpecifDialogListner(dialog, watcher, goods, isGived));
        leftBack.setOnClickListener(getSpecifDialogListner(dialog, watcher, goods, isGived));

        hideKeyBoardForSpecif(dialog, submit);

        // loadSpecifItems ends with countTotal, which writes to the total label, so
        // setSpecifTotalView above must come first.
        loadSpecifItems(llSpecif, watcher, goods, isGived);

        if (isGived) {
            // This label is looked up only in initSpecif, so this method relies on initSpecif
            // having found sub-goods.
            tvSelectGivedSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 从缓存恢复已输入的数量
                    loadGivedUnitNumViews(watcher);
                    dialog.show();
                }
            });
        } else {
            tvSelectSpec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 从缓存恢复已输入的数量
                    loadUnitNumViews(watcher);
                    dialog.show();
                }
            });
        }
        return dialog;
    }

    // 对话框显示时关闭软键盘
    private void hideKeyBoardForSpecif(final AlertDialog dialog, final Button submit) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                KeyBoardUtils.closeKeybord(submit, context);
            }
        });
    }

    /**
     * On submit the order is fixed. The main fields are cleared while still editable, then their
     * read-only state is set, then the totals are written, the taste lists are built, and finally
     * the entries are cached for the next opening. Back only dismisses the dialog, so nothing is
     * stored.
     */
    private View.OnClickListener getSpecifDialogListner(final AlertDialog dialog, final TasteWatcher watcher, final List<Goods> goods, final boolean isGived) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.b_submit:
                        // 清空主商品的商品数量
                        clearUnitNum(isGived, watcher);
                        // 设置数量输入框是否只读
                        setUnitNumViewFocus(isGived, watcher);
                        // 回填合计数量
                        setUnitNumViewValue(isGived, watcher);
                        // 创建口味详情
                        createTasteDetails(isGived, watcher, goods);
                        // 缓存视图
                        if (isGived) {
                            cacheGivedUnitNumViews(watcher);
                        } else {
                            cacheUnitNumViews(watcher);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.navbar_back_btn:
                        dialog.dismiss();
                        break;
                }
            }

        };
    }

    /**
     * Any total that is not above zero is written as an empty string, so a unit with no taste
     * quantities ends up with an empty main field. For example, tastes of 2 and 3 packages put the
     * formatted 5 into the package field and set pkgSpecifNum to 5.0. These writes fire the main
     * quantity and price watchers.
     */
    private void setUnitNumViewValue(boolean isGived, TasteWatcher watcher) {
        String pkgTotal = "";
        String midTotal = "";
        String baseTotal = "";
        if (watcher.getPkgTotal() > 0) {
            pkgTotal = Utils.formatQuantityByCutZero(watcher.getPkgTotal());
        }
        if (watcher.getMidTotal() > 0) {
            midTotal = Utils.formatQuantityByCutZero(watcher.getMidTotal());
        }
        if (watcher.getBaseTotal() > 0) {
            baseTotal = Utils.formatQuantityByCutZero(watcher.getBaseTotal());
        }
        if (isGived) {
            etGivedNum2.setText(pkgTotal);
            pkgGivedSpecifNum = watcher.getPkgTotal();
        } else {
            etMaxNum.setText(pkgTotal);
            pkgSpecifNum = watcher.getPkgTotal();
        }
        if (isGived) {
            etMidgivedNum.setText(midTotal);
            midGivedSpecifNum = watcher.getMidTotal();
        } else {
            etMidNum.setText(midTotal);
            midSpecifNum = watcher.getMidTotal();
        }
        if (isGived) {
            etGivedNum.setText(baseTotal);
            baseGivedSpecifNum = watcher.getBaseTotal();
        } else {
            etMinNum.setText(baseTotal);
            baseSpecifNum = watcher.getBaseTotal();
        }
    }

    /**
     * If the three totals add up to more than zero, the matching main quantity fields become
     * read-only and the selector turns highlighted, so quantities come only from the taste dialog.
     * A sum of zero gives manual entry back and restores the normal selector color.
     */
    private void setUnitNumViewFocus(boolean isGived, TasteWatcher watcher) {
        double total = watcher.getPkgTotal() + watcher.getMidTotal() + watcher.getBaseTotal();
        if (total > 0) {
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
     * Replaces the gift lists or the sale lists, depending on the flag, with details built from
     * this dialog's per-unit quantity maps.
     */
    private void createTasteDetails(boolean isGived, TasteWatcher watcher, List<Goods> goods) {
        BaseSparseArray baseUnitNums = watcher.getBaseUnitNums();
        BaseSparseArray midUnitNums = watcher.getMidUnitNums();
        BaseSparseArray pkgUnitNums = watcher.getPkgUnitNums();

        if (isGived) {
            baseGivedList = createTasteDetails(baseUnitNums, goods);
            midGivedList = createTasteDetails(midUnitNums, goods);
            pkgGivedList = createTasteDetails(pkgUnitNums, goods);
        } else {
            baseList = createTasteDetails(baseUnitNums, goods);
            midList = createTasteDetails(midUnitNums, goods);
            pkgList = createTasteDetails(pkgUnitNums, goods);
        }
    }

    /**
     * Builds one detail for each non-zero entry in the sparse array. Entries set to 0, for example
     * by clearing a field, stay in the map but are skipped here, and so are ids not found among
     * the sub-goods. The original quantity starts equal to the quantity.
     */
    private List<GoodsTasteDetail> createTasteDetails(BaseSparseArray unitNums, List<Goods> goods) {
        List<GoodsTasteDetail> tasteDetails = new ArrayList<GoodsTasteDetail>();
        for (int i = 0; i < unitNums.size(); i++) {
            Double num = (Double) unitNums.valueAt(i);
            if (num != 0d) {
                Long goodsId = unitNums.keyAt(i);
                Goods good = getGood(goodsId, goods);
                if (null != good) {
                    GoodsTasteDetail detail = new GoodsTasteDetail();
                    detail.setId(goodsId);
                    detail.setNum(num);
                    detail.setOrigNum(num);
                    detail.setName(good.getName());
                    detail.setTaste(good.getSpecifications1());
                    detail.setBarcode(good.getBaseBarcode());
                    tasteDetails.add(detail);
                }
            }
        }
        return tasteDetails;
    }

    /**
     * Linear search by id; returns the first sub-goods whose id equals goodsId, or null.
     */
    private Goods getGood(Long goodsId, List<Goods> goods) {
        for (Goods good : goods) {
            if (good.getId().equals(goodsId)) {
                return good;
            }
        }
        return null;
    }

    // 清空主商品的商品数量
    private void clearUnitNum(boolean isGived, TasteWatcher watcher) {
        // Only units whose taste total is positive are cleared, and this runs before the same
        // fields are made read-only.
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
     * Adds one row per sub-goods and shows only the unit fields that goods has. Each field's
     * default tag holds the goods id, and its TASTE_VIEWID tag holds a position key of 3i+1, 3i+2
     * or 3i+3. For example, the third sub-goods (i = 2) gets 7, 8 and 9. The cache matches fields
     * on that key. Unit names are set on the watcher once per row, so the last row that has a
     * given unit supplies its name.
     */
    private void loadSpecifItems(LinearLayout llSpecif, TasteWatcher watcher, List<Goods> goods, boolean isGived) {
        String title = "";
        // Gift rows use "赠送数" as their hint, and sale rows get an empty hint.
        if (isGived) {
            title = "赠送数";
        }
        int i = 0;
        for (Goods good : goods) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_salebill_specif_item, null);
            TextView tvSpecification = view.findViewById(R.id.tv_specification);
            TextView tvPkgUnit = view.findViewById(R.id.tv_pkgUnit);
            EditText pkgNum = view.findViewById(R.id.et_pkgNum);
            TextView tvMidUnit = view.findViewById(R.id.tv_mid_unit);
            EditText midNum = view.findViewById(R.id.et_midNum);
            TextView tvBaseUnit = view.findViewById(R.id.tv_min_unit);
            EditText baseNum = view.findViewById(R.id.et_minNum);

            tvSpecification.setText(good.getSpecifications1());

            Long id = good.getId();
            String pkgUnit = good.getPkgUnitName();
            String midUnit = good.getMidUnitName();
            String baseUnit = good.getBaseUnitName();

            if (StringUtils.isNotEmpty(pkgUnit)) {
                pkgNum.setVisibility(View.VISIBLE);
                pkgNum.setHint(title);
                pkgNum.setTag(id);
                pkgNum.setTag(R.id.TASTE_VIEWID, 3 * i + 1);
                tvPkgUnit.setVisibility(View.VISIBLE);
                tvPkgUnit.setText(pkgUnit);
                watcher.setPkgUnit(pkgUnit);
                watcher.addView(pkgNum);
                pkgNum.addTextChangedListener(watcher);
                setUnitNumFocus(pkgNum);
            }
            if (StringUtils.isNotEmpty(midUnit)) {
                midNum.setVisibility(View.VISIBLE);
                midNum.setHint(title);
                midNum.setTag(id);
                midNum.setTag(R.id.TASTE_VIEWID, 3 * i + 2);
                tvMidUnit.setVisibility(View.VISIBLE);
                tvMidUnit.setText(midUnit);
                watcher.setMidUnit(midUnit);
                watcher.addView(midNum);
                midNum.addTextChangedListener(watcher);
                setUnitNumFocus(midNum);
            }
            if (StringUtils.isNotEmpty(baseUnit)) {
                baseNum.setVisibility(View.VISIBLE);
                baseNum.setHint(title);
                baseNum.setTag(id);
                baseNum.setTag(R.id.TASTE_VIEWID, 3 * i + 3);
                tvBaseUnit.setVisibility(View.VISIBLE);
                tvBaseUnit.setText(baseUnit);
                watcher.setBaseUnit(baseUnit);
                watcher.addView(baseNum);
                baseNum.addTextChangedListener(watcher);
                setUnitNumFocus(baseNum);
            }

            llSpecif.addView(view);
            i++;
        }
        // Runs once after all rows exist, so the total label starts out correct, and empty when no
        // quantities exist yet.
        watcher.countTotal();
    }

    /**
     * Watches every quantity field in one specification dialog. It maps a changed Editable back to
     * its field, parses the quantity, stores it under the goods id in the map for that unit, and
     * recomputes the totals and the summary label.
     */
    private class TasteWatcher implements TextWatcher {

        private TextView tvSpecifTotal;
        private List<EditText> unitNumViews = new ArrayList<EditText>();
        private BaseSparseArray pkgUnitNums = new BaseSparseArray();
        private BaseSparseArray midUnitNums = new BaseSparseArray();
        private BaseSparseArray baseUnitNums = new BaseSparseArray();

        private Double pkgTotal = 0.0;
        private Double midTotal = 0.0;
        private Double baseTotal = 0.0;

        private String pkgUnit = "";
        private String midUnit = "";
        private String baseUnit = "";

        public List<EditText> getUnitNumViews() {
            return unitNumViews;
        }

        public void addView(EditText numView) {
            unitNumViews.add(numView);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            EditText numView = getView(s);
            if (null != numView) {
                // The default tag was set to the sub-goods id in loadSpecifItems, so it serves as
                // the key in the unit maps.
                Long id = (Long) numView.getTag();
                String strValue = numView.getText().toString();
                Double num = 0.0;
                if (StringUtils.isNotEmpty(strValue)) {
                    try {
                        num = Double.valueOf(strValue);
                    } catch (Exception e) {
                        // Text that cannot be parsed counts as 0 and is still stored, which
                        // overwrites the previous quantity for that id.
                        num = 0.0;
                    }
                }

                // Every row reuses the same layout ids, so the id tells which unit the field
                // belongs to, and the tag tells which goods.
                switch (numView.getId()) {
                    case R.id.et_pkgNum:
                        addPkgUnitNum(id, num);
                        break;

                    case R.id.et_midNum:
                        addMidUnitNum(id, num);
                        break;

                    case R.id.et_minNum:
                        addBaseUnitNum(id, num);
                        break;
                }
                countTotal();
            }
        }

        /**
         * Identity search over the registered fields. An Editable that is not registered gives
         * null, and the change is ignored.
         */
        public EditText getView(Editable s) {
            for (EditText numView : unitNumViews) {
                if (numView.getEditableText() == s) {
                    return numView;
                }
            }
            return null;
        }

        public void setSpecifTotalView(TextView tvSpecifTotal) {
            this.tvSpecifTotal = tvSpecifTotal;
        }

        private void addPkgUnitNum(Long id, Double num) {
            pkgUnitNums.put(id, num);
        }

        private void addMidUnitNum(Long id, Double num) {
            midUnitNums.put(id, num);
        }

        private void addBaseUnitNum(Long id, Double num) {
            baseUnitNums.put(id, num);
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
         * Sums each unit map from zero on every call and builds the label in package, middle, base
         * order with no separators. For example, 5 packages and 3 base units give "合计: " followed
         * by the formatted 5, the package unit, the formatted 3 and the base unit. With all totals
         * zero, the label is empty.
         */
        public void countTotal() {
            pkgTotal = 0.0;
            midTotal = 0.0;
            baseTotal = 0.0;
            for (int i = 0; i < pkgUnitNums.size(); i++) {
                pkgTotal += (Double) pkgUnitNums.valueAt(i);
            }
            for (int i = 0; i < midUnitNums.size(); i++) {
                midTotal += (Double) midUnitNums.valueAt(i);
            }
            for (int i = 0; i < baseUnitNums.size(); i++) {
                baseTotal += (Double) baseUnitNums.valueAt(i);
            }

            String totalStr = "";
            if (StringUtils.isNotEmpty(pkgUnit) && pkgTotal > 0) {
                totalStr += Utils.formatQuantityByCutZero(pkgTotal) + pkgUnit;
            }
            if (StringUtils.isNotEmpty(midUnit) && midTotal > 0) {
                totalStr += Utils.formatQuantityByCutZero(midTotal) + midUnit;
            }
            if (StringUtils.isNotEmpty(baseUnit) && baseTotal > 0) {
                totalStr += Utils.formatQuantityByCutZero(baseTotal) + baseUnit;
            }

            if (StringUtils.isNotEmpty(totalStr)) {
                totalStr = "合计: " + totalStr;
            }
            tvSpecifTotal.setText(totalStr);
        }
    }

    /**
     * Detached copies of the fields at the last submit, one list for sales and one for gifts. They
     * are matched to live fields by the TASTE_VIEWID position key, so they outlive a rebuilt
     * dialog.
     */
    private List<EditText> cacheUnitNumViews = new ArrayList<EditText>();
    private List<EditText> cacheGivedUnitNumViews = new ArrayList<EditText>();

    /**
     * Live fields with no cached counterpart are cleared, so a field added since the last submit
     * opens empty.
     */
    private void loadUnitNumViews(TasteWatcher watcher) {
        for (EditText doneCacheView : watcher.getUnitNumViews()) {
            EditText cacheView = getCacheUnitNumViews(cacheUnitNumViews, doneCacheView);
            if (null != cacheView) {
                doneCacheView.setText(cacheView.getText().toString());
            } else {
                doneCacheView.setText(null);
            }
        }
    }

    private void loadGivedUnitNumViews(TasteWatcher watcher) {
        for (EditText doneCacheView : watcher.getUnitNumViews()) {

            EditText cacheView = getCacheUnitNumViews(cacheGivedUnitNumViews, doneCacheView);
            if (null != cacheView) {
                doneCacheView.setText(cacheView.getText().toString());
            } else {
                doneCacheView.setText(null);
            }
        }
    }

    /**
     * Returns the first cached copy whose position key equals the live field's key. An empty
     * cache, or a missing key on either side, gives null.
     */
    private EditText getCacheUnitNumViews(List<EditText> cacheUnitNumViews, EditText doneCacheView) {
        if (cacheUnitNumViews.size() > 0) {
            for (EditText cacheView : cacheUnitNumViews) {
                if (null != doneCacheView && null != doneCacheView.getTag(R.id.TASTE_VIEWID)) {
                    if (null != cacheView && null != cacheView.getTag(R.id.TASTE_VIEWID)) {
                        if (((Integer) doneCacheView.getTag(R.id.TASTE_VIEWID)).equals((Integer) cacheView.getTag(R.id.TASTE_VIEWID))) {
                            return cacheView;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cache is cleared first, so it holds exactly the fields of this watcher as they were at
     * submit.
     */
    private void cacheGivedUnitNumViews(TasteWatcher watcher) {
        cacheGivedUnitNumViews.clear();
        for (EditText originalView : watcher.getUnitNumViews()) {
            EditText cachedView = cloneEditText(originalView);
            cacheGivedUnitNumViews.add(cachedView);
        }
    }

    private void cacheUnitNumViews(TasteWatcher watcher) {
        cacheUnitNumViews.clear();
        for (EditText originalView : watcher.getUnitNumViews()) {
            EditText cachedView = cloneEditText(originalView);
            cacheUnitNumViews.add(cachedView);
        }
    }

    /**
     * Creates an EditText that is never attached to a window and copies only the text and both
     * tags, which are all that loading and matching read.
     */
    private EditText cloneEditText(EditText originalView) {
        EditText cachedView = new EditText(context);
        cachedView.setText(originalView.getText().toString());
        cachedView.setTag(originalView.getTag());
        cachedView.setTag(R.id.TASTE_VIEWID, originalView.getTag(R.id.TASTE_VIEWID));
        return cachedView;
    }

    /**
     * Select-all on focus, so typing into a prefilled taste quantity replaces it.
     */
    private void setUnitNumFocus(EditText numView) {
        numView.setSelectAllOnFocus(true);
    }

    /**
     * 状态
     */
    private SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;

    public Consumer getConsumer() {
        return consumer;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public List<SaleBillDetail> getSaleBillDetailList() {
        return saleBillDetailList;
    }

    public void setSaleBillDetailList(List<SaleBillDetail> saleBillDetailList) {
        this.saleBillDetailList = saleBillDetailList;
    }

    /**
     * 获取赠送标记
     *
     * @return
     */
    public int getIsBack() {
        return isBack;
    }

    /**
     * 设置赠送标记
     *
     * @param isBack
     */
    public void setIsBack(int isBack) {
        // Read only when the gived-specification helpers run, so changing it later does not alter
        // a listener that is already bound.
        this.isBack = isBack;
    }

    public PreOrderStock getPreOrderStock() {
        return preOrderStock;
    }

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
     * Setters like this one replace only the stored reference. Watchers and listeners stay on the
     * view found during setup.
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
     * Must be set before initSpecif runs, because the specification lookup parses it.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setAlertAddGoodsDialog(AlertDialog alertAddGoodsDialog) {
        this.alertAddGoodsDialog = alertAddGoodsDialog;
    }

    public LinearLayout getLlProductdateStock() {
        return llProductdateStock;
    }

    public SaleBillDetail.GoodState getGoodState() {
        return goodState;
    }

    public void setLlProductdateStock(LinearLayout llProductdateStock) {
        this.llProductdateStock = llProductdateStock;
    }

    private Map<String, Double> goodsMap;
    /**
     * Starts at Double.MAX_VALUE and is added into the stock check, so with this value the
     * shortage tip stays hidden.
     */
    double stockNum = Double.MAX_VALUE;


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


    /**
     * This and the other taste-list getters return null until their specification dialog has been
     * submitted.
     */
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
     * Returns the totals recorded at the last specification submit. They are 0.0 before any
     * submit.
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
}
