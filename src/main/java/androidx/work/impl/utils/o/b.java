package androidx.work.impl.utils.o;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.g;

import java.util.concurrent.Executor;

/**
 * Implementation of {@link a} for Schedulers which execute on the Main
 * Thread.
 */
public class b implements a {

    private final g a;
    private final Handler b = new Handler(Looper.getMainLooper());
    private final Executor c = new Executor() {
        @Override
        public void execute(Runnable command) {
            d(command);
        }
    };

    public b(Executor backgroundExecutor) {
        a = new g(backgroundExecutor);
    }

    @Override
    public Executor a() {
        return c;
    }

    @Override
    public g c() {
        return a;
    }

    @Override
    public void b(Runnable command) {
        a.execute(command);
    }

    public void d(Runnable r) {
        b.post(r);
    }
}
