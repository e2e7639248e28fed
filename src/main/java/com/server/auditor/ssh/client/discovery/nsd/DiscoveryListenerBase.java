/*
 * Abstract base that adds nothing; concrete subclasses implement every NsdManager discovery
 * callback.
 */
package com.server.auditor.ssh.client.discovery.nsd;

import android.net.nsd.NsdManager;

public abstract class DiscoveryListenerBase implements NsdManager.DiscoveryListener {}
