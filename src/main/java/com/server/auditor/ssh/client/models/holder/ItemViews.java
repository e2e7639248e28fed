package com.server.auditor.ssh.client.models.holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon and three text views a row shows; all stay null until assigned.
 */
public class ItemViews {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView extra;
}
