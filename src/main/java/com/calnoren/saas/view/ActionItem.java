/*
 * Holds one popup-menu entry as a title plus an optional drawable, and defines equality and
 * hashing by the title's text alone, so a menu can find or remove an item by its title.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 弹出菜单的一项：标题和图标（可无）
 */
public class ActionItem {

    public CharSequence mTitle;
    public Drawable mDrawable;

    /**
     * ContextCompat resolves the drawable in a way that works across API levels; drawableId must
     * name an existing drawable resource.
     */
    public ActionItem(Context context, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = ContextCompat.getDrawable(context, drawableId);
    }

    public ActionItem(Context context, int titleId, int drawableId) {
        this(context, context.getResources().getText(titleId), drawableId);
    }

    /**
     * mDrawable stays null here, which means the item has no icon.
     */
    public ActionItem(Context context, CharSequence title) {
        mTitle = title;
    }

    public ActionItem(Context context, int titleId) {
        this(context, context.getResources().getText(titleId));
    }

    /**
     * 标题相同即为同一项，菜单按标题查找和删除
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActionItem) || mTitle == null) {
            return false;
        }
        ActionItem other = (ActionItem) o;
        // Comparing toString() lets a String and a styled CharSequence with the same characters
        // match. Two distinct items whose titles are both null are never equal.
        return other.mTitle != null && mTitle.toString().equals(other.mTitle.toString());
    }

    @Override
    public int hashCode() {
        // Uses the same toString() text as equals, so equal items always get equal hash codes.
        return mTitle == null ? 0 : mTitle.toString().hashCode();
    }
}
