/*
 * Inflates an appcompat library layout through the application's inflater. It checks that the id
 * pinned in ViewIds equals the app's R id and that the id finds the stub in that layout.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.ViewStubCompat;

import com.server.auditor.ssh.client.utils.ViewFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's R, the libraries' R and the pinned ids of ViewIds come from one merged resource table. */
@RunWith(RobolectricTestRunner.class)
public class MergedResourcesTest {

    @Test
    public void libraryLayoutInflatesWithThePinnedViewIds() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(androidx.appcompat.R.layout.abc_screen_simple, null);

        // If these ids differed, findViewById below would not find the library's stub.
        assertEquals(ViewIds.action_mode_bar_stub, R.id.action_mode_bar_stub);
        assertNotNull(root.findViewById(ViewIds.action_mode_bar_stub));
        // ViewFinder is expected to find exactly one ViewStubCompat in the inflated tree.
        assertEquals(1, ViewFinder.findViewsByClass(root, ViewStubCompat.class).size());
    }
}
