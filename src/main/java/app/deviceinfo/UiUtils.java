/*
 * Static UI and utility helpers. They show popup messages anchored to a view, remove popup views
 * from an alert dialog, and read storage URLs with a string resource fallback. They also hand out
 * request codes and random numbers, and check the current user or running services. Every popup
 * helper goes through showDialog, which fills a PopupParams and shows a PopupView. A dialog stored
 * in the view's tag by showDialogInView makes the popup animated and dimmed and becomes
 * DialogHolder.progressDialog.
 */
package app.deviceinfo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.ui4.AppSession;
import app.ui4.PrefsHolder;
import com.mobile.eris.model.AppSettings;
import dialog.DialogHolder;
import popup.PopupOptions;
import popup.PopupParams;
import popup.PopupView;
import app.layout.Position;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public abstract class UiUtils {

    /**
     * Starts at 100; nextRequestCode increments before returning, so the first code is 101.
     */
    public static int requestCounter = 100;
    public static long lastRequestTime;
    /**
     * One Random shared by randomInRange and randomInt.
     */
    public static final Random random;

    static {
        new HashMap<>();
        random = new Random();
    }

    /**
     * Same as showSnackBar except for the style resource.
     */
    public static void showErrorDialog(View view, String message, Position position) {
        showDialog(view, message, position, 4000, 2132018012);
    }

    public static void showDialog(View view, String message, Position position, int duration, int styleRes) {
        // A null view does nothing; any failure while building or showing the popup is logged.
        if (view != null) {
            try {
                PopupOptions popupOptions;
                // A dialog stored in the view's tag means the popup is shown above a dialog
                if (view.getTag(2131363750) != null) {
                    popupOptions = new PopupOptions();
                    popupOptions.setAnimated(true);
                    popupOptions.setDimmed(true);
                } else {
                    popupOptions = new PopupOptions();
                    popupOptions.setAnimated(false);
                    popupOptions.setDimmed(false);
                }
                PopupParams popupParams = new PopupParams();
                popupParams.layoutRes = 2131558863;
                popupParams.gravity = 0;
                popupParams.enterDelay = 0;
                popupParams.width = -1;
                popupParams.styleRes = 2132018010;
                popupParams.animRes = 2130970077;
                popupParams.exitDelay = 0;
                popupParams.cancelable = true;
                popupParams.type = 101;
                // Several fields are assigned more than once. The later values for layout, width,
                // style, animation resource, delays and cancelable are the ones on the params
                // object when show is called.
                popupParams.update();
                popupParams.view = view;
                popupParams.position = position;
                popupParams.update();
                popupParams.gravity = popupOptions.flags;
                popupParams.duration = duration;
                popupParams.update();
                popupParams.exitDelay = 900;
                popupParams.update();
                popupParams.enterDelay = 400;
                popupParams.layoutRes = 2131558663;
                popupParams.update();
                popupParams.text = message;
                // Display width less 50 dp. For example, if dpToPx returns 150, a 1080 px display
                // gives 930.
                int width = AppUtils.getDisplaySize(view.getContext()).x - AppUtils.dpToPx(view.getContext(), 50);
                popupParams.update();
                popupParams.width = width;
                popupParams.update();
                popupParams.animRes = 0;
                popupParams.styleRes = styleRes;
                popupParams.update();
                popupParams.cancelable = true;
                popupParams.update();
                popupParams.dismissOnOutside = true;
                // Centred popups are never cancelable; the others stay cancelable because
                // cancelable was set true just above.
                popupParams.cancelable = popupParams.cancelable && popupParams.position != Position.CENTER;
                // The tagged dialog, or null when there is none, replaces any earlier
                // DialogHolder.progressDialog.
                DialogHolder.progressDialog = (Dialog) view.getTag(2131363750);
                new PopupView(view.getContext(), popupParams).show();
            } catch (Exception e) {
                CrashReporter.instance.log(e, true);
            }
        }
    }

    /**
     * The dialog stays in the view's tag after the call, so later popups on the same view are also
     * treated as above a dialog.
     */
    public static void showDialogInView(Dialog dialog, View view, String message, Position position) {
        view.setTag(2131363750, dialog);
        showDialog(view, message, position, 4000, 2132018012);
    }

    /**
     * Collects PopupView children first and removes them afterwards, because removing while
     * iterating by index would shift later children and skip some. Only direct children of the
     * decor view are checked.
     */
    public static void removeProgressViews(AlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.getWindow() != null) {
            ViewGroup viewGroup = (ViewGroup) alertDialog.getWindow().getDecorView();
            List list = null;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof PopupView) {
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.add(childAt);
                }
            }
            if (list != null) {
                for (View removeView : (List<View>) list) {
                    viewGroup.removeView(removeView);
                }
            }
        }
    }

    /**
     * A null or empty STORAGE_URL, or a read error, falls back to the default string resource.
     */
    public static String getStorageUrl() {
        PrefsHolder prefsHolder = PrefsHolder.getInstance();
        String storageUrl;
        try {
            storageUrl = prefsHolder.store.getString("STORAGE_URL");
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
            storageUrl = null;
        }
        if (!AppUtils.isNullOrEmpty(storageUrl)) {
            return storageUrl;
        }
        return getDefaultText();
    }

    /**
     * Returns the user profile's storage URL, or the default string when it is null or empty;
     * userProfile must be non-null.
     */
    public static String getSessionToken() {
        String storageUrl = AppSession.instance.userProfile.getStorageUrl();
        if (AppUtils.isNullOrEmpty(storageUrl)) {
            return getDefaultText();
        }
        return storageUrl;
    }

    public static String getDefaultText() {
        return AppUtils.getString(2131953119);
    }

    public static int nextRequestCode() {
        requestCounter++;
        if (requestCounter > Integer.MAX_VALUE) {
            requestCounter = 100;
        }
        return requestCounter;
    }

    /**
     * Both ends are inclusive: min 1 and max 6 give count 6 and results from 1 to 6. When max is
     * below min, count becomes 1 and min is returned.
     */
    public static int randomInRange(int min, int max) {
        int count = (max - min) + 1;
        if (count <= 0) {
            count = 1;
        }
        return random.nextInt(count) + min;
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so 2.675 rounds half up to
     * 2.68.
     */
    public static double roundTwoDecimals(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * True only when the id equals the profile id of the session's userProfile; a null id or a
     * missing profile gives false.
     */
    public static boolean isCurrentUser(Long userId) {
        if (userId != null) {
            AppSession session = AppSession.instance;
            AppSettings currentUser = session.userProfile;
            if (currentUser != null && currentUser.getProfile() != null && userId.equals(session.userProfile.getProfile().getId())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> cls) {
        boolean isRunning = false;
        try {
            // Compares each running service's class name with the given class; the loop does not
            // stop at the first match.
            List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
                    if (runningServiceInfo.service.getClassName().equals(cls.getName())) {
                        isRunning = true;
                    }
                }
            }
            return isRunning;
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
            return isRunning;
        }
    }

    public static void showSnackBar(View view, String message, Position position) {
        showDialog(view, message, position, 4000, 2132018011);
    }

    /**
     * A random int from min up to, not including, max, drawn from the shared random; min when the
     * range is empty.
     */
    public static int randomInt(int min, int max) {
        return max > min ? min + random.nextInt(max - min) : min;
    }
}
