/*
 * Models a Telnet configuration with only the shared base settings; its Cursor constructor reads
 * just the base columns.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.base.BaseRemoteConfigDBModel;

public class TelnetRemoteConfigDBModel extends BaseRemoteConfigDBModel {

    public TelnetRemoteConfigDBModel() {
    }

    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
    }
}
