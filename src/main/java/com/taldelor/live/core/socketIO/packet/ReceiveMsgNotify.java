/*
 * PacketFactory.fromJson fills these fields from keys of the same names, and type narrows any JSON
 * number to int. The class takes effect only once it is registered under its code.
 */
package com.taldelor.live.core.socketIO.packet;

/** Notify 2002: a message another member sent. */
public class ReceiveMsgNotify extends BaseSocketNotify {
    private int type;
    private String text;
    private String extra;
    private String sendId;
    private String sendName;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getExtra() {
        return extra;
    }

    public String getSendId() {
        return sendId;
    }

    public String getSendName() {
        return sendName;
    }
}
