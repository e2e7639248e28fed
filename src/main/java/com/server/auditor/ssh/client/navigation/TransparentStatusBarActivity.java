package com.server.auditor.ssh.client.navigation;

import android.content.pm.ActivityInfo;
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

    // 1: the screen's content is laid out under the transparent status bar too (full screen); 0: below it.
    protected int getStatusBarMode() {
        return 0;
    }

    // The orientation the screen keeps; unspecified unless a screen fixes one.
    protected int getOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getOrientation();
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        if (getStatusBarMode() == 1) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(systemUiFlags(decorView.getSystemUiVisibility()) | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
