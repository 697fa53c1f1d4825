/*
 * Holds the title of one action chart item, given as text or looked up from a string resource
 * through the context.
 */
package com.calnoren.saas.view;

import android.content.Context;

public class ActionChartItem {

	public CharSequence mTitle;

	public ActionChartItem(Context context, CharSequence title) {
		mTitle = title;
	}

	public ActionChartItem(Context context,int titleRes) {
		mTitle = context.getResources().getText(titleRes);
	}

	public ActionChartItem(CharSequence title) {
		mTitle = title;
	}
}
