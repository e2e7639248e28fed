/*
 * Builds a new MobileDevice describing this device on each call. Name, sub-name, token, OS
 * version, type and app version come from MobileDeviceHelper, and the push token is read from
 * SecureStorage. Every device built is marked active.
 */
package com.server.auditor.ssh.client.sync.device;

import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import kotlin.text.Charsets;

public final class MobileDeviceFactory {
    private final MobileDeviceHelper deviceInfoHelper;
    private final SecureStorage keyValueStorage;

    public MobileDeviceFactory(MobileDeviceHelper deviceInfoHelper, SecureStorage keyValueStorage) {
        this.deviceInfoHelper = deviceInfoHelper;
        this.keyValueStorage = keyValueStorage;
    }

    public final MobileDevice createMobileDevice() {
        final MobileDevice mobileDevice = new MobileDevice();

        mobileDevice.setName(this.deviceInfoHelper.getName());
        mobileDevice.setSubName(this.deviceInfoHelper.getSubName());
        mobileDevice.setToken(this.deviceInfoHelper.getToken());
        mobileDevice.setOsVersion(this.deviceInfoHelper.getOsVersion());
        mobileDevice.setMobileType(this.deviceInfoHelper.getType());
        mobileDevice.setAppVersion(this.deviceInfoHelper.getAppVersion());
        // Every device built here is marked active; there is no inactive case.
        mobileDevice.setActive(Boolean.TRUE);

        // The default is an empty byte array, so with nothing stored the push token becomes an
        // empty string, not null; stored bytes are read as UTF-8.
        final String pushToken = new String(keyValueStorage
                .getBytes2("66636D5F707573685F746F6B656E", new byte[0]), Charsets.UTF_8);
        mobileDevice.setPushToken(pushToken);
        return mobileDevice;
    }
}
