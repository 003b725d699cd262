/*
 * Builds a control overlay for a video player view: four stacked layers for small and full-screen
 * modes, built-in play, refresh, full-screen and back buttons, and custom ImageTextButtons created
 * from JSON style entries. The player drives it through the IControlComponent callbacks, which
 * pick the visible layers, switch button states and adjust bottom-bar margins. Clicks and playback
 * events reach one OnActionListener as JSON objects with a numeric "code" and a "text". attach
 * must run before the play buttons are clicked or any player callback arrives, because those paths
 * use mControlWrapper without a check. Custom buttons are tagged with their code, so adding the
 * same code to the same layer again replaces the earlier button.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.sdk.tinyplayer.R;
import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the full-screen, play and refresh buttons share one
 * onClick dispatch by view id.
 */
public class LiveControlView extends FrameLayout implements IControlComponent, View.OnClickListener {

    /**
     * Set only by attach; stays null until then.
     */
    private ControlWrapper mControlWrapper;
    /**
     * Receives every event this view reports: back click (code 0), custom buttons (their own
     * code), playing (6), paused (7), buffering (8) and error (9).
     */
    private OnActionListener listener;
    /**
     * The two auto layers are also shown and hidden by onVisibilityChanged and by some play
     * states; the other two change only with the player's screen mode.
     */
    private RelativeLayout autofullLayout;
    private RelativeLayout autosmallLayout;
    private RelativeLayout fullLayout;
    private RelativeLayout smallLayout;

    private ImageView mFullScreen;
    private LinearLayout mBottomContainer;
    private ImageView mPlayButton;
    private ImageView mStartPlay;
    private ImageView tv_back;
    /**
     * Kept so a return to normal screen mode can restore the back button after full screen hid it.
     */
    private boolean showBack;

    /**
     * Starts GONE; the view appears only when onVisibilityChanged is called with true.
     */
    public LiveControlView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);

        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        // Dereferences mControlWrapper at click time, so attach has to have run before this button
        // is tapped.
        mStartPlay.setOnClickListener(v -> mControlWrapper.togglePlay());
        ImageView refresh = findViewById(R.id.iv_refresh);
        refresh.setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        // Back clicks are not handled here; they are only reported to the listener with code 0.
        tv_back.setOnClickListener(v -> {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("text", "返回按钮点击事件");
                rsp.put("code", 0);
                if (listener != null)
                    listener.onClick(rsp);
            } catch (JSONException e) {
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML attributes.
     */
    public LiveControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(v -> mControlWrapper.togglePlay());
        ImageView refresh = findViewById(R.id.iv_refresh);
        refresh.setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(v -> {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("text", "返回按钮点击事件");
                rsp.put("code", 0);
                if (listener != null)
                    listener.onClick(rsp);
            } catch (JSONException e) {
            }
        });
    }

    /**
     * Same setup again, also passing the default style attribute to the superclass.
     */
    public LiveControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_live_control_view, this, true);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);
        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
        mBottomContainer = findViewById(R.id.bottom_container);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(v -> mControlWrapper.togglePlay());
        ImageView refresh = findViewById(R.id.iv_refresh);
        refresh.setOnClickListener(this);
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(v -> {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("text", "返回按钮点击事件");
                rsp.put("code", 0);
                if (listener != null)
                    listener.onClick(rsp);
            } catch (JSONException e) {
            }
        });
    }

    /**
     * A null array does nothing. One try wraps the whole loop, so the first entry that is not an
     * object, or that has a malformed color or alpha, stops the loop; entries before it stay added
     * and entries after it are skipped.
     */
    public void setStyles(JSONArray mStyles, final UZModuleContext uzContext) {
        if (mStyles == null)
            return;
        try {
            for (int i = 0; i < mStyles.length(); i++) {
                JSONObject miscJson = mStyles.getJSONObject(i);
                addComponent(miscJson, uzContext);
            }
        } catch (JSONException | IllegalArgumentException e) {
        }
    }

    /**
     * Picks the target layer from "autoHidden" (default true) and "type": only the exact string
     * "small" selects a small layer, and any other value, including a missing type, selects a full
     * layer. It then builds the button from the entry and adds it at x/y with size w/h.
     */
    public void addComponent(JSONObject miscJson, final UZModuleContext uzContext) throws JSONException {
        final String type = miscJson.optString("type", "");
        final int code = miscJson.optInt("code", 0);
        boolean autoHidden = miscJson.optBoolean("autoHidden", true);

        // Removes an earlier button with the same code from the target layer only; a button with
        // that code in another layer stays. The tag is a boxed Integer, so findViewWithTag matches
        // it by equals.
        if (autoHidden) {
            if (type.equals("small")) {
                View childView = autosmallLayout.findViewWithTag(code);
                if (childView != null) autosmallLayout.removeView(childView);
            } else {
                View childView = autofullLayout.findViewWithTag(code);
                if (childView != null) autofullLayout.removeView(childView);
            }
        } else {
            if (type.equals("small")) {
                View childView = smallLayout.findViewWithTag(code);
                if (childView != null) smallLayout.removeView(childView);
            } else {
                View childView = fullLayout.findViewWithTag(code);
                if (childView != null) fullLayout.removeView(childView);
            }
        }

        // Position, size and radius are converted from dp to pixels. With no "w" or "h" the layout
        // size is zero.
        int x = UZUtility.dipToPix(miscJson.optInt("x", 0));
        int y = UZUtility.dipToPix(miscJson.optInt("y", 0));
        int w = UZUtility.dipToPix(miscJson.optInt("w", 0));
        int h = UZUtility.dipToPix(miscJson.optInt("h", 0));
        // Read as a string and parsed later with Float.parseFloat, so for example "0.5" works and
        // "half" throws.
        String alpha = miscJson.optString("alpha", "1.0");
        int alignment = miscJson.optInt("alignment", 0);
        int radius = UZUtility.dipToPix(miscJson.optInt("radius", 0));
        // Unlike the other sizes, textSize and border are passed on without dp conversion.
        int textSize = miscJson.optInt("textSize", 12);
        int border = miscJson.optInt("border", 0);
        String text = miscJson.optString("text", "");
        String borderColor = miscJson.optString("borderColor", "#01000000");
        String textColor = miscJson.optString("textColor", "#01000000");
        String backgroundColor = miscJson.optString("backgroundColor", "#01000000");
        String processColor = miscJson.optString("processColor", "#01000000");
        // An empty string is replaced here, while a missing key already took its optString
        // default. textColor is the exception: when missing it defaults to "#01000000", but when
        // empty it becomes "#000000".
        if (borderColor.length() == 0) borderColor = "#01000000";
        if (textColor.length() == 0) textColor = "#000000";
        if (backgroundColor.length() == 0) backgroundColor = "#01000000";
        if (processColor.length() == 0) processColor = "#01000000";

        // Null when "rect" is absent; it is handed to setImageRect unchanged.
        JSONObject imgRect = miscJson.optJSONObject("rect");
        String pic = miscJson.optString("pic", "");
        ImageTextButton itb = new ImageTextButton(getContext());
        // The suffix test runs first, so any path ending in gif or GIF, even one starting with
        // "widget", goes to setBackground(String) as given. Only non-gif "widget" paths are
        // resolved through uzContext and loaded as a bitmap. Any other value sets no image.
        if (pic.endsWith("gif") || pic.endsWith("GIF")) {
            itb.setBackground(pic);
        } else if (pic.startsWith("widget")) {
            Bitmap bitmap = UZUtility.getLocalImage(uzContext.makeRealPath(pic));
            itb.setBackgroundImage(bitmap);
        } else if (pic.startsWith("http")) {
            itb.setBackground(pic);
        }
        itb.setText(text);
        itb.setTextSize(textSize);
        // Color.parseColor and Float.parseFloat throw IllegalArgumentException on malformed
        // strings; the callers catch it as they catch JSONException.
        itb.setTextColor(Color.parseColor(textColor));
        itb.setBackgroundColor(Color.TRANSPARENT);
        itb.setBackgroundColor(backgroundColor, Float.parseFloat(alpha), processColor);
        itb.setImageRect(imgRect);
        // alignment values outside 0 to 9 leave the label's gravity unchanged.
        setLabelTextPosition(itb.getTextView(), alignment);
        itb.setRadius(radius);
        itb.setStrokeWidth(border);
        itb.setStrokeColor(Color.parseColor(borderColor));
        // The x and y offsets become left and top margins of FrameLayout params, measured from the
        // layer's top-left corner.
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(w, h);
        fParams.leftMargin = x;
        fParams.topMargin = y;
        // The tag is what the removal step above finds when the same code is added again.
        itb.setTag(code);
        // The listener is read when the click happens, so a listener set after the button was
        // added still gets the event, with this entry's code.
        itb.setOnClickListener(v -> {
            if (listener != null) {
                try {
                    JSONObject rsp = new JSONObject();
                    rsp.put("code", code);
                    rsp.put("text", "自定义控件点击事件");
                    listener.onClick(rsp);
                } catch (JSONException e) {
                }
            }
        });

        // Uses the same layer choice as the removal step, so removal and insertion always act on
        // one layer.
        if (autoHidden) {
            if (type.equals("small")) {
                autosmallLayout.addView(itb, fParams);
            } else {
                autofullLayout.addView(itb, fParams);
            }
        } else {
            if (type.equals("small")) {
                smallLayout.addView(itb, fParams);
            } else {
                fullLayout.addView(itb, fParams);
            }
        }
    }

    /**
     * Maps the numeric alignment from the style JSON to TextView gravity. Values 4, 8 and 9
     * combine a vertical setting with CLIP_HORIZONTAL.
     */
    private void setLabelTextPosition(TextView label, int position) {
        if (position == 0) { //居中
            label.setGravity(Gravity.CENTER);
        } else if (position == 1) { //靠上
            label.setGravity(Gravity.TOP);
        } else if (position == 2) { //水平居中
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (position == 3) { //靠右
            label.setGravity(Gravity.RIGHT);
        } else if (position == 4) {
            label.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL);
        } else if (position == 5) { //下左
            label.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (position == 6) { //下居中
            label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (position == 7) { //下右
            label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else if (position == 8) {
            label.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL);
        } else if (position == 9) { //垂直居中
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        }
    }

    /**
     * Stores the wrapper used by the play, refresh and full-screen handlers and by every state
     * callback.
     */
    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * First shows at most one auto layer: the one that matches the current screen mode, and only
     * when isVisible is true. The other auto layer is always made invisible. Then the whole view
     * is switched between GONE and VISIBLE, and the animation starts only when that switch
     * actually changes something. Example: full screen, isVisible true, view GONE gives autosmall
     * INVISIBLE, autofull VISIBLE, view VISIBLE, then the animation.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (mControlWrapper.isFullScreen()) {
            autosmallLayout.setVisibility(View.INVISIBLE);
            if (isVisible) {
                autofullLayout.setVisibility(VISIBLE);
            } else {
                autofullLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            autofullLayout.setVisibility(View.INVISIBLE);
            if (isVisible) {
                autosmallLayout.setVisibility(VISIBLE);
            } else {
                autosmallLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Hiding sets the whole view GONE, which also hides the non-auto layers and the built-in
        // buttons until it is shown again.
        if (isVisible) {
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        }
    }

    /**
     * Reports some states to the listener and updates the play controls. States not listed here
     * are ignored.
     */
    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_ERROR:
                if (listener != null) {
                    try {
                        JSONObject rsp = new JSONObject();
                        rsp.put("code", 9);
                        rsp.put("text", "网络错误");
                        listener.onClick(rsp);
                    } catch (JSONException e) {
                    }
                }
                break;
            // Before playback has started or after it was aborted, only the auto layers are
            // hidden; the non-auto layers keep their visibility.
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                autofullLayout.setVisibility(View.INVISIBLE);
                autosmallLayout.setVisibility(View.INVISIBLE);
                break;
            case VideoView.STATE_PLAYING:
                // Selected state is the playing look of the play button; full-screen uses the same
                // setSelected approach.
                mPlayButton.setSelected(true);
                mStartPlay.setVisibility(View.GONE);
                if (listener != null) {
                    try {
                        JSONObject rsp = new JSONObject();
                        rsp.put("code", 6);
                        rsp.put("text", "播放");
                        listener.onClick(rsp);
                    } catch (JSONException e) {
                    }
                }
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                // The large start button reappears on pause only in small-screen mode; entering
                // full screen also hides it.
                if (!mControlWrapper.isFullScreen()) {
                    mStartPlay.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    try {
                        JSONObject rsp = new JSONObject();
                        rsp.put("code", 7);
                        rsp.put("text", "暂停");
                        listener.onClick(rsp);
                    } catch (JSONException e) {
                    }
                }
                break;
            // Hides the whole overlay; it stays hidden until onVisibilityChanged is called with
            // true again.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                break;
            // Both buffering start and end report code 8. The play button follows isPlaying,
            // because buffering does not say whether playback is running.
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                mPlayButton.setSelected(mControlWrapper.isPlaying());
                if (listener != null) {
                    try {
                        JSONObject rsp = new JSONObject();
                        rsp.put("code", 8);
                        rsp.put("text", "缓冲");
                        listener.onClick(rsp);
                    } catch (JSONException e) {
                    }
                }
                break;
        }
    }

    /**
     * Swaps the layer set and the bottom bar's side margins for the new screen mode. The margins
     * are raw pixel values, not dp. Other player states skip the switch but still reach the cutout
     * padding below.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                autofullLayout.setVisibility(View.INVISIBLE);
                autosmallLayout.setVisibility(VISIBLE);
                fullLayout.setVisibility(View.INVISIBLE);
                smallLayout.setVisibility(VISIBLE);
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mBottomContainer.getLayoutParams();
                lParams.leftMargin = 10;
                lParams.rightMargin = 10;
                mBottomContainer.setLayoutParams(lParams);
                mFullScreen.setSelected(false);
                // In normal mode the back button follows the last showBack call; in full screen it
                // is always hidden.
                if (showBack) {
                    tv_back.setVisibility(VISIBLE);
                } else {
                    tv_back.setVisibility(View.GONE);
                }
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                autofullLayout.setVisibility(VISIBLE);
                autosmallLayout.setVisibility(View.INVISIBLE);
                fullLayout.setVisibility(VISIBLE);
                smallLayout.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) mBottomContainer.getLayoutParams();
                fParams.leftMargin = 100;
                fParams.rightMargin = 110;
                mBottomContainer.setLayoutParams(fParams);
                mFullScreen.setSelected(true);
                mStartPlay.setVisibility(GONE);
                tv_back.setVisibility(View.GONE);
                break;
        }

        // On a display with a cutout, pads the bottom bar on the side the cutout is on for the
        // activity's requested orientation. Example: cutoutHeight 80 in LANDSCAPE gives left
        // padding 80; REVERSE_LANDSCAPE puts it on the right. Other orientation values, such as
        // sensor modes, leave the padding as it was.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity != null && mControlWrapper.hasCutout()) {
            int orientation = activity.getRequestedOrientation();

            int cutoutHeight = mControlWrapper.getCutoutHeight();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mBottomContainer.setPadding(0, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mBottomContainer.setPadding(cutoutHeight, 0, 0, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                mBottomContainer.setPadding(0, 0, cutoutHeight, 0);
            }
        }
    }

    /**
     * Takes effect at once in any screen mode, and the flag is read again each time the player
     * returns to normal mode.
     */
    public void showBack(boolean showBack) {
        this.showBack = showBack;
        if (showBack) {
            tv_back.setVisibility(VISIBLE);
        } else {
            tv_back.setVisibility(View.GONE);
        }
    }

    /**
     * Progress updates are ignored; this overlay has no progress display.
     */
    @Override
    public void setProgress(int duration, int position) {

    }

    /**
     * Locking hides the overlay and unlocking shows it, both through onVisibilityChanged with no
     * animation, so the auto-layer rules apply as usual.
     */
    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    /**
     * Handles the three buttons registered with this view; the start button and back button use
     * their own lambdas instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play) {
            mControlWrapper.togglePlay();
        } else if (id == R.id.iv_refresh) {
            mControlWrapper.replay(true);
        }
    }

    /**
     * Looks up the hosting activity from the view's context and passes it to the wrapper, which
     * performs the full-screen switch and later calls onPlayerStateChanged.
     */
    private void toggleFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        mControlWrapper.toggleFullScreen(activity);
    }

    /**
     * One callback carries every event; the receiver tells them apart by the "code" value in rsp.
     */
    public interface OnActionListener {
        void onClick(JSONObject rsp);
    }

    /**
     * Replaces any earlier listener. Null is accepted, because every place that sends an event
     * checks for null first.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }
}
