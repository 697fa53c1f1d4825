/*
 * Binds the visit cards shown for store points on the map, each with the last visit date and left,
 * right and more-records controls. All three controls share one listener that passes the clicked
 * view and the card's bound position to an OnIViewClickListener, so the receiver tells them apart
 * by view.
 */
package com.calnoren.saas.mvp.maptrack;

import android.content.Context;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.RouteStorePoint;

import java.util.List;

/**
 * 地图上客户点的拜访卡片：上次拜访时间，左右切换，更多拜访记录
 */
public class SalemanTrackInfoAdapter extends IBaseRecylerViewAdapter<RouteStorePoint> {

    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnIViewClickListener onIViewClickListener;

    public SalemanTrackInfoAdapter(Context context, int layoutId, List<RouteStorePoint> list) {
        super(context, layoutId, list);
    }

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    @Override
    public void onBindViewHolder(final IBaseRecylerViewHolder viewHolder, final int position) {
        RouteStorePoint data = mDatas.get(position);
        // A null entry returns early and leaves the reused row as it was last bound.
        if (data == null) {
            return;
        }
        // Without a visit record the text is cleared instead of showing a date.
        viewHolder.setText(R.id.tv_content, data.getVisitRecord() == null ? ""
                : "上次拜访：" + data.getVisitRecord().getLastVisitDate());
        // 点击事件带上绑定时的位置
        View.OnClickListener listener = v -> {
            // Uses the position captured when this card was bound.
            if (onIViewClickListener != null) {
                onIViewClickListener.onIViewClick(v, position);
            }
        };
        // 第一张卡片没有上一个, 最后一张没有下一个 (标记由 SalemanTrackActvity 设置)
        viewHolder.getView(R.id.layout_left).setVisibility(data.isHideLeftArrow() ? View.INVISIBLE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the arrow's space, so the card layout does not shift
        // between the first, middle and last cards.
        viewHolder.getView(R.id.layout_right).setVisibility(data.isHideRightArrow() ? View.INVISIBLE : View.VISIBLE);
        viewHolder.getView(R.id.layout_left).setOnClickListener(listener);
        viewHolder.getView(R.id.layout_right).setOnClickListener(listener);
        viewHolder.getView(R.id.layout_visit_more).setOnClickListener(listener);
    }
}
