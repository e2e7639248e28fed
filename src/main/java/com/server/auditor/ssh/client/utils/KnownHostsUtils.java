/*
 * Stores a known-host entry through the known-hosts adapter from ServiceLocator, but only when no
 * equal entry is already saved. The static block prepares separator byte arrays.
 */
package com.server.auditor.ssh.client.utils;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

import java.io.UnsupportedEncodingException;

public class KnownHostsUtils {
    // separators
    private final static byte[] spaceBytes = {' '};
    private static byte[] newlineBytes;

    static {
        // UTF-8 is a charset every Java platform must support, so the fallback to an empty array
        // is not expected to run.
        try {
            newlineBytes = "\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.INSTANCE.logException(e);
            newlineBytes = new byte[0];
        }
    }

    public static void addKnownHost(KnownHostsDBModel knownHostsModel) {
        KnownHostsDBAdapter knownHostsDBAdapter = ServiceLocator.getInstance().getKnownHostsDb();
        // Duplicate detection calls contains on the full item list, so it depends on
        // KnownHostsDBModel equality and loads every stored entry on each call.
        if (!knownHostsDBAdapter.getAllItems().contains(knownHostsModel)) {
            knownHostsDBAdapter.add(knownHostsModel);
        }
    }
}
