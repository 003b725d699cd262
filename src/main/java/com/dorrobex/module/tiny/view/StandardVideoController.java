package com.dorrobex.module.tiny.view;

import android.content.Context;

import xyz.doikki.videoplayer.controller.GestureVideoController;

/**
 * The fixed players' and the ad player's controller: it has no views of its own; the title bar,
 * the live controls and the ad views join it as control components. A tap shows or hides them,
 * and in full screen a slide seeks or sets the volume or brightness.
 */
public class StandardVideoController extends GestureVideoController {

    public StandardVideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // 0 names no layout resource. Every view comes from the components added to the
        // controller.
        return 0;
    }
}
