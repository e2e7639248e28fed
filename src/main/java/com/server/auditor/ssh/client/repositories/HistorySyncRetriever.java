/*
 * Asks the sync service to load history from before the new encryption and suspends the caller
 * until the answer for that request arrives, turning the service's result code into a SyncResult.
 * retrieveAllHistory registers a receiver on the SyncServiceHelper, tags the request with a random
 * request code and starts the load. The receiver ignores callbacks for other actions or codes. It
 * unregisters when the matching answer comes, when the caller is cancelled, or when the start is
 * refused. The listenerRegistered flag and requestCode are the state shared between the method and
 * its callback.
 */
package com.server.auditor.ssh.client.repositories;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import kotlin.Unit;

public final class HistorySyncRetriever {

    public static final Companion Companion = new Companion(null);

    /**
     * True from addListener until the first unregisterReceiver, so the receiver is removed at most
     * once, whichever of answer, cancellation or refused start comes first.
     */
    private boolean listenerRegistered;
    /**
     * Code of the latest request only; a callback carrying any other code is ignored.
     */
    private int requestCode;
    private final SyncServiceHelper syncServiceHelper;

    public HistorySyncRetriever(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    private final void unregisterReceiver(com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver receiver) {
        if (listenerRegistered) {
            syncServiceHelper.removeListener(receiver);
            listenerRegistered = false;
        }
    }

    /**
     * Result mapping: 200 and 201 give Success, -1 gives Cancelled, -100 or a refused start gives
     * Failed, and every other code gives ServerError holding that code.
     */
    public final Object retrieveAllHistory(kotlin.coroutines.Continuation<? super SyncResult> $completion) {
        // Wraps the caller's continuation so the callback can resume it later and so cancellation
        // of the caller can be observed.
        kotlinx.coroutines.CancellableContinuationImpl cancellableContinuation = new kotlinx.coroutines.CancellableContinuationImpl<>(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted($completion), 1);
        cancellableContinuation.initCancellability();
        final kotlinx.coroutines.CancellableContinuation continuation = cancellableContinuation;
        com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver receiver = new com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver() {
            @Override
            public void onServiceCallback(int resultCode, Bundle bundle) {
                // A null bundle, another action or another request code returns without resuming,
                // leaving the coroutine waiting for the right answer.
                if (bundle != null) {
                    boolean z = kotlin.jvm.internal.Intrinsics.areEqual(bundle.getString("bundle_action"), "action_retrieve_all_history");
                    kotlinx.coroutines.CancellableContinuation cont = continuation;
                    if (z) {
                        int requestCodeFromService = bundle.getInt("before_new_crypto_sync_request_code");
                        // Only react to the answer for the request started below.
                        if (HistorySyncRetriever.this.requestCode == requestCodeFromService) {
                            // The receiver is detached before resuming, so it does not stay on the
                            // helper after its one matching answer.
                            unregisterReceiver(this);
                            // Example: 201 passes both checks and resumes with Success; 204 fails
                            // the second check, falls through the branches below and ends as
                            // ServerError(204).
                            if (200 <= resultCode) {
                                boolean z2 = resultCode <= 201;
                                if (z2) {
                                    SyncResult.Success success = SyncResult.Success.INSTANCE;
                                    final kotlin.Result.Companion aVar = kotlin.Result.Companion;
                                    cont.resumeWith(success);
                                    return;
                                }
                            }
                            if (resultCode == -1) {
                                SyncResult.Cancelled cancelled = SyncResult.Cancelled.INSTANCE;
                                final kotlin.Result.Companion aVar2 = kotlin.Result.Companion;
                                cont.resumeWith(cancelled);
                            } else if (resultCode == -100) {
                                SyncResult.Failed failed = SyncResult.Failed.INSTANCE;
                                final kotlin.Result.Companion aVar3 = kotlin.Result.Companion;
                                cont.resumeWith(failed);
                            } else {
                                SyncResult.ServerError severError = new SyncResult.ServerError(resultCode);
                                final kotlin.Result.Companion aVar4 = kotlin.Result.Companion;
                                cont.resumeWith(severError);
                            }
                        }
                    }
                }
            }
        };
        // The listener is added before the request starts, so an answer that arrives straight away
        // still finds it.
        syncServiceHelper.addListener(receiver);
        listenerRegistered = true;
        requestCode = kotlin.random.Random.Default.nextInt();
        // If the start is refused, the receiver is removed and the continuation is resumed at once
        // with Failed; otherwise cancelling the caller removes the receiver.
        if (syncServiceHelper.startLoadHistoryBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode)) {
            cancellableContinuation.invokeOnCancellation(cause -> {
                unregisterReceiver(receiver);
                return Unit.INSTANCE;
            });
        } else {
            unregisterReceiver(receiver);
            cancellableContinuation.resumeWith(SyncResult.Failed.INSTANCE);
        }
        // Holds the value already delivered, such as Failed after a refused start, or the
        // suspended marker, in which case the callback resumes the caller later.
        Object result = cancellableContinuation.getResult();
        if (result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            kotlin.coroutines.jvm.internal.DebugProbesKt.probeCoroutineSuspended($completion);
        }
        return result;
    }

    /**
     * Closed set of outcomes: Success, Cancelled and Failed are single instances, while
     * ServerError carries a status code.
     */
    public abstract static class SyncResult {
        private SyncResult() {
        }

        public SyncResult(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public static final class Success extends SyncResult {
            public static final Success INSTANCE = new Success();

            private Success() {
                super(null);
            }
        }

        public static final class Cancelled extends SyncResult {
            public static final Cancelled INSTANCE = new Cancelled();

            private Cancelled() {
                super(null);
            }
        }

        public static final class ServerError extends SyncResult {
            /**
             * Any code outside 200..201, -1 and -100, for example 204.
             */
            private final int statusCode;

            public ServerError(int statusCode) {
                super(null);
                this.statusCode = statusCode;
            }
        }

        public static final class Failed extends SyncResult {
            public static final Failed INSTANCE = new Failed();

            private Failed() {
                super(null);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
