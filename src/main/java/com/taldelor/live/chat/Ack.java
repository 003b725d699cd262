/*
 * A generic callback that receives one value of type T through ack.
 */
package com.taldelor.live.chat;

public interface Ack<T> {
    void ack(T data);
}
