/*
 * Seeds the shortcuts store with default keys, saved as rows of four with rising control numbers.
 * Pro-promoted keys may be put in front of them. populateShortcuts first calls remove(null) on the
 * store, builds the key list, and passes it to saveShortcutGroups.
 */
package com.server.auditor.ssh.client.shortcuts;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyLayouts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShortcutsDbPopulator {
    public static void populateShortcuts(boolean skipPromoted) {
        DbAdapterAbstract shortcutsDb = ServiceLocator.getInstance().getShortcutsTrainDb();
        shortcutsDb.remove(null);

        List<String> shortcutsList = new ArrayList<>(KeyLayouts.ARRAY_DEFAULT_KEYS.length);
        // Promoted keys are added only in pro mode and when the caller does not skip them. Adding
        // them also records a preference flag marking that they were promoted.
        boolean shouldShowPromotedShortcuts = !skipPromoted &&
                AppSettings.getInstance().isProMode();
        if (shouldShowPromotedShortcuts) {
            shortcutsList.addAll(Arrays.asList(KeyLayouts.ARRAY_PRO_PROMOTED_KEYS));
            AppSettings.getInstance().getPreferences().edit().putBoolean("key_pro_shortcuts_promoted_v2.5.5", true).apply();
        }
        // Default keys come after any promoted ones, so promoted groups get the lowest control
        // numbers and sort first.
        shortcutsList.addAll(Arrays.asList(KeyLayouts.ARRAY_DEFAULT_KEYS));

        saveShortcutGroups(shortcutsList);
    }

    public static void saveShortcutGroups(List<String> shortcutsList) {
        DbAdapterAbstract shortcutsDb = ServiceLocator.getInstance().getShortcutsTrainDb();
        // Keys fill four slots in order, and a group is stored only once its fourth slot is
        // filled. Its control number is i / 4 * 100 with integer division. The groups ending at
        // i=3, 7 and 11 therefore get 0, 100 and 200.
        String[] groupKeys = {"", "", "", ""};
        int countKeysGroup = 0;
        for (int i = 0; i < shortcutsList.size(); i++) {
            groupKeys[countKeysGroup] = shortcutsList.get(i);
            if (countKeysGroup == 3) {
                shortcutsDb.add(new ShortcutsTrainDBModel(groupKeys, i / 4 * 100.0));
                // A fresh array is needed because the stored model was handed the previous one.
                groupKeys = new String[]{"", "", "", ""};
                countKeysGroup = 0;
            } else {
                countKeysGroup++;
            }
        }
    }
}
