/*
 * Reads the terminal's bell, gesture-key, shake, sleep, tab and style preferences from
 * AppSharedPreferences once, in the constructor, and exposes them through read-only getters. Each
 * fingerprint, volume-key and shake preference is a string, defaulting to "Disabled", which is
 * wrapped in a KeyEvent2. The shake sensitivity integer is turned into a numeric threshold. There
 * are no setters, so later preference changes are only seen by a newly built instance.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import keymap.action.event.KeyEvent2;

public class BellSettings {

    /**
     * These false initialisers are always replaced in the constructor, where a missing preference
     * defaults to true instead.
     */
    private boolean bellSettings = false;
    private boolean bellVibration = false;
    private boolean bellSound = false;
    private KeyEvent2 fingerprintUpAction;
    private KeyEvent2 fingerprintDownAction;
    private KeyEvent2 fingerprintLeftAction;
    private KeyEvent2 fingerprintRightAction;
    private KeyEvent2 volumeUpAction;
    private KeyEvent2 volumeDownAction;
    private KeyEvent2 shakeAction;
    private double shakeThreshold;
    private boolean preventSleeping;
    private boolean additionalPopupShowing;
    private String tabsSetting;
    private String styleSetting;

    /**
     * Each value falls back to the given default when its preference key is absent, so a fresh
     * install gets disabled gestures and the bell, vibration and sound all on.
     */
    public BellSettings(AppSharedPreferences appSharedPreferences) {
        fingerprintUpAction = new KeyEvent2(appSharedPreferences.getString("fingerprintUp", "Disabled"));
        fingerprintDownAction = new KeyEvent2(appSharedPreferences.getString("fingerprintDown", "Disabled"));
        fingerprintLeftAction = new KeyEvent2(appSharedPreferences.getString("fingerprintLeft", "Disabled"));
        fingerprintRightAction = new KeyEvent2(appSharedPreferences.getString("fingerprintRight", "Disabled"));
        volumeUpAction = new KeyEvent2(appSharedPreferences.getString("volumeUp", "Disabled"));
        volumeDownAction = new KeyEvent2(appSharedPreferences.getString("volumeDown", "Disabled"));
        shakeAction = new KeyEvent2(appSharedPreferences.getString("shake_action", "Disabled"));
        // The int is widened to double, so the later division by 100 is floating-point and does
        // not truncate to zero.
        double shakeSensitivity = appSharedPreferences.getInt("shake_sensitivity", 50);
        // Higher sensitivity gives a lower shake threshold
        shakeSensitivity = (shakeSensitivity >= 1) ? shakeSensitivity : 1;
        // This inverts the 1 to 100 scale. With the default 50 it gives 51, then 71 after the
        // offset, so 71 / 100 * 5.4 = 3.834.
        shakeSensitivity = 101 - shakeSensitivity;
        shakeSensitivity += 20;
        // Over sensitivity 1 to 100, the threshold runs from 6.48 (1 gives 100, then 120) down to
        // 1.134 (100 gives 1, then 21).
        shakeThreshold = (shakeSensitivity / 100) * 5.4;
        preventSleeping = appSharedPreferences.getBoolean("preventSleeping", false);
        additionalPopupShowing = appSharedPreferences.getBoolean("additional_popup_showing_settings", true);
        bellSettings = appSharedPreferences.getBoolean("bell_settings", true);
        bellVibration = appSharedPreferences.getBoolean("bell_vibration", true);
        bellSound = appSharedPreferences.getBoolean("bell_sound", true);
        tabsSetting = appSharedPreferences.getString("terminal_tabs_settings", "show_always");
        styleSetting = appSharedPreferences.getString("terminal_style_setting", "Material Light");
    }

    public KeyEvent2 getFingerprintDownAction() {
        return fingerprintDownAction;
    }

    public KeyEvent2 getFingerprintLeftAction() {
        return fingerprintLeftAction;
    }

    public KeyEvent2 getFingerprintRightAction() {
        return fingerprintRightAction;
    }

    public KeyEvent2 getFingerprintUpAction() {
        return fingerprintUpAction;
    }

    public KeyEvent2 getShakeAction() {
        return shakeAction;
    }

    /**
     * This is precomputed in the constructor, so reading it is cheap.
     */
    public double getShakeThreshold() {
        return shakeThreshold;
    }

    public String getStyleSetting() {
        return styleSetting;
    }

    public KeyEvent2 getVolumeDownAction() {
        return volumeDownAction;
    }

    public KeyEvent2 getVolumeUpAction() {
        return volumeUpAction;
    }

    public boolean isBellSettings() {
        return bellSettings;
    }

    public boolean isPreventSleeping() {
        return preventSleeping;
    }

    public boolean isBellSound() {
        return bellSound;
    }

    public boolean isBellVibration() {
        return bellVibration;
    }

    /** The bell's sound plays on the notification stream when the bell sound is on. */
    public boolean useNotificationStream() {
        // This returns the same field as isBellSound, so the two always agree.
        return bellSound;
    }
}
