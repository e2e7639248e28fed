package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The hosts an SSH config connects through, in order, and the local id of that config. */
public class ChainingHost {

    private Long mSshConfigId;
    private List<Host> mHostList = new ArrayList<>();

    public ChainingHost() {
    }

    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        mSshConfigId = sshConfigId;
        mHostList = hostList;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public List<Host> getHostList() {
        return mHostList;
    }

    public void setHostList(List<Host> hostList) {
        mHostList = hostList;
    }

    /** The chain as shown in the editor: each host's alias (its address where it has none), comma separated. */
    public String getHeader() {
        List<String> names = new ArrayList<>();
        for (Host host : mHostList) {
            names.add(TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
        }
        return TextUtils.join(", ", names);
    }
}
