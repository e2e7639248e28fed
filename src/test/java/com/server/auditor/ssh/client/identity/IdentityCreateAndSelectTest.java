package com.server.auditor.ssh.client.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 20 (identities): an identity typed into the main window's identity editor is saved, and the
 * identity picker (as the editors open it in the main window) lists it and hands it on when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityCreateAndSelectTest {

    @Test
    public void identitySavedInTheEditorIsListedAndPickedInTheIdentityPicker() {
        SshNavigationDrawerActivity main = MainWindowHost.open();

        main.editIdentity(0, null);
        shadowOf(Looper.getMainLooper()).idle();
        CreateIdentityFragment editor = (CreateIdentityFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((EditText) editor.requireView().findViewById(R.id.title_edit_text)).setText("Deploy");
        ((EditText) editor.requireView().findViewById(R.id.username_edit_text)).setText("deploy");
        ((EditText) editor.requireView().findViewById(R.id.password_edit_text)).setText("s3cret");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();

        List<IdentityDBModel> saved = ServiceLocator.getInstance().getIdentityDb().getItemListWhichNotDeleted();
        assertEquals(1, saved.size());
        assertEquals("Deploy", saved.get(0).getTitle());
        assertTrue("a keychain identity is visible", saved.get(0).isVisible());

        SelectIdentityFragment picker = new SelectIdentityFragment();
        List<Object> picked = new ArrayList<>();
        picker.setItemListener(picked::add);
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, picker).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        int position = -1;
        for (int i = 0; i < picker.items.size(); i++) {
            if (picker.items.get(i).identity != null) {
                position = i;
            }
        }
        assertTrue("the saved identity is listed", position >= 0);
        picker.onItemSelected(position, null);
        assertEquals(1, picked.size());
        Identity identity = (Identity) picked.get(0);
        assertEquals("deploy", identity.getUsername());
        assertEquals("s3cret", identity.getPassword());
        assertEquals(saved.get(0).getIdInDatabase(), identity.getId());
    }
}
