package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

public class MuteRequest extends BaseSocketRequest {
    public String userId;
    /** 0 mutes the user, 1 lets them speak again. */
    public int muteFlag;

    /**
     * muteFlag defaults to 0, so a request left unset mutes the user.
     */
    public MuteRequest() {
        super("mute");
    }
}
