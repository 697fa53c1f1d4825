/*
 * Holds one check script and the inspection id it belongs to; only the script has a getter.
 */
package com.calnoren.saas.dataCheck;

/**
 * 巡检脚本: 服务器下发的检查SQL
 */
public class InspectionScriptEntity {

    /**
     * 巡检项id, 随结果上报
     */
    int inspectionId;
    private String script;

    public String getScript() {
        return script;
    }
}
