package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsCallbacks;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogs;
import com.server.auditor.ssh.client.transfer.SftpConnector;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.SftpSessionCallback;
import com.server.auditor.ssh.client.transfer.SftpTransferController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SFTP screen: two file panes (SftpFileSystemFragment) side by side, each showing the host picked
 * in it, with one transfer controller between them. In the drawer the panes are stacked; the
 * terminal's side panel (SftpSessionFragment) shows them as pages of a view pager.
 */
public class SftpFragment extends Fragment implements TitleProvider {

    /** What a pane shows: the connection its file session was opened for. */
    protected static class Target {
        private Connection connection;

        public Connection getConnection() {
            return connection;
        }
    }

    /** An S3 bucket to open as a pane: the keys, the bucket and its region. */
    public static class S3Connection {
        private final String accessKey;
        private final String secretKey;
        private final Bucket bucket;
        private final String region;

        public S3Connection(String accessKey, String secretKey, Bucket bucket, String region) {
            this.accessKey = accessKey;
            this.secretKey = secretKey;
            this.bucket = bucket;
            this.region = region;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public Bucket getBucket() {
            return bucket;
        }

        public String getRegion() {
            return region;
        }
    }

    protected SftpFileSystemFragment firstFragment;
    protected SftpFileSystemFragment secondFragment;
    protected final Target firstTarget = new Target();
    protected final Target secondTarget = new Target();
    protected Target selectedTarget;
    protected ViewPager viewPager;
    protected boolean ready;

    private SftpTransferController transferHelper;
    private List<Connection> connections = new ArrayList<>();
    private HostGroupsCallbacks hostsListener;
    private long terminalSessionId = -1L;

    /** The connections to open at start: the first in the first pane, the second in the second. */
    public void setConnections(List<Connection> connections) {
        this.connections = connections;
    }

    /** The connection the first pane opens at start (the terminal's own host in its side panel). */
    public void setFirstConnection(Connection connection) {
        connections = new ArrayList<>(connections);
        if (connections.isEmpty()) {
            connections.add(connection);
        } else {
            connections.set(0, connection);
        }
    }

    /** The terminal session whose side panel shows the panes: Put path types into its command line. */
    public void setTerminalSessionId(long terminalSessionId) {
        this.terminalSessionId = terminalSessionId;
    }

    public void setHostsListener(HostGroupsCallbacks hostsListener) {
        this.hostsListener = hostsListener;
    }

    public boolean isReady() {
        return ready;
    }

    /** The terminal side panel shows the panes as pages; the drawer screen shows both at once. */
    protected boolean usesViewPagerLayout() {
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.string.drawer_sftp;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        transferHelper = new SftpTransferController(this);
        firstFragment = createPane(firstTarget);
        secondFragment = createPane(secondTarget);
        transferHelper.setFragments(Arrays.asList(firstFragment, secondFragment));
    }

    private SftpFileSystemFragment createPane(Target target) {
        SftpFileSystemFragment pane = new SftpFileSystemFragment();
        pane.setTransferHelper(transferHelper);
        pane.setInTerminal(usesViewPagerLayout());
        pane.setHostPickerListener(host -> setConnectionFor(pane, host));
        return pane;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (usesViewPagerLayout()) {
            viewPager = (ViewPager) inflater.inflate(R.layout.sftp_pager_fragment, container, false);
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @NonNull
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? firstFragment : secondFragment;
                }

                @Override
                public int getCount() {
                    return 2;
                }
            });
            return viewPager;
        }
        View view = inflater.inflate(R.layout.sftp_fragment, container, false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.first_sftp_pane, firstFragment)
                .replace(R.id.second_sftp_pane, secondFragment)
                .commit();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (connections.size() > 0 && firstTarget.connection == null) {
            setConnectionFor(firstFragment, connections.get(0));
        }
        if (connections.size() > 1 && secondTarget.connection == null) {
            setConnectionFor(secondFragment, connections.get(1));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseSelectFragment.hideFloatingButtons(requireActivity());
    }

    /** Opens a file session for the connection and shows it in the pane (again, after an error). */
    public void setConnectionFor(SftpFileSystemFragment pane, Connection connection) {
        if (getActivity() == null || connection == null) {
            return;
        }
        (pane == firstFragment ? firstTarget : secondTarget).connection = connection;
        new SftpConnector(getActivity()).openSftp(connection, terminalSessionId, new SftpSessionCallback() {
            @Override
            public void onPathChanged(String message) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onManagerReady(SftpManager2 manager) {
                if (pane.isAdded()) {
                    pane.bindSftpManager(manager);
                }
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    /** Runs a command (an editor on a remote file) in a new terminal on the host of the given pane. */
    public void openSftpWithSnippet(String snippet, int targetId) {
        selectedTarget = targetId == 0 ? firstTarget : secondTarget;
        Connection connection = selectedTarget.getConnection();
        if (connection == null) {
            ready = false;
            return;
        }
        Connection cloneConnection = connection.cloneConnection();
        if (cloneConnection.getSshProperties() != null) {
            cloneConnection.getSshProperties().setStartupSnippet(new SnippetItem(snippet, -1L));
        }
        ready = true;
        TerminalConnectionManager.startTerminalSession(getActivity(), cloneConnection);
    }

    public boolean canNavigateUp() {
        SftpFileSystemFragment pane = currentPane();
        return pane == null || pane.canNavigateUp();
    }

    /** Goes one folder up in the pane in use (the delete key on the SFTP screen). */
    public void navigateBack() {
        SftpFileSystemFragment pane = currentPane();
        if (pane != null) {
            pane.navigateUp();
        }
    }

    private SftpFileSystemFragment currentPane() {
        if (viewPager != null) {
            return viewPager.getCurrentItem() == 0 ? firstFragment : secondFragment;
        }
        return selectedTarget == secondTarget ? secondFragment : firstFragment;
    }

    public boolean canScrollPager(int direction) {
        return false;
    }

    public void onPanelOpened() {
    }

    public void onPanelClosed() {
    }

    public boolean onPanelPositionSelected(int position) {
        if (viewPager == null || position < 0 || position > 1) {
            return false;
        }
        viewPager.setCurrentItem(position);
        return true;
    }

    public void onSessionClosed() {
    }

    public void resetTerminalSessions() {
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.sftp_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.close_all_sftp) {
            SessionManager.getInstance().disconnectAllSftpSessions();
            return true;
        } else if (item.getItemId() == R.id.sftp_preferences) {
            new SftpDialogs().showSftpSettingsDialog(getActivity(), (dialog, which) -> {
                firstFragment.reloadWithPreferences();
                secondFragment.reloadWithPreferences();
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
