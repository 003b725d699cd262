package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

/**
 * The follow toggle: a tap flips following and tells the listener. The given icon (a red dot until
 * one is given) asks to follow; once followed a grey dot shows.
 */
public class FocusButton extends LikeButton {

    public FocusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Liked means followed here: grey when followed, red while not.
        likedIcon = shape(new OvalShape(), Color.GRAY);
        unlikedIcon = shape(new OvalShape(), Color.RED);
        // Shown again because the superclass constructor already showed its hearts.
        show();
    }

    public void setIcon(Bitmap bitmap) {
        // Only the follow icon is replaced; the followed state keeps the grey dot.
        unlikedIcon = new BitmapDrawable(getResources(), bitmap);
        show();
    }

    public void setIconUrl(String url) {
        SmartImageView.load(url, this::setIcon);
    }

    public interface OnLikeListener extends LikeButton.OnLikeListener {
    }
}
