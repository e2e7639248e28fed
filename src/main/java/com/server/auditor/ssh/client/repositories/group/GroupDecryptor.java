/*
 * Decrypts a group's full data through the Encryptor, asking for a GroupFullData result; the
 * method returns at once without suspending.
 */
package com.server.auditor.ssh.client.repositories.group;

import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;

import kotlin.coroutines.Continuation;

public final class GroupDecryptor {
    private final Encryptor encryptor;

    public GroupDecryptor(Encryptor encryptByAnnotation) {
        this.encryptor = encryptByAnnotation;
    }

    public final Object decryptGroup(GroupFullData groupFullData, Continuation<? super GroupFullData> continuation) {
        // No cast is made here; callers get whatever decrypt returns for GroupFullData.class.
        final Object decryptedGroupFullData = encryptor.decrypt(groupFullData, GroupFullData.class);
        return decryptedGroupFullData;
    }
}
