package com.dorrobex.module.support.fresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.uzmap.pkg.uzkit.UZUtility;

/**
 * Holds one scrolling child and lets the user pull it past its top or its bottom edge, as the
 * direction allows (TOP by default). A spinner follows the pull; a pull longer than 64dp reports
 * its edge to the listener and keeps spinning until setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {
    private final ProgressBar spinner;
    private final int slop;
    private final int trigger;
    protected boolean scale;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private SwipyRefreshLayoutDirection pulling;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = UZUtility.dipToPix(64);
        spinner = new ProgressBar(context);
        spinner.setVisibility(INVISIBLE);
        addView(spinner, new LayoutParams(UZUtility.dipToPix(40), UZUtility.dipToPix(40), Gravity.CENTER_HORIZONTAL));
    }

    /** The content goes under the spinner. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, child == spinner ? index : 0, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : INVISIBLE);
        if (!refreshing) {
            pulling = null;
        }
    }

    private boolean allows(SwipyRefreshLayoutDirection edge) {
        return direction == edge || direction == SwipyRefreshLayoutDirection.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null) {
            View content = getChildAt(0);
            if (dy > slop && allows(SwipyRefreshLayoutDirection.TOP) && !content.canScrollVertically(-1)) {
                pulling = SwipyRefreshLayoutDirection.TOP;
            } else if (dy < -slop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !content.canScrollVertically(1)) {
                pulling = SwipyRefreshLayoutDirection.BOTTOM;
            }
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null || refreshing) {
            return false;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(-trigger, Math.min(trigger, dy / 2));
                spinner.setTranslationY(pulling == SwipyRefreshLayoutDirection.TOP ? offset : getHeight() - spinner.getHeight() + offset);
                if (scale) {
                    spinner.setScaleX(Math.min(1f, Math.abs(dy) / trigger));
                    spinner.setScaleY(Math.min(1f, Math.abs(dy) / trigger));
                }
                spinner.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dy) >= trigger) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh(pulling);
                    }
                    break;
                }
                // a short pull is let go
            case MotionEvent.ACTION_CANCEL:
                setRefreshing(false);
                break;
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }
}
