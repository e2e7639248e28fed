/*
 * Carries this device's registration fields to the server. Each field is set through its own
 * setter and exposed to Gson under its JSON key; Gson leaves out null fields by default, so a
 * field never set is not part of the JSON.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** This device as the server registers it when the device is activated. */
public class MobileDevice {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("sub_name")
    private String subName;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("os_version")
    private String osVersion;
    /**
     * mobile_type and is_active have setters but no getters, so through this class they can only
     * be written, not read back.
     */
    @Expose
    @SerializedName("mobile_type")
    private String mobileType;
    @Expose
    @SerializedName("app_version")
    private String appVersion;
    /**
     * is_active is a Boolean object, not a boolean, so it stays null until set and is then left
     * out of the JSON; setActive(null) does the same.
     */
    @Expose
    @SerializedName("is_active")
    private Boolean active;
    @Expose
    @SerializedName("push_token")
    private String pushToken;

    public void setName(String name) {
        this.name = name;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getName() {
        return name;
    }

    public String getSubName() {
        return subName;
    }

    public String getToken() {
        return token;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPushToken() {
        return pushToken;
    }
}
