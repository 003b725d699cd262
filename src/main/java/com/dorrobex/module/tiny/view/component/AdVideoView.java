/*
 * Plays an ad, video or image, in its own nested player while sitting as a component on an outer
 * player's controller. Each constructor builds an inner IjkVideoView with a
 * StandardVideoController that holds an AdControlView, then turns that view's callbacks into
 * AdVideoListener calls. Full-screen switching and back handling use mControlWrapper, the outer
 * controller given by attach, so attach must run before those buttons are tapped. pause, start,
 * release and skip drive the inner player and the ad countdown together.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.view.StandardVideoController;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.ox.player.ijk.IjkVideoView;

public class AdVideoView extends FrameLayout implements IControlComponent {

    /**
     * Inner player; play starts it only for video ads.
     */
    private IjkVideoView mVideoView;
    /**
     * Comes from the outer controller through attach, not from the inner controller built in the
     * constructor.
     */
    private ControlWrapper mControlWrapper;
    /**
     * Held by the inner controller and by this view: it draws the countdown and buttons and
     * receives pause, start, release and skip.
     */
    private AdControlView adControlView;

    protected AdVideoListener mListener;

    /**
     * Inflates the layout, puts the ad controls on a new inner controller and maps their
     * callbacks; the other two constructors do the same.
     */
    public AdVideoView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);
        // final so the anonymous listener below can capture it in onSkipAd.
        final StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void back() {
                // In full screen, back first returns to the normal window; only back pressed in
                // the normal window reaches onBack.
                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (mListener != null) mListener.onBack();
                }
            }

            @Override
            public void detail() {
                if (mListener != null) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (mListener != null) mListener.onSkip();
            }

            @Override
            public void onTimeClick() {
                if (mListener != null) mListener.onTimeClick();
            }

            @Override
            public void onAdClick() {
                if (mListener != null) mListener.onAdClick();
            }

            @Override
            public void onSkipAd() {
                // A skip from the label releases the inner player and removes the ad controls from
                // its controller, so they get no further play states, before the listener is told.
                mVideoView.release();
                controller.removeAllControlComponent();
                if (mListener != null) mListener.onSkipAd();
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        // The inner controller feeds the ad controls play states and progress once it is set on
        // the inner player.
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller);

        // A tap that reaches this view itself, not one of the ad controls, counts as an ad click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);
        final StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void back() {
                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (mListener != null) mListener.onBack();
                }
            }

            @Override
            public void detail() {
                if (mListener != null) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (mListener != null) mListener.onSkip();
            }

            @Override
            public void onTimeClick() {
                if (mListener != null) mListener.onTimeClick();
            }

            @Override
            public void onAdClick() {
                if (mListener != null) mListener.onAdClick();
            }

            @Override
            public void onSkipAd() {
                mVideoView.release();
                controller.removeAllControlComponent();
                if (mListener != null) mListener.onSkipAd();
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdVideoView(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_video_view, this, true);
        mVideoView = findViewById(R.id.vv);
        final StandardVideoController controller = new StandardVideoController(getContext());
        adControlView = new AdControlView(getContext());
        adControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void toggleFullScreen() {
                toggleScreen();
            }

            @Override
            public void back() {
                if (mControlWrapper.isFullScreen()) {
                    toggleScreen();
                } else {
                    if (mListener != null) mListener.onBack();
                }
            }

            @Override
            public void detail() {
                if (mListener != null) {
                    mListener.detail();
                }
            }

            @Override
            public void onSkip() {
                if (mListener != null) mListener.onSkip();
            }

            @Override
            public void onTimeClick() {
                if (mListener != null) mListener.onTimeClick();
            }

            @Override
            public void onAdClick() {
                if (mListener != null) mListener.onAdClick();
            }

            @Override
            public void onSkipAd() {
                mVideoView.release();
                controller.removeAllControlComponent();
                if (mListener != null) mListener.onSkipAd();
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        });
        controller.addControlComponent(adControlView);
        mVideoView.setVideoController(controller);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    private void toggleScreen() {
        // The wrapper needs the hosting Activity to switch window mode, so it is looked up from
        // the context.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    /**
     * type must be non-null; isSkip is set first so the first label drawn already has the skip
     * suffix. A video ad plays url in the inner player, and an image ad runs the one-second
     * countdown for duration seconds; any other type does nothing.
     */
    public void play(String url, boolean isSkip, String type, int duration) {
        adControlView.setIsSkip(isSkip);
        if (type.equals("video")) {
            mVideoView.setUrl(url);
            mVideoView.start();
        } else if (type.equals("image")) {
            adControlView.setImage(url, type, duration);
        }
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

    /**
     * State changes of the outer player are not acted on; the ad's own state reaches AdControlView
     * through the inner controller.
     */
    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    public void showBack() {
        adControlView.showBack();
    }

    public void setListener(AdVideoListener listener) {
        mListener = listener;
    }

    /**
     * Pauses, then releases the inner player and stops the countdown; after this, start does not
     * resume an image countdown.
     */
    public void release() {
        mVideoView.pause();
        mVideoView.release();
        adControlView.release();
    }

    /**
     * Pauses the inner player and freezes the image count; the tick loop keeps running so start
     * can resume it.
     */
    public void pause() {
        mVideoView.pause();
        adControlView.pause();
    }

    public void start() {
        mVideoView.start();
        adControlView.start();
    }

    /**
     * Stops the countdown and reports onSkip through the ad controls; unlike the label's skip, it
     * leaves the inner player and its controller as they are.
     */
    public void skip() {
        adControlView.skip();
    }

    /**
     * Callbacks the host receives; full-screen toggling has no entry because this view handles it,
     * and back maps to onBack only outside full screen.
     */
    public interface AdVideoListener {
        void onBack();

        void detail();

        void onSkip();

        void onTimeClick();

        void onAdClick();

        void onSkipAd();

        void onComplete();
    }
}
