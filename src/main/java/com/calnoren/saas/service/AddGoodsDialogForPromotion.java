/*
 * Builds a full-screen dialog that adds one promotion to a bill: first its sale goods, then its
 * present goods. initAddGoodsDialog inflates the layout and creates one row per SubGoods and per
 * GoodsPresent. Each row view carries a ViewHolder plus type and position tags, and later loops
 * use these tags to find all rows of the same goods. Editing the group count, a quantity or a
 * production date recomputes row quantities and stock warnings against stock that SaleBillService
 * fetches asynchronously. Taste rows open a taste dialog whose results feed shared per-taste
 * totals. Submit runs a chain of checks, then hands SalePromotionDetail records and goods to the
 * hosting AbsBillView.
 */
package com.calnoren.saas.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.AbsBillView;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsPresent;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.SubGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers construct it, call initAddGoodsDialog and show the returned dialog. The context must be
 * a BaseActivity because createSpecifyProductDateDialog casts it. It should also be an
 * AbsBillView, because submit adds nothing otherwise.
 */
public class AddGoodsDialogForPromotion {
    private static final String TAG = "AddGoodsDialogForPromotion";
    /**
     * Source promotion. Each row's SELECTED_POSITION tag indexes its goods list or presents list.
     * submit and the specify-date callback write quantities, prices, goods ids and date options
     * back into these entries.
     */
    private PromotionGoods mPromotionGoods;
    private View mDialogAddGoodsView;
    private AlertDialog mAlertAddGoodsDialog;
    private EditText mEtGroupum;
    private EditText etSaleRemark;
    private LinearLayout mLayoutContainer;
    private TextView mBack;
    private Button mSubmit;
    private ScrollView mScrollView;
    private Context mContext;
    private String mWarehouseId;
    /**
     * Stored in each row's SELECTED_TYPE tag. 0 makes position index getGoodsList(), 1 makes it
     * index getGoodsPresentsList(); switch statements on other values fall through with nothing
     * set.
     */
    private static final int TYPE_UN_PRESENT = 0;
    private static final int TYPE_PRESENT = 1;
    /**
     * Goods cache keyed by goods id, filled once per id in initGoodsItemViewDatas. The taste click
     * handler reads unit factors from it, and checkData reads cheapest prices and factors from it.
     */
    private HashMap<Long, Goods> mGoodsInfoHashMap;
    /**
     * Shared taste quantities across all rows, keyed by getTasteId (taste id followed by
     * production date) and summed from each detail's getOrigNum. Taste executors read it so that a
     * taste dialog knows what other rows already hold.
     */
    private HashMap<String, Double> mSubTasteQuantityForSubDialog = null;
    /**
     * Per-goods sum of entered base-unit quantities for rows that do not require a taste split.
     * checkData rebuilds it on every submit and then compares it with mLeftAvailableQuantity.
     */
    private HashMap<Long, Double> localTotalMap = new HashMap<>();
    /**
     * Per-goods formatted stock text and number from the latest stock response.
     * ProductDatewWatcher restores them when the date field is emptied.
     */
    private HashMap<Long, StockInfoDes> mLeftStockInfo;
    /**
     * Per-goods available quantity. It is seeded with the local take-up stock, then replaced by
     * the online available quantity minus that seed when the first stock response for the goods
     * arrives.
     */
    private HashMap<Long, Double> mLeftAvailableQuantity;
    // whether the left available quantity of a goods was already corrected by the online stock
    private HashMap<Long, Boolean> mGotleftQuantityFromOnline;
    /**
     * Shared DAO for loading Goods rows by id throughout the dialog.
     */
    private GoodsDao mGoodsDao;
    /**
     * Bill type that is passed to nearly every SaleBillService and BillService rule check, such as
     * reserve stock, date requirements and negative stock.
     */
    private int mBillType;
    private Long mOrderBillId;
    private int mIntentType;
    /**
     * Summed base quantities keyed by goods id, or by goods id plus "_" plus the entered date.
     * calculateInputPDStockNum clears and refills it.
     */
    private HashMap<String, Double> localInputPDStockMap = new HashMap<>();

    /**
     * Only stores the arguments and creates the maps. No views exist until initAddGoodsDialog
     * runs, so none of the row methods can be used before that.
     */
    public AddGoodsDialogForPromotion(Context context, PromotionGoods actPromotionGood, String
            warehouseId, int billType, Long orderBillId, int intentType) {
        mPromotionGoods = actPromotionGood;
        mContext = context;
        mWarehouseId = warehouseId;
        mBillType = billType;
        mOrderBillId = orderBillId;
        mIntentType = intentType;
        mLeftAvailableQuantity = new HashMap<>();
        mLeftStockInfo = new HashMap<>();
        mGoodsInfoHashMap = new HashMap<>();
        mGotleftQuantityFromOnline = new HashMap<>();
        // Field initializers run before this body, so the later declaration of
        // productDateStockNumMap with a null initializer does not undo this assignment.
        productDateStockNumMap = new HashMap<>();
        mGoodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        mSubTasteQuantityForSubDialog = new HashMap<>();
        localInputPDStockMap.clear();
        localTotalMap.clear();
    }

    /**
     * Call once per instance. The order matters: initView must create mBack and mSubmit and the
     * rows before initListener attaches listeners, and the dialog is created only after the view
     * is complete.
     */
    public AlertDialog initAddGoodsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogFullscreen);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mDialogAddGoodsView = inflater.inflate(R.layout.dialog_promotion_add_goods, null);
        initView();
        initListener();
        builder.setView(mDialogAddGoodsView);
        // Kept in a field because the click listener ignores clicks until it is set, and because
        // submit passes it to doAddGoodAfter.
        mAlertAddGoodsDialog = builder.create();
        return mAlertAddGoodsDialog;
    }

    /**
     * Binds the header views and the remark, which is prefilled from the promotion, then builds
     * every goods row into the scroll container.
     */
    private void initView() {
        mEtGroupum = (EditText) mDialogAddGoodsView.findViewById(R.id.et_group_num);
        ViewUtils.setQuantityRange(mEtGroupum);
        etSaleRemark = (EditText) mDialogAddGoodsView.findViewById(R.id.et_saleRemark);
        mScrollView = (ScrollView) mDialogAddGoodsView.findViewById(R.id.sv_content);
        mLayoutContainer = (LinearLayout) mDialogAddGoodsView.findViewById(R.id.ll_container);
        TextView tvTitle = (TextView) mDialogAddGoodsView.findViewById(R.id.navbar_title_text);
        TextView tvGoodtitle = (TextView) mDialogAddGoodsView.findViewById(R.id.tv_goodtitle);
        TextView doneTxtBtn = (TextView) mDialogAddGoodsView.findViewById(R.id.navbar_right_btn);
        mBack = (TextView) mDialogAddGoodsView.findViewById(R.id.navbar_back_btn);
        mSubmit = (Button) mDialogAddGoodsView.findViewById(R.id.b_submit);


        tvTitle.setText(mContext.getString(R.string.lable_addpromotiongood));
        etSaleRemark.setText(mPromotionGoods.getSaleRemark());
        tvGoodtitle.setText(mPromotionGoods.getName());
        // The navbar's right button is hidden, so submitting goes only through b_submit.
        doneTxtBtn.setVisibility(View.GONE);


        // The back button cancels the dialog through OperaOnClickListener.
        mBack.setVisibility(View.VISIBLE);
        initGoodsViews(mLayoutContainer);

    }

    private void initGoodsViews(LinearLayout layoutContainer) {
        // Rows are appended with all sale goods first, then all presents. Each row is tagged with
        // its index in its own list, and rows for which initGoodsItemViews returns null are simply
        // not added.
        if (mPromotionGoods != null) {
            List<SubGoods> subGoodsList = mPromotionGoods.getGoodsList();
            if (subGoodsList != null && subGoodsList.size() > 0) {
                for (int i = 0; i < subGoodsList.size(); i++) {
                    SubGoods subGoods = subGoodsList.get(i);
                    View goodsItemViews = initGoodsItemViews(subGoods, TYPE_UN_PRESENT, i, true);
                    if (goodsItemViews != null) {
                        layoutContainer.addView(goodsItemViews);
                    }
                }
            }
            List<GoodsPresent> goodsPresents = mPromotionGoods.getGoodsPresentsList();
            if (goodsPresents != null && goodsPresents.size() > 0) {
                for (int j = 0; j < goodsPresents.size(); j++) {
                    GoodsPresent goodsPresent = goodsPresents.get(j);
                    View goodsPresentViews = initGoodsItemViews(goodsPresent, TYPE_PRESENT,
                            j, true);
                    if (goodsPresentViews != null) {
                        layoutContainer.addView(goodsPresentViews);
                    }
                }
            }
        }
    }

    /**
     * Builds one goods row of the dialog.
     *
     * @param goodsObject a SubGoods or GoodsPresent
     * @param isAdd       true for the first row of a goods (add button), false for an extra row (remove button)
     */
    private View initGoodsItemViews(Object goodsObject, int type, int postion, boolean isAdd) {
        // Reads the goods id and current unit id from whichever promotion entry type was passed.
        // Any other type value leaves goodsId null, and the method then returns null further down.
        Long goodsId = null;
        String currUnitId = null;
        switch (type) {
            case TYPE_UN_PRESENT:
                SubGoods subGoods = (SubGoods) goodsObject;
                goodsId = subGoods.getGoodsId();
                currUnitId = subGoods.getCurrUnitId();
                break;
            case TYPE_PRESENT:
                GoodsPresent goodsPresent = (GoodsPresent) goodsObject;
                goodsId = goodsPresent.getGoodsId();
                currUnitId = goodsPresent.getCurrUnitId();
                break;
        }
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View goodsView = inflater.inflate(R.layout.dialog_promotion_add_goods_item, null);
        holder.tvGoodsName = (TextView) goodsView.findViewById(R.id.tv_goodsname);
        holder.tvQuantity = (EditText) goodsView.findViewById(R.id.tv_quantity);
        ViewUtils.setQuantityRange(holder.tvQuantity);
        // The unit id kept on the holder is used by calculateInputPDStockNum to convert the row
        // quantity into base units.
        holder.currUnitId = currUnitId;
        holder.etPrice = (EditText) goodsView.findViewById(R.id.et_price);
        ViewUtils.setEditTextRange((EditText) holder.etPrice);
        holder.etPriceTxt = (TextView) goodsView.findViewById(R.id.tv_price_txt);

        holder.tvRemake = (TextView) goodsView.findViewById(R.id.tv_remake);
        holder.tvRealRemake = (TextView) goodsView.findViewById(R.id.tv_realremake);

        holder.tvUnit = (TextView) goodsView.findViewById(R.id.tv_unit);

        holder.tvSpecif = (TextView) goodsView.findViewById(R.id.tvSpecif);
        holder.isSpecif = false;


        holder.rlAvailableStock = (RelativeLayout) goodsView.findViewById(R.id.rl_availablestock);
        holder.rlStock = (RelativeLayout) goodsView.findViewById(R.id.rl_stock);

        holder.layout_specify_productdate = goodsView.findViewById(R.id.layout_specify_productdate);
        holder.layout_specifydate_clear = goodsView.findViewById(R.id.layout_specifydate_clear);
        holder.tv_specify_date = goodsView.findViewById(R.id.tv_specify_date);
        holder.iv_clear = goodsView.findViewById(R.id.iv_clear);


        holder.tvAvailableStockName = (TextView) goodsView.findViewById(R.id.tvHit);

        holder.tvAvailableStockNum = ((TextView) goodsView.findViewById(R.id.tv_storenum));

        holder.tvRealStockName = (TextView) goodsView.findViewById(R.id.tv_realstockname);

        holder.tvRealStockNum = ((TextView) goodsView.findViewById(R.id.tv_realstocknum));

        holder.llGooditem = (LinearLayout) goodsView.findViewById(R.id.ll_gooditem);
        holder.tvUnitname = (TextView) goodsView.findViewById(R.id.tv_unitname);
        holder.ll_productdate = (LinearLayout) goodsView.findViewById(R.id.ll_productdate);
        holder.et_productdate = (EditText) goodsView.findViewById(R.id.et_productdate);

        holder.iv_productdate = (ImageView) goodsView.findViewById(R.id.iv_productdate);
        holder.ivAddGooditem = (ImageView) goodsView.findViewById(R.id.iv_add_gooditem);
        holder.bar_choose_good_date = goodsView.findViewById(R.id.bar_choose_good_date);
        holder.view_bg = goodsView.findViewById(R.id.view_bg);
        // The first row of a goods gets an add button and a visible background. Extra rows get a
        // remove button.
        if (isAdd) {
            holder.ivAddGooditem.setImageResource(R.drawable.btn_addstock);
            // The image view's id is replaced, and GoodsItemClickListener branches on this id. One
            // listener class therefore serves both the add and the remove button.
            holder.ivAddGooditem.setId(R.id.add_goodsitem);
            holder.view_bg.setVisibility(View.VISIBLE);
        } else {
            holder.ivAddGooditem.setImageResource(R.drawable.btn_removestock);
            holder.ivAddGooditem.setId(R.id.remove_goodsitem);
            holder.view_bg.setVisibility(View.GONE);
        }
        // The holder goes in the default tag, and the type and position in keyed tags. Every loop
        // over mLayoutContainer casts these three tags, so each added child must have them.
        goodsView.setTag(holder);
        goodsView.setTag(R.id.SELECTED_TYPE, type);
        goodsView.setTag(R.id.SELECTED_POSITION, postion);
        // A missing goods id drops the whole row. The views are inflated but never added, and no
        // listeners are attached.
        if (goodsObject == null || goodsView.getTag() == null || goodsId == null) {
            return null;
        }
        // Data is bound before listeners are attached. The initial quantity and default date texts
        // therefore do not fire the quantity and date watchers, which would clear taste data and
        // recompute stock flags.
        initGoodsItemViewDatas(goodsObject, goodsView, type, isAdd);
        initGoodsItemViewListener(goodsView, goodsObject, type, postion);
        return goodsView;
    }

    // Shows the editable price field or a read-only text copy of it
    private void intEtPriceEnable(ViewHolder viewHolder, TextView etPrice, TextView
            etPriceTxt, boolean isSetPriceByStructure) {
        // The price is editable only when the company allows price changes and the caller's flag
        // is true. Goods rows pass discount-allowed, price-by-structure and the user's price right together.
        if (AppCache.getInstance().getCompanyConfig().isSupportModifyPrice() && isSetPriceByStructure) {
            // Editable branch: the EditText stays in the holder and the text copy stays hidden.
            etPrice.setEnabled(true);
            etPriceTxt.setVisibility(View.GONE);
            etPrice.setVisibility(View.VISIBLE);
        } else {
            etPrice.setEnabled(false);
            etPrice.setVisibility(View.GONE);
            etPriceTxt.setText(etPrice.getText());
            etPriceTxt.setVisibility(View.VISIBLE);
            // After this swap, the holder's etPrice points at the read-only TextView, so checkData
            // and submit read the copied text. The copy is taken only once, so the price must
            // already be set before this call, as initGoodsItemViewDatas does.
            viewHolder.etPrice = etPriceTxt;
        }
    }

    private boolean isOrderBillAndCloudWareHouse() {
        // True for an order bill in a cloud warehouse, as decided by ChooseGoodsDateBar. In that
        // case the date bar is hidden, the taste dialog gets an empty date, and isValidPD skips
        // the date check.
        return ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(mBillType, Utils.parseLong
                (mWarehouseId));
    }

    /**
     * Fills one row from its promotion entry and local Goods, wires price locking, the date bar,
     * the specify-date dialog and the taste button, seeds the stock bookkeeping, and starts the
     * asynchronous stock fetch.
     */
    private void initGoodsItemViewDatas(final Object goodsObject, View goodsView, int type,
                                        boolean isAdd) {
        ViewHolder viewHolder = (ViewHolder) goodsView.getTag();
        Long goodsId = null;
        String goodsName = null;
        String unitName = null;
        Double quantity = null;
        Double salePrice = null;
        String unitId = null;
        // Presents never change this flag, so it stays true for them, although it only matters for
        // sale goods.
        boolean isSetPriceByStructure = true;
        switch (type) {
            case TYPE_UN_PRESENT:
                SubGoods subGoods = (SubGoods) goodsObject;
                goodsId = subGoods.getGoodsId();
                goodsName = subGoods.getGoodsName();
                unitName = subGoods.getCurrUnitName();
                quantity = subGoods.getQuantity();
                salePrice = subGoods.getSalePrice();
                unitId = subGoods.getCurrUnitId();
                isSetPriceByStructure = subGoods.isSetPriceByStructure();
                // Only sale goods show a price, formatted to at most four decimals. Presents hide
                // both the price and the unit and are later added at zero price.
                viewHolder.etPrice.setVisibility(View.VISIBLE);
                viewHolder.tvUnit.setVisibility(View.VISIBLE);
                viewHolder.etPrice.setText(Utils.formatMoneyByCutZero_4Decimal(salePrice));
                break;
            case TYPE_PRESENT:
                GoodsPresent goodsPresent = (GoodsPresent) goodsObject;
                goodsId = goodsPresent.getGoodsId();
                goodsName = goodsPresent.getGoodsName();
                unitName = goodsPresent.getCurrUnitName();
                quantity = goodsPresent.getQuantity();
                unitId = goodsPresent.getCurrUnitId();
                viewHolder.etPrice.setVisibility(View.INVISIBLE);
                viewHolder.tvUnit.setVisibility(View.INVISIBLE);
                break;
        }
        Goods goods = null;
        // Goods may be null if the local table lacks the row. The discount flag then defaults to
        // true and the holder's goodId keeps its initial 0.
        if (goodsId != null)
            goods = mGoodsDao.loadByRowId(goodsId);
        boolean isCanDiscount = true;
        if (goods != null) {
            isCanDiscount = goods.getDiscount();
            viewHolder.goodId = goods.getId();
        }
        // Type 0 is TYPE_UN_PRESENT, so price editing and its explanations apply only to sale
        // goods.
        if (type == 0) {
            // Editable only when the goods allows discounts, the promotion allows price setting by
            // structure, and the role's updateprice equals 1. intEtPriceEnable also requires the
            // company-wide modify-price switch.
            intEtPriceEnable(viewHolder, viewHolder.etPrice, viewHolder.etPriceTxt,
                    isCanDiscount && isSetPriceByStructure
                            && (new Integer(1)).equals(AppCache.getRole().getUpdateprice()));
            // The three flags are stored as a JSON tag so that the click listener can explain a
            // locked price. The goods flag here comes from SubGoods.getDiscount, not from the
            // local Goods.
            JSONObject tag_changePrice = new JSONObject();
            try {
                tag_changePrice.accumulate("isSetPriceByStructure", isSetPriceByStructure);
                tag_changePrice.accumulate("isUserCanSetPrice", (new Integer(1)).equals(AppCache
                        .getRole().getUpdateprice()));
                tag_changePrice.accumulate("isGoodsCanBeSetPrice", ((SubGoods) goodsObject).getDiscount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // intEtPriceEnable may already have replaced holder.etPrice with the text copy, so the
            // tag and listener go on whichever view is visible.
            viewHolder.etPrice.setTag(tag_changePrice);
            viewHolder.etPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject tag = (JSONObject) view.getTag();
                    try {
                        // Reasons are checked in a fixed order (structure, then user right, then
                        // goods), and only the first failing one is toasted. If all three hold, a
                        // click shows nothing.
                        if (!tag.getBoolean("isSetPriceByStructure")) {
                            showToast(mContext.getString(R.string.promotion_cannot_change));
                        } else {
                            if (!tag.getBoolean("isUserCanSetPrice")) {
                                showToast(mContext.getString(R.string.user_cannot_change));
                            } else {
                                if (!tag.getBoolean("isGoodsCanBeSetPrice")) {
                                    showToast(mContext.getString(R.string.goods_cannot_change));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The per-date stock tag starts at 0 so that calculateInputPDStockNum can always cast it.
        // Until a stock response updates it, any positive quantity in this row counts as over
        // stock.
        viewHolder.tvRealStockNum.setTag(R.id.SELECTED_PD_STOCK, Double.parseDouble("0"));
        String currUnitT = mContext.getString(R.string.text_goods_priceunit) +
                unitName;
        viewHolder.tvUnit.setText(currUnitT);

        viewHolder.tvGoodsName.setText(goodsName);
        viewHolder.tvUnitname.setText(unitName);
        // The first row shows the promotion's per-group quantity, not yet multiplied by the group
        // count. Extra rows start at 0, so the goods total is unchanged when a row is added.
        if (isAdd) {
            viewHolder.tvQuantity.setText(Utils.formatQuantity(quantity));
        } else {
            viewHolder.tvQuantity.setText("0");
        }


        viewHolder.tvAvailableStockNum.setText("0");

        // These Boolean fields are set before any read because ViewHolder leaves them null, and
        // unboxing null in later checks would throw.
        viewHolder.mustSplitSpecif = false;
        viewHolder.isSpecif = false;
        viewHolder.doneSpecif = false;

        updateStockViewVisible(viewHolder.tvAvailableStockName, viewHolder.tvRealStockName,
                viewHolder.rlAvailableStock, viewHolder.rlStock, goodsId);
        GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        // Loads each goods id once. Several rows of the same goods share the cached object.
        if (!mGoodsInfoHashMap.containsKey(goodsId)) {
            Goods _goods = goodsDao.load(goodsId);
            mGoodsInfoHashMap.put(goodsId, _goods);
        }
        final ChooseGoodsDateBar bar_choose_good_date = viewHolder.bar_choose_good_date;
        // The date bar is shown only when the goods exists, the bill type's rules accept its
        // production-date state, and the bill is not an order in a cloud warehouse. ll_productdate
        // stays hidden in both branches.
        if (goods != null && SaleBillService.getInstance().hasProductDateStatus(mBillType,
                goods.getProductionDateState()) && !isOrderBillAndCloudWareHouse
                ()) {
            bar_choose_good_date.setVisibility(View.VISIBLE);
            viewHolder.ll_productdate.setVisibility(View.GONE);
            bar_choose_good_date.setWarehouseId(Utils.parseLong(mWarehouseId));
            goods.setBack(true);
            bar_choose_good_date.bindGoodsData(goods, new ChooseGoodsDateBar.UiOperatorListener() {
                @Override
                public void onChooseDateClick() {

                }

                @Override
                public void onEditTimeTextChange(Editable editable, int textType) {
                    // Dates typed in the bar are mirrored into the hidden et_productdate.
                    // ProductDatewWatcher, validation, stock keys and submit all read this field.
                    viewHolder.et_productdate.setText(editable.toString().trim());

                }

                @Override
                public void onChangeDateTypeClick(final int dateType) {
                    // Any date source other than 0 clears the date. isNeedCheckInputDate then
                    // returns false, so isValidPD skips this row.
                    viewHolder.productDateSource = dateType;
                    if (dateType != 0) {
                        viewHolder.et_productdate.setText("");
                    }
                }
            }, 0, 1);

            // Registers BillService's focus formatter on the hidden date field and then fills its
            // default date for this goods and bill type.
            BillService.addOnFocusListener_FormatPD(viewHolder.et_productdate);

            BillService.getInstance().initPD_default(viewHolder.goodId, viewHolder.et_productdate,
                    mBillType);
        } else {
            bar_choose_good_date.setVisibility(View.GONE);
            viewHolder.ll_productdate.setVisibility(View.GONE);
        }

        // Built for every row, whether or not the goods is a taste goods. The dialog's choices are
        // written directly into the SubGoods or GoodsPresent object.
        createSpecifyProductDateDialog(goodsView, goodsObject);

        // Taste goods show the taste button and hide the specify-date layout. mustSplitSpecif
        // comes from isCalGoodsTasteByChild and controls whether submit emits one line per taste.
        if (SaleBillService.getInstance().isSpecificationGoods(goodsId)) {
            viewHolder.mustSplitSpecif = goodsDao.isCalGoodsTasteByChild(goodsId);
            viewHolder.isSpecif = true;
            viewHolder.doneSpecif = false;
            viewHolder.layout_specify_productdate.setVisibility(View.GONE);
            viewHolder.tvSpecif.setVisibility(View.VISIBLE);
            // Goods id and unit id are stored on the button so that the click handler reads them
            // from the clicked view.
            viewHolder.tvSpecif.setTag(R.id.tv_tag, goodsId);
            viewHolder.tvSpecif.setTag(R.id.tv_stock_tag, unitId);

            final Goods goods1 = goods;
            viewHolder.tvSpecif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click first validates the date, then opens either the add or the modify
                    // taste dialog, depending on whether this row already holds taste details.
                    String inputDate = viewHolder.et_productdate.getText().toString();
                    if (isOrderBillAndCloudWareHouse()) {
                        inputDate = "";
                    }
                    // An empty date blocks only when the bill type requires a production date and
                    // stock is counted by taste for this goods.
                    if (StringUtils.isEmpty(inputDate) && BillService.getInstance()
                            .isSaleBillMustInputPD(mBillType,
                                    goods1.getProductionDateState()) &&
                            SaleBillService.getInstance().isCountStockByTaste(goods1.getId())) {
                        showToast(mContext.getString(R.string.text_needto_setPD));
                        return;
                    } else if (StringUtils.isNotEmpty(inputDate) && !inputDate.equals("\u65e0\u751f\u4ea7\u65e5\u671f")) {
                        if (inputDate.length() == 6 || inputDate.length() == 8) {
                            if (inputDate.length() == 6) {
                                inputDate = "20" + inputDate;
                                viewHolder.et_productdate.setText(inputDate);
                            }
                            if (!SaleBillService.getInstance().validateInputProductDate
                                    (inputDate)) {
                                showToast(R.string.msg_inputproductdate_error);
                                return;
                            }
                        } else {
                            showToast(R.string.msg_inputproductdate_error);
                            return;
                        }
                    }
                    Long id = (Long) v.getTag(R.id.tv_tag);
                    String unitId = (String) v.getTag(R.id.tv_stock_tag);
                    Goods goodsItem = mGoodsInfoHashMap.get(id);
                    // Converts the row's entered quantity to base units. Both checkers later
                    // reject a taste result whose totalQuantity differs from this value.
                    double quantity = Utils.toBaseUnitQuantityByUnitId(unitId, Utils.parseDouble(viewHolder.tvQuantity.getText().toString()),
                            goodsItem.getUnitFactor(), goodsItem.getMidUnitFactor());


                    List<GoodsTasteDetail> goodsTasteDetail = viewHolder.goodsTasteDetail;

                    GoodsTasteHelper goodsTasteHelper = GoodsTasteHelper.getInstance(mContext);
                    // The fixed literal maps to the fixed date string in the code. Other input is
                    // normalised through getPD_DATEFORMAT and reformatted from yyyyMMdd to
                    // yyyy-MM-dd.
                    goodsTasteHelper.setProductionDateStr("\u65e0\u751f\u4ea7\u65e5\u671f".equals(BillService.getPD_DATEFORMAT(inputDate)) ? "1970-01-01" :
                            Utils.parseDate(Utils.parseDateFormat(BillService.getPD_DATEFORMAT(inputDate),
                                    "yyyyMMdd"), "yyyy-MM-dd"));

                    // A null detail list means the row was never split, or clearSpecif reset it,
                    // so the add dialog opens. Otherwise the modify dialog edits the existing
                    // list.
                    if (goodsTasteDetail == null) {
                        // quantities already split in other rows are handed to the taste dialog
                        GoodsTasteHelper.GoodsTasteExecutor executorCallback = null;
                        // The executor tells the taste dialog how much of a taste key other rows
                        // already took. It exists only when a split is required or the warehouse
                        // is a cloud warehouse; otherwise null is passed.
                        if (viewHolder.mustSplitSpecif || SaleBillService.getInstance()
                                .isCloudWarehouse(Utils.parseLong(mWarehouseId))) {
                            executorCallback = Objects.requireNonNull(goodsTasteHelper)
                                    .new GoodsTasteExecutor() {
                                @Override
                                public double getUnbindGoodBaseQuantity(final Long goodsId, final String
                                        dateDate) {
                                    Double returnQuanti = 0.0;
                                    // dateDate is looked up as a key of the shared totals, whose
                                    // keys come from getTasteId. A missing key reports 0.
                                    if (mSubTasteQuantityForSubDialog.containsKey(dateDate)) {
                                        returnQuanti = mSubTasteQuantityForSubDialog.get
                                                        (dateDate);
                                        returnQuanti = Utils.toBaseUnitQuantityByUnitId(goodsItem.getBaseUnitId(), returnQuanti,
                                                goodsItem.getUnitFactor(), goodsItem.getMidUnitFactor());
                                    }
                                    return returnQuanti;
                                }
                            };

                        }
                        // The handler receives the dialog's result and updates this row's holder
                        // and the shared taste totals.
                        MyCommonHandler handler = new MyCommonHandler();
                        handler.setView(v);
                        handler.setViewHolder(viewHolder);
                        if (viewHolder.goodsTasteDetail != null) {
                            handler.setOldGoodsTastDetailList(Utils.deepCopy(viewHolder
                                    .goodsTasteDetail));
                        }
                        goodsTasteHelper.showGoodsTasteAddDialog(id, unitId,
                                mWarehouseId, handler, new
                                        GoodsTasteHelper.GoodsTasteChecker() {
                                    @Override
                                    public boolean checkForSubmit(Map result) {
                                        Double newQuantity = (Double) result.get("totalQuantity");
                                        if (!Utils.isTwoDoubleEquals(newQuantity, quantity)) {
                                            showToast(R.string.msg_costgreement_quanlity_same);
                                            return false;
                                        }
                                        return true;
                                    }
                                }, executorCallback, mBillType,
                                mOrderBillId, mIntentType);
                    } else {
                        // same as above, minus what this row itself already holds
                        GoodsTasteHelper.GoodsTasteExecutor executorCallback = null;
                        if (viewHolder.mustSplitSpecif || SaleBillService.getInstance()
                                .isCloudWarehouse(Utils.parseLong(mWarehouseId))) {
                            executorCallback = Objects.requireNonNull(goodsTasteHelper)
                                    .new GoodsTasteExecutor() {
                                @Override
                                public double getUnbindGoodBaseQuantity(final Long goodsId, final String
                                        dateDate) {
                                    Double returnQuanti = 0.0;
                                    if (mSubTasteQuantityForSubDialog.containsKey(dateDate)) {
                                        returnQuanti = mSubTasteQuantityForSubDialog.get
                                                (dateDate);
                                    }
                                    // This row's own details for the same key are subtracted so
                                    // that the row is not counted against itself. For example, a
                                    // shared total of 10 with 4 held by this row reports 6.
                                    for (GoodsTasteDetail detail : goodsTasteDetail) {
                                        if (dateDate.equals(getTasteId(detail))) {
                                            returnQuanti = Utils.subtract(returnQuanti, detail.getOrigNum());
                                        }
                                    }
                                    return Utils.toBaseUnitQuantityByUnitId(goodsItem
                                                    .getBaseUnitId(), returnQuanti,
                                            goodsItem.getUnitFactor(), goodsItem.getMidUnitFactor());
                                }
                            };

                        }
                        MyCommonHandler handler = new MyCommonHandler();
                        handler.setView(v);
                        handler.setViewHolder(viewHolder);
                        if (viewHolder.goodsTasteDetail != null) {
                            handler.setOldGoodsTastDetailList(Utils.deepCopy(viewHolder
                                    .goodsTasteDetail));
                        }
                        // The modify dialog receives the row's current list. The handler was given
                        // a deep copy first, so the old numbers survive any edits the dialog
                        // makes.
                        goodsTasteHelper.showGoodsTasteModDialog(id, unitId,
                                goodsTasteDetail, mWarehouseId, handler, new
                                        GoodsTasteHelper.GoodsTasteChecker() {
                                    @Override
                                    public boolean checkForSubmit(Map result) {
                                        Double newQuantity = (Double) result.get("totalQuantity");
                                        Log.i(TAG, "setValues quantity==" + quantity + ", " +
                                                "checkForSubmit==" + newQuantity);
                                        if (!Utils.isTwoDoubleEquals(newQuantity, quantity)) {
                                            showToast(R.string.msg_costgreement_quanlity_same);
                                            return false;
                                        }
                                        return true;
                                    }
                                }, executorCallback, mBillType,
                                mOrderBillId, mIntentType);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE, so non-taste rows keep the same layout width.
            viewHolder.tvSpecif.setVisibility(View.INVISIBLE);
        }

        // Seeded once per goods with the local take-up stock and flagged as not yet corrected. The
        // first stock response for the goods replaces the seed with the online available quantity
        // minus it.
        if (!mLeftAvailableQuantity.containsKey(goodsId)) {
            double takeupStock = SaleBillService.getInstance()
                    .getTakeupStockByAuditDraftUnApprove(false, goods,
                            Long.valueOf(mWarehouseId), false, mBillType);
            mLeftAvailableQuantity.put(goodsId, takeupStock);
            mGotleftQuantityFromOnline.put(goodsId, false);
        }


        // Asynchronous stock fetch for this row. Each row of the same goods requests again, and
        // every response updates that row's stock views.
        getStockQuantityByOne(viewHolder, mWarehouseId, String.valueOf(goodsId),  mOrderBillId,  mIntentType);
    }

    /**
     * Attaches the row's three listeners: the date watcher, the add or remove button and the
     * quantity watcher. They are attached after data binding so that the initial texts do not
     * trigger them.
     */
    private void initGoodsItemViewListener(View goodsView, Object goodsObject,
                                           int type, int postion) {
        Long goodsId = null;
        switch (type) {
            case TYPE_UN_PRESENT:
                SubGoods subGoods = (SubGoods) goodsObject;
                goodsId = subGoods.getGoodsId();
                break;
            case TYPE_PRESENT:
                GoodsPresent goodsPresent = (GoodsPresent) goodsObject;
                goodsId = goodsPresent.getGoodsId();
                break;
        }
        ViewHolder viewHolder = (ViewHolder) goodsView.getTag();

        // Each date edit may restore warehouse stock, look up date stock and recompute the
        // per-date totals.
        viewHolder.et_productdate.addTextChangedListener(new ProductDatewWatcher(viewHolder));

        GoodsItemClickListener goodsItemlistener = new GoodsItemClickListener();
        goodsItemlistener.setGoodsItem(goodsView);
        goodsItemlistener.setType(type);
        goodsItemlistener.setPostion(postion);
        goodsItemlistener.setGoodsItemValue(goodsObject);
        goodsItemlistener.setGoodsId(goodsId);
        viewHolder.ivAddGooditem.setOnClickListener(goodsItemlistener);

        GoodsItemQuantityTextWatcher quantityTextWatcher = new GoodsItemQuantityTextWatcher();
        quantityTextWatcher.setViewHolder(viewHolder);
        // Every quantity change clears the row's taste split and recomputes stock flags.
        viewHolder.tvQuantity.addTextChangedListener(quantityTextWatcher);
    }

    private void initListener() {
        mBack.setOnClickListener(OperaOnClickListener);
        mSubmit.setOnClickListener(OperaOnClickListener);

        // Any change to the group count redistributes quantities across all rows.
        mEtGroupum.addTextChangedListener(new OnIBaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                updateGroupNum();
            }
        });
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false lets the ScrollView still handle the touch and scroll, while the
                // keyboard closes.
                KeyBoardUtils.closeKeybord(mScrollView, mContext);
                return false;
            }
        });
    }

    /**
     * Redistributes the row quantities after the group count changed.
     */
    private void updateGroupNum() {
        // Empty text is ignored, so rows keep their quantities while the field is being cleared.
        // Example: per-group quantity 2 with group count 3 gives a goods total of 6.
        if (mEtGroupum.getText() != null && !mEtGroupum.getText().toString().equals("")) {
            double groupNum = Utils.parseDouble(mEtGroupum.getText().toString());
            for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
                final View childGoodsItemView = mLayoutContainer.getChildAt(index);
                // changeGroupOfGood runs once per row, so a goods with several rows is
                // redistributed several times. Repeated runs reach the same quantities, because
                // the first run already settles the other rows.
                int type = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
                int position = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);
                double quantity = 0;
                switch (type) {
                    case TYPE_UN_PRESENT:
                        SubGoods subGoods = mPromotionGoods.getGoodsList().get(position);
                        quantity = subGoods.getQuantity();
                        break;
                    case TYPE_PRESENT:
                        GoodsPresent goodsPresent = mPromotionGoods
                                .getGoodsPresentsList().get(position);
                        quantity = goodsPresent.getQuantity();
                        break;
                }
                // Setting row quantities fires each row's quantity watcher. That clears taste
                // splits and recomputes stock flags before this final recomputation.
                changeGroupOfGood(position, type, Utils.multiplyDouble(quantity, groupNum));
            }

            calculateInputPDStockNum();
        }
    }

    private void clearSpecif(ViewHolder goodsItemViewHolder) {
        // Only taste rows hold details. Their quantities leave the shared totals, so a later split
        // starts again from what the other rows hold.
        if (goodsItemViewHolder.isSpecif) {
            subtractCurrRowSubTasteQuantity(goodsItemViewHolder.goodsTasteDetail);

            goodsItemViewHolder.doneSpecif = false;
            goodsItemViewHolder.goodsTasteDetail = null;
            // The button returns to its default colour, from the orange that MyCommonHandler sets
            // after a split.
            goodsItemViewHolder.tvSpecif.setTextColor(ContextCompat.getColor(mContext, R
                    .color.color_button));
        }
    }

    /**
     * Collects the view holders of all rows of one goods.
     */
    private List<ViewHolder> getGoodItemViewHolder(int position, int type) {
        // Rows are returned in container order. Extra rows are always inserted after the last row
        // of the same goods, so element 0 is the original row with the add button.
        List<ViewHolder> list = new ArrayList<>();
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            ViewHolder viewHolder = (ViewHolder) childGoodsItemView.getTag();
            int indexType = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int indexPosition = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);
            if (position == indexPosition && type == indexType) {
                list.add(viewHolder);
            }
        }
        return list;
    }

    /**
     * Sums the quantities of all rows except the first one.
     */
    private double getQuantityTotal_excludeFirst(List<ViewHolder> list) {
        double total = 0;
        // Walks from the end down to index 1, so the first row is excluded. For example, rows 6, 2
        // and 1 give 3; an empty or single-row list gives 0.
        for (int index = list.size() - 1; index > 0; index--) {
            ViewHolder childGoodsViewHolder = list.get(index);
            double quantity = Utils.parseDouble(childGoodsViewHolder.tvQuantity.getText()
                    .toString());
            total = Utils.addTwoDouble(quantity, total);
        }
        return total;
    }

    private void changeGroupOfGood(int position, int type, double totalQuantity) {
        // The first row absorbs whatever the extra rows leave of the new total.
        List<ViewHolder> list = getGoodItemViewHolder(position, type);
        if (list != null && !list.isEmpty()) {
            double usedQuantity = getQuantityTotal_excludeFirst(list);
            distributeQuantityOfGood(list, usedQuantity, totalQuantity);
        }
    }

    /**
     * The first row takes the rest; if the other rows exceed the total, they are reset to 0.
     */
    private void distributeQuantityOfGood(List<ViewHolder> list, double usedQuantity, final
    double totalQuantity) {
        // Example: total 6 with extra rows 2 and 1 sets the first row to 3. Extra rows 4 and 3
        // exceed 6, so the first row becomes 6 and both extras become 0.
        if (usedQuantity <= totalQuantity) {
            double lastQuantity = Utils.subtract(totalQuantity, usedQuantity);
            ViewHolder childGoodsViewHolderMain = list.get(0);
            childGoodsViewHolderMain.tvQuantity.setText(Utils.formatQuantity(lastQuantity));
            // Only the first row's taste split is cleared here, because only its quantity was
            // rewritten.
            clearSpecif(childGoodsViewHolderMain);
        } else {
            ViewHolder childGoodsViewHolderMain = list.get(0);
            childGoodsViewHolderMain.tvQuantity.setText(Utils.formatQuantity(totalQuantity));
            for (int index = list.size() - 1; index > 0; index--) {
                ViewHolder childGoodsViewHolder = list.get(index);
                childGoodsViewHolder.tvQuantity.setText("0");
                clearSpecif(childGoodsViewHolder);
            }
        }
    }

    /**
     * Index of the last row of the given goods in the container, or -1.
     */
    private int getLastIndexOfGoodsItem(int type, int position) {
        // Children without type or position tags are skipped. The last match wins because the loop
        // keeps overwriting tempIndex.
        int tempIndex = -1;
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            if (childGoodsItemView.getTag(R.id.SELECTED_TYPE) == null ||
                    childGoodsItemView.getTag(R.id.SELECTED_POSITION) == null) {
                continue;
            }
            int indexType = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int indexPosition = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);
            if (position == indexPosition && type == indexType) {
                tempIndex = index;
            }
        }
        return tempIndex;
    }


    private void createSpecifyProductDateDialog(final View goodsView, final Object goodsItemValue) {
        // Reads the entry's current specify-date option, value and adjust flag so the helper can
        // show them, and receives the choices back through the callback.
        String specifyDateOpt = null;
        String specifyDateValue = null;
        Integer acceptAdjust = null;
        Long goodsId = null;
        if (SubGoods.class.isInstance(goodsItemValue)) {
            SubGoods subGoods = (SubGoods) goodsItemValue;
            goodsId = subGoods.getGoodsId();
            specifyDateOpt = subGoods.getSpecifyDateOpt();
            specifyDateValue = subGoods.getSpecifyDateValue();
            acceptAdjust = subGoods.getAcceptAdjust();
        } else if (GoodsPresent.class.isInstance(goodsItemValue)) {
            GoodsPresent goodsPresent = (GoodsPresent) goodsItemValue;
            goodsId = goodsPresent.getGoodsId();
            specifyDateOpt = goodsPresent.getSpecifyDateOpt();
            specifyDateValue = goodsPresent.getSpecifyDateValue();
            acceptAdjust = goodsPresent.getAcceptAdjust();
        }
        SpecifProductDateDialogHelper specifProductDateDialogHelper = new
                SpecifProductDateDialogHelper();
        // The context cast to BaseActivity throws if the dialog was opened from another kind of
        // context.
        specifProductDateDialogHelper.createSpecifProductDateDailog(mBillType,
                mWarehouseId, (BaseActivity) mContext, specifyDateOpt,
                specifyDateValue, acceptAdjust, goodsId,
                goodsView, new OnIViewClickCallBackListener() {
                    @Override
                    public void onIViewClick(int action, Object... params) {
                        switch (action) {
                            // no specified date
                            case 1:
                                // Action 1 clears all three specify-date fields on the entry
                                // object.
                                if (SubGoods.class.isInstance(goodsItemValue)) {
                                    SubGoods subGoods = (SubGoods) goodsItemValue;
                                    subGoods.setSpecifyDateOpt(null);
                                    subGoods.setSpecifyDateValue(null);
                                    subGoods.setAcceptAdjust(null);
                                } else if (GoodsPresent.class.isInstance(goodsItemValue)) {
                                    GoodsPresent goodsPresent = (GoodsPresent) goodsItemValue;
                                    goodsPresent.setSpecifyDateOpt(null);
                                    goodsPresent.setSpecifyDateValue(null);
                                    goodsPresent.setAcceptAdjust(null);
                                }
                                break;
                            // specified date chosen
                            case 2:
                                // Action 2 takes the option from params[0], the adjust flag from
                                // params[1] and the date string from params[2]. A null date is
                                // stored as null.
                                String tempDate = null;
                                if (params[2] != null) {
                                    tempDate = (String) params[2];
                                    // The date is rebuilt from its first four characters, the next
                                    // two and the rest. This expects at least six characters,
                                    // otherwise substring throws.
                                    tempDate = tempDate.substring(0, 4) + tempDate.substring(4,
                                            6) + tempDate.substring(6);
                                }
                                if (SubGoods.class.isInstance(goodsItemValue)) {
                                    SubGoods subGoods = (SubGoods) goodsItemValue;
                                    subGoods.setSpecifyDateOpt((String) params[0]);
                                    subGoods.setSpecifyDateValue(tempDate);
                                    subGoods.setAcceptAdjust((Integer) params[1]);
                                } else if (GoodsPresent.class.isInstance(goodsItemValue)) {
                                    GoodsPresent goodsPresent = (GoodsPresent) goodsItemValue;
                                    goodsPresent.setSpecifyDateOpt((String) params[0]);
                                    goodsPresent.setSpecifyDateValue(tempDate);
                                    goodsPresent.setAcceptAdjust((Integer) params[1]);
                                }
                                break;
                        }
                    }
                });
    }

    private void removeGoodsItem(View goodsItem) {
        // Taste quantities leave the shared totals before the view is removed, so that no removed
        // row keeps holding stock there. Stock flags are then recomputed without the row.
        if (goodsItem == null) {
            return;
        }
        clearSpecif((ViewHolder) goodsItem.getTag());
        mLayoutContainer.removeView(goodsItem);
        calculateInputPDStockNum();
    }


    /**
     * Promotion quantity of the goods multiplied by the group count.
     */
    private double getQuantityTotal(int position, int type) {
        // Example: per-group quantity 2 with group count 3 returns 6. This is the value the rows
        // of that goods must add up to.
        Double quantity = 0.0;
        double groupNum = Utils.parseDouble(mEtGroupum.getText().toString());
        switch (type) {
            case TYPE_UN_PRESENT:
                SubGoods subGoods = mPromotionGoods.getGoodsList().get(position);
                quantity = subGoods.getQuantity();
                break;
            case TYPE_PRESENT:
                GoodsPresent goodsPresent = mPromotionGoods.getGoodsPresentsList().
                        get(position);
                quantity = goodsPresent.getQuantity();
                break;
        }
        return Utils.multiplyDouble(quantity, groupNum);
    }

    /**
     * Sum of the quantities entered in all rows of the goods.
     */
    private double getQuantityTotalOfCustomize(int position, int type) {
        // Adds every row tagged with the same type and position and skips untagged children. An
        // empty quantity field adds whatever Utils.parseDouble returns for it.
        double total = 0.0;
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            if (childGoodsItemView.getTag() == null || childGoodsItemView.getTag(R.id
                    .SELECTED_TYPE) == null || childGoodsItemView.getTag(R.id.SELECTED_POSITION)
                    == null) {
                continue;
            }
            ViewHolder viewHolder = (ViewHolder) childGoodsItemView.getTag();
            int indexType = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int indexPosition = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);
            if (indexPosition == position && indexType == type) {
                double quantity = Utils.parseDouble(viewHolder.tvQuantity.getText().toString());
                total = Utils.addTwoDouble(total, quantity);
            }
        }
        return total;
    }

    /**
     * Returns the first row whose goods total differs from the promotion total, with its message set.
     */
    private ViewHolder isEqualQuantityTotal() {
        // The difference is the promotion total minus the entered sum. For example, total 6 with 4
        // entered leaves 2 to add. The comparison with 0 is exact, and the first row of the first
        // mismatching goods is returned.
        ViewHolder viewHolder = null;
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            if (childGoodsItemView.getTag() == null || childGoodsItemView.getTag(R.id
                    .SELECTED_TYPE) == null || childGoodsItemView.getTag(R.id.SELECTED_POSITION)
                    == null) {
                continue;
            }
            viewHolder = (ViewHolder) childGoodsItemView.getTag();
            int type = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int position = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);

            String goodsName = viewHolder.tvGoodsName.getText().toString();
            String unitname = viewHolder.tvUnitname.getText().toString();

            double vipGroupQuantity = getQuantityTotal(position, type);
            double custom = getQuantityTotalOfCustomize(position, type);
            double differetn = Utils.subtract(vipGroupQuantity, custom);
            if (differetn != 0) {
                unitname = Utils.toPlanString(String.valueOf(Math.abs(differetn))) + unitname;
                // A positive difference means too little was entered, and a negative one too much.
                // The absolute amount and the unit name fill the chosen message.
                if (differetn > 0) {
                    viewHolder.submit_toast = mContext.getString(R.string.msg_isLess_quantity,
                            goodsName, unitname);
                } else {
                    viewHolder.submit_toast = mContext.getString(R.string.msg_isMore_quantity,
                            goodsName, unitname);
                }
                return viewHolder;
            }
        }
        return null;
    }

    private boolean isValidPD() {
        // Checks each row whose date source is 0 and whose goods loads, unless the bill is an
        // order in a cloud warehouse. The first invalid date focuses the bar's input, shows a
        // toast with the goods name and stops the loop.
        boolean isOk = true;
        for (int p = 0; p < mLayoutContainer.getChildCount(); p++) {
            View goodsView = mLayoutContainer.getChildAt(p);
            ViewHolder viewHolder = (ViewHolder) goodsView.getTag();
            if (viewHolder != null) {

                if (viewHolder.et_productdate != null) {

                    boolean isNeedValidPD = viewHolder.isNeedCheckInputDate();
                    if (isNeedValidPD && !isOrderBillAndCloudWareHouse() && viewHolder.goodId != null) {
                        Goods goods = mGoodsDao.load(viewHolder.goodId);
                        if (goods != null) {
                            String inputPD = BillService.getPD_DATEFORMAT(viewHolder
                                    .et_productdate.getText().toString());
                            isOk = BillService.isValidPD(inputPD, mBillType,
                                    goods.getProductionDateState());
                            if (!isOk) {
                                viewHolder.focuseInput();
                                showToast(mContext.getString(R.string.msg_inputproductdate_error_withgoodname, viewHolder.tvGoodsName.getText().toString()));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isOk;
    }


    /**
     * Stock lines show only for stock-counted goods outside cloud warehouses. Reserve-stock bill
     * types show both the available and the real stock line; other types show only the real one.
     */
    private void updateStockViewVisible(TextView tvAvailableStockName, TextView
            tvRealStockName, RelativeLayout rlAvailableStock, RelativeLayout rlStock, Long
                                                goodsId) {
        String realStockName = mContext.getString(R.string.msg_warehouse_store_num);
        tvAvailableStockName.setText(mContext.getString(R.string.msg_warehouse_store_reverse));
        tvRealStockName.setText(realStockName);

        if (SaleBillService.getInstance().isCountStock(goodsId) && !SaleBillService
                .getInstance().isCloudWarehouse(Utils.parseLong(mWarehouseId))) {
            if (SaleBillService.isReserveStock(mBillType)) {
                rlStock.setVisibility(View.VISIBLE);
                rlAvailableStock.setVisibility(View.VISIBLE);
            } else {
                rlStock.setVisibility(View.VISIBLE);
                rlAvailableStock.setVisibility(View.GONE);
            }
        } else {
            rlStock.setVisibility(View.GONE);
            rlAvailableStock.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs the formatted stock text with its numeric quantity. Stored per goods in mLeftStockInfo
     * so the text and the comparison value can both be restored.
     */
    class StockInfoDes {
        private String stockDes;
        private Double stockQuantity;

        public StockInfoDes(String stockDes, Double stockQuantity) {
            this.stockDes = stockDes;
            this.stockQuantity = stockQuantity;
        }

        public String getStockDes() {
            return stockDes;
        }

        public void setStockDes(String stockDes) {
            this.stockDes = stockDes;
        }

        public Double getStockQuantity() {
            return stockQuantity;
        }

        public void setStockQuantity(Double stockQuantity) {
            this.stockQuantity = stockQuantity;
        }
    }

    /**
     * Per-row state, reached through the row view's default tag. The Boolean fields start as null
     * and are always set in initGoodsItemViewDatas before use.
     */
    class ViewHolder {

        EditText tvQuantity;
        TextView tvUnit;
        /**
         * Typed as TextView because intEtPriceEnable may replace the EditText with the read-only
         * copy.
         */
        TextView etPrice;
        TextView etPriceTxt;

        String currUnitId;
        TextView tvRemake;
        TextView tvRealRemake;

        RelativeLayout rlStock;
        RelativeLayout rlAvailableStock;


        TextView tvAvailableStockName;
        TextView tvAvailableStockNum;
        TextView tvRealStockName;
        TextView tvRealStockNum;

        LinearLayout llGooditem;
        TextView tvUnitname;
        LinearLayout ll_productdate;
        EditText et_productdate;
        ImageView iv_productdate;
        ImageView ivAddGooditem;
        TextView tvSpecif;
        Boolean isSpecif;
        /**
         * True when submit must emit one line per taste detail. checkData then refuses rows whose
         * split is not done.
         */
        Boolean mustSplitSpecif;
        Boolean doneSpecif;
        /**
         * Filled only by isEqualQuantityTotal with the less-or-more message for the submit toast.
         */
        String submit_toast = "";
        /**
         * Stays 0 when the goods was not found locally, and is replaced by the Goods id otherwise.
         */
        Long goodId = 0l;
        /**
         * Set by showStockTip and cleared by hideStockTip. checkProductDateData refuses submit
         * while it is true and negative-stock rules apply.
         */
        boolean isOverStock;

        View layout_specify_productdate;
        TextView tv_specify_date;
        ImageView iv_clear;
        View layout_specifydate_clear;

        private View view_bg;

        /**
         * Null until the taste dialog returns a result through MyCommonHandler. clearSpecif resets
         * it to null.
         */
        List<GoodsTasteDetail> goodsTasteDetail = null;

        private ChooseGoodsDateBar bar_choose_good_date;
        /**
         * Defaults to 0 and is updated by the date bar's type callback. Only 0 makes
         * isNeedCheckInputDate true.
         */
        private int productDateSource;
        TextView tvGoodsName;

        void focuseInput() {
            bar_choose_good_date.setEditTextRequestFocus();
        }

        boolean isNeedCheckInputDate() {
            return productDateSource == 0;
        }
    }

    /**
     * Ignores clicks until the dialog exists. On submit the checks run in this order and stop at
     * the first failure: goods totals, cloud tastes, tastes, then data, date format and per-date
     * stock, with the last three short-circuiting left to right.
     */
    private View.OnClickListener OperaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mAlertAddGoodsDialog == null || mDialogAddGoodsView == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.navbar_back_btn) {
                mAlertAddGoodsDialog.cancel();
            } else if (id == R.id.b_submit) {
                ViewHolder equalQuantityTotal = isEqualQuantityTotal();
                if (equalQuantityTotal != null) {
                    showToast(equalQuantityTotal.submit_toast);
                    return;
                }
                if (!checkTasteInCloud()) {
                    showToast(mContext.getString(R.string.msg_check_cloudtaste));
                    return;
                }
                if (!checkTaste()) {
                    showToast(mContext.getString(R.string.msg_sub_taste_empty));
                    return;
                }
                if (checkData() && isValidPD() && checkProductDateData()) {
                    submit();
                }
            }
        }
    };

    private void submit() {
        // Without an AbsBillView host nothing is added and the dialog stays open.
        if (!(mContext instanceof AbsBillView)) {
            return;
        }
        AbsBillView presenter = (AbsBillView) mContext;
        // Every detail created in this submit shares this sequence number, which ties the lines to
        // one promotion application.
        Long newDetailAttachmentNum = presenter.getmPresenter().getNewDetailAttachmentNum();
        String remark = etSaleRemark.getText().toString();
        GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            ViewHolder viewHolder = (ViewHolder) childGoodsItemView.getTag();
            int type = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int position = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);
            // Rows with zero quantity are skipped, so empty extra rows add nothing to the bill.
            if (0 == Utils.parseDouble(viewHolder.tvQuantity.getText().toString())) {
                continue;
            }
            // Rows that must split by taste produce one bill line per taste detail. All other rows
            // produce one line and pass their taste list along.
            if (viewHolder.isSpecif && viewHolder.mustSplitSpecif) {
                if (viewHolder.mustSplitSpecif && viewHolder.doneSpecif) {
                    // one bill line per taste detail
                    for (int tasteIndex = 0; tasteIndex < viewHolder.goodsTasteDetail.size(); tasteIndex++) {
                        // The promotion entry is reused for every detail and row, and its goods id
                        // and quantity are overwritten before each doAddGood. Each call therefore
                        // gets that detail's own values.
                        GoodsTasteDetail goodsTasteDetail_t = viewHolder.goodsTasteDetail.get(tasteIndex);

                        SalePromotionDetail salePromotionDetailT = new SalePromotionDetail();
                        salePromotionDetailT.setPromotionSeq(newDetailAttachmentNum);
                        salePromotionDetailT.setIsPromotion(1);
                        salePromotionDetailT.setIsCostcontract(0);

                        switch (type) {
                            case TYPE_UN_PRESENT:
                                SubGoods subGoods = mPromotionGoods.getGoodsList().get(position);
                                // The goods id becomes the taste detail's id, so the Goods loaded
                                // next is that taste's record.
                                subGoods.setGoodsId(goodsTasteDetail_t.getId());

                                salePromotionDetailT.setPromotionPriceType(subGoods.getPromotionPriceType());

                                subGoods.setQuantity(goodsTasteDetail_t.getNum());
                                subGoods.setRealPrice(Utils.parseDouble(viewHolder.etPrice.getText().toString()));

                                // discount = real price / guide price
                                if (subGoods.getGuidePrice() != null
                                        && subGoods.getGuidePrice() != 0
                                        && subGoods.getRealPrice() != null) {
                                    // For example, a real price of 8 with a guide price of 10
                                    // gives a discount of 0.8. A missing or zero guide price keeps
                                    // the previous discount.
                                    subGoods.setGoodsDiscount(subGoods.getRealPrice() / subGoods.getGuidePrice());
                                }
                                Goods goods = goodsDao.load(subGoods.getGoodsId());

                                // Specify-date options are copied onto the Goods only when the
                                // warehouse shows that configuration for this bill type; otherwise
                                // they are cleared.
                                if (StringUtils.isNotEmpty(mWarehouseId) &&
                                        SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, Long.valueOf(mWarehouseId))) {
                                    goods.setSpecifyDateOpt(goodsTasteDetail_t.getSpecifyDateOpt());
                                    goods.setSpecifyDateValue(goodsTasteDetail_t.getSpecifyDateValue());
                                    goods.setAcceptAdjust(goodsTasteDetail_t.getAcceptAdjust());
                                } else {
                                    goods.setSpecifyDateOpt(null);
                                    goods.setSpecifyDateValue(null);
                                    goods.setAcceptAdjust(null);
                                }

                                salePromotionDetailT.setGuidePrice(goodsTasteDetail_t.getGuidePrice());
                                salePromotionDetailT.setGoodsDiscount(subGoods.getGoodsDiscount());
                                salePromotionDetailT.setCid(subGoods.getCid());
                                salePromotionDetailT.setPromotionId(subGoods.getPromotionId());
                                salePromotionDetailT.setPromotionNo(subGoods.getPromotionNo());
                                salePromotionDetailT.setPromotionGoodsId(subGoods.getId());
                                salePromotionDetailT.setIsPresent(0);
                                salePromotionDetailT.setPromotionName(subGoods.getGoodsName());
                                // Sale goods are added with their unit, sale price and the row's
                                // real price. The production date is applied right after each add.
                                presenter.doAddGood(salePromotionDetailT, goods, subGoods.getQuantity(), remark,
                                        subGoods.getCurrUnitId(), subGoods.getSalePrice(),
                                        subGoods.getRealPrice());
                                setProductDateForSaleBillDetail(viewHolder, presenter);
                                break;
                            case TYPE_PRESENT:
                                GoodsPresent goodsPresent = mPromotionGoods
                                        .getGoodsPresentsList().get(position);
                                // Presents also take the taste's id and number and go in with zero
                                // sale and real price.
                                goodsPresent.setGoodsId(goodsTasteDetail_t.getId());
                                goodsPresent.setQuantity(goodsTasteDetail_t.getNum());

                                Goods goods1 = goodsDao.load(goodsPresent.getGoodsId());
                                if (StringUtils.isNotEmpty(mWarehouseId) &&
                                        SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, Long.valueOf(mWarehouseId))) {
                                    goods1.setSpecifyDateOpt(goodsTasteDetail_t.getSpecifyDateOpt());
                                    goods1.setSpecifyDateValue(goodsTasteDetail_t.getSpecifyDateValue());
                                    goods1.setAcceptAdjust(goodsTasteDetail_t.getAcceptAdjust());
                                } else {
                                    goods1.setSpecifyDateOpt(null);
                                    goods1.setSpecifyDateValue(null);
                                    goods1.setAcceptAdjust(null);
                                }

                                salePromotionDetailT.setGuidePrice(goodsTasteDetail_t.getGuidePrice());
                                salePromotionDetailT.setGoodsDiscount(goodsPresent.getGoodsDiscount());

                                salePromotionDetailT.setPromotionId(goodsPresent.getPromotionId());
                                salePromotionDetailT.setPromotionNo(goodsPresent.getPromotionNo());
                                salePromotionDetailT.setPresentGoodsId(goodsPresent.getId());
                                salePromotionDetailT.setIsPresent(1);
                                salePromotionDetailT.setPromotionName(goodsPresent.getGoodsName());

                                // presents are added with zero prices
                                presenter.doAddGood(salePromotionDetailT, goods1, goodsPresent.getQuantity(),
                                        remark, goodsPresent.getCurrUnitId(), 0d, 0d);
                                setProductDateForSaleBillDetail(viewHolder, presenter);
                                break;
                        }
                        // The promotion detail is recorded after its goods line, once per taste
                        // detail.
                        presenter.doAddSalePromotionDetail(salePromotionDetailT);
                    }
                }
            } else {
                // Non-split rows build a single detail from the row's entered quantity and price.
                SalePromotionDetail salePromotionDetail = new SalePromotionDetail();
                salePromotionDetail.setPromotionSeq(newDetailAttachmentNum);
                salePromotionDetail.setIsPromotion(1);
                salePromotionDetail.setIsCostcontract(0);

                switch (type) {
                    case TYPE_UN_PRESENT: {
                        SubGoods subGoods = mPromotionGoods.getGoodsList().get(position);
                        // Several rows of the same goods overwrite the entry's quantity in turn,
                        // so each doAddGood receives only its own row's quantity.
                        subGoods.setQuantity(Utils.parseDouble(viewHolder.tvQuantity.getText()
                                .toString()));
                        subGoods.setRealPrice(Utils.parseDouble(viewHolder.etPrice.getText()
                                .toString()));

                        // discount = real price / guide price
                        if (subGoods.getGuidePrice() != null
                                && subGoods.getGuidePrice() != 0
                                && subGoods.getRealPrice() != null) {
                            subGoods.setGoodsDiscount(subGoods.getRealPrice() / subGoods.getGuidePrice());
                        }
                        Goods goods = goodsDao.load(subGoods.getGoodsId());


                        salePromotionDetail.setPromotionPriceType(subGoods.getPromotionPriceType());
                        if (StringUtils.isNotEmpty(mWarehouseId) &&
                                SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, Long.valueOf(mWarehouseId))) {
                            goods.setSpecifyDateOpt(subGoods.getSpecifyDateOpt());
                            goods.setSpecifyDateValue(subGoods.getSpecifyDateValue());
                            goods.setAcceptAdjust(subGoods.getAcceptAdjust());
                        } else {
                            goods.setSpecifyDateOpt(null);
                            goods.setSpecifyDateValue(null);
                            goods.setAcceptAdjust(null);
                        }

                        salePromotionDetail.setGuidePrice(subGoods.getGuidePrice());
                        salePromotionDetail.setGoodsDiscount(subGoods.getGoodsDiscount());
                        salePromotionDetail.setCid(subGoods.getCid());
                        salePromotionDetail.setPromotionId(subGoods.getPromotionId());
                        salePromotionDetail.setPromotionNo(subGoods.getPromotionNo());
                        salePromotionDetail.setPromotionGoodsId(subGoods.getId());
                        salePromotionDetail.setIsPresent(0);
                        salePromotionDetail.setPromotionName(subGoods.getGoodsName());
                        // This overload also passes the row's taste list, which may be null for
                        // non-taste goods.
                        presenter.doAddGood(salePromotionDetail, goods, subGoods.getQuantity(), remark,
                                null, subGoods.getCurrUnitId(), subGoods.getSalePrice(),
                                subGoods.getRealPrice(), viewHolder.goodsTasteDetail);
                        setProductDateForSaleBillDetail(viewHolder, presenter);
                        break;
                    }
                    case TYPE_PRESENT:
                        GoodsPresent goodsPresent = mPromotionGoods.getGoodsPresentsList().get(position);
                        goodsPresent.setQuantity(Utils.parseDouble(viewHolder.tvQuantity.getText().toString()));

                        Goods goods1 = goodsDao.load(goodsPresent.getGoodsId());
                        if (StringUtils.isNotEmpty(mWarehouseId) &&
                                SaleBillService.getInstance().isShowSpecifyDateConfig(mBillType, Long.valueOf(mWarehouseId))) {
                            goods1.setSpecifyDateOpt(goodsPresent.getSpecifyDateOpt());
                            goods1.setSpecifyDateValue(goodsPresent.getSpecifyDateValue());
                            goods1.setAcceptAdjust(goodsPresent.getAcceptAdjust());
                        } else {
                            goods1.setSpecifyDateOpt(null);
                            goods1.setSpecifyDateValue(null);
                            goods1.setAcceptAdjust(null);
                        }
                        salePromotionDetail.setGuidePrice(goodsPresent.getGuidePrice());
                        salePromotionDetail.setGoodsDiscount(goodsPresent.getGoodsDiscount());

                        salePromotionDetail.setPromotionId(goodsPresent.getPromotionId());
                        salePromotionDetail.setPromotionNo(goodsPresent.getPromotionNo());
                        salePromotionDetail.setPresentGoodsId(goodsPresent.getId());
                        salePromotionDetail.setIsPresent(1);
                        salePromotionDetail.setPromotionName(goodsPresent.getGoodsName());

                        // Presents go in at zero sale and real price, with the present's guide
                        // price and discount on the detail.
                        presenter.doAddGood(salePromotionDetail, goods1, goodsPresent.getQuantity(),
                                remark, null, goodsPresent.getCurrUnitId(), 0d, 0d, viewHolder.goodsTasteDetail);
                        setProductDateForSaleBillDetail(viewHolder, presenter);
                        break;
                }

                presenter.doAddSalePromotionDetail(salePromotionDetail);

            }
        }
        // Called once after all rows, with the dialog, whether or not any row was added.
        presenter.doAddGoodAfter(mAlertAddGoodsDialog);
    }

    private void setProductDateForSaleBillDetail(ViewHolder viewHolder, AbsBillView presenter) {
        // The fixed literal is converted by getPD_literal2value. Any other text is reformatted
        // from yyyyMMdd to yyyy-MM-dd before the host stores and applies it.
        String mProductDate = viewHolder.et_productdate.getText().toString();
        presenter.setProductionDateOnAddPromotion("\u65e0\u751f\u4ea7\u65e5\u671f".equals
                (mProductDate) ? Utils.getPD_literal2value(mProductDate) : Utils.parseDate(Utils.parseDateFormat
                (mProductDate, "yyyyMMdd"), "yyyy-MM-dd"));
        presenter.updateProductionDateOnAddPromotion();
    }


    private boolean checkTasteInCloud() {
        // Only runs when the promotion has presents. If any present is a taste goods in the cloud
        // warehouse, every taste row in the dialog, sale or present, must hold details.
        if (mPromotionGoods == null || mPromotionGoods.getGoodsPresentsList() == null || mPromotionGoods.getGoodsPresentsList().isEmpty()) {
            return true;
        }
        boolean isok = true;
        for (GoodsPresent goodsPresent : mPromotionGoods.getGoodsPresentsList()) {
            if (SaleBillService.getInstance().isTasteGoodOnCloud(mBillType, goodsPresent.getGoodsId(), Long.valueOf(mWarehouseId))) {
                if (!hasTasteDetailsInCloud()) {
                    isok = false;
                    break;
                }
            }
        }
        return isok;
    }

    private boolean checkTaste() {
        // If any present counts stock by taste, at least one row anywhere in the container must
        // hold a non-empty taste list.
        if (mPromotionGoods == null || mPromotionGoods.getGoodsPresentsList() == null || mPromotionGoods.getGoodsPresentsList().isEmpty()) {
            return true;
        }
        boolean isok = true;
        for (GoodsPresent goodsPresent : mPromotionGoods.getGoodsPresentsList()) {
            if (SaleBillService.getInstance().isCountStockByTaste(goodsPresent.getGoodsId())) {
                if (!hasTasteDetails()) {
                    isok = false;
                    break;
                }
            }
        }
        return isok;
    }

    /**
     * Scratch list that hasTasteDetails clears and refills on each call.
     */
    private List<List> goodtatsesList = new ArrayList<List>();

    private boolean hasTasteDetails() {
        // Gathers each row's non-null taste list, then reports whether any of them is non-empty.
        boolean has = false;
        goodtatsesList.clear();
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            ViewHolder viewHolder = (ViewHolder) childGoodsItemView.getTag();
            if (viewHolder.goodsTasteDetail != null) {
                goodtatsesList.add(viewHolder.goodsTasteDetail);
            }
        }

        for (List arrayList : goodtatsesList) {
            if (arrayList != null && !arrayList.isEmpty()) {
                has = true;
                break;
            }
        }
        return has;
    }


    // false if any taste goods row has no taste details
    private boolean hasTasteDetailsInCloud() {
        // Starts true and turns false at the first taste row with a null or empty detail list.
        // Non-taste rows do not matter.
        boolean has = true;
        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            ViewHolder viewHolder = (ViewHolder) mLayoutContainer.getChildAt(index).getTag();
            if (viewHolder.isSpecif) {
                if (viewHolder.goodsTasteDetail == null || viewHolder.goodsTasteDetail.isEmpty()) {
                    has = false;
                    break;
                }
            }
        }
        return has;
    }

    private void showStockTip(ViewHolder holder) {
        // Marks the row as over stock for checkProductDateData and shows the real-stock remark.
        if (SaleBillService.isReserveStock(mBillType)) {
            holder.tvRealRemake.setVisibility(View.VISIBLE);
        } else {
            holder.tvRealRemake.setVisibility(View.VISIBLE);
        }
        holder.isOverStock = true;
    }


    private void hideStockTip(ViewHolder holder) {
        // Hides both remarks and clears the over-stock mark.
        holder.tvRemake.setVisibility(View.INVISIBLE);
        holder.tvRealRemake.setVisibility(View.INVISIBLE);
        holder.isOverStock = false;
    }

    private void showToast(int resid) {
        // Both overloads show a long toast, one from a string resource and one from ready text.
        ToastUtils.showLong(resid);
    }

    private void showToast(String resStr) {
        ToastUtils.showLong(resStr);
    }

    private boolean checkData() {
        // The group count must be non-empty, not exactly "0", and must pass Utils.isValidQuantiy.
        // The fixed literal is shown when the last check fails.
        if (mEtGroupum.getText() == null || mEtGroupum.getText().toString().equals("")
                || mEtGroupum.getText().toString().equals("0")) {
            showToast(R.string.msg_costgreement_group_empty_zero);
            return false;
        }
        if (!Utils.isValidQuantiy(mEtGroupum.getText().toString())) {
            showToast("\u7ec4\u6570\u8f93\u5165\u4e0d\u5408\u6cd5\uff0c\u8bf7\u4fee\u6539");
            return false;
        }

        if (localTotalMap != null) {
            localTotalMap.clear();
        }

        for (int index = 0; index < mLayoutContainer.getChildCount(); index++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(index);
            ViewHolder viewHolder = (ViewHolder) childGoodsItemView.getTag();
            int type = (int) childGoodsItemView.getTag(R.id.SELECTED_TYPE);
            int position = (int) childGoodsItemView.getTag(R.id.SELECTED_POSITION);

            // A row that must split by taste but has no accepted split blocks submit.
            if (viewHolder.mustSplitSpecif && !viewHolder.doneSpecif) {
                showToast(R.string.msg_costgreement_validtaste);
                return false;
            }
            if (type == TYPE_UN_PRESENT) {
                if (StringUtils.isEmpty(viewHolder.etPrice.getText())) {
                    SubGoods subGoods = mPromotionGoods.getGoodsList().get(position);
                    showToast(mContext.getString(R.string.msg_validate_promotion_not_null,
                            subGoods.getGoodsName()));
                    return false;
                }

                SubGoods subGoods = mPromotionGoods.getGoodsList().get
                        (position);
                Long goodsId = subGoods.getGoodsId();
                Goods goods = mGoodsInfoHashMap.get(goodsId);
                // This local holds the parsed price text, not a quantity. It is compared with the
                // unit's cheapest price below.
                double quantity = Utils.parseDouble(viewHolder.etPrice.getText().toString());

                // The price-times-quantity check blocks submit only for entries priced by
                // structure.
                if (!validateExGivedOnAdd(viewHolder.etPrice, viewHolder.tvQuantity)) {
                    if (subGoods.isSetPriceByStructure()) {
                        showToast(mContext.getString(R.string.goods_msg_validate_promotion_noZero));
                        return false;
                    }
                }
                // price must not be below the cheapest price of the unit
                String currUnitId = subGoods.getCurrUnitId();
                // The unit id prefix picks the cheapest price to check. For example, with a
                // cheapest base price of 5 and an entered price of 4, the field is reset to "5.0"
                // and submit stops.
                if (currUnitId.startsWith("B")) {
                    if (goods.getBaseCheapest() != null) {
                        if (subGoods.isSetPriceByStructure()) {
                            if (quantity < goods.getBaseCheapest()) {
                                showToast(R.string.msg_validate_cheapest_baseprice);
                                viewHolder.etPrice.setText(goods.getBaseCheapest().toString());
                                viewHolder.etPrice.setFocusable(true);
                                return false;
                            }
                        }
                    }
                } else if (currUnitId.startsWith("M")) {
                    if (goods.getMidCheapest() != null) {
                        if (quantity < goods.getMidCheapest()) {
                            if (subGoods.isSetPriceByStructure()) {
                                showToast(R.string.msg_validate_cheapest_midprice);
                                viewHolder.etPrice.setText(goods.getMidCheapest().toString());
                                viewHolder.etPrice.setFocusable(true);
                                return false;
                            }
                        }
                    }
                } else if (currUnitId.startsWith("P")) {
                    if (goods.getPkgCheapest() != null) {
                        if (quantity < goods.getPkgCheapest()) {
                            if (subGoods.isSetPriceByStructure()) {
                                showToast(R.string.msg_validate_cheapest_pkgprice);
                                viewHolder.etPrice.setText(goods.getPkgCheapest().toString());
                                viewHolder.etPrice.setFocusable(true);
                                return false;
                            }
                        }
                    }
                }

                // Only non-split rows add to the per-goods base totals; split rows are checked
                // through their tastes.
                if (!viewHolder.mustSplitSpecif) {
                    double baseQuantity = Utils.toBaseUnitQuantityByUnitId(subGoods.getCurrUnitId(),
                            Utils.parseDouble(String.valueOf(viewHolder.tvQuantity.getText())),
                            goods.getUnitFactor(), goods.getMidUnitFactor());
                    // Rows of the same goods add up. For example, two rows of 6 and 4 base units
                    // store 10.
                    if (localTotalMap.containsKey(goodsId)) {
                        Double totalQuantity = Utils.addTwoDouble(localTotalMap.remove(goodsId),
                                baseQuantity);
                        localTotalMap.put(goodsId, totalQuantity);
                    } else {
                        localTotalMap.put(goodsId, baseQuantity);
                    }
                }

            } else if (type == TYPE_PRESENT) {
                // Present rows that must split by taste add nothing to the per-goods totals.
                if (viewHolder.mustSplitSpecif) {
                } else {
                    GoodsPresent goodsPresent = mPromotionGoods
                            .getGoodsPresentsList().get(position);
                    Goods goods = mGoodsInfoHashMap.get(goodsPresent.getGoodsId());

                    double baseQuantity = Utils.toBaseUnitQuantityByUnitId(goodsPresent
                                    .getCurrUnitId(),
                            Utils.parseDouble(viewHolder.tvQuantity.getText().toString()),
                            goods.getUnitFactor(), goods.getMidUnitFactor());
                    if (localTotalMap.containsKey(goodsPresent.getGoodsId())) {
                        Double totalQuantity = Utils.addTwoDouble(localTotalMap.remove(goodsPresent
                                .getGoodsId()), baseQuantity);
                        localTotalMap.put(goodsPresent.getGoodsId(), totalQuantity);
                    } else {
                        localTotalMap.put(goodsPresent.getGoodsId(), baseQuantity);
                    }
                }
            }
        }
        // compare the entered totals with the available stock
        if (localTotalMap != null) {
            for (Long goodsId : localTotalMap.keySet()) {
                Double availableStock = mLeftAvailableQuantity.get(goodsId);
                // A goods with a total but no entry in mLeftAvailableQuantity fails the check
                // without a toast.
                if (availableStock == null) {
                    return false;
                }
                // The total is compared with the available quantity only when isNegativeStock
                // returns true for this goods and warehouse.
                if (SaleBillService.getInstance().isNegativeStock(mBillType, goodsId,
                        Long.valueOf(Utils.parseLong(mWarehouseId)))) {
                    if (localTotalMap.get(goodsId) > availableStock) {
                        showToast(R.string.msg_overstock_addgood);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stock lists per production date, keyed by goods id as a string, stored from stock responses
     * and searched by checkInputDate.
     */
    private Map<String, List<com.calnoren.saas.pojo.StockInfo>> productDateStockNumMap = null;

    private boolean checkProductDateData() {
        // Recomputed first so that each row's isOverStock reflects the current quantities and
        // dates.
        calculateInputPDStockNum();

        for (int p = 0; p < mLayoutContainer.getChildCount(); p++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(p);
            AddGoodsDialogForPromotion.ViewHolder viewHolder =
                    (AddGoodsDialogForPromotion.ViewHolder) childGoodsItemView.getTag();
            Goods goods = mGoodsDao.loadByRowId(viewHolder.goodId);
            boolean isNegative = SaleBillService.getInstance().isNegativeStock(mBillType, goods.getId(), Long.valueOf(Utils.parseLong(mWarehouseId)));
            // The first row that is over stock, for a goods where isNegativeStock returns true,
            // blocks submit. The message depends on whether the bill type requires a production
            // date for that goods.
            if (viewHolder.isOverStock && isNegative) {
                if (BillService.getInstance().isSaleBillMustInputPD(mBillType, goods.getProductionDateState())) {
                    showToast(R.string.msg_costgreement_overproductwarestock);
                } else {
                    showToast(R.string.msg_overstock_addgood);
                }
                return false;
            }
        }
        return true;
    }

    // Sums the entered base quantities per goods and production date and flags rows above that date's stock
    private void calculateInputPDStockNum() {
        // The first pass sums, once per key, the base quantities of all rows sharing a goods id
        // and date. The second pass flags each row whose key total exceeds the stock in its
        // SELECTED_PD_STOCK tag.
        localInputPDStockMap.clear();

        for (int p = 0; p < mLayoutContainer.getChildCount(); p++) {
            View childGoodsItemView = mLayoutContainer.getChildAt(p);
            AddGoodsDialogForPromotion.ViewHolder viewHolder =
                    (AddGoodsDialogForPromotion.ViewHolder) childGoodsItemView.getTag();

            // When the warehouse hides stock numbers, the real stock text is masked for every row,
            // including rows skipped below.
            if (SaleBillService.getInstance().isHideStockNum(StringUtils.isNotEmpty(mWarehouseId) ? Long.parseLong(mWarehouseId) : null)) {
                viewHolder.tvRealStockNum.setText("***");
            }

            if (viewHolder.goodId == null || viewHolder.et_productdate == null || viewHolder
                    .currUnitId == null) {
                continue;
            }

            // The key is the goods id alone when no date is entered, otherwise the goods id, "_"
            // and the date text. Rows with the same goods but different dates are counted apart.
            String currGoodId = viewHolder.goodId.toString();
            if (StringUtils.isNotEmpty(viewHolder.et_productdate.getText())) {
                currGoodId = viewHolder.goodId + "_" + viewHolder.et_productdate.getText();
            }

            // A key seen before was already summed by the inner loop, so the work is not repeated.
            if (localInputPDStockMap.containsKey(currGoodId)) {
            } else {
                double currLocalInputNum = 0;

                for (int p2 = 0; p2 < mLayoutContainer.getChildCount(); p2++) {
                    View innerChildGoodsItemView = mLayoutContainer.getChildAt(p2);
                    AddGoodsDialogForPromotion.ViewHolder innerViewHolder =
                            (AddGoodsDialogForPromotion.ViewHolder) innerChildGoodsItemView.getTag();

                    if (innerViewHolder.goodId == null || innerViewHolder.et_productdate == null || innerViewHolder
                            .currUnitId == null) {
                        continue;
                    }

                    Goods customGoods = mGoodsDao.load(innerViewHolder.goodId);

                    // Rows whose goods cannot be loaded add nothing, but the outer key is still
                    // stored.
                    if (customGoods == null) {
                        continue;
                    }

                    String innerCurrGoodId = innerViewHolder.goodId.toString();
                    if (StringUtils.isNotEmpty(innerViewHolder.et_productdate.getText())) {
                        innerCurrGoodId = innerViewHolder.goodId + "_" + innerViewHolder.et_productdate.getText();
                    }
                    if (!currGoodId.equals(innerCurrGoodId)) {
                        continue;
                    }
                    if (innerViewHolder.tvQuantity != null) {
                        // An empty field counts as 0. Other text goes to Double.parseDouble and
                        // then through the unit conversion.
                        double quantity = StringUtils.isEmpty(innerViewHolder.tvQuantity.getText()) ? 0.0 : Double.parseDouble(innerViewHolder.tvQuantity.getText().toString());
                        double baseQuantity = Utils.toBaseUnitQuantityByUnitId(innerViewHolder.currUnitId,
                                quantity, customGoods.getUnitFactor(), customGoods.getMidUnitFactor());

                        currLocalInputNum += baseQuantity;
                    }
                }
                localInputPDStockMap.put(currGoodId, currLocalInputNum);
            }
        }

        for (int p3 = 0; p3 < mLayoutContainer.getChildCount(); p3++) {
            View item = mLayoutContainer.getChildAt(p3);
            AddGoodsDialogForPromotion.ViewHolder holder = (AddGoodsDialogForPromotion.ViewHolder) item.getTag();

            if (holder.goodId == null || holder.et_productdate == null || holder
                    .currUnitId == null) {
                continue;
            }

            String currGoodId2 = holder.goodId.toString();
            if (StringUtils.isNotEmpty(holder.et_productdate.getText())) {
                currGoodId2 = holder.goodId + "_" + holder.et_productdate.getText();
            }
            // Every row that passes the same null checks got its key in the first pass, so this
            // unboxing lookup always finds a value.
            double currLocalInputNum1 = localInputPDStockMap.get(currGoodId2);
            double currPDStockNum = (double) holder.tvRealStockNum.getTag(R.id
                    .SELECTED_PD_STOCK);
            // Example: two rows with the same goods and date entering 3 and 4 base units against a
            // date stock of 5 give a key total of 7, so both rows are flagged.
            if (localInputPDStockMap.containsKey(currGoodId2) && (currLocalInputNum1 - currPDStockNum > 0)) {
                showStockTip(holder);
            } else {
                hideStockTip(holder);
            }
        }
    }

    /**
     * Receives the taste dialog's result for one row. The view and holder are set before the
     * dialog opens; the old list is a deep copy taken before the dialog could change it.
     */
    private class MyCommonHandler extends CommonHandler {
        AddGoodsDialogForPromotion.ViewHolder viewHolder = null;
        View mView = null;
        List<GoodsTasteDetail> mGoodsTasteDetailList;

        public void setOldGoodsTastDetailList(List<GoodsTasteDetail>
                                                      goodsTastDetailList) {
            this.mGoodsTasteDetailList = goodsTastDetailList;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 carries a result. Other messages just have their duplicates removed.
            if (msg.what == 1) {
                super.handleMessage(msg);
                @SuppressWarnings("unchecked")
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                Double quantity = (Double) result.get("totalQuantity");
                List<GoodsTasteDetail> list = (List<GoodsTasteDetail>) result.get("list");
                String productionDate = (String) result.get("productDate");
                // The shared totals are swapped from the old list to the new one only when taste
                // executors are in use, which means a split is required or the warehouse is a
                // cloud warehouse.
                if (viewHolder.mustSplitSpecif || SaleBillService.getInstance()
                        .isCloudWarehouse(Utils.parseLong(mWarehouseId))) {
                    reflashSubTasteQuantityForSubDialog(productionDate, list, mGoodsTasteDetailList);
                }
                // Marks the split as done and turns the button orange, so checkData accepts the
                // row.
                viewHolder.goodsTasteDetail = list;
                viewHolder.doneSpecif = true;
                viewHolder.tvSpecif.setTextColor(ContextCompat.getColor(mContext, R.color
                        .color_FF8C01));
            }
            removeMessages(msg.what, msg.obj);
        }

        public void setViewHolder(AddGoodsDialogForPromotion.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public void setView(View view) {
            mView = view;
        }
    }

    // Removes this row's taste quantities from the shared totals
    private void subtractCurrRowSubTasteQuantity(List<GoodsTasteDetail> oldDetails) {
        // Keys that are not in the map are ignored. For example, a shared total of 10 with this
        // row's old 4 leaves 6.
        if (oldDetails != null && oldDetails.size() > 0) {
            for (int index = 0; index < oldDetails.size(); index++) {
                GoodsTasteDetail detail = oldDetails.get(index);
                if (mSubTasteQuantityForSubDialog.containsKey(getTasteId(detail))) {
                    Double preTasteTotalQuantity = mSubTasteQuantityForSubDialog.remove
                            (getTasteId(detail));
                    Double currTasteTotalQuantity = Utils.subtract(preTasteTotalQuantity, detail
                            .getOrigNum());
                    mSubTasteQuantityForSubDialog.put(getTasteId(detail), currTasteTotalQuantity);
                }
            }
        }
    }


    // key of a taste: taste id plus production date
    private String getTasteId(GoodsTasteDetail goodsTasteDetail) {
        // The result is a plain string concatenation, so a null productDate appends "null" to the
        // id.
        return goodsTasteDetail.getId() + goodsTasteDetail.productDate;
    }

    /**
     * Replaces this row's old taste quantities with the new ones in the shared totals.
     */
    private void reflashSubTasteQuantityForSubDialog(String productionDate, List<GoodsTasteDetail> newDetails, List<GoodsTasteDetail> oldDetails) {
        // Old quantities leave the totals first, then each new detail is stamped with the dialog's
        // date and added. For example, a total of 10 with old 4 and new 6 becomes 12.
        subtractCurrRowSubTasteQuantity(oldDetails);

        if (newDetails != null && newDetails.size() > 0) {
            for (int index = 0; index < newDetails.size(); index++) {
                GoodsTasteDetail detail = newDetails.get(index);
                // The date is stamped before keying, so later subtraction by getTasteId finds the
                // same keys.
                detail.productDate = (productionDate);

                if (mSubTasteQuantityForSubDialog.containsKey(getTasteId(detail))) {
                    Double preTasteTotalQuantity = mSubTasteQuantityForSubDialog.remove
                            (getTasteId(detail));
                    Double newTotalQuantity = Utils.addTwoDouble(preTasteTotalQuantity, detail
                            .getOrigNum());

                    mSubTasteQuantityForSubDialog.put(getTasteId(detail), newTotalQuantity);
                } else {
                    mSubTasteQuantityForSubDialog.put(getTasteId(detail), detail.getOrigNum());
                }
            }
        }
    }

    /**
     * Requests stock for one goods row. The response corrects the shared available quantity once,
     * formats stock texts, stores the per-date list and wires the date bar to update the row.
     */
    @SuppressLint("HandlerLeak")
    private void getStockQuantityByOne(final ViewHolder viewHolder, String warehouseId, final String goodsId,Long obnum,int intentType) {
        SaleBillService.getInstance().getStockQuantityByOne(warehouseId, goodsId, obnum,intentType, mBillType,
                new CommonHandler(mBillType) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == SaleBillService.GETSTOCKQUANTITYBYONE_OK) {
                            Map<String, Object> resMap = (Map<String, Object>) msg.obj;
                            double quantity = (Double) resMap.get("quantity");
                            double availableQuantity = (Double) resMap.get("availableQuantity");
                            // Only the first response corrects the seeded value. For example, an
                            // online available quantity of 50 with a seed of 8 stores 42, and the
                            // flag then stops later rows from subtracting again.
                            if (mLeftAvailableQuantity.containsKey(Long.parseLong(goodsId))) {
                                if (!mGotleftQuantityFromOnline.get(Long.parseLong(goodsId))) {
                                    Double oldLeftQuantity = mLeftAvailableQuantity.remove(Long
                                            .parseLong(goodsId));
                                    Double realLeftQuantity = Utils.subtract(availableQuantity,
                                            oldLeftQuantity);
                                    mLeftAvailableQuantity.put(Long.parseLong(goodsId),
                                            realLeftQuantity);
                                    mGotleftQuantityFromOnline.remove(Long.parseLong(goodsId));
                                    mGotleftQuantityFromOnline.put(Long.parseLong(goodsId), true);
                                }
                            } else {
                                mLeftAvailableQuantity.put(Long.parseLong(goodsId),
                                        availableQuantity);
                                mGotleftQuantityFromOnline.put(Long.parseLong(goodsId), true);
                            }
                            // Local take-up stock is recomputed here, independently of the seed in
                            // mLeftAvailableQuantity, and subtracted from the real stock for
                            // display.
                            Goods goods = mGoodsDao.load(Long.valueOf(goodsId));
                            double localTakeupStock = SaleBillService.getInstance()
                                    .getTakeupStockByAuditDraftUnApprove(false, goods,
                                            Long.valueOf(mWarehouseId), false, mBillType);
                            // stock minus what local unapproved bills already take
                            double stockNeedSkipLocal = Utils.subtract(quantity, localTakeupStock);
                            String stockDes = Utils.parseQuantityWithUnit(stockNeedSkipLocal, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                    goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                            mLeftStockInfo.put(Long.valueOf(goodsId), new StockInfoDes(stockDes, stockNeedSkipLocal));
                            List<com.calnoren.saas.pojo.StockInfo> stockInfoList = (List<com.calnoren.saas.pojo.StockInfo>) resMap.get("stockList");
                            StockInfo stockInfo = (com.calnoren.saas.pojo.StockInfo) resMap.get("stockTotal");

                            if (stockInfoList != null) {
                                // Only non-null lists are stored, so checkInputDate returns early
                                // for goods without date stock.
                                productDateStockNumMap.put(goodsId, stockInfoList);
                            }

                            // Negative real stock after local take-up marks the row over stock
                            // right away.
                            if (stockNeedSkipLocal < 0) {
                                showStockTip(viewHolder);
                            } else {
                                hideStockTip(viewHolder);
                            }

                            // The available line shows the online available quantity minus the
                            // same local take-up.
                            double availableStockNeedSkipLocal = Utils.subtract(availableQuantity, localTakeupStock);
                            String natuStockDes = Utils.parseQuantityWithUnit(availableStockNeedSkipLocal, goods.getUnitFactor(), goods.getMidUnitFactor(),
                                    goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                            viewHolder.tvAvailableStockNum.setText(natuStockDes);

                            if (stockInfo != null) {
                                updateStockInfoToUi(stockInfo, viewHolder);
                            }

                            // Picking a date in the bar shows that date's stock and recomputes the
                            // per-date totals and flags.
                            viewHolder.bar_choose_good_date.bindStockInfoWithOperator(stockInfoList, stockInfo, (changedStockInfo, position) -> {
                                updateStockInfoToUi(changedStockInfo, viewHolder);
                                calculateInputPDStockNum();
                            });
                        }
                    }
                });
    }

    // Shows the stock of the chosen production date (or the warehouse total) in the row
    private void updateStockInfoToUi(StockInfo stockInfo, ViewHolder viewHolder) {
        // Labels the stock line with one fixed literal when there is no date and another for
        // either epoch date form. The numeric quantity goes into SELECTED_PD_STOCK for
        // calculateInputPDStockNum.
        String productionDate = stockInfo.getDisplayProductionDate();
        if (TextUtils.isEmpty(productionDate)) {
            productionDate = "\u4ed3\u5e93\u5b9e\u9645\u5e93\u5b58";
        } else if ("1970-01-01".equals(productionDate) || "19700101".equals(productionDate)) {
            productionDate = "\u65e0\u751f\u4ea7\u65e5\u671f";
        }
        String realStockName = productionDate + "\uff1a";
        viewHolder.tvRealStockName.setText(realStockName);

        // Empty display text means zero stock in both the text and the comparison tag.
        if (TextUtils.isEmpty(stockInfo.getDisplayQuantity())) {
            viewHolder.tvRealStockNum.setText("0");
            viewHolder.tvRealStockNum.setTag(R.id.SELECTED_PD_STOCK, Double.parseDouble("0"));
        } else {
            viewHolder.tvRealStockNum.setText(stockInfo.getDisplayQuantity());
            viewHolder.tvRealStockNum.setTag(R.id.SELECTED_PD_STOCK, stockInfo.getQuantity());
        }

    }

    /**
     * Reacts to date edits of one row. Each branch decides whether the row's stock line shows
     * warehouse stock or stock for a date.
     */
    private class ProductDatewWatcher extends OnIBaseTextWatcher {
        private ViewHolder vHolder;

        public ProductDatewWatcher(ViewHolder viewHolder) {
            vHolder = viewHolder;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pd = s.toString();
            String nothing = MainApplication.getContext().getString(R.string.lable_productdate_item);
            // Text equal to the lable_productdate_item string looks up the epoch-date stock, but
            // only under all-bill strict date mode.
            if (nothing.equals(pd)) {
                if (SaleBillService.isOpenAllBillStrictDate()) {
                    checkInputDate("19700101");
                }
            } else if (pd.length() == 0 && vHolder.goodId != null) {
                StockInfoDes sid = mLeftStockInfo.get(vHolder.goodId);
                if (sid != null) {
                    vHolder.tvRealStockName.setText("\u4ed3\u5e93\u5b9e\u9645\u5e93\u5b58\uff1a");
                    vHolder.tvRealStockNum.setText(sid.getStockDes());
                    vHolder.tvRealStockNum.setTag(R.id.SELECTED_PD_STOCK, sid.getStockQuantity());
                }
                calculateInputPDStockNum();
            } else {
                // Shorter input returns silently while the user is typing, without a toast or
                // recomputation.
                if (pd.length() < 8) {
                    return;
                }
                // The date must pass the format check and must not be after today. On failure the
                // bar's input gets focus.
                if (!SaleBillService.getInstance().validateInputProductDate(pd)) {
                    ToastUtils.showLong(R.string.msg_inputproductdate_error);
                    vHolder.focuseInput();
                    return;
                }
                if (SaleBillService.getInstance().validateInputProductIsAfterToday(pd)) {
                    ToastUtils.showLong(R.string.msg_inputproductdate_error2);
                    vHolder.focuseInput();
                    return;
                }

                if (SaleBillService.isOpenAllBillStrictDate()) {
                    checkInputDate(pd);
                }
                calculateInputPDStockNum();
            }
        }

        /**
         * Looks up the stock entry whose display date matches the date in yyyy-MM-dd form. If none
         * matches, StockInfo.buildEmptyStock supplies an entry, so the row then compares against
         * that entry's quantity.
         */
        private void checkInputDate(String pd) {
            if (productDateStockNumMap == null || productDateStockNumMap.isEmpty()) {
                return;
            }
            Long goodId = vHolder.goodId;
            List<com.calnoren.saas.pojo.StockInfo> stockList =
                    productDateStockNumMap.get(goodId.toString());
            if (stockList == null || stockList.isEmpty()) {
                return;
            }
            pd = Utils.parseDate(Utils.parseDateFormat(pd, "yyyyMMdd"),
                    "yyyy-MM-dd");
            StockInfo _stockInfo = null;
            for (StockInfo info : stockList) {
                if (pd.equals(info.getDisplayProductionDate())) {
                    _stockInfo = info;
                    break;
                }
            }
            if (_stockInfo == null) {
                _stockInfo = StockInfo.buildEmptyStock(pd);
            }
            updateStockInfoToUi(_stockInfo, vHolder);
        }
    }

    // Without open promotion config, price * quantity must reach 0.01
    private boolean validateExGivedOnAdd(TextView tvPrice, EditText tvQuantity) {
        // Returns true when either view is null. Empty price or quantity text leaves the amount at
        // -1, which fails unless the promotion config is open. For example, a price of 0.001 times
        // 5 gives 0.005 and fails.
        boolean isOk = true;

        if (tvPrice != null && tvQuantity != null) {
            AppCache mAppCache = AppCache.getInstance();

            double giveAmout = -1.0;
            if (StringUtils.isNotEmpty(tvPrice.getText().toString()) && StringUtils.isNotEmpty(tvQuantity.getText().toString())) {
                double price = Utils.parseDouble(tvPrice.getText().toString());
                double quantity = Utils.parseDouble(tvQuantity.getText().toString());
                giveAmout = Utils.multiply(price, quantity);
            }
            if (!mAppCache.getCompanyConfig().isOpenPromotion() && giveAmout < 0.01) {
                isOk = false;
            }
        }

        return isOk;
    }

    /**
     * One listener per row. Add inserts a new row after the last row of the same goods, with
     * quantity 0 and a remove button; remove deletes this listener's own row.
     */
    private class GoodsItemClickListener implements View.OnClickListener {
        private int type;

        private View goodsItem;

        private int postion;

        private Object goodsItemValue;

        private Long goodsId;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.add_goodsitem) {
                // insert an extra row right after the last row of this goods
                int index = getLastIndexOfGoodsItem(type, postion);
                // -1 means no row of this goods is in the container, so nothing is inserted.
                if (index >= 0) {
                    View childGoodsItemView = initGoodsItemViews(goodsItemValue, type, postion,
                            false);
                    if (childGoodsItemView == null) {
                        return;
                    }
                    // Inserting right after the last row keeps each goods' rows together, with the
                    // original row first, which getGoodItemViewHolder relies on.
                    mLayoutContainer.addView(childGoodsItemView, index + 1);
                }
            } else if (id == R.id.remove_goodsitem) {
                removeGoodsItem(goodsItem);
            }
        }

        public void setGoodsItem(View goodsItem) {
            this.goodsItem = goodsItem;
        }

        public void setPostion(int postion) {
            this.postion = postion;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setGoodsItemValue(Object goodsItemValue) {
            this.goodsItemValue = goodsItemValue;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }
    }

    /**
     * Fires on every change, including setText from group redistribution. Any quantity change
     * invalidates the taste split and recomputes stock flags.
     */
    private class GoodsItemQuantityTextWatcher extends OnIBaseTextWatcher {
        private ViewHolder vh;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearSpecif(vh);
            calculateInputPDStockNum();
        }

        public void setViewHolder(ViewHolder vh) {
            this.vh = vh;
        }


    }


}
