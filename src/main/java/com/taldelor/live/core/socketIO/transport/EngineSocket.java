package com.taldelor.live.core.socketIO.transport;

import io.socket.engineio.client.Socket;

/** The engine.io socket a transport belongs to. */
public class EngineSocket extends Socket {
}
