package com.ox.player.ijk;

import android.content.Context;
import android.util.AttributeSet;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The player view of the list and ad players, on the player the configured factory makes, with
 * ijkplayer's accurate-seek switch.
 */
public class IjkVideoView extends VideoView {
    /**
     * Read in setOptions, so a change reaches only players set up afterwards.
     */
    private boolean mEnableAccurateSeek;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Seeks go to the frame asked for rather than to the key frame before it; applies to the
     * players made from now on.
     */
    public void setEnableAccurateSeek(boolean enable) {
        mEnableAccurateSeek = enable;
    }

    @Override
    protected void setOptions() {
        // The library's options go first, so this flag is applied on top of them.
        super.setOptions();
        // With another factory's player the flag is kept but has no effect.
        if (mMediaPlayer instanceof IjkPlayer) {
            ((IjkPlayer) mMediaPlayer).setEnableAccurateSeek(mEnableAccurateSeek);
        }
    }
}
