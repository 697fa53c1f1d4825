/*
 * Binds rows of a daily summary detail list, where each row is a map of string fields. The request
 * type set by setRequestType decides which fields and views are filled. Amount fields go through
 * transfAmount, so missing ones read as 0.00. After the type-specific part, every non-null row
 * gets the same selection handling. Collected rows show a state label and a fixed icon and cannot
 * be clicked; other rows show a checkbox driven by selectState and report clicks by position to
 * the OnOrderItemClickListener, which also receives clicks on a linked order number.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnOrderItemClickListener;

import java.util.HashMap;
import java.util.List;

public class TodaySummaryHandDetailAdapter extends IBaseAdapter<HashMap<String, String>> {
    /**
     * Must be set before the first row is bound, because convert calls equals on it. It matches
     * one of five codes; any other value fills only the selection part.
     */
    private String requestType;

    /**
     * Must be set before rows are clicked, because the click handlers call it without a null
     * check.
     */
    private OnOrderItemClickListener onIViewClickListener;

    public void setOnIViewClickListener(OnOrderItemClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public TodaySummaryHandDetailAdapter(Context context, List mList, int resLayoutId) {
        super(context, mList, resLayoutId);
    }

    @Override
    public void convert(IHodlerHelper helper, View view, final HashMap<String, String> item, final int position) {

        // A null row returns early, leaving the view as it was.
        if (item == null) {
            return;
        }


        // The linked-order block is hidden first, so a recycled row does not keep the block from
        // an earlier item; it is shown again below only when this item has an order link.
        if (mItemLayoutId == R.layout.item_todaysummary_detail) {
            helper.getView(R.id.about_order_layout).setVisibility(View.GONE);
        }
        if (requestType.equals("XSTHSK")) {
            final String billNo = item.get("billNo");
            // Requires a billNo of at least two characters. Its first two characters pick the
            // amount lines: "XS" shows five amounts, and any other prefix shows three, with the
            // fourth and fifth hidden.
            final String type = billNo.substring(0, 2);
            if(type.equals("XS")){
                // Each line is a label string followed by the formatted amount.
                helper.setText(R.id.tv_amount_1, getStringValue(R.string.label_saleTotalAmount_Flag) + transfAmount(item.get("saleTotalAmount")));
                helper.setText(R.id.tv_amount_2, getStringValue(R.string.label_rejectedTotalAmount_Flag2) + transfAmount(item.get("rejectedTotalAmount")));
                helper.setText(R.id.tv_amount_3, getStringValue(R.string.label_paid_advanced_mark_Flag) + transfAmount(item.get("prepayAmount")));
                helper.setText(R.id.tv_amount_4, getStringValue(R.string.text_qiank_mark_Flag) + transfAmount(item.get("nowleftAmount")));
                helper.setText(R.id.tv_amount_5, getStringValue(R.string.label_preOrderAmount2_Flag) + transfAmount(item.get("preOrderAmount")));
                helper.getView(R.id.tv_amount_4).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_amount_5).setVisibility(View.VISIBLE);
            } else {
              helper.setText(R.id.tv_amount_1, getStringValue(R.string.label_rejectedTotalAmount_Flag) + transfAmount(item.get("rejectedTotalAmount")));
              helper.setText(R.id.tv_amount_2, getStringValue(R.string.label_paid_advanced_mark_Flag) + transfAmount(item.get("prepayAmount")));
              helper.setText(R.id.tv_amount_3, getStringValue(R.string.text_qiank_mark_Flag) + transfAmount(item.get("nowleftAmount")));
              helper.getView(R.id.tv_amount_4).setVisibility(View.GONE);
              helper.getView(R.id.tv_amount_5).setVisibility(View.GONE);
            }
            // Only on the detail layout, and only for "XS" or "TH" bills whose order id and order
            // number are both non-empty, is the order number shown underlined and clickable.
            if (mItemLayoutId == R.layout.item_todaysummary_detail && (type.equals("XS") || type.equals("TH"))) {
                final String orderBillId = item.get("orderBillId");
                final String orderBillNo = item.get("orderBillNo");
                if (StringUtils.isNotEmpty(orderBillId) && StringUtils.isNotEmpty(orderBillNo)) {
                    helper.getView(R.id.about_order_layout).setVisibility(View.VISIBLE);
                    TextView aboutOrderNoTxt = (TextView) helper.getView(R.id.about_order_no_txt);
                    aboutOrderNoTxt.setText(orderBillNo);
                    // setFlags replaces all paint flags with the underline flag, so anti-aliasing
                    // has to be turned back on in the next line.
                    aboutOrderNoTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    aboutOrderNoTxt.getPaint().setAntiAlias(true);
                    aboutOrderNoTxt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Passes the order id and the two-character bill prefix to the
                            // listener.
                            onIViewClickListener.onAboutOrderNoClick(view, item.get("orderBillId"), type);
                        }
                    });
                }
            }
            helper.setText(R.id.tv_name, item.get("name"));
            helper.setText(R.id.tv_billNo, billNo);
            helper.setText(R.id.tv_nowPaidAmount, transfAmount(item.get("nowPaidAmount")));
            helper.setText(R.id.tv_deal_time, item.get("workTime"));
        } else if (requestType.equals("SQK")) {
            helper.setText(R.id.tvConsumerName, item.get("name"));
            helper.setText(R.id.tvOrderNo, item.get("billNo"));
            helper.setText(R.id.tvTime, item.get("workTime"));
            helper.setText(R.id.tvAmount, transfAmount(item.get("leftAmount")));
            helper.setText(R.id.tv_debt_orign_total_amount, transfAmount(item.get("paidDebtTotalAmount")));
            helper.setText(R.id.tv_prepayAmount, transfAmount(item.get("paidDebtPrepayAmount")));

        } else if (requestType.equals("YSK")) {
            helper.setText(R.id.tvConsumerName, item.get("name"));
            helper.setText(R.id.tvOrderNo, item.get("billNo"));
            helper.setText(R.id.tvTime, item.get("workTime"));
            helper.setText(R.id.tvAmount, transfAmount(item.get("paidAmount")));
            helper.setText(R.id.tv_pay_advance_total_amount, transfAmount(item.get("prepayAmount")));
            helper.setText(R.id.tv_pay_advance_debt_Amount, transfAmount(item.get("prepayLeftAmount")));

        } else if (requestType.equals("SDHK")) {
            helper.setText(R.id.tvConsumerName, item.get("name"));
            helper.setText(R.id.tvOrderNo, item.get("billNo"));
            helper.setText(R.id.tvTime, item.get("workTime"));
            helper.setText(R.id.tv_afterDiscountAmount, transfAmount(item.get("afterDiscountAmount")));
            helper.setText(R.id.tv_prepayAmount, transfAmount(item.get("prepayAmount")));
            helper.setText(R.id.tv_preOrderAmount, transfAmount(item.get("preOrderAmount")));
            helper.setText(R.id.tv_orderDebtAmount, transfAmount(item.get("nowleftAmount")));
            // abortFlag "2" and "1" each show their own bracketed label. Any other value, and an
            // empty or missing one, hides the label so a recycled row does not keep an old one.
            String abortFlag = item.get("abortFlag");
            TextView abortFlagView = (TextView)helper.getView(R.id.tvAbortFlag);
            if(!TextUtils.isEmpty(abortFlag)){
              abortFlagView.setVisibility(View.VISIBLE);
              if("2".equals(abortFlag)){
                abortFlagView.setText("["+ "终止单" + "]");
              }else if("1".equals(abortFlag)){
                abortFlagView.setText("["+ "已终止" + "]");
              }else{
                abortFlagView.setVisibility(View.GONE);
              }
            }else{
              abortFlagView.setVisibility(View.GONE);
            }
        } else if (requestType.equals("FYZC")) {
            helper.setText(R.id.tvConsumerName, item.get("name"));
            helper.setText(R.id.tvOrderNo, item.get("billNo"));
            helper.setText(R.id.tvTime, item.get("workTime"));
            helper.setText(R.id.tvAmount, transfAmount(item.get("payAmount")));
            helper.setText(R.id.tv_cost_pay_total_amount, transfAmount(item.get("totalAmount")));
            helper.setText(R.id.tv_cost_pay_debt_Amount, transfAmount(item.get("leftAmount")));
        }


        // collectState "1" marks a row as already handled: it shows the state label, uses the
        // unpressed icon and drops the click listener, so the row cannot be toggled.
        String collectState = item.get("collectState");
        if (StringUtils.isNotEmpty(collectState) && collectState.equals("1")) {
            helper.getView(R.id.tv_deal_state).setVisibility(View.VISIBLE);
            helper.setImageBitmap(R.id.iv_state, R.drawable.ic_select_unpress);
            helper.getView(R.id.layout_select_item).setOnClickListener(null);
        } else {
            helper.getView(R.id.tv_deal_state).setVisibility(View.GONE);
            // Other rows require a selectState value; "0" draws an empty checkbox and any other
            // value draws a checked one.
            if (item.get("selectState").equals("0")) {
                helper.setImageBitmap(R.id.iv_state, R.drawable.check_box_unselect);
            } else {
                helper.setImageBitmap(R.id.iv_state, R.drawable.check_box_select);
            }
            helper.getView(R.id.layout_select_item).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The adapter never changes selectState itself; only the position is reported.
                    onIViewClickListener.onOrderItemClick(view, position);
                }
            });
        }
    }

    /**
     * A null or empty string gives "0.00"; any other value is parsed with NumberUtils.parseDouble
     * and formatted by NumberUtils.formatMin2WithSeparator.
     */
    private String transfAmount(String amount) {
        if (StringUtils.isNotEmpty(amount)) {
            return NumberUtils.formatMin2WithSeparator(NumberUtils.parseDouble(amount));
        }
        return "0.00";
    }

}
