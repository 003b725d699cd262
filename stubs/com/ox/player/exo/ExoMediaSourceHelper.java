package com.ox.player.exo;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the ExoPlayer core's media-source helper (ExoPlayer is not served): it names the
 * folder of that core's video cache, and clears it.
 */
public class ExoMediaSourceHelper {
    private final File mCacheDir;

    private ExoMediaSourceHelper(Context context) {
        mCacheDir = new File(context.getCacheDir(), "exo-video-cache");
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        return new ExoMediaSourceHelper(context);
    }

    public void clearCache() {
        delete(mCacheDir);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }
}
