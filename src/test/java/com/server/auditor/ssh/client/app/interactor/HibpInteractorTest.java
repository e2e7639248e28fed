/*
 * Drives HibpInteractor through a Recorder callback that stores what each call reports. estimate
 * and breach each build a fresh interactor on the IO dispatcher and block in runBlocking until the
 * suspend call returns, so the Recorder is complete when it is read. The strength tests check the
 * score, the warning and whether the breach check is offered. The breach test runs its checks with
 * a LocalSyncServer started and stops the server afterwards.
 */
package com.server.auditor.ssh.client.app.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nulabinc.zxcvbn.Strength;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.api.LocalSyncServer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** The registration screen's password strength: a weak password is rated low and offers the breach check, which asks Pwned Passwords. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HibpInteractorTest {

    /**
     * Keeps only the last value for each callback. The started, finished and cancelled calls are
     * ignored, and breach stays null unless one of the three outcome callbacks runs.
     */
    static final class Recorder implements HibpInteractor.HibpCallback {
        Strength strength;
        String warning = "";
        List<String> suggestions = new ArrayList<>();
        boolean checkOffered;
        String breach;

        @Override public void onPasswordStrength(Strength s) { strength = s; }
        @Override public void onPasswordWarning(String w) { warning = w; }
        @Override public void onPasswordSuggestions(List<String> s) { suggestions = s; }
        @Override public void onHibpCheckAvailable() { checkOffered = true; }
        @Override public void onHibpCheckStarted() { }
        @Override public void onHibpCheckFinished() { }
        @Override public void onHibpCheckCancelled() { }
        @Override public void onHibpCheckError() { breach = "error"; }
        @Override public void onPasswordBreached() { breach = "breached"; }
        @Override public void onPasswordNotBreached() { breach = "not breached"; }
    }

    private static Recorder estimate(String password) throws InterruptedException {
        Recorder recorder = new Recorder();
        HibpInteractor interactor = new HibpInteractor(recorder, Dispatchers.getIO());
        // The lambda is the suspend function in its Java form: it receives the continuation and
        // hands it to estimateStrength, and runBlocking waits for that call to return.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                interactor.estimateStrength(encoded(password), Collections.singletonList("user@example.com"), continuation));
        return recorder;
    }

    private static String breach(String password) throws InterruptedException {
        Recorder recorder = new Recorder();
        HibpInteractor interactor = new HibpInteractor(recorder, Dispatchers.getIO());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                interactor.checkBreach(encoded(password), continuation));
        return recorder.breach;
    }

    // encoded as the password field passes it: the hex of its UTF-8 bytes, as bytes
    private static byte[] encoded(String password) {
        // For "ab", the UTF-8 bytes 0x61 and 0x62 become the hex characters "6162", and the bytes
        // of those four characters are what the interactor receives.
        return CharBytesConverter.toBytes(CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password.toCharArray())));
    }

    @Test
    public void weakPasswordIsRatedLowWithAdviceAndOffersBreachCheck() throws Exception {
        Recorder recorder = estimate("password");
        // zxcvbn scores run from 0 to 4; "password" gets the lowest score along with a non-empty
        // warning.
        assertEquals(0, recorder.strength.getScore());
        assertFalse(recorder.warning.isEmpty());
        assertTrue(recorder.checkOffered);
    }

    @Test
    public void strongPasswordIsRatedHighAndEmptyOneOffersNoCheck() throws Exception {
        assertEquals(4, estimate("correct horse battery staple 1987!").strength.getScore());
        // An empty password is not offered the breach check, so onHibpCheckAvailable is never
        // called and checkOffered stays false.
        assertFalse(estimate("").checkOffered);
    }

    @Test
    public void breachCheckFindsACommonPasswordAndNotAStrongOne() throws Exception {
        // Started before the checks and stopped in finally, so the server also stops when an
        // assertion fails.
        LocalSyncServer server = new LocalSyncServer();
        server.start();
        try {
            // Each call makes a new Recorder, so the two outcomes cannot mix.
            assertEquals("breached", breach("password123"));
            assertEquals("not breached", breach("tangerine bicycle orbit 42"));
        } finally {
            server.stop();
        }
    }
}
