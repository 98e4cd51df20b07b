/*
 * Renders face-related images in two roles, chosen by what its three Object slots hold. draw is a
 * DrawCallback: for each tile it paints a base frame, then the tile's sprite frames, using
 * animated split frames for tiles in column 0. applyFaceEffect takes the current decoded frame,
 * swaps its first face onto each face found in a half-size copy of the camera bitmap, then either
 * hands the result to a BitmapHolder or scales it back up and submits it. frameIndex selects the
 * image in draw and is passed to the morpher in applyFaceEffect.
 */
package app.galberio;

import app.bubble.DrawCallback;
import app.bubble.EffectAsset;
import app.bubble.Renderer;
import app.bubble2.SpriteBuilder;
import app.callback.ImageLoader;
import app.deviceinfo.CrashReporter;
import app.face.EffectType;
import app.face.FrameResultHandler;
import app.game.SpriteFrame;
import app.game.Tile;
import app.gifts.ActionDispatcher;
import app.group.FrameInfo;
import app.live.overlay.FrameSequence;
import app.morph.FaceMorpher;
import app.broadcast.ui.BroadcastController;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * In draw(), faceGroups is a map from Tile to SpriteFrame lists, spriteFrames is a FrameInfo array
 * and paintHolder is a SpriteBuilder. In applyFaceEffect() they are a VideoFrameDecoder, a
 * FaceMorpher and a GalbeRioRenderer. Calling the other method fails its casts.
 */
public final class FaceRenderer implements DrawCallback {
    // These slots hold different objects for draw() and applyFaceEffect().
    public Object spriteFrames;
    public Object paintHolder;
    public Object faceGroups;
    /**
     * Index into the frame arrays in draw; passed unchanged to FaceMorpher.swap in
     * applyFaceEffect.
     */
    public int frameIndex;
    // 1 for GalbeRioRenderer's face-swap session
    public int mode;

    @Override
    public void draw(Renderer renderer) {
        // The cast is outside the try, so a faceGroups value that is not a HashMap throws out of
        // draw instead of being logged.
        HashMap m = (HashMap) faceGroups;
        try {
            Iterator iterator = m.keySet().iterator();

            while(iterator.hasNext()) {
                Tile tile = (Tile)iterator.next();
                FrameInfo[] frames = (FrameInfo[])this.spriteFrames;
                int length = frames.length;
                int index = this.frameIndex;
                SpriteBuilder builder = (SpriteBuilder)this.paintHolder;
                // The tile's base image is drawn only while frameIndex is inside the array; past
                // its end, only the sprite frames are drawn.
                if(index < length) {
                    renderer.drawImage(frames[index], null, tile.bounds, (Paint) builder.obj2);
                }

                for (SpriteFrame frame : (List<SpriteFrame>) m.get(tile)) {
                    RectF bounds = frame.bounds;
                    // Offsets are added to the frame's stored RectF itself, so each draw call
                    // moves it again.
                    bounds.left += (float)frame.offsetX * 1;
                    bounds.right += (float)frame.offsetX * 1;
                    bounds.top += (float)frame.offsetY * 1;
                    bounds.bottom += (float)frame.offsetY * 1;
                    FrameInfo frameInfo = frame.image;

                    if(tile.column == 0) {
                        // Column 0 tiles use SPLIT20_1x4 frames, loaded through the broadcast
                        // event handler on first use and cached in builder.obj.
                        if((FrameInfo[]) builder.obj == null) {
                            builder.obj = ((BroadcastController) builder.owner.owner).eventHandler.loadEffectFrames(EffectAsset.SPLIT20_1x4);
                        }

                        if(index < ((FrameInfo[]) builder.obj).length) {
                            FrameInfo[] source = (FrameInfo[]) builder.obj;
                            // The bounds are copied so that resizing them to the frame's own width
                            // and height leaves the stored rectangle unchanged; since index is
                            // below the length, index % length is index itself, for example 2 with
                            // 4 frames gives source[2].
                            bounds = app.json.AppUtils2.copyRect(bounds);
                            frameInfo = source[index % source.length];
                            bounds.right = bounds.left + (float) frameInfo.width;
                            bounds.bottom = bounds.top + (float) frameInfo.height;
                        }
                    }

                    renderer.drawImage(frameInfo, null, bounds, (Paint) builder.obj2);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns true when a swapped bitmap was handed off, and false when there is no current target
     * frame or a size or recycle check fails; it also returns true after a logged exception.
     */
    public boolean applyFaceEffect(Bitmap bitmap, List faces, int frameWidth, int frameHeight, EffectType effectType, FrameResultHandler handler, BitmapHolder holder) {
        try {
            FrameSequence frameRing = ((VideoFrameDecoder) this.faceGroups).frameRing;
            FrameResult target;
            if (frameRing == null) {
                target = null;
            } else {
                target = (FrameResult) frameRing.current();
            }
            if (target != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                ImageLoader loader =
                        ImageLoader.getInstance();
                // The camera bitmap is halved, and the face points are scaled to it: for example,
                // 720x1280 becomes 360x640, and detection at 480x640 gives scaleX 360/480 = 0.75
                // and scaleY 640/640 = 1.0.
                int scaledWidth = width / 2;
                int scaledHeight = height / 2;
                Bitmap scaledBitmapActual =
                        loader.scaleTo(bitmap, scaledWidth, scaledHeight, true);
                float scaleY = (float) scaledBitmapActual.getHeight() / frameHeight;
                float scaleX = (float) scaledBitmapActual.getWidth() / frameWidth;
                ArrayList points =
                        FaceMeshUtils.computeFacePoints(faces, scaleX, scaleY);

                if (target.faces.size() > 0 && points.size() > 0 && target.bitmap.getWidth() > 0 && !target.bitmap.isRecycled()
                        && scaledBitmapActual.getWidth() > 0 && !scaledBitmapActual.isRecycled()) {
                    FaceMorpher morpher = (FaceMorpher) this.spriteFrames;
                    // Face Swap
                    synchronized (morpher) {
                        for (List facePoints : (ArrayList<List>) points) {
                            morpher.swap(target.bitmap, scaledBitmapActual, (List) target.faces.get(0), facePoints, this.frameIndex);
                        }
                    }

                    if (effectType == null) {
                        GalbeRioRenderer engine = (GalbeRioRenderer) this.paintHolder;
                        // Output mode 1 passes the swapped bitmap through ActionDispatcher and
                        // recycles the unprocessed copy.
                        if (engine.outputMode == 1) {
                            Bitmap result = ActionDispatcher.getInstance().processBitmap(engine.activity, scaledBitmapActual);
                            scaledBitmapActual.recycle();
                            scaledBitmapActual = result;
                        }
                    }

                    if (holder != null) {
                        // The half-size bitmap goes to the caller's holder without being
                        // submitted; the caller then draws or renders it.
                        holder.bitmap = scaledBitmapActual;
                        return true;
                    }

                    Bitmap newBitmap =
                            ImageLoader.getInstance().scaleTo(scaledBitmapActual, width, height, true);
                    handler.submitBitmap(newBitmap, true);
                    if (!newBitmap.equals(scaledBitmapActual)) {
                        scaledBitmapActual.recycle();
                    }
                    return true;
                }
                // When the checks fail, the scaled copy is recycled unless scaleTo returned the
                // input bitmap itself.
                if (scaledBitmapActual != bitmap) {
                    scaledBitmapActual.recycle();
                }
            }
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return true;
    }


}
