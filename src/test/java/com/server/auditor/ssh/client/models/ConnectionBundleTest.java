/*
 * Tests that Host and ActiveConnection survive a round trip through a parcelled Bundle with their
 * fields and their own class, and that an ActiveConnection holds its own copy of its settings. It
 * also tests how getUri and getType pick the scheme, and how patchConfig fills unset settings from
 * a group's. throughParcel performs the round trip and sshHost builds the host that most tests
 * start from. Each test builds fresh objects, so no state passes between tests.
 */
package com.server.auditor.ssh.client.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.terminal.type.OsType;

/** Connections go whole into the Bundles and Intents that screens pass, and say where they lead. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionBundleTest {

    /**
     * Because of the generic return, the caller's assignment casts to Host or ActiveConnection, so
     * a result of another class fails there.
     */
    private static <T> T throughParcel(String key, Connection connection) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, connection);
        Parcel parcel = Parcel.obtain();
        // The whole Bundle is written, then the position is rewound to 0; without the rewind,
        // readBundle would start reading at the end of the data.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The test's class loader lets the Bundle find the app's Parcelable classes when it reads
        // them back.
        Bundle read = parcel.readBundle(ConnectionBundleTest.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable(key);
    }

    /**
     * The host has id 3, address "web.example", SSH port 2222, identity user "deploy" with
     * password "secret" and a key, and group "Production"; the assertions below check these
     * values.
     */
    private static Host sshHost() {
        Identity identity = new Identity("Deploy", "deploy", "secret",
                new SshKeyDBModel("key", null, "PRIVATE", "PUBLIC"), 7L, true);
        SshProperties ssh = new SshProperties(2222, null, null, "UTF-8", identity, false, null);
        return new Host("web.example", "web", ssh, null, null, new GroupDBModel("Production"),
                OsType.Unknown.name(), 3L, null, null, 0, null);
    }

    @Test
    public void aHostAndAnOpenSessionComeBackWholeAsTheirOwnClass() {
        Host read = throughParcel("connection_bundle", sshHost());
        assertEquals(3L, read.getId());
        assertEquals("web", read.getHeaderText());
        assertEquals("Production", read.getGroup().getTitle());
        assertEquals(Integer.valueOf(2222), read.getSshProperties().getPort());
        // The password and the private key come back as well, not only the visible fields.
        assertEquals("secret", read.getSshProperties().getPassword());
        assertEquals("PRIVATE", read.getSshProperties().getSshKey().getPrivateKey());

        // A session built from the host keeps the host's id 3 as its host id, as checked on the
        // copy below.
        ActiveConnection session = new ActiveConnection(sshHost());
        session.setId(41);
        session.setConnectionStatus(ConnectionStatus.failed);
        session.setMetaPort("8080");
        ActiveConnection readSession = throughParcel("active", session);
        assertEquals(41L, readSession.getId());
        assertEquals(Long.valueOf(3L), readSession.getHostId());
        assertSame(ConnectionStatus.failed, readSession.getConnectionStatus());
        assertEquals("8080", readSession.getMetaPort());
        // The creation time is carried through the parcel rather than set again when the session
        // is read back.
        assertEquals(session.getCreatedAt(), readSession.getCreatedAt());
    }

    @Test
    public void anOpenSessionCopiesItsConnectionAndKeepsItsStateWhenCopied() {
        Host host = sshHost();
        ActiveConnection session = new ActiveConnection(host);
        // The creation time is set at construction in the form "yyyy-MM-dd HH:mm:ss", and a new
        // session starts out connecting.
        assertTrue(session.getCreatedAt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertSame(ConnectionStatus.connecting, session.getConnectionStatus());

        // Its settings are its own: changing them leaves the saved host as it was
        session.getSshProperties().setPort(22);
        // The host still reads 2222 after the session's port was set to 22, so the two do not
        // share their SshProperties.
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());

        session.setConnectionStatus(ConnectionStatus.success);
        session.setMetaHostAddress("10.0.0.5");
        // The clone keeps the status, the meta address, the creation time and the host id.
        ActiveConnection copy = (ActiveConnection) session.cloneConnection();
        assertSame(ConnectionStatus.success, copy.getConnectionStatus());
        assertEquals("10.0.0.5", copy.getMetaHostAddress());
        assertEquals(session.getCreatedAt(), copy.getCreatedAt());
        assertEquals(Long.valueOf(3L), copy.getHostId());
    }

    @Test
    public void theUriNamesTheKindOfSessionTheUserAndThePort() {
        Host host = sshHost();
        assertEquals("ssh://deploy@web.example:2222", host.getUri().toString());
        host.getSshProperties().setUseMosh(true);
        assertEquals("mosh://deploy@web.example:2222", host.getUri().toString());

        ActiveConnection typed = new ActiveConnection("10.1.1.1");
        typed.setConfig(ConnectionType.getConnectionType("telnet"), new TelnetProperties());
        assertEquals(ConnectionType.telnet, typed.getType());
        // TelnetProperties set no port and no user, so the URI holds just the scheme and the
        // address.
        assertEquals("telnet://10.1.1.1", typed.getUri().toString());

        // Both settings: the kind chosen with setType wins over what the settings allow
        typed.setConfig(ConnectionType.ssh, new SshProperties());
        // With SSH settings added to the telnet ones, the type reads both_ssh_telnet until setType
        // narrows it.
        assertEquals(ConnectionType.both_ssh_telnet, typed.getType());
        typed.setType(ConnectionType.telnet);
        assertEquals(ConnectionType.telnet, typed.getType());

        // A local shell has no URI at all.
        assertNull(new Host("localhost", "Local", new LocalProperties("/system/bin/sh")).getUri());
    }

    @Test
    public void groupSettingsFillOnlyWhatTheHostLeavesUnset() {
        SshProperties group = new SshProperties(2200, "Monokai", 14, "UTF-8",
                new Identity("ops", null, null, false), null, null);
        group.setEnvironmentVariables("LANG=C");

        SshProperties own = new SshProperties(null, "Solarized", null, null, null, null, null);
        // patchConfig copies only the fields the host leaves null: port null becomes 2200,
        // "Solarized" is kept, font size becomes 14, the user "ops" comes from the group's
        // identity, and the environment variables are copied.
        own.patchConfig(group);
        assertEquals(Integer.valueOf(2200), own.getPort());
        assertEquals("Solarized", own.getColorScheme());
        assertEquals(Integer.valueOf(14), own.getFontSize());
        assertEquals("ops", own.getUser());
        assertEquals("LANG=C", own.getEnvironmentVariables());

        // A local shell takes only the look
        LocalProperties local = new LocalProperties("/system/bin/sh");
        local.patchConfig(group);
        assertEquals("Monokai", local.getColorScheme());
        assertEquals("UTF-8", local.getCharset());

        // Port 0 counts as unset; each protocol has its own default
        assertEquals(22, new SshProperties(0, null, null, null, null, null, null).getPortOrDefaultValue());
        assertEquals(23, new TelnetProperties().getPortOrDefaultValue());
        assertEquals(2200, group.getPortOrDefaultValue());
    }
}
