/*
 * Copies rows from cursors over an older data layout into the tables of the current scheme in the
 * given database. Each public migrate method walks one source cursor from its first row and
 * inserts one row per source row. History and host rows first resolve their address through
 * getUriById, which rescans the shared URI cursor. Host migration also reads each stored password
 * and key id from AuthenticationStorage, encrypts the password, writes three linked rows, then
 * clears those credentials. The caller supplies all cursors; they are only repositioned here,
 * never closed.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.encryption.DefaultCryptor;
import com.server.auditor.ssh.client.encryption.EncryptedPreferences;
import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.SshCommandBuilder;

import java.net.URI;

import org.json.JSONException;

import org.apache.commons.lang3.Validate;

public class OldDataSchemeLoader {

    /**
     * Name of the table that receives the identity row of each migrated host.
     */
    private static final String IDENTITY = "ssh_identity";
    private final SQLiteDatabase mDb;
    private final Context mContext;

    /**
     * Rows of the old address table, scanned by getUriById; every lookup moves this cursor's
     * position, so no caller may rely on where it points.
     */
    private final Cursor mUris;
    private final Cursor mHosts;
    private final Cursor mUserKeys;
    private final Cursor mConnections;
    private final Cursor mPortForwarding;

    /**
     * Every argument is required: Validate.notNull throws on a null, so a loader with a missing
     * cursor or database cannot be built.
     */
    OldDataSchemeLoader(Context context, SQLiteDatabase db
            , Cursor uris
            , Cursor hosts
            , Cursor connections
            , Cursor portForwarding) {
        Validate.notNull(context);
        Validate.notNull(db);
        Validate.notNull(uris);
        Validate.notNull(hosts);
        Validate.notNull(connections);
        Validate.notNull(portForwarding);
        mContext = context;
        mDb = db;
        mUris = uris;
        mHosts = hosts;
        mConnections = connections;
        mPortForwarding = portForwarding;
        mUserKeys = null;
    }

    /**
     * Scans for the row whose _id equals id and builds an ssh URI from its username, host and
     * port; returns null when the cursor is empty or no row matches. Each call costs a full pass,
     * so migrating n rows against m addresses reads up to n times m rows.
     */
    private URI getUriById(long id) {
        URI uri = null;
        Cursor c = mUris;
        if (c.moveToFirst()) {
            int column_username = c.getColumnIndex("username");
            int column_host = c.getColumnIndex("host");
            int column_port = c.getColumnIndex("port");
            int column_id = c.getColumnIndex("_id");
            do {
                if (c.getLong(column_id) == id) {
                    String u_string = "ssh://" + c.getString(column_username) + "@" + c.getString(column_host) + ":" + c.getString(column_port);
                    uri = URI.create(u_string);
                    break;
                }
            } while (c.moveToNext());
        }
        return uri;
    }

    /**
     * Writes one history row per connection, keeping its _id and copying datetime into created_at,
     * with the command built from the looked-up address.
     */
    public void migrateHistory(){
        Cursor c = mConnections;
        if (c.moveToFirst()){
            int id_column = c.getColumnIndex("_id");
            int dt_column = c.getColumnIndex("datetime");
            do {
                ContentValues values = new ContentValues();
                URI uri = getUriById(c.getLong(id_column));
                if (uri == null) {
                    // A continue inside do-while still evaluates moveToNext, so a connection with
                    // no address is skipped rather than looping forever.
                    continue;
                }
                String ssh_command = "";
                try {
                    String host = uri.getHost();
                    String user = uri.getUserInfo();
                    int port = uri.getPort();
                    ssh_command = SshCommandBuilder.buildSshCommand(host, user, port);
                } catch (JSONException jse) {
                    // A command that cannot be built skips only this connection; the remaining
                    // rows are still migrated.
                    continue;
                }
                long id = c.getLong(id_column);
                values.put("_id", id);
                String datetime = c.getString(dt_column);
                values.put("created_at", datetime);
                values.put("command", ssh_command);
                mDb.insert(Table.HISTORY, null, values);
            } while (c.moveToNext());
        }
    }

    /**
     * Each old host becomes three rows: an identity row with title, username, encrypted password
     * and key id; an ssh config row with port, charset, color schema and font size; and a hosts
     * row with address, title, os and the old ids.
     */
    public void migrateHosts() {
        EncryptedPreferences e_prefs =
                new EncryptedPreferences(mContext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        AuthenticationStorage authenticationStorage = new AuthenticationStorage(e_prefs, prefs);
        Cursor c = mHosts;
        if (c.moveToFirst()) {
            int id_column = c.getColumnIndex("_id");
            int host_os_column = c.getColumnIndex("host_os");
            int alias_column = c.getColumnIndex("alias");
            int id_on_server_column = c.getColumnIndex("id_on_server");
            int charset_column = c.getColumnIndex("charset");
            int color_schema_column = c.getColumnIndex("color_schema");
            int font_size_column = c.getColumnIndex("font_size");
            int uri_id_column = c.getColumnIndex("uri_id");
            // One cipher instance encrypts the password of every host in the loop.
            StringCipher cipher = new DefaultCryptor();
            do {
                ContentValues host_group = new ContentValues(); // Identity group : ssh_identity
                ContentValues ssh_config_group = new ContentValues();
                ContentValues identity_group = new ContentValues();

                String alias = c.getString(alias_column);
                URI uri = getUriById(c.getLong(uri_id_column));
                if (uri == null) {
                    continue;
                }
                String password = cipher.encrypt(authenticationStorage.getPasswordByUri(uri));
                int sshKeyId = authenticationStorage.getKeyIdByUri(uri);
                if (alias == null){
                    // Hosts without an alias get a title formatted from their address, so both the
                    // identity and the hosts row always receive a title.
                    alias = AppVersion.formatUri(uri);
                }

                host_group.put("title", alias);
                if (uri != null) {
                    host_group.put("username", uri.getUserInfo());
                    Integer port = uri.getPort();
                    // the default port 22 is stored as null
                    ssh_config_group.put("port", port == 22 ? null : port);
                    identity_group.put("address", uri.getHost());
                }
                host_group.put("password",password);
                host_group.put("ssh_key_id",sshKeyId);

                ssh_config_group.put("charset", c.getString(charset_column));
                ssh_config_group.put("color_schema",c.getString(color_schema_column));
                Integer font = c.getInt(font_size_column);
                // a font size of -1 is stored as null
                ssh_config_group.put("font_size", font == -1 ? null : font);

                identity_group.put("title", alias);
                identity_group.put("host_os", c.getString(host_os_column));
                identity_group.put("id_on_server", c.getInt(id_on_server_column));
                // The old _id is kept, so port forwarding rows, whose host_id is copied unchanged,
                // still point at the same host.
                identity_group.put("_id", c.getInt(id_column));

                // Insert order matters: the identity id links the config row and the config id
                // links the hosts row, so each insert needs the id returned by the one before.
                long identity_id = mDb.insert(IDENTITY, null, host_group);
                ssh_config_group.put("ssh_identity_id",identity_id);
                long ssh_config_id = mDb.insert(Table.SSH.CONFIG, null, ssh_config_group);
                identity_group.put("ssh_config_id",ssh_config_id); // insert ssh_config id
                mDb.insert(Table.HOSTS, null, identity_group);
                // Credentials are removed from storage only after the host rows are written.
                authenticationStorage.removeKeyByUri(uri);
                authenticationStorage.removePasswordByUri(uri);
            } while (c.moveToNext());
        }
    }

    /**
     * Copies every port forwarding row column by column; each value is read as a string and stored
     * under the same column name, leaving type conversion to the database.
     */
    public void migratePortForwarding(){
        Cursor c = mPortForwarding;
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorStringToContentValues(c, "_id", values, "_id");
                DatabaseUtils.cursorStringToContentValues(c, "host_id", values, "host_id");
                DatabaseUtils.cursorStringToContentValues(c, "local_port", values, "local_port");
                DatabaseUtils.cursorStringToContentValues(c, "remote_port", values, "remote_port");
                DatabaseUtils.cursorStringToContentValues(c, "bound_address", values, "bound_address");
                DatabaseUtils.cursorStringToContentValues(c, "type", values, "type");
                DatabaseUtils.cursorStringToContentValues(c, "forwarding_host", values, "forwarding_host");
                DatabaseUtils.cursorStringToContentValues(c, "id_on_server", values, "id_on_server");
                DatabaseUtils.cursorStringToContentValues(c, "status", values, "status");
                DatabaseUtils.cursorStringToContentValues(c, "id_on_server", values, "id_on_server");
                mDb.insert(Table.PORT_FORWARDING, null, values);
            }while (c.moveToNext());
        }
    }
}
