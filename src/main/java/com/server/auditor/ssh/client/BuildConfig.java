package com.server.auditor.ssh.client;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.server.auditor.ssh.client";
    // The account page of the product's site; the address is a setting (system property) for local runs.
    public static final String ACCOUNT_MANAGEMENT =
            System.getProperty("termius.accountManagement", "http://127.0.0.1:8000/account");

    private BuildConfig() {
    }
}
