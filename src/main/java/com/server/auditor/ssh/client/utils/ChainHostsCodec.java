/*
 * Encodes a chain of hosts as a string of ids separated by spaces, and decodes that string back
 * into ids or into connections loaded from the sync manager. The encoders add a trailing space
 * after each id, so ids 3 and 7 become "3 7 ". String.split drops the trailing empty token when
 * decoding.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostLoader;

import java.util.ArrayList;
import java.util.List;

public class ChainHostsCodec {

    private static final String SPACE = " ";

    public static String hostsToIdString(List<Host> hosts) {
        // A null or empty list yields "", which the decoders treat as empty input.
        String hostsString = "";
        if (hosts != null && !hosts.isEmpty()) {
            for (Host host : hosts) {
                hostsString = hostsString.concat(String.valueOf(host.getId())).concat(SPACE);
            }
        }
        return hostsString;
    }

    public static String idsToString(ArrayList<Long> ids) {
        String hostsString = "";
        if (ids != null && !ids.isEmpty()) {
            for (Long id : ids) {
                hostsString = hostsString.concat(String.valueOf(id)).concat(SPACE);
            }
        }
        return hostsString;
    }

    /**
     * Empty input returns null here, while idStringToIds returns an empty list. A token that is
     * not a number, including an empty token from two spaces in a row, makes Long.parseLong throw
     * NumberFormatException.
     */
    public static ArrayList<Host> idStringToConnections(String hosts) {
        if (TextUtils.isEmpty(hosts)) {
            return null;
        }

        HostLoader hostLoader = ServiceLocator.getInstance().getSyncManager();

        String[] splittedString = hosts.split(SPACE);
        ArrayList list = new ArrayList<>();
        for (String id : splittedString) {
            // Ids for which getHost returns null are skipped, so the result can be shorter than
            // the id string.
            BaseConnection baseConnection = hostLoader.getHost(Long.parseLong(id));
            if (baseConnection != null) {
                // mergeGroupConfig runs before the port check, so the check sees the values left
                // by that call.
                TerminalConnectionManager.mergeGroupConfig(baseConnection);
                // A port of null or 0 becomes 22, but only when SSH properties exist. Connections
                // without them are added unchanged.
                if (baseConnection.getSshProperties() != null && (baseConnection.getSshProperties().getPort() == null
                        || baseConnection.getSshProperties().getPort() == 0)) {
                    baseConnection.getSshProperties().setPort(22);
                }
                list.add(baseConnection);
            }
        }

        return list;
    }

    public static ArrayList<Long> idStringToIds(String hosts) {
        if (TextUtils.isEmpty(hosts)) {
            return new ArrayList<>();
        }

        String[] splittedString = hosts.split(SPACE);
        ArrayList<Long> list = new ArrayList<>();
        for (String s : splittedString) {
            // Long.valueOf throws NumberFormatException on a token that is not a number.
            list.add(Long.valueOf(s));
        }

        return list;
    }
}
