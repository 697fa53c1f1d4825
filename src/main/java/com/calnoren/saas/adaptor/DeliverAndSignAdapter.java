/*
 * Lists delivery-and-sign customers in a ListView, one row per DeliverAndSignEntity, and expands
 * each customer's sale bills into a nested LinearLayout. getView recycles rows through a holder
 * stored in the view tag. On each bind it fills the entity text, sets the phone and navigate click
 * handlers again, and rebuilds the bill rows through loadSubView. Taps go to whichever of the
 * three optional listeners has been set, and a tap does nothing when its listener is unset. Every
 * read of the list goes through getData, which never returns null.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.common.OnNavigateListener;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.DeliverAndSignEntity;
import com.calnoren.saas.pojo.server.SaleBill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeliverAndSignAdapter extends BaseAdapter {
    /**
     * Backing list. It stays null until setData or the first getData call, and getData replaces
     * null with an empty list.
     */
    List<DeliverAndSignEntity> mData;

    private Context mContext;
    private LayoutInflater mInflater;
    OnCheckSaleBillListener mOnCheckSaleBillListener;
    OnNavigateListener mOnNavigateListener;
    OnPhoneNumberDialogListener mPhoneNumberDialogListener;

    public DeliverAndSignAdapter(Context context) {
        mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public OnCheckSaleBillListener getOnCheckSaleBillListener() {
        return mOnCheckSaleBillListener;
    }

    public void setOnCheckSaleBillListener(OnCheckSaleBillListener onCheckSaleBillClickListener) {
        this.mOnCheckSaleBillListener = onCheckSaleBillClickListener;
    }

    public void setOnNavigateListener(OnNavigateListener onNavigateListener) {
        this.mOnNavigateListener = onNavigateListener;
    }

    public void setPhoneNumberDialogListener(OnPhoneNumberDialogListener listener) {
        this.mPhoneNumberDialogListener = listener;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so callers must refresh the view
     * themselves. addData, by contrast, appends and then notifies.
     */
    public void setData(List<DeliverAndSignEntity> data) {
        this.mData = data;
    }

    public void addData(List<DeliverAndSignEntity> data) {
        getData().addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Creates an empty list on demand so getCount, getItem and addData work before any setData
     * call. A null passed to setData is also turned into an empty list here.
     */
    public List<DeliverAndSignEntity> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public int getCount() {
        return getData().size();
    }


    @Override
    public Object getItem(int position) {
        return getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeliverAndSignViewHolder holder;
        View view;
        // A null convertView means a new row, so the layout is inflated, its views are looked up
        // once and kept in a holder on the tag. A recycled row reuses that holder instead.
        if (convertView == null) {
            holder = new DeliverAndSignViewHolder();
            view = mInflater.inflate(R.layout.list_send_and_sign_item, parent, false);
            holder.tvName = view.findViewById(R.id.tv_custom_name);
            holder.tvPhone = view.findViewById(R.id.tv_custom_phone);
            holder.tvDistance = view.findViewById(R.id.tv_custom_distance);
            holder.tvAddress = view.findViewById(R.id.tv_custom_address);
            holder.ivNavigate = view.findViewById(R.id.iv_navigate);
            holder.llDetails = view.findViewById(R.id.ll_send_and_sign_detail);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (DeliverAndSignViewHolder) view.getTag();
        }
        holder.bindData(getData().get(position));
        // Handlers are set on every bind so a recycled row never keeps the previous entity's
        // handler. They capture the position and read the list again when tapped.
        holder.tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhoneNumberDialogListener != null) {
                    mPhoneNumberDialogListener.onDial(getData().get(position).getContactTel());
                }
            }
        });
        holder.ivNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNavigateListener != null) {
                    mOnNavigateListener.onNavigate(
                            getData().get(position).getAddrLat(),
                            getData().get(position).getAddrLng(),
                            getData().get(position).getName()
                    );
                }
            }
        });
        List<SaleBill> saleBillList = getData().get(position).getBillList();
        // A recycled row still holds the bill views of its last entity, so the container is
        // emptied before this entity's bills are added. A null bill list leaves it empty.
        holder.llDetails.removeAllViews();
        if (saleBillList != null) {
            for (SaleBill bill : saleBillList) {
                holder.llDetails.addView(loadSubView(bill));
            }
        }
        return view;
    }

    /**
     * Builds one bill row. It is inflated without a parent because the caller adds it to
     * llDetails. It shows the bill number, the labelled work time, the total prefixed with the
     * currency sign and the operator name, and it reports taps through mOnCheckSaleBillListener.
     */
    View loadSubView(final SaleBill saleBill) {
        if (saleBill == null) {
            return null;
        }
        View view = mInflater.inflate(R.layout.list_send_and_sign_detail_item, null, false);
        ((TextView) view.findViewById(R.id.tv_trade_code)).setText(saleBill.getBillNo());
        ((TextView) view.findViewById(R.id.tv_trade_time)).setText("交易时间:" + saleBill.getWorkTime());
        ((TextView) view.findViewById(R.id.tv_trade_amount)).setText("\u00A5" + saleBill.getTotalAmount());
        ((TextView) view.findViewById(R.id.tv_name)).setText(saleBill.getWorkOperName());
        // Types 0 and 2 colour the amount green, and every other type uses the bill_reject colour.
        int type = saleBill.getType();
        if (type == 0 || type == 2) {
            ((TextView) view.findViewById(R.id.tv_trade_amount)).setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            ((TextView) view.findViewById(R.id.tv_trade_amount)).setTextColor(ContextCompat.getColor(mContext, R.color.bill_reject));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCheckSaleBillListener != null) {
                    mOnCheckSaleBillListener.checkSaleBill(saleBill);
                }
            }
        });
        return view;

    }

    class DeliverAndSignViewHolder {
        TextView tvName;
        TextView tvPhone;
        TextView tvDistance;
        TextView tvAddress;
        LinearLayout llDetails;
        ImageView ivNavigate;

        /**
         * Fills the row's texts from one entity. A null entity leaves the views as they were.
         */
        void bindData(DeliverAndSignEntity entity) {
            if (entity == null) {
                return;
            }

            tvName.setText(entity.getName());
            tvAddress.setText(entity.getAddress());
            String distanceStr;
            // Distances above 1000 use the km string, divided by 1000 and rounded half-up to two
            // places: 1500 becomes 1.5, then 1.50, and doubleValue prints "1.5". Values above 0 up
            // to and including 1000 use the unit string after Utils.cutDecimalTailZero. Zero or a
            // negative value shows nothing.
            if (entity.getDistance() > 1000) {
                double v = entity.getDistance() / 1000.0;
                Double distance = new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                distanceStr = mContext.getString(R.string.text_customer_distance_km, distance.toString());
            } else if (entity.getDistance() > 0) {
                distanceStr = mContext.getString(R.string.text_customer_distance_unit, Utils.cutDecimalTailZero(String.valueOf(entity.getDistance())));
            } else {
                distanceStr = "";
            }
            tvDistance.setText(distanceStr);
            tvPhone.setText(entity.getContactTel());
        }
    }

    /**
     * Receives the SaleBill whose row was tapped inside a customer's bill list.
     */
    public interface OnCheckSaleBillListener {
        void checkSaleBill(SaleBill bill);
    }
}
