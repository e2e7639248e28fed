/*
 * Loads the team owner info kept in SecureStorage as raw bytes, decodes it as UTF-8 and passes the
 * resulting string to Callback2.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;

public final class OwnerInfoLoader {

    private final SecureStorage keyValueStorage;
    private final OwnerInfoLoader.Callback2 callback;

    public interface Callback2 {
        void onTeamOwnerInfoLoaded(String ownerInfo);
    }

    public OwnerInfoLoader(SecureStorage keyValueStorage, OwnerInfoLoader.Callback2 callback) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
    }

    public final void loadTeamOwnerInfo() {
        // The empty-array default means a missing entry decodes to an empty string rather than
        // failing.
        byte[] bytes = this.keyValueStorage.getBytes2("7465616D5F696E666F5F6F776E6572", new byte[0]);
        Charset charset = StandardCharsets.UTF_8;
        // The String constructor replaces malformed UTF-8 sequences with replacement characters
        // instead of throwing.
        String ownerInfo = new String(bytes, charset);
        this.callback.onTeamOwnerInfoLoaded(ownerInfo);
    }
}
