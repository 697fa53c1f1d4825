/*
 * Shows a bottom sheet with Baidu, Gaode and Tencent map buttons, each of which opens navigation
 * to one destination through a deep-link intent. showNav is the entry point: it rejects a missing
 * coordinate with a toast. Otherwise it stores lat, lng and name both on the fragment and in its
 * arguments bundle before showing the sheet. initParams reads them back from the arguments and
 * wires the buttons. Each launcher returns early when a coordinate is missing, and it shows a
 * toast when no app handles its link.
 */
package com.calnoren.saas.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.blankj.utilcode.util.ToastUtils;
import com.sum.library.app.BaseBottomSheetFragment;
import com.calnoren.saas.R;

public class MapNavHelper extends BaseBottomSheetFragment {
    private Double lat;
    private Double lng;
    private String name;

    @Override
    protected void initParams(View view) {
        Bundle args = getArguments();
        // Reading back from the arguments lets a fragment recreated by the system regain its
        // destination. If either coordinate key is missing, the fields keep whatever showNav set.
        if (args != null && args.containsKey("lat") && args.containsKey("lng")) {
            lat = args.getDouble("lat");
            lng = args.getDouble("lng");
            name = args.getString("name");
        }
        view.findViewById(R.id.tv_bai_du).setOnClickListener(view1 -> {
            goToBaiduMap(getContext());
        });

        view.findViewById(R.id.tv_gao_de).setOnClickListener(view1 -> {
            goToGaodeMap(getContext());
        });

        view.findViewById(R.id.tv_tx).setOnClickListener(view1 -> {
            goToTXMap(getContext());
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> {
            // Cancel uses the state-loss-tolerant dismissal, so closing still works after the host
            // has saved its state.
            dismissAllowingStateLoss();
        });
    }


    private void goToBaiduMap(final Context context) {
        if (lat == null || lng == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("baidumap://map/direction?");
        if (TextUtils.isEmpty(name)) {
            sb.append("destination=").append(lat).append(",").append(lng);
        } else {
            // The name is URI-encoded so characters such as | or & cannot break the destination
            // parameter, and the coordinates go in as-is with coord_type=bd09ll.
            sb.append("destination=name:").append(Uri.encode(name)).append("|")
                    .append("latlng:").append(lat).append(",").append(lng);
        }
        sb.append("&coord_type=bd09ll");
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse(sb.toString()));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("请先安装百度地图");
        }

    }

    private void goToGaodeMap(final Context context) {
        if (lat == null || lng == null) {
            return;
        }
        // As in the Tencent launcher, the stored point is treated as BD09LL and passed through
        // Baidu's CoordinateConverter before its numbers go into the link.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.BD09LL);
        converter.coord(new LatLng(lat, lng));
        LatLng desLatLng = converter.convert();

        // An empty name yields dname= with no value, while dev=0 and t=0 are fixed.
        String uri = "amapuri://route/plan/?sourceApplication=amap&dlat=" + desLatLng.latitude + "&dlon=" + desLatLng.longitude + "&dname=" + (TextUtils.isEmpty(name) ? "" : Uri.encode(name)) + "&dev=0&t=0";


        try {
            Uri uristr = Uri.parse(uri);
            Intent intent = new Intent();
            intent.setData(uristr);
            context.startActivity(intent);
        } catch (ActivityNotFoundException n) {
            ToastUtils.showShort("请先安装高德地图");
        }
    }


    private void goToTXMap(final Context context) {
        if (lat == null || lng == null) {
            return;
        }
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.BD09LL);
        converter.coord(new LatLng(lat, lng));
        LatLng desLatLng = converter.convert();

        // The route starts at the current location and ends at the converted point, with the
        // encoded name as the to label.
        String uri = "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=" + (TextUtils.isEmpty(name) ? "" : Uri.encode(name)) + "&tocoord=" + desLatLng.latitude + "," + desLatLng.longitude + "&referer=YOUR_TENCENT_MAP_KEY";


        try {
            Uri uristr = Uri.parse(uri);
            Intent intent = new Intent();
            intent.setData(uristr);
            context.startActivity(intent);
        } catch (ActivityNotFoundException n) {
            ToastUtils.showShort("请先安装腾讯地图");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_nav_map_fragment;
    }

    /**
     * Coordinates are checked here so this path never opens the sheet without a destination.
     * Setting the fields directly and also in the bundle gives initParams the same values either
     * way.
     */
    public static void showNav(Context context, Double lat, Double lng, String name) {
        if (lat == null || lng == null) {
            ToastUtils.showShort("无位置信息");
            return;
        }
        MapNavHelper fragment = new MapNavHelper();
        fragment.lat = lat;
        fragment.lng = lng;
        fragment.name = name;
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        args.putString("name", name);
        fragment.setArguments(args);
        fragment.showFast(context);
    }

}
