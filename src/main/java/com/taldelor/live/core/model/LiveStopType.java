/*
 * Two stop types with the integer codes the web API uses; getLiveStopType maps a code back, so 0
 * or 5 give None.
 */
package com.taldelor.live.core.model;

public enum LiveStopType {
    None(0),
    Normal(1);

    private final int value;

    LiveStopType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Any value other than 1 is none. */
    public static LiveStopType getLiveStopType(int value) {
        return value == 1 ? Normal : None;
    }
}
