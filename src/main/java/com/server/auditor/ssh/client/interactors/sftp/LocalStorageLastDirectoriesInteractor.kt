/*
 * Keeps up to three recently used local directory URIs in shared preferences, newest first, with
 * one key per slot. rememberLastDirectory moves or inserts a path at the front, drops URIs that
 * can no longer be written to, and rewrites the slots. prepareAvailableLastDirectories applies the
 * same writability filter without saving and passes the list to the callback.
 */
package com.server.auditor.ssh.client.interactors.sftp

import android.net.Uri
import androidx.core.content.edit
import com.server.auditor.ssh.client.app.AppSharedPreferences
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class LocalStorageLastDirectoriesInteractor(
    private val insensitiveKeyValueRepository: AppSharedPreferences,
    private val ioDispatcher: CoroutineDispatcher,
    private val callback: Callback
) {

    interface Callback {
        fun onLastDirectoriesPrepared(directories: List<String>)
    }

    companion object {
        private const val LAST_LOCAL_DIR_URI = "last_local_dir_uri"
        private const val SECOND_LAST_LOCAL_DIR_URI = "second_last_local_dir_uri"
        private const val THIRD_LAST_LOCAL_DIR_URI = "third_last_local_dir_uri"
    }

    suspend fun prepareAvailableLastDirectories() {
        val lastDirectories = loadLastDirectories()
        val availableDirectories = filterAvailableDirectories(lastDirectories)
        callback.onLastDirectoriesPrepared(availableDirectories)
    }

    suspend fun rememberLastDirectory(path: String) {
        val lastDirectories = loadLastDirectories().toMutableList()
        // A new path is inserted at the front, and when the list is full the oldest entry is
        // dropped first: [A,B,C] plus D gives [D,A,B].
        if (!lastDirectories.contains(path)) {
            if (lastDirectories.size == 3) {
                lastDirectories.removeLast()
            }
            lastDirectories.add(0, path)
        } else {
            val pathIndex = lastDirectories.indexOf(path)
            // A path already at index 0 needs no change; otherwise it moves to the front: [A,B,C]
            // with C gives [C,A,B].
            if (pathIndex > 0) {
                lastDirectories.removeAt(pathIndex)
                lastDirectories.add(0, path)
            }
        }

        // Filtering before saving means unwritable URIs are forgotten, so the saved list can be
        // shorter than three.
        val availableDirectories = filterAvailableDirectories(lastDirectories)
        saveLastDirectories(availableDirectories)
    }

    private suspend fun filterAvailableDirectories(directories: List<String>): List<String> {
        return withContext(ioDispatcher) {
            directories.filter {
                val uri = Uri.parse(it)
                // A null document or one that cannot be written to counts as unavailable.
                androidx.documentfile.provider.DocumentFile.fromTreeUri(TermiusApplication.getAppContext(), uri)?.canWrite() ?: false
            }
        }
    }

    /**
     * A missing key is skipped, so later slots shift forward; the result holds zero to three
     * entries.
     */
    private fun loadLastDirectories(): List<String> {
        val directories = mutableListOf<String>()

        insensitiveKeyValueRepository.getString(LAST_LOCAL_DIR_URI, null)?.let {
            directories.add(it)
        }
        insensitiveKeyValueRepository.getString(SECOND_LAST_LOCAL_DIR_URI, null)?.let {
            directories.add(it)
        }
        insensitiveKeyValueRepository.getString(THIRD_LAST_LOCAL_DIR_URI, null)?.let {
            directories.add(it)
        }

        return directories
    }

    private fun saveLastDirectories(directories: List<String>) {
        // All slots are cleared first, so a shorter list leaves no stale entries from an earlier
        // save.
        insensitiveKeyValueRepository.edit {
            remove(LAST_LOCAL_DIR_URI)
            remove(SECOND_LAST_LOCAL_DIR_URI)
            remove(THIRD_LAST_LOCAL_DIR_URI)
        }

        val iterator = directories.iterator()
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit {
                putString(LAST_LOCAL_DIR_URI, iterator.next())
            }
        }
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit {
                putString(SECOND_LAST_LOCAL_DIR_URI, iterator.next())
            }
        }
        if (iterator.hasNext()) {
            insensitiveKeyValueRepository.edit {
                putString(THIRD_LAST_LOCAL_DIR_URI, iterator.next())
            }
        }
    }
}
