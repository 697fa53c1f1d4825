/*
 * Builds an 80dp thumbnail cell for each entry in a list of files or paths, each with a delete
 * icon at the top end. A tap on delete removes the entry from the list, refreshes through
 * notifyDataSetChanged, then calls PicGroupBar.changeCommom. When used with HorizontalListView,
 * that refresh rebuilds every cell.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.goodfiles.components.PicGroupBar;

import java.io.File;
import java.util.List;

/**
 * 图片组的横向缩略图：每张图右上角有删除按钮，删除后刷新组标题的张数
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is stored as given, so deletions here change the caller's list as well.
     */
    private List<Object> files;
    private PicGroupBar picGroupBar;

    public HorizontalListViewAdapter(Context context, List<Object> files, PicGroupBar picGroupBar) {
        this.mContext = context;
        this.files = files;
        this.picGroupBar = picGroupBar;
    }

    public void myRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is built on every call, and convertView is not reused.
        FrameLayout item = new FrameLayout(mContext);
        int size = Utils.dip2px(mContext, 80);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        item.addView(image, new FrameLayout.LayoutParams(size, size));
        Object file = files.get(position);
        // A File is loaded by its absolute path; any other object is passed through
        // String.valueOf, for example a path or URL string.
        ImageHelper.loadImage(image, file instanceof File ? ((File) file).getAbsolutePath() : String.valueOf(file));

        ImageView delete = new ImageView(mContext);
        delete.setImageResource(android.R.drawable.ic_delete);
        int del = Utils.dip2px(mContext, 20);
        item.addView(delete, new FrameLayout.LayoutParams(del, del, Gravity.TOP | Gravity.END));
        delete.setOnClickListener(v -> {
            // The position was captured when the cell was built. It stays correct only because the
            // refresh that follows rebuilds every cell with fresh positions.
            files.remove(position);
            myRefresh();
            // Called after the removal, so PicGroupBar sees the updated list.
            picGroupBar.changeCommom();
        });
        // An 8dp right padding leaves a gap between adjacent thumbnails.
        item.setPadding(0, 0, Utils.dip2px(mContext, 8), 0);
        return item;
    }
}
