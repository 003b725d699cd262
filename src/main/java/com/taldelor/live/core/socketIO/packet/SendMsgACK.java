/*
 * An ack with no fields of its own, so fromJson only creates it.
 */
package com.taldelor.live.core.socketIO.packet;

public class SendMsgACK extends BaseSocketACK {
}
