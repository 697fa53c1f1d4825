/*
 * Pages through a list of picture paths in a ViewPager, with one inflated view per picture and an
 * "n/total" counter. The static factories pack the paths, start index and two flags into the
 * intent, and onCreate reads them back, falling back to a single picturePath extra. In head mode
 * the action button only returns RESULT_OK. Otherwise it removes the current picture from both the
 * path list and the adapter's view list, adds it to the removed-path list and resets the result
 * after each removal, finishing once no pictures remain.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.preview.PreViewPageAdapter;
import com.calnoren.saas.mvp.visitorder.OriginalAndThumbnailDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：左右滑动查看，可删除图片或重拍门头照，删除的路径通过 CHANGE_PIC_PATH 返回
 */
public class PicturePreviewActivity extends BaseActivity {

    private static final String KEY_PIC_LIST = "PIC_LIST";
    private static final String KEY_INDEX = "INDEX";
    private static final String KEY_IS_HEAD = "IS_HEAD";
    private static final String KEY_CAN_MODIFY = "CAN_MODIFY";
    /**
     * Read only as a fallback in onCreate when the list extra is absent; none of the factories
     * here sets it.
     */
    private static final String KEY_PICTURE_PATH = "picturePath";
    private static final String KEY_CHANGE_PIC_PATH = "CHANGE_PIC_PATH";

    @BindView(R.id.pic_list)
    ViewPager picPager;
    @BindView(R.id.page_text)
    TextView mPageText;
    @BindView(R.id.delete)
    TextView mDeleteText;

    private ArrayList<String> mPicList;
    /**
     * Collects every path removed during this screen's life, and each result carries the whole
     * list, not only the latest removal.
     */
    private final ArrayList<String> mChangePicList = new ArrayList<>();
    private boolean isHead;
    private PreViewPageAdapter mAdapter;

    /**
     * @param isHead    门头照：操作按钮为重拍，点击后返回 RESULT_OK
     * @param canModify 是否显示操作按钮
     */
    public static Intent getPreviewPicActivityIntent(Context context, List<String> picList, int index, boolean isHead, boolean canModify) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type.
        intent.putStringArrayListExtra(KEY_PIC_LIST, new ArrayList<>(picList));
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_IS_HEAD, isHead);
        intent.putExtra(KEY_CAN_MODIFY, canModify);
        return intent;
    }

    /**
     * Wraps one path as a one-element list that opens at index 0.
     */
    public static Intent getPreviewPicActivityIntent(Context context, String picPath, boolean isHead, boolean canModify) {
        List<String> list = new ArrayList<>();
        list.add(picPath);
        return getPreviewPicActivityIntent(context, list, 0, isHead, canModify);
    }

    public static Intent getPreviewPicActivityIntent(Context context, List<String> picList, int index) {
        return getPreviewPicActivityIntent(context, picList, index, false, false);
    }

    /**
     * 预览原图
     */
    public static Intent getPreviewPicActivityIntent(Context context, ArrayList<OriginalAndThumbnailDTO> picList, int index) {
        // Only original URLs are kept; thumbnails are not passed to the preview.
        List<String> list = new ArrayList<>();
        for (OriginalAndThumbnailDTO dto : picList) {
            list.add(dto.getOriginalUrl());
        }
        return getPreviewPicActivityIntent(context, list, index, false, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_preview_pager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPicList = intent.getStringArrayListExtra(KEY_PIC_LIST);
        // Covers callers that send one path under picturePath instead of a list; with neither
        // extra the list stays empty.
        if (mPicList == null) {
            mPicList = new ArrayList<>();
            String path = intent.getStringExtra(KEY_PICTURE_PATH);
            if (path != null) {
                mPicList.add(path);
            }
        }
        isHead = intent.getBooleanExtra(KEY_IS_HEAD, false);
        boolean canModify = intent.getBooleanExtra(KEY_CAN_MODIFY, false);
        // The delete or reshoot button shows only when canModify is set; the adapter also receives
        // the flag.
        mDeleteText.setVisibility(canModify ? View.VISIBLE : View.GONE);
        mDeleteText.setText(isHead ? "重拍" : "删除");

        List<View> views = new ArrayList<>();
        for (int i = 0; i < mPicList.size(); i++) {
            // One view is inflated per path, so view list index and path list index match;
            // onDeleteClick relies on this when it removes both at the same position.
            views.add(LayoutInflater.from(this).inflate(R.layout.item_picture_preview, null));
        }
        mAdapter = new PreViewPageAdapter(this, views, mPicList, canModify);
        picPager.setAdapter(mAdapter);
        picPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageText();
            }
        });
        int index = intent.getIntExtra(KEY_INDEX, 0);
        // Index 0 is already the first page, so only positive values are applied, and out-of-range
        // values are ignored: index 5 with 3 pictures stays on page 1.
        if (index > 0 && index < mPicList.size()) {
            picPager.setCurrentItem(index, false);
        }
        updatePageText();
    }

    private void updatePageText() {
        // Page numbers count from 1: current item 1 of 3 shows "2/3", and an empty list shows
        // blank.
        mPageText.setText(mPicList.isEmpty() ? "" : (picPager.getCurrentItem() + 1) + "/" + mPicList.size());
    }

    @OnClick(R.id.delete)
    void onDeleteClick() {
        if (isHead) {
            // No data intent is attached; the result code alone reports the reshoot choice.
            setResult(RESULT_OK);
            finish();
            return;
        }
        int position = picPager.getCurrentItem();
        if (position < 0 || position >= mPicList.size()) {
            return;
        }
        // The path and its view are removed at the same position so the two lists stay aligned.
        mChangePicList.add(mPicList.remove(position));
        mAdapter.getViewList().remove(position);
        mAdapter.notifyDataSetChanged();
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_CHANGE_PIC_PATH, mChangePicList);
        // The result is reset after every removal, so leaving the screen with back still reports
        // every deletion made so far.
        setResult(RESULT_OK, data);
        // Removing the last picture closes the screen, because there is nothing left to page.
        if (mPicList.isEmpty()) {
            finish();
            return;
        }
        updatePageText();
    }
}
