package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import app.terminal.type.OsType;

/** A saved host of the vault, with its group and how often and when it was used. */
public class Host extends BaseConnection {

    private GroupDBModel mGroup;
    private String mRecentConnectionDate;
    private String mInteractionDate;
    private int mUseCounter;
    private boolean mIsShared;

    public Host(String host) {
        this(host, null, (SshProperties) null);
    }

    public Host(String host, String alias, SshProperties sshProperties) {
        super(host, alias, sshProperties, null, null);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        super(host, alias, null, null, localProperties);
    }

    /** A host as the editor makes it, not saved yet. */
    public Host(String host, String alias, SshProperties sshProperties, TelnetProperties telnetProperties,
                LocalProperties localProperties, GroupDBModel group, boolean isShared) {
        super(host, alias, sshProperties, telnetProperties, localProperties);
        mGroup = group;
        mIsShared = isShared;
    }

    /** A copy of another connection, not saved yet, as a host. */
    public Host(String host, String alias, SshProperties sshProperties, TelnetProperties telnetProperties,
                LocalProperties localProperties, GroupDBModel group, String osModelType, Boolean backspaceType) {
        this(host, alias, sshProperties, telnetProperties, localProperties, group, osModelType, -1L, null, null, 0,
                backspaceType);
    }

    public Host(String host, String alias, SshProperties sshProperties, TelnetProperties telnetProperties,
                LocalProperties localProperties, GroupDBModel group, String osModelType, long id,
                String recentConnectionDate, String interactionDate, int useCounter, Boolean backspaceType) {
        super(host, alias, sshProperties, telnetProperties, localProperties);
        mGroup = group;
        // Throws IllegalArgumentException for a name that is no OsType (HostLoader skips such hosts)
        mOsModelType = osModelType == null ? OsType.Unknown : OsType.valueOf(osModelType);
        mId = id;
        mRecentConnectionDate = recentConnectionDate;
        mInteractionDate = interactionDate;
        mUseCounter = useCounter;
        mBackspaceType = backspaceType;
    }

    @Override
    public GroupDBModel getGroup() {
        return mGroup;
    }

    public void setGroup(GroupDBModel group) {
        mGroup = group;
    }

    /** The title a list shows: the alias, or the address where there is none. */
    public String getHeaderText() {
        return TextUtils.isEmpty(mAlias) ? mHost : mAlias;
    }

    public String getRecentConnectionDate() {
        return mRecentConnectionDate;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public void setInteractionDate(String interactionDate) {
        mInteractionDate = interactionDate;
    }

    public int getUseCounter() {
        return mUseCounter;
    }

    public boolean isShared() {
        return mIsShared;
    }

    public void setShared(boolean shared) {
        mIsShared = shared;
    }

    /** The row this host is saved as, with the local ids of its settings and its group. */
    public HostDBModel toDBModel(Long sshConfigId, Long telnetConfigId, Long localConfigId, Long groupId,
                                 String recentConnectionDate, String interactionDate) {
        HostDBModel model = new HostDBModel(mAlias, mOsModelType.name(), mHost, sshConfigId, telnetConfigId,
                localConfigId, groupId, mBackspaceType, interactionDate);
        model.setRecentConnectionDate(recentConnectionDate);
        model.setUseCounter(mUseCounter);
        model.setShared(mIsShared);
        return model;
    }

    /** The saved row with this host's title, address, OS and group; its settings and sync state as they were. */
    public HostDBModel patchHostDBModel(HostDBModel current) {
        current.setTitle(mAlias);
        current.setAddress(mHost);
        current.setOsName(mOsModelType.name());
        current.setGroupId(mGroup == null ? null : mGroup.getIdInDatabase());
        return current;
    }

    @Override
    public Connection cloneConnection() {
        Host copy = new Host(mHost, mAlias, mSshProperties == null ? null : new SshProperties(mSshProperties),
                mTelnetProperties, mLocalProperties, mGroup, mOsModelType.name(), mId, mRecentConnectionDate,
                mInteractionDate, mUseCounter, mBackspaceType);
        copy.setShared(mIsShared);
        return copy;
    }

    /** Makes this host stand for the saved host with this id (a hop of a chain reached another way). */
    public void setHostId(Long hostId) {
        mId = hostId == null ? -1L : hostId;
    }
}
