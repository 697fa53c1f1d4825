/*
 * Binds HistroyHand records to rows through the IBaseAdapter base class, which is given the layout
 * id; convert fills one row with its date sort, collect date and formatted paid amount. The revoke
 * view is visible only when canRevoke was set, and its clicks are reported with type
 * TYPE_CHEXIAO_SIGNLE.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.View;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.HistroyHand;

import java.util.List;

public class TodaySummaryHandHistorySubAdapter extends IBaseAdapter<HistroyHand> {
	/**
	 * These are type codes passed as the first argument of onItemClick; convert here only sends
	 * TYPE_CHEXIAO_SIGNLE.
	 */
	public static final int TYPE_CHEXIAO_SIGNLE = 1;
	public static final int TYPE_DETAIL_SIGNLE =2;
	private OnSubItemClickListener onSubItemClickListener;
	private boolean canRevoke;

	public TodaySummaryHandHistorySubAdapter(Context context, List datas, int layoutId,boolean canRevoke) {
		super(context, datas, layoutId);
		this.canRevoke = canRevoke;
	}

	public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
		this.onSubItemClickListener = onSubItemClickListener;
	}

	@Override
	public void convert(IHodlerHelper viewHolder, View convertView, final HistroyHand item, final int position) {
		if (item == null) {
			return;
		}
		viewHolder.setText(R.id.tv_title_name, item.getDateSort());
		viewHolder.setText(R.id.tv_sub_title_name, item.getCollectDate());
		viewHolder.setText(R.id.tv_amount, NumberUtils.formatMin2WithSeparator(item.getPaidAmount()));
		if(!canRevoke){
			viewHolder.getView(R.id.tv_repeal).setVisibility(View.GONE);
		}else{
			viewHolder.getView(R.id.tv_repeal).setVisibility(View.VISIBLE);
		}
		// The click handler is attached even when the view is hidden. The listener is read at
		// click time, so a null listener drops the click.
		viewHolder.getView(R.id.tv_repeal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSubItemClickListener != null) {
					onSubItemClickListener.onItemClick(TYPE_CHEXIAO_SIGNLE, item, position);
				}
			}
		});
	}

	public interface OnSubItemClickListener {
		/**
		 * resId carries one of the TYPE_ constants, and parentPosition is the row position given
		 * to convert.
		 */
		void onItemClick(int resId, HistroyHand item, int parentPosition);
	}

}
