/*
 * Opens one feature screen inside a navigation host. The intent action picks a destination, which
 * is made the graph's start destination and opened with the intent extras as its arguments. Phones
 * are locked to portrait before the activity is created; tablets are left as they are.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.server.auditor.ssh.client.R;

public final class FragmentNavigationContainerActivity extends TransparentStatusBarActivity {
    /**
     * Holds no members; it only gives the class a static companion instance.
     */
    public static final Launcher Companion = new Launcher(null);

    public static final class Launcher {
        private Launcher() {
        }

        public /* synthetic */ Launcher(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private final void lockPortraitOnPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is SCREEN_ORIENTATION_PORTRAIT.
            setRequestedOrientation(1);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate, so the orientation is in place before the activity's
        // own setup runs.
        lockPortraitOnPhones();
        super.onCreate(bundle);
        setContentView(R.layout.fragment_container);
        String action = getIntent().getAction();
        Bundle extras = getIntent().getExtras();
        // Finds the controller of the navigation host in main_content. This needs setContentView
        // to have run first; otherwise findNavController throws.
        NavController controller = Navigation.findNavController(this, R.id.main_content);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(controller, "findNavController(this, R.id.main_content)");
        // A null or unrecognised action leaves the graph's own start destination showing and
        // ignores the extras.
        if (action != null) {
            // Each feature opens its own screen as the start destination of the graph.
            switch (action) {
                case "teamTrialViaSharingFeature":
                    controller.getGraph().setStartDestination(R.id.create_team_trial_flow);
                    // Extras may be null, in which case the destination opens with no arguments.
                    controller.navigate(R.id.create_team_trial_flow, extras);
                    break;
                case "snippetSharingFeature":
                    controller.getGraph().setStartDestination(R.id.shareSnippets);
                    controller.navigate(R.id.shareSnippets, extras);
                    break;
                case "teamTrialInviteMembersFeature":
                    controller.getGraph().setStartDestination(R.id.teamTrialExpiresInviteMembersFragment);
                    controller.navigate(R.id.teamTrialExpiresInviteMembersFragment, extras);
                    break;
                case "teamTrialShareGroupFeature":
                    controller.getGraph().setStartDestination(R.id.teamTrialExpiresShareGroupFragment);
                    controller.navigate(R.id.teamTrialExpiresShareGroupFragment, extras);
                    break;
                case "teamTrialManagePlanFeature":
                    controller.getGraph().setStartDestination(R.id.teamTrialExpiresManagePlanFragment);
                    controller.navigate(R.id.teamTrialExpiresManagePlanFragment, extras);
                    break;
                case "teamSurveyFeature":
                    controller.getGraph().setStartDestination(R.id.teamSurveyFragment);
                    controller.navigate(R.id.teamSurveyFragment, extras);
                    break;
                case "createDefaultSharedGroupFeature":
                    controller.getGraph().setStartDestination(R.id.createDefaultSharedGroupFragment);
                    controller.navigate(R.id.createDefaultSharedGroupFragment, extras);
                    break;
                default:
                    break;
            }
        }
    }
}
