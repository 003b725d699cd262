/*
 * The answer to a login request; PacketFactory.fromJson fills account and nickname from the ack's
 * JSON keys of the same names.
 */
package com.taldelor.live.core.socketIO.packet;

public class LoginAck extends BaseSocketACK {
    private String account;
    private String nickname;

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }
}
