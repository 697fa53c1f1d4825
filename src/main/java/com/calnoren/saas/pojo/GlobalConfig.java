/*
 * Serializable pair of feature switches, both off by default, read through two accessors;
 * syncDataByNewApi reports indexNewInterfaceSwitch under a different name.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class GlobalConfig implements Serializable {


    /**
     * index添加同步方法开关
     */
    private boolean indexNewInterfaceSwitch = false;
    /**
     * 专业版功能总开关
     */
    private boolean professionVersionSwitch = false;

    public boolean syncDataByNewApi() {
        return indexNewInterfaceSwitch;
    }

    public boolean isProfessionVersionSwitch() {
        return professionVersionSwitch;
    }
}
