package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory;
import com.server.auditor.ssh.client.app.interactor.StaleItemsInteractor;
import com.server.auditor.ssh.client.app.repo.NewCryptoCodeTimerRepo;
import com.server.auditor.ssh.client.app.repo.PasswordApiRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * The migration to the new encryption: its screen opens on the password prompt and back leaves it;
 * the router gives a main view made anew the screen shown last; the forgot-password code counts the
 * wrong entries down before it reports the code as invalid, and tells an expired code from a failed check.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCryptoFlowTest {

    @Test
    public void migrationOpensOnThePasswordPromptAndBackLeavesIt() {
        NewCryptoActivity activity = Robolectric.buildActivity(NewCryptoActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.new_crypto_container);
        assertTrue(shown instanceof NewCryptoEnterPasswordFragment);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routerRestoresTheLastScreenButNotAfterExit() {
        NewCryptoRouter router = new NewCryptoRouter();
        RecordingMainView view = new RecordingMainView();
        assertFalse(router.restoreState(view));

        router.navigateTo(view, NewCryptoNavigation.CheckingSetup);
        router.navigateTo(view, NewCryptoNavigation.Back);
        view.shown.clear();
        assertTrue(router.restoreState(view));
        assertEquals("CheckingSetup/true", view.shown.get(0));

        router.exit(view);
        assertTrue(view.closed);
        assertFalse(router.restoreState(view));
    }

    @Test
    public void wrongCodesCountDownThenTheCodeIsInvalid() throws Exception {
        List<String> events = new ArrayList<>();
        StaleItemsInteractor interactor = new StaleItemsInteractor(new RecordingCodeCallback(events),
                new PasswordApiRepository(new SyncRestInterfaceFactory(() -> null), Dispatchers.getUnconfined(), new Gson()),
                new NewCryptoCodeTimerRepo(Dispatchers.getUnconfined()));

        for (int result : new int[]{0, 0, 0, 1, -1}) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> interactor.onCodeVerificationResult(result, continuation));
        }
        assertEquals(List.of("attempts 2", "attempts 1", "invalid", "expired", "retry"), events);
    }

    private static final class RecordingMainView implements NewCryptoPresenter.MainView {
        final List<String> shown = new ArrayList<>();
        boolean closed;

        @Override public void showScreen(NewCryptoNavigation screen, boolean replace) { shown.add(screen + "/" + replace); }
        @Override public void openSettings() { }
        @Override public void refreshScreen() { }
        @Override public void closeScreen() { closed = true; }
    }

    private static final class RecordingCodeCallback implements StaleItemsInteractor.Callback {
        private final List<String> events;

        RecordingCodeCallback(List<String> events) { this.events = events; }

        @Override public void onPasswordSaved() { events.add("sent"); }
        @Override public void showSendError(String message) { events.add("send error"); }
        @Override public void onNetworkError() { events.add("network"); }
        @Override public void onAttemptsRemaining(int attempts) { events.add("attempts " + attempts); }
        @Override public void onCodeError() { events.add("invalid"); }
        @Override public void showCodeExpiredError() { events.add("expired"); }
        @Override public void onRetry() { events.add("retry"); }
        @Override public void onProgressChanged(int progress) { }
        @Override public void onProgressFinished() { }
    }
}
