/*
 * Relays device-list changes from the search thread to listeners on the main looper. The listener
 * set is static, so every factory adds to and removes from the same set, and each factory tracks
 * only its last listener.
 */
package com.dorrobex.module.dlna.control.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrobex.module.dlna.control.base.IDMRDeviceChangeListener;
import com.dorrobex.module.upnp.util.ListenerList;

/**
 * Hands the control point's device-list changes to the listeners registered through any
 * factory, each listener once, on the main thread.
 */
public class DMRDeviceBrocastFactory {
    private static final ListenerList listeners = new ListenerList();
    private IDMRDeviceChangeListener mListener;

    public DMRDeviceBrocastFactory(Context context) {
    }

    public void registerListener(IDMRDeviceChangeListener listener) {
        // Removes this factory's previous listener first, so one factory holds at most one.
        unRegisterListener();
        mListener = listener;
        listeners.add(listener);
    }

    public void unRegisterListener() {
        listeners.remove(mListener);
        mListener = null;
    }

    public static void sendDeviceChange(final boolean isSelDeviceChange) {
        // Listeners run on the main looper whatever thread reports, and are read when the post
        // runs, not when it is sent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners.toArray()) {
                    ((IDMRDeviceChangeListener) listener).onDMRDeviceChange(isSelDeviceChange);
                }
            }
        });
    }
}
