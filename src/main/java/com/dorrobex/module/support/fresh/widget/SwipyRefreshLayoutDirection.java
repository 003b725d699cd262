/*
 * Refresh directions a swipe layout may allow, each carrying an int code.
 */
package com.dorrobex.module.support.fresh.widget;

public enum SwipyRefreshLayoutDirection {
    TOP(0), BOTTOM(1), BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    /**
     * Unknown codes, such as 5, fall back to BOTH instead of failing.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        return BOTH;
    }
}
