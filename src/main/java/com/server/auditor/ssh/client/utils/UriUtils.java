package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valmenex.terminal.utils.logging.ErrorReporter;

import z.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class UriUtils {

    public static boolean isValidSshUri(URI uri) {
        return isValidSshHost(uri.getHost()) && isValidUserInfo(uri.getUserInfo());
    }

    public static boolean isValidSshHost(String host) {
        URI uri = UriUtils.makeSshUri("root", host, 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidUserInfo(String userInfo) {
        URI uri = UriUtils.makeSshUri(userInfo, "localhost", 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static URI makeMoshUri(String userHost, String userInfo, Integer port) {
        return buildUri("mosh", userHost, userInfo, port, 22);
    }

    public static URI makeSshUri(String userInfo, String userHost, Integer port) {
        return buildUri("ssh", userHost, userInfo, port, 22);
    }

    @Nullable
    public static URI makeTelnetUri(String userHost, String userInfo, Integer port) {
        return buildUri("telnet", userHost, userInfo, port, 23);
    }

    private static URI buildUri(String schemeName, String userHost, String userInfo, Integer port, int defaultPort) {
        if (TextUtils.isEmpty(userHost)) {
            return null;
        }

        port = (port == null || port == 0) ? defaultPort : port;

        try {
            String userInfoCoded = TextUtils.isEmpty(userInfo) ? null : userInfo;
            try {
                if (!TextUtils.isEmpty(userInfo)) {
                    userInfoCoded = URLEncoder.encode(userInfo, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                ErrorReporter.INSTANCE.logException(e);
            }

            final URI uri = new URI(schemeName, userInfoCoded, userHost, port, null, null, null);
            if (!TextUtils.isEmpty(uri.getHost())) {
                return uri;
            } else {
                a.a("makeUri() called with: host = [%s], port = [%d]", userHost, port);
                a.c("uri.getHost() is empty!");
            }
        } catch (URISyntaxException e) {
            // do nothing
        }

        return null;
    }
}
