/*
 * Lifecycle-scoped presenter that only relays openSupport and openLink to the view stored by
 * attachView.
 */
package com.server.auditor.ssh.client.help;

import androidx.lifecycle.ViewModel;

public final class HelpViewModel extends ViewModel implements HelpPresenter {
    /**
     * Null until attachView runs, and both relay methods throw Kotlin's uninitialized-property
     * exception while it is null, so attachView must be called first. Attaching again replaces the
     * view.
     */
    private HelpPresenter.HelpView activityView;

    @Override
    public void attachView(HelpPresenter.HelpView view) {
        this.activityView = view;
    }

    @Override
    public void openSupport() {
        HelpPresenter.HelpView view = this.activityView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("activityView");
            throw null;
        }

        view.openSupport();
    }

    @Override
    public void openLink(String address) {
        HelpPresenter.HelpView view = this.activityView;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("activityView");
            throw null;
        }

        view.openLink(address);
    }
}
