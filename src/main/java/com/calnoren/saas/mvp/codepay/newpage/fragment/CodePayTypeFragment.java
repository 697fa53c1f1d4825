/*
 * Hosts the collection-code screen. Its title bar menu opens the collection records list, and a
 * ViewPager holds two tabs: the aggregate-payment code at index 0 and the 微企付 code at index 1. The
 * selected tab is saved in SPStaticUtils under "pay_show_index" when the fragment is destroyed and
 * restored when its view is set up. Paying an order (type 1) always opens index 0 instead. The
 * customer read in onCreate is handed to both tabs before the adapter is attached.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.android.material.tabs.TabLayout;
import com.sum.library.utils.simple.SimpleViewPagerFragmentAdapter;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.codepay.CodePayListActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;

import java.util.ArrayList;
import java.util.List;

public class CodePayTypeFragment extends BasePayFragment {
    private PayTabWQCodeFragment payWQFFragment;
    private PayTabJHCodeFragment payJHFragment;
    private int mShowPageIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_new_type;
    }

    @Override
    protected void initParams(View parentView) {
        TitlePopup titlePopup = new TitlePopup(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The menu has a single item, and the click handler matches it by title text, so both
        // strings must stay identical.
        titlePopup.addAction(new ActionItem(getContext(), "收款明细", R.drawable.zhangdan));
        titlePopup.setItemOnClickListener((item, position) -> {
            if (item.mTitle.equals("收款明细")) {
                Intent intent = new Intent(getContext(), CodePayListActivity.class);
                startActivity(intent);
            }
        });
        initTitle("收钱码");
        mTitleView.addRightImageButton(R.drawable.icon_more_topbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the popup to the tapped button, passing 10 to TitlePopup.show.
                titlePopup.show(v, 10);
            }
        });


        TabLayout tabLayout = parentView.findViewById(R.id.tab_layout);
        ViewPager viewPager = parentView.findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);
        List<String> titles = new ArrayList<>();
        titles.add("聚合支付收款码");
        titles.add("微企付收款码");
        //添加fragment
        List<Fragment> fragments = new ArrayList<>();
        // The order of this list must match titles. It fixes which tab sits at each index, and
        // therefore what the saved index refers to.
        payJHFragment = new PayTabJHCodeFragment();
        fragments.add(payJHFragment);

        payWQFFragment = new PayTabWQCodeFragment();
        fragments.add(payWQFFragment);

        // Runs after both tabs exist so each receives the customer. It does nothing when no
        // customer was set.
        showCustomer();
        //恢复之前显示的页面
        mShowPageIndex = SPStaticUtils.getInt("pay_show_index", 0);
        // Order payment always starts on the aggregate tab, whatever index was saved.
        if (mType == 1) mShowPageIndex = 0;
        // Without an activity the adapter is never attached, and the pager stays empty.
        if (getActivity() != null) {
            PagerAdapter adapter = new SimpleViewPagerFragmentAdapter(getChildFragmentManager(), fragments, titles);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(mShowPageIndex, false);//不需要滑动画面
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Tracks the current tab so onDestroy can persist it for the next visit.
                    mShowPageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //界面消失时记录一下上次的停留位置
        SPStaticUtils.put("pay_show_index", mShowPageIndex);
    }

    private void showCustomer() {
        if (mConsumer != null) {
            if (payJHFragment != null) payJHFragment.updateCustomer(mConsumer);
            if (payWQFFragment != null) payWQFFragment.updateCustomer(mConsumer);
        }
    }


}
