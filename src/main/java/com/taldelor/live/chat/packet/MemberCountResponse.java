/*
 * A BaseSocketACK subclass whose private count only its getter exposes.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

public class MemberCountResponse extends BaseSocketACK {
    private int count;

    public int getCount() {
        return count;
    }
}
