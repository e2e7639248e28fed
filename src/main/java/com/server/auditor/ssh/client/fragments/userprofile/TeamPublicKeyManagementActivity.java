/*
 * Hosts the team key screens and picks one from the launching intent's action: member key
 * confirmation or the owner's key management. Companion.startKeyManagement builds the intent for
 * the second, and the toolbar's up button ends the activity.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TeamPublicKeyManagementActivity extends TransparentStatusBarActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Both values are intent actions matched in onCreate, not extras.
     */
    private static final String KEY_CONFIRMATION = "member_key_confirmation";
    private static final String KEY_MANAGEMENT = "owner_key_management";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.team_key_management_activity);
        String action = getIntent().getAction();
        // Intrinsics.areEqual accepts a null action, and if the action matches neither constant no
        // fragment is placed and the container stays empty.
        if (Intrinsics.areEqual(action, KEY_CONFIRMATION)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MemberKeyConfirmationFragment()).commit();
        } else if (Intrinsics.areEqual(action, KEY_MANAGEMENT)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new TeamKeyManagementFragment()).commit();
        }
    }

    // the toolbar's Navigate up (TeamKeyManagementFragment makes it the action bar) leaves the screen
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static final class Companion {
        private Companion() {
        }

        // The marker only distinguishes this constructor; it is never used.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // The team owner's screen of the members' public keys.
        public final void startKeyManagement(Context context) {
            // onCreate reads this action back and shows TeamKeyManagementFragment.
            context.startActivity(new Intent(context, TeamPublicKeyManagementActivity.class).setAction(KEY_MANAGEMENT));
        }
    }
}
