/*
 * Tracks one support ActionMode and whether it is showing, so a list driven by selection can start
 * it, refresh it or end it. The mode's callback must call onActionModeCreated and
 * onActionModeDestroyed. Those two methods flip the active flag and post a BooleanFlag on the
 * EventBus: false while the mode is up, true after it ends.
 */
package com.server.auditor.ssh.client.history;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.utils.EventBus;

public class ActionModeHolder {

    /**
     * Set by startActionMode and never cleared, so it keeps its last value after the mode is
     * destroyed; the active flag, not nullness, tells whether the mode is live.
     */
    private ActionMode actionMode;

    private boolean active = false;

    public ActionModeHolder() {
    }

    public void finishActionMode() {
        if (active && actionMode != null) {
            actionMode.finish();
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public boolean isActive() {
        return active;
    }

    public boolean onActionModeCreated(ActionMode mode, Menu menu, int menuResId) {
        active = true;
        // A menuResId of 0 means no menu is inflated for the mode.
        if (menuResId != 0) {
            mode.getMenuInflater().inflate(menuResId, menu);
        }
        EventBus.getInstance()
                .post(new BooleanFlag(false));
        // Returning true lets the support library go on and show the mode.
        return true;
    }

    public void onActionModeDestroyed() {
        EventBus.getInstance()
                .post(new BooleanFlag(true));
        active = false;
    }

    public void startActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    /** After a selection changed: ends the mode when nothing is selected, else starts it or refreshes its menu. */
    public void updateForSelection(AppCompatActivity activity, ActionMode.Callback callback, int selectedCount) {
        if (selectedCount == 0) {
            finishActionMode();
        } else if (!active) {
            startActionMode(activity, callback);
        } else {
            // The mode is already active and items are still selected, so invalidate only makes
            // the existing mode prepare its menu again.
            actionMode.invalidate();
        }
    }
}
