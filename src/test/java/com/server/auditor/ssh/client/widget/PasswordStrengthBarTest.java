package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bar the sign-up and password change show under a new password, fed zxcvbn's measure. */
@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthBarTest {

    @Test
    public void fillsAsManySegmentsAsTheScoreAndEmptiesForABreachedPassword() {
        PasswordStrengthBar bar = new PasswordStrengthBar(RuntimeEnvironment.getApplication());
        Zxcvbn zxcvbn = new Zxcvbn();

        Strength strong = zxcvbn.measure("violet-Harbour-93-quietly-Tundra");
        bar.setStrength(strong);
        assertEquals(4, bar.getFilledSegments());
        int strongColor = bar.getFillColor();

        bar.setStrength(zxcvbn.measure("password"));
        assertEquals(0, bar.getFilledSegments());

        bar.setStrength(zxcvbn.measure("Tundra93"));
        assertNotEquals(strongColor, bar.getFillColor());

        // ChangePasswordActivity: a password found among the breached ones is shown with score 0
        strong.setScore(0);
        bar.setStrength(strong);
        assertEquals(0, bar.getFilledSegments());
    }
}
