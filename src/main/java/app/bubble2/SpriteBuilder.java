/*
 * Builds timed slot lists for two tile effects, chosen by kind. Kind 0 follows one tile: it
 * centers on a rectangle and, for bomb or fireball tiles, turns each animation frame into a
 * ReviewCallback over a padded rectangle. Kind 1 takes a list of tiles, precomputes particles for
 * each tile, and schedules 12 FaceRenderer frames that share that map and a Paint kept in obj2.
 * layout, obj and obj2 change meaning with kind, and createSprite casts layout to Point, so it
 * only works for kind 0.
 */
package app.bubble2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.bubble.EffectAsset;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialogs.ReviewCallback;
import app.galberio.FaceRenderer;
import app.game.BubbleType;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SpriteBuilder {
    /**
     * Holds a Point for kind 0 and an ArrayList of tiles for kind 1. buildSprites and createSprite
     * cast it according to kind.
     */
    public final Object layout;
    public final GameHandler owner;

    public final int kind;

    /**
     * Holds the Tile for kind 0 and is left unset for kind 1.
     */
    public Object obj;

    /**
     * For kind 1, a Paint with dithering and bitmap filtering off. For kind 0, the most recent
     * padded rectangle from createSprite.
     */
    public Object obj2;

    public final long startTime;

    public SpriteBuilder(GameHandler owner, Tile tile, RectF rectF) {
        this.kind = 0;
        this.owner = owner;
        this.startTime = DateUtils.generateId();
        this.obj = tile;
        ((BroadcastController) owner.owner).sessionHolder.getClass();
        this.layout = new Point(Math.round(rectF.centerX()), Math.round(rectF.centerY()));
    }

    public SpriteBuilder(GameHandler owner, ArrayList<Tile> tiles) {
        this.kind = 1;
        Color.argb(200, 240, 240, 240);
        this.owner = owner;
        this.startTime = DateUtils.generateId();
        this.layout = tiles;
        ((BroadcastController) owner.owner).sessionHolder.getClass();
        Paint paint = new Paint();
        this.obj2 = paint;
        paint.setDither(false);
        ((Paint) this.obj2).setFilterBitmap(false);
    }

    public ReviewCallback createSprite(FrameInfo frameInfo) {
        // Padding is twice the row count on every side. For example, rowCount 30 adds 60 per side,
        // so the rect grows by 120 in width and in height. The padded rect then replaces obj2.
        RectF bounds = this.owner.rectAround(((Point) this.layout));
        int padding = Math.round(((BroadcastController) this.owner.owner).sessionHolder.rowCount * 2.0f);
        if (padding != 0) {
            bounds.left -= padding;
            bounds.top -= padding;
            bounds.right += padding;
            bounds.bottom += padding;
        }
        this.obj2 = bounds;
        return new ReviewCallback(this, frameInfo, 2);
    }

    public final ArrayList buildSprites() {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = new ArrayList();
                try {
                    BubbleType bubbleType = ((Tile) this.obj).type;
                    BubbleType bombType = BubbleType.BOMB;
                    GameHandler gameHandler = this.owner;
                    // Only bomb and fireball tiles get frames, so any other type yields an empty
                    // list.
                    if (bubbleType == bombType) {
                        FrameInfo[] bombFrames = ((BroadcastController) gameHandler.owner).eventHandler.loadEffectFrames(EffectAsset.SPLIT5_5x5);
                        for (int i = 0; i < bombFrames.length; i++) {
                            gameHandler.getClass();
                            // Frame i goes to slot i with 20L, and all frames share startTime.
                            arrayList.add(GameHandler.createSlot(createSprite(bombFrames[i]), null, i, 20L, this.startTime));
                        }
                    } else if (bubbleType == BubbleType.FIREBALL) {
                        FrameInfo[] fireballFrames = ((BroadcastController) gameHandler.owner).eventHandler.loadBubbleFrames(BubbleType.FIREBALL, false);
                        for (int i = 0; i < fireballFrames.length; i++) {
                            gameHandler.getClass();
                            arrayList.add(GameHandler.createSlot(createSprite(fireballFrames[i]), null, i, 20L, this.startTime));
                        }
                    }
                } catch (Exception e) {
                    // On an error the failure is logged and the slots built so far are returned.
                    CrashReporter.instance.logError(e, true);
                }
                return arrayList;
            default:
                ArrayList arrayList2 = new ArrayList();
                try {
                    HashMap map = new HashMap();
                    FrameInfo[] splitFrames = ((BroadcastController) this.owner.owner).eventHandler.loadEffectFrames(EffectAsset.SPLIT19_1x4);
                    Iterator it = ((ArrayList) this.layout).iterator();
                    while (it.hasNext()) {
                        Tile tile = (Tile) it.next();
                        // Each tile's particles are computed once and shared by all 12 frames.
                        // HashMap keys follow Tile equality, so equal tiles keep only the last
                        // entry.
                        map.put(tile, this.owner.createParticles(tile));
                    }
                    // Schedules 12 frames, each at slot index frame with 40L, twice the 20L step
                    // that kind 0 uses.
                    for (int frame = 0; frame < 12; frame++) {
                        FaceRenderer faceRenderer = new FaceRenderer();
                        faceRenderer.paintHolder = this;
                        faceRenderer.faceGroups = map;
                        faceRenderer.frameIndex = frame;
                        faceRenderer.spriteFrames = splitFrames;
                        GameHandler gameHandler2 = this.owner;
                        Long l = this.startTime;
                        gameHandler2.getClass();
                        arrayList2.add(GameHandler.createSlot(faceRenderer, null, frame, 40L, l));
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return arrayList2;
        }
    }
}
