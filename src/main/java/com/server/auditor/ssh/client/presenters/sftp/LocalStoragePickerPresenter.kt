/*
 * Lets the user pick a local storage location for SFTP and hands the choice back to the view as a
 * Host. On first attach it asks the interactor for recently used directories. The interactor
 * answers through onLastDirectoriesPrepared, which caches the URI strings and shows short labels
 * for them. Choosing the default local option, a recent entry or a document from the tree picker
 * each sends a Host built from a URI string, a display name and new LocalProperties. Documents
 * from the tree picker and the second and third recent entries are also passed to
 * rememberLastDirectory.
 */
package com.server.auditor.ssh.client.presenters.sftp

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.directorypicker.DirectoryPickerView
import com.server.auditor.ssh.client.interactors.sftp.LocalStorageLastDirectoriesInteractor
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.transfer.SftpConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class LocalStoragePickerPresenter : MvpPresenter<DirectoryPickerView>(), LocalStorageLastDirectoriesInteractor.Callback {
    private val interactor: LocalStorageLastDirectoriesInteractor
    /**
     * Keeps the URI strings in the order the interactor reported them. The click handlers read it
     * by fixed position, so an index past the list size throws IndexOutOfBoundsException.
     */
    private val lastDirectories = ArrayList<String>()

    init {
        val appSettings = AppSettings.getInstance()
        interactor = LocalStorageLastDirectoriesInteractor(appSettings.insensitiveKeyValueRepository, Dispatchers.IO, this)
    }

    // Takes the last path segment of the URI and keeps only the part after its last '/' and last ':'
    private fun extractFileName(directorySource: String): String {
        // For example, a last segment of "primary:Download" becomes "Download", and
        // "primary:Download/ssh" becomes "ssh". A missing segment falls back to orEmpty and yields
        // an empty name.
        return Uri.parse(directorySource).lastPathSegment
            .orEmpty()
            .split("/")
            .last()
            .split(":")
            .last()
    }

    override fun onFirstViewAttach() {
        viewState.initViews()
        presenterScope.launch {
            interactor.prepareAvailableLastDirectories()
        }
    }

    fun onChooseDifferentDirectoryClicked() {
        presenterScope.launch { viewState.openDocumentTreePicker() }
    }

    fun onDefaultLocalClicked() {
        presenterScope.launch {
            val host = Host(
                SftpConnector.LOCAL_URI.host,
                "Acme Local",
                LocalProperties()
            )
            viewState.sendResult(host)
        }
    }

    fun onDocumentFileChosen(documentFile: DocumentFile) {
        presenterScope.launch {
            val hint = documentFile.uri.toString()
            val userFriendlyName = extractFileName(hint)
            // The full URI string, not the short name, is remembered and also becomes the Host's
            // first argument.
            interactor.rememberLastDirectory(hint)
            viewState.sendResult(Host(hint, userFriendlyName, LocalProperties()))
        }
    }

    override fun onLastDirectoriesPrepared(directories: List<String>) {
        presenterScope.launch {
            lastDirectories.clear()
            lastDirectories.addAll(directories)

            val lastDirectoryNames = ArrayList<String>(lastDirectories.size)
            for (lastDirectory in lastDirectories) {
                // The ":/" suffix is added only to the displayed labels; lastDirectories keeps the
                // full URI strings that the click handlers turn into Hosts.
                lastDirectoryNames.add(extractFileName(lastDirectory) + ":/")
            }

            viewState.updateLastDirectoryItems(lastDirectoryNames)
        }
    }

    fun onLastDirectoryClicked() {
        presenterScope.launch {
            val lastDirectory = lastDirectories[firstIndex]
            val userFriendlyName = extractFileName(lastDirectory)
            val host = Host(lastDirectory, userFriendlyName, LocalProperties())
            viewState.sendResult(host)
        }
    }

    fun onSecondLastDirectoryClicked() {
        presenterScope.launch {
            val lastDirectory = lastDirectories[secondIndex]

            interactor.rememberLastDirectory(lastDirectory)

            val userFriendlyName = extractFileName(lastDirectory)
            val host = Host(lastDirectory, userFriendlyName, LocalProperties())
            viewState.sendResult(host)
        }
    }

    fun onThirdLastDirectoryClicked() {
        presenterScope.launch {
            val lastDirectory = lastDirectories[thirdIndex]

            interactor.rememberLastDirectory(lastDirectory)

            val userFriendlyName = extractFileName(lastDirectory)
            val host = Host(lastDirectory, userFriendlyName, LocalProperties())
            viewState.sendResult(host)
        }
    }

    companion object {
        private const val firstIndex = 0
        private const val secondIndex = 1
        private const val thirdIndex = 2
    }
}
