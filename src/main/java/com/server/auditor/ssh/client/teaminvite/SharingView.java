/*
 * Declares the calls a presenter can make on the sharing step: show a progress indicator, or
 * navigate to the invitation screen or to the groups-are-shared screen with host ids.
 */
package com.server.auditor.ssh.client.teaminvite;

import com.server.auditor.ssh.client.models.teams.TeamMemberItemList;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingView extends MvpView {

    @AddToEndSingle
    void showInfiniteProgress();

    /**
     * Both navigations are OneExecution, so neither repeats when a view reattaches.
     */
    @OneExecution
    void navigateInvitationScreen(long[] hostsIds);

    @OneExecution
    void navigateGroupsAreSharedScreen(long[] hostsIds, TeamMemberItemList info);
}
