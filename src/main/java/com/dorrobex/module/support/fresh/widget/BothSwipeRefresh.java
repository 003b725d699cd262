package com.dorrobex.module.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The list player's refresh layout, pulled at the top, the bottom or both. */
public class BothSwipeRefresh extends SwipyRefreshLayout {

    public BothSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With scale on, the spinner grows from nothing as the pull lengthens. */
    public void setProgressViewOffset(boolean scale) {
        this.scale = scale;
    }
}
