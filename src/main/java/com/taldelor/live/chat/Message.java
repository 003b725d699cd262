/*
 * Holds a chat message's text, an extra string, the receiver's and sender's id and nickname, and a
 * status. Each string field starts null and is set on its own through its setter. Subclasses
 * decide the type number.
 */
package com.taldelor.live.chat;

/** A chat message; its type is the subclass's. */
public abstract class Message {
    private String text;
    private String extra;
    private String recvId;
    private String recvNickname;
    private String senderId;
    private String senderNickname;
    /**
     * Starts at 0, and this class only reads it because no method here sets it.
     */
    private int status;

    /**
     * Each subclass returns a constant: TextMessage gives 1 and NotifyMessage gives 3.
     */
    public abstract int getMessageType();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRecvId() {
        return recvId;
    }

    public void setRecvId(String recvId) {
        this.recvId = recvId;
    }

    public String getRecvNickname() {
        return recvNickname;
    }

    public void setRecvNickname(String recvNickname) {
        this.recvNickname = recvNickname;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public int getStatus() {
        return status;
    }
}
