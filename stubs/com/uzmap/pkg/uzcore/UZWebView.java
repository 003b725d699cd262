package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the JS-bridge engine's web view: the window a module lives in, an Activity with
 * a root FrameLayout, and the widget the window runs.
 */
public class UZWebView {
    public final Activity activity;
    public final FrameLayout window;
    public final UZWidgetInfo widgetInfo;

    public UZWebView(Activity activity, FrameLayout window, UZWidgetInfo widgetInfo) {
        this.activity = activity;
        this.window = window;
        this.widgetInfo = widgetInfo;
    }
}
