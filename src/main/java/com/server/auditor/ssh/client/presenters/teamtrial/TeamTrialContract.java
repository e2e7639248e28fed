/*
 * Contract between a team-trial presenter and its view: the presenter receives a view through
 * attachView, reacts to the offer being shown, the trial click and closing, and reports progress,
 * error, success or expiry back.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

public interface TeamTrialContract {
    interface View {
        void showProgress();

        void hideProgress();

        void showError();

        void showSuccess();

        void showTrialExpired();
    }

    interface OnTrialDismissListener {
        void onTrialDismiss();
    }

    interface OnTrialStartListener {
        void onTrialStart();
    }

    interface OnTrialOpenListener {
        void onTrialOpen();
    }

    void attachView(View view);

    void onTrialOfferShown();

    void onTrialClicked();

    void onCloseClicked();
}
