/*
 * A selectable account entry for the single-choice bottom sheet, labelled by its account name.
 */
package com.calnoren.saas.mvp.codepay;

public class CodePayAccount extends BottomSheetSingleChooseFragment.SingleChoose {
    private String id;
    private String sxfAccountName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSxfAccountName() {
        return sxfAccountName;
    }

    /**
     * The sheet shows this value as the row label.
     */
    @Override
    public String getShowName() {
        return sxfAccountName;
    }
}
