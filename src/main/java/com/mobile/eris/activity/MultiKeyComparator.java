/*
 * Orders values in one of two ways, chosen by `kind`. Kind 0 sorts Camera.Size values by height,
 * then by width. Any other kind sorts attachments by stored size, falling back to a number parsed
 * from each path. It implements the raw Comparator, so the arguments are cast to the expected
 * type.
 */
package com.mobile.eris.activity;

import android.hardware.Camera;

import app.deviceinfo.AppUtils;

import com.mobile.eris.model.Attachment;

import java.util.Comparator;

public final class MultiKeyComparator implements Comparator {
    public final int kind;

    public MultiKeyComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        int i = this.kind;
        switch (i) {
            case 0:
                Camera.Size firstSize = (Camera.Size) first;
                Camera.Size secondSize = (Camera.Size) second;
                if (firstSize.height != secondSize.height) {
                    // The heights are known to differ here, so "<=" acts as "<". For example,
                    // 640x480 against 1280x720 gives -1 from height alone.
                    return firstSize.height <= secondSize.height ? -1 : 1;
                }
                if (firstSize.width != secondSize.width) {
                    // Equal heights fall to width, so 640x480 against 1280x480 gives -1.
                    return firstSize.width <= secondSize.width ? -1 : 1;
                }
                return 0;
            default:
                Attachment firstAttachment = (Attachment) first;
                Attachment secondAttachment = (Attachment) second;
                int result = 0;
                try {
                    // Stored sizes are compared only when both are positive. Attachments without a
                    // positive size come first, and among them numbers parsed from the paths decide.
                    if (firstAttachment.getSize() > 0.0d && secondAttachment.getSize() > 0.0d) {
                        result = Double.compare(firstAttachment.getSize(), secondAttachment.getSize());
                    } else if ((firstAttachment.getSize() > 0.0d) != (secondAttachment.getSize() > 0.0d)) {
                        // For example, sizes 0 and 3.5 give -1, putting the unsized attachment
                        // first.
                        result = firstAttachment.getSize() > 0.0d ? 1 : -1;
                    } else {
                        result = Double.valueOf(AppUtils.parseNumber(firstAttachment.getPath())).compareTo(Double.valueOf(AppUtils.parseNumber(secondAttachment.getPath())));
                    }
                } catch (Exception unused) {
                }
                return result;
        }
    }
}
