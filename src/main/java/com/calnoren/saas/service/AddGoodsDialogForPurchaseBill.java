/*
 * Builds and drives a full-screen dialog where the user enters quantities, prices, remarks and an
 * optional production batch for one goods item, with one row per unit (package, mid, base), and
 * hands the resulting purchase bill details to a listener. createAddGoodsDialog inflates the view,
 * and getPrice then fetches purchase and guide prices (over the network when the user has
 * price-preview rights). After that, initViewData builds the unit rows, the optional taste dialog
 * and the batch controls, and requests stock. Text watchers keep each row's PurchaseBillDetail in
 * step with its fields, recomputing amounts, discounts and, when configured, the other units'
 * prices. Submitting copies taste data into the details when needed, stamps the production date,
 * drops zero-quantity rows, range-checks the rest and reports through OnFinishAddBillListener.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.ui.PriceAndDiscountDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the main dialog's back and submit buttons; every other
 * view gets its own listener. The state below belongs to the goods passed to createAddGoodsDialog
 * and is filled as that method and its asynchronous callbacks run.
 */
public class AddGoodsDialogForPurchaseBill implements View.OnClickListener{
    private static final String TAG = "AddGoodsDialogForPurchaseBill";
    private AlertDialog.Builder addGoodsBuilder;
    private View dialogAddGoodsView;
    private AlertDialog alertAddGoodsDialog;

    private ScrollView svContent;
    private TextView tv_goodtitle,navbarTitle,tv_stock,tvUnifactorLable,tv_selectSpec;
    private Button submit;
    private TextView back;
    private LinearLayout layout_good_list;
    private EditText topETProductDate;
    private LinearLayout topLayoutProductDate;
    private View topProductDateSelect;
    private LinearLayout btm_layoutProductDateStock;
    private TextView btm_productDateStockNum,btm_productDateStockText;

    private TextView mGuidePriceTxt;

    /**
     * Inputs from createAddGoodsDialog; mWarehouseId must parse as a long, because
     * createTempPurchaseBillDetail and the stock masking both parse it.
     */
    private Goods mOneGood;
    private String mWarehouseId; // current warehouse id
    private String mWwarehouseName;
    private Long mSupplierId;

    /**
     * Details backing the unit rows, in row order package, mid, base, with absent units skipped;
     * autoInitData recomputes them, and submitData may replace their contents with the taste
     * details.
     */
    private List<PurchaseBillDetail> purchaseBillDetailList;
    /**
     * Quantity and price fields keyed by BASE_TYPE, PKG_TYPE or MID_TYPE; a key is missing when
     * the goods has no name for that unit.
     */
    private Map<Integer, EditText> numViewMap = new HashMap<Integer, EditText>();
    private Map<Integer, EditText> priceViewMap = new HashMap<Integer, EditText>();
    /**
     * Batch stock entries from the latest stock response; read when matching a typed date and when
     * filling the batch picker.
     */
    private List<StockInfo> stockForProductDate = new ArrayList<>();

    /**
     * Row views returned by createUnitLayoutByUnitName; each is null for a unit the goods lacks,
     * so autoCaluPriceByRate checks them before writing prices.
     */
    private View pkgView,midView,minView;
    /**
     * Purchase prices (mBase, mMid, mMax), guide prices and purchase-to-guide ratios per unit. All
     * stay null until a price response supplies them, and the ratio fields are also overwritten
     * from the discount dialog.
     */
    Double mBase,mMid,mMax, maxGuidePrice, midGuidePrice, baseGuidePrice, maxDiscount, midDiscount, baseDiscount;

    /**
     * Set by doInitProductDate; when true the batch field is shown and must be filled before
     * submit.
     */
    private boolean hasAllBillProductDate =false;// production date status(from companyconfig or good),default false;
    private BaseActivity context;
    /**
     * Unit type codes shared by the row details, the view maps, the price field tags and the taste
     * watchers.
     */
    private static final int BASE_TYPE = 0;
    private static final int PKG_TYPE = 1;
    private static final int MID_TYPE = 2;
    /**
     * Goods id string to taste row view, filled by createSpecifLayout and read when each taste's
     * stock response arrives.
     */
    private Map<String, View> tasteViewMap = null;
    private AlertDialog dialogSpect;
    private SaleBillService.SpecificationGoods specifGoods;
    private TextView tvSpecifTotal;
    /**
     * One counter per taste row, in goodsList order; summed for the running total and for the main
     * quantity fields.
     */
    private List<SpeciCount> speciCounts;
    /**
     * One detail per taste per unit that taste names; for taste goods, submitData copies prices
     * into these and sends them instead of the unit rows.
     */
    private List<PurchaseBillDetail> speciPurchaseBillDetail;

    public AddGoodsDialogForPurchaseBill(BaseActivity context) {
        super();
        this.context = context;
    }

    /**
     * Stores the goods, supplier and warehouse, inflates the layout and wires it up before
     * creating the dialog. Because getPrice may wait for a server response, the unit rows, taste
     * dialog and stock text can be built after this method has returned the dialog. Callers should
     * set OnFinishAddBillListener before the user can submit, since submitData does nothing
     * without it.
     */
    public AlertDialog createAddGoodsDialog(Goods good, Long supplierId, String warehouseId, String warehouseName) {
        this.mOneGood = good;
        this.mWarehouseId = warehouseId;
        this.mWwarehouseName = warehouseName;
        this.mSupplierId = supplierId;
        addGoodsBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        dialogAddGoodsView = LayoutInflater.from(context).inflate(
                R.layout.dialog_purchasebill_add_goods, null);
        addGoodsBuilder.setView(dialogAddGoodsView);

        // initView must run first: it resets purchaseBillDetailList, which the rows created
        // through getPrice then append to.
        initView();
        getPrice();

        setScrollOnTouch();

        initListener();

        alertAddGoodsDialog = addGoodsBuilder.create();

        return alertAddGoodsDialog;
    }

    private void initView() {
        svContent = dialogAddGoodsView.findViewById(R.id.sv_content);
        tv_goodtitle = dialogAddGoodsView.findViewById(R.id.tv_goodtitle);
        navbarTitle = dialogAddGoodsView.findViewById(R.id.navbar_title_text);
        tv_stock = dialogAddGoodsView.findViewById(R.id.tv_stock);
        tvUnifactorLable = dialogAddGoodsView.findViewById(R.id.tv_unifactorLable);
        tv_selectSpec = dialogAddGoodsView.findViewById(R.id.tv_selectSpec);
        back = dialogAddGoodsView.findViewById(R.id.navbar_back_btn);
        submit = dialogAddGoodsView.findViewById(R.id.b_submit);
        layout_good_list = dialogAddGoodsView.findViewById(R.id.layout_good_list);
        topLayoutProductDate =  dialogAddGoodsView.findViewById(R.id.ll_productdate);
        topETProductDate =  dialogAddGoodsView.findViewById(R.id.et_productdate);
        topProductDateSelect = dialogAddGoodsView.findViewById(R.id.iv_productdate);
        btm_layoutProductDateStock = (LinearLayout) dialogAddGoodsView.findViewById(R.id.ll_productdate_stock);
        btm_productDateStockNum = (TextView) dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_num);
        btm_productDateStockText = (TextView) dialogAddGoodsView.findViewById(R.id.tv_productdate_stock_text);
        mGuidePriceTxt = (TextView)dialogAddGoodsView.findViewById(R.id.top_guide_price_txt);



        // set guide price text
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount() && RightManger.hasPurchaseBillPricePreview()) {
            // The guide price line appears only when goods discounts are on in the company config,
            // the user may preview purchase prices and the goods has at least one guide price.
            if (mOneGood.hasGuidePrice()) {
                mGuidePriceTxt.setVisibility(View.VISIBLE);
                // Each unit that has a guide price adds price/unit, package first, then mid, then
                // base, separated by two spaces; units without one are skipped, so a goods with
                // only package and base guide prices shows two entries.
                StringBuilder guidePriceTxt = new StringBuilder("指导价: ");
                if (mOneGood.hasPkgGuidePrice()) {
                    guidePriceTxt.append(NumberUtils.formatMax4Min2(mOneGood.getPkgGuidePrice()));
                    guidePriceTxt.append("/");
                    guidePriceTxt.append(mOneGood.getPkgUnitName());
                    guidePriceTxt.append("  ");
                }
                if (mOneGood.hasMidGuidePrice()) {
                    guidePriceTxt.append(NumberUtils.formatMax4Min2(mOneGood.getMidGuidePrice()));
                    guidePriceTxt.append("/");
                    guidePriceTxt.append(mOneGood.getMidUnitName());
                    guidePriceTxt.append("  ");
                }
                if(mOneGood.hasBaseGuidePrice()) {
                    guidePriceTxt.append(NumberUtils.formatMax4Min2(mOneGood.getBaseGuidePrice()));
                    guidePriceTxt.append("/");
                    guidePriceTxt.append(mOneGood.getBaseUnitName());
                }
                mGuidePriceTxt.setText(guidePriceTxt.toString());
            } else {
                mGuidePriceTxt.setVisibility(View.GONE);
            }
        } else {
            mGuidePriceTxt.setVisibility(View.GONE);
        }

        // init data
        purchaseBillDetailList = new ArrayList<PurchaseBillDetail>();
        tv_goodtitle.setText(mOneGood.getName());
        navbarTitle.setText("添加采购商品");
        back.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches this supplier's purchase and guide prices when the user may preview purchase prices
     * and the network is up, then calls initViewData. In every other case, including a response
     * with any other message code, initViewData runs with the price fields still null, so each
     * path builds the rows once.
     */
    @SuppressLint("HandlerLeak")
    private void getPrice() {
        if (RightManger.hasPurchaseBillPricePreview()) {
            if (Utils.checkNetWork(context)) {
                CommonService.getPurchasePriceFromServer(mSupplierId, String.valueOf(mOneGood.getId()), new CommonHandler() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handleMessage(Message msg) {
                        // 65: prices returned from server
                        if(msg.what == CommonService.GET_PURCHASEPRICE_SUCC) {
                            // The map keys name package, mid and base purchase and guide prices; a
                            // missing key leaves that field null.
                            Map<String, Double> priceMap = (Map<String, Double>) msg.obj;
                            mMax = priceMap.get("pkgPurchase");
                            mMid = priceMap.get("midPurchase");
                            mBase = priceMap.get("basePurchase");

                            maxGuidePrice = priceMap.get("pkgGuidePrice");
                            midGuidePrice = priceMap.get("midGuidePrice");
                            baseGuidePrice = priceMap.get("baseGuidePrice");
                            // A ratio is computed only when both prices are present and the guide
                            // price is non-zero, which avoids a division by zero; for example, a
                            // purchase price of 8 over a guide price of 10 gives 0.8.
                            if (maxGuidePrice != null && maxGuidePrice != 0 &&  mMax != null) {
                                maxDiscount = mMax / maxGuidePrice;
                            }
                            if (midGuidePrice != null && midGuidePrice != 0 &&  mMid != null) {
                                midDiscount = mMid / midGuidePrice;
                            }
                            if (baseGuidePrice != null && baseGuidePrice != 0 && mBase != null) {
                                baseDiscount = mBase / baseGuidePrice;
                            }

                            initViewData();
                        } else {
                            initViewData();
                        }
                        super.handleMessage(msg);
                    }
                });
            } else {
                initViewData();
            }
        } else {
            initViewData();
        }
    }

    /**
     * Builds everything that depends on prices: the taste dialog, the unit rows, the batch
     * controls, and finally the stock request.
     */
    private void initViewData() {
        // init taste goods
        initSpecif();

        // if goods is taste goods ,then show tv_selectSpec ,else hide it;
        boolean isTasteGood =
                SaleBillService.getInstance().isTasteGoodOnCloud(Constants.BillType.PURCHASE_ORDER.getValue(), mOneGood.getId(),Utils.parseLong(mWarehouseId));

        // This check runs after initSpecif, so its result overrides the visibility initSpecif set
        // on tv_selectSpec.
        if (isTasteGood) {
            tv_selectSpec.setVisibility(View.VISIBLE);
        } else {
            tv_selectSpec.setVisibility(View.GONE);
        }
        // set unifactor
        String unifactorLable = SaleBillService.getInstance().getUnifactorLable(mOneGood);
        tvUnifactorLable.setText(unifactorLable);

        // set good item view
        pkgView = createUnitLayoutByUnitName(mOneGood.getPkgUnitId(), mOneGood.getPkgUnitName(),PKG_TYPE, mMax, maxGuidePrice, isTasteGood);
        midView = createUnitLayoutByUnitName(mOneGood.getMidUnitId(),mOneGood.getMidUnitName(),MID_TYPE,mMid,midGuidePrice, isTasteGood);
        minView = createUnitLayoutByUnitName(mOneGood.getBaseUnitId(), mOneGood.getBaseUnitName(),BASE_TYPE,mBase,baseGuidePrice, isTasteGood);

        // doInitProductDate must run before setProductDate, which reads hasAllBillProductDate to
        // decide whether the batch row and its watcher exist.
        doInitProductDate();
        setProductDate();// from companyconfig or good
        // Requested last, after hasAllBillProductDate is known, because the response uses that
        // flag to set up the batch controls.
        getStockQuantity(mWarehouseId, mOneGood.getId().toString());

    }

    // dynamic set item view
    private View createUnitLayoutByUnitName(String unitId, String unitName, final int type, Double unitPrice, Double guidePrice, boolean isTasteGood) {
        // Builds one unit row and its detail. The detail starts with the given purchase price as
        // both its real and original price, gets this unit's guide price, and is appended to
        // purchaseBillDetailList, while the row is appended to layout_good_list. An empty unit
        // name means the goods lacks that unit, so nothing is added and the caller keeps a null
        // view.
        if (StringUtils.isEmpty(unitName)) {
            return null;
        }
        // create model purchaseBillDetail for only create view
        final PurchaseBillDetail billDetail = createTempPurchaseBillDetail(mOneGood, unitPrice, type);
        if (type == PKG_TYPE) {
            billDetail.setGuidePrice(maxGuidePrice);
        } else if (type == MID_TYPE) {
            billDetail.setGuidePrice(midGuidePrice);
        } else if (type == BASE_TYPE) {
            billDetail.setGuidePrice(baseGuidePrice);
        }
        // Called after setGuidePrice so that the rate is taken with this unit's guide price in
        // place.
        billDetail.setPriceDiscountRate();

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_purchase_good, null, false);
        TextView unitNameView = (TextView)itemView.findViewById(R.id.tv_unit_name);
        EditText numText =   (EditText) itemView.findViewById(R.id.et_num);

        ViewUtils.setQuantityRange(numText);
        // if tastegoods ;then  click show tase dialog
        numText.setFocusable(!isTasteGood);
        numText.setClickable(isTasteGood);
        if (isTasteGood) {
            numText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogSpect != null) {
                        dialogSpect.show();
                    }
                }
            });
        }
        // The watcher stores each quantity edit on this row's detail and recomputes the amounts of
        // all rows.
        numText.addTextChangedListener(new IETTextWatcher(numText, billDetail));

        final EditText et_price = (EditText) itemView.findViewById(R.id.et_price);
        et_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The unit type tag lets autoCaluPriceByRate tell which unit's price was edited.
        et_price.setTag(type);
        // Edittext special :listener for focus change
        final IETTextWatcher watcher = new IETTextWatcher(et_price, billDetail);
        // The price watcher is attached only while the field has focus. Prices that
        // autoCaluPriceByRate writes into the other, unfocused price fields therefore do not fire
        // their watchers and start a new recalculation.
        et_price.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus){
                    et_price.addTextChangedListener(watcher);
                }else{
                    et_price.removeTextChangedListener(watcher);
                }
            }
        });
        // Without price-preview rights the field shows a placeholder and cannot take focus, so the
        // watcher is never attached; a tap only shows a toast. The detail keeps the price it was
        // created with.
        if(!RightManger.hasPurchaseBillPricePreview()) {
            et_price.setInputType(InputType.TYPE_CLASS_TEXT);
            et_price.setText("--");
            et_price.removeTextChangedListener(watcher);
            et_price.setFocusable(false);
            et_price.setFocusableInTouchMode(false);
            et_price.setOnClickListener(v -> ToastUtils.showShort("无查看进价权限"));
        } else {
            // With goods discounts on, the field is read-only and prices go through
            // PriceAndDiscountDialog; otherwise the user types directly and the focus-bound
            // watcher applies.
            et_price.setText(NumberUtils.formatNumber(unitPrice));
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount() && RightManger.hasPurchaseBillPricePreview()) {
                ViewUtils.setEditTextReadOnly(et_price, true);
                et_price.setOnClickListener(v -> {
                    AddGoodsDialogForPurchaseBill.this.showDiscountDialog(billDetail, unitPrice, guidePrice, unitId, et_price);
                });
            } else {
                ViewUtils.setEditTextReadOnly(et_price, false);
                et_price.setOnClickListener(null);
            }
        }


        EditText remarkText =  (EditText) itemView.findViewById(R.id.et_remark);
        // Remarks are single-line and capped at 15 characters; the watcher copies each change onto
        // the detail.
        remarkText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
        remarkText.setSingleLine();
        remarkText.addTextChangedListener(new IETTextWatcher(remarkText, billDetail));

        // save EditText in map for get value
        priceViewMap.put(type,et_price);
        numViewMap.put(type, numText);
        unitNameView.setText(unitName);
        layout_good_list.addView(itemView);
        purchaseBillDetailList.add(billDetail);

        return itemView;
    }

    /**
     * Opens PriceAndDiscountDialog seeded with the guide price and the detail's current real
     * price. The chosen price is passed through Utils.formatMoneyByCutZero_4Decimal and parsed
     * back, written to the field, and applied through onPriceEditTextChange directly, because the
     * field is read-only and its focus-bound watcher may not be attached.
     */
    private void showDiscountDialog(PurchaseBillDetail billDetail, Double unitPrice, Double guidePrice, String unitId, EditText et_price) {
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount() && RightManger.hasPurchaseBillPricePreview()) {
            PriceAndDiscountDialog dialog = new PriceAndDiscountDialog(context, guidePrice, billDetail.getRealPrice(), unitId, billDetail.getCurrUnitName(), billDetail.getGoodsName(), false);
            dialog.setPriceAndDiscountCallback(new PriceAndDiscountDialog.PriceAndDiscountCallback() {
                @Override
                public void onPriceAndDiscountCallback(Double price, Double discount, String label) {
                    try {
                        // 1.去掉超过4位的小数保留字，
                        String priceFormat = Utils.formatMoneyByCutZero_4Decimal(price);
                        price = Double.parseDouble(priceFormat);
                    } catch (NumberFormatException e) {
                        // If the formatted text fails to parse, the price stays as the dialog
                        // returned it.
                        Log.e(TAG, "error = " + e.getMessage());
                    }

                    // The first letter of the label picks which unit's ratio field is updated: P
                    // for package, M for mid, B for base. Any other label, or a null discount or
                    // label, leaves all three unchanged.
                    if (discount != null && label != null) {
                        if (label.startsWith("P")) {
                            maxDiscount = discount;
                        } else if (label.startsWith("M")) {
                            midDiscount = discount;
                        } else if (label.startsWith("B")) {
                            baseDiscount = discount;
                        }
                    }
                    // A null price leaves both the field and the detail untouched.
                    if (price != null) {
                        // 2.显示
                        et_price.setText(NumberUtils.formatNumber(price));
                        // 3.修改数据
                        onPriceEditTextChange(et_price, billDetail, price);
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * Requests the goods' stock in this warehouse for a purchase order. On success it refreshes
     * the stock line, caches the batch list and sets the batch controls; other message codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private void getStockQuantity(String warehouseId, String goodsId) {
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId, goodsId, null,-1,Constants.BillType.PURCHASE_ORDER.getValue(), new CommonHandler(Constants.BillType.PURCHASE_ORDER.getValue()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                        Map<String, Object> stockQuantityMap = (Map<String, Object>) msg.obj;
                        double quantity = (double) stockQuantityMap.get("quantity");
                        String stringQuantity = (String) stockQuantityMap.get("displayQuantity");
                        double availableQuantity = (double) stockQuantityMap.get("availableQuantity");
                        String availableQuantityStr = (String) stockQuantityMap.get("availableQuantityStr");

                        // The list is cleared before adding, so it holds only the latest response;
                        // the picker and the typed-date matching read it later.
                        stockForProductDate.clear();
                        List<StockInfo> stocks = (List<StockInfo>) stockQuantityMap.get("stockList");
                        stockForProductDate.addAll(stocks);
                        // show stock
                        if(SaleBillService.isReserveStock(Constants.BillType.PURCHASE_ORDER.getValue())) {
                            tv_stock.setText(mWwarehouseName+"可用库存："+availableQuantityStr);
                        } else {
                            tv_stock.setText(mWwarehouseName+"库存："+stringQuantity);
                        }

                        // set topProductDateSelect and btmProduceDateStock visibility
                        topProductDateSelect.setVisibility(View.GONE);
                        btm_layoutProductDateStock.setVisibility(View.GONE);
                        if(hasAllBillProductDate){
                            if (!stockForProductDate.isEmpty() && stockForProductDate.size() == 1) {
                                StockInfo stockInfo = stockForProductDate.get(0);
                            }
                            if (!stockForProductDate.isEmpty()) {
                                topProductDateSelect.setVisibility(View.VISIBLE);
                            } else {
                                topProductDateSelect.setVisibility(View.GONE);
                            }
                        }else{
                            btm_productDateStockNum.setText("");
                            topETProductDate.setText("");
                        }

                        // Masking runs last so that, when stock numbers must be hidden, it
                        // overwrites the stock text written above.
                        setStockNumWithStar();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    // when enter product date ,update btmProductDate View date and stock
    private void updateBtmStockProductViewByInput(String productDate) {
        // Reacts to text in the batch date field. The placeholder label is ignored, which also
        // ends the re-entry caused when a zero date is replaced by that label below.
        if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(productDate)) {
            return;
        }
        // Input shorter than eight characters is treated as still being typed, since a complete
        // date in yyyyMMdd form has eight digits.
        if (productDate.length() < 8) {
            return;
        }
        // An invalid or future date is rejected with a toast and the field is cleared; clearing
        // re-enters this method, which then stops at the length check.
        if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
            Toast.makeText(context,R.string.msg_inputproductdate_error,Toast.LENGTH_LONG).show();
            topETProductDate.setText("");
            return;
        }
        if (SaleBillService.getInstance().validateInputProductIsAfterToday(productDate)) {
            ToastUtils.showLong(R.string.msg_inputproductdate_error2);
            topETProductDate.setText("");
            return;
        }
        // The raw yyyyMMdd input is kept in the field's tag.
        topETProductDate.setTag(productDate);

        // The zero date 19700101 is shown as the item label instead; submitData turns that label
        // back into 1970-01-01.
        if (productDate.equals("19700101")) {
            topETProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
        }
        // The batch line shows the date as yyyy-MM-dd, or the label for the zero date, with the
        // quantity of a cached batch whose date matches. With no match it shows 0; if several
        // batches match, the last one wins.
        if (hasAllBillProductDate ) {
            String dataStr = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"),"yyyy-MM-dd");
            if ("1970-01-01".equals(dataStr)) {
                dataStr = context.getString(R.string.lable_productdate_item);
            }
            btm_productDateStockText.setText(dataStr+"批次：");
            btm_productDateStockNum.setText("0");
            for (StockInfo info:stockForProductDate) {
                if (Utils.parseDate(info.getProductionDate(),"yyyy-MM-dd").equals(dataStr)) {
                    btm_productDateStockNum.setText(info.getDisplayQuantity());
                }
            }
            if (btm_layoutProductDateStock.getVisibility() == View.GONE) {
                btm_layoutProductDateStock.setVisibility(View.VISIBLE);
            }
        }

        setStockNumWithStar();
    }

    /**
     * When the warehouse hides stock numbers, overwrites the batch quantity and the stock line
     * with three asterisks; otherwise it leaves them as they are, so callers must write the real
     * values first. An empty warehouse id is passed as null to isHideStockNum.
     */
    private void setStockNumWithStar() {
        Long warehouseId = StringUtils.isNotEmpty(mWarehouseId) ? Long.valueOf(Long.parseLong(mWarehouseId)) : null;
        boolean isHideStockNum = SaleBillService.getInstance().isHideStockNum(warehouseId);
        // 是否隐藏库存显示
        if (isHideStockNum) {
            if (btm_productDateStockNum != null) {
                btm_productDateStockNum.setText("***");
            }
            if (tv_stock != null) {
                if(SaleBillService.isReserveStock(Constants.BillType.PURCHASE_ORDER.getValue())) {
                    tv_stock.setText(mWwarehouseName + "可用库存：***");
                } else {
                    tv_stock.setText(mWwarehouseName + "库存：***");
                }
            }
        }
    }

    /**
     * Closes the soft keyboard whenever the main scroll view is touched; returning false lets the
     * scroll view still handle the touch.
     */
    private void setScrollOnTouch() {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                KeyBoardUtils.closeKeybord(svContent, context);
                return false;
            }
        };

        svContent.setOnTouchListener(listener);
    }

    /**
     * Wires the back and submit buttons to onClick and the batch picker icon to a list dialog of
     * the cached batches.
     */
    private void initListener() {
        BillService.addOnFocusListener_FormatPD(topETProductDate);

        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        topProductDateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until a stock response has loaded at least one batch.
                if (stockForProductDate == null || stockForProductDate.isEmpty()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.lable_selectproductdate));
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_product_date,null);
                builder.setView(view);
                final ListView listView = (ListView) view.findViewById(R.id.lv_select_product_date);
                SelectProductDateAdapter adapter = new SelectProductDateAdapter(stockForProductDate,context);
                // The adapter hides stock numbers under the same warehouse check that
                // setStockNumWithStar uses.
                Long warehouseId = StringUtils.isNotEmpty(mWarehouseId) ? Long.valueOf(Long.parseLong(mWarehouseId)) : null;
                boolean isHideStockNum = SaleBillService.getInstance().isHideStockNum(warehouseId);
                adapter.setHideStockNum(isHideStockNum);
                listView.setAdapter(adapter);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Picking a batch copies its date and stock into the batch line and writes the
                // date without dashes, so yyyy-MM-dd becomes yyyyMMdd, into the date field. When
                // the batch watcher is attached, that text change runs
                // updateBtmStockProductViewByInput again.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView tv_product_date =  (TextView) view.findViewById(R.id.tv_product_date);
                        TextView tv_product_stock =  (TextView) view.findViewById(R.id.tv_product_stock);
                        String dataStr = tv_product_date.getText().toString();
                        if(dataStr.contains("-")){
                            dataStr = dataStr.replaceAll("-", "");
                        }
                        btm_productDateStockText.setText(tv_product_date.getText()+"批次：");
                        btm_productDateStockNum.setText(tv_product_stock.getText());
                        topETProductDate.setText(dataStr);
                        if(btm_layoutProductDateStock.getVisibility() == View.GONE) {
                            btm_layoutProductDateStock.setVisibility(View.VISIBLE);
                        }

                        // The copied stock is masked if needed before the picker closes.
                        setStockNumWithStar();
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    // update bill detail and related data from the edited field
    class IETTextWatcher implements TextWatcher {
        private EditText eView;
        private PurchaseBillDetail billDetail;

        /**
         * Binds one field to one detail; in afterTextChanged, the field's view id decides what the
         * text updates. setProductDate passes a null detail for the batch field, which works
         * because that branch never touches the detail.
         */
        public IETTextWatcher(EditText eView, PurchaseBillDetail billDetail) {
            this.eView = eView;
            this.billDetail = billDetail;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do : refresh on after
        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (eView.getId()) {
                case R.id.et_num:
                    // Empty text counts as zero, and then the amounts of every row are recomputed,
                    // not just this one.
                    billDetail.setQuantity(StringUtils.isEmpty(s.toString()) ? 0.0 : Utils.parseDouble(s.toString()));
                    autoInitData();
                    break;
                case R.id.et_price:
                    // The watcher is detached while it handles the edit, so no text change made
                    // during recalculation re-enters it, and is re-attached afterwards.
                    eView.removeTextChangedListener(this);
                    Double price = null;
                    // Empty or unparsable text leaves the price null. That clears the detail's
                    // real price, and its amount and discount then keep their previous values.
                    if (!StringUtils.isEmpty(s)) {
                        try {
                            // 1.去掉超过4位的小数保留字，
                            String priceFormat = Utils.formatMoneyByCutZero_4Decimal(Double.parseDouble(s.toString()));
                            price = Double.parseDouble(priceFormat);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "error = " + e.getMessage());
                        }
                    }
                    onPriceEditTextChange(eView, billDetail, price);
                    eView.addTextChangedListener(this);
                    break;

                case R.id.et_productdate:
                    updateBtmStockProductViewByInput(s.toString());
                    break;
                // Remarks are stored as typed, without any recalculation.
                case R.id.et_remark:
                    billDetail.setRemark(s.toString());
                default:
                    break;
            }

        }

    }

    /**
     * Applies a new price to a row. It sets the real price and refreshes the detail's discount
     * rate. When CommonService.isPrePriceRateConfig is on, the other units' prices follow by unit
     * factor, so eView must then be a price field that carries its unit type tag. Finally the
     * amounts of all rows are recomputed.
     */
    private void onPriceEditTextChange(EditText eView, PurchaseBillDetail billDetail, Double price) {
        billDetail.setRealPrice(price);
        billDetail.setPriceDiscountRate();
        if (CommonService.isPrePriceRateConfig()) {
            autoCaluPriceByRate(eView);
        }
        autoInitData();
    }

    // recompute amounts and discount of every detail
    private void autoInitData() {
        // For each row with a real price and a quantity, the amount is price times quantity,
        // rounded half-up to two decimals: 0.125 × 3 = 0.375 becomes 0.38. The sale amount is
        // computed the same way from the sale price. The discount is refreshed only when the
        // original price is present and non-zero; a row missing a value keeps its previous
        // figures.
        for (final PurchaseBillDetail billDetail : purchaseBillDetailList) {
            if (billDetail.getRealPrice() != null && billDetail.getQuantity() != null) {
                BigDecimal total = Utils.toBigDecimal(billDetail.getRealPrice())
                        .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                billDetail.setSubAmount(total.doubleValue());
            }

            if (billDetail.getSalePrice() != null && billDetail.getQuantity() != null) {
                BigDecimal total = Utils.toBigDecimal(billDetail.getSalePrice())
                        .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                billDetail.setSaleamount(total.doubleValue());
            }

            if (billDetail.getRealPrice() != null && billDetail.getOrigPrice() != null && billDetail.getOrigPrice()!=0) {
                billDetail.setDiscount((double) CommonService.getDiscount(billDetail.getOrigPrice(), billDetail.getRealPrice()));
            }
        }
    }

    //Auto-calculate price by ratio
    @SuppressLint("UseValueOf")
    private void autoCaluPriceByRate(EditText eView) {
        // The edited field's tag gives its unit type. The current text of all three price fields
        // (0.0 for a missing unit) and the mid and package unit factors go to
        // computePriceInUnifactor, which returns prices keyed by input type.
        int changeType = (int) eView.getTag();
        Double midUnifactor = CommonService.getUnifactor(mOneGood.getMidUnitFactor());
        Double unifactor = CommonService.getUnifactor(mOneGood.getUnitFactor());

        // getPrice: pkgPrice = midPrice * midunifactor = basePrice*basUnifactor
        Double basePrice = 0.0, midPrice = 0.0, pkgPrice = 0.0;
        if (priceViewMap.get(BASE_TYPE)!=null) {
            basePrice = CommonService.getPrice(priceViewMap.get(BASE_TYPE).getText().toString());
        }
        if (priceViewMap.get(PKG_TYPE)!=null) {
            pkgPrice = CommonService.getPrice(priceViewMap.get(PKG_TYPE).getText().toString());
        }
        if (priceViewMap.get(MID_TYPE) != null) {
            midPrice = CommonService.getPrice(priceViewMap.get(MID_TYPE).getText().toString());
        }

        // computePrice
        Map<CommonService.ValueInputType, Double> memoTotal = null;
        // The changed unit is passed as the input type. An unknown tag yields an empty map, so
        // every computed price below is null.
        switch (changeType) {
            case BASE_TYPE:
                memoTotal = CommonService.computePriceInUnifactor(CommonService.ValueInputType.BASE_PRICE, basePrice,
                        midPrice, pkgPrice, midUnifactor,unifactor);
                break;

            case PKG_TYPE:
                memoTotal = CommonService.computePriceInUnifactor(CommonService.ValueInputType.PAKAGE_PRICE, basePrice,
                        midPrice, pkgPrice, midUnifactor,unifactor);
                break;

            case MID_TYPE:
                memoTotal = CommonService.computePriceInUnifactor(CommonService.ValueInputType.MID_PRICE, basePrice, midPrice,
                        pkgPrice, midUnifactor,unifactor);
                break;
            default:
                memoTotal = new HashMap<CommonService.ValueInputType, Double>();
                break;
        }

        // update price
        Double calupkgPrice = memoTotal.get(CommonService.ValueInputType.PAKAGE_PRICE);
        Double calumidPrice = memoTotal.get(CommonService.ValueInputType.MID_PRICE);
        Double calubasePrice = memoTotal.get(CommonService.ValueInputType.BASE_PRICE);

        // Every detail, including the one being edited, takes its real price from the computed
        // result; a missing result sets it to null.
        for (PurchaseBillDetail givetBillDetail : purchaseBillDetailList) {
            if(givetBillDetail.getType()==BASE_TYPE) {
                givetBillDetail.setRealPrice(calubasePrice == null ? null : CommonService.getPrice(calubasePrice.toString()));
            }
            if (givetBillDetail.getType() == PKG_TYPE) {
                givetBillDetail.setRealPrice(calupkgPrice == null ? null : CommonService.getPrice(calupkgPrice.toString()));
            }
            if (givetBillDetail.getType() == MID_TYPE) {
                givetBillDetail.setRealPrice(calumidPrice == null ? null : CommonService.getPrice(calumidPrice.toString()));
            }
        }

        // update editText(except changeType)
        switch (changeType) {
            // Only the two other fields are rewritten, never the one being typed in, and their
            // watchers stay silent because they lack focus. A null result clears the field.
            case BASE_TYPE:
                if (pkgView != null) {
                    ((EditText) pkgView.findViewById(R.id.et_price))
                            .setText(calupkgPrice == null ? "":Utils.cutDecimalTailZero(calupkgPrice.toString()));
                }
                if (midView!=null) {
                    ((EditText)midView.findViewById(R.id.et_price)).setText(calumidPrice==null?"":Utils.cutDecimalTailZero(calumidPrice.toString()));
                }
                break;

            case PKG_TYPE:
                if (midView != null) {
                    ((EditText) midView.findViewById(R.id.et_price))
                            .setText(calumidPrice == null ? "":Utils.cutDecimalTailZero(calumidPrice.toString()));
                }
                if (minView !=null) {
                    ((EditText)minView.findViewById(R.id.et_price)).setText(calubasePrice==null?"":Utils.cutDecimalTailZero(calubasePrice.toString()));
                }
                break;

            case MID_TYPE:
                if (pkgView !=null) {
                    ((EditText)pkgView.findViewById(R.id.et_price)).setText(calupkgPrice==null?"":Utils.cutDecimalTailZero(calupkgPrice.toString()));
                }
                if (minView!=null) {
                    ((EditText)minView.findViewById(R.id.et_price)).setText(calubasePrice==null?"":Utils.cutDecimalTailZero(calubasePrice.toString()));
                }
            default:
                break;
        }
        // Keeps the caret at the end of the edited field after any rewrite.
        if(StringUtils.isNotEmpty(eView.getText().toString()))
            eView.setSelection(eView.getText().length());

    }

    /**
     * Production batches are required only when the combined status for purchase orders and this
     * goods is 2; any other value turns them off.
     */
    private void doInitProductDate() {
        // productDate status must be 2
        if (getProductDateStatus() == 2) {
            hasAllBillProductDate = true;
        }else {
            hasAllBillProductDate = false;
        }
    }

    /**
     * The status is resolved by SaleBillService from the purchase-order bill type and the goods'
     * own production date state.
     */
    private int getProductDateStatus() {
        int productionDateState = SaleBillService.getInstance().getProductDateStatus(Constants.BillType.PURCHASE_ORDER.getValue(),
                mOneGood.getProductionDateState());
        return productionDateState;
    }

    /**
     * The batch row is shown and the date watcher attached only when batches are required;
     * otherwise the row stays hidden and typed dates are never processed.
     */
    private void setProductDate() {
        if (hasAllBillProductDate) {
            topLayoutProductDate.setVisibility(View.VISIBLE);
            topETProductDate.addTextChangedListener(new IETTextWatcher(topETProductDate,null));// listener to product date
        }else {
            topLayoutProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the main dialog's submit and back buttons; back dismisses the dialog without
     * notifying the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_submit: // submit bill
                submitData();
                break;
            case R.id.navbar_back_btn: // cancel add
                alertAddGoodsDialog.dismiss();
                break;
        }
    }

    private OnFinishAddBillListener onFinishAddBillListener;

    public void setOnFinishAddBillListener(OnFinishAddBillListener onFinishAddBillListener) {
        this.onFinishAddBillListener = onFinishAddBillListener;
    }

    /**
     * onFinishAdd receives only details with a non-zero quantity, after all checks pass and the
     * dialog is dismissed. onFail receives a message when a required batch is missing or no row
     * has a quantity; range errors are shown as toasts and call neither method.
     */
    public interface OnFinishAddBillListener {
        void onFinishAdd(List<PurchaseBillDetail> billDetails);

        void onFail(String msg);
    }

    //clean null data and and save data
    private void submitData() {
        // With no listener set, submitting does nothing and the dialog stays open.
        if (onFinishAddBillListener == null) {
            return;
        }
        // if purchase goods is taste good:Synchronous data
        boolean isTasteGood =
                SaleBillService.getInstance().isTasteGoodOnCloud(Constants.BillType.PURCHASE_ORDER.getValue(),
                        mOneGood.getId(), Utils.parseLong(mWarehouseId));

        // For taste goods the unit rows carry only prices and remarks. Each taste detail of the
        // same unit type takes them and has its amounts and discount recomputed as in
        // autoInitData; the taste details then replace the unit rows' contents.
        if (isTasteGood) {
            // sync purchasebilDetail data to specif goods
            if (purchaseBillDetailList != null && speciPurchaseBillDetail != null) {
                for (PurchaseBillDetail oldDetail : purchaseBillDetailList) {
                    for (PurchaseBillDetail newDetail : speciPurchaseBillDetail) {
                        if (oldDetail.getType() == newDetail.getType()) {
                            newDetail.setRealPrice(oldDetail.getRealPrice());
                            newDetail.setRemark(oldDetail.getRemark());
                            if (newDetail.getRealPrice() != null && newDetail.getQuantity() != null) {
                                BigDecimal total = Utils.toBigDecimal(newDetail.getRealPrice())
                                        .multiply(Utils.toBigDecimal(newDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                                newDetail.setSubAmount(total.doubleValue());
                            }
                            if (newDetail.getSalePrice() != null && newDetail.getQuantity() != null) {
                                BigDecimal total = Utils.toBigDecimal(newDetail.getSalePrice())
                                        .multiply(Utils.toBigDecimal(newDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                                newDetail.setSaleamount(total.doubleValue());
                            }

                            if (newDetail.getRealPrice() != null && newDetail.getOrigPrice() != null && newDetail.getOrigPrice()!=0) {
                                newDetail.setDiscount((double) CommonService.getDiscount(newDetail.getOrigPrice(), newDetail.getRealPrice()));
                            }
                        }
                    }
                }
                purchaseBillDetailList.clear();
                purchaseBillDetailList.addAll(speciPurchaseBillDetail);
            }

        }

        // A required batch must be filled in before anything is sent.
        if (hasAllBillProductDate && StringUtils.isEmpty(topETProductDate.getText().toString())) {
            onFinishAddBillListener.onFail("请填写生产批次");
            return;
        }


        // format product date
        List<PurchaseBillDetail> viewPurcahseBillDetailList = new ArrayList<>();
        // Typed yyyyMMdd text becomes yyyy-MM-dd, and the zero-date label becomes 1970-01-01. An
        // empty field leaves the date that was set when the detail was created.
        for (PurchaseBillDetail billDetail : purchaseBillDetailList) {
            // productdate must be : yyyy-MM-dd
            if (!StringUtils.isEmpty(topETProductDate.getText().toString())
                    && !MainApplication.getContext().getString(R.string.lable_productdate_item).equals(topETProductDate.getText().toString())) {
                billDetail.setProductionDate(Utils.parseDate(Utils.parseDateFormat(topETProductDate.getText().toString(), "yyyyMMdd"), "yyyy-MM-dd"));
            } else if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(topETProductDate.getText().toString())) {
                billDetail.setProductionDate("1970-01-01");
            }

            // Only rows with a non-null, non-zero quantity are kept for submission.
            if (billDetail.getQuantity() != null && billDetail.getQuantity() != 0) {
                if (RightManger.hasPurchaseBillPricePreview() && billDetail.getRealPrice() != null) {
                    viewPurcahseBillDetailList.add(billDetail);
                } else {
                    viewPurcahseBillDetailList.add(billDetail);
                }
            }
            // Amounts and discount are recomputed for every row, whether kept or not, in the same
            // way as autoInitData.
            if (billDetail.getRealPrice() != null && billDetail.getQuantity() != null) {
                BigDecimal total = Utils.toBigDecimal(billDetail.getRealPrice())
                        .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                billDetail.setSubAmount(total.doubleValue());
            }

            if (billDetail.getSalePrice() != null && billDetail.getQuantity() != null) {
                BigDecimal total = Utils.toBigDecimal(billDetail.getSalePrice())
                        .multiply(Utils.toBigDecimal(billDetail.getQuantity())).setScale(2, BigDecimal.ROUND_HALF_UP);
                billDetail.setSaleamount(total.doubleValue());
            }

            if (billDetail.getRealPrice() != null && billDetail.getOrigPrice() != null && billDetail.getOrigPrice()!=0) {
                billDetail.setDiscount((double) CommonService.getDiscount(billDetail.getOrigPrice(), billDetail.getRealPrice()));
            }
        }

        // no detail has a quantity
         if (viewPurcahseBillDetailList.size()==0) {
            // notify add goods error by client
            onFinishAddBillListener.onFail("请填写商品信息");
            return;
        }

        // Rows are checked in order. The first out-of-range quantity, or with price-preview rights
        // the first out-of-range price or amount, shows a toast naming its 1-based row and stops,
        // leaving the dialog open; without those rights prices are not checked.
        for (int u = 0; u <viewPurcahseBillDetailList.size(); u++) {
            //1.Validate quantity
            Double quantity = viewPurcahseBillDetailList.get(u).getQuantity();
            if (!Utils.isValidQuantiy(quantity)) {
                Toast.makeText(context, "第[" + (u+1) + "]行数量超出限制，请修改", Toast.LENGTH_SHORT).show();
                return;
            }
            //2.Ask whether there is permission to view the purchase price
            if (RightManger.hasPurchaseBillPricePreview()) {
                Double purchasePrice = viewPurcahseBillDetailList.get(u).getRealPrice();
                if(!Utils.isValidPrice(purchasePrice)) {
                    Toast.makeText(context, "第[" + (u+1) + "]行单价超出限制，请修改", Toast.LENGTH_SHORT).show();
                    return;
                }

                Double viewPurchaseSubAmount = viewPurcahseBillDetailList.get(u).getSubAmount();
                if(!Utils.isValidAmount(viewPurchaseSubAmount)) {
                    Toast.makeText(context, "第[" + (u+1) + "]行金额超出限制，请修改", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The dialog is dismissed before the callback, so the listener receives the list after it
        // closes.
        alertAddGoodsDialog.dismiss();
        onFinishAddBillListener.onFinishAdd(viewPurcahseBillDetailList);
    }

    /**
     * Loads specification data for the goods. The taste dialog is built only when the goods has
     * sub-goods; otherwise dialogSpect stays null and tapping a quantity field does nothing.
     */
    private void initSpecif()  {
        specifGoods =
                SaleBillService.getInstance().getSpecificationGoods(mOneGood.getId());
        if (specifGoods == null) {
            return ;
        }
        // taste goods
        if (specifGoods.isHasSub()) {
            tv_selectSpec.setVisibility(View.VISIBLE);
            createSpecifDialog(specifGoods.getGoods());
        }
    }

    /**
     * Starts a fresh goods-id-to-row map for the taste rows before building the dialog.
     */
    @SuppressLint("InflateParams")
    private AlertDialog createSpecifDialog(List<Goods> goodsList) {
        tasteViewMap = new HashMap<>();
        return createSpecifDialog(goodsList, tasteViewMap);
    }

    /**
     * Builds the full-screen taste dialog: one row per sub-goods with package, mid and base
     * quantity fields, a running total, and one stock request per sub-goods. Its submit sums every
     * taste's counts and writes each non-zero total into the main row's quantity field, which
     * updates the main details through their watchers.
     */
    @SuppressLint("InflateParams")
    private AlertDialog createSpecifDialog(List<Goods> goodsList, Map<String, View> tasteViewmap) {
        // dialogtheme
        AlertDialog.Builder alertGoodDetailBuilder = new AlertDialog.Builder(context, R.style.DialogFullscreen);

        // init dialog view
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_purchasebill_add_specif, null);
        LinearLayout layoutSpecif = (LinearLayout) dialogView.findViewById(R.id.ll_specif);
        tvSpecifTotal = (TextView) dialogView.findViewById(R.id.tv_specif_total);
        TextView navbarTitle = (TextView) dialogView.findViewById(R.id.navbar_title_text);
        TextView tvGoodtitle = (TextView) dialogView.findViewById(R.id.tv_goodtitle);
        TextView back = (TextView) dialogView.findViewById(R.id.navbar_back_btn);
        Button submit = (Button) dialogView.findViewById(R.id.b_submit);

        ScrollView svContent = (ScrollView) dialogView.findViewById(R.id.sv_content);

        // Touching this dialog's scroll view also closes the keyboard.
        setScrollOnTouch(svContent);

        // set dialgtitle and bottom navigation
        navbarTitle.setText("输入口味");
        tvGoodtitle.setText(mOneGood.getName());
        back.setVisibility(View.VISIBLE);
        alertGoodDetailBuilder.setView(dialogView);
        dialogSpect = alertGoodDetailBuilder.create();
        // The keyboard is closed each time the taste dialog is shown.
        hideKeyBoardForSpecif(dialogSpect, submit);

        // init layout
        createSpecifLayout(layoutSpecif, goodsList, tasteViewmap);

        // load stock
        if (goodsList != null && !goodsList.isEmpty()) {
            // One stock request per sub-goods; each response fills the row found by its goods id.
            for (Goods goods : goodsList) {
                loadStockForTaste(tasteViewmap, goods.getId().toString());
            }
        }
        // listener show dialog
        tv_selectSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSpect.show();
            }
        });

        // listener close dialog
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSpect.dismiss();
            }
        });

        // listener submit data
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Totals start at zero and include every taste row. A unit whose total is zero
                // leaves its main quantity field unchanged: tastes with 2 and 3 packages and no
                // other counts set only the package field, to 5.
                dialogSpect.dismiss();
                int pkgNum = 0;
                int midNum = 0;
                int minNum = 0;

                // sum quantities of all tastes
                for (SpeciCount tempSpeciCount : speciCounts) {
                    pkgNum += tempSpeciCount.getPkgNum();
                    midNum += tempSpeciCount.getMidNum();
                    minNum += tempSpeciCount.getMinNum();
                }
                if (minNum != 0) {
                    numViewMap.get(BASE_TYPE).setText("" + minNum);
                }
                if (pkgNum != 0) {
                    numViewMap.get(PKG_TYPE).setText("" + pkgNum);
                }
                if (midNum != 0) {
                    numViewMap.get(MID_TYPE).setText("" + midNum);
                }

            }
        });
        return dialogSpect;
    }

    /**
     * Requests stock for one sub-goods and, on success, writes it into that taste row and into the
     * main stock line; the raw quantity is also stored on the row under R.id.STOCK_QUANTITY.
     * Responses are matched by the goodsId in the result map, not by call order, so the main stock
     * line shows whichever response is handled last.
     */
    @SuppressLint("HandlerLeak")
    private void loadStockForTaste(final Map<String, View> viewmap, String goodsId) {
        SaleBillService.getInstance().getStockQuantityByOne(mWarehouseId, goodsId, null,-1,Constants.BillType.PURCHASE_ORDER.getValue(), new CommonHandler(Constants.BillType.PURCHASE_ORDER.getValue()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SaleBillService.GETSTOCKQUANTITYBYONE_OK:
                        Map<String, Object> stockQuantityMap = (Map<String, Object>) msg.obj;
                        if(stockQuantityMap != null) {
                            // The response names its sub-goods, which selects the taste row below.
                            String specGoodsId = (String) stockQuantityMap.get("goodsId");
                            double quantity = (double) stockQuantityMap.get("quantity");
                            String stringQuantity = (String) stockQuantityMap.get("displayQuantity");
                            double availableQuantity = (double) stockQuantityMap.get("availableQuantity");
                            String availableQuantityStr = (String) stockQuantityMap.get("availableQuantityStr");

                            if(SaleBillService.isReserveStock(Constants.BillType.PURCHASE_ORDER.getValue())) {
                                tv_stock.setText(mWwarehouseName+"可用库存："+availableQuantityStr);
                            } else {
                                tv_stock.setText(mWwarehouseName+"库存："+stringQuantity);
                            }
                            View tasteView = viewmap.get(specGoodsId);
                            TextView tvStockeNum = (TextView) tasteView.findViewById(R.id.tv_stock_num);
                            // The row's stock is masked with three asterisks when the warehouse
                            // hides stock numbers; setStockNumWithStar then masks the main line as
                            // well.
                            Long stockWarehouseId = StringUtils.isNotEmpty(mWarehouseId) ? Long.valueOf(Long.parseLong(mWarehouseId)) : null;
                            tvStockeNum.setText(SaleBillService.getInstance().isHideStockNum(stockWarehouseId) ? "***" : stringQuantity);
                            tasteView.setTag(R.id.STOCK_QUANTITY, quantity);
                            setStockNumWithStar();
                        }

                        break;

                    default:
                        break;
                }
                // Once the response is handled, any queued messages on this handler with the same
                // code and result object are removed.
                removeMessages(msg.what, msg.obj);
            }
        });
    }

    // builds one row per taste goods and stores goods id --> row view in viewMap
    private void createSpecifLayout(LinearLayout layout, List<Goods> goodsList, Map<String, View> viewMap) {
        // Returns without creating the taste lists when there are no sub-goods. Otherwise each
        // sub-goods gets a row tagged with its Goods and one SpeciCount. For each unit it names,
        // the row also gets a visible quantity field, its unit label and a zero-priced detail.
        if (goodsList == null || goodsList.size() == 0) {
            return;
        }

        speciPurchaseBillDetail = new ArrayList<PurchaseBillDetail>();
        speciCounts = new ArrayList<SpeciCount>();

        for (Goods goods : goodsList) {
            SpeciCount speciCount = this.new SpeciCount();

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_add_purchase__spec_good, null, false);
            // save good parmse
            itemView.setTag(R.id.GOOD, goods);
            // save view to viewmap
            viewMap.put(goods.getId().toString(), itemView);

            TextView tvSpecifName = (TextView) itemView.findViewById(R.id.tv_specifi_name);
            TextView tvSpecifNameTag = (TextView) itemView.findViewById(R.id.tv_specifi_name_tag);
            EditText etPkgNumText = (EditText) itemView.findViewById(R.id.et_pkgNum);
            TextView tvPkgUnitName = (TextView) itemView.findViewById(R.id.tv_pkg_unit_name);
            EditText etMidNumText = (EditText) itemView.findViewById(R.id.et_midNum);
            TextView tvMidUnitName = (TextView) itemView.findViewById(R.id.tv_mid_unit_name);
            EditText etMinNumText = (EditText) itemView.findViewById(R.id.et_minNum);
            TextView tvMinUnitName = (TextView) itemView.findViewById(R.id.tv_min_unit_name);

            tvSpecifName.setText(goods.getSpecifications1());
            tvSpecifNameTag.setText(goods.getSpecifications1());

            Long goodsId = goods.getId();

            // set num text
            String pkgUnitName = goods.getPkgUnitName();
            String midUnitName = goods.getMidUnitName();
            String minUnitName = goods.getBaseUnitName();


            if (StringUtils.isNotEmpty(pkgUnitName)) {
                // The detail starts at price 0.0, so its original price is 0.0 and the discount
                // step never runs for it; submitData later copies in the unit row's price.
                PurchaseBillDetail billDetailPkg = createTempPurchaseBillDetail(goods, 0.0D, PKG_TYPE);
                etPkgNumText.addTextChangedListener(this.new ISpecETTextWatcher(etPkgNumText, speciCount, billDetailPkg));

                etPkgNumText.setVisibility(View.VISIBLE);
                // Each quantity field is tagged with the sub-goods id.
                etPkgNumText.setTag(goodsId);
                tvPkgUnitName.setVisibility(View.VISIBLE);
                tvPkgUnitName.setText(pkgUnitName);
                // storage
                speciPurchaseBillDetail.add(billDetailPkg);
            }
            if (StringUtils.isNotEmpty(midUnitName)) {
                PurchaseBillDetail billDetailMid = createTempPurchaseBillDetail(goods, 0.0D, MID_TYPE);
                etMidNumText.addTextChangedListener(this.new ISpecETTextWatcher(etMidNumText, speciCount, billDetailMid));

                etMidNumText.setVisibility(View.VISIBLE);
                etMidNumText.setTag(goodsId);
                tvMidUnitName.setVisibility(View.VISIBLE);
                tvMidUnitName.setText(midUnitName);
                speciPurchaseBillDetail.add(billDetailMid);
            }
            if (StringUtils.isNotEmpty(minUnitName)) {
                PurchaseBillDetail billDetailMin = createTempPurchaseBillDetail(goods, 0.0D, BASE_TYPE);
                etMinNumText.addTextChangedListener(this.new ISpecETTextWatcher(etMinNumText, speciCount, billDetailMin));

                etMinNumText.setVisibility(View.VISIBLE);
                etMinNumText.setTag(goodsId);
                tvMinUnitName.setVisibility(View.VISIBLE);
                tvMinUnitName.setText(minUnitName);
                speciPurchaseBillDetail.add(billDetailMin);
            }

            layout.addView(itemView);

            // Counters are appended in the same order as the rows, one per sub-goods.
            speciCounts.add(speciCount);
        }
    }

    // SpeciCount ： count number for taste goods
    private class SpeciCount {
        /**
         * Per-taste counts in package, mid and base units, each set from its quantity field's
         * whole-number text.
         */
        private int pkgNum;
        private int midNum;
        private int minNum;

        public int getPkgNum() {
            return pkgNum;
        }

        public void setPkgNum(int pkgNum) {
            this.pkgNum = pkgNum;
        }

        public int getMidNum() {
            return midNum;
        }

        public void setMidNum(int midNum) {
            this.midNum = midNum;
        }

        public int getMinNum() {
            return minNum;
        }

        public void setMinNum(int minNum) {
            this.minNum = minNum;
        }
    }

    /**
     * Creates a detail for one unit of a goods in the current warehouse; mWarehouseId must be a
     * numeric string, as Long.valueOf throws NumberFormatException otherwise. Identity, name,
     * cost, barcode and production date come from the given goods, while unit id, name, factor,
     * fallback purchase price and wholesale price come from mOneGood, so taste details use the
     * main goods' units.
     */
    private PurchaseBillDetail createTempPurchaseBillDetail(Goods good, Double price, int goodsUnitType) {
        PurchaseBillDetail billDetail = new PurchaseBillDetail();
        billDetail.setWarehouseId(Long.valueOf(mWarehouseId));
        billDetail.setCid(good.getCid());
        billDetail.setInoutFlag(1);
        billDetail.setGoodsId(good.getId());
        billDetail.setGoodsName(good.getName());
        billDetail.setCurrUnitFactorName(good.getUnitFactorName());
        billDetail.setCostPrice(good.getCostPrice());
        billDetail.setBarcode(good.getBaseBarcode());
        billDetail.setProductionDateState(String.valueOf(good.getProductionDateState()));
        billDetail.setType(goodsUnitType);
        billDetail.setRealPrice(price);
        billDetail.setBaseUnitName(good.getBaseUnitName());
        billDetail.setProductionDate(good.getDisPlayProductDate());
        // Base units get factor 1, and package and mid units use the goods' unit factors. A
        // non-null price also becomes the original price; a null price falls back to that unit's
        // stored purchase price, so a null package price uses the package purchase price.
        switch (goodsUnitType) {
            case BASE_TYPE:
                billDetail.setCurrUnitId(mOneGood.getBaseUnitId());
                billDetail.setCurrUnitName(mOneGood.getBaseUnitName());
                billDetail.setCurrUnitFactor(1D);//set miniUnifactor
                if(price != null){ // 如果单价不为空，取单位价格
                    billDetail.setOrigPrice(price);
                } else {
                    billDetail.setOrigPrice(mOneGood.getBasePurchase());
                }
                billDetail.setSalePrice(mOneGood.getBaseWholesale());
                break;
            case PKG_TYPE:
                billDetail.setCurrUnitId(mOneGood.getPkgUnitId());
                billDetail.setCurrUnitName(mOneGood.getPkgUnitName());
                billDetail.setCurrUnitFactor(mOneGood.getUnitFactor());//set PkgUnifactor
                if(price != null){ // 如果单价不为空，取单位价格
                    billDetail.setOrigPrice(price);
                } else {
                    billDetail.setOrigPrice(mOneGood.getPkgPurchase());
                }
                billDetail.setSalePrice(mOneGood.getPkgWholesale());
                break;

            case MID_TYPE:
                billDetail.setCurrUnitId(mOneGood.getMidUnitId());
                billDetail.setCurrUnitName(mOneGood.getMidUnitName());
                billDetail.setCurrUnitFactor(mOneGood.getMidUnitFactor());//set midUnifactor
                if(price != null){ // 如果单价不为空，取单位价格
                    billDetail.setOrigPrice(price);
                } else {
                    billDetail.setOrigPrice(mOneGood.getMidPurchase());
                }
                billDetail.setSalePrice(mOneGood.getMidWholesale());
            default:
                break;
        }
        return billDetail;
    }
    // TextWatcher
    class ISpecETTextWatcher implements TextWatcher {
        private EditText eView;
        private SpeciCount mSpeciCount;
        private PurchaseBillDetail mBillDetail;

        /**
         * Binds one taste quantity field to its taste's counter and to that taste's detail for the
         * same unit.
         */
        public ISpecETTextWatcher(EditText eView, SpeciCount mSpeciCount, PurchaseBillDetail mBillDetail) {
            super();
            this.eView = eView;
            this.mSpeciCount = mSpeciCount;
            this.mBillDetail = mBillDetail;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nothing to do : refresh on after
        }

        @Override
        public void afterTextChanged(Editable s) {
            // TextWatcher storage data
            int num = StringUtils.isEmpty(s.toString())? 0:Integer.parseInt(s.toString());
            // identify the type of view
            switch (eView.getId()) {
                // The field id picks which counter this text sets; empty text counts as 0.
                case R.id.et_pkgNum: // PkgNum View

                    mSpeciCount.setPkgNum(num);
                    mBillDetail.setQuantity((double)num);
                    break;
                case R.id.et_midNum: // MID View
                    mSpeciCount.setMidNum(num);
                    break;
                case R.id.et_minNum: // MIN View
                    mSpeciCount.setMinNum(num);
                    break;
                default:
                    break;
            }
            // The detail's quantity follows the field for every unit, not only the package unit.
            mBillDetail.setQuantity((double)num);

            int totalPkgNum = 0,totalMidNum = 0,totalMinNum = 0;
            // calu Total
            for (SpeciCount tempCount :speciCounts) {
                totalPkgNum += tempCount.getPkgNum();
                totalMidNum += tempCount.getMidNum();
                totalMinNum += tempCount.getMinNum();
            }
            // The running totals, summed over all tastes on each edit, are written through the
            // lable_consumerDebtTotal string format.
            tvSpecifTotal.setText(context.getString(R.string.lable_consumerDebtTotal, "大"+totalPkgNum+" "+"中"+totalMidNum+" "+"小"+totalMinNum));

        }

    }

    /**
     * 滑动事件关闭键盘
     * @param scrollView
     */
    private void setScrollOnTouch(final ScrollView scrollView) {
        // Returning false lets the scroll view still scroll after the keyboard is closed.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                KeyBoardUtils.closeKeybord(scrollView, context);
                return false;
            }
        };

        scrollView.setOnTouchListener(listener);
    }

    /**
     * 对话框显示时关闭软键盘
     *
     * @param dialog
     */
    private void hideKeyBoardForSpecif(final AlertDialog dialog, final Button btnSubmit) {
        // Registered once, so it fires on every show of the taste dialog, not only the first.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                KeyBoardUtils.closeKeybord(btnSubmit, context);
            }
        });
    }
}
