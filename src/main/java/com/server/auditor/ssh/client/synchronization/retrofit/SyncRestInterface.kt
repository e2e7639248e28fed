package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.app.repo.HostStore
import com.server.auditor.ssh.client.synchronization.api.models.Auth2faModel
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.api.models.SASettings
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.ProductBoardTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.User
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StorePublicKeyRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListPendingInvitesResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.ListTeamMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.teams.SendInviteResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceItemWithMeta
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberItemWithMeta
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.sync.encryption.AuthDevicePasswordApiRepo
import retrofit2.Response
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import com.server.auditor.ssh.client.sync.encryption.ResetPasswordRepository
import com.server.auditor.ssh.client.sync.encryption.SecurityTokenApiRepository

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

    /** The account: its plan, trial, subscriptions and team. */
    @GET("api/v1/account/")
    suspend fun requestBulkAccount(): Response<BulkAccountResponse>

    @PUT("api/v1/settings/")
    fun putSettings(@Body settings: SASettings): Call<Void>

    @GET("api/v1/settings/")
    fun getMobileSettings(): Call<SASettings>

    @POST("api/v1/encryption/personal-keyset/")
    fun postMyEncryptedKeySet(@Body personalKeySet: EncryptedPersonalKeySet): Call<EncryptedPersonalKeySet?>

    @GET("api/v1/encryption/personal-keyset/")
    fun requestMyEncryptedKeySet(): Call<EncryptedPersonalKeySet?>

    @POST("api/v1/encryption/team-key/")
    fun postNewEncryptedEncryptionKey(@Body encryptionKey: NewEncryptedEncryptionKey): Call<EncryptedEncryptionKey?>

    @GET("api/v1/encryption/team-key/")
    fun requestMyEncryptedEncryptionKey(): Call<EncryptedEncryptionKey?>

    @GET("api/v1/encryption/team-member-public-keys/")
    fun requestTeamMemberPublicKeyCollection(): Call<TeamMemberPublicKeyCollection>

    @GET("api/v1/encryption/personal-keyset/")
    suspend fun fetchMyEncryptedKeySet(): Response<EncryptedPersonalKeySet>

    @POST("api/v1/logout/")
    suspend fun logoutNew(): Response<Void>

    /** Stores the public key of this device's team key pair. */
    @POST("api/v1/team/public-key/")
    suspend fun storePublicKey(@Body requestBody: StorePublicKeyRequestBody): Response<Void>

    @GET("api/v1/team/public-keys/")
    suspend fun requestPublicKeys(): Response<TeamPublicKeysByDevices>

    @POST("api/v1/user/email/")
    suspend fun postUserEmail(@Body request: ChangeEmailRequest): Response<Void>

    @POST("api/v1/user/check-username/")
    suspend fun checkEmailAvailability(@Body request: CheckUsernameModel): Response<CheckUsernameModel>

    @POST("api/v1/user/2fa/register/")
    suspend fun register2fa(@Body cellPhone: CellPhoneModel): Response<Void>

    @POST("api/v1/user/2fa/enable/")
    suspend fun enable2faOtp(@Body auth2fa: Auth2faModel): Response<Void>

    @POST("api/v1/user/2fa/disable/")
    suspend fun disable2faOtp(@Body auth2fa: Auth2faModel): Response<Void>

    @GET("api/v1/team/members/")
    suspend fun listTeamMembers(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<ListTeamMembersResponse>

    @GET("api/v1/team/invitations/")
    suspend fun listPendingTeamInvitations(@Query("limit") limit: Int, @Query("offset") offset: Int): Response<ListPendingInvitesResponse>

    /** The account's SRP salt and identifier (sign-in). */
    @GET("api/v1/srp/salt/")
    suspend fun requestSrpSalt(): Response<SrpSaltResponse>

    /** A new password: the new SRP verifier and salt (sign-in). */
    @POST("api/v4/user/change-password/")
    suspend fun postChangePassword(@Body request: AuthDevicePasswordApiRepo.ChangePasswordRequest): Response<AuthDevicePasswordApiRepo.ChangePasswordResponse>

    /** Moves the account to SRP sign-in (sign-in). */
    @POST("api/v1/srp/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Void>

    // The answer to a team survey.
    @POST("api/v1/survey/")
    suspend fun postSurveyResult(@Body payload: PostSurveyPayload): Response<Void>

    // The shared part of the vault (shared groups and their hosts), as the user leaves the team.
    @GET("api/v3/bulk/shared/")
    suspend fun requestUserSharedDataForDeactivateNew(): Response<BulkModelFullData>

    // The same, its body read directly (a failed answer throws).
    @GET("api/v3/bulk/shared/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    // The team (trial) given up for the personal plan, keeping the shared items sent; the account as it is then.
    @POST("api/v1/team/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): CreateATeamResponse

    // The team's settings: whether its members must sign in with two factors.
    @PATCH("api/v1/team/")
    suspend fun updateTeamInfo(@Body body: TwoFactorAuthStateUpdateRequestBody): Response<TeamResponse>

    // A new team on a trial plan, with the invitations to its first members.
    @POST("api/v1/team/trial/")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<CreateATeamResponse>

    // The sign-in by password (regular, unkeyed interface): the account's API key.
    @POST("api/v3/login/")
    suspend fun login(@Body model: UserAuthModel): Response<ApiKey>

    // A new password made on this device: the new keys and the vault encrypted anew.
    @POST("api/v1/user/device-password-recovery/")
    suspend fun recoverDevicePassword(@Body request: DevicePasswordRecoveryRequest): Response<DevicePasswordRecoveryResponse>

    // The change of the password before SRP sign-in: the new API key.
    @POST("api/v3/user/change-password/")
    fun postUserChangePassword(@Body model: ChangePasswordModel): Call<ApiKey>

    // A new account (regular, unkeyed interface).
    @POST("api/v3/user/")
    suspend fun postUser(@Body user: User): Response<Void>

    // A new account on a trial plan (regular, unkeyed interface).
    @POST("api/v3/user/trial/")
    suspend fun postTrialUser(@Body user: UserTrial): Response<Void>

    // An invitation to the team.
    @POST("api/v1/team/invitations/")
    suspend fun sendInvite(@Body request: InviteRequest): Response<SendInviteResponse>

    // The account's (team's) devices still on the old encryption.
    @GET("api/v1/encryption/stale-devices/")
    suspend fun requestNotUpdatedDevices(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<StaleDeviceItemWithMeta>

    // The team members not yet on the new encryption.
    @GET("api/v1/encryption/stale-members/")
    suspend fun requestNotUpdatedMembers(@Query("offset") offset: Int, @Query("limit") limit: Int): Response<StaleMemberItemWithMeta>

    /** A security token of the signed-in account for its password (the legacy way, before SRP). */
    @POST("api/v1/user/security-token/")
    suspend fun requestSecurityToken(@Body request: SecurityTokenApiRepository.SecurityTokenRequest): Response<SecurityTokenApiRepository.SecurityTokenResponse>

    /** Mail the instructions to reset the account's password (regular, unkeyed interface). */
    @POST("api/v1/user/reset-password/")
    suspend fun resetPassword(@Body request: ResetPasswordRepository.ResetPasswordRequest): Response<Void>

    /** The signed-in account's JWT for the ProductBoard feature portal (the help desk's feature requests). */
    @GET("api/v1/user/in-app-messages/")
    suspend fun requestInAppMessages(): Response<HostStore.ItemsCache>

    @GET("api/v1/user/productboard-token/")
    suspend fun requestProductBoardToken(): Response<ProductBoardTokenResponse>
}
