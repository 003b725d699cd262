package com.taldelor.live.chat;

/** An answer to a session call: code 200 on success, else the error code. */
public class Data {
    private int code;

    /**
     * 200 means success; 0 until set.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
