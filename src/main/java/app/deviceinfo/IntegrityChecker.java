/*
 * Decides whether a Play Integrity token is needed and, if so, builds a nonce and starts the
 * request. requestIntegrityCheck calls the done callback at once on every path except the one that
 * starts a request. On that path the callback is handed to the success listener. A non-null status
 * makes every later check finish immediately.
 */
package app.deviceinfo;

import android.util.Base64;

import app.gifts.ActionDispatcher;
import app.gifts.PurchaseCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.mobile.eris.activity.BaseActivity;
import config2.AppConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class IntegrityChecker {

    public static final IntegrityChecker INSTANCE = new IntegrityChecker();
    /**
     * Null until a result is recorded; in this class only the Play Services unavailable case sets
     * it.
     */
    public String status;

    public IntegrityChecker() {
        this.status = null;
    }

    public final void requestIntegrityCheck(BaseActivity baseActivity, String str, String str2, boolean z, DoneCallback doneCallback) {
        try {
            // The flags string must contain UAI or UIA. When z is true, only UIA leads to a
            // request: "UAI" with z true ends at once, while "UAI" with z false goes on.
            if (AppUtils.isNullOrEmpty(str) || status != null) {
                doneCallback.onDone();
            } else if (!str.contains("UAI") && !str.contains("UIA")) {
                doneCallback.onDone();
            } else if (!z || str.contains("UIA")) {
                // 0 = ConnectionResult.SUCCESS
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(baseActivity) == 0) {
                    requestIntegrityToken2(baseActivity, str2, doneCallback);
                    return;
                }
                // Recording this status makes all later checks skip straight to the callback.
                baseActivity.showToast("Google play is not available");
                status = "GOOGLE_PLAY_NOT_AVAILABLE";
                doneCallback.onDone();
            } else {
                doneCallback.onDone();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
            doneCallback.onDone();
        }
    }

    public final void requestIntegrityToken2(BaseActivity baseActivity, String str, final DoneCallback doneCallback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The nonce is the encrypted value, trimmed, followed by the current milliseconds, then
        // Base64 encoded.
        String apiKey = AppUtils.encrypt(str, AppConfig.defaultKey);
        // 11 = NO_PADDING | NO_WRAP | URL_SAFE
        final String nonce = new String(Base64.encode((apiKey.trim() + DateUtils.currentTimeMillis()).getBytes(), 11));
        // Only the success listener receives doneCallback, together with this checker and action
        // code 8.
        IntegrityManagerFactory.create(baseActivity).requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).setNonce(nonce).build()).addOnSuccessListener(new ActionDispatcher(this, doneCallback, 8)).addOnFailureListener(new PurchaseCallback(3));
    }
}
