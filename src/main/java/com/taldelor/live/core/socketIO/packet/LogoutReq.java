/*
 * Emitted as the "logout" event with an empty JSON object.
 */
package com.taldelor.live.core.socketIO.packet;

public class LogoutReq extends BaseSocketRequest {
    public LogoutReq() {
        super("logout");
    }
}
