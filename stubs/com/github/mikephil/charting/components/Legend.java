// Stand-in for MPAndroidChart v2.2 (com.github.mikephil.charting, not served): Legend, colour keys under the chart.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
