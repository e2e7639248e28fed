/*
 * Test helper that waits until FragmentNavigationContainerActivity's navigation host shows a given
 * destination, then returns that screen's view. screen idles the main looper until the current
 * destination has the given id and the primary navigation fragment is resumed and of the
 * destination's class. It then checks that the activity has not finished.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

/** For the tests: the screens of FragmentNavigationContainerActivity's graph, as the flows show them. */
public final class FragmentContainerHost {

    /**
     * Only the static method is used, so no instances are made.
     */
    private FragmentContainerHost() {
    }

    /** The screen of the destination, once the flow shows it. */
    public static View screen(FragmentNavigationContainerActivity activity, int destination) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(SignedInAccount.idleMainLooperUntil(() -> {
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            NavDestination current = host.getNavController().getCurrentDestination();
            // The class-name check keeps the wait going while the previous screen is still the
            // primary fragment during the transition.
            return current.getId() == destination && shown != null && shown.isResumed()
                    && shown.getClass().getName().equals(((FragmentNavigator.Destination) current).getClassName());
        }));
        assertFalse(activity.isFinishing());
        // Returns the view of the same primary fragment that the wait checked.
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }
}
