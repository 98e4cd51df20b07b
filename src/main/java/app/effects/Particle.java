package app.effects;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.customgame.BroadcastOverlayController;
import app.gifts.ParticleRenderer;
import app.json.AppUtils2;
import app.ui3.IndexUtils;
import game.board.MarkerType;

import java.util.Random;

public final class Particle
{
	public final Bitmap bitmap;
	public final int cellSize;
	public final ParticleRenderer context;
	public final boolean isFlagged;
	public final boolean isWrapped;
	public final boolean isStriped;
	
	public final int divisions;
	public final RectF startRect;
	public final RectF targetRect;
	public final RectF rect;
	public final RectF baseRect;
	
	public final float radius;
	public float speed;
	
	public int offsetX;
	public int offsetY;
	
	/**
	 * sourceRect is kept as cellSize. startRect, the particle's own square, is changed in place: it
	 * is moved by direction and resized to a square of side radius, and kept as the field rect that
	 * each drawn frame moves. baseRect keeps the untouched copy. rect, the area around an exploding
	 * wrapped piece (null without one), is kept as the field startRect, where its bomb frames are drawn.
	 */
	public Particle(ParticleRenderer context, Bitmap bitmap, int sourceRect, int direction, int divisions, RectF startRect, RectF targetRect, RectF rect, MarkerType markerType, boolean isWrapped, boolean isFlagged)
	{
		this.context = context;
		this.bitmap = bitmap;
		cellSize = sourceRect;
		isStriped = markerType.isBlocker() && !markerType.equals(MarkerType.DEFAULT);
				
		this.divisions = divisions;
		this.isWrapped = isWrapped;
		this.isFlagged = isFlagged;
		this.startRect = rect;
		this.rect = startRect;
		baseRect = AppUtils2.copyRect(startRect);
		this.targetRect = targetRect;
		
		// Blockers other than DEFAULT take their size from one eighth of the board instead of
		// their own rect.
		int size = isStriped ? ((BroadcastOverlayController) context.owner).sessionHandler.width / 8 : Math.round(startRect.right - startRect.left);
		int minSize = size / 3;
		
		// size must be at least 3, or nextInt(0) throws. Radius falls in [size/3, 2*size/3), so a
		// size of 60 gives 20..39.
		radius = ((Random) context.serializable).nextInt(minSize) + minSize;
		
		// This is integer division, so a size of 60 with 9 divisions gives a range of 13. Offsets
		// fall in [-range, range), and a zero offset becomes range/2.
		final int range = Math.round(size * 2 / divisions);
		offsetX = ((Random) context.serializable).nextInt(range * 2) - range;
		offsetY = ((Random) context.serializable).nextInt(range * 2) - range;
		
		if (offsetX == 0)
			offsetX = range / 2;
		
		if (offsetY == 0)
			offsetY = range / 2;
		
		final int maxOffset = range * range;
		
		// Offsets outside the range circle shrink to 70%, truncated to an int.
		if (offsetX * offsetX + offsetY * offsetY > maxOffset)
		{
			offsetX *= 0.7;
			offsetY *= 0.7;
		}
		
		// Directions 2 to 6 move the start corner, and any other value leaves it in place.
		if (IndexUtils.matches(4, direction))
			startRect.left += size / 2;
		else if (IndexUtils.matches(5, direction))
		{
			startRect.left += size / 2;
			startRect.top += size / 2;
		}
		else if (IndexUtils.matches(2, direction))
			startRect.top += size / 2;
		else if (IndexUtils.matches(3, direction))
			startRect.left += size / 4;
		else if (IndexUtils.matches(6, direction))
		{
			startRect.left += size / 4;
			startRect.top += size / 2;
		}
		
		startRect.right = startRect.left + radius;
		startRect.bottom = startRect.top + radius;
	}
	
	/**
	 * Returns a copy of the base rect, shrunk or grown around its centre by a random factor.
	 */
	public final RectF randomRect(int particleIndex, int scale)
	{
		final RectF newRect = AppUtils2.copyRect(baseRect);
		
		// A scale of 0 always gives a factor of 2. Otherwise the factor is 2..scale+1, multiplied
		// by (particleIndex+1)/divisions. For example, a width of 30, factor 4, and index 2 of 9
		// give a side of 40.
		float scaleX = scale == 0 ? 0 : ((Random) context.serializable).nextInt(scale);
		scaleX += 2;
		
		float scaleY = scaleX * ((particleIndex + 1) / (float) divisions);
		
		// Both sides come from the width, so the result is always square.
		float relativeSizeXY = newRect.width() * scaleY;
		newRect.left += (newRect.width() - relativeSizeXY) / (float) 2;
		newRect.top += (newRect.height() - relativeSizeXY) / (float) 2;
		newRect.right = newRect.left + relativeSizeXY;
		newRect.bottom = newRect.top + relativeSizeXY;
		
		return newRect;
	}
}
