package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The password change of the signed-in account: sends the new SRP verifier and salt with the
 * private key encrypted under the new password, authorized by a security token of the old one.
 */
class AuthDevicePasswordApiRepo(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class Result {
        class Success(val response: ChangePasswordResponse) : Result()
        /** The request was refused as it stands (the two-factor code is needed). */
        object InvalidCredentials : Result()
        object ServerRejected : Result()
        /** The API key was refused or no answer could be had. */
        object Unauthorized : Result()
        /** The two-factor code was not found valid. */
        object NotFound : Result()
        class Throttled(val seconds: Int) : Result()
    }

    data class ChangePasswordRequest(
        @SerializedName("verifier") val verifier: String,
        @SerializedName("salt") val salt: String,
        @SerializedName("encrypted_private_key") val encryptedPrivateKey: String,
        @SerializedName("old_salt") val oldSalt: String,
        @SerializedName("old_hmac_salt") val oldHmacSalt: String,
        @SerializedName("security_token") val securityToken: String,
        @SerializedName("otp_token") val otpToken: String?,
    )

    data class ChangePasswordResponse(
        @SerializedName("token") val token: String,
        @SerializedName("crypto_spec") val cryptoSpec: Salts,
    )

    data class Salts(
        @SerializedName("salt") val salt: String,
        @SerializedName("hmac_salt") val hmacSalt: String,
    )

    suspend fun changePassword(
        verifier: String,
        base64Salt: String,
        encryptedPrivateKey: String,
        oldSalt: String,
        oldHmacSalt: String,
        securityToken: String,
        otpToken: String?
    ): Result {
        val sri = restApiClientFactory.getKeyedSyncRestInterface() ?: return Result.Unauthorized
        val request = ChangePasswordRequest(
            verifier, base64Salt, encryptedPrivateKey, oldSalt, oldHmacSalt, securityToken, otpToken
        )
        return try {
            val response = withContext(networkDispatcher) { sri.postChangePassword(request) }
            val body = response.body()
            when {
                response.isSuccessful && body != null -> Result.Success(body)
                response.code() == 400 -> Result.InvalidCredentials
                response.code() == 401 || response.code() == 403 -> Result.Unauthorized
                response.code() == 404 -> Result.NotFound
                response.code() == 429 ->
                    Result.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> Result.ServerRejected
            }
        } catch (e: IOException) {
            Result.Unauthorized
        } catch (e: Exception) {
            Result.ServerRejected
        }
    }
}
