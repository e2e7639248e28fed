/*
 * Keeps one cache object as a single JSON string under a fixed key: save serializes it with Gson,
 * and load reads it back and sorts the outcome into Success, Empty or Error, so callers can tell
 * nothing saved from saved but unreadable.
 */
package com.server.auditor.ssh.client.app.repo

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.AppSharedPreferences

/** Keeps the in-app notifications cache ([HostStore.ItemsCache]) as JSON in the insensitive preferences. */
class KeyValueGsonStore(
    private val keyValueRepository: AppSharedPreferences,
    private val gson: Gson
) {

    sealed class Result<out T> {
        class Success<T>(val value: T) : Result<T>()
        /** Nothing stored yet. */
        object Empty : Result<Nothing>()
        /** What is stored cannot be read back. */
        class Error(val throwable: Throwable) : Result<Nothing>()
    }

    fun load(): Result<HostStore.ItemsCache> {
        val json = keyValueRepository.getString(KEY, null) ?: return Result.Empty
        // Only JsonParseException and its subclasses such as JsonSyntaxException become Error; any
        // other exception from Gson reaches the caller.
        return try {
            val cache = gson.fromJson(json, HostStore.ItemsCache::class.java)
            if (cache == null) Result.Empty else Result.Success(cache)
        } catch (e: JsonParseException) {
            Result.Error(e)
        }
    }

    fun save(cache: HostStore.ItemsCache) {
        keyValueRepository.edit().putString(KEY, gson.toJson(cache)).apply()
    }

    companion object {
        private const val KEY = "in_app_notifications_cache"
    }
}
