/*
 * A chat message whose type number is always 1.
 */
package com.taldelor.live.chat;

public class TextMessage extends Message {
    @Override
    public int getMessageType() {
        return 1;
    }
}
