/*
 * Shows one ad as a list item: a full-width image whose height keeps a 750:180 ratio to the app
 * screen width. Binding loads the image and attaches a click listener. A click first logs an event
 * with the ad's name, position, bizId and adId, then opens openUrl. The link opens in an in-app
 * page when urlOpenType is "WEBVIEW", and otherwise through a system chooser for a VIEW intent.
 * The adapter item id is the ad's adId.
 */
package com.calnoren.saas.mvp.home.fragment.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.statistics.zp.ZpEventLogConfig;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.mvp.workcheck.WorkCheckActivity;

import java.util.HashMap;
import java.util.Map;

public class RecyclerDataHolderByAd extends RecyclerDataHolder<HomeAdModel> {

    public RecyclerDataHolderByAd(HomeAdModel data) {
        super(data);
    }

    @Override
    protected int getId() {
        // The item id comes from adId alone, so two ads with the same adId report the same id.
        return getData().adId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new RecyclerDataHolderByAd.ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, HomeAdModel data) {
        ((RecyclerDataHolderByAd.ViewHolder) holder).bindData(data, position);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.fragment_work_ad;
    }

    /**
     * Holds the single image view; its height is fixed once, when the holder is created.
     */
    private static class ViewHolder extends RecyclerViewHolder {

        private final ImageView ad_image;

        public ViewHolder(View itemView) {
            super(itemView);

            ad_image = itemView.findViewById(R.id.ad_image);

            int screenWidth = ScreenUtils.getAppScreenWidth();
            // Multiplies before dividing to keep precision: a 1080 px width gives 1080*180/750 =
            // 259 (259.2 truncated), whereas 1080/750*180 would give 180.
            int h = screenWidth * 180 / 750;
            ad_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        }

        void bindData(HomeAdModel data, int position) {

            String adImg = data.adImg;

            // The listener is replaced on every bind, so a recycled view always reports its
            // current ad and position.
            ad_image.setOnClickListener(v -> clickDo(data, position));

            ImageHelper.loadImage(ad_image, adImg, 0, ImageView.ScaleType.FIT_CENTER);
        }

        private void clickDo(HomeAdModel data, int position) {
            String openUrl = data.openUrl;
            String urlOpenType = data.urlOpenType;
            // click with params
            Map<String, Object> map = new HashMap<>();
            // "" + value turns a null field into the text "null" instead of leaving the key out.
            map.put("name", "" + data.logEventName);
            map.put("index", "" + position);
            map.put("brandid", "" + data.bizId);
            map.put("adid", "" + data.adId);
            // The event is logged even when openUrl is empty and nothing is opened.
            ZpEventLogConfig.trackALiClick("home_advbanner_click", map);

            if (!TextUtils.isEmpty(openUrl)) {
                // Exact, case-sensitive match; a null or any other type falls through to the
                // browser path.
                if ("WEBVIEW".equals(urlOpenType)) {
                    WorkCheckActivity.openUrl(mContext, openUrl);
                } else {
                    openBrowser(mContext, openUrl);
                }
            }
        }

        /**
         * resolveActivity avoids starting an intent that no app can handle and shows a toast
         * instead. The chooser makes the user pick an app each time instead of going to a default.
         */
        public void openBrowser(Context context, String url) {
            final Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            //url为你要链接的地址
            intent.setData(Uri.parse(url));

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                ToastUtils.showLong("链接错误或无浏览器");
            }
        }
    }
}
