/*
 * Option for filtering push bills by type: typeName and the shorter title-bar shortName are
 * display text, typeKey carries the bill type value, and isChoosed marks the selected option.
 */
package com.calnoren.saas.mvp.push.model;

/**
 * 推送单类型筛选项
 */
public class PushBillTypeData {
    private String typeName;
    // 标题栏显示的简称
    private String shortName;
    // PushBill.PushBillType 的值
    private int typeKey;
    /**
     * Defaults to false, so no option starts chosen.
     */
    private boolean isChoosed;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }
}
