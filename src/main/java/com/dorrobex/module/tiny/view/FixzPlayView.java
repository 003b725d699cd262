package com.dorrobex.module.tiny.view;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The live form of the fixed player: a live stream has no timeline to slide along, so a slide in
 * full screen does not seek.
 */
public class FixzPlayView extends FixdPlayView {

    public FixzPlayView(Context context) {
        super(context);
    }

    @Override
    public void setPlayData(UZModuleContext ctx, UZModuleContext listener, boolean live, int radius) {
        super.setPlayData(ctx, listener, live, radius);
        // Must follow super.setPlayData, which builds mController afresh; before that call there
        // is no controller to set.
        mController.setCanChangePosition(false);
    }
}
