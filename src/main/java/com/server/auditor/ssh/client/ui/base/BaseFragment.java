package com.server.auditor.ssh.client.ui.base;

import androidx.fragment.app.Fragment;

// Base of the app's plain fragments.
public abstract class BaseFragment extends Fragment {
}
