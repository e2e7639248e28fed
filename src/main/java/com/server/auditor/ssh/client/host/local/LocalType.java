/*
 * Lists the two local shell choices in spinner order, so getLocalType maps position 0 to SH and 1
 * to CUSTOM. Each constant supplies its own path hint string.
 */
package com.server.auditor.ssh.client.host.local;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

enum LocalType {
    SH {
        @Override
        public String getPath() {
            return TermiusApplication.getAppContext().getString(R.string.path_local_sh_hint);
        }
    },
    CUSTOM {
        @Override
        public String getPath() {
            return TermiusApplication.getAppContext().getString(R.string.path_local_hint);
        }
    };

    /**
     * A position outside 0 to 1 throws ArrayIndexOutOfBoundsException.
     */
    public static LocalType getLocalType(int position) {
        return LocalType.values()[position];
    }

    public abstract String getPath();
}
