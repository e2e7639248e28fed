/*
 * Pager adapter for SFTP panes. Fragments are supplied through setFragments and served by
 * position. Each tab title is taken from its pane's connection.
 */
package com.server.auditor.ssh.client.tags.pager;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.transfer.SftpManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * View pager adapter for sftp fragment
 */

public class SftpPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>(2);

    public SftpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the first two pages are cast to SftpFileSystemFragment, so those positions must
        // hold that type. The title uses the SSH alias, then the host when the alias is empty,
        // then the bucket name when there is no SSH connection, and LOCAL when there is no
        // manager.
        if (position == 0 || position == 1) {
            SftpManager2 sftpManager = ((SftpFileSystemFragment) fragments.get(position))
                    .getSftpManager();

            if (sftpManager != null && sftpManager.getSshConnection() != null) {
                return !TextUtils.isEmpty(sftpManager.getSshConnection().getAlias()) ?
                        sftpManager.getSshConnection().getAlias() : sftpManager.getSshConnection().getHost();
            }

            if (sftpManager != null)
                return sftpManager.getBucketName();

            return "LOCAL";
        }

        return "LOCAL";
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        // Keeps the given list itself and raises no change notification.
        this.fragments = fragments;
    }
}
