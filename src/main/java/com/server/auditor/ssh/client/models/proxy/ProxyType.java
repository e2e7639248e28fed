/*
 * Proxy protocols; lookups match these names against stored type strings exactly.
 */
package com.server.auditor.ssh.client.models.proxy;

public enum ProxyType {
    http,
    socks,
    socks4
}
