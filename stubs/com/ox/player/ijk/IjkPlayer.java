package com.ox.player.ijk;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

/**
 * Stand-in for the ijkplayer engine, which is not served: it plays through the platform
 * MediaPlayer (the library's AndroidMediaPlayer). Without accurate seek it seeks to the key frame
 * before the position, as ijkplayer does. Like ijkplayer it tells the video's size by the time it
 * is prepared, from the stream's metadata where the platform player has not, and the rate it
 * plays at.
 */
public class IjkPlayer extends AndroidMediaPlayer {
    private boolean mEnableAccurateSeek;
    private String mPath;
    private float mSpeed = 1;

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

    /** Like ijkplayer, it keeps the rate it was set to play at and tells that one. */
    @Override
    public void setSpeed(float speed) {
        try {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            mSpeed = speed;
        } catch (IllegalStateException | IllegalArgumentException e) {
            mPlayerEventListener.onError();
        }
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        mPath = path;
        super.setDataSource(path, headers);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp.getVideoWidth() == 0) {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(mPath, new HashMap<>());
                mPlayerEventListener.onVideoSizeChanged(
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            } catch (IOException | RuntimeException e) {
                // no size known: none is told
            }
        }
        super.onPrepared(mp);
    }
}
