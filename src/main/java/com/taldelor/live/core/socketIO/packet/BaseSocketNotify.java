package com.taldelor.live.core.socketIO.packet;

/** A packet the server pushes as the "notify" event; its class is chosen by the packet's code. */
public class BaseSocketNotify {
}
