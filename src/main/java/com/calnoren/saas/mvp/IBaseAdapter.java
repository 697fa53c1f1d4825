/*
 * Base ListView adapter for a single row layout. getView gets a row helper from IHodlerHelper,
 * which inflates a new row or reuses a recycled one, then passes it to the subclass's convert
 * along with the item at that position. mSelectPosition is only stored here, with -1 meaning none,
 * for subclasses to read.
 */
package com.calnoren.saas.mvp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 的 Adapter 基类
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mItemLayoutId;
    protected int mSelectPosition = -1; // 默认无选中

    public IBaseAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public void setSelectPosition(int selectPosition) {
        mSelectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows, so the ListView asks for no items.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IHodlerHelper helper = IHodlerHelper.getInstance(mContext, convertView, parent, mItemLayoutId, position);
        convert(helper, helper.getConvertView(), getItem(position), position);
        return helper.getConvertView();
    }

    public abstract void convert(IHodlerHelper helper, View convertView, T item, int position);

    protected String getStringValue(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * Turns null, an empty string and the literal text "null" into an empty string; any other
     * input comes back unchanged, so "null" becomes "" but "abc" stays "abc".
     */
    protected String transfStr(String str) {
        if (null == str || str.length() == 0 || str.equals("null")) {
            return "";
        }
        return str;
    }
}
