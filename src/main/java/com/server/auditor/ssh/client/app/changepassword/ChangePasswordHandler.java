/*
 * Runs one password-change session at a time on shared fields. startChangePassword2 zeroes any
 * earlier passwords, encrypts the stored private key and registers as a service listener before
 * the first send. Replies arrive through onServiceCallback, which drops bundles of other actions
 * and replies that come after the session ended. A 487 reply is reported to the callback but keeps
 * the listener, passwords and callback for the resend with a code. Every other reply, and a local
 * failure, ends the session through finish, which zeroes both password arrays; release ends it
 * from outside.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppStorageHolder;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.encryption.SecretKeyDeriver;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.TimeFormatter;
import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

import java.util.Arrays;

/**
 * The password change of ChangePasswordActivity: encrypts the personal private key under the new
 * password (with the account's salts, which the server keeps) and has SyncIntentService send it
 * ("action_change_password_v4.1", authorized by a security token of the old password). When the
 * server asks for the two-factor code (487) the 2FA dialog prompts for it and the request goes again
 * with it. On success the new API key and the keys derived from the new password are stored. The
 * result code (the service's) and a message, if any, go to the callback.
 */
public final class ChangePasswordHandler implements SyncCallbackResultReceiver {

    /**
     * Only replies whose bundle_action equals this string are handled. Other replies reaching the
     * same listener are ignored.
     */
    private static final String ACTION = "action_change_password_v4.1";
    private static final int CODE_OTP_REQUIRED = 487;
    private static final int CODE_THROTTLED = 429;

    public interface Callback {
        void onResult(int result, String message);
    }

    private final Context context;
    private final UserProfile2faDialog twoFactorDialog;
    private final SyncServiceHelper syncServiceHelper;

    /**
     * The handler keeps the caller's arrays themselves, not copies. clearPasswords zeroes them in
     * place, which wipes the caller's references too.
     */
    private byte[] newPassword;
    private byte[] oldPassword;
    private String encryptedPrivateKey;
    private Callback callback;
    /**
     * Set once the 2FA prompt was shown in this session. It decides whether a later 487 with a
     * message is an error in the open dialog, and whether a final reply must dismiss the dialog.
     */
    private boolean isOtpPromptShown;

    public ChangePasswordHandler(Context context, UserProfile2faDialog twoFactorDialog) {
        this.context = context;
        this.twoFactorDialog = twoFactorDialog;
        this.syncServiceHelper = ServiceLocator.getInstance().getSyncServiceHelper();
    }

    /** Both passwords as the screen reads them: the hex of the password's bytes. */
    public void startChangePassword2(byte[] newPassword, byte[] oldPassword, Callback callback) {
        // Zeroes the arrays of any earlier session before the fields are replaced, so a second
        // call leaves no old passwords in memory.
        clearPasswords();
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.callback = callback;
        this.isOtpPromptShown = false;

        ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
        byte[] privateKey = AppStorageHolder.getInstance().getKeyBytes();
        // A missing API key or missing private key yields null, which is reported as result 0 like
        // a failed encryption. Nothing is sent then.
        encryptedPrivateKey = apiKey == null || privateKey == null ? null : encryptPrivateKey(apiKey, privateKey);
        if (encryptedPrivateKey == null) {
            finish(0, null);
            return;
        }
        // The listener is registered before sending so that a quick reply is not missed. It is
        // removed again in finish or release.
        syncServiceHelper.addListener(this);
        send(apiKey, null);
    }

    public void release() {
        syncServiceHelper.removeListener(this);
        twoFactorDialog.dismiss();
        clearPasswords();
        callback = null;
    }

    private void send(ApiKey apiKey, String otpToken) {
        Bundle extras = new Bundle();
        extras.putString("encrypted_private_key", encryptedPrivateKey);
        extras.putString("old_salt", apiKey.getBase64Salt());
        extras.putString("old_hmac_salt", apiKey.getBase64HMacSalt());
        extras.putString("otp_token", otpToken);
        extras.putByteArray("old_password", oldPassword);
        extras.putByteArray("new_password", newPassword);
        // A false return means no request was started. The session ends with 0 instead of waiting
        // for a reply that never comes.
        if (!syncServiceHelper.changePassword(extras)) {
            finish(0, null);
        }
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle bundle) {
        // A null callback means no session is running, because it was finished or released, so
        // late replies are dropped.
        if (bundle == null || !ACTION.equals(bundle.getString("bundle_action")) || callback == null) {
            return;
        }
        if (resultCode == CODE_OTP_REQUIRED) {
            requestOtpToken(bundle.getString("otp_token_error_message"));
            return;
        }
        if (isOtpPromptShown) {
            twoFactorDialog.dismiss();
        }
        String message = null;
        // Both 200 and 201 count as success, and the new keys are stored before the callback hears
        // of it. Every other code is passed through without a message, except 429, which gets a
        // wait-time text.
        if (resultCode == 200 || resultCode == 201) {
            storeNewKeys(bundle.getParcelable("bundle_api_key"));
        } else if (resultCode == CODE_THROTTLED) {
            message = context.getString(R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    TimeFormatter.formatDuration(bundle.getInt("throttling_seconds")));
        }
        finish(resultCode, message);
    }

    // The server wants the two-factor code, or found the one sent invalid (then with the message).
    private void requestOtpToken(String errorMessage) {
        // A 487 with a message while the prompt is open means the entered code was rejected. The
        // dialog shows the error and stays open, and the callback is not called again.
        if (isOtpPromptShown && errorMessage != null) {
            twoFactorDialog.setLoading(false);
            twoFactorDialog.setError(errorMessage);
            return;
        }
        isOtpPromptShown = true;
        // Each entered code re-reads the API key from secure storage and resends it with the same
        // encrypted key and passwords. Without a stored key, the dialog closes and the session
        // ends with 0.
        twoFactorDialog.showAuthyCodePrompt(token -> {
            twoFactorDialog.setLoading(true);
            ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
            if (apiKey == null) {
                twoFactorDialog.dismiss();
                finish(0, null);
            } else {
                send(apiKey, token);
            }
        });
        // Reports 487 without ending the session, so the listener, passwords and callback remain
        // for the resend.
        finish(CODE_OTP_REQUIRED, null, false);
    }

    private void storeNewKeys(ApiKey newApiKey) {
        if (newApiKey == null) {
            return;
        }
        // The old key's personal key set is copied onto the new key before saving, so it survives
        // the change. With no old key, the new key is saved as it came.
        ApiKey oldApiKey = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
        if (oldApiKey != null) {
            newApiKey.setPersonalKeySet(oldApiKey.getPersonalKeySet());
        }
        newApiKey.saveApiKey(AppSettings.getInstance().getSecureStorage());
        AppStorageHolder keyStore = AppStorageHolder.getInstance();
        keyStore.setEncryptedPrivateKey(encryptedPrivateKey);
        SecretKeyDeriver deriver = new SecretKeyDeriver();
        // The keys are derived from newPassword as stored, not decoded by hexToBytes as in
        // encryptPrivateKey. This step must run before finish zeroes newPassword.
        keyStore.withPasswordKey(deriver.deriveAesKey(newPassword, newApiKey.getBase64Salt()));
        keyStore.withHmacKey(deriver.deriveHmacKey(newPassword, newApiKey.getBase64HMacSalt()));
    }

    // The private key encrypted under the new password: the password system's salt is the account's
    // salt followed by its HMAC salt, as when the keys were made (GenerateEncryptionSuspend).
    private String encryptPrivateKey(ApiKey apiKey, byte[] privateKey) {
        byte[] salt = Base64.decode(apiKey.getBase64Salt(), Base64.DEFAULT);
        byte[] hmacSalt = Base64.decode(apiKey.getBase64HMacSalt(), Base64.DEFAULT);
        // The salt comes first, then the HMAC salt. With a 16-byte salt and a 32-byte HMAC salt,
        // keys is 48 bytes long and the HMAC salt starts at index 16.
        byte[] keys = Arrays.copyOf(salt, salt.length + hmacSalt.length);
        System.arraycopy(hmacSalt, 0, keys, salt.length, hmacSalt.length);
        byte[] passwordBytes = hexToBytes(newPassword);
        CryptoSystem system = Crypto.Systems.FromPassword(passwordBytes, keys);
        // The decoded password copy is zeroed right after the system is built, before anything is
        // encrypted.
        Arrays.fill(passwordBytes, (byte) 0);
        byte[] cipher = system.encrypt(privateKey);
        // One call reads the error and disposes the native system, whatever the outcome. A
        // non-zero error or a null cipher returns null, which the caller reports as 0.
        int error = system.getLastErrorAndDispose();
        if (error != 0 || cipher == null) {
            return null;
        }
        return Base64.encodeToString(cipher, Base64.DEFAULT);
    }

    private static byte[] hexToBytes(byte[] hex) {
        // Two hex digits make one byte: for example "4a" gives 0x4A. A trailing odd digit is
        // ignored, so 7 digits give 3 bytes.
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i + 1 < hex.length; i += 2) {
            out[i / 2] = (byte) ((Character.digit(hex[i], 16) << 4) + Character.digit(hex[i + 1], 16));
        }
        return out;
    }

    private void finish(int resultCode, String message) {
        finish(resultCode, message, true);
    }

    private void finish(int resultCode, String message, boolean done) {
        // The callback is captured before it is cleared, so a final result still reaches it. done
        // is false only for the 487 prompt.
        Callback resultCallback = callback;
        if (done) {
            syncServiceHelper.removeListener(this);
            clearPasswords();
            callback = null;
        }
        if (resultCallback != null) {
            resultCallback.onResult(resultCode, message);
        }
    }

    private void clearPasswords() {
        if (newPassword != null) {
            Arrays.fill(newPassword, (byte) 0);
        }
        if (oldPassword != null) {
            Arrays.fill(oldPassword, (byte) 0);
        }
        newPassword = null;
        oldPassword = null;
    }
}
