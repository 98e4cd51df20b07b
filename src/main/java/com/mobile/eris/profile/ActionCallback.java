/*
 * Routes a load result to one of two targets chosen by callbackType: with type 0 the target is
 * used as a MainActivity, and with any other type it is used as a PersonListTask. On failure, type
 * 0 asks the activity to handle denied coarse and fine location permissions, while other types
 * reload page 0. On success, type 0 does nothing, and other types may first open a story viewer at
 * index 0 and then reload page 0. Every exception on these paths is logged instead of thrown.
 */
package com.mobile.eris.profile;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaBundle;

public final class ActionCallback implements LoadCallback {
    /**
     * A value of 0 selects the MainActivity handling and any other value selects the
     * PersonListTask handling, so the object passed to the constructor must match it.
     */
    public final int callbackType;
    public final Object target;

    public ActionCallback(Object obj, int type) {
        super();
        this.callbackType = type;
        this.target = obj;
    }


    @Override
    public final void onFailed(Object ... args) {
        switch (this.callbackType) {
            case 0:
                try {
                    ((MainActivity) this.target).handleNotGrantedPermission(
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION");

                } catch (Exception error) {
                    CrashReporter.instance.logError(error, true);
                }
                return;

            default:
                int pageNumber = 0;
                try {
                    ((PersonListTask) this.target).loadPage(pageNumber);
                    return;

                } catch (Exception error) {
                    CrashReporter.instance.logError(error, true);
                    return;
                }
        }
    }


    @Override
    public final void onSuccesfull(Object ... args) {
        switch (this.callbackType) {
            case 0:
                break;

            default:
                PersonListTask by = (PersonListTask) this.target;

                try {
                    if (args != null
                            && args.length > 0
                    ) {
                        // A first argument that is not a MediaBundle throws here; the exception is
                        // logged and page 0 is not reloaded.
                        MediaBundle model = (MediaBundle) args[0];

                        if (model != null
                                && model.getGifs() != null
                                && model.getGifs().length > 0
                        ) {
                            by.openStoryViewer(model.getGifs(), 0, false);
                        }
                    }
                    by.loadPage(0);
                    break;
                } catch (Exception error) {
                    CrashReporter.instance.logError(error, true);
                }
                break;
        }

    }

    private final void consume(Object ... args) {
    }
}
