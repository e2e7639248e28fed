/*
 * Hands the widget host a new SaListRemoteViewsFactory, built on the application context, for each
 * adapter intent it asks about.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class SaListRemoteViewsService extends RemoteViewsService {
    private SaListRemoteViewsFactory factory;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        factory = new SaListRemoteViewsFactory(getApplicationContext());
        return factory;
    }
}
