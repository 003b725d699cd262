/*
 * A chat message whose type number is always 3.
 */
package com.taldelor.live.chat;

public class NotifyMessage extends Message {
    @Override
    public int getMessageType() {
        return 3;
    }
}
