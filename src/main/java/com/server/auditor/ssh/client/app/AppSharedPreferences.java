/*
 * A SharedPreferences subtype that adds no members of its own.
 */
package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

public interface AppSharedPreferences extends SharedPreferences {
}
