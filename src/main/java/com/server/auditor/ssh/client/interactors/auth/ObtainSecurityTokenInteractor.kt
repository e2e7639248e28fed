/*
 * Obtains a security token by running a password proof exchange over a callback-based auth client
 * and exposing it as one suspend call. obtainSecurityToken connects with the auth address and API
 * token, registers a callback, then sends an empty request to start. The initial response (public
 * data, Base64 salt, identifier) configures the shared session, which accepts the server's public
 * value and sends the client public value and proof back. The final response yields a token only
 * if the server proof validates. Each terminal callback resumes the coroutine with one
 * ObtainSecurityTokenResult, and most also close the connection and dispose the session first.
 */
package com.server.auditor.ssh.client.interactors.auth

import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient
import com.server.auditor.ssh.client.app.repo.SrpClientSession
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

class ObtainSecurityTokenInteractor(
    private val grpcSecurityTokenGrpcRepo: SrpAuthClient,
    private val srpSessionRepo: SrpClientSession
) {
    /**
     * Several different server callbacks map to Unknown: unrecognized, failure, other error,
     * invalid public data, invalid argument, unknown error and deletion scheduled. Callers
     * therefore cannot tell these apart.
     */
    sealed class ObtainSecurityTokenResult {
        data class Success(val token: String): ObtainSecurityTokenResult()
        data class Failed(val message: String): ObtainSecurityTokenResult()

        object Unknown: ObtainSecurityTokenResult()
        object InvalidProof: ObtainSecurityTokenResult()
        object InvalidPublicData: ObtainSecurityTokenResult()
        object InvalidSession: ObtainSecurityTokenResult()
        object InvalidServerProof: ObtainSecurityTokenResult()
        object ConnectionError: ObtainSecurityTokenResult()
        object Throttled : ObtainSecurityTokenResult()
        object Unauthenticated : ObtainSecurityTokenResult()
        object AppOutdated: ObtainSecurityTokenResult()
    }

    /**
     * password and apiToken may be null and are forwarded as they are to configure and connect.
     * The call suspends until one callback resumes the continuation.
     */
    suspend fun obtainSecurityToken(password: ByteArray?, apiToken: String?): ObtainSecurityTokenResult {
        return suspendCancellableCoroutine { continuation ->
            grpcSecurityTokenGrpcRepo.connect(
                AppSettings.getGrpcAuthAddress(),
                apiToken,
                object : SrpAuthClient.SrpAuthCallback {
                    override fun onInitialResponse(
                        publicData: String,
                        salt: String,
                        identifier: String
                    ) {
                        // The salt arrives as Base64 text and is decoded before configure. If
                        // configure returns false, the result is InvalidSession at once.
                        if (srpSessionRepo.configure(
                                identifier,
                                password,
                                Base64.decode(salt, Base64.DEFAULT)
                            )
                        ) {
                            // acceptServerPublicValue must succeed before publicValue and
                            // generateClientProof are read. After the proof is sent, the flow
                            // continues in onFinalResponse or in an error callback.
                            if (srpSessionRepo.acceptServerPublicValue(publicData)) {
                                grpcSecurityTokenGrpcRepo.sendProof(
                                    srpSessionRepo.publicValue,
                                    srpSessionRepo.generateClientProof()
                                )
                            } else {
                                srpSessionRepo.dispose()
                                // InvalidPublicData is produced only here, when the session
                                // rejects the server value. The server-side onInvalidPublicData
                                // callback maps to Unknown instead.
                                continuation.resume(ObtainSecurityTokenResult.InvalidPublicData)
                            }
                        } else {
                            continuation.resume(ObtainSecurityTokenResult.InvalidSession)
                        }
                    }

                    // The error callbacks share one order: close the connection, dispose the
                    // session, then resume with the mapped result.
                    override fun onInvalidProof() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.InvalidProof)
                    }

                    override fun onUnrecognized() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    // The exception is not inspected, and any failure becomes Unknown.
                    override fun onFailure(e: Exception) {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    override fun onAppOutdated(message: String) {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.AppOutdated)
                    }

                    // The server text is kept in Failed. onAppOutdated receives a message too, but
                    // drops it.
                    override fun onErrorMessage(message: String) {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Failed(message))
                    }

                    override fun onOtherError() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    override fun onInvalidPublicData() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    override fun onInvalidArgument() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    override fun onUnknownError() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    override fun onThrottled() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Throttled)
                    }

                    override fun onUnauthenticated() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unauthenticated)
                    }

                    override fun onDeletionScheduled() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.Unknown)
                    }

                    // The connection is closed first. Disposal waits until after
                    // validateServerProof on both branches, because validation reads session
                    // state. The token is returned only when the proof is accepted.
                    override fun onFinalResponse(serverProof: String, token: String) {
                        grpcSecurityTokenGrpcRepo.close()

                        if (srpSessionRepo.validateServerProof(serverProof)) {
                            srpSessionRepo.dispose()

                            continuation.resume(ObtainSecurityTokenResult.Success(token))
                        } else {
                            srpSessionRepo.dispose()

                            continuation.resume(ObtainSecurityTokenResult.InvalidServerProof)
                        }
                    }

                    override fun onConnectionError() {
                        grpcSecurityTokenGrpcRepo.close()
                        srpSessionRepo.dispose()

                        continuation.resume(ObtainSecurityTokenResult.ConnectionError)
                    }
                }
            )
            // The empty request is sent after connect has registered the callback, and it starts
            // the exchange that leads to onInitialResponse.
            grpcSecurityTokenGrpcRepo.sendEmptyRequest()
        }
    }


    /**
     * This wrapper takes non-null arguments and holds the calling thread through runBlocking until
     * a callback resumes the continuation. There is no timeout of its own here.
     */
    fun obtainSecurityTokenBlocking(encodedPassword: ByteArray, apiToken: String)=
        runBlocking {
        return@runBlocking obtainSecurityToken(encodedPassword, apiToken)
    }
}
