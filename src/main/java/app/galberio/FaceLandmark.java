/*
 * Pairs a landmark type code with its point; MaskRenderer.copyLandmarks routes each code to a
 * named field.
 */
package app.galberio;

import android.graphics.PointF;

public final class FaceLandmark {
	
	public int type;
	public PointF position;
}
