package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.sync.encryption.AuthDevicePasswordApiRepo
import retrofit2.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/** The cloud REST API of the account: device activation, the bulk sync of the vault, the account's keys. */
interface SyncRestInterface {

    @PUT("api/v1/mobile/device/")
    fun putDeviceActivationStatus(@Body mobileDevice: MobileDevice): Call<Void>

    /** Everything changed since the given time of the last sync (everything when it is null). */
    @GET("api/v3/bulk/")
    fun fullDataLastSynced(@Query("last_synced") lastSynced: String?): Call<BulkModelFullData>

    /** Sends the local changes; the answer holds what changed on the server since the last sync. */
    @POST("api/v3/bulk/")
    fun postFullBulk(@Body bulkModel: BulkModel): Call<BulkModelFullData>

    @GET("api/v1/user/email/confirm/")
    fun getEmailConfirmation(): Call<Void>

    @POST("api/v1/crypto/regenerate/")
    fun getCryptoRegenerate(): Call<CryptoSpec>

    @POST("api/v1/logout/")
    fun logout(): Call<Void>

    /** A page of the connection history (the server's page size and first page when not given). */
    @GET("api/v3/history/")
    fun getHistoryPaginated(@Query("limit") limit: Int?, @Query("offset") offset: Int?): Call<HistoryPageResponse>

    @POST("api/v3/history/")
    fun postMultipleHistoryBulk(@Body request: HistoryBulkRequest): Call<HistoryBulkResponse>

    @DELETE("api/v3/history/")
    suspend fun clearRemoteHistory(): Response<Void>

    /** The account's SRP salt and identifier (sign-in). */
    @GET("api/v1/srp/salt/")
    suspend fun requestSrpSalt(): Response<SrpSaltResponse>

    /** A new password: the new SRP verifier and salt (sign-in). */
    @POST("api/v4/user/change-password/")
    suspend fun postChangePassword(@Body request: AuthDevicePasswordApiRepo.ChangePasswordRequest): Response<AuthDevicePasswordApiRepo.ChangePasswordResponse>

    /** Moves the account to SRP sign-in (sign-in). */
    @POST("api/v1/srp/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Void>
}
