/*
 * Adds nothing to SessionLogger; it gives SSH sessions a logger type of their own.
 */
package com.valmenex.terminal.transport.ssh.logging;

import app.terminal.session3.SessionLogger;

public class SshLogger extends SessionLogger {
}
