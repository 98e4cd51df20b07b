/*
 * Mutable record of one face region: bounds, rotation in degrees, FaceLandmark entries and a
 * visibility flag.
 */
package app.galberio;

import android.graphics.Rect;

import java.util.ArrayList;

public final class FaceInfo {
	
	public Rect bounds;
	public float rotation;
	public ArrayList landmarks;
	public boolean visible;
}
