/*
 * Handles load results for a photo sharing or VIP screen, and the action code decides how the
 * result is read. Code 0 takes a Boolean, sets the anonymous and forward-as-copy flags when it is
 * true, and moves to the next image. Code 1 clears the web socket callback and opens a chat with
 * the owner of the first forwarded message, unless the returned payload is disabled. Any other
 * code reloads the VIP items. Failure callbacks do nothing for any code.
 */
package com.mobile.eris.activity;

import android.content.Intent;

import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;

import java.util.HashMap;

import app.ui4.LoadCallback;
import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

public final class PhotoShareCallback implements LoadCallback {
	public final int action;
	public final BaseActivity activity;

    public PhotoShareCallback(BaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

	private final void onLoadNextFailed(Object... os) {
	}

	private final void onOpenChatFailed(Object... os) {
	}

	private final void onVipFailed(Object... os) {
	}

@Override
public final void onSuccesfull(Object... obj) {
    BaseActivity baseActivity = this.activity;
    switch (action) {
        case 0: {
            boolean result;
            try {
                // An empty argument array, a non-Boolean value or a null that fails unboxing is
                // logged, and the call ends before the index moves.
                result = (Boolean) obj[0];
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
                return;
            }
            PhotoShareActivity photoShareActivity = (PhotoShareActivity) baseActivity;
            try {
                if (result) {
                    photoShareActivity.anonymous = true;
                    photoShareActivity.forwardAsCopy = true;
                }
                // The index advances even when result is false. Flags set earlier are never reset
                // here.
                photoShareActivity.currentIndex++;
                PhotoShareActivity.loadNextImage(photoShareActivity);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;
        }
        case 1: {
            PhotoShareActivity photoShareActivity = (PhotoShareActivity) baseActivity;
            try {
                // The callback is cleared before the payload is read, so it stays cleared even if
                // the cast or the chat launch below throws.
                photoShareActivity.mainActivity.getWebSocket().callback = null;
                ItemPayload itemPayload = (ItemPayload) obj[0];
                // A null payload counts as enabled, so the chat opens in that case too.
                if (itemPayload == null || itemPayload.isEnabled()) {
                    Order order = photoShareActivity.forwardMessages.get(0).getOwner();
                    Intent i = new Intent(photoShareActivity, ChatActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", order);
                    photoShareActivity.startActivity(i);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return;
        }
        default: {
            // This code has no try block, so a failed cast or load reaches the caller.
            VipActivity vipActivity = (VipActivity) baseActivity;
            vipActivity.loadVipItems();
            return;
        }
    }
}

@Override
public final void onFailed(Object... obj) {
    int action = this.action;
}

}
