/*
 * Lists a consumer's settled bill lines, one row per ConsumerPaidBillDetail. Each row shows the
 * bill id, date, original total, paid, discounted and outstanding amounts, the current payment and
 * discount, an optional remark and a linked order number. getView reuses rows through a ViewHolder
 * kept in each row's tag and colours the current-payment and discount fields by whether the bill
 * is normal or rejected. Tapping the bill id runs ClickBillIdListener, which maps the sale bill
 * number to a bill type, checks view rights through RightManger and opens the matching screen.
 * Tapping the order number passes the order id and type to the OnShowBillListener the host
 * registered.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;
import com.calnoren.saas.right.RightManger;

import java.util.List;

public class PaidBillAdaptor extends BaseAdapter {

    private class ViewHolder {
        TextView djid;
        TextView time;
        TextView sqjj;
        TextView zcyh;
        TextView djje;
        TextView yyh;
        TextView xsje;
        TextView yshjj;
        TextView sqjj2;
        TextView ysjj;
        TextView remark;
        LinearLayout llremark;
        TextView tvOrderNumber;
    }

    /**
     * Detail bound by the latest getView call; the click handlers look rows up through getItem
     * rather than reading this field.
     */
    ConsumerPaidBillDetail consumerPaidBillDetail;

    private Context context;
    /**
     * Backing list held by reference; null makes getCount return 0.
     */
    private List<ConsumerPaidBillDetail> dataList;

    public List<ConsumerPaidBillDetail> getDataList() {
        return dataList;
    }

    public void setDataList(List<ConsumerPaidBillDetail> dataList) {
        this.dataList = dataList;
    }

    public PaidBillAdaptor(Context context, List<ConsumerPaidBillDetail> dataList) {
        super();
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ConsumerPaidBillDetail getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Reports each row's sale bill type as its view type, read through getItem, so it unboxes
        // that type and needs a non-null list.
        return getItem(position).getSaleBillType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // A holder is made up front, but for a recycled row it is replaced by the one in the tag,
        // so only the fresh-row branch fills it.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            // The parent is passed so its layout params apply, while attachToRoot false leaves
            // attaching the row to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_paidbill_item, arg2, false);
            viewHolder.djid = convertView.findViewById(R.id.tv_djid);
            viewHolder.time = convertView.findViewById(R.id.tv_time);

            viewHolder.djje = convertView.findViewById(R.id.tv_djje);
            viewHolder.ysjj = convertView.findViewById(R.id.tv_ysjj);
            viewHolder.yshjj = convertView.findViewById(R.id.tv_yshjj);
            viewHolder.xsje = convertView.findViewById(R.id.tv_xsje);
            viewHolder.yyh = convertView.findViewById(R.id.tv_yyh);
            viewHolder.sqjj = convertView.findViewById(R.id.tv_sqjj);
            viewHolder.zcyh = convertView.findViewById(R.id.tv_zcyh);

            viewHolder.sqjj2 = convertView.findViewById(R.id.tv_sqjj2);
            viewHolder.remark = convertView.findViewById(R.id.tv_remark);
            viewHolder.llremark = convertView.findViewById(R.id.ll_remark);

            viewHolder.tvOrderNumber = convertView.findViewById(R.id.tv_order_nunmber);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        consumerPaidBillDetail = getItem(position);
        viewHolder.djid.setText(consumerPaidBillDetail.getShowBillid());
        viewHolder.time.setText(consumerPaidBillDetail.getBillDate());

        viewHolder.djje.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getOrigTotalAmount()));
        // Outstanding amount before this payment is original total minus already paid minus
        // already discounted, e.g. 1000 − 600 − 50 gives 350.
        Double ysjjValue = consumerPaidBillDetail.getOrigTotalAmount() - consumerPaidBillDetail.getOrigPaidAmount() - consumerPaidBillDetail.getOrigDiscountAmount();
        viewHolder.ysjj.setText(NumberUtils.formatMin2WithSeparator(ysjjValue));
        viewHolder.yshjj.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getOrigPaidAmount()));
        viewHolder.yyh.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getOrigDiscountAmount()));

        viewHolder.xsje.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getNowPaidAmount()));
        viewHolder.sqjj2.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getLeftAmount()));
        viewHolder.zcyh.setText(NumberUtils.formatMin2WithSeparator(consumerPaidBillDetail.getNowDiscountAmount()));

        // Normal and rejected bills get different input backgrounds on the discount and
        // current-payment fields; any other type keeps whatever background the recycled row last
        // had.
        if (consumerPaidBillDetail.getSaleBillType() == Constants.BillType.NORMAL.getValue()) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.zcyh.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ll_input4));
            viewHolder.xsje.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ll_input4));
        } else if (consumerPaidBillDetail.getSaleBillType() == Constants.BillType.REJECTED.getValue()) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.zcyh.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ll_input5));
            viewHolder.xsje.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ll_input5));
        }

        // The row position goes into the bill-id view's tag so the one shared listener can tell
        // which row was tapped.
        viewHolder.djid.setTag(position);
        viewHolder.djid.setOnClickListener(clickBillIdListener);

        String remark = consumerPaidBillDetail.getRemark();

        // An empty remark hides its row, and the text is cleared so a recycled row cannot show an
        // earlier remark.
        if (StringUtils.isNotEmpty(remark)) {
            viewHolder.remark.setText(remark);
            viewHolder.llremark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.remark.setText("");
            viewHolder.llremark.setVisibility(View.GONE);
        }

        viewHolder.tvOrderNumber.setText(consumerPaidBillDetail.getOrderBillNo());

        // A fresh listener is made on each bind and captures this position; the item is looked up
        // again when the tap happens.
        viewHolder.tvOrderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, tapping the order number does nothing.
                if (mOnShowBillListener != null) {
                    mOnShowBillListener.onShowBill(getItem(position).getOrderBillId(), getItem(position).getOrderBillType());
                }
            }
        });

        return convertView;

    }

    /**
     * One listener instance serves every row; it reads the row from the clicked view's tag, not
     * from its own position field.
     */
    ClickBillIdListener clickBillIdListener = new ClickBillIdListener();

    class ClickBillIdListener implements View.OnClickListener {
        private int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                int itemPosition = (int) v.getTag();
                ConsumerPaidBillDetail consumerPaidBillDetail = getItem(itemPosition);
                String saleBillNo = consumerPaidBillDetail.getSaleBillNo();

                // A row with no sale bill number has nothing to open, so the tap is ignored
                // without a message.
                if( StringUtils.isEmpty(saleBillNo)){
                    return;
                }
                // getBillTypeInt returns -1 for a number whose bill type has no screen in the app,
                // which the toast reports.
                int billType = Constants.getBillTypeInt(saleBillNo);
                if (billType == -1) {
                    ToastUtils.showShort(R.string.tip_no_support_in_APP);
                    return;
                }
                // A user without view rights for this bill type gets a toast instead of the
                // screen.
                if (!RightManger.getInstance().hasViewRight( billType)) {
                    ToastUtils.showShort(R.string.tip_no_permission_to_check);
                    return;
                }
                // The screen opens only when the sale bill type is present, an intent exists for
                // the type, and the sale bill id is set and not -1. Each failed check falls
                // through to the unsupported toast below.
                if (consumerPaidBillDetail.getSaleBillType() != null) {

                    Intent intent = Constants.getBillIntentByBillType( context, billType);
                    if (intent != null && consumerPaidBillDetail.getSaleBillId() != null && -1 != consumerPaidBillDetail.getSaleBillId()) {
                        // intentType marks a bill-summary launch, lid carries the sale bill id,
                        // and billType carries the resolved type.
                        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                        intent.putExtra("lid", consumerPaidBillDetail.getSaleBillId());
                        intent.putExtra("billType",billType);
                        context.startActivity(intent);
                        return;
                    }
                }
                ToastUtils.showShort(R.string.tip_no_support_in_APP);
            }
        }
    }


    // 查看完整订单
    private OnShowBillListener mOnShowBillListener;

    /**
     * Callback the host implements to show the full order behind a row, given its order bill id
     * and type.
     */
    public interface OnShowBillListener {
        void onShowBill(Long orderBillId, int orderBillType);
    }

    public void setOnShowBillListener(OnShowBillListener onShowBillListener) {
        mOnShowBillListener = onShowBillListener;
    }
}
