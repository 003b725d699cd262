package com.dorrobex.module.tiny.cache.m3u8;

import android.content.Context;

import java.io.File;

/**
 * The downloader's settings: the folder downloads are saved in, and whether it logs.
 */
public class M3U8DownloaderConfig {
    private static volatile String saveDir;
    private static volatile boolean debugMode;

    public static M3U8DownloaderConfig build(Context context) {
        saveDir = new File(context.getCacheDir(), "m3u8").getPath();
        return new M3U8DownloaderConfig();
    }

    public M3U8DownloaderConfig setSaveDir(String dir) {
        saveDir = dir;
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debug) {
        debugMode = debug;
        return this;
    }

    static String getSaveDir() {
        return saveDir;
    }

    static boolean isDebugMode() {
        return debugMode;
    }
}
