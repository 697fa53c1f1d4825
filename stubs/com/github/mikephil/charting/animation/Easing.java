// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): Easing.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
