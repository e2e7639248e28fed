/*
 * Turns an object into its display text; HostPicker uses it to label hosts.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

@SuppressWarnings("WeakerAccess")
public interface LabelProvider<T> {
    String getLabel(T object);
}
