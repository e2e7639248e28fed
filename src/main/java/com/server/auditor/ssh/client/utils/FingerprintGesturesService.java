/*
 * Runs as an accessibility service only to receive fingerprint-sensor gestures. Accessibility
 * events and interrupts are ignored. Once the service connects on API 26 or later, it registers a
 * callback. If the fingerprint setting is on and AppSettings allows gesture handling, the callback
 * posts each gesture code, wrapped in IntWrapper, to the event bus.
 */
package com.server.auditor.ssh.client.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.FingerprintGestureController;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.RequiresApi;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class FingerprintGesturesService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // getFingerprintGestureController exists only from API 26 (O), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFingerprintCallback();
        }
    }

    @Override
    public void onInterrupt() {

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setFingerprintCallback() {
        // new Handler() binds to the looper of the thread calling onServiceConnected, so gesture
        // callbacks are delivered on that thread.
        getFingerprintGestureController().registerFingerprintGestureCallback(new FingerprintGestureController.FingerprintGestureCallback() {
            @Override
            public void onGestureDetected(int gesture) {
                super.onGestureDetected(gesture);
                // The preference defaults to false, so no gesture is posted until the setting has
                // been stored as true.
                Boolean fingerprintMonitorFlag = AppSettings.getInstance().getPreferences().getBoolean(getString(R.string.settings_key_fingerprint_enable), false);
                if (fingerprintMonitorFlag && AppSettings.getInstance().isGestureHandlingAllowed()) {
                    EventBusProvider.getInstance().post(new IntWrapper(gesture));
                }
            }

            @Override
            public void onGestureDetectionAvailabilityChanged(boolean available) {
                super.onGestureDetectionAvailabilityChanged(available);
            }
        }, new Handler());
    }
}
