/*
 * Forwards a device activation request, together with its reUpload flag, to
 * SyncServiceHelper.activateDevice. It holds no state except that helper.
 */
package com.server.auditor.ssh.client.interactors.sync;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SyncServiceWrapper {
    private final SyncServiceHelper syncHelper;
    
    public SyncServiceWrapper(final SyncServiceHelper syncServiceHelper) {
        Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        this.syncHelper = syncServiceHelper;
    }
    
    /**
     * reUpload is passed on unchanged; its effect is decided inside activateDevice.
     */
    public final void activate(final boolean reUpload) {
        syncHelper.activateDevice(reUpload);
    }
    
}
