/*
 * Static lookup tables that tell MaskRenderer how to size and place each mask image, keyed by its
 * asset file name. The static initializer fills them through putMaskConfig, one call per image,
 * and links parent masks to their child overlays through maskChildren. MaskRenderer reads the
 * tables on every layout. A missing key means the default: no shift, face width, height taken from
 * the drawable's aspect ratio, and the top at the face's top edge. Zeros are never stored, so a
 * zero and a missing entry behave the same.
 */
package app.galberio;

import java.util.HashMap;

public abstract class MaskConfig {
	/**
	 * Anchor names, compared with equals in MaskRenderer.layoutMask; each one picks whose y the
	 * mask's top is aligned against.
	 */
	public static final String eyeAnchor = "eye";
	public static final String noseAnchor = "nose";
	public static final String headAnchor = "head";
	public static final String chinAnchor = "chin";
	public static final String cheekAnchor = "cheek";
	public static final String mouthAnchor = "mouth";
	
	/**
	 * Fraction of the scaled face width added to the mask's left edge; for example, 0.1 on a 300
	 * px face shifts the mask right by 30 px.
	 */
	public static final HashMap shiftXRatio = new HashMap();
	/**
	 * Fraction of the mask's own height added to its top after anchoring; negative values move the
	 * mask up.
	 */
	public static final HashMap shiftYRatio = new HashMap();
	/**
	 * Multiplier on the scaled face width that gives the mask width.
	 */
	public static final HashMap widthRatio = new HashMap();
	/**
	 * Multiplier applied after the height has been derived from the width and the drawable's
	 * aspect ratio.
	 */
	public static final HashMap heightRatio = new HashMap();
	public static final HashMap anchorPart = new HashMap();
	/**
	 * Fraction of the mask height placed above the anchor line; without an entry the anchor is
	 * ignored and the top stays at the face's top edge.
	 */
	public static final HashMap anchorOffset = new HashMap();
	/**
	 * Maps a parent mask name to the child overlay names that renderMask lays out with it; each
	 * child needs its own putMaskConfig entry and a drawable under the same name.
	 */
	public static final HashMap maskChildren = new HashMap();
	
	/**
	 * Boxed zero; the float parameters unbox it, so the comparisons are numeric and both 0F and
	 * -0F count as zero.
	 */
	public static final Float zeroValue = 0F;

	static {
		// Worked reading: shift right by 10% of the face width, width 1.2 times the face width,
		// height from the aspect ratio, and 38% of the mask height above the face's top edge.
		putMaskConfig("1_mask.gif", 0.1F, 0F, 1.2F, 0F, headAnchor, 0.38F);
		putMaskConfig("mask_connected1.gif", 0F, 0F, 1.1F, 0F, noseAnchor, 0.1F);
		maskChildren.put("1_mask.gif", new String[] { "mask_connected1.gif" });

		putMaskConfig("2_mask.gif", 0F, 0F, 0F, 0.7F, headAnchor, 0.7F);
		putMaskConfig("mask_connected2.png", 0.03F, 0F, 1.25F, 1.1F, eyeAnchor, 0.3F);
		maskChildren.put("2_mask.gif", new String[] { "mask_connected2.png" });

		putMaskConfig("3_mask.gif", 0F, 0F, 1.4F, 0.8F, headAnchor, 0.4F);
		putMaskConfig("mask_connected3.png", 0F, 0F, 0.8F, 0F, cheekAnchor, 0.4F);
		// A parent may have several children; each one is laid out on its own against the same
		// face.
		putMaskConfig("mask_connected4.gif", 0.2F, 0F, 0.6F, 0.8F, headAnchor, 1.1F);
		maskChildren.put("3_mask.gif", new String[] { "mask_connected3.png", "mask_connected4.gif" });

		putMaskConfig("4_mask.gif",	0F, 0F, 1.5F, 1.2F, headAnchor, 0.6F);
		putMaskConfig("mask_connected5.png", 0F, 0F, 1.32F,	0.95F, eyeAnchor, 0.42F);
		maskChildren.put("4_mask.gif", new String[] { "mask_connected5.png" });

		putMaskConfig("5_mask.gif", 0F, 0F, 1.05F, 0F, headAnchor, 0.1F);
		// All-zero ratios leave this child at the face width and its natural aspect, with half its
		// height above the face top.
		putMaskConfig("mask_connected6.gif", 0F, 0F, 0F, 0F, headAnchor, 0.5F);
		maskChildren.put("5_mask.gif", new String[] { "mask_connected6.gif" });

		// A negative offset puts the top 0.35 mask heights below the face's top edge instead of
		// above it.
		putMaskConfig("6_mask.gif", 0F, 0F, 0.8F, 0.9F, headAnchor, -0.35F);
		putMaskConfig("mask_connected7.gif", 0F, 0F, 1.5F, 0.6F, headAnchor, 0.72F);
		maskChildren.put("6_mask.gif", new String[] { "mask_connected7.gif" });

		putMaskConfig("7_mask.png",	0F, 0F, 0.75F, 0F, eyeAnchor, 0.58F);
		putMaskConfig("mask_connected8.png", -0.03F, 0F, 1F, 1.05F, headAnchor, 0.1F);
		maskChildren.put("7_mask.png", new String[] { "mask_connected8.png" });

		putMaskConfig("8_mask.png",	0.03F, -0.15F, 1F, 0F, headAnchor, 0F);
		// A shiftY of -1 lifts this child by one full mask height after anchoring.
		putMaskConfig("mask_connected9.gif", 0F, -1F, 0F, 0F, headAnchor, 0.2F);
		putMaskConfig("mask_connected10.png", 0F, 0F, 1.1F, 0F, noseAnchor, 0.6F);
		maskChildren.put("8_mask.png", new String[] { "mask_connected9.gif", "mask_connected10.png" });

		putMaskConfig("9_mask.png",	0F, 0.12F, 0F, 0F, noseAnchor, 0.67F);
		putMaskConfig("mask_connected11.gif", 0F, 0F, 0F, 0.7F, headAnchor, 0.6F);
		maskChildren.put("9_mask.png", new String[] { "mask_connected11.gif" });

		putMaskConfig("10_mask.gif", 0F, 0F, 0F, 0F, headAnchor, 0.1F);
		putMaskConfig("mask_connected12.gif", -0.1F, 0F, 0F, 0F, headAnchor, 0.65F);
		maskChildren.put("10_mask.gif", new String[] { "mask_connected12.gif" });

		putMaskConfig("11_mask.gif", -0.05F, 0F, 0F, 1F, headAnchor, 0.18F);
		putMaskConfig("mask_connected13.png", 0F, 0F, 0.746F, 0F, eyeAnchor, 0.52F);
		maskChildren.put("11_mask.gif", new String[] { "mask_connected13.png" });

		putMaskConfig("12_mask.png", 0F, -0.05F, 0F, 0F, headAnchor, 0.2F);
		putMaskConfig("mask_connected14.gif", 0F, 0F, 0F, 0F, headAnchor, 0F);
		maskChildren.put("12_mask.png", new String[] { "mask_connected14.gif" });

		// There is no maskChildren entry, so renderMask lays out only this image.
		putMaskConfig("13_mask.png", -0.03F, 0F, 0F, 0F, noseAnchor, 0.92F);
		
		putMaskConfig("14_mask.png", 0F, 0F, 0F, 0F, headAnchor, 0F);
		putMaskConfig("mask_connected16.gif", 0.2F, 0F, 0.7F, 0.9F, headAnchor, 0.9F);
		maskChildren.put("14_mask.png", new String[] { "mask_connected16.gif" });

		putMaskConfig("15_mask.png", 0.01F, -0.2F, 1.1F, 0F, headAnchor, 0F);
		putMaskConfig("mask_connected17.gif", -0.2F, -0.8F, 0.8F, 0.9F, headAnchor, 0F);
		maskChildren.put("15_mask.png", new String[] { "mask_connected17.gif" });

		putMaskConfig("16_mask.png", 0F, 0F, 0F, 0F, headAnchor, 0.2F);
		putMaskConfig("mask_connected18.gif", -0.6F, 1F, 0.6F, 0.8F, headAnchor, 0F);
		maskChildren.put("16_mask.png", new String[] { "mask_connected18.gif" });

		putMaskConfig("17_mask.gif", 0.06F, 0F, 0F, 0F, headAnchor, 0.5F);
		putMaskConfig("mask_connected19.gif", 0.15F, 0F, 0.5F, 0.7F, mouthAnchor, 0.5F);
		maskChildren.put("17_mask.gif",	new String[] { "mask_connected19.gif" });

		// Keys include the extension, so this entry is separate from 17_mask.gif.
		putMaskConfig("17_mask.png", 0.025F, 0F, 0.95F, 0F, eyeAnchor, 0.85F);
		putMaskConfig("18_mask.png", 0F, 0F, 1.3F, 1.1F, eyeAnchor, 0.43F);
		putMaskConfig("19_mask.png", 0F, 0F, 0.82F, 0F, eyeAnchor, 0.79F);
		// A later call for the same name overwrites each nonzero value it carries, while its zeros
		// are skipped and never clear an earlier entry; here the second call replaces everything
		// the first one stored.
		putMaskConfig("20_mask.png", 0F, 0F, 0F, 0F, eyeAnchor, 0F);
		putMaskConfig("20_mask.png", 0.02F, 0F, 1.25F, 0.95F, eyeAnchor, 0.36F);
		putMaskConfig("21_mask.png", 0F, 0F, 1.2F, 1.1F, eyeAnchor, 0.41F);
		putMaskConfig("22_mask.png", 0F, 0.1F, 0.68F, 0F, eyeAnchor, 0.60F);
		putMaskConfig("23_mask.png", 0F, 0F, 0.7F, 0F, eyeAnchor, 0.53F);
		putMaskConfig("24_mask.png", 0.02F, 0F, 1.3F, 0.92F, eyeAnchor, 0.35F);
		putMaskConfig("25_mask.png", 0.01F, 0F, 1.2F, 1.1F, eyeAnchor, 0.355F);
		putMaskConfig("26_mask.png", -0.027F, 0F, 1.1F, 0F, eyeAnchor, 0.92F);
		putMaskConfig("27_mask.png", 0.02F, 0F, 1.3F, 0.9F, eyeAnchor, 0.35F);

		// A tiny but nonzero offset is stored, so alignAnchor runs; a 0 would leave no entry and
		// skip it.
		putMaskConfig("28_mask.gif", 0F, 0F, 0.9F, 0.95F, headAnchor, 0.001F);
		putMaskConfig("29_mask.gif", 0F, 0F, 0F, 0F, eyeAnchor, 0.73F);

		putMaskConfig("30_mask.gif", 0F, 0F, 0F, 0F, eyeAnchor, 0.62F);
		putMaskConfig("31_mask.gif", 0F, 0F, 0.9F, 1.2F, headAnchor, 0.04F);
		putMaskConfig("32_mask.png", -0.05F, 0F, 0F, 0F, noseAnchor, 0.9F);
		putMaskConfig("33_mask.png", 0F, 0F, 0F, 0F, noseAnchor, 0.92F);
		putMaskConfig("34_mask.png", 0.01F, 0F, 1.25F, 0.95F, eyeAnchor, 0.35F);
		putMaskConfig("35_mask.png", -0.02F, 0F, 0F, 0F, noseAnchor, 0.85F);
		putMaskConfig("36_mask.png", 0F, 0F, 0.82F, 0F, eyeAnchor, 0.79F);
		putMaskConfig("37_mask.png", 0F, 0F, 0.95F, 0F, headAnchor, 0.5F);
		
		putMaskConfig("38_mask.png", 0F, 0F, 0.95F, 0F, headAnchor, 0.5F);
		putMaskConfig("39_mask.png", 0F, 0F, 1.4F, 0F, noseAnchor, 0.85F);
		putMaskConfig("40_mask.png", 0.02F, 0F, 1.35F, 0.9F, eyeAnchor, 0.35F);
		putMaskConfig("41_mask.png", -0.02F, 0F, 0.85F, 0F, noseAnchor, 0.88F);
		putMaskConfig("42_mask.png", 0F, 0F, 1.1F, 1.3F, eyeAnchor, 0.35F);
		putMaskConfig("43_mask.png", -0.03F, 0F, 1.1F, 1F, eyeAnchor, 0.68F);

		putMaskConfig("44_mask.png", 0F, -0.15F, 1F, 0F, headAnchor, 0F);
		putMaskConfig("45_mask.gif", 0.3f, 0F, 0F, 0F, headAnchor, 0.6f);

		putMaskConfig("46_mask.gif", 0F, 0F, 1.4F, 0.9F, headAnchor, 0.25F);
		// After head anchoring with no offset, this child is lifted 1.5 of its own heights above
		// the face top.
		putMaskConfig("mask_connected15.gif", 0f, -1.5f, 0f, 0f, headAnchor, 0f);
		maskChildren.put("46_mask.gif", new String[] { "mask_connected15.gif" });
		
		putMaskConfig("47_mask.png", 0F, 0F, 1.2F, 0F, eyeAnchor, 0.695F);
	}

	/**
	 * Records one mask's parameters, storing only nonzero numbers and a non-null anchor, so
	 * omitted values fall back to MaskRenderer's defaults. Repeating a name overwrites field by
	 * field, not as a whole.
	 */
	public static void putMaskConfig(
		String maskUrl,
		float shiftX,
		float shiftY,
		float widthRatio,
		float heightRatio,
		String anchor,
		float anchorOffset) {
		if (shiftX != zeroValue)
			shiftXRatio.put(maskUrl, shiftX);

		if (shiftY != zeroValue)
			shiftYRatio.put(maskUrl, shiftY);

		if (widthRatio != zeroValue)
			MaskConfig.widthRatio.put(maskUrl, widthRatio);

		if (heightRatio != zeroValue)
			MaskConfig.heightRatio.put(maskUrl, heightRatio);

		if (anchor != null)
			anchorPart.put(maskUrl, anchor);

		if (anchorOffset != zeroValue)
			MaskConfig.anchorOffset.put(maskUrl, anchorOffset);
	}
}
