package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The launcher: shown while the app starts, it opens the main window and closes.
public final class SplashScreenActivity extends Activity {

    static final String MAIN_WINDOW = "com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent().setClassName(this, MAIN_WINDOW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
