package com.taldelor.live.publisher.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

/** The publisher's live status, sent to the status server while it is live. */
public class HeartbeatRequest extends BaseSocketRequest {
    public int status;
    public int code;

    public HeartbeatRequest() {
        // Each request type hands its own name to the base class; this one's is "heartbeat".
        super("heartbeat");
    }
}
