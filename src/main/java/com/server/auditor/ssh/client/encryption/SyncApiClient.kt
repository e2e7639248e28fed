/*
 * Wraps authenticated sync API calls for the personal key set, the encrypted team encryption key,
 * team member public keys and bulk account data. Every request first reads apiKey through the
 * syncRestInterface getter, so apiKey must be assigned before any call. The key-set calls run
 * synchronously on the calling thread and are converted by toResult into SuccessResponse or
 * ErrorResponse. The team-key and bulk-account calls instead return a body directly and throw on
 * failure. The bulk-account call is a suspend function that receives a Retrofit response rather
 * than a Call.
 */
package com.server.auditor.ssh.client.encryption

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.NewEncryptedEncryptionKey
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection
import java.io.IOException
import retrofit2.Call

open class SyncApiClient {
    /**
     * Must be set before any request; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiKey: ApiKey

    /**
     * Resolved again on each access, so a changed apiKey applies to the next request.
     */
    private val syncRestInterface: SyncRestInterface
        get() = RetrofitHelper.getAuthSyncRestInterface(apiKey)

    @Throws(IOException::class)
    private fun <T> toResult(call: Call<T?>): ApiResponse<T> {
        val response = call.execute()
        val code = response.code()
        return if (response.isSuccessful) {
            SuccessResponse<T>(code, response.body())
        } else ErrorResponse<T>(code)
    }

    @Throws(IOException::class)
    open fun postPersonalKeySet(personalKeySet: EncryptedPersonalKeySet): ApiResponse<EncryptedPersonalKeySet>{
        return toResult(syncRestInterface.postMyEncryptedKeySet(personalKeySet))
    }

    @Throws(IOException::class)
    open fun postEncryptedEncryptionKey(teamEncryptionKey: NewEncryptedEncryptionKey): ApiResponse<EncryptedEncryptionKey>  {
        return toResult(syncRestInterface.postNewEncryptedEncryptionKey(teamEncryptionKey))
    }

    @Throws(IOException::class)
    open fun requestPersonalKeySet(): ApiResponse<EncryptedPersonalKeySet>  {
        return toResult(syncRestInterface.requestMyEncryptedKeySet())
    }

    @Throws(IOException::class)
    open fun requestEncryptedEncryptionKey(): ApiResponse<EncryptedEncryptionKey>  {
        return toResult(syncRestInterface.requestMyEncryptedEncryptionKey())
    }

    /**
     * Blocking call. A successful but empty body yields an empty list with default paging, and any
     * other status throws IllegalStateException naming the code.
     */
    open fun requestTeamMemberPublicKeys(): TeamMemberPublicKeyCollection{
        val response = syncRestInterface.requestTeamMemberPublicKeyCollection().execute()
        if (response.isSuccessful) {
            return response.body()
                ?: TeamMemberPublicKeyCollection(
                    emptyList(),
                    PagingMeta()
                )
        } else {
            throw IllegalStateException("Request team members response code is " + response.code())
        }
    }

    /**
     * A 401 raises StorageLockedException, which is distinct from the IllegalStateException thrown
     * for every other failing code. A success with no body yields a BulkAccountResponse with all
     * fields null.
     */
    open suspend fun requestBulkAccount(): BulkAccountResponse{
        val response = syncRestInterface.requestBulkAccount()
        if (response.isSuccessful) {
            return response.body() ?: BulkAccountResponse(null, null, null, null, null, null)
        } else if (response.code() == 401) {
            throw StorageLockedException("The user profile endpoint returned unauthorized error response.")
        } else {
            throw IllegalStateException("The user profile endpoint returned with the code " + response.code())
        }
    }
}
