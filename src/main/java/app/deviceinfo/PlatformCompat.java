/*
 * Gathers thin static wrappers, each forwarding its arguments to a single Android framework call:
 * WindowInsets.Builder inset setters, shortcut builder options, a MediaSession constructor, the
 * MediaStore downloads collection, a cursor drawable, status bar contrast, styleable attribute
 * saving and typed foreground service starts. The class holds no state and no method calls
 * another, so any of them can be used on its own. Keeping each framework call behind its own
 * method gives callers a single place to reach these APIs.
 */
package app.deviceinfo;

import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.LocusId;
import android.content.pm.ShortcutInfo;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.draw.toolbar.OverlayEditText;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;

public abstract class PlatformCompat {
    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void applyMandatoryGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * The Bundle becomes the session info of the new MediaSession, and the tag names the session.
     */
    public static MediaSession createMediaSession(Context context, String tag, Bundle sessionInfo) {
        return new MediaSession(context, tag, sessionInfo);
    }

    public static Uri getDownloadsUri() {
        // Targets the primary external volume, so the Uri covers the downloads collection stored
        // there.
        return MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
    }

    public static void setCursorDrawable(OverlayEditText editText) {
        // Always applies the same cursor drawable resource, whatever the edit text's style.
        editText.setTextCursorDrawable(R.drawable.text_cursor);
    }

    public static void setShortcutLocusId(ShortcutInfo.Builder builder, LocusId locusId) {
        builder.setLocusId(locusId);
    }

    public static void setShortcutLongLived(ShortcutInfo.Builder builder, boolean longLived) {
        builder.setLongLived(longLived);
    }

    public static void setShortcutPersons(ShortcutInfo.Builder builder, Person[] persons) {
        builder.setPersons(persons);
    }

    public static void disableStatusBarContrast(Window window) {
        // Passing false turns off the contrast the system may otherwise enforce behind a
        // transparent status bar.
        window.setStatusBarContrastEnforced(false);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyDisplayCutout(WindowInsets.Builder builder, DisplayCutout displayCutout) {
        builder.setDisplayCutout(displayCutout);
    }

    public static void saveStyleableAttributes(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet attrSet, TypedArray typedArray, int index) {
        // Here 0 goes in as the default style attribute and index as the default style resource;
        // the reversed variant below swaps these two positions.
        layout.saveAttributeDataForStyleable(context, attrs, attrSet, typedArray, 0, index);
    }

    public static void startRecorderForeground(BroadcastRecorderService service, Notification notification) {
        // Uses notification id 2, the same id as the screen-sharing start below; the third
        // argument is the foreground service type passed to startForeground.
        service.startForeground(2, notification, 32);
    }

    public static void startScreenSharingForeground(BroadcastScreenSharingService service, Notification notification) {
        service.startForeground(2, notification, 32);
    }

    public static void startBroadcasterForeground(BroadcasterService service, Notification notification) {
        // Uses its own notification id 101 and a different service type value from the two starts
        // above.
        service.startForeground(101, notification, 64);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void saveStyleableAttributesReversed(CoordinatorLayout layout, Context context, int[] attrs, AttributeSet attrSet, TypedArray typedArray, int index) {
        layout.saveAttributeDataForStyleable(context, attrs, attrSet, typedArray, index, 0);
    }
}
