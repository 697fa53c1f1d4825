// Stand-in for AndroidAutoSize me.jessyan.autosize.AutoSizeConfig (not served): holds the settings only, nothing rescales.
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {

    private static volatile AutoSizeConfig sInstance;

    private boolean mLog = true;
    private final UnitsManager mUnitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    private AutoSizeConfig() {
    }

    public AutoSizeConfig setLog(boolean log) {
        mLog = log;
        return this;
    }

    public boolean isLog() {
        return mLog;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }
}
