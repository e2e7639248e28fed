/*
 * Fetches stale-device and stale-member lists from the sync API through the keyed REST interface
 * and wraps each outcome in a sealed Result. Each call runs the request on the injected network
 * dispatcher, then maps a missing interface, an unsuccessful response, an IOException and any
 * other exception to separate Result variants. Device lists are also reordered by latest activity
 * and cut down before being returned.
 */
package com.server.auditor.ssh.client.app.repo

import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberItemWithMeta
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class NewCryptoCheckingSetupRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    companion object;

    /**
     * Callers tell outcomes apart by variant: IdleResult for an IOException, Failed for a missing
     * interface, an unsuccessful response or a missing device body, and Error for any other caught
     * exception.
     */
    sealed class Result<out T> {
        object IdleResult : Result<Nothing>()
        data class DevicesList(val staleDeviceItemWithMeta: StaleDeviceItemWithMeta): Result<StaleDeviceItemWithMeta>()
        data class MembersList(val staleMemberItemWithMeta: StaleMemberItemWithMeta): Result<StaleMemberItemWithMeta>()
        data class Failed(private val error: String): Result<Nothing>()
        data class Error(val exception: Exception): Result<Nothing>()
    }

    /**
     * Changes the body object itself by replacing its objects list, so DevicesList wraps the same
     * instance the response returned.
     */
    private fun toDevicesResult(staleDeviceItemWithMeta: StaleDeviceItemWithMeta?): Result<StaleDeviceItemWithMeta> {
        return if (staleDeviceItemWithMeta == null) {
            Result.Failed("unknown")
        } else {
            // For example, a page of 50 devices becomes the 10 with the latest activity, while a
            // page of 4 keeps all 4, newest first.
            val updatedList = staleDeviceItemWithMeta.objects.sortByActivity().takeFirstTen()
            staleDeviceItemWithMeta.objects = updatedList
            Result.DevicesList(staleDeviceItemWithMeta)
        }
    }

    private fun List<StaleDeviceObject>.takeFirstTen() = this.filterIndexed { i, _ -> i < 10 }

    private fun List<StaleDeviceObject>.sortByActivity() = this.sortedWith(LatestActivityComparator())

    // Most recently active devices first
    private class LatestActivityComparator : Comparator<StaleDeviceObject> {
        override fun compare(o1: StaleDeviceObject, o2: StaleDeviceObject): Int {
            // Arguments are swapped so larger latestActivity values sort first.
            return compareValues(o2.latestActivity, o1.latestActivity)
        }
    }

    suspend fun getNotUpdatedDevices(): Result<StaleDeviceItemWithMeta> {
        val sri = restApiClientFactory.keyedSyncRestInterface
            ?: return Result.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestNotUpdatedDevices(
                    offset = 0,
                    limit = 50
                )
            }
            if (response.isSuccessful) {
                toDevicesResult(response.body())
            } else {
                Result.Failed(response.errorBody()?.toString() ?: "")
            }
        } catch (e: IOException) {
            Result.IdleResult
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    suspend fun getNotUpdatedMembers(): Result<StaleMemberItemWithMeta> {
        val sri = restApiClientFactory.keyedSyncRestInterface
            ?: return Result.Failed("")
        return try {
            val response = withContext(networkDispatcher) {
                sri.requestNotUpdatedMembers(
                    offset = 0,
                    limit = 30
                )
            }
            val body = response.body()
            // Unlike the device path, a successful response with a null body becomes Failed with
            // the error body text, and members are neither sorted nor trimmed.
            if (response.isSuccessful && body != null) {
                Result.MembersList(body)
            } else {
                Result.Failed(response.errorBody()?.toString() ?: "")
            }
        } catch (e: IOException) {
            Result.IdleResult
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
