/*
 * Bundles a string key, a Class object and an integer layout id into one chart configuration
 * entry.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;

public class ChartConfig implements Serializable {
    private String no;
    /**
     * Unbounded wildcard, so any Class is accepted and nothing here checks what kind it is.
     */
    private Class<?> activityClass;
    private Integer layoutId;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Integer getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Integer layoutId) {
        this.layoutId = layoutId;
    }
}
