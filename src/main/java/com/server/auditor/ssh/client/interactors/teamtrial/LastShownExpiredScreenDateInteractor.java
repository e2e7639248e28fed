/*
 * Decides at most once per calendar day whether the team-trial expired screen is due, and hands
 * the answer to the callback instead of returning it. saveLastShownExpiredScreenDate stores a time
 * in ExpiredScreenPrefs. isNeedToShowExpiredScreen reads that time back and compares it with now,
 * both cut to midnight in the device's default time zone. A save made today therefore keeps the
 * screen away until the next day.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.repositories.ExpiredScreenPrefs;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

/**
 * How often the team-trial expired screen comes back: it is due until the user puts it off
 * ("decide later" saves the date it was last shown), and then again from the next calendar day.
 */
public final class LastShownExpiredScreenDateInteractor {

    private final ExpiredScreenPrefs expiredScreenPrefs;

    private final LastShownExpiredScreenDateInteractor.ExpiredScreenDateCallback callback;

    public interface ExpiredScreenDateCallback {
        void onExpiredScreenResult(boolean showExpiredScreen);
    }

    public LastShownExpiredScreenDateInteractor(ExpiredScreenPrefs expiredScreenPrefs,
                                                LastShownExpiredScreenDateInteractor.ExpiredScreenDateCallback callback) {
        Intrinsics.checkNotNullParameter(expiredScreenPrefs, "expiredScreenPrefs");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.expiredScreenPrefs = expiredScreenPrefs;
        this.callback = callback;
    }

    public final Object isNeedToShowExpiredScreen(long currentTimeMs, Continuation<? super Unit> $completion) {
        long lastShown = (Long) this.expiredScreenPrefs.getLastShownExpiredScreenDate((Continuation) $completion);
        // A negative stored value means no date was saved, so the screen is due. Example: saved at
        // 23:50 and checked at 00:10 the next day gives true, though only twenty minutes passed.
        // Saved at 08:00 and checked at 22:00 the same day gives false.
        this.callback.onExpiredScreenResult(lastShown < 0L || startOfDay(lastShown) < startOfDay(currentTimeMs));
        return Unit.INSTANCE;
    }

    public final Object saveLastShownExpiredScreenDate(long shownTimeMs, Continuation<? super Unit> $completion) {
        return this.expiredScreenPrefs.setLastShownExpiredScreenDate(shownTimeMs, $completion);
    }

    /**
     * Cuts a time down to midnight of its day in the default time zone, so only the date takes
     * part in the comparison.
     */
    private static long startOfDay(long timeMs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
