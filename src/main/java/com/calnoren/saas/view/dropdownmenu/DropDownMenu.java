/*
 * Builds a filter bar: a row of equal-width tab labels above a container that stacks the content
 * view, a dimming mask and a panel of drop-down views. setDropDownMenu must be called before any
 * tab is tapped, since it creates the mask and panel that switchMenu and closeMenu use. Tapping a
 * tab shows the drop-down with the same index and hides the others; tapping the open tab or the
 * mask closes it. current_tab_position is the single state tying tabs to drop-downs.
 */
package com.calnoren.saas.view.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.saas.commons.Utils;

import java.util.List;

/**
 * 顶部一排筛选标签，点一个标签在内容上方展开它的下拉视图，再点或点遮罩收起
 */
public class DropDownMenu extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF3F8CFF;
    private static final int COLOR_UNSELECTED = 0xFF333333;

    /**
     * Holds only TextView tabs, so a child index here is the same as in popupMenuViews.
     */
    private LinearLayout tabMenuView;
    /**
     * Stacks content at index 0, mask at 1 and the drop-down panel at 2; later children draw on
     * top.
     */
    private FrameLayout containerView;
    private FrameLayout popupMenuViews;
    private View maskView;
    // 当前展开的标签位置（tabMenuView 中的下标），-1 为都收起
    private int current_tab_position = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(Color.WHITE);
        // The tab row is fixed at 44 dp; the underline and container follow it in order.
        addView(tabMenuView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 44)));
        View underLine = new View(context);
        underLine.setBackgroundColor(0xFFE5E5E5);
        addView(underLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 初始化：标签文字、每个标签的下拉视图（与标签一一对应）和下方的内容视图
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
        // Tabs and drop-downs are matched by index, so their counts must agree.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            addTab(tabTexts, i);
        }
        containerView.addView(contentView, 0);

        maskView = new View(getContext());
        maskView.setBackgroundColor(0x88888888);
        // Tapping the dimmed area outside the open drop-down closes it.
        maskView.setOnClickListener(v -> closeMenu());
        maskView.setVisibility(GONE);
        containerView.addView(maskView, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        containerView.addView(popupMenuViews, 2, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every drop-down gets full width and its own height, and all stay in the panel;
        // switchMenu shows one at a time.
        for (View popup : popupViews) {
            popup.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            popupMenuViews.addView(popup);
        }
    }

    private void addTab(List<String> tabTexts, int i) {
        final TextView tab = new TextView(getContext());
        tab.setSingleLine();
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(14);
        tab.setTextColor(COLOR_UNSELECTED);
        tab.setText(tabTexts.get(i));
        // The tab view itself is passed, and switchMenu finds its index by identity.
        tab.setOnClickListener(v -> switchMenu(tab));
        tabMenuView.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * 改变当前展开标签的文字
     */
    public void setTabText(String text) {
        // Does nothing when no tab is open.
        if (current_tab_position != -1) {
            ((TextView) tabMenuView.getChildAt(current_tab_position)).setText(text);
        }
    }

    public boolean isShowing() {
        return current_tab_position != -1;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        // Hides the panel and mask but leaves the last drop-down child visible inside the panel;
        // switchMenu resets each child's visibility on the next open.
        if (current_tab_position != -1) {
            ((TextView) tabMenuView.getChildAt(current_tab_position)).setTextColor(COLOR_UNSELECTED);
            popupMenuViews.setVisibility(GONE);
            maskView.setVisibility(GONE);
            current_tab_position = -1;
        }
    }

    private void switchMenu(View target) {
        for (int i = 0; i < tabMenuView.getChildCount(); i++) {
            TextView tab = (TextView) tabMenuView.getChildAt(i);
            if (target == tab) {
                // Tapping the open tab again closes it.
                if (current_tab_position == i) {
                    closeMenu();
                } else {
                    popupMenuViews.setVisibility(VISIBLE);
                    maskView.setVisibility(VISIBLE);
                    // The loop hides every other child in the same pass, so one drop-down is
                    // shown: going from tab 0 to tab 2 hides child 0 and shows child 2.
                    popupMenuViews.getChildAt(i).setVisibility(VISIBLE);
                    tab.setTextColor(COLOR_SELECTED);
                    current_tab_position = i;
                }
            } else {
                tab.setTextColor(COLOR_UNSELECTED);
                popupMenuViews.getChildAt(i).setVisibility(GONE);
            }
        }
    }
}
