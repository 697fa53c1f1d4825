/*
 * A focusable popup window that lists ActionItem titles as centred white text rows and, on a tap,
 * dismisses itself and passes the chosen item and its position to an optional listener. Items live
 * in one list that the adapter reads directly, so addAction and cleanAction change what the list
 * shows when it next lays out. It can be shown below an anchor at a computed screen position or as
 * a plain drop-down.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.Utils;

import java.util.ArrayList;

public class TitleChartPopup extends PopupWindow {
    private Context mContext;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int mScreenWidth;
    private int popupGravity = 0;
    private OnItemOnClickListener mItemOnClickListener;
    private ListView mListView;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    public TitleChartPopup(Context mContext) {
        this(mContext, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitleChartPopup(Context mContext, int width, int height) {
        this.mContext = mContext;
        // 设置可以获得焦点
        setFocusable(true);
        // 设置弹出框可以触摸
        setTouchable(true);
        // 设置点击弹出框以外的区域事件可以获取到
        setOutsideTouchable(true);
        // Screen width is read once here and used as the x position in show(anchor, offset).
        mScreenWidth = Utils.getScreenWidth(mContext);
        // 设置弹出窗口的宽度
        this.setWidth(width);
        // 设置弹出窗口的高度
        this.setHeight(height);
        this.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the popup size comes from the width and height passed in,
        // not from the layout's root params.
        this.setContentView(inflater.inflate(R.layout.title_chart_popup, null));
        initUI();
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_chart_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listview, View v, int position, long arg3) {
                // The popup is already closed by the time the listener runs.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
        mListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item;
                // Rows are plain TextViews built here; a recycled convertView is assumed to be one
                // of them and only gets new text.
                if (convertView == null) {
                    item = new TextView(mContext);
                    item.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    item.setTextSize(14);
                    item.setGravity(Gravity.CENTER);
                    item.setSingleLine(true);
                    item.setHeight(Utils.dip2px(mContext, 40));
                    item.setPadding(Utils.dip2px(mContext, 0), 0, 0, 0);
                } else {
                    item = (TextView) convertView;
                }
                item.setText(mActionItems.get(position).mTitle);

                item.setDrawingCacheEnabled(false);
                return item;
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so they shift whenever the item list changes.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });
    }

    /**
     * 显示弹出列表界面
     */
    public void show(View anchor, int offset) {
        // The anchor's on-screen bounds go into mRect but only the bottom is used, with the offset
        // first passed through Utils.dip2px; e.g. an anchor at screen y 100 and 50 high gives a
        // bottom of 150 before the offset is added.
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
                mLocation[1] + anchor.getHeight());
        // popupGravity is 0 and never changed here, and x is the full screen width read in the
        // constructor.
        this.showAtLocation(anchor, popupGravity, mScreenWidth,
                mRect.bottom + Utils.dip2px(mContext, offset));
    }

    public void show(View anchor, int offsetX, int offsetY) {
        // These offsets go straight to showAsDropDown as pixels, unlike the dp offset of the other
        // show method.
        this.showAsDropDown(anchor, offsetX, offsetY);
    }

    /**
     * 增加一个普通的item项
     */
    public void addAction(ActionItem action) {
        // Null actions are ignored, so every position indexes a real item.
        if (action != null) {
            mActionItems.add(action);
        }
    }

    /**
     * 清空item项
     */
    public void cleanAction() {
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
        }
    }

    /**
     * 根据位置得到item项
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions, including negatives, return null instead of throwing.
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }

    /**
     * 设置item项监听
     *
     */
    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }
}
