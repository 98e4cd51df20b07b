/*
 * Builds and shows the app's alert dialogs from one shared instance, usually on whichever activity
 * ActivityTracker reports as topmost. Most show methods build an AlertDialog with the same theme
 * and attach listeners from this package, many of which receive this instance. They keep the
 * result in a public field so those listeners can reach it later, and call show() only if the
 * activity is not finishing. Most methods catch every Throwable or Exception and pass it to
 * CrashReporter rather than to the caller. pendingMessage is set elsewhere and used once by
 * showPendingMessage, and checkAppUpdate chooses between a Play Core update check and starting
 * RectOp.
 */
package app.dialogs;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DeviceInfo2;
import app.dialog.ButtonActionListener;
import app.dialog.PositiveClickListener;
import app.gifts.PlaceholderClickListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.RectOp;

import R.AppCallbacks;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPage;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

public final class AppDialogs {

    // INSTANCE, for the callers that reach it by these names.
    public static AppDialogs getInstance() {
        return INSTANCE;
    }

    // The dialog that the sign-in flow (LoginManager) keeps here and shows again.
    public AlertDialog primaryDialog;

    /**
     * The positive button gets a ProfileClickListener of kind 0 bound to the top activity, and the
     * negative button gets a DialogDismissListener of kind 0. The dialog goes into alertDialog,
     * the same field showPipeAlert writes, so whichever of the two ran last owns that field.
     */
    public void showUpdateNotice() {
        try {
            final BaseActivity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        2132017570);
                final AlertDialog.Builder b2 = builder.setPositiveButton(AppUtils.getString(2131952484),
                        new ProfileClickListener(this, activity, 0)).setNegativeButton(AppUtils.getString(2131952465),
                        new DialogDismissListener(this, 0));
                alertDialog = b2.setTitle(AppUtils.getString(2131951756))
                        .setMessage(AppUtils.getString(2131951755)).create();
                // The dialog is still created and stored when the activity is finishing; only
                // show() is skipped.
                if (! activity.isFinishing()) {
                    alertDialog.show();
                }
            }
        } catch (Throwable t) {
            // Any Throwable, errors included, is logged and swallowed, so a failure here never
            // reaches the caller.
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The positive button's DialogButtonListener (kind 0) carries the actions, both ids and the
     * callback. On click it runs the actions hook, sends the block request and dismisses
     * paymentDialog, so that field must be set before the user can click.
     */
    public void showPaymentConfirm(final Long targetId, final Long valueId,
                                   final app.net2.ProfileActions actions, AppCallbacks callback) {
        try {
            final Activity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        2132017570);
                builder.setPositiveButton(AppUtils.getString(2131952484),
                        new DialogButtonListener(this, actions, targetId, valueId, callback))
                        .setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(this,
                                3));
                paymentDialog = builder.setTitle(AppUtils.getString(2131952461))
                        .setMessage(AppUtils.getString(2131951770)).create();
                if (! activity.isFinishing()) {
                    paymentDialog.show();
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * expand picks the private or public settings key. When persist is false, the stored setting
     * for that key is read first, and a value of "No" skips the dialog and calls the listener with
     * a null dialog, as if it had been dismissed. Example: persist false, expand true and the
     * private setting "No" leads straight to listener.onDismiss(null).
     */
    public void showBroadcastWarning(final BaseActivity activity,
                                     final boolean persist, final String message, final boolean expand,
                                     final DialogInterface.OnDismissListener listener) {
        try {
            final String key = expand
                    ? "SHOW_BROADCAST_WARNING_PRIVATE" : "SHOW_BROADCAST_WARNING_PUBLIC";
            if (! persist) {
                // The setting is read through the MainActivity held by TaskHandler, not through
                // the activity argument, so that context must be a MainActivity.
                MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                if ("No".equals(((ImageLoader) main.appState.imageLoader).getSetting(key))) {
                    listener.onDismiss(null);
                    return;
                }
            }

            if (activity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        2132017570);
                final View layout = activity.getViewFromLayout(2131558593, null);

                // Only in persist mode is the caller's message put into the layout's text view and
                // made visible.
                if (persist) {
                    final TextView msgView = layout.findViewById(2131363035);
                    msgView.setText(message);
                    msgView.setVisibility(View.VISIBLE);
                }

                builder.setPositiveButton(AppUtils.getString(2131952469),
                        new DialogDismissListener(this, 4));

                // Only the non-persist dialog gets a second button, and its PositiveClickListener
                // is given the same key that was checked above.
                if (! persist) {
                    builder.setNegativeButton(AppUtils.getString(2131952463),
                            new PositiveClickListener(this, key, 3));
                }

                layout.findViewById(2131364748).setOnClickListener(
                        new ViewClickListener(activity, 0));
                builder.setView(layout);
                broadcastDialog = builder.create();
                if (! activity.isFinishing()) {
                    // The dismiss listener is attached only when the dialog is shown, so on a
                    // finishing activity the listener is never called.
                    broadcastDialog.setOnDismissListener(listener);
                    broadcastDialog.show();
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The quota count decides the path. The update check runs when the page is null, or when the
     * count is not 2 and either the app is installed from the store or the count is not 1.
     * Examples: count 2 starts RectOp; count 1 and not installed from the store starts RectOp;
     * count 1 and installed from the store runs the update check; count 0 runs the update check.
     */
    public void checkAppUpdate(BaseActivity activity) {
        try {

            final ItemPage page = AppSession.instance.userProfile.getQuota();
            if (page == null || (page.getCount() != 2
                    && (DeviceInfo2.instance.isInstalledFromStore((MainActivity) TaskHandler.getInstance().context)
                    || page.getCount() != 1))) {
                final AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
                // The check is asynchronous: the method returns before the info arrives, and only
                // a success listener is added, which gets the manager and the activity.
                manager.getAppUpdateInfo().addOnSuccessListener(
                        new AppUpdateCallback(this, manager, activity));
                return;
            }

            // RectOp.instance is created on first use with the argument 3 and reused after that.
            if (RectOp.instance == null) {
                RectOp.instance = new RectOp(3);
            }

            RectOp.instance.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * type selects a background and text colour pair. Types 1 to 4 each have their own pair, and
     * any other value uses the default pair. A null activity falls back to the top activity.
     * Unlike the instance methods, nothing here is caught.
     */
    public static void showStyledDialog(final BaseActivity activity, final String text, final int type) {
        int bg, color;
        BaseActivity target = activity != null ? activity : ActivityTracker.getTopActivity();
        if (type == 1) {
            bg = 2131099879;
            color = 2131099691;
        } else if (type == 2) {
            bg = 2131100835;
            color = 2131100921;
        } else if (type == 3) {
            bg = 2131100839;
            color = 2131100921;
        } else if (type == 4) {
            bg = 2131099763;
            color = 2131100921;
        } else {
            bg = 2131100921;
            color = 2131099691;
        }

        final LayoutInflater inflater = target.getLayoutInflater();
        final View layout = inflater.inflate(2131558486, null);
        // The layout is tagged with the activity, and once the dialog exists the close button is
        // tagged with it; the close listener itself holds only the kind 7.
        layout.setTag(target);
        LinearLayout bgCon = layout.findViewById(2131362086);
        TextView textView = layout.findViewById(2131362088);
        AppCompatButton bClose = layout.findViewById(2131362087);
        bgCon.setBackgroundColor(target.getResources().getColor(bg));
        textView.setText(text);
        textView.setTextColor(target.getResources().getColor(color));
        Dialog dd;
        final AlertDialog.Builder builder = new AlertDialog.Builder(target, 2132017575);
        bClose.setOnClickListener(new PlaceholderClickListener(7));
        builder.setView(layout);
        // Here the dialog is created only when the activity is not finishing, and it is not kept
        // in any field.
        if (! target.isFinishing()) {
            dd = builder.create();
            bClose.setTag(dd);
            dd.show();
        }
    }

    /**
     * pendingMessage is read as "text|type": "Saved|2" shows "Saved" with the type-2 colours, and
     * extra parts after the second are ignored. An empty message or one without "|" shows nothing.
     * The finally clears the message in every case, so it is handled at most once; "Hi|x" fails to
     * parse, is logged and is discarded.
     */
    public void showPendingMessage(BaseActivity activity) {
        try {
            if (! AppUtils.isEmpty(pendingMessage) && pendingMessage.contains("|")) {
                final String[] arr = pendingMessage.split("\\|");
                AppDialogs.showStyledDialog(activity, arr[0], Integer.parseInt(arr[1]));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        } finally {
            pendingMessage = null;
        }
    }

    /**
     * The market: URI is tried first. If no activity can handle it, the https store page for the
     * same package is opened instead, and that second start is not caught.
     */
    public static void openStore(final BaseActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +
                    activity.getPackageName())));
        }
    }

    /**
     * If the top activity is finishing, TaskHandler's MainActivity is used instead, and the later
     * isFinishing check applies to that substitute. The dialog is kept in updateDialog, with
     * ProfileClickListener kind 1 and DialogDismissListener kind 2.
     */
    public void showNoticeDialog() {
        try {
            BaseActivity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                if (activity.isFinishing()) {
                    activity = (MainActivity) TaskHandler.getInstance().context;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        2132017570);
                final AlertDialog.Builder b2 = builder.setPositiveButton(AppUtils.getString(2131952484),
                        new ProfileClickListener(this, activity, 1)).setNegativeButton(AppUtils.getString(2131952465),
                        new DialogDismissListener(this, 2));
                updateDialog = b2.setTitle(AppUtils.getString(2131953398))
                        .setMessage(AppUtils.getString(2131953397)).create();
                if (! activity.isFinishing()) {
                    updateDialog.show();
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * The message is split on "|": the first part becomes the dialog text and the second part goes
     * to the positive button's MultiActionClickListener. For example, "Open chat?|123" shows "Open
     * chat?" and passes "123". With no "|", arr[1] throws, the error is logged and no dialog
     * appears.
     */
    public void showPipeAlert(final String message) {
        try {
            final Activity activity = ActivityTracker.getTopActivity();
            if (activity != null && ! AppUtils.isEmpty(message)) {
                final String[] arr = message.split("\\|");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        2132017570);
                builder.setPositiveButton(AppUtils.getString(2131952484),
                        new MultiActionClickListener(this, 0, activity, arr[1]))
                        .setNegativeButton(AppUtils.getString(2131952465),
                                new DialogDismissListener(this, 1));
                alertDialog = builder.setTitle(AppUtils.getString(2131952797))
                        .setMessage(arr[0]).create();
                if (! activity.isFinishing()) {
                    alertDialog.show();
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * This is a single-button error dialog that is not kept in any field; its button uses
     * ButtonActionListener kind 9.
     */
    public static void showError(final String message) {
        try {
            final Activity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
                builder.setPositiveButton(
                        AppUtils.getString(2131952469), new ButtonActionListener(9));
                final Dialog dialog = builder.setTitle(AppUtils.getString(2131952508)).setMessage(
                        message).create();
                if (! activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * A null title falls back to a default string. The created dialog is returned even if it was
     * not shown because the activity is finishing. The method returns null when there is no top
     * activity or when building the dialog fails, so callers must handle null.
     */
    public static AlertDialog showConfirm(String title, final String message, final LoadCallback callback) {
        try {
            final Activity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
                final AlertDialog.Builder b2 = builder.setPositiveButton(AppUtils.getString(2131952484),
                        new ValidatorClickListener(callback))
                        .setNegativeButton(AppUtils.getString(2131952460),
                                new ButtonActionListener(12));
                if (title == null) {
                    title = AppUtils.getString(2131952461);
                }

                final AlertDialog dialog = b2.setTitle(title).setMessage(message).create();
                if (! activity.isFinishing()) {
                    dialog.show();
                }
                return dialog;
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }

        return null;
    }

    /**
     * INSTANCE and instance are the same object, created when the class initialises.
     */
    public static final AppDialogs INSTANCE = new AppDialogs();
    public static final AppDialogs instance = INSTANCE;

    public AlertDialog paymentDialog;
    public AlertDialog broadcastDialog;
    public AlertDialog alertDialog;
    public AlertDialog updateDialog;
    public AlertDialog spareDialog;
    public AlertDialog extraDialog;
    /**
     * This holds a pending "text|type" message, which showPendingMessage shows once and then
     * clears.
     */
    public String pendingMessage = null;
}
