/*
 * Runs the group sharing flow in one of three modes chosen by intent action: move a group and
 * share it, move chain hosts and update sharing, or move chain hosts without sharing. The nested
 * navigator builds those intents with a group id, host id arrays and an optional host, and starts
 * the activity for a result. onCreate checks the extras each mode needs and hands them to one init
 * method of GroupSharingViewModel. The view model then drives this activity through
 * GroupSharingMainView: swapping fragments, opening a help link, reporting a failure and finishing
 * with a result.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import kotlin.collections.ArraysKt;

public final class GroupSharingActivity extends TransparentStatusBarActivity implements GroupSharingMainView {
    public static final GroupSharingNavigator Companion = new GroupSharingNavigator(null);
    /**
     * Assigned in onCreate from ViewModelProvider, so the same instance is kept across
     * configuration changes.
     */
    private GroupSharingViewModel viewModel;

    public static final class GroupSharingNavigator {
        private GroupSharingNavigator() {
        }

        public /* synthetic */ GroupSharingNavigator(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Entry point for the update mode without a host. It forwards with bit 8 set, so the host
         * argument becomes null.
         */
        public final void startMoveChains(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsWithChains, "hostsWithChains");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsToMove, "hostsToMove");
            startMoveChainsDefault(this, fragment, group, hostsWithChains, hostsToMove, null, 8, null);
        }

        public static /* synthetic */ void startMoveChainsDefault(GroupSharingNavigator groupSharingNavigator, Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host host, int i, Object obj) {
            // Bit 8 of the mask marks the host as not supplied. Whatever host was passed is then
            // dropped in favour of null.
            if ((i & 8) != 0) {
                host = null;
            }
            groupSharingNavigator.startMoveChainsAndUpdate(fragment, group, hostsWithChains, hostsToMove, host);
        }

        /**
         * Starts the update mode from a fragment with request code 778. The boxed id arrays are
         * unboxed to long[] so onCreate can read them with getLongArrayExtra. A null host is
         * stored as a null extra and read back as null.
         */
        public final void startMoveChainsAndUpdate(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host host) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsWithChains, "hostsWithChains");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostsToMove, "hostsToMove");
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.setAction("move_chain_hosts_and_update_shared_from_group");
            intent.putExtra("host_with_chain_id_array", ArraysKt.toLongArray(hostsWithChains));
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostsToMove));
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("creating_host_model", (android.os.Parcelable) host);
            fragment.startActivityForResult(intent, 778);
        }

        /**
         * Not-share mode, request code 779. Only the group id and the hosts to move are sent, and
         * onCreate requires that array.
         */
        public final void startMoveChainsNotShare(Fragment fragment, GroupDBModel group, Long[] hostIdArray) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "<this>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hostIdArray, "hostIdArray");
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostIdArray));
            intent.setAction("move_chain_hosts_not_share");
            fragment.startActivityForResult(intent, 779);
        }

        /**
         * Started from an activity rather than a fragment, with request code 777. The group id is
         * the only extra this mode reads.
         */
        public final void startMoveGroupAndShare(FragmentActivity fragmentActivity, GroupDBModel group) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragmentActivity, "<this>");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(group, "group");
            Intent intent = new Intent(fragmentActivity, GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.setAction("move_group_and_share");
            fragmentActivity.startActivityForResult(intent, 777);
        }
    }

    /**
     * Runs when OK is pressed in the failure dialog. Dismissing the dialog any other way leaves
     * the activity open.
     */
    private static final void onSharingFailedConfirmed(GroupSharingActivity groupSharingActivity, DialogInterface dialogInterface, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(groupSharingActivity, "this$0");
        groupSharingActivity.finishCancelled();
    }

    @Override
    public void finishCancelled() {
        // 0 is RESULT_CANCELED; finishWithSuccess sends RESULT_OK (-1).
        setResult(0);
        finish();
    }

    @Override
    public void finishWithSuccess() {
        setResult(-1);
        finish();
    }

    @Override
    public void openLearnMoreLink(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "linkPath");
        // The link comes from a string resource. resolveActivity checks that some app can view it;
        // if none can, the address is shown in a dialog instead of startActivity throwing
        // ActivityNotFoundException.
        Uri parse = Uri.parse(getResources().getString(R.string.chain_sharing_learn_more_link));
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this).setTitle(R.string.message_could_not_open_browser).setMessage(parse.toString()).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    public void showChainFragment() {
        // Each show method replaces the content of sharing_fragment_container without a back-stack
        // entry, so only the latest step stays attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new ChainHostsFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showConfirmFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new GroupSharingSimpleFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showMoveChainsFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new GroupSharingMoveHostsFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showMoveGroupFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new GroupSharingFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    public void showSharingFailed(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
        final GroupSharingActivity groupSharingActivity = this;
        new AlertDialog.Builder(this).setMessage(str).setTitle(R.string.sharing_failed_dialog_message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                GroupSharingActivity.onSharingFailedConfirmed(groupSharingActivity, dialogInterface, i);
            }
        }).show();
    }

    @Override
    public void showShareFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.sharing_fragment_container, new GroupSharingSuccessFragment()).setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).commit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Defaults the result to cancelled, so any exit other than finishWithSuccess reports
        // cancellation.
        setResult(0);
        // The view model outlives recreation, but onCreate, and with it the matching init call,
        // runs again each time the activity is recreated.
        ViewModel model = new ViewModelProvider(this).get(GroupSharingViewModel.class);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this).get(GroupSharingViewModel::class.java)");
        this.viewModel = (GroupSharingViewModel) model;
        setContentView(R.layout.group_sharing_activity_layout);
        // A missing group id arrives as -1 and is passed on as it is. The array and host extras
        // are null when the mode did not send them.
        long longExtra = getIntent().getLongExtra("group_id", -1L);
        long[] longArrayExtra = getIntent().getLongArrayExtra("hosts_to_move_id_array");
        long[] longArrayExtra2 = getIntent().getLongArrayExtra("host_with_chain_id_array");
        Host host = (Host) getIntent().getParcelableExtra("creating_host_model");
        String action = getIntent().getAction();
        if (action != null) {
            // The hashCode switch picks a candidate branch and equals then confirms the exact
            // action. An unmatched or null action initialises nothing, so no fragment is shown and
            // the result stays cancelled.
            int hashCode = action.hashCode();
            if (hashCode != -1983374007) {
                if (hashCode != 1324805142) {
                    // This mode needs only the hosts to move; a missing array throws
                    // IllegalArgumentException.
                    if (hashCode == 1433489555 && action.equals("move_chain_hosts_not_share")) {
                        if (longArrayExtra != null) {
                            GroupSharingViewModel groupSharingViewModel = this.viewModel;
                            if (groupSharingViewModel != null) {
                                groupSharingViewModel.initMoveHosts(this, longExtra, ArraysKt.toList(longArrayExtra));
                                return;
                            } else {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                                throw null;
                            }
                        }
                        throw new IllegalArgumentException("Host id list cannot be null");
                    }
                } else if (action.equals("move_chain_hosts_and_update_shared_from_group")) {
                    // Both arrays are required. The host-with-chain ids go before the
                    // hosts-to-move ids in the call.
                    if (longArrayExtra != null && longArrayExtra2 != null) {
                        GroupSharingViewModel groupSharingViewModel2 = this.viewModel;
                        if (groupSharingViewModel2 != null) {
                            groupSharingViewModel2.initWithHostsChain(this, longExtra, ArraysKt.toList(longArrayExtra2), ArraysKt.toList(longArrayExtra), host);
                            return;
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                            throw null;
                        }
                    }
                    throw new IllegalArgumentException("Hosts id list cannot be null");
                }
            } else if (action.equals("move_group_and_share")) {
                // This mode needs only the group id, so no array is checked.
                GroupSharingViewModel groupSharingViewModel3 = this.viewModel;
                if (groupSharingViewModel3 != null) {
                    groupSharingViewModel3.initSharing(this, longExtra);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                    throw null;
                }
            }
        }
    }
}
