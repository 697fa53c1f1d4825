/*
 * Shows pictures full screen. It reads a list of picture paths from the launching intent and loads
 * each one into a zoomable PhotoView page of a CoverFlowViewPager. An "n/total" counter in the
 * title bar follows the selected page. Butter Knife binds the views in onCreate before initViews
 * and initListener use them. The close button and back both finish the screen with the
 * push_center_out animation.
 */
package com.calnoren.saas.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.OnPageSelectListener;
import com.calnoren.saas.view.viewpager.CoverFlowViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewVPActivity extends BaseActivity {
    @BindView(R.id.cover)
    CoverFlowViewPager mCover;
    @BindView(R.id.layout_close)
    View layout_close;
    @BindView(R.id.navbar_title_text)
    TextView navbar_title_text;
    /**
     * Holds the same paths, in the same order, as the pages given to the pager, so a page index is
     * also a list index.
     */
    private List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_picture_preview);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initViews();
        initListener();
    }

    private void initViews() {
        images = new ArrayList<>();
        setNavTitle("预览图片");
        if (getIntent() != null) {
            // The extra "picturePaths" must be a serialized List of Strings; each entry becomes an
            // image source for ImageHelper.loadImage.
            List<String> picturePaths = (List<String>) getIntent()
                    .getSerializableExtra("picturePaths");
            images.addAll(picturePaths);
        } else {
            finishThis();
        }
        List<View> views = new ArrayList<>();
        // One PhotoView is made per path, so three paths give the pager three pages.
        for (String image : images) {
            PhotoView img = new PhotoView(this);
            ImageHelper.loadImage(img, image);
            views.add(img);
        }
        mCover.setViewList(views);
        // The counter starts at 1 because the pager opens on the first page; with 4 images it
        // reads "1/4".
        navbar_title_text.setText(String.format("%s/%s", 1, images.size()));

    }

    private void initListener() {
        mCover.setOnPageSelectListener(new OnPageSelectListener() {

            @Override
            public void select(int sel) {
                // Out-of-range indexes leave the title unchanged; with 5 images, sel 2 gives "3/5"
                // and sel 5 is ignored.
                if (sel < 0 || sel > images.size() - 1) {
                    return;
                }
                navbar_title_text
                        .setText(String.format("%s/%s", sel + 1, images.size()));
            }
        });
        layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // 0 means the screen being returned to gets no enter animation; only the exit animation
        // plays.
        overridePendingTransition(0, R.anim.push_center_out);
    }

}
