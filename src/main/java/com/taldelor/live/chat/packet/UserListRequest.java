/*
 * A request built with the name "user_list" that carries a page number and a page size.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

public class UserListRequest extends BaseSocketRequest {
    public int page;
    public int pageSize;

    public UserListRequest() {
        super("user_list");
    }
}
