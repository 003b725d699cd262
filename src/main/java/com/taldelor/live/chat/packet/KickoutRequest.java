/*
 * A request built with the name "kickout" that carries one public field, userId.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

public class KickoutRequest extends BaseSocketRequest {
    public String userId;

    public KickoutRequest() {
        super("kickout");
    }
}
