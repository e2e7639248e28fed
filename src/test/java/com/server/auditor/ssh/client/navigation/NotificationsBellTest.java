/*
 * Robolectric tests of the in-app messages behind the drawer's bell. A signed-in account's server
 * messages are listed in the notifications list. A survey picked there opens the team survey
 * screen, whose answer reaches the server through a started service. NavigationController's dot
 * type changes when the bell is shown, when the back stack is cleared and on a rooted device. The
 * controller posts its state, so every read first idles the main looper.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.repo.BellSettings;
import com.server.auditor.ssh.client.app.repo.HostStore;
import com.server.auditor.ssh.client.app.repo.IdentityStore;
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app notifications behind the drawer's bell (NavigationController): the account's messages on
 * the server, listed by the bell's notifications list, where a survey opens with the rating picked and
 * sends the answer; the bell's dot.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsBellTest {

    /**
     * Builds the controller over real stores that share the given preferences; `rooted` is what
     * IdentityStore's first supplier reports, and the second supplier always returns 0.
     */
    private NavigationController controller(boolean rooted, AppSharedPreferences prefs) {
        return new NavigationController(new KeyValueGsonStore(prefs, new Gson()),
                new HostStore(AppServices.INSTANCE.getAppConfig(), AppServices.INSTANCE.getIoDispatcher()),
                new IdentityStore(() -> rooted, () -> 0L), new BellSettings(prefs), null, null,
                AppSettings.getInstance());
    }

    // The controller posts the state it builds: it is there once the main looper ran.
    private static InAppMessageContainer current(NavigationController controller) {
        androidx.lifecycle.LiveData<InAppMessageContainer> state = controller.getTrialStateLiveData();
        // Runs the value the controller posted; reading before this could return an older value or
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return state.getValue();
    }

    /**
     * Gives each test an account and its server, reached through `account.server` and
     * `SignedInAccount.TOKEN`.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aSurveyStoredOnTheServerIsListedAndSendsTheRatingAndCommentPicked() throws Exception {
        // A signed-in trial account with keys and a synced vault, so the drawer shows the trial
        // header touched below.
        account.signInWithKeysAndSync("Trial", null);
        // An empty link makes a plain notification at position 0; the second message's survey link
        // makes it render as the survey at position 1.
        account.server.addInAppMessage(SignedInAccount.TOKEN, "New hosts view", "Hosts are grouped by tag.", "");
        account.server.addInAppMessage(SignedInAccount.TOKEN, "Your team", "How does Termius work for your team?",
                "termius-message://team-survey");
        SshNavigationDrawerActivity main = MainWindowHost.open();
        // the trial header's parts under the bell: the account's (its title) opens the profile, the subscription's the plans
        MainWindowHost.pickInDrawer(main, drawer -> MainWindowHost.touchOnScreen(drawer.findViewById(R.id.trial_header_title)));
        // Each call takes the next queued intent off the queue, so the following assertion sees
        // only the plans screen started afterwards.
        assertEquals(UserProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MainWindowHost.pickInDrawer(main, drawer -> MainWindowHost.touchOnScreen(drawer.findViewById(R.id.trial_header_learn_more)));
        assertEquals(TermiusTrialExpiredActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opens the list and expects exactly the two messages added above.
        RecyclerView list = MainWindowHost.openNotifications(main, 2);
        View survey = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New hosts view", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notification_title)).getText().toString());
        assertEquals("How does Termius work for your team?",
                ((TextView) survey.findViewById(R.id.survey_description)).getText().toString());
        // Picking a rating in the list starts the survey screen, with the intent read just below.
        survey.findViewById(R.id.emoji_neutral_view).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        FragmentNavigationContainerActivity surveyScreen =
                Robolectric.buildActivity(FragmentNavigationContainerActivity.class, opened).setup().get();
        View form = FragmentContainerHost.screen(surveyScreen, R.id.teamSurveyFragment);
        // The neutral selector being shown proves that the rating picked in the list was carried
        // into the form.
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> form.findViewById(R.id.emoji_neutral_selector).isShown()));
        form.findViewById(R.id.emoji_good_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking "good" hides the neutral selector, so only one rating stays selected.
        assertEquals(View.GONE, form.findViewById(R.id.emoji_neutral_selector).getVisibility());
        ((EditText) form.findViewById(R.id.text_feedback_input_field)).setText("Sharing works well");
        form.findViewById(R.id.leave_feedback_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Submitting closes the form, but the answer is sent by a started service, which
        // Robolectric does not run on its own; runStartedService runs the one with this action.
        assertTrue(surveyScreen.isFinishing());
        SignedInAccount.runStartedService("action_send_survey_feedback");
        JsonObject answer = account.server.surveyAnswers(SignedInAccount.TOKEN).get(0);
        // The "good" rating is sent as score 4 with the typed comment, as a FEEDBACK response.
        assertEquals(4, answer.get("score").getAsInt());
        assertEquals("Sharing works well", answer.get("comment").getAsString());
        assertEquals("FEEDBACK", answer.get("response_type").getAsString());
    }

    /**
     * Uses no server messages: only the controller's own state is checked.
     */
    @Test
    public void serverBellShowsAMediumDotUntilLogoutAndARootedDeviceACriticalOne() {
        // Both controllers below share these preferences.
        AppSharedPreferences prefs = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        NavigationController plain = controller(false, prefs);
        // The first call builds the state; the idle lets its posted value land before showBell.
        plain.getTrialStateLiveData();
        shadowOf(Looper.getMainLooper()).idle();

        plain.showBell();
        shadowOf(Looper.getMainLooper()).idle();
        // showBell sets the dot to "medium".
        assertEquals("medium", plain.getTrialStateLiveData().getValue().getDotType());

        // Clearing the back stack empties the message list and the dot type.
        plain.clearBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        InAppMessageContainer cleared = plain.getTrialStateLiveData().getValue();
        assertTrue(cleared.getInAppMessages().isEmpty());
        // Asked again through `current`, the dot stays empty.
        assertEquals("", current(plain).getDotType());

        // A fresh controller whose IdentityStore reports a rooted device gets a "critical" dot
        // with a single message, one that NotificationItem marks as rooted.
        InAppMessageContainer rooted = current(controller(true, prefs));
        assertEquals("critical", rooted.getDotType());
        assertEquals(1, rooted.getInAppMessages().size());
        assertTrue(NotificationItem.fromMessage(rooted.getInAppMessages().get(0)).isRooted());
    }
}
