/*
 * A request built with the name "member_count" that carries no fields.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketRequest;

public class MemberCountRequest extends BaseSocketRequest {
    public MemberCountRequest() {
        super("member_count");
    }
}
