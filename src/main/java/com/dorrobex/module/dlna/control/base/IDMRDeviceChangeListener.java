package com.dorrobex.module.dlna.control.base;

/**
 * Told on the main thread each time the list of media renderers (DMRs) changes.
 */
public interface IDMRDeviceChangeListener {
    /**
     * The control point's searches always pass false.
     */
    void onDMRDeviceChange(boolean isSelDeviceChange);
}
