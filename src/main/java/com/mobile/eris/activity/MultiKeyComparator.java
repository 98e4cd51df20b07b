package com.mobile.eris.activity;

import android.hardware.Camera;

import app.deviceinfo.AppUtils;

import com.mobile.eris.model.Attachment;

import java.util.Comparator;

/**
 * Kind 0 orders Camera.Size ascending by height, then by width. Any other kind orders Attachment
 * objects.
 */
public final class MultiKeyComparator implements Comparator {
    public final int kind;

    public MultiKeyComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        switch (i) {
            case 0:
                Camera.Size size3 = (Camera.Size) obj;
                Camera.Size size4 = (Camera.Size) obj2;
                if (size3.height != size4.height) {
                    return size3.height <= size4.height ? -1 : 1;
                }
                if (size3.width != size4.width) {
                    return size3.width <= size4.width ? -1 : 1;
                }
                return 0;
            default:
                Attachment attachment = (Attachment) obj;
                Attachment attachment2 = (Attachment) obj2;
                int i3 = 0;
                try {
                    // Stored sizes are compared only when both are positive. Attachments without a
                    // positive size come first, and among them numbers parsed from the paths decide.
                    if (attachment.getSize() > 0.0d && attachment2.getSize() > 0.0d) {
                        i3 = Double.compare(attachment.getSize(), attachment2.getSize());
                    } else if ((attachment.getSize() > 0.0d) != (attachment2.getSize() > 0.0d)) {
                        i3 = attachment.getSize() > 0.0d ? 1 : -1;
                    } else {
                        i3 = Double.valueOf(AppUtils.parseNumber(attachment.getPath())).compareTo(Double.valueOf(AppUtils.parseNumber(attachment2.getPath())));
                    }
                } catch (Exception unused) {
                }
                return i3;
        }
    }
}
