/*
 * Runs three background image jobs for a poster screen: saving the poster with a QR code drawn
 * onto it to the photo album, sharing that composite image through WXShareManager, and sharing a
 * mini program card with a downloaded thumbnail. Each public method shows a progress dialog, hands
 * a Runnable to TaskExecutor.ioMThread, and the Runnable posts its outcome back through
 * TaskExecutor.mainThread to an IPicListener, which updates the view. Saving chains two tasks:
 * HandlePicTask builds the bitmap, and its success callback starts SavePicTask. Every error
 * callback shows a toast and dismisses the dialog.
 */
package com.calnoren.saas.mvp.tinyPoster;

import android.graphics.Bitmap;

import com.sum.library.utils.Logger;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.BitmapUtils;
import com.calnoren.common.utils.DrawBitmapHelper;
import com.calnoren.common.utils.StorageUtils;
import com.calnoren.common.wxshare.WXShareManager;
import com.calnoren.common.wxshare.entity.MiniProEntity;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.config.NetWorkConfig;

import java.io.InputStream;

public class PosterPresenter {
    /**
     * View that receives dialogs and toasts; it is only touched from listener callbacks, which the
     * tasks post to the main thread.
     */
    IPosterView mView;
    /**
     * Used as the target width for the downloaded poster, both when decoding and when rescaling,
     * and as the width before the mini program thumbnail is cut down.
     */
    private static final int STANDARD_WIDTH = 750;//下载图片的标准宽度
    /**
     * Target width for the QR code, applied on decode and again on the rescale, so the overlay is
     * 132 wide on a 750-wide poster.
     */
    private static final int STANDARD_QR_SIZE = 132;//二维码的尺寸
    /**
     * Only used as the web page URL of the mini program card built in shareMiniProgram.
     */
    private final String OFFICIAL_WEB_SITE = "www.official-site.example";

    public PosterPresenter(IPosterView mView) {
        this.mView = mView;
    }

    /**
     * The dialog stays up across both stages and is dismissed only when saving finishes, saving
     * fails, or building the composite fails.
     */
    public void savePic(String posterURL, String qrURL) {
        mView.showProgressDialog();
        TaskExecutor.ioMThread(new HandlePicTask(posterURL, qrURL, new IPicListener() {
            @Override
            public void onPicHandled(Bitmap handledPicture) {
                // HandlePicTask delivers on the main thread, so the album write is sent back to
                // the IO executor rather than run inside this callback.
                TaskExecutor.ioMThread(new SavePicTask(handledPicture, new IPicListener() {
                    @Override
                    public void onPictureSaved() {
                        mView.showToast("图片已保存");
                        mView.dismissProgressDialog();
                    }

                    @Override
                    public void onError(String msg) {
                        mView.showToast("图片保存失败");
                        mView.dismissProgressDialog();
                    }

                    // Left empty because SavePicTask only reports saved or error.
                    @Override
                    public void onPicHandled(Bitmap bitmap) {
                    }
                }));
            }

            @Override
            public void onError(String errorMsg) {
                mView.showToast("图片保存失败");
                mView.dismissProgressDialog();
            }

            @Override
            public void onPictureSaved() {
            }
        }));
    }

    /**
     * The dialog is dismissed before the share call, and nothing reports whether the share itself
     * succeeded.
     */
    public void sharePic(String posterUrl, String qrUrl) {
        mView.showProgressDialog();
        TaskExecutor.ioMThread(new HandlePicTask(posterUrl, qrUrl, new IPicListener() {
            @Override
            public void onPicHandled(Bitmap handledPicture) {
                mView.dismissProgressDialog();
                WXShareManager.getInstance().sharePic(MainApplication.getContext(),handledPicture,0);
            }

            @Override
            public void onError(String errorMsg) {
                mView.showToast("分享图片失败");
                mView.dismissProgressDialog();
            }

            @Override
            public void onPictureSaved() {
            }
        }));
    }

    /**
     * Unlike the poster methods, no QR code is added; only imgUrl is downloaded and shrunk into
     * the card thumbnail.
     */
    public void shareMiniProgram(String imgUrl, String title, String path, String userName) {
        mView.showProgressDialog();
        TaskExecutor.ioMThread(new DownloadPicTask(imgUrl, new IPicListener() {
            @Override
            public void onPicHandled(Bitmap handledPicture) {
                mView.dismissProgressDialog();
                MiniProEntity miniProEntity = new MiniProEntity.Build()
                        .title(title)
                        .userName(userName)
                        .path(path)
                        .thumb(handledPicture)
                        .miniProgramType(NetWorkConfig.isPrd() ? 0 : 2)
                        .webPageUrl(OFFICIAL_WEB_SITE)
                        .builder();
                WXShareManager.getInstance().shareMiniProgram(MainApplication.getContext(),miniProEntity);
            }

            @Override
            public void onError(String errorMsg) {
                mView.showToast("分享小程序失败");
                mView.dismissProgressDialog();
            }

            @Override
            public void onPictureSaved() {
            }
        }));
    }


    /**
     * One listener type serves both stages, so each caller leaves empty the callback its task
     * never fires: HandlePicTask and DownloadPicTask call onPicHandled or onError, and SavePicTask
     * calls onPictureSaved or onError.
     */
    private interface IPicListener {
        void onPicHandled(Bitmap handledPicture);

        void onError(String errorMsg);

        void onPictureSaved();
    }

    /**
     * When the bitmap is null, no file is written and onError fires.
     */
    public class SavePicTask implements Runnable {
        Bitmap mBitmapToSave;
        IPicListener mListener;

        public SavePicTask(Bitmap bitmapToSave, IPicListener listener) {
            this.mBitmapToSave = bitmapToSave;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // A null bitmap skips the write entirely.
            if (mBitmapToSave != null) {
                try {
                    // Any exception thrown by the write lands in the catch below and becomes
                    // onError.
                    StorageUtils.saveBitmapToAlbum(MainApplication.getContext(), mBitmapToSave, null);
                    if (mListener != null) {
                        // Posted to the main thread because the listener shows toasts and
                        // dismisses the dialog.
                        TaskExecutor.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onPictureSaved();
                            }
                        });
                    }
                } catch (Exception e) {
                    // The message is logged here and also passed to the listener, though the
                    // presenter's callback ignores it and shows its own text.
                    Logger.e("save pic to album error: " + e.getLocalizedMessage());
                    if (mListener != null) {
                        TaskExecutor.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(e.getLocalizedMessage());
                            }
                        });
                    }
                }
            } else if (mListener != null) {
                // With a null listener and a null bitmap the task does nothing.
                TaskExecutor.mainThread(() -> mListener.onError("bitmap is null"));
            }
        }
    }

    /**
     * 下载海报，叠加小程序二维码
     */
    private class HandlePicTask implements Runnable {
        String posterURl;
        String qrUrl;
        IPicListener mListener;

        public HandlePicTask(String posterURl, String qrUrl, IPicListener listener) {
            this.posterURl = posterURl;
            this.qrUrl = qrUrl;
            this.mListener = listener;
        }

        @Override
        public void run() {
            //得到图片和二维码的输入流
            try {
                // Both images are fetched before any decoding; a failure in either download,
                // either decode or the drawing step skips the success callback and ends in the
                // catch.
                InputStream fis = HttpUtils.getImageStream(posterURl);
                InputStream qris = HttpUtils.getImageStream(qrUrl);

                // Each image is decoded from its stream toward the target width, then rescaled
                // again by the bitmap overload with the trailing true flag.
                Bitmap credentialBitmap = BitmapUtils.scaleBitmap(fis, STANDARD_WIDTH, BitmapUtils.BitmapStandardSide.WIDTH);
                credentialBitmap = BitmapUtils.scaleBitmap(credentialBitmap, STANDARD_WIDTH, BitmapUtils.BitmapStandardSide.WIDTH, true);
                Bitmap qrBitmap = BitmapUtils.scaleBitmap(qris, STANDARD_QR_SIZE, BitmapUtils.BitmapStandardSide.WIDTH);
                qrBitmap = BitmapUtils.scaleBitmap(qrBitmap, STANDARD_QR_SIZE, BitmapUtils.BitmapStandardSide.WIDTH, true);

                // The composite returned here, not the rescaled poster, is what the listener
                // receives.
                Bitmap handledBitmap = DrawBitmapHelper.drawBitmapOnBitmap(credentialBitmap, qrBitmap, new DrawBitmapHelper.BorderDistance(0, 45, 0, 20), true, true);

                if (mListener != null) {
                    TaskExecutor.mainThread(() -> mListener.onPicHandled(handledBitmap));
                }

            } catch (Exception e) {
                // getLocalizedMessage may be null, which is passed through to onError unchanged.
                Logger.e("handle pic error: " + e.getLocalizedMessage());
                if (mListener != null) {
                    TaskExecutor.mainThread(() -> mListener.onError(e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Downloads a single image and hands back a small thumbnail; unlike the other tasks it does
     * not log failures.
     */
    private class DownloadPicTask implements Runnable {
        String posterURl;
        IPicListener mListener;

        public DownloadPicTask(String posterURl, IPicListener listener) {
            this.posterURl = posterURl;
            this.mListener = listener;
        }

        @Override
        public void run() {
            try {
                InputStream fis = HttpUtils.getImageStream(posterURl);

                Bitmap fisBitmap = BitmapUtils.scaleBitmap(fis, STANDARD_WIDTH, BitmapUtils.BitmapStandardSide.WIDTH);
                // Scaled with 300 and 240 after first being decoded to the standard width; this
                // thumbnail becomes the card's thumb.
                Bitmap thumbBitmap = BitmapUtils.scaleBitmap(fisBitmap, 300, 240, true);

                if (mListener != null) {
                    TaskExecutor.mainThread(() -> mListener.onPicHandled(thumbBitmap));
                }

            } catch (Exception e) {
                if (mListener != null) {
                    TaskExecutor.mainThread(() -> mListener.onError(e.getLocalizedMessage()));
                }
            }
        }
    }
}
