package com.dorrobex.module.tiny.cache.m3u8;

import com.dorrobex.module.tiny.cache.m3u8.bean.M3U8Task;

/**
 * What an HLS download reports, on the main thread; override the reports wanted.
 */
public class OnM3U8DownloadListener {

    /**
     * One segment is saved: its size in bytes, the number of segments, and how many are saved.
     */
    public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
    }

    public void onDownloadProgress(M3U8Task task) {
    }

    public void onDownloadSuccess(M3U8Task task) {
    }

    public void onDownloadError(M3U8Task task, Throwable errorMsg) {
    }
}
