/*
 * Sends content to WeChat through the Open SDK's IWXAPI, held in a process-wide singleton.
 * checkApiInit creates and registers the API on the first call that needs it. It uses the
 * application context and an app id read from the manifest meta-data key WX_APP_ID, cached in
 * appId. Each share method wraps an SDK media object in a WXMediaMessage, attaches an optional
 * thumbnail as bytes, puts it in a SendMessageToWX.Req tagged by buildTransaction and passes it to
 * sendReq. openZhouYiMiniProgram sends a WXLaunchMiniProgram request instead.
 */
package com.calnoren.common.wxshare;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.Utils;
import com.sum.library.utils.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.common.utils.BitmapUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.common.wxshare.entity.MiniProEntity;
import com.calnoren.common.wxshare.entity.WebPageEntity;

import java.io.File;

/**
 * fileName WXShareManager.java
 * description 微信分享管理类
 */
public class WXShareManager {
    public static final int SCENE_CHAT = SendMessageToWX.Req.WXSceneSession;
    public static final int SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;
    public static final int SCENE_FAVORITE = SendMessageToWX.Req.WXSceneFavorite;

    private static final String APP_ID_KEY = "WX_APP_ID";
    /**
     * Longest thumbnail side in pixels: both bitmap-based sharePic paths scale the image so its
     * larger dimension becomes 150, which enlarges smaller images.
     */
    private static final float THUMB_SIZE = 150f;

    private IWXAPI api;
    private String appId;

    public static WXShareManager getInstance() {
        return WXShareManager.SingletonHolder.instance;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen only once across threads.
     */
    private static class SingletonHolder {
        private static final WXShareManager instance = new WXShareManager();
    }

    private WXShareManager() {
    }

    /**
     * 返回IWXAPI,通用的微信服务，可自行灵活调用
     *
     * @param context 微信分享，需要从清单文件里加载app ID，首次调用，可传App的ApplicationContext;
     *                如果未注册应用则先注册；已经注册则下次后再次调用无需传值
     */
    public IWXAPI getWxApi(Context context) {
        checkApiInit(context);
        return api;
    }

    /**
     * 微信分享图片
     *
     * @param context 分享的Activity context
     * @param bmp     图片的Bitmap对象
     * @param scene   分享场景,0-自己好友，1-朋友圈，2-微信收藏
     */
    public void sharePic(Context context, Bitmap bmp, int scene) {
        checkApiInit(context);
        if (bmp == null) return;
        WXImageObject wxImageObject = new WXImageObject(bmp);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        // Example: a 600x300 bitmap gives ratio max(4, 2) = 4 and a 150x75 thumbnail; a 100x50
        // bitmap gives ratio about 0.67 and is scaled up to 150x75.
        float ratio = Math.max(bmp.getWidth() / THUMB_SIZE, bmp.getHeight() / THUMB_SIZE);
        Bitmap thbmp = Bitmap.createScaledBitmap(bmp,
                (int) (bmp.getWidth() / ratio), (int) (bmp.getHeight() / ratio), true);
        // The caller's bitmap is recycled here, so the caller must not draw or reuse it after this
        // call.
        bmp.recycle();
        wxMediaMessage.thumbData = BitmapUtils.bmp2ByteArray(thbmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 微信分享图片
     *
     * @param context 分享的Activity context
     * @param picDir  图片路径
     * @param scene   分享场景,0-自己好友，1-朋友圈，2-微信收藏
     */
    public void sharePic(Context context, String picDir, int scene) {
        checkApiInit(context);
        if (!new File(picDir).exists()) {
            Logger.e("share pic by picDir error since file is not exist");
            return;
        }
        // The full image is passed by file path; the decoded bitmap below only serves to build the
        // thumbnail.
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(picDir);

        Bitmap bmp = BitmapFactory.decodeFile(picDir);
        // decodeFile returns null for a file that exists but is not a decodable image, so nothing
        // is sent in that case.
        if (bmp == null) {
            Logger.e("share pic by picDir error since file cannot be decoded");
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        float ratio = Math.max(bmp.getWidth() / THUMB_SIZE, bmp.getHeight() / THUMB_SIZE);
        Bitmap thbmp = Bitmap.createScaledBitmap(bmp,
                (int) (bmp.getWidth() / ratio), (int) (bmp.getHeight() / ratio), true);
        msg.thumbData = BitmapUtils.bmp2ByteArray(thbmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 微信分享图片
     *
     * @param context  分享的Activity context
     * @param drawable 图片资源
     * @param scene    分享场景,0-自己好友，1-朋友圈，2-微信收藏
     */
    public void sharePic(Context context, @DrawableRes int drawable, int scene) {
        // context is used before any init check, so it must be non-null here even after the API
        // exists. A resource that does not decode to a bitmap gives null, and the delegated call
        // then returns without sending.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
        sharePic(context, bmp, scene);
    }

    /**
     * 分享网页至微信
     *
     * @param context    上下文context
     * @param webPageEty 实体类
     * @param scene      0-自己好友，1-朋友圈，2-微信收藏
     */
    public void shareWebPage(Context context, WebPageEntity webPageEty, int scene) {
        checkApiInit(context);
        // A null entity or an empty page URL stops the share after the API is initialized; title
        // and description pass through as given, and a null thumbnail is simply left out.
        if (!checkWebEntityValid(webPageEty)) {
            Logger.w("share web page failed since argument illegal");
            return;
        }

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webPageEty.getPageUrl();
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = webPageEty.getTitle();
        msg.description = webPageEty.getDescription();
        if (webPageEty.getThumbBmp() != null) {
            msg.thumbData = BitmapUtils.bmp2ByteArray(webPageEty.getThumbBmp(), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("web");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 分享小程序到微信
     * <p>
     * 目前只支持会话（聊天界面）；不支持朋友圈和微信收藏
     * </p>
     *
     * @param context 上下文
     * @param miniEty 实体类
     */
    public void shareMiniProgram(Context context, MiniProEntity miniEty) {
        // Defaults withShareTicket to true.
        shareMiniProgram(context, miniEty, true);
    }

    /**
     * 分享小程序到微信
     * <p>
     * 目前只支持会话（聊天界面）；不支持朋友圈和微信收藏
     * </p>
     *
     * @param context        上下文
     * @param miniEty        实体类
     * @param withShareTicket 是否使用带shareTicket的分享
     */
    public void shareMiniProgram(Context context, MiniProEntity miniEty, boolean withShareTicket) {
        checkApiInit(context);
        // The mini program user name and path must both be non-empty; the web page URL, the type
        // and the thumbnail are not checked.
        if (!checkMiniProgram(miniEty)) {
            Logger.w("share mini program failed since Illegal Argument");
            return;
        }

        WXMiniProgramObject miniObj = new WXMiniProgramObject();
        miniObj.webpageUrl = miniEty.getWebPageUrl();
        miniObj.miniprogramType = miniEty.getMinProgramType();
        miniObj.userName = miniEty.getUserName();
        miniObj.path = miniEty.getPath();
        miniObj.withShareTicket = withShareTicket;

        WXMediaMessage msgMediaObj = new WXMediaMessage(miniObj);
        msgMediaObj.title = miniEty.getTitle();
        msgMediaObj.description = miniEty.getDescription();

        if (miniEty.getThumbBmp() != null) {
            msgMediaObj.thumbData = BitmapUtils.bmp2ByteArray(miniEty.getThumbBmp(), true);
        }

        // No scene is set on this request, unlike the other share methods.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniPro");
        req.message = msgMediaObj;
        api.sendReq(req);
    }


    /**
     * 启动周一微信小程序
     */
    public void openZhouYiMiniProgram(String path) {
        // Initializes from the application object, so this method takes no context argument.
        checkApiInit(Utils.getApp());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; //固定
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // Production (AppCommonManager.isPrdEnv) opens the release edition of the mini program;
        // any other environment opens the preview edition.
        req.miniprogramType = AppCommonManager.isPrdEnv ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE : WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


    /**
     * The factory receives the application context, so the singleton never holds an Activity. The
     * method throws only when the API is missing and context is null; once api is set, the
     * argument is ignored.
     */
    private void checkApiInit(Context context) {
        if (api == null) {
            if (context == null) {
                throw new IllegalArgumentException("init IWXAPI fail since context is null");
            }
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), loadAppIdFromMeta(context));
            // This second loadAppIdFromMeta call returns the id cached by the first.
            api.registerApp(loadAppIdFromMeta(context));
        }
    }

    /**
     * Caches the id in appId after the first successful read. If the package lookup fails it
     * returns null, and because appId stays empty the lookup is tried again on the next call.
     */
    private String loadAppIdFromMeta(Context context) {
        if (StringUtils.isNotEmpty(appId)) {
            return appId;
        }
        PackageManager pm = context.getPackageManager();
        try {
            appId = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(APP_ID_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("get wx app id error: " + e.getMessage());
        }
        return appId;
    }

    private String buildTransaction(String type) {
        // Tags each request with its type followed by the current time in milliseconds, e.g. "web"
        // followed by the millis digits; a null or empty type gives the digits alone.
        return StringUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    private boolean checkWebEntityValid(WebPageEntity ety) {
        return (ety != null) && StringUtils.isNotEmpty(ety.getPageUrl());
    }

    private boolean checkMiniProgram(MiniProEntity ety) {
        return (ety != null) && StringUtils.isNotEmpty(ety.getUserName())
                && StringUtils.isNotEmpty(ety.getPath());
    }
}
