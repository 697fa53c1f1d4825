/*
 * Builds and runs a full-screen dialog for editing one line of a purchase order: its quantity,
 * unit, price, remark and production-date batch. createModifyGoodsDialog clones the detail, loads
 * the goods record from the local database, inflates and fills the views, then wires the
 * listeners. From then on, every edit is written into the clone, mostly through IETTextWatcher. A
 * unit change reprices the clone from prices cached from, or first fetched from, the server. A
 * stock query fills the stock labels and the batch list. Submit validates the clone and hands it
 * to OnFinishAddBillListener.onUpdate, and delete hands it to onDelete.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.PriceAndDiscountDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

//采购订单修改商品
public class ModGoodsDialogForPurchaseBill implements View.OnClickListener {

    private AlertDialog.Builder addGoodsBuilder;
    /**
     * The dialog returned to the caller; it is dismissed by back, by delete and by a submit that
     * passes every check.
     */
    private AlertDialog alertAddGoodsDialog;
    /**
     * Unit names and dataIdList's unit ids are parallel lists in the order package, middle, base,
     * so the same index names the same unit in both; the spinner listener maps a name to its id
     * through that shared index.
     */
    private ArrayList<String> dataList;
    private ArrayList<String> dataIdList;
    /**
     * The result of cloning the detail passed to createModifyGoodsDialog; every edit in this
     * dialog is written here, and this object is what onUpdate and onDelete receive.
     */
    private PurchaseBillDetail mPurchaseBillDetail;
    private BaseActivity context;
    private TextView back;
    private TextView navbarTitle;
    private TextView tv_goodtitle;
    private TextView tv_stock_num;
    private TextView tv_stock_tag;
    private TextView tv_delete;
    private ScrollView svContent;
    private EditText et_num;
    private EditText et_price;
    private EditText et_remark;
    private Spinner spinner;
    private View dialogAddGoodsView;
    private Button submit;
    private LinearLayout topDateLayout;
    private EditText topETProductDate;
    private TextView guidePriceTxt;
    private TextView discountTxt;
    private LinearLayout discountShowLayout;

    private OnFinishAddBillListener onFinishAddBillListener;
    /**
     * Goods record loaded by the detail's goods id; it supplies the unit names, ids and factors
     * and the production-date state.
     */
    private Goods modifyGoods;
    /**
     * Purchase prices for the base, middle and package unit, read from the server response; all
     * three stay null until a fetch succeeds, and getPrice tests exactly that to decide whether to
     * go to the server.
     */
    private Double mBase;
    private Double mMid;
    private Double mMax;
    /**
     * Unit id last applied to the price; the spinner listener compares against it so that only a
     * real unit change reprices the line.
     */
    private String currentUnitId;
    private LinearLayout unitFactorNameLayout;
    private TextView tv_currUnitFactorName;

    /**
     * Warehouse id as text; it is parsed to a Long whenever the stock-hiding rule is checked, and
     * null is used when it is empty.
     */
    private String mWarehouseId;
    private String mWarehouseName;
    private Long mSupplierId;

    private LinearLayout dateStockLayout;

    private TextView btn_tv_product_date_tag;

    private TextView btn_tv_product_stock_num;

    private View top_select;

    /**
     * Batch stock rows from the last stock response; null until that response arrives.
     */
    private List<StockInfo> stockForProductDate = null;

    /**
     * Guide prices per unit, filled from the same server response as the purchase prices.
     */
    private Double pkgGuidePrice;

    private Double midGuidePrice;

    private Double baseGuidePrice;

    private boolean hasAllBillProductDate = false;// 展示全单生产日期

    private GoodsDao goodsDao;


    /**
     * Only keeps the activity; all views and data are built later by createModifyGoodsDialog.
     */
    public ModGoodsDialogForPurchaseBill(BaseActivity context) {
        this.context = context;
    }

    /**
     * The order of the steps matters: initDao must precede initViewData, which loads the goods;
     * initView must precede initViewData, which fills the views it finds; initListener comes last
     * because discountShowLayout is looked up inside initViewData.
     */
    public AlertDialog createModifyGoodsDialog(Long id_supplierName, PurchaseBillDetail goodDetail, String warehouseId,
                                               String warehouseName) {

        try {
            // From here on the dialog works only on the copy, so closing with back leaves the
            // caller's detail object as it was.
            this.mPurchaseBillDetail = (PurchaseBillDetail) goodDetail.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.mWarehouseId = warehouseId;
        this.mWarehouseName = warehouseName;
        this.mSupplierId = id_supplierName;

        initDao();
        initView();
        initViewData();
        setScrollOnTouch();
        initListener();
        return alertAddGoodsDialog;
    }

    private void initDao() {
        // The goods DAO is taken from the shared session; initViewData and getSelectedUnitFactor
        // read goods through it.
        this.goodsDao =  DaoSessionUtil.getDaoSession().getGoodsDao();
    }

    private void initView() {
        addGoodsBuilder = new AlertDialog.Builder(this.context, R.style.DialogFullscreen);
        // Inflated without a parent because the builder attaches it as the dialog's content.
        dialogAddGoodsView = LayoutInflater.from(this.context).inflate(R.layout.dialog_purchasebill_modify_goods, null);

        addGoodsBuilder.setView(dialogAddGoodsView);
        alertAddGoodsDialog = addGoodsBuilder.create();

        svContent = dialogAddGoodsView.findViewById(R.id.sv_content);

        tv_goodtitle = dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
        navbarTitle = dialogAddGoodsView.findViewById(R.id.navbar_title_text);
        back = dialogAddGoodsView.findViewById(R.id.navbar_back_btn);
        submit = dialogAddGoodsView.findViewById(R.id.b_submit);
        tv_stock_tag = dialogAddGoodsView.findViewById(R.id.tv_stock_tag);
        tv_stock_num = dialogAddGoodsView.findViewById(R.id.tv_stock);
        tv_currUnitFactorName = dialogAddGoodsView.findViewById(R.id.tv_currUnitFactorName);
        tv_delete = dialogAddGoodsView.findViewById(R.id.tv_delete);
        et_num = dialogAddGoodsView.findViewById(R.id.et_num);
        ViewUtils.setQuantityRange(et_num);
        et_price = dialogAddGoodsView.findViewById(R.id.et_price);
        // With the price-preview right, the price is editable unless company goods discounts are
        // on; in that case the field is read-only and a tap opens the price-and-discount dialog,
        // which is wired in initListener. Without the right, the field shows "--", cannot take
        // focus, and a tap only shows a no-permission toast.
        if (hasPriceView()) {
            ViewUtils.setEditTextRange(et_price);
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                ViewUtils.setEditTextReadOnly(et_price, true);
            } else {
                ViewUtils.setEditTextReadOnly(et_price, false);
            }
        } else {
            et_price.setInputType(InputType.TYPE_CLASS_TEXT);
            et_price.setText("--");
            et_price.setFocusable(false);
            et_price.setFocusableInTouchMode(false);
            et_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShort("无查看进价权限");
                }
            });
        }
        guidePriceTxt = dialogAddGoodsView.findViewById(R.id.guide_price_txt);
        discountTxt = dialogAddGoodsView.findViewById(R.id.discount_txt);
        et_remark = dialogAddGoodsView.findViewById(R.id.et_remark);
        // Remarks are capped at 15 characters on a single line.
        et_remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        et_remark.setSingleLine();
        spinner = dialogAddGoodsView.findViewById(R.id.spinner);

        topDateLayout = dialogAddGoodsView.findViewById(R.id.top_date_layout);
        topETProductDate = dialogAddGoodsView.findViewById(R.id.top_et_productdate);

        unitFactorNameLayout = dialogAddGoodsView.findViewById(R.id.unit_factor_name_layout);
        top_select = dialogAddGoodsView.findViewById(R.id.top_select);

        dateStockLayout = dialogAddGoodsView.findViewById(R.id.date_stock_layout);

        btn_tv_product_date_tag = dialogAddGoodsView.findViewById(R.id.btn_tv_product_date_tag);
        btn_tv_product_stock_num = dialogAddGoodsView.findViewById(R.id.btn_tv_product_date);
    }

    private void initViewData() {
        // Everything below depends on the goods record; when none is found the method stops before
        // units, prices, dates or stock are filled.
        modifyGoods = goodsDao.load(mPurchaseBillDetail.getGoodsId());
        if (modifyGoods == null) {
            return;
        }

        dataList = new ArrayList<>();
        dataIdList = new ArrayList<>();


        // Units are added package first, then middle, then base, skipping any whose name is empty;
        // goods with only a package and a base unit give two entries, package at index 0 and base
        // at index 1, in both lists.
        if (!StringUtils.isEmpty(modifyGoods.getPkgUnitName())) {
            dataList.add(modifyGoods.getPkgUnitName());
            dataIdList.add(modifyGoods.getPkgUnitId());
        }

        if (!StringUtils.isEmpty(modifyGoods.getMidUnitName())) {
            dataList.add(modifyGoods.getMidUnitName());
            dataIdList.add(modifyGoods.getMidUnitId());
        }

        if (!StringUtils.isEmpty(modifyGoods.getBaseUnitName())) {
            dataList.add(modifyGoods.getBaseUnitName());
            dataIdList.add(modifyGoods.getBaseUnitId());
        }

        tv_goodtitle.setText(mPurchaseBillDetail.getGoodsName());
        // The stored quantity is shown with trailing zeros cut.
        et_num.setText(Utils.formatQuantityByCutZero(mPurchaseBillDetail.getQuantity()));

        if (hasPriceView()) {
            et_price.setText(NumberUtils.formatNumber(mPurchaseBillDetail.getRealPrice()));
        }

        discountShowLayout = dialogAddGoodsView.findViewById(R.id.discount_show_layout);
        // The guide price and discount row appears only when company goods discounts are on and
        // the user also holds the price-preview right.
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()
            && RightManger.hasPurchaseBillPricePreview()) {
            discountShowLayout.setVisibility(View.VISIBLE);

            if (hasPriceView()) {
                if (mPurchaseBillDetail.getGuidePrice() != null && mPurchaseBillDetail.getGuidePrice() != 0) {
                    guidePriceTxt.setText(NumberUtils.formatNumber(mPurchaseBillDetail.getGuidePrice()));
                    if (mPurchaseBillDetail.getRealPrice() != null) {
                        // The guide price was checked non-zero above, so the division is defined;
                        // a real price of 8 against a guide of 10 gives 0.8, shown as 8.
                        Double discount = mPurchaseBillDetail.getRealPrice()/ mPurchaseBillDetail.getGuidePrice();
                        discountTxt.setText(NumberUtils.formatMax2(discount * 10));
                    } else {
                        discountTxt.setText("--");
                    }
                } else {
                    guidePriceTxt.setText("--");
                    discountTxt.setText("--");
                }
            } else {
                guidePriceTxt.setText("--");
                discountTxt.setText("--");
            }
        } else {
            discountShowLayout.setVisibility(View.GONE);
        }

        et_remark.setText(mPurchaseBillDetail.getRemark());

        navbarTitle.setText("修改采购商品");
        back.setVisibility(View.VISIBLE);

        //初始化生产日期
        if (mPurchaseBillDetail.getProductionDate() != null
                && mPurchaseBillDetail.getProductionDate().length() != 0) {
            // The stored date has dashes, while the date field works with eight plain digits, so
            // the dashes are stripped before display.
            topETProductDate.setText(mPurchaseBillDetail
                    .getProductionDate().replaceAll("-", ""));
        }

        // The unit-factor name row is shown only when the detail carries such a name.
        if (!StringUtils.isEmpty(mPurchaseBillDetail.getCurrUnitFactorName())) {
            unitFactorNameLayout.setVisibility(View.VISIBLE);
            tv_currUnitFactorName.setText(mPurchaseBillDetail.getCurrUnitFactorName());

        } else {
            unitFactorNameLayout.setVisibility(View.GONE);
        }
        // Centers the unit text both in the closed spinner and in its drop-down rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, dataList) {
            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return setCentered(super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return setCentered(super.getDropDownView(position, convertView, parent));
            }

            private View setCentered(View view) {
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Recorded before setSelection, so the listener call fired for the initial selection sees
        // the same id and keeps the stored price.
        currentUnitId = mPurchaseBillDetail.getCurrUnitId();
        spinner.setSelection(dataList.indexOf(mPurchaseBillDetail.getCurrUnitName()));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen name is written to the detail, then turned into its id through the
                // shared index of dataList and dataIdList.
                String unitName = (String) spinner.getItemAtPosition(i);
                mPurchaseBillDetail.setCurrUnitName(unitName);

                String selectedUnitId = dataIdList.get(dataList.indexOf(unitName));
                mPurchaseBillDetail.setCurrUnitId(selectedUnitId);

                // Repricing happens only when the unit truly changes; the unit factor below is
                // refreshed on every selection.
                if (currentUnitId != null && !currentUnitId.equals(selectedUnitId)) {
                    unpdatePriceByUnit(selectedUnitId);
                    currentUnitId = selectedUnitId;
                }

                mPurchaseBillDetail.setCurrUnitFactor(getSelectedUnitFactor(selectedUnitId));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 初始化生产日期
        doInitProductDate();
        // 设置控件是否显示
        setProductDate();

        // Stock is queried for the goods in the chosen warehouse with no supplier and a
        // production-date state of -1; the reply is handled asynchronously.
        getStockQuantity(this.mWarehouseId, modifyGoods.getId().toString(), null, -1);
    }

    /**
     * Reprices the line for a newly selected unit.
     */
    private void unpdatePriceByUnit(String selectedUnitId) {
        getPrice(modifyGoods, selectedUnitId);
    }

    /**
     * While all three cached prices are null, prices are fetched from the server for the supplier
     * and the goods; once any is cached, later unit changes are served locally.
     */
    private void getPrice(Goods founded, String selectedUnitId) {
        if (mBase == null && mMax == null && mMid == null) {
            getPriceFromServer(selectedUnitId, founded, mSupplierId);
        } else {
            setPriceByUnit(selectedUnitId);
            setGuidePriceByUnit(selectedUnitId);
        }
    }

    /**
     * Copies the selected unit's guide price and purchase price into the detail, recomputes the
     * discount rate and shows both; the unit id's first letter picks the unit (P package, M
     * middle, B base), and any other prefix leaves the detail's prices as they were.
     */
    private void setGuidePriceByUnit(String selectedUnitId) {
        if (hasPriceView()) {
            if (selectedUnitId.startsWith("P")) {
                mPurchaseBillDetail.setGuidePrice(pkgGuidePrice);
                mPurchaseBillDetail.setRealPrice(mMax);
            } else if (selectedUnitId.startsWith("M")) {
                mPurchaseBillDetail.setGuidePrice(midGuidePrice);
                mPurchaseBillDetail.setRealPrice(mMid);
            } else if (selectedUnitId.startsWith("B")) {
                mPurchaseBillDetail.setGuidePrice(baseGuidePrice);
                mPurchaseBillDetail.setRealPrice(mBase);
            }

            // The rate is recomputed from the prices just set, before it is shown.
            mPurchaseBillDetail.setPriceDiscountRate();

            if (hasPriceView()) {
                if (mPurchaseBillDetail.getGuidePrice() != null && mPurchaseBillDetail.getGuidePrice() != 0) {
                    ViewUtils.showEditTextWithFormat(guidePriceTxt, mPurchaseBillDetail.getGuidePrice());
                    if (mPurchaseBillDetail.getPriceDiscountRate() != null) {
                        // The stored rate is multiplied by 10 for display, so a rate of 0.85 shows
                        // as 8.5.
                        ViewUtils.showEditTextWithFormat2Point(discountTxt, mPurchaseBillDetail.getPriceDiscountRate() * 10);
                    } else {
                        discountTxt.setText("--");
                    }
                } else {
                    guidePriceTxt.setText("--");
                    discountTxt.setText("--");
                }
            } else {
                guidePriceTxt.setText("--");
                discountTxt.setText("--");
            }
        } else {
            guidePriceTxt.setText("--");
            discountTxt.setText("--");
        }
    }

    /**
     * Writes the cached price of the selected unit into the price field, or clears it when that
     * price is null; the field's text watcher then updates realPrice and the amounts, so an empty
     * field leaves realPrice null.
     */
    private void setPriceByUnit(String selectedUnitId) {
        if (hasPriceView()) {
            if (selectedUnitId.startsWith("B")) {
                if (mBase != null) {
                    et_price.setText(Utils.formatMoneyByCutZero_4Decimal(mBase));
                } else {
                    et_price.setText("");
                }
            } else if (selectedUnitId.startsWith("P")) {
                if (mMax != null) {
                    et_price.setText(Utils.formatMoneyByCutZero_4Decimal(mMax));
                } else {
                    et_price.setText("");
                }
            }
            else if (selectedUnitId.startsWith("M")) {
                if (mMid != null) {
                    et_price.setText(Utils.formatMoneyByCutZero_4Decimal(mMid));
                } else {
                    et_price.setText("");
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private void getPriceFromServer(final String selectedUnitId,  final Goods founded, final Long id_supplierName) {

        // Without a network nothing is fetched and the current price stays.
        if (Utils.checkNetWork(this.context)) {
            CommonService.getPurchasePriceFromServer(id_supplierName, String.valueOf(founded.getId()), new CommonHandler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == CommonService.GET_PURCHASEPRICE_SUCC) {
                        Map<String, Double> priceMap = (Map<String, Double>) msg.obj;

                        // The server map's keys fill the caches; a missing key leaves that unit's
                        // price null.
                        mMax = priceMap.get("pkgPurchase");
                        mMid = priceMap.get("midPurchase");
                        mBase = priceMap.get("basePurchase");

                        pkgGuidePrice = priceMap.get("pkgGuidePrice");
                        midGuidePrice = priceMap.get("midGuidePrice");
                        baseGuidePrice = priceMap.get("baseGuidePrice");

                        // The field is updated first, which runs the price watcher;
                        // setGuidePriceByUnit then sets the same cached price and the guide price
                        // on the detail.
                        setPriceByUnit(selectedUnitId);
                        setGuidePriceByUnit(selectedUnitId);
                    }
                    // The base handler is called for every message, whether or not it was a
                    // success.
                    super.handleMessage(msg);
                }
            });
        }
    }

    /**
     * Returns 1 for a base unit, the goods' unit factor for a package unit and its middle factor
     * for a middle unit; an empty id or an unknown prefix gives 0.
     */
    private double getSelectedUnitFactor(String selectedUnitId) {
        if (StringUtils.isEmpty(selectedUnitId)) return 0;
        double currentUnitFactor = 0;

        if(modifyGoods == null){
            modifyGoods = goodsDao.load(mPurchaseBillDetail.getGoodsId());
        }

        if (selectedUnitId.startsWith("B")) {
            currentUnitFactor = 1;
        } else if (selectedUnitId.startsWith("P")) {
            currentUnitFactor = modifyGoods.getUnitFactor();
        } else if (selectedUnitId.startsWith("M")) {
            currentUnitFactor = modifyGoods.getMidUnitFactor();
        }

        return currentUnitFactor;
    }

    @SuppressLint("HandlerLeak")
    private void getStockQuantity(final String warehouseId, String goodsId, Long supplierId, int productionDateState) {
        // Queries stock as a purchase order; the success branch fills the warehouse stock label
        // and the batch list.
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId, goodsId, supplierId, productionDateState, Constants.BillType.PURCHASE_ORDER.getValue(), new CommonHandler(Constants.BillType.PURCHASE_ORDER.getValue()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SaleBillService.GETSTOCKQUANTITYBYONE_OK) {
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    // 库存数量
                    double quantity = ((Double) resultMap.get("quantity")).doubleValue();
                    String displayQuantity = (String) resultMap.get("displayQuantity");
                    // 可用库存数量
                    double availableQuantity = ((Double) resultMap.get("availableQuantity")).doubleValue();
                    String displayAvailableQuantity = (String) resultMap.get("availableQuantityStr");
                    // 批次库存列
                    stockForProductDate = (List<StockInfo>) resultMap.get("stockList");

                    // When stock reservation applies to purchase orders, the available quantity is
                    // shown instead of the on-hand quantity.
                    if (SaleBillService.isReserveStock(Constants.BillType.PURCHASE_ORDER.getValue())) {
                        tv_stock_tag.setText(mWarehouseName + "可用库存");
                        tv_stock_num.setText(displayAvailableQuantity);
                    } else {
                        tv_stock_tag.setText(mWarehouseName + "库存");
                        tv_stock_num.setText(displayQuantity);
                    }

                    // In full-bill production-date mode, the batch row is hidden first and the
                    // batch picker is shown only when there is at least one batch.
                    if (hasAllBillProductDate) {
                        dateStockLayout.setVisibility(View.GONE);
                        top_select.setVisibility(View.GONE);
                        if (!stockForProductDate.isEmpty() && stockForProductDate.size() == 1) {
                            StockInfo stockInfo = stockForProductDate.get(0);
                        }

                        if (!stockForProductDate.isEmpty()) {
                            top_select.setVisibility(View.VISIBLE);
                        } else {
                            top_select.setVisibility(View.GONE);
                        }

                        // A detail that already has a production date immediately shows that
                        // batch's stock.
                        if (mPurchaseBillDetail.getProductionDate() != null
                                && mPurchaseBillDetail.getProductionDate().length() != 0) {
                            updateBtmStockData(topETProductDate.getText().toString()); // 根据传入的数据更新库存界面显示
                        }
                    } else {
                        // Outside that mode, the batch stock and the date field are cleared.
                        btn_tv_product_stock_num.setText("");
                        topETProductDate.setText("");
                    }

                    // Masking runs last, so it overrides the numbers just written.
                    setStockNumWithStar();

                }
            }
        });
    }

    /**
     * Replaces both the warehouse and the batch stock numbers with "***" when the service hides
     * stock for this warehouse.
     */
    private void setStockNumWithStar(){
        Long warehouseId = StringUtils.isNotEmpty(mWarehouseId) ? Long.parseLong(mWarehouseId) : null;
        if(SaleBillService.getInstance().isHideStockNum(warehouseId)){
            if(tv_stock_num != null){
                tv_stock_num.setText("***");
            }
            if(btn_tv_product_stock_num != null){
                btn_tv_product_stock_num.setText("***");
            }
        }
    }

    /**
     * Expects the date as eight digits; the raw text is kept as the field's tag. "19700101" shows
     * the product-date label instead of a date. The batch stock starts at "0" and takes the
     * quantity of each batch whose date matches, so the last match wins.
     */
    private void updateBtmStockData(String tagstr) {
        Date currDate = Utils.parseDateFormat(tagstr, "yyyyMMdd");
        topETProductDate.setTag(tagstr);
        String dateStr;
        if ("19700101".equals(tagstr)) {
            dateStr = context.getString(R.string.lable_productdate_item);
            topETProductDate.setText(dateStr);
        } else {
            dateStr = Utils.parseDate(currDate, "yyyy-MM-dd");
            topETProductDate.setText(tagstr);
        }

        dateStockLayout.setVisibility(View.VISIBLE);
        btn_tv_product_date_tag.setText(dateStr + "批次");
        btn_tv_product_stock_num.setText("0");

        for (StockInfo info : stockForProductDate) {
            if(Utils.parseDate(info.getProductionDate(), "yyyyMMdd").equals(tagstr)) {
                btn_tv_product_stock_num.setText(info.getDisplayQuantity());
            }
        }

    }

    /**
     * 输入生产日期之后，更新下边的库存
     */
    private void updateBtmStockProductViewByInput(final String inputproductdate) {
        // Runs on every change of the date field. It returns early for the label text and for
        // fewer than 8 characters, so partial typing does nothing. Invalid dates and dates after
        // today clear the field with a message; that clearing re-enters this method and stops at
        // the length check.
        String lablestr = MainApplication.getContext().getString(R.string.lable_productdate_item);
        if (lablestr.equals(inputproductdate)) {
            return;
        }
        if (inputproductdate.length() < 8) {
            return;
        }

        // 验证输入的生产日期的正确性
        if (!SaleBillService.getInstance().validateInputProductDate(inputproductdate)) {
            Toast.makeText(this.context, R.string.msg_inputproductdate_error, Toast.LENGTH_LONG).show();
            topETProductDate.setText("");
            return;
        }

        // 不允许选择今天之后的生产日期
        if (SaleBillService.getInstance().validateInputProductIsAfterToday(inputproductdate)) {
            topETProductDate.setText("");
            ToastUtils.showLong(R.string.msg_inputproductdate_error2);
            return;
        }

        topETProductDate.setTag(inputproductdate);

        // 根据输入的生产日期在下边库存中显示
        Date date;
        // The placeholder date is swapped for the label text; that setText re-enters this method,
        // which returns at the label check.
        if (inputproductdate.equals("19700101")) {
            topETProductDate.setText(MainApplication.getContext().getString(
                    R.string.lable_productdate_item));
            return;
        }

        // Batch rows are matched here in dashed form, while updateBtmStockData matches them as
        // eight digits.
        if (hasAllBillProductDate) {
            date = Utils.parseDateFormat(inputproductdate, "yyyyMMdd");
            String dateStr = Utils.parseDate(date, "yyyy-MM-dd");
            if ("1970-01-01".equals(dateStr)) {
                dateStr = context.getString(R.string.lable_productdate_item);
            }
            btn_tv_product_date_tag.setText(dateStr + "批次");
            btn_tv_product_stock_num.setText("0");
            // Typing can come before the stock reply, so a null batch list is treated as empty and
            // the batch stock stays "0".
            for (StockInfo info : stockForProductDate != null ? stockForProductDate : new ArrayList<StockInfo>()) {
                if(Utils.parseDate(info.getProductionDate(), "yyyy-MM-dd").equals(dateStr)) {
                    btn_tv_product_stock_num.setText(info.getDisplayQuantity());
                }
            }
            if (dateStockLayout.getVisibility() == View.GONE) {
                dateStockLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Touching the scroll area hides the keyboard; returning false lets the scroll view still
     * handle the touch.
     */
    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, ModGoodsDialogForPurchaseBill.this.context);
                return false;
            }
        });
    }

    /**
     * Opens the price-and-discount dialog only in discount mode with the preview right. Its
     * callback writes the final price into the field and the detail, recomputes the amounts and
     * shows the discount rate multiplied by 10.
     */
    private void showDiscountDialog(Double guidePrice, Double realPrice, String orderUnitId,
                                    String orderUnit, String goodsName) {
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()
            && RightManger.hasPurchaseBillPricePreview()) {
            PriceAndDiscountDialog priceAndDiscountDialog = new PriceAndDiscountDialog(context,
                    guidePrice, realPrice, orderUnitId, orderUnit, goodsName, false);
            priceAndDiscountDialog.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                @Override
                public void onPriceAndDiscountCallback(Double finalPrice, Double discountRate, String newOrderUnitId) {
                    if (finalPrice != null) {
                        // This setText also runs the price watcher, which sets realPrice from the
                        // text before the explicit set below.
                        et_price.setText(NumberUtils.formatNumber(finalPrice));
                        mPurchaseBillDetail.setRealPrice(Utils.parseDouble(String.valueOf(finalPrice)));
                        autoInitData(mPurchaseBillDetail);
                    }

                    if (discountRate != null) {
                        ViewUtils.showEditTextWithFormat2Point(discountTxt, discountRate * 10);
                        mPurchaseBillDetail.setPriceDiscountRate(discountRate);
                    }

                }
            });

            priceAndDiscountDialog.show();
        }
    }

    private void initListener() {
        // Date formatting is driven by the shared focus listener on the date field.
        BillService.addOnFocusListener_FormatPD(this.topETProductDate);

        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Every watcher writes into the same cloned detail.
        et_num.addTextChangedListener(new IETTextWatcher(this.et_num, mPurchaseBillDetail));
        if (hasPriceView()) {
            et_price.addTextChangedListener(new IETTextWatcher(this.et_price, mPurchaseBillDetail));
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                // A tap on the read-only price field or the discount row opens the discount
                // dialog; these taps are wired only in discount mode.
                et_price.setOnClickListener(this);
                discountShowLayout.setOnClickListener(this);
            }
        }

        et_remark.addTextChangedListener(new IETTextWatcher(this.et_remark, mPurchaseBillDetail));

        top_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no batch stock yet, or none at all, the picker does nothing.
                if (stockForProductDate == null || stockForProductDate.isEmpty()) return; // 没有库存则直接返回
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.lable_selectproductdate));
                View mydialog = LayoutInflater.from(context).inflate(R.layout.dialog_select_product_date, null);
                builder.setView(mydialog);

                ListView listView = (ListView) mydialog.findViewById(R.id.lv_select_product_date);
                SelectProductDateAdapter adapter = new SelectProductDateAdapter(stockForProductDate, context);
                // The batch list follows the same stock-hiding rule as the labels.
                adapter.setHideStockNum(SaleBillService.getInstance()
                        .isHideStockNum(StringUtils.isNotEmpty(mWarehouseId) ?
                                Long.parseLong(mWarehouseId): null));
                listView.setAdapter(adapter);

                final AlertDialog selectdialog = builder.create();
                selectdialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView tv_product_date = (TextView) view.findViewById(R.id.tv_product_date);
                        TextView tv_product_stock = (TextView) view.findViewById(R.id.tv_product_stock);

                        // 获取生产日期
                        String pdtmp = tv_product_date.getText().toString();
                        if (pdtmp.contains("-")) {  // 2015-12-19
                            pdtmp = pdtmp.replaceAll("-", ""); // 20151219
                        }

                        btn_tv_product_date_tag.setText(tv_product_date.getText() + "批次");
                        btn_tv_product_stock_num.setText(tv_product_stock.getText());
                        // Setting the date text also fires the date watcher, which re-matches the
                        // batch row from the batch list.
                        topETProductDate.setText(pdtmp);
                        if (dateStockLayout.getVisibility() == View.GONE) {
                            dateStockLayout.setVisibility(View.VISIBLE);
                        }

                        selectdialog.dismiss();

                        // Masking is applied again because the stock text was copied from the list
                        // row.
                        setStockNumWithStar();
                    }
                });
            }
        });
    }

    /**
     * A single permission check governs price display, price editing and the price checks on
     * submit.
     */
    private boolean hasPriceView() {
        return RightManger.hasPurchaseBillPricePreview();
    }

    /**
     * Recomputes the amounts from the price and quantity using BigDecimal, rounding half-up to 2
     * places; a price of 0.125 and a quantity of 3 give 0.375, stored as 0.38.
     */
    private void autoInitData(PurchaseBillDetail billDetail) {
        if (billDetail.getRealPrice() != null && billDetail.getQuantity() != null) {
            billDetail.setSubAmount(Utils.toBigDecimal(billDetail.getRealPrice())
                    .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue());
        }

        if (billDetail.getSalePrice() != null && billDetail.getQuantity() != null) {
            billDetail.setSaleamount(Utils.toBigDecimal(billDetail.getSalePrice())
                    .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue());
        }

        // The discount is computed only against a non-zero original price.
        if (billDetail.getRealPrice() != null && billDetail.getOrigPrice() != null && billDetail.getOrigPrice() != 0) {
            billDetail.setDiscount((double) CommonService.getDiscount(billDetail.getOrigPrice(),
                    billDetail.getRealPrice()));
        }
    }

    private void doInitProductDate() {
        if (getProductDateStatus() == 2) {  // 展示全单生产日期
            hasAllBillProductDate = true;
        } else {
            hasAllBillProductDate = false;
        }
    }

    /**
     * Reads modifyGoods, so it requires the goods record to be loaded.
     */
    private int getProductDateStatus() {
        return SaleBillService.getInstance().getProductDateStatus(
                Constants.BillType.PURCHASE_ORDER.getValue(),
                modifyGoods.getProductionDateState());
    }

    private void setProductDate() {
        if (hasAllBillProductDate) {  // 展示全单生产日期
            topDateLayout.setVisibility(View.VISIBLE);
            top_select.setVisibility(View.VISIBLE);
            // The date watcher is attached only in full-bill mode, so outside it typed dates never
            // update the batch row.
            topETProductDate.addTextChangedListener(new IETTextWatcher(this.topETProductDate, this.mPurchaseBillDetail));
        } else {
            topDateLayout.setVisibility(View.GONE);
            top_select.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                alertAddGoodsDialog.dismiss();
                break;
            case R.id.b_submit:
                submitData();
                break;
            case R.id.tv_delete:
                // Delete works only when a listener is set; the dialog is dismissed before the
                // detail is handed over.
                if (onFinishAddBillListener != null) {
                    alertAddGoodsDialog.dismiss();
                    onFinishAddBillListener.onDelete(mPurchaseBillDetail);
                }
                break;
            case R.id.et_price:
                showDiscountDialog(mPurchaseBillDetail.getGuidePrice(), mPurchaseBillDetail.getRealPrice(),
                        mPurchaseBillDetail.getCurrUnitId(), mPurchaseBillDetail.getCurrUnitName(),
                        mPurchaseBillDetail.getGoodsName());
                break;
            case R.id.discount_show_layout:
                showDiscountDialog(mPurchaseBillDetail.getGuidePrice(), mPurchaseBillDetail.getRealPrice(),
                        mPurchaseBillDetail.getCurrUnitId(), mPurchaseBillDetail.getCurrUnitName(),
                        mPurchaseBillDetail.getGoodsName());
                break;
            default:
                break;
        }
    }

    public void setOnFinishAddBillListener(OnFinishAddBillListener onFinishAddBillListener) {
        this.onFinishAddBillListener = onFinishAddBillListener;
    }

    /**
     * With no listener set, submit does nothing. The checks run in order: the required date, then
     * date conversion, a non-zero quantity, a present price, the quantity range, the price range
     * and the amount range. The first failure is reported through onFail and leaves the dialog
     * open.
     */
    private void submitData() {
        if (onFinishAddBillListener != null) {

            // 必输验证
            if (hasAllBillProductDate && StringUtils.isEmpty(topETProductDate.getText().toString())) {
                onFinishAddBillListener.onFail("请填写生产批次");
                return;
            }

            if (!StringUtils.isEmpty(topETProductDate.getText().toString())
                    && !MainApplication.getContext().getString(R.string.lable_productdate_item).equals(topETProductDate.getText().toString())) {
                // The field text is normalised to eight digits and stored on the detail in dashed
                // form.
                String proddate = BillService.getPD_DATEFORMAT(topETProductDate.getText().toString());
                Date d = Utils.parseDateFormat(proddate, "yyyyMMdd");
                String strd = Utils.parseDate(d, "yyyy-MM-dd");
                mPurchaseBillDetail.setProductionDate(strd);
            } else if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(topETProductDate.getText().toString())) {
                // The label text is stored as the placeholder date "1970-01-01".
                mPurchaseBillDetail.setProductionDate("1970-01-01");
            }

            // A cleared quantity field was set to 0.0 by its watcher, so it is caught here.
            if (mPurchaseBillDetail.getQuantity() == 0) {
                onFinishAddBillListener.onFail("商品数量不能为0");
                return;
            }

            // A cleared price field leaves realPrice null, which this check rejects.
            if (hasPriceView() && mPurchaseBillDetail.getRealPrice() == null) {
                onFinishAddBillListener.onFail("请填写单价");
                return;
            }

            if (!Utils.isValidQuantiy(mPurchaseBillDetail.getQuantity())) {
                onFinishAddBillListener.onFail("商品数量输入超过限制，请修改");
                return;
            }

            if (hasPriceView() && !Utils.isValidPrice(mPurchaseBillDetail.getRealPrice())) {
                onFinishAddBillListener.onFail("商品价格输入超过限制，请修改");
                return;
            }

            // The line amount kept by autoInitData must also be within the price limit.
            if (hasPriceView() && !Utils.isValidPrice(mPurchaseBillDetail.getSubAmount())) {
                onFinishAddBillListener.onFail("商品金额输入超过限制，请修改");
                return;
            }

            // The dialog closes before the edited copy is handed to the caller.
            alertAddGoodsDialog.dismiss();
            onFinishAddBillListener.onUpdate(mPurchaseBillDetail);
        }
    }

    /**
     * Callbacks for the caller: the edited copy, a deletion, or a validation message.
     */
    public interface OnFinishAddBillListener {
        void onUpdate(PurchaseBillDetail goods);

        void onDelete(PurchaseBillDetail goods);

        void onFail(String errorMsg);
    }

    /**
     * One watcher class serves four fields and dispatches on the watched view's id; each instance
     * writes into the detail it was given.
     */
    private class IETTextWatcher implements TextWatcher {

        private EditText v;
        private PurchaseBillDetail billDetail;

        private IETTextWatcher(EditText v, PurchaseBillDetail billDetail) {
            this.v = v;
            this.billDetail = billDetail;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (v.getId()) {
                case R.id.et_num:
                    // An empty quantity becomes 0.0 rather than null, and the amounts are then
                    // recomputed.
                    billDetail.setQuantity(StringUtils.isEmpty(editable.toString()) ? 0.0 : Utils.parseDouble(editable
                            .toString()));
                    autoInitData(billDetail);
                    break;
                case R.id.et_price:
                    // An empty price becomes null, and the amounts keep their old values until a
                    // price is entered again.
                    billDetail.setRealPrice(StringUtils.isEmpty(editable.toString()) ? null : Double.valueOf(Utils
                            .parseDouble(editable.toString())));
                    autoInitData(billDetail);
                    break;
                case R.id.et_remark:
                    billDetail.setRemark(editable.toString());
                    break;
                case R.id.top_et_productdate:
                    updateBtmStockProductViewByInput(editable.toString());
                    break;
                default:
                    break;
            }
        }
    }
}
