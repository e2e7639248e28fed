/*
 * Contract for a web page screen. attachView supplies the view and the page address, and the view
 * exposes WebView setup, loading, error and page-loaded hooks.
 */
package com.server.auditor.ssh.client.help;

import android.webkit.WebViewClient;

public interface ProductBoardPresenter {
    void attachView(ProductBoardPresenter.ProductBoardView view, String address);

    interface ProductBoardView {
        void showLoading();

        void hideError();

        void onPageLoaded();

        void setWebViewClient2(WebViewClient client);

        void loadUrl2(String productBoardUrl);

        void onPageError();
    }
}
