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

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/** The registration screen's password strength: a weak password is rated low and offers the breach check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HibpInteractorTest {

    static final class Recorder implements HibpInteractor.HibpCallback {
        Strength strength;
        String warning = "";
        List<String> suggestions = new ArrayList<>();
        boolean checkOffered;

        @Override public void onPasswordStrength(Strength s) { strength = s; }
        @Override public void onPasswordWarning(String w) { warning = w; }
        @Override public void onPasswordSuggestions(List<String> s) { suggestions = s; }
        @Override public void onHibpCheckAvailable() { checkOffered = true; }
        @Override public void onHibpCheckStarted() { }
        @Override public void onHibpCheckFinished() { }
        @Override public void onHibpCheckCancelled() { }
        @Override public void onHibpCheckError() { }
        @Override public void onPasswordBreached() { }
        @Override public void onPasswordNotBreached() { }
    }

    private static Recorder estimate(String password) throws InterruptedException {
        Recorder recorder = new Recorder();
        HibpInteractor interactor = new HibpInteractor(recorder, Dispatchers.getIO());
        // encoded as the password field passes it: the hex of its UTF-8 bytes, as bytes
        byte[] bytes = CharBytesConverter.toBytes(
                CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password.toCharArray())));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                interactor.estimateStrength(bytes, Collections.singletonList("user@example.com"), continuation));
        return recorder;
    }

    @Test
    public void weakPasswordIsRatedLowWithAdviceAndOffersBreachCheck() throws Exception {
        Recorder recorder = estimate("password");
        assertEquals(0, recorder.strength.getScore());
        assertFalse(recorder.warning.isEmpty());
        assertTrue(recorder.checkOffered);
    }

    @Test
    public void strongPasswordIsRatedHighAndEmptyOneOffersNoCheck() throws Exception {
        assertEquals(4, estimate("correct horse battery staple 1987!").strength.getScore());
        assertFalse(estimate("").checkOffered);
    }
}
