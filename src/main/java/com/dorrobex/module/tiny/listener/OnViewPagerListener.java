package com.dorrobex.module.tiny.listener;

/** What a ViewPagerLayoutManager tells of its pages. */
public interface OnViewPagerListener {
    /** A page has been laid out alone: the first page, or the one jumped to. */
    void onInitComplete();

    /** The page at position has left the screen; isNext when the pager was moving forwards. */
    void onPageRelease(boolean isNext, int position);

    /** Scrolling stopped on the page at position; isBottom when it is the last. */
    void onPageSelected(int position, boolean isBottom);
}
