/*
 * Holds the list of map overlays drawn for an area filter, set and read as one list with no other
 * logic.
 */
package com.calnoren.saas.mvp.push.model;

import com.baidu.mapapi.map.Overlay;

import java.util.List;

/**
 * 筛选区域对应的覆盖物
 */
public class AreaTreeNodeWithMark {

    private List<Overlay> mOverlayList;

    public List<Overlay> getOverlayList() {
        return mOverlayList;
    }

    public void setOverlayList(List<Overlay> overlayList) {
        mOverlayList = overlayList;
    }
}
