/*
 * A login answer holding Data's code plus an account and a nickname, which stay null until their
 * setters run.
 */
package com.taldelor.live.chat;

public class LoginAck extends Data {
    private String account;
    private String nickname;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
