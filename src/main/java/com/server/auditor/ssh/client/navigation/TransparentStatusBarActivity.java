package com.server.auditor.ssh.client.navigation;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

// Base of the app's screens: draws the content under a transparent status bar.
public abstract class TransparentStatusBarActivity extends AppCompatActivity {

    // The system UI flags for a transparent status bar over the given flags of the window.
    public static int systemUiFlags(int flags) {
        return flags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
