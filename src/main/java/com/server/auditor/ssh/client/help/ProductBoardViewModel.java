/*
 * Drives an embedded web page. attachView stores the view and creates a WebViewClient through a
 * factory whose callback is this ViewModel. It then tells the view to install that client, show
 * loading, hide any error and load the address. Load completion and load errors from the client
 * come back through onPageLoaded and onPageError and are forwarded to the view.
 */
package com.server.auditor.ssh.client.help;

import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModel;

public final class ProductBoardViewModel extends ViewModel implements ProductBoardPresenter, WebClientFactory.PageCallback {

    private final WebClientFactory webClientFactory;
    private ProductBoardView productBoardView;

    /**
     * These callbacks come only from clients created inside attachView, after productBoardView has
     * been set. A client from an earlier attach forwards to whichever view is current.
     */
    @Override
    public void onPageLoaded() {
        ProductBoardView view = this.productBoardView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        view.onPageLoaded();
    }

    @Override
    public void onPageError() {
        ProductBoardView view = this.productBoardView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        view.onPageError();
    }

    @Override
    public void attachView(ProductBoardView view, String address) {
        this.productBoardView = view;
        WebViewClient client = this.webClientFactory.createWebViewClient();
        ProductBoardView boardView = this.productBoardView;
        if (boardView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        // The client is installed before loadUrl2, so the first load's finish or error already
        // reaches this ViewModel.
        boardView.setWebViewClient2(client);
        boardView = this.productBoardView;
        if (boardView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        boardView.showLoading();
        boardView = this.productBoardView;
        if (boardView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        boardView.hideError();
        boardView = this.productBoardView;
        if (boardView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("productBoardView");
            throw null;
        }

        boardView.loadUrl2(address);
    }

    public ProductBoardViewModel() {
        // The factory keeps this ViewModel as its callback, so every client it creates reports
        // here.
        this.webClientFactory = new WebClientFactory(this);
    }
}
