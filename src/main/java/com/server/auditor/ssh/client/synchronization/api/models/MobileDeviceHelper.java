/*
 * Collects device facts from android.os.Build, the app's version name from the package manager and
 * a device token kept in the app's key-value storage. Each getter works its value out on every
 * call; only getToken writes, and only when no token is stored.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** What the server is told about this device: its names, Android version, app version and device token. */
public class MobileDeviceHelper {

    private static final String KEY_DEVICE_TOKEN = "6170695F6465766963655F746F6B656E"; // api_device_token

    public String getName() {
        // Manufacturer and model joined by one space: MANUFACTURER "Acme" and MODEL "X1" give
        // "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSubName() {
        return Build.DEVICE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getType() {
        return "android";
    }

    public String getAppVersion() {
        Context context = TermiusApplication.getAppContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing package and a null version name both give an empty string, so the method
            // never returns null.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // The device token kept in the key-value storage (ServiceLocator.getDeviceToken keeps the same one).
    public String getToken() {
        // An absent key yields the empty default array, which decodes to an empty string and leads
        // to a new token below.
        String token = new String(AppSettings.getInstance().getKeyValueStorage()
                .getBytes(KEY_DEVICE_TOKEN, new byte[0]), StandardCharsets.UTF_8);
        if (token.isEmpty()) {
            // The random UUID is stored as UTF-8 bytes, so the next call finds it and returns the
            // same token.
            token = UUID.randomUUID().toString();
            AppSettings.getInstance().getKeyValueStorage().putBytes(KEY_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        }
        return token;
    }
}
