/*
 * Overlays an ad on the video player with a countdown label and back, mute, full-screen, play and
 * detail buttons, and passes user actions and the end of the ad to an AdControlListener. For an
 * image ad, setImage starts a Handler loop that ticks once a second, lowers duration and reports
 * onComplete when the count reaches zero. For a video ad, setProgress fills the label and the
 * player's completed state reports the end. isStart only decides whether a tick lowers the count,
 * while release removes the pending tick; isSkip turns the time label into a skip button. attach
 * must run before a play state change or a play or mute tap, since those use mControlWrapper.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 用于显示广告时页面的展示
 */

public class AdControlView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Set by attach and used for progress, play toggling and mute, so it is null until a
     * controller attaches this component.
     */
    private ControlWrapper mControlWrapper;
    protected ImageView mVolume;
    protected ImageView mBack;
    protected ImageView mFullScreen;
    protected ImageView mPlayButton;
    protected TextView mAdTime;
    protected TextView mAdDetail;
    private SmartImageView mImage;
    protected AdControlListener mListener;
    /**
     * Ad kind given to setImage; it stays null unless setImage is called, and only the value
     * "image" makes setProgress and play completion ignore the player.
     */
    private String type;
    /**
     * Seconds left for an image ad, lowered by one on each tick while isStart is true.
     */
    private int duration;
    /**
     * When false, ticks are still posted but the count no longer falls; pause, back, skip and the
     * end of the count clear it.
     */
    private boolean isStart = true;
    /**
     * When true, the time label shows the count with a skip suffix, and tapping it skips the ad
     * instead of reporting onTimeClick.
     */
    private boolean isSkip;
    private static final int delayTime = 1000;

    /**
     * Created with the view, so ticks run on the looper of the thread that built it, normally the
     * main thread, where the label may be updated.
     */
    private Handler handler = new Handler();

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run either ends the countdown or reposts itself one second later. Starting from
            // duration 3, the label reads 2, 1 and 0 after one, two and three seconds; the fourth
            // run fires onComplete and posts no further tick.
            if (duration == 0) {
                if (mListener != null) mListener.onComplete();
                isStart = false;
                release();
            } else {
                if (isStart) {
                    setDuration(--duration);
                }
                // Reposted even while paused, so start can resume the count without posting a new
                // tick.
                handler.postDelayed(timerRunnable, delayTime);
            }
        }
    };

    /**
     * Inflates the layout into this view and routes the play, time, detail, back, volume and
     * full-screen views to onClick; the other two constructors do the same after their own super
     * call.
     */
    public AdControlView(@NonNull  Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        // A child with its own click listener takes the tap itself, so only taps elsewhere on the
        // overlay reach onAdClick.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdControlView(@NonNull  Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdControlView(@NonNull  Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * url must be non-null; only addresses starting with http are loaded, and any other leaves the
     * picture unchanged while the countdown still starts.
     */
    public void setImage(String url, String type, int duration) {
        this.type = type;
        this.duration = duration;
        mImage.setVisibility(VISIBLE);
        if (url.startsWith("http")) {
            mImage.setImageUrl(url);
        }
        isStart = true;
        // Removing a pending tick first keeps repeated calls from running two loops that each
        // lower duration every second.
        handler.removeCallbacks(timerRunnable);
        handler.postDelayed(timerRunnable, delayTime);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }


    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // playing
            case VideoView.STATE_PLAYING:
                // Asks the controller to start its progress updates, which call setProgress to
                // refresh the label for a video ad.
                mControlWrapper.startProgress();
                break;
            // playback completed
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Image ads are ended by the timer, so only a null or non-image type reports
                // completion here; a video ad started through AdVideoView.play never calls
                // setImage, so its type is null.
                if ((type == null || !type.equals("image")) && mListener != null) {
                    mListener.onComplete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Keeps the full-screen button's selected state in step with the player's window mode so
        // its icon matches.
        switch (playerState) {
            // normal window
            case VideoView.PLAYER_NORMAL:
                mFullScreen.setSelected(false);
                break;
            // full screen
            case VideoView.PLAYER_FULL_SCREEN:
                mFullScreen.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the new count and redraws the label, adding the skip suffix when isSkip is set.
     */
    private void setDuration(Integer duration) {
        this.duration = duration;
        if (isSkip) {
            mAdTime.setText(String.format("%s | 跳过", duration));
        } else {
            mAdTime.setText(String.format("%s", duration));
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        // Image ads are labelled by the timer, so player progress is ignored for them.
        if ((type == null || !type.equals("image")) && mAdTime != null) {
            // Whole seconds left, truncated: duration 15000 ms at position 4300 ms gives 10700 /
            // 1000 = 10.
            int time = (duration - position) / 1000;
            if (isSkip) {
                mAdTime.setText(String.format("%s | 跳过", time));
            } else {
                mAdTime.setText(String.format("%s", time));
            }
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            // Stops the countdown before telling the listener, so no later tick fires onComplete.
            isStart = false;
            release();
            if (mListener != null) {
                mListener.back();
            }

        } else if (i == R.id.fullscreen) {
            // The selected state is flipped here first; onPlayerStateChanged sets it again once
            // the player reports its new mode.
            if (mFullScreen.isSelected()) {
                mFullScreen.setSelected(false);
            } else {
                mFullScreen.setSelected(true);
            }
            if (mListener != null) {
                mListener.toggleFullScreen();
            }
        } else if (i == R.id.iv_volume) {
            doMute();
        } else if (i == R.id.ad_detail) {
            if (mListener != null) {
                mListener.detail();
            }
        } else if (i == R.id.ad_time) {
            // A skippable tap stops the countdown and reports onSkipAd; otherwise the tap is only
            // passed on as onTimeClick.
            if (isSkip) {
                handler.removeCallbacks(timerRunnable);
                isStart = false;
                release();
                if (mListener != null) {
                    mListener.onSkipAd();
                }
            } else {
                if (mListener != null) {
                    mListener.onTimeClick();
                }
            }
        } else if (i == R.id.iv_play) {
            // Uses the wrapper set by attach.
            mControlWrapper.togglePlay();
        }
    }

    private void doMute() {
        // The icon is chosen from the state read back after the change, so it shows what the
        // player now holds.
        mControlWrapper.setMute(!mControlWrapper.isMute());
        mVolume.setImageResource(mControlWrapper.isMute() ? R.drawable.oxplayer_ic_action_volume_off : R.drawable.oxplayer_ic_action_volume_up);
    }

    public void setListener(AdControlListener listener) {
        mListener = listener;
    }

    public void setIsSkip(boolean isSkip) {
        this.isSkip = isSkip;
    }

    public void showBack() {
        mBack.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the pending tick and ends the countdown; isStart is left as it is, and only setImage
     * posts a new tick.
     */
    public void release() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Freezes the count; ticks keep running so start can resume it.
     */
    public void pause() {
        isStart = false;
    }

    /**
     * Lets ticks lower the count again; it does not repost a tick that release removed.
     */
    public void start() {
        isStart = true;
    }

    /**
     * Ends the countdown and reports onSkip, while the skip tap on the label reports onSkipAd, so
     * listeners can tell the two apart.
     */
    public void skip() {
        handler.removeCallbacks(timerRunnable);
        isStart = false;
        release();
        if (mListener != null) {
            mListener.onSkip();
        }
    }

    /**
     * Callbacks raised from clicks and from the countdown, all on the thread that owns the view.
     */
    public interface AdControlListener {
        void toggleFullScreen();

        void back();

        void detail();

        void onSkip();

        void onTimeClick();

        void onAdClick();

        void onSkipAd();

        void onComplete();
    }

}
