package com.server.auditor.ssh.client.screenwidget;

import android.graphics.drawable.Drawable;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * One row of the home screen widget's list (SaListRemoteViewsFactory): an open terminal or a host,
 * with its title, icon and footer; the first row of each kind carries the header of its section.
 */
public class WidgetListItem {

    /** The section a row belongs to; its name is the section's header. */
    public enum Type {
        Terminals,
        Hosts
    }

    private String title;
    private String footer;
    private Drawable icon;
    private Type type;
    private Connection connection;
    private int id;
    private boolean header;
    private int activeCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
}
