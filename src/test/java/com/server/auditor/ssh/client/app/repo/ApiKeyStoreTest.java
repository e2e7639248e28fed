/*
 * Writes an ApiKey through ApiKeyStore over the key-value storage AppSettings uses, then reads it
 * back through AppSettings and checks isAuthorized and the logged-in LiveData. Storing null turns
 * all three back. The main looper is run after each write, so any update queued there has happened
 * before the checks.
 */
package com.server.auditor.ssh.client.app.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The API key that sign-in stores is the account the settings read back, and the login state follows it. */
@RunWith(RobolectricTestRunner.class)
public class ApiKeyStoreTest {

    @Test
    public void storedApiKeyIsTheSignedInAccountUntilItIsRemoved() {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStore store = new ApiKeyStore(settings.getKeyValueStorage(), settings);
        // Starts with no key, so the values read later can only come from the store.
        assertNull(settings.getApiKey());

        store.setApiKey(new ApiKey("user@example.com", "token-1", "c2FsdA==", "aG1hYw=="));
        ShadowLooper.idleMainLooper();

        ApiKey read = settings.getApiKey();
        assertEquals("user@example.com", read.getUsername());
        assertEquals("token-1", read.getKey());
        assertEquals("c2FsdA==", read.getBase64Salt());
        assertEquals("aG1hYw==", read.getBase64HMacSalt());
        assertTrue(settings.isAuthorized());
        // getValue returns a Boolean that is unboxed here, so a null value would throw instead of
        // failing the assertion.
        assertTrue(settings.getLoggedInLiveData().getValue());

        // Null clears the key; the store and the settings then both report that no one is signed
        // in.
        store.setApiKey(null);
        ShadowLooper.idleMainLooper();
        assertNull(store.getApiKey());
        assertFalse(settings.isAuthorized());
        assertFalse(settings.getLoggedInLiveData().getValue());
    }
}
