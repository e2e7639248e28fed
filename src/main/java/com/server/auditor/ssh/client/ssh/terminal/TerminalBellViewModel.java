/*
 * Holds terminal bell state in a ViewModel and plays the bell. ring vibrates for 100 ms and/or
 * plays a packaged ringtone, depending on the stored bell settings and the bellActive flag. The
 * ringtone, settings and vibrator are all resolved from the application context when the object is
 * built. The constructor starts with bellActive and bellPending true and, when settings ask for
 * it, routes the ringtone through notification audio attributes. The sound, vibrate, visual and
 * volume fields are only stored and returned; ring consults bellSettings instead.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.utils.VibratorUtilsKt;

import java.util.ArrayList;

import app.completion.Candidate;

public final class TerminalBellViewModel extends ViewModel implements TerminalBellContract {
    /**
     * Set by attach, which then calls onAttached on the same view.
     */
    private BellView view;

    @Override
    public void attach(BellView view) {
        this.view = view;
        view.onAttached();
    }

    /**
     * Returned as the live list, so callers add and remove entries directly.
     */
    private final ArrayList<Candidate> listeners = new ArrayList<Candidate>();

    public final ArrayList<Candidate> getListeners() {
        return this.listeners;
    }

    private boolean soundEnabled;
    private boolean vibrateEnabled;
    private float bellVolume;

    private boolean visualEnabled;
    private boolean bellPending = true;

    public final boolean getSoundEnabled() {
        return this.soundEnabled;
    }

    public final boolean getBellPending() {
        return this.bellPending;
    }

    // raw resource played as the bell sound
    private final Uri ringtoneUri = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + TermiusApplication.getTermiusAppContext().getPackageName() +
                    "/2131886081"
    );

    /**
     * Resolved during field initialization; ring and applyRingtoneAttributes check it for null
     * before use.
     */
    private Ringtone ringtone = RingtoneManager.getRingtone(TermiusApplication.getTermiusAppContext(), ringtoneUri);

    public final Ringtone getRingtone() {
        return this.ringtone;
    }

    /**
     * Preferences are read once, when the view model is built.
     */
    private BellSettings bellSettings =
            new BellSettings(AppSettings.getInstance().getPreferences());

    public final BellSettings getBellSettings() {
        return this.bellSettings;
    }

    private Vibrator vibrator;

    public final Vibrator getVibrator() {
        return this.vibrator;
    }

    public final boolean getVibrateEnabled() {
        return this.vibrateEnabled;
    }

    public final boolean getVisualEnabled() {
        return this.visualEnabled;
    }

    private boolean bellActive;

    public final boolean getBellActive() {
        return this.bellActive;
    }

    public final void setSoundEnabled(boolean z) {
        this.soundEnabled = z;
    }

    public final void setVibrateEnabled(boolean z) {
        this.vibrateEnabled = z;
    }

    public final void setBellPending(boolean z) {
        this.bellPending = z;
    }

    @Override
    public float getBellVolume() {
        return this.bellVolume;
    }

    public final void setVisualEnabled(boolean z) {
        this.visualEnabled = z;
    }

    public final void setBellActive(boolean z) {
        this.bellActive = z;
    }

    @Override
    public void setBellVolume(float f2) {
        this.bellVolume = f2;
    }

    public TerminalBellViewModel() {
        Object systemService = TermiusApplication.getTermiusAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Null when the service is not a Vibrator; ring then skips vibration.
        vibrator = systemService instanceof Vibrator ? (Vibrator) systemService : null;
        bellActive = true;
        bellPending = true;
        // Field initializers run before this body, so ringtone and bellSettings are already set
        // when the attributes are applied.
        applyRingtoneAttributes();
    }

    /** The host rang the bell: it vibrates and sounds as the bell settings say, when the bell is on. */
    public final void ring() {
        // Either switch off makes the call a no-op. Vibration and sound are checked separately, so
        // one ring can do both.
        if (!bellActive || !bellSettings.isBellSettings()) {
            return;
        }
        if (bellSettings.isBellVibration() && vibrator != null) {
            VibratorUtilsKt.vibrate(vibrator, 100);
        }
        if (bellSettings.isBellSound() && ringtone != null) {
            ringtone.play();
        }
    }

    private void applyRingtoneAttributes() {
        // Without the notification-stream setting, the ringtone keeps its default audio
        // attributes.
        if (bellSettings.useNotificationStream()) {
            if (ringtone != null) {
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }
        }
    }

}
