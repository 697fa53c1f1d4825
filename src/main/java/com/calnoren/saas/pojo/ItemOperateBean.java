/*
 * Tracks whether an item is checked and a Long check time.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class ItemOperateBean implements Serializable {
    /**
     * Primitive, so a new bean starts unchecked (false).
     */
    private boolean checked;
    /**
     * Boxed Long, null until set.
     */
    private Long checkTime;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }
}
