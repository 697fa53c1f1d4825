/*
 * Binds each Goods of a back bill to one editable row: package, mid and base unit quantities, a
 * remark per unit, production date entry, a stock line and a specification picker. Rows share
 * editing state through selectedEditTextPosition and mFocusEditText, which are set by the touch,
 * focus and click listeners. Three shared TextWatcher instances write typed values into the Goods
 * at that position, and each is attached only to the field that has focus. After a change the
 * adapter asks the host, through OnDataDisposeListerner and the TYPE_* codes, to recompute stock,
 * prices or the date. Clicks go to OnIViewClickListener with the row position, and
 * refreshItemViewIsOverStockState lets the host repaint one row's warnings without rebinding it.
 */
package com.calnoren.saas.mvp.addgoods.backGoods;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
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
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * Rows are read from the base adapter's mDatas list. The same index is stored as the tag on every
 * EditText in a row and is held in selectedEditTextPosition, so changing the list without
 * rebinding leaves those indexes pointing at the wrong goods.
 */
public class AddGoodsAdapter extends IBaseRecylerViewAdapter<Goods> {

    //计算库存
    public static final int TYPE_CALCULATESTOCK = 1;
    //自动根据价格折扣设置金额
    public static final int TYPE_AUTO_CALCULATE_PRICE_BY_RATE = 2;
    //自动计算金额和折扣
    public static final int TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM = 3;
    //自动绑定生产日期
    public static final int TYPE_AUTO_UPDATE_PRODUCTDATE = 4;
    //是否自动填充最优惠的价格
    public static final int TYPE_AUTO_REPLACE_CHEAPEST_PRICE = 5;
    //更新选择生产日期时生产日期和库存
    public static final int TYPE_UPDATE_PRODUCTEDATE_STOCK = 6;
    /**
     * String resource id of the last production-date check that failed. Only
     * isCorrectForInputProductDate sets it, and only on failure, and it is never reset. It is
     * passed to the host with TYPE_AUTO_UPDATE_PRODUCTDATE so the host can show the message.
     */
    private int productShowTips = -1;
    //控制是否隐藏数量
    private boolean isHideStockNum;
    /**
     * Read during binding, by the date bar and by isCorrectForInputProductDate through
     * SaleBillService.isNewGoodsDateUi, so it must be set before rows are bound.
     */
    private Long warehouseId;
    /**
     * Shows or hides layout_specify_productdate in initBaseViewDatas. initSpecif hides it again
     * for goods that have specifications, even when this flag is true.
     */
    private boolean isShowSecifyDateConfig;

    /**
     * When true, updateStock shows the stock name followed by "***" in place of the quantity.
     */
    public void setHideStockNum(boolean hideStockNum) {
        isHideStockNum = hideStockNum;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setShowSecifyDateConfig(boolean showSecifyDateConfig) {
        isShowSecifyDateConfig = showSecifyDateConfig;
    }

    /**
     * Row index of the field being edited. It starts at 0 so the first row takes focus on its
     * first bind. The watchers do nothing while it is -1 or at or past mDatas.size(). Touch,
     * focus, click and date bar events all overwrite it.
     */
    private int selectedEditTextPosition = 0;
    /**
     * Field that currently holds focus, set on focus gain. The quantity and remark watchers choose
     * which Goods property to write from its view id, and they do nothing while it is null.
     */
    private EditText mFocusEditText;
    /**
     * Host callback. The argument list depends on the TYPE_* code sent with each call; see
     * OnDataDisposeListerner.
     */
    private OnDataDisposeListerner onDataDisposeListerner;

    public void setOnDataDisposeListerner(OnDataDisposeListerner onDataDisposeListerner) {
        this.onDataDisposeListerner = onDataDisposeListerner;
    }

    private OnIViewClickListener onIViewClickListener;

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * The base constructor takes the layout id before the data list, the reverse of this
     * constructor's order.
     */
    public AddGoodsAdapter(Context context, List<Goods> datas, int layoutId) {
        super(context, layoutId, datas);
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {
        // Listeners and position tags are installed before any value is written, so the focus
        // handlers can already read each field's tag. initSpecif runs after initBaseViewDatas so
        // that its hiding of the specify-date area and its clearFocus call take effect after the
        // defaults set there.
        Goods goods = mDatas.get(position);
        // A null entry returns at once, so the recycled row keeps whatever the previous goods left
        // in it.
        if (goods == null) {
            return;
        }
        initListener(holder, holder.itemView, goods, position);
        initBaseViewDatas(holder, goods, position);
        initProductDateAndStock(holder, goods, position);
        initSpecif(holder, goods);

        initEditTextSelection(holder);
        initSelectFocus(holder);
    }


    /**
     * Applies the holder's setSelection to all seven inputs on every bind: the date, three
     * quantities and three remarks.
     */
    private void initEditTextSelection(IBaseRecylerViewHolder holder) {
        holder.setSelection(R.id.et_productdate);
        holder.setSelection(R.id.et_max_num);
        holder.setSelection(R.id.et_mid_num);
        holder.setSelection(R.id.et_min_num);
        holder.setSelection(R.id.et_max_remark);
        holder.setSelection(R.id.et_mid_remark);
        holder.setSelection(R.id.et_min_remark);
    }

    /**
     * Only the three quantity fields are set to select all on focus. The remark and date fields
     * keep their default focus behaviour.
     */
    private void initSelectFocus(IBaseRecylerViewHolder holder) {
        holder.setSelectAllOnFocus(R.id.et_max_num, true);
        holder.setSelectAllOnFocus(R.id.et_mid_num, true);
        holder.setSelectAllOnFocus(R.id.et_min_num, true);
    }


    /**
     * Fills the row's static texts, the unit rows, the initial focus target, the quantity and
     * remark fields and the specify-date label from the Goods.
     */
    private void initBaseViewDatas(IBaseRecylerViewHolder holder, Goods goods, final int position) {
        // 在编辑草稿单时，本单已占用的数量
        double loanTakeUpByLocalDraft = SaleBillService.getInstance().getLoanTakeUpByLocalDraft(goods.getLoanBillDetailId(), goods);
        // Remaining base quantity minus what this draft already holds, floored at zero. For
        // example, 10 left minus 12 held gives -2, which is shown as 0.
        double leftQuantity = goods.getBaseLeftQuantity() - loanTakeUpByLocalDraft;
        if (leftQuantity < 0) {
            leftQuantity = 0;
        }
        // Utils turns the base quantity into text with units, and the tip string combines the
        // limit price with that text.
        String quantityWithUnit = Utils.parseQuantityWithUnit(leftQuantity, goods);
        holder.setText(R.id.learn_bill_tip, mContext.getString(R.string.tip_for_add_goods, goods.getLimitPriceStr(), quantityWithUnit));
        // Row numbers shown to the user start at 1.
        holder.setText(R.id.tv_num, String.valueOf(position + 1));
        holder.setText(R.id.tv_goods_name, goods.getName());
        String unifactorLable = SaleBillService.getInstance().getUnifactorLable(goods);

        // An empty label both hides the view and clears its text, so a recycled row never shows
        // another goods' label.
        if (StringUtils.isEmpty(unifactorLable)) {
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.GONE);
            holder.setText(R.id.tv_unifactorLable, "");
        } else {
            holder.getView(R.id.tv_unifactorLable).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_unifactorLable, unifactorLable);
        }
        // 最大单位
        String maxUnitName = goods.getPkgUnitName();
        // 中间单位
        String midUnitName = goods.getMidUnitName();
        // 最小单位
        String minUnitName = goods.getBaseUnitName();

        //  设置隐藏单位名称
        if (StringUtils.isEmpty(maxUnitName)) {
            // Each unit row is hidden and its unit text cleared when that unit name is empty. For
            // example, goods with only a base unit show just the min row.
            holder.getView(R.id.layout_max_item).setVisibility(View.GONE);
            holder.setText(R.id.tv_max_unit, "");
        } else {
            holder.getView(R.id.layout_max_item).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_max_unit, maxUnitName);
        }

        if (StringUtils.isEmpty(midUnitName)) {
            holder.getView(R.id.layout_mid_item).setVisibility(View.GONE);
            holder.setText(R.id.tv_mid_unit, "");
        } else {
            holder.getView(R.id.layout_mid_item).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_mid_unit, midUnitName);
        }

        if (StringUtils.isEmpty(minUnitName)) {
            holder.getView(R.id.layout_min_item).setVisibility(View.GONE);
            holder.setText(R.id.tv_min_unit, "");
        } else {
            holder.getView(R.id.layout_min_item).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_min_unit, minUnitName);
        }

        //  设置焦点
        int tempPosition = selectedEditTextPosition == -1 ? 0 : selectedEditTextPosition;
        // Only the row at the selected position (with -1 treated as 0) picks a focus target. It
        // takes the first unit field present, in the order package, mid, base. If the goods shows
        // a production date, the date field replaces that choice, so the date is entered before
        // any quantity.
        if (position == tempPosition) {
            if (StringUtils.isNotEmpty(maxUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_max_num);
            } else if (StringUtils.isNotEmpty(midUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_mid_num);
            } else if (StringUtils.isNotEmpty(minUnitName)) {
                mFocusEditText = (EditText) holder.getView(R.id.et_min_num);
            }

            if (goods.isShowProductDate()) {
                mFocusEditText = (EditText) holder.getView(R.id.et_productdate);
            }

            mFocusEditText.requestFocus();
        }

        //  设置输入框数量
        if (goods.getPkgQuantity() == null || goods.getPkgQuantity().doubleValue() == 0) {
            // A null or zero quantity shows as an empty field rather than "0", so a new row starts
            // blank.
            holder.setText(R.id.et_max_num, "");
        } else {
            // String.valueOf of a Double gives text such as "2.0", which passes through
            // Utils.cutDecimalTailZero before display. The mid and base fields below follow the
            // same rule.
            holder.setText(R.id.et_max_num, Utils.cutDecimalTailZero(String.valueOf(goods.getPkgQuantity())));
        }
        if (goods.getMidQuantity() == null || goods.getMidQuantity().doubleValue() == 0) {
            holder.setText(R.id.et_mid_num, "");
        } else {
            holder.setText(R.id.et_mid_num, Utils.cutDecimalTailZero(String.valueOf(goods.getMidQuantity())));
        }
        if (goods.getBaseQuantity() == null || goods.getBaseQuantity().doubleValue() == 0) {
            holder.setText(R.id.et_min_num, "");
        } else {
            holder.setText(R.id.et_min_num, Utils.cutDecimalTailZero(String.valueOf(goods.getBaseQuantity())));
        }

        //   设置输入框备注
        if (StringUtils.isNotEmpty(goods.getPkgRemark())) {
            // A remark that is null or empty clears the field, so text from a recycled row is not
            // carried over.
            holder.setText(R.id.et_max_remark, String.valueOf(goods.getPkgRemark()));
        } else {
            holder.setText(R.id.et_max_remark, "");
        }

        if (StringUtils.isNotEmpty(goods.getMidRemark())) {
            holder.setText(R.id.et_mid_remark, String.valueOf(goods.getMidRemark()));
        } else {
            holder.setText(R.id.et_mid_remark, "");
        }

        if (StringUtils.isNotEmpty(goods.getBaseRemark())) {
            holder.setText(R.id.et_min_remark, String.valueOf(goods.getBaseRemark()));
        } else {
            holder.setText(R.id.et_min_remark, "");
        }


        // The specify-date area follows the adapter-wide flag here. initSpecif may hide it again
        // later in the same bind.
        View view = holder.getView(R.id.layout_specify_productdate);
        if (isShowSecifyDateConfig) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }


        if (StringUtils.isNotEmpty(goods.getSpecifyDateOpt())) {
            // The option matching msg_specify_productdate_3 is shown alone. Any other option is
            // followed by its date value, but only when that value is exactly 8 characters: it is
            // split at 4 and 6 into YYYY, MM and DD and shown as YYYY/MM/DD.
            if (goods.getSpecifyDateOpt().equals(mContext.getString(R.string.msg_specify_productdate_3))) {
                holder.setText(R.id.tv_specify_date, goods.getSpecifyDateOpt());
            } else {
                String specifyDateValue = goods.getSpecifyDateValue();
                if (StringUtils.isNotEmpty(specifyDateValue) && specifyDateValue.length() == 8) {
                    String year = specifyDateValue.substring(0, 4);
                    String month = specifyDateValue.substring(4, 6);
                    String day = specifyDateValue.substring(6);
                    holder.setText(R.id.tv_specify_date, goods.getSpecifyDateOpt() + year + "/" + month + "/" + day);
                }
            }
            // The clear icon and the clear area are shown only while a specify-date option is set.
            holder.getView(R.id.iv_clear).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.VISIBLE);
        } else {
            // With no option set, the default msg_specify_productdate_0 label is shown and both
            // clear controls are hidden.
            holder.setText(R.id.tv_specify_date, R.string.msg_specify_productdate_0);
            holder.getView(R.id.iv_clear).setVisibility(View.GONE);
            holder.getView(R.id.layout_specifydate_clear).setVisibility(View.GONE);
        }
    }


    /**
     * Chooses between the classic date layout and ChooseGoodsDateBar, fills the date field and the
     * stock line, and paints the over-stock and over-limit warnings.
     */
    private void initProductDateAndStock(IBaseRecylerViewHolder holder, Goods goods, int position) {
        // 是否开启生产日期
        final View layoutProductData = holder.getView(R.id.layout_product_date);
        final View tvTips = holder.getView(R.id.tv_productdate_tip);
        View loanCountTip = holder.getView(R.id.loan_count_tip);
        final ChooseGoodsDateBar bar = (ChooseGoodsDateBar) holder.getView(R.id.bar_choose_good_date);
        if (goods.isShowProductDate()) {
            layoutProductData.setVisibility(View.VISIBLE);

            // The new date UI is decided per back bill type and warehouse. When it is on, the
            // classic layout is hidden and the bar is bound to this goods with callbacks that
            // capture the holder and the position.
            boolean newGoodsDateUi = SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(), warehouseId);
            if (newGoodsDateUi) {
                //显示新生产日期ui
                layoutProductData.setVisibility(View.GONE);
                bar.setVisibility(View.VISIBLE);
                bar.setWarehouseId(warehouseId);
                bar.setBillType(Constants.BillType.BACK_BILL.getValue());
                bar.bindGoodsData(goods, new ChooseGoodsDateBar.UiOperatorListener() {
                    @Override
                    public void onChooseDateClick() {
                        // Delegates to layout_select_date's click listener, so picking a date from
                        // the bar takes the same path as the classic button: the position is
                        // stored and stock infos go to onIViewClickListener.
                        holder.getView(R.id.layout_select_date).performClick();
                    }

                    @Override
                    public void onChangeDateTypeClick(int status) {
                        // 清空生产日期信息
                        if (status != 0) {
                            goods.setDisPlayProductDate(null);
                            Stock stock = goods.getStock();
                            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                                goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                                goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                                // 刷新当前的项目
                                updateStock(holder, goods);
                                // 计算库存
                                if (onDataDisposeListerner != null) {
                                    onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), position, goods.getLoanBillDetailId());
                                }
                            }
                        }
                    }

                    @Override
                    public void onEditTimeTextChange(Editable text, int position) {
                        // 日期录入发生变化
                        selectedEditTextPosition = position;
                        // Stores the bar's position, then runs the shared date watcher, so text
                        // typed in the bar goes through the same storing, validation and stock
                        // lookup as et_productdate.
                        mTextWatcherProductDateStock.afterTextChanged(text);

                        //如果录入无生产日期，在开启严格模式，直接拉取生产日期 无生产日期的库存，并联动ui自动选择它。
                        if ("无生产日期".equals(text.toString().trim()) && SaleBillService.isOpenAllBillStrictDate()) {
                            goods.setDisPlayProductDate("19700101");
                            String displayQuantity = "0";

                            List<StockInfo> stockInfos = goods.getStockInfos();
                            if (stockInfos != null && !stockInfos.isEmpty()) {
                                // The loop has no break, so when several entries match, the last
                                // one's quantity is used.
                                for (StockInfo info : stockInfos) {
                                    if (info.getDisplayProductionDate().equals("无生产日期")) {
                                        displayQuantity = info.getDisplayQuantity();
                                    }
                                }
                            }
                            goods.setDisPlayRealStockStr("无生产日期" + ": " + displayQuantity);
                            goods.setDisPlayRealStockName("无生产日期" + ": ");
                            if (onDataDisposeListerner != null) {
                                // The row's date and stock state is refreshed first (false is the
                                // flag sent here), and stock is recomputed afterwards for the same
                                // position.
                                onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, false);
                            }
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), selectedEditTextPosition, goods.getLoanBillDetailId());
                            }
                        }
                    }
                }, position, 0);
            } else {
                // With the date shown but the new UI off, only the bar is hidden and the classic
                // date layout stays visible.
                bar.setVisibility(View.GONE);
            }
        } else {
            bar.setVisibility(View.GONE);
            layoutProductData.setVisibility(View.GONE);
        }

        View layoutSelectProductDate = holder.getView(R.id.layout_select_date);
        if (goods.isShowProductDateSelect()) {
            // The date-select button follows the goods flag, but the virtual-date check below can
            // still hide it.
            layoutSelectProductDate.setVisibility(View.VISIBLE);
        } else {
            layoutSelectProductDate.setVisibility(View.GONE);
        }

        // 注意，此时 虚拟日期的这个判断，必须排在上面这个开启生产日期的后面。
        if (SaleBillService.isOpenBillVirtualDate()) {
            // In virtual-date mode the select button is hidden whatever the goods flag says. Both
            // branches fill et_productdate the same way, so only that visibility differs.
            layoutSelectProductDate.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate, transfStr(goods.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        } else {
            if (StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                holder.setText(R.id.et_productdate, transfStr(goods.getDisPlayProductDate()));
            } else {
                holder.setText(R.id.et_productdate, "");
            }
        }

        // Runs after the date field is filled, so a date typed by hand (typeInput 1) can overwrite
        // it.
        updateStock(holder, goods);

        // 库存与生产日期提示
        if ((!goods.isOverAvalibleStock() || goods.isCal()) && !goods.isOverLimitQuantity()) {
            tvTips.setVisibility(View.GONE);
            loanCountTip.setVisibility(View.GONE);

            holder.setETTextColor(R.id.et_max_num, R.color.black);
            holder.setETTextColor(R.id.et_mid_num, R.color.black);
            holder.setETTextColor(R.id.et_min_num, R.color.black);
        } else {
            // The stock tip appears only when the goods has some quantity or give quantity
            // entered, so an untouched row over stock only turns its fields red.
            if (goods.isOverAvalibleStock()) {
                // 提示选择指定口味时的提示语
                if (!isAlreadyInputSpecifTasteQuanity(goods)) {
                    tvTips.setVisibility(View.GONE);
                } else {
                    tvTips.setVisibility(View.VISIBLE);
                }
            } else {
                tvTips.setVisibility(View.GONE);
            }

            if (goods.isOverLimitQuantity()) {
                loanCountTip.setVisibility(View.VISIBLE);
            } else {
                loanCountTip.setVisibility(View.GONE);
            }
            holder.setETTextColor(R.id.et_max_num, R.color.light_red);
            holder.setETTextColor(R.id.et_mid_num, R.color.light_red);
            holder.setETTextColor(R.id.et_min_num, R.color.light_red);
        }
    }

    /**
     * 刷新生产日期库存显示
     */
    private void updateStock(IBaseRecylerViewHolder holder, Goods goods) {
        // Shows the stock line only when there is stock text. With stock hidden, a name such as
        // "A: " is shown as "A: ***".
        if (StringUtils.isNotEmpty(goods.getDisPlayRealStockStr())) {
            if (isHideStockNum) {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockName() + "***"));
            } else {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockStr()));
            }
            holder.getView(R.id.layout_productdate_stock).setVisibility(View.VISIBLE);
        } else {
            holder.setText(R.id.tv_productdate_stock, "");
            holder.getView(R.id.layout_productdate_stock).setVisibility(View.GONE);
        }

        // 如果用户手动输入了日期，也要显示用户输入的日期
        if (goods.getTypeInput() != null && goods.getTypeInput().intValue() == 1 && StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
            holder.setText(R.id.et_productdate, transfStr(goods.getDisPlayProductDate()));
            if (isHideStockNum) {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockName() + "***"));
            } else {
                holder.setText(R.id.tv_productdate_stock, transfStr(goods.getDisPlayRealStockStr()));
            }
        }
    }

    /**
     * Shows the specification picker and decides whether the quantity fields are editable. Without
     * specifications all three get setEditable(false).
     */
    private void initSpecif(IBaseRecylerViewHolder holder, Goods goods) {
        List<Goods> selectSpecif = goods.getSpecifGoods();
        TextView tvSepcifGood = (TextView) holder.getView(R.id.tv_selectSpec);

        // 显示并设置相关值
        if (selectSpecif == null || selectSpecif.isEmpty()) {
            tvSepcifGood.setVisibility(View.GONE);
            holder.setEditable(R.id.et_max_num, false);
            holder.setEditable(R.id.et_mid_num, false);
            holder.setEditable(R.id.et_min_num, false);
        } else {
            tvSepcifGood.setVisibility(View.VISIBLE);
            // Goods with specifications never show the specify-date area, which overrides
            // initBaseViewDatas.
            View view = holder.getView(R.id.layout_specify_productdate);
            if (isShowSecifyDateConfig) {
                view.setVisibility(View.GONE);
            }
            if (goods.isMustInputNumInSpecif()) {
                holder.setEditable(R.id.et_max_num, true);
                holder.setEditable(R.id.et_mid_num, true);
                holder.setEditable(R.id.et_min_num, true);
            } else {
                holder.setEditable(R.id.et_max_num, false);
                holder.setEditable(R.id.et_mid_num, false);
                holder.setEditable(R.id.et_min_num, false);
            }

            // 修改总数量文字颜色为红色
            Double maxSpecifQuantity = 0.0;
            Double midSpecifQuantity = 0.0;
            Double minSpecifQuantity = 0.0;

            if (selectSpecif != null && !selectSpecif.isEmpty()) {
                for (Goods selectGoods : selectSpecif) {
                    if (selectGoods.getPkgQuantity() != null) {
                        maxSpecifQuantity += selectGoods.getPkgQuantity();
                    }
                    if (selectGoods.getMidQuantity() != null) {
                        midSpecifQuantity += selectGoods.getMidQuantity();
                    }
                    if (selectGoods.getBaseQuantity() != null) {
                        minSpecifQuantity += selectGoods.getBaseQuantity();
                    }
                }

                if (maxSpecifQuantity.doubleValue() == 0 && midSpecifQuantity.doubleValue() == 0 && minSpecifQuantity.doubleValue() == 0) {
                    // When every sum is zero the picker turns blue and editability depends only on
                    // isMustInputNumInSpecif. The false calls first are overwritten right away by
                    // the branch below.
                    holder.setTVTextColor(R.id.tv_selectSpec, R.color.blueStatus);
                    // 口味属性全部没有输入数量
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
                    // When any specification has a quantity the picker turns red and all three
                    // fields are made editable.
                    holder.setTVTextColor(R.id.tv_selectSpec, R.color.light_red);
                    // 至少有一种口味属性的数量不为空
                    holder.setEditable(R.id.et_max_num, true);
                    holder.setEditable(R.id.et_mid_num, true);
                    holder.setEditable(R.id.et_min_num, true);
                    // Clears focus on whatever field holds it, which may sit in another row.
                    if (mFocusEditText != null) {
                        mFocusEditText.clearFocus();
                    }
                }
            }

        }
    }


    /**
     * 初始化监听器
     */
    private void initListener(IBaseRecylerViewHolder holder, View view, Goods goods, int position) {
        // 添加产品
        holder.getView(R.id.layout_add_new).setOnClickListener(new OnBaseClickListener(position));

        // 选择口味属性
        holder.getView(R.id.tv_selectSpec).setOnClickListener(new OnBaseClickListener(position));
        //选择日期
        holder.getView(R.id.layout_select_date).setOnClickListener(new OnBaseClickListener(position));
        //清除指定生产日期
        holder.getView(R.id.layout_specifydate_clear).setOnClickListener(new OnBaseClickListener(position));
        //指定生产日期
        holder.getView(R.id.tv_specify_date).setOnClickListener(new OnBaseClickListener(position));
        //Note:删除当前产品
        holder.getView(R.id.layout_delete).setOnClickListener(new OnBaseClickListener(position));

        //Note: 没有规格的情况下 规格下面的监听要清除
        if (goods.isMustInputNumInSpecif()) {
            // When quantities must be entered through specifications, tapping a quantity field
            // sends a click with tv_selectSpec as the root view. Otherwise the listener is
            // removed, so a recycled row does not keep the previous goods' behaviour.
            holder.getView(R.id.et_max_num).setOnClickListener(new OnBaseClickListener(position).setRootView(holder.getView(R.id.tv_selectSpec)));
            holder.getView(R.id.et_mid_num).setOnClickListener(new OnBaseClickListener(position).setRootView(holder.getView(R.id.tv_selectSpec)));
            holder.getView(R.id.et_min_num).setOnClickListener(new OnBaseClickListener(position).setRootView(holder.getView(R.id.tv_selectSpec)));
        } else {
            holder.getView(R.id.et_max_num).setOnClickListener(null);
            holder.getView(R.id.et_mid_num).setOnClickListener(null);
            holder.getView(R.id.et_min_num).setOnClickListener(null);
        }


        // Every input gets touch and focus listeners and a position tag. The value watchers are
        // attached later, only while the field has focus.
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_productdate));
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_max_num));
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_mid_num));
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_min_num));

        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_max_remark));
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_mid_remark));
        addEditTextWatcher(position, (EditText) holder.getView(R.id.et_min_remark));

// 设置tag
        if (view != null) {
            // The row is tagged with its position, goods id and date, so code holding only the
            // view can find the goods and the date it shows.
            view.setTag(R.id.item_root, position);
        }

        holder.getView(R.id.layout_root).setTag(R.id.item_root_position, position);
        holder.getView(R.id.layout_root).setTag(R.id.item_root_goodsId, goods.getId());
        holder.getView(R.id.layout_root).setTag(R.id.item_root_product_date, goods.getDisPlayProductDate());

        // Run on every bind for the three quantity fields, including recycled rows.
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_max_num));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_min_num));
        ViewUtils.setQuantityRange((EditText) holder.getView(R.id.et_mid_num));
    }

    /**
     * Installs the touch and focus handlers for one input, tags it with the row position, and
     * requests or clears focus depending on whether the row is the selected one.
     */
    private void addEditTextWatcher(final int position, final EditText focusEditText) {

        // 点击备注, 自动切换位置
        focusEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the row position is taken from the tag. Remark fields also report
                // the field and position to onIViewClickListener. Returning false leaves the touch
                // to the EditText, so the caret and keyboard still work.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditText view = (EditText) v;
                    // The tag is the Integer set further down in this method, and the cast unboxes
                    // it.
                    selectedEditTextPosition = (int) view.getTag();
                    int id = view.getId();
                    switch (id) {
                        case R.id.et_max_remark:
                        case R.id.et_mid_remark:
                        case R.id.et_min_remark:
                            if (onIViewClickListener != null) {
                                onIViewClickListener.onIViewClick(focusEditText, view.getTag());
                            }
                            break;
                    }
                }
                return false;
            }
        });

        // Attaches the matching shared watcher when the field gains focus and removes it when
        // focus is lost. Because of this each watcher sees only the focused field's edits, and the
        // setText calls made while binding unfocused rows do not reach it.
        focusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText view = (EditText) v;
                if (hasFocus) {
                    mFocusEditText = view;
                    selectedEditTextPosition = (int) view.getTag();
                } else if (mFocusEditText == view) {
                    mFocusEditText = null;
                }
                switch (view.getId()) {
                    case R.id.et_max_num:
                    case R.id.et_mid_num:
                    case R.id.et_min_num:
                        if (hasFocus) {
                            view.addTextChangedListener(mTextWatcher);
                        } else {
                            view.removeTextChangedListener(mTextWatcher);
                        }
                        break;
                    case R.id.et_max_remark:
                    case R.id.et_mid_remark:
                    case R.id.et_min_remark:
                        if (hasFocus) {
                            view.addTextChangedListener(mTextWatcherRemark);
                        } else {
                            view.removeTextChangedListener(mTextWatcherRemark);
                        }
                        break;
                    case R.id.et_productdate:
                        if (hasFocus) {
                            view.addTextChangedListener(mTextWatcherProductDateStock);
                        } else {
                            view.removeTextChangedListener(mTextWatcherProductDateStock);
                        }
                        break;
                }
            }
        });

        // Set after the listeners are installed, but before any event can reach them during this
        // bind.
        focusEditText.setTag(position);

        //触发刷新操作
        if (selectedEditTextPosition != -1 && position == selectedEditTextPosition) {
            focusEditText.requestFocus();
        } else {
            focusEditText.clearFocus();
        }
    }

    /**
     * Stores the focused remark into the goods at the selected position, choosing the property by
     * field id. Empty text is stored as null, not as "".
     */
    private TextWatcher mTextWatcherRemark = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (selectedEditTextPosition != -1 && mFocusEditText != null && selectedEditTextPosition < mDatas.size()) {
                Goods goods = mDatas.get(selectedEditTextPosition);
                String newText = StringUtils.isEmpty(editable) ? null : editable.toString();
                switch (mFocusEditText.getId()) {
                    case R.id.et_max_remark:
                        goods.setPkgRemark(newText);
                        break;
                    case R.id.et_mid_remark:
                        goods.setMidRemark(newText);
                        break;
                    case R.id.et_min_remark:
                        goods.setBaseRemark(newText);
                        break;
                }
            }
        }
    };

    /**
     * Handles edits to the focused quantity field: it checks the date, parses the number, stores
     * it by unit and asks the host to recompute stock and prices.
     */
    private TextWatcher mTextWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (selectedEditTextPosition != -1 && mFocusEditText != null && selectedEditTextPosition < mDatas.size()) {
                // Text starting with "." is wiped. The setText re-enters this watcher with empty
                // text, which stores a null quantity; for example, typing ".5" leaves the field
                // empty and the quantity null.
                if (StringUtils.isNotEmpty(editable) && editable.toString().indexOf(".") == 0) {
                    mFocusEditText.setText("");
                } else {
                    // Detaches itself so that the setText calls and host callbacks below cannot
                    // re-enter it. It is attached again at the end, or on the failure path.
                    mFocusEditText.removeTextChangedListener(this);
                    Goods goods = mDatas.get(selectedEditTextPosition);

                    // 显示生产日期时, 修改数量需要校验生产日期
                    if (goods.isShowProductDate()) {
                        int id = mFocusEditText.getId();
                        switch (id) {
                            case R.id.et_max_num:
                            case R.id.et_mid_num:
                            case R.id.et_min_num:
                                // A quantity is accepted only while the production date passes the
                                // check. On failure the field is cleared, the stored quantity is
                                // left as it was, and the host gets TYPE_AUTO_UPDATE_PRODUCTDATE
                                // with the position, the field and the message id.
                                boolean result = isCorrectForInputProductDate(goods);
                                if (!result) {
                                    EditText editText = mFocusEditText;
                                    mFocusEditText.setText("");
                                    if (onDataDisposeListerner != null) {
                                        onDataDisposeListerner.onDisposeBefore(TYPE_AUTO_UPDATE_PRODUCTDATE, selectedEditTextPosition, mFocusEditText, productShowTips);
                                    }
                                    // The watcher is attached again only if the host left focus on
                                    // the same field. If focus moved, the focus listener already
                                    // manages watchers for the new field.
                                    if (mFocusEditText == editText) {
                                        editText.addTextChangedListener(this);
                                    }
                                    return;
                                } else {
                                    if (onDataDisposeListerner != null) {
                                        // A valid date tells the host to refresh the row's date
                                        // and stock (true is the flag sent here) before the
                                        // quantity is stored.
                                        onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                                    }
                                }

                                break;
                            default:
                                break;
                        }
                    }


                    Double quantity = null;
                    try {
                        switch (mFocusEditText.getId()) {
                            case R.id.et_max_num:
                            case R.id.et_mid_num:
                            case R.id.et_min_num:
                                if (StringUtils.isNotEmpty(editable))
                                    quantity = Double.parseDouble(Utils.formatMoneyByCutZero_4Decimal(Double.parseDouble(editable.toString())));
                                break;
                        }
                    } catch (NumberFormatException e) {
                    }

                    // Stores the value only for the unit whose field is focused. The other two
                    // units keep their values.
                    switch (mFocusEditText.getId()) {
                        case R.id.et_max_num:
                            goods.setPkgQuantity(quantity);
                            break;
                        case R.id.et_mid_num:
                            goods.setMidQuantity(quantity);
                            break;
                        case R.id.et_min_num:
                            goods.setBaseQuantity(quantity);
                            break;
                    }

                    // 计算库存
                    switch (mFocusEditText.getId()) {
                        case R.id.et_max_num:
                        case R.id.et_mid_num:
                        case R.id.et_min_num:
                            if (onDataDisposeListerner != null) {
                                // Stock is recomputed with the goods id, position and loan detail
                                // id. Prices and amounts are recomputed next, with the field and
                                // position.
                                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), selectedEditTextPosition, goods.getLoanBillDetailId());
                            }
                            break;
                    }

                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDispose(TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM, mFocusEditText, selectedEditTextPosition);
                    }
                    mFocusEditText.addTextChangedListener(this);
                }
            }
        }
    };

    /**
     * Returns whether the goods' date lets quantities be entered, and sets productShowTips on
     * failure. Outside strict mode it always returns true. In the new date UI it also returns true
     * when the goods does not need a date check.
     */
    private boolean isCorrectForInputProductDate(Goods goods) {
        //开启严格模式
        // 判断生产日期的合法性
        if (SaleBillService.isOpenAllBillStrictDate()) {
            boolean newGoodsDateUi = SaleBillService.isNewGoodsDateUi(Constants.BillType.BACK_BILL.getValue(), warehouseId);
            if (newGoodsDateUi && !goods.isNeedCheckGoodsDate()) {
                return true;
            }
            // An empty date fails with the null-date message.
            if (StringUtils.isEmpty(goods.getDisPlayProductDate())) {
                // 显示提示语
                productShowTips = R.string.msg_inputproductdate_null;
                return false;

            } else {
                String tempDate = goods.getDisPlayProductDate();
                if (StringUtils.isNotEmpty(tempDate) && Utils.isNumeric(tempDate)) {
                    // 如果存在6位数月期，需要转换为 以20
                    if (tempDate.length() == 6) {
                        // A six-digit numeric date YYMMDD becomes 20YYMMDD. If that passes
                        // validation it is stored, and the stock line is rebuilt from the
                        // StockInfo whose display date equals its yyyy-MM-dd form, with "0" when
                        // there is none.
                        tempDate = "20" + tempDate;

                        // 在校验一次
                        if (!SaleBillService.getInstance().validateInputProductDate(tempDate)) {
                            productShowTips = R.string.msg_inputproductdate_error;
                            return false;
                        } else {
                            //                                            更新可用库存的文本信息
                            goods.setDisPlayProductDate(tempDate);
                            String disPlayProdcutDate = Utils.parseDate(Utils.parseDateFormat(tempDate, "yyyyMMdd"), "yyyy-MM-dd");
                            String displayQuantity = "0";

                            List<StockInfo> stockInfos = goods.getStockInfos();
                            if (stockInfos != null && !stockInfos.isEmpty()) {
                                for (StockInfo info : stockInfos) {
                                    if (info.getDisplayProductionDate().equals(disPlayProdcutDate)) {
                                        displayQuantity = info.getDisplayQuantity();
                                    }
                                }
                            }
                            //开关开启时才修改商品的字段为实际展示信息。
                            if (SaleBillService.isOpenAllBillStrictDate()) {
                                goods.setDisPlayRealStockStr(disPlayProdcutDate + ": " + displayQuantity);
                                goods.setDisPlayRealStockName(disPlayProdcutDate + ": ");
                            }
                        }
                    }
                    // 校验生产日期
                    if (!SaleBillService.getInstance().validateInputProductDate(goods.getDisPlayProductDate())) {
                        // 显示提示语
                        productShowTips = R.string.msg_inputproductdate_error;
                        return false;
                    }
                } else if (!tempDate.equals("无生产日期")) {
                    // Non-numeric text passes only when it equals the literal no-production-date
                    // text used in the bar callback. Anything else fails with the error message.
                    productShowTips = R.string.msg_inputproductdate_error;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Arguments sent with each code: TYPE_CALCULATESTOCK sends goods id, position and loan detail
     * id. TYPE_AUTO_CALCULATE_PRICE_AMOUNT_NUM sends field and position.
     * TYPE_UPDATE_PRODUCTEDATE_STOCK sends position and a boolean. TYPE_AUTO_UPDATE_PRODUCTDATE
     * sends position, field and message id.
     */
    public interface OnDataDisposeListerner {
        public void onDispose(int type, Object... obj);

        void onDisposeBefore(int type, Object... obj);
    }

    /**
     * Click handler created on each bind that keeps the row position from that bind. The root view
     * is optional and is passed on as given, or null when it was never set.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;
        private TextView mInputEditText;
        private View mRootView;

        public OnBaseClickListener(int position) {
            mPosition = position;
        }

        public OnBaseClickListener setRootView(View rootView) {
            mRootView = rootView;
            return this;
        }

        public OnBaseClickListener(int position, EditText inputEditText) {
            mPosition = position;
            mInputEditText = inputEditText;
        }

        @Override
        public void onClick(View v) {
            // The position is stored first, so later watcher events and host calls refer to this
            // row.
            selectedEditTextPosition = mPosition;

            if (onIViewClickListener != null) {
                switch (v.getId()) {
                    case R.id.layout_select_date:
                    case R.id.layout_specifydate_clear:
                    case R.id.tv_specify_date:
                        // For the clear and specify-date controls, focus moves from the edited
                        // field to the clicked view, so the field's watcher is detached before the
                        // host acts. The select-date button leaves focus where it is.
                        if (v.getId() != R.id.layout_select_date) {
                            if (mFocusEditText != null) {
                                mFocusEditText.clearFocus();
                                v.requestFocus();
                            }
                        }
                        // Date controls also pass the row goods' stock infos. Other views get only
                        // the view, the position and the root view.
                        onIViewClickListener.onIViewClick(v, mPosition, mDatas.get(mPosition).getStockInfos(), mRootView);
                        break;
                    default:
                        onIViewClickListener.onIViewClick(v, mPosition, mRootView);
                        break;
                }
            }
        }
    }

    /**
     * 刷新这个Item的库存状态
     */
    public void refreshItemViewIsOverStockState(boolean isOverAvalibleStock, boolean isOverLimitQuantity, View convertView, Goods goods) {
        // Works on a row view given by the caller, using findViewById, so one row can be repainted
        // without rebinding. It mirrors the warning logic of initProductDateAndStock but takes
        // both flags as arguments and does not look at isCal.
        TextView tvTips = (TextView) convertView.findViewById(R.id.tv_productdate_tip);
        EditText mEtMaxNum = (EditText) convertView.findViewById(R.id.et_max_num);
        EditText mEtMidNum = (EditText) convertView.findViewById(R.id.et_mid_num);
        EditText mEtMinNum = (EditText) convertView.findViewById(R.id.et_min_num);
        EditText mEtProductDate = (EditText) convertView.findViewById(R.id.et_productdate);
        TextView loanCountTip = (TextView) convertView.findViewById(R.id.loan_count_tip);

        if (isOverAvalibleStock || isOverLimitQuantity) {
            if (isOverAvalibleStock) {
                // 提示选择指定口味时的提示语
                if (StringUtils.isEmpty(mEtProductDate.getText()) && StringUtils.isEmpty(mEtMaxNum.getText()) && StringUtils.isEmpty(mEtMidNum.getText()) && StringUtils.isEmpty(mEtMinNum.getText())) {
                    tvTips.setVisibility(View.GONE);
                } else {
                    if (!isAlreadyInputSpecifTasteQuanity(goods)) {
                        tvTips.setVisibility(View.GONE);
                    } else {
                        tvTips.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                tvTips.setVisibility(View.GONE);
            }

            if (isOverLimitQuantity) {
                loanCountTip.setVisibility(View.VISIBLE);
            } else {
                loanCountTip.setVisibility(View.GONE);
            }

            mEtMaxNum.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            mEtMidNum.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));
            mEtMinNum.setTextColor(ContextCompat.getColor(mContext, R.color.light_red));

        } else {
            tvTips.setVisibility(View.GONE);
            loanCountTip.setVisibility(View.GONE);

            mEtMaxNum.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            mEtMidNum.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            mEtMinNum.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
    }

    /**
     * 判断是否已经输入数量和赠送数量
     */
    private boolean isAlreadyInputSpecifTasteQuanity(Goods goods) {
        // Returns true when any of the six sale or give quantities is non-null and non-zero. For
        // example, everything null except a base give quantity of 1 returns true.
        Double topTasteQuantity = goods.getPkgQuantity();
        Double middleTasteQuantity = goods.getMidQuantity();
        Double bottomTasteQuantity = goods.getBaseQuantity();
        Double topTasteGiveQuantity = goods.getPkgGiveQuantity();
        Double middleTasteGiveQuantitty = goods.getMidGiveQuantity();
        Double bottomTasteGiveQuantity = goods.getBaseGiveQuantity();

        if ((topTasteQuantity != null && topTasteQuantity.doubleValue() != 0) || (middleTasteQuantity != null && middleTasteQuantity.doubleValue() != 0) || (bottomTasteQuantity != null && bottomTasteQuantity.doubleValue() != 0) || (topTasteGiveQuantity != null && topTasteGiveQuantity.doubleValue() != 0) || (middleTasteGiveQuantitty != null && middleTasteGiveQuantitty.doubleValue() != 0) || (bottomTasteGiveQuantity != null && bottomTasteGiveQuantity.doubleValue() != 0)) {
            return true;
        }

        return false;
    }

    /**
     * Shared date watcher. It is attached to the focused et_productdate and is also called
     * directly by the date bar, which is why it does not need mFocusEditText.
     */
    private TextWatcher mTextWatcherProductDateStock = new OnIBaseTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (selectedEditTextPosition != -1 && selectedEditTextPosition < mDatas.size()) {
                Goods goods = mDatas.get(selectedEditTextPosition);
                // Empty text clears the date, resets the stock text to the warehouse stock when
                // there is one, tells the host to refresh (true) and stops.
                if (s.length() == 0) {
                    goods.setDisPlayProductDate(null);
                    Stock stock = goods.getStock();
                    if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                        goods.setDisPlayRealStockStr(stock.getWarehouseName() + ": " + stock.getDisplayAvailableQuantity());
                        goods.setDisPlayRealStockName(stock.getWarehouseName() + ": ");
                    }

                    if (onDataDisposeListerner != null) {
                        onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, true);
                    }
                    return;
                } else {
                    // Any other text is stored raw first, so the goods holds it even when it is
                    // short or fails validation.
                    goods.setDisPlayProductDate(s.toString());
                }
                // The date label and text shorter than 8 characters are stored without validation.
                // Only text of 8 or more characters is checked, and a failure only shows a toast.
                if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(s.toString())) {
                    // 不处理
                } else if (s.toString().length() < 8) {
                    // 不处理
                } else {
                    // 校验生产日期
                    if (!SaleBillService.getInstance().validateInputProductDate(s.toString())) {
                        // 显示提示语
                        ToastUtils.showShort(R.string.msg_inputproductdate_error);
                    } else {
                        //                    更新可用库存的文本信息
                        goods.setDisPlayProductDate(s.toString());

                        // The text "19700101" is stored as the date label in place of the digits.
                        if (s.toString().equals("19700101")) {
                            goods.setDisPlayProductDate(MainApplication.getContext().getString(R.string.lable_productdate_item));
                        }

                        // The date is turned into yyyy-MM-dd to compare with each StockInfo
                        // display date, and "1970-01-01" is mapped to the label so it matches the
                        // entry for goods without a date.
                        String disPlayProdcutDate = Utils.parseDate(Utils.parseDateFormat(s.toString(), "yyyyMMdd"), "yyyy-MM-dd");
                        if ("1970-01-01".equals(disPlayProdcutDate)) {
                            disPlayProdcutDate = mContext.getString(R.string.lable_productdate_item);
                        }

                        String displayQuantity = "0";
                        List<StockInfo> stockInfos = goods.getStockInfos();
                        if (stockInfos != null && !stockInfos.isEmpty()) {
                            for (StockInfo info : stockInfos) {
                                if (info.getDisplayProductionDate().equals(disPlayProdcutDate)) {
                                    displayQuantity = info.getDisplayQuantity();
                                }
                            }
                        }
                        //开关开启时才修改商品的字段为实际展示信息。
                        if (SaleBillService.isOpenAllBillStrictDate()) {
                            // Only in strict mode does a valid date update the stock line, tell
                            // the host to refresh the row (false), and recompute stock for this
                            // position.
                            goods.setDisPlayRealStockStr(disPlayProdcutDate + ": " + displayQuantity);
                            goods.setDisPlayRealStockName(disPlayProdcutDate + ": ");
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDisposeBefore(TYPE_UPDATE_PRODUCTEDATE_STOCK, selectedEditTextPosition, false);
                            }
                            // 计算库存
                            if (onDataDisposeListerner != null) {
                                onDataDisposeListerner.onDispose(TYPE_CALCULATESTOCK, goods.getId(), selectedEditTextPosition, goods.getLoanBillDetailId());
                            }
                        }
                    }
                }
            }
        }
    };


}
