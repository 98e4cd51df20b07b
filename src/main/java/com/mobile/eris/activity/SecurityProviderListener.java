/*
 * Receives the result of a ProviderInstaller security provider install and ignores both outcomes,
 * so neither success nor failure changes anything.
 */
package com.mobile.eris.activity;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

public final class SecurityProviderListener
        implements ProviderInstaller.ProviderInstallListener {

    @Override
    public final void onProviderInstalled() {
    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent intent) {
    }
}
