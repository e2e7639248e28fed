package com.server.auditor.ssh.client.database.patches;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** One change of the database schema, applied in order when the database is created or upgraded. */
public abstract class AbsPatch {
    public abstract void apply(SQLiteDatabase db, Context ct);
}
