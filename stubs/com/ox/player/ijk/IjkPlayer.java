package com.ox.player.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

/**
 * Stand-in for the ijkplayer engine, which is not served: it plays through the platform
 * MediaPlayer (the library's AndroidMediaPlayer). Without accurate seek it seeks to the key frame
 * before the position, as ijkplayer does.
 */
public class IjkPlayer extends AndroidMediaPlayer {
    private boolean mEnableAccurateSeek;

    public IjkPlayer(Context context) {
        super(context);
    }

    public void setEnableAccurateSeek(boolean enable) {
        mEnableAccurateSeek = enable;
    }

    @Override
    public void seekTo(long time) {
        if (mEnableAccurateSeek || Build.VERSION.SDK_INT < 26) {
            super.seekTo(time);
            return;
        }
        try {
            mMediaPlayer.seekTo(time, MediaPlayer.SEEK_PREVIOUS_SYNC);
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }
}
