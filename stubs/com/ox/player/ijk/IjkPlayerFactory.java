package com.ox.player.ijk;

import android.content.Context;

import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * Stand-in for the ijkplayer core's factory (ijkplayer is not served): its players are
 * {@link IjkPlayer}s, which play through the platform MediaPlayer.
 */
public class IjkPlayerFactory extends PlayerFactory<IjkPlayer> {

    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }

    @Override
    public IjkPlayer createPlayer(Context context) {
        return new IjkPlayer(context);
    }
}
