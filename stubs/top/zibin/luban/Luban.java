// Stand-in for Luban 1.1.x top.zibin.luban.Luban (not served in this form): BitmapFactory sampling + JPEG quality 60.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects paths and settings, then compresses each image by decoding it at a sample size set from
 * its long side and aspect ratio and saving a quality-60 JPEG, unless the file is within the
 * ignore size in KB; launch reports results to the listener on the main thread, while get returns
 * them on the caller's thread.
 */
public class Luban {

    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";

    private final Context mContext;
    private final List<String> mPaths = new ArrayList<>();
    private String mTargetDir;
    private int mLeastCompressSize = 100;
    private OnCompressListener mCompressListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPaths.add(path);
        return this;
    }

    /** Files of this many KB or less are handed back as they are. */
    public Luban ignoreBy(int size) {
        mLeastCompressSize = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mCompressListener = listener;
        return this;
    }

    /** Compresses every loaded path on a background thread; the listener is called on the main thread. */
    public void launch() {
        final Handler handler = new Handler(Looper.getMainLooper());
        for (final String path : mPaths) {
            if (mCompressListener != null) {
                mCompressListener.onStart();
            }
            // A new thread per path lets results arrive in any order; Luban itself runs them one
            // by one on a serial executor.
            new Thread(() -> {
                try {
                    final File result = compress(path);
                    handler.post(() -> {
                        if (mCompressListener != null) {
                            mCompressListener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(() -> {
                        if (mCompressListener != null) {
                            mCompressListener.onError(e);
                        }
                    });
                }
            }).start();
        }
    }

    /** Compresses one file on the calling thread. */
    public File get(String path) throws IOException {
        return compress(path);
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        if (!source.exists()) {
            throw new IOException("file not found: " + path);
        }
        if (mLeastCompressSize > 0 && source.length() <= ((long) mLeastCompressSize << 10)) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File target = targetFile();
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    private int computeSize(int srcWidth, int srcHeight) {
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);
        if (longSide <= 0) {
            return 1;
        }
        float scale = (float) shortSide / longSide;
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide < 4990) {
                return 2;
            } else if (longSide < 10240) {
                return 4;
            }
            return Math.max(1, longSide / 1280);
        } else if (scale <= 0.5625 && scale > 0.5) {
            return Math.max(1, longSide / 1280);
        }
        return Math.max(1, (int) Math.ceil(longSide / (1280.0 / scale)));
    }

    private File targetFile() throws IOException {
        File dir;
        if (mTargetDir != null) {
            dir = new File(mTargetDir);
        } else {
            File cache = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
            dir = new File(cache, DEFAULT_DISK_CACHE_DIR);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(dir, System.currentTimeMillis() + (int) (Math.random() * 1000) + ".jpg");
    }
}
