/*
 * Holds the terminal screen's drawer side panel state: the current connection and its id, the
 * toolbar click listener and the drawer layout. setupView installs a customised
 * ActionBarDrawerToggle on the drawer and sizes the panel. createPanel builds the Snippets, Sftp
 * or QuickConnect panel and hands itself to the factories so they can read the connection, id and
 * toolbar listener. setConnection and setConnectionId must run before a panel that reads them is
 * created. release drops the panel view, so later width updates do nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.ListFragmentCallbacks;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelManager;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel2.SidePanelManager.PanelType;
import com.server.auditor.ssh.client.ssh.terminal.history.SnippetsFragment;
import com.server.auditor.ssh.client.ssh.terminal.quickconnect.QuickConnectPanelFactory;
import com.server.auditor.ssh.client.ssh.terminal.sftp.SftpPanelFactory;
import com.server.auditor.ssh.client.utils.EventBus;

public class DrawerSidePanelManager implements SidePanelManager {

    /**
     * Cast to Activity and to AppCompatActivity below, so it must be an AppCompatActivity.
     */
    private Context context;
    private Connection connection;
    /**
     * Boxed so that an unset id is null. onDrawerOpened checks for that, but getConnectionId
     * unboxes it.
     */
    private Integer connectionId;
    private DrawerLayout.DrawerListener drawerListener;
    private View.OnClickListener toolbarClickListener;
    private DrawerLayout drawerLayout;
    private ViewGroup sidePanelView;

    public DrawerSidePanelManager(Context context, View.OnClickListener toolbarClickListener, DrawerLayout drawerLayout, DrawerLayout.DrawerListener listener) {
        this.context = context;
        this.toolbarClickListener = toolbarClickListener;
        this.drawerListener = listener;
        this.drawerLayout = drawerLayout;
    }

    private Toolbar setupToolbar(View view) {
        Toolbar toolbar;

        // Hidden on phones only. SidePanelFragment and QuickConnectFragment also toggle this tab
        // layout from their onStart and onStop.
        if (!context.getResources().getBoolean(R.bool.isTablet)) {
            view.findViewById(R.id.tabLayout).setVisibility(View.GONE);
        }

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        return toolbar;
    }

    /**
     * Each drawer callback first runs the toggle's own handling and then forwards to the listener
     * given to the constructor. The open callback also publishes a PanelConnectionInfo, but only
     * once a connection id is set.
     */
    private DrawerLayout.DrawerListener createDrawerToggle(View view) {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle((Activity) context, drawerLayout, setupToolbar(view),
                0, 0) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                drawerListener.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerListener.onDrawerOpened(drawerView);
                if (connectionId != null) {
                    EventBus.getInstance().post(new PanelConnectionInfo(connectionId, connection));
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                drawerListener.onDrawerStateChanged(newState);
            }
        };
        // With the drawer indicator off, the toolbar keeps the up arrow enabled in setupToolbar,
        // and taps on it go to toolbarClickListener.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(toolbarClickListener);

        return toggle;
    }

    @Override
    public void setupView(ViewGroup sidePanelView, View inflatedView) {
        // The toggle replaces any earlier drawer listener. sidePanelView is the container passed
        // in by SidePanelFragment.onCreateView.
        drawerLayout.setDrawerListener(createDrawerToggle(inflatedView));
        this.sidePanelView = sidePanelView;
        updatePanelWidth();
    }

    @Override
    public ListFragmentCallbacks createPanel(PanelType panelType) {
        ListFragmentCallbacks callbacks = null;
        switch (panelType) {
            case Snippets:
                callbacks = new SnippetsFragment().createPanel(this);
                break;
            case Sftp:
                callbacks = new SftpPanelFactory().createSftpPanel(this);
                break;
            case QC:
                // Any type other than these three leaves callbacks null.
                callbacks = new QuickConnectPanelFactory().createQuickConnectPanel(this);
        }
        return callbacks;
    }

    @Override
    public void updatePanelWidth() {
        // Applied on tablets only. The side_panel_width dimension is written into the layout
        // params, and the right edge is also set directly so the view's bounds change at once.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            if (sidePanelView != null) {
                int panelWidth = (int) context.getResources().getDimension(R.dimen.side_panel_width);
                ViewGroup.LayoutParams lp = sidePanelView.getLayoutParams();
                lp.width = panelWidth;
                drawerLayout.updateViewLayout(sidePanelView, lp);
                sidePanelView.setRight(sidePanelView.getLeft() + panelWidth);
            }
        }
    }

    @Override
    public PanelType getDefaultPanelType() {
        return PanelType.Snippets;
    }

    @Override
    public void release() {
        sidePanelView = null;
    }

    public Connection getConnection() {
        return connection;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public View.OnClickListener getToolbarClickListener() {
        return toolbarClickListener;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setConnectionId(Integer connectionId) {
        this.connectionId = connectionId;
    }
}
