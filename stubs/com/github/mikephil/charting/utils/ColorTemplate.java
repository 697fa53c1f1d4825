// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): ColorTemplate.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
