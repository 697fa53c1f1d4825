/*
 * Shows a local image in a zoomable PhotoView so the user can choose to pick again (tv_ok) or keep
 * the image (tv_cancel). Each choice calls the matching method on ImageCheckHelper.mListener,
 * clears it and closes the dialog. Tapping the photo shows or hides the bottom panel ll_content.
 * Back never closes the dialog; it only restores the panel and the zoom.
 */
package com.calnoren.opencv.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.sum.library.app.BaseDialogFragment;
import com.calnoren.opencv.R;

/**
 * 审核结果弹框
 */
public class PictureDetectResultDialog extends BaseDialogFragment {

    private View ll_content;

    private String localFile;

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    @Override
    protected int getDialogShowAnimation() {
        return R.style.lib_dialog_anim;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lib_activity_check_image_layout;
    }

    @Override
    protected void initParams(View view) {
        PhotoView photoView = (PhotoView) view.findViewById(R.id.pic_list);

        // setLocalFile has to be called before the dialog is shown; without a path the dialog
        // closes straight away.
        if (TextUtils.isEmpty(localFile)) {
            finish();
            return;
        }
        Glide.with(this).load(localFile).into(photoView);

        photoView.setOnClickListener(v -> showDialog());

        // Clearing the listener after the call means that if the dialog somehow handled both
        // buttons, only the first choice would be sent.
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (ImageCheckHelper.mListener != null) {
                ImageCheckHelper.mListener.onRePickClick(localFile);
                ImageCheckHelper.mListener = null;
            }
            finish();
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (ImageCheckHelper.mListener != null) {
                ImageCheckHelper.mListener.onUseClick(localFile);
                ImageCheckHelper.mListener = null;
            }
            finish();
        });

        ll_content = view.findViewById(R.id.ll_content);

        // Together with the key listener below, this stops back presses and outside touches from
        // dismissing the dialog, so the user has to pick one of the two buttons.
        setCancelable(false);

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (ll_content.getVisibility() == View.GONE) {
                    ll_content.setVisibility(View.VISIBLE);
                }
                // A scale above 1 means the photo is zoomed in, so back animates it back to fit.
                if (photoView.getScale() > 1) {
                    photoView.setScale(1, true);
                }
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * 显示或隐藏底部
     */
    private void showDialog() {
        // The visibility is switched only between GONE and VISIBLE; if it is INVISIBLE, nothing
        // changes.
        if (ll_content.getVisibility() == View.GONE) {
            ll_content.setVisibility(View.VISIBLE);
        } else if (ll_content.getVisibility() == View.VISIBLE) {
            ll_content.setVisibility(View.GONE);
        }
    }

    private void finish() {
        // This dismiss still works after the host has saved its state, which a plain dismiss would
        // not allow.
        dismissAllowingStateLoss();
    }

}
