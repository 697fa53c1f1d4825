/*
 * Plain holder for version data. The server fields have only getters, while the local fields also
 * have setters for the app to fill in. Nothing here compares the two sides.
 */
package com.calnoren.saas.commons;

/**
 * 版本信息: 本地安装的版本与服务器最新版本
 */
public class AppInfo {

    // 服务器版本
    private String versionname;
    /**
     * The codes are boxed Longs and are null until set, so unboxing them before they arrive
     * throws.
     */
    private Long versioncode;
    private Long miniVersionCode;
    private String path;
    private String updateContent;
    /**
     * forceUpdate is a String, not a boolean; the code that reads it decides which values count.
     */
    private String forceUpdate;

    // 本地版本
    private String versionLocalname;
    private Long versionLocalcode;
    private Long miniVersionLocalcode;

    public String getVersionname() {
        return versionname;
    }

    public Long getVersioncode() {
        return versioncode;
    }

    public Long getMiniVersionCode() {
        return miniVersionCode;
    }

    public String getPath() {
        return path;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getVersionLocalname() {
        return versionLocalname;
    }

    public void setVersionLocalname(String versionLocalname) {
        this.versionLocalname = versionLocalname;
    }

    public Long getVersionLocalcode() {
        return versionLocalcode;
    }

    public void setVersionLocalcode(Long versionLocalcode) {
        this.versionLocalcode = versionLocalcode;
    }

    public Long getMiniVersionLocalcode() {
        return miniVersionLocalcode;
    }

    public void setMiniVersionLocalcode(Long miniVersionLocalcode) {
        this.miniVersionLocalcode = miniVersionLocalcode;
    }
}
