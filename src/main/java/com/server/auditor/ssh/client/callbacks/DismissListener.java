/*
 * A single callback that asks the implementer to dismiss itself.
 */
package com.server.auditor.ssh.client.callbacks;

public interface DismissListener {
    void dismiss();
}
