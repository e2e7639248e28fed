/*
 * Robolectric tests of the team key screens. The first test follows a key confirmation link: the
 * link is resolved to the main window, which starts TeamPublicKeyManagementActivity. That activity
 * loads the team's members from the server, shows one row per member, refreshes on a pull down the
 * list and closes on Navigate up. The second test binds PublicKeyAdapter directly to three members
 * and checks the email, the status text and the reminder visibility of each row. The row and
 * pullDown helpers serve the first test only.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Team key management: a member's key confirmation link opens the main window, which opens the owner's
 * screen of the members' keys as the server keeps them; each member's key state, and the reminder
 * only for a member without a key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PublicKeyAdapterTest {

    /**
     * The rule supplies the signed-in account; both setup and server calls such as setTeam or
     * addTeamMember go through it and its server field.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void aMembersKeyReachesTheOwnersKeyScreenByTheConfirmationLink() throws Exception {
        // The plan is chosen at sign-in, before the team is created on the server for that
        // account's token.
        account.signIn("Team");
        // The team hangs off SignedInAccount.TOKEN, so the signed-in account owns it and the
        // members below join that token's team.
        account.server.setTeam(SignedInAccount.TOKEN, "Ops");
        // two members: one made its keys on its device, the other not yet
        for (String member : new String[]{"ann", "bob"}) {
            // Each member gets its own account whose token is "token-" plus its name, for example
            // "token-ann", and addTeamMember links that token to the owner's team.
            account.server.addAccount(member + "@example.com", "token-" + member);
            account.server.addTeamMember(SignedInAccount.TOKEN, "token-" + member);
        }
        // Only ann generates keys, with an ApiKey built from its own email and token; bob never
        // does, which is why its row later reads "Waiting for a public key".
        SignedInAccount.generateKeys(new ApiKey("ann@example.com", "token-ann", "c2FsdA==", "aG1hYy1zYWx0"));
        // The owner's keys are generated and the profile and vault synced before the link is
        // opened, so the key screen finds a complete account.
        account.generateKeys();
        account.syncProfileAndVault();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("termiuskeyconfirmation://confirm?publicKey=AAAA"));
        // The package manager resolves the link the way Android would, so the assert checks that
        // the main window is the activity claiming this scheme.
        ResolveInfo routed = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SshNavigationDrawerActivity.class.getName(), routed.activityInfo.name);
        // setClassName makes the link explicit to the resolved component, so MainWindowHost starts
        // exactly that activity with the link's data.
        SshNavigationDrawerActivity main = MainWindowHost.start(link.setClassName(routed.activityInfo.packageName,
                routed.activityInfo.name)).get();

        // The main window answers the link by starting another activity; that started intent is
        // given to the key screen so it gets the same extras.
        Intent opened = shadowOf(main).getNextStartedActivity();
        TeamPublicKeyManagementActivity keys = Robolectric.buildActivity(TeamPublicKeyManagementActivity.class, opened)
                .setup().get();
        RecyclerView list = keys.findViewById(R.id.keys_recycler);
        // Rows arrive asynchronously from the server; idleMainLooperUntil runs the main looper
        // until two rows exist, and the assert fails if they never do.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> list.getAdapter().getItemCount() == 2));
        // ann has a key that isn't approved yet, so its state asks for confirmation; bob has no
        // key at all.
        assertEquals("ann@example.com Confirm public key", row(list, 0));
        assertEquals("bob@example.com Waiting for a public key", row(list, 1));

        // once the keys are in, a pull down the list starts its refresh
        SwipeRefreshLayout refresh = keys.findViewById(R.id.keys_swipe_refresh_layout);
        // The first load's refresh must end before the pull, or isRefreshing below would already
        // be true and prove nothing.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> !refresh.isRefreshing()));
        pullDown(list);
        assertTrue(refresh.isRefreshing());
        // the toolbar's Navigate up, above the list
        Toolbar toolbar = keys.findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The up button is found by the content description the toolbar gives its navigation
        // button.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        MainWindowHost.tapOnScreen(up.get(0));
        // Finishing shows that the up tap closed the key screen.
        assertTrue(keys.isFinishing());
    }

    // the row as it shows on the screen: its member's e-mail and the state of the key
    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that isn't laid out; both
        // rows fit on the 640dp screen.
        View item = MainWindowHost.onScreen(list.findViewHolderForAdapterPosition(position).itemView);
        return MainWindowHost.onScreen((TextView) item.findViewById(ViewIds.member_email)).getText() + " "
                + MainWindowHost.onScreen((TextView) item.findViewById(ViewIds.status_text)).getText();
    }

    // a finger drawn down the list from its top, as a user pulls it to refresh
    private static void pullDown(View list) {
        int[] at = new int[2];
        // at[1] is the list's top edge in window pixels, the base of every y below.
        list.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // x 540 is the middle of the window: 360dp at xxhdpi (3x) is 1080 pixels wide.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, at[1] + 10, 0));
        // y runs 10, 40, …, 1000, which gives 34 moves, each stamped y milliseconds after the down
        // event.
        for (int y = 10; y <= 1000; y += 30) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 540, at[1] + y, 0));
        }
        // The up event comes 100 ms after the last move, 990 pixels below the down point.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 540, at[1] + 1000, 0));
        // Idling runs what the gesture posted, so the refresh has started before the caller
        // asserts it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMemberShowsTheStateOfItsPublicKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dark theme is set on the activity that serves as the rows' context before any row is
        // inflated.
        activity.setTheme(R.style.TermiusDark);
        // The three members cover the three states: no key (null, unapproved), a key approved, and
        // a key not yet approved.
        PublicKeyAdapter adapter = new PublicKeyAdapter(new ArrayList<>(Arrays.asList(
                new TeamMemberPublicKey(null, false, "new@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 AAAA", true, "approved@example.com"),
                new TeamMemberPublicKey("ssh-ed25519 BBBB", false, "pending@example.com"))));
        FrameLayout parent = new FrameLayout(activity);

        // Each entry holds the email, the status text and the reminder's visibility; only the
        // member without a key gets the reminder.
        String[][] expected = {
                {"new@example.com", "Waiting for a public key", "visible"},
                {"approved@example.com", "Approved", "gone"},
                {"pending@example.com", "Confirm public key", "gone"},
        };
        for (int i = 0; i < expected.length; i++) {
            // Each position gets a new holder of view type 0, so nothing carries over from one
            // bind to the next.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            View item = holder.itemView;
            assertEquals(expected[i][0], ((TextView) item.findViewById(ViewIds.member_email)).getText().toString());
            assertEquals(expected[i][1], ((TextView) item.findViewById(ViewIds.status_text)).getText().toString());
            // The email is the assertion message, so a failure names the member whose reminder is
            // wrong.
            assertEquals(expected[i][0], expected[i][2].equals("visible") ? View.VISIBLE : View.GONE,
                    item.findViewById(ViewIds.send_notification_email).getVisibility());
        }
    }
}
