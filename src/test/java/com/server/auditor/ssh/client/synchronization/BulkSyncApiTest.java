/*
 * Runs the tag bulk sync against a LocalSyncServer. Before each test the server starts with one
 * account and that account's API key is written to secure storage; after each test the server
 * stops. tagBulkApi builds a BulkApiAdapter over the tag table, and push reads the stored key back
 * for every request. The tests cover reading and clearing the key, a push followed by a full pull
 * under another key object, which rows count as updated or deleted, and how the v5 schema merges
 * content.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.ContentPatcher;
import com.server.auditor.ssh.client.synchronization.api.converters.TagBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import stubs.api.LocalSyncServer;

/**
 * The vault's bulk sync over the REST API, against the local server of stubs/ (on 127.0.0.1, found
 * through the base-address setting): the account's key stored as the login stores it, the rows a
 * bulk request carries, and what a second, empty device gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkSyncApiTest {

    private static final String USERNAME = "user@example.com";

    /**
     * The resolver comes from Robolectric's application, so rows added through the tag adapter are
     * the rows the bulk adapter reads.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final TagDBAdapter tags = new TagDBAdapter(resolver);
    private final LocalSyncServer server = new LocalSyncServer();
    private SecureStorage storage;

    @Before
    public void startServerAndSignIn() throws Exception {
        server.start();
        server.addAccount(USERNAME, "token-one");
        storage = AppSettings.getInstance().getSecureStorage();
        // The test checks only that the two salt strings come back unchanged, not what they
        // contain.
        ApiKeyStorage.INSTANCE.writeApiKey(storage, new ApiKey(USERNAME, "token-one", "c2FsdA==", "aG1hYy1zYWx0"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private BulkApiAdapter<TagBulk, TagDBModel> tagBulkApi() {
        // One creator fills both roles that BulkApiAdapter takes.
        TagBulkCreator creator = new TagBulkCreator(AppSettings.getInstance(), new ContentPatcher<>(new Gson()));
        return new BulkApiAdapter<>(tags, creator, creator);
    }

    private Response<BulkModelFullData> push(BulkModel bulk) throws Exception {
        // The key is read again on each push, so a push uses whatever the storage holds at that
        // moment.
        ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(storage);
        return RetrofitHelper.getAuthSyncRestInterface(apiKey).postFullBulk(bulk).execute();
    }

    @Test
    public void theStoredApiKeySignsInAndIsReadBackWhole() {
        // Writing the key alone is enough for isLoggedIn to be true.
        assertTrue(AppSettings.getInstance().isLoggedIn());
        ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(storage);
        assertEquals(USERNAME, apiKey.getUsername());
        assertEquals("token-one", apiKey.getKey());
        assertEquals("c2FsdA==", apiKey.getBase64Salt());
        assertEquals("aG1hYy1zYWx0", apiKey.getBase64HMacSalt());

        // Writing null clears the key: login ends and a read returns null.
        ApiKeyStorage.INSTANCE.writeApiKey(storage, null);
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertNull(ApiKeyStorage.INSTANCE.readApiKey(storage));
    }

    @Test
    public void aRowSavedOnOneDeviceIsPushedAndReachesAnEmptyDevice() throws Exception {
        // add returns the local row id, which the server's echo must carry back.
        long localId = tags.add(new TagDBModel("production"));

        BulkModel bulk = new BulkModel();
        // A newly added row counts as updated, so it goes into the bulk.
        bulk.tags.addAll(tagBulkApi().getUpdatedItems());
        Response<BulkModelFullData> pushed = push(bulk);

        assertEquals(200, pushed.code());
        TagFullData echoed = pushed.body().tags.get(0);
        // The server echoes the local id so the client can match its row to the server id it was
        // given, which must be positive.
        assertEquals(Long.valueOf(localId), echoed.getLocalId());
        assertTrue(echoed.getId() > 0);

        // Another device of the same account, with nothing yet, asks for everything.
        ApiKey secondDevice = new ApiKey(USERNAME, "token-one", null, null);
        // A null last-synced time asks for every row, as a device that has never synced would.
        Response<BulkModelFullData> pulled = RetrofitHelper.getAuthSyncRestInterface(secondDevice)
                .fullDataLastSynced(null).execute();
        assertEquals(200, pulled.code());
        assertEquals(1, pulled.body().tags.size());
        TagFullData received = pulled.body().tags.get(0);
        assertEquals("production", received.getLabel());
        assertEquals(echoed.getId(), received.getId());
        // The pulling device sent nothing, so the row it receives has the same server id and no
        // local id.
        assertNull(received.getLocalId());
    }

    @Test
    public void onlyChangedRowsAreSentAndDeletedKnownRowsGoToTheDeleteSet() throws Exception {
        // Three rows give the split: server id 40 synced is not updated; server id 41 deleted goes
        // to the delete set; the deleted row without a server id was never known to the server, so
        // it is not sent. The result is no updated items and deleted ids [41].
        TagDBModel synced = new TagDBModel("synced");
        synced.setStatus(SyncableModel.STATUS_SYNCED);
        synced.setIdOnServer(40);
        tags.add(synced);
        TagDBModel deleted = new TagDBModel("deleted");
        deleted.setStatus(SyncableModel.STATUS_DELETED);
        deleted.setIdOnServer(41);
        tags.add(deleted);
        TagDBModel deletedBeforeSent = new TagDBModel("never sent");
        deletedBeforeSent.setStatus(SyncableModel.STATUS_DELETED);
        tags.add(deletedBeforeSent);

        assertTrue(tagBulkApi().getUpdatedItems().isEmpty());
        assertEquals(java.util.Collections.singletonList(41L), tagBulkApi().getDeletedIds());
    }

    @Test
    public void underTheV5SchemaTheContentKeepsFieldsOfOtherClients() throws Exception {
        // The schema toggle is set in the app preferences before any row is built, so the creator
        // uses v5.
        AppSettings.getInstance().getAppPreferences().edit()
                .putString("feature_toggle_encryption_schema", "v5").apply();
        TagDBModel tag = new TagDBModel("renamed");
        // The stored content carries a color field that this model does not have, standing for
        // another client's data.
        tag.setContent("{\"label\":\"old\",\"color\":\"red\",\"version\":1}");
        tags.add(tag);

        BulkModel bulk = new BulkModel();
        bulk.tags.addAll(tagBulkApi().getUpdatedItems());
        Response<BulkModelFullData> pushed = push(bulk);

        assertEquals(200, pushed.code());
        JsonObject content = JsonParser.parseString(pushed.body().tags.get(0).getContent()).getAsJsonObject();
        // The new label replaces the one in the content and color survives the merge, while the
        // plain label field stays null under v5.
        assertEquals("renamed", content.get("label").getAsString());
        assertEquals("red", content.get("color").getAsString());
        assertNull(pushed.body().tags.get(0).getLabel());
    }
}
