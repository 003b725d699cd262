/*
 * A BaseSocketACK subclass that adds no fields of its own.
 */
package com.taldelor.live.chat.packet;

import com.taldelor.live.core.socketIO.packet.BaseSocketACK;

public class KickoutResponse extends BaseSocketACK {
}
