// Stand-in for Baidu Map SDK com.baidu.mapapi.map.TextOptions (not served).
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * The built Text keeps only the text, position and visibility; font size, colour and typeface are
 * dropped.
 */
public final class TextOptions extends OverlayOptions {

    private String mText;
    private LatLng mPosition;
    private int mFontSize = 12;
    private int mFontColor = 0xFF000000;
    private Typeface mTypeface;
    private boolean mVisible = true;

    public TextOptions text(String text) {
        mText = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public TextOptions fontSize(int size) {
        mFontSize = size;
        return this;
    }

    public TextOptions fontColor(int color) {
        mFontColor = color;
        return this;
    }

    public TextOptions typeface(Typeface typeface) {
        mTypeface = typeface;
        return this;
    }

    public TextOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    @Override
    Overlay getOverlay() {
        Text text = new Text(mText, mPosition);
        text.setVisible(mVisible);
        return text;
    }
}
