/*
 * Draws a stroked circle over the picture and runs a scale pulse on demand. The border's width and
 * colour live in one Paint, and onDraw reads its stroke width to decide whether to draw it at all.
 * setEnablePlay keeps at most one animator and puts the scale back when the pulse stops.
 */
package com.dorrobex.module.tiny.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/** The author's avatar: a picture in a round border that pulses while the author is live. */
public class AnimationImageView extends SmartImageView {
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator pulse;

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        // A width of 0 makes onDraw skip the border until setBorderWidth gives a positive width.
        border.setStrokeWidth(0);
    }

    public void setBorderWidth(int width) {
        border.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        border.setColor(color);
        invalidate();
    }

    public void setEnablePlay(boolean play) {
        // With a pulse already running, another true call does nothing, so two animators never
        // fight over the scale.
        if (play && pulse == null) {
            // Scales both axes from 1 to 0.85 and back, 600 ms each way, around the view's pivot.
            pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(SCALE_X, 1f, 0.85f), PropertyValuesHolder.ofFloat(SCALE_Y, 1f, 0.85f));
            pulse.setDuration(600);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.start();
        } else if (!play && pulse != null) {
            pulse.cancel();
            pulse = null;
            // cancel leaves the scale wherever the pulse stopped, so the view is reset to full
            // size.
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = border.getStrokeWidth();
        if (width > 0) {
            // The radius is half the shorter side less half the stroke, which keeps the whole
            // stroke inside the view. For example, a 100x80 view with width 4 gives a circle of
            // radius 38 centred at (50, 40).
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - width / 2, border);
        }
    }
}
