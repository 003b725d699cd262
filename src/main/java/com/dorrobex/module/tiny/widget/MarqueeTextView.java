package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The title bar's title: one line that scrolls round while it needs the focus (in full screen). */
public class MarqueeTextView extends MarqueeText {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selection, not focus, drives the marquee; this view never asks for focus.
     */
    public void setNeedFocus(boolean needFocus) {
        if (needFocus) {
            startScroll();
        } else {
            stopScroll();
        }
    }
}
