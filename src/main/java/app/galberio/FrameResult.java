/*
 * Pairs one frame bitmap with the point lists computed for its faces.
 */
package app.galberio;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class FrameResult {
    public Bitmap bitmap;
    public ArrayList faces;
}
