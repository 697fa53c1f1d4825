/*
 * Holds the list of map overlays drawn for a chosen route, set and read as one list with no other
 * logic.
 */
package com.calnoren.saas.mvp.push.model;

import com.baidu.mapapi.map.Overlay;

import java.util.List;

/**
 * 路线选择对应的覆盖物
 */
public class ChooseRouteWithMark {

    private List<Overlay> mOverlayList;

    public List<Overlay> getOverlayList() {
        return mOverlayList;
    }

    public void setOverlayList(List<Overlay> overlayList) {
        mOverlayList = overlayList;
    }
}
