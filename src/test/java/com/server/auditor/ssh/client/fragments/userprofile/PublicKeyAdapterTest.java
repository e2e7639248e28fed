package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Team key management: each member's key state, and the reminder only for a member without a key. */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyAdapterTest {

    @Test
    public void eachMemberShowsTheStateOfItsPublicKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.TermiusDark);
        PublicKeyAdapter adapter = new PublicKeyAdapter(new ArrayList<>(Arrays.asList(
                new TeamMemberPublicKey(null, false, "new@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 AAAA", true, "approved@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 BBBB", false, "pending@example.com"))));
        FrameLayout parent = new FrameLayout(activity);

        String[][] expected = {
                {"new@example.com", "Waiting for a public key", "visible"},
                {"approved@example.com", "Approved", "gone"},
                {"pending@example.com", "Confirm public key", "gone"},
        };
        for (int i = 0; i < expected.length; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            assertEquals(expected[i][0], ((TextView) item.findViewById(ViewIds.member_email)).getText().toString());
            assertEquals(expected[i][1], ((TextView) item.findViewById(ViewIds.status_text)).getText().toString());
            assertEquals(expected[i][0], expected[i][2].equals("visible") ? View.VISIBLE : View.GONE,
                    item.findViewById(ViewIds.send_notification_email).getVisibility());
        }
    }
}
