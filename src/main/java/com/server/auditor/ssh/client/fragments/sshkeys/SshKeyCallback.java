/*
 * Single-method callback that hands a KeyGroup to its implementer.
 */
package com.server.auditor.ssh.client.fragments.sshkeys;

import com.server.auditor.ssh.client.keymanager.KeyGroup;

public interface SshKeyCallback {
    void onKeyAction(KeyGroup key);
}
