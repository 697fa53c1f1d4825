/*
 * Shows the user's current position on a Baidu map together with the matching address text, and is
 * started through open(). initParams sets up the map view and registers a map-loaded callback;
 * when that callback fires, updateLocation reads the current coordinates from LocationHelper,
 * places the my-location marker there and animates the camera to that point. The address label
 * shows the cached address at once and is replaced when LocationHelper's refresh callback returns
 * an address. The map view's resume and destroy are forwarded from the activity lifecycle.
 */
package com.calnoren.saas.mvp.visit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.helper.LocationHelper;

public class MapSelfLocationActivity extends BaseAppActivity {
    private TextureMapView map_baidu;
    private BaiduMap mBaiduMap;
    private TextView address_txt;

    public static void open(Context context) {
        Intent intent = new Intent(context, MapSelfLocationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initParams() {
        initTitle("我的位置");
        address_txt = findViewById(R.id.address_txt);

        map_baidu = findViewById(R.id.map_baidu);
        map_baidu.showZoomControls(false);
        map_baidu.showScaleControl(false);
        // The child at index 1 of the map view is hidden only when it is an ImageView or
        // ZoomControls, so a child of any other type at that index stays visible.
        View mapView = map_baidu.getChildAt(1);
        if (mapView instanceof ImageView || mapView instanceof ZoomControls) {
            mapView.setVisibility(View.INVISIBLE);
        }
        mBaiduMap = map_baidu.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        BaiduMap baiduMap = map_baidu.getMap();
        // Without my-location enabled, the MyLocationData set in updateLocation would not be
        // drawn.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setCompassEnable(false);
        UiSettings mUiSettings = baiduMap.getUiSettings();
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setZoomGesturesEnabled(true);

        // Centering waits for the map-loaded callback, and this callback is the only caller of
        // updateLocation.
        baiduMap.setOnMapLoadedCallback(() -> {
            updateLocation();
        });

        // The label first shows the cached address (set below); the refresh callback replaces that
        // text when an address is delivered.
        LocationHelper.getInstance().refreshGeoAddress(address -> {
            address_txt.setText(address);
        });
        address_txt.setText(LocationHelper.getInstance().getAddress());
    }

    private void updateLocation() {
        // Returns without doing anything when the map has not been obtained yet.
        if (mBaiduMap == null) {
            return;
        }
        // 设置MyLocationData对象
        double lat = LocationHelper.getInstance().getCurLat();
        // The coordinates are read only once, when the map finishes loading, so later position
        // changes do not move the marker or the camera.
        double lng = LocationHelper.getInstance().getCurLng();

        MyLocationData.Builder locationBuilder = new MyLocationData.Builder();
        locationBuilder.latitude(lat);
        locationBuilder.longitude(lng);
        MyLocationData locationData = locationBuilder.build();
        //设置我的当前位置
        LatLng ll = new LatLng(lat, lng);
        mBaiduMap.setMyLocationData(locationData);

        MapStatus.Builder builder = new MapStatus.Builder();
        // The camera targets the same point as the marker, at zoom level 18.
        builder.target(ll).zoom(18);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onResume() {
        if (map_baidu != null) {
            map_baidu.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (map_baidu != null) {
            map_baidu.onDestroy();
        }
        // Nulling the field makes the null checks in onResume and onDestroy skip the destroyed map
        // view.
        map_baidu = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_location_map;
    }

    @Override
    protected String getPageName() {
        return "我的位置";
    }

    @Override
    protected Class getPresenterClass() {
        // Returns null because this page has no presenter.
        return null;
    }
}
