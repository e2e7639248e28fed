/*
 * Sets the action bar title from a TitleProvider's string resource; for the user info title it
 * shows the logged-in user's username instead.
 */
package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.callbacks.TitleProvider;

public class ActionBarTitleUpdater {

    private ActionBar actionBar;

    public ActionBarTitleUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void updateTitle(TitleProvider titleProvider) {
        if(titleProvider == null)
            return;

        int titleResId = titleProvider.getTitleResId();
        // A zero resource id or a missing action bar leaves the current title unchanged.
        if(actionBar != null && titleResId != 0) {
            // The username replaces the title only when both the id is user_info_title and the
            // user is logged in; otherwise the resource string is used.
            boolean isUserSet = titleResId == R.string.user_info_title &&
                    AppSettings.getInstance().isLoggedIn();
            if (isUserSet)
                actionBar.setTitle(AppSettings.getInstance().getApiKey().getUsername());
            else
                actionBar.setTitle(titleResId);
        }
    }
}
