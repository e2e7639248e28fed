/*
 * Checked exception with no fields, message or constructors of its own.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

public final class GroupOperationException extends Exception {
}
