package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZWidgetInfo;

import java.io.File;

/** Stand-in for the JS-bridge engine's utilities. */
public final class UZUtility {

    /** widget:// and fs:// become paths in the widget's folders, file:// a plain path; other
     *  paths (URLs, absolute paths) stay as they are. */
    public static String makeRealPath(String path, UZWidgetInfo info) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("widget://")) {
            return new File(info.widgetDir, path.substring(9)).getPath();
        }
        if (path.startsWith("fs://")) {
            return new File(info.fsDir, path.substring(5)).getPath();
        }
        if (path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }

    public static int dipToPix(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
