/*
 * Creates the SQLite file and brings its schema up to date. onCreate builds every table in TABLES
 * with the shared SYNCABLE columns in front, adds the unsynced completion dictionary, and then
 * runs onUpgrade from version 1, so a fresh install gets every patch. An existing file at a lower
 * version gets only the missing patches when SQLiteOpenHelper calls onUpgrade itself. The version
 * number is derived from the length of PATCHES.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.patches.AbsPatch;
import com.server.auditor.ssh.client.database.patches.tables.SshKeyTypePatch;

/**
 * The app's SQLite database: the first schema, then the patches in order. Version N of the
 * database has the first N-1 patches applied, so an upgrade applies the ones it lacks.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "termius.db";

    /**
     * These columns come first in every table listed in TABLES: the local _id, id_on_server
     * (default -1), status (default 1), the shared flag and the update_failed flag that
     * markTableAsUpdateFailed sets.
     */
    private static final String SYNCABLE = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_on_server INTEGER DEFAULT -1, updated_at TEXT, status INTEGER DEFAULT 1, "
            + "is_shared INTEGER DEFAULT 0, update_failed INTEGER DEFAULT 0";

    /**
     * Columns shared by the SSH and Telnet config tables.
     */
    private static final String REMOTE_CONFIG = "port INTEGER, color_schema TEXT, font_size INTEGER, charset TEXT";

    /**
     * Each entry has the form "name (columns)", ending with the closing parenthesis. onCreate
     * splits each entry at its first " (", so a table name must not contain that text.
     */
    private static final String[] TABLES = {
            Table.GROUP + " (title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER, content TEXT)",
            Table.HOSTS + " (title TEXT, os_name TEXT, address TEXT, ssh_config_id INTEGER, telnet_config_id INTEGER, "
                    + "local_config_id INTEGER, group_id INTEGER, backspace_type INTEGER, interaction_date TEXT, "
                    + "recent_connection_date TEXT, use_counter INTEGER DEFAULT 0, content TEXT)",
            Table.SSH.CONFIG + " (" + REMOTE_CONFIG + ", start_up_snippet_id INTEGER, proxy_id INTEGER, "
                    + "is_use_mosh INTEGER, mosh_server_command TEXT, env_variables TEXT, is_use_agent_forwarding INTEGER, content TEXT, "
                    + "identity_id INTEGER)",
            Table.TELNET.CONFIG + " (" + REMOTE_CONFIG + ", content TEXT, identity_id INTEGER)",
            Table.LOCAL.CONFIG + " (color_schema TEXT, font_size INTEGER, charset TEXT, local_shell_path TEXT, "
                    + "local_shell_argc TEXT, start_up_snippet_id INTEGER)",
            Table.IDENTITY + " (title TEXT, username TEXT, password TEXT, ssh_key_id INTEGER, is_visible INTEGER DEFAULT 0, content TEXT)",
            Table.SSH.KEY + " (label TEXT, passphrase TEXT, private_key TEXT, public_key TEXT, created_at TEXT, content TEXT)",
            Table.SSH_CONFIG_IDENTITY + " (ssh_config_id INTEGER, identity_id INTEGER)",
            Table.TELNET_CONFIG_IDENTITY + " (telnet_config_id INTEGER, identity_id INTEGER)",
            Table.SNIPPET + " (title TEXT, expression TEXT, close_after_run_default INTEGER DEFAULT 0, content TEXT)",
            Table.PROXY + " (type TEXT, host TEXT, port INTEGER, identity_id INTEGER, content TEXT)",
            Table.MULTIKEY + " (name TEXT, username TEXT, content TEXT)",
            Table.TAG + " (title TEXT, content TEXT)",
            Table.TAG_HOST + " (tag_id INTEGER, host_id INTEGER)",
            Table.SNIPPET_HOST + " (snippet_id INTEGER, host_id INTEGER)",
            Table.PORT_KNOCKINGS + " (title TEXT, expression TEXT, host_id INTEGER, content TEXT)",
            Table.KNOWN_HOSTS + " (host TEXT, public_key TEXT, content TEXT)",
            Table.CHAIN_HOSTS + " (ssh_config_id INTEGER, chaining_hosts TEXT)",
            Table.PORT_FORWARDING + " (host_id INTEGER, type TEXT, bound_address TEXT, local_port INTEGER, host TEXT, "
                    + "remote_port INTEGER, label TEXT, content TEXT)",
            Table.LAST_CONNECTION + " (" + lastConnectionColumns() + ")",
            Table.LAST_CONNECTION_CACHE + " (" + lastConnectionColumns() + ")",
            Table.SHORTCUT_TRAINS + " (first_key TEXT, second_key TEXT, third_key TEXT, fourth_key TEXT, "
                    + "train_order REAL)",
    };

    /**
     * Entry i moves the schema from version i+1 to version i+2. Entries may only be appended:
     * reordering them would apply the wrong patch to databases already at a given version.
     */
    private static final AbsPatch[] PATCHES = {
            new SshKeyTypePatch(),
    };

    private final Context mContext;

    public DatabaseHelper(Context context) {
        // The version is the number of patches plus one, which gives 2 with the single patch here.
        super(context, DATABASE_NAME, null, PATCHES.length + 1);
        mContext = context;
    }

    /**
     * The same column list is used for LAST_CONNECTION and LAST_CONNECTION_CACHE, so the two
     * tables always have identical columns.
     */
    private static String lastConnectionColumns() {
        return "title TEXT, username TEXT, host TEXT, port INTEGER, history_type TEXT, "
                + "start_up_snippet_expression TEXT, proxy_type TEXT, proxy_host TEXT, proxy_port INTEGER, "
                + "proxy_username TEXT, proxy_password TEXT, font_size INTEGER, color_schema TEXT, charset TEXT, "
                + "local_shell_path TEXT, local_shell_argc TEXT, mosh_server_command TEXT, is_use_mosh INTEGER, "
                + "host_os TEXT, device_id INTEGER, connection_status INTEGER, error_message TEXT, created_at TEXT, "
                + "env_variables TEXT";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // For example, "T (title TEXT)" splits at index 1: the name is "T" and the rest after
            // " (" is "title TEXT)". The result is "CREATE TABLE T (" followed by the SYNCABLE
            // columns, ", title TEXT)".
            int columns = table.indexOf(" (");
            db.execSQL("CREATE TABLE " + table.substring(0, columns) + " (" + SYNCABLE + ", "
                    + table.substring(columns + 2));
        }
        // The completion dictionary is not synced; its updated_at holds milliseconds, compared as numbers
        db.execSQL("CREATE TABLE " + Table.COMPLETION_DICTIONARY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "command TEXT, use_counter INTEGER DEFAULT 0, updated_at INTEGER)");
        // A new database starts from the first schema, so every patch is applied here: from
        // version 1 up to PATCHES.length+1.
        onUpgrade(db, 1, PATCHES.length + 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Patch version-1 is applied for each version from oldVersion up to, but not including,
        // newVersion. Going from 1 to 2 applies PATCHES[0]; when the versions are equal, nothing
        // is applied.
        for (int version = oldVersion; version < newVersion; version++) {
            PATCHES[version - 1].apply(db, mContext);
        }
    }
}
