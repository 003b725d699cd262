/*
 * A send-message answer that carries nothing beyond Data's code.
 */
package com.taldelor.live.chat;

public class SendMsgAck extends Data {
}
