/*
 * Adds a nullable text column key_type to the ssh_key table by formatting an ALTER TABLE statement
 * and running it on the given database; SQLite errors are printed rather than thrown.
 */
package com.server.auditor.ssh.client.database.patches.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.server.auditor.ssh.client.database.patches.AbsPatch;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class SshKeyTypePatch extends AbsPatch {
    @Override
    public void apply(SQLiteDatabase db, Context ct) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(ct, "ct");
        try {
            // Yields "ALTER TABLE ssh_key ADD COLUMN key_type TEXT DEFAULT null", so existing rows
            // read null; Locale.ENGLISH keeps the text independent of the device locale.
            String sql = String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT null",
                    Arrays.copyOf(new Object[]{"ssh_key", "key_type"}, 2));
            Intrinsics.checkNotNullExpressionValue(sql, "java.lang.String.format(locale, format, *args)");
            db.execSQL(sql);
        } catch (SQLiteException exception) {
            // Failure, e.g. the column already existing, leaves the schema unchanged and does not
            // propagate.
            exception.printStackTrace();
        }
    }
}
