package com.server.auditor.ssh.client.models.holder;

/**
 * Adds a visibility flag, true by default, to flagged row state.
 */
public class ExpandableItem extends FlaggedItem {

    public boolean isVisible = true;

}
