/*
 * LoadCallback whose behavior is chosen by mode. On success, mode 0 opens the system settings page
 * for the first permission in the data array. Mode 1 shares the file whose URI string is the first
 * argument, then marks the ProgressDialogHelper in data complete. Any other mode, including 2 from
 * the view constructor, removes a layout from its parent. On failure, only mode 1 reacts, by
 * showing the helper's failure state.
 */
package com.mobile.eris.activity;
import app.ui4.LoadCallback;
import app.ui4.ProgressDialogHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.net.URLConnection;

public final class PermissionResultCallback implements LoadCallback {
    /**
     * The activity constructor takes any mode; the view constructor fixes 2.
     */
    public final int mode;

    /**
     * A String[] of permissions in mode 0, a ProgressDialogHelper in mode 1, and the parent
     * ViewGroup in mode 2.
     */
    public final Object data;

    /**
     * Typed as KeyEvent.Callback so it can hold either a BaseActivity or a RelativeLayout; each
     * mode casts it back.
     */
    public final KeyEvent.Callback target;

    public PermissionResultCallback(final BaseActivity activity, final Object data, final int mode) {
        super();
        this.mode = mode;
        this.target = activity;
        this.data = data;
    }

    // removes the given layout from its parent on success
    public PermissionResultCallback(ViewGroup viewGroup, RelativeLayout relativeLayout) {
        super();
        this.mode = 2;
        this.data = viewGroup;
        this.target = relativeLayout;
    }

    private final void noopFirst(Object... args) {
    }

    private final void noopSecond(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        switch (this.mode) {
            case 0: {
                break;
            }
            case 1: {
                try {
                    final ProgressDialogHelper progressDialogHelper = (ProgressDialogHelper) this.data;
                    progressDialogHelper.showFailed();
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default:
                return;
        }
    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.mode) {
            case 0: {
                // opens the system settings page for the requested permission
                final Intent intent1;
                final boolean _isNotification;
                try {
                    intent1 = new Intent();
                    // Only the first permission decides; an empty array throws here, and the
                    // settings page is not opened.
                    _isNotification = "android.permission.POST_NOTIFICATIONS".equals(((String[]) this.data)[0]);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                final BaseActivity _activity = (BaseActivity) this.target;
                try {
                    if (_isNotification) {
                        // Notification permission goes to the app's notification settings; any
                        // other permission goes to the app details page, built from a package URI.
                        intent1.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent1.putExtra("android.provider.extra.APP_PACKAGE", _activity.getPackageName());
                    } else {
                        intent1.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent1.setData(Uri.fromParts("package", _activity.getPackageName(), null));
                    }
                    _activity.startActivity(intent1);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1:
            {
                // shares the picked file according to its content type
                final ExternalSharingActivity owner2 = (ExternalSharingActivity) this.target;
                try {
                    // The resolved path replaces any earlier shared URIs, so one item is shared.
                    final Uri uri1 = Uri.parse((String) args[0]);
                    final String path = AppUtils.resolveUriPath(owner2, uri1);
                    owner2.sharedUris.clear();
                    owner2.sharedUris.add(Uri.parse(path));
                    // The type is guessed from the file name only; for example, "photo.jpg" gives
                    // "image/jpeg" and goes to contacts, while an unknown extension gives null and
                    // takes the same toast-and-finish path as other types.
                    final String mimeType = URLConnection.guessContentTypeFromName(path);
                    if (mimeType != null) {
                        if (mimeType.startsWith("image")) {
                            owner2.shareToContacts();
                        } else if (mimeType.startsWith("video")) {
                            owner2.shareToBroadcast();
                        } else {
                            owner2.showToast(AppUtils.getStringById(2131952659));
                            owner2.finish();
                        }
                    } else {
                        owner2.showToast(AppUtils.getStringById(2131952659));
                        owner2.finish();
                    }
                    ((ProgressDialogHelper) this.data).showCompleted();
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                // Runs for any mode other than 0 and 1 and logs with false as the second argument,
                // unlike the other branches.
                try {
                    ((ViewGroup) this.data).removeView((RelativeLayout) this.target);
                } catch (final Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        }
    }
}
