/*
 * Starts Google sign-in on click. It builds a Google ID credential request using the server client
 * id from the user profile and hands it to the Credential Manager. The result goes to an
 * EventRelay created for this listener with code 13. The request runs asynchronously, so onClick
 * returns at once.
 */
package com.mobile.eris.social;

import android.os.CancellationSignal;
import android.view.View;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;

import app.crypto.SecureConfigReader;
import app.ui4.AppSession;
import app.bubble.EventRelay;
import network.SslHelper;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.mobile.eris.activity.LoginActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GoogleSignInClickListener implements View.OnClickListener {
    private static final ExecutorService CALLBACK_EXECUTOR = Executors.newSingleThreadExecutor();

    public final SecureConfigReader loginHandler;
    public final LoginActivity loginActivity;

    public GoogleSignInClickListener(SecureConfigReader loginHandler, LoginActivity loginActivity) {
        this.loginHandler = loginHandler;
        this.loginActivity = loginActivity;
    }

    @Override
    public final void onClick(View v) {
        try {
            SslHelper.ensureDefaultSslSocketFactory();

            String webClientId = AppSession.instance.userProfile.getServerClientId();

            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(webClientId)
                    .setNonce(String.valueOf(DateUtils.generateId()))
                    .setAutoSelectEnabled(false)
                    .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();

            LoginActivity activity = this.loginActivity;

            CredentialManager credentialManager = CredentialManager.create(activity);
            // The EventRelay is the callback that receives the credential result or error.
            EventRelay callback = new EventRelay(this, 13);

            // All clicks share one single-thread executor, and the callback runs on it rather
            // than the main thread. Failures while building the request are logged.
            credentialManager.getCredentialAsync(
                    activity,
                    request,
                    new CancellationSignal(),
                    CALLBACK_EXECUTOR,
                    callback
            );
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
