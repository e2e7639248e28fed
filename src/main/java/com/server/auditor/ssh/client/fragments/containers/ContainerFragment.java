package com.server.auditor.ssh.client.fragments.containers;

import androidx.fragment.app.Fragment;

/**
 * A screen placed into a frame of another screen rather than into the main window's content
 * frame: the SFTP file panes and the loading view laid over a pane.
 */
public abstract class ContainerFragment extends Fragment {
}
