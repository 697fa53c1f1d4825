// Stand-in for NewbieGuide com.app.hubert.guide.model.GuidePage (not served): one guide layout and the ids that close it.
package com.app.hubert.guide.model;

public class GuidePage {

    private int mLayoutResId;
    private int[] mClickToDismissIds;

    public GuidePage setLayoutRes(int resId, int... clickToDismissIds) {
        mLayoutResId = resId;
        mClickToDismissIds = clickToDismissIds;
        return this;
    }

    public int getLayoutResId() {
        return mLayoutResId;
    }

    public int[] getClickToDismissIds() {
        return mClickToDismissIds;
    }
}
