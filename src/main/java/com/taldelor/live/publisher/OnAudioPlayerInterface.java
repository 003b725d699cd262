package com.taldelor.live.publisher;

/** Events of the music player, on the main thread. */
public interface OnAudioPlayerInterface {
    void onStart();

    /**
     * One decoded chunk of the music with its length and sample rate, passed on as it comes.
     */
    void onPlayerPCM(byte[] bytes, int length, int sampleRate);

    void onComplete();

    void onEndofStream();

    /** A conversion has ended: its output file, or null and the error. */
    void onConversionComplete(String output_path, String error);

    void onStop();
}
