/*
 * Saves an API key with its username to secure storage and flags the key as updated in app
 * settings. It then asks EncryptionHelper to generate the HMAC and encryption keys from that key
 * and a salt. A KeyStorage over the same storage is told to expect both key types. The listener
 * handed to the helper reports onReady only once KeyStorage says every expected key is stored. On
 * a generation error, four entries are removed from secure storage before onFailure receives the
 * message.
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

public final class KeyGenerationInteractor {
    private final KeyGenerationCallback callback;
    private final SecureStorage encryptedStorage;
    
    public KeyGenerationInteractor(final SecureStorage encryptedKeyValueStorage, final KeyGenerationCallback callback) {
        Intrinsics.checkNotNullParameter(encryptedKeyValueStorage, "encryptedKeyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.encryptedStorage = encryptedKeyValueStorage;
        this.callback = callback;
    }
    
    /**
     * Runs through the KeyStoredListener. When areAllKeysStored is false it returns without
     * notifying, so onReady waits until the expected set is complete.
     */
    private static final void onKeyStorageReady(final KeyStorage keyStorage, final KeyGenerationInteractor this$0) {
        Intrinsics.checkNotNullParameter(keyStorage, "$keyStorage");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (keyStorage.areAllKeysStored()) {
            this$0.callback.onReady();
        }
    }
    
    /**
     * The username is set on the passed ApiKey itself, so the caller's object changes too. The key
     * is written and settings are flagged before generation starts, so both stay in place whatever
     * generation does. The returned Unit says nothing about success; the outcome arrives only
     * through the callback.
     */
    public final Object saveKey(final ApiKey apiKey, final String username, final byte[] salt, final kotlin.coroutines.Continuation<? super Unit> $completion) {
        final EncryptionHelper encryptionHelper = new EncryptionHelper();
        apiKey.setUsername(username);
        ApiKeyStorage.INSTANCE.writeApiKey(encryptedStorage, apiKey);
        final AppSettings appSettings = AppSettings.getInstance();
        appSettings.onApiKeyUpdated();
        AppSettings.getInstance().setApiKeyUpdated(true);
        final KeyStorage keyStorage = new KeyStorage(encryptedStorage);
        final KeyGenerationInteractor keyGenerationInteractor = this;
        final KeyGenerationInteractor this$0 = keyGenerationInteractor;
        final KeyStoredListener onKeyReady = () -> onKeyStorageReady(keyStorage, this$0);
        final KeyStoredListener onKeyReady2 = onKeyReady;
        // Both types are registered before generation is started, so areAllKeysStored already
        // counts them when the listener fires.
        keyStorage.addExpectedKey(KeyStorage.KeyType.HMAC);
        keyStorage.addExpectedKey(KeyStorage.KeyType.ENCRIPTION);
        encryptionHelper.generateEncryption(apiKey, salt, onKeyReady2, new EncryptionHelper.ErrorCallback() {
            
            @Override
            public void onError(String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                // These removals act on the same secure storage the API key was written to. They
                // run before onFailure, so the caller is told only after the storage has been
                // changed.
                encryptedStorage.remove("6170695F73616C74");
                encryptedStorage.remove("6170695F686D61635F73616C74");
                encryptedStorage.remove("6170695F757365726E616D65");
                encryptedStorage.remove("6170695F617574686F72697A6174696F6E");
                callback.onFailure(message);
            }
            
            
        });
        return Unit.INSTANCE;
    }
    
    public interface KeyGenerationCallback {
        void onFailure(String error);
        void onReady();
    }
    
}
