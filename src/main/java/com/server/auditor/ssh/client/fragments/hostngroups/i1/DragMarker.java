/*
 * Declares an empty marker interface; it defines no methods.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.i1;

@SuppressWarnings("WeakerAccess,unused")
public interface DragMarker {
}
