/*
 * Fragment that only inflates the licenses layout without attaching it to the container. It
 * reports the licenses title string through TitleProvider to whatever host displays titles.
 */
package com.server.auditor.ssh.client.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;

public class LicensesFragment extends BaseFragment implements TitleProvider {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_licenses, container, false);
    }

    @Override
    public int getTitleResId() {
        return R.string.licenses_title;
    }

}
