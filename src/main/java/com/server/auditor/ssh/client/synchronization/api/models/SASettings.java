/*
 * Carries three user settings (color scheme, identity sync, SSH agent forwarding) between local
 * SharedPreferences and the JSON that sync exchanges. The no-argument constructor snapshots the
 * current preferences. apply writes a received object back, converting the color scheme between
 * the API and client forms in each direction. The parcel form keeps the scheme string followed by
 * a two-element boolean array.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;

import app.terminal.settings.ColorSchemes;

public class SASettings implements Parcelable {

    @SerializedName("color_scheme")
    @Expose
    private String mColorScheme;

    @SerializedName("synchronize_key")
    @Expose
    private boolean mSynchronizeKey;

    @SerializedName("agent_forwarding")
    @Expose
    private boolean mAgentForwarding;

    public SASettings() {
        SharedPreferences settings = AppSettings.getInstance().getPreferences();

        // The stored client scheme name, or the default scheme when unset, is converted to its API
        // form before sending.
        mColorScheme = VariablesConverter.deconvertToAPIColorScheme(settings.getString("color_scheme_settings", ColorSchemes.getDefaultColorScheme()));
        mSynchronizeKey = SyncServiceHelper.isIdentitySynced();
        mAgentForwarding = settings.getBoolean("use_ssh_agent_forwarding", false);
    }

    /**
     * Editor.apply updates the in-memory preferences at once and writes to disk asynchronously, so
     * nothing reports a failed save.
     */
    public void apply(Context context) {
        SharedPreferences settings = AppSettings.getInstance().getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("color_scheme_settings", VariablesConverter.convertToClientColorScheme(getColorScheme()))
                .putBoolean(context.getString(R.string.settings_key_sync_identities), mSynchronizeKey)
                .putBoolean("use_ssh_agent_forwarding", mAgentForwarding)
                .apply();

    }

    public String getColorScheme() {
        return mColorScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        // Index 0 holds the sync flag and index 1 holds agent forwarding; the Parcel constructor
        // reads them back at the same positions.
        dest.writeBooleanArray(new boolean[]{mSynchronizeKey, mAgentForwarding});
    }

    public static final Parcelable.Creator<SASettings> CREATOR = new Parcelable.Creator<SASettings>() {
        @Override
        public SASettings createFromParcel(Parcel source) {
            return new SASettings(source);
        }

        @Override
        public SASettings[] newArray(int size) {
            return new SASettings[size];
        }
    };

    public SASettings(Parcel in) {
        mColorScheme = in.readString();
        // The array must be sized 2 to match what writeToParcel wrote, since readBooleanArray
        // fills a caller-supplied array.
        boolean[] booleans = new boolean[2];
        in.readBooleanArray(booleans);
        mSynchronizeKey = booleans[0];
        mAgentForwarding = booleans[1];
    }
}
