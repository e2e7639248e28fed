/*
 * Tests the host editor's port field and its tag chip field. The port must be empty or an integer
 * from 1 to 65535, and surrounding spaces are trimmed. Tags are added once each, typed text
 * becomes tags, and a tag can be removed. Both views are built on an AppCompat-themed context.
 */
package com.server.auditor.ssh.client.widget.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The port and tags fields of the host editor. */
@RunWith(RobolectricTestRunner.class)
public class HostEditorFieldsTest {

    /**
     * AppCompat widgets need an AppCompat theme, so the Robolectric application is wrapped in
     * Theme_AppCompat before the views are created.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat);

    @Test
    public void portFieldTakesAnEmptyPortOrOneFrom1To65535() {
        ConfigPortEditorLayout port = new ConfigPortEditorLayout(context);
        port.setPort("");
        assertTrue("empty: the default port", port.isPortValid());
        // " 2222 " is accepted and read back trimmed as "2222". "0" and "65536" fall just outside
        // the range, and "22a" is not a number.
        port.setPort(" 2222 ");
        assertTrue(port.isPortValid());
        assertEquals("2222", port.getPort());
        port.setPort("0");
        assertFalse(port.isPortValid());
        port.setPort("65536");
        assertFalse(port.isPortValid());
        port.setPort("22a");
        assertFalse(port.isPortValid());
    }

    @Test
    public void typedTagsBecomeTagsOnceEachAndCanBeRemoved() {
        TagChipsCompletionView tags = new TagChipsCompletionView(context);
        // With duplicates disallowed, the second addObject of the same prod is dropped, so prod
        // counts once.
        tags.allowDuplicates(false);
        TagDBModel prod = new TagDBModel("prod");
        tags.addObject(prod);
        tags.addObject(prod);
        // Completing the comma-separated text "web, db" adds two tags. That gives prod, web and
        // db: three objects, with web at index 1 and db at index 2.
        tags.append("web, db");
        tags.performCompletion();

        List<Object> objects = tags.getObjects();
        assertEquals(3, objects.size());
        assertEquals("web", ((TagDBModel) objects.get(1)).getTitle());
        assertEquals("db", ((TagDBModel) objects.get(2)).getTitle());

        // Removing prod leaves only web and db.
        tags.removeObject(prod);
        assertEquals(2, tags.getObjects().size());
    }
}
