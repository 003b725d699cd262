package com.dorrobex.module.tiny.controller;

import android.content.Context;

import xyz.doikki.videoplayer.controller.BaseVideoController;

/**
 * The list player's controller: it has no views of its own; the current page's FullSlideView
 * joins it as a control component and draws the controls.
 */
public class SlideFullController extends BaseVideoController {

    public SlideFullController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
