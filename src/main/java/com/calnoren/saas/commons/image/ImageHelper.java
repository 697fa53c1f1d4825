/*
 * Glide helpers for avatars and other images. The loadImage overloads build RequestOptions through
 * updateOptions, which sets placeholder, error icon, RGB_565 decoding and a disk cache only for
 * network URLs. They pass the source through createUrl, which wraps network URLs in a GlideUrl
 * carrying a cid cookie for the cached user. Those headers are kept in static fields and rebuilt
 * when the user's cid changes. loadCircleImage passes the raw url and sends no headers.
 */
package com.calnoren.saas.commons.image;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.pojo.User;

/**
 * 图片加载工具类
 */
public class ImageHelper {

    /**
     * Built on the first network load and reused by later network loads while the cached user's
     * cid stays the same.
     */
    private static Headers defaultHeaders;

    /**
     * The cid that defaultHeaders was built for; null when the headers were built with no user or
     * no cid.
     */
    private static String defaultHeadersCid;

    public static void loadAvatarImage(@NonNull ImageView mIvCoverPic, String url) {
        loadCircleImage(mIvCoverPic, url, R.drawable.default_head);
    }

    /**
     * The url goes to Glide directly, not through createUrl, so avatar requests carry no cid
     * cookie.
     */
    public static void loadCircleImage(@NonNull ImageView mIvCoverPic, String url, int defaultResId) {
        Glide.with(mIvCoverPic)
                .load(url)
                .placeholder(defaultResId)
                .transition(new DrawableTransitionOptions().crossFade())
                .transform(new CircleCrop())
                .into(mIvCoverPic);
    }

    public static void loadImage(@NonNull ImageView imageView, String imageFile) {
        loadImage(imageView, imageFile, R.drawable.customer_goods);
    }


    public static void loadImage(@NonNull ImageView imageView, String imageFile, int defaultIcon) {
        RequestOptions options = RequestOptions.centerCropTransform();
        // The same icon serves as both placeholder and error image.
        options = updateOptions(options, imageFile, defaultIcon, defaultIcon);

        Glide.with(imageView.getContext())
                .load(createUrl(imageFile))
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
    }

    public static void loadImage(@NonNull ImageView imageView, String url,
                                 int defaultIcon, int errorIcon) {
        RequestOptions options = RequestOptions.centerCropTransform();
        options = updateOptions(options, url, defaultIcon, errorIcon);

        Glide.with(imageView.getContext())
                .load(createUrl(url))
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
    }

    public static void loadImage(@NonNull ImageView imageView, String url, int defaultIcon,
                                 ImageView.ScaleType scaleType) {
        // Only FIT_CENTER picks fitCenter; every other scale type falls back to centerCrop.
        RequestOptions options = scaleType == ImageView.ScaleType.FIT_CENTER
                ? RequestOptions.fitCenterTransform()
                : RequestOptions.centerCropTransform();
        options = updateOptions(options, url, defaultIcon, defaultIcon);
        Glide.with(imageView.getContext())
                .load(createUrl(url))
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
    }

    private static RequestOptions updateOptions(RequestOptions requestOptions, String url,
                                                int defaultIcon, int errorIcon) {
        RequestOptions options = requestOptions;
        options = options.placeholder(defaultIcon)
                .error(errorIcon)
                .format(DecodeFormat.PREFER_RGB_565);
        // Network images keep their transformed result in the disk cache; local paths and other
        // non-network strings are never written to it.
        options = URLUtil.isNetworkUrl(url)
                ? options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                : options.diskCacheStrategy(DiskCacheStrategy.NONE);
        return options;
    }

    private static Headers getGetDefaultHeader() {
        User user = AppCache.getInstance().getUser();
        String cid = user != null && user.getCid() != null ? String.valueOf(user.getCid()) : null;
        // Rebuilds when no headers exist yet or the cid has changed. For example, cached cid "12"
        // and a user with cid 15 gives a rebuild with "cid=15". TextUtils.equals counts two nulls
        // as equal, so headers built with no user are reused while there is still none.
        if (defaultHeaders == null || !TextUtils.equals(cid, defaultHeadersCid)) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            // Without a cid only the keep-alive header is sent.
            if (cid != null) {
                builder.addHeader("Cookie", "cid=" + cid);
            }
            builder.addHeader("Connection", "keep-alive");
            defaultHeaders = builder.build();
            defaultHeadersCid = cid;
        }
        return defaultHeaders;
    }

    private static Object createUrl(String url) {
        // Local paths, resource strings and null are not network URLs and are passed to Glide
        // unchanged, without headers.
        if (URLUtil.isNetworkUrl(url)) {
            return new GlideUrl(url, getGetDefaultHeader());
        } else {
            return url;
        }
    }

    public static void clearDiskCache(Context context) {
        // Glide's clearDiskCache must be called off the main thread, so callers have to run this
        // on a background thread.
        Glide.get(context.getApplicationContext()).clearDiskCache();
    }


}
