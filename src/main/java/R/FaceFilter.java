/*
 * Animates one face-anchored sticker over tracked video frames. The constructor maps an effect
 * name to a numeric type, and onFrame, called once per frame with the renderer and the tracked
 * face, repositions the sticker from face landmarks and advances a small state machine. While
 * phase is below 2, the matching place method turns landmarks into a target top-left (posX, posY),
 * a size and an anchor. updateAnimation then steps the drawn position toward that target through
 * moveTowardTarget, which writes into track.transform and hands it to the renderer. The phases run
 * as an entry slide, then pinned to the face, then an exit slide toward (settings.second,
 * settings.first), then finished, at which point onFrame returns false.
 */
package R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.galberio.ImageLoadState;
import app.galberio.MaskRenderer;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import java.io.Serializable;

public final class FaceFilter implements Serializable
{
    /**
     * Vertical step per moveTowardTarget call; initPosition replaces the default 30 with the
     * frame's first/second ratio times 30.
     */
    public float speed = 30f;
    /**
     * Time the sticker last settled on its target; null until then, and cleared again when kiss
     * cheeks switches sides, and while it is null only the 12000 ms overall limit can end a phase.
     */
    public Long lastTimeMs = null;
    public final Long startTimeMs;
    /**
     * Hold time after settling before the phase advances; 4000 for kiss cheeks (type 2), 6000 for
     * every other type.
     */
    public int delayMs = 6000;
    /**
     * Read only by kiss cheeks: 1 places the sticker at the left cheek, 2 at the right.
     */
    public int stage = 1;
    /**
     * 0 slides in from the start point, 1 keeps the sticker pinned to the face, 2 slides out, and
     * any value above 2 makes onFrame return false.
     */
    public int phase = 0;

    /**
     * Limits initPosition to the first frame.
     */
    public boolean sized = false;
    /**
     * Stays 0 for an unrecognised effect name; onFrame then calls no place method and the sticker
     * heads for initPosition's default centre target.
     */
    public int effectType;
    /**
     * Target top-left of the sticker in render coordinates, written by a place method.
     */
    public float posX;
    public float posY;
    public float widthPx;
    public float heightPx;
    /**
     * Position actually written to the renderer; moveTowardTarget steps it toward posX/posY.
     */
    public float currentX;
    public float currentY;
    /**
     * Mapped landmark point taken before the place method shifts posX/posY by the sticker size.
     */
    public float anchorX;
    public float anchorY;

    /**
     * Intrinsic drawable size, which Android reports as -1 when the drawable has none; every place
     * method then keeps the previous width and height instead of dividing by it.
     */
    public final int drawableWidth;
    public final int drawableHeight;

    public ImageLoadState track;
    public MaskRenderer renderContext;
    public boolean tracked;


    public FaceFilter(Context context,Drawable drawable, String effect)
    {
        // Start of the 12000 ms overall limit checked in updateAnimation.
        startTimeMs = DateUtils.currentTimeMillis();
        // Default size of 60 dp each way, kept whenever the drawable has no positive intrinsic
        // size.
        widthPx = AppUtils.dpToPx(context,60);
        heightPx = AppUtils.dpToPx(context,60);
        drawableWidth = drawable.getIntrinsicWidth();
        drawableHeight = drawable.getIntrinsicHeight();
        // Calls equals on effect, so effect must not be null; the sixteen known names map to types
        // 1 to 16.
        if(effect.equals("facekisslips"))
        {
            effectType = 1;
        }
        else if(effect.equals("facekisscheeks"))
        {
            effectType = 2;
        }
        else if(effect.equals("facehammerhead"))
        {
            effectType =3;
        }
        else if(effect.equals("faceslapcheeks"))
        {
            effectType =4;
        }
        else if(effect.equals("facepuncheyes"))
        {
            effectType =5;
        }
        else if(effect.equals("facepinchnose"))
        {
            effectType =6;
        }
        else if(effect.equals("facehearteyes"))
        {
            effectType =7;
        }
        else if(effect.equals("faceflowershead"))
        {
            effectType =8;
        }
        else if(effect.equals("faceheartsrain"))
        {
            effectType =9;
        }
        else if(effect.equals("faceheartsshape"))
        {
            effectType =10;
        }
        else if(effect.equals("faceheartsorbit"))
        {
            effectType =11;
        }
        else if(effect.equals("facelongtongue"))
        {
            effectType =12;
        }
        else if(effect.equals("facemoneyhead"))
        {
            effectType =13;
        }
        else if(effect.equals("facefunnyeyes"))
        {
            effectType =14;
        }
        else if(effect.equals("facenecklace"))
        {
            effectType =15;
        }
        else if(effect.equals("facemakeup"))
        {
            effectType =16;
        }
        if(effectType == 2)
        {
            delayMs = 4000;
        }
    }


    /**
     * Advances the phase once per frame. In phases 0 and 2 the sticker steps toward its target and
     * lastTimeMs is stamped on each frame it settles, with phase 0 moving to 1 on the first
     * settle. The phase then moves on once more than delayMs have passed since lastTimeMs, or
     * otherwise once more than 12000 ms have passed since construction. The exception is the first
     * expiry for kiss cheeks, which clears lastTimeMs and switches to the right cheek instead.
     */
    public final void updateAnimation()
    {
        try
        {
            if(phase == 0 || phase == 2)
            {
                if(!moveTowardTarget())
                {
                    lastTimeMs = DateUtils.currentTimeMillis();
                    if(phase == 0) {phase++;}
                }
            }
            else if(phase == 1)
            {
                // Starting from the target makes moveTowardTarget step past it by 30 and speed,
                // which stays inside its 60 and 2*speed tolerance, so the sticker snaps back to
                // posX/posY and follows the face on every frame; with speed 50, currentY goes from
                // posY to posY+50, and 50 <= 100 settles it.
                currentX = posX;
                currentY = posY;
                moveTowardTarget();
            }
            // In phase 2, onFrame sets lastTimeMs a quarter delay ahead of the current time on
            // each frame, and a settle sets it to the current time, so this test normally stays
            // false there and the exit ends through the 12000 ms branch below.
            if(lastTimeMs != null && DateUtils.currentTimeMillis()-lastTimeMs > delayMs)
            {
                if(stage == 1 && effectType == 2)
                {
                    // Clearing lastTimeMs stops this branch from firing again. placeKissCheeks
                    // still runs with stage 1 here, and the next onFrame call, with stage 2,
                    // places the sticker on the right cheek; phase 1 then ends only through the
                    // 12000 ms limit.
                    lastTimeMs = null;
                    placeKissCheeks();
                    stage = 2;
                }
                else
                {
                    phase++;
                }
            }
            else if(DateUtils.currentTimeMillis()-startTimeMs > 12000)
            {
                // Also ends phase 0 when the entry never settles, because lastTimeMs is still null
                // then.
                phase++;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Sizes the sticker to 1.10 face widths and puts its top-left 0.08 widths left of, and half
     * its height above, the face box's top-left corner; it also needs a non-null noseTip. Example:
     * a face 100 wide at scaleX 2 gives widthPx 220, and a drawable twice as wide as tall gives
     * heightPx 110, so the shift is 17.6 left and 55 up.
     */
    public final void placeFlowersOverHead()
    {
        try
        {
            if(track.transform.noseTip != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.10f;
                posX = track.faceRegion.bounds.left;
                posY = track.faceRegion.bounds.top;
                // x is scaled by scaleX alone while y goes through mapY; every place method
                // converts tracker coordinates to render coordinates this way.
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    // The height keeps the drawable's aspect ratio for the new width.
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                // The anchor keeps the mapped corner before the offsets below move posX/posY.
                anchorX = posX;
                anchorY = posY;

                posX = posX - widthPx*0.08f;
                posY = posY - heightPx*0.5f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Centres the sticker horizontally on the eyes and sizes it to twice their horizontal
     * distance; the vertical offset is a quarter of the width, not of the height. Example: eyes at
     * x 100 and 140 give eyeDistance 80 and widthPx 160 at scaleX 2, so posX moves 80 left and
     * posY 40 up.
     */
    public final void placeFunnyEyes()
    {
        try
        {
            if(track.transform.leftEye != null && track.transform.rightEye != null)
            {
                float eyeDistance = Math.abs(track.transform.leftEye.x - track.transform.rightEye.x)*2f;
                posX = renderContext.midpoint(track.transform.leftEye.x, track.transform.rightEye.x);
                posY = (track.transform.leftEye.y + track.transform.rightEye.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);

                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = eyeDistance*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - widthPx/4f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Anchors on the face box's top edge, 1.10 face widths right of its left side, then moves the
     * top-left back 0.70 widths and up 0.7 heights. With left 0, a face 100 wide and scaleX 1, the
     * anchor is at 110, widthPx is 110, posX is 33, and the right edge lands at 143, past the box.
     */
    public final void placeHammerhead()
    {
        try
        {
            if(track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.10f;
                posX = track.faceRegion.bounds.left + widthFace;
                posY = track.faceRegion.bounds.top;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;

                posX = posX - widthPx*0.70f;
                posY = posY - heightPx*0.7f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Same size as placeFunnyEyes, but centred vertically on the eyes with a half-height offset.
     */
    public final void placeHeartEyes()
    {
        try
        {
            if(track.transform.leftEye != null && track.transform.rightEye != null)
            {
                float eyeDistance = Math.abs(track.transform.leftEye.x - track.transform.rightEye.x)*2f;
                posX = renderContext.midpoint(track.transform.leftEye.x, track.transform.rightEye.x);
                posY = (track.transform.leftEye.y + track.transform.rightEye.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);

                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = eyeDistance*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx/2f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * One face width wide and left-aligned with the face box; unlike the other placements, it
     * moves the top-left down by half the height, so the sticker starts below the box's top edge.
     */
    public final void placeHeartsOrbit()
    {
        try
        {
            if(track.transform.noseTip != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1f;
                posX = track.faceRegion.bounds.left;
                posY = track.faceRegion.bounds.top;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posY = posY + heightPx*0.5f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Sized to 1.10 face widths, raised by 0.3 of its height above the face box's top, and shifted
     * left by 0.01 of its width.
     */
    public final void placeHeartsRain()
    {
        try
        {
            if(track.transform.noseTip != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.10f;
                posX = track.faceRegion.bounds.left;
                posY = track.faceRegion.bounds.top;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx*0.01f;
                posY = posY - heightPx*0.3f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }


    /**
     * Sized to 1.50 face widths and shifted 0.15 widths left and 0.1 heights up from the face
     * box's top-left, so it overhangs the face by 0.225 widths on the left and 0.275 on the right.
     */
    public final void placeHeartsShape()
    {
        try
        {
            if(track.transform.noseTip != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.50f;
                posX = track.faceRegion.bounds.left;
                posY = track.faceRegion.bounds.top;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx*0.15f;
                posY = posY - heightPx*0.1f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }


    /**
     * Sized to the distance between the cheeks and centred on the left cheek while stage is 1,
     * otherwise on the right cheek, with its top-left 0.7 heights above the cheeks' mean y.
     */
    public final void placeKissCheeks()
    {
        try
        {
            if(track.transform.leftCheek != null && track.transform.rightCheek != null)
            {
                float kissWidth = Math.abs(track.transform.leftCheek.x - track.transform.rightCheek.x);

                if(stage == 1)
                {
                    posX = track.transform.leftCheek.x;
                }
                else
                {
                    posX = track.transform.rightCheek.x;
                }
                posY = (track.transform.leftCheek.y + track.transform.rightCheek.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);

                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = kissWidth*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx*0.7f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Centred on the mouth corners and 1.2 times their horizontal distance wide.
     */
    public final void placeKissLips()
    {
        try
        {
            if(track.transform.mouthLeft != null && track.transform.mouthRight != null)
            {
                float kissWidth = Math.abs(track.transform.mouthLeft.x - track.transform.mouthRight.x);
                posX = renderContext.midpoint(track.transform.mouthLeft.x, track.transform.mouthRight.x);
                posY = (track.transform.mouthLeft.y + track.transform.mouthRight.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = kissWidth*renderContext.scaleX*1.2f;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx/2f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }


    /**
     * Same width as placeKissLips, but the vertical offset uses half the width, not the height.
     */
    public final void placeLongTongue()
    {
        try
        {
            if(track.transform.mouthLeft != null && track.transform.mouthRight != null)
            {
                float kissWidth = Math.abs(track.transform.mouthLeft.x - track.transform.mouthRight.x)*1.20f;
                posX = renderContext.midpoint(track.transform.mouthLeft.x, track.transform.mouthRight.x);
                posY = (track.transform.mouthLeft.y + track.transform.mouthRight.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = kissWidth*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx*0.5f;
                posY = posY - widthPx*0.5f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Sized like placeKissLips, but only a quarter of its height sits above the mouth line.
     */
    public final void placeMakeup()
    {
        try
        {
            if(track.transform.mouthLeft != null && track.transform.mouthRight != null)
            {
                float kissWidth = Math.abs(track.transform.mouthLeft.x - track.transform.mouthRight.x);
                posX = renderContext.midpoint(track.transform.mouthLeft.x, track.transform.mouthRight.x);
                posY = (track.transform.mouthLeft.y + track.transform.mouthRight.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = kissWidth*renderContext.scaleX*1.2f;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx/4f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Anchors at the right mouth corner and sizes to 1.10 face widths, with the top-left 0.15
     * widths left of and 0.1 heights above that corner.
     */
    public final void placeMoneyHead()
    {
        try
        {
            if(track.transform.mouthRight != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.10f;
                posX = track.transform.mouthRight.x;
                posY = track.transform.mouthRight.y;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx*0.15f;
                posY = posY - heightPx*0.1f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }


    /**
     * Needs a non-null chin. top plus (bottom - top) is the face box's bottom edge, so top 50 and
     * bottom 250 give 250; with no offset afterwards, the 0.90-face-width sticker's top-left sits
     * at the box's lower-left corner.
     */
    public final void placeNecklace()
    {
        try
        {
            if(track.transform.chin != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*0.90f;
                posX = track.faceRegion.bounds.left;
                posY = track.faceRegion.bounds.top + (track.faceRegion.bounds.bottom - track.faceRegion.bounds.top);
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Placed at the nose tip, 1.10 face widths wide, and shifted 0.80 widths left and 0.4 heights
     * up, so most of it lies left of the nose.
     */
    public final void placePinchNose()
    {
        try
        {
            if(track.transform.noseTip != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*1.10f;
                posX = track.transform.noseTip.x;
                posY = track.transform.noseTip.y;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx*0.80f;
                posY = posY - heightPx*0.4f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Same as placeHeartEyes but three times the eye distance wide.
     */
    public final void placePunchEyes()
    {
        try
        {
            if(track.transform.leftEye != null && track.transform.rightEye != null)
            {
                float eyeDistance = Math.abs(track.transform.leftEye.x - track.transform.rightEye.x)*3f;
                posX = renderContext.midpoint(track.transform.leftEye.x, track.transform.rightEye.x);
                posY = (track.transform.leftEye.y + track.transform.rightEye.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = eyeDistance*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx/2f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }

    /**
     * Two face widths wide, centred on the left cheek at the cheeks' mean height; needs both
     * cheeks and the face box.
     */
    public final void placeSlapCheeks()
    {
        try
        {
            if(track.transform.leftCheek != null && track.transform.rightCheek != null && track.faceRegion != null)
            {
                float widthFace = (track.faceRegion.bounds.right - track.faceRegion.bounds.left)*2f;
                posX = track.transform.leftCheek.x;
                posY = (track.transform.leftCheek.y + track.transform.rightCheek.y) / 2f;
                posX = posX*renderContext.scaleX;
                posY = renderContext.mapY(posY);
                if(drawableWidth > 0 && drawableHeight > 0)
                {
                    widthPx = widthFace*renderContext.scaleX;
                    heightPx = widthPx*drawableHeight/drawableWidth;
                }
                anchorX = posX;
                anchorY = posY;
                posX = posX - widthPx/2f;
                posY = posY - heightPx/2f;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
    }



    /**
     * Runs once. It treats settings.first as the vertical size and settings.second as the
     * horizontal one, so speed becomes first/second*30, and a setting of 1280 by 720 gives about
     * 53.3 per step. The default target is the centre, and the sticker starts on the bottom edge,
     * horizontally centred on that target.
     */
    public final void initPosition(IntPair settings)
    {
        if(!sized)
        {
            speed = ((float)settings.first)/settings.second*30f;
            posX = settings.second/2;
            posY = settings.first/2;
            currentX = posX - widthPx/2f;
            currentY = settings.first;
            // Pinch nose instead starts at the left edge, a full drawable height below the bottom.
            if(effectType == 6)
            {
                currentX = 0;
                currentY = settings.first + drawableHeight;
            }
            sized = true;
        }
    }

    /**
     * Takes one step: x moves 30 toward posX and y moves speed toward posY, both in fixed steps,
     * then snaps to the target once within 60 horizontally and 2*speed vertically, so an exact
     * landing is never needed. The result goes into track.transform and to the renderer, whose
     * second argument is false only for the necklace (type 15). Returns false when it snapped and
     * true otherwise, including after a logged exception.
     */
    public final boolean moveTowardTarget()
    {
        try
        {
            // Locks the renderContext field; when called from onFrame this is the object onFrame
            // already holds, so the lock is simply re-entered.
            synchronized (renderContext)
            {
                boolean settled = false;

                // Move left or right
                if (currentX > posX)
                {
                    currentX -= 30f;
                } 
                else 
                {
                    currentX += 30f;
                }

                // Move up or down
                if (currentY > posY)
                {
                    currentY -= speed;
                } 
                else 
                {
                    currentY += speed;
                }

                // Check if near target
                if (Math.abs(currentY - posY) <= speed * 2 && Math.abs(currentX - posX) <= 60)
                {
                    currentX = posX;
                    currentY = posY;
                    settled = true; // Animation complete
                }


                track.transform.x = currentX;
                track.transform.y = currentY;
                track.transform.width = widthPx;
                track.transform.height = heightPx;
                track.transform.anchorX = anchorX;
                track.transform.anchorY = anchorY;
                renderContext.dispatchResult(track, effectType != 15);

                if (settled)
                {
                    return false;
                }
                return true;
            }
        }
        catch(Exception ex){CrashReporter.instance.logError(ex,false);}
        return true;
    }


    /**
     * Per-frame entry: stores the renderer and track for the helpers, sizes once, re-places the
     * sticker from the current landmarks while phase is 0 or 1, then advances the animation.
     * Returns true while the effect should keep running, and false once phase passes 2 or an
     * exception is logged.
     */
    public final boolean onFrame(MaskRenderer renderContext, ImageLoadState track)
    {
        try
        {
            synchronized (renderContext)
            {
                // The helpers read these fields, so they must be set before any place or move
                // call.
                this.track = track;
                this.renderContext = renderContext;
                initPosition(renderContext.settings);

                // From phase 2 on, landmarks are ignored and the exit target set below is kept.
                if(phase < 2)
                {
                    if(effectType == 1)
                    {
                        placeKissLips();
                    }
                    else if(effectType == 2)
                    {
                        placeKissCheeks();
                    }
                    else if(effectType == 3)
                    {
                        placeHammerhead();
                    }
                    else if(effectType == 4)
                    {
                        placeSlapCheeks();
                    }
                    else if(effectType == 5)
                    {
                        placePunchEyes();
                    }
                    else if(effectType == 6)
                    {
                        placePinchNose();
                    }
                    else if(effectType == 7)
                    {
                        placeHeartEyes();
                    }
                    else if(effectType == 8)
                    {
                        placeFlowersOverHead();
                    }
                    else if(effectType == 9)
                    {
                        placeHeartsRain();
                    }
                    else if(effectType == 10)
                    {
                        placeHeartsShape();
                    }
                    else if(effectType == 11)
                    {
                        placeHeartsOrbit();
                    }
                    else if(effectType == 12)
                    {
                        placeLongTongue();
                    }
                    else if(effectType == 13)
                    {
                        placeMoneyHead();
                    }
                    else if(effectType == 14)
                    {
                        placeFunnyEyes();
                    }
                    else if(effectType == 15)
                    {
                        placeNecklace();
                    }
                    else if(effectType == 16)
                    {
                        placeMakeup();
                    }
                }
                updateAnimation();

                // On each frame in phase 2 this retargets to (settings.second, settings.first) and
                // pushes lastTimeMs a quarter delay ahead, for example 1500 ms for a 6000 ms
                // delay.
                if(phase == 2)
                {
                    posX = renderContext.settings.second;
                    posY = renderContext.settings.first;
                    lastTimeMs = DateUtils.currentTimeMillis() + delayMs/4;
                }
                if(phase > 2)
                {
                    return false;
                }
                return true;
            }
        }
        catch (Exception ex){CrashReporter.instance.logError(ex,false);}
        return false;
    }

}
