package com.ox.player.exo.player;

import android.content.Context;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.cache.PreloadManager;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fixed players' view: the library's VideoView, on the player the configured factory makes,
 * with the video cache, the lock and full screen. The play list, the components, ads, the VIP view
 * and danmaku are the fixed players' own.
 */
public abstract class VideoView extends xyz.doikki.videoplayer.player.VideoView {
    /**
     * Read in each setUrl, so switching it applies only to URLs set afterwards.
     */
    private boolean mCacheEnabled;

    public VideoView(Context context) {
        super(context);
    }

    /**
     * With the cache on, a cached video plays from its local copy, and one not yet cached is
     * cached in the background while it plays from its URL.
     */
    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    @Override
    public void setUrl(String url, Map<String, String> headers) {
        // A null url goes to the library unchanged.
        if (mCacheEnabled && url != null) {
            PreloadManager cache = PreloadManager.getInstance(getContext());
            String playUrl = cache.getPlayUrl(url);
            // A play URL equal to the original means there is no local copy yet, so a cache task
            // is started for it.
            if (playUrl.equals(url)) {
                cache.addCacheTask(url);
            }
            // The headers are passed on even when playing from the local copy.
            url = playUrl;
        }
        super.setUrl(url, headers);
    }

    /**
     * Same as the library's startFullScreen.
     */
    public void enterFullScreen() {
        startFullScreen();
    }

    /**
     * Whether the controller's lock holds the controls.
     */
    public boolean isLock() {
        // False when no controller is set.
        return mVideoController != null && mVideoController.isLocked();
    }

    /**
     * Releases the player when the page closes.
     */
    public void clean() {
        // The view is not usable for playing until a new URL is set.
        release();
    }

    /**
     * Takes the call's data list, style and components and starts playing; the listener gets the
     * player's events. live: the call is fixzPlay.
     */
    public abstract void setPlayData(UZModuleContext ctx, UZModuleContext listener, boolean live, int radius);

    public abstract void updateData(int index, VideoInfoModel model);

    public abstract void updateAll(List<VideoInfoModel> models);

    public abstract void addComponent(JSONObject component, UZModuleContext ctx) throws JSONException;

    public abstract void addVipView();

    public abstract void removeVipView();

    public abstract void next();

    public abstract void prev();

    public abstract void playIndex(int index);

    /**
     * The data of the video playing.
     */
    public abstract JSONObject getCurrentItem();

    public abstract void addDanmaku(String text, boolean isSelf);

    /**
     * Skips the ad.
     */
    public abstract void skip();

    public abstract void adUpdate(JSONObject ad);
}
