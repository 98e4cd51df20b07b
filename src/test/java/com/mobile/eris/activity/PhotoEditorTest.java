/*
 * Robolectric tests, with native graphics, that drive the story photo editor through real clicks
 * and synthetic touches, then check bitmap pixels, dialogs, result intents and the files the
 * editor writes. Each test gets its editor from editor(), which makes a second account with a
 * posted story, then signs up the member under test and picks a photo. photo() supplies a bitmap
 * with known colours, and touch() sends one MotionEvent at a time, so a gesture is built from
 * DOWN, MOVE and UP calls in that order. Each test uses its own email, and the eraser test reads
 * the static DrawingCanvas.shapes.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.img.crop.CropImageView;
import com.mobile.eris.profile.AccountSettingsTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.draw.toolbar.EditToolbar;
import app.media2.CameraRecorder;
import app.ui2.StoryViewTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor's tools: drawing on the photo with a chosen colour and size, undo, and cropping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest extends AppRun {

    /** The editor on a photo picked in the media picker that the story bar opens, beside another member's story. */
    static UMediaEditActivity editor(String name, String email) throws Exception {
        // The other member's email is prefixed with "bob.", so it never clashes with the member
        // signed up below; his id is read from data[0] of the reply to post his story.
        JSONObject bob = new JSONObject(post("/createaccount", "name=Bob%20Stone&email=bob." + email + "&password=secret12&sex=M&birthdate=1/1/1991"));
        StoryViewTest.postStory(bob.getJSONArray("data").getJSONObject(0).getLong("id"));
        return StoryTest.picked(signUp(name, email, "secret12"));
    }

    /** A blue photo with a red top quarter. */
    static Bitmap photo() {
        // 64 by 96 pixels; drawRect's bottom edge of 24 is exclusive, so rows 0 to 23 are red,
        // exactly 96 / 4.
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        android.graphics.Paint red = new android.graphics.Paint();
        red.setColor(Color.RED);
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 64, 24, red);
        return bitmap;
    }

    /**
     * Down time and event time are the same and meta state is 0; dispatchTouchEvent runs the
     * view's touch listeners and onTouchEvent as a real touch would, and the pooled event is
     * recycled afterwards.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aStrokeInTheChosenColourAndSizeLandsOnTheDrawingAndUndoTakesItBack() throws Exception {
        UMediaEditActivity editor = editor("Ada Lovelace", "ada@example.org");
        click(editor, R.id.button_mix);
        EditToolbar tools = editor.drawingView;
        View toolbar = editor.shapeToolView;
        // each drawing tool is drawn and named
        android.view.ViewGroup row = (android.view.ViewGroup) toolbar.findViewById(R.id.draw_button).getParent();
        for (int i = 0; i < row.getChildCount(); i++)
            assertTrue(row.getChildAt(i).getHeight() > 0 && row.getChildAt(i).getContentDescription() != null);
        toolbar.findViewById(R.id.draw_button).performClick();
        toolbar.findViewById(R.id.color_picker_button).performClick();
        // the colour picker's swatches: the current colour, then black, white, red...
        LinearLayout swatches = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Index 3 is red by the swatch order above, which is what the stroke's pixel is checked
        // against.
        swatches.getChildAt(3).performClick();
        toolbar.findViewById(R.id.line_size_button).performClick();
        // A progress of 30 gives a 30-pixel stroke, so its half-width of 15 decides the two
        // off-line checks below.
        tools.sizeSeekBar.setProgress(30);
        DrawingCanvas canvas = tools.canvas;
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 50);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 50);
        touch(canvas, MotionEvent.ACTION_UP, 60, 50);

        Bitmap drawn = canvas.getMainbitmap();
        // x 40 is the midpoint of the stroke from 20 to 60 along y 50.
        assertEquals(Color.RED, drawn.getPixel(40, 50));
        // 30 wide: 13 below the line is inside the stroke, 20 below is not
        assertEquals(Color.RED, drawn.getPixel(40, 63));
        // 0 is fully transparent: the drawing bitmap holds only strokes, not the photo under them.
        assertEquals(0, drawn.getPixel(40, 70));
        toolbar.findViewById(R.id.undo_button).performClick();
        assertEquals(0, canvas.getMainbitmap().getPixel(40, 50));
    }

    @Test
    public void theEraserClearsOnlyWhereItPasses() throws Exception {
        UMediaEditActivity editor = editor("Grace Hopper", "grace@example.org");
        click(editor, R.id.button_mix);
        DrawingCanvas canvas = editor.drawingView.canvas;
        editor.shapeToolView.findViewById(R.id.draw_button).performClick();
        // With no colour chosen the stroke is black, running from x 20 to 100 along y 50.
        touch(canvas, MotionEvent.ACTION_DOWN, 20, 50);
        touch(canvas, MotionEvent.ACTION_MOVE, 100, 50);
        touch(canvas, MotionEvent.ACTION_UP, 100, 50);
        editor.shapeToolView.findViewById(R.id.clear_button).performClick();
        // The eraser pass runs down x 60 from y 20 to 80, crossing the black line at (60, 50).
        touch(canvas, MotionEvent.ACTION_DOWN, 60, 20);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
        touch(canvas, MotionEvent.ACTION_UP, 60, 80);

        Bitmap drawn = canvas.getMainbitmap();
        assertEquals(0, drawn.getPixel(60, 50));
        assertEquals(Color.BLACK, drawn.getPixel(30, 50));
        // Both the stroke and the eraser pass are kept as shapes, which is what undo works from.
        assertEquals(2, DrawingCanvas.shapes.size());
    }

    @Test
    public void aTouchOnThePhotoShowsNoPlayButton() throws Exception {
        UMediaEditActivity editor = editor("Ada King", "king@example.org");
        AccountSettingsTest.touch(editor.findViewById(R.id.task_runnable_view));
        assertFalse(editor.findViewById(R.id.playPauseButton).isShown());
    }

    @Test
    public void theGifsButtonOpensTheGifPanelInTheEditorsDrawer() throws Exception {
        UMediaEditActivity editor = editor("Ada Byron", "byron@example.org");
        click(editor, R.id.button_text);
        View panel = editor.stickerHelper.host.rootView;
        // The drawer is shown and the panel reparented into it asynchronously, so both are polled
        // together.
        assertTrue(await(() -> editor.drawerLayout.getVisibility() == View.VISIBLE && panel.getParent() == editor.drawerLayout));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.giphy_grid).getVisibility());
        // its tabs are drawn
        android.view.ViewGroup tabs = panel.findViewById(R.id.giphy_tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++)
            assertTrue(((ImageView) tabs.getChildAt(i)).getDrawable() != null);
    }

    @Test
    public void croppingHandsTheFramedPartBackToTheEditor() throws Exception {
        UMediaEditActivity editor = editor("Mary Somerville", "mary@example.org");
        ImageView shown = editor.findViewById(R.id.task_runnable_view);
        // the photo as the editor shows it (its file is decoded by a path that Robolectric's
        // native graphics cannot take on this JDK without java.io opened to it)
        shown.setImageBitmap(photo());
        // the top bar's close, location, pictures and crop buttons are drawn and named; no spinner over the photo
        for (int id : new int[] {R.id.button_close, R.id.button_weather, R.id.button_filter, R.id.button_send})
            assertTrue(((ImageView) editor.findViewById(id)).getDrawable() != null && editor.findViewById(id).getContentDescription() != null);
        assertEquals(View.GONE, editor.findViewById(R.id.progressView).getVisibility());
        click(editor, R.id.button_send);
        // The crop dialog is the androidx AlertDialog, so ShadowDialog's latest dialog is cast to
        // it.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        CropImageView crop = dialog.findViewById(R.id.crop_image_view);
        for (int id : new int[] {R.id.btn_image_rotate_left, R.id.btn_image_zoom_out, R.id.btn_image_zoom_in})
            assertTrue(((ImageView) dialog.findViewById(id)).getDrawable() != null);
        // the frame dragged by its corners over the red top of the photo only
        RectF image = crop.imageRect, frame = new RectF(crop.cropRect), framed = new RectF(image.left + 4, image.top + 4, image.right - 4, image.top + image.height() / 4 - 4);
        // First the top-left corner goes to framed's top-left, then the bottom-right corner to
        // framed's bottom-right.
        for (float[] drag : new float[][] {{frame.left, frame.top, framed.left, framed.top}, {frame.right, frame.bottom, framed.right, framed.bottom}}) {
            touch(crop, MotionEvent.ACTION_DOWN, drag[0], drag[1]);
            touch(crop, MotionEvent.ACTION_MOVE, drag[2], drag[3]);
            touch(crop, MotionEvent.ACTION_UP, drag[2], drag[3]);
        }
        // RectF equality compares the four floats exactly, so the drags must land the frame
        // precisely.
        assertEquals(framed, crop.cropRect);
        dialog.findViewById(R.id.btn_done).performClick();

        // Cropping runs off the main thread and replaces the media item's source with a temp photo
        // file.
        assertTrue(await(() -> editor.mediaItem.sourceFile.getName().startsWith("umedia_temp_photo_file")));
        assertFalse(dialog.isShowing());
        // The view now shows the cropped result, which is fitted to the view and read back from
        // its drawable.
        Bitmap result = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // fitted into the editor's view: the framed strip at its middle is red, where the whole photo is blue
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        // the loading after the crop keeps the cropped photo as the story's original file
        File original = CameraRecorder.getThumbnailFile("umedia_original_file");
        // The original file is written after the crop, so its length is polled before the bytes
        // are compared.
        assertTrue(await(() -> original.length() == editor.mediaItem.sourceFile.length()));
        assertArrayEquals(Files.readAllBytes(editor.mediaItem.sourceFile.toPath()), Files.readAllBytes(original.toPath()));
    }

    @Test
    public void thePlacePannedToOnTheMapIsPickedThoughThePhonesFixComesFirst() throws Exception {
        UMediaEditActivity editor = editor("Ada Place", "place@example.org");
        // The phone's first fix comes before the map screen opens.
        ChatExtrasTest.phoneAt(41.5, 29.25);
        click(editor, R.id.button_weather);
        LocationMapActivity map = next(editor);
        assertTrue(map.obtainLocation);
        // Play services' map (absent here), panned by her to 40.25, 28.5: what it is told to do is kept
        java.util.List<String> told = new java.util.ArrayList<>();
        // A dynamic proxy stands in for the map delegate: it records every method name and answers
        // getCameraPosition with 40.25, 28.5 at zoom 15, and null for anything else.
        map.map = new com.google.android.gms.maps.GoogleMap((com.google.android.gms.maps.internal.IGoogleMapDelegate) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.google.android.gms.maps.internal.IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return method.getName().equals("getCameraPosition") ? new com.google.android.gms.maps.model.CameraPosition(
                            new com.google.android.gms.maps.model.LatLng(40.25, 28.5), 15, 0, 0) : null;
                }));
        // the phone's next fix, before she confirms
        ChatExtrasTest.phoneAt(41.75, 29.5);
        // Idling the main looper delivers the second fix before the place is confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An empty list means the later fix neither moved nor queried the map she had panned.
        assertEquals(java.util.List.of(), told);
        click(map, R.id.add_location);
        Intent picked = shadowOf(map).getResultIntent();
        // The result carries the camera's position, not either of the phone's fixes.
        assertEquals(40.25, picked.getDoubleExtra("lat", 0), 0);
        assertEquals(28.5, picked.getDoubleExtra("lng", 0), 0);
    }
}
