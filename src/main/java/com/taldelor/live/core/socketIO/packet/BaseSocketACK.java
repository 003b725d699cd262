package com.taldelor.live.core.socketIO.packet;

/** A server's answer to a request; its fields are filled from the ack's JSON by name. */
public class BaseSocketACK {
}
