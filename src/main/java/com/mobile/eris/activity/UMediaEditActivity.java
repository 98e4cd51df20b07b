/*
 * Edits the first media item of a clip list before it is sent. onCreate takes the first EditJob
 * from the "mediaInfo" extra and an optional "storyPost" record, locks portrait and calls init.
 * init starts a PlayerController, adds an AudioMixEditor with the bottom panel for media types
 * matching 3 or 7, and wires each tool button to a UMediaEditClickListener code. Tools show their
 * views in the drawer through showPanel and leave through hideDrawer. Files picked elsewhere come
 * back in onActivityResult and are placed on the canvas as OverlayController overlays. finish
 * releases the players and clears the drawing.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;

import app.audiomix.AudioMixEditor;
import app.audiomix.PlayerController;
import app.audiomix.StoryPlayer;
import app.callback.FileChooser;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.draw.toolbar.EditToolbar;
import app.draw.toolbar.OverlayController;
import app.mediaedit.EditState;
import app.ui3.IndexUtils;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.model.ItemRecord;
import media.edit.ClipList;
import media.edit.EditJob;
import media.edit.TextStyleToolbar;
import media.edit.VideoProcessor2;
import picker.GifPickerController;
import app.ui.StickerPanel;

import java.io.File;

public class UMediaEditActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public ImageView closeButton;
    public RelativeLayout canvasContainer;
    /**
     * Built in init over the items from StoryPlayer.buildItems. In finish, a non-null value
     * triggers both releasing its players and clearing the drawing view.
     */
    public PlayerController mediaEditor;
    /**
     * Created only for media types matching 3 or 7 and null otherwise. finish checks it for null,
     * and request code 27 in onActivityResult calls it.
     */
    public AudioMixEditor videoEditor;
    /**
     * Created lazily by getDrawingView; read it through that getter, since the field may still be
     * null.
     */
    public EditToolbar drawingView;
    /**
     * True when the bottom controls panel is shown. The keyboard handling, showPopup and
     * hideDrawer change that panel's visibility only when it is set.
     */
    public boolean hasEditor;
    public EditJob mediaItem;
    public EditState editState;
    public ViewGroup bottomPanel;
    public ViewGroup drawerLayout;
    public ImageView sendButton;
    public View currentView;
    public GifPickerController stickerHelper;
    // The sticker tab's view and panel, and the shape tool's view: each built on its first opening
    // (UMediaEditClickListener) and reused after that.
    public ViewGroup stickerView;
    public StickerPanel stickerPanel;
    public View shapeToolView;
    /**
     * When null, init starts a VideoProcessor2 on the media item; when a story post was passed in,
     * no processing starts here.
     */
    public ItemRecord storyPost;
    public ViewGroup keyboardRoot;
    public SceneController keyboardWatcher;
    /**
     * Kept current by onShowKeyboard and onHideKeyboard. hideDrawer hides the keyboard only when
     * this is true.
     */
    public boolean keyboardVisible;
    /**
     * Built on the first showPopup call and reused afterwards.
     */
    public TextStyleToolbar popupHelper;
    public Point screenSize;

    // Places a picked item from the media root onto the canvas; an empty name only shows a message.
    public static void addPickedItem(UMediaEditActivity activity, String fileName, boolean animated) {
        try {
            if (AppUtils.isEmptyString(fileName)) {
                activity.showMsg(AppUtils.getStringById(2131952561));
                return;
            }
            activity.hideDrawer();
            // The path is the UiUtils.getSessionToken() value followed directly by the name, with
            // no separator added between them.
            String path = UiUtils.getSessionToken() + fileName;
            // The drawer is hidden before the overlay is added. Animated items use icon type 2 and
            // all others type 1.
            new OverlayController(activity.canvasContainer, true, new UMediaEditCallbacks(activity, 7), 1).addIconView(animated ? 2 : 1, path);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Called from onCreate after mediaItem, storyPost and screenSize are set. It finds the shared
     * views, starts the player on the item, picks the editor or send-button layout, wires the
     * buttons and posts the text-tool setup.
     */
    public final void init() {
        try {
            this.keyboardRoot = findViewById(R.id.flow_wrapper);
            this.drawerLayout = findViewById(R.id.drawer_layout);
            // The drawer starts gone; showPanel fills it later, and onBackPressed tests its
            // visibility.
            this.drawerLayout.setVisibility(View.GONE);
            this.closeButton = findViewById(R.id.button_close);
            this.sendButton = findViewById(R.id.button_send);
            attachKeyboardListeners(this.keyboardRoot);
            this.mediaEditor = new PlayerController(this);
            this.mediaEditor.setup(StoryPlayer.buildItems(this.mediaItem));

            View controlsPanel = findViewById(R.id.bottom_panel);
            // Types matching 3 or 7 get the AudioMixEditor over the source file, with its range
            // set from durationMs, the bottom panel shown and the send button hidden. Any other
            // type hides the panel and uses the send button, click code 7.
            if (IndexUtils.matches(3, this.mediaItem.mediaType) || IndexUtils.matches(7, this.mediaItem.mediaType)) {
                this.videoEditor = new AudioMixEditor(this, this.mediaItem.sourceFile.getAbsolutePath(), this.mediaEditor);
                this.videoEditor.initRange(this.mediaItem.durationMs);
                controlsPanel.setVisibility(View.VISIBLE);
                this.hasEditor = true;
                this.sendButton.setVisibility(View.GONE);
            } else {
                controlsPanel.setVisibility(View.GONE);
                this.hasEditor = false;
                this.sendButton.setVisibility(View.VISIBLE);
                this.sendButton.setOnClickListener(new UMediaEditClickListener(this, 7));
            }

            this.setupButtons();

            findViewById(R.id.hidden_rel_layout);
            View keyboardWrapper = findViewById(R.id.text_tool_row);
            // Posted to keyboardRoot, so ActivityUiTask code 6 receives the text tool row on a
            // later pass of the UI thread, after the current setup finishes.
            this.keyboardRoot.post(new ActivityUiTask(this, keyboardWrapper, 6));
            this.closeButton.setOnClickListener(new UMediaEditClickListener(this, 8));

            if (this.storyPost == null) {
                this.startLoading();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileChooser helper = FileChooser.INSTANCE;
        // Request 22 makes the first returned path the drawing view's background. A cancelled
        // result, a null list or an empty list changes nothing.
        if (requestCode == 22) {
            if (resultCode != RESULT_OK) {
                return;
            }
            try {
                String[] files = helper.splitPaths(this, data);
                if (files != null) {
                    if (files.length > 0) {
                        getDrawingView().defaultBackground(files[0]);
                        return;
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } else {
            try {
                if (requestCode == 28) {
                    if (resultCode == RESULT_OK) {
                        // Request 28 reads the "lat" and "lng" extras and adds a coordinate label
                        // overlay; a missing key reads as 0.0.
                        double lat = data.getExtras().getDouble("lat");
                        double lng = data.getExtras().getDouble("lng");
                        try {
                            new OverlayController(
                                    this.canvasContainer, true, new UMediaEditCallbacks(
                                    this, 6), 2).addCoordinateLabel(lat, lng);
                        } catch (Exception ex) {
                            CrashReporter.instance.logError(ex, true);
                        }
                    }
                } else if (requestCode == 27) {
                    if (resultCode == RESULT_OK) {
                        // Request 27 hands only the first returned file to the video editor's mix
                        // dialog.
                        String[] files = helper.splitPaths(this, data);
                        if (files != null) {
                            if (files.length > 0) {
                                this.videoEditor.showMixDialog(new File(files[0]));
                            }
                        }
                    }
                } else if (requestCode == 26 && resultCode == RESULT_OK) {
                    // Request 26 adds one icon overlay of type 3 per returned path. Each add has
                    // its own try, so a failing path does not stop the rest.
                    String[] paths = helper.splitPaths(this, data);
                    if (paths != null) {
                        if (paths.length > 0) {
                            for (String path : paths) {
                                try {
                                    new OverlayController(
                                            this.canvasContainer, true, new UMediaEditCallbacks(
                                            this, 4), 1).addIconView(3, path);
                                } catch (Exception ex) {
                                    CrashReporter.instance.logError(ex, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back either closes the drawer or, when the visibility test fails, shows the exit dialog,
        // which itself only closes a tool when the close button has a tag.
        if (this.drawerLayout.getVisibility() == 0) {
            this.hideDrawer();
        } else {
            this.showExitDialog();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_media_editor_mix);
            // The extras must hold a ClipList under "mediaInfo" with at least one item; only item
            // 0 is edited. Any failure here is logged and init is skipped.
            ClipList mediaInfo = (ClipList) getIntent().getExtras().getSerializable("mediaInfo");
            this.storyPost = (ItemRecord) getIntent().getExtras().getSerializable("storyPost");
            this.mediaItem = (EditJob) mediaInfo.items.get(0);
            changeStatusBarColor(R.color.capture_toolbar_bg);
            changeNavigationBarColor(R.color.capture_toolbar_bg);
            this.screenSize = AppUtils.getScreenSize(this);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.init();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public final void finish() {
        try {
            // Player cleanup runs only if init created the PlayerController. The finally block
            // makes super.finish run even when cleanup throws.
            if (this.mediaEditor != null) {
                this.mediaEditor.player.releasePlayers();
                this.getDrawingView().clearAll();
            }

            if (this.videoEditor != null) {
                // Stopping the video player has its own try, so a stop failure is logged on its
                // own.
                try {
                    if (this.videoEditor.getPlayer() != null) {
                        this.videoEditor.getPlayer().stop();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        } finally {
            super.finish();
        }
    }

    @Override
    public final void onHideKeyboard() {
        this.keyboardVisible = false;
        this.adjustForKeyboard(0);
    }

    @Override
    public final void onShowKeyboard(int keyboardHeight) {
        this.keyboardVisible = true;
        this.adjustForKeyboard(keyboardHeight);
    }

    /**
     * A height above 0 moves the content and drawer up by that many pixels and unpins the tool row
     * from above the bottom panel. A height of 0 gives the content a 10 dp margin and the drawer
     * none, and pins the row above the bottom panel again. Example: a height of 600 sets both
     * bottom margins to 600. The bottom panel is hidden while typing only when hasEditor is set.
     */
    public final void adjustForKeyboard(int keyboardHeight) {
        try {
            ViewGroup bottomSection = (ViewGroup) findViewById(R.id.bottom_panel);
            ViewGroup contentSection = (ViewGroup) findViewById(R.id.container_content);
            ViewGroup panelSection = (ViewGroup) findViewById(R.id.drawer_layout);
            RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams) contentSection.getLayoutParams();
            RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams) panelSection.getLayoutParams();
            RelativeLayout.LayoutParams par3 = (RelativeLayout.LayoutParams) this.keyboardRoot.getLayoutParams();
            if (keyboardHeight > 0) {
                par1.bottomMargin = keyboardHeight;
                par2.bottomMargin = keyboardHeight;
                par3.removeRule(RelativeLayout.ABOVE);
                if (this.hasEditor) {
                    bottomSection.setVisibility(View.INVISIBLE);
                }
            } else {
                par1.bottomMargin = AppUtils.dpToPx(this, 10);
                par2.bottomMargin = 0;
                par3.addRule(RelativeLayout.ABOVE, R.id.bottom_panel);
                if (this.hasEditor) {
                    bottomSection.setVisibility(View.VISIBLE);
                }
            }
            // The changed params are set back on each view so the layout is redone with them.
            contentSection.setLayoutParams(par1);
            panelSection.setLayoutParams(par2);
            this.keyboardRoot.setLayoutParams(par3);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Starts a VideoProcessor2 with ratio 0 on the media item through startThread. init calls this
     * only when no story post was passed.
     */
    public final void startLoading() {
        try {
            VideoProcessor2 loader = new VideoProcessor2();
            loader.ratio = 0f;
            loader.startThread(this.mediaItem);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Each tool button gets a UMediaEditClickListener whose code picks the tool: trim 0, weather
     * 1, text 2, sticker 3, filter 4, mix 5 and draw 6. Codes 7 and 8 are used by send and close
     * in init.
     */
    public final void setupButtons() {
        ImageView weatherButton = findViewById(R.id.button_weather);
        ImageView textButton = findViewById(R.id.button_text);
        ImageView stickerButton = findViewById(R.id.button_sticker);
        ImageView filterButton = findViewById(R.id.button_filter);
        ImageView mixButton = findViewById(R.id.button_mix);
        ImageView drawButton = findViewById(R.id.button_draw);

        findViewById(R.id.button_trim).setOnClickListener(new UMediaEditClickListener(this, 0));
        weatherButton.setOnClickListener(new UMediaEditClickListener(this, 1));
        textButton.setOnClickListener(new UMediaEditClickListener(this, 2));
        stickerButton.setOnClickListener(new UMediaEditClickListener(this, 3));
        filterButton.setOnClickListener(new UMediaEditClickListener(this, 4));
        mixButton.setOnClickListener(new UMediaEditClickListener(this, 5));
        drawButton.setOnClickListener(new UMediaEditClickListener(this, 6));
    }

    /**
     * The first call creates the EditToolbar. hideDrawer, showPanel, finish and request 22 all go
     * through here, so any of them can be the one that creates it.
     */
    public final EditToolbar getDrawingView() {
        if (this.drawingView == null) {
            this.drawingView = new EditToolbar(this);
        }
        return this.drawingView;
    }

    public final void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            // A tagged close button means a tool is open: the call then only closes the drawer and
            // builds no dialog.
            if (this.closeButton.getTag() != null) {
                this.hideDrawer();
                return;
            }
            // The positive button runs DialogActionListener code 5 and the negative runs
            // DialogDismissListener code 12.
            builder.setPositiveButton(AppUtils.getStringById(R.string.sweet_options_12), new DialogActionListener(this, 5))
                    .setNegativeButton(AppUtils.getStringById(R.string.sweet_options_7), new DialogDismissListener(12));
            Dialog dialog = builder.setTitle(AppUtils.getStringById(R.string.sweet_options_3)).setMessage(AppUtils.getStringById(R.string.sweet_options_17)).create();
            // The dialog is not shown while the activity is finishing.
            if (!this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void hideDrawer() {
        try {
            if (this.drawerLayout.getVisibility() == View.VISIBLE) {
                // Slides the drawer down by its measured height over 300 ms. fillAfter keeps it at
                // the end position, and AnimationEndListener code 1 runs when the slide ends.
                Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, this.drawerLayout.getMeasuredHeight());
                animation.setDuration(300L);
                animation.setFillAfter(true);
                animation.setAnimationListener(new AnimationEndListener(this, 1));
                this.drawerLayout.startAnimation(animation);
            }

            // These steps run even when the drawer was not visible. Canvas touch handling is
            // removed, the close tag is cleared and its icon reset, the bottom panel returns when
            // hasEditor is set, and an open keyboard is hidden.
            this.getDrawingView().canvas.setOnTouchListener(null);
            this.closeButton.setTag(null);
            this.closeButton.setImageDrawable(this.getDrawable(R.drawable.ic_clear_small_white));
            if (this.hasEditor) {
                View controlsPanel = this.findViewById(R.id.bottom_panel);
                controlsPanel.setVisibility(View.VISIBLE);
            }

            if (this.keyboardVisible) {
                this.hideKeyboard(null);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void showPopup(View view, boolean keyboardVisible) {
        try {
            if (this.popupHelper == null) {
                TextStyleToolbar helper = new TextStyleToolbar();
                helper.activity = this;
                helper.highlightDrawable = this.getDrawable(R.drawable.ic_format_color_text_orange);
                this.popupHelper = helper;
            }

            // A null view from the text style toolbar closes the drawer; any other view is shown
            // as panel type 2.
            View popupView = this.popupHelper.inflateToolbar(view, keyboardVisible);
            if (popupView == null) {
                this.hideDrawer();
            } else {
                this.showPanel(popupView, 2);
            }

            if (this.hasEditor) {
                View controlsPanel = this.findViewById(R.id.bottom_panel);
                // With the editor present, the bottom panel stays invisible while the keyboard is
                // up and visible otherwise.
                controlsPanel.setVisibility(keyboardVisible ? View.INVISIBLE : View.VISIBLE);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void showPanel(View panelView, int panelType) {
        try {
            // Type 3 turns on the drawing canvas's own touch listener; hideDrawer removes it
            // again.
            if (panelType == 3) {
                DrawingCanvas canvas = getDrawingView().canvas;
                canvas.setOnTouchListener(canvas.touchListener);
            }
            // The drawer is emptied and refilled with only the new view while invisible.
            // DrawingRunnable code 0 is posted to the drawer, so it runs after this call returns.
            drawerLayout.setVisibility(View.INVISIBLE);
            drawerLayout.removeAllViews();
            ViewHelper.addViewQuietly(drawerLayout, panelView);
            drawerLayout.post(new DrawingRunnable(this, 0));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
