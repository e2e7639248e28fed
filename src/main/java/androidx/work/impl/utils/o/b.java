/*
 * Runs tasks on two executors. Background commands go through a SerialExecutor that wraps the
 * executor given to the constructor. Main-thread work is posted to a Handler bound to the main
 * looper.
 */
package androidx.work.impl.utils.o;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;

/**
 * Implementation of {@link TaskExecutor} for Schedulers which execute on the Main
 * Thread.
 */
public class b implements TaskExecutor {

    private final SerialExecutor a;
    private final Handler b = new Handler(Looper.getMainLooper());
    /**
     * Adapts postToMainThread to the Executor interface, so work passed to getMainThreadExecutor
     * reaches the same main-looper Handler.
     */
    private final Executor c = new Executor() {
        @Override
        public void execute(Runnable command) {
            postToMainThread(command);
        }
    };

    public b(Executor backgroundExecutor) {
        a = new SerialExecutor(backgroundExecutor);
    }

    @Override
    public Executor getMainThreadExecutor() {
        return c;
    }

    @Override
    public SerialExecutor getBackgroundExecutor() {
        return a;
    }

    @Override
    public void executeOnBackgroundThread(Runnable command) {
        a.execute(command);
    }

    public void postToMainThread(Runnable r) {
        b.post(r);
    }
}
