/*
 * Shows the chosen host's icon and label inside a container. A click replaces the container with a
 * chooser: the pager fragment for SFTP pages, a HostListFragment for every other type. When the
 * list reports a host, the picker pops the list, tells the caller's listener, saves the host and
 * redraws the icon and text. The label comes from labelProvider, which is UserHostLabelProvider by
 * default. inflateInto must run before a host is selected and before setHostText or setHostImage,
 * because those use the views it finds.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.j1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

@SuppressWarnings("WeakerAccess")
public final class HostPicker {

    /**
     * The constructor wires this fragment's selections to onHostSelected. showSftpFragment builds
     * the pager with its no-argument constructor instead.
     */
    private final HostListFragment hostsFragment = new HostListFragment();

    private final HostListFragment.HostSelectionListener hostSelectedListener;
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;

    private TextView hostTextView;
    private ImageView hostImageView;

    private Host selectedHost;

    private LabelProvider<Host> labelProvider = new UserHostLabelProvider();
    private HostGroupsBaseFragment.HostPickerType pageType;

    public HostPicker(
        Context context,
        FragmentManager fragmentManager,
        int containerId,
        HostGroupsBaseFragment.HostPickerType pageType,
        HostListFragment.HostSelectionListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.pageType = pageType;
        this.hostSelectedListener = listener;

        hostsFragment.setPickerType(pageType);
        hostsFragment.openGroup(null);
        hostsFragment.setListener(this::onHostSelected);
    }

    private boolean isHostsFragmentShown() {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        return fragment instanceof HostListFragment;
    }

    /**
     * A click never hides the chooser; every click commits another replace and adds another
     * back-stack entry.
     */
    private void onContainerClick(View view) {
        if (pageType == HostGroupsBaseFragment.HostPickerType.SFTP) {
            showSftpFragment();
        } else {
            showHostsFragment();
        }
    }

    /**
     * The host is saved after the listener is told, and updateHostView then draws from that saved
     * host.
     */
    private void onHostSelected(Host host) {
        hideHostsFragment();
        hostSelectedListener.onHostSelected(host);
        selectedHost = host;
        updateHostView();
    }

    private void showHostsFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, hostsFragment).addToBackStack(null);
        transaction.commit();
    }

    private void showSftpFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, new HostPickerPagerFragment()).addToBackStack(null);
        transaction.commit();
    }

    /**
     * Nothing is drawn while no host is saved. A host with id 0 gets a fixed icon chosen by
     * connection type, ic_host_active for none and the circled Android icon otherwise, and its
     * text is left unchanged. Any other id gets its OS icon and the label provider's text, and the
     * image is made visible.
     */
    private void updateHostView() {
        if (selectedHost != null) {
            final int nullId = 0;
            if (selectedHost.getId() == nullId) {
                if (selectedHost.getType() == ConnectionType.none) {
                    hostImageView.setImageResource(R.drawable.ic_host_active);
                } else {
                    hostImageView.setImageResource(R.drawable.ic_new_circled_android_active);
                }
            } else {
                hostImageView.setVisibility(View.VISIBLE);
                hostImageView.setImageDrawable(OsIconProvider
                    .forOsType(selectedHost.getOsModelType())
                    .getActiveIcon(context));
                hostTextView.setText(labelProvider.getLabel(selectedHost));
            }
        }
    }

    /**
     * Public so the owner can close the list itself. Returns true only when a HostListFragment
     * holds the container and a pop was requested.
     */
    public boolean hideHostsFragment() {
        if (isHostsFragmentShown()) {
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    public void inflateInto(ViewGroup container) {
        // Inflating with a root attaches the layout and returns that root, so the lookups below
        // search the whole container.
        View v = LayoutInflater.from(context).inflate(R.layout.host_picker, container);
        hostImageView = v.findViewById(R.id.hostImageView);
        hostTextView = v.findViewById(R.id.hostTextView);
        container.setOnClickListener(this::onContainerClick);
    }

    /**
     * Goes through the list fragment's listener and so into onHostSelected, which pops the list if
     * shown, tells the caller and redraws the view.
     */
    public void selectHost(Host host) {
        hostsFragment.selectHost(host);
    }

    public void setHostText(String hostText) {
        hostTextView.setText(hostText);
    }

    public void setHostImage(Drawable icon) {
        hostImageView.setVisibility(View.VISIBLE);
        hostImageView.setImageDrawable(icon);
    }

    /**
     * The new provider applies from the next redraw; the text already shown is not updated.
     */
    public void setLabelProvider(LabelProvider<Host> labelProvider) {
        this.labelProvider = labelProvider;
    }

    public LabelProvider<Host> getLabelProvider() {
        return labelProvider;
    }
}
