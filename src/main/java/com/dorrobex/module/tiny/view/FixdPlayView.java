package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrobex.module.dlna.control.rendercontrol.RemotePlayer;
import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.AdImageView;
import com.dorrobex.module.tiny.view.component.AdVideoView;
import com.dorrobex.module.tiny.view.component.LiveControlView;
import com.dorrobex.module.tiny.view.component.TitleView;
import com.dorrobex.module.upnp.upnp.Device;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fixed player: a view on the page that plays the call's list (fixdPlay) or live item
 * (fixzPlay), under the title bar and the live controls, with ads, the VIP view and danmaku.
 * Call options beside the list: index (where to start), isLoop, screenScale, fontName,
 * showDLNA/showMore/showDanmu ({full, small}), showBack, styles (the controls' custom buttons),
 * ad ({type video|image, url, isSkip, duration}, played before the video), adImage ({url}, shown
 * on pause in full screen), vipText. The JS listener gets {code, text}: the controls' 0 back,
 * 6 playing, 7 paused, 8 buffering, 9 error and the custom buttons' codes; 5 an item is set
 * to play (index, vid); 10 an ad clicked; 11 an ad over (played, or skipped); 12 cast to the
 * device picked in the title bar (name); 13 the VIP view clicked.
 */
public class FixdPlayView extends VideoView {
    protected StandardVideoController mController;
    private UZModuleContext mContext;
    private UZModuleContext mListener;
    private List<VideoInfoModel> mBeans;
    private int mCurPos;
    private TitleView mTitleView;
    private LiveControlView mLiveControlView;
    private AdVideoView mAdVideoView;
    private FrameLayout mDanmakuLayer;
    private int mDanmakuCount;
    private TextView mVipView;
    private RemotePlayer mRemotePlayer;

    public FixdPlayView(Context context) {
        super(context);
    }

    /**
     * Builds the controller and its components anew on every call, then selects the chosen item
     * and either shows the ad or starts the video.
     */
    @Override
    public void setPlayData(UZModuleContext ctx, UZModuleContext listener, boolean live, final int radius) {
        mContext = ctx;
        mListener = listener;
        // live takes the fixzPlay list, otherwise the fixdPlay list.
        mBeans = live ? ModuleUtil.getfixzList(ctx) : ModuleUtil.getfixdList(ctx);
        boolean loop = ctx.optBoolean("isLoop", false);
        int screenScale = ctx.optInt("screenScale", 0);
        setLooping(loop);
        setScreenScaleType(screenScale);

        mController = new StandardVideoController(getContext());
        mTitleView = new TitleView(getContext());
        mTitleView.setFontName(ctx.optString("fontName", ""));
        mTitleView.setShowOptions(ctx.optJSONObject("showDLNA"), ctx.optJSONObject("showMore"),
                ctx.optJSONObject("showDanmu"));
        mTitleView.setLoopState(loop);
        mTitleView.setScreenType(screenScale);
        mTitleView.setLoopListener(this::setLooping);
        // the switch turns selected to hide the danmaku
        mTitleView.setDanmakuListener(hide -> mDanmakuLayer.setVisibility(hide ? INVISIBLE : VISIBLE));
        mTitleView.setListener(this::cast);
        mLiveControlView = new LiveControlView(getContext());
        mLiveControlView.setOnActionListener(this::report);
        mLiveControlView.setStyles(ctx.optJSONArray("styles"), ctx);
        mLiveControlView.showBack(ctx.optBoolean("showBack", false));
        mController.addControlComponent(mTitleView, mLiveControlView);
        JSONObject adImage = ctx.optJSONObject("adImage");
        if (adImage != null) {
            AdImageView adImageView = new AdImageView(getContext());
            adImageView.setAdImage(ctx, adImage);
            adImageView.setListener(() -> report(10, "广告点击", null, null));
            mController.addControlComponent(adImageView);
        }
        setVideoController(mController);
        // over the video and the controls, in the container that goes full screen with them
        mDanmakuLayer = new FrameLayout(getContext());
        // Must exist before any danmaku arrives or the title bar's switch is used, since both read
        // mDanmakuLayer when they run.
        mPlayerContainer.addView(mDanmakuLayer);
        // A radius above 0 rounds the corners by that many pixels, and clipping to the outline
        // rounds the video and the controls with it.
        if (radius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            setClipToOutline(true);
        }

        // With no items, the controls stay built but nothing is selected or started.
        if (mBeans.isEmpty()) {
            return;
        }
        // An index past the end selects the last item: index 7 of 3 items selects item 2.
        select(Math.min(ctx.optInt("index", 0), mBeans.size() - 1));
        JSONObject ad = ctx.optJSONObject("ad");
        // With an ad, the video is only selected here; endAd starts it once the ad is over.
        if (ad != null) {
            showAd(ad);
        } else {
            start();
        }
    }

    /** Sets the item to play next. */
    private void select(int index) {
        VideoInfoModel item = mBeans.get(index);
        mCurPos = index;
        // The previous item is released before the new URL is set. Nothing starts here, so callers
        // decide when to play.
        release();
        setUrl(item.getUrl());
        mTitleView.setTitle(item.getTitle());
        // Code 5 goes out even when the item is selected behind an ad.
        report(5, "切换视频", "index", index);
    }

    /**
     * An index outside the list is ignored, so next on the last item and prev on the first do
     * nothing.
     */
    @Override
    public void playIndex(int index) {
        if (index >= 0 && index < mBeans.size()) {
            select(index);
            start();
        }
    }

    @Override
    public void next() {
        playIndex(mCurPos + 1);
    }

    @Override
    public void prev() {
        playIndex(mCurPos - 1);
    }

    /** The new data is played when the item is played next, as in the list player. */
    @Override
    public void updateData(int index, VideoInfoModel model) {
        // An index at or past the end is ignored, and the list never grows.
        if (index < mBeans.size()) {
            mBeans.set(index, model);
        }
    }

    /**
     * The current position is kept and now counts into the new list.
     */
    @Override
    public void updateAll(List<VideoInfoModel> models) {
        mBeans = models;
    }

    @Override
    public JSONObject getCurrentItem() {
        JSONObject item = new JSONObject();
        // A JSONException leaves the fields put so far, and the object is always returned.
        try {
            VideoInfoModel model = mBeans.get(mCurPos);
            item.put("currentIndex", mCurPos);
            item.put("vid", model.getVid());
            item.put("uid", model.getUid());
            item.put("title", model.getTitle());
            item.put("url", model.getUrl());
        } catch (JSONException e) {
        }
        return item;
    }

    @Override
    public void addComponent(JSONObject component, UZModuleContext ctx) throws JSONException {
        mLiveControlView.addComponent(component, ctx);
    }

    /** Pauses the video under a view that asks for VIP. */
    @Override
    public void addVipView() {
        // Pauses on every call, but the view is built only once, so repeated calls do not stack
        // views.
        pause();
        if (mVipView == null) {
            mVipView = new TextView(getContext());
            mVipView.setText(mContext.optString("vipText", "开通VIP观看完整视频"));
            mVipView.setGravity(Gravity.CENTER);
            mVipView.setTextColor(Color.WHITE);
            // Black at alpha 0xCC, about 80% opaque.
            mVipView.setBackgroundColor(0xCC000000);
            mVipView.setOnClickListener(v -> report(13, "VIP点击", null, null));
            mPlayerContainer.addView(mVipView);
        }
    }

    @Override
    public void removeVipView() {
        mPlayerContainer.removeView(mVipView);
        // Cleared so that the next addVipView builds and adds a fresh view.
        mVipView = null;
    }

    /** The text crosses the player from right to left in one of four rows; one's own in yellow. */
    @Override
    public void addDanmaku(String text, boolean isSelf) {
        final TextView item = new TextView(getContext());
        item.setText(text);
        item.setSingleLine();
        item.setTextColor(isSelf ? Color.YELLOW : Color.WHITE);
        item.setShadowLayer(2, 1, 1, Color.BLACK);
        // Rows cycle every four items, 24 dp apart. The fifth item (count 4) goes back to row 0 at
        // y 0, and the sixth goes to 24 dp.
        item.setTranslationY(mDanmakuCount++ % 4 * UZUtility.dipToPix(24));
        // Starts just past the layer's right edge.
        item.setTranslationX(mDanmakuLayer.getWidth());
        // Measure specs of 0 are unspecified, so the measured width is the text's own width. The
        // loop below needs it to know when the item has left.
        item.measure(0, 0);
        mDanmakuLayer.addView(item);
        item.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves 2 dp every 16 ms, about 125 dp a second.
                item.setTranslationX(item.getTranslationX() - UZUtility.dipToPix(2));
                // The item is removed once its right edge passes the layer's left edge.
                if (item.getTranslationX() > -item.getMeasuredWidth()) {
                    item.postDelayed(this, 16);
                } else {
                    mDanmakuLayer.removeView(item);
                }
            }
        }, 16);
    }

    /** Pauses the video, if it plays, for an ad, and plays it on when the ad is over. */
    private void showAd(JSONObject ad) {
        // Pauses whatever plays; the video starts again only in endAd.
        pause();
        // A new ad replaces an old one, which is released and taken off the controller first.
        if (mAdVideoView != null) {
            mAdVideoView.release();
            mController.removeControlComponent(mAdVideoView);
        }
        mAdVideoView = new AdVideoView(getContext());
        mAdVideoView.setListener(new AdVideoView.AdVideoListener() {
            @Override
            public void onBack() {
                report(0, "返回按钮点击事件", null, null);
            }

            @Override
            public void detail() {
                report(10, "广告点击", null, null);
            }

            @Override
            public void onSkip() {
                endAd();
            }

            // A click on the time is not reported.
            @Override
            public void onTimeClick() {
            }

            @Override
            public void onAdClick() {
                report(10, "广告点击", null, null);
            }

            @Override
            public void onSkipAd() {
                endAd();
            }

            @Override
            public void onComplete() {
                endAd();
            }
        });
        mController.addControlComponent(mAdVideoView);
        // Defaults: no URL, skippable, a video, 5 seconds.
        mAdVideoView.play(ad.optString("url", ""), ad.optBoolean("isSkip", true), ad.optString("type", "video"),
                ad.optInt("duration", 5));
    }

    private void endAd() {
        mAdVideoView.release();
        mController.removeControlComponent(mAdVideoView);
        mAdVideoView = null;
        // A skip and a finished ad both end here and both report code 11.
        report(11, "广告结束", null, null);
        // Plays the selected item on from where it was paused.
        start();
    }

    @Override
    public void skip() {
        // Without an ad on show there is nothing to skip.
        if (mAdVideoView != null) {
            mAdVideoView.skip();
        }
    }

    @Override
    public void adUpdate(JSONObject ad) {
        // Replaces any ad on show and pauses the video again.
        showAd(ad);
    }

    /** Casts the video playing to the device picked in the title bar, which has paused it here. */
    private void cast(Device device) {
        // One remote player is made and reused for every cast.
        if (mRemotePlayer == null) {
            mRemotePlayer = new RemotePlayer();
        }
        // Sends the current item's URL only; the position playing here is not passed.
        mRemotePlayer.play(device, mBeans.get(mCurPos).getUrl());
        report(12, "投屏", "name", device.getFriendlyName());
    }

    /**
     * The frame on screen; where the render view holds none (before it has drawn, or on a host
     * that draws none), the video's frame at the position playing.
     */
    @Override
    public Bitmap doScreenShot() {
        Bitmap shot = super.doScreenShot();
        if (shot == null) {
            // The retriever is closed on leaving the block. An IOException from closing is
            // dropped, and a frame already taken is still returned.
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(mUrl, new HashMap<String, String>());
                // Milliseconds become microseconds, the unit getFrameAtTime takes: 12,345 ms
                // becomes 12,345,000 µs.
                shot = retriever.getFrameAtTime(getCurrentPosition() * 1000);
            } catch (IOException e) {
            }
        }
        return shot;
    }

    @Override
    public void clean() {
        // The ad player is released before the superclass cleans up.
        if (mAdVideoView != null) {
            mAdVideoView.release();
        }
        super.clean();
    }

    private void report(int code, String text, String key, Object value) {
        try {
            // putOpt adds the pair only when key and value are both non-null, so events without a
            // key carry just code and text.
            report(new JSONObject().put("code", code).put("text", text).putOpt(key, value));
        } catch (JSONException e) {
        }
    }

    private void report(JSONObject event) {
        // Without a listener, events are dropped.
        if (mListener != null) {
            mListener.success(event, false);
        }
    }
}
