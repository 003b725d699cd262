/*
 * One rotation animator is built with the view. It starts when the view is attached and is
 * cancelled when it is detached, so it does not run off screen.
 */
package com.dorrobex.module.tiny.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/** The music disc of a slide: its picture turns round while the view is on screen. */
public class MusicalNoteLayout extends SmartImageView {
    private final ObjectAnimator spin = ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f);

    public MusicalNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn every 5 s at a steady speed, repeated forever. After a cancel, start runs
        // again from 0 degrees.
        spin.setDuration(5000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spin.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        spin.cancel();
        super.onDetachedFromWindow();
    }
}
