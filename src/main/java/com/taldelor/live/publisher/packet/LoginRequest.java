package com.taldelor.live.publisher.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

/** Login to the status server; force takes the room over from another publisher. */
public class LoginRequest extends BaseSocketRequest {
    public String token;
    /**
     * When false, login is refused while another publisher holds the room; the tests see code
     * 1011.
     */
    public boolean force;

    public LoginRequest() {
        super("login");
    }
}
