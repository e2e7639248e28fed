/*
 * Drives one client-side exchange over a bidirectional gRPC stream and reports each outcome
 * through a caller-supplied SrpAuthCallback. connect builds a channel with transport security
 * whose calls carry a DeviceToken authorization header, then opens the stream; sendEmptyRequest
 * and sendProof push requests, and close half-closes the stream and shuts the channel down. Server
 * messages are routed by case: initial and final responses go to onInitialResponse and
 * onFinalResponse, while error replies, stream failures and unset messages map to one of the
 * callback's error methods. The shared finished flag, reset by connect, lets at most one error
 * report from the stream fire per connection.
 */
package com.server.auditor.ssh.client.app.auth.response;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import io.grpc.Status;
import io.grpc.ManagedChannel;
import io.grpc.Metadata;

import unnamed.AuthGrpc;
import unnamed.ErrorCode;
import unnamed.Requests$Empty;
import unnamed.Requests$FinalRequest;
import unnamed.Requests$GenericSecurityTokenRequest;
import unnamed.Responses$ErrorResponse;
import unnamed.Responses$GenericSecurityTokenResponse;
import unnamed.Responses$InitialResponse;
import unnamed.Responses$SecurityTokenResponse;

public final class SrpAuthClient {
    public static final Companion Companion = new Companion(null);
    /**
     * Set by connect and released by close; null until connect has built a channel.
     */
    private ManagedChannel channel;
    private AuthGrpc.AuthStub stub;
    /**
     * Each handler reads this afresh and does nothing when it is null.
     */
    private SrpAuthCallback callback;
    /**
     * Request side of the stream; while it is null, sendEmptyRequest and sendProof do nothing.
     */
    private io.grpc.stub.StreamObserver<Requests$GenericSecurityTokenRequest> requestObserver;
    /**
     * The first error path to flip this from false to true reports, and later ones return quietly;
     * initial and final responses neither read nor set it.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);


    /**
     * Translates the server's ErrorCode into at most one callback method; a null code and any code
     * not listed fall to onOtherError. Only APP_OUTDATED forwards the server message, and a null
     * message throws from the intrinsic check before the callback runs. Reached only from the
     * ERROR case of handleResponse, after that path has claimed the finished flag.
     */
    private final void handleErrorResponse(Responses$ErrorResponse errorResponse) {
        ErrorCode code = errorResponse.getCode();
        if (code == null) {
            SrpAuthCallback srpAuthCallback;
            if ((srpAuthCallback = this.callback) == null) {
                return;
            }
            srpAuthCallback.onOtherError();
            return;
        }
        switch (code) {
            case INVALID_ARGUMENT: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onInvalidArgument();
                break;
            }
            case UNAUTHENTICATED: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onUnauthenticated();
                break;
            }
            case THROTTLED: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onThrottled();
                break;
            }
            case DELETION_IS_SCHEDULED: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onDeletionScheduled();
                break;
            }
            case APP_OUTDATED: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                String message = errorResponse.getMessage();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(message, "errorResponse.message");
                srpAuthCallback.onAppOutdated(message);
                break;
            }
            case INVALID_PROOF: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onInvalidProof();
                break;
            }
            case INVALID_PUBLIC_DATA: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onInvalidPublicData();
                break;
            }
            case UNRECOGNIZED: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onUnrecognized();
                break;
            }
            case UNKNOWN: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onUnknownError();
                break;
            }
            default: {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onOtherError();
                break;
            }
        }
    }

    /**
     * Handles stream failures in this order: structured details in the trailers win, then
     * UNAVAILABLE maps to onThrottled, then INTERNAL and every other code report the status
     * description, or onUnknownError when it has none. Example: a failure with code UNAVAILABLE
     * and no details trailer yields onThrottled, while the same code with a details trailer yields
     * onErrorMessage.
     */
    private final void handleError(Throwable throwable) {
        if (this.finished.getAndSet(true)) {
            return;
        }
        Status status = Status.fromThrowable(throwable);
        Metadata trailer = Status.trailersFromThrowable(throwable);
        // gRPC accepts a binary marshaller only for a key name ending in "-bin"; this key decodes
        // that trailer's bytes as an ErrorResponse.
        Metadata.Key<Responses$ErrorResponse> errorKey = Metadata.Key.of(
                "grpc-status-details-bin",
                io.grpc.protobuf.lite.ProtoLiteUtils.metadataMarshaller(Responses$ErrorResponse.getDefaultInstance())
        );
        if (trailer.containsKey(errorKey)) {
            Responses$ErrorResponse errorResponse = trailer.get(errorKey);
            String errorMessage = null;
            if (errorResponse != null) {
                errorMessage = errorResponse.getMessage();
            }
            if (errorMessage == null) {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                } else {
                    srpAuthCallback.onUnknownError();
                }
            } else {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                }
                srpAuthCallback.onErrorMessage(errorMessage);
            }
        } else if (status.getCode() == Status.UNAVAILABLE.getCode()) {
            SrpAuthCallback srpAuthCallback;
            if ((srpAuthCallback = this.callback) == null) {
                return;
            }
            srpAuthCallback.onThrottled();
        } else if (status.getCode() == Status.INTERNAL.getCode()) {
            String errorMessage = status.getDescription();
            if (errorMessage == null) {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                } else {
                    srpAuthCallback.onUnknownError();
                }
            } else {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                } else {
                    srpAuthCallback.onErrorMessage(errorMessage);
                }
            }

        } else {
            String errorMessage = status.getDescription();
            if (errorMessage == null) {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                } else {
                    srpAuthCallback.onUnknownError();
                }
            } else {
                SrpAuthCallback srpAuthCallback;
                if ((srpAuthCallback = this.callback) == null) {
                    return;
                } else {
                    srpAuthCallback.onErrorMessage(errorMessage);
                }
            }
        }


    }

    /**
     * Forwards the server proof and the issued token; finished is left false, so an error arriving
     * afterwards is still reported.
     */
    private final void handleFinalResponse(Responses$SecurityTokenResponse finalResponse) {
        String serverProof = finalResponse.getProof();
        String token = finalResponse.getToken();
        SrpAuthCallback srpAuthCallback;
        if ((srpAuthCallback = this.callback) == null) {
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(serverProof, "serverProof");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(token, "token");
        srpAuthCallback.onFinalResponse(serverProof, token);
    }

    /**
     * All three getters are read first and each is checked for null, so a missing value throws
     * before onInitialResponse sees partial data.
     */
    private final void handleInitialResponse(Responses$InitialResponse initialResponse) {
        String publicData = initialResponse.getPublicData();
        String salt = initialResponse.getSalt();
        String identifier = initialResponse.getIdentifier();
        SrpAuthCallback srpAuthCallback;
        if ((srpAuthCallback = this.callback) == null) {
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(publicData, "publicData");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(salt, "salt");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(identifier, "identifier");
        srpAuthCallback.onInitialResponse(publicData, salt, identifier);
    }

    /**
     * Routes one server message by its oneof case. A null message, a null case and
     * RESPONSE_NOT_SET are all reported as unrecognized; these and ERROR claim the finished flag
     * first, so a second such message is dropped. INITIAL_RESPONSE and FINAL_RESPONSE are
     * forwarded every time they arrive.
     */
    private final void handleResponse(Responses$GenericSecurityTokenResponse response) {
        Responses$GenericSecurityTokenResponse.ResponseCase responseCase = response == null ? null : response.getResponseCase();
        if (responseCase == null) {
            if (this.finished.getAndSet(true)) {
                return;
            }
            handleNotSet();
        } else {
            switch (responseCase) {
                case INITIAL_RESPONSE:
                    Responses$InitialResponse initialResponse = response.getInitialResponse();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(initialResponse, "response.initialResponse");
                    handleInitialResponse(initialResponse);
                    break;
                case FINAL_RESPONSE:
                    Responses$SecurityTokenResponse finalResponse = response.getFinalResponse();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(finalResponse, "response.finalResponse");
                    handleFinalResponse(finalResponse);
                    break;
                case ERROR:
                    if (!this.finished.getAndSet(true)) {
                        Responses$ErrorResponse errorResponse = response.getError();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorResponse, "response.error");
                        handleErrorResponse(errorResponse);
                        break;
                    }
                    break;
                case RESPONSE_NOT_SET:
                    if (this.finished.getAndSet(true)) {
                        return;
                    }
                    handleCompleted();
                    break;
            }
        }
    }

    /**
     * Reached for a null message or a null case, after the finished flag has been claimed.
     */
    private final void handleNotSet() {
        SrpAuthCallback srpAuthCallback;
        if ((srpAuthCallback = this.callback) == null) {
            return;
        }
        srpAuthCallback.onUnrecognized();
    }

    /**
     * Reached for a message with no response variant set; it is reported as unrecognized, not as a
     * normal completion.
     */
    private final void handleCompleted() {
        SrpAuthCallback srpAuthCallback;
        if ((srpAuthCallback = this.callback) == null) {
            return;
        }
        srpAuthCallback.onUnrecognized();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Static bridge that lets the stream's response observer reach the private handler.
     */
    public static final void onResponse(
            SrpAuthClient client, Responses$GenericSecurityTokenResponse response) {
        client.handleResponse(response);
    }

    /**
     * Static bridge to the private failure handler.
     */
    public static final void onError(SrpAuthClient client, Throwable t) {
        client.handleError(t);
    }

    /**
     * Normal completion of the server stream triggers no callback.
     */
    public final void onCompleted() {
    }

    /**
     * Must run before either send method. Resets finished so a reused client reports errors again,
     * builds a channel with its own single-thread executor, attaches the token as call credentials
     * and opens the stream. IOException maps to onConnectionError and any other exception to
     * onFailure; in both cases requestObserver keeps its earlier value.
     */
    public final void connect(
            String target, String apiToken, SrpAuthCallback callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(target, "target");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiToken, "apiToken");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.finished.set(false);
        this.callback = callback;
        try {
            // lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            AuthGrpc.AuthStub authStub;
            ManagedChannel channel;
            this.channel = channel = io.grpc.okhttp.OkHttpChannelBuilder.forTarget(target).executor(
                    Executors.newSingleThreadExecutor()).useTransportSecurity().build();
            // Every call on this stub runs TokenCredentials.applyRequestMetadata, which adds the
            // Authorization header.
            this.stub = authStub = AuthGrpc.newStub(channel).withCallCredentials(
                    new SrpAuthClient.TokenCredentials(apiToken));
            io.grpc.stub.StreamObserver<Requests$GenericSecurityTokenRequest> srpAuthClient;
            if (authStub == null) {
                srpAuthClient = null;
            } else {
                srpAuthClient = authStub.genericSecurityToken(new io.grpc.stub.StreamObserver<Responses$GenericSecurityTokenResponse>() {
                    @Override
                    public void onError(Throwable t) {
                        SrpAuthClient.onError(SrpAuthClient.this, t);
                    }

                    @Override
                    public void onCompleted() {
                        SrpAuthClient.this.onCompleted();
                    }

                    @Override
                    public void onNext(Responses$GenericSecurityTokenResponse value) {
                        onResponse(SrpAuthClient.this, value);
                    }
                });
            }
            // Reports onUnknownError when no stream was opened, but still stores the null, which
            // turns both send methods into no-ops.
            if (srpAuthClient == null) {
                callback.onUnknownError();
            }
            this.requestObserver = srpAuthClient;
        } catch (IOException ioException) {
            callback.onConnectionError();
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Sends a request carrying only the Empty variant; does nothing if no stream is open.
     */
    public final void sendEmptyRequest() {
        Requests$Empty empty = Requests$Empty.newBuilder().build();
        Requests$GenericSecurityTokenRequest request
                = Requests$GenericSecurityTokenRequest.newBuilder().setEmpty(empty).build();
        io.grpc.stub.StreamObserver<Requests$GenericSecurityTokenRequest> observer;
        if ((observer = this.requestObserver) == null) {
            return;
        }
        observer.onNext(request);
    }

    /**
     * Half-closes the request stream first, then calls shutdown, which lets in-flight calls finish
     * rather than cancelling them, unless the channel is already terminated or shut down.
     */
    public final void close() {
        io.grpc.stub.StreamObserver<Requests$GenericSecurityTokenRequest> observer;
        if ((observer = this.requestObserver) != null) {
            observer.onCompleted();
        }
        ManagedChannel channel = this.channel;
        if (channel != null && !channel.isTerminated()) {
            boolean isShutdown = channel.isShutdown();
            if (!isShutdown) {
                channel.shutdown();
            }
        }
    }

    /**
     * Wraps publicData and proof in a FinalRequest inside the generic request; both must be
     * non-null, and nothing is sent if no stream is open.
     */
    public final void sendProof(String publicData, String proof) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(publicData, "publicData");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(proof, "proof");
        Requests$FinalRequest finalRequest = Requests$FinalRequest.newBuilder()
                .setPublicData(publicData)
                .setProof(proof)
                .build();
        Requests$GenericSecurityTokenRequest request = Requests$GenericSecurityTokenRequest.newBuilder()
                .setFinalRequest(finalRequest).build();
        io.grpc.stub.StreamObserver<Requests$GenericSecurityTokenRequest> observer;
        if ((observer = this.requestObserver) == null) {
            return;
        }
        observer.onNext(request);
    }

    /**
     * Stream events reach these methods from the channel's executor thread, while the failures
     * raised inside connect are reported on the thread that called connect.
     */
    public interface SrpAuthCallback {
        void onConnectionError();

        void onFailure(Exception exception);

        void onOtherError();

        void onUnrecognized();

        void onAppOutdated(String message);

        void onDeletionScheduled();

        void onErrorMessage(String message);

        void onInvalidArgument();

        void onInvalidProof();

        void onInvalidPublicData();

        void onThrottled();

        void onUnauthenticated();

        void onUnknownError();

        void onInitialResponse(String publicData, String salt, String identifier);

        void onFinalResponse(String serverProof, String token);


    }

    /**
     * Adds an Authorization header of the form "DeviceToken <token>" to every call it is attached
     * to; for token abc the value is "DeviceToken abc".
     */
    public static final class TokenCredentials extends io.grpc.CallCredentials {

        private final String token;

        public TokenCredentials(String token) {
            super();
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(token, "token");
            this.token = token;
        }

        @Override
        public void thisUsesUnstableApi() {
        }

        /**
         * Builds fresh Metadata for each call and passes it to the applier; fail is never invoked,
         * so applying these credentials never reports an error.
         */
        @Override
        public void applyRequestMetadata(io.grpc.CallCredentials.RequestInfo requestInfo, Executor appExecutor, io.grpc.CallCredentials.MetadataApplier applier) {
            Metadata.Key<String> Authorization = Metadata.Key.of(
                    "Authorization", Metadata.ASCII_STRING_MARSHALLER
            );
            Metadata headers = new Metadata();

            headers.put(Authorization,
                    kotlin.jvm.internal.Intrinsics.stringPlus("DeviceToken ", token)
            );
            if (applier != null) {
                applier.apply(headers);
            }

        }
    }
}
