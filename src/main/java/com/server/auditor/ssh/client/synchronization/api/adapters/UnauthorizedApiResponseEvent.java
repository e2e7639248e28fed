package com.server.auditor.ssh.client.synchronization.api.adapters;

/** Posted on the app's bus when the server refused the account's API key (401) during a sync. */
public class UnauthorizedApiResponseEvent {
}
