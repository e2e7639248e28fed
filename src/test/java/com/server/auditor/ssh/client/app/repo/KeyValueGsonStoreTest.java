/*
 * Checks a JSON cache store built over the insensitive key-value repository. A first store starts
 * empty, saves a two-item cache, and a second store over the same repository but with a plain Gson
 * reads the cache back. A value with the wrong shape, written straight into the repository, must
 * load as an error rather than as empty.
 */
package com.server.auditor.ssh.client.app.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-app notifications cache outlives its store; nothing stored or unreadable JSON is no cache. */
@RunWith(RobolectricTestRunner.class)
public class KeyValueGsonStoreTest {

    @Test
    public void cacheSavedByTheAppIsLoadedByAnotherStore() {
        KeyValueGsonStore appStore = new KeyValueGsonStore(
                AppSettings.getInstance().getInsensitiveKeyValueRepository(), AppServices.getGson());
        // A fresh store finds nothing saved, so load returns the shared Empty singleton, which is
        // checked by identity.
        assertSame(KeyValueGsonStore.Result.Empty.INSTANCE, appStore.load());

        appStore.save(new HostStore.ItemsCache(new HostStore.CacheMeta(),
                Arrays.asList(new HostStore.Item(7, 1), new HostStore.Item(8, 2))));

        // A separate plain Gson shows that the saved form can be read without the app's configured
        // Gson instance.
        KeyValueGsonStore other = new KeyValueGsonStore(
                AppSettings.getInstance().getInsensitiveKeyValueRepository(), new Gson());
        KeyValueGsonStore.Result<HostStore.ItemsCache> result = other.load();
        assertTrue(result instanceof KeyValueGsonStore.Result.Success);
        HostStore.ItemsCache cache = ((KeyValueGsonStore.Result.Success<HostStore.ItemsCache>) result).getValue();
        assertEquals(2, cache.getItems().size());
        // Index 1 is the second item saved (id 8, user id 2), so the list keeps its order through
        // the round trip.
        assertEquals(8, cache.getItems().get(1).getId());
        assertEquals(2, cache.getItems().get(1).getUserId());
    }

    @Test
    public void unreadableCacheIsAnError() {
        // The "items" field holds a number where a list of items is expected, so the data cannot
        // become an ItemsCache and load must report Error, not Empty.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                .putString("in_app_notifications_cache", "{\"items\": 5}").apply();

        KeyValueGsonStore store = new KeyValueGsonStore(
                AppSettings.getInstance().getInsensitiveKeyValueRepository(), new Gson());
        assertTrue(store.load() instanceof KeyValueGsonStore.Result.Error);
    }
}
