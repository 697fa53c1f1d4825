// Stand-in for Baidu Map SDK com.baidu.mapapi.map.BaiduMap (not served).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView; it holds the overlays added, the map status (centre and zoom) and the user's position,
 * and tells its listeners of status changes. No tiles are drawn.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Reason code of a status change made through the API. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final List<Overlay> mOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private MapStatus mMapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private float mMaxZoomLevel = 21f;
    private float mMinZoomLevel = 4f;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mCompassEnabled = true;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;
    private boolean mLoaded;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    /**
     * The click, marker and polyline listeners are only stored; nothing here ever calls them,
     * since taps never reach this map.
     */
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnPolylineClickListener mOnPolylineClickListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        int REASON_GESTURE = 1;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    BaiduMap() {
    }

    /** Called by the map view once it is laid out. */
    void onLoaded() {
        if (!mLoaded) {
            mLoaded = true;
            if (mOnMapLoadedCallback != null) {
                mOnMapLoadedCallback.onMapLoaded();
            }
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.getOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> overlays = new ArrayList<>();
        for (OverlayOptions o : options) {
            overlays.add(addOverlay(o));
        }
        return overlays;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = update.apply(mMapStatus);
        float zoom = Math.max(mMinZoomLevel, Math.min(mMaxZoomLevel, status.zoom));
        mMapStatus = new MapStatus(status.target, zoom);
        // All four callbacks run one after another before this method returns, each given the
        // final clamped status.
        if (mOnMapStatusChangeListener != null) {
            mOnMapStatusChangeListener.onMapStatusChangeStart(mMapStatus);
            mOnMapStatusChangeListener.onMapStatusChangeStart(mMapStatus, REASON_DEVELOPER_ANIMATION);
            mOnMapStatusChangeListener.onMapStatusChange(mMapStatus);
            mOnMapStatusChangeListener.onMapStatusChangeFinish(mMapStatus);
        }
    }

    /** Moves at once; there is no animation here. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public float getMaxZoomLevel() {
        return mMaxZoomLevel;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoomLevel = max;
        mMinZoomLevel = min;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setCompassEnable(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The data is only stored; no position mark is drawn.
     */
    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mOnMapStatusChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }
}
