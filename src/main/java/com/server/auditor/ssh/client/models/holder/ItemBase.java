package com.server.auditor.ssh.client.models.holder;

public class ItemBase extends ItemViews {
    /**
     * Row id starts at minus one until a caller assigns one.
     */
    public long itemId = -1;
}
