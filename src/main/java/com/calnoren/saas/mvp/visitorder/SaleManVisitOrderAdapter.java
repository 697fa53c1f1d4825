/*
 * Binds a list of SalesManVisitOrder records to rows showing customer name, sign-in time and stay
 * duration, collected amounts, remark, photos and a task-type tag. getView inflates a row once and
 * stores its child views in a ViewHolder kept as the view's tag, so a recycled row skips the
 * findViewById lookups and is rebound in place. Row and photo taps go to the
 * ImageListOnClickListener set through setImageListOnClickListener. The constructor keeps the
 * caller's list itself rather than a copy, so getCount and getView read whatever that list holds
 * when they are called.
 */
package com.calnoren.saas.mvp.visitorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SalesManVisitOrder;
import com.calnoren.saas.view.VisitRecordImageRecyclerView;

import java.util.List;

/**
 * 业务员上门下单页面--列表适配器
 */

public class SaleManVisitOrderAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SalesManVisitOrder> mData;

    /**
     * 构造函数
     *
     * @param context context
     * @param data    业务员上门下单数据集合
     */
    public SaleManVisitOrderAdapter(Context context, List<SalesManVisitOrder> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_salesman_visit_new, parent, false);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            holder.consumerNameTxt = (TextView) convertView.findViewById(R.id.consumer_name_txt);
            holder.amountLayout = (LinearLayout) convertView.findViewById(R.id.amount_layout);
            holder.tipsTxt = (TextView) convertView.findViewById(R.id.tv_tips);
            holder.moneyTxt = (TextView) convertView.findViewById(R.id.tv_money);
            holder.saleRejectAmount = (TextView) convertView.findViewById(R.id.tv_sale_reject_amount);
            holder.totalTimeTxt = (TextView) convertView.findViewById(R.id.tv_total_time);
            holder.noticeTxt = (TextView) convertView.findViewById(R.id.notice);
            holder.imgRecyclerView = (VisitRecordImageRecyclerView) convertView.findViewById(R.id.img_recyc);
            holder.recordTypeTxt = (TextView) convertView.findViewById(R.id.tv_record_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position beyond the current list, or a null entry, returns the view without rebinding
        // it, so a recycled row keeps whatever it last showed.
        if (position > mData.size() - 1) {
            return convertView;
        }
        final SalesManVisitOrder item = mData.get(position);
        if (item == null) {
            return convertView;
        }

        Double orderBillAmount = item.getOrderBillAmount();
        Double saleBillAmount = item.getSaleBillAmount();

        // 客户名称
        holder.consumerNameTxt.setText(item.getConsumerName());

        // The sign-in time goes through Utils.parseStr and is reformatted to minute precision. It
        // is then put into the stay_time string together with the visit duration.
        String dateStr = Utils.parseStr(item.getSigninTime());
        dateStr = Utils.parseDate(dateStr,"yyyy-MM-dd HH:mm");
        holder.totalTimeTxt.setText(mContext.getResources()
                .getString(R.string.stay_time, dateStr, item.getVisitDuration()));

        // 订单和零售单总共收款
        if (orderBillAmount != null || saleBillAmount != null){
            // This branch runs when at least one amount is present and leaves the other, possibly
            // null, amount to Utils.addTwoDouble. With both amounts missing, the total shows a
            // formatted zero.
            double sum = Utils.addTwoDouble(orderBillAmount, saleBillAmount);
            holder.moneyTxt.setText(mContext.getResources()
                    .getString(R.string.money_str, Utils.formatDoubleByPlan(sum)));
        } else {
            holder.moneyTxt.setText(mContext.getResources()
                    .getString(R.string.money_str, Utils.formatDoubleByPlan(0d)));
        }

        // A missing amount reaches the format string as a formatted zero.
        String orderMoneyStr = Utils.formatDoubleByPlan(0d), saleMoneyStr = Utils.formatDoubleByPlan(0d);
        if (orderBillAmount != null) {
            orderMoneyStr = Utils.formatDoubleByPlan(orderBillAmount);
        }
        if (saleBillAmount != null){
            saleMoneyStr = Utils.formatDoubleByPlan(saleBillAmount);
        }
        // 订单和零售单收款明细
        holder.saleRejectAmount.setText(mContext.getResources()
                .getString(R.string.order_sale_amount, orderMoneyStr, saleMoneyStr));

        // 备注
        if (StringUtils.isNotEmpty(item.getRemark())) {
            // Visibility is set in both branches because a recycled row may still carry the state
            // of the record it showed before.
            holder.noticeTxt.setVisibility(View.VISIBLE);
            holder.noticeTxt.setText(item.getRemark());
        } else {
            holder.noticeTxt.setVisibility(View.GONE);
        }

        // 图片
        holder.imgRecyclerView.setData(item.getUrlList());
        // Both click listeners read mListOnClickListener when tapped, not when bound, so a
        // listener set after rows are drawn still receives the taps. A photo tap passes the
        // photo's index p, not the row position.
        holder.imgRecyclerView.setOnImgClickListener(new VisitRecordImageRecyclerView.OnImgItemClickListener() {
            @Override
            public void onImgItemClick(int p, OriginalAndThumbnailDTO bean) {
                if (mListOnClickListener != null) {
                    mListOnClickListener.onImageItemClick(item, p);
                }
            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListOnClickListener != null) {
                    mListOnClickListener.onItemClick(item, position);
                }
            }
        });

        // Task type 1 shows the blue boss tag and 2 the orange self tag. Any other value hides the
        // tag, which also clears a tag left on a recycled row.
        if (item.getTaskType() == 1) {
            holder.recordTypeTxt.setText(R.string.visit_plan_task_type_boss);
            holder.recordTypeTxt.setBackgroundResource(R.drawable.shape_tag_bg_blue);
            holder.recordTypeTxt.setVisibility(View.VISIBLE);
        } else if (item.getTaskType() == 2) {
            holder.recordTypeTxt.setText(R.string.visit_plan_task_type_self);
            holder.recordTypeTxt.setBackgroundResource(R.drawable.shape_tag_bg_orange);
            holder.recordTypeTxt.setVisibility(View.VISIBLE);
        } else {
            holder.recordTypeTxt.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row and reused on every rebind.
     */
    class ViewHolder {
        TextView consumerNameTxt, tipsTxt, moneyTxt, saleRejectAmount, totalTimeTxt,
                noticeTxt, recordTypeTxt;
        LinearLayout amountLayout;
        VisitRecordImageRecyclerView imgRecyclerView;
        LinearLayout rootLayout;
    }

    public void setImageListOnClickListener(ImageListOnClickListener listener) {
        this.mListOnClickListener = listener;
    }

    private ImageListOnClickListener mListOnClickListener;

    /**
     * Row callbacks: onImageItemClick gets the record and the tapped photo's index, and
     * onItemClick gets the record and its list position.
     */
    public interface ImageListOnClickListener {
        public void onImageItemClick(SalesManVisitOrder item, int position);

        void onItemClick(SalesManVisitOrder record, int pos);
    }
}
