/*
 * Binds rows of a salesman and driver list. The row at the base class's selected position gets a
 * blue background with white text, and the other rows get a white or grey background with dark and
 * accent text; the search flag picks rounded or shadowed backgrounds. Each row shows a type icon,
 * name, exception count and visit counts, and a tap is forwarded with the item background view and
 * position to an optional listener. setSearchType takes effect on the next bind.
 */
package com.calnoren.saas.mvp.maptrack;

import android.content.Context;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.Salesman;

import java.util.List;

public class SalemanAdapter extends IBaseRecylerViewAdapter<Salesman> {

    private OnIViewClickListener onIViewClickListener;
    /**
     * Chooses rounded-rectangle backgrounds over shadow backgrounds; it is read only while
     * binding.
     */
    private boolean isSearchType;

    public void setSearchType(boolean searchType) {
        isSearchType = searchType;
    }

    public SalemanAdapter(Context context, int layoutId, List<Salesman> list) {
        super(context, layoutId, list);

    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    @Override
    public void onBindViewHolder(final IBaseRecylerViewHolder viewHolder, final int position) {

        // A null entry leaves the holder untouched, so a recycled view keeps whatever it showed
        // before.
        Salesman data = mDatas.get(position);
        if (data == null) {
            return;
        }
        if (mSelectPosition == position) {
            if (isSearchType) {
                viewHolder.setBackgound(R.id.layout_item_bg, R.drawable.shape_round_rect_blue);
            } else {
                viewHolder.setBackgound(R.id.layout_item_bg, R.drawable.bg_shadow_blue);
            }

            // Both branches set all seven text colours, so a recycled holder never keeps colours
            // from its previous row.
            viewHolder.setTVTextColor(R.id.tv_name, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_user_type, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_driver_len, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_visit_num, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_visit_num_tips, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_unvisit_num, R.color.white);
            viewHolder.setTVTextColor(R.id.tv_unvisit_num_tips, R.color.white);
        } else {
            if (isSearchType) {
                viewHolder.setBackgound(R.id.layout_item_bg, R.drawable.shape_round_rect_gray);
            } else {
                viewHolder.setBackgound(R.id.layout_item_bg, R.drawable.bg_shadow_white);
            }
            viewHolder.setTVTextColor(R.id.tv_name, R.color.black);
            viewHolder.setTVTextColor(R.id.tv_user_type, R.color.color_80848F);
            viewHolder.setTVTextColor(R.id.tv_driver_len, R.color.color_80848F);
            viewHolder.setTVTextColor(R.id.tv_visit_num_tips, R.color.color_80848F);
            viewHolder.setTVTextColor(R.id.tv_visit_num, R.color.color_00B6FF);
            viewHolder.setTVTextColor(R.id.tv_unvisit_num_tips, R.color.color_80848F);
            viewHolder.setTVTextColor(R.id.tv_unvisit_num, R.color.color_00B6FF);
        }
        // Rows whose type equals this fixed literal get the salesman icon; every other type gets
        // the driver icon.
        if (data.getUserType().equals("业务员")) {
            viewHolder.setImageBitmap(R.id.iv_user_type, R.drawable.ic_saleman_new);
        } else {
            viewHolder.setImageBitmap(R.id.iv_user_type, R.drawable.ic_driver_new);
        }
        viewHolder.setText(R.id.tv_name, data.getUserRealname());
        viewHolder.setText(R.id.tv_user_type, data.getUserType());
        // The exception count is inserted into the format string resource.
        viewHolder.setText(R.id.tv_driver_len, String.format(mContext.getString(R.string.msg_map_11), String.valueOf(data.getSignInExceptionCount())));
        viewHolder.setText(R.id.tv_visit_num, String.valueOf(data.getVisitConsumerCount()));
        viewHolder.setText(R.id.tv_unvisit_num, String.valueOf(data.getNotVisitConsumerCountInSomeDay()));
        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the position passed is the one captured when the row was bound.
        viewHolder.rootConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onIViewClickListener != null) {
                    onIViewClickListener.onIViewClick(viewHolder.getView(R.id.layout_item_bg), position);
                }

            }
        });

    }

}
