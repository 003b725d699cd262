/*
 * One ImageView fills the frame, and show() picks its drawable from the liked flag. Every icon or
 * state setter calls show, so a change appears at once. The icon fields are package-private so a
 * subclass can swap the defaults, and shape() and heart() are static helpers that other views in
 * the package also draw with.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A like toggle: a tap flips the state and tells the listener which way it went. It shows the
 * liked or the unliked icon (a red or a white heart until icons are given) at the icon size.
 */
public class LikeButton extends FrameLayout {
    private final ImageView icon;
    /**
     * Package-private so a subclass in the same package can replace the default icons before
     * calling show().
     */
    Drawable likedIcon = shape(heart(), Color.RED);
    Drawable unlikedIcon = shape(heart(), Color.WHITE);
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setOnClickListener(v -> {
            // The state flips before the listener runs, so the listener is told the new state.
            setLiked(!liked);
            if (listener != null) {
                if (liked) {
                    listener.liked();
                } else {
                    listener.unLiked();
                }
            }
        });
        show();
    }

    public void setIcon(Bitmap likedBitmap, Bitmap unlikedBitmap) {
        likedIcon = new BitmapDrawable(getResources(), likedBitmap);
        unlikedIcon = new BitmapDrawable(getResources(), unlikedBitmap);
        show();
    }

    /**
     * Each load's callback replaces its own icon and redraws, so the two pictures may arrive in
     * either order.
     */
    public void setIconUrl(String likedUrl, String unlikedUrl) {
        SmartImageView.load(likedUrl, bitmap -> {
            likedIcon = new BitmapDrawable(getResources(), bitmap);
            show();
        });
        SmartImageView.load(unlikedUrl, bitmap -> {
            unlikedIcon = new BitmapDrawable(getResources(), bitmap);
            show();
        });
    }

    public void setIconSizePx(int size) {
        icon.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Only a tap notifies the listener; setting the state here is silent.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
        show();
    }

    public boolean getIsLike() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    void show() {
        icon.setImageDrawable(liked ? likedIcon : unlikedIcon);
    }

    static Drawable shape(Shape shape, int color) {
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * A heart outline in a 100x100 box: two cubic curves leave the bottom tip at (50, 90) and meet
     * at the top notch (50, 22), mirrored about x = 50.
     */
    static Shape heart() {
        Path path = new Path();
        path.moveTo(50, 90);
        path.cubicTo(-30, 35, 15, -15, 50, 22);
        path.cubicTo(85, -15, 130, 35, 50, 90);
        // PathShape scales the 100x100 box to the drawable's bounds, so the heart fits any icon
        // size.
        return new PathShape(path, 100, 100);
    }

    public interface OnLikeListener {
        void liked();

        void unLiked();
    }
}
