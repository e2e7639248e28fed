/*
 * Wraps any SharedPreferences so it can be passed where AppSharedPreferences is required. Every
 * read, edit and listener call goes unchanged to the wrapped instance. The wrapper keeps no state
 * of its own, so values, edits and change notifications all live in the wrapped store.
 */
package com.server.auditor.ssh.client.app;

import android.annotation.Nullable;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class SharedPreferencesDelegate implements AppSharedPreferences, SharedPreferences {
    /**
     * The wrapped store, set once in the constructor and never replaced.
     */
    private final SharedPreferences delegate;

    public SharedPreferencesDelegate(SharedPreferences sharedPreferences) {
        // Throws at construction on a null argument, so every forwarded call below can rely on a
        // non-null delegate.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        this.delegate = sharedPreferences;
    }

    public boolean contains(String key) {
        return this.delegate.contains(key);
    }

    public Editor edit() {
        // Returns the wrapped store's own editor, so apply or commit writes straight into that
        // store.
        return this.delegate.edit();
    }

    public Map<String, ?> getAll() {
        return this.delegate.getAll();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.delegate.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return this.delegate.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return this.delegate.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return this.delegate.getLong(key, defValue);
    }

    @Nullable
    public String getString(String key, @Nullable String defValue) {
        return this.delegate.getString(key, defValue);
    }

    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return this.delegate.getStringSet(key, defValues);
    }

    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // The listener is attached to the wrapped store, so callbacks name that store, not this
        // wrapper, as the changed preferences. Unregistering needs the same listener object.
        this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
