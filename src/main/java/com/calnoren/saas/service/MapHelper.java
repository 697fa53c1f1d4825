/*
 * Offers navigation to a destination through an installed map app. The public showMapAppList hands
 * everything to MapNavHelper's bottom sheet. The rest of the class works on static state shared
 * across the process: a cached list of detected map packages, the destination coordinates and
 * name, and a dialog reference. loadMapView builds one clickable row per detected app. The shared
 * handleMapItem listener sends each click, by the row's view id, to the Baidu or Gaode launcher,
 * and these read the static coordinates to build a deep-link intent.
 */
package com.calnoren.saas.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {

    /**
     * These statics are shared by every caller, and both launchers return early while addrLat or
     * addrLng is null.
     */
    private static AlertDialog mapDialog;
    private static List<String> mapList = new ArrayList<>();
    private static Double addrLat;
    private static Double addrLng;
    private static String targetName;
    private static MapHelper instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static MapHelper getInstance() {
        if (instance == null) {
            instance = new MapHelper();
        }
        return instance;
    }

    /**
     * Does not use the static fields below and delegates straight to MapNavHelper.showNav, which
     * checks lat and lng itself.
     */
    public static void showMapAppList(Context context, Double lat, Double lng, String name) {
        MapNavHelper.showNav(context, lat, lng, name);
    }

    /**
     * 加载地图应用列表
     */
    private static View loadMapView(Context context) {
        // Installed apps are probed only while the cache is empty, so once an app has been found
        // the list is not rebuilt for the life of the process.
        if (mapList.isEmpty()) {
            if (hasApp(MapPackageName.BAIDU)) {
                mapList.add(MapPackageName.BAIDU);
            }
            if (hasApp(MapPackageName.GAODE)) {
                mapList.add(MapPackageName.GAODE);
            }
        }
        // With neither app installed this returns null, so callers must handle the case where no
        // map app is present.
        if (mapList.isEmpty()) {
            return null;
        }
        View mapView = createMapView(context);
        LinearLayout ll_maplist = mapView.findViewById(R.id.ll_maplist);
        for (String packName : mapList) {
            View view = createMapItemView(context, packName);
            ll_maplist.addView(view);
            // The view id, not the text, tells handleMapItem which app a row stands for, and any
            // package other than Baidu gets the Gaode id.
            if (packName.equals(MapPackageName.BAIDU)) {
                view.setId(R.id.map_baidu);
            } else {
                view.setId(R.id.map_gaode);
            }
            view.setOnClickListener(handleMapItem);
        }
        return mapView;
    }

    //处理跳转点击事件
    public static View.OnClickListener handleMapItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            TextView tv = v.findViewById(R.id.tv_mapitem);
            // Marks the tapped row with the selected icon before launching, then dismisses
            // mapDialog, which must already be assigned.
            Drawable ic = context.getResources().getDrawable(R.drawable.icon_selected);
            tv.setCompoundDrawables(null, null, ic, null);

            switch (v.getId()) {
                case R.id.map_baidu:
                    goToBaiduMap(context);
                    break;
                case R.id.map_gaode:
                    goToGaodeMap(context);
                    break;
                default:
                    break;
            }
            mapDialog.dismiss();
        }
    };

    private static View createMapView(Context c) {
        View v = View.inflate(c, R.layout.dialog_maplist, null);
        return v;
    }

    private static View createMapItemView(Context c, String packageName) {
        View v = View.inflate(c, R.layout.dialog_mapitem, null);
        TextView tv_mapitem = v.findViewById(R.id.tv_mapitem);
        // Rows start without the selection icon, and handleMapItem adds it on tap.
        tv_mapitem.setCompoundDrawables(null, null, null, null);

        if (MapPackageName.BAIDU.equals(packageName)) {
            tv_mapitem.setText(c.getString(R.string.text_baidumap));
        } else {
            tv_mapitem.setText(c.getString(R.string.text_gaodemap));
        }
        return v;
    }

    /**
     * Any mapType other than the Baidu package falls through to Gaode.
     */
    private static void goToMap(Context context, String mapType) {
        // 导航
        if (MapPackageName.BAIDU.equals(mapType)) {
            goToBaiduMap(context);
        } else {
            goToGaodeMap(context);
        }
    }

    private static void goToBaiduMap(final Context context) {
        if (addrLat == null || addrLng == null) {
            return;
        }

        Intent intent = new Intent();
        StringBuilder sb = new StringBuilder();
        sb.append("baidumap://map/direction?");
        // Without a name the link is destination=lat,lng. With a name, for example Park at
        // 31.2,121.4, it becomes destination=name:Park|latlng:31.2,121.4, followed by
        // &coord_type=bd09ll.
        if (TextUtils.isEmpty(targetName)) {
            sb.append("destination=").append(addrLat).append(",").append(addrLng);
        } else {
            sb.append("destination=name:").append(targetName).append("|")
                    .append("latlng:").append(addrLat).append(",").append(addrLng);
        }
        sb.append("&coord_type=bd09ll");
        intent.setData(Uri.parse(sb.toString()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException n) {
            Toast.makeText(context, "未找到百度地图，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    private static void goToGaodeMap(final Context context) {
        if (addrLat == null || addrLng == null) {
            return;
        }
        // The stored point is treated as BD09LL and passed through Baidu's CoordinateConverter
        // before the Gaode link is built with lat, lon, dev=0 and style=2.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.BD09LL);
        converter.coord(new LatLng(addrLat, addrLng));
        LatLng desLatLng = converter.convert();

        Uri uri = Uri.parse("androidamap://navi?sourceApplication=amap" + "&lat=" + desLatLng.latitude + "&lon" +
                        "=" + desLatLng.longitude
                        + "&dev=0"
                        + "&style=2");
        Intent intent = new Intent();
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException n) {
            Toast.makeText(context, "未找到高德地图，请重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scans every installed package for an exact name match, and an empty name returns false
     * without querying the PackageManager.
     */
    public static boolean hasApp(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = MainApplication.getContext().getPackageManager();

        boolean hasApp = false;

        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(packageName)) {
                    hasApp = true;
                    break;
                }
            }
        }
        return hasApp;
    }

    /**
     * These package names are used both for the installed-app check and to tell the two row kinds
     * apart.
     */
    private interface MapPackageName {

        String BAIDU = "com.baidu.BaiduMap";
        String GAODE = "com.autonavi.minimap";

    }
}
