/*
 * Computes where a mask drawable sits over a face and how it is rotated, writing the box and
 * matrix into a FaceLandmarks result. renderMask drives the work. It first lays out child overlays
 * from MaskConfig.maskChildren and stores them in state.headers. The main mask is then either laid
 * out and passed to the owning renderer's composeFrame, or, when the state has a callback, given
 * only its landmarks and handed to that callback. Image coordinates are mapped to view space
 * through scaleX, scaleY and offsetY.
 */
package app.galberio;

import R.GameCallbacks;
import R.IntPair;
import app.deviceinfo.CrashReporter;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public final class MaskRenderer {
	
	public GalbeRioRenderer drawables;
	public GameCallbacks target;
	/**
	 * Vertical offset added after scaling in mapY; x gets no offset, only scaleX.
	 */
	public int offsetY;
	public float scaleX;
	public float scaleY;
	public IntPair settings;

	/**
	 * Routes each landmark to a named field by its type code; unlisted codes are ignored and a
	 * repeated code keeps the last one. A null list leaves every field as it was.
	 */
	public static void copyLandmarks(FaceLandmarks result, FaceInfo face) {
		if (face.landmarks != null) {
			for (FaceLandmark landmark : (ArrayList<FaceLandmark>) face.landmarks) {
				if (landmark.type == 4)
					result.leftEye = landmark.position;
				else if (landmark.type == 10)
					result.rightEye = landmark.position;
				else if (landmark.type == 6)
					result.noseTip = landmark.position;
				else if (landmark.type == 0)
					result.chin = landmark.position;
				else if (landmark.type == 5)
					result.mouthLeft = landmark.position;
				else if (landmark.type == 11)
					result.mouthRight = landmark.position;
				else if (landmark.type == 1)
					result.leftCheek = landmark.position;
				else if (landmark.type == 7)
					result.rightCheek = landmark.position;
			}
		}
	}
	
	public final void renderMask(ImageLoadState state) {
		try {
			FaceLandmarks result = null;
			
			// Children are laid out first, so they are in state.headers before the main mask is
			// dispatched.
			String[] subMasks = (String[]) MaskConfig.maskChildren.get(state.url);
			if (subMasks != null) {
				// headers is created once and reused, so entries from an earlier call stay unless
				// a child of the same name overwrites them.
				if (state.headers == null)
					state.headers = new HashMap();
				
				for (String subMask : subMasks) {
					result = new FaceLandmarks();
					// Each child uses its own drawable and config but the same face.
					layoutMask(result, state.faceRegion, (Drawable) drawables.stickerDrawables.get(subMask), subMask);
					FaceInfo face = state.faceRegion;
					double rangle = (double) face.rotation;
					// Children are always rotated by the face angle around their own center, as
					// dispatchResult does when propagate is true.
					result.matrix.reset();
					result.matrix.postRotate((float) rangle, result.centerX, result.centerY);
					state.headers.put(subMask, result);
				}
			}

			// A fresh result replaces the last child's box, so the main mask never reuses it.
			state.transform = result = new FaceLandmarks();
			// With a callback, layout is left to the callback; only the landmarks are copied here.
			if (state.callback == null) {
				layoutMask(result, state.faceRegion, state.placeholder, state.url);
				dispatchResult(state, true);
			} else {
				copyLandmarks(result, state.faceRegion);
				state.callback.publish(this, state);
			}
		} catch (Exception ex) {
			// Failures are logged and not rethrown, so the state may be left partly updated.
			CrashReporter.instance.log(ex, false);
		}
	}
	
	/**
	 * Width is the face rect width times scaleX, then times widthRatio; height is the width times
	 * the drawable's aspect ratio, then times heightRatio. For example, a 200 px face with scaleX
	 * 1.5 gives w = 300, a ratio of 1.2 gives 360, and a 100×50 drawable gives a height of 180.
	 */
	public final void layoutMask(FaceLandmarks result, FaceInfo face, Drawable mask, String maskUrl) {
		copyLandmarks(result, face);
		Rect rect = face.bounds;
		float w = (rect.right - rect.left) * scaleX;
		result.width = w;
		
		if (MaskConfig.widthRatio.get(maskUrl) != null)
			result.width = (float) (((double) result.width * ((Float) MaskConfig.widthRatio.get(maskUrl))));

		// Expects a drawable with a positive intrinsic size, since its width is the divisor.
		result.height = result.width * mask.getIntrinsicHeight() / mask.getIntrinsicWidth();
		
		if (MaskConfig.heightRatio.get(maskUrl) != null)
			result.height = (float) (((double) result.height * ((Float) MaskConfig.heightRatio.get(maskUrl))));

		float baseHeight = result.height;
		
		// centerX and centerY, the rotation pivot, are set only when both eyes are present.
		if (result.leftEye != null && result.rightEye != null) {
			result.centerX = midpoint(result.leftEye.x, result.rightEye.x) * scaleX;
			result.centerY = mapY((result.leftEye.y + result.rightEye.y) / 2F);
			result.left = result.centerX - result.width / 2F;
		} else {
			// Without eyes the mask is centered on the face rect; a 360 px mask on a 300 px face
			// starts 30 px to its left.
			float offset = (w - result.width) / 2F;
			result.left = rect.left * scaleX + offset;
		}

		// The shift uses the face width w, not the mask width.
		if (MaskConfig.shiftXRatio.get(maskUrl) != null)
			result.left += (float) ((double) w * ((Float) MaskConfig.shiftXRatio.get(maskUrl)));

		// The default top is the face's top edge; an anchor below may replace it.
		result.top = mapY(rect.top);

		// If the landmarks the anchor needs are missing, the anchor is skipped and the default top
		// stays.
		if (MaskConfig.anchorPart.get(maskUrl) != null) {
			String anchorType = (String) MaskConfig.anchorPart.get(maskUrl);
			
			if (MaskConfig.eyeAnchor.equals(anchorType) && result.leftEye != null && result.rightEye != null)
				alignAnchor(result, maskUrl, (result.leftEye.y + result.rightEye.y) / 2F);
			else if (MaskConfig.chinAnchor.equals(anchorType) && result.chin != null)
				alignAnchor(result, maskUrl, result.chin.y);
			else if (MaskConfig.mouthAnchor.equals(anchorType) && result.mouthLeft != null && result.mouthRight != null)
				alignAnchor(result, maskUrl, (result.mouthLeft.y + result.mouthRight.y) / 2F);
			else if (MaskConfig.noseAnchor.equals(anchorType) && result.noseTip != null)
				alignAnchor(result, maskUrl, result.noseTip.y);
			else if (MaskConfig.headAnchor.equals(anchorType))
				alignAnchor(result, maskUrl, rect.top);
			else if (MaskConfig.cheekAnchor.equals(anchorType)) {
				if (result.leftCheek != null && result.rightCheek != null)
					alignAnchor(result, maskUrl, (result.leftCheek.y + result.rightCheek.y) / 2F);
			}
		}

		// Applied after anchoring, so it moves the top even when an anchor has set it.
		if (MaskConfig.shiftYRatio.get(maskUrl) != null)
			result.top += ((float) ((double) baseHeight * (double) ((Float) MaskConfig.shiftYRatio.get(maskUrl))));
	}

	public final float midpoint(float startProgress, float endProgress) {
		return (startProgress + endProgress) / 2F;
	}
	
	/**
	 * Rebuilds the main result's matrix, rotating by the face angle only when propagate is set,
	 * then hands the state to the owning renderer's composeFrame.
	 */
	public final void dispatchResult(ImageLoadState state, boolean propagate) {
		FaceLandmarks result = state.transform;
		FaceInfo face = state.faceRegion;
		float degrees = face.rotation;
		result.matrix.reset();
		
		if (propagate)
			result.matrix.postRotate(degrees, result.centerX, result.centerY);
		
		GameCallbacks target = this.target;
		// The callback path composes without taking the renderer's lock.
		if (state.callback != null) {
			((GalbeRioRenderer) target.owner).composeFrame(state);
			return;
		}
		
		// without a callback the result is handed over under the renderer's lock
		synchronized (GalbeRioRenderer.lock) {
			((GalbeRioRenderer) target.owner).composeFrame(state);
		}
	}
	
	/**
	 * Converts an image y to view space; for example, y 100 with scaleY 2 and offsetY 10 gives
	 * 210.
	 */
	public final float mapY(float y) {
		return y * scaleY + offsetY;
	}
	
	/**
	 * Places the top so that anchorOffset times the mask height lies above the anchor's view y; an
	 * anchor at 210 with offset 0.38 and height 200 gives a top of 134. With no offset entry the
	 * top is left unchanged.
	 */
	public final void alignAnchor(FaceLandmarks result, String maskUrl, float y) {
		if (MaskConfig.anchorOffset.get(maskUrl) != null)
			result.top = (mapY(y) - ((Float) MaskConfig.anchorOffset.get(maskUrl)) * result.height);
	}
}
