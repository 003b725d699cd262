package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** One line of text that scrolls round and round between startScroll and stopScroll. */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    public void startScroll() {
        // The marquee runs only while the view is selected, and only when the text is wider than
        // the view.
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }
}
