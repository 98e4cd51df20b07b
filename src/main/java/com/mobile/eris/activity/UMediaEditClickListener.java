/*
 * One click listener for the media editor's buttons, where the action number chosen at
 * construction picks what a click does. Action 0 pauses playback and merges the drawing and a
 * thumbnail snapshot through VideoProcessor2. Actions 1 and 4 ask for location or storage
 * permission. Action 3 adds a hint field to the canvas. Action 7 opens a crop dialog, and any
 * other value shows the exit dialog. Actions 2, 5 and 6 open the GIF picker, shape toolbar or
 * sticker panel. Each of these three is built once, stored on the activity and reused on later
 * clicks. Most actions hand a UMediaEditCallbacks with a matching mode to whatever they start.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import app.audiomix.MediaItemInfo;
import app.audiomix.PlayerController;
import app.callback.ImageLoader;
import com.mobile.eris.R;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.img.crop.CropImageView;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.draw.toolbar.OverlayController;
import media.edit.EditJob;
import media.edit.VideoProcessor2;
import picker.GifPickerController;
import app.media2.CameraRecorder;
import app.ui.StickerPanel;
import app.ui.ChatInputPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class UMediaEditClickListener implements View.OnClickListener {

    public final UMediaEditActivity activity;
    /**
     * Chosen per button at construction. Values 0 to 7 have their own case, and every other value
     * shows the exit dialog.
     */
    public final int action;

    /**
     * constructor.
     * @param action
     */
    public UMediaEditClickListener(UMediaEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (this.action) {
            case 0: {
                try {
                    PlayerController playerController = activity.mediaEditor;
                    // A playing video (state 1) is paused before capture. An empty segments list
                    // throws here, and the catch logs it.
                    if (((MediaItemInfo) playerController.segments.get(0)).cached && playerController.player.state == 1) {
                        playerController.player.pausePlayback(true);
                    }

                    EditJob mediaItem = activity.mediaItem;
                    RelativeLayout canvasContainer = activity.canvasContainer;
                    DrawingCanvas canvas = activity.getDrawingView().canvas;
                    // If the drawing view has no canvas, the overlay is null and only the
                    // background snapshot is merged.
                    Bitmap drawingBitmap = canvas != null ? canvas.getMainbitmap() : null;

                    PlayerController editor = activity.mediaEditor;
                    ImageLoader loader = ImageLoader.getInstance();
                    View thumbnailView = editor.thumbnailView;
                    int measuredWidth = thumbnailView.getMeasuredWidth();
                    int measuredHeight = editor.thumbnailView.getMeasuredHeight();
                    // The thumbnail view is copied to a bitmap at its measured size. A view not
                    // yet measured reports 0 by 0.
                    Bitmap contentBitmap = loader.viewToBitmap(measuredWidth, thumbnailView, measuredHeight);

                    // All processor fields are set before startMerge, which gets its own
                    // single-thread executor for this merge.
                    VideoProcessor2 processor = new VideoProcessor2();
                    processor.ratio = 0.0F;
                    processor.activity = activity;
                    processor.job = mediaItem;
                    processor.container = canvasContainer;
                    processor.overlayBitmap = drawingBitmap;
                    processor.background = contentBitmap;
                    processor.executor = Executors.newSingleThreadExecutor();
                    processor.startMerge(new UMediaEditCallbacks(activity, 1));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 1: {
                try {
                    // Both location permissions are requested together. Mode 5 falls to the
                    // default branch of onAction, which opens the location map.
                    activity.requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, new UMediaEditCallbacks(activity, 5));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 2: {
                try {
                    // The GIF picker and its panel are built only on the first click. Later clicks
                    // just show the stored panel.
                    if (activity.stickerHelper == null) {
                        activity.stickerHelper = new GifPickerController();
                        ChatInputPanel panel = new ChatInputPanel();
                        panel.rootView = activity.getLayoutInflater().inflate(2131558704, null);
                        GifPickerController gifPicker = activity.stickerHelper;
                        gifPicker.host = panel;
                        gifPicker.init(panel, new UMediaEditCallbacks(activity, 2));
                    }
                    // Shown with panel id 5, using the root view of the panel kept as the picker's
                    // host.
                    activity.showPanel(activity.stickerHelper.host.rootView, 5);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 3: {
                try{
                    RelativeLayout canvasContainer = this.activity.canvasContainer;
                    // A new OverlayController is made on every click, so each click adds another
                    // hint field.
                    OverlayController canvasController = new OverlayController(canvasContainer, true, new ActivityCallbackDispatcher(this,12),3);
                    canvasController.addHintField();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 4: {
                try {
                    // Mode 0 callbacks make onAction launch the file picker under request code 26.
                    activity.requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new UMediaEditCallbacks(activity, 0));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 5: {
                try {
                    // The shape toolbar is inflated once and kept on the activity.
                    if (activity.shapeToolView == null) {
                        activity.shapeToolView = activity.getDrawingView().inflateToolbar();
                    }
                    View shapeToolView = activity.shapeToolView;
                    activity.showPanel(shapeToolView, 3);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 6: {
                try {
                    // The sticker view is built once. The StickerPanel may already exist from
                    // earlier and is then reused.
                    if (activity.stickerView == null) {
                        if (activity.stickerPanel == null) {
                            activity.stickerPanel = new StickerPanel();
                        }
                        StickerPanel stickerPanel = activity.stickerPanel;
                        ActivityCallbackDispatcher dispatcher = new ActivityCallbackDispatcher(this, 13);
                        ViewGroup stickerGroup = (ViewGroup) activity.getLayoutInflater().inflate(2131558641, null)
                                .findViewById(2131363205);
                        stickerPanel.holder = dispatcher;
                        ArrayList<String> groups = new ArrayList<>();
                        // Group "grp5" is left out of the bar, and the panel's inputHidden flag
                        // (which drops Lottie stickers) is set before the bar opens its grid.
                        groups.add("grp5");
                        stickerPanel.inputHidden = true;
                        stickerPanel.buildGroupBar(stickerGroup, groups, activity);
                        activity.stickerView = stickerGroup;

                        //full width, half of the screen height.
                        int width = Math.round(activity.screenSize.x * 1.0F);
                        int height = Math.round(activity.screenSize.y * 0.5F);
                        int padding = AppUtils.dpToPx(activity, 10);
                        activity.stickerView.setPadding(padding, padding, padding, padding);
                        activity.stickerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                        // measure(0, 0) measures with both specs UNSPECIFIED, so the view gets a
                        // size before it is first shown.
                        activity.stickerView.measure(0, 0);
                        activity.stickerView.setVisibility(View.VISIBLE);
                    }
                    ViewGroup stickerView = activity.stickerView;
                    activity.showPanel(stickerView, 4);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 7: {

                UMediaEditActivity activity = this.activity;

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017567);
                    View alertView = activity.getViewFromLayout(2131558865, null);

                    CropImageView cropImageView = (CropImageView) alertView.findViewById(R.id.crop_image_view);

                    // The crop output file is created if it is missing, so the save handler has a
                    // file to write to.
                    File destinationFile = CameraRecorder.getThumbnailFile("umedia_temp_photo_file");
                    if (!destinationFile.exists()) {
                        destinationFile.createNewFile();
                    }

                    Uri sourceUri = Uri.parse(activity.mediaItem.sourceFile.getAbsolutePath());
                    Uri targetUri = Uri.parse(destinationFile.getAbsolutePath());

                    PlayerController playerController = activity.mediaEditor;
                    ImageLoader loader = ImageLoader.getInstance();

                    // The crop view works on a snapshot of the thumbnail view, not on the source
                    // file.
                    Bitmap bitmap = loader.viewToBitmap(playerController.thumbnailView.getMeasuredWidth(), playerController.thumbnailView, playerController.thumbnailView.getMeasuredHeight());
                    cropImageView.setBitmap(bitmap);

                    alertView.findViewById(R.id.btn_image_rotate_left).setOnClickListener(new ClickActionListener(alertView, 1));

                    alertView.findViewById(R.id.btn_image_zoom_out).setOnClickListener(new CropZoomClickListener(cropImageView, 0));

                    alertView.findViewById(R.id.btn_image_zoom_in).setOnClickListener(new CropZoomClickListener(cropImageView, 1));

                    // The done button gets the target URI, the output file and the dialog's view
                    // so it can save the crop.
                    alertView.findViewById(R.id.btn_done).setOnClickListener(new CropSaveClickListener(activity, cropImageView, targetUri, destinationFile, alertView));

                    builder.setView(alertView);
                    // The dialog is not created or shown while the activity is finishing, as
                    // showing one then can fail.
                    if(!activity.isFinishing()){
                        Dialog dialog = builder.create();
                        // Stores the dialog on the view's tag, so code holding alertView can reach
                        // the dialog.
                        alertView.setTag(dialog);
                        dialog.getWindow().setBackgroundDrawableResource(2131231668);
                        dialog.show();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
            default: {
                // This call is not in a try block, so a failure here is not logged.
                activity.showExitDialog();
                break;
            }
        }
    }
}
