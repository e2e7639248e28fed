/*
 * Holds the SSH settings of a remote configuration on top of the shared base settings, reading
 * them from a Cursor and writing them back as ContentValues. The Cursor constructor lets the base
 * read its columns first and then reads the SSH columns. toContentValues likewise starts from the
 * base's map and adds the SSH columns, so one map carries the whole row. A column missing from the
 * cursor, or NULL in a numeric column, leaves its field null. Six SSH fields pass through the
 * cursor and the map; the rest live in memory only.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.config.base.BaseRemoteConfigDBModel;

public class SshRemoteConfigDBModel extends BaseRemoteConfigDBModel {

    private Long mStartupSnippetId;
    private Long mProxyId;
    private Boolean mUseMosh;
    private String mMoshServerCommand;
    private String mEnvironmentVariables;
    private Boolean mUseAgentForwarding;
    private Boolean mIsPortForwarding;
    private Integer mKeepAlivePackages;
    private Boolean mStrictCheckHostKey;
    private Integer mTimeout;
    private Boolean mUseSshKey;

    public SshRemoteConfigDBModel() {
    }

    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mStartupSnippetId = longOrNull(cursor, "start_up_snippet_id");
        mProxyId = longOrNull(cursor, "proxy_id");
        Integer useMosh = intOrNull(cursor, "is_use_mosh");
        // An integer flag becomes a Boolean: null stays null, 0 gives false and any other value,
        // such as 1, gives true.
        mUseMosh = useMosh == null ? null : useMosh != 0;
        int mosh = cursor.getColumnIndex("mosh_server_command");
        // A column absent from the cursor has index -1, so the field becomes null instead of
        // calling getString with -1.
        mMoshServerCommand = mosh == -1 ? null : cursor.getString(mosh);
        int env = cursor.getColumnIndex("env_variables");
        mEnvironmentVariables = env == -1 ? null : cursor.getString(env);
        Integer agent = intOrNull(cursor, "is_use_agent_forwarding");
        mUseAgentForwarding = agent == null ? null : agent != 0;
    }

    @Override
    public ContentValues toContentValues() {
        // The base's map comes first, so the shared columns and these SSH columns go out together
        // in one map.
        ContentValues values = super.toContentValues();
        values.put("start_up_snippet_id", mStartupSnippetId);
        values.put("proxy_id", mProxyId);
        // A null field is put as null, and the constructor reads that NULL back as null through
        // intOrNull.
        values.put("is_use_mosh", mUseMosh);
        values.put("mosh_server_command", mMoshServerCommand);
        values.put("env_variables", mEnvironmentVariables);
        values.put("is_use_agent_forwarding", mUseAgentForwarding);
        return values;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }

    public Long getProxyId() {
        return mProxyId;
    }

    public void setProxyId(Long proxyId) {
        mProxyId = proxyId;
    }

    public Boolean isUseMosh() {
        return mUseMosh;
    }

    public void setUseMosh(Boolean useMosh) {
        mUseMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        mMoshServerCommand = moshServerCommand;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public Boolean isUseAgentForwarding() {
        return mUseAgentForwarding;
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }

    /*
     * Settings of older versions that the schema has no columns for: they are carried while the
     * model is edited, not stored.
     */
    public void setIsPortForwarding(Boolean isPortForwarding) {
        mIsPortForwarding = isPortForwarding;
    }

    public void setKeepAlivePackages(Integer keepAlivePackages) {
        mKeepAlivePackages = keepAlivePackages;
    }

    public void setStrictCheckHostKey(Boolean strictCheckHostKey) {
        mStrictCheckHostKey = strictCheckHostKey;
    }

    public void setTimeout(Integer timeout) {
        mTimeout = timeout;
    }

    public void setUseSshKey(Boolean useSshKey) {
        mUseSshKey = useSshKey;
    }
}
