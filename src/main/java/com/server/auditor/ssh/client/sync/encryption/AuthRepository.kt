/*
 * Signs in with two requests, both run on the network dispatcher. The first sends the
 * UserAuthModel and gets back an API key. The second uses that key to fetch the account, and the
 * two together make Success. A refused first request is sorted by status code, and 400 or 401
 * bodies go to badRequest, which tries the two-factor error, then the minimal version, then the
 * server's text, then the raw body. parse turns any unreadable body into null, so each check falls
 * through to the next. IOException becomes LocalizedError and any other exception becomes Failure.
 */
package com.server.auditor.ssh.client.sync.encryption

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The sign-in by password over REST (LoginInteractor.loginLegacy, or when the gRPC sign-in is off):
 * the API key for the account, then the account's description with that key.
 */
class AuthRepository(
    private val restApiClientFactory: SyncRestInterfaceFactory,
    private val networkDispatcher: CoroutineDispatcher,
    private val jsonConverter: Gson
) {

    sealed class LoginResult {
        class Success(val value: AuthResponseModel) : LoginResult()
        /** The account needs a two-factor code, or the code given was refused. */
        class AuthyError(val value: AuthyTokenErrorModel) : LoginResult()
        /** The app is older than the server accepts. */
        class MinimalVersionError(val value: MinimalVersionErrorModel) : LoginResult()
        /** No answer could be had. */
        class LocalizedError(val value: Throwable) : LoginResult()
        /** The server's reason for refusing the sign-in (a wrong password...). */
        class TextError(val value: String?) : LoginResult()
        /**
         * Wraps any exception other than IOException thrown during either request.
         */
        class Failure(val value: Throwable) : LoginResult()
        /**
         * A 2xx reply without a key, or a failed or empty account request after the key was
         * granted.
         */
        object Unexpected : LoginResult()
        /**
         * Any status not handled otherwise, or a 426 whose body does not parse.
         */
        class ErrorCode(val value: Int?) : LoginResult()
        /**
         * The refused body as it came, or an empty string when there was none.
         */
        class ErrorDetails(val value: String) : LoginResult()
    }

    suspend fun login(model: UserAuthModel): LoginResult {
        return try {
            val response = withContext(networkDispatcher) {
                restApiClientFactory.getRegularSyncRestInterface().login(model)
            }
            val apiKey = response.body()
            when {
                response.isSuccessful && apiKey != null -> {
                    // The key is given the e-mail as its username before it builds the keyed
                    // interface and goes into the result.
                    apiKey.username = model.email
                    val account = withContext(networkDispatcher) {
                        // This uses the key just received, not getKeyedSyncRestInterface.
                        restApiClientFactory.getSyncRestInterface(apiKey).requestBulkAccount()
                    }
                    val bulkAccount = account.body()
                    if (account.isSuccessful && bulkAccount != null) {
                        LoginResult.Success(AuthResponseModel(apiKey, bulkAccount))
                    } else {
                        // The key that was granted is not returned here.
                        LoginResult.Unexpected
                    }
                }
                response.isSuccessful -> LoginResult.Unexpected
                response.code() == 400 || response.code() == 401 ->
                    badRequest(response.errorBody()?.string())
                response.code() == 426 -> {
                    // For example, a 426 with an empty body gives ErrorCode(426).
                    val error = parse(response.errorBody()?.string(), MinimalVersionErrorModel::class.java)
                    if (error != null) LoginResult.MinimalVersionError(error) else LoginResult.ErrorCode(426)
                }
                else -> LoginResult.ErrorCode(response.code())
            }
        } catch (e: IOException) {
            // IOException is caught first because it is also an Exception.
            LoginResult.LocalizedError(e)
        } catch (e: Exception) {
            LoginResult.Failure(e)
        }
    }

    // A refused sign-in: its two-factor errors, the minimal version, or the server's reason.
    private fun badRequest(body: String?): LoginResult {
        // A body that parses but has both two-factor flags false goes on to the next checks.
        val authyError = parse(body, AuthyTokenErrorModel::class.java)
        if (authyError != null && (authyError.isAuthiCodeRequired || authyError.isAuthyCode)) {
            return LoginResult.AuthyError(authyError)
        }
        // A body that is not a JSON object, such as an array, plain text or nothing at all, ends
        // here.
        val json = parse(body, JsonObject::class.java) ?: return LoginResult.ErrorDetails(body ?: "")
        // An "error" array marks the minimal version shape.
        if (json.has("error") && json.get("error").isJsonArray) {
            parse(body, MinimalVersionErrorModel::class.java)?.let { return LoginResult.MinimalVersionError(it) }
        }
        // non_field_errors is checked before detail, and the first one present wins. For example,
        // {"non_field_errors":["Wrong password"]} gives TextError("Wrong password"), while an
        // empty array gives TextError(null).
        for (field in listOf("non_field_errors", "detail")) {
            val value = json.get(field) ?: continue
            val text = if (value.isJsonArray) value.asJsonArray.firstOrNull()?.asString else value.asString
            return LoginResult.TextError(text)
        }
        return LoginResult.ErrorDetails(body ?: "")
    }

    private fun <T> parse(body: String?, type: Class<T>): T? {
        // A null or empty body returns null without calling Gson.
        if (body.isNullOrEmpty()) return null
        return try {
            // Any parsing exception becomes null.
            jsonConverter.fromJson(body, type)
        } catch (e: Exception) {
            null
        }
    }
}
