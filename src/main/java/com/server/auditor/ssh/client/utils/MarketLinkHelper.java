package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MarketLinkHelper {
    public static String getMarketUrl(Context context) {
        String packageName = "";
        // If the package lookup throws NameNotFoundException, it is swallowed and the id part of
        // the link stays empty.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException exc) {
        }
        return "market://details?id=" + packageName;
    }
}
