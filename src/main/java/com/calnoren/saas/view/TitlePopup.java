/*
 * Shows a list of ActionItem rows under a title bar and reports taps on them. The rows live in
 * mActionItems, which the adapter reads on every bind, so add and remove calls only appear after
 * updateAdapter or the next show, both of which call notifyDataSetChanged. A tap dismisses the
 * popup, then asks the optional OnButtonRightListener whether the item's title is allowed, and
 * only then calls the item listener.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.right.RightManger;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右侧的弹出菜单，列出 ActionItem（图标 + 标题），点击一项先关闭菜单再回调
 */
public class TitlePopup extends PopupWindow {

    /**
     * 菜单项点击回调
     */
    public interface OnItemOnClickListener extends com.calnoren.saas.base.OnItemOnClickListener {
    }

    private Context mContext;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    /**
     * Read once in the constructor; show(View, int) uses it to right-align the popup, so a later
     * change in screen width is not picked up.
     */
    private int mScreenWidth;
    private int uiType;
    private com.calnoren.saas.base.OnItemOnClickListener mItemOnClickListener;
    private RightManger.OnButtonRightListener mOnButtonRightListener;
    private ListView mListView;
    private BaseAdapter mAdapter;
    /**
     * Shared by the adapter, the click handler and the add/remove/get methods; an index here is
     * the same as the list row position.
     */
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopup(Context context, int width, int height) {
        this.mContext = context;
        // 设置可以获得焦点
        setFocusable(true);
        // 设置弹出框可以触摸
        setTouchable(true);
        // 设置点击弹出框以外的区域事件可以获取到
        setOutsideTouchable(true);
        mScreenWidth = Utils.getScreenWidth(context);
        // WRAP_CONTENT is replaced by a fixed 180 dp because show(View, int) subtracts getWidth()
        // from the screen width, and a WRAP_CONTENT width would be that negative constant, not a
        // pixel size.
        setWidth(width == ViewGroup.LayoutParams.WRAP_CONTENT ? Utils.dip2px(context, 180) : width);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = new ListView(context);
        mListView.setBackgroundColor(0xEE333333);
        mListView.setDividerHeight(1);
        setContentView(mListView);
        initUI();
    }

    private void initUI() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the permission check, so a denied item still closes the menu.
                dismiss();
                // Items with a null title skip the permission check and always reach the item
                // listener; otherwise the title's string form is checked.
                ActionItem item = mActionItems.get(position);
                // 没有该菜单权限时不响应
                if (mOnButtonRightListener != null && item.mTitle != null
                        && !mOnButtonRightListener.onButtonRight(item.mTitle.toString())) {
                    return;
                }
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(item, position);
                }
            }
        });
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mActionItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item;
                // The fixed style is applied only when a row is created; reused rows keep it, and
                // everything that differs per item is set below on every bind.
                if (convertView == null) {
                    item = new TextView(mContext);
                    item.setTextColor(Color.WHITE);
                    item.setTextSize(15);
                    item.setGravity(Gravity.CENTER_VERTICAL);
                    item.setSingleLine(true);
                    item.setHeight(Utils.dip2px(mContext, 44));
                    item.setPadding(Utils.dip2px(mContext, 12), 0, Utils.dip2px(mContext, 12), 0);
                    item.setCompoundDrawablePadding(Utils.dip2px(mContext, 8));
                } else {
                    item = (TextView) convertView;
                }
                ActionItem action = mActionItems.get(position);
                item.setText(action.mTitle);
                if (action.mDrawable != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its intrinsic size here, or the icon may not show.
                    action.mDrawable.setBounds(0, 0, action.mDrawable.getIntrinsicWidth(),
                            action.mDrawable.getIntrinsicHeight());
                }
                // A null drawable clears the left icon, so a reused row does not keep the previous
                // item's icon.
                item.setCompoundDrawables(action.mDrawable, null, null, null);
                return item;
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * 菜单的界面类型（单据类型或标题串 id）
     */
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    /**
     * 显示在 anchor 下方靠右，offset 为 dp
     */
    public void show(View anchor, int offset) {
        // Refreshes first so items added since the last show are listed.
        mAdapter.notifyDataSetChanged();
        anchor.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
                mLocation[1] + anchor.getHeight());
        // x puts the popup's right edge 5 dp from the screen's right edge, and y is the anchor's
        // bottom on screen plus offset dp. With a 1080 px screen, a 540 px popup and 5 dp at 15
        // px, x = 1080 - 540 - 15 = 525.
        showAtLocation(anchor, Gravity.NO_GRAVITY, mScreenWidth - getWidth() - Utils.dip2px(mContext, 5),
                mRect.bottom + Utils.dip2px(mContext, offset));
    }

    public void show(View anchor, int offsetX, int offsetY) {
        mAdapter.notifyDataSetChanged();
        // Offsets are handed to showAsDropDown as they are, so here they are pixels, unlike the dp
        // offset of the other overload.
        showAsDropDown(anchor, offsetX, offsetY);
    }

    /**
     * 增加一个普通的item项
     */
    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
        }
    }

    public void addAction(int index, ActionItem action) {
        if (action != null) {
            // As with List.add, an index outside 0..size throws IndexOutOfBoundsException; a null
            // action returns before that.
            mActionItems.add(index, action);
        }
    }

    public void addAllAction(List<ActionItem> actions) {
        if (actions != null) {
            mActionItems.addAll(actions);
        }
    }

    /**
     * 删除标题相同的项
     */
    public void removeAction(ActionItem action) {
        // List.remove drops only the first element equal to the argument, as decided by
        // ActionItem's equals.
        mActionItems.remove(action);
    }

    /**
     * 清空item项
     */
    public void cleanAction() {
        mActionItems.clear();
    }

    /**
     * 根据位置得到item项
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(position);
    }

    /**
     * 根据标题得到item项，没有时返回 null
     */
    public ActionItem getAction(CharSequence title) {
        for (ActionItem item : mActionItems) {
            // Compares string forms, so a String and another CharSequence with the same characters
            // match; the first match in list order wins.
            if (item.mTitle != null && item.mTitle.toString().equals(String.valueOf(title))) {
                return item;
            }
        }
        return null;
    }

    public boolean isContains(ActionItem action) {
        return mActionItems.contains(action);
    }

    /**
     * 菜单项增删后刷新列表
     */
    public void updateAdapter() {
        // Needed after the add, remove and clean methods while the popup is showing, since none of
        // them notifies the adapter.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点菜单项前先检查权限
     */
    public void setOnButtonRightListener(RightManger.OnButtonRightListener listener) {
        this.mOnButtonRightListener = listener;
    }

    public int getItemCount() {
        return mActionItems.size();
    }

    /**
     * 设置item项监听
     */
    public void setItemOnClickListener(com.calnoren.saas.base.OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }
}
