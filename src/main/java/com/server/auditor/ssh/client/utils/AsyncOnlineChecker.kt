/*
 * Checks for an active network connection on an IO coroutine, then hands the Boolean result to the
 * caller's callback on the main dispatcher, so callers get the answer asynchronously.
 */
package com.server.auditor.ssh.client.utils

import android.content.Context
import android.net.ConnectivityManager
import com.server.auditor.ssh.client.app.TermiusApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun checkOnline(callback: ((Boolean) -> Unit)) {
    val context = TermiusApplication.getAppContext()

    CoroutineScope(Dispatchers.IO).launch {
        val connectivityManager =context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo

        // A null activeNetworkInfo, meaning no default network, counts as offline.
        val result = info != null && info.isConnected

        // The callback is delivered on the main thread
        withContext(Dispatchers.Main) {
            callback(result)
        }
    }

}
