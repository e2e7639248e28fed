/*
 * Contract for entities that convert themselves into Android ContentValues, the key-value form
 * used for database writes.
 */
package com.server.auditor.ssh.client.callbacks;

import android.content.ContentValues;

public interface SyncableEntity {
    ContentValues toContentValues();
}
