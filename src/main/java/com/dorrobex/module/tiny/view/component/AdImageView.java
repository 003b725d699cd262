/*
 * Overlays an image ad on the player and shows it only while playback is paused in full screen;
 * preparing, playing and the normal window hide it. setAdImage loads the picture either from a
 * widget path through the module context or from an http address. The close button hides the
 * overlay, and a tap on the image goes to an AdImageListener. attach must run before a paused
 * state arrives, since that case reads full-screen mode from mControlWrapper.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrobex.module.tiny.widget.SmartImageView;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

public class AdImageView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private SmartImageView mAdImage;
    private ImageView mAdBack;
    RelativeLayout ad2;

    protected AdImageListener mListener;

    /**
     * Inflates the overlay layout into this view and wires close and image taps; the other two
     * constructors repeat this after their own super call.
     */
    public AdImageView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_image_view, this, true);
        ad2 = findViewById(R.id.ad2_layout);
        mAdImage = findViewById(R.id.ad_image);
        mAdBack = findViewById(R.id.ad_close);
        mAdBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides rather than removes the overlay, so the next pause in full screen shows it
                // again.
                setVisibility(View.INVISIBLE);
            }
        });
        mAdImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_image_view, this, true);
        ad2 = findViewById(R.id.ad2_layout);
        mAdImage = findViewById(R.id.ad_image);
        mAdBack = findViewById(R.id.ad_close);
        mAdBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.INVISIBLE);
            }
        });
        mAdImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public AdImageView(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_image_view, this, true);
        ad2 = findViewById(R.id.ad2_layout);
        mAdImage = findViewById(R.id.ad_image);
        mAdBack = findViewById(R.id.ad_close);
        mAdBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.INVISIBLE);
            }
        });
        mAdImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * image must be non-null; a missing url becomes an empty string, which matches neither prefix
     * and leaves the current picture in place.
     */
    public void setAdImage(UZModuleContext moduleContext, JSONObject image) {
        String url = image.optString("url", "");
        // A widget path is turned into a file path by the module context and loaded into a bitmap
        // locally; an http address is handed to the image view to load.
        if (url.startsWith("widget")) {
            String imageUrl = moduleContext.makeRealPath(url);
            Bitmap bitmap = UZUtility.getLocalImage(imageUrl);
            mAdImage.setBackBitmap(bitmap);
        } else if (url.startsWith("http")) {
            mAdImage.setImageUrl(url);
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

    @Override
    public void onPlayStateChanged(int playState) {
        // Preparing and playing hide the ad so it does not cover running video.
        switch (playState) {
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PLAYING:
                setVisibility(INVISIBLE);
                break;
            // paused: only shown in full screen
            case VideoView.STATE_PAUSED:
                // A pause while in full screen shows the ad; a pause in the normal window keeps it
                // hidden.
                if (mControlWrapper.isFullScreen()) {
                    setVisibility(VISIBLE);
                    break;
                }
                setVisibility(INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // normal window
        if (playerState == VideoView.PLAYER_NORMAL) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    /**
     * Without a listener, image taps are ignored.
     */
    public void setListener(AdImageListener listener) {
        mListener = listener;
    }

    public interface AdImageListener {
        void onAdClick();
    }
}
