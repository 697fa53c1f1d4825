/*
 * Groups PayBean records in childrens under a single month string.
 */
package com.calnoren.saas.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class PayGroupBean implements Serializable {
    private ArrayList<PayBean> childrens;
    private String month;

    public ArrayList<PayBean> getChildrens() {
        return childrens;
    }

    /**
     * Stores the given ArrayList itself, not a copy.
     */
    public void setChildrens(ArrayList<PayBean> childrens) {
        this.childrens = childrens;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
