/*
 * A single-method callback that hands over a response of type T.
 */
package com.taldelor.live.publisher.packet;

public interface AckCallback<T> {
    void onAck(T response);
}
