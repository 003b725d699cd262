package com.taldelor.live.publisher;

/** How the preview controls the background music it mixes in. */
public interface AudioPlayerControlInterface {
    boolean start();

    void stop();

    int getDuration();

    int getCurrentPosition();

    void setVolume(float vol);

    float getVolume();

    boolean isPlaying();
}
