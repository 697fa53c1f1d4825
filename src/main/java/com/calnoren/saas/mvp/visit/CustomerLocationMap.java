/*
 * Shows a sign-in dialog built from the device position that LocationHelper holds: the address, a
 * Baidu static map image centered on that point, and the distance to the customer's stored
 * coordinates. initDefaultData must run before the dialog is shown, because initParams reads
 * mConsumer at once and the buttons use mPresenter and mSignTime. updateLocationInfo copies the
 * position into mAddress, mLat, mLng and mDistance when the dialog opens and after each refresh
 * tap. The OK button sends these values to the presenter and then dismisses the dialog.
 */
package com.calnoren.saas.mvp.visit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sum.library.app.BaseDialogFragment;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.pojo.server.Consumer;

import java.math.BigDecimal;

public class CustomerLocationMap extends BaseDialogFragment {

    private ImageView iv_location_map;
    private TextView address_txt;
    private TextView position_distance;
    private ImageView position_img;


    /**
     * May stay null; every use is guarded, and the dialog still fills its views and dismisses
     * without it.
     */
    private CustomerVisitContract.PresenterInterface mPresenter;

    private Consumer mConsumer;
    private String mAddress;
    /**
     * A zero latitude or longitude counts as no position in hasLocation, so these defaults mean no
     * fix until updateLocationInfo runs.
     */
    private double mLat = 0.0;
    private double mLng = 0.0;
    /**
     * Meters from DistanceUtil, or 0 when there is no consumer, or -1 when the consumer has no
     * coordinates; it is sent to confirmSignIn as is.
     */
    private double mDistance;
    private String mSignTime;

    private ImageView iv_view;
    private View tv_location_details;

    /**
     * Call this before showing the dialog; without it, mConsumer is null and every distance comes
     * out as 0.
     */
    public void initDefaultData(Consumer consumer, String signTime, CustomerVisitContract.PresenterInterface presenter) {
        mPresenter = presenter;
        mConsumer = consumer;
        mSignTime = signTime;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consumer_sign_dialog_new;
    }

    /**
     * Binds the views, wires the four buttons and fills the first state from whatever
     * LocationHelper already holds, without starting a new location fix.
     */
    @Override
    protected void initParams(View rootView) {
        iv_view = rootView.findViewById(R.id.iv_view);
        tv_location_details = rootView.findViewById(R.id.tv_location_details);
        iv_location_map = rootView.findViewById(R.id.iv_location_map);
        address_txt = rootView.findViewById(R.id.address_txt);
        position_distance = rootView.findViewById(R.id.position_distance);
        position_img = rootView.findViewById(R.id.position_img);

        // mContext comes from BaseDialogFragment.
        tv_location_details.setOnClickListener(view -> MapSelfLocationActivity.open(mContext));
        rootView.findViewById(R.id.ok_btn).setOnClickListener(v -> {
            signIn();
        });
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            this.dismissAllowingStateLoss();
        });
        rootView.findViewById(R.id.refresh_layout).setOnClickListener(v -> {
            if (mPresenter != null) {
                mPresenter.showLoading();
            }
            // Loading is shown before the async refresh and hidden in its callback; the callback
            // then re-reads the values LocationHelper now holds, unless the dialog was closed.
            LocationHelper.getInstance().refreshLocationASync(bdLocation -> {
                if (mPresenter != null) {
                    mPresenter.hideLoading();
                }
                if (!isAdded()) {
                    return;
                }
                //刷新之后更新界面
                updateLocationInfo();
                //更新本人定位
                updateSelfLocationOnMap();
            });

        });

        updateLocationInfo();
        updateSelfLocationOnMap();
    }

    /**
     * The address is read back from the text view rather than from mAddress, because the
     * refreshGeoAddress callback writes only the view and can replace the cached address after
     * updateLocationInfo ran.
     */
    private void signIn() {
        if (mPresenter != null) {
            mAddress = address_txt.getText().toString().trim();
            mPresenter.confirmSignIn(mLng, mLat, mAddress, mDistance, mSignTime);
            mPresenter.getVisitResult();
        }
        // Dismisses even when there is no presenter, so the OK button always closes the dialog.
        this.dismissAllowingStateLoss();
    }

    //更新本人的定位
    private void updateSelfLocationOnMap() {
        //定位坐标
        if (!hasLocation()) {
            // With no position no map request is made, and the map and its hint views keep their
            // previous state.
            return;
        }

        // The image is sized in pixels to fit the dialog; for example, a 1080 px screen at density
        // 3 gives 1080 - 120 = 960 by 540.
        int width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40);
        int height = SizeUtils.dp2px(180);
        // The center parameter is written longitude first, then latitude.
        String url = "https://api.map.baidu.com/staticimage/v2"
                + "?ak=YOUR_BAIDU_MAP_AK"
                + "&zoom=18"
                + "&center=" + mLng + "," + mLat
                + "&width=" + width + "&height=" + height
                + "&scale=1";

        // No disk cache, so each refresh fetches a new image for the current center; RGB_565 uses
        // half the memory of ARGB_8888.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.pub_imageload_bg)
                .error(R.drawable.pub_imageload_bg)
                .format(DecodeFormat.PREFER_RGB_565);
        Glide.with(this)
                .load(url)
                .apply(options)
                .transition(new DrawableTransitionOptions().crossFade())
                .addListener(new RequestListener<Drawable>() {
                    // Hides the map hint and the details link when the image fails; returning
                    // false lets Glide still show the error drawable.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {

                        iv_view.setVisibility(View.GONE);
                        tv_location_details.setVisibility(View.GONE);
                        return false;
                    }

                    // Shows the hint and details link only once an image is loaded; returning
                    // false lets Glide set the drawable with the cross-fade.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {

                        iv_view.setVisibility(View.VISIBLE);
                        tv_location_details.setVisibility(View.VISIBLE);

                        return false;
                    }
                })
                .into(iv_location_map);
    }

    /**
     * The cached address is shown at once, and the refreshGeoAddress callback writes a newer
     * address into the view only, not into mAddress.
     */
    private void updateLocationInfo() {
        mAddress = LocationHelper.getInstance().getAddress();
        mLat = LocationHelper.getInstance().getCurLat();
        mLng = LocationHelper.getInstance().getCurLng();
        //刷新地址
        LocationHelper.getInstance().refreshGeoAddress(address -> address_txt.setText(address));
        address_txt.setText(mAddress);

        double distance = getConsumerDistance(mLng, mLat);
        updateDistance(distance);
    }

    /**
     * Returns 0 with no consumer and -1 when the consumer has no coordinates; otherwise the
     * distance in meters. LatLng takes latitude first.
     */
    private double getConsumerDistance(double curLng, double curLat) {
        if (mConsumer == null) {
            return 0;
        }

        if (!isConsumerHasLocation()) {
            //未设置客户坐标
            return -1;
        }
        return DistanceUtil.getDistance(new LatLng(curLat, curLng),
                new LatLng(mConsumer.getAddrLat(), mConsumer.getAddrLng()));
    }

    /**
     * Both coordinates must be non-null and non-zero; getDistance unboxes them only after this
     * check.
     */
    private boolean isConsumerHasLocation() {
        return mConsumer != null && mConsumer.getAddrLat() != null && Utils.isNotZero(mConsumer.getAddrLat())
                && mConsumer.getAddrLng() != null && Utils.isNotZero(mConsumer.getAddrLng());
    }

    /**
     * For example, 1200 shows the normal icon with "1200", 2345.6 shows the error icon with "2.35"
     * km, and -1 or no fix shows the no-location text; a distance of 0 with no consumer counts as
     * normal.
     */
    private void updateDistance(double distance) {
        mDistance = distance;
        if (hasLocation() && distance >= 0) {
            if (distance <= 1500) {
                position_img.setImageResource(R.drawable.position_normal);
                position_distance.setText(getString(R.string.normal_position, getDistanceStr(distance)));
            } else {
                position_img.setImageResource(R.drawable.postion_error);
                position_distance.setText(getString(R.string.error_position, getDistanceStr(distance)));
            }
        } else {
            position_img.setImageResource(R.drawable.postion_error);
            position_distance.setText(R.string.error_position_no_location);
        }
    }

    /**
     * Above 1000 m the value is rounded half-up to two decimals in km, for example 2345.6 becomes
     * 2.3456, then 2.35; 1000 m exactly still uses the meters form.
     */
    private String getDistanceStr(double distance) {
        String distanceStr;
        if (distance > 1000) {
            BigDecimal s1 = new BigDecimal(distance / 1000);
            double s2 = s1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            distanceStr = getString(R.string.text_customer_distance_km, Utils.formatDoubleWithTwo(s2));
        } else {
            distanceStr = getString(R.string.text_customer_distance_unit, Utils.formatDoubleNoPoint(distance));
        }
        return distanceStr;
    }

    /**
     * Both coordinates must be non-zero, so the map and distance are skipped when either one is
     * zero.
     */
    private boolean hasLocation() {
        return !Utils.isZero(mLat) && !Utils.isZero(mLng);
    }

    @Override
    protected int getDialogShowAnimation() {
        //设置为0不做动画
        return 0;
    }

}
