/*
 * Declares only the Callback that RemotePlayer's commands report to, once each on the main thread,
 * with whether all of that command's SOAP actions succeeded.
 */
package com.dorrobex.module.dlna.control.rendercontrol;

/**
 * Remote playback on a renderer (see RemotePlayer); Callback gets each result.
 */
public interface IRemotePlayback {
    interface Callback {
        void onRePlayComplete(boolean isSuccess);

        void onPlayComplete(boolean isSuccess);

        void onPauseComplete(boolean isSuccess);

        void onStopComplete(boolean isSuccess);

        void onGetProgressComplete(boolean isSuccess, int progress);

        void onGetDurationComplete(boolean isSuccess, int duration);

        void onGetTransportComplete(boolean isSuccess, int state);

        void onSeekComplete(boolean isSuccess);
    }
}
