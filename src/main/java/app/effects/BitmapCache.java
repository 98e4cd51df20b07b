/*
 * Loads game bitmaps on first request, scales them to the board's cell size, and keeps them in two
 * shared maps until recycleAll recycles and clears them. Single images live in bitmaps and frame
 * sequences live in bitmapArrays. Each loader checks its map under lock; on a miss it builds and
 * stores the result, and later calls return the stored object. Sizes come from game.sessionHandler
 * at first load, so the layout should be measured before then. randomItem and createSprite pick
 * marker types for new pieces by weighing board counts against level limits, and refresh rebuilds
 * the board's tiles from removedTiles before posting a redraw.
 */
package app.effects;
import app.deviceinfo.CrashReporter;

import android.graphics.Bitmap;

import com.mobile.eris.R;
import app.callback.ImageLoader;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.json.AppUtils2;
import app.ui3.IndexUtils;
import game.board.MarkerType;
import game.board.Piece;
import game.board.PieceKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Bitmap cache keyed by asset name. Both maps are static, so every instance shares them. Every
 * method here reads and writes them under lock.
 */
public final class BitmapCache
{
	/**
	 * Single images keyed by asset name. loadBitmap, loadEffect and wordBitmap all store here, so
	 * a name maps to whichever image was loaded for it first.
	 */
	public static final HashMap bitmaps;
	/**
	 * Frame sequences keyed by "wrapped_bomb", "success_key", or a marker name with "_pacticules"
	 * appended.
	 */
	public static final HashMap bitmapArrays;
	/**
	 * Supplies the activity for asset loading, the cell and screen sizes, and the board state that
	 * randomItem counts.
	 */
	public BroadcastOverlayController game;
	public static final Object lock;
	/**
	 * Time in milliseconds at which randomItem last handed out each marker type; it is used to
	 * pace colour bombs.
	 */
	public HashMap lastUsedTimes;
	/**
	 * The one asset name that loadBitmap stores at its loaded size, without scaling.
	 */
	public String skin;
	// Effect images, loaded the first time an effect needs them (ParticleBuilder, GameConstants).
	public Bitmap effect4;
	public Bitmap effect5;
	public Bitmap effect6;
	public Bitmap effect7;
	public Bitmap effect8;
	public Bitmap[] frames;
	// The key-success frames GameConstants loads for the level's end and DrawTask mode 2 plays.
	public Bitmap[] successFrames;
	// The image DrawTask mode 3 draws for a highlighted piece.
	public Bitmap activeImage;
	// The image DrawTask mode 3 draws for any other piece.
	public Bitmap normalImage;
	
	static
	{
		bitmaps = new HashMap<>();
		bitmapArrays = new HashMap<>();
		lock = new Object();
	}
	
	/**
	 * Recycles every cached bitmap, including each frame of every array, then empties both maps so
	 * the next request loads afresh. Holding lock keeps the loaders from handing out an image
	 * while it is being recycled. Any bitmap already returned to a caller is recycled too and must
	 * not be drawn afterwards.
	 */
	public static synchronized void recycleAll()
	{
		synchronized (lock)
		{
			if (!bitmaps.isEmpty())
			{
				for (Bitmap image : (Collection<Bitmap>) bitmaps.values())
				{
					if (image != null)
					{
						try
						{
							if (!image.isRecycled())
							{
								image.recycle();
							}
						}
						catch (Exception e)
						{
							// A failure while recycling one image is reported, and the loop goes
							// on with the rest.
							CrashReporter.instance.logError(e, true);
						}
					}
				}
				
				bitmaps.clear();
			}
			
			if (!bitmapArrays.isEmpty())
			{
				for (Iterator it = bitmapArrays.values().iterator(); it.hasNext();)
				{
					Bitmap[] array = (Bitmap[]) it.next();
					
					for (Bitmap image : array)
					{
						if (image != null)
						{
							try
							{
								if (!image.isRecycled())
									image.recycle();
							}
							catch (Exception e)
							{
								CrashReporter.instance.logError(e, true);
							}
						}
					}
				}
				
				bitmapArrays.clear();
			}
		}
	}
	
	/**
	 * Returns a new piece with power 1. A null marker type lets randomItem choose one. The bitmap
	 * is loaded only when asked, so callers can create pieces before anything is drawn.
	 */
	public final Piece createSprite(final MarkerType markerType, final boolean loadBitmap)
	{
		final Piece sprite = new Piece();
		
		sprite.power = 1;
		sprite.pieceType = (markerType == null ? randomItem() : markerType);
		sprite.scale = sprite.pieceType.scale;
		
		if (loadBitmap)
			sprite.bitmap = loadBitmap(sprite.pieceType.name);
		
		return sprite;
	}
	
	/**
	 * Draws random marker types, up to 1000 times, until one fits the level. Standard always fits.
	 * Wrapped and striped fit while the count of that kind is under the level's limit. A colour
	 * bomb needs its count under multiCount, plus either a pack number from 30 to 45 or a finished
	 * cooldown since its last use. If no draw fits, the last draw is returned. The chosen type's
	 * time is recorded either way.
	 */
	public final MarkerType randomItem()
	{
		MarkerType randomMarker = null;
		
		for (int i = 0; i < 1000; i++)
		{
			randomMarker = MarkerType.random();
			
			int typeCount = 0;
			
			// Counts pieces of the drawn kind on the board, then adds those still in explosions
			// and rockets, so pieces in the middle of an effect count toward the limit.
			for (int n = 0; n < game.dialog.tiles.size(); n++)
			{
				final MarkerType markerType = ((Piece) game.dialog.tiles.get(n)).pieceType;
				
				if (randomMarker.kind.equals(markerType.kind))
				{
					typeCount++;
				}
			}
			
			final PieceKind markerType = randomMarker.kind;
			
			int typeLeftoverCount_1 = 0;
			
			for (final Piece explosion : (Collection<Piece>) game.effectEngine.explosions.values())
			{
				if (markerType.equals(explosion.pieceType.kind))
					typeLeftoverCount_1++;
			}
			
			for (final Piece rocket : (Collection<Piece>) game.effectEngine.rockets.values())
			{
				if (markerType.equals(rocket.pieceType.kind))
					typeLeftoverCount_1++;
			}
			
			typeCount += typeLeftoverCount_1;
			
			if (markerType.equals(PieceKind.COLOR_BOMB) && typeCount < game.dialog.level.multiCount)
			{
				Long lastUsedTime = (Long) lastUsedTimes.get(randomMarker);
				
				if (!AppUtils.isEmpty(game.dialog.label))
				{
					// The text after the label's first hyphen, up to any second one, must be an
					// integer. For "x-35" the pack is 35, which skips the cooldown.
					int pack = Integer.parseInt(game.dialog.label.split("-")[1]);
					
					if (pack >= 30 && pack <= 45)
					{
						break;
					}
				}
				
				// The cooldown is redrawn on each try: nextInt(40) gives 0 to 39, so the wait is
				// 10 to 49 seconds. A marker that has never been used passes at once.
				if (lastUsedTime == null || (System.currentTimeMillis() - lastUsedTime) > (10 + (game.effectEngine.random.nextInt(40))) * 1000)
					break;
			}
			else if ((markerType.equals(PieceKind.WRAPPED) &&
				typeCount < game.dialog.level.wrappedCount) || (markerType.equals(PieceKind.STRIPED_HORIZONTAL) &&
					typeCount < game.dialog.level.strideHCount) || (markerType.equals(PieceKind.STRIPED_VERTICAL) &&
						typeCount < game.dialog.level.strideVCount) || (markerType.equals(PieceKind.STANDARD)))
			{
				break;
			}
		}
		
		if (randomMarker == null)
			randomMarker = MarkerType.random();
			
		lastUsedTimes.put(randomMarker, System.currentTimeMillis());
		
		return randomMarker;
	}
	
	/**
	 * Replaces the tile list with fresh pieces, one per entry of removedTiles, each with its
	 * bitmap loaded. Only then does it post the redraw, so the redraw sees the full list.
	 */
	public final void refresh()
	{
		game.dialog.tiles = new ArrayList<>();
		
		for (final MarkerType markerType : (ArrayList<MarkerType>) game.dialog.removedTiles)
			game.dialog.tiles.add(createSprite(markerType, true));
		
		AppUtils.post(new DrawHelper(this, 0));
	}
	
	/**
	 * Returns the cached image for a name, or loads it from assets. Names starting with "blocker"
	 * are scaled to a square one eighth of the screen width, e.g. 100 px on an 800 px width. Other
	 * names are scaled to one cell gap, and the skin asset is left as loaded.
	 */
	public final Bitmap loadBitmap(final String bmp)
	{
		synchronized (lock)
		{
			Bitmap image = (Bitmap) bitmaps.get(bmp);
			
			if (image == null)
			{
				image = AppUtils2.loadCandyBitmap(game.activity, bmp);
				
				if (!skin.equals(bmp))
				{
					final int size = bmp.startsWith("blocker") ? (int) (game.sessionHandler.width / 8) : game.sessionHandler.cellGap;
					
					// A zero size means the layout has not been measured yet, so updateLayout runs
					// and the size is read again before scaling.
					if (size == 0)
					{
						game.sessionHandler.updateLayout();
						image = ImageLoader.getInstance().scaleTo(image, bmp.startsWith("blocker") ? (int) (game.sessionHandler.width / 8) : game.sessionHandler.cellGap, bmp.startsWith("blocker") ? (int) (game.sessionHandler.width / 8) : game.sessionHandler.cellGap, true);
					}
					else
					{
						image = ImageLoader.getInstance().scaleTo(image, size, size, true);
					}
				}
				
				// The scaled result is cached, so the size taken at first load holds until
				// recycleAll.
				bitmaps.put(bmp, image);
			}
			
			return image;
		}
	}
	
	/**
	 * Loads 24 bomb frames, frame_0 to frame_23, each scaled to a square four cells wide: with a
	 * cell gap of 90 that is 360 px.
	 */
	public final Bitmap[] wrappedBombFrames()
	{
		synchronized (lock)
		{
			Bitmap[] frames = (Bitmap[]) bitmapArrays.get("wrapped_bomb");
			
			if (frames == null)
			{
				frames = new Bitmap[24];
				
				int size = game.sessionHandler.cellGap * 4;
				
				for (int i = 0; i < frames.length; i++)
				{
					final Bitmap image = AppUtils2.loadCandyBitmap(game.activity, new StringBuilder()
						.append("effects/bomb/frame_").append(i).toString());
						
					frames[i] = ImageLoader.getInstance().scaleTo(image, size, size, true);
				}
				
				bitmapArrays.put("wrapped_bomb", frames);
			}
			
			return frames;
		}
	}
	
	/**
	 * Loads an effect image unscaled from the "effects/" folder, but caches it under the bare
	 * name.
	 */
	public final Bitmap loadEffect(final String effectName)
	{
		synchronized (lock)
		{
			Bitmap image = (Bitmap) bitmaps.get(effectName);
			
			if (image == null)
			{
				image = AppUtils2.loadCandyBitmap(game.activity, "effects/".concat(effectName));
				bitmaps.put(effectName, image);
			}
			
			return image;
		}
	}
	
	/**
	 * Loads 21 key frames, frame_0 to frame_20, each scaled to a square six cells wide.
	 */
	public final Bitmap[] successKeyFrames()
	{
		synchronized (lock)
		{
			Bitmap[] frames = (Bitmap[]) bitmapArrays.get("success_key");
			
			if (frames == null)
			{
				final int unusedCount = EffectCache.COUNT;
				frames = new Bitmap[21];
				
				int size = game.sessionHandler.cellGap * 6;
				
				for (int i = 0; i < frames.length; i++)
				{
					final Bitmap image = AppUtils2.loadCandyBitmap(game.activity, new StringBuilder()
						.append("effects/key/frame_").append(i).toString());
						
					frames[i] = ImageLoader.getInstance().scaleTo(image, size, size, true);
				}
				
				bitmapArrays.put("success_key", frames);
			}
			
			return frames;
		}
	}
	
	/**
	 * Builds a marker type's particle frames. A fixed drawable set is used when IndexUtils.matches
	 * the variant with 2 through 7; otherwise the marker's own image is cut into a 3 by 3 grid.
	 * loadBitmap runs under the same lock, which the holding thread may re-enter in Java.
	 */
	public final Bitmap[] particleFrames(final MarkerType markerType)
	{
		synchronized (lock)
		{
			final String file = markerType.name + "_pacticules";
			Bitmap[] frames = (Bitmap[]) bitmapArrays.get(file);
			
			if (frames == null)
			{
				final Bitmap image = loadBitmap(markerType.name);
				
				if (IndexUtils.matches(2, markerType.variant))
				{
					frames = new Bitmap[7];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco3);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco6);
					frames[2] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco9);
					frames[3] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco17);
					frames[4] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco18);
					frames[5] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco20);
					frames[6] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.disco22);
				}
				else if (IndexUtils.matches(5, markerType.variant))
				{
					frames = new Bitmap[5];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.ol10);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.ol12);
					frames[2] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.ol14);
					frames[3] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.ol16);
					frames[4] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.ol18);
				}
				else if (IndexUtils.matches(4, markerType.variant))
				{
					frames = new Bitmap[3];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeblue1);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeblue2);
					frames[2] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeblue3);
				}
				else if (IndexUtils.matches(3, markerType.variant))
				{
					frames = new Bitmap[2];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.oop02);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.oop03);
				}
				else if (IndexUtils.matches(6, markerType.variant))
				{
					frames = new Bitmap[5];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.pop04);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.pop05);
					frames[2] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.pop06);
					frames[3] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.pop07);
					frames[4] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.pop08);
				}
				else if (IndexUtils.matches(7, markerType.variant))
				{
					frames = new Bitmap[5];
					frames[0] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeorange1);
					frames[1] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeorange2);
					frames[2] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeorange3);
					frames[3] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeorange4);
					frames[4] = ImageLoader.getInstance().decodeResource(game.activity.getResources(), R.drawable.nukeorange5);
				}
				else
				{
					final Bitmap[][] splited = ImageLoader.getInstance().splitBitmap(image, 3, 3);
					frames = new Bitmap[9];
					
					// Grid pieces are copied with x outer and y inner, filling frames 0 to 8 in
					// that order.
					for (int i = 0, x = 0; x < 3; x++)
					{
						for (int y = 0; y < 3; y++)
						{
							frames[i++] = splited[x][y];
						}
					}
				}
				
				// Frames wider or taller than 60 percent of a cell are scaled down: with a cell
				// gap of 100, any frame over 60 px is resized.
				final float maxSize = game.sessionHandler.cellGap * 0.6f;
				
				for (int i = 0; i < frames.length; i++)
				{
					if (frames[i].getWidth() > maxSize || frames[i].getHeight() > maxSize)
					{
						final int resizedWidth = androidx.constraintlayout.motion.widget.a_2.a(maxSize, frames[i].getWidth(), (float) frames[i].getWidth());
						final int resizedHeight = androidx.constraintlayout.motion.widget.a_2.a(maxSize, frames[i].getHeight(), (float) frames[i].getHeight());
						frames[i] = ImageLoader.getInstance().scaleTo(frames[i], resizedWidth, resizedHeight, true);
					}
				}
				
				bitmapArrays.put(file, frames);
			}
			
			return frames;
		}
	}
	
	/**
	 * Loads a word image so that it stands 1.4 cells high, keeping its aspect ratio. With a cell
	 * gap of 100 the height is 140, so a 300 by 100 image becomes 420 by 140.
	 */
	public final Bitmap wordBitmap(final String wordName)
	{
		synchronized (lock)
		{
			Bitmap word = (Bitmap) bitmaps.get(wordName);
			
			if (word == null)
			{
				final int resizedHeight = Math.round(game.sessionHandler.cellGap * 1.4f);
				word = AppUtils2.loadCandyBitmap(game.activity, "effects/word/".concat(wordName));
				
				final int resizedWidth = Math.round(word.getWidth() * resizedHeight / ((float) word.getHeight()));
				word = ImageLoader.getInstance().scaleTo(word, resizedWidth, resizedHeight, true);
				bitmaps.put(wordName, word);
			}
			
			return word;
		}
	}
}
