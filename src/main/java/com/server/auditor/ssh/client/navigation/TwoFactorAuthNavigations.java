/*
 * Builds the argument-free navigation directions for the install action from the two-factor setup
 * screen.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.server.auditor.ssh.client.R;

public class TwoFactorAuthNavigations {
    public static NavDirections installAuthyAction() {
        // ActionOnlyNavDirections carries only the action id and an empty arguments bundle.
        return new ActionOnlyNavDirections(R.id.action_configure_two_factor_auth_to_install_authy);
    }
}
