/*
 * Declares the calls a presenter can make on the share screen: toggle the share button, refresh
 * the group list, set up views with saved popup-menu states, and navigate to sharing or back.
 */
package com.server.auditor.ssh.client.teaminvite;

import android.util.LongSparseArray;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ShareView extends MvpView {

    @AddToEndSingle
    void enableShareButton();

    @AddToEndSingle
    void disableShareButton();

    /**
     * OneExecution, so the share navigation with its host ids is not repeated on reattach.
     */
    @OneExecution
    void navigateShare(long[] hostIds);

    @AddToEndSingle
    void updateList(List<GroupItem> groups);

    @OneExecution
    void navigateBack();

    @AddToEndSingle
    void initViews(LongSparseArray<Boolean> popupMenuStates);
}
