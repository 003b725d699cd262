package com.taldelor.live.core.socketIO.transport;

import io.socket.engineio.client.EngineIOException;

/** A transport's error: its reason and cause. */
public class TransportException extends EngineIOException {
    public TransportException(String message, Exception cause) {
        super(message, cause);
    }
}
