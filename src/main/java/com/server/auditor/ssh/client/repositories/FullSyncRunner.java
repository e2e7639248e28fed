/*
 * Turns a callback-based full sync request into one suspending call that yields a SyncResult.
 * runFullSync registers a result receiver with SyncServiceHelper, marks a sync as in progress,
 * draws a random request code and asks the helper to start the sync with that code. The receiver
 * resumes the coroutine only for a full-sync callback carrying the same code. The syncInProgress
 * flag and requestCode field are shared between the caller and the receiver. removeReceiver
 * unregisters at most once per run, whether the run ends by callback, by cancellation or by
 * failing to start.
 */
package com.server.auditor.ssh.client.repositories;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.util.Objects;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class FullSyncRunner {

    public static final Companion Companion = new Companion();
    private final SyncServiceHelper syncServiceHelper;
    /**
     * True from registration until removeReceiver first runs, so repeated removeReceiver calls for
     * the same run unregister only once.
     */
    private boolean syncInProgress;
    /**
     * Code of the most recent run, compared with the code echoed back in the callback bundle.
     */
    private int requestCode;

    public FullSyncRunner(SyncServiceHelper syncServiceHelper) {
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * Does nothing unless a sync is marked in progress; otherwise it unregisters the given
     * receiver and clears the flag.
     */
    private final void removeReceiver(final SyncCallbackResultReceiver resultReceiver) {
        if (syncInProgress) {
            syncServiceHelper.removeListener(resultReceiver);
            syncInProgress = false;
        }
    }

    public final Object runFullSync(Continuation<? super SyncResult> continuation) {
        // Suspends until the sync service reports the result of this full sync request.
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();
        final CancellableContinuation resumable = cancellable;

        // The receiver may be handed callbacks for other actions or other runs, so it filters on
        // the bundle and acts only for its own full sync.
        final SyncCallbackResultReceiver resultReceiver = new SyncCallbackResultReceiver() {
            @Override
            public void onServiceCallback(int resultCode, Bundle resultData) {
                if (resultData != null) {
                    // A null bundle or any action other than the full-sync action is ignored and
                    // leaves the coroutine suspended.
                    String bundleAction = resultData.getString("bundle_action");
                    if (Objects.equals(
                            bundleAction,
                            "action_full_sync")) {
                        // Bundle.getInt gives 0 when the key is absent, so a callback without a
                        // code matches only if this run's random code is 0.
                        final int bundleRequestCode = resultData.getInt("before_new_crypto_sync_request_code");
                        final int requestCode = FullSyncRunner.this.requestCode;
                        if (requestCode == bundleRequestCode) {

                            // Unregistered before resuming, while syncInProgress is still true, so
                            // the receiver stops getting callbacks for this run.
                            removeReceiver(this);
                            // Maps the result code: 200 and 201 give Success, -1 gives Cancelled,
                            // -100 gives Timeout, and any other code, for example 500, gives
                            // Failure(500).
                            if (resultCode == 200 || resultCode == 201) {
                                final SyncResult.Success success = SyncResult.Success.INSTANCE;
                                resumable.resumeWith(success);
                            } else if (resultCode == -1) {
                                final SyncResult.Cancelled cancelled = SyncResult.Cancelled.INSTANCE;
                                resumable.resumeWith(cancelled);
                            } else if (resultCode == -100) {
                                final SyncResult.Timeout timeout = SyncResult.Timeout.INSTANCE;
                                resumable.resumeWith(timeout);
                            } else {
                                final SyncResult.Failure failure = new SyncResult.Failure(resultCode);
                                resumable.resumeWith(failure);
                            }
                        }
                    }
                }
            }
        };


        // Registration, the flag and the new code are all set before the start request, so a
        // callback delivered while the request is being made can already be matched.
        syncServiceHelper.addListener(resultReceiver);
        syncInProgress = true;
        requestCode = Random.Default.nextInt();

        // The key passed is the same key the receiver reads the request code from.
        final boolean isStarted = syncServiceHelper.
                startSyncBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode);
        // Once the sync has started, the result may come later or never, so cancelling the caller
        // must also unregister the receiver; removeReceiver's flag check makes this a no-op if the
        // callback already removed it.
        if (isStarted) {
            // Sets a callback to be invoked when this coroutine is cancelled.
            cancellable.invokeOnCancellation(new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    removeReceiver(resultReceiver);
                    return Unit.INSTANCE;
                }
            });
        } else {
            // If the sync could not start, no callback is awaited: the receiver is removed and
            // NotStarted is returned at once.
            removeReceiver(resultReceiver);
            final SyncResult.NotStarted notStarted = SyncResult.NotStarted.INSTANCE;
            cancellable.resumeWith(notStarted);
        }

        // getResult returns COROUTINE_SUSPENDED while the caller must wait, or the value directly
        // when the continuation was already resumed, as in the NotStarted case.
        Object result = cancellable.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    public static final class Companion {
        private Companion() {

        }
    }

    /**
     * The private constructor limits subclasses to the nested ones; every outcome except Failure
     * is a single shared instance.
     */
    public abstract static class SyncResult {
        private SyncResult() {

        }

        public static final class Success extends SyncResult {
            public static final Success INSTANCE = new Success();
            private Success() {
                super();
            }
        }

        public static final class Failure extends SyncResult {
            /**
             * Raw result code that matched none of the success, cancelled or timeout codes.
             */
            private final int code;
            public Failure(int code) {
                super();
                this.code = code;
            }
        }

        public static final class NotStarted extends SyncResult {
            public static final NotStarted INSTANCE = new NotStarted();
            private NotStarted() {
                super();
            }
        }

        public static final class Cancelled extends SyncResult {
            public static final Cancelled INSTANCE = new Cancelled();
            private Cancelled() {
                super();
            }
        }

        public static final class Timeout extends SyncResult {
            public static final Timeout INSTANCE = new Timeout();
            private Timeout() {
                super();
            }
        }
    }

}
