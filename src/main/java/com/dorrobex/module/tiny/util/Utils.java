package com.dorrobex.module.tiny.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Utils {

    /** The colours the players take from a script: #RRGGBB or #AARRGGBB. */
    public static final String COLOR = "#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})";

    /**
     * 将View从父控件中移除
     */
    public static void removeViewFromParent(View v) {
        ViewParent parent = v.getParent();
        // A view without a parent, or whose parent is not a ViewGroup, is left where it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(v);
        }
    }
}
