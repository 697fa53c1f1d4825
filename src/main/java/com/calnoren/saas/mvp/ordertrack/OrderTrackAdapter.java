/*
 * Binds each order-tracking row: it resets the recycled row's styling, shows the remark and the
 * split creation time, and then styles the row and picks its entries by the item's code. The code
 * checks are independent ifs run in sequence, so a later block can override the visibility set by
 * an earlier one. Clicks on the order or images entry post an OrderTrackEvent to the default
 * EventBus. Ids and bill numbers for those events and for the bill-number text come from the
 * OrderTrack passed to setOrderTrack, so it must be set before rows with codes 20070, 10090, 10040
 * or 20060 are bound.
 */
package com.calnoren.saas.mvp.ordertrack;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.event.OrderTrackEvent;
import com.calnoren.saas.pojo.OrderTrack;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  订单跟踪列表的适配器
 */
public class OrderTrackAdapter extends IBaseRecylerViewAdapter<OrderTrack.TrackItem> {

    /**
     * Order shared by every row; it supplies bill ids and numbers at bind time and click time, and
     * stays null until setOrderTrack is called.
     */
    private OrderTrack mOrderTrack;

    public void setOrderTrack(OrderTrack mOrderTrack) {
        this.mOrderTrack = mOrderTrack;
    }

    public OrderTrackAdapter(Context context, int layoutId, List<OrderTrack.TrackItem> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewAdapter.IBaseRecylerViewHolder holder, int position) {
        // A null item returns before the reset below, so that recycled row keeps whatever the
        // previous binding left on it.
        final OrderTrack.TrackItem trackItem = mDatas.get(position);
        if (trackItem == null) {
            return;
        }
        TextView tv_order_track_state = (TextView) holder.getView(R.id.tv_order_track_state);
        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_amount = (TextView) holder.getView(R.id.tv_order_track_amount);
        TextView tv_view_type = (TextView) holder.getView(R.id.tv_view_type);
        TextView tv_billno = (TextView) holder.getView(R.id.tv_billno);
        View ll_view_images = holder.getView(R.id.layout_view_images);
        View v_point_state = holder.getView(R.id.v_point_state);
        View ll_view_order = holder.getView(R.id.layout_view_order);
        //重置文字大小和颜色
        tv_order_track_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_deep_gray_font));
        tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.text_deep_gray_font));
        tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.text_deep_gray_font));
        v_point_state.setBackgroundResource(R.drawable.shape_round_bggray2);
        ll_view_order.setVisibility(View.VISIBLE);
        // Holders are recycled, so a row last bound for code 10100 would still have 18sp blue text
        // and a blue point unless these defaults are restored first.
        tv_order_track_state.setTextSize(16f);
        ll_view_order.setVisibility(View.GONE);
        ll_view_images.setVisibility(View.GONE);
        // Listeners are cleared so that a row whose code shows no entry cannot fire the event that
        // an earlier binding attached to the same views.
        ll_view_order.setOnClickListener(null);
        ll_view_images.setOnClickListener(null);

        //备注去掉分号后显示
        String amountStr = StringUtils.isEmpty(trackItem.getMark()) ? "" : trackItem.getMark().replaceAll(";", "");
        // A remark such as ";;" becomes empty after stripping, and then the amount view is hidden
        // instead of shown blank.
        if (!StringUtils.isEmpty(amountStr)) {
            tv_amount.setVisibility(View.VISIBLE);
            tv_amount.setText(amountStr);
        } else {
            tv_amount.setVisibility(View.GONE);
        }
        tv_order_track_state.setText(trackItem.getCodeName());
        //分割日期时间
        String createTime = trackItem.getCreateTime();
        if (StringUtils.isNotEmpty(createTime)) {
            // split(" ") cuts at every single space, so "A B" gives date "A" and time "B". "A  B"
            // with two spaces gives three parts, and the whole string then goes into the date view
            // with the time hidden.
            if (createTime.contains(" ") && createTime.split(" ").length == 2) {
                tv_date.setText(createTime.split(" ")[0]);
                tv_time.setText(createTime.split(" ")[1]);
                tv_date.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.VISIBLE);
            } else {
                tv_date.setText(createTime);
                tv_date.setVisibility(View.VISIBLE);
                tv_time.setVisibility(View.GONE);
            }
        } else {
            // A null or empty time shows a fixed error text in the date view and hides the time
            // view.
            tv_date.setText("时间格式错误");
            tv_date.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
        }
        //根据节点编码设置查看类型、单据入口和图片入口
        final String code = trackItem.getCode();
        // Only codes 10040, 20060, 10090 and 20070 set the view-type label; no other code writes
        // to it.
        if (code.equals("10040") || code.equals("20060")) {
            tv_view_type.setText(R.string.order_track_type2);
        }
        if (code.equals("10090")) {
            tv_view_type.setText(R.string.order_track_type1);
        }
        if (code.equals("20070")) {
            tv_view_type.setText(R.string.order_track_type3);
        }
        // For these four codes the images entry posts event type 1 with the order's bill id and no
        // bill number. Every other code gets the images entry hidden here, before any later block
        // can show it again.
        if (code.equals("20040") || code.equals("10060")
                || code.equals("10064") || code.equals("20044")) {
            ll_view_images.setVisibility(View.VISIBLE);
            ll_view_images.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(1, mOrderTrack.getBillId(), null));
                }
            });
        } else {
            ll_view_images.setVisibility(View.GONE);
        }
        // Code 10100 is the highlighted node: larger blue title, blue date and time, a blue point,
        // and no entries.
        if (code.equals("10100")) {
            tv_order_track_state.setTextSize(18f);
            tv_order_track_state.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlue2));
            tv_date.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlue2));
            tv_time.setTextColor(ContextCompat.getColor(mContext, R.color.fontBlue2));
            v_point_state.setBackgroundResource(R.drawable.shape_round_bgblue2);
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.GONE);
        }
        // Code 20070 shows the order entry with the TH bill number, read from mOrderTrack at bind
        // time, and its click posts event type 4 with the TH bill id and number.
        if (code.equals("20070")) {
            ll_view_images.setVisibility(View.GONE);
            ll_view_order.setVisibility(View.VISIBLE);
            tv_billno.setText(mOrderTrack.getTHBillNo());
            ll_view_order.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(4, mOrderTrack.getTHBillId(),
                                    mOrderTrack.getTHBillNo()));
                }
            });
        }
        // Code 10090 shows the order entry with the XS bill number, and its click posts event type
        // 3 with the XS bill id and number.
        if (code.equals("10090")) {
            ll_view_images.setVisibility(View.GONE);
            ll_view_order.setVisibility(View.VISIBLE);
            tv_billno.setText(mOrderTrack.getXSBillNo());
            ll_view_order.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(3, mOrderTrack.getXSBillId(),
                                    mOrderTrack.getXSBillNo()));
                }
            });
        }
        // Codes 10080, 10050, 10020 and 10010 hide both entries, which matches the reset state
        // above.
        if (code.equals("10080")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.GONE);
        }
        // Codes 10064 and 10060 reattach the same images listener as the block at the images
        // check, so the result for these codes is unchanged.
        if (code.equals("10064")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.VISIBLE);
            ll_view_images.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(1, mOrderTrack.getBillId(), null));
                }
            });
        }
        if (code.equals("10060")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.VISIBLE);
            ll_view_images.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(1, mOrderTrack.getBillId(), null));
                }
            });
        }
        if (code.equals("10050")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.GONE);
        }
        // Codes 10040 and 20060 show the order entry with the DB bill number, and a click posts
        // event type 2 with the DB bill id and number.
        if (code.equals("10040") || code.equals("20060")) {
            ll_view_order.setVisibility(View.VISIBLE);
            tv_billno.setText(mOrderTrack.getDBBillNo());
            ll_view_images.setVisibility(View.GONE);
            ll_view_order.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    EventBus.getDefault()
                            .post(new OrderTrackEvent(2, mOrderTrack.getDBBillId(),
                                    mOrderTrack.getDBBillNo()));
                }
            });
        }
        if (code.equals("10020")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.GONE);
        }
        if (code.equals("10010")) {
            ll_view_order.setVisibility(View.GONE);
            ll_view_images.setVisibility(View.GONE);
        }
    }

}
