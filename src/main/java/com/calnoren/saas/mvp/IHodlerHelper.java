/*
 * Row holder for ListView adapters. getInstance reuses the helper stored in a recycled row's tag
 * or inflates a new row, and getView caches child lookups for that row. setText and setImageBitmap
 * are chainable setters built on that cache.
 */
package com.calnoren.saas.mvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 的 ViewHolder, 缓存条目中的控件
 */
public class IHodlerHelper {

    private Context mContext;
    private View mConvertView;
    private SparseArray<View> mViews;
    private int mPosition;

    /**
     * Private, so rows are only created through getInstance. Tagging the inflated row with this
     * helper is what lets getInstance find it again when the row is recycled.
     */
    private IHodlerHelper(Context context, ViewGroup parent, int layoutId, int position) {
        mContext = context;
        mPosition = position;
        mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static IHodlerHelper getInstance(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A null convertView, or one tagged with something else, gets a fresh row. Otherwise the
        // existing helper is reused and only its position is updated, so its view cache stays
        // valid for the same layout.
        if (convertView == null || !(convertView.getTag() instanceof IHodlerHelper)) {
            return new IHodlerHelper(context, parent, layoutId, position);
        }
        IHodlerHelper helper = (IHodlerHelper) convertView.getTag();
        helper.mPosition = position;
        return helper;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Looks up each id once with findViewById and caches it; later calls for the same id read
        // the cache.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置文字: 文本或数值 (如交账记录的 dateSort), null 清空
     */
    public IHodlerHelper setText(int viewId, Object text) {
        TextView view = getView(viewId);
        // A CharSequence keeps its spans. Any other value goes through String.valueOf, so 12 shows
        // "12" (unlike the RecyclerView holder, which treats an Integer as a resource id), and
        // null clears the text.
        if (text instanceof CharSequence) {
            view.setText((CharSequence) text);
        } else {
            view.setText(text == null ? "" : String.valueOf(text));
        }
        return this;
    }

    /**
     * 设置图片: 图片资源id或Bitmap
     */
    public IHodlerHelper setImageBitmap(int viewId, Object image) {
        ImageView view = getView(viewId);
        // An Integer is decoded as a drawable resource and a Bitmap is set directly; any other
        // type leaves the image unchanged.
        if (image instanceof Integer) {
            view.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), (Integer) image));
        } else if (image instanceof Bitmap) {
            view.setImageBitmap((Bitmap) image);
        }
        return this;
    }
}
