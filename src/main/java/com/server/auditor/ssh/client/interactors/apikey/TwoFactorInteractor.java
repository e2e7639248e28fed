/*
 * Writes an API key with its username to secure storage, flags it as updated in app settings, and
 * asks EncryptionHelper to load the HMAC and encryption keys for it with the given salt. A
 * KeyStorage over the same storage expects both key types. The listener reports onReady only when
 * KeyStorage says all of them are stored. Errors go straight to onFailure. Unlike generation,
 * nothing is removed from storage, so the written API key stays.
 */
package com.server.auditor.ssh.client.interactors.apikey;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.callbacks.KeyStoredListener;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class TwoFactorInteractor {
    private final TwoFactorCallbacks callback;
    private final SecureStorage encryptedStorage;
    
    public TwoFactorInteractor(final SecureStorage encryptedKeyValueStorage, final TwoFactorCallbacks callback) {
        Intrinsics.checkNotNullParameter(encryptedKeyValueStorage, "encryptedKeyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.encryptedStorage = encryptedKeyValueStorage;
        this.callback = callback;
    }
    
    /**
     * Invoked through the listener. If areAllKeysStored is false it does nothing, so onReady comes
     * only after both expected types are present.
     */
    private static final void onKeyStorageReady(final KeyStorage keyStorage, final TwoFactorInteractor this$0) {
        Intrinsics.checkNotNullParameter(keyStorage, "$keyStorage");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (keyStorage.areAllKeysStored()) {
            this$0.callback.onReady();
        }
    }
    
    /**
     * Mutates the passed ApiKey by setting its username before writing it. Returns Unit whatever
     * happens; readiness or failure arrives only through the callback.
     */
    public final Object updateKey(final ApiKey apiKey, final String username, final byte[] salt, final kotlin.coroutines.Continuation<? super Unit> $completion) {
        final EncryptionHelper encryptionHelper = new EncryptionHelper();
        apiKey.setUsername(username);
        ApiKeyStorage.INSTANCE.writeApiKey(encryptedStorage, apiKey);
        final AppSettings appSettings = AppSettings.getInstance();
        appSettings.onApiKeyUpdated();
        AppSettings.getInstance().setApiKeyUpdated(true);
        final KeyStorage keyStorage = new KeyStorage(encryptedStorage);
        final TwoFactorInteractor twoFactorInteractor = this;
        final TwoFactorInteractor this$0 = twoFactorInteractor;
        final KeyStoredListener onKeyReady = () -> onKeyStorageReady(keyStorage, this$0);
        final KeyStoredListener onKeyReady2 = onKeyReady;
        // Registering HMAC and ENCRIPTION up front defines the set that areAllKeysStored checks
        // against.
        keyStorage.addExpectedKey(KeyStorage.KeyType.HMAC);
        keyStorage.addExpectedKey(KeyStorage.KeyType.ENCRIPTION);
        // Loads keys with loadEncryptionKey rather than generateEncryption, while using the same
        // listener and readiness rule.
        encryptionHelper.loadEncryptionKey(apiKey, salt, onKeyReady2, new EncryptionHelper.ErrorCallback() {
            
            @Override
            public void onError(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(message);
            }
            
            
        });
        return Unit.INSTANCE;
    }
    
    public interface TwoFactorCallbacks {
        void onFailure(String error);
        void onReady();
    }
    
}
