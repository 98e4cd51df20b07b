/*
 * Receives the result of one picker request, passes every list to showMedia whatever the mode, and
 * hides the progress bar when loading finishes. The mode records where the request came from: 0
 * search, 1 gifs, 2 stickers, 3 emoji, 4 text.
 */
package picker;

import app.deviceinfo.CrashReporter;

import java.util.List;

public final class PickerCallback implements ResultListener {
    public final int mode;
    public final GifPickerController controller;

    public PickerCallback(GifPickerController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onMediaLoaded(List list) {
        switch (this.mode) {
            case 4: {
                this.controller.showMedia(list);
                return;
            }
            case 3: {
                this.controller.showMedia(list);
                return;
            }
            case 2: {
                this.controller.showMedia(list);
                return;
            }
            case 1: {
                this.controller.showMedia(list);
                return;
            }
            // Only search results are wrapped in a try block here; the other modes leave exception
            // handling to showMedia.
            case 0: {
                try {
                    this.controller.showMedia(list);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
        // Modes outside 0 to 4 reach this call.
        this.controller.showMedia(list);
    }

    @Override
    public final void onLoadFinished() {
        switch (this.mode) {
            default: {
                this.controller.activity.hideProgressBar();
                return;
            }
            case 3: {
                this.controller.activity.hideProgressBar();
                return;
            }
            case 2: {
                this.controller.activity.hideProgressBar();
                return;
            }
            case 1: {
                this.controller.activity.hideProgressBar();
                return;
            }
            // Mode 0 falls out of the switch to the same call below.
            case 0: 
        }
        this.controller.activity.hideProgressBar();
    }
}
