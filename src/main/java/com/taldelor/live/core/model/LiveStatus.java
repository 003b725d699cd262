/*
 * Two live states with the integer codes the web API uses; getLiveStatus maps a code back, so
 * getLiveStatus(2) gives Stopped.
 */
package com.taldelor.live.core.model;

public enum LiveStatus {
    Stopped(0),
    Living(1);

    private final int value;

    LiveStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Any value other than 1 is stopped. */
    public static LiveStatus getLiveStatus(int value) {
        return value == 1 ? Living : Stopped;
    }
}
