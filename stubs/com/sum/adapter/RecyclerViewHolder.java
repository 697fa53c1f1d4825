// Stand-in for the com.sum.adapter list classes (not served by any registry): only the members this app calls.
package com.sum.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    protected Context mContext;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public <V extends View> V findViewById(int id) {
        return itemView.findViewById(id);
    }

    public int getColorByResId(int colorRes) {
        return ContextCompat.getColor(mContext, colorRes);
    }

    public void setTextViewText(int id, CharSequence text) {
        TextView textView = findViewById(id);
        textView.setText(text);
    }

    public void setTextViewText(int id, CharSequence text, int colorRes) {
        TextView textView = findViewById(id);
        textView.setText(text);
        textView.setTextColor(getColorByResId(colorRes));
    }
}
