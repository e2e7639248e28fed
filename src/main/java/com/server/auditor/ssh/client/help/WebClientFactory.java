/*
 * Creates WebViewClient instances that report page completion and load errors to the callback
 * fixed at construction.
 */
package com.server.auditor.ssh.client.help;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebClientFactory {
    private final PageCallback callback;

    public final PageCallback getCallback() {
        return this.callback;
    }

    public WebClientFactory(PageCallback callback) {
        this.callback = callback;
    }

    public final WebViewClient createWebViewClient() {
        // Each call returns a new anonymous client, but they all share the one callback. Several
        // WebViews built from one factory therefore report to the same place.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebClientFactory.this.getCallback().onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                WebClientFactory.this.getCallback().onPageError();
            }
        };
    }

    public interface PageCallback {
        void onPageLoaded();

        void onPageError();
    }
}
