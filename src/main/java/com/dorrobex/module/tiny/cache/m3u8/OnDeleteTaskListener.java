package com.dorrobex.module.tiny.cache.m3u8;

/**
 * What deleting a download reports: onStart at once, then, on the main thread, onSuccess when its
 * files are gone or onFail when some are left; onError is there for a deleting that throws.
 */
public interface OnDeleteTaskListener {
    void onStart();

    void onSuccess();

    void onFail();

    void onError(Throwable errorMsg);
}
