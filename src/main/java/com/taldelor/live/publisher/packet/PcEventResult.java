package com.taldelor.live.publisher.packet;

/** The outcome of sending a peer-connection event: 200, or the socket's error code. */
public class PcEventResult {
    /**
     * Reads 0 until set, which is not the 200 of success.
     */
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
