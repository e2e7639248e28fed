/*
 * Carries a single flag telling event-bus subscribers whether an action mode is being shown or
 * hidden.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

public class ActionModeEvent {

    private boolean visible;

    public ActionModeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
