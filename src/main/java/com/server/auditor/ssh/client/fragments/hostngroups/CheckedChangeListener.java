package com.server.auditor.ssh.client.fragments.hostngroups;

/**
 *  Interface used for reporting about item's checkbox clicks.
 */
public interface CheckedChangeListener {

    /**
     * Reports a change made by the user
     *
     * @param isChecked flag whether or not item selected
     * @param uid unique id of item selected
     */
    void onResult(boolean isChecked, long uid);
}
