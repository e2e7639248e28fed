/*
 * Transports that a terminal session is created with and that TerminalSessionBase stores.
 */
package app.terminal.type;

public enum TransportType {
    SSH,
    Local,
    Telnet,
    MOSH
}
