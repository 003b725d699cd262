/*
 * Base for an engine.io client transport that holds connection settings and a ready state, and
 * reports activity to listeners as "open", "close", "packet" and "error" events. The open, close
 * and send methods each queue their work on the library's EventThread and return at once, so the
 * state checks and the subclass hooks doOpen, doClose and doWrite all run on that thread. A
 * subclass drives the lifecycle by calling onOpen once connected, onClose when finished, and
 * onData or onString for each incoming frame, which is decoded into a packet.
 */
package com.taldelor.live.core.socketIO.transport;

import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;
import io.socket.engineio.client.Socket;
import io.socket.engineio.parser.Packet;
import io.socket.engineio.parser.Parser;
import io.socket.thread.EventThread;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

public abstract class Transport extends Emitter {
    /**
     * The open method only starts from CLOSED or an unset state, and close only acts on OPENING or
     * OPEN, so neither of them changes a PAUSED transport.
     */
    public enum ReadyState {
        OPENING,
        OPEN,
        CLOSED,
        PAUSED;

        @Override
        public String toString() {
            // Lowercases the constant name, so OPEN prints as "open".
            return super.toString().toLowerCase();
        }
    }

    /**
     * The constructor reads these values once, so reassigning a field here after construction does
     * not change a transport that is already built.
     */
    public static class Options {
        public Map<String, String> headers;
        public String path;
        public String hostname;
        public String query;
        protected Socket socket;
        public boolean secure;
        public int port = -1;
        public boolean upgrade;
        public int connectTimeout = -1;
        public SSLContext sslContext;
        public HostnameVerifier hostnameVerifier;
    }
    protected String path;
    protected String hostname;
    public String sid;
    protected int port;
    protected boolean secure;
    protected Socket socket;
    protected SSLContext sslContext;
    protected HostnameVerifier hostnameVerifier;
    protected String query;
    public boolean opened;
    public Map<String, String> headers;
    /**
     * Starts as null, which open treats the same as CLOSED.
     */
    protected ReadyState readyState;
    protected boolean upgrade;

    protected static int instanceCount = 0;

    public Transport(Options options) {
        this.hostname = options.hostname;
        this.path = options.path;
        this.port = options.port;
        this.secure = options.secure;
        this.headers = options.headers;
        this.query = options.query;
        this.upgrade = options.upgrade;
        this.sslContext = options.sslContext;
        this.socket = options.socket;
        this.hostnameVerifier = options.hostnameVerifier;
    }

    /**
     * Emits an error.
     *
     * @param reason reason string
     * @param desc   error object
     */
    protected Transport onError(String reason, Exception desc) {
        // The reason and the cause travel to listeners as one EngineIOException argument.
        emit("error", new Object[]{new EngineIOException(reason, desc)});
        return this;
    }

    protected void onPacket(Packet packet) {
        emit("packet", packet);
    }

    protected void onData(byte[] data) {
        // Binary frames take this path and text frames take onString; both end in onPacket, so
        // listeners get the same "packet" event for either frame type.
        onPacket(Parser.decodePacket(data));
    }

    protected void onString(String data) {
        onPacket(Parser.decodePacket(data));
    }

    /**
     * Writes the packets on the event thread; fails there if the transport is not open.
     */
    public void send(final Packet[] packet) {
        // async it
        EventThread.exec(new Runnable() {
            @Override
            public void run() {
                // The check runs on the event thread, so the exception is thrown there and not to
                // the caller of send, which has already returned.
                if (readyState != ReadyState.OPEN) {
                    throw new RuntimeException("Transport not open");
                }

                doWrite(packet);
            }
        });
    }


    protected abstract void doWrite(Packet[] packets);

    /**
     * Opens the transport.
     */
    public Transport open() {
        // async it
        EventThread.exec(new Runnable() {
            @Override
            public void run() {
                // Only a closed or never-opened transport starts opening, so repeated open calls
                // while OPENING or OPEN do nothing.
                if (ReadyState.CLOSED == readyState || readyState == null) {
                    // The state becomes OPENING before doOpen, so a close queued in the meantime
                    // still acts; OPEN is set later, when the subclass calls onOpen.
                    readyState = ReadyState.OPENING;
                    doOpen();
                }
            }
        });
        return this;
    }

    /**
     * Closes the transport.
     */
    public Transport close() {
        // async it
        EventThread.exec(new Runnable() {
            @Override
            public void run() {
                if (ReadyState.OPENING == readyState || ReadyState.OPEN == readyState) {
                    // The subclass releases its connection first, then onClose marks the transport
                    // CLOSED and emits "close"; a close on a transport that is already CLOSED
                    // emits nothing.
                    doClose();
                    onClose();
                }
            }
        });
        return this;
    }

    protected abstract void doOpen();

    protected abstract void doClose();

    /**
     * Called upon open
     */
    protected void onOpen() {
        // The opened flag stays true after a later close, unlike readyState, so it records that
        // the transport was opened at least once.
        this.readyState = ReadyState.OPEN;
        this.opened = true;
        emit("open", new Object[0]);
    }

    /**
     * Called upon close.
     */
    protected void onClose() {
        readyState = ReadyState.CLOSED;
        emit("close", new Object[0]);
    }
}
