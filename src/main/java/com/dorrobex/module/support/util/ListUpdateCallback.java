/*
 * Receives list edits as position ranges: insertions, removals, single-item moves, and changes
 * with a payload.
 */
package com.dorrobex.module.support.util;

public interface ListUpdateCallback {
    void onInserted(int position, int count);

    void onRemoved(int position, int count);

    void onMoved(int fromPosition, int toPosition);

    void onChanged(int position, int count, Object payload);
}
