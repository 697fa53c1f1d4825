/*
 * Renders each Goods row of a bill-entry list and writes the user's edits back into those Goods
 * objects: name and unit label, up to three unit tiers (package, middle, base) with quantity,
 * price, subtotal and remark, a give-quantity area, an optional production date and stock lines.
 * onBindViewHolder wires listeners first, then fills views. Focus and touch listeners update the
 * shared mFocusEditText and selectedEditTextPosition, which decide which field and row the text
 * watchers write to. A watcher is attached to a field only while it is focused. After storing a
 * value it reports to OnDataDisposeListerner so the host can recompute stock, prices and amounts.
 */
package com.calnoren.saas.mvp.addgoods;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsNewDateBar;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * Binds Goods rows through the IBaseRecylerViewAdapter base, which supplies mDatas, mContext and
 * the holder helpers used throughout. Every per-row listener is rebuilt on each bind and captures
 * that bind's position, so the rows after an insertion must be rebound, as addData does.
 */
public class AddGoodsNewAdapter extends IBaseRecylerViewAdapter<Goods> {

    /**
     * Host callback for recalculation. It may stay null, and each call site checks it before use.
     * Arguments through onDispose, as sent here: TYPE_CALCULATESTOCK gets the goods id and the
     * row. TYPE_AUTO_CALCULATE_PRICE_BY_RATE and TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM get the
     * focused EditText and the row.
     */
    private OnDataDisposeListerner onDataDisposeListerner;

    public void setOnDataDisposeListerner(OnDataDisposeListerner onDataDisposeListerner) {
        this.onDataDisposeListerner = onDataDisposeListerner;
    }

    /**
     * Two-phase callback keyed by the TYPE_ constants below. Through onDisposeBefore this adapter
     * sends TYPE_AUTO_UPDATE_PRODUCTDATE with row, focused EditText and the productShowTips string
     * id. It sends TYPE_UPDATE_PRODUCTEDATE_STOCK with row and a boolean, and
     * TYPE_AUTO_REPLACE_CHEAPEST_PRICE with the row tag only. Receivers read args by position, so
     * adding or reordering arguments at any call site breaks them.
     */
    public interface OnDataDisposeListerner {
        /**
         * 执行具体操作之后触发
         */
        void onDispose(int type, Object... args);

        /**
         * 执行具体操作之前触发
         */
        void onDisposeBefore(int type, Object... args);
    }

    // 计算库存
    public static final int TYPE_CALCULATESTOCK = 1;
    // 按换算率计算单价
    public static final int TYPE_AUTO_CALCULATE_PRICE_BY_RATE = 2;
    // 按数量*单价=金额
    public static final int TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM = 3;
    // 判断录入的批号是否输入正确
    public static final int TYPE_AUTO_UPDATE_PRODUCTDATE = 4;
    // 自动替换的最低价
    public static final int TYPE_AUTO_REPLACE_CHEAPEST_PRICE = 5;
    // 查询数量清空
    public static final int TYPE_UPDATE_PRODUCTEDATE_STOCK = 6;

    /**
     * Receives clicks forwarded from OnBaseClickListener and taps on remark fields. The argument
     * list differs by clicked view id, as laid out in OnBaseClickListener.onClick and the touch
     * listener.
     */
    private OnIViewClickListener onIViewClickListener;

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * String resource id of the last production-date error found by isCorrectForInputProductDate,
     * and -1 until the first failure. It is written only on failure, so it keeps a stale id after
     * a later success. It is sent to the host only right after that check has failed, when it is
     * current.
     */
    private int productShowTips = -1;
    /**
     * Passed to SaleBillService.isNewGoodsDateUi and to the date bar. It may be null until
     * setWarehouseId is called. The new-date-UI decision uses whatever value is current when a row
     * is bound.
     */
    private Long warehouseId;
    /**
     * The EditText that currently holds focus. The focus listener sets it, and clears it only when
     * that same view loses focus. The numeric, give and remark watchers store into the Goods field
     * matching this view's id, not the view that fired, so they work only while the changed field
     * is the focused one.
     */
    private EditText mFocusEditText;
    /**
     * Row index being edited. It starts at 0, so the first bind moves focus into row 0. Touches,
     * focus changes and clicks update it. Watchers do nothing when it is -1 or not below
     * mDatas.size(), which keeps a stale index from reading past the list after rows are removed.
     */
    private int selectedEditTextPosition = 0;

    /**
     * Bill type value compared against Constants.BillType entries. It decides history-link
     * visibility, stock-line visibility, the new date UI and whether prices are locked for return
     * bills.
     */
    private int billType;

    /**
     * When true, both stock lines show their label followed by *** instead of the quantity. It
     * takes effect on the next bind, or the next updateStock call for the per-date line.
     */
    public void setHideStockNum(boolean hideStockNum) {
        isHideStockNum = hideStockNum;
    }

    private boolean isHideStockNum;

    /**
     * The base constructor takes the layout id before the data list, the reverse of this
     * constructor's parameter order.
     */
    public AddGoodsNewAdapter(Context context, List<Goods> mData, int mLayoutId,int billType) {
        super(context, mLayoutId, mData);
        this.billType = billType;
    }

    /**
     * Rows already on screen keep the date UI chosen at their last bind until they are rebound.
     */
    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * Inserts only when position lies in 0..size inclusive; otherwise the call is ignored.
     * Listeners and tags capture positions at bind time, so the rows from the insertion point on
     * are rebound. Example: with 3 items, inserting at 1 gives size 4 and refreshes 3 rows from
     * index 1. Inserting at 3 gives size 4, position equals size-1 and drops to 2, so rows 2 and 3
     * are refreshed, including the former last row.
     */
    @Override
    public void addData(int position, Goods data) {
        if (mDatas != null && position >= 0 && position <= mDatas.size()) {
            mDatas.add(position, data);
            this.notifyItemInserted(position);
            if (position != mDatas.size()) {
                if (position == (mDatas.size() - 1)) {
                    //  最后一个
                    position--;
                }
                this.notifyItemRangeChanged(position, mDatas.size() - position);
            }
        }
    }

    /**
     * Shows the specify-production-date layout on every row. initSpecif, which runs later in the
     * bind, hides it again for goods that have spec goods.
     */
    private boolean isShowSecifyDateConfig;

    public void setShowSecifyDateConfig(boolean showSecifyDateConfig) {
        isShowSecifyDateConfig = showSecifyDateConfig;
    }

    /**
     * The steps run in an order that later steps rely on. initListener sets the position tags that
     * the focus and touch listeners read, and it attaches listeners before any text is written.
     * updateStock and updateEditLayoutBackground overwrite the stock-line visibility and
     * background that initChangeOrderType sets, so reordering these calls changes what a row
     * shows.
     */
    @Override
    public void onBindViewHolder(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, int position) {
        final Goods item = mDatas.get(position);
        // A null entry returns here, so the recycled holder keeps showing whatever its previous
        // binding set.
        if (item == null) {
            return;
        }
        View rootView = holder.itemView;
        initListener(holder, rootView, item, position);
        initBaseViewDatas(holder, item, position);//更新界面数据
        initGuidePrice(holder, item, position);
        initChangeOrderType(holder, item);
        initProductDateAndStock(holder, item, position);
        initSpecif(holder, item);
        initPriceViewDatas(holder, item);

        initEditTextSelection(holder);
        initSelectFocus(holder);

        updateEditLayoutBackground(holder, item);

        initStockInfo(holder, item);

        initHideHeader(holder, item, position);

    }

    /**
     * Groups consecutive rows of the same goods. A row whose id equals the previous row's id hides
     * its header and gets no top margin. A different id shows the header with a 20dp margin, and
     * row 0 always shows its header. Example: ids 5, 5, 7 give header shown, hidden, then shown
     * with margin. If either id is null the method returns without touching the header, so the
     * recycled visibility remains.
     */
    private void initHideHeader(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootConvertView.getLayoutParams();
        if (position == 0) {
            holder.getView(R.id.layout_item_header).setVisibility(View.VISIBLE);
            layoutParams.topMargin = 0;
        } else {
            Goods lastItem = mDatas.get(position - 1);
            if (item.getId() == null || lastItem.getId() == null) {
                return;
            }
            if (item.getId().longValue() == lastItem.getId().longValue()) {
                // 与上一个实体是同一个
                holder.getView(R.id.layout_item_header).setVisibility(View.GONE);
                layoutParams.topMargin = 0;
            } else {
                // 非同一个
                holder.getView(R.id.layout_item_header).setVisibility(View.VISIBLE);
                layoutParams.topMargin = MainApplication.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.margin_20_dp);
            }
            holder.rootConvertView.setLayoutParams(layoutParams);
        }

    }

    private void initGuidePrice(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item, int position) {
        // Guide prices appear only when the company config enables goods discount. Otherwise the
        // line is hidden whatever prices the item carries.
        if (!AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
            holder.getView(R.id.top_guide_price_txt).setVisibility(View.GONE);
            return;
        }

        // Builds one line that lists each tier having a guide price as formatted price, slash and
        // unit name, in package, middle, base order. Two spaces follow the package and middle
        // parts. Example: with only package and base prices set, the line is the label, package
        // price/package unit, two spaces, then base price/base unit.
        if (item.hasGuidePrice()) {
            holder.getView(R.id.top_guide_price_txt).setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("指导价: ");
            if (item.hasPkgGuidePrice()) {
                builder.append(NumberUtils.formatMax4Min2(item.getPkgGuidePrice()));
                builder.append("/");
                builder.append(item.getPkgUnitName());
                builder.append("  ");
            }
            if (item.hasMidGuidePrice()) {
                builder.append(NumberUtils.formatMax4Min2(item.getMidGuidePrice()));
                builder.append("/");
                builder.append(item.getMidUnitName());
                builder.append("  ");
            }
            if (item.hasBaseGuidePrice()) {
                builder.append(NumberUtils.formatMax4Min2(item.getBaseGuidePrice()));
                builder.append("/");
                builder.append(item.getBaseUnitName());
            }
            holder.setText(R.id.top_guide_price_txt, builder.toString());
        } else {
            holder.getView(R.id.top_guide_price_txt).setVisibility(View.GONE);
        }
    }

    /************************************** 列表信息 ********************************************/


    /**
     * 晴空选中区域
     *
     * @param holder
     */
    private void initEditTextSelection(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder) {
        // Runs after the text setters in onBindViewHolder, so it applies to the text just bound in
        // each listed field.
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
     * 选择编辑框得到焦点的时候文字全选处理
     *
     * @param holder
     */
    private void initSelectFocus(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder) {
        // 点击自动选择文本框文字
        holder.setSelectAllOnFocus(R.id.et_max_price, true);
        holder.setSelectAllOnFocus(R.id.et_mid_price, true);
        holder.setSelectAllOnFocus(R.id.et_min_price, true);
        holder.setSelectAllOnFocus(R.id.et_max_amount, true);
        holder.setSelectAllOnFocus(R.id.et_mid_amount, true);
        holder.setSelectAllOnFocus(R.id.et_min_amount, true);
        holder.setSelectAllOnFocus(R.id.et_max_num, true);
        holder.setSelectAllOnFocus(R.id.et_mid_num, true);
        holder.setSelectAllOnFocus(R.id.et_min_num, true);
        // Give-quantity fields keep the cursor position on focus instead of selecting all, unlike
        // the quantity, price and amount fields above.
        holder.setSelectAllOnFocus(R.id.et_max_num_zeng, false);
        holder.setSelectAllOnFocus(R.id.et_mid_num_zeng, false);
        holder.setSelectAllOnFocus(R.id.et_min_num_zeng, false);
    }

    /**
     * 基础数据界面处理
     *
     * @param holder
     * @param item
     * @param position
     */
    private void initBaseViewDatas(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item, int position) {
        // Fills name, unit label, unit-tier visibility, stored quantities, remarks and the
        // specify-date line. In the selected row it also picks the field that takes focus.
        holder.setText(R.id.tv_goods_name, item.getName());

        // The conversion label comes from SaleBillService. An empty label hides the view and also
        // clears its text, so a recycled row does not keep the previous goods' label.
        String unifactorLable = SaleBillService.getInstance().getUnifactorLable(item);
        if (StringUtils.isEmpty(unifactorLable)) {
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.GONE);
            holder.setText(R.id.tv_unifactorLable, "");
        } else {
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_unifactorLable, unifactorLable);
        }

        String pkgUnitName = item.getPkgUnitName();
        String midUnitName = item.getMidUnitName();
        String baseUnitName = item.getBaseUnitName();
        // Each unit tier is shown only when its unit name is non-empty. Hiding a tier also hides
        // its give field and clears both of its unit labels. A goods with only a base unit
        // therefore shows only the base row and the base give field.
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
        // In the selected row, or row 0 when the index is -1, focus goes to the quantity field of
        // the largest named unit, package before middle before base. When a production date is
        // shown, the date field takes focus instead. If no unit has a name and no date is shown,
        // mFocusEditText keeps whatever it held before.
        if (position == (selectedEditTextPosition == -1 ? 0 : selectedEditTextPosition)) {
            // 自动补单位下的数量文本框获得焦点
            if (StringUtils.isNotEmpty(pkgUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_max_num);
            } else if (StringUtils.isNotEmpty(midUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_mid_num);
            } else if (StringUtils.isNotEmpty(baseUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_min_num);
            }
            if (item.isShowProductDate()) {
                //生产日期的获取焦点
                mFocusEditText = (EditText) holder.getView(R.id.et_productdate);
            }
            mFocusEditText.requestFocus();
        }

        // Null and zero quantities show as an empty field rather than 0. Other values pass through
        // String.valueOf and then Utils.cutDecimalTailZero. The three give quantities below follow
        // the same rule.
        if (item.getPkgQuantity() == null || item.getPkgQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_max_num, "");

        } else {
            holder.setText(R.id.et_max_num, Utils.cutDecimalTailZero(String.valueOf(item.getPkgQuantity())));
        }
        if (item.getMidQuantity() == null || item.getMidQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_mid_num, "");
        } else {
            holder.setText(R.id.et_mid_num, Utils.cutDecimalTailZero(String.valueOf(item.getMidQuantity())));
        }
        if (item.getBaseQuantity() == null || item.getBaseQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_min_num, "");
        } else {
            holder.setText(R.id.et_min_num, Utils.cutDecimalTailZero(String.valueOf(item.getBaseQuantity())));
        }

        if (item.getPkgGiveQuantity() == null || item.getPkgGiveQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_max_num_zeng, "");

        } else {
            holder.setText(R.id.et_max_num_zeng, Utils.cutDecimalTailZero(String.valueOf(item.getPkgGiveQuantity())));

        }
        if (item.getMidGiveQuantity() == null || item.getMidGiveQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_mid_num_zeng, "");
        } else {
            holder.setText(R.id.et_mid_num_zeng, Utils.cutDecimalTailZero(String.valueOf(item.getMidGiveQuantity())));
        }
        if (item.getBaseGiveQuantity() == null || item.getBaseGiveQuantity() == 0) {
            // 无商品数量，清空原来的文本
            holder.setText(R.id.et_min_num_zeng, "");
        } else {
            holder.setText(R.id.et_min_num_zeng, Utils.cutDecimalTailZero(String.valueOf(item.getBaseGiveQuantity())));
        }

        // 备注
        if (StringUtils.isNotEmpty(item.getPkgRemark())) {
            // Remarks are written on every bind, and empty ones clear the field, so a recycled row
            // never shows another goods' remark.
            holder.setText(R.id.et_max_remark, String.valueOf(item.getPkgRemark()));

        } else {
            holder.setText(R.id.et_max_remark, "");

        }
        if (StringUtils.isNotEmpty(item.getMidRemark())) {
            holder.setText(R.id.et_mid_remark, String.valueOf(item.getMidRemark()));
        } else {
            holder.setText(R.id.et_mid_remark, "");
        }
        if (StringUtils.isNotEmpty(item.getBaseRemark())) {
            holder.setText(R.id.et_min_remark, String.valueOf(item.getBaseRemark()));
        } else {
            holder.setText(R.id.et_min_remark, "");
        }

        if (StringUtils.isNotEmpty(item.getGiveRemark())) {
            holder.setText(R.id.et_zeng_remark, String.valueOf(item.getGiveRemark()));
        } else {
            holder.setText(R.id.et_zeng_remark, "");
        }

        // 指定日期
        View view = holder.getView(R.id.layout_specify_productdate);
        // Visibility follows the adapter-wide config, and initSpecif may hide this layout again
        // later in the bind.
        if (isShowSecifyDateConfig) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(item.getSpecifyDateOpt())) {
            // When the option equals the msg_specify_productdate_3 string it is shown on its own.
            // Otherwise an eight-character value is split 4, 2, 2 into year, month and day, joined
            // with slashes and appended to the option text. A value of any other length leaves the
            // previous text on screen. Any non-empty option shows the clear controls.
            if (item.getSpecifyDateOpt().equals(mContext.getString(R.string.msg_specify_productdate_3))) {

                holder.setText(R.id.tv_specify_date, item.getSpecifyDateOpt());

            } else {
                String specifyDateValue = item.getSpecifyDateValue();
                if (StringUtils.isNotEmpty(specifyDateValue) && specifyDateValue.length() == 8) {
                    String year = specifyDateValue.substring(0, 4);
                    String month = specifyDateValue.substring(4, 6);
                    String date = specifyDateValue.substring(6);
                    holder.setText(R.id.tv_specify_date, item.getSpecifyDateOpt() + year + "/" + month + "/" + date);
                }
            }

            // 已指定日期，显示取消的icon
            holder.getView(R.id.iv_clear).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.VISIBLE);
        } else {
            // No option: the default prompt is shown and both clear controls are hidden.
            holder.setText(R.id.tv_specify_date, R.string.msg_specify_productdate_0);
            holder.getView(R.id.iv_clear).setVisibility(View.GONE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.GONE);
        }

    }

    /**
     * Chooses between the classic date field and ChooseGoodsNewDateBar and fills the date text. It
     * then refreshes the per-date stock line and colours the quantity fields by their over-stock
     * state.
     */
    private void initProductDateAndStock(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item, int position) {
        View layoutProdDate = holder.getView(R.id.layout_product_date);
        View productdateTip = holder.getView(R.id.tv_productdate_tip);
        ChooseGoodsNewDateBar chooseNewGoodDateBar = (ChooseGoodsNewDateBar) holder.getView(R.id.bar_choose_good_date);
        // The new date UI, chosen by SaleBillService.isNewGoodsDateUi from bill type and
        // warehouse, replaces the classic date layout with the bar. The bar receives the warehouse
        // and bill type before bindGoodsData.
        if (item.isShowProductDate()) {
            layoutProdDate.setVisibility(View.VISIBLE);
            if (SaleBillService.isNewGoodsDateUi(this.billType, warehouseId)) {
                layoutProdDate.setVisibility(View.GONE);
                chooseNewGoodDateBar.setVisibility(View.VISIBLE);
                chooseNewGoodDateBar.setWarehouseId(warehouseId);
                chooseNewGoodDateBar.setBillType(billType);
                chooseNewGoodDateBar.bindGoodsData(item, new ChooseGoodsDateBar.UiOperatorListener() {
                    @Override
                    public void onChooseDateClick() {
                        // Routes the bar's date button through layout_select_date's click
                        // listener, so the same OnBaseClickListener path runs, including the
                        // update of selectedEditTextPosition.
                        holder.getView(R.id.layout_select_date).performClick();
                    }

                    @Override
                    public void onChangeDateTypeClick(int type) {
                        // Any date type other than 0 drops the entered date. If the stock has a
                        // displayable quantity, the stock line switches back to warehouse name
                        // plus available quantity, is redrawn, and the host is asked to recompute
                        // stock. Without such a quantity, only the date is cleared.
                        if (type != 0) {
                            item.setDisPlayProductDate(null);
                            Stock stock = item.getStock();
                            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                item.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                item.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                                updateStock(holder, item);
                                if (onDataDisposeListerner != null) {
                                    onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), position);
                                }
                            }

                        }
                    }

                    // This callback's position parameter shadows the bound position. It becomes
                    // the selected row before the text goes through mTextWatcherProductDateStock,
                    // which finds the row through selectedEditTextPosition, so the order of these
                    // two steps matters.
                    @Override
                    public void onEditTimeTextChange(Editable s, int position) {
                        selectedEditTextPosition = position;
                        mTextWatcherProductDateStock.afterTextChanged(s);
                        if ("无生产日期".equals(s.toString().trim())
                                && SaleBillService.isOpenAllBillStrictDate()) {
                            // With strict dates on, the 无生产日期 text is stored as the fixed sentinel
                            // date string. The stock line then shows that label with the quantity
                            // of the matching StockInfo, or 0 when none matches. The host is told
                            // to reset the queried quantity (false) and then to recompute stock.
                            item.setDisPlayProductDate("19700101");
                            String quantity = "0";
                            List<StockInfo> stockInfos = item.getStockInfos();
                            if (stockInfos != null && !stockInfos.isEmpty()) {
                                // Every entry is compared, so when several StockInfo entries
                                // match, the last one's quantity is used.
                                for (StockInfo info : stockInfos) {
                                    if (info.getDisplayProductionDate().equals("无生产日期")) {
                                        quantity = info.getDisplayQuantity();
                                    }
                                }
                            }
                            item.setDisPlayRealStockStr("无生产日期: " + quantity);
                            item.setDisPlayRealStockName("无生产日期" + ": ");
                            if (AddGoodsNewAdapter.this.onDataDisposeListerner != null) {
                                AddGoodsNewAdapter.this.onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, AddGoodsNewAdapter.this.selectedEditTextPosition, false);
                                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
                            }
                        }
                    }
                }, position, 0);
            } else {
                // Classic UI: the bar is hidden and layout_product_date stays visible.
                chooseNewGoodDateBar.setVisibility(View.GONE);
            }

        } else {
            layoutProdDate.setVisibility(View.GONE);
            chooseNewGoodDateBar.setVisibility(View.GONE);
        }
        // The date picker button follows the item flag, but the virtual-date config hides it
        // regardless of that flag.
        View layoutStandard = holder.getView(R.id.layout_select_date);
        // 是否显示日期选择
        if (item.isShowProductDateSelect()) {
            layoutStandard.setVisibility(View.VISIBLE);
        } else {
            layoutStandard.setVisibility(View.GONE);
        }
        // Both branches fill et_productdate the same way; the virtual-date branch differs only in
        // hiding the picker button.
        if (SaleBillService.isOpenBillVirtualDate()) {
            layoutStandard.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(item.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate, transfStr(item.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        } else {
            if (StringUtils.isNotEmpty(item.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate, transfStr(item.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        }

        // 显示查询库存
        updateStock(holder, item);

        /** 判断是否超量 */
        if (item.isBack()) {
            productdateTip.setVisibility(View.GONE);
            holder.setETTextColor(R.id.et_max_num, R.color.black);
            holder.setETTextColor(R.id.et_mid_num, R.color.black);
            holder.setETTextColor(R.id.et_min_num, R.color.black);
            holder.setETTextColor(R.id.et_max_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_mid_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_min_num_zeng, R.color.black);
        } else if (item.isOverAvalibleStock() && !item.isCal()) {
            if (!isAlreadyInputSpecifTasteQuanity(item)) {
                productdateTip.setVisibility(View.GONE);
            } else {
                productdateTip.setVisibility(View.VISIBLE);
            }
            holder.setETTextColor(R.id.et_max_num, R.color.light_red);
            holder.setETTextColor(R.id.et_mid_num, R.color.light_red);
            holder.setETTextColor(R.id.et_min_num, R.color.light_red);
            holder.setETTextColor(R.id.et_max_num_zeng, R.color.light_red);
            holder.setETTextColor(R.id.et_mid_num_zeng, R.color.light_red);
            holder.setETTextColor(R.id.et_min_num_zeng, R.color.light_red);
        } else {
            productdateTip.setVisibility(View.GONE);
            holder.setETTextColor(R.id.et_max_num, R.color.black);
            holder.setETTextColor(R.id.et_mid_num, R.color.black);
            holder.setETTextColor(R.id.et_min_num, R.color.black);
            holder.setETTextColor(R.id.et_max_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_mid_num_zeng, R.color.black);
            holder.setETTextColor(R.id.et_min_num_zeng, R.color.black);
        }
    }

    /**
     * Picks one of four backgrounds from two flags: uncompleted versus completed editing, and
     * return versus sale. It runs after initChangeOrderType in onBindViewHolder, so its choice
     * replaces the background set there.
     */
    private void updateEditLayoutBackground(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {
        if (item.isEditUncompleted()) {
            if (item.isBack()) {
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_reject_uncmpleted);
            } else {
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_uncompleted);
            }
        } else {
            if (item.isBack()) {
                //退货
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_reject);
            } else {
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_sale);
            }
        }

    }

    /**
     * Warehouse-level stock line, shown only when the Stock has a non-empty available quantity.
     * Otherwise the view is hidden, not just emptied.
     */
    private void initStockInfo(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {
        Stock stock = item.getStock();
        if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
            if (isHideStockNum) {
                holder.setText(R.id.tv_stock_num, stock.getWarehouseName() + ": ***");
            } else {
                holder.setText(R.id.tv_stock_num, stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
            }
            holder.getView(R.id.tv_stock_num).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_stock_num).setVisibility(View.GONE);
        }
    }

    /**
     * 更新库存
     */
    private void updateStock(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {
        // Per-date stock line. When text is present, it is INVISIBLE (keeping its space) for
        // rejected-order, rejected and push bills and visible for other bills. Without text it is
        // cleared and made INVISIBLE. In a bind this is the last write to layout_productdate_stock
        // visibility.
        if (StringUtils.isNotEmpty(item.getDisPlayRealStockStr())) {
            if (isHideStockNum) {
                holder.setText(R.id.tv_productdate_stock, transfStr(item.getDisPlayRealStockName() + "***"));
            } else {
                holder.setText(R.id.tv_productdate_stock, transfStr(item.getDisPlayRealStockStr()));
            }
            if ((billType == Constants.BillType.REJECTED_ORDER.getValue() || billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.PUSH.getValue())) {
                holder.getView(R.id.layout_productdate_stock).setVisibility(View.INVISIBLE);
            } else {
                holder.getView(R.id.layout_productdate_stock).setVisibility(View.VISIBLE);
            }
        } else {
            holder.setText(R.id.tv_productdate_stock, "");
            holder.getView(R.id.layout_productdate_stock).setVisibility(View.INVISIBLE);
        }

        // Input type 1 rewrites the date field and the stock text from the item whenever a display
        // date exists. This also happens when the date bar callback calls updateStock.
        if (item.getTypeInput() != null && item.getTypeInput().intValue() == 1) {// 类型为 1，设置时间
            if (StringUtils.isNotEmpty(item.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate, transfStr(item.getDisPlayProductDate()));
                if (isHideStockNum) {
                    holder.setText(R.id.tv_productdate_stock, transfStr(item.getDisPlayRealStockName() + "***"));
                } else {
                    holder.setText(R.id.tv_productdate_stock, transfStr(item.getDisPlayRealStockStr()));
                }

            }
        }
    }

    /**
     * 销售/退货标签
     *
     * @param holder
     * @param item
     */
    private void initChangeOrderType(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {
        // Sale/return tag: the icon and background follow isBack. The tag itself is hidden when
        // SaleBillService does not allow returns in a sale. updateStock replaces the stock-line
        // visibility set here later in the same bind.
        View viewChange = holder.getView(R.id.ic_billtype_state);
        View viewStock = holder.getView(R.id.layout_productdate_stock);
        if (item.isShowSaleReject()) {
            viewChange.setVisibility(View.VISIBLE);
            viewStock.setVisibility(View.VISIBLE);
            if (item.isBack()) {
                holder.setImageBitmap(R.id.ic_billtype_state, R.drawable.icon_tag_reject);
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_reject);
            } else {
                holder.setImageBitmap(R.id.ic_billtype_state, R.drawable.icon_tag_sale);
                holder.getView(R.id.layout_goods_edit).setBackgroundResource(R.drawable.bg_layout_goods_edit_sale);
            }

            if (!SaleBillService.getInstance().isAllowRejectInSale()) {
                viewChange.setVisibility(View.GONE);
            } else {
                viewChange.setVisibility(View.VISIBLE);
            }
        } else {
            viewChange.setVisibility(View.GONE);
            viewStock.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 顶部区域价格显示处理
     *
     * @param holder
     * @param item
     */
    private void initPriceViewDatas(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {

        // Prices are shown through formatMoneyByCutZero_4Decimal and amounts through
        // formatMoneyByCutZero, both followed by cutDecimalTailZero. A null value empties the
        // field. mTextWatcher rounds input through the same two formatters, so displayed and
        // stored values follow one rule.
        Double pkPrice = item.getPkgRealPrice();
        Double midPrice = item.getMidRealPrice();
        Double basePrice = item.getBaseRealPrice();

        if (pkPrice != null) {
            holder.setText(R.id.et_max_price, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero_4Decimal(pkPrice)));
        } else {
            holder.setText(R.id.et_max_price, "");
        }
        if (midPrice != null) {
            holder.setText(R.id.et_mid_price, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero_4Decimal(midPrice)));
        } else {
            holder.setText(R.id.et_mid_price, "");
        }
        if (basePrice != null) {
            holder.setText(R.id.et_min_price, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero_4Decimal(basePrice)));
        } else {
            holder.setText(R.id.et_min_price, "");
        }
        // 小计金额
        Double pkMoney = item.getPkgSubAmounte();
        Double midMoney = item.getMidSubAmounte();
        Double baseMoney = item.getBaseSubAmounte();

        if (pkMoney != null) {
            holder.setText(R.id.et_max_amount, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero(pkMoney)));
        } else {
            holder.setText(R.id.et_max_amount, "");
        }
        if (midMoney != null) {
            holder.setText(R.id.et_mid_amount, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero(midMoney)));
        } else {
            holder.setText(R.id.et_mid_amount, "");
        }
        if (baseMoney != null) {
            holder.setText(R.id.et_min_amount, Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero(baseMoney)));
        } else {
            holder.setText(R.id.et_min_amount, "");
        }


        View layout_max_price_select = holder.getView(R.id.layout_max_price_select);
        View layout_mid_price_select = holder.getView(R.id.layout_mid_price_select);
        View layout_min_price_select = holder.getView(R.id.layout_min_price_select);
        // Prices are locked when the item is flagged isModPrice, the bill is a return type, or the
        // row is a return; goods discount still allows editing them. Locked rows show the
        // price-select buttons and make amounts read-only. Other rows make prices and amounts
        // editable and hide the buttons. initListener applies the same condition to the price
        // click listeners.
        if (item.isModPrice() || isRejectType() || item.isBack()) {
            // 开启商品折扣时价格仍可修改
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                holder.setEditable(R.id.et_max_price, true);
                holder.setEditable(R.id.et_mid_price, true);
                holder.setEditable(R.id.et_min_price, true);
            } else {
                holder.setEditable(R.id.et_max_price, false);
                holder.setEditable(R.id.et_mid_price, false);
                holder.setEditable(R.id.et_min_price, false);
            }
        } else {
            holder.setEditable(R.id.et_max_price, true);
            holder.setEditable(R.id.et_mid_price, true);
            holder.setEditable(R.id.et_min_price, true);
        }
        if (item.isModPrice() || isRejectType() || item.isBack()) {
            layout_max_price_select.setVisibility(View.VISIBLE);
            layout_mid_price_select.setVisibility(View.VISIBLE);
            layout_min_price_select.setVisibility(View.VISIBLE);
            holder.setEditable(R.id.et_max_amount, false);
            holder.setEditable(R.id.et_mid_amount, false);
            holder.setEditable(R.id.et_min_amount, false);
        } else {
            layout_max_price_select.setVisibility(View.GONE);
            layout_mid_price_select.setVisibility(View.GONE);
            layout_min_price_select.setVisibility(View.GONE);
            holder.setEditable(R.id.et_max_amount, true);
            holder.setEditable(R.id.et_mid_amount, true);
            holder.setEditable(R.id.et_min_amount, true);
        }
    }

    /**
     * 规格显示和编辑查询数量
     *
     * @param holder
     * @param item
     */
    private void initSpecif(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, Goods item) {
        // Spec goods control quantity editing. Without them, both spec buttons are hidden and all
        // six quantity fields are read-only. With them, editability starts from
        // isMustInputNumInSpecif and is then revised per group by the sum of the quantities
        // already entered on the spec goods.
        List<Goods> specifGoods = item.getSpecifGoods();
        TextView textViewSpec = (TextView) holder.getView(R.id.tv_selectSpec);
        TextView textViewSpecZeng = (TextView) holder.getView(R.id.tv_selectSpec_zeng);
        if (specifGoods == null || specifGoods.isEmpty()) {
            textViewSpec.setVisibility(View.GONE);
            textViewSpecZeng.setVisibility(View.GONE);

            holder.setEditable(R.id.et_max_num, false);
            holder.setEditable(R.id.et_mid_num, false);
            holder.setEditable(R.id.et_min_num, false);
            holder.setEditable(R.id.et_max_num_zeng, false);
            holder.setEditable(R.id.et_mid_num_zeng, false);
            holder.setEditable(R.id.et_min_num_zeng, false);
        } else {
            textViewSpec.setVisibility(View.VISIBLE);
            textViewSpecZeng.setVisibility(View.VISIBLE);
            // Rows with spec goods hide the specify-date layout even when the config shows it.
            View view = holder.getView(R.id.layout_specify_productdate);
            if (isShowSecifyDateConfig) {
                view.setVisibility(View.GONE);
            }
            if (item.isMustInputNumInSpecif()) {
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

            if (specifGoods == null || specifGoods.isEmpty()) {

            } else {
                // Sums each tier across the spec goods, skipping nulls. If all sums are zero, the
                // spec button gets the task background and the main quantity fields follow
                // isMustInputNumInSpecif. Any non-zero sum gives the input background, editable
                // main quantity fields, and removal of focus from the current field. Example: spec
                // goods with package 2 and base 3 give sums 2, 0, 3, so the fields become
                // editable.
                double maxQuantitySure = 0;
                double midQuantitySure = 0;
                double baseQuantitySure = 0;
                for (Goods goods : specifGoods) {
                    Double pkgQuantity = goods.getPkgQuantity();
                    if (pkgQuantity != null) {
                        maxQuantitySure += pkgQuantity;
                    }
                    Double midQuantity = goods.getMidQuantity();
                    if (midQuantity != null) {
                        midQuantitySure += midQuantity;
                    }
                    Double baseQuantity = goods.getBaseQuantity();
                    if (baseQuantity != null) {
                        baseQuantitySure += baseQuantity;
                    }

                }

                if (maxQuantitySure == 0 && midQuantitySure == 0 && baseQuantitySure == 0) {
                    holder.getView(R.id.tv_selectSpec).setBackgroundResource(R.drawable.bg_tv_task);
                    holder.setEditable(R.id.et_max_num, false);
                    holder.setEditable(R.id.et_mid_num, false);
                    holder.setEditable(R.id.et_min_num, false);

                    if (item.isMustInputNumInSpecif()) {
                        holder.setEditable(R.id.et_max_num, true);
                        holder.setEditable(R.id.et_mid_num, true);
                        holder.setEditable(R.id.et_min_num, true);
                    } else {
                        holder.setEditable(R.id.et_max_num, false);
                        holder.setEditable(R.id.et_mid_num, false);
                        holder.setEditable(R.id.et_min_num, false);
                    }

                } else {

                    holder.getView(R.id.tv_selectSpec).setBackgroundResource(R.drawable.bg_tv_task_input);

                    holder.setEditable(R.id.et_max_num, true);
                    holder.setEditable(R.id.et_mid_num, true);
                    holder.setEditable(R.id.et_min_num, true);
                    if (mFocusEditText != null) {
                        mFocusEditText.clearFocus();
                    }
                }
            }


            // The same summing rule applied to the give spec goods drives the give quantity fields
            // and the give spec button. An empty give list leaves those fields as set above.
            List<Goods> specifGoodsGive = item.getSpecifGoodsGive();
            if (specifGoodsGive == null || specifGoodsGive.isEmpty()) {

            } else {
                double maxQuantitySure = 0;
                double midQuantitySure = 0;
                double baseQuantitySure = 0;
                for (Goods goods : specifGoodsGive) {
                    Double pkgQuantity = goods.getPkgQuantity();
                    if (pkgQuantity != null) {
                        maxQuantitySure += pkgQuantity;
                    }
                    Double midQuantity = goods.getMidQuantity();
                    if (midQuantity != null) {
                        midQuantitySure += midQuantity;
                    }
                    Double baseQuantity = goods.getBaseQuantity();
                    if (baseQuantity != null) {
                        baseQuantitySure += baseQuantity;
                    }
                }

                if (maxQuantitySure == 0 && midQuantitySure == 0 && baseQuantitySure == 0) {
                    holder.getView(R.id.tv_selectSpec_zeng).setBackgroundResource(R.drawable.bg_tv_task);
                    holder.setEditable(R.id.et_max_num_zeng, false);
                    holder.setEditable(R.id.et_mid_num_zeng, false);
                    holder.setEditable(R.id.et_min_num_zeng, false);
                    if (item.isMustInputNumInSpecif()) {
                        holder.setEditable(R.id.et_max_num_zeng, true);
                        holder.setEditable(R.id.et_mid_num_zeng, true);
                        holder.setEditable(R.id.et_min_num_zeng, true);
                    } else {
                        holder.setEditable(R.id.et_max_num_zeng, false);
                        holder.setEditable(R.id.et_mid_num_zeng, false);
                        holder.setEditable(R.id.et_min_num_zeng, false);
                    }
                } else {
                    holder.getView(R.id.tv_selectSpec_zeng).setBackgroundResource(R.drawable.bg_tv_task_input);

                    holder.setEditable(R.id.et_max_num_zeng, true);
                    holder.setEditable(R.id.et_mid_num_zeng, true);
                    holder.setEditable(R.id.et_min_num_zeng, true);
                    if (mFocusEditText != null) {
                        mFocusEditText.clearFocus();
                    }
                }
            }
        }

        // 赠品区域显示
        if (item.isShowGive()) {
            // The give area is shown when the item allows gifts or is a return, and its spec
            // button appears only when spec goods exist. This overrides the give spec button
            // visibility set earlier in this method.
            if (specifGoods != null && !specifGoods.isEmpty()) {
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.GONE);
            }
            holder.getView(R.id.layout_zeng_item).setVisibility(View.VISIBLE);
        } else {
            if (item.isBack()) {
                if (specifGoods != null && !specifGoods.isEmpty()) {
                    holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.GONE);
                }
                holder.getView(R.id.layout_zeng_item).setVisibility(View.VISIBLE);

            } else {
                holder.getView(R.id.tv_selectSpec_zeng).setVisibility(View.GONE);
                holder.getView(R.id.layout_zeng_item).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化监听
     *
     * @param mHolder
     * @param view
     * @param position
     */
    private void initListener(IBaseRecylerViewAdapter.IBaseRecylerViewHolder mHolder, View view, Goods item, int position) {
        // Each bind creates new listeners that capture this bind's position. The captured
        // positions go stale when rows shift, which is why addData rebinds the following rows.
        mHolder.getView(R.id.ic_billtype_state).setOnClickListener(new OnBaseClickListener(position));
        mHolder.getView(R.id.layout_add_new).setOnClickListener(new OnBaseClickListener(position));  //添加
        mHolder.getView(R.id.tv_selectSpec).setOnClickListener(new OnBaseClickListener(position));//商品规格
        mHolder.getView(R.id.tv_selectSpec_zeng).setOnClickListener(new OnBaseClickListener(position));//商品规格
        mHolder.getView(R.id.layout_select_date).setOnClickListener(new OnBaseClickListener(position));//选择日期
        mHolder.getView(R.id.layout_specifydate_clear).setOnClickListener(new OnBaseClickListener(position));//清除指定日期
        mHolder.getView(R.id.tv_specify_date).setOnClickListener(new OnBaseClickListener(position));//指定日期选择日期

        // Each price-select button passes its own price EditText to the host along with the row.
        mHolder.getView(R.id.layout_max_price_select).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_max_price)));//大单位价格
        mHolder.getView(R.id.layout_mid_price_select).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_mid_price)));//中单位价格
        mHolder.getView(R.id.layout_min_price_select).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_min_price)));//小单位价格

        // Price fields are clickable only under the locked-price condition with goods discount
        // enabled; the click then reaches the host with the unit details from onClick. Other rows
        // remove the click listener so a recycled view does not keep one.
        if (item.isModPrice() || isRejectType() || item.isBack()) {
            // 开启商品折扣时价格仍可点击修改
            if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()) {
                mHolder.getView(R.id.et_max_price).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_max_price)));
                mHolder.getView(R.id.et_mid_price).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_mid_price)));
                mHolder.getView(R.id.et_min_price).setOnClickListener(new OnBaseClickListener(position, (EditText) mHolder.getView(R.id.et_min_price)));
            } else {
                mHolder.getView(R.id.et_max_price).setOnClickListener(null);
                mHolder.getView(R.id.et_mid_price).setOnClickListener(null);
                mHolder.getView(R.id.et_min_price).setOnClickListener(null);
            }
        } else {
            mHolder.getView(R.id.et_max_price).setOnClickListener(null);
            mHolder.getView(R.id.et_mid_price).setOnClickListener(null);
            mHolder.getView(R.id.et_min_price).setOnClickListener(null);
        }

        mHolder.getView(R.id.layout_delete).setOnClickListener(new OnBaseClickListener(position));
        // Purchase-history link only for rejected-order, rejected, order and normal bills. For
        // other bills it is hidden, and a listener set on an earlier bind stays attached.
        if (billType == Constants.BillType.REJECTED_ORDER.getValue() || billType == Constants.BillType.REJECTED.getValue() || billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue()) {
            mHolder.getView(R.id.tv_history_record).setOnClickListener(new OnBaseClickListener(position));
            mHolder.getView(R.id.tv_history_record).setVisibility(View.VISIBLE);
        } else {
            mHolder.getView(R.id.tv_history_record).setVisibility(View.GONE);
        }

        // 点击数量框时关联对应的规格按钮
        if (item.isMustInputNumInSpecif()) {
            // When quantities must be entered per spec, tapping a quantity field forwards the
            // matching spec button to the host as mRootView. The give fields point to the give
            // spec button.
            mHolder.getView(R.id.et_max_num).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec)));
            mHolder.getView(R.id.et_mid_num).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec)));
            mHolder.getView(R.id.et_min_num).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec)));
            mHolder.getView(R.id.et_max_num_zeng).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec_zeng)));
            mHolder.getView(R.id.et_mid_num_zeng).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec_zeng)));
            mHolder.getView(R.id.et_min_num_zeng).setOnClickListener(new OnBaseClickListener(position).setRootView(mHolder.getView(R.id.tv_selectSpec_zeng)));
        } else {
            mHolder.getView(R.id.et_max_num).setOnClickListener(null);
            mHolder.getView(R.id.et_mid_num).setOnClickListener(null);
            mHolder.getView(R.id.et_min_num).setOnClickListener(null);
            mHolder.getView(R.id.et_max_num_zeng).setOnClickListener(null);
            mHolder.getView(R.id.et_mid_num_zeng).setOnClickListener(null);
            mHolder.getView(R.id.et_min_num_zeng).setOnClickListener(null);
        }
        // Every editable field gets touch and focus listeners and a position tag. Text watchers
        // are attached later, only when a field gains focus.
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_productdate));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_max_num));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_mid_num));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_min_num));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_max_num_zeng));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_mid_num_zeng));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_min_num_zeng));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_max_price));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_mid_price));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_min_price));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_max_amount));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_mid_amount));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_min_amount));

        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_max_remark));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_mid_remark));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_min_remark));
        addEditTextWatcher(position, (EditText) mHolder.getView(R.id.et_zeng_remark));

        // Tags on the row let code outside the adapter map a row view back to its position, goods
        // id and display date.
        if (view != null) {
            view.setTag(R.id.item_root, position);
        }
        mHolder.getView(R.id.layout_root).setTag(R.id.item_root_position, position);
        mHolder.getView(R.id.layout_root).setTag(R.id.item_root_goodsId, item.getId());
        mHolder.getView(R.id.layout_root).setTag(R.id.item_root_product_date, item.getDisPlayProductDate());

        // The quantity range limit is applied to the quantity, give and price fields; the amount
        // fields get the amount range.
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_max_num));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_min_num));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_mid_num));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_max_num_zeng));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_mid_num_zeng));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_min_num_zeng));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_max_price));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_mid_price));
        ViewUtils.setQuantityRange((EditText) mHolder.getView(R.id.et_min_price));

        ViewUtils.setAmountRange((EditText) mHolder.getView(R.id.et_max_amount));
        ViewUtils.setAmountRange((EditText) mHolder.getView(R.id.et_mid_amount));
        ViewUtils.setAmountRange((EditText) mHolder.getView(R.id.et_min_amount));
    }

    /**
     * 是订退单
     * @return
     */
    private boolean isRejectType() {
        // True for rejected-order and rejected bills. Together with isModPrice and isBack it locks
        // prices.
        return  billType == Constants.BillType.REJECTED_ORDER.getValue() || billType == Constants.BillType.REJECTED.getValue();
    }


    /**
     * Click listener tied to one row position. It can also carry the price EditText or a related
     * root view to pass on to the host.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;
        private TextView mInputEditText;
        private View mRootView;

        public OnBaseClickListener(int position) {
            this.mPosition = position;
        }

        /**
         * Returns this so it can be chained after the constructor, as initListener does for the
         * quantity fields.
         */
        public OnBaseClickListener setRootView(View rootView) {
            mRootView = rootView;
            return this;
        }

        public OnBaseClickListener(int position, EditText et) {
            this.mPosition = position;
            this.mInputEditText = et;
        }

        @Override
        public void onClick(View view) {
            // The selected row is updated before the check on the host listener, so even an
            // unhandled click moves the edit row. The item is read from mDatas by the captured
            // position.
            selectedEditTextPosition = mPosition;
            final Goods item = mDatas.get(mPosition);
            if (onIViewClickListener != null) {
                switch (view.getId()) {
                    case R.id.layout_max_price_select:
                    case R.id.layout_mid_price_select:
                    case R.id.layout_min_price_select:
                        onIViewClickListener.onIViewClick(view, mPosition, mInputEditText);
                        break;
                    case R.id.tv_specify_date:
                    case R.id.layout_select_date:
                    case R.id.layout_specifydate_clear:
                        // Only the specify-date and clear controls take focus away from the
                        // current field; the picker button leaves it focused. Focus moves only
                        // when some field currently holds it.
                        if (view.getId() != R.id.layout_select_date) {
                            // 指定批号，让编辑框失去焦点，方便dialog回来重新录入状态给编辑框获取焦点
                            if (mFocusEditText != null) {
                                mFocusEditText.clearFocus();
                                view.requestFocus();
                            }
                        }
                        // These buttons are registered without setRootView, so mRootView is null
                        // for them.
                        onIViewClickListener.onIViewClick(view, mPosition, mDatas.get(mPosition).getStockInfos(), mRootView);
                        break;
                    case R.id.et_max_price:
                        // Price fields send the item, the tier's unit id, the field, the unit name
                        // and the goods name, so the host knows which tier was tapped.
                        onIViewClickListener.onIViewClick(view, mPosition, item, item.getPkgUnitId(), mInputEditText, item.getPkgUnitName(), item.getName());
                        break;
                    case R.id.et_mid_price:
                        onIViewClickListener.onIViewClick(view, mPosition, item, item.getMidUnitId(), mInputEditText, item.getMidUnitName(), item.getName());
                        break;
                    case R.id.et_min_price:
                        onIViewClickListener.onIViewClick(view, mPosition, item, item.getBaseUnitId(), mInputEditText, item.getBaseUnitName(), item.getName());
                        break;
                    default:
                        // Covers add, delete, history, the tag, the spec buttons and forwarded
                        // quantity taps. mRootView is the spec button only for the forwarded
                        // quantity taps and null for the rest.
                        onIViewClickListener.onIViewClick(view, mPosition, mRootView);
                        break;
                }
            }
        }
    }

    /**
     * Attached to a remark field only while it has focus. It stores the text into the selected
     * row's remark chosen by the focused field's id, and stores empty text as null rather than an
     * empty string.
     */
    private TextWatcher mTextWatcherRemark = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition != -1 && mFocusEditText != null && selectedEditTextPosition < mDatas.size()) {
                Goods item = mDatas.get(selectedEditTextPosition);
                String editTextStr = null;
                if (!StringUtils.isEmpty(s)) {
                    editTextStr = String.valueOf(s);
                }
                switch (mFocusEditText.getId()) {
                    case R.id.et_max_remark:
                        item.setPkgRemark(editTextStr);
                        break;
                    case R.id.et_mid_remark:
                        item.setMidRemark(editTextStr);
                        break;
                    case R.id.et_min_remark:
                        item.setBaseRemark(editTextStr);
                        break;
                    case R.id.et_zeng_remark:
                        item.setGiveRemark(editTextStr);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Handles the quantity, price and amount fields while they are focused. It checks the
     * production date when required, parses and rounds the text, stores it on the selected row and
     * notifies the host. It detaches itself while working so text changes made here or by the host
     * do not re-enter, and reattaches at the end.
     */
    private TextWatcher mTextWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition != -1 && mFocusEditText != null && selectedEditTextPosition < mDatas.size()) {
                // A leading dot clears the field. The watcher is still attached at this point, so
                // setText re-enters with empty text, which then stores null for that field once
                // past the date check. Example: typing a lone "." leaves an empty field and a null
                // value.
                if (StringUtils.isNotEmpty(s) && s.toString().indexOf(".") == 0) {//以.开头则清空
                    mFocusEditText.setText("");
                    return;
                }
                mFocusEditText.removeTextChangedListener(this);
                Goods item = mDatas.get(selectedEditTextPosition);

                if (item.isShowProductDate()) {
                    switch (mFocusEditText.getId()) {
                        case R.id.et_max_num:
                        case R.id.et_mid_num:
                        case R.id.et_min_num:
                            // On a quantity field with an unacceptable production date, the text
                            // is cleared while this watcher is detached. The stored quantity
                            // therefore keeps its previous value, and the host receives the error
                            // id in productShowTips. The watcher is reattached only if focus
                            // stayed on the same field during the callback.
                            if (!isCorrectForInputProductDate(item)) {
                                EditText editText = mFocusEditText;
                                mFocusEditText.setText("");
                                if (onDataDisposeListerner != null) {
                                    onDataDisposeListerner.onDisposeBefore(AddGoodsNewAdapter.TYPE_AUTO_UPDATE_PRODUCTDATE, selectedEditTextPosition, mFocusEditText, productShowTips);
                                }
                                if (mFocusEditText == editText) {
                                    editText.addTextChangedListener(this);
                                }
                                return;
                            } else {
                                if (onDataDisposeListerner != null) {
                                    // A valid date tells the host to reset the queried stock
                                    // quantity (true) before the new value is stored.
                                    onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                Double editTextValue = null;
                if (!StringUtils.isEmpty(s)) {
                    switch (mFocusEditText.getId()) {
                        case R.id.et_max_num:
                        case R.id.et_max_price:
                        case R.id.et_mid_num:
                        case R.id.et_mid_price:
                        case R.id.et_min_num:
                        case R.id.et_min_price:
                            // Quantities and prices are rounded through the four-decimal formatter
                            // and parsed back. Text that Double.parseDouble rejects leaves null,
                            // which then clears the stored value.
                            try {
                                editTextValue = Double.parseDouble(Utils.formatMoneyByCutZero_4Decimal(Double.parseDouble(s.toString())));
                            } catch (NumberFormatException e) {
                            }
                            break;
                        case R.id.et_max_amount:
                        case R.id.et_mid_amount:
                        case R.id.et_min_amount:
                            try {
                                // Amounts are rounded through the money formatter instead of the
                                // four-decimal one.
                                editTextValue = Double.parseDouble(Utils.formatMoneyByCutZero(Double.parseDouble(s.toString())));
                            } catch (NumberFormatException e) {
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The target Goods field is chosen by the focused view's id; an empty field stores
                // null.
                switch (mFocusEditText.getId()) {
                    case R.id.et_max_num:
                        item.setPkgQuantity(editTextValue);
                        break;
                    case R.id.et_mid_num:
                        item.setMidQuantity(editTextValue);
                        break;
                    case R.id.et_min_num:
                        item.setBaseQuantity(editTextValue);
                        break;
                    case R.id.et_max_price:
                        item.setPkgRealPrice(editTextValue);
                        break;
                    case R.id.et_mid_price:
                        item.setMidRealPrice(editTextValue);
                        break;
                    case R.id.et_min_price:
                        item.setBaseRealPrice(editTextValue);
                        break;
                    case R.id.et_max_amount:
                        item.setPkgSubAmounte(editTextValue);
                        break;
                    case R.id.et_mid_amount:
                        item.setMidSubAmounte(editTextValue);
                        break;
                    case R.id.et_min_amount:
                        item.setBaseSubAmounte(editTextValue);
                        break;
                    default:
                        break;
                }

                switch (mFocusEditText.getId()) {
                    // Quantity changes trigger a stock recompute for this goods id and row.
                    case R.id.et_max_num:
                    case R.id.et_mid_num:
                    case R.id.et_min_num:
                        if (onDataDisposeListerner != null) {
                            onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
                        }
                        break;
                    default:
                        break;
                }
                switch (mFocusEditText.getId()) {
                    case R.id.et_max_price:
                    case R.id.et_mid_price:
                    case R.id.et_min_price:
                        // Price changes request rate-based recalculation only when
                        // CommonService.isPrePriceRateConfig is on; amounts never do.
                        if (CommonService.isPrePriceRateConfig()) {// 开启真实辅助换算率的情况下自动计算下换算率
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDispose(TYPE_AUTO_CALCULATE_PRICE_BY_RATE, mFocusEditText, selectedEditTextPosition);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Every stored change ends with the amount recompute from quantity and price,
                // after the specific callbacks above.
                if (onDataDisposeListerner != null) {
                    onDataDisposeListerner.onDispose(TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM, mFocusEditText, selectedEditTextPosition);
                }
                mFocusEditText.addTextChangedListener(this);
            }
        }
    };

    /**
     * Give-quantity watcher, attached only while a give field has focus. It follows the flow of
     * mTextWatcher, with three differences: the date check covers all three give fields, values
     * are rounded with formatQuantityByCutZero, and only a stock recompute is requested.
     */
    private TextWatcher mTextWatcherGive = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition != -1 && mFocusEditText != null && selectedEditTextPosition < mDatas.size()) {
                if (StringUtils.isNotEmpty(s) && s.toString().indexOf(".") == 0) {//以.开头则清空
                    mFocusEditText.setText("");
                    return;
                }
                mFocusEditText.removeTextChangedListener(this);
                Goods item = mDatas.get(selectedEditTextPosition);
                if (item.isShowProductDate()) {
                    // 进行判断是否不符合

                    if (!isCorrectForInputProductDate(item)) {
                        // A rejected date clears the field while the watcher is detached, so the
                        // stored give quantity is unchanged. The watcher is reattached only if
                        // focus stayed on the same field.
                        EditText editText = mFocusEditText;
                        mFocusEditText.setText("");
                        if (onDataDisposeListerner != null) {
                            onDataDisposeListerner.onDisposeBefore(AddGoodsNewAdapter.TYPE_AUTO_UPDATE_PRODUCTDATE, selectedEditTextPosition, mFocusEditText, productShowTips);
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
                Double editTextValue = null;
                if (!StringUtils.isEmpty(s)) {
                    try {
                        editTextValue = Double.parseDouble(Utils.formatQuantityByCutZero(Double.parseDouble(s.toString())));
                    } catch (NumberFormatException e) {
                    }
                }

                switch (mFocusEditText.getId()) {
                    case R.id.et_max_num_zeng:
                        item.setPkgGiveQuantity(editTextValue);
                        break;
                    case R.id.et_mid_num_zeng:
                        item.setMidGiveQuantity(editTextValue);
                        break;
                    case R.id.et_min_num_zeng:
                        item.setBaseGiveQuantity(editTextValue);
                        break;
                    default:
                        break;
                }

                //实时计算库存
                if (onDataDisposeListerner != null) {
                    onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
                }
                mFocusEditText.addTextChangedListener(this);
            }
        }
    };

    /**
     * Date watcher, attached while et_productdate has focus, and also called directly by the date
     * bar after selectedEditTextPosition is set. It does not depend on mFocusEditText. It stores
     * the raw text at once but validates only from eight characters on.
     */
    private TextWatcher mTextWatcherProductDateStock = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition != -1 && selectedEditTextPosition < mDatas.size()) {
                Goods item = mDatas.get(selectedEditTextPosition);
                String productDate = "";
                // Clearing the field drops the date, restores the warehouse-level stock line when
                // a quantity is known, and tells the host to reset the queried quantity.
                if (s.length() == 0) {
                    item.setDisPlayProductDate(null);
                    Stock stock = item.getStock();
                    if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                        item.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                        item.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                    }
                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                    }
                } else {
                    productDate = s.toString();
                    item.setDisPlayProductDate(productDate);
                }

                // The no-date label itself and any text shorter than eight characters stop here
                // without validation. Example: six typed digits are stored as entered, and
                // isCorrectForInputProductDate later prefixes 20 when a quantity is typed.
                if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(productDate)) {
                    return;
                } else if (productDate.length() < 8) {
                    // 不足8位时不校验
                    return;
                }
                // An invalid eight-character date only shows a toast; the raw text stays stored on
                // the item.
                if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                    ToastUtils.showShort(R.string.msg_inputproductdate_error);
                } else {
                    item.setDisPlayProductDate(productDate);
                    // The sentinel date is stored as the no-date label, and the same label
                    // replaces its formatted form when looking up StockInfo entries.
                    if (productDate.equals("19700101")) {
                        item.setDisPlayProductDate(MainApplication.getContext().getString(R.string.lable_productdate_item));
                    }
                    // 动态根据生产日期和库存信息显示
                    String displayProductionDate = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd");
                    if ("1970-01-01".equals(displayProductionDate)) {
                        displayProductionDate = mContext.getString(R.string.lable_productdate_item);
                    }
                    String quantity = "0";
                    // The last matching StockInfo wins, and no match gives 0.
                    List<StockInfo> stockInfos = item.getStockInfos();
                    if (stockInfos != null && !stockInfos.isEmpty()) {
                        for (StockInfo info : stockInfos) {
                            if (info.getDisplayProductionDate().equals(displayProductionDate)) {
                                quantity = info.getDisplayQuantity();
                            }
                        }
                    }
                    // Only strict-date mode updates the stock line and asks the host to reset the
                    // queried quantity (false) and recompute stock. Otherwise storing the date is
                    // the only effect.
                    if (SaleBillService.isOpenAllBillStrictDate()) {// 只有开启严查日期才有用
                        item.setDisPlayRealStockStr(displayProductionDate + ": " + quantity);
                        item.setDisPlayRealStockName(displayProductionDate + ": ");

                        // 重置查询的数量
                        if (onDataDisposeListerner != null) {
                            onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, false);
                        }
                        //实时计算库存
                        if (onDataDisposeListerner != null) {
                            onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, item.getId(), selectedEditTextPosition);
                        }

                    }


                }
            }
        }
    };

    /**
     * 为编辑框绑定触摸、焦点和输入监听
     *
     * @param position
     * @param editText
     */
    private void addEditTextWatcher(final int position, final EditText editText) {
        // On finger up, the touch listener records the row from the tag. Returning false lets the
        // EditText handle the touch normally, so focus and cursor still change.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 记录当前编辑的行
                    EditText thisTest = (EditText) view;
                    // The tag is set at the end of addEditTextWatcher, before any touch can
                    // arrive.
                    selectedEditTextPosition = (int) thisTest.getTag();
                    switch (thisTest.getId()) {
                        case R.id.et_max_remark:
                        case R.id.et_mid_remark:
                        case R.id.et_min_remark:
                        case R.id.et_zeng_remark:
                            // Remark taps are also reported to the host with the view and its row
                            // tag.
                            if (onIViewClickListener != null) {
                                onIViewClickListener.onIViewClick(editText, thisTest.getTag());
                            }
                            break;
                        default:
                            break;
                    }

                }
                return false;
            }
        });
        // The focus listener moves the edit state with focus. Gaining focus sets mFocusEditText
        // and the row. Losing it clears mFocusEditText only while it still points at this view,
        // since another field may already have taken over. It then attaches or removes the watcher
        // that matches the field, so bind-time setText on unfocused fields does not reach the
        // model.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText newEt = (EditText) v;
                if (hasFocus) {
                    // 记住获得焦点的参照物
                    mFocusEditText = newEt;
                    selectedEditTextPosition = (int) newEt.getTag();
                } else {
                    if (mFocusEditText == newEt) {
                        mFocusEditText = null;
                    }
                }
                switch (newEt.getId()) {
                    case R.id.et_max_num_zeng:
                    case R.id.et_mid_num_zeng:
                    case R.id.et_min_num_zeng:
                        if (hasFocus) {
                            newEt.addTextChangedListener(mTextWatcherGive);
                        } else {
                            newEt.removeTextChangedListener(mTextWatcherGive);
                        }
                        break;
                    case R.id.et_max_remark:
                    case R.id.et_mid_remark:
                    case R.id.et_min_remark:
                    case R.id.et_zeng_remark:
                        if (hasFocus) {
                            newEt.addTextChangedListener(mTextWatcherRemark);
                        } else {
                            newEt.removeTextChangedListener(mTextWatcherRemark);
                        }
                        break;
                    case R.id.et_max_num:
                    case R.id.et_mid_num:
                    case R.id.et_min_num:
                    case R.id.et_max_price:
                    case R.id.et_mid_price:
                    case R.id.et_min_price:
                    case R.id.et_max_amount:
                    case R.id.et_mid_amount:
                    case R.id.et_min_amount:
                        if (hasFocus) {
                            newEt.addTextChangedListener(mTextWatcher);
                        } else {
                            // 价格异常判断
                            switch (newEt.getId()) {
                                case R.id.et_max_price:
                                case R.id.et_mid_price:
                                case R.id.et_min_price:
                                case R.id.et_max_amount:
                                case R.id.et_mid_amount:
                                case R.id.et_min_amount:
                                    if (onDataDisposeListerner != null) {
                                        // Leaving a price or amount field asks the host to apply
                                        // the cheapest-price replacement for that row before the
                                        // watcher is removed.
                                        onDataDisposeListerner.onDisposeBefore(TYPE_AUTO_REPLACE_CHEAPEST_PRICE, (Integer) newEt.getTag());
                                    }
                                    break;
                                default:break;
                            }
                            newEt.removeTextChangedListener(mTextWatcher);
                        }
                        break;
                    // The date field uses mTextWatcherProductDateStock only while it is focused.
                    case R.id.et_productdate:
                        if (hasFocus) {
                            newEt.addTextChangedListener(mTextWatcherProductDateStock);
                        } else {
                            newEt.removeTextChangedListener(mTextWatcherProductDateStock);
                        }
                        break;
                }
            }
        });
        // The tag is the bind position that both listeners read. Fields of the selected row
        // request focus in call order, and fields of other rows drop it.
        editText.setTag(position);
        if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
            editText.requestFocus();
        } else {
            editText.clearFocus();
        }
    }


    /**
     * Decides whether the row's production date allows a quantity to be entered. It passes when
     * strict dates are off, or under the new date UI for an item that needs no date check. An
     * empty date fails with the null-date message, and a numeric date must pass
     * validateInputProductDate. A non-numeric date passes only when it is the 无生产日期 text. Each
     * failure records its message id in productShowTips.
     */
    private boolean isCorrectForInputProductDate(Goods item) {
        if (!SaleBillService.isOpenAllBillStrictDate()) {
            // 未开启严格日期不需要判断是否输入正确
            return true;
        }
        if (SaleBillService.isNewGoodsDateUi(this.billType, warehouseId) && !item.isNeedCheckGoodsDate()) {
            // 新版UI选择了无需批号管理也不需要判断是否输入正确
            return true;
        }


        if (StringUtils.isEmpty(item.getDisPlayProductDate())) {
            productShowTips = R.string.msg_inputproductdate_null;
            return false;
        } else {
            String productDate = item.getDisPlayProductDate();
            if (StringUtils.isNotEmpty(productDate) && Utils.isNumeric(productDate)) {
                // A six-digit date is prefixed with 20 and validated. If valid, it is stored back
                // on the item, and in strict mode the stock line is set from the matching
                // StockInfo quantity. Example: six digits pass if their eight-digit form
                // validates, and the displayed date becomes eight digits.
                if (productDate.length() == 6) {
                    // 6位添加20年份转换
                    productDate = "20" + productDate;
                    if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                        productShowTips = R.string.msg_inputproductdate_error;
                        return false;
                    } else {
                        item.setDisPlayProductDate(productDate);
                        // 动态根据生产日期和库存信息显示
                        String displayProductionDate = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd");
                        String quantity = "0";
                        List<StockInfo> stockInfos = item.getStockInfos();
                        if (stockInfos != null && !stockInfos.isEmpty()) {
                            for (StockInfo info : stockInfos) {
                                if (info.getDisplayProductionDate().equals(displayProductionDate)) {
                                    quantity = info.getDisplayQuantity();
                                }
                            }
                        }
                        if (SaleBillService.isOpenAllBillStrictDate()) {// 只有开启严查日期才有用
                            item.setDisPlayRealStockStr(displayProductionDate + ": " + quantity);
                            item.setDisPlayRealStockName(displayProductionDate + ": ");
                        }
                    }
                }

                // Checks the stored date, which is the expanded form when a six-digit date was
                // just converted; dates of other lengths are checked as entered.
                if (!SaleBillService.getInstance().validateInputProductDate(item.getDisPlayProductDate())) {
                    productShowTips = R.string.msg_inputproductdate_error;
                    return false;
                }
            } else {
                if (!productDate.equals("无生产日期")) {
                    productShowTips = R.string.msg_inputproductdate_error;
                    return false;
                }
            }

        }
        return true;
    }


    /**
     * 在此处判断是否超量
     *
     * @param isOverAvalibleStock
     * @param row
     * @param goods
     */
    public void refreshItemViewIsOverStockState(boolean isOverAvalibleStock, View row, Goods goods) {
        // Updates an already-bound row view directly, without rebinding, so the row must come from
        // this adapter's layout. Not over stock: the tip is hidden and the text black. Over stock:
        // the text turns red, and the tip is hidden when all seven fields are empty or no quantity
        // is non-zero, and shown otherwise.
        TextView tv_productdate_tip = (TextView) row.findViewById(R.id.tv_productdate_tip);
        EditText et_max_num = (EditText) row.findViewById(R.id.et_max_num);
        EditText et_mid_num = (EditText) row.findViewById(R.id.et_mid_num);
        EditText et_min_num = (EditText) row.findViewById(R.id.et_min_num);
        EditText et_max_num_zeng = (EditText) row.findViewById(R.id.et_max_num_zeng);
        EditText et_mid_num_zeng = (EditText) row.findViewById(R.id.et_mid_num_zeng);
        EditText et_min_num_zeng = (EditText) row.findViewById(R.id.et_min_num_zeng);
        EditText et_productdate = (EditText) row.findViewById(R.id.et_productdate);
        if (!isOverAvalibleStock) {
            // 没有超量
            tv_productdate_tip.setVisibility(View.GONE);
            et_max_num.setTextColor(ContextCompat.getColor(mContext, R.color.black));// 黑色字样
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
                    StringUtils.isEmpty(et_min_num_zeng.getText())) {
                tv_productdate_tip.setVisibility(View.GONE);
            } else if (!isAlreadyInputSpecifTasteQuanity(goods)) {
                tv_productdate_tip.setVisibility(View.GONE);
            } else {
                tv_productdate_tip.setVisibility(View.VISIBLE);
            }

            et_max_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));// 红色字样
            et_mid_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_min_num.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_max_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_mid_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            et_min_num_zeng.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
        }
    }

    /**
     * 是否已经录入了特殊口味数量
     *
     * @param item
     * @return
     */
    private boolean isAlreadyInputSpecifTasteQuanity(Goods item) {

        // True when any of the three sale or three give quantities is non-null and non-zero. It
        // decides whether the over-stock tip appears, both at bind time and in
        // refreshItemViewIsOverStockState.
        Double maxQuantity = item.getPkgQuantity();
        Double midQuantity = item.getMidQuantity();
        Double baseQuantity = item.getBaseQuantity();

        Double zengMaxQuantity = item.getPkgGiveQuantity();
        Double zengMidQuantity = item.getMidGiveQuantity();
        Double zengBaseQuantity = item.getBaseGiveQuantity();


        return (maxQuantity != null && maxQuantity != 0)
                || (midQuantity != null && midQuantity != 0)
                || (baseQuantity != null && baseQuantity != 0)
                || (zengMaxQuantity != null && zengMaxQuantity != 0)
                || (zengMidQuantity != null && zengMidQuantity != 0)
                || (zengBaseQuantity != null && zengBaseQuantity != 0);

    }

}
