// Stand-in for AndroidAutoSize me.jessyan.autosize.unit.UnitsManager (not served): the unit settings.
package me.jessyan.autosize.unit;

public class UnitsManager {

    private float mDesignWidth;
    private float mDesignHeight;
    private boolean mSupportDP = true;
    private boolean mSupportSP = true;
    /**
     * This stub leaves this null until it is set, while AndroidAutoSize starts it at Subunits.NONE
     * and rejects null in setSupportSubunits.
     */
    private Subunits mSupportSubunits;

    public UnitsManager setDesignSize(float designWidth, float designHeight) {
        mDesignWidth = designWidth;
        mDesignHeight = designHeight;
        return this;
    }

    public float getDesignWidth() {
        return mDesignWidth;
    }

    public float getDesignHeight() {
        return mDesignHeight;
    }

    public UnitsManager setSupportDP(boolean supportDP) {
        mSupportDP = supportDP;
        return this;
    }

    public boolean isSupportDP() {
        return mSupportDP;
    }

    public UnitsManager setSupportSP(boolean supportSP) {
        mSupportSP = supportSP;
        return this;
    }

    public boolean isSupportSP() {
        return mSupportSP;
    }

    public UnitsManager setSupportSubunits(Subunits supportSubunits) {
        mSupportSubunits = supportSubunits;
        return this;
    }

    public Subunits getSupportSubunits() {
        return mSupportSubunits;
    }
}
