/*
 * Maps TwoFactorDialogPresenter's View callbacks onto a TwoFactorDialogView and forwards the
 * user's input back to the presenter. The public entry points showAuthyCodePrompt,
 * showInstallAuthyPrompt and showTokenDialog each create a fresh dialog. Presenter callbacks then
 * move that dialog between the code prompt, the phone prompt and loading, or show a message as the
 * field error. Most callbacks use the dialog without a null check, so an entry point must run
 * first. When the flow closes, serviceView, if set, gets onResume.
 */
package com.server.auditor.ssh.client.fragments.userprofile.twofactor;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.auth.SshServiceView;

public class UserProfile2faDialog implements TwoFactorDialogPresenter.View {
    private TwoFactorDialogView dialog;
    private Context context;
    private TwoFactorDialogPresenter presenter;
    private SshServiceView serviceView;

    public UserProfile2faDialog(Context context) {
        this.context = context;
        presenter = new TwoFactorDialogPresenter(this);
    }

    /**
     * Each call replaces the dialog field with a new TwoFactorDialogView, so later callbacks act
     * on the newest one.
     */
    private void createDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = new TwoFactorDialogView(context, inflater);
    }

    public void showAuthyCodePrompt(ResultCallback callback) {
        createDialog();
        // The entered code goes straight to callback, bypassing the presenter.
        dialog.showAuthyCodePrompt(data -> callback.onResult(data));
    }

    public void setError(String data) {
        if (dialog != null) {
            dialog.setError(data);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    public void setServiceView(SshServiceView serviceView) {
        this.serviceView = serviceView;
    }

    private void submitToken(String identity, Object formData) {
        // Called from the install page's positive button; only identity goes to the presenter.
        presenter.submitToken(identity);
    }

    private void submitAuthy(final String token, String text) {
        // Loading starts before the presenter call, so the buttons stay disabled until a presenter
        // callback clears it. The typed code goes first, followed by the identity received from
        // showToken.
        dialog.showLoading();
        presenter.submitAuthyCode(text, token);
    }

    private void sendRegistration(String username, String text) {
        presenter.sendRegistrationCode(text, username);
    }

    /**
     * Does nothing until a dialog exists.
     */
    public void setLoading(boolean isLoading) {
        if (dialog != null) {
            if (isLoading) {
                dialog.showLoading();
            } else  {
                dialog.hideLoading();
            }
        }
    }

    public void showInstallAuthyPrompt(String identity) {
        createDialog();
        // The value from the install page is always null.
        dialog.showInstallAuthy(val -> {
            submitToken(identity, val);
        });
    }

    @Override
    public void close() {
        // dismiss cancels the dialog, so a registered OnCancelListener also runs on close.
        dialog.dismiss();
        dialog.hideLoading();
        if (serviceView != null) {
            serviceView.onResume();
        }
    }

    @Override
    public void showToken(String identity) {
        dialog.hideLoading();
        // Reuses the current dialog rather than creating one, switching it to the code prompt.
        dialog.showAuthyCodePrompt( val -> {
            submitAuthy(identity, val);
        });
    }

    @Override
    public void showRegistration(String identity, String token) {
        // Only shows loading and delegates; the page stays as it is until the presenter calls
        // back.
        dialog.showLoading();
        presenter.submitRegistration(identity, token);
    }

    @Override
    public void hideProgress() {
        // Closes like close() but leaves the loading state as it was.
        dialog.dismiss();
        if (serviceView != null) {
            serviceView.onResume();
        }
    }

    @Override
    public void showError(String message) {
        // Loading is cleared first so the buttons come back and the user can correct the input and
        // resubmit.
        dialog.hideLoading();
        dialog.setError(message);
    }

    @Override
    public void showErrorMessage(String value) {
        dialog.hideLoading();
        dialog.setError(value);
    }

    @Override
    public void showRegisterScreen() {
        dialog.hideLoading();
        // The string is taken from the application context rather than the dialog's context.
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_network_error));
    }

    @Override
    public void showEnableScreen() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_migration_unexpected_error));
    }

    @Override
    public void showDisableScreen() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_migration_unexpected_error));
    }

    @Override
    public void showSuccess() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_network_error));
    }

    @Override
    public void showTokenPrompt(String identity) {
        // Switches the current dialog to the phone prompt; the formatted number goes to
        // sendRegistration together with identity.
        dialog.showPhonePrompt( val -> {
            sendRegistration(identity, val);
        });
    }

    @Override
    public void showTimer() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_migration_unexpected_error));
    }

    @Override
    public void showQrCode() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_network_error));
    }

    public interface ResultCallback {
        void onResult(String  value);
    }

    /**
     * Creates a dialog and goes straight to the code prompt, passing token on as the identity for
     * submitAuthy.
     */
    public void showTokenDialog(String token) {
        createDialog();
        showToken(token);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        // Reports false before any dialog has been created.
        if (dialog != null) {
            return dialog.isShowing();
        } else return false;
    }

    @Override
    public void showThrottled() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_migration_unexpected_error));
    }

    @Override
    public void showLoading() {
        dialog.hideLoading();
        dialog.setError(TermiusApplication.getAppContext().getString(R.string.new_crypto_migration_unexpected_error));
    }
}
