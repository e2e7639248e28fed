/*
 * Collects every descendant view of a given type under a view group, depth first in child order.
 */
package com.server.auditor.ssh.client.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class ViewFinder {
    public static <V extends View> Collection<V> findViewsByClass(ViewGroup root, Class<V> clazz) {
        Collection<V> foundViews = new ArrayList<>();
        return collectViewsByClass(root, clazz, foundViews);
    }

    /**
     * Each child is tested with isAssignableFrom, so subclasses count (asking for TextView also
     * returns EditTexts), and it is searched recursively if it is a group. The root itself is
     * never tested, and results accumulate in the one collection passed down.
     */
    private static <V extends View> Collection<V> collectViewsByClass(ViewGroup root, Class<V> clazz, Collection<V> foundViews) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (clazz.isAssignableFrom(child.getClass())) {
                foundViews.add((V) child);
            }
            if (child instanceof ViewGroup) {
                collectViewsByClass((ViewGroup) child, clazz, foundViews);
            }
        }
        return foundViews;
    }


}
