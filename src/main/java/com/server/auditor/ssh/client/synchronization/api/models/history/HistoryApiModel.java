/*
 * Builds the JSON of one connection history entry from a LastConnectionDbModel by copying each
 * connection field one to one, and Gson reads the same JSON back into it. The getters expose
 * whatever either path filled in. The constructor never sets the server id, so it is null on the
 * sending side and only takes a value when Gson reads an "id" key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

/**
 * A connection history entry as its JSON travels (encrypted) in the "command" of a history record:
 * the fields of the connection, with "version_code" 1, the only version the readers accept.
 */
public class HistoryApiModel {

    /**
     * The initializer runs only through the constructor. The class has no no-argument constructor,
     * so Gson creates instances without running initializers, and on reading this field holds the
     * JSON's value, or 0 when the key is missing.
     */
    @SerializedName("version_code")
    private int versionCode = 1;

    @SerializedName("id")
    private Long idOnServer;

    @SerializedName("title")
    private String title;

    @SerializedName("connection_type")
    private String connectionType;

    @SerializedName("username")
    private String userName;

    @SerializedName("host")
    private String host;

    /**
     * A boxed Integer, so a row without a port gives null here, and under Gson's default of
     * skipping nulls the JSON then has no "port" key.
     */
    @SerializedName("port")
    private Integer port;

    @SerializedName("startup_command")
    private String startupCommand;

    @SerializedName("color_scheme")
    private String colorScheme;

    @SerializedName("charset")
    private String charset;

    @SerializedName("local_shell_path")
    private String localShellPath;

    @SerializedName("local_shell_argc")
    private String localShellArgc;

    @SerializedName("mosh_server_command")
    private String moshServerCommand;

    /**
     * Primitive, so a read without an "is_use_mosh" key yields false.
     */
    @SerializedName("is_use_mosh")
    private boolean useMosh;

    @SerializedName("host_os")
    private String hostOsName;

    @SerializedName("connection_status")
    private int connectionStatus;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("env_variables")
    private String environmentVariables;

    /**
     * dbModel must be non-null. Every field except the version and the server id comes from it,
     * with no checks or conversion.
     */
    public HistoryApiModel(LastConnectionDbModel dbModel) {
        title = dbModel.getTitle();
        connectionType = dbModel.getConnectionType();
        userName = dbModel.getUserName();
        host = dbModel.getHost();
        port = dbModel.getPort();
        startupCommand = dbModel.getStartupCommand();
        colorScheme = dbModel.getColorScheme();
        charset = dbModel.getCharset();
        localShellPath = dbModel.getLocalShellPath();
        localShellArgc = dbModel.getLocalShellArgc();
        moshServerCommand = dbModel.getMoshServerCommand();
        useMosh = dbModel.isUseMosh();
        hostOsName = dbModel.getHostOsName();
        connectionStatus = dbModel.getConnectionStatus();
        errorMessage = dbModel.getErrorMessage();
        createdAt = dbModel.getCreatedAt();
        environmentVariables = dbModel.getEnvironmentVariables();
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public String getTitle() {
        return title;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getUserName() {
        return userName;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getStartupCommand() {
        return startupCommand;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public String getCharset() {
        return charset;
    }

    public String getLocalShellPath() {
        return localShellPath;
    }

    public String getLocalShellArgc() {
        return localShellArgc;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public boolean isUseMosh() {
        return useMosh;
    }

    public String getHostOsName() {
        return hostOsName;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the "env_variables" value as one string, exactly as copied from the database model
     * or read from JSON.
     */
    public String getEnvironmenVariables() {
        return environmentVariables;
    }
}
