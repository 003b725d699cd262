package com.taldelor.live.publisher;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The publisher's preview: the surface the camera shows on, and the mixer of the mic and the
 * background music. It holds their volumes, passes the music player's events on to the app's
 * callback, and hands a finished audio conversion to its publisher's pending merge.
 */
public class GLVideoView extends SurfaceView implements OnAudioPlayerInterface {
    /**
     * Package-visible. While null, a finished conversion starts no merge and only reaches the
     * app's callback.
     */
    GLPublisher publisher;
    private int displayMode;
    private float micVolume = 1f;
    private float songVolume = 1f;
    private AudioPlayerControlInterface audioPlayer;
    private OnAudioPlayerInterface audioPlayerCallback;

    public GLVideoView(Context context) {
        super(context);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public float getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(float micVolume) {
        this.micVolume = micVolume;
    }

    public float getSongVolume() {
        return songVolume;
    }

    public void setSongVolume(float songVolume) {
        this.songVolume = songVolume;
        // Only the song volume is pushed to the player at once. With no player set, the value is
        // just stored, and the mic volume is always just stored.
        if (audioPlayer != null) {
            audioPlayer.setVolume(songVolume);
        }
    }

    /**
     * Setting a player does not push the stored song volume to it. Only a later setSongVolume
     * does.
     */
    public void setAudioPlayer(AudioPlayerControlInterface audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setAudioPlayerCallback(OnAudioPlayerInterface audioPlayerCallback) {
        this.audioPlayerCallback = audioPlayerCallback;
    }

    @Override
    public void onStart() {
        // Player events that arrive while no callback is set are dropped, not queued. The same
        // holds for every forwarder below.
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onStart();
        }
    }

    @Override
    public void onPlayerPCM(byte[] bytes, int length, int sampleRate) {
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onPlayerPCM(bytes, length, sampleRate);
        }
    }

    @Override
    public void onComplete() {
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onComplete();
        }
    }

    @Override
    public void onEndofStream() {
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onEndofStream();
        }
    }

    /** The converted audio becomes the sound track of the publisher's pending merge. */
    @Override
    public void onConversionComplete(String output_path, String error) {
        // The publisher's merge is started before the app's callback hears of the conversion. This
        // runs even when error is set.
        if (publisher != null) {
            publisher.merge(output_path);
        }
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onConversionComplete(output_path, error);
        }
    }

    @Override
    public void onStop() {
        if (audioPlayerCallback != null) {
            audioPlayerCallback.onStop();
        }
    }
}
