/*
 * Exposes one JSON object of users, shaped as its field comment shows, through a single getter.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

import org.json.JSONObject;

public class UserListResponse extends BaseSocketACK {
    /** {index, total, users: [{account, nickname}]} */
    private JSONObject userList;

    public JSONObject getUserList() {
        return userList;
    }
}
