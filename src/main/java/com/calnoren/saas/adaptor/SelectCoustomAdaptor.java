/*
 * Binds Consumer records to customer rows with name, contact line, address and distance. The type
 * value picks the mode: 1 ticks the row whose position equals selected, 0 shows a navigate icon.
 * Taps on the phone text and on the navigate icon go to listeners the caller sets, and each lambda
 * captures the row's own Consumer, so a recycled view always dispatches for the record it
 * currently shows. The selected index is only stored; moving the tick needs notifyDataSetChanged.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.common.OnNavigateListener;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.pojo.server.Consumer;

import java.util.List;

/**
 * 客户列表：名称、联系人电话、地址和距离。type 为 1 时是选择客户（选中行打勾），
 * 为 0 时是客户档案（可拨号、导航）
 */
public class SelectCoustomAdaptor extends BaseAdapter {

    private Context context;
    /**
     * Protected, so subclasses may read or replace the rows directly.
     */
    protected List<Consumer> dataList;
    /**
     * 1 for picking a customer, 0 for the customer archive; any other value shows neither the tick
     * nor the navigate icon.
     */
    private int type;
    /**
     * Position of the chosen row, or null for none; because it is a position, it follows the row
     * index, not the customer, if the list changes.
     */
    private Integer selected;
    private OnPhoneNumberDialogListener onPhoneNumberDialogListener;
    private OnNavigateListener onNavigateListener;

    public SelectCoustomAdaptor(Context context, List<Consumer> dataList, int type) {
        this.context = context;
        this.dataList = dataList;
        this.type = type;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public void setOnPhoneNumberDialogListener(OnPhoneNumberDialogListener listener) {
        this.onPhoneNumberDialogListener = listener;
    }

    public void setOnNavigateListener(OnNavigateListener listener) {
        this.onNavigateListener = listener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Consumer getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_custom_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_custom_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_custom_phone);
            holder.address = (TextView) convertView.findViewById(R.id.tv_custom_address);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_custom_distance);
            holder.navigate = (ImageView) convertView.findViewById(R.id.iv_navigate);
            holder.selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Consumer consumer = getItem(position);
        holder.name.setText(consumer.getName());
        // Gives "name tel" when both are set, the number alone when there is no name, and empty
        // text when the number is empty, even if a name is set.
        holder.phone.setText(StringUtils.isEmpty(consumer.getContactTel()) ? ""
                : (StringUtils.isEmpty(consumer.getContactName()) ? "" : consumer.getContactName() + " ") + consumer.getContactTel());
        holder.address.setText(consumer.getAddress());
        Integer distance = consumer.getDistance();
        // Distance in metres: null or negative gives empty text, 999 gives "999m", 1500 gives
        // "1.5km", and 1000 gives "1.0km" because dividing by 1000.0 yields a double.
        holder.distance.setText(distance == null || distance < 0 ? "" : (distance >= 1000 ? distance / 1000.0 + "km" : distance + "m"));
        // selected is null-checked before the comparison unboxes it; the tick is set or cleared on
        // every bind, since recycled rows may still carry it.
        holder.selected.setVisibility(type == 1 && selected != null && selected == position ? View.VISIBLE : View.INVISIBLE);
        holder.navigate.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // Listeners are reassigned on each bind so the closures capture the current consumer, not
        // the one the recycled view showed before.
        holder.phone.setOnClickListener(v -> {
            // Nothing is dialled when no listener is set or the record has no contact number.
            if (onPhoneNumberDialogListener != null && StringUtils.isNotEmpty(consumer.getContactTel())) {
                onPhoneNumberDialogListener.onDial(consumer.getContactTel());
            }
        });
        holder.navigate.setOnClickListener(v -> {
            if (onNavigateListener != null) {
                // Hands the stored latitude, longitude and name to the listener as they are.
                onNavigateListener.onNavigate(consumer.getAddrLat(), consumer.getAddrLng(), consumer.getName());
            }
        });
        return convertView;
    }

    /**
     * One holder per inflated row, kept as its tag; it caches all six child views.
     */
    private static class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        TextView distance;
        ImageView navigate;
        ImageView selected;
    }
}
