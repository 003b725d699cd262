/*
 * Hooks for drawing an item view shifted by dX and dY in a RecyclerView, both beneath and above
 * the list content, and for a view being selected or cleared.
 */
package com.dorrobex.module.support.widget.helper;

import android.graphics.Canvas;
import android.view.View;

import android.support.v7.widget.RecyclerView;

public interface ItemTouchUIUtil {
    void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void clearView(View view);

    void onSelected(View view);
}
