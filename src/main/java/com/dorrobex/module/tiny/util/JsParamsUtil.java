package com.dorrobex.module.tiny.util;

import android.content.Context;
import android.graphics.Typeface;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * Reads the view's place from a call's "rect" {x, y, w, h} in dp, as pixels, and keeps the
 * typeface that setTTF sets for every view of the module.
 */
public class JsParamsUtil {
    private static JsParamsUtil sInstance;
    private Typeface mTypeface;

    public static synchronized JsParamsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new JsParamsUtil();
        }
        return sInstance;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /**
     * rect.w, or the screen's width.
     */
    public int w(UZModuleContext ctx, Context context) {
        return size(ctx, "w", context.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * rect.h, or the screen's height.
     */
    public int h(UZModuleContext ctx, Context context) {
        return size(ctx, "h", context.getResources().getDisplayMetrics().heightPixels);
    }

    public int x(UZModuleContext ctx) {
        return size(ctx, "x", 0);
    }

    public int y(UZModuleContext ctx) {
        return size(ctx, "y", 0);
    }

    private static int size(UZModuleContext ctx, String key, int def) {
        JSONObject rect = ctx.optJSONObject("rect");
        return rect != null && rect.has(key) ? UZUtility.dipToPix(rect.optInt(key)) : def;
    }
}
