/*
 * Declares the callbacks of a session screen: connection and session lifecycle, terminal input and
 * output, password and host-key prompts, and account actions such as email change, two-factor code
 * entry and logout. It does not extend MvpView and has no strategy annotations, so no view state
 * queues or replays these calls.
 */
package com.server.auditor.ssh.client.auth;

import android.os.Bundle;

public interface SshServiceView {

    void onDataReceived(String host, byte[] data);
    /**
     * SshServiceView takes a TeamDetailsView here, and TeamDetailsView never refers back to it.
     */
    void attachDetailsView(TeamDetailsView view);
    void showConnecting();
    void hideConnecting();
    void showReconnecting();
    void onConnected();
    void onDisconnected();
    void showKeyboard();
    void onSessionStarted();
    void onSessionClosed();
    void showPasswordPrompt();
    void hidePasswordPrompt();
    void onAuthFailed();
    void showHostKeyWarning();
    void showHostNotFound();
    void clearTerminal();

    void setKeepAlive(boolean enabled);
    void closeSession();
    void onTerminalReady();
    void showCopyDialog();
    void onResume();
    void onPause();
    void onStop();
    void writeBytes(byte[] data);
    void setEchoEnabled(boolean enabled);
    void refreshScreen();
    void onStart();
    void requestFocus();
    void showError();
    void onRestart();
    void sendText(String text);

    void onServiceCallback(int action, Bundle bundle);

    void changeEmail(String newEmail, byte[] encodedPassword);
    void validatePassword(byte[] encodedPassword);
    void onAuthyCode(String code);
    void onChangePasswordButtonClicked();
    void onChangeUserButtonClicked();
    void onLogoutClicked();
    void refreshButtonsState();
    void onVerifyEmailClicked();
    void onViewInflated();
    void clearLocalData();
    void onLinkToAccountClicked();
    void onManageTeamPlanClicked();
    void onManageTeamTrialClicked();
}
