package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * Stand-in for the JS-bridge engine's module base: a module lives in the window of the web view
 * it is made for; the JS side calls its public jsmethod_xxx(UZModuleContext) methods.
 */
public class UZModule {
    protected final Context mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.activity;
    }

    public Context context() {
        return mContext;
    }

    public Activity activity() {
        return mWebView.activity;
    }

    public UZWidgetInfo getWidgetInfo() {
        return mWebView.widgetInfo;
    }

    public String makeRealPath(String path) {
        return UZUtility.makeRealPath(path, getWidgetInfo());
    }

    /** Adds the view to the window; fixedOn (a frame name) and the flags have no meaning in a
     *  window without frames. */
    public void insertViewToCurWindow(View view, ViewGroup.MarginLayoutParams params, String fixedOn, boolean fixed) {
        mWebView.window.addView(view, params instanceof FrameLayout.LayoutParams
                ? params : new FrameLayout.LayoutParams(params));
    }

    public void insertViewToCurWindow(View view, ViewGroup.MarginLayoutParams params, String fixedOn, boolean fixed, boolean ignored) {
        insertViewToCurWindow(view, params, fixedOn, fixed);
    }

    public void removeViewFromCurWindow(View view) {
        mWebView.window.removeView(view);
    }

    /** Called by the host when the window closes. */
    protected void onClean() {
    }
}
