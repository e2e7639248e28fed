/*
 * Handles the rate, visit-site and debug-panel entries of the settings screen. setupPreferences
 * locates each entry, registers this object as click listener for rate and visit-site, and hides
 * the debug entry. onPreferenceClick opens the store page or the website through ACTION_VIEW
 * intents, and when no app can open it, shows a dialog holding the target address.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.debug.DebugPanelFragment;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;
import com.server.auditor.ssh.client.utils.AppVersion;
import com.server.auditor.ssh.client.utils.MarketLinkHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public class RateAndSitePreferences extends BaseSettingsPreferences implements Preference.OnPreferenceClickListener {
    private Preference rateItem;
    private Preference visitSitePreference;
    private Preference debugPanelPreference;
    private final FragmentManager fragmentManager;

    public RateAndSitePreferences(Context context, FragmentManager fragmentManager, PreferenceCategory category) {
        super(context, category);
        this.fragmentManager = fragmentManager;
    }

    private void setupRateItem() {
        rateItem = findPreference(R.string.settings_key_rate_it);
        rateItem.setSummary(String.format(context.getString(R.string.settings_rate_summary), "5.4.2"));
        rateItem.setOnPreferenceClickListener(this);
    }

    // The debug panel stays hidden and does not react to clicks.
    private void setupDebugPanel() {
        debugPanelPreference = findPreference(R.string.settings_key_debug_panel);
        debugPanelPreference.setVisible(false);
        debugPanelPreference.setOnPreferenceClickListener(null);
    }

    private void setupVisitSite() {
        visitSitePreference = findPreference(R.string.settings_key_visit_site);
        visitSitePreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == rateItem) {
            // The store address comes from MarketLinkHelper and doubles as the dialog message when
            // no activity can handle it.
            Uri uri = Uri.parse(MarketLinkHelper.getMarketUrl(context.getApplicationContext()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // The review is tracked before startActivity, so it is counted even when the
                // launch fails with ActivityNotFoundException.
                AnalyticsTracker.getInstance().trackStoreReview();
                context.startActivity(intent);
                // The review time and the current app version name are written only after
                // startActivity returns without throwing.
                preferences
                        .edit()
                        .putLong("survey_recent_store_review_date", System.currentTimeMillis())
                        .putString("last_reviewed_version", AppVersion.getAppVersionName(context.getApplicationContext()))
                        .apply();

            } catch (ActivityNotFoundException exception) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(uri.toString())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

        } else if (preference == visitSitePreference) {
            String termiusSite = context.getString(R.string.termius_web_site);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termiusSite));
            // Unlike the rate branch, this one checks resolveActivity up front instead of catching
            // ActivityNotFoundException to reach the fallback dialog.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(termiusSite)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

        } else if (preference == debugPanelPreference) {
            DebugPanelFragment debugPanelFragment = new DebugPanelFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, debugPanelFragment)
                    .addToBackStack(null)
                    .commit();
        }

        // Returning false leaves the click marked as not consumed for the preference framework.
        return false;
    }

    @Override
    public void setupPreferences() {
        setupRateItem();
        setupVisitSite();
        setupDebugPanel();
    }
}
