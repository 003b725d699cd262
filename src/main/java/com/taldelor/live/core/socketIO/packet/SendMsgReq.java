package com.taldelor.live.core.socketIO.packet;

/** A message to the room, or to recvId alone when it is set. */
public class SendMsgReq extends BaseSocketRequest {
    private int type;
    private String text;
    private String extra;
    /**
     * A null recvId is left out of the JSON entirely.
     */
    private String recvId;

    public SendMsgReq() {
        super("send_msg");
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }
}
