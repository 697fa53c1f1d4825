/*
 * ViewPager adapter that lays out quick-action buttons in pages of four, each page taken from a
 * view list supplied in advance. Each time a page is instantiated, the buttons that have a model
 * get the model's label, are made visible and get a BtnOnClickListener. The button model list is
 * read by page offset, so it must not be null when pages are created. A divider view is shown on
 * every page except the last.
 */
package com.calnoren.saas.mvp.visit.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visit.CustomerVisitActivity;

import java.util.List;

/**
 * 按钮页面的适配器
 */

public class VisitBtnPageAdapter extends PagerAdapter {

    private List<View> mViewList; //按钮页面集合
    private List<VisitBtnModel> mVisitBtnModelList;
    private CustomerVisitActivity mContext;

    public VisitBtnPageAdapter(CustomerVisitActivity context, List<View> viewList, List<VisitBtnModel> visitBtnModelList) {
        this.mViewList = viewList;
        this.mContext = context;
        this.mVisitBtnModelList = visitBtnModelList;
    }

    @Override
    public int getCount() {
        // The number of pages follows the supplied views, not the number of buttons, so the caller
        // sizes the two lists to match.
        if (mViewList != null) {
            return mViewList.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the view is its own key.
        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The same view object is removed here and added back when the page is instantiated again;
        // the views are reused, not rebuilt.
        container.removeView(mViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = mViewList.get(position);
        int size = mViewList.size();

        /**
         * 获取数据，判断各个按钮能否使用
         */
        int button_pos = position * 4;
        // Slots beyond the list are left as the layout defines them; this code only ever makes
        // buttons visible. For example, with 10 models, page 2 reads indices 8 and 9 and leaves
        // buttons 3 and 4 untouched.
        if (button_pos < mVisitBtnModelList.size()) {
            TextView button1 = (TextView) view.findViewById(R.id.item_button_1);
            VisitBtnModel pageModel_1 = mVisitBtnModelList.get(button_pos);
            // A null model leaves its slot unlabelled and without a listener.
            if (pageModel_1 != null) {
                button1.setOnClickListener(new BtnOnClickListener(mContext, pageModel_1));
                button1.setText(pageModel_1.getName());
                button1.setVisibility(View.VISIBLE);
            }
        }
        if (button_pos + 1 < mVisitBtnModelList.size()) {
            TextView button2 = (TextView) view.findViewById(R.id.item_button_2);
            VisitBtnModel pageModel_2 = mVisitBtnModelList.get(button_pos + 1);
            if (pageModel_2 != null) {
                button2.setOnClickListener(new BtnOnClickListener(mContext, pageModel_2));
                button2.setText(pageModel_2.getName());
                button2.setVisibility(View.VISIBLE);
            }
        }
        if (button_pos + 2 < mVisitBtnModelList.size()) {
            TextView button3 = (TextView) view.findViewById(R.id.item_button_3);
            VisitBtnModel pageModel_3 = mVisitBtnModelList.get(button_pos + 2);
            if (pageModel_3 != null) {
                button3.setOnClickListener(new BtnOnClickListener(mContext, pageModel_3));
                button3.setText(pageModel_3.getName());
                button3.setVisibility(View.VISIBLE);
            }
        }
        if (button_pos + 3 < mVisitBtnModelList.size()) {
            TextView button4 = (TextView) view.findViewById(R.id.item_button_4);
            VisitBtnModel pageModel_4 = mVisitBtnModelList.get(button_pos + 3);
            if (pageModel_4 != null) {
                button4.setOnClickListener(new BtnOnClickListener(mContext, pageModel_4));
                button4.setText(pageModel_4.getName());
                button4.setVisibility(View.VISIBLE);
            }
        }

        View lastItem = view.findViewById(R.id.last_item);
        // With 3 pages, the divider shows on pages 0 and 1 and is hidden on page 2.
        if (position != size - 1) {
            lastItem.setVisibility(View.VISIBLE);
        } else {
            lastItem.setVisibility(View.GONE);
        }

        // The view must have no parent here; destroyItem detaching it first is what lets a page be
        // shown again.
        container.addView(view);
        return view;
    }
}
