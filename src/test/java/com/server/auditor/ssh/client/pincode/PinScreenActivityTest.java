package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The lock screen as PinLockManager opens it: the stored 4-digit PIN typed on its keypad. */
@RunWith(RobolectricTestRunner.class)
public class PinScreenActivityTest {

    private static final String APP_LOCKED = "6170705F6C6F636B6564";
    private static final int[] DIGIT_BUTTONS = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2,
            R.id.buttonNumPin3, R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6,
            R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9};

    private static PinScreenActivity openLockScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class)
                .setAction("pin_screen_action_enter");
        PinScreenActivity activity = Robolectric.buildActivity(PinScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(DIGIT_BUTTONS[digit - '0']).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rightPinUnlocksAndWrongPinIsRefused() {
        AppSettings.getInstance().getKeyValueStorage().putBytes(new FourDigitPinCode(null).storageKey(),
                CharBytesConverter.hash("2580").getBytes(StandardCharsets.UTF_8));

        AppSettings.getInstance().getKeyValueStorage().putBytes(APP_LOCKED,
                PinCodeHelper.writeFlag(true, APP_LOCKED).getBytes(StandardCharsets.UTF_8));

        PinScreenActivity unlocked = openLockScreen();
        type(unlocked, "2580");
        assertTrue(unlocked.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlocked).getResultCode());
        // the app is no longer locked (the main window and the terminal wait for this flag)
        assertFalse(PinCodeHelper.readFlag(new String(AppSettings.getInstance().getKeyValueStorage()
                .getBytes(APP_LOCKED, new byte[0]), StandardCharsets.UTF_8), APP_LOCKED, true));

        PinScreenActivity refused = openLockScreen();
        type(refused, "2581");
        assertFalse(refused.isFinishing());
        TextView error = refused.findViewById(R.id.error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(refused.getString(R.string.pin_code_wrong), error.getText().toString());
        assertFalse(refused.findViewById(R.id.buttonNumPin1).isEnabled());
    }
}
