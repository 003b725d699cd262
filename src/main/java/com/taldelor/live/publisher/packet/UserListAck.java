/*
 * A socket acknowledgement that carries a member count and the members as a raw JSON array, with
 * getters and no setters.
 */
package com.taldelor.live.publisher.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

import org.json.JSONArray;

public class UserListAck extends BaseSocketACK {
    private int count;
    private JSONArray users;

    public int getCount() {
        return count;
    }

    public JSONArray getUsers() {
        return users;
    }
}
