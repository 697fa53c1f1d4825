// Stand-in for Baidu Map SDK com.baidu.mapapi.map.Text (not served): a text overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {

    private final String mText;
    private final LatLng mPosition;

    Text(String text, LatLng position) {
        mText = text;
        mPosition = position;
    }
}
