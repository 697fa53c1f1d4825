/*
 * Binds one RemoteDevice to a row of the remote print device list, using the
 * item_remote_print_device layout. The nested ViewHolder looks up the row's views once, and each
 * bind copies the device's checked state, name, note, online icons and update flag into them. A
 * tap passes the bound position and device to the callback, if one is set, and then asks the
 * adapter to redraw every row.
 */
package com.calnoren.saas.mvp.print.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;

public class DeviceShowDataHolder extends RecyclerDataHolder<RemoteDevice> {

    public DeviceShowDataHolder(RemoteDevice remoteDevice) {
        super(remoteDevice);
    }

    @Override
    protected int getId() {
        // A positive device id becomes the row id; a zero or negative id, such as the default 0 of
        // an unset int field, falls back to the base class id.
        return getData().id>0 ? getData().id : super.getId();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(final int position, RecyclerView.ViewHolder holder, final RemoteDevice device) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindData(device);

        // The listener captures the position and device of this bind. Because each tap redraws all
        // rows, every row is rebound and gets a listener with fresh values.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick(position, 0, device);
                }
                // Every row is redrawn, not just the tapped one, so changes the callback makes to
                // any device, such as its isChecked flag, become visible. This runs even when no
                // callback is set.
                getRecyclerAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_remote_print_device;
    }

    /**
     * Holds the row's views, looked up once when the row is created and reused on every later
     * bind.
     */
    private static class ViewHolder extends RecyclerViewHolder {
        private CheckBox checkbox;
        private TextView tv_name;
        private TextView tv_tip;
        private ImageView iv_device_state;
        private TextView tv_update_tip;
        private ImageView iv_state;

        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_tip = itemView.findViewById(R.id.tv_tip);
            iv_device_state = itemView.findViewById(R.id.iv_device_state);
            tv_update_tip = itemView.findViewById(R.id.tv_update_tip);
            iv_state = itemView.findViewById(R.id.iv_state);
        }

        @SuppressLint("SetTextI18n")
        public void bindData(RemoteDevice device) {
            checkbox.setChecked(device.isChecked);
            // Appending an empty string turns a null name into the text "null" instead of passing
            // null to setText.
            tv_name.setText(device.name+"");
            if(TextUtils.isEmpty(device.note)){
                tv_tip.setVisibility(View.GONE);
            }else{
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setText(device.note);
            }
            // Only online == 1 counts as online; 0 or any other value gets both offline icons.
            if(device.online==1) {
                iv_device_state.setImageResource(R.drawable.icon_item_remote_device_online);
                iv_state.setImageResource(R.drawable.icon_item_remote_device_state_online);
            }else{
                iv_device_state.setImageResource(R.drawable.icon_item_remote_device_offline);
                iv_state.setImageResource(R.drawable.icon_item_remote_device_state_offline);
            }
            // The constant is compared on the left so that a null updateFlag hides the tip instead
            // of throwing.
            if("1".equals(device.updateFlag)) {
                tv_update_tip.setVisibility(View.VISIBLE);
            }else{
                tv_update_tip.setVisibility(View.GONE);
            }
        }
    }
}
