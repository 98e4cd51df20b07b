/*
 * WebView client that keeps every link inside the same WebView.
 */
package com.mobile.eris.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideClient extends WebViewClient {
    public final int type;

    public UrlOverrideClient(int i) {
        this.type = i;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Both branches load the URL in this WebView and return true, which tells the WebView the
        // app has handled the link itself.
        switch (this.type) {
            case 0:
                webView.loadUrl(url);
                return true;
            default:
                webView.loadUrl(url);
                return true;
        }
    }
}
