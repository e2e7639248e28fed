package com.server.auditor.ssh.client.synchronization.api.models.group;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which the groups of a bulk answer are merged: a parent before its children, so
 * that a child finds its parent's local id.
 */
public class ReorderGroupUtilTest {

    private static List<Integer> reordered(String json) {
        List<GroupFullData> groups = new Gson().fromJson(json, new TypeToken<List<GroupFullData>>() { }.getType());
        new ReorderGroupUtil<GroupFullData>().reorderGroupList(groups);
        List<Integer> ids = new ArrayList<>();
        for (GroupFullData group : groups) {
            ids.add(group.getId());
        }
        return ids;
    }

    @Test
    public void parentsComeBeforeTheirChildrenWhateverTheServerOrder() {
        // 3 is in 2, which is in 1; 4 is a root listed between them
        List<Integer> ids = reordered("[{\"id\": 3, \"parent_group\": {\"id\": 2}},"
                + " {\"id\": 4}, {\"id\": 2, \"parent_group\": {\"id\": 1}}, {\"id\": 1}]");

        assertEquals(4, ids.size());
        assertEquals(true, ids.indexOf(1) < ids.indexOf(2));
        assertEquals(true, ids.indexOf(2) < ids.indexOf(3));
    }

    @Test
    public void aParentNotInTheAnswerCountsAsRootAndACycleStillEnds() {
        // 5's parent is already on the device (not sent again); 6 and 7 name each other
        List<Integer> ids = reordered("[{\"id\": 5, \"parent_group\": {\"id\": 99}},"
                + " {\"id\": 6, \"parent_group\": {\"id\": 7}}, {\"id\": 7, \"parent_group\": {\"id\": 6}}]");

        assertEquals(5, (int) ids.get(0));
        assertEquals(3, ids.size());
    }
}
