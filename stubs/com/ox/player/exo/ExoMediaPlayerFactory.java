package com.ox.player.exo;

import android.content.Context;

import com.ox.player.ijk.IjkPlayer;

import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * Stand-in for the ExoPlayer core's factory (ExoPlayer is not served): its players are the
 * ijkplayer stand-in's, on the platform MediaPlayer, seeking to the exact position as ExoPlayer
 * does.
 */
public class ExoMediaPlayerFactory extends PlayerFactory<IjkPlayer> {

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }

    @Override
    public IjkPlayer createPlayer(Context context) {
        IjkPlayer player = new IjkPlayer(context);
        player.setEnableAccurateSeek(true);
        return player;
    }
}
