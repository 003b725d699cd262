/*
 * Emitted as the "login" event, with token as the body's only key.
 */
package com.taldelor.live.core.socketIO.packet;

public class LoginReq extends BaseSocketRequest {
    public String token;

    public LoginReq() {
        super("login");
    }
}
