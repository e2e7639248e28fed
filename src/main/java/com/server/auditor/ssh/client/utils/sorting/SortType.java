package com.server.auditor.ssh.client.utils.sorting;

/** How a list (hosts, snippets, history) is sorted; kept in the preferences under its name. */
public enum SortType {
    ByName,
    ByDate
}
