/*
 * Builds a localized help-desk summary of the OS version, device, app version and plan, and adds
 * the user's identifiers when someone is signed in.
 */
package com.server.auditor.ssh.client.help

import android.content.Context
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import java.util.Locale

class SupportRequestRepository(
    private val applicationInfo: ApplicationInfo,
    private val termiusStorage: AppSettings
) {
    private fun buildDeviceName(): String {
        val deviceName = applicationInfo.deviceBrand + " " + applicationInfo.deviceModel

        // Only the first character is uppercased, so brand "samsung" with model "SM-A" gives
        // "Samsung SM-A".
        return deviceName.replaceFirstChar {
            it.uppercase(Locale.ENGLISH)
        }
    }

    private fun currentUserName(): String {
        val apiKey: ApiKey? = AppSettings.getInstance().apiKey
        // Falls back to an empty string when no API key is stored.
        val username: String = if (apiKey != null) apiKey.username else ""
        return username
    }

    fun buildApplicationInfo(context: Context): String {
        val osVersion = applicationInfo.osVersion
        val device = buildDeviceName()
        val appVersion = applicationInfo.appVersion
        val plan = termiusStorage.planType
        val userEmail = currentUserName()

        // A non-null user id selects the signed-in template, which also carries that id and the
        // username; otherwise the template leaves both out.
        return AppSettings.getInstance().userId?.let { userId ->
            context.getString(R.string.helpdesk_application_info_auth_user, osVersion, device, appVersion, userId, userEmail, plan)
        } ?: context.getString(R.string.helpdesk_application_info_not_auth_user, osVersion, device, appVersion, plan)

    }

}
