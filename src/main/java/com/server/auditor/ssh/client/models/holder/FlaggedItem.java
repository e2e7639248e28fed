package com.server.auditor.ssh.client.models.holder;

/**
 * Adds checked, highlighted and expanded flags, all initially false.
 */
public class FlaggedItem extends ItemBase {
    public boolean isChecked = false;
    public boolean isHighlighted = false;
    public boolean isExpanded = false;
}
