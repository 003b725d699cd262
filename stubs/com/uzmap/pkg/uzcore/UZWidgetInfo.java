package com.uzmap.pkg.uzcore;

import java.io.File;

/**
 * Stand-in for the JS-bridge engine's widget info: the real folders behind widget:// (the app's
 * packaged web folder) and fs:// (the app's own files folder).
 */
public class UZWidgetInfo {
    public final File widgetDir;
    public final File fsDir;

    public UZWidgetInfo(File widgetDir, File fsDir) {
        this.widgetDir = widgetDir;
        this.fsDir = fsDir;
    }
}
