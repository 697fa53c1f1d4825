/*
 * Binds ReportGoods entries from the base adapter's mDatas into RecyclerView rows that show the
 * goods name. A long press on a row is passed to the registered OnIViewClickCallBackListener with
 * code 0 and the bound position.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.pojo.server.ReportGoods;

import java.util.List;

public class VisitUploadGoodsAdapter extends IBaseRecylerViewAdapter<ReportGoods> {

    private OnIViewClickCallBackListener clickCallBackListener;

    public void setClickCallBackListener(OnIViewClickCallBackListener clickCallBackListener) {
        this.clickCallBackListener = clickCallBackListener;
    }

    public VisitUploadGoodsAdapter(Context context, List<ReportGoods> datas, int layoutId) {
        super(context, layoutId, datas);
    }

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, final int position) {
        ReportGoods goods = mDatas.get(position);
        // A null entry returns early, so the row keeps the text and listener from its last
        // binding.
        if (goods == null) return;
        holder.setText(R.id.tv_goods_name, goods.getGoodsName());
        holder.rootConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener is optional and read at press time, so one set after binding still
                // receives the press.
                if (clickCallBackListener != null)
                    clickCallBackListener.onIViewClick(0, position);
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view can still run.
                return false;
            }
        });
    }
}
