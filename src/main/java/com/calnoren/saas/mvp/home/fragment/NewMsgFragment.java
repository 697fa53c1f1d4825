/*
 * Hosts three message tabs in one content container, builds the tab labels in code, and switches
 * the child fragments by hiding and showing them instead of replacing them. The static
 * selectedTabIndex outlives the instance, so the last requested tab opens when the view is created
 * again or when setMsgSelected runs. Child fragments are looked up by tag first, so after
 * recreation the restored instances are reused rather than added twice. Unread counts are cached
 * and pushed both to existing tabs and to each tab when it is selected.
 */
package com.calnoren.saas.mvp.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.mvp.message.MsgNewsFragment;
import com.calnoren.saas.mvp.message.MsgNotificationFragment;
import com.calnoren.saas.mvp.message.MsgSettingActivity;
import com.calnoren.saas.mvp.message.MsgTodoFragment;
import com.calnoren.saas.pojo.server.MsgUnreadCountItem;
import com.calnoren.saas.ui.base.BaseMsgFragment;

import java.util.List;

/**
 * 消息: 待处理、通知、资讯三个页签, 右上角进入消息设置
 */
public class NewMsgFragment extends BaseFragment {

    /** 下次显示时选中的页签: 0待处理 1通知 2资讯 */
    public static int selectedTabIndex = 0;

    /**
     * The array length fixes the number of tabs; both arrays, tabTag and createTab all use the
     * same index.
     */
    private static final String[] TAB_NAMES = {"待处理", "通知", "资讯"};

    /**
     * A null slot means that tab has not been created or restored yet; selectTab fills it lazily.
     */
    private final Fragment[] mTabFragments = new Fragment[TAB_NAMES.length];
    private TextView[] mTabViews;
    /**
     * -1 means no tab is showing, so the first selectTab call after building the view is never
     * skipped.
     */
    private int mCurrentTab = -1;
    /**
     * Null until the first setUnreadCountItems call; tabs created before then get no counts from
     * selectTab.
     */
    private List<MsgUnreadCountItem> mUnreadCountItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_msg, container, false);
        ((TextView) view.findViewById(R.id.navbar_title_text)).setText(R.string.text_home_msg);
        view.findViewById(R.id.navbar_back_btn).setVisibility(View.GONE);
        TextView settingBtn = view.findViewById(R.id.navbar_right_btn);
        settingBtn.setText(R.string.msg_setting);
        settingBtn.setOnClickListener(v -> {
            startActivity(new Intent(mContext, MsgSettingActivity.class));
            mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });

        LinearLayout tabLayout = view.findViewById(R.id.tab_layout);
        mTabViews = new TextView[TAB_NAMES.length];
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(mContext);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            // Converts 12 dp to pixels; at a density of 2.0 this gives 24 px above and below the
            // text.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(0, padding, 0, padding);
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            // Zero width with weight 1 splits the row evenly among the three labels.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mTabViews[i] = tab;
        }

        // 页面重建时子fragment已由FragmentManager恢复, 按tag取回
        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < TAB_NAMES.length; i++) {
            // Returns null on a fresh start, so the tab is created the first time it is selected.
            mTabFragments[i] = fm.findFragmentByTag(tabTag(i));
        }
        // Reset because a rebuilt view shows no tab yet, even if this instance had selected one
        // before.
        mCurrentTab = -1;
        selectTab(selectedTabIndex);
        return view;
    }

    private static String tabTag(int index) {
        return "msg_tab_" + index;
    }

    /**
     * Any index other than 0 or 1 gets the news tab.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new MsgTodoFragment();
            case 1:
                return new MsgNotificationFragment();
            default:
                return new MsgNewsFragment();
        }
    }

    private void selectTab(int index) {
        // Stored before the guard, so a call made before the view exists still decides which tab
        // opens once onCreateView runs.
        selectedTabIndex = index;
        // Reselecting the showing tab does nothing, which also avoids reloading its items.
        if (mTabViews == null || index == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < mTabFragments.length; i++) {
            // Hides every other known tab, not only the previous one, so restored fragments left
            // visible are hidden as well.
            if (i != index && mTabFragments[i] != null) {
                ft.hide(mTabFragments[i]);
            }
        }
        if (mTabFragments[index] == null) {
            mTabFragments[index] = createTab(index);
            ft.add(R.id.fl_content, mTabFragments[index], tabTag(index));
        } else {
            ft.show(mTabFragments[index]);
        }
        // commitAllowingStateLoss allows switching after state is saved; such a switch may not be
        // restored.
        ft.commitAllowingStateLoss();
        // Highlights the chosen label and greys out the others.
        for (int i = 0; i < mTabViews.length; i++) {
            mTabViews[i].setTextColor(ContextCompat.getColor(mContext,
                    i == index ? R.color.color_00B6FF : R.color.color_BBBEC4));
        }
        mCurrentTab = index;
        // Only BaseMsgFragment tabs receive counts and a reload; getAllItems(false) is called on
        // every real change of selection.
        if (mTabFragments[index] instanceof BaseMsgFragment) {
            BaseMsgFragment tab = (BaseMsgFragment) mTabFragments[index];
            // Hands over counts that arrived before this tab existed.
            if (mUnreadCountItems != null) {
                tab.setUnreadCountItems(mUnreadCountItems);
            }
            // 选中时加载订阅的频道 (页签添加完成后)
            mTabViews[index].post(() -> tab.getAllItems(false));
        }
    }

    /**
     * 选中 selectedTabIndex 指定的页签
     */
    public void setMsgSelected() {
        // Reapplies the stored index; nothing happens if that tab is already showing or the view
        // is not built yet.
        selectTab(selectedTabIndex);
    }

    /**
     * 各频道未读数量, 交给待处理和通知页签
     */
    public void setUnreadCountItems(List<MsgUnreadCountItem> unreadCountItems) {
        // Kept so tabs created later receive the same counts when they are selected.
        mUnreadCountItems = unreadCountItems;
        // Empty slots fail the instanceof check, so only tabs that already exist are updated.
        for (Fragment fragment : mTabFragments) {
            if (fragment instanceof BaseMsgFragment) {
                ((BaseMsgFragment) fragment).setUnreadCountItems(unreadCountItems);
            }
        }
    }
}
