/*
 * Binds each Goods row of a bill-entry list to its item layout and writes the user's edits back
 * into those same Goods objects. onBindViewHolder runs a fixed series of init steps. They set
 * text, visibility, colour and editability for three unit tiers (package, middle, base), each with
 * quantity, gift quantity, price, amount and remark fields. Touch, focus and click listeners
 * record the active row in selectedEditTextPosition and the focused field in mFocusEditText. One
 * of four shared TextWatchers is attached only while a field has focus; it parses the input into
 * the Goods at that row and reports follow-up work through OnDataDisposeListerner codes, while
 * clicks go to OnIViewClickListener.
 */
package com.calnoren.saas.mvp.addgoods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * The adapter keeps cross-row state in its fields (focused field, selected row, last date error),
 * and the shared watchers read that state rather than their arguments. ClickableViewAccessibility
 * is suppressed because addEditTextWatcher installs touch listeners on EditTexts that return false
 * without calling performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class AddGoodsAdapter extends IBaseRecylerViewAdapter<Goods> {
    
    /**
     * The EditText that has focus, or null. It is set when a field gains focus and during bind for
     * the selected row, and cleared only when the field losing focus is this one. Every
     * TextWatcher takes the edited field's id from this reference rather than from the Editable,
     * so it must point at the field being typed in.
     */
    private EditText              mFocusEditText;
    /**
     * Receives the TYPE_* codes declared at the bottom. Every call is null-checked, so without a
     * listener edits still reach the Goods but no stock, price or amount recalculation is
     * requested.
     */
    private OnDataDisposeListerner onDataDisposeListerner;
    /**
     * When true, the stock label shows the stored stock name followed by "***" instead of the full
     * stock string.
     */
    private boolean isHideStockNum;
    /**
     * String resource id of the last date error found by isCorrectForInputProductDate, sent with
     * TYPE_AUTO_UPDATE_PRODUCTDATE. It is -1 until the first rejection and is never reset on
     * success, so it keeps the last failure reason.
     */
    private int                   productShowTips  = -1;
    /**
     * Adapter position of the row last touched, focused or clicked; all four watchers write into
     * mDatas.get of this value. The watchers do nothing when it is -1 or not below mDatas.size(),
     * and initBaseViewDatas treats -1 as row 0. Starting at 0 makes the first row take focus on
     * its first bind.
     */
    private int                   selectedEditTextPosition   = 0;
    /**
     * When false, initSpecif keeps both taste selectors invisible and locks every quantity field,
     * even for goods that carry spec goods.
     */
    private boolean               isNeedShowTasteInput = true;
    /**
     * Passed to SaleBillService.isNewGoodsDateUi and to the date bar; it is only stored here and
     * may be null.
     */
    private Long                  warehouseId;
    /**
     * Shows the specify-production-date row in initBaseViewDatas; initSpecif hides it again for
     * rows whose taste selector is shown.
     */
    private boolean               isShowSecifyDateConfig;
    /**
     * Target for clicks from OnBaseClickListener and for remark-field touches; both paths check it
     * for null, so unset means those taps do nothing beyond updating selectedEditTextPosition.
     */
    private OnIViewClickListener onIViewClickListener;

    /**
     * Compared against Constants.BillType values to choose reject handling, special-price
     * handling, history-record visibility and stock-label visibility.
     */
    private int billType;


    /**
     * The bill type is fixed for the life of the adapter; there is no setter for it. Note that the
     * parent constructor takes the layout id before the data list.
     */
    public AddGoodsAdapter(Context context, List<Goods> data, int layoutResId, int _billType) {
        super(context, layoutResId, data);
        billType = _billType;
    }

    public void setHideStockNum(boolean data) {
        isHideStockNum = data;
    }
    
    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }
    
    public void setShowSecifyDateConfig(boolean data) {
        isShowSecifyDateConfig = data;
    }

    public void setOnDataDisposeListerner(OnDataDisposeListerner onDataDisposeListerner) {
        this.onDataDisposeListerner = onDataDisposeListerner;
    }
    
    public void setNeedShowTasteInput(boolean data) {
        isNeedShowTasteInput = data;
    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }
         
    /**
     * The init order matters. initListener tags every field with the position before any focus
     * handling reads the tag. initChangeOrderType sets the stock layout's visibility, which
     * updateStock inside initProductDateAndStock then overrides. initSpecif runs after
     * initBaseViewDatas, so it can hide the specify-date row shown there and clear the focus
     * chosen there.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {
        Goods goods = mDatas.get(position);
        // A null entry is skipped entirely, so none of the steps below touch the holder for that
        // position.
        if (goods == null) return;
        
        View itemLayout = holder.itemView;

        //init step
        initListener(holder,itemLayout, goods, position);

        // Touches the mark only for ORDER and NORMAL bills; for other bill types its visibility
        // stays whatever the layout or a previous bind left.
        initSpecialPriceMark(holder, goods, position);

        initBaseViewDatas(holder, goods, position);

        initGuidePrice(holder, goods, position);

        // Runs before initProductDateAndStock, whose updateStock call has the final say on
        // layout_productdate_stock visibility.
        initChangeOrderType(holder, goods);

        initProductDateAndStock(holder, goods, position);

        // Must follow initBaseViewDatas: it may hide the specify-date row that step showed and may
        // clear focus from the field that step focused.
        initSpecif(holder, goods);

        initPriceViewDatas(holder, goods);

        initEditTextSelection(holder);

        initSelectFocus(holder);
        
        
    }
    
    
    /**
     * The mark follows isSpecialPriceDoing, which also requires the row not to be a return and to
     * have a special price bean.
     */
    private void initSpecialPriceMark(IBaseRecylerViewHolder holder, Goods goods, int position) {
        if(isSpecialPriceBillType()){
            holder.getView(R.id.special_price_txt).setVisibility(
                    isSpecialPriceDoing(goods)?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * Builds the guide-price line: the fixed label, then one "price/unit" entry per tier that has
     * a guide price, in package, middle, base order, each followed by two spaces except the base
     * entry. For example, guide prices on only the package and base tiers give label, package
     * price "/" package unit, two spaces, base price "/" base unit. The line is hidden unless the
     * company config enables goods discount and the goods reports a guide price.
     */
    private void initGuidePrice(IBaseRecylerViewHolder holder, Goods goods, int position) {
        if(AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()){
            if(goods.hasGuidePrice()){
                holder.getView(R.id.top_guide_price_txt).setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder();
                sb.append("指导价: ");

                if(goods.hasPkgGuidePrice()){
                    sb.append(NumberUtils.formatMax4Min2(goods.getPkgGuidePrice()));
                    sb.append("/");
                    sb.append(goods.getPkgUnitName());
                    sb.append("  ");
                }
                if(goods.hasMidGuidePrice()){
                    sb.append(NumberUtils.formatMax4Min2(goods.getMidGuidePrice()));
                    sb.append("/");
                    sb.append(goods.getMidUnitName());
                    sb.append("  ");
                }
                // The base entry is the last one, so it gets no trailing spaces; a missing middle
                // tier just leaves no entry between the other two.
                if(goods.hasBaseGuidePrice()){
                    sb.append(NumberUtils.formatMax4Min2(goods.getBaseGuidePrice()));
                    sb.append("/");
                    sb.append(goods.getBaseUnitName());
                }

                holder.setText(R.id.top_guide_price_txt, sb.toString());
            }else{
                holder.getView(R.id.top_guide_price_txt).setVisibility(View.GONE);
            }
        }else{
            holder.getView(R.id.top_guide_price_txt).setVisibility(View.GONE);
        }
    }

    private void initEditTextSelection(IBaseRecylerViewHolder holder) {
        holder.setSelection(R.id.et_productdate);
        holder.setSelection(R.id.et_max_num);
        holder.setSelection(R.id.et_mid_num);
        holder.setSelection(R.id.et_min_num);
        holder.setSelection(R.id.et_max_price);
        holder.setSelection(R.id.et_mid_price);
        holder.setSelection(R.id.et_min_price);
        holder.setSelection(R.id.et_max_amount);
        holder.setSelection(R.id.et_mid_amount);
        holder.setSelection(R.id.et_min_amount);

        holder.setSelection(R.id.et_max_num_zeng);
        holder.setSelection(R.id.et_mid_num_zeng);
        holder.setSelection(R.id.et_min_num_zeng);

        holder.setSelection(R.id.et_max_remark);
        holder.setSelection(R.id.et_mid_remark);
        holder.setSelection(R.id.et_min_remark);
        holder.setSelection(R.id.et_zeng_remark);
    }

    /**
     * Price, amount and sale-quantity fields get select-all-on-focus turned on, while the three
     * gift-quantity fields have it explicitly turned off. Both states are set on every bind
     * because holders are reused across goods.
     */
    private void initSelectFocus(IBaseRecylerViewHolder holder) {
        holder.setSelectAllOnFocus(R.id.et_max_price, true);
        holder.setSelectAllOnFocus(R.id.et_mid_price, true);
        holder.setSelectAllOnFocus(R.id.et_min_price, true);
        holder.setSelectAllOnFocus(R.id.et_max_amount, true);
        holder.setSelectAllOnFocus(R.id.et_mid_amount, true);
        holder.setSelectAllOnFocus(R.id.et_min_amount, true);

        holder.setSelectAllOnFocus(R.id.et_max_num, true);
        holder.setSelectAllOnFocus(R.id.et_mid_num, true);
        holder.setSelectAllOnFocus(R.id.et_min_num, true);

        holder.setSelectAllOnFocus(R.id.et_max_num_zeng, false);
        holder.setSelectAllOnFocus(R.id.et_mid_num_zeng, false);
        holder.setSelectAllOnFocus(R.id.et_min_num_zeng, false);
    }

    /**
     * Fills the row's static texts: 1-based row number, name, duplicate marker, unit-factor label
     * and per-tier units. It then picks the focus target for the selected row and writes
     * quantities, gift quantities, remarks and the specify-date text from the Goods.
     */
    private void initBaseViewDatas(IBaseRecylerViewHolder holder, Goods goods, int position ) {
        // The row number is position + 1, so the first row shows 1.
        holder.setText(R.id.tv_num, String.valueOf(position + 1));
        holder.setText(R.id.tv_goods_name, goods.getName());
        // isExitBill drives the duplicate marker; it is set to VISIBLE or GONE explicitly because
        // the holder may have shown it for another goods.
        if(goods.isExitBill){
            holder.getView(R.id.tv_goods_repeat).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.tv_goods_repeat).setVisibility(View.GONE);
        }

        // An empty label hides the view and clears its text so a recycled holder does not keep
        // another goods' label.
        String unifactorLable  = SaleBillService.getInstance().getUnifactorLable(goods);
        if(StringUtils.isEmpty(unifactorLable)){
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.GONE);
            holder.setText(R.id.tv_unifactorLable, "");
        }else{
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_unifactorLable, unifactorLable);
        }
        
        String pkgUnitName = goods.getPkgUnitName();
        String midUnitName = goods.getMidUnitName();
        String baseUnitName = goods.getBaseUnitName();

        // A tier without a unit name hides its sale row and its gift field and unit, and clears
        // both unit texts; the same pattern repeats for the middle and base tiers.
        if (StringUtils.isEmpty(pkgUnitName)) {
            holder.getView(R.id.layout_max_item).setVisibility(View.GONE);
            holder.getView(R.id.et_max_num_zeng).setVisibility(View.GONE);
            holder.getView(R.id.tv_max_unit_zeng).setVisibility(View.GONE);
            holder.setText(R.id.tv_max_unit, "");
            holder.setText(R.id.tv_max_unit_zeng, "");
        } else {
            holder.getView(R.id.layout_max_item).setVisibility(View.VISIBLE);
            holder.getView(R.id.et_max_num_zeng).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_max_unit_zeng).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_max_unit, pkgUnitName);
            holder.setText(R.id.tv_max_unit_zeng, pkgUnitName);
        }

        if (StringUtils.isEmpty(midUnitName)) {
            holder.getView(R.id.layout_mid_item).setVisibility(View.GONE);
            holder.getView(R.id.et_mid_num_zeng).setVisibility(View.GONE);
            holder.getView(R.id.tv_mid_unit_zeng).setVisibility(View.GONE);
            holder.setText(R.id.tv_mid_unit, "");
            holder.setText(R.id.tv_mid_unit_zeng, "");
        } else {
            holder.getView(R.id.layout_mid_item).setVisibility(View.VISIBLE);
            holder.getView(R.id.et_mid_num_zeng).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_mid_unit_zeng).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_mid_unit, midUnitName);
            holder.setText(R.id.tv_mid_unit_zeng, midUnitName);
        }

        if (StringUtils.isEmpty(baseUnitName)) {
            holder.getView(R.id.layout_min_item).setVisibility(View.GONE);
            holder.getView(R.id.et_min_num_zeng).setVisibility(View.GONE);
            holder.getView(R.id.tv_min_unit_zeng).setVisibility(View.GONE);
            holder.setText(R.id.tv_min_unit, "");
            holder.setText(R.id.tv_min_unit_zeng, "");
        } else {
            holder.getView(R.id.layout_min_item).setVisibility(View.VISIBLE);
            holder.getView(R.id.et_min_num_zeng).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_min_unit_zeng).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_min_unit, baseUnitName);
            holder.setText(R.id.tv_min_unit_zeng, baseUnitName);
        }
        
        // Focus target for the selected row: the first tier with a unit name (package, then
        // middle, then base) gets its quantity field. When the goods shows a production date, the
        // date field replaces it. For example, with selectedEditTextPosition 3, binding row 3 of a
        // goods with no package unit but a middle unit picks et_mid_num, unless
        // isShowProductDate() is true, in which case it picks et_productdate.
        int tmpPosition = (selectedEditTextPosition == -1 ? 0 : selectedEditTextPosition);
        if (position == tmpPosition) {
            if (StringUtils.isNotEmpty(pkgUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_max_num);
            } else if (StringUtils.isNotEmpty(midUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_mid_num);   
            } else if (StringUtils.isNotEmpty(baseUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_min_num);
            }
            
            if (goods.isShowProductDate()) {
                mFocusEditText = (EditText) holder.getView(R.id.et_productdate);
            }

            mFocusEditText.requestFocus();
                       
        }
        
        //设置销售数量
        if (goods.getPkgQuantity() == null || goods.getPkgQuantity() == 0) {
            // Null and zero both display as an empty field, so a zero quantity and an unset one
            // look the same; the same holds for the middle and base tiers below.
            holder.setText(R.id.et_max_num, "");
            
        } else {
            holder.setText(R.id.et_max_num, Utils.formatQuantity(goods.getPkgQuantity()));
        }
        
        if (goods.getMidQuantity() == null || goods.getMidQuantity() == 0) {
            holder.setText(R.id.et_mid_num, "");
        } else {
            holder.setText(R.id.et_mid_num, Utils.formatQuantity(goods.getMidQuantity()));
        }
        
        if (goods.getBaseQuantity() == null || goods.getBaseQuantity() == 0) {
            holder.setText(R.id.et_min_num, "");
        } else {
            holder.setText(R.id.et_min_num, Utils.formatQuantity(goods.getBaseQuantity()));
        }

        //设置赠送数量
        if (goods.getPkgGiveQuantity() == null || goods.getPkgGiveQuantity() == 0) {
            // Gift quantities follow the same rule as sale quantities: null or zero shows as
            // empty, otherwise Utils.formatQuantity is applied.
            holder.setText(R.id.et_max_num_zeng, "");

        } else {
            holder.setText(R.id.et_max_num_zeng, Utils.formatQuantity(goods.getPkgGiveQuantity()));
        }

        if (goods.getMidGiveQuantity() == null || goods.getMidGiveQuantity() == 0) {
            holder.setText(R.id.et_mid_num_zeng, "");
        } else {
            holder.setText(R.id.et_mid_num_zeng, Utils.formatQuantity(goods.getMidGiveQuantity()));
        }

        if (goods.getBaseGiveQuantity() == null || goods.getBaseGiveQuantity() == 0) {
            holder.setText(R.id.et_min_num_zeng, "");
        } else {
            holder.setText(R.id.et_min_num_zeng, Utils.formatQuantity(goods.getBaseGiveQuantity()));
        }

        //设置备注
        if (StringUtils.isNotEmpty(goods.getPkgRemark())){
            // Each remark field is set or cleared explicitly on every bind so a reused holder
            // never keeps another goods' remark.
            holder.setText(R.id.et_max_remark, String.valueOf(goods.getPkgRemark()));
        }else {
            holder.setText(R.id.et_max_remark, "");
        }
        if (StringUtils.isNotEmpty(goods.getMidRemark())){
            holder.setText(R.id.et_mid_remark, String.valueOf(goods.getMidRemark()));
        }else {
            holder.setText(R.id.et_mid_remark, "");
        }
        if (StringUtils.isNotEmpty(goods.getBaseRemark())){
            holder.setText(R.id.et_min_remark, String.valueOf(goods.getBaseRemark()));
        }else {
            holder.setText(R.id.et_min_remark, "");
        }
        if (StringUtils.isNotEmpty(goods.getGiveRemark())){
            holder.setText(R.id.et_zeng_remark, String.valueOf(goods.getGiveRemark()));
        }else {
            holder.setText(R.id.et_zeng_remark, "");
        }
        //指定生产日期
        View layout_specify_productdate = holder.getView(R.id.layout_specify_productdate);
        // This visibility can be overridden later in initSpecif, which hides the row for goods
        // whose taste selector is shown.
        if (isShowSecifyDateConfig) {
            layout_specify_productdate.setVisibility(View.VISIBLE);
        }else{
            layout_specify_productdate.setVisibility(View.GONE);
        }
        // When the option equals the msg_specify_productdate_3 string, the option text alone is
        // shown. Otherwise an 8-character value is split as 4, 2 and 2 characters and appended
        // with slashes; for example, option text followed by value "12345678" shows the option
        // text then "1234/56/78". A value of any other length leaves tv_specify_date unchanged.
        if (StringUtils.isNotEmpty(goods.getSpecifyDateOpt())) {
            if(goods.getSpecifyDateOpt().equals(mContext.getString(R.string.msg_specify_productdate_3))){
                holder.setText(R.id.tv_specify_date, goods.getSpecifyDateOpt());
            } else {
                String specifyDate = goods.getSpecifyDateValue();
                if (StringUtils.isNotEmpty(specifyDate) && specifyDate.length() == 8) {
                    String specifyDate2 = specifyDate.substring(0,4);
                    String specifyDate4 = specifyDate.substring(4,6);
                    String specifyDate6 = specifyDate.substring(6);

                    holder.setText(R.id.tv_specify_date,
                            goods.getSpecifyDateOpt() + specifyDate2 + "/" + specifyDate4 + "/" + specifyDate6);  
                }
            }
            // The clear icon and its touch area appear whenever an option is set, including the
            // msg_specify_productdate_3 case.
            holder.getView(R.id.iv_clear).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.VISIBLE);
        } else {
            // With no option the default prompt is shown and both clear views are hidden.
            holder.setText(R.id.tv_specify_date, R.string.msg_specify_productdate_0);
            holder.getView(R.id.iv_clear).setVisibility(View.GONE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.GONE);
        }       
    }
    

    /**
     * Chooses between the date-bar UI and the classic date layout, fills the production-date field
     * and stock label, then colours the quantity fields. Return rows are always black. Other rows
     * turn light red when over available stock and not flagged by isCal, with the tip shown only
     * once some quantity has been entered.
     */
    private void initProductDateAndStock(IBaseRecylerViewHolder holder, Goods goods, int position) {
        View layout_product_date = holder.getView(R.id.layout_product_date);
        View tv_productdate_tip = holder.getView(R.id.tv_productdate_tip);

        ChooseGoodsDateBar bar_choose_good_date = (ChooseGoodsDateBar) holder.getView(R.id.bar_choose_good_date);
        if (goods.isShowProductDate()) {
            layout_product_date.setVisibility(View.VISIBLE);
            // In the date-bar UI the classic layout is hidden and the bar gets the warehouse and
            // bill type before bindGoodsData. The callbacks capture this holder, goods and
            // position, so they act on the row as it was bound.
            if(SaleBillService.isNewGoodsDateUi(billType, warehouseId)) {
                layout_product_date.setVisibility(View.GONE);

                bar_choose_good_date.setVisibility(View.VISIBLE);
                bar_choose_good_date.setWarehouseId(warehouseId);
                bar_choose_good_date.setBillType(billType);
                bar_choose_good_date.bindGoodsData(goods, new ChooseGoodsDateBar.UiOperatorListener() {
                    @Override
                    public void onChooseDateClick() {
                        // Routes the bar's date-pick action to the classic layout_select_date
                        // click, so OnBaseClickListener handles both UIs through the same case,
                        // even though that layout may be hidden.
                        holder.getView(R.id.layout_select_date).performClick();
                    }

                    @Override
                    public void onChangeDateTypeClick(int dateOptType) {
                        // Any non-zero date option clears the chosen date. If the goods has a
                        // Stock with an available quantity, the label is rebuilt as warehouse name
                        // plus that quantity, redrawn and a stock recalculation is requested;
                        // without such a Stock only the date is cleared.
                        if (dateOptType != 0) {

                            goods.setDisPlayProductDate(null);
                            Stock stock = goods.getStock();
                            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                goods.setDisPlayRealStockStr(
                                        stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");

                                updateStock(holder, goods);

                                if (onDataDisposeListerner != null) {
                                    onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onEditTimeTextChange(Editable item, int position) {
                        // The bar supplies its own position. This sets selectedEditTextPosition
                        // from it, then calls the shared product-date watcher directly with the
                        // bar's text, because that text does not come from a focused
                        // et_productdate.
                        selectedEditTextPosition = position;
                        mTextWatcherProductDateStock.afterTextChanged(item);

                        // When strict dates are on and the text is the no-date literal, "19700101"
                        // is stored as the display date. The quantity comes from the stock entry
                        // whose display date is that same literal; the last match wins and "0" is
                        // used when none matches. Then the stock label is rebuilt and the listener
                        // is told to refresh date stock (false) and recalculate stock.
                        if("无生产日期".equals(item.toString().trim()) && SaleBillService.isOpenAllBillStrictDate()) {
                            goods.setDisPlayProductDate("19700101");
                            String quantity = "0";
                            List<StockInfo> list = goods.getStockInfos();
                            if (list != null && !list.isEmpty()) {
                                for (StockInfo info : list) {
                                    if (info.getDisplayProductionDate().equals("无生产日期")) {
                                        quantity = info.getDisplayQuantity();
                                    }
                                }
                            }
                            goods.setDisPlayRealStockStr("无生产日期"
                                    + ": " + quantity);
                            goods.setDisPlayRealStockName("无生产日期" + ": ");

                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, false);
                            }

                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), selectedEditTextPosition);
                            }
                        }
                    }
                }, position, 0);
            } else {
                bar_choose_good_date.setVisibility(View.GONE);
            }
        } else {
            bar_choose_good_date.setVisibility(View.GONE);
            layout_product_date.setVisibility(View.GONE);
        }

        // The classic date picker follows the goods flag first; virtual-date mode then hides it
        // regardless.
        View layout_select_date = holder.getView(R.id.layout_select_date);
        if (goods.isShowProductDateSelect()) {
            layout_select_date.setVisibility(View.VISIBLE);
        } else {
            layout_select_date.setVisibility(View.GONE);
        }

        // Virtual-date mode only adds hiding the picker; the date field text is filled the same
        // way in both modes, through transfStr, or cleared when no date is stored.
        if(SaleBillService.isOpenBillVirtualDate()){
            layout_select_date.setVisibility(View.GONE);
            if(StringUtils.isNotEmpty(goods.getDisPlayProductDate())){
                holder.setText(R.id.et_productdate,
                        transfStr(goods.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        }else{

            if (StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate,
                        transfStr(goods.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        }


        // Runs after the date field is filled, because updateStock may rewrite both the date field
        // and the stock label for typeInput 1 goods.
        updateStock(holder, goods);

        // Return rows never show the over-stock tip and always use black quantity text.
        if (goods.isBack()) {
            tv_productdate_tip.setVisibility(View.GONE);
            holder.setETTextColor(R.id.et_max_num, R.color.black);
            holder.setETTextColor(R.id.et_mid_num, R.color.black);
            holder.setETTextColor(R.id.et_min_num, R.color.black);

            holder.setETTextColor(R.id.et_max_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_mid_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_min_num_zeng, R.color.black);

        } else {
            // Red text marks any over-stock row not flagged by isCal, but the tip appears only if
            // at least one of the six sale or gift quantities is non-zero.
            if (goods.isOverAvalibleStock() && (goods.isCal() == false)) {
                if(!isAlreadyInputSpecifTasteQuanity(goods)){
                    tv_productdate_tip.setVisibility(View.GONE);
                }else{
                    tv_productdate_tip.setVisibility(View.VISIBLE);
                }
                holder.setETTextColor(R.id.et_max_num, R.color.light_red);
                holder.setETTextColor(R.id.et_mid_num, R.color.light_red);
                holder.setETTextColor(R.id.et_min_num, R.color.light_red);

                holder.setETTextColor(R.id.et_max_num_zeng, R.color.light_red);
                holder.setETTextColor(R.id.et_mid_num_zeng, R.color.light_red);
                holder.setETTextColor(R.id.et_min_num_zeng, R.color.light_red);
            } else {
                tv_productdate_tip.setVisibility(View.GONE);
                holder.setETTextColor(R.id.et_max_num, R.color.black);
                holder.setETTextColor(R.id.et_mid_num, R.color.black);
                holder.setETTextColor(R.id.et_min_num, R.color.black);

                holder.setETTextColor(R.id.et_max_num_zeng, R.color.black);
                holder.setETTextColor(R.id.et_mid_num_zeng, R.color.black);
                holder.setETTextColor(R.id.et_min_num_zeng, R.color.black);
            }
        }
    }

    /**
     * Shows the stock label when the goods has a stock string, masked as stock name plus "***"
     * when isHideStockNum is set. The label layout stays hidden for REJECTED_ORDER, REJECTED and
     * PUSH bills even when there is text. For example, with hiding on and a stored name of
     * warehouse plus ": ", the label reads that name followed by "***".
     */
    private void updateStock(IBaseRecylerViewHolder holder, Goods goods) {
        if (StringUtils.isNotEmpty(goods.getDisPlayRealStockStr())) {
            
            if (isHideStockNum) {
				holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockName()+"***"));  
            } else {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockStr()));
            }        
            if (billType != Constants.BillType.REJECTED_ORDER.getValue()
                    && billType != Constants.BillType.REJECTED.getValue()
                    && billType != Constants.BillType.PUSH.getValue())
                holder.getView(R.id.layout_productdate_stock).setVisibility(View.VISIBLE);
            else
                holder.getView(R.id.layout_productdate_stock).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.tv_productdate_stock, "");
            holder.getView(R.id.layout_productdate_stock).setVisibility(View.GONE);
        }
        
        // Goods with typeInput 1 and a stored date get the date field and stock label rewritten
        // here; the label text matches what the first block wrote, but the label layout's
        // visibility is not changed again.
        if (goods.getTypeInput() != null && goods.getTypeInput() == 1
                && StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
            holder.setText(R.id.et_productdate, transfStr(goods.getDisPlayProductDate()));
            
            if (isHideStockNum) {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockName()+"***"));  
            } else {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockStr()));
            }
        }
    }

    /**
     * Shows the sale/return toggle and a badge for goods that allow switching. Return rows put the
     * badge text at the parent's right with the ic_return icon and an oragneStatus name colour;
     * other rows put it at the left with ic_sale_blue and a black name. The badge is 30 by 25 dp,
     * converted with Utils.dip2px, and aligned to the top of the icon.
     */
    private void initChangeOrderType(IBaseRecylerViewHolder holder, Goods goods) {
        View layout_change_billtype = holder.getView(R.id.layout_change_billtype);
        View layout_productdate_stock = holder.getView(R.id.layout_productdate_stock);
        if (goods.isShowSaleReject()) {
            layout_change_billtype.setVisibility(View.VISIBLE);
            layout_productdate_stock.setVisibility(View.VISIBLE);
            // New LayoutParams are built on every bind, so the badge position never carries over
            // from the previous goods in a reused holder.
            RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                    Utils.dip2px(mContext, 30),
                    Utils.dip2px(mContext, 25));
            TextView tv_billtype_state = (TextView) holder.getView(R.id.tv_billtype_state);
            if (goods.isBack()) {
                tv_billtype_state.setText("退");
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                holder.setImageBitmap(R.id.ic_billtype_state, R.drawable.ic_return);
                holder.setTVTextColor(R.id.tv_goods_name, R.color.oragneStatus);
            } else {
                tv_billtype_state.setText("销");
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                holder.setImageBitmap(R.id.ic_billtype_state, R.drawable.ic_sale_blue);
                holder.setTVTextColor(R.id.tv_goods_name, R.color.black);
            }
            rlParam.addRule(RelativeLayout.ALIGN_TOP, R.id.ic_billtype_state);
            tv_billtype_state.setLayoutParams(rlParam);

            // The toggle is hidden when the service disallows rejects in sale bills, while the
            // stock layout set visible above keeps its state until updateStock decides it.
            if (!SaleBillService.getInstance().isAllowRejectInSale()) {
                layout_change_billtype.setVisibility(View.GONE);
            } else {
                layout_change_billtype.setVisibility(View.VISIBLE);
            }
        } else {
            layout_change_billtype.setVisibility(View.GONE);
            layout_productdate_stock.setVisibility(View.GONE);
        }
    }

    /**
     * Shows prices and sub-amounts per tier and decides which can be edited. Special-price values
     * replace the displayed unit prices only; the Goods' own real prices are not changed here. A
     * null price or amount shows as empty.
     */
    private void initPriceViewDatas(IBaseRecylerViewHolder holder, Goods goods) {
        //设置单价
        Double realPriceMax = goods.getPkgRealPrice();
        Double realPriceMid = goods.getMidRealPrice();
        Double realPriceMin = goods.getBaseRealPrice();

        if(isSpecialPriceDoing(goods)){
            realPriceMax = goods.getSpecialPriceBean().pkgPrice;
            realPriceMid = goods.getSpecialPriceBean().midPrice;
            realPriceMin = goods.getSpecialPriceBean().basePrice;
        }
        if (realPriceMax != null) {
            // Prices go through the 4-decimal money formatter and then Utils.cutDecimalTailZero;
            // amounts below use formatMoneyByCutZero before the same tail-zero cut, so prices can
            // show more decimals than amounts.
            holder.setText(R.id.et_max_price,Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero_4Decimal(realPriceMax)));
        } else {
            holder.setText(R.id.et_max_price, "");
        }

        if (realPriceMid != null) {
            holder.setText(R.id.et_mid_price,Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero_4Decimal(realPriceMid)));
        } else {
            holder.setText(R.id.et_mid_price, "");
        }

        if (realPriceMin != null) {
            holder.setText(R.id.et_min_price,Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero_4Decimal(realPriceMin)));
        } else {
            holder.setText(R.id.et_min_price, "");
        }
        
        //设置合计金额
        Double totalPriceMax = goods.getPkgSubAmounte();
        Double totalPriceMid = goods.getMidSubAmounte();
        Double totalPriceMin = goods.getBaseSubAmounte();

        if (totalPriceMax != null) {
            holder.setText(R.id.et_max_amount, Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero(totalPriceMax)));
        } else {
            holder.setText(R.id.et_max_amount, "");
        }

        if (totalPriceMid != null) {
            holder.setText(R.id.et_mid_amount, Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero(totalPriceMid)));
        } else {
            holder.setText(R.id.et_mid_amount, "");
        }

        if (totalPriceMin != null) {
            holder.setText(R.id.et_min_amount, Utils.cutDecimalTailZero(
                    Utils.formatMoneyByCutZero(totalPriceMin)));
        } else {
            holder.setText(R.id.et_min_amount, "");
        }

        //单价选择框
        View layout_max_price_select = holder.getView(R.id.layout_max_price_select);
        View layout_mid_price_select = holder.getView(R.id.layout_mid_price_select);
        View layout_min_price_select = holder.getView(R.id.layout_min_price_select);

        //是否可以编辑单价
        boolean specialPriceDoing = isSpecialPriceDoing(goods);
        if(specialPriceDoing) {
            holder.setEditable(R.id.et_max_price, true);
            holder.setEditable(R.id.et_mid_price, true);
            holder.setEditable(R.id.et_min_price, true);
        }else if (goods.isModPrice() || isRejectType() || goods.isBack()) {
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                holder.setEditable(R.id.et_max_price,true);
                holder.setEditable(R.id.et_mid_price,true);
                holder.setEditable(R.id.et_min_price,true);
            }else{
                holder.setEditable(R.id.et_max_price,false);
                holder.setEditable(R.id.et_mid_price,false);
                holder.setEditable(R.id.et_min_price,false);
            }
        } else {
            holder.setEditable(R.id.et_max_price,true);
            holder.setEditable(R.id.et_mid_price,true);
            holder.setEditable(R.id.et_min_price,true);
        }

        //是否可以编辑合计金额
        if(specialPriceDoing){
            layout_max_price_select.setVisibility(View.GONE);
            layout_mid_price_select.setVisibility(View.GONE);
            layout_min_price_select.setVisibility(View.GONE);

            holder.setEditable(R.id.et_max_amount,true);
            holder.setEditable(R.id.et_mid_amount,true);
            holder.setEditable(R.id.et_min_amount,true);
        }else if (goods.isModPrice() || isRejectType() || goods.isBack()) {
            layout_max_price_select.setVisibility(View.VISIBLE);
            layout_mid_price_select.setVisibility(View.VISIBLE);
            layout_min_price_select.setVisibility(View.VISIBLE);

            holder.setEditable(R.id.et_max_amount,false);
            holder.setEditable(R.id.et_mid_amount,false);
            holder.setEditable(R.id.et_min_amount,false);
        }else{
            layout_max_price_select.setVisibility(View.GONE);
            layout_mid_price_select.setVisibility(View.GONE);
            layout_min_price_select.setVisibility(View.GONE);

            holder.setEditable(R.id.et_max_amount,true);
            holder.setEditable(R.id.et_mid_amount,true);
            holder.setEditable(R.id.et_min_amount,true);
        }
    }

    /**
     * Handles goods that carry taste specs for sale (getSpecifGoods) and gifts
     * (getSpecifGoodsGive). When specs exist and taste input is enabled, the selectors are shown
     * and the spec totals decide selector colour and whether the tier quantity fields can be typed
     * in. Otherwise every quantity field is locked. The gift row and gift selector visibility is
     * settled at the end.
     */
    private void initSpecif(IBaseRecylerViewHolder holder, Goods goods) {
        //初始化 口味数量
        List<Goods> specifGoodsList = goods.getSpecifGoods();
        List<Goods> specifGoodsListGive = null;

        TextView tv_selectSpec = (TextView) holder.getView(R.id.tv_selectSpec);
        TextView tv_selectSpec_zeng = (TextView) holder.getView(R.id.tv_selectSpec_zeng);

        if (specifGoodsList != null && !specifGoodsList.isEmpty() && isNeedShowTasteInput) {
            tv_selectSpec.setVisibility(View.VISIBLE);
            tv_selectSpec_zeng.setVisibility(View.VISIBLE);

            // Rows with a visible taste selector hide the specify-date row even when the config
            // shows it.
            View layout_specify_productdate = holder.getView(R.id.layout_specify_productdate);
            if (isShowSecifyDateConfig) {
                layout_specify_productdate.setVisibility(View.GONE);
            }

            // Baseline editability for both sale and gift quantities follows
            // isMustInputNumInSpecif; the spec totals below may then unlock the sale or gift
            // fields.
            if (goods.isMustInputNumInSpecif()) {
                holder.setEditable(R.id.et_max_num, true);
                holder.setEditable(R.id.et_mid_num, true);
                holder.setEditable(R.id.et_min_num, true);

                holder.setEditable(R.id.et_max_num_zeng, true);
                holder.setEditable(R.id.et_mid_num_zeng, true);
                holder.setEditable(R.id.et_min_num_zeng, true);
            } else {
                holder.setEditable(R.id.et_max_num, false);
                holder.setEditable(R.id.et_mid_num, false);
                holder.setEditable(R.id.et_min_num, false);

                holder.setEditable(R.id.et_max_num_zeng, false);
                holder.setEditable(R.id.et_mid_num_zeng, false);
                holder.setEditable(R.id.et_min_num_zeng, false);
            }
            
            // Sums each tier's quantity over the sale specs, skipping nulls. For example, two
            // specs with base quantities 2 and 3 give min 5. A non-zero total turns the selector
            // light red, unlocks the three sale fields and clears focus. All-zero totals turn it
            // blue and leave editability to isMustInputNumInSpecif.
            if (specifGoodsList != null && !specifGoodsList.isEmpty()) {
                Double max = 0.0;
                Double mid = 0.0;
                Double min = 0.0;
                for (Goods item : specifGoodsList) {
                    if (item.getPkgQuantity() != null) {
                        max += item.getPkgQuantity();
                    }
                    if (item.getMidQuantity() != null) {
                        mid += item.getMidQuantity();
                    }
                    if (item.getBaseQuantity() != null) {
                        min += item.getBaseQuantity();
                    }
                }
                if (max == 0.0 && mid == 0.0 && min == 0.0) {
                    
                    holder.setTVTextColor(R.id.tv_selectSpec, R.color.blueStatus);

                    holder.setEditable(R.id.et_max_num, false);
                    holder.setEditable(R.id.et_mid_num, false);
                    holder.setEditable(R.id.et_min_num, false);

                    if (goods.isMustInputNumInSpecif()) {
                        holder.setEditable(R.id.et_max_num, true);
                        holder.setEditable(R.id.et_mid_num, true);
                        holder.setEditable(R.id.et_min_num, true);
                    } else {
                        holder.setEditable(R.id.et_max_num, false);
                        holder.setEditable(R.id.et_mid_num, false);
                        holder.setEditable(R.id.et_min_num, false);
                    }

                } else {
                    holder.setTVTextColor(R.id.tv_selectSpec, R.color.light_red);
                    holder.setEditable(R.id.et_max_num, true);
                    holder.setEditable(R.id.et_mid_num, true);
                    holder.setEditable(R.id.et_min_num, true);
                    // Drops focus from whatever field mFocusEditText holds, which may be the field
                    // initBaseViewDatas just chose for this row.
                    if(mFocusEditText!=null){
                        mFocusEditText.clearFocus();
                    }
                }
            }

            // Gift specs use the same summing and rules, driving tv_selectSpec_zeng's colour and
            // the three gift fields; an empty or null gift list leaves the gift fields at the
            // baseline set above.
            specifGoodsListGive = goods.getSpecifGoodsGive();
            if (specifGoodsListGive != null && !specifGoodsListGive.isEmpty()) {
                Double max = 0.0;
                Double mid = 0.0;
                Double min = 0.0;
                for (Goods item : specifGoodsListGive) {
                    if (item.getPkgQuantity() != null) {
                        max += item.getPkgQuantity();
                    }
                    if (item.getMidQuantity() != null) {
                        mid += item.getMidQuantity();
                    }
                    if (item.getBaseQuantity() != null) {
                        min += item.getBaseQuantity();
                    }
                }
                if (max == 0.0 && mid == 0.0 && min == 0.0) {

                    holder.setTVTextColor(R.id.tv_selectSpec_zeng, R.color.blueStatus);

                    holder.setEditable(R.id.et_max_num_zeng, false);
                    holder.setEditable(R.id.et_mid_num_zeng, false);
                    holder.setEditable(R.id.et_min_num_zeng, false);

                    if (goods.isMustInputNumInSpecif()) {
                        holder.setEditable(R.id.et_max_num_zeng, true);
                        holder.setEditable(R.id.et_mid_num_zeng, true);
                        holder.setEditable(R.id.et_min_num_zeng, true);
                    } else {
                        holder.setEditable(R.id.et_max_num_zeng, false);
                        holder.setEditable(R.id.et_mid_num_zeng, false);
                        holder.setEditable(R.id.et_min_num_zeng, false);
                    }

                } else {
                    holder.setTVTextColor(R.id.tv_selectSpec_zeng, R.color.light_red);
                    holder.setEditable(R.id.et_max_num_zeng, true);
                    holder.setEditable(R.id.et_mid_num_zeng, true);
                    holder.setEditable(R.id.et_min_num_zeng, true);
                    if(mFocusEditText!=null){
                        mFocusEditText.clearFocus();
                    }
                }
            }
        } else {
            // Without shown specs, the selectors become INVISIBLE, so they keep their layout
            // space, and all six quantity fields are locked.
            tv_selectSpec.setVisibility(View.INVISIBLE);
            tv_selectSpec_zeng.setVisibility(View.INVISIBLE);
            holder.setEditable(R.id.et_max_num, false);
            holder.setEditable(R.id.et_mid_num, false);
            holder.setEditable(R.id.et_min_num, false);

            holder.setEditable(R.id.et_max_num_zeng, false);
            holder.setEditable(R.id.et_mid_num_zeng, false);
            holder.setEditable(R.id.et_min_num_zeng, false);
        }
            
        // The gift row is hidden for special-price rows. It is shown when the goods allows gifts,
        // and otherwise only for return rows. In the shown cases the gift selector is visible only
        // under the same spec condition as above.
        if(isSpecialPriceDoing(goods)){
            holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.INVISIBLE);
            holder.getView(R.id.layout_zeng_item).setVisibility(View.GONE);
        }else if(goods.isShowGive()){
            if (specifGoodsList != null && !specifGoodsList.isEmpty() && isNeedShowTasteInput) {
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.INVISIBLE);
            }
            holder.getView(R.id.layout_zeng_item).setVisibility(View.VISIBLE);
        }else{
            if(goods.isBack()){
                //退货单
                if (specifGoodsList != null && !specifGoodsList.isEmpty() && isNeedShowTasteInput) {
                    holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.INVISIBLE);
                }
                holder.getView(R.id.layout_zeng_item).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.INVISIBLE);
                holder.getView(R.id.layout_zeng_item).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Rebinds every listener with this bind's position, since the holder may have served another
     * row. It creates a new OnBaseClickListener per view, installs the watcher-driving focus and
     * touch listeners on every EditText, tags the root views for lookup, and applies input range
     * filters.
     */
    private void initListener(IBaseRecylerViewHolder holder, View view, Goods data, int position) {
        holder.getView(R.id.layout_change_billtype).setOnClickListener(new OnBaseClickListener(position));
        holder.getView(R.id.layout_add_new).setOnClickListener(new OnBaseClickListener(position));
        holder.getView(R.id.tv_selectSpec).setOnClickListener(new OnBaseClickListener(position));

        holder.getView(R.id.tv_selectSpec_zeng).setOnClickListener(new OnBaseClickListener(position));

        holder.getView(R.id.layout_select_date).setOnClickListener(new OnBaseClickListener(position));

        holder.getView(R.id.layout_specifydate_clear).setOnClickListener(new OnBaseClickListener(position));
        holder.getView(R.id.tv_specify_date).setOnClickListener(new OnBaseClickListener(position));

        // Each price selector carries its own price EditText, which OnBaseClickListener passes on
        // as mInputEditText.
        holder.getView(R.id.layout_max_price_select).setOnClickListener(new OnBaseClickListener(position,
                (EditText)holder.getView(R.id.et_max_price)));
        holder.getView(R.id.layout_mid_price_select).setOnClickListener(new OnBaseClickListener(position,
                (EditText)holder.getView(R.id.et_mid_price)));
        holder.getView(R.id.layout_min_price_select).setOnClickListener(new OnBaseClickListener(position,
                (EditText)holder.getView(R.id.et_min_price)));

        // Price-field clicks are routed only under the same condition that makes those fields
        // editable for modPrice, reject-bill or return rows (discount enabled); otherwise any
        // listener left from a previous bind is removed.
        if (data.isModPrice() || isRejectType() || data.isBack() ) {
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                holder.getView(R.id.et_max_price).setOnClickListener(new OnBaseClickListener(position,
                        (EditText) holder.getView(R.id.et_max_price)));
                holder.getView(R.id.et_mid_price).setOnClickListener(new OnBaseClickListener(position,
                        (EditText) holder.getView(R.id.et_mid_price)));
                holder.getView(R.id.et_min_price).setOnClickListener(new OnBaseClickListener(position,
                        (EditText) holder.getView(R.id.et_min_price)));
            }else{
                holder.getView(R.id.et_max_price).setOnClickListener(null);
                holder.getView(R.id.et_mid_price).setOnClickListener(null);
                holder.getView(R.id.et_min_price).setOnClickListener(null);
            }
        }else{
            holder.getView(R.id.et_max_price).setOnClickListener(null);
            holder.getView(R.id.et_mid_price).setOnClickListener(null);
            holder.getView(R.id.et_min_price).setOnClickListener(null);
        }

        holder.getView(R.id.layout_delete).setOnClickListener(new OnBaseClickListener(position));

        // History records are offered for REJECTED_ORDER, REJECTED, ORDER and NORMAL bills; for
        // other types the view is hidden.
        if (billType == Constants.BillType.REJECTED_ORDER.getValue() 
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.ORDER.getValue() 
                || billType == Constants.BillType.NORMAL.getValue()) {
            holder.getView(R.id.tv_history_record).setOnClickListener(new OnBaseClickListener(position));
            holder.getView(R.id.tv_history_record).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_history_record).setVisibility(View.GONE);
        }

        // For goods whose numbers must be entered in specs, tapping a quantity field goes through
        // the default click case with mRootView set to the matching sale or gift spec selector, so
        // the listener knows which spec list applies.
        if (data.isMustInputNumInSpecif()) {
            holder.getView(R.id.et_max_num).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec)));
            holder.getView(R.id.et_mid_num).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec)));
            holder.getView(R.id.et_min_num).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec)));

            holder.getView(R.id.et_max_num_zeng).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec_zeng)));
            holder.getView(R.id.et_mid_num_zeng).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec_zeng)));
            holder.getView(R.id.et_min_num_zeng).setOnClickListener(new OnBaseClickListener(position)
                    .setRootView(holder.getView(R.id.tv_selectSpec_zeng)));
        } else {

            holder.getView(R.id.et_max_num).setOnClickListener(null);
            holder.getView(R.id.et_mid_num).setOnClickListener(null);
            holder.getView(R.id.et_min_num).setOnClickListener(null);

            holder.getView(R.id.et_max_num_zeng).setOnClickListener(null);
            holder.getView(R.id.et_mid_num_zeng).setOnClickListener(null);
            holder.getView(R.id.et_min_num_zeng).setOnClickListener(null);
        }

        // 数据绑定；关联；
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_productdate));

        // Each call re-installs the touch and focus listeners, re-tags the field with this
        // position, and requests or clears focus depending on whether this row is
        // selectedEditTextPosition.
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_max_num));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_mid_num));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_min_num));

        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_max_num_zeng));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_mid_num_zeng));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_min_num_zeng));


        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_max_price));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_mid_price));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_min_price));

        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_max_amount));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_mid_amount));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_min_amount));

        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_max_remark));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_mid_remark));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_min_remark));
        addEditTextWatcher(position,(EditText) holder.getView(R.id.et_zeng_remark));

        // Stores the position, goods id and display date on the root views so code that holds only
        // the row view can identify the row.
        if(view != null) {
            
            view.setTag(R.id.item_root, position);
        }
        holder.getView(R.id.layout_root).setTag(R.id.item_root_position, position);
        holder.getView(R.id.layout_root).setTag(R.id.item_root_goodsId,data.getId());
        holder.getView(R.id.layout_root).setTag(R.id.item_root_product_date,data.getDisPlayProductDate());

        //输入范围判断
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_max_num));
        // Price fields share the quantity range filter, while the amount fields below use the
        // amount range; both come from ViewUtils.
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_min_num));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_mid_num));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_max_num_zeng));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_mid_num_zeng));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_min_num_zeng));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_max_price));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_mid_price));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_min_price));

        ViewUtils.setAmountRange((EditText) holder.getView(R.id.et_max_amount));
        ViewUtils.setAmountRange((EditText) holder.getView(R.id.et_mid_amount));
        ViewUtils.setAmountRange((EditText) holder.getView(R.id.et_min_amount));
    }

    /**
     * True only for REJECTED_ORDER and REJECTED bills; used with modPrice and return rows to lock
     * prices and show price selectors.
     */
    private boolean isRejectType( ){
        return (billType == Constants.BillType.REJECTED_ORDER.getValue()
                || billType == Constants.BillType.REJECTED.getValue() );
    }

    /**
     * Special prices apply only to ORDER and NORMAL bills.
     */
    private boolean isSpecialPriceBillType( ){
        return ( billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.NORMAL.getValue() );
    }

    /**
     * All four conditions must hold: ORDER or NORMAL bill, not a return row, the goods flagged as
     * special price, and a special price bean present. A null goods returns false. Pricing,
     * editability, gift-row visibility and the special mark all depend on this result.
     */
    public boolean isSpecialPriceDoing(Goods goods){
        if(goods == null){
            return false;
        }
        return (isSpecialPriceBillType() && !goods.isBack() && goods.isSpecialPrice()
                && goods.getSpecialPriceBean()!=null);
    }

    /**
     * Click handler bound to one row position. It first makes that row the selected one, then
     * dispatches by view id to the matching onIViewClick overload; nothing is dispatched when
     * onIViewClickListener is null.
     */
    private class OnBaseClickListener implements View.OnClickListener {

        private int mPosition;

        /**
         * Set only by the two-argument constructor, used for price selectors and price fields;
         * null for the other views.
         */
        private TextView mInputEditText;
        /**
         * Set only through setRootView, which returns this so it can be chained after the
         * constructor; null otherwise.
         */
        private View     mRootView;

        public OnBaseClickListener(int position) {
            mPosition = position;
        }

        public OnBaseClickListener setRootView(View view) {
            this.mRootView = view;
            return this;
        }

        public OnBaseClickListener(int position, EditText inputEditText) {
            mPosition = position;
            this.mInputEditText = inputEditText;
        }

        @Override
        public void onClick(View view) {

            // Updated before dispatch, so any watcher that fires from the handler's follow-up
            // edits writes into this row.
            selectedEditTextPosition = mPosition;

            // goods is only used by the three price-field cases, which pass the matching tier's
            // unit id and unit name.
            final Goods goods = mDatas.get(mPosition);

            if (onIViewClickListener != null) {
                
                switch (view.getId()) {
                    
                    case R.id.layout_max_price_select:
                    case R.id.layout_mid_price_select:
                    case R.id.layout_min_price_select:
                        onIViewClickListener.onIViewClick(view, mPosition,mInputEditText);
                        break;
                    case R.id.et_max_price:
                        onIViewClickListener.onIViewClick(view, mPosition, goods, goods.getPkgUnitId(),
                                mInputEditText, goods.getPkgUnitName(), goods.getName());
                        break;
                    case R.id.et_mid_price:
                        onIViewClickListener.onIViewClick(view, mPosition, goods, goods.getMidUnitId(),
                                mInputEditText, goods.getMidUnitName(), goods.getName());
                        break;
                    case R.id.et_min_price:
                        onIViewClickListener.onIViewClick(view, mPosition, goods, goods.getBaseUnitId(),
                                mInputEditText, goods.getBaseUnitName(), goods.getName());
                        break;                    
                    case R.id.tv_specify_date:
                    case R.id.layout_select_date:
                    case R.id.layout_specifydate_clear:
                        // For the specify-date text and its clear area, focus is taken off the
                        // current field first. That runs its focus-loss handling, detaching the
                        // watcher and, for price and amount fields, sending the cheapest-price
                        // notice, before the listener acts. A click on layout_select_date skips
                        // this.
                        if (view.getId() != R.id.layout_select_date && mFocusEditText != null) {
                            mFocusEditText.clearFocus();
                            view.requestFocus();
                        }
                        onIViewClickListener.onIViewClick(view, mPosition, mDatas.get(mPosition).getStockInfos(),
                                mRootView);
                        break;
                    default:
                        // The remaining views (toggle, add, delete, history, spec selectors and
                        // spec-driven quantity fields) get the view, position and mRootView.
                        onIViewClickListener.onIViewClick(view, mPosition, mRootView);
                        break;
                }
            }
        }
    }
    
    /**
     * Installs a touch listener, a focus listener and the position tag on one field, then sets its
     * focus state for the current selection. Both listeners read the row from the tag, so they
     * follow the holder's latest bind rather than the position captured here.
     */
    private void addEditTextWatcher(final int position, final EditText editText) {

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP acts. Returning false keeps normal EditText touch handling, so
                // the field still focuses and shows the cursor. Remark fields also ask the click
                // listener to open an editor, passing the row tag.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    EditText et = (EditText) view;
                    selectedEditTextPosition = (int) et.getTag();
                    switch (et.getId()) {
                        case R.id.et_max_remark:
                        case R.id.et_mid_remark:
                        case R.id.et_min_remark:
                        case R.id.et_zeng_remark:
                            if(onIViewClickListener!=null){
                                // 点击备注弹出编辑框
                                onIViewClickListener.onIViewClick(editText, et.getTag());
                            }
                            break;
                    }
                }
                return false;
            }
        });
        
        // Tracks the focused field and attaches the matching shared watcher only while a field has
        // focus. As a result, text set by the bind steps on unfocused fields is not written back
        // into Goods.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText et = (EditText) v;
                if (hasFocus) {
                    mFocusEditText = et;
                    selectedEditTextPosition = (int) et.getTag();
                } else if (mFocusEditText == et){
                    mFocusEditText = null;
                }
                
                switch(et.getId()){
                    case R.id.et_productdate:
                        if (hasFocus) {
                            et.addTextChangedListener(mTextWatcherProductDateStock);
                        } else {
                            et.removeTextChangedListener(mTextWatcherProductDateStock);
                        }
                        break;
                    case R.id.et_max_amount:
                    case R.id.et_max_num:
                    case R.id.et_max_price:
                    case R.id.et_mid_amount:
                    case R.id.et_mid_num:
                    case R.id.et_mid_price:
                    case R.id.et_min_amount:
                    case R.id.et_min_num:
                    case R.id.et_min_price:
                        if (hasFocus) {
                            et.addTextChangedListener(mTextWatcher);
                        } else {
                            
                            // When a price or amount field loses focus, the row tag is sent with
                            // TYPE_AUTO_REPLACE_CHEAPEST_PRICE before the watcher is removed;
                            // quantity fields skip this notice.
                            switch(et.getId()){
                                case R.id.et_max_amount:
                                case R.id.et_max_price:
                                case R.id.et_mid_amount:
                                case R.id.et_mid_price:
                                case R.id.et_min_amount:
                                case R.id.et_min_price:
                                    if(onDataDisposeListerner != null) {
                                        onDataDisposeListerner.onDisposeBefore(TYPE_AUTO_REPLACE_CHEAPEST_PRICE, (Integer) et.getTag());
                                    }
                                    break;
                            }
                            
                            
                            et.removeTextChangedListener(mTextWatcher);
                        }
                        break;
                    case R.id.et_max_num_zeng:
                    case R.id.et_mid_num_zeng:
                    case R.id.et_min_num_zeng:
                        if (hasFocus) {
                            et.addTextChangedListener(mTextWatcherGive);
                        } else {
                            et.removeTextChangedListener(mTextWatcherGive);
                        }
                        break;

                    case R.id.et_max_remark:
                    case R.id.et_mid_remark:
                    case R.id.et_min_remark:
                    case R.id.et_zeng_remark:
                        if (hasFocus) {
                            et.addTextChangedListener(mTextWatcherRemark);
                        } else {
                            et.removeTextChangedListener(mTextWatcherRemark);
                        }
                        break;
                    default:break;
                }
            }
        });
        
        // Set after the listeners are installed, and read back as an int by them; a field without
        // this tag cannot be handled by those listeners.
        editText.setTag(position);
        
        // For the selected row every field requests focus in turn, and initBaseViewDatas later
        // requests focus for the chosen quantity or date field. Fields of other rows have focus
        // cleared.
        if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }

    /*
       用于添加数据的监听器
     */
    private TextWatcher mTextWatcherRemark = new OnIBaseTextWatcher() {

        // Shared by the four remark fields: the target field comes from mFocusEditText's id, not
        // from s. Empty text stores null. It returns early when no row is selected, no field is
        // focused, or the selected row is past the end of mDatas.
        @Override
        public void afterTextChanged(Editable s) {

            if (selectedEditTextPosition == -1) {
                return;
            }
            if (mFocusEditText == null) {
                return;
            }
            if (selectedEditTextPosition >= mDatas.size()) {
                return;
            }
            Goods item = mDatas.get(selectedEditTextPosition);
            String remark = (StringUtils.isEmpty(s) ? null : s.toString());
            switch (mFocusEditText.getId()) {
                case R.id.et_max_remark:
                    item.setPkgRemark(remark);
                    break;
                case R.id.et_mid_remark:
                    item.setMidRemark(remark);
                    break;
                case R.id.et_min_remark:
                    item.setBaseRemark(remark);
                    break;
                case R.id.et_zeng_remark:
                    item.setGiveRemark(remark);
                    break;
            }
        }
    };

    /**
     * Shared by the nine sale quantity, price and amount fields. It parses the text, writes it
     * into the matching Goods field of the selected row and asks the listener to recalculate; the
     * date check runs first for goods that need a production date.
     */
    private TextWatcher mTextWatcher = new OnIBaseTextWatcher() {
        
        @Override
        public void afterTextChanged(Editable s) {
           
            if (selectedEditTextPosition == -1) {
                return;
            }
            if (mFocusEditText == null) {
                return;
            }
            if (selectedEditTextPosition >= mDatas.size()) {
                return;
            }

            // A leading dot clears the field and stops. Because the watcher is still attached,
            // setText("") re-enters it with empty text, which then writes null into the field's
            // Goods value. For example, typing ".5" ends with an empty field and a null value.
            if (StringUtils.isNotEmpty(s) && s.toString().indexOf(".") == 0) {
                mFocusEditText.setText("");
                return;
            }
            // Detached while writing back and notifying, so text that listeners change during
            // recalculation does not re-enter this watcher; it is reattached at the end.
            mFocusEditText.removeTextChangedListener(this);
            Goods item = mDatas.get(selectedEditTextPosition);

            if (item.isShowProductDate()) {
                switch (mFocusEditText.getId()) {
                    case R.id.et_max_num:
                    case R.id.et_mid_num:
                    case R.id.et_min_num:
                        // For goods that need a date, a failed check clears the quantity while the
                        // watcher is detached and sends TYPE_AUTO_UPDATE_PRODUCTDATE with the row,
                        // field and error message id. The watcher is reattached only if the same
                        // field still holds focus, since the listener may have moved it.
                        if (!isCorrectForInputProductDate(item)) {
                            EditText editText = mFocusEditText;
                            mFocusEditText.setText("");
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDisposeBefore(TYPE_AUTO_UPDATE_PRODUCTDATE, selectedEditTextPosition, 
                                        mFocusEditText, productShowTips);
                            }
                            if (mFocusEditText == editText) {
                                editText.addTextChangedListener(this);
                            }
                            return;
                        } else {
                            // A passing date check asks the listener to refresh date-based stock
                            // (true) before the quantity is stored.
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                            }
                        }
                        break;
                }
            }
            
            // Amounts are rounded through formatMoneyByCutZero and parsed back, and prices and
            // quantities through the 4-decimal formatter. Text that Double.parseDouble rejects,
            // such as "1.2.3", leaves editValue null, and null is then written into the Goods just
            // like an empty field.
            Double editValue = null;
            if (StringUtils.isNotEmpty(s)) {
                switch (mFocusEditText.getId()) {

                    case R.id.et_max_amount:
                    case R.id.et_mid_amount:
                    case R.id.et_min_amount:
                        try {

                            editValue = Double.parseDouble(Utils
                                    .formatMoneyByCutZero(Double.parseDouble(s.toString())));

                        } catch (NumberFormatException e) {

                        }
                        break;

                    case R.id.et_max_price:
                    case R.id.et_mid_price:
                    case R.id.et_min_price:
                    case R.id.et_max_num:
                    case R.id.et_mid_num:
                    case R.id.et_min_num:
                        try {
                            editValue = Double.parseDouble(Utils
                                    .formatMoneyByCutZero_4Decimal(Double.parseDouble(s.toString())));
                        } catch (NumberFormatException e) {

                        }

                        break;
                    default:
                        break;
                }
            }
            //写回商品对应字段
            switch (mFocusEditText.getId()) {
                case R.id.et_max_amount:
                    item.setPkgSubAmounte(editValue);
                    break;

                case R.id.et_max_price:
                    item.setPkgRealPrice(editValue);
                    break;

                case R.id.et_max_num:
                    item.setPkgQuantity(editValue);
                    break;

                case R.id.et_mid_amount:
                    item.setMidSubAmounte(editValue);
                    break;

                case R.id.et_mid_num:
                    item.setMidQuantity(editValue);
                    break;
                    
                case R.id.et_mid_price:
                    item.setMidRealPrice(editValue);
                    break;
                    
                case R.id.et_min_amount:
                    item.setBaseSubAmounte(editValue);
                    break;

                case R.id.et_min_num:
                    item.setBaseQuantity(editValue);
                    break;
                    
                case R.id.et_min_price:
                    item.setBaseRealPrice(editValue);
                    break;
            }

            // Any sale-quantity change requests a stock recalculation for this goods id and row.
            switch (mFocusEditText.getId()) {
                case R.id.et_max_num:
                case R.id.et_mid_num:
                case R.id.et_min_num:
                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
                    }
                    break;
            }

            // Price edits also request rate-based price calculation, but only when the
            // pre-price-rate config is on.
            switch (mFocusEditText.getId()) {
                case R.id.et_max_price:
                case R.id.et_mid_price:
                case R.id.et_min_price:
                    if(CommonService.isPrePriceRateConfig()){
                        if (onDataDisposeListerner != null) {
                            onDataDisposeListerner.onDispose(TYPE_AUTO_CALCULATE_PRICE_BY_RATE, mFocusEditText, selectedEditTextPosition);
                        }
                    }
                    break;
            }
            
            // Every edit handled by this watcher ends with a price/amount/quantity recalculation
            // request that names the edited field.
            if (onDataDisposeListerner != null) {
                onDataDisposeListerner.onDispose(TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM, mFocusEditText, selectedEditTextPosition);
            }

            mFocusEditText.addTextChangedListener(this);
        }
    };

    /**
     * Shared by the three gift quantity fields. It uses the same guards, leading-dot rule and date
     * check as mTextWatcher, but the date check applies to every gift field, parsing uses
     * formatQuantityByCutZero, and each edit ends with a stock recalculation request.
     */
    private TextWatcher mTextWatcherGive = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            if (selectedEditTextPosition == -1) {
                return;
            }
            if (mFocusEditText == null) {
                return;
            }
            if (selectedEditTextPosition >= mDatas.size()) {
                return;
            }

            if (StringUtils.isNotEmpty(s) && s.toString().indexOf(".") == 0) {
                mFocusEditText.setText("");
                return;
            }
            mFocusEditText.removeTextChangedListener(this);
            Goods item = mDatas.get(selectedEditTextPosition);


            if (item.isShowProductDate()) {
                if (!isCorrectForInputProductDate(item)) {
                    EditText editText = mFocusEditText;
                    mFocusEditText.setText("");
                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDisposeBefore(TYPE_AUTO_UPDATE_PRODUCTDATE, selectedEditTextPosition,
                                mFocusEditText, productShowTips);
                    }
                    if (mFocusEditText == editText) {
                        editText.addTextChangedListener(this);
                    }
                    return;
                } else {
                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                    }
                }
            }

            Double editValue = null;
            // An unparsable entry leaves editValue null, so the gift quantity is written as null.
            if (s.length() != 0) {
                try {
                    editValue = Double.parseDouble(Utils.formatQuantityByCutZero(Double.parseDouble(s.toString())));

                } catch (NumberFormatException e) {
                }
            }

            switch (mFocusEditText.getId()) {
                case R.id.et_max_num_zeng:
                    item.setPkgGiveQuantity(editValue);
                    break;
                case R.id.et_mid_num_zeng:

                    item.setMidGiveQuantity(editValue);
                    break;
                case R.id.et_min_num_zeng:
                    item.setBaseGiveQuantity(editValue);
                    break;
            }
            
            if(onDataDisposeListerner!=null){
                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
            }

            mFocusEditText.addTextChangedListener(this);
        }
    };

    /**
     * Handles production-date text both from et_productdate while focused and from the date bar,
     * which calls it directly; for that reason it does not require mFocusEditText. It stores the
     * raw text as the display date, and once eight or more characters form a valid date it looks
     * up that date's stock and, in strict mode, refreshes the stock label and requests
     * recalculation.
     */
    private TextWatcher mTextWatcherProductDateStock = new OnIBaseTextWatcher() {
        
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition == -1) {
                return;
            }
            if (selectedEditTextPosition >= mDatas.size()) {
                return;
            }
            Goods selectGood = mDatas.get(selectedEditTextPosition);

            String productDate = null;
            // Clearing the date restores the warehouse-level stock label when the goods' Stock has
            // an available quantity, and always asks for a date-stock refresh with true.
            if (s.length() == 0) {
                selectGood.setDisPlayProductDate(null);
                Stock stock = selectGood.getStock();
                if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                    selectGood.setDisPlayRealStockStr(
                            stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                    selectGood.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                }
                if(onDataDisposeListerner!=null){
                    onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                }
                productDate = "";
            } else {
                productDate = s.toString();                
                selectGood.setDisPlayProductDate(productDate);
            }

            // Text equal to the no-date label string, including an empty text checked here as "",
            // stops before validation.
            if(MainApplication.getContext().getString(R.string.lable_productdate_item).equals(productDate)) {
                return;
            }
            
            // Shorter text is stored but not validated, so partial typing such as "1234567" (seven
            // characters) raises no toast.
            if (productDate.length() < 8) {         
                return;
            }

            // An invalid date only shows a toast; the raw text stored above stays as the goods'
            // display date.
            if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                ToastUtils.showShort(R.string.msg_inputproductdate_error);
            } else {
                selectGood.setDisPlayProductDate(productDate); 
                // The sentinel "19700101" is stored as the no-date label. The lookup key is the
                // date reformatted as "yyyy-MM-dd", with the sentinel's formatted value likewise
                // mapped to that label, so it matches stock entries listed under the label.
                if (productDate.equals("19700101")) {
                    selectGood.setDisPlayProductDate(MainApplication.getContext().getString(R.string.lable_productdate_item));
                }

                String str = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd");
                if ("1970-01-01".equals(str)) {
                    str = mContext.getString(R.string.lable_productdate_item);
                }
                String quantity = "0";
                List<StockInfo> list = selectGood.getStockInfos();
                if (list != null && !list.isEmpty()) {
                    // The last matching stock entry wins, and "0" is used when no entry matches or
                    // the list is null or empty.
                    for (StockInfo item : list) {
                        if (item.getDisplayProductionDate().equals(str)) {
                            quantity = item.getDisplayQuantity();
                        }
                    }
                }


                // The stock label and the two notifications happen only in strict-date mode;
                // otherwise a valid date just updates the stored date.
                if (SaleBillService.isOpenAllBillStrictDate()) {
                    selectGood.setDisPlayRealStockStr(str + ": " + quantity);
                    selectGood.setDisPlayRealStockName(str + ": ");
                    if(onDataDisposeListerner!=null){
                        onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, false);
                    }
                    if(onDataDisposeListerner!=null){
                        onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, selectGood.getId(), selectedEditTextPosition);
                    }
                }
            }
        }
    };
    
    /**
     * Decides whether a quantity may be entered for a goods that needs a production date, with
     * side effects. It returns true when strict dates are off, or when the date-bar UI is active
     * and the goods skips date checks. Otherwise it sets productShowTips on each failure. A
     * 6-digit numeric date gets "20" prefixed, is validated and stored back, and refreshes the
     * stock label; for example "123456" becomes "20123456". The only non-numeric value accepted is
     * the no-date literal.
     */
    private boolean isCorrectForInputProductDate(Goods goods) {
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            return true;
        }
        if (SaleBillService.isNewGoodsDateUi(billType, warehouseId)
                && !goods.isNeedCheckGoodsDate()) {
            return true;
        }

        if (StringUtils.isEmpty(goods.getDisPlayProductDate())) {
            productShowTips = R.string.msg_inputproductdate_null;            
            return false;
        }
        String productDateStr = goods.getDisPlayProductDate();
        if (StringUtils.isNotEmpty(productDateStr) && Utils.isNumeric(productDateStr)) {
            if (productDateStr.length() == 6) {
                productDateStr = "20" + productDateStr;
                if (!SaleBillService.getInstance().validateInputProductDate(productDateStr)) {
                    productShowTips = R.string.msg_inputproductdate_error;
                    return false;
                }
                goods.setDisPlayProductDate(productDateStr);
                String str = Utils.parseDate(Utils.parseDateFormat(productDateStr, "yyyyMMdd"), "yyyy-MM-dd");
                String quantity = "0";
                List<StockInfo> list = goods.getStockInfos();
                if (list != null && !list.isEmpty()) {
                    for (StockInfo item : list) {
                        if (item.getDisplayProductionDate().equals(str)) {
                            quantity = item.getDisplayQuantity();
                        }
                    }
                }


                if (SaleBillService.isOpenAllBillStrictDate()) {
                    goods.setDisPlayRealStockStr(str + ": " + quantity);
                    goods.setDisPlayRealStockName(str + ": ");
                }
            }
            // Validates the stored date after any 6-digit expansion, so an 8-digit entry and a
            // prefixed one go through the same check.
            if (!SaleBillService.getInstance().validateInputProductDate(goods.getDisPlayProductDate())) {
                productShowTips = R.string.msg_inputproductdate_error;
                return false;
            }
        } else {
            if (!productDateStr.equals("无生产日期")) {
                productShowTips = R.string.msg_inputproductdate_error;
                return false;
            }
        }
        return true;
    }

    /**
     * Lets callers recolour an already-bound row without a full rebind, finding the views by id
     * inside the given item view. Over-stock colours all six quantity fields light red. The tip
     * stays hidden when the date field and all six quantity fields are empty, or when the goods
     * has no non-zero quantity.
     */
    public void refreshItemViewIsOverStockState(boolean isOverStock , View itemView ,Goods goods) {
        TextView    tv_productdate_tip = itemView.findViewById(R.id.tv_productdate_tip);
        EditText et_max_num = itemView.findViewById(R.id.et_max_num);
        EditText et_mid_num = itemView.findViewById(R.id.et_mid_num);
        EditText et_min_num = itemView.findViewById(R.id.et_min_num);
        EditText et_max_num_zeng = itemView.findViewById(R.id.et_max_num_zeng);
        EditText et_mid_num_zeng = itemView.findViewById(R.id.et_mid_num_zeng);
        EditText et_min_num_zeng = itemView.findViewById(R.id.et_min_num_zeng);

        EditText et_productdate = itemView.findViewById(R.id.et_productdate);

        if (!isOverStock) {
            tv_productdate_tip.setVisibility(View.GONE);
            et_max_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            et_mid_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            et_min_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));

            et_max_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            et_mid_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            et_min_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {

            if (StringUtils.isEmpty(et_productdate.getText()) &&
                    StringUtils.isEmpty(et_max_num.getText()) &&
                    StringUtils.isEmpty(et_mid_num.getText()) &&
                    StringUtils.isEmpty(et_min_num.getText()) &&
                    StringUtils.isEmpty(et_max_num_zeng.getText()) &&
                    StringUtils.isEmpty(et_mid_num_zeng.getText()) &&
                    StringUtils.isEmpty(et_min_num_zeng.getText())
            ) {
                tv_productdate_tip.setVisibility(View.GONE);
            }else if(!isAlreadyInputSpecifTasteQuanity(goods)){
                tv_productdate_tip.setVisibility(View.GONE);
            }else{
                tv_productdate_tip.setVisibility(View.VISIBLE);
            }
            et_max_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_mid_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_min_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));

            et_max_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_mid_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_min_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
        }

    }

    /**
     * True when any of the six sale or gift quantities is non-null and non-zero. For example, a
     * goods whose only value is a base gift quantity of 2 returns true.
     */
    private boolean isAlreadyInputSpecifTasteQuanity(Goods goods){
        Double whole_pkgQuantity = goods.getPkgQuantity();
        Double whole_midQuantity = goods.getMidQuantity();
        Double whole_baseQuantity = goods.getBaseQuantity();
        Double whole_pkgGiveQuantity = goods.getPkgGiveQuantity();
        Double whole_midGiveQuantity = goods.getMidGiveQuantity();
        Double whole_baseGiveQuantity = goods.getBaseGiveQuantity();

        return ((whole_pkgQuantity != null && whole_pkgQuantity != 0d) ||
                (whole_midQuantity != null && whole_midQuantity != 0d) ||
                (whole_baseQuantity != null && whole_baseQuantity != 0d) ||
                (whole_pkgGiveQuantity != null && whole_pkgGiveQuantity != 0d) ||
                (whole_midGiveQuantity != null && whole_midGiveQuantity != 0d) ||
                (whole_baseGiveQuantity != null && whole_baseGiveQuantity != 0d));
    }

    /**
     * Callback contract for recalculation requests. onDisposeBefore is used for steps that come
     * before a value is accepted, and onDispose for recalculation after a change; the varargs
     * depend on the code.
     */
    public interface OnDataDisposeListerner{
        
        /**
         * Shapes sent from this class: TYPE_AUTO_UPDATE_PRODUCTDATE sends row, focused EditText
         * and message id; TYPE_UPDATE_PRODUCTEDATE_STOCK sends row and a boolean;
         * TYPE_AUTO_REPLACE_CHEAPEST_PRICE sends only the row.
         */
        void onDisposeBefore(int disposeStatus, Object... values);
        /**
         * Shapes sent from this class: TYPE_CALCULATESTOCK sends goods id and row;
         * TYPE_AUTO_CALCULATE_PRICE_BY_RATE and TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM send the
         * focused EditText and row.
         */
        void onDispose(int disposeStatus, Object... values);
    }

    /**
     * Request codes passed as disposeStatus; each value is distinct, and the listener tells
     * requests apart by these numbers alone.
     */
    public static final int TYPE_CALCULATESTOCK = 1;
    public static final int TYPE_AUTO_CALCULATE_PRICE_BY_RATE = 2;
    public static final int TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM = 3;

    public static final int TYPE_AUTO_UPDATE_PRODUCTDATE = 4;
    public static final int TYPE_AUTO_REPLACE_CHEAPEST_PRICE = 5;

    public static final int TYPE_UPDATE_PRODUCTEDATE_STOCK = 6;
}
