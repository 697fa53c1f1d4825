/*
 * Supplies DragGridView's cells from a list of RightBean, each shown as an icon above its name.
 * DragGridView calls exchange as a drag passes over other cells, which reorders datas and
 * refreshes the grid, so getDatas then holds the order the user left. Cell views are built in code
 * and their parts found again by child index.
 */
package com.calnoren.saas.view.draggridview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.right.RightBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工作台菜单格子：图标 + 名称(name_tv)，拖动时交换位置
 */
public class MyAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the adapter: setDatas copies into it, so later changes to the caller's list are not
     * seen.
     */
    private List<RightBean> datas = new ArrayList<>();

    public MyAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<RightBean> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it are not followed by a refresh.
     */
    public List<RightBean> getDatas() {
        return datas;
    }

    /**
     * 把 from 位置的菜单移到 to 位置
     */
    public void exchange(int from, int to) {
        // Out-of-range or equal positions do nothing and trigger no refresh.
        if (from < 0 || to < 0 || from >= datas.size() || to >= datas.size() || from == to) {
            return;
        }
        // A move rather than a swap: [A, B, C, D] with exchange(0, 2) becomes [B, C, A, D]. For
        // neighbouring cells, such as exchange(0, 1), it is the same as a swap.
        RightBean bean = datas.remove(from);
        datas.add(to, bean);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            int pad = Utils.dip2px(mContext, 10);
            item.setPadding(0, pad, 0, pad);
            ImageView icon = new ImageView(mContext);
            int size = Utils.dip2px(mContext, 36);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(mContext);
            name.setId(R.id.name_tv);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(13);
            item.addView(name);
        } else {
            item = (LinearLayout) convertView;
        }
        // The icon and name are read back as children 0 and 1, the order they were added above;
        // getIcon and getNameId must be resource ids.
        RightBean bean = datas.get(position);
        ((ImageView) item.getChildAt(0)).setImageResource(bean.getIcon());
        ((TextView) item.getChildAt(1)).setText(mContext.getString(bean.getNameId()));
        return item;
    }
}
