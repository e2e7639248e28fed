/*
 * Manages the fingerprint gesture toggle and its four swipe action lists. A toggle change goes
 * through applyFingerprintEnabled, which on Android O and later checks pro status and the
 * fingerprint service. It then applies the choice, offers to open accessibility settings through
 * the host's AccessibilityRequestListener, or starts onboarding. applyFingerprint adds or removes
 * the swipe lists in the category to match the checkbox, and the swipe lists use the shared list
 * change handler.
 */
package com.server.auditor.ssh.client.settings.terminal.gestures;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;

public class FingerprintGesturesPreferences extends BaseListPreferences {

    /**
     * Holds the same Context passed to the base constructor; it is used for dialogs, resources and
     * the onboarding launch.
     */
    private Context context;
    private CheckBoxPreference fingerprintEnablePref;
    private ListPreference swipeUpPref;
    private ListPreference swipeDownPref;
    private ListPreference swipeLeftPref;
    private ListPreference swipeRightPref;
    /**
     * Set by the host through setAccessibilityRequestListener. It must be set before the user
     * agrees in the fingerprint dialog, because openAccessibilitySettings calls it directly.
     */
    private AccessibilityRequestListener accessibilityListener;

    public FingerprintGesturesPreferences(Context context,
                                          PreferenceCategory category) {
        super(context, category);
        this.context = context;
    }

    /**
     * Below API level O nothing happens, and the checkbox keeps its state because
     * onFingerprintToggle returns false. Pro users with the fingerprint service enabled get the
     * change applied. Without the service, a dialog offers accessibility settings, and its
     * negative button only closes it. Free users are sent to onboarding with request code 118.
     */
    private void applyFingerprintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (AppSettings.getInstance().isPro()) {
                if (FingerprintHelper.isFingerprintServiceEnabled(context)) {
                    applyFingerprint(enabled);
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.settings_alert_dialog_fingerprint_title)
                            .setMessage(R.string.settings_alert_dialog_fingerprint_message)
                            .setPositiveButton(R.string.settings_alert_dialog_fingerprint_agree, (dialog, which) -> onFingerprintDialogAgree(dialog, which))
                            .setNegativeButton(R.string.settings_alert_dialog_fingerprint_disagree, (dialog, which) -> {

                            })
                            .show();
                }
            } else {
                OnboardingActivity.start((AppCompatActivity) context, 118);
            }
        }
    }

    private void setupFingerprintPrefs() {
        fingerprintEnablePref = (CheckBoxPreference) findPreference(R.string.settings_key_fingerprint_enable);
        // This registration is replaced a few lines below by the lambda to onFingerprintToggle, so
        // toggle changes never reach the shared list handler.
        fingerprintEnablePref.setOnPreferenceChangeListener(this);

        swipeUpPref = (ListPreference) findPreference(R.string.settings_key_fingerprint_swipe_up);
        swipeDownPref = (ListPreference) findPreference(R.string.settings_key_fingerprint_swipe_down);
        swipeLeftPref = (ListPreference) findPreference(R.string.settings_key_fingerprint_swipe_left);
        swipeRightPref = (ListPreference) findPreference(R.string.settings_key_fingerprint_swipe_right);

        // Summaries come from the base class's updateListSummary before the listeners are
        // attached.
        updateListSummary(swipeUpPref);
        updateListSummary(swipeDownPref);
        updateListSummary(swipeLeftPref);
        updateListSummary(swipeRightPref);

        fingerprintEnablePref.setOnPreferenceChangeListener((preference, newValue) -> onFingerprintToggle(preference, newValue));
        // The swipe lists use the inherited handler, which stores the chosen value and shows its
        // entry label.
        swipeUpPref.setOnPreferenceChangeListener(this);
        swipeDownPref.setOnPreferenceChangeListener(this);
        swipeLeftPref.setOnPreferenceChangeListener(this);
        swipeRightPref.setOnPreferenceChangeListener(this);
    }

    private void onFingerprintDialogAgree(DialogInterface dialog, int which) {
        openAccessibilitySettings();
    }

    /**
     * Returns false so the framework leaves the checkbox alone; applyFingerprint sets it only when
     * the checks in applyFingerprintEnabled pass.
     */
    private boolean onFingerprintToggle(Preference preference, Object newValue) {
        applyFingerprintEnabled((Boolean) newValue);
        return false;
    }

    private void openAccessibilitySettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // The host receives the intent together with request code 1007.
        accessibilityListener.launchIntent(intent, 1007);
    }

    @Override
    public void setupPreferences() {
        setupFingerprintPrefs();
    }

    /**
     * Adds the four swipe lists back to the category; applyFingerprint calls this when a pro user
     * has the toggle checked.
     */
    public void enableSwipeSettings() {
        category.addPreference(swipeUpPref);
        category.addPreference(swipeDownPref);
        category.addPreference(swipeLeftPref);
        category.addPreference(swipeRightPref);
    }

    /**
     * Removes the toggle and all four swipe lists from the category.
     */
    public void showFingerprintSettings() {
        category.removePreference(fingerprintEnablePref);
        category.removePreference(swipeUpPref);
        category.removePreference(swipeDownPref);
        category.removePreference(swipeLeftPref);
        category.removePreference(swipeRightPref);
    }

    /**
     * Removes only the four swipe lists and leaves the toggle in place.
     */
    public void showSwipeSettings() {
        category.removePreference(swipeUpPref);
        category.removePreference(swipeDownPref);
        category.removePreference(swipeLeftPref);
        category.removePreference(swipeRightPref);
    }

    public void setAccessibilityRequestListener(AccessibilityRequestListener accessibilityRequestListener) {
        this.accessibilityListener = accessibilityRequestListener;
    }

    /**
     * Lets the host start the given intent with a request code on this class's behalf.
     */
    public interface AccessibilityRequestListener {
        void launchIntent(Intent intent, int RequestCode);
    }

    /**
     * Sets the checkbox first; for pro users its checked state then decides whether the swipe
     * lists are added or removed. For free users the lists are always removed, and the toggle gets
     * a grayed title and a grayed italic upgrade summary. That summary underlines its first 18
     * characters, so the string must be at least that long.
     */
    public void applyFingerprint(boolean enable) {
        fingerprintEnablePref.setChecked(enable);
        if (AppSettings.getInstance().isPro()) {
            if (fingerprintEnablePref.isChecked()) {
                enableSwipeSettings();
            } else {
                showSwipeSettings();
            }
        } else {
            showSwipeSettings();
            SpannableString title = new SpannableString(context.getString(R.string.settings_fingerprint_swipe_enable_title));
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, title.length(), 0);
            fingerprintEnablePref.setTitle(title);
            SpannableString summary = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            UnderlineSpan underlineSpan = new UnderlineSpan();
            summary.setSpan(underlineSpan, 0, 18, 0);
            StyleSpan bss = new StyleSpan(Typeface.ITALIC);
            summary.setSpan(bss, 0, summary.length(), 0);
            summary.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, summary.length(), 0);
            fingerprintEnablePref.setSummary(summary);
        }
    }

}
