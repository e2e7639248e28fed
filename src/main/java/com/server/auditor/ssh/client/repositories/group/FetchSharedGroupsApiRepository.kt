/*
 * Requests the user's shared data from the keyed sync API on the network dispatcher and turns the
 * returned groups into GroupDBModel entries marked as shared. fetchSharedGroups chooses the
 * outcome. It returns Failed when there is no client or when the response is unsuccessful or has
 * no body. It returns Success with the converted groups, Empty on an IOException, and Error for
 * any other exception. The conversion step decrypts each group and counts the hosts in the same
 * response that point to it.
 */
package com.server.auditor.ssh.client.repositories.group

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.newcrypto.content.group.GroupContent
import java.io.IOException
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext

class FetchSharedGroupsApiRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val groupFullDataDecryptor: GroupDecryptor,
    private val jsonConverter: Gson
) {

    suspend fun fetchSharedGroups(): FetchResult {
        // When the factory has no keyed client, this returns Failed before any request is made.
        val client = restApiClientFactory.keyedSyncRestInterface ?: return FetchResult.Failed("")

        return try {

            val response = withContext(networkDispatcher) {
                client.requestUserSharedDataForDeactivateNew()
            }

            val body = response.body()
            if (!response.isSuccessful || body == null) {
                // The error body, when present, becomes the Failed message.
                return FetchResult.Failed(response.errorBody()?.string() ?: "")
            }

            FetchResult.Success(convertResponseToGroupList(body))
        } catch (ignore: IOException) {
            // I/O failures are reported as an empty result rather than an error
            FetchResult.Empty
        } catch (ex: Exception) {
            FetchResult.Error(ex)
        }
    }

    private suspend fun convertResponseToGroupList(body: BulkModelFullData): List<GroupDBModel> {
        val resultList = arrayListOf<GroupDBModel>()

        body.groups.forEach { groupFullData ->
            val countAllNestedHosts = body.hosts.count { groupFullData.id.toLong() == it.group?.id }
            val groupDecrypted = groupFullDataDecryptor.decryptGroup(groupFullData)
            val groupContent = groupDecrypted.content

            // Without decrypted content, the label comes from the decryptor's result. Otherwise it
            // is parsed from the JSON content, and a parse exception surfaces as Error.
            val groupDBModel = if (groupContent == null) {
                GroupDBModel(groupDecrypted.label)
            } else {
                val group = jsonConverter.fromJson(groupContent, GroupContent::class.java)
                GroupDBModel(group.label)
            }
            groupDBModel.idOnServer = groupFullData.id.toLong()
            groupDBModel.parentGroupId = groupFullData.parentGroupId?.id
            groupDBModel.content = groupContent
            groupDBModel.isShared = true
            groupDBModel.countAllNestedHosts = countAllNestedHosts
            resultList.add(groupDBModel)
        }

        return resultList
    }

    sealed class FetchResult {
        data class Success(val sharedGroups: List<GroupDBModel>) : FetchResult()
        data class Failed(val error: String) : FetchResult()
        object Empty : FetchResult()
        data class Error(val exception: Exception) : FetchResult()
    }
}
