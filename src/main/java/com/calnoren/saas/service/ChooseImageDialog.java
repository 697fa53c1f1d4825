/*
 * Lets the user take a photo or pick one from the gallery, then optionally crops it and optionally
 * compresses it, and hands the final file path to an OnImageChooseListener before dismissing
 * itself. The camera path goes through AppCameraManager and the gallery path through a pick intent
 * with request code 11. The crop step uses request code 13 and runs either the system crop intent
 * or UCrop, depending on SDK level. mTempImage, mTempCroupImage and mIsCanDelete carry the current
 * source file, the crop output and whether the source is a deletable camera photo across these
 * asynchronous steps. The chained setters must be called before the dialog is created, because
 * needCheck is read in onCreate.
 */
package com.calnoren.saas.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseDialogFragment;
import com.yalantis.ucrop.UCrop;
import com.calnoren.common.helper.AppFileHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.camera.AppCameraManager;
import com.calnoren.saas.commons.image.ImageCheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ChooseImageDialog extends BaseDialogFragment {
    /**
     * Path of the image being processed. It is set by the camera callback or the gallery result,
     * and it is null after a failed capture.
     */
    String mTempImage;
    private int maxNum = 1;
    /**
     * Width-to-height crop ratio with the height fixed at 1, so 1.5f gives a 3:2 crop. A value of
     * 0 gives free-style cropping in UCrop.
     */
    private float ratio = 0;
    private OnImageChooseListener onImageChooseListener;
    private boolean needCompress = false;
    /**
     * Turned on only by setCroupRatio, even when the ratio passed is 0.
     */
    private boolean needCroup = false;
    private boolean needCheck = false;
    /**
     * Passed to the listener only on the direct path in chooseFinish, when neither crop nor
     * compress runs.
     */
    private List<String> mTempImages = new ArrayList<>();
    /**
     * Output file created by cropImage. It is checked for existence when request 13 returns.
     */
    private String mTempCroupImage;
    private AppCameraManager mAppCamera;

    public ChooseImageDialog setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
        return this;
    }

    public ChooseImageDialog setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
        return this;
    }

    public ChooseImageDialog setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public ChooseImageDialog setCroupRatio(float ratio) {
        this.ratio = ratio;
        needCroup = true;
        return this;
    }

    public ChooseImageDialog setOnImageChooseListener(OnImageChooseListener onImageChooseListener) {
        this.onImageChooseListener = onImageChooseListener;
        return this;
    }

    private void close() {
        dismissAllowingStateLoss();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera manager is built here so it exists before the camera button uses it.
        // needCheck is copied now, so calling setNeedCheck later does not reach the camera. Camera
        // compression is off so that compressImg is the only compression step.
        mAppCamera = new AppCameraManager(this);
        mAppCamera.setNeedCompress(false);
        mAppCamera.setNeedCheckPic(needCheck);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Restores the camera manager's saved state from the bundle after the fragment is
        // recreated.
        if (mAppCamera != null)
            mAppCamera.onRestoreInstanceState(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Set true only when the camera succeeds: mTempImage is then an app-taken photo that may be
     * deleted once a cropped copy exists. A gallery pick never sets it.
     */
    boolean mIsCanDelete = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result. resultCode is not checked; the path resolved from the intent is passed
        // to chooseFinish.
        if (requestCode == 11) {
            mTempImage = ImageCheckUtils.systemChooseImageIntentImagePath(getContext(), data);
            chooseFinish();
        } else if (requestCode == 13) {
            if (onImageChooseListener != null && !TextUtils.isEmpty(mTempCroupImage) && new File(mTempCroupImage).exists()) {
                if (mIsCanDelete)
                    FileUtils.delete(mTempImage);
                if (needCompress) {
                    compressImg(getActivity(), mTempCroupImage);
                } else {
                    onImageChooseListener.onChooseImages(mTempCroupImage, null);
                }
            }
            // The dialog is dismissed here even while compression is still running; onSuccess
            // still reports to the listener when it finishes.
            close();
        } else {
            // Any other request code goes to the camera manager, and a false return means it was
            // not handled, so the dialog closes.
            if (mAppCamera != null) {
                if (!mAppCamera.onActivityResult(requestCode, resultCode, data)) {
                    close();
                }
            } else
                close();
        }
    }

    /**
     * 选择完成
     */
    final void chooseFinish() {
        // Crop comes first, then compression, then delivery. For a camera photo with crop and
        // compress both on: cropImage, then request 13 deletes the photo, then compressImg on the
        // cropped file, and onSuccess deletes that file and reports the compressed path.
        if (needCroup && !TextUtils.isEmpty(mTempImage)) {
            FragmentActivity activity = getActivity();
            // Without an attached activity the crop cannot start, so a toast is shown and the
            // dialog stays open.
            if (activity == null) {
                ToastUtils.showShort("请重新拍照");
                return;
            }
            cropImage(activity);
        } else if (needCompress) {
            compressImg(getActivity(), mTempImage);
        } else {
            if (onImageChooseListener != null)
                onImageChooseListener.onChooseImages(mTempImage, mTempImages);
            close();
        }
    }

    private void compressImg(FragmentActivity activity, String image) {
        // A null image closes the dialog without any callback.
        if (image != null)
            Luban.with(activity).load(image).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // Defaults to the input path when Luban returns the same file.
                    String newImage = image;
                    // Luban may hand back the input file unchanged. Only when it wrote a new file
                    // is the new path reported, and the file at `image` is deleted only if it is a
                    // camera photo or a cropped copy.
                    if (!image.equals(file.getAbsolutePath())) {
                        if (mIsCanDelete || image.equals(mTempCroupImage))
                            FileUtils.delete(image);
                        newImage = file.getAbsolutePath();
                    }
                    if (onImageChooseListener != null)
                        onImageChooseListener.onChooseImages(newImage, null);
                    close();
                }

                @Override
                public void onError(Throwable e) {
                }
            }).launch();
        else
            close();
    }

    private void cropImage(FragmentActivity activity) {
        // The crop writes to a fresh file, and its path is kept for the request-13 check.
        File picFile = AppFileHelper.createTakePic();
        mTempCroupImage = picFile.getAbsolutePath();
        // Below Lollipop the system crop intent is used. ratio goes in aspectX and 1 in aspectY,
        // output goes to picFile, and return-data false keeps the bitmap out of the result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Uri uri = AppFileHelper.getAppSelfFileUri(new File(mTempImage));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", ratio);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppFileHelper.getAppSelfFileUri(picFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 13);
        } else {
            // UCrop is started with this fragment, so its result comes back to onActivityResult
            // with code 13.
            final UCrop ucrop = UCrop.of(Uri.fromFile(new File(mTempImage)), Uri.fromFile(picFile));
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle("修剪图片");
            options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.white));

            if (ratio != 0)
                options.withAspectRatio(ratio, 1);
            else
                options.setFreeStyleCropEnabled(true);

            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            // Full-quality JPEG, so any size reduction is left to Luban when needCompress is set.
            options.setCompressionQuality(100);
            options.setHideBottomControls(true);
            ucrop.withOptions(options);
            ucrop.start(activity, this, 13);
        }
    }

    @Override
    protected int getDialogShowAnimation() {
        return 0;
    }

    @Override
    protected void initParams(View view) {
        // Tapping the fl_content area dismisses the dialog.
        view.findViewById(R.id.fl_content).setOnClickListener(it -> close());
        setCancelable(true);
        view.findViewById(R.id.tv_camera).setOnClickListener(it -> {
            // On failure mTempImage becomes null. With compression on, compressImg(null) just
            // closes; otherwise the listener gets a null path, and then the dialog closes.
            mAppCamera.startCamera(new AppCameraManager.CameraCallback() {
                @Override
                public void onTakeFinish(int mRequestCode, String imgPath, String buyerId) {
                    mTempImage = imgPath;
                    mIsCanDelete = true;
                    chooseFinish();
                }

                @Override
                public void onFailed(int mRequestCode, String errorMessage) {
                    mTempImage = null;
                    chooseFinish();
                }
            });
        });
        view.findViewById(R.id.tv_album).setOnClickListener(it -> {
            // Gallery pick; its result arrives as request code 11.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 11);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_dialog_choose_image;
    }

    /**
     * imgPath is the single chosen file. imgPaths is null whenever crop or compression produced
     * the result.
     */
    public interface OnImageChooseListener {
        void onChooseImages(String imgPath, List<String> imgPaths);
    }
}
