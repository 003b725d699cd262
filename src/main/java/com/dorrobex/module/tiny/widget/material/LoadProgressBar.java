package com.dorrobex.module.tiny.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin line at the foot of a slide. It fills with the playing position (0 to 1000); while the
 * video buffers (startIndeterminate) a segment grows from its middle again and again until the
 * next progress comes.
 */
public class LoadProgressBar extends View {
    private static final int MAX = 1000;
    private final Paint paint = new Paint();
    private int progress;
    private long bufferingSince = -1;

    public LoadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** The colour the line is drawn in. */
    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Any progress ends the buffering animation.
        bufferingSince = -1;
        invalidate();
    }

    public void startIndeterminate() {
        bufferingSince = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        if (bufferingSince < 0) {
            // Progress 500 on a 720 px width fills 360 px.
            canvas.drawRect(0, 0, width * progress / MAX, getHeight(), paint);
            return;
        }
        // part runs from 0 to just under 1 every 800 ms; at 400 ms (0.5) the segment covers the
        // middle half.
        float part = (SystemClock.uptimeMillis() - bufferingSince) % 800 / 800f;
        canvas.drawRect(width / 2 * (1 - part), 0, width / 2 * (1 + part), getHeight(), paint);
        // Redraws every frame until setProgress sets bufferingSince back to -1.
        postInvalidateOnAnimation();
    }
}
