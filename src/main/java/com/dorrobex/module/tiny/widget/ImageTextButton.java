package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * A custom control: a picture placed by setImageRect under a text label, on a rounded, bordered
 * background that takes the process colour while pressed.
 */
public class ImageTextButton extends FrameLayout {
    private final SmartImageView image;
    private final TextView text;
    private final GradientDrawable normal = new GradientDrawable();
    private final GradientDrawable pressed = new GradientDrawable();
    private int strokeWidth;
    private int strokeColor;

    public ImageTextButton(Context context) {
        super(context);
        image = new SmartImageView(context);
        // FIT_XY stretches the picture to its box, ignoring the aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        text = new TextView(context);
        // Added after the image so the label is drawn over it.
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The picture at an http URL or a local path; of a GIF, its first frame. */
    public void setBackground(String url) {
        image.setImageUrl(url);
    }

    public void setBackgroundImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setTextSize(int size) {
        text.setTextSize(size);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setTextFont(Typeface typeface) {
        text.setTypeface(typeface);
    }

    public TextView getTextView() {
        return text;
    }

    /** color fills the background at alpha (0 to 1), processColor while pressed. */
    public void setBackgroundColor(String color, float alpha, String processColor) {
        // Color.parseColor throws IllegalArgumentException on an unreadable colour in either
        // argument.
        normal.setColor(Color.parseColor(color));
        pressed.setColor(Color.parseColor(processColor));
        // Alpha 0 to 1 becomes 0 to 255, truncated to an int: 0.5 gives 127. Both states share it.
        normal.setAlpha((int) (alpha * 255));
        pressed.setAlpha((int) (alpha * 255));
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first matching state, and the empty set matches every
        // state, so pressed must come first.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        // With a Drawable this is View.setBackground, not the String overload above.
        setBackground(states);
    }

    /** The picture's place in dp: x, y, w, h; a missing rect or size fills the button. */
    public void setImageRect(JSONObject rect) {
        // A null rect leaves the picture's current layout, which fills the button from the start.
        if (rect == null) {
            return;
        }
        int w = rect.optInt("w", 0);
        int h = rect.optInt("h", 0);
        // A missing size, or one of 0 or less, fills that axis: w 40 and h 0 give 40 dp wide at
        // full height.
        LayoutParams params = new LayoutParams(w > 0 ? UZUtility.dipToPix(w) : LayoutParams.MATCH_PARENT,
                h > 0 ? UZUtility.dipToPix(h) : LayoutParams.MATCH_PARENT);
        params.leftMargin = UZUtility.dipToPix(rect.optInt("x", 0));
        params.topMargin = UZUtility.dipToPix(rect.optInt("y", 0));
        image.setLayoutParams(params);
    }

    /**
     * Radius in pixels, for both states.
     */
    public void setRadius(int radius) {
        normal.setCornerRadius(radius);
        pressed.setCornerRadius(radius);
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        // Width and colour are kept so the two setters work in either order. Until a colour is
        // set, the border colour is 0, which is transparent.
        normal.setStroke(strokeWidth, strokeColor);
        pressed.setStroke(strokeWidth, strokeColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        normal.setStroke(strokeWidth, strokeColor);
        pressed.setStroke(strokeWidth, strokeColor);
    }
}
