package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/** Learns the result of a request to SyncIntentService: its code and the bundle with "bundle_action". */
public interface SyncCallbackResultReceiver {
    void onServiceCallback(int resultCode, Bundle bundle);
}
