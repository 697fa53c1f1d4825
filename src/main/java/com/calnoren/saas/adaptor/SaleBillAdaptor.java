/*
 * Renders each line of a sale bill as a list row with goods name, quantity and unit, unit price
 * and subtotal, plus optional tags for discount, taste, promotion, stock overrun, unreturned
 * quantity, production date and remark. What a row shows depends on state the owner sets before
 * drawing: bill type, warehouse, intent type, promotion list, selected row and the new-add flag. A
 * price that differs from the original is coloured by direction, reject lines are negated and
 * tinted, and a zero-subtotal line shows a prompt instead of its price. SaleBillService decides
 * reject status, whether the specified-date option applies, and the promotion text and type.
 */
package com.calnoren.saas.adaptor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

/**
 * 单据商品明细列表项
 *
 */
public class SaleBillAdaptor extends BaseAdapter {
    private Context context;
    private List<SaleBillDetail> dataList;
    private List<BaseSelectGoods> presentList; // 促销商品列表
    /**
     * Stays -1 until setBillType is called; the type gates discount tags, price colouring, reject
     * detection, the date display and special-price marks.
     */
    private int billType = -1;
    /**
     * Reassigned on every getView call, so it only refers to the holder of the row drawn last.
     */
    ViewHolder viewHolder;
    /**
     * 仓库ID
     */
    private Long warehouseId;

    /**
     * Row index to highlight; null highlights nothing, and it is ignored while showNewAdd is true.
     */
    private Integer selectItem;

    /**
     * 是否显示最新添加标识
     */
    private boolean showNewAdd;

    public void setShowNewAdd(boolean showNewAdd) {
        this.showNewAdd = showNewAdd;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setSelectItem(Integer selectItem) {
        this.selectItem = selectItem;
    }

    public List<SaleBillDetail> getDataList() {
        return dataList;
    }

    public void setDataList(List<SaleBillDetail> dataList) {
        this.dataList = dataList;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setPresentList(List<BaseSelectGoods> presentList) {
        this.presentList = presentList;
    }

    public SaleBillAdaptor(Context context, List<SaleBillDetail> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public SaleBillDetail getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * Back bills never show a discount tag and skip the first price-colour check.
     */
    private boolean isBackBill() {
        return billType == Constants.BillType.BACK_BILL.getValue();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = new ViewHolder();

        View view = convertView;
        if (view == null) {

            view = LayoutInflater.from(context).inflate(R.layout.list_salebill_item_new, parent, false);

            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.subAmount = (TextView) view.findViewById(R.id.total);
            viewHolder.productionDate = (TextView) view.findViewById(R.id.productionDate);
            viewHolder.remark = (TextView) view.findViewById(R.id.remark);
            // 单位的控件
            viewHolder.numUnit = (TextView) view.findViewById(R.id.numUnit);
            viewHolder.tasteTag = (TextView) view.findViewById(R.id.tasteTag);

            viewHolder.presentTypeStr = (TextView) view.findViewById(R.id.presentTypeStr);
            viewHolder.productionDateType = (TextView) view.findViewById(R.id.productionDateType);

            viewHolder.markDiscount = (TextView) view.findViewById(R.id.mark_discount);
            viewHolder.markPresent = view.findViewById(R.id.mark_present);
            viewHolder.noStock = view.findViewById(R.id.no_stock_tips_txt);
            viewHolder.tv_not_back_num = view.findViewById(R.id.tv_not_back_num);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Name and price colours are reset first because a recycled row may still carry the reject
        // or price-change colour of its previous item.
        viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));
        viewHolder.price.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));

        SaleBillDetail item = getItem(position);
        // getItem returns null only for a null list, and then getCount is 0 and no row is
        // requested, so item is non-null here.
        viewHolder.noStock.setVisibility(item.isOverStock() ? View.VISIBLE : View.GONE);

        // The unreturned quantity shows only when its formatted string is non-empty; otherwise the
        // view is hidden so a recycled row loses it.
        String leftQuantityFmt = item.getLeftQuantityFmt();
        if (TextUtils.isEmpty(leftQuantityFmt)) {
            viewHolder.tv_not_back_num.setVisibility(View.GONE);
        } else {
            viewHolder.tv_not_back_num.setVisibility(View.VISIBLE);
            viewHolder.tv_not_back_num.setText("未还货: x" + leftQuantityFmt);
        }

        // The tag needs a non-back bill, goods discount enabled in the company config, and a rate.
        // The rate is a fraction scaled by ten for display, so 0.85 becomes 8.5 before formatMax2
        // and the suffix are applied.
        if (!isBackBill() && AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount() && item.getPriceDiscountRate() != null) {
            // Zero and exactly one are excluded here, and the nested check also drops rates within
            // 0.0001 of 1, which float rounding can leave just off 1.
            if (item.getPriceDiscountRate() != 0 && item.getPriceDiscountRate() != 1) {
                //务必大于0，与1
                if (Math.abs(item.getPriceDiscountRate() - 1) > 0.0001) {
                    viewHolder.markDiscount.setVisibility(View.VISIBLE);
                    viewHolder.markDiscount.setText(NumberUtils.formatMax2(item.getPriceDiscountRate() * 10) + "折");
                } else {
                    viewHolder.markDiscount.setVisibility(View.GONE);
                }
            } else {
                viewHolder.markDiscount.setVisibility(View.GONE);
            }
        } else {
            viewHolder.markDiscount.setVisibility(View.GONE);
        }

        // Quantity and subtotal use absolute values; the minus sign is added back below only for
        // reject lines. A stored quantity of -2 therefore shows as ×2 plus the unit on a normal
        // line and ×-2 plus the unit on a reject line.
        String quantity = "";
        if (item.getQuantity() != null) {
            quantity = Utils.formatQuantityByCutZero(Math.abs(item.getQuantity()));
            quantity += item.getCurrUnitName();
        }

        String total = "";
        if (item.getSubAmount() != null) {
            total = NumberUtils.formatMin2WithSeparator(Math.abs(item.getSubAmount()));
        }


        // A changed price is coloured by direction unless the bill is a back bill or an active
        // special price explains the change; in those cases the price is black.
        if (!isBackBill() && isChangePrice(item) && !isSpecialPriceDoing(item)) {
            viewHolder.price.setTextColor(getPriceColor(item));
        } else {
            viewHolder.price.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        }

        // Reject lines get negated quantity and subtotal and the reject colour on name, quantity
        // and subtotal. The price keeps its change colour when altered, and this inner check has
        // no back-bill condition, so it also applies on back bills.
        boolean isReject = SaleBillService.getInstance().isRejectGoodOnSale(item, billType);
        if (isReject) {
            if (StringUtils.isNotEmpty(quantity)) {
                quantity = "-" + quantity;
            }
            if (StringUtils.isNotEmpty(total)) {
                total = "-" + total;
            }
            viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.bill_reject));

            if (isChangePrice(item) && !isSpecialPriceDoing(item)) {
                viewHolder.price.setTextColor(getPriceColor(item));
            } else {
                viewHolder.price.setTextColor(ContextCompat.getColor(context, R.color.bill_reject));
            }

            viewHolder.numUnit.setTextColor(ContextCompat.getColor(context, R.color.bill_reject));
            viewHolder.subAmount.setTextColor(ContextCompat.getColor(context, R.color.bill_reject));
        } else {
            // Non-reject rows set the default colours explicitly so a recycled reject row does not
            // keep its tint.
            viewHolder.numUnit.setTextColor(ContextCompat.getColor(context, R.color.color_1D1E23));
            viewHolder.subAmount.setTextColor(ContextCompat.getColor(context, R.color.grey));
        }
        viewHolder.numUnit.setText("×" + quantity);

        viewHolder.name.setText(item.getGoodsName());
        if (hasTaste(item)) {
            viewHolder.tasteTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tasteTag.setVisibility(View.GONE);
        }

        // When the specified-date option applies for this bill type and warehouse, the row shows
        // the item's specify-date choice; otherwise it shows the production date, or a new/old
        // goods label when no date is recorded.
        boolean isShow = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, warehouseId);
        //根据商品状态标识，指定生产日期配置
        if (isShow) {
            String dateStr;
            if (StringUtils.isNotEmpty(item.getSpecifyDateOpt())) {
                String specifyDateOpt = item.getSpecifyDateOpt();
                if (StringUtils.isNotEmpty(specifyDateOpt)) {
                    // This option carries no date value, so only the option text is shown.
                    if (specifyDateOpt.equals(context.getString(R.string.msg_specify_productdate_3))) {
                        viewHolder.productionDate.setText(item.getSpecifyDateOpt());
                    } else {
                        // specifyDateValue is read as yyyyMMdd: characters 0 to 3 are the year, 4
                        // and 5 the month and the rest the day, joined with slashes after the
                        // option text. The value needs at least six characters for these
                        // substrings.
                        dateStr = item.getSpecifyDateValue();
                        String year = dateStr.substring(0, 4);
                        String month = dateStr.substring(4, 6);
                        String date = dateStr.substring(6);
                        dateStr = item.getSpecifyDateOpt() + year + "/" + month + "/" + date;
                        viewHolder.productionDate.setText(dateStr);
                    }
                    viewHolder.productionDate.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.productionDate.setVisibility(View.GONE);
                viewHolder.productionDate.setText(null);
            }

            viewHolder.productionDateType.setVisibility(View.GONE);
        } else {
            int productionDateSource = item.productionDateSource;
            if (StringUtils.isNotEmpty(item.getProductionDate())) {
                viewHolder.productionDateType.setVisibility(View.GONE);
                //生产日期置零的商品不显示日期
                if ("1970-01-01".equals(item.getProductionDate())) {
                    viewHolder.productionDate.setText("");
                    viewHolder.productionDate.setVisibility(View.GONE);
                } else {
                    viewHolder.productionDate.setVisibility(View.VISIBLE);
                    viewHolder.productionDate.setText(item.getProductionDate());
                }
            } else {
                viewHolder.productionDate.setVisibility(View.GONE);
                viewHolder.productionDate.setText(null);

                viewHolder.productionDateType.setVisibility(View.VISIBLE);
                // productionDateSource 1 selects the old-goods label and 2 the new-goods label;
                // any other value hides the label, leaving the row with no date information.
                if (productionDateSource == 1) {
                    viewHolder.productionDateType.setText(context.getString(R.string.bill_product_date_type_old));
                } else if (productionDateSource == 2) {
                    viewHolder.productionDateType.setText(context.getString(R.string.bill_product_date_type_new));
                } else {
                    viewHolder.productionDateType.setVisibility(View.GONE);
                }
            }
        }

        // A non-reject line with a zero subtotal but a nonzero quantity replaces the price with
        // the add-product prompt in orange and hides the subtotal.
        if (Utils.isZero(item.getSubAmount()) && Utils.isNotZero(item.getQuantity()) && !SaleBillService.getInstance().isRejectGoodOnSale(item, billType)) {
            viewHolder.price.setText(context.getString(R.string.msg_add_product));
            viewHolder.price.setTextColor(ContextCompat.getColor(context, R.color.color_FF8C01));
            viewHolder.subAmount.setVisibility(View.GONE);
        } else {
            // 单价
            viewHolder.price.setText(NumberUtils.formatMax4Min2WithSeparator(item.getRealPrice()));
            // 合计
            viewHolder.subAmount.setVisibility(View.VISIBLE);
            // An empty total means getSubAmount was null, and the subtotal view is hidden rather
            // than showing a bare currency sign.
            if (TextUtils.isEmpty(total)) {
                viewHolder.subAmount.setVisibility(View.GONE);
            } else {
                // \u00a5 为 ¥ 符号
                viewHolder.subAmount.setText("\u00a5" + total);
            }

        }

        // 备注
        if (StringUtils.isNotEmpty(item.getRemark())) {
            viewHolder.remark.setText("备注：" + item.getRemark());
            viewHolder.remark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.remark.setVisibility(View.GONE);
        }

        //标识
        if (showNewAdd) {
            // With showNewAdd on, the highlight follows each item's isNewAdd flag; otherwise it
            // follows selectItem. Both paths set a colour, so a recycled row never keeps an old
            // highlight.
            if (item.isNewAdd) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.item_bg_pressed3));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            // selectItem is unboxed for the comparison only after the null check, so a null
            // selection highlights no row.
            if (selectItem != null && selectItem == position) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.item_bg_pressed3));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        // 显示促销
        String present = "";
        // 汇总、卸货、转单需要获取线上的促销，其他单据获取本地记录的促销
        if (intentType == Constants.IntentType.BillSummary.getValue() || intentType == Constants.IntentType.BillDeliver.getValue() || intentType == Constants.IntentType.TransformOrder.getValue()) {
            // Both lookups receive the same item and presentList, which stays null until
            // setPresentList is called.
            present = SaleBillService.getInstance().getPresentTypeStrForServer(item, presentList);
        } else {
            present = SaleBillService.getInstance().getPresentTypeStr(item, presentList);
        }


        // Promotion text and mark show only for lines in the SALE goods state. getGoodState is
        // unboxed here, so it must be non-null whenever the promotion text is non-empty.
        if (StringUtils.isNotEmpty(present) && item.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
            viewHolder.presentTypeStr.setVisibility(View.VISIBLE);
            viewHolder.markPresent.setVisibility(View.VISIBLE);
            viewHolder.presentTypeStr.setText(present);

            // An active special price labels the mark 特 ahead of any promotion type; otherwise
            // type 1 gives 促, type 2 gives 费用, and any other type leaves the mark text unchanged.
            if (isSpecialPriceDoing(item)) {
                viewHolder.markPresent.setText("特");
            } else {
                int presentType = SaleBillService.getInstance().getPresentType(item);
                if (presentType == 1) {
                    viewHolder.markPresent.setText("促");
                } else if (presentType == 2) {
                    viewHolder.markPresent.setText("费用");
                }

            }
        } else {
            viewHolder.presentTypeStr.setVisibility(View.GONE);
            viewHolder.markPresent.setVisibility(View.GONE);
            viewHolder.presentTypeStr.setText("");
        }

        return view;
    }

    /**
     * The price counts as changed when exactly one of the real and original prices is null, or
     * when both exist and their formatNumber strings differ. Differences that vanish after
     * formatting are therefore ignored.
     */
    private boolean isChangePrice(SaleBillDetail salebillDetail) {
        if (salebillDetail == null)
            return false;

        if (salebillDetail.getRealPrice() != null && salebillDetail.getOrigPrice() == null) {
            return true;
        }
        if (salebillDetail.getRealPrice() == null && salebillDetail.getOrigPrice() != null) {
            return true;
        }
        if (salebillDetail.getRealPrice() == null || salebillDetail.getOrigPrice() == null) {
            return false;
        }
        if (!NumberUtils.formatNumber(salebillDetail.getRealPrice()).equals(NumberUtils.formatNumber(salebillDetail.getOrigPrice()))) {
            return true;
        }
        return false;
    }

    /**
     * Maps priceColor's result to the raised-price colour for 1, the lowered-price colour for -1
     * and black for 0.
     */
    private int getPriceColor(SaleBillDetail salebillDetail) {

        int priceFlag = priceColor(salebillDetail);
        if (priceFlag == 1) {
            return ContextCompat.getColor(context, R.color.bill_price_change_height);
        } else if (priceFlag == -1) {
            return ContextCompat.getColor(context, R.color.bill_price_change_low);
        }

        return ContextCompat.getColor(context, R.color.black);
    }

    /**
     * 根据商品销售价格和折前价格对比 判断价格颜色显示<br>
     *
     * @param salebillDetail
     * @return 0表示正常颜色 1表示高于折前价格 -1表示不高于折前价格
     */
    private int priceColor(SaleBillDetail salebillDetail) {
        // A null detail gives 0, which getPriceColor turns into black.
        if (salebillDetail == null)
            return 0;

        Double realPrice = salebillDetail.getRealPrice(); // 商品销售价格
        Double orPrice = salebillDetail.getOrigPrice(); // 商品折前价格
        if (realPrice != null && orPrice == null) {
            return 1;
        }

        if (realPrice == null && orPrice != null) {
            return -1;
        }

        if (realPrice == null || orPrice == null) {
            return 0;
        }

        // For example, a real price of 12.5 against an original 10 gives 1, and 8 against 10 gives
        // -1. Equal prices also give -1, but callers reach this only after isChangePrice has found
        // a formatted difference.
        if (realPrice > orPrice) {
            return 1;
        } else {
            return -1;
        }

    }

    /**
     * 是否添加了口味
     *
     * @param item
     * @return
     */
    private boolean hasTaste(SaleBillDetail item) {
        // A null taste list and an empty one both count as no taste.
        if (item.getGoodsTasteDetail() != null && item.getGoodsTasteDetail().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView name;
        TextView price;
        TextView subAmount;
        TextView productionDate;
        TextView remark;
        TextView numUnit;// 数量单位控件
        TextView tasteTag;// 口味的标识

        TextView presentTypeStr; // 促销说明
        TextView productionDateType;// 未记录生产日期类型，新货|旧货

        TextView markDiscount;//折扣标签

        TextView markPresent; //优惠标签

        TextView noStock;   // 超库存的提示
        TextView tv_not_back_num; // 未还货数量
    }

    /**
     * Defaults to 0 until setIntentType is called; getView compares it with three IntentType
     * values to choose server or local promotion text.
     */
    private int intentType; // 单据Intent进入类型

    public void setIntentType(int intentType) {
        this.intentType = intentType;
    }

    /**
     * 是否是特价所在的类型
     *
     * @return
     */
    private boolean isSpecialPriceBillType() {
        // Only order and normal bills take part in special pricing.
        return billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue();
    }

    /**
     * 是否显示特价，正在特价促销中的，并且当前处于特价所在的类型<br>
     *
     * @param item
     * @return
     */
    private boolean isSpecialPriceDoing(SaleBillDetail item) {
        if (item == null)
            return false;
        // All three conditions must hold; a special-price item on another bill type, or not in the
        // SALE state, falls back to normal price colouring and promotion marks.
        if (isSpecialPriceBillType() && item.isSpecialPrice() && item.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
            return true;
        }

        return false;
    }
}
