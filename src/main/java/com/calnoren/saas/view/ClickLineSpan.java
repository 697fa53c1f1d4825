/*
 * Abstract clickable text span that draws its text in one colour, underlined unless
 * disableUnderLine is called. Subclasses supply onClick.
 */
package com.calnoren.saas.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.calnoren.saas.R;

public abstract class ClickLineSpan extends ClickableSpan {
    private boolean hasUnderline = true;
    private Context context;
    private int color;

    public ClickLineSpan(Context context) {
        this.context = context;
        // Default colour when none is passed.
        this.color = context.getResources().getColor(R.color.btn_back_color);
    }

    public ClickLineSpan(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ClickLineSpan disableUnderLine() {
        this.hasUnderline = false;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the default link styling; the next two lines override its colour
        // and underline.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(hasUnderline);
    }
}
