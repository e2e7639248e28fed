/*
 * Maintains the launcher's dynamic shortcuts. Up to three hosts, ranked by use, become shortcuts
 * that open SshNavigationDrawerActivity with the host's id. All shortcuts are dropped when
 * ScreenLockChecker reports a disabled PIN or screen lock.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.comparators.ByDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.ByNameComparator;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.changepassword.ScreenLockChecker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutsHelper {
    /**
     * Ranks hosts by use counter descending, breaks ties with ByDateComparator using reversed
     * arguments, then with ByNameComparator ascending, and keeps the first three. Example:
     * counters 5, 2, 5 put both 5s first, ordered by date. Fewer than three hosts returns them
     * all, and an empty list returns empty.
     */
    private static List<Host> getTopHosts() {
        List<Host> list = ServiceLocator.getInstance().getHostsDb().getItemsForBaseAdapter();
        Comparator<Host> usageComparator = new ByNameComparator();
        Comparator<Host> dateComparator = new ByDateComparator();
        Collections.sort(list, (o1, o2) -> {
            int comparison = Integer.valueOf(o2.getUseCounter()).compareTo(o1.getUseCounter());
            if (comparison == 0) {
                comparison = dateComparator.compare(o2, o1);
            }
            return (comparison == 0 ? usageComparator.compare(o1, o2) : comparison);
        });
        return list.subList(0, Math.min(3, list.size()));
    }

    public static void updateShortcuts(Context context) {
        // ShortcutManager arrived in API 25 (N_MR1), so older devices do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (ScreenLockChecker.isAnyPinDisabled(context) || ScreenLockChecker.isScreenLockDisabled(context)) {
            shortcutManager.removeAllDynamicShortcuts();
            return;
        }
        List<Host> hosts = ShortcutsHelper.getTopHosts();
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (Host host : hosts) {
            Intent intent = new Intent("android.intent.action.CONNECT_HOST", Uri.EMPTY, context, SshNavigationDrawerActivity.class);
            // The extra carries the host id, and the shortcut id is "id" plus that id, so each
            // host maps to one stable shortcut.
            intent.putExtra("shortcut_connection_id", host.getId());
            shortcuts.add(new ShortcutInfo.Builder(context, "id" + host.getId())
                    .setShortLabel(host.getHeaderText())
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_new_host))
                    .setIntent(intent)
                    .build());
        }
        // The whole shortcut set is replaced on each call, so hosts that left the top three
        // disappear.
        shortcutManager.removeAllDynamicShortcuts();
        shortcutManager.setDynamicShortcuts(shortcuts);
    }
}
