/*
 * Switches the crop view's zoom mode on click, logging any failure. Mode 0 sets zoom mode 4, and
 * any other mode sets zoom mode 1. Each instance is bound to one view and one fixed mode at
 * construction.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.View;

import com.mobile.eris.img.crop.CropImageView;

public final class CropZoomClickListener implements View.OnClickListener {
    public final int mode;
    public final CropImageView cropView;

    public CropZoomClickListener(CropImageView cropView, int mode) {
        this.mode = mode;
        this.cropView = cropView;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0: {
                try {
                    cropView.setZoomMode(4);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                try {
                    cropView.setZoomMode(1);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
