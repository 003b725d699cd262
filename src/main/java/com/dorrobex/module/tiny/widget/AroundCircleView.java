/*
 * The tick runnable re-posts itself on a main-looper Handler and adds 1 to progress each time, so
 * MAX steps together take time seconds. setProgress wraps back to 0 at MAX and calls the listener.
 * onDraw draws a faint full track, then a coloured arc for the progress. Padding keeps the picture
 * inside the ring.
 */
package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * The red packet: its picture inside a ring that fills from 0 to 100. Once started the ring
 * fills in time seconds; whenever it is full, by time or by setProgress, the listener hears of it
 * and the ring starts again from empty.
 */
public class AroundCircleView extends SmartImageView {
    private static final int MAX = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int time = 10;
    private OnCompleteListener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setProgress(progress + 1);
            // The step is time*1000/MAX ms, so the default 10 s gives 100 ms per step. The long
            // literal keeps large times from overflowing.
            handler.postDelayed(this, time * 1000L / MAX);
        }
    };

    public AroundCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int stroke = UZUtility.dipToPix(3);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x66FFFFFF);
        // Copies the track's stroke style and width, so the two paints differ only in colour.
        ring.set(track);
        ring.setColor(0xFFFFC107);
        // Padding of twice the stroke width leaves a gap between the picture and the ring drawn at
        // the edge.
        setPadding(stroke * 2, stroke * 2, stroke * 2, stroke * 2);
    }

    public void setAroundImage(String pic, UZModuleContext context) {
        // A "widget" path is resolved through the module context. A value with neither prefix
        // leaves the picture unchanged.
        if (pic.startsWith("widget")) {
            Bitmap bitmap = UZUtility.getLocalImage(context.makeRealPath(pic));
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } else if (pic.startsWith("http")) {
            setImageUrl(pic);
        }
    }

    /**
     * The new time applies from the next delay that is posted; a tick already queued keeps its old
     * delay.
     */
    public void setTime(int seconds) {
        time = seconds;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing the tick first keeps a single chain, so calling start twice does not double the
        // speed.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, time * 1000L / MAX);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Any value at or above MAX resets to 0 and fires the listener once. Values below 0 are
        // stored as they are.
        if (progress >= MAX) {
            this.progress = 0;
            if (listener != null) {
                listener.onComplete();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = track.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, track);
        // -90 starts the arc at the top. Progress 25 sweeps 360*25/100 = 90 degrees clockwise, to
        // the right side.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ring);
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
