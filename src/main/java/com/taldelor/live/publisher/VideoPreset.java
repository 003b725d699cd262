/*
 * Holds one mutable preset, VideoPresetCustom, which starts at 640 by 360 pixels, 15 frames per
 * second and 800000 bits per second, and whose four values can each be changed through a setter.
 */
package com.taldelor.live.publisher;

/** Video size, frame rate and bit rate (bits per second) of the preview, push and recordings. */
public enum VideoPreset {
    /**
     * This is the only constant, and its fields have setters, so a change made through any
     * reference is seen by every other user of VideoPresetCustom.
     */
    VideoPresetCustom(640, 360, 15, 800000);

    private int videoWidth;
    private int videoHeight;
    private int fps;
    private int bps;

    VideoPreset(int videoWidth, int videoHeight, int fps, int bps) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps;
        this.bps = bps;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getBps() {
        return bps;
    }

    public void setBps(int bps) {
        this.bps = bps;
    }
}
