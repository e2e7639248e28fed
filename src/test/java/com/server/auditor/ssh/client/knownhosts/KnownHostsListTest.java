/*
 * Checks, under Robolectric, that a host key stored in the known-hosts database shows as one row
 * in the main window's known-hosts section, and that a long press followed by deleteSelected
 * empties both the list and the database. The database and the last-opened-section preference are
 * seeded before the window opens, because the window picks the section it shows when it starts.
 */
package com.server.auditor.ssh.client.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Known hosts: the main window's known-hosts section lists a saved host key, and deleting
 * the selected entry removes it from the list and from the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownHostsListTest {

    @Test
    public void savedHostKeyIsListedAndDeletingItRemovesIt() {
        ServiceLocator.getInstance().getKnownHostsDb()
                .add(new KnownHostsDBModel("[10.0.0.7]:2222", "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIFrx"));
        // The main window reopens the section it showed last.
        AppSettings.getInstance().getPreferences().edit().putString("LastOpenedFragment", "KnownHosts").apply();

        SshNavigationDrawerActivity main = MainWindowHost.open();
        // Runs the work posted during start-up, such as the fragment transaction, so the section's
        // fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The message is the shown fragment itself, so a failure names the section that opened
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof KnownHostsFragment);
        KnownHostsFragment fragment = (KnownHostsFragment) shown;
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // Measuring and laying out with fixed 1080x1920 bounds makes the RecyclerView create and
        // bind its rows; without a layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("10.0.0.7:2222", ((TextView) row.itemView.findViewById(R.id.header_text)).getText().toString());

        // The long press selects the row, and deleteSelected then acts on that selection.
        row.itemView.findViewById(R.id.clickable_layout).performLongClick();
        fragment.deleteSelected();
        // Lets the deletion's posted work finish before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        // The entry must be gone from the database as well, not only from the adapter.
        assertTrue(ServiceLocator.getInstance().getKnownHostsDb().getKnownHostsItems().isEmpty());
    }
}
