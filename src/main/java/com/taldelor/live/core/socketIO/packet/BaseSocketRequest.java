package com.taldelor.live.core.socketIO.packet;

/**
 * A request to a socket server: emitted as the socket.io event getEvent() with the request's
 * own instance fields as a JSON object (see PacketFactory), and answered by an ack.
 */
public abstract class BaseSocketRequest {
    /**
     * Transient so toJson leaves the event name out of the body.
     */
    private final transient String event;

    protected BaseSocketRequest(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
