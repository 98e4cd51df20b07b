/*
 * Stores and rebuilds story-style overlay scenes, files abuse reports, hands out cache write
 * streams and plays game sound effects; the constructor used fixes mode, and mode decides what
 * owner, context and container hold. In the scene role, add* methods parse tagged "key~value~^"
 * text into views placed at fractions of the container's measured size, and the serialize* methods
 * walk the container's children to write the same format back. In the report role, buildChatInfo
 * reads the first item of a list, submitProfileReport shows a picker of reasons, and onPreExecute
 * turns the picked reason into a request URL. The sound role routes a sound name to an asset URL
 * and plays it only when the sound option, the enabled flag and the host/room check all allow it.
 * The callback methods forward results to a sync manager, a word game or a toolbar host, depending
 * on the mode set up.
 */
package app.deviceinfo;

import app.ui.MatchScreen;

import app.ui3.WordGameManager;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ArticleRecord;
import com.mobile.eris.model.BaseModel;
import com.mobile.eris.model.Label;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.profile.PickerDialog;

import app.util2.StringMathUtils;
import app.storage.ValueCallback;
import app.net2.ResultListener;
import app.ui4.AppSession;
import app.ui4.ActionDispatcher;
import app.ui4.CallbackListener;
import app.ui4.MenuItemClickListener;
import app.ui4.MultiSelectController;
import app.draw.toolbar.OverlayController;
import app.draw.toolbar.OverlayEditText;
import media.edit.ActivityEventRelay;
import media.edit.DragState;
import media.edit.MarkupApplyTask;
import app.streaming.mux.TaskHandler;
import app.media2.CameraRecorder;
import app.media2.SoundPlayer;
import app.tiles.UiTaskRunnable;
import app.broadcast.ui.ControllerHolder;
import app.customgame.BroadcastOverlayController;
import app.live.ui.LiveBroadcastController;
import app.dialog.DialogActionListener;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;
import cache.CacheEntry;
import cache.CacheOutputStream;
import cache.FileCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * Multi-purpose controller; {@code mode} selects the role an instance plays
 * and the other fields hold whatever that role needs.
 */
public final class SceneController implements ValueCallback, ResultListener, CallbackListener {
    /**
     * Selects the role and is final, so an instance never changes role; playSoundEffect switches
     * on it to choose between the overlay controller and the live controller.
     */
    public final int mode;
    /**
     * Role-dependent: SyncManager in mode 0, PickerDialog in mode 1, a list of DragState in mode
     * 2, WordGameManager in mode 3, FileCache in mode 6, and the SoundPlayer when sounds are
     * played.
     */
    public Object owner;
    /**
     * Role-dependent: Post in mode 0, the reported item list in mode 1, the BaseActivity in mode
     * 2, the second word-game string in mode 3, the CacheEntry in mode 6, and an AudioManager when
     * sounds are played.
     */
    public Object context;
    /**
     * Role-dependent: in the report role it is sent as groupChat, in the scene role it makes
     * overlays editable, and for sounds it must be true or nothing plays.
     */
    public boolean enabled;
    /**
     * Role-dependent: cache key string, ActionDispatcher, overlay ViewGroup, per-value written
     * flags, first word-game string, or the broadcast/live controller that playSoundEffect casts
     * to.
     */
    public Object container;

    /**
     * Leaves owner, context and container null and enabled false, so the caller must fill them
     * before any method that casts them, such as playSoundEffect.
     */
    public SceneController(int mode) {
        this.mode = mode;
    }

    /**
     * Report role: buildChatInfo reads only element 0 of the list, and an empty list makes it
     * throw; the dispatcher may be null, which onPostExecute checks.
     */
    public SceneController(BaseActivity baseActivity, ArrayList arrayList, boolean enabled, ActionDispatcher dispatcher) {
        this.mode = 1;
        this.context = arrayList;
        this.enabled = enabled;
        this.container = dispatcher;
        this.owner = new PickerDialog(baseActivity);
    }

    /**
     * Scene role: owner starts as an empty list that addLayout fills with DragState records when
     * editing is off, and handleTouch scans it for hits.
     */
    public SceneController(BaseActivity baseActivity, ViewGroup viewGroup, boolean enabled) {
        this.mode = 2;
        this.owner = new ArrayList();
        this.context = baseActivity;
        this.container = viewGroup;
        this.enabled = enabled;
    }

    /**
     * Sync role: onSuccess hands the Post and flag to the manager's like queue, and onError
     * removes the cache entry named by cacheKey.
     */
    public SceneController(SyncManager syncManager, Post post, boolean enabled, String cacheKey) {
        this.mode = 0;
        this.owner = syncManager;
        this.context = post;
        this.enabled = enabled;
        this.container = cacheKey;
    }

    /**
     * Cache-editor role: a written-flag array, one slot per value, exists only while the entry is
     * not yet readable, which is when newOutputStream has slots to mark.
     */
    public SceneController(FileCache cacheCategory, CacheEntry cacheTag) {
        this.mode = 6;
        this.owner = cacheCategory;
        this.context = cacheTag;
        this.container = cacheTag.readable ? null : new boolean[cacheCategory.valueCount];
    }

    /**
     * The first string goes to container and the second to context; onCancel passes container then
     * context, so sendAnswer receives them in this constructor's order.
     */
    public SceneController(WordGameManager wordGameManager, String string, boolean enabled, String string2) {
        this.mode = 3;
        this.owner = wordGameManager;
        this.container = string;
        this.enabled = enabled;
        this.context = string2;
    }

    /**
     * Wraps a payload in an XML-like pair without escaping, e.g. ("tv", "te~hi~^") gives
     * "<tv>te~hi~^</tv>"; the add* loaders pull sections out again by these same tag names.
     */
    public static String serializeWrapper(String tag, String payload) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<");
        stringBuilder.append(tag);
        stringBuilder.append(">");
        stringBuilder.append(payload);
        stringBuilder.append("</");
        stringBuilder.append(tag);
        stringBuilder.append(">");
        return stringBuilder.toString();
    }

    // Parses "key~value~^key~value~^" into a map
    public static HashMap deserializeDelimitedKV(String data) {
        // Later duplicate keys overwrite earlier ones, and empty input yields an empty map, which
        // every add* method treats as nothing to draw.
        HashMap<String, String> values = new HashMap<String, String>();
        // The caret is escaped because split takes a regex; "le~0.25000~^to~0.1~^" gives
        // "le~0.25000~" and "to~0.1~", since split drops trailing empty strings.
        String[] entries = data.split("\\^");
        if (entries != null && entries.length > 0) {
            for (String entry : entries) {
                String[] pair = entry.split("~");
                // An entry without a value is skipped: "te~~" splits to just ["te"], so a key
                // saved with an empty value comes back absent rather than as an empty string.
                if (pair.length <= 1) continue;
                values.put(pair[0], pair[1]);
            }
        }
        return values;
    }

    /**
     * Restores one animated image from the "gv" section; a missing or malformed le, to, wi, he or
     * ro makes a parse throw, which is reported and leaves nothing added.
     */
    public static void addGif(SceneController scene, String data) {
        try {
            HashMap values = SceneController.deserializeDelimitedKV(AppUtils.extractTag(0, data, "gv"));
            if (values.size() != 0) {
                GifImageView view = new GifImageView((BaseActivity) scene.context);
                // Fractions become pixels of the container's measured size, e.g. le "0.25000" in a
                // container 1080 px wide gives 270; left and width use width, top and height use
                // height.
                int left = scene.toPixels(Double.parseDouble((String) values.get("le")), true);
                int top = scene.toPixels(Double.parseDouble((String) values.get("to")), false);
                int width = scene.toPixels(Double.parseDouble((String) values.get("wi")), true);
                int height = scene.toPixels(Double.parseDouble((String) values.get("he")), false);
                view.setX(left);
                view.setY(top);
                view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // The rotation must be an integer string, which serializeGeometry guarantees by
                // writing the rounded angle.
                view.setRotation(Integer.parseInt((String) values.get("ro")));
                String url = (String) values.get("ur");
                // The relay kind (3) and controller type (0) are the GIF pair; the image, layout
                // and text loaders each use their own pair.
                new OverlayController((ViewGroup) scene.container, scene.enabled, new ActivityEventRelay(scene, 3), 0).showGifImage(view, url, null);
                return;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
        }
    }

    /**
     * Same restore path as addGif, but it reads the "iv" section and hands a plain ImageView to
     * loadImageView with relay kind 2 and type 1.
     */
    public static void addImage(SceneController scene, String data) {
        try {
            HashMap values = SceneController.deserializeDelimitedKV(AppUtils.extractTag(0, data, "iv"));
            if (values.size() != 0) {
                ImageView view = new ImageView((BaseActivity) scene.context);
                int left = scene.toPixels(Double.parseDouble((String) values.get("le")), true);
                int top = scene.toPixels(Double.parseDouble((String) values.get("to")), false);
                int width = scene.toPixels(Double.parseDouble((String) values.get("wi")), true);
                int height = scene.toPixels(Double.parseDouble((String) values.get("he")), false);
                view.setX(left);
                view.setY(top);
                view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                view.setRotation(Integer.parseInt((String) values.get("ro")));
                String url = (String) values.get("ur");
                new OverlayController((ViewGroup) scene.container, scene.enabled, new ActivityEventRelay(scene, 2), 1).loadImageView(view, url, null);
                return;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
        }
    }

    /**
     * Restores a location label: an "lv" section that nests an "iv" icon and a "tv" text section
     * inside its own keys.
     */
    public static void addLayout(SceneController scene, String data) {
        boolean enabled = scene.enabled;
        BaseActivity baseActivity = (BaseActivity) scene.context;
        try {
            String layoutData = AppUtils.extractTag(0, data, "lv");
            String iconData = AppUtils.extractTag(0, layoutData, "iv");
            String textData = AppUtils.extractTag(0, layoutData, "tv");
            // The nested sections are cut out before the outer keys are read, because they carry
            // their own le, to, wi and he that would otherwise be mixed into the layout's map.
            HashMap values = SceneController.deserializeDelimitedKV(AppUtils.removeTag(AppUtils.removeTag(layoutData, "iv"), "tv"));
            HashMap iconValues = SceneController.deserializeDelimitedKV(iconData);
            HashMap textMap = SceneController.deserializeDelimitedKV(textData);
            // Only the text map decides whether anything is built; an empty icon section just
            // falls back to the default icon size.
            if (textMap.size() != 0) {
                LinearLayout layout = new LinearLayout(baseActivity);
                View imageView = new ImageView(baseActivity);
                int iconSize;
                // With no saved icon width the size is a raw 25 px; the width is used for both
                // sides, so the icon is always square.
                if (iconValues.get("wi") != null) {
                    iconSize = scene.toPixels(Double.parseDouble((String) iconValues.get("wi")), true);
                } else {
                    iconSize = 25;
                }
                int left = scene.toPixels(Double.parseDouble((String) values.get("le")), true);
                int top = scene.toPixels(Double.parseDouble((String) values.get("to")), false);
                int width = scene.toPixels(Double.parseDouble((String) values.get("wi")), true);
                int height = scene.toPixels(Double.parseDouble((String) values.get("he")), false);
                layout.setX(left);
                layout.setY(top);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                layout.setRotation(Integer.parseInt((String) values.get("ro")));
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                iconParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(iconParams);
                TextView textView = new TextView(baseActivity);
                textView.setText(AppUtils.getString(2131952587));
                // The size is read as whole sp, matching the rounded value serializeText writes.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Integer.parseInt((String) textMap.get("ts")));
                // Boolean.valueOf of a missing key is false, which is how serializeText omits bo
                // and it when they are false.
                boolean bold = Boolean.valueOf((String) textMap.get("bo"));
                boolean italic = Boolean.valueOf((String) textMap.get("it"));
                if (bold && italic) {
                    textView.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (bold) {
                    textView.setTypeface(null, Typeface.BOLD);
                } else if (italic) {
                    textView.setTypeface(null, Typeface.ITALIC);
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                }
                textView.setText((CharSequence) textMap.get("te"));
                if (textMap.get("gr") != null) {
                    textView.setGravity(Integer.parseInt((String) textMap.get("gr")));
                }
                int textWidth = scene.toPixels(Double.parseDouble((String) textMap.get("wi")), true);
                int textHeight = scene.toPixels(Double.parseDouble((String) textMap.get("he")), false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textWidth, textHeight);
                // A 2 dp left margin separates the icon from the text.
                layoutParams.leftMargin = AppUtils.dpToPx(baseActivity, 2);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(layoutParams);
                if (textMap.get("tc") != null) {
                    // Colours travel as signed ARGB integers taken from getCurrentTextColor, so
                    // Integer.parseInt reads negative values back unchanged.
                    textView.setTextColor(Integer.parseInt((String) textMap.get("tc")));
                } else {
                    textView.setTextColor(baseActivity.getResources().getColor(2131100816));
                }
                // nb set to true removes the background; otherwise a saved colour wins over the
                // default drawable resource.
                if (values.get("nb") == null || !Boolean.valueOf((String) values.get("nb")).booleanValue()) {
                    if (values.get("bg") != null) {
                        layout.setBackground(new ColorDrawable(Integer.parseInt((String) values.get("bg"))));
                    } else {
                        layout.setBackground(baseActivity.getDrawable(2131231666));
                    }
                } else {
                    layout.setBackground(null);
                }
                // Icon first, text second: serializeLayout reads child 0 as the ImageView and
                // child 1 as the TextView, so swapping these breaks saving.
                ViewHelper.addViewQuietly(layout, imageView);
                ViewHelper.addViewQuietly(layout, textView);
                OverlayController overlayController = new OverlayController((ViewGroup) scene.container, enabled, new ActivityEventRelay(scene, 0), 2);
                // The location is two ratios joined by a colon; a value without a colon throws on
                // location[1] and is reported.
                String[] location = ((String) values.get("lo")).split(":");
                double ratioX = Double.parseDouble(location[0]);
                double ratioY = Double.parseDouble(location[1]);
                // In edit mode the controller places the label and keeps the ratios; otherwise
                // only a tap area is recorded for handleTouch.
                if (enabled) {
                    overlayController.fillCoordinateTag(layout, ratioX, ratioY, null);
                    return;
                }
                // Remember the tappable area of the location label
                ArrayList dragStates = (ArrayList) scene.owner;
                DragState dragState = new DragState();
                dragState.left = left;
                dragState.top = top;
                // right and bottom hold the text child's width and height, not edges; handleTouch
                // adds them to left and top.
                dragState.right = textWidth;
                dragState.bottom = textHeight;
                dragState.ratioX = Double.valueOf(ratioX);
                dragState.ratioY = Double.valueOf(ratioY);
                dragStates.add(dragState);
                return;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
        }
    }

    /**
     * Restores a text overlay from the "tv" section as an editable OverlayEditText handled by
     * relay kind 1 and controller type 3.
     */
    public static void addText(SceneController scene, String data) {
        BaseActivity baseActivity = (BaseActivity) scene.context;
        try {
            HashMap values = SceneController.deserializeDelimitedKV(AppUtils.extractTag(0, data, "tv"));
            if (values.size() != 0) {
                OverlayEditText editText = new OverlayEditText(baseActivity);
                // Size, style, gravity, colour and background follow the same keys and defaults as
                // the text inside addLayout, apart from the default colour and background
                // resources.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) Integer.parseInt((String) values.get("ts")));
                boolean bold = Boolean.valueOf((String) values.get("bo"));
                boolean italic = Boolean.valueOf((String) values.get("it"));
                if (bold && italic) {
                    editText.setTypeface(null, Typeface.BOLD_ITALIC);
                } else if (bold) {
                    editText.setTypeface(null, Typeface.BOLD);
                } else if (italic) {
                    editText.setTypeface(null, Typeface.ITALIC);
                } else {
                    editText.setTypeface(null, Typeface.NORMAL);
                }
                editText.setText((CharSequence) values.get("te"));
                if (values.get("gr") != null) {
                    editText.setGravity(Integer.parseInt((String) values.get("gr")));
                }
                if (values.get("tc") != null) {
                    editText.setTextColor(Integer.parseInt((String) values.get("tc")));
                } else {
                    editText.setTextColor(baseActivity.getResources().getColor(2131099691));
                }
                if (values.get("nb") == null || !Boolean.valueOf((String) values.get("nb")).booleanValue()) {
                    if (values.get("bg") != null) {
                        editText.setBackground(new ColorDrawable(Integer.parseInt((String) values.get("bg"))));
                    } else {
                        editText.setBackground(baseActivity.getDrawable(2131231674));
                    }
                } else {
                    editText.setBackground(null);
                }
                int left = scene.toPixels(Double.parseDouble((String) values.get("le")), true);
                int top = scene.toPixels(Double.parseDouble((String) values.get("to")), false);
                editText.setX(left);
                editText.setY(top);
                // The view wraps its content, so the saved wi and he are not used here and the
                // text alone decides its size.
                editText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                editText.setRotation(Integer.parseInt((String) values.get("ro")));
                new OverlayController((ViewGroup) scene.container, scene.enabled, new ActivityEventRelay(scene, 1), 3).configureInput(editText, null);
                return;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
        }
    }

    // Builds "key~value~^", stripping the separators from the value
    public static String serializeEntry(String key, String value) {
        // A null value yields an empty string, so the key is left out entirely and readers see it
        // as missing.
        if (value != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(key);
            stringBuilder.append("~");
            // Separators are stripped so a value can't split its entry, e.g. "a~b^c" is stored as
            // "abc"; each entry ends with "~^".
            stringBuilder.append(value.replaceAll("~", "").replaceAll("\\^", ""));
            stringBuilder.append("~^");
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Builds the eight report reasons in a fixed order; the chosen label's code and title later
     * become abuseType and abuseDescription in onPreExecute.
     */
    public static ArrayList buildCommentOptions() {
        ArrayList<Label> arrayList = new ArrayList<Label>();
        Label label = new Label(0);
        label.setCode("CO_SP");
        label.setTitle(AppUtils.getString(2131952332));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_NS");
        label.setTitle(AppUtils.getString(2131952329));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_CA");
        label.setTitle(AppUtils.getString(2131952326));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_HV");
        label.setTitle(AppUtils.getString(2131952328));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_BU");
        label.setTitle(AppUtils.getString(2131952325));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_SC");
        label.setTitle(AppUtils.getString(2131952330));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_FI");
        label.setTitle(AppUtils.getString(2131952327));
        arrayList.add(label);
        label = new Label(0);
        label.setCode("CO_SE");
        label.setTitle(AppUtils.getString(2131952331));
        arrayList.add(label);
        return arrayList;
    }

    /**
     * Maps the six shared game-event names to common assets; any other name is treated as a
     * survivor-game sound file name.
     */
    public static String soundUrl(String name) {
        if ("game_start".equals(name)) {
            return "asset:///game/common/sounds/wordgame_start.ogg";
        }
        if ("game_winner".equals(name)) {
            return "asset:///game/common/sounds/wordgame_winner.ogg";
        }
        if ("game_looser".equals(name)) {
            return "asset:///game/common/sounds/wordgame_loser.ogg";
        }
        if ("game_failure".equals(name)) {
            return "asset:///game/common/sounds/jblock_game_end.ogg";
        }
        if ("game_end".equals(name)) {
            return "asset:///game/common/sounds/wordgame_end.ogg";
        }
        if ("game_refresh".equals(name)) {
            return "asset:///game/common/sounds/jblock_game_refresh.ogg";
        }
        // A value that is already an asset URL is returned unchanged; other names get the survivor
        // sounds folder and ".ogg" added around them; a null name throws here.
        if (!name.startsWith("asset://")) {
            name = StringMathUtils.joinThreeStrings("asset:///game/survivor/sounds/", name, ".ogg");
        }
        return name;
    }

    /**
     * Writes one text view as a "tv" section in the key format addText and addLayout read back.
     */
    public String serializeText(TextView view) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder object = new StringBuilder();
        object.append(this.serializeGeometry(view));
        // bo and it are written only when true, since the loaders treat a missing key as false.
        if (view.getTypeface() != null && view.getTypeface().isBold()) {
            object.append(serializeEntry("bo", String.valueOf(view.getTypeface().isBold())));
        }
        if (view.getTypeface() != null && view.getTypeface().isItalic()) {
            object.append(serializeEntry("it", String.valueOf(view.getTypeface().isItalic())));
        }
        // Gravity is taken from a view tag, not from getGravity, so it is saved only when that tag
        // was set.
        if (view.getTag(2131364946) != null) {
            object.append(serializeEntry("gr", String.valueOf(view.getTag(2131364946))));
        }
        // A view with no background is saved as nb; a plain colour as bg; any other drawable
        // writes neither key, so on load it gets the default drawable.
        if (view.getBackground() == null) {
            object.append(serializeEntry("nb", "true"));
        } else if (view.getBackground() instanceof ColorDrawable) {
            object.append(serializeEntry("bg", String.valueOf(((ColorDrawable) view.getBackground()).getColor())));
        }
        object.append(serializeEntry("tc", String.valueOf(view.getCurrentTextColor())));
        // Text size is converted back to sp by dividing pixels by scaledDensity; 48 px at 3.0
        // gives 16. This matches setTextSize(TypedValue.COMPLEX_UNIT_SP, ...) in the loaders.
        object.append(serializeEntry("ts", String.valueOf(Math.round(view.getTextSize() / ((BaseActivity) this.context).getResources().getDisplayMetrics().scaledDensity))));
        object.append(serializeEntry("te", view.getText().toString()));
        stringBuilder.append(SceneController.serializeWrapper("tv", object.toString()));
        return stringBuilder.toString();
    }

    /**
     * Sync-role failure path: the cache entry keyed by container is removed and the manager drains
     * its queue; anything thrown is reported, not rethrown.
     */
    @Override
    public void onError() {
        SyncManager syncManager = (SyncManager) this.owner;
        try {
            LocationCache.removeCache((String) this.container);
            syncManager.drainQueue();
            return;
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
            return;
        }
    }

    /**
     * Passes this editor back to FileCache.completeEdit with the flag false.
     */
    public void commitEdit() {
        FileCache.completeEdit((FileCache) this.owner, this, false);
    }

    /**
     * Inverse of toPixels' partner toPercent: 0.5 against a measured height of 1920 gives 960;
     * before the container has been measured the result is 0.
     */
    public int toPixels(double fraction, boolean horizontal) {
        ViewGroup viewGroup = (ViewGroup) this.container;
        if (horizontal) {
            return (int)Math.round((double)viewGroup.getMeasuredWidth() * fraction);
        }
        return (int)Math.round((double)viewGroup.getMeasuredHeight() * fraction);
    }

    @Override
    public void onConfirm() {
    }

    /**
     * Reads element 0 of the context list and fills ids, text and a source label by its type; any
     * other type leaves the zeros and nulls set above and frame untouched.
     */
    public MatchScreen buildChatInfo() {
        MatchScreen matchScreen = new MatchScreen();
        matchScreen.host = 0L;
        matchScreen.root = 0L;
        matchScreen.content = 0L;
        matchScreen.worker = null;
        matchScreen.label = null;
        // Comments: id, sender and receiver profile ids and text come from the record, and type
        // "SP" marks a story comment.
        if (((ArrayList) this.context).get(0) instanceof ArticleRecord) {
            matchScreen.host = ((ArticleRecord)((ArrayList) this.context).get(0)).getId();
            matchScreen.root = ((ArticleRecord)((ArrayList) this.context).get(0)).getFromProfileId();
            matchScreen.content = ((ArticleRecord)((ArrayList) this.context).get(0)).getToProfileId();
            matchScreen.worker = ((ArticleRecord)((ArrayList) this.context).get(0)).getText();
            matchScreen.frame = (ArticleRecord)((ArrayList) this.context).get(0);
            if ("SP".equals(((ArticleRecord) matchScreen.frame).getType())) {
                matchScreen.label = "storycomment";
            } else {
                matchScreen.label = "comment";
            }
        } else if (((ArrayList) this.context).get(0) instanceof Post) {
            matchScreen.host = ((Post)((ArrayList) this.context).get(0)).getId();
            matchScreen.root = ((Post)((ArrayList) this.context).get(0)).getFromProfileId();
            matchScreen.content = ((Post)((ArrayList) this.context).get(0)).getToProfileId();
            matchScreen.worker = ((Post)((ArrayList) this.context).get(0)).getText();
            matchScreen.label = "msg";
            matchScreen.frame = ((ArrayList) this.context).get(0);
        } else if (((ArrayList) this.context).get(0) instanceof Member) {
            matchScreen.host = ((Member) ((ArrayList) this.context).get(0)).getId();
            matchScreen.root = ((Member) ((ArrayList) this.context).get(0)).getProfileId();
            matchScreen.content = AppSession.instance.currentUser.getId();
            matchScreen.worker = ((Member) ((ArrayList) this.context).get(0)).getText();
            if ("announcement".equals(((Member) ((ArrayList) this.context).get(0)).getType())) {
                matchScreen.label = "announcement";
            } else {
                matchScreen.label = "broadcastChat";
            }
            matchScreen.frame = ((ArrayList) this.context).get(0);
        }
        return matchScreen;
    }

    /**
     * Locale.US keeps the decimal point a dot so Double.parseDouble reads it back; 270 px of 1080
     * gives "0.25000", and a zero measured size gives an infinite or NaN string.
     */
    public String toPercent(int pixels, boolean horizontal) {
        ViewGroup viewGroup = (ViewGroup) this.container;
        Locale locale = Locale.US;
        float fraction = horizontal ? (float)pixels / (float)viewGroup.getMeasuredWidth() : (float)pixels / (float)viewGroup.getMeasuredHeight();
        return String.format(locale, "%.5f", Float.valueOf(fraction));
    }

    /**
     * Returns true and opens the map at the stored ratios for the first recorded label whose area,
     * widened by 10 dp on every side, contains the point.
     */
    public boolean handleTouch(int x, int y) {
        if (this.owner != null && ((ArrayList) this.owner).size() > 0) {
            int margin = AppUtils.dpToPx((BaseActivity) this.context, 10);
            Iterator iterator = ((ArrayList) this.owner).iterator();
            DragState dragState;
            // The loop ends either with dragState null when the list runs out or with the first
            // hit, e.g. left 100 and width 200 with a 30 px margin accept x from 70 to 330.
            do {
                dragState = null;
                if (!iterator.hasNext()) break;
                dragState = (DragState)iterator.next();
            } while (x < dragState.left - margin || x > dragState.left + dragState.right + margin || y < dragState.top - margin || y > dragState.top + dragState.bottom + margin);
            if (dragState != null) {
                TaskHandler.getInstance().openLocationMap(dragState.ratioX, dragState.ratioY);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Gives the current editor a stream for one value slot of its entry; the index must lie in 0
     * to valueCount-1, or IllegalArgumentException is thrown below.
     */
    public OutputStream newOutputStream(int index) {
        FileCache cache;
        block3: {
            if (index < 0 || index >= (cache = (FileCache) this.owner).valueCount) break block3;
            CacheOutputStream outputStream;
            // Locks on the cache so the editor check and the flag write don't interleave with
            // other cache work on the same FileCache.
            synchronized (this.owner) {
                CacheEntry entry = (CacheEntry) this.context;
                // Only the entry's current editor may write; a stale or replaced editor gets
                // IllegalStateException.
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                // For a new entry the slot is marked as written, so the cache can tell which
                // values the edit produced.
                if (!entry.readable) {
                    ((boolean[]) this.container)[index] = true;
                }
                File file = entry.getWriteFile(index);
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(file);
                }
                catch (FileNotFoundException fileNotFoundException) {
                    ((FileCache) this.owner).directory.mkdirs();
                    // The write failed because the cache directory was missing, so it is recreated
                    // and the open is tried once more.
                    try {
                        fileOutputStream = new FileOutputStream(file);
                    }
                    catch (FileNotFoundException fileNotFoundException2) {
                        // A second failure returns the cache's shared null stream instead of
                        // throwing, so the caller's writes go nowhere.
                        return FileCache.nullOutputStream;
                    }
                }
                // The stream is tied to this editor so CacheOutputStream can report back to it.
                outputStream = new CacheOutputStream(this, fileOutputStream);
            }
            return outputStream;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Expected index ");
        stringBuilder.append(index);
        stringBuilder.append(" to be greater than 0 and less than the maximum value count of ");
        stringBuilder.append(((FileCache) this.owner).valueCount);
        throw new IllegalArgumentException(stringBuilder.toString());
    }

    /**
     * Report-role completion: when a dispatcher was given and the payload is enabled, the
     * dispatcher target's toolbar host is switched to the toolbarId it holds.
     */
    @Override
    public void onPostExecute(MainActivity activity, int n, ItemPayload payload) {
        ActionDispatcher dispatcher = (ActionDispatcher) this.container;
        if (dispatcher != null && payload.isEnabled()) {
            MultiSelectController toolbarHost = ((MenuItemClickListener) dispatcher.target).owner;
            toolbarHost.switchToolbar(toolbarHost.toolbarId);
        }
    }

    /**
     * Builds the report request URL for request code 119 and returns null for every other code.
     */
    @Override
    public String onPreExecute(MainActivity activity, int requestCode, Object ... params) {
        if (requestCode == 119) {
            // The picker's selected label must be set by now; a null selection throws when its
            // code is read.
            PickerDialog pickerDialog = (PickerDialog) this.owner;
            String userDetails = pickerDialog.getInputText();
            MatchScreen matchScreen = this.buildChatInfo();
            StringBuilder stringBuilder = new StringBuilder();
            // The URL begins with a formatted string resource followed by "?id=".
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953135, new Object[0], stringBuilder, "?id=");
            stringBuilder.append((Long)matchScreen.host);
            stringBuilder.append("&fromProfileId=");
            stringBuilder.append((Long)matchScreen.root);
            stringBuilder.append("&toProfileId=");
            stringBuilder.append((Long)matchScreen.content);
            stringBuilder.append("&abuseType=");
            stringBuilder.append(pickerDialog.selected.getCode());
            stringBuilder.append("&abuseDescription=");
            // Description, text and user details are URI-encoded; source is one of the fixed
            // labels from buildChatInfo and groupChat is the enabled flag.
            stringBuilder.append(Uri.encode(pickerDialog.selected.getTitle()));
            stringBuilder.append("&source=");
            stringBuilder.append((String)matchScreen.label);
            stringBuilder.append("&groupChat=");
            stringBuilder.append(this.enabled);
            stringBuilder.append("&lang=");
            stringBuilder.append(AppSession.instance.currentUser.getLanguage());
            String url = stringBuilder.toString();
            // Message text and typed user details are appended only when not empty, in that order.
            if (!AppUtils.isEmpty((String) matchScreen.worker)) {
                url = StringMathUtils.newBuilderPair(url, "&text=").append(Uri.encode((String) matchScreen.worker)).toString();
            }
            if (!AppUtils.isEmpty(userDetails)) {
                return StringMathUtils.concatThree(url, "&userDetails=", Uri.encode(userDetails));
            }
            return url;
        }
        return null;
    }

    /**
     * Sync-role success: the result must be an ItemList, which goes to queueLike with the Post and
     * the flag.
     */
    @Override
    public void onSuccess(Object object) {
        ItemList itemList = (ItemList) object;
        Post post = (Post)this.context;
        ((SyncManager) this.owner).queueLike(itemList, post, this.enabled);
    }

    /**
     * delay is in milliseconds. 0 plays at once; anything else posts to the main handler.
     */
    public void playKilledSound(int delay, String name) {
        // The name is lowercased with the account locale, e.g. "SWORD" becomes
        // "killed_others_sword".
        String soundName = "killed_others_" + name.toLowerCase(AccountHelper.locale);
        if (delay == 0) {
            this.playSoundEffect(soundName);
            return;
        }
        ((LiveBroadcastController) this.container).activity.getHandler().postDelayed(new UiTaskRunnable(this, soundName, 19), (long)delay);
    }

    /**
     * Word-game role: sends the stored answer, container string first and context string second,
     * with the flag.
     */
    @Override
    public void onCancel() {
        ((WordGameManager) this.owner).sendAnswer((String) this.container, (String) this.context, this.enabled);
    }

    /**
     * Chooses and times the sounds for one weapon use: a move sound, a main effect and optional
     * follow-up effects, based on whether the piece was hit and where its cells sit.
     */
    public void playWeaponSounds(TileData object, WeaponType weaponDefinition) {
        ArrayList cells = object.cells;
        LiveBroadcastController liveController = (LiveBroadcastController) this.container;
        int blockedCount = 0;
        boolean hit;
        // A hit needs at least one cell and a streamer check that the piece does not block this
        // weapon; with no cells it is a miss.
        if (cells != null && !cells.isEmpty()) {
            hit = !liveController.streamer.isBlockingPiece(object, weaponDefinition);
        } else {
            hit = false;
        }
        boolean nearEdge = false;
        if (hit) {
            // The limit is 70% of the board's columns, rounded, e.g. 10 columns give 7; any hit
            // cell in column 7 or lower sets nearEdge.
            float limit = Math.round(liveController.boardState.callback.cols * 0.7F);
            Iterator iterator = object.cells.iterator();
            while (iterator.hasNext()) {
                if (((TileCell) iterator.next()).column <= limit) {
                    nearEdge = true;
                    break;
                }
            }
        }
        boolean moved;
        // GUN, ARROW, POISON, AXE, SHURIKEN, SWORD and w play a move sound at once and take the
        // timed branch below; the other weapons take the gender branch.
        if (weaponDefinition != WeaponType.GUN && weaponDefinition != WeaponType.ARROW && weaponDefinition != WeaponType.POISON && weaponDefinition != WeaponType.AXE && weaponDefinition != WeaponType.SHURIKEN && weaponDefinition != WeaponType.SWORD && weaponDefinition != WeaponType.w) {
            moved = false;
        } else {
            this.playSoundEffect("weapon_move_" + weaponDefinition.name().toLowerCase(AccountHelper.locale));
            moved = true;
        }
        String sound;
        // DRONE always uses the bomb asset; otherwise ARROW, AXE, POISON and SHURIKEN need
        // nearEdge, and w and SWORD need a hit, before any effect sound is chosen.
        if (weaponDefinition == WeaponType.DRONE) {
            sound = "asset:///game/common/sounds/jblock_bomb.ogg";
        } else {
            sound = null;
            if ((nearEdge || weaponDefinition != WeaponType.ARROW && weaponDefinition != WeaponType.AXE && weaponDefinition != WeaponType.POISON && weaponDefinition != WeaponType.SHURIKEN) && (weaponDefinition != WeaponType.w && weaponDefinition != WeaponType.SWORD || hit)) {
                sound = "weapon_effect_" + weaponDefinition.name().toLowerCase(AccountHelper.locale);
            }
        }
        if (moved) {
            if (sound != null) {
                int delay;
                // Effect delays in ms: GUN 240, POISON 500, SWORD and w 0 (played at once), and
                // ARROW, AXE and SHURIKEN 300.
                if (weaponDefinition != WeaponType.w) {
                    if (weaponDefinition == WeaponType.GUN) {
                        delay = 240;
                    } else if (weaponDefinition != WeaponType.SWORD) {
                        if (weaponDefinition == WeaponType.POISON) {
                            delay = 500;
                        } else {
                            delay = 300;
                        }
                    } else {
                        delay = 0;
                    }
                } else {
                    delay = 0;
                }
                if (delay == 0) {
                    this.playSoundEffect(sound);
                } else {
                    // blockedCount is still zero on this path, so the flag passed is true only for
                    // AXE, ARROW, SHURIKEN and POISON.
                    this.playSoundDelayed(sound, delay, object,
                            weaponDefinition == WeaponType.AXE || weaponDefinition == WeaponType.ARROW || weaponDefinition == WeaponType.SHURIKEN || weaponDefinition == WeaponType.POISON
                            ? true : blockedCount != 0);
                }
            }
            // SWORD, GUN and w add a second effect 700 ms later when a hit cell lies within the
            // column limit.
            if (nearEdge && (weaponDefinition == WeaponType.SWORD || weaponDefinition == WeaponType.GUN || weaponDefinition == WeaponType.w)) {
                this.playSoundDelayed("weapon_effect2_" + weaponDefinition.name().toLowerCase(AccountHelper.locale), 700, object, true);
                return;
            }
        } else {
            // For weapons without a move sound, the hit cells are counted by gender ("M" or
            // anything else) and by whether the weapon's range reaches column 0 or below.
            int maleCount = 0;
            int femaleCount = 0;
            if (hit) {
                for (TileCell tileCell : (ArrayList<TileCell>) object.cells) {
                    if ("M".equals(tileCell.model.getGender())) {
                        maleCount++;
                    } else {
                        femaleCount++;
                    }
                    if (tileCell.column - weaponDefinition.range <= 0) {
                        blockedCount++;
                    }
                }
            }
            this.playSoundEffect(sound);
            // The gendered follow-up plays only for a hit within the column limit where no cell is
            // in range of column 0; male and female variants can both play.
            if (hit && nearEdge && blockedCount == 0 && (maleCount > 0 || femaleCount > 0)) {
                if (maleCount > 0) {
                    this.playSoundEffect("weapon_effect2_m_" + weaponDefinition.name().toLowerCase(AccountHelper.locale));
                }
                if (femaleCount > 0) {
                    this.playSoundEffect("weapon_effect2_f_" + weaponDefinition.name().toLowerCase(AccountHelper.locale));
                }
            }
        }
    }

    // Plays only when sound is on and the preview state matches whether this side is the host
    public void playSoundEffect(String sound) {
        // Mode 5 runs the overlay-controller path; every other mode runs the live-controller path,
        // and both need owner as SoundPlayer and context as AudioManager.
        switch (this.mode) {
            case 5: {
                BroadcastOverlayController overlayController = (BroadcastOverlayController) this.container;
                try {
                    // Nothing plays while enabled is false or the host's sound option is off; a
                    // failure in these checks is reported and playback skipped.
                    if (!this.enabled) return;
                    if (!overlayController.overlayHost.options.isSoundEnabled()) {
                        return;
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.report(exception, true);
                    return;
                }
                ControllerHolder holder = overlayController.overlayHost;
                boolean isHost = overlayController.isHost;
                try {
                    // Together these let the sound play only when host status equals whether the
                    // room is active (as the word game's SoundPlayer checks it).
                    boolean skipWhenGuest = !isHost && holder.getPreviewOverlay().activity.room.isActive();
                    boolean skipWhenHost = !holder.getPreviewOverlay().activity.room.isActive() && isHost;
                    if (!skipWhenGuest && !skipWhenHost) {
                        // Event names match soundUrl, but other names come from the candy sounds
                        // folder instead of the survivor one.
                        String url = "game_start".equals(sound) ? "asset:///game/common/sounds/wordgame_start.ogg"
                                : "game_winner".equals(sound) ? "asset:///game/common/sounds/wordgame_winner.ogg"
                                : "game_looser".equals(sound) ? "asset:///game/common/sounds/wordgame_loser.ogg"
                                : "game_failure".equals(sound) ? "asset:///game/common/sounds/jblock_game_end.ogg"
                                : "game_end".equals(sound) ? "asset:///game/common/sounds/wordgame_end.ogg"
                                : "game_refresh".equals(sound) ? "asset:///game/common/sounds/jblock_game_refresh.ogg"
                                : "asset:///game/candy/sounds/" + sound + ".ogg";
                        // Volume drops to 0.2 when the live option is on and no wired headset is
                        // plugged in; otherwise null is passed and the player uses its own level.
                        Float volume = holder.options.liveEnabled && !((AudioManager) this.context).isWiredHeadsetOn() ? Float.valueOf(0.2f) : null;
                        ((SoundPlayer) this.owner).playSound(url, volume, true);
                    }
                    return;
                }
                catch (Exception exception) {
                    CrashReporter.instance.report(exception, true);
                    return;
                }
            }
            // Same checks as mode 5, using the live controller's holder and its embedded flag in
            // place of isHost, and skipping a null sound.
            default:
                {
                    LiveBroadcastController liveController = (LiveBroadcastController) this.container;
                    try {
                        if (!this.enabled) return;
                        if (!liveController.holder.options.isSoundEnabled()) {
                            return;
                        }
                    }
                    catch (Exception exception) {
                        CrashReporter.instance.report(exception, true);
                        return;
                    }
                    ControllerHolder holder = liveController.holder;
                    boolean embedded = liveController.embedded;
                    try {
                        // Plays when embedded and the room is active, or when neither holds; e.g.
                        // an embedded view in an inactive room stays silent.
                        boolean skipWhenGuest = !embedded && holder.getPreviewSession().activity.room.isActive();
                        boolean skipWhenHost = !holder.getPreviewSession().activity.room.isActive() && embedded;
                        if (!skipWhenGuest && !skipWhenHost && sound != null) {
                            String url = soundUrl(sound);
                            Float volume = holder.options.liveEnabled && !((AudioManager) this.context).isWiredHeadsetOn() ? Float.valueOf(0.2f) : null;
                            ((SoundPlayer) this.owner).playSound(url, volume, true);
                        }
                        return;
                    }
                    catch (Exception exception) {
                        CrashReporter.instance.report(exception, true);
                        return;
                    }
                }
        }
    }

    /**
     * Posts a MarkupApplyTask carrying the sound, tile data and flag to the live controller's
     * activity handler, to run after n milliseconds.
     */
    public void playSoundDelayed(String string, int n, TileData tileData, boolean bl) {
        ((LiveBroadcastController) this.container).activity.getHandler().postDelayed(new MarkupApplyTask(this, bl, tileData, string), (long)n);
    }

    /**
     * Opens the report picker for the item in context: it builds the chat info, prepares preview
     * text, and passes a listener of kind 6 for the result.
     */
    public void submitProfileReport() {
        try {
            DialogActionListener dialogActionListener = new DialogActionListener(this, 6);
            MatchScreen matchScreen = this.buildChatInfo();
            BaseModel model = (BaseModel) matchScreen.frame;
            String text;
            // A member item with a media URL shows no text; one without has its formatted text
            // with one fixed colour code swapped for another.
            if (model != null && model instanceof Member) {
                if (((Member) model).getMediaUrl() == null) {
                    text = AppUtils.formatText((String) matchScreen.worker, false);
                    if (text != null) {
                        text = text.replaceAll("#fef1b5", "#898989");
                    }
                } else {
                    text = null;
                }
            } else {
                text = AppUtils.formatText((String) matchScreen.worker, false);
            }
            ((PickerDialog) this.owner).showPickerDialog(SceneController.buildCommentOptions(), 0, text, dialogActionListener);
            return;
        }
        catch (Throwable throwable) {
            CrashReporter.instance.report(throwable, true);
            return;
        }
    }

    /**
     * Writes the position, size and rotation shared by every section; positions are cut to whole
     * pixels before becoming fractions, e.g. a width of 540 in a 1080 px container gives
     * "0.50000".
     */
    public String serializeGeometry(View view) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(SceneController.serializeEntry("le", this.toPercent((int)view.getX(), true)));
        stringBuilder.append(SceneController.serializeEntry("to", this.toPercent((int)view.getY(), false)));
        stringBuilder.append(SceneController.serializeEntry("wi", this.toPercent(view.getMeasuredWidth(), true)));
        stringBuilder.append(SceneController.serializeEntry("he", this.toPercent(view.getMeasuredHeight(), false)));
        stringBuilder.append(SceneController.serializeEntry("ro", String.valueOf(Math.round(view.getRotation()))));
        return stringBuilder.toString();
    }

    /**
     * Serializes every supported child in drawing order; other view types are skipped, an empty
     * result is null, and a thrown error keeps what was built so far.
     */
    public String serializeScene() {
        int index;
        ViewGroup viewGroup = (ViewGroup) this.container;
        StringBuilder scene = new StringBuilder();
        try {
            index = 0;
            while (index < viewGroup.getChildCount()) {
                View child = viewGroup.getChildAt(index);
                if (child instanceof TextView) {
                    scene.append(this.serializeText((TextView)child));
                } else if (child instanceof LinearLayout) {
                    scene.append(this.serializeLayout((LinearLayout)child));
                } else if (child instanceof GifImageView) {
                    scene.append(this.serializeGif((GifImageView)child));
                } else if (child instanceof ImageView) {
                    scene.append(this.serializeImage((ImageView)child));
                }
                ++index;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
        }
        if (scene.length() > 0) {
            return scene.toString();
        }
        return null;
    }

    /**
     * Writes a "gv" section whose URL is read from a view tag; a missing tag is written as the
     * text "null".
     */
    public String serializeGif(GifImageView view) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(this.serializeGeometry(view));
        stringBuilder2.append(SceneController.serializeEntry("ur", String.valueOf(view.getTag(2131364942))));
        stringBuilder.append(SceneController.serializeWrapper("gv", stringBuilder2.toString()));
        return stringBuilder.toString();
    }

    /**
     * Writes an "iv" section; any failure, including the copy, returns an empty string so
     * serializeScene simply skips this image.
     */
    public String serializeImage(ImageView view) {
        try {
            StringBuilder result = new StringBuilder();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.serializeGeometry(view));
            String url = String.valueOf(view.getTag(2131364941));
            // Files outside the app's own storage are copied in first
            if (url.startsWith("/") && !url.contains(ApplicationExt.getInstance().getPackageName())) {
                File source = new File(url);
                // The copy gets a fresh name built from the current time, so repeated saves don't
                // overwrite each other.
                File file = CameraRecorder.getThumbnailFile("story_file_" + DateUtils.currentTimeMillis());
                AppUtils.copyFile(source, file);
                url = file.getAbsolutePath();
            }
            stringBuilder.append(SceneController.serializeEntry("ur", url));
            result.append(SceneController.serializeWrapper("iv", stringBuilder.toString()));
            return result.toString();
        }
        catch (Exception exception) {
            CrashReporter.instance.report(exception, true);
            return "";
        }
    }

    /**
     * Expects the shape addLayout builds, an ImageView at index 0 and a TextView at index 1, and
     * nests their sections inside "lv" after the layout's own keys.
     */
    public String serializeLayout(LinearLayout layout) {
        StringBuilder stringBuilder = new StringBuilder();
        ImageView imageView = (ImageView)layout.getChildAt(0);
        TextView textView = (TextView)layout.getChildAt(1);
        // Any background that is not a plain colour, or none at all, is saved as nb, so on reload
        // such a label has no background.
        String background = layout.getBackground() != null && layout.getBackground() instanceof ColorDrawable ? SceneController.serializeEntry("bg", String.valueOf(((ColorDrawable)layout.getBackground()).getColor())) : SceneController.serializeEntry("nb", "true");
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(this.serializeGeometry(layout));
        // The location ratios come from a view tag and are written as that tag's string form,
        // which addLayout splits on a colon.
        stringBuilder2.append(SceneController.serializeEntry("lo", String.valueOf(layout.getTag(2131363834))));
        stringBuilder2.append(background);
        stringBuilder2.append(this.serializeImage(imageView));
        stringBuilder2.append(this.serializeText(textView));
        stringBuilder.append(SceneController.serializeWrapper("lv", stringBuilder2.toString()));
        return stringBuilder.toString();
    }

}
