/*
 * Runs the connection dialog as one activity that receives each request of a connection as an
 * intent. The request data comes from the static sDialogInfo, not from the intent's extras. Each
 * action picks a screen of KeyboardInteractiveRequestViewManager together with a listener. A
 * positive answer sends its result code and data to the request's receiver and returns to the
 * waiting screen; cancel finishes the activity and sends a cancel code. sIsOpened stays true from
 * onCreate until close, the failure retry, or onDestroy.
 */
package com.valmenex.termius.libtermius.wrappers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.yubikey.YubiKeyCode;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.util.ArrayList;

/**
 * The connection dialog: what SshOptions asks the user while a session connects (the action of
 * the intent that LibTermiusInfoActivityController starts it with: username, password,
 * passphrase, keyboard-interactive answer, the server's fingerprint, the connection type, the
 * connection logs, the failure and the success). The answers go back through the request's
 * ResultReceiver with SshOptions' result codes.
 */
public class KeyboardInteractiveRequestActivity extends AppCompatActivity {

    /** The request the dialog shows, set by LibTermiusInfoActivityController before it starts it. */
    public static volatile ConnectionDialogInfo sDialogInfo;
    /** Whether the dialog is open (SshOptions then sends it the success instead of the listener). */
    public static volatile boolean sIsOpened;

    /**
     * Callback for one screen's buttons. T is what the positive button yields: an Identity, a
     * typed answer, or Void when there is nothing to yield.
     */
    public interface ButtonClickListener<T> {
        void onPositiveClick(T value);

        void onNegativeClick();
    }

    private KeyboardInteractiveRequestViewManager mViewManager;
    /**
     * The request being answered, set by handleRequest. send and close read it, so answers go to
     * this request's receiver.
     */
    private ConnectionDialogInfo mDialogInfo;
    /** The one-time codes read from a YubiKey for this dialog. */
    private final ArrayList<YubiKeyCode> mYubiKeyCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked open before the first request is handled.
        sIsOpened = true;
        mViewManager = new KeyboardInteractiveRequestViewManager(this, getLayoutInflater());
        handleRequest(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later requests of the same connection reach the running instance here; setIntent keeps
        // getIntent in step with the latest one.
        setIntent(intent);
        handleRequest(intent);
    }

    @Override
    protected void onDestroy() {
        sIsOpened = false;
        super.onDestroy();
    }

    /**
     * If no request has been taken, or the request has no receiver, the answer is dropped.
     */
    private void send(int resultCode, Bundle data) {
        if (mDialogInfo != null && mDialogInfo.resultReceiver != null) {
            mDialogInfo.resultReceiver.send(resultCode, data);
        }
    }

    private void close(int resultCode) {
        // With no request known, the keyboard is hidden as it would be for a terminal session.
        mViewManager.hideKeyboard(true, mDialogInfo == null || mDialogInfo.isTerminalSession);
        mViewManager.closeDialog();
        sIsOpened = false;
        finish();
        // The zero animations let the dialog vanish without a transition. The result code is sent
        // only after finish has been called.
        overridePendingTransition(0, 0);
        send(resultCode, null);
    }

    /** Waits for the next request of the connection, showing the progress (or the logs). */
    private void showWaiting() {
        // The waiting screen has nothing to confirm, so only cancel acts.
        ButtonClickListener<Void> cancel = new ButtonClickListener<Void>() {
            @Override
            public void onPositiveClick(Void value) {
            }

            @Override
            public void onNegativeClick() {
                close(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG);
            }
        };
        if (mDialogInfo.isShowLogs) {
            mViewManager.showConnectionLogs(cancel);
        } else {
            mViewManager.showProgress(cancel);
        }
    }

    private ButtonClickListener<String> answer(final int resultCode, final String extra) {
        return new ButtonClickListener<String>() {
            @Override
            public void onPositiveClick(String value) {
                Bundle data = new Bundle();
                data.putString(extra, value);
                send(resultCode, data);
                // A passphrase answer sends only its own code. Password and keyboard-interactive
                // answers also send ACCEPT_CONNECTION. For example, a typed password sends
                // SET_PASSWORD with EXTRA_PASSWORD, then ACCEPT_CONNECTION, and then the progress
                // screen shows.
                if (resultCode != SshOptions.RESULT_CODE_SET_PASSPHRASE) {
                    // the waiting password or keyboard-interactive prompt takes the answer
                    send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                }
                showWaiting();
            }

            @Override
            public void onNegativeClick() {
                close(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG);
            }
        };
    }

    private void handleRequest(Intent intent) {
        ConnectionDialogInfo dialogInfo = sDialogInfo;
        String action = intent != null ? intent.getAction() : null;
        if ("action_simply_bring_to_front".equals(action)) {
            // the main window brings the open dialog back to the front: it keeps what it shows
            return;
        }
        // With no request or no action there is nothing to show, so the activity finishes without
        // sending anything.
        if (dialogInfo == null || action == null) {
            finish();
            return;
        }
        // A logs request keeps the request already shown, so its receiver stays the one answered
        // to. Any other action, or logs arriving as the first request, takes the current
        // sDialogInfo.
        if (!"show_connection_logs".equals(action) || mDialogInfo == null) {
            mDialogInfo = dialogInfo;
            mViewManager.setDialogInfo(dialogInfo);
        }
        switch (action) {
            case "action_prompt_username":
                mViewManager.showPromptUsername(new ButtonClickListener<Identity>() {
                    @Override
                    public void onPositiveClick(Identity identity) {
                        Bundle data = new Bundle();
                        data.putSerializable(SshOptions.EXTRA_IDENTITY, identity);
                        send(SshOptions.RESULT_CODE_SET_USERNAME, data);
                        showWaiting();
                    }

                    @Override
                    public void onNegativeClick() {
                        close(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG);
                    }
                });
                break;
            case "action_prompt_password":
                mViewManager.showPromptPassword(answer(SshOptions.RESULT_CODE_SET_PASSWORD, SshOptions.EXTRA_PASSWORD));
                break;
            case "action_prompt_passphrase":
                mViewManager.showPromptPassphrase(answer(SshOptions.RESULT_CODE_SET_PASSPHRASE, SshOptions.EXTRA_PASSPHRASE));
                break;
            case "action_prompt_keyboard_interactive":
                // Keyboard-interactive answers travel under EXTRA_PASSWORD but with their own
                // result code.
                mViewManager.showKeyboardInteractive(answer(SshOptions.RESULT_CODE_SET_KEYBOARD_INTERACTIVE, SshOptions.EXTRA_PASSWORD));
                break;
            case "action_prompt_yes_no":
                mViewManager.showPromptYesNo(new ButtonClickListener<Void>() {
                    @Override
                    public void onPositiveClick(Void value) {
                        send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
                        showWaiting();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Declining sends DECLINE_CONNECTION first and then the cancel code from
                        // close, so the receiver gets two results.
                        send(SshOptions.RESULT_CODE_DECLINE_CONNECTION, null);
                        close(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG);
                    }
                });
                break;
            case "action_prompt_connection_type":
                mViewManager.showConnectionType(this::onConnectionTypeClick);
                break;
            case "show_connection_logs":
                showWaiting();
                break;
            case "action_failed":
                mViewManager.showErrorLogs(new ButtonClickListener<Void>() {
                    @Override
                    public void onPositiveClick(Void value) {
                        close(SshOptions.RESULT_CODE_CLOSE_CANCELED_DIALOG);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Retry does not go through close: the keyboard is left as it is and the
                        // default transition runs. The receiver gets RETRY_CONNECTION with the
                        // failed session's id instead of a cancel code.
                        Bundle data = new Bundle();
                        data.putInt(SshOptions.EXTRA_FAILED_SESSION_ID, mDialogInfo.sessionId);
                        mViewManager.closeDialog();
                        sIsOpened = false;
                        finish();
                        send(SshOptions.RESULT_CODE_RETRY_CONNECTION, data);
                    }
                });
                break;
            case "action_success":
                mViewManager.showConnected();
                // The connected screen is shown, then close sends CLOSE_DIALOG straight away.
                close(SshOptions.RESULT_CODE_CLOSE_DIALOG);
                break;
            default:
                // An unknown action finishes without answering; mDialogInfo has already been
                // replaced above.
                finish();
                break;
        }
    }

    private void onConnectionTypeClick(View view) {
        Bundle data = new Bundle();
        int id = view.getId();
        // Any view other than the Telnet one selects SSH. The Mosh view selects SSH with
        // EXTRA_SSH_USE_MOSH set to true.
        data.putString(SshOptions.EXTRA_CONNECTION_TYPE,
                id == R.id.telnet_layout ? ConnectionType.telnet.name() : ConnectionType.ssh.name());
        data.putBoolean(SshOptions.EXTRA_SSH_USE_MOSH, id == R.id.mosh_layout);
        send(SshOptions.RESULT_CODE_CONNECTION_TYPE_SELECTED, data);
        mViewManager.dismissCancelListener();
        showWaiting();
    }

    /** Shows again the codes read from a YubiKey, for a prompt that can take one. */
    public void tryGetCodesAgain() {
        // With no stored codes the current screen stays as it is.
        if (!mYubiKeyCodes.isEmpty()) {
            mViewManager.showYubiKeysRecyclerView(mYubiKeyCodes);
        }
    }
}
