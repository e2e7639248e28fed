package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncConstants {

    private SyncConstants() {
    }

    /** The formats of the time of the last sync that the settings keep ("last_sync_datetime") and show. */
    public static final class LastSyncTime {
        public static final SimpleDateFormat sLastSyncFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        public static final SimpleDateFormat sLastSyncFomratToday =
                new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        private LastSyncTime() {
        }
    }
}
