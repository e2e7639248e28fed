package com.server.auditor.ssh.client.utils.sorting;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * The sort of a list (snippets, command history) chosen from the toolbar: by name or by date, kept
 * in the preferences under the list's key; the list reloads when it changes.
 */
public class HistorySortHelper {

    public static final SortType DEFAULT_SORT_TYPE = SortType.ByDate;

    private final String preferenceKey;
    private final Runnable onSortChanged;

    public HistorySortHelper(Activity activity, String preferenceKey, Runnable onSortChanged) {
        this.preferenceKey = preferenceKey;
        this.onSortChanged = onSortChanged;
    }

    /** Adds the sort item (R.id.sort_type) to the toolbar menu; the list calls showSortDialog when it is picked. */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu.findItem(R.id.sort_type) == null) {
            menu.add(Menu.NONE, R.id.sort_type, Menu.NONE, R.string.sort_title)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private SortType getSortType() {
        String name = AppSettings.getInstance().getPreferences().getString(preferenceKey, DEFAULT_SORT_TYPE.name());
        for (SortType type : SortType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return DEFAULT_SORT_TYPE;
    }

    public void showSortDialog(Activity activity) {
        final SortType[] types = SortType.values();
        String[] titles = {activity.getString(R.string.sort_by_name), activity.getString(R.string.sort_by_date)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_title)
                .setSingleChoiceItems(titles, getSortType().ordinal(), (dialog, which) -> {
                    AppSettings.getInstance().getPreferences().edit().putString(preferenceKey, types[which].name()).apply();
                    dialog.dismiss();
                    onSortChanged.run();
                })
                .show();
    }
}
