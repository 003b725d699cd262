package com.dorrobex.module.tiny.cache.m3u8.bean;

/**
 * One HLS download and how much of it is done.
 */
public class M3U8Task {
    private float progress;

    /**
     * The share of the segments downloaded, from 0 to 1.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
