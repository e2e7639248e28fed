/*
 * Static one-shot data migrations that run against an open SQLiteDatabase and rewrite rows of the
 * hosts, ssh_config, identity or group_t tables. Most take a cursor over the source rows, walk it
 * from first to last and leave it open for the caller to close. The recent-connection migration
 * instead runs its own queries on history and hosts and closes them itself. Updates target one
 * record at a time with an "_id = <id>" clause built by String.format.
 */
package com.server.auditor.ssh.client.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import app.terminal.type.OsType;

import org.json.JSONException;
import org.json.JSONObject;

import app.terminal.settings.ColorSchemes;
import logging.core.AppLogger;

public class DatabaseMigrations {
    /**
     * For each cursor row, reads _id and color_schema and writes ColorSchemes.normalize of that
     * value back into the ssh_config row with the same _id. An empty cursor changes nothing.
     */
    public static void migrateColorSchemeToLowerCase2(Cursor data, SQLiteDatabase db) {
        AppLogger.log("migrateColorSchemeToLowerCase()");
        if (data.moveToFirst()) {
            do {
                long id = data.getLong(data.getColumnIndex("_id"));
                String schema = data.getString(data.getColumnIndex("color_schema"));
                ContentValues updatedContentValues = new ContentValues();
                updatedContentValues.put("color_schema", ColorSchemes.normalize(schema));
                db.update("ssh_config", updatedContentValues,
                        String.format("%s = %s",
                                "_id",
                                id), null);
            } while (data.moveToNext());
        }
    }

    /**
     * Rebuilds each cursor row as a HostDBModel and inserts its content values into hosts, one
     * insert per row.
     */
    public static void migrateHostsForLocalConfigForeignKey(Cursor data, SQLiteDatabase db) {
        AppLogger.log("migrateHostForAddLocalConfigForeingKeyColumn");
        if (data.moveToFirst()) {
            do {
                HostDBModel host = new HostDBModel(data);

                ContentValues hostContent = host.toContentValues();
                db.insert("hosts", null, hostContent);
            } while (data.moveToNext());
        }
    }

    /**
     * Fills hosts.recent_connection_date from the created_at of the 100 newest history rows,
     * newest first. The update only matches hosts whose date is still null or 0, so each host
     * takes the date of its newest history entry, and its later entries match nothing. Example:
     * with 3 hosts and history for host 7, host 7, host 9, the first update hits 1 row (remain 2),
     * the second hits 0, and the third hits 1 (remain 1).
     */
    public static void migrateHostsForRecentConnectionTime(SQLiteDatabase db) {
        AppLogger.log("migrateHostsForInitRecentConnectionTimeColumn");
        Cursor history = db.query("history",
                null,
                null,
                null,
                null,
                null,
                String.format("%s DESC",
                        "_id"),
                "100");

        // count(*) always yields exactly one row, so moveToFirst always succeeds here.
        Cursor countCursor = db.rawQuery("select count(*) from hosts", null);

        countCursor.moveToFirst();
        int rowsRemain = countCursor.getInt(0);
        countCursor.close();

        // The loop ends once history runs out or every host has a date. The count is only checked
        // after a row is handled, so the first history row is processed even when there are no
        // hosts.
        if (history.moveToFirst()) {
            do {
                try {
                    String created_at = history.getString(history.getColumnIndex("created_at"));
                    String command = history.getString(history.getColumnIndex("command"));
                    // The command column holds JSON. A row that isn't JSON or lacks host_id throws
                    // JSONException, and the catch below skips it.
                    JSONObject connectionInfo = new JSONObject(command);
                    long host_id = connectionInfo.getLong("host_id");

                    // Entries whose host_id is 0 update nothing and don't reduce the count.
                    if (host_id != 0) {
                        ContentValues hostCv = new ContentValues();
                        hostCv.put("recent_connection_date", created_at);
                        int otherRowsRemain = db.update("hosts", hostCv,
                                String.format("%s = %s and ifnull(%s,0) = 0 ",
                                        "_id",
                                        host_id,
                                        "recent_connection_date"), null);

                        // Subtracts the rows actually updated, which is 0 when the host already
                        // had a date or no row has that _id.
                        rowsRemain = rowsRemain - otherRowsRemain;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (history.moveToNext() && rowsRemain > 0);
        }

        history.close();
    }

    /**
     * For identities whose ssh_key_id is exactly 0, sets status to 1 and ssh_key_id to an empty
     * string. Rows with a null ssh_key_id are left alone, because the setter only runs for
     * non-null values and the null check below then fails.
     */
    public static void migrateIdentitiesForRemoveZeroSshKeyId(Cursor data, SQLiteDatabase db) {
        AppLogger.log("migrateIdentitiesForRemoveZeroSshKeyId");
        if (data.moveToFirst()) {
            do {
                IdentityDBModel identity = new IdentityDBModel();

                int columnIndex = data.getColumnIndex("_id");
                identity.setIdInDatabase(data.getLong(columnIndex));

                columnIndex = data.getColumnIndex("ssh_key_id");
                if (!data.isNull(columnIndex)) {
                    identity.setSshKeyId(data.getLong(columnIndex));
                }

                // The null check must come first, because comparing a null boxed id with 0 would
                // unbox it and throw NullPointerException.
                if (identity.getSshKeyId() != null && identity.getSshKeyId() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", 1);
                    contentValues.put("ssh_key_id", "");
                    db.update("identity", contentValues,
                            String.format("%s = %s",
                                    "_id",
                                    identity.getIdInDatabase()),
                            null);
                }
            } while (data.moveToNext());
        }
    }

    /**
     * Rewrites every host row through HostDBModel: hosts without an OS name get OsType.Unknown,
     * each gets status 1, and the whole content-values set is written back to the row with the
     * model's _id.
     */
    public static void migrateHostOsModel(Cursor data, SQLiteDatabase db) {
        AppLogger.log("Host's OS model migration");
        if (data.moveToFirst()) {
            do {
                HostDBModel hosts = new HostDBModel(data);
                if (hosts.getOsName() != null) {
                    hosts.setOsModelType(hosts.getOsModelType());
                } else {
                    hosts.setOsModelType(OsType.Unknown);
                }

                hosts.setStatus(1);
                db.update("hosts", hosts.toContentValues(),
                        String.format("%s = %s",
                        "_id",
                        hosts.getIdInDatabase()),
                        null);

            } while (data.moveToNext());
        }
    }

    /**
     * Re-creates each ssh_config row as a fresh SshRemoteConfigDBModel, so fields not copied here
     * keep the model's own defaults. It inserts the new row, then moves every hosts and group_t
     * row that referenced the old _id onto the newly inserted row id.
     */
    public static void migrateSshConfigForImproveDefaultValues(Cursor data, SQLiteDatabase db) {
        AppLogger.log("migrateSshConfigForImproveDefaultValues");
        if (data.moveToFirst()) {
            do {
                SshRemoteConfigDBModel newConfig = new SshRemoteConfigDBModel();
                newConfig.setIdInDatabase(data.getLong(data.getColumnIndex("_id")));
                newConfig.setIdOnServer(data.getLong(data.getColumnIndex("id_on_server")));
                newConfig.setUpdatedAtTime(data.getString(data.getColumnIndex("updated_at")));

                int idColumnIndex = data.getColumnIndex("ssh_identity_id");
                int identityColumnIndex = data.getColumnIndex("identity_id");
                int startUpSnippetColumnIndex = data.getColumnIndex("start_up_snippet_id");
                // The identity comes from ssh_identity_id when set, otherwise from identity_id. If
                // both are null, no identity is set.
                if (!data.isNull(idColumnIndex)) {
                    newConfig.setIdentityId(data.getLong(idColumnIndex));
                } else if (!data.isNull(identityColumnIndex)) {
                    newConfig.setIdentityId(data.getLong(identityColumnIndex));
                }

                if (!data.isNull(startUpSnippetColumnIndex)) {
                    newConfig.setStartupSnippetId(data.getLong(startUpSnippetColumnIndex));
                }
                int fontSizeIndex = data.getColumnIndex("font_size");
                if (!data.isNull(fontSizeIndex)) {
                    int fontSize = data.getInt(fontSizeIndex);
                    // A stored font size or port of 0 is treated like null and not copied, leaving
                    // the new model's default. Example: port 0 stays unset, port 2222 is copied.
                    if (fontSize != 0) {
                        newConfig.setFontSize(fontSize);
                    }
                }
                int portIndex = data.getColumnIndex("port");
                if (!data.isNull(portIndex))  {
                    int port = data.getInt(portIndex);
                    if (port != 0) {
                        newConfig.setPort(port);
                    }
                }
                newConfig.setColorScheme(data.getString(data.getColumnIndex("color_schema")));
                newConfig.setCharset(data.getString(data.getColumnIndex("charset")));

                // This insert must run before the two re-pointing loops, because they write the
                // returned row id into ssh_config_id.
                long newConfigId = db.insert("ssh_config", null, newConfig.toContentValues());

                // Finds hosts that still point at the old config's _id.
                Cursor hostsCursor = db.query("hosts", null, String.format("%s = %s",
                        "ssh_config_id",
                        newConfig.getIdInDatabase()), null, null, null, null);

                if (hostsCursor.moveToFirst()) {
                    do {
                        int hostId = hostsCursor.getInt(hostsCursor.getColumnIndex("_id"));
                        ContentValues updatedValues = new ContentValues();
                        updatedValues.put("ssh_config_id", newConfigId);
                        db.update("hosts", updatedValues, String.format("%s = %s", "_id", hostId), null);
                    } while (hostsCursor.moveToNext());
                }
                hostsCursor.close();

                // Same re-pointing for groups; hostId here holds the group_t row's _id.
                Cursor groupsCursor = db.query("group_t", null, String.format("%s = %s",
                        "ssh_config_id",
                        newConfig.getIdInDatabase()), null, null, null, null);

                if (groupsCursor.moveToFirst()) {
                    do {
                        int hostId = groupsCursor.getInt(groupsCursor.getColumnIndex("_id"));
                        ContentValues updatedValues = new ContentValues();
                        updatedValues.put("ssh_config_id", newConfigId);
                        db.update("group_t", updatedValues, String.format("%s = %s", "_id", hostId), null);
                    } while (groupsCursor.moveToNext());
                }
                groupsCursor.close();
            } while (data.moveToNext());
        }
    }

}
