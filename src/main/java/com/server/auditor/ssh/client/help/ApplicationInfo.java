/*
 * Immutable value describing the running app and device: OS version, app version, device brand and
 * model. The no-argument constructor fills every field from android.os.Build plus a fixed app
 * version string, while the four-argument constructor takes the values as given. equals, hashCode
 * and toString all cover the same four fields, and null is allowed in any of them.
 */
package com.server.auditor.ssh.client.help;

import android.os.Build;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationInfo {
    private final String appVersion;

    public final String getAppVersion() {
        return this.appVersion;
    }

    private final String deviceBrand;

    public final String getDeviceBrand() {
        return this.deviceBrand;
    }

    private final String deviceModel;

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    private final String osVersion;

    public final String getOsVersion() {
        return this.osVersion;
    }

    public ApplicationInfo(String osVersion, String appVersion, String deviceBrand, String deviceModel) {
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public ApplicationInfo(String osVersion, String appVersion, String deviceBrand, String deviceModel, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 picks osVersion, 2 appVersion, 4 deviceBrand and 8 deviceModel. For example, mask
        // 5 takes the release and brand from Build but keeps the passed app version and model. The
        // marker argument is never read.
        this((defaultsMask & 1) != 0 ? Build.VERSION.RELEASE : osVersion,
                (defaultsMask & 2) != 0 ? "5.4.2" : appVersion,
                (defaultsMask & 4) != 0 ? Build.BRAND : deviceBrand,
                (defaultsMask & 8) != 0 ? Build.MODEL : deviceModel);
    }

    public ApplicationInfo() {
        // 15 is 1+2+4+8, so all four null arguments are replaced and none of them survives.
        this((String)null, (String)null, (String)null, (String)null, 15, (DefaultConstructorMarker)null);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once. Any other type is unequal, and otherwise each
        // of the four fields must match, with null equal only to null.
        if (this != other) {
            if (other instanceof ApplicationInfo) {
                ApplicationInfo info = (ApplicationInfo)other;
                if (!Intrinsics.areEqual(this.osVersion, info.osVersion) || !Intrinsics.areEqual(this.appVersion, info.appVersion) || !Intrinsics.areEqual(this.deviceBrand, info.deviceBrand) || !Intrinsics.areEqual(this.deviceModel, info.deviceModel)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are folded in constructor order with multiplier 31, and null counts as 0, so an
        // all-null instance hashes to 0.
        int result = (osVersion == null ? 0 : osVersion.hashCode()) * 31;
        result = (result + (appVersion == null ? 0 : appVersion.hashCode())) * 31;
        result = (result + (deviceBrand == null ? 0 : deviceBrand.hashCode())) * 31;
        return result + (deviceModel != null ? deviceModel.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ApplicationInfo(osVersion=" + osVersion + ", appVersion=" + appVersion + ", deviceBrand=" + deviceBrand
                + ", deviceModel=" + deviceModel + ")";
    }
}
