/*
 * Contract for anything that supplies its title as an integer Android resource id.
 */
package com.server.auditor.ssh.client.callbacks;

public interface TitleProvider {
    int getTitleResId();
}
