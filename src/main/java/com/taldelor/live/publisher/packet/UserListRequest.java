/*
 * A socket request named user_list that pages members by offset and count and carries a numeric
 * type.
 */
package com.taldelor.live.publisher.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

public class UserListRequest extends BaseSocketRequest {
    public int offset;
    public int count;
    public int type;

    public UserListRequest() {
        super("user_list");
    }
}
