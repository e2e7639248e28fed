package com.server.auditor.ssh.client.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.valmenex.termius.libtermius.wrappers.ConnectionSteps;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the main window for a test as Android would: with the app's session storage service bound (Robolectric runs none by itself). */
public final class MainWindowHost {

    private MainWindowHost() {
    }

    public static SshNavigationDrawerActivity open() {
        return start().get();
    }

    public static ActivityController<SshNavigationDrawerActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
    }

    /** The main window opened with the intent the app sends it (a launcher shortcut's, a widget's...). */
    public static ActivityController<SshNavigationDrawerActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        ActivityController<SshNavigationDrawerActivity> main =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The drawer's item tapped, and the drawer closed (its end shows the section); returns the screen shown. */
    public static Fragment openSection(SshNavigationDrawerActivity main, int itemId) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView items = main.findViewById(R.id.nav_view);
        if (items.getMenu().findItem(itemId) == null) {
            items = main.findViewById(R.id.nav_view_bottom);
        }
        items.getMenu().performIdentifierAction(itemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the item of the list that shows the text, once the list shows it (laid out as on a screen). */
    public static void tap(RecyclerView list, String text) throws InterruptedException {
        AtomicReference<View> shown = new AtomicReference<>();
        ConnectionSteps.waitFor("an item showing " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    shown.set(list.getChildAt(i));
                }
            }
            return shown.get() != null;
        });
        // the item's row, or the part of it that takes the touch
        View item = shown.get();
        (item.hasOnClickListeners() ? item : item.findViewById(R.id.clickable_layout)).performClick();
        // the screen's next frames: what the tap opens is laid out and shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts a view shows, its children's in order, each followed by '|'. */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
