/*
 * Runs a streamed gRPC login exchange and turns each server reply into calls on a LoginCallback.
 * connect opens a TLS channel, starts the bidirectional login call and keeps its request side,
 * whose server side sends every reply to dispatchResponse and every stream error to handleFailure.
 * The caller must connect first, then sendInitialRequest; the initial reply delivers public data,
 * salt and identifier, then sendFinalRequest sends public data and a proof, and the final reply is
 * mapped into a BulkAccountResponse2 for onLoginSuccess. The finished flag, cleared by connect,
 * lets the error, failure and empty-reply paths report only once between them; cancel closes the
 * request stream and shuts the channel.
 */
package com.server.auditor.ssh.client.app.auth.response;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import unnamed.AuthGrpc;
import unnamed.AuthGrpc.AuthStub;
import unnamed.BulkAccountV2OuterClass$BulkAccountV2;
import unnamed.DeviceInfo$DeviceInfoRequest;
import unnamed.DeviceInfo$DeviceInfoRequest.DeviceInfoRequestBuilder;
import unnamed.DevicePlatform;
import unnamed.EncryptionSchema;
import unnamed.ErrorCode;
import unnamed.Requests$FinalRequest;
import unnamed.Requests$GenericLoginRequest;
import unnamed.Requests$InitialRequest;
import unnamed.Responses$ErrorResponse;
import unnamed.Responses$FinalLoginResponseV2;
import unnamed.Responses$GenericLoginResponseV2;
import unnamed.Responses$GenericLoginResponseV2.ResponseCase;
import unnamed.Responses$InitialResponse;

public final class GrpcLoginClient {

    /**
     * Shared companion instance; it carries no fields or methods here.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Built by connect and replaced on every later connect; cancel shuts it down but leaves the
     * reference in place.
     */
    private ManagedChannel channel;

    private AuthStub stub;

    /**
     * Request half of the login stream returned by the stub. It stays null until connect starts
     * the call, and both send methods drop their request without any error while it is null.
     */
    private StreamObserver<Requests$GenericLoginRequest> requestObserver;

    /**
     * Receives every outcome. Each handler reads it into a local and null-checks it, so no event
     * is reported before connect stores one.
     */
    private LoginCallback callback;

    // Set once a terminal outcome has been reported, so it is reported only once
    private AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Normalises a team encryption schema to a string by constant name: "v3" and "v5" pass through
     * unchanged, and any other constant, including an unrecognised one, falls back to "v3".
     */
    private final String resolveEncryptionSchema(EncryptionSchema schema) {
        String name = schema.name();
        if (Intrinsics.areEqual(name, "v3")) {
            return "v3";
        }
        if (Intrinsics.areEqual(name, "v5")) {
            return "v5";
        }
        // default for anything else
        return "v3";
    }

    /**
     * Turns a null permissions list into an empty immutable list, so TeamResponseGrpc is never
     * built with null permissions.
     */
    private final List<String> orEmpty(List<String> list) {
        return list == null ? CollectionsKt.emptyList() : list;
    }

    /**
     * Reports a server error in two steps: first onErrorCode with the raw code name and message,
     * then one specific callback chosen by the code. For example THROTTLED gives
     * onErrorCode("THROTTLED", message) followed by onUnavailable. dispatchResponse has already
     * claimed the finished flag, so this runs at most once per connect.
     */
    private final void handleErrorResponse(Responses$ErrorResponse errorResponse) {
        LoginCallback loginCallback;

        LoginCallback loginCallback2 = this.callback;
        if (loginCallback2 != null) {
            String codeName = errorResponse.getCode().toString();
            String message = errorResponse.getMessage();
            Intrinsics.checkNotNullExpressionValue(message, "errorResponse.message");
            loginCallback2.onErrorCode(codeName, message);
        }

        // A null code skips the switch and is reported as an unknown response, after the generic
        // onErrorCode call above.
        ErrorCode errorCode = errorResponse.getCode();
        if (errorCode == null) {
            loginCallback = this.callback;
            if (loginCallback != null) {
                loginCallback.onUnknownResponse();
            }
            return;
        }
        // Each case returns right after its callback; the break only runs when no callback is set,
        // which leaves the method with no report.
        switch (errorCode) {
            case INVALID_PROOF:
                LoginCallback loginCallback3 = this.callback;
                if (loginCallback3 != null) {
                    loginCallback3.onInvalidProof();
                    return;
                }
                break;

            case INVALID_PUBLIC_DATA:
                LoginCallback loginCallback4 = this.callback;
                if (loginCallback4 != null) {
                    loginCallback4.onInvalidPublicData();
                    return;
                }
                break;

            case UNRECOGNIZED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onUnrecognized();
                    return;
                }
                break;

            // A server code of UNKNOWN is reported as a plain failure, the same callback used for
            // non-UNAVAILABLE transport errors.
            case UNKNOWN:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onFailure();
                    return;
                }
                break;

            case APP_OUTDATED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message2 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message2, "errorResponse.message");
                    loginCallback.onAppOutdated(message2);
                    return;
                }
                break;

            case DELETION_IS_SCHEDULED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message3 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message3, "errorResponse.message");
                    loginCallback.onDeletionScheduled(message3);
                    return;
                }
                break;

            case INVALID_ARGUMENT:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onInvalidArgument();
                    return;
                }
                break;

            case NOT_MIGRATED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onNotMigrated();
                    return;
                }
                break;

            // Throttling shares onUnavailable with a transport-level UNAVAILABLE status, so the
            // callback cannot tell the two apart except through the earlier onErrorCode call.
            case THROTTLED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onUnavailable();
                    return;
                }
                break;

            case UNAUTHENTICATED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message4 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message4, "errorResponse.message");
                    loginCallback.onUnauthenticated(message4);
                    return;
                }
                break;

            case INACTIVE_TRIAL:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message5 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message5, "errorResponse.message");
                    loginCallback.onInactiveTrial(message5);
                    return;
                }
                break;

            case OTP_TOKEN_REQUIRED:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message6 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message6, "errorResponse.message");
                    loginCallback.onOtpRequired(message6);
                    return;
                }
                break;

            // An OTP token error reuses onOtpRequired with the server message; only onErrorCode,
            // called before the switch, tells it apart from OTP_TOKEN_REQUIRED.
            case OTP_TOKEN_ERROR:
                loginCallback = this.callback;
                if (loginCallback != null) {
                    String message7 = errorResponse.getMessage();
                    Intrinsics.checkNotNullExpressionValue(message7, "errorResponse.message");
                    loginCallback.onOtpRequired(message7);
                    return;
                }
                break;

            // Any code without its own case is reported as an unknown response.
            default:
                LoginCallback loginCallback5 = this.callback;
                if (loginCallback5 != null) {
                    loginCallback5.onUnknownResponse();
                    return;
                }
                break;
        }
    }

    /**
     * Handles a stream-level error from the server side. getAndSet claims the finished flag, so if
     * an ERROR reply or empty reply was already reported, or another failure arrived first, this
     * returns without reporting anything.
     */
    private final void handleFailure(Throwable th) {
        LoginCallback loginCallback;
        if (this.finished.getAndSet(true)) {
            return;
        }

        Status statusRuntimeException = Status.fromThrowable(th);
        Metadata trailers = Status.trailersFromThrowable(th);

        // Binary gRPC metadata keys must end in "-bin"; this key reads the status-details trailer
        // and parses its bytes as an ErrorResponse with the protobuf-lite marshaller.
        Metadata.Key<Responses$ErrorResponse> key = Metadata.Key.of("grpc-status-details-bin",
                io.grpc.protobuf.lite.ProtoLiteUtils.metadataMarshaller(Responses$ErrorResponse.getDefaultInstance()));

        // When the trailer is present only its message goes to onErrorDetails, which may be null
        // if parsing yields nothing; the status code is then not examined. Without the trailer,
        // UNAVAILABLE maps to onUnavailable and every other status, for example DEADLINE_EXCEEDED,
        // maps to onFailure.
        if (trailers.containsKey(key)) {
            Responses$ErrorResponse errorResponse = trailers.get(key);
            LoginCallback loginCallback2 = this.callback;
            if (loginCallback2 != null) {
                loginCallback2.onErrorDetails(errorResponse == null ? null : errorResponse.getMessage());
            }
        } else {
            if (statusRuntimeException.getCode() == Status.UNAVAILABLE.getCode()) {
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onUnavailable();
                }
            } else {
                loginCallback = this.callback;
                if (loginCallback != null) {
                    loginCallback.onFailure();
                }
            }
        }
    }

    /**
     * Maps the final login reply into response objects and hands them with the credentials to
     * onLoginSuccess. It neither checks nor sets the finished flag, so a later stream error can
     * still be reported after success.
     */
    private final void handleFinalResponse(Responses$FinalLoginResponseV2 finalResponse) {
        // Proof and credentials
        String serverProof = finalResponse.getProof();
        // The credentials token is passed on unchanged as encryptedApiKey, together with the three
        // salts read below.
        String encryptedApiKey = finalResponse.getCredentials().getToken();
        String salt = finalResponse.getCredentials().getSalt();
        String hmacSalt = finalResponse.getCredentials().getHmacSalt();
        String sessionSalt = finalResponse.getSessionSalt();

        // Map the bulk account
        BulkAccountV2OuterClass$BulkAccountV2 ba = finalResponse.getBulkAccount();

        // Builds the trial part only when its getter returns non-null; otherwise the argument
        // stays null. Each checkNotNullExpressionValue throws a NullPointerException naming the
        // field if a getter returned null, which aborts the whole mapping.
        TrialResponseGrpc trialResponse = null;
        if (ba.getTrial() != null) {
            boolean isActive = ba.getTrial().getIsActive();
            String validUntil = ba.getTrial().getValidUntil();
            Intrinsics.checkNotNullExpressionValue(validUntil, "bulkAccount.trial.validUntil");
            String createdAt = ba.getTrial().getCreatedAt();
            Intrinsics.checkNotNullExpressionValue(createdAt, "bulkAccount.trial.createdAt");
            String downgradedFrom = ba.getTrial().getDowngradedFrom();
            Intrinsics.checkNotNullExpressionValue(downgradedFrom, "bulkAccount.trial.downgradedFrom");
            String trialType = ba.getTrial().getTrialType();
            Intrinsics.checkNotNullExpressionValue(trialType, "bulkAccount.trial.trialType");
            trialResponse = new TrialResponseGrpc(isActive, validUntil, createdAt, downgradedFrom, trialType);
        }

        // Same pattern as the trial part, with login in place of the downgrade and type fields.
        StudentResponseGrpc studentResponse = null;
        if (ba.getStudent() != null) {
            boolean isActive = ba.getStudent().getIsActive();
            String validUntil = ba.getStudent().getValidUntil();
            Intrinsics.checkNotNullExpressionValue(validUntil, "bulkAccount.student.validUntil");
            String createdAt = ba.getStudent().getCreatedAt();
            Intrinsics.checkNotNullExpressionValue(createdAt, "bulkAccount.student.createdAt");
            String login = ba.getStudent().getLogin();
            Intrinsics.checkNotNullExpressionValue(login, "bulkAccount.student.login");
            studentResponse = new StudentResponseGrpc(isActive, validUntil, createdAt, login);
        }


        PersonalSubscriptionResponseGrpc personalSubscriptionResponse = null;
        if (ba.getPersonalSubscription() != null) {
            // Enum fields such as plan type and status are passed on as their constant names, not
            // as enums.
            String planType = ba.getPersonalSubscription().getPlanType().name();
            boolean isRefunded = ba.getPersonalSubscription().getRefunded();
            boolean autoRenew = ba.getPersonalSubscription().getAutoRenew();
            boolean isRevocable = ba.getPersonalSubscription().getRevokable();
            boolean isCancelable = ba.getPersonalSubscription().getCancelable();
            boolean isReactivatable = ba.getPersonalSubscription().getReactivatable();
            String verbosePlanName = ba.getPersonalSubscription().getVerbosePlanName();
            Intrinsics.checkNotNullExpressionValue(verbosePlanName, "bulkAccount.personalSubscription.verbosePlanName");
            String platform = ba.getPersonalSubscription().getPlatform();
            Intrinsics.checkNotNullExpressionValue(platform, "bulkAccount.personalSubscription.platform");
            String updatedAt = ba.getPersonalSubscription().getUpdatedAt();
            Intrinsics.checkNotNullExpressionValue(updatedAt, "bulkAccount.personalSubscription.updatedAt");
            // The current period is built from the raw from and until values with no null check,
            // unlike the string fields around it.
            CurrentPeriodResponse currentPeriod = new CurrentPeriodResponse(
                    ba.getPersonalSubscription().getCurrentPeriod().getFrom(),
                    ba.getPersonalSubscription().getCurrentPeriod().getUntil()
            );
            String validUntil = ba.getPersonalSubscription().getValidUntil();
            Intrinsics.checkNotNullExpressionValue(validUntil, "bulkAccount.personalSubscription.validUntil");
            String createdAt = ba.getPersonalSubscription().getCreatedAt();
            Intrinsics.checkNotNullExpressionValue(createdAt, "bulkAccount.personalSubscription.createdAt");
            String status = ba.getPersonalSubscription().getStatus().name();
            String now = ba.getPersonalSubscription().getNow();
            Intrinsics.checkNotNullExpressionValue(now, "bulkAccount.personalSubscription.now");

            // Arguments are positional and several share a type, so their order must match the
            // PersonalSubscriptionResponseGrpc constructor exactly; swapping two booleans would
            // compile silently.
            personalSubscriptionResponse = new PersonalSubscriptionResponseGrpc(
                    planType,
                    isRefunded,
                    autoRenew,
                    isRevocable,
                    isCancelable,
                    isReactivatable,
                    verbosePlanName,
                    platform,
                    updatedAt,
                    currentPeriod,
                    validUntil,
                    createdAt,
                    status,
                    now
            );
        }

        // Mirrors the personal subscription mapping field for field, reading from the team
        // subscription instead.
        TeamSubscriptionResponseGrpc teamSubscriptionResponse = null;
        if (ba.getTeamSubscription() != null) {
            String planType = ba.getTeamSubscription().getPlanType().name();
            boolean isRefunded = ba.getTeamSubscription().getRefunded();
            boolean autoRenew = ba.getTeamSubscription().getAutoRenew();
            boolean isRevocable = ba.getTeamSubscription().getRevokable();
            boolean isCancelable = ba.getTeamSubscription().getCancelable();
            boolean isReactivatable = ba.getTeamSubscription().getReactivatable();
            String verbosePlanName = ba.getTeamSubscription().getVerbosePlanName();
            Intrinsics.checkNotNullExpressionValue(verbosePlanName, "bulkAccount.teamSubscription.verbosePlanName");
            String platform = ba.getTeamSubscription().getPlatform();
            Intrinsics.checkNotNullExpressionValue(platform, "bulkAccount.teamSubscription.platform");
            String updatedAt = ba.getTeamSubscription().getUpdatedAt();
            Intrinsics.checkNotNullExpressionValue(updatedAt, "bulkAccount.teamSubscription.updatedAt");
            CurrentPeriodResponse currentPeriod = new CurrentPeriodResponse(
                    ba.getTeamSubscription().getCurrentPeriod().getFrom(),
                    ba.getTeamSubscription().getCurrentPeriod().getUntil()
            );
            String validUntil = ba.getTeamSubscription().getValidUntil();
            Intrinsics.checkNotNullExpressionValue(validUntil, "bulkAccount.teamSubscription.validUntil");
            String createdAt = ba.getTeamSubscription().getCreatedAt();
            Intrinsics.checkNotNullExpressionValue(createdAt, "bulkAccount.teamSubscription.createdAt");
            String status = ba.getTeamSubscription().getStatus().name();
            String now = ba.getTeamSubscription().getNow();
            Intrinsics.checkNotNullExpressionValue(now, "bulkAccount.teamSubscription.now");

            teamSubscriptionResponse = new TeamSubscriptionResponseGrpc(
                    planType,
                    isRefunded,
                    autoRenew,
                    isRevocable,
                    isCancelable,
                    isReactivatable,
                    verbosePlanName,
                    platform,
                    updatedAt,
                    currentPeriod,
                    validUntil,
                    createdAt,
                    status,
                    now
            );
        }

        // Account mapping
        AccountResponse2 accountResponse = new AccountResponse2(
                ba.getAccount().getId(),
                ba.getAccount().getUserId(),
                ba.getAccount().getIsEmailConfirmed(),
                ba.getAccount().getNeedToUpdateSubscription(),
                ba.getAccount().getProMode(),
                ba.getAccount().getTwoFactorAuth(),
                ba.getAccount().getTeam(),
                new FeatureToggles(ba.getAccount().getFeatureToggles().getEncryptionSchema().name()),
                new AuthorizedFeaturesResponse2(
                        ba.getAccount().getAuthorizedFeatures().getShowCreateTeamPromotions(),
                        ba.getAccount().getAuthorizedFeatures().getShowBell(),
                        ba.getAccount().getAuthorizedFeatures().getGenerateMultiKeyPair()
                ),
                ba.getAccount().getExpiredScreenType().name(),
                ba.getAccount().getUpdatedAt(),
                ba.getAccount().getRegisteredAt(),
                ba.getAccount().getNow(),
                ba.getAccount().getPlanType(),
                ba.getAccount().getUserType(),
                ba.getAccount().getCountryCode(),
                new CurrentPeriodResponse(
                        ba.getAccount().getCurrentPeriod().getFrom(),
                        ba.getAccount().getCurrentPeriod().getUntil()
                ),
                ba.getAccount().getFullName(),
                ba.getAccount().getCompany(),
                ba.getAccount().getAddress(),
                ba.getAccount().getTeamDisplayName()
        );

        // The team part is built only when hasTeam() reports the field set; otherwise it stays
        // null in the aggregate.
        TeamResponseGrpc teamResponse = null;
        if (ba.hasTeam()) {
            int id = ba.getTeam().getId();
            String owner = ba.getTeam().getOwner();
            Intrinsics.checkNotNullExpressionValue(owner, "bulkAccount.team.owner");
            String ownerName = ba.getTeam().getOwnerName();
            Intrinsics.checkNotNullExpressionValue(ownerName, "bulkAccount.team.ownerName");
            boolean isOwner = ba.getTeam().getIsOwner();
            int membersCount = ba.getTeam().getMembersCount();
            int slotsCount = ba.getTeam().getSlotsCount();
            String name = ba.getTeam().getName();
            Intrinsics.checkNotNullExpressionValue(name, "bulkAccount.team.name");
            boolean twoFa = ba.getTeam().getTwoFactorAuth();

            List<String> permissions = this.orEmpty(ba.getTeam().getTeamPermissionsList());

            // The team schema is normalised through resolveEncryptionSchema, so a v5 team gives
            // "v5" and any other value gives "v3", whereas the account feature toggle above keeps
            // the raw enum name.
            EncryptionSchema enumSchema = ba.getTeam().getEncryptionSchema();
            Intrinsics.checkNotNullExpressionValue(enumSchema, "bulkAccount.team.encryptionSchema");
            String encryptionSchema = this.resolveEncryptionSchema(enumSchema);

            teamResponse = new TeamResponseGrpc(
                    id,
                    owner,
                    ownerName,
                    isOwner,
                    membersCount,
                    slotsCount,
                    name,
                    twoFa,
                    permissions,
                    encryptionSchema
            );
        }

        // Gathers the six parts in constructor order; any optional part that was not built is
        // passed as null.
        BulkAccountResponse2 bulkAccount = new BulkAccountResponse2(
                trialResponse,
                studentResponse,
                personalSubscriptionResponse,
                teamSubscriptionResponse,
                accountResponse,
                teamResponse
        );

        // The five credential strings are null-checked only when a callback exists, so with no
        // callback a null value goes unnoticed and nothing is reported.
        LoginCallback cb = this.callback;
        if (cb != null) {
            Intrinsics.checkNotNullExpressionValue(serverProof, "serverProof");
            Intrinsics.checkNotNullExpressionValue(encryptedApiKey, "encryptedApiKey");
            Intrinsics.checkNotNullExpressionValue(salt, "salt");
            Intrinsics.checkNotNullExpressionValue(hmacSalt, "hmacSalt");
            Intrinsics.checkNotNullExpressionValue(sessionSalt, "sessionSalt");
            cb.onLoginSuccess(serverProof, encryptedApiKey, salt, hmacSalt, sessionSalt, bulkAccount);
        }
    }

    /**
     * Forwards the first step's public data, salt and identifier unchanged. The finished flag is
     * left clear because the exchange continues with sendFinalRequest.
     */
    private final void handleInitialResponse(Responses$InitialResponse initialResponse) {
        String publicData = initialResponse.getPublicData();
        String salt = initialResponse.getSalt();
        String identifier = initialResponse.getIdentifier();
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            Intrinsics.checkNotNullExpressionValue(publicData, "publicData");
            Intrinsics.checkNotNullExpressionValue(salt, "salt");
            Intrinsics.checkNotNullExpressionValue(identifier, "identifier");
            loginCallback.onInitialResponse(publicData, salt, identifier);
        }
    }

    /**
     * Routes one server reply by its response case. A null reply or case, an ERROR and
     * RESPONSE_NOT_SET each claim the finished flag first, so only the first of these, or of a
     * transport failure, is reported; initial and final replies bypass the flag.
     */
    private final void dispatchResponse(Responses$GenericLoginResponseV2 resp) {
        ResponseCase responseCase = resp == null ? null : resp.getResponseCase();
        if (responseCase == null) {
            if (this.finished.getAndSet(true)) return;
            notifyEmptyResponse();
            return;
        }

        // Cases not listed in this switch fall through with no effect.
        switch (responseCase) {
            case INITIAL_RESPONSE:
                Responses$InitialResponse initialResponse = resp.getInitialResponse();
                Intrinsics.checkNotNullExpressionValue(initialResponse, "response.initialResponse");
                handleInitialResponse(initialResponse);
                break;

            case FINAL_RESPONSE:
                Responses$FinalLoginResponseV2 finalLoginResponse = resp.getFinalResponse();
                Intrinsics.checkNotNullExpressionValue(finalLoginResponse, "response.finalResponse");
                handleFinalResponse(finalLoginResponse);
                break;

            case ERROR:
                if (this.finished.getAndSet(true)) return;
                Responses$ErrorResponse errorResponse = resp.getError();
                Intrinsics.checkNotNullExpressionValue(errorResponse, "response.error");
                handleErrorResponse(errorResponse);
                break;

            case RESPONSE_NOT_SET:
                if (this.finished.getAndSet(true)) return;
                notifyResponseNotSet();
                break;
        }
    }

    /**
     * Reports a null reply or null case as an unknown response; the caller has already claimed the
     * finished flag.
     */
    private final void notifyEmptyResponse() {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onUnknownResponse();
        }
    }

    /**
     * Reports a reply with no case set, also as an unknown response, so the callback sees it the
     * same way as an empty reply.
     */
    private final void notifyResponseNotSet() {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onUnknownResponse();
        }
    }

    /**
     * Half-closes the request stream, then asks the channel for an orderly shutdown unless it is
     * already shut down or terminated. It leaves the finished flag and fields unchanged, so
     * replies or errors still in flight can reach the callback afterwards.
     */
    public final void cancel() {
        StreamObserver<Requests$GenericLoginRequest> currentObserver = this.requestObserver;
        if (currentObserver != null) {
            currentObserver.onCompleted();
        }
        ManagedChannel currentChannel = this.channel;
        if (currentChannel != null && !currentChannel.isTerminated() && !currentChannel.isShutdown()) {
            currentChannel.shutdown();
        }
    }

    /**
     * Sends the second step: public data and proof wrapped in a FinalRequest inside the generic
     * request. Both arguments must be non-null or the check throws before sending. gRPC stream
     * observers are not thread-safe, so calls to the two send methods must not overlap.
     */
    public final void sendFinalRequest(String publicData, String proof) {
        Intrinsics.checkNotNullParameter(publicData, "publicData");
        Intrinsics.checkNotNullParameter(proof, "proof");

        Requests$FinalRequest finalRequest = Requests$FinalRequest.newBuilder()
                .setPublicData(publicData)
                .setProof(proof)
                .build();

        Requests$GenericLoginRequest genericLoginRequest = Requests$GenericLoginRequest.newBuilder()
                .setFinalRequest(finalRequest)
                .build();

        // With no active stream the request is dropped and nothing is reported.
        StreamObserver<Requests$GenericLoginRequest> currentObserver = this.requestObserver;
        if (currentObserver != null) {
            currentObserver.onNext(genericLoginRequest);
        }
    }

    /**
     * Sends the first step: email, TOTP and a device description. All eight strings must be
     * non-null or a check throws before anything is sent, and the device platform is always set to
     * Google.
     */
    public final void sendInitialRequest(String email, String totp, String deviceName, String deviceSubName, String deviceToken, String deviceOsVersion, String deviceAppVersion, String devicePushToken) {
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(totp, "totp");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        Intrinsics.checkNotNullParameter(deviceSubName, "deviceSubName");
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        Intrinsics.checkNotNullParameter(deviceOsVersion, "deviceOsVersion");
        Intrinsics.checkNotNullParameter(deviceAppVersion, "deviceAppVersion");
        Intrinsics.checkNotNullParameter(devicePushToken, "devicePushToken");

        DeviceInfoRequestBuilder deviceInfoBuilder = DeviceInfo$DeviceInfoRequest.newBuilder()
                .setName2(deviceName)
                .setSubName2(deviceSubName)
                .setToken2(deviceToken)
                .setMobileType2(DevicePlatform.Google)
                .setPushToken2(devicePushToken)
                .setOsVersion2(deviceOsVersion)
                .setAppVersion2(deviceAppVersion);

        // setDeviceInfo receives the builder itself; the protobuf builder overload builds it when
        // the InitialRequest is built.
        Requests$InitialRequest.InitialRequestBuilder initialBuilder = Requests$InitialRequest.newBuilder().setEmail(email).setTotp(totp).setDeviceInfo(deviceInfoBuilder);

        Requests$GenericLoginRequest genericLoginRequest = Requests$GenericLoginRequest.newBuilder()
                .setInitialRequest(initialBuilder)
                .build();

        StreamObserver<Requests$GenericLoginRequest> currentObserver = this.requestObserver;
        if (currentObserver != null) {
            currentObserver.onNext(genericLoginRequest);
        }
    }

    /**
     * Starts a login session: clears the finished flag, stores the callback, builds a TLS channel
     * and stub, and opens the login stream. The callback is stored before the call starts so an
     * early onError already finds it. Exceptions raised while setting up go to onConnectError
     * instead of propagating to the caller.
     */
    public final void connect(String target, LoginCallback loginCallback) {
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(loginCallback, "callback");

        // Reset so that a client reused after an earlier outcome can report again.
        this.finished.set(false);
        this.callback = loginCallback;

        try {
            // The target string is handed to the gRPC name resolver, e.g. "host:443";
            // useTransportSecurity makes the channel use TLS.
            this.channel = ManagedChannelBuilder.forTarget(target)
                    .useTransportSecurity()
                    .build();

            AuthStub authStub = AuthGrpc.newStub(this.channel);
            this.stub = authStub;

            StreamObserver<Requests$GenericLoginRequest> requestObserver = null;
            if (authStub != null) {
                // login starts the bidirectional call and returns the request-side observer; the
                // anonymous observer passes each server event to this client on the thread gRPC
                // delivers it on.
                requestObserver = authStub.login(new StreamObserver<Responses$GenericLoginResponseV2>() {
                    @Override
                    public void onError(Throwable th) {
                        GrpcLoginClient.this.handleFailure(th);
                    }

                    @Override
                    public void onNext(Responses$GenericLoginResponseV2 resp) {
                        GrpcLoginClient.this.dispatchResponse(resp);
                    }

                    @Override
                    public void onCompleted() {
                        GrpcLoginClient.this.onCompleted();
                    }
                });
            }

            // A null request observer means the call could not be opened, which is reported as a
            // plain failure; the null is still stored.
            if (requestObserver == null) {
                loginCallback.onFailure();
            }
            this.requestObserver = requestObserver;
        } catch (Exception e) {
            // Reached if building the channel or starting the call throws; the error object itself
            // is handed to the callback.
            loginCallback.onConnectError(e);
        }
    }

    /**
     * Normal completion of the server stream is a no-op: nothing is reported and the finished flag
     * is left as it is.
     */
    private final void onCompleted() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Receives every outcome of a session. Stream events arrive on gRPC's threads, while onFailure
     * and onConnectError can also be called on the thread that ran connect.
     */
    public interface LoginCallback {
        void onAppOutdated(String message);

        void onConnectError(Exception exception);

        void onDeletionScheduled(String message);

        /**
         * Called with the error code name and message before the more specific error callback for
         * the same reply.
         */
        void onErrorCode(String code, String message);

        /**
         * Receives only the message from the status-details trailer, which can be null.
         */
        void onErrorDetails(String message);

        void onFailure();

        void onInactiveTrial(String message);

        void onInitialResponse(String publicData, String salt, String identifier);

        void onInvalidArgument();

        void onInvalidProof();

        void onInvalidPublicData();

        void onLoginSuccess(String serverProof, String encryptedApiKey, String salt, String hmacSalt, String sessionSalt, BulkAccountResponse2 bulkAccountResponse);

        void onNotMigrated();

        void onOtpRequired(String message);

        void onUnauthenticated(String message);

        void onUnavailable();

        void onUnknownResponse();

        void onUnrecognized();
    }
}
