package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.adapters.common.comparators.GroupIdComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.GroupTitleComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.ByDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.ByNameComparator;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.sorting.SortType;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Predefined sorting types.
 * <p/>
 * It lists default sort type and maps sort types
 * to comparators for hosts and groups.
 */
public class HostsSortDefaults {


    /**
     * Default sort type that should be active on first run
     */
    public final static SortType DEFAULT_SORT_TYPE = SortType.ByName;

    /**
     * Maps sort type to a host comparator
     *
     * Comparator is used to compare and sort list of hosts
     */
    private final static Map<SortType, Comparator<Host>> hostComparators = new HashMap<>();

    /**
     * Maps sort type to a comparator
     *
     * Comparator is used to compare and sort list of groups
     */
    private final static Map<SortType, Comparator<GroupDBModel>> groupComparators = new HashMap<>();

    static {
        hostComparators.put(DEFAULT_SORT_TYPE, new ByNameComparator());
        hostComparators.put(SortType.ByDate, new ByDateComparator());
        groupComparators.put(DEFAULT_SORT_TYPE, new GroupTitleComparator());
        groupComparators.put(SortType.ByDate, new GroupIdComparator());

    }

    /**
     * Helper method, that reads the current sort type
     * from the preferences
     * @return type of sort
     */
    public static SortType getSortType() {
        return SortType.valueOf(
                AppSettings.getStorage()
                        .getPreferences()
                        .getString("hosts_sort_type", DEFAULT_SORT_TYPE.name())
        );
    }

    public static Comparator<GroupDBModel> getGroupComparator() {
        return groupComparators.get(getSortType());
    }

    public static Comparator<Host> getHostComparator() {
        return hostComparators.get(getSortType());
    }

    /**
     * Helper method, that sort a list of groups
     *
     * @param list - list of groups models
     */
    public static void sortGroups(final List<GroupDBModel> list) {
        Collections.sort(list, HostsSortDefaults.getGroupComparator());
    }

    /**
     * Helper method, that sort a list of hosts
     *
     * @param list - list of hosts models
     */
    public static void sortHosts(final List<Host> list) {
        Collections.sort(list, HostsSortDefaults.getHostComparator());
    }

}
