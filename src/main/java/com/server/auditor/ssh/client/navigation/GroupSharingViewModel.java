/*
 * Holds the state of a group-sharing flow that spans several screens, and chooses which screen the
 * main view shows next. Each of the three init methods loads the target group by local id. One
 * starts sharing through a GroupDraft, one prepares host lists for moving chained hosts, and one
 * prepares hosts to assign to the group. Each path stores a pending continuation in a shared
 * field, and both action buttons run whatever is stored. The show methods pass the stored group
 * and host lists to whichever sub-view asks for them.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupDraft;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupsSnapshot;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.repositories.HostLoader;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class GroupSharingViewModel extends ViewModel {

    private GroupDBModel mSharingGroup;
    /**
     * Only the hosts-chain path sets this list. Elsewhere it stays null, and showHostsList then
     * falls back to mHostsToMove.
     */
    private List<? extends Host> mHostsWithChain;
    private List<? extends Host> mHostsToMove;
    /**
     * Set only by startSharing, which creates a new GroupDraft on each call.
     */
    private GroupDraft mSharingHelper;
    /**
     * The step run when the user confirms. Each path that needs confirmation replaces it. It is
     * null until one of them sets it, and until then the action clicks do nothing.
     */
    private Function0<Unit> mContinuation;
    private GroupSharingMainView mMainView;

    // Moves the hosts into the sharing group and updates their sharing state.
    private class MoveHostsToGroupTask implements Function0<Unit> {

        private final List<Long> mHostIds;

        MoveHostsToGroupTask(
                final List<Long> hostIds
        ) {
            mHostIds = hostIds;
        }

        @Override
        public Unit invoke() {
            // A new GroupDraft is used here only to report each host's new sharing state, taken
            // from whether the target group is shared.
            GroupDraft sharingHelper = new GroupDraft();

            // Each id must name a stored host, because the looked-up model is used without a
            // check.
            for (Long aLong : mHostIds) {
                HostDBModel host = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(aLong);
                host.setGroupId(mSharingGroup.getIdInDatabase());
                ServiceLocator.getInstance().getHostsApi().putItem(host);
                sharingHelper.notifyHostChanged(aLong, mSharingGroup.isShared());
            }
            // The view finishes only after every host in the list has been written.
            mMainView.finishWithSuccess();

            return Unit.INSTANCE;
        }
    }

    // Moves the hosts into the sharing group.
    private class AssignHostsToGroupTask implements Function0<Unit> {

        private final List<Long> mHostIds;

        AssignHostsToGroupTask(
                final List<Long> hostIds
        ) {
            mHostIds = hostIds;
        }

        @Override
        public Unit invoke() {
            // Makes the same write for each host as MoveHostsToGroupTask, but reports no change in
            // sharing state.
            for (Long aLong : mHostIds) {
                HostDBModel host = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(aLong);
                host.setGroupId(mSharingGroup.getIdInDatabase());
                ServiceLocator.getInstance().getHostsApi().putItem(host);
            }
            mMainView.finishWithSuccess();

            return Unit.INSTANCE;
        }
    }

    /**
     * Counts the non-deleted hosts in the group, then adds the counts of every child group, found
     * by parent group id, recursively. For example, a group with 2 hosts and one subgroup holding
     * 3 hosts gives 5.
     */
    private int countNestedHosts(long groupId) {
        int result = ServiceLocator.getInstance().getHostsDb().getItemsCountWhichNotDeleted(groupId);

        List<GroupDBModel> groups = (List<GroupDBModel>) ServiceLocator.getInstance().getGroupDb().getItemsListByGroupId(groupId);
        for (GroupDBModel group : groups){
            result += countNestedHosts(group.getIdInDatabase());
        }
        return result;
    }

    /**
     * Turns both id lists into Host objects through the sync manager and silently skips ids that
     * no longer resolve. It appends the optional selected host to the chain list, then queues the
     * move task and shows the chain-move screen.
     */
    private void updateHostLists(
            final List<Long> hostsWithChainIdList,
            final List<Long> hostsToMoveIdList,
            @Nullable final Host selectedHost
    ) {
        HostLoader hostsManager = ServiceLocator.getInstance().getSyncManager();

        List<Host> hostsWithChain = new ArrayList<>();
        for (Long id : hostsWithChainIdList) {
            Host host = hostsManager.getHost(id);
            if (host != null) {
                hostsWithChain.add(host);
            }
        }
        if (selectedHost != null) {
            hostsWithChain.add(selectedHost);
        }

        mHostsWithChain = CollectionsKt.toMutableList(hostsWithChain);

        List<Host> hostsToMove = new ArrayList<>();
        for (Long id : hostsToMoveIdList) {
            Host host = hostsManager.getHost(id);
            if (host != null) {
                hostsToMove.add(host);
            }
        }
        mHostsToMove = hostsToMove;

        // The task receives the raw id list, not the filtered hosts. An id dropped above is
        // therefore still looked up when the move runs.
        mContinuation = new MoveHostsToGroupTask(hostsToMoveIdList);
        mMainView.showMoveChainsFragment();
    }

    /**
     * Queues the assignment task with every id, then resolves hosts for display only. Ids that
     * fail to resolve are left out of the display list but still reach the task.
     */
    private void assignHostsToGroup(List<Long> hostIds) {
        mContinuation = new AssignHostsToGroupTask(hostIds);
        HostLoader hostLoader = ServiceLocator.getInstance().getSyncManager();

        List<Host> hosts = new ArrayList<>();
        for (Long id : hostIds) {
            Host host = hostLoader.getHost(id);
            if (host != null) {
                hosts.add(host);
            }
        }
        mHostsToMove = hosts;
        mMainView.showMoveGroupFragment();
    }

    /**
     * Passes GroupDraft's requests back to the UI. Each callback stores the continuation
     * GroupDraft supplies, then switches the main view to the screen where the user confirms it.
     */
    private GroupDraft.SharingExecutor createSharingCallback() {
        return new GroupDraft.SharingExecutor() {
            @Override
            public void onMoveHostsRequired(Long[] hostList, Function0<Unit> continuation) {
                mContinuation = continuation;
                HostLoader hostLoader = ServiceLocator.getInstance().getSyncManager();

                List<Host> hosts = new ArrayList<>();
                for (Long aLong : hostList) {
                    Host host = hostLoader.getHost(aLong);
                    if (host != null) {
                        hosts.add(host);
                    }
                }
                mHostsToMove = hosts;
                mMainView.showMoveGroupFragment();
            }

            @Override
            public void onConfirmationRequired(Function0<Unit> continuation) {
                mContinuation = continuation;
                mMainView.showConfirmFragment();
            }
        };
    }

    /**
     * Each call replaces mSharingHelper. Errors and the finished result come back through the two
     * callback objects built below.
     */
    private void startSharing() {
        mSharingHelper = new GroupDraft();
        mSharingHelper.shareGroup(
                mSharingGroup,
                true,
                createSharingCallback(),
                createShareCallbacks()
        );
    }

    /**
     * Entry point for plain sharing. The view is set first because the sharing callbacks call it.
     * The nested host count is filled in before sharing starts.
     */
    public void initSharing(GroupSharingMainView view, long groupId) {
        mMainView = view;

        // The lookup result is cast and used directly, so groupId must name a stored group.
        GroupDBModel group = (GroupDBModel) ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
        mSharingGroup = group;
        mSharingGroup.setCountAllNestedHosts(countNestedHosts(groupId));

        startSharing();
    }

    private GroupDraft.SharingCallback createShareCallbacks() {
        return new GroupDraft.SharingCallback() {
            @Override
            public void onError(String message) {
                mMainView.showSharingFailed(message);
            }

            @Override
            public void onShared(GroupsSnapshot shareModel) {
                // Counts the nested hosts again from the database and starts a full sync before
                // showing the share screen.
                mSharingGroup.setCountAllNestedHosts(countNestedHosts(mSharingGroup.getIdInDatabase()));
                ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
                mMainView.showShareFragment();
            }
        };
    }

    /**
     * Entry point for moving chained hosts. Unlike the other two entry points, it does not fill in
     * the nested host count.
     */
    public void initWithHostsChain(
            @NonNull final GroupSharingMainView view,
            long groupId,
            @NonNull List<Long> hostsWithChainIdList,
            @NonNull List<Long> hostsToMoveIdList,
            @Nullable Host selectedHost
    ) {
        mMainView = view;

        GroupDBModel group = (GroupDBModel) ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
        mSharingGroup = group;

        updateHostLists(hostsWithChainIdList, hostsToMoveIdList, selectedHost);
    }

    /**
     * Entry point for assigning hosts to the group without starting sharing.
     */
    public void initMoveHosts(@NonNull final GroupSharingMainView view, long groupId, @NonNull List<Long> hostsToMoveIdList) {
        mMainView = view;

        GroupDBModel group = (GroupDBModel) ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
        mSharingGroup = group;
        mSharingGroup.setCountAllNestedHosts(countNestedHosts(groupId));

        assignHostsToGroup(hostsToMoveIdList);
    }

    public void showSharingInfo() {
        mMainView.showChainFragment();
    }

    public void openLearnMoreLink() {
        mMainView.openLearnMoreLink(TermiusApplication.getTermiusAppContext().getString(R.string.chain_sharing_learn_more_link));
    }

    /**
     * Neither action clears the continuation, so a second click runs the same step again.
     */
    public void onPrimaryActionClicked() {
        if (mContinuation != null) {
            mContinuation.invoke();
        }
    }

    /**
     * Runs the same continuation as the primary action. The two buttons do not lead to different
     * steps.
     */
    public void onSecondaryActionClicked() {
        if (mContinuation != null) {
            mContinuation.invoke();
        }
    }

    public void showHostsToMove(@NonNull final GroupSharingView view) {
        // Falls back to an empty list when no hosts to move have been prepared.
        view.showSharingGroup(mSharingGroup, mHostsToMove != null ? mHostsToMove : CollectionsKt.emptyList());
    }

    public void showGroup(@NonNull final GroupPickListener view) {
        view.onGroupPicked(mSharingGroup);
    }

    public void showGroupSummary(@NonNull GroupSharedListener view) {
        view.showSharingGroup(mSharingGroup);
    }

    public void showMoveConfirmation(@NonNull final GroupSharingView2 view) {
        // mHostsWithChain is set only on the hosts-chain path, so on the other paths this does
        // nothing.
        if (mHostsWithChain != null && mHostsToMove != null) {
            view.onGroupShared(mSharingGroup, mHostsWithChain, mHostsToMove);
        }
    }

    public void showHostsList(@NonNull final HostsListView view) {
        // Prefers the chain list, then the hosts to move, then an empty list.
        final List<? extends Host> hostsToShow = mHostsWithChain != null
                ? mHostsWithChain
                : (mHostsToMove != null ? mHostsToMove : CollectionsKt.emptyList());

        view.showHosts(mSharingGroup, hostsToShow);
    }

    public void onCancelClicked() {
        mMainView.finishCancelled();
    }

    public void onSharingFinished() {
        mMainView.finishWithSuccess();
    }
}
