// Stand-in for NewbieGuide com.app.hubert.guide.NewbieGuide (not served).
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of a label once, over the Activity's content; the label is remembered in SharedPreferences
 * "NewbieGuide".
 */
public class NewbieGuide {

    private static final String SP_NAME = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity mActivity;
        private String mLabel;
        private final List<GuidePage> mPages = new ArrayList<>();

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            mPages.add(page);
            return this;
        }

        /** Shows the first page, unless this label was shown before. */
        public void show() {
            SharedPreferences sp = mActivity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);
            if (mPages.isEmpty() || sp.getInt(mLabel, 0) >= 1) {
                return;
            }
            sp.edit().putInt(mLabel, sp.getInt(mLabel, 0) + 1).apply();
            showPage((ViewGroup) mActivity.findViewById(android.R.id.content), 0);
        }

        private void showPage(final ViewGroup parent, final int index) {
            GuidePage page = mPages.get(index);
            final FrameLayout layer = new FrameLayout(mActivity);
            layer.setBackgroundColor(Color.parseColor("#b2000000"));
            // Here the layer only soaks up taps, and a page moves on only through the listed ids,
            // unlike NewbieGuide, where by default a tap anywhere on the page also moves on.
            layer.setClickable(true);
            LayoutInflater.from(mActivity).inflate(page.getLayoutResId(), layer, true);
            View.OnClickListener next = v -> {
                parent.removeView(layer);
                if (index + 1 < mPages.size()) {
                    showPage(parent, index + 1);
                }
            };
            if (page.getClickToDismissIds() != null) {
                for (int id : page.getClickToDismissIds()) {
                    View v = layer.findViewById(id);
                    if (v != null) {
                        v.setOnClickListener(next);
                    }
                }
            }
            parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
