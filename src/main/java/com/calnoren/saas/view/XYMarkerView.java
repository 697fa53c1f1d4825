/*
 * A chart marker shown for a tapped point. refreshContent writes the point's value as a sales
 * figure and shows a name line only when the entry carries data. The two offset methods place the
 * marker centred above the point.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.calnoren.saas.R;

import java.text.DecimalFormat;

/**
 *   描述 : 销量统计点点击后显示的标识
 */

public class XYMarkerView extends MarkerView {

    private TextView tvName;

    private TextView tvContent;

    public XYMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);

        tvName = (TextView) findViewById(R.id.name_text);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e == null) {
            return;
        }
        // Groups thousands with commas and keeps one decimal place. For example, 1234.56 gives
        // "1,234.6". The integer digits are optional, so 0.5 gives ".5".
        DecimalFormat nf = new DecimalFormat("###,###,###.0");
        tvContent.setText("销:" + nf.format(e.getVal()));
        if(e.getData() != null){
            tvName.setVisibility(VISIBLE);
            // The cast expects a String as the entry's data. Any other type throws
            // ClassCastException.
            tvName.setText((String)e.getData());
        }else {
            tvName.setVisibility(GONE);
        }
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // Moving up by the full height puts the marker's bottom edge at the point.
        return -getHeight();
    }

}
