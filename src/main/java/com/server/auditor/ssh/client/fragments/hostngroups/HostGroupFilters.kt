package com.server.auditor.ssh.client.fragments.hostngroups

import android.util.LongSparseArray

/** Picks the values of a [GroupsSnapshot] table that match a predicate. */
internal object HostGroupFilters {

    fun <T> findMatching(items: LongSparseArray<T>, predicate: (T) -> Boolean): List<T> {
        val result = ArrayList<T>()
        for (index in 0 until items.size()) {
            val item = items.valueAt(index)
            if (predicate(item)) {
                result.add(item)
            }
        }
        return result
    }
}
