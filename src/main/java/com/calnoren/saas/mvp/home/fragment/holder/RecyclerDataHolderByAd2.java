/*
 * Banner page holder for one ad. updateUI loads the image with a Glide cross-fade and shows the
 * close button only for closeable ads that have a close option list. A close click first tells the
 * ICloseAd callback, then posts an "uninterested" report using the first close option. The static
 * clickDo handles ad clicks: it logs the event, then routes by urlOpenType to an in-app web page,
 * a mini program opened with the user's token and phone appended, or a VIEW intent.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.common.wxshare.WXShareManager;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.commons.okhttp.MsgAbstractResult;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;

public class RecyclerDataHolderByAd2 extends Holder<HomeAdModel> {

    /**
     * May be null; it is checked at click time, and the report is sent either way.
     */
    private ICloseAd closeAd;
    private View ad_close;
    private ImageView ad_image;

    public RecyclerDataHolderByAd2(View itemView, ICloseAd closeAd) {
        super(itemView);
        this.closeAd = closeAd;
    }

    @Override
    protected void initView(View itemView) {
        // Both views are looked up once; updateUI needs them both set.
        ad_image = itemView.findViewById(R.id.ad_image);

        ad_close = itemView.findViewById(R.id.ad_close);
    }

    @Override
    public void updateUI(HomeAdModel data) {

        // With null data the view keeps its previous image and close-button state.
        if(data == null){
            return;
        }

        String adImg = data.adImg;

        Glide.with(ad_image.getContext())
                .load(adImg)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(ad_image);

        // Both conditions are needed: closeable with a null list hides the button. A non-null
        // empty list shows it, but closeDo then sends nothing.
        if (data.closeable && data.closeOptionList != null) {
            ad_close.setVisibility(View.VISIBLE);
            ad_close.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(closeAd != null){
                        // The caller's callback runs before the network report, so removing the ad
                        // on screen does not wait for the server.
                        closeAd.close(data);
                    }

                    closeDo(data);
                }
            });
        } else {
            ad_close.setVisibility(View.GONE);
        }
    }

    private static void closeDo(HomeAdModel data) {
        // Only the first close option is reported; an empty list ends here without a request.
        if (data == null || data.closeOptionList.isEmpty()) {
            return;
        }
        // TreeMap passes the keys in sorted order: adId, closeTypeKey, page.
        Map<String, String> params = new TreeMap<>();
        // params with sign
        params.put("closeTypeKey", data.closeOptionList.get(0).key);
        params.put("adId", "" + data.adId);
        params.put("page", "ygj_base_kuaixiao_home");
        // Uses the application context rather than the view's context for the request callback.
        HttpUtils.msgNewByPost("api/ad/uninterested", params, new MsgAbstractResult(Utils.getApp()) {
            @Override
            public void onResponse(String response) {
                Log.i("关闭广告："+response);
            }
            @Override
            public void onFailure(Call call, Exception e) {

            }
        });

    }


    public interface ICloseAd {

        void close(HomeAdModel data);

    }


    /**
     * Static so callers can handle clicks without a holder instance; mContext must be able to
     * start activities.
     */
    public static void clickDo( HomeAdModel data,int position,Context mContext) {

        if(data == null){
            return;
        }

        String openUrl = data.openUrl;
        String urlOpenType = data.urlOpenType;
        // click with params
        Map<String, Object> map = new HashMap<>();
        map.put("name", "" + data.logEventName);
        map.put("index", "" + position);
        map.put("brandid", "" + data.bizId);
        map.put("adid", "" + data.adId);
        ZpEventLogConfig.trackALiClick("home_advbanner_click", map);

        if (!TextUtils.isEmpty(openUrl)) {
            if ("WEBVIEW".equals(urlOpenType)) {
                WorkCheckActivity.openUrl(mContext, openUrl);
            } else if ("ZX_MINI_APP".equals(urlOpenType)){
                String authorization = AppCache.getInstance().getUser().getGlobalToken();
                String phone = AppCache.getInstance().getUser().getPhone();
                // Picks the separator from whether a query already exists: "p?a=1" gets
                // "&authorization=...", while "p" gets "?authorization=...".
                if(openUrl.contains("?")){
                    openUrl += "&authorization="+authorization+"&phone="+phone+"&from=SaasApp&pmochannel=SaasApp";
                }else{
                    openUrl += "?authorization="+authorization+"&phone="+phone+"&from=SaasApp&pmochannel=SaasApp";
                }
                WXShareManager.getInstance().openZhouYiMiniProgram(openUrl);
            } else {
                final Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                //url为你要链接的地址
                intent.setData(Uri.parse(openUrl));

                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    // Unlike RecyclerDataHolderByAd, no chooser is shown, so the default handler
                    // opens the link.
                    mContext.startActivity(intent);
                } else {
                    ToastUtils.showLong("链接错误或无浏览器");
                }
            }
        }
    }

}
