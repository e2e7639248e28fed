/*
 * Checks the home-screen widget's host list through its RemoteViewsFactory. Two hosts are added to
 * the hosts database, and the factory is taken from SaListRemoteViewsService. Each
 * onDataSetChanged call reloads what getCount and getViewAt then report. The preference flag is
 * written between two reloads, so the same factory is seen both off and on.
 */
package com.server.auditor.ssh.client.screenwidget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home-screen widget: the widget's list service shows the saved hosts, by title under the
 * Hosts header, once the account's profile has enabled the widget (a paid plan); before, it shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsWidgetListTest {

    /**
     * Reads the text of one view in an inflated widget row; the cast expects the id to name a
     * TextView.
     */
    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetListsTheSavedHostsOnlyWhenTheProfileEnabledIt() {
        // One host has a title and the other has none; the untitled one is expected to be listed
        // under its address instead.
        ServiceLocator.getInstance().getHostsDb().add(
                new HostDBModel("web", null, "10.0.0.5", null, null, null, null, false, null));
        ServiceLocator.getInstance().getHostsDb().add(
                new HostDBModel(null, null, "db.example", null, null, null, null, false, null));
        Context app = RuntimeEnvironment.getApplication();
        // The factory comes from the service's onGetViewFactory, and onCreate is called on it
        // before any reload, in the order a widget host uses.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(SaListRemoteViewsService.class)
                .onGetViewFactory(new Intent(app, SaListRemoteViewsService.class));
        factory.onCreate();

        // With the flag never written, a reload yields zero rows even though two hosts are stored.
        factory.onDataSetChanged();
        assertEquals("the widget is off until a profile enables it", 0, factory.getCount());

        // What the sync stores from a paid account's profile (SyncIntentService: is_widget_enabled = pro mode).
        AppSettings.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", true).apply();
        // The same factory is reloaded after the flag is written; apply updates the in-memory
        // preferences at once, so this reload already sees the flag.
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        // RemoteViews are inflated into real views against a throwaway parent, so their texts and
        // visibilities can be read.
        FrameLayout parent = new FrameLayout(app);
        View first = factory.getViewAt(0).apply(app, parent);
        View second = factory.getViewAt(1).apply(app, parent);
        // The Hosts header shows only on the first row and is gone on the second, and db.example
        // is expected ahead of web.
        assertEquals("Hosts", textOf(first, R.id.tvHeaderListItem));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvHeaderListItem).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tvHeaderListItem).getVisibility());
        assertEquals("db.example", textOf(first, R.id.header_text));
        assertEquals("web", textOf(second, R.id.header_text));
    }
}
