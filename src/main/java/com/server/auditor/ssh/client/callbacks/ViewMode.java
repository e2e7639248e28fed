/*
 * Enumerates exactly two display modes for showing items: a list or a grid.
 */
package com.server.auditor.ssh.client.callbacks;

public enum ViewMode {
    LIST_MODE,
    GRID_MODE
}
