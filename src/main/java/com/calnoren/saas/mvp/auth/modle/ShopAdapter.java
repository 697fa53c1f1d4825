/*
 * Renders a list of ConsumerDetail records as rows, with a checkbox per row when more than one
 * record is shown. Each row shows the name, address and contact text and hides any that are empty.
 * Tapping a row flips that record's isChoosed flag on the shared list object and redraws the list.
 * Selection therefore lives in the model objects themselves, where the code that passed in the
 * list can read it back.
 */
package com.calnoren.saas.mvp.auth.modle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConsumerDetail> mConsumerDetailList;
    /**
     * Fixed in the constructor: false hides every row's checkbox.
     */
    private boolean isShowCheckBox;

    /**
     * Keeps the caller's list reference, so toggles made here change the caller's objects. The
     * flag is inverted and gated: the checkbox shows only when the list has more than one entry
     * and the argument is false. For example, three records with false gives true, while one
     * record gives false whatever is passed.
     */
    public ShopAdapter(Context context, List<ConsumerDetail> list, boolean isShowCheckBox) {
        this.mConsumerDetailList = list;
        this.mContext = context;
        this.isShowCheckBox =
                mConsumerDetailList != null && mConsumerDetailList.size() > 1 && !isShowCheckBox;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for one.
        if (mConsumerDetailList == null) return 0;
        return mConsumerDetailList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0. Row data is read straight
        // from the list in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated only when there is no recycled view. Its child views are cached in a
        // ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.auth_item_layout, null);

            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.choose_box);
            viewHolder.shopNameTxt = convertView.findViewById(R.id.shop_name_txt);
            viewHolder.shopAddressTxt = convertView.findViewById(R.id.shop_address_txt);
            viewHolder.shopBossTxt = convertView.findViewById(R.id.shop_boss_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind because a recycled row may still carry the previous
        // row's state.
        if (isShowCheckBox) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the recycled view's old one, so the
        // captured position always matches the row's current data.
        convertView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-checks the bounds at click time, because the list may have changed
                        // size since the row was bound.
                        if (position < mConsumerDetailList.size() && position >= 0) {
                            ConsumerDetail detail = mConsumerDetailList.get(position);
                            if (detail != null) {
                                // Flips the model flag and then calls notifyDataSetChanged, so
                                // getView runs again and the checkbox shows the new state.
                                detail.setChoosed(!detail.isChoosed());
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

        if (position < mConsumerDetailList.size()) {
            ConsumerDetail detail = mConsumerDetailList.get(position);
            if (detail != null) {
                viewHolder.checkBox.setChecked(detail.isChoosed());
                // Each text view is hidden when its value is empty and is explicitly made visible
                // otherwise. A recycled row may have been hidden earlier.
                if (StringUtils.isEmpty(detail.getName())) {
                    viewHolder.shopNameTxt.setVisibility(View.GONE);
                } else {
                    viewHolder.shopNameTxt.setVisibility(View.VISIBLE);
                    viewHolder.shopNameTxt.setText(detail.getName());
                }
                if (StringUtils.isEmpty(detail.getAddress())) {
                    viewHolder.shopAddressTxt.setVisibility(View.GONE);
                } else {
                    viewHolder.shopAddressTxt.setVisibility(View.VISIBLE);
                    // The address and the contact name are wrapped in format string resources, not
                    // shown raw.
                    viewHolder.shopAddressTxt.setText(
                            mContext.getString(R.string.addr_str, detail.getAddress()));
                }
                if (StringUtils.isEmpty(detail.getContactName())) {
                    viewHolder.shopBossTxt.setVisibility(View.GONE);
                } else {
                    viewHolder.shopBossTxt.setVisibility(View.VISIBLE);
                    viewHolder.shopBossTxt.setText(
                            mContext.getString(R.string.boss_str, detail.getContactName()));
                }
            }
        }
        return convertView;
    }

    /**
     * Caches one row's child views so they are looked up once per inflated row.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView shopNameTxt;
        TextView shopAddressTxt;
        TextView shopBossTxt;
    }
}
