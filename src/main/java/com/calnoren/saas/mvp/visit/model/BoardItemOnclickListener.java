/*
 * Adapts a View click to BoardItem.onClick, passing the activity given at construction; a null
 * board item makes the click do nothing.
 */
package com.calnoren.saas.mvp.visit.model;

import android.app.Activity;
import android.view.View;

public class BoardItemOnclickListener implements View.OnClickListener {
    private BoardItem mBoardItem;
    private Activity mActivity;

    public BoardItemOnclickListener(BoardItem boardItem, Activity activity) {
        this.mBoardItem = boardItem;
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mBoardItem == null) {
            return;
        }
        // A null activity is passed through here, and BoardItem.onClick itself returns early for
        // it.
        mBoardItem.onClick(mActivity);
    }
}
