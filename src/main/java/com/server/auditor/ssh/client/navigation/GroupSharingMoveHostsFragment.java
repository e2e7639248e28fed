/*
 * Asks the user to confirm moving hosts before a group is shared, and sends the answer back to an
 * activity-scoped GroupSharingViewModel. onCreate fetches the view model, onViewCreated calls
 * showMoveConfirmation with this fragment as the GroupSharingView2, and the view model then calls
 * onGroupShared with the group and two host lists. That callback fills the title, a message and a
 * call-to-action with bold group titles and a tappable learn-more link, the two lists, a subtitle
 * and two buttons. Taps return to the view model through onPrimaryActionClicked, showSharingInfo
 * or openLearnMoreLink. onGroupShared needs the inflated view: with getView null, every cast
 * lookup ends in a NullPointerException.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GroupSharingMoveHostsFragment extends Fragment implements GroupSharingView2 {
    public static final Companion companion = new Companion(null);

    /**
     * Assigned in onCreate; every reader throws UninitializedPropertyAccessException if it is
     * still null rather than skipping the action.
     */
    private GroupSharingViewModel groupSharingViewModel;

    /**
     * Wraps each Host in a HostListItem in input order, then gives hosts_list_view a vertical
     * spacing decoration, a linear layout manager and the new adapter. addItemDecoration appends
     * rather than replaces, so spacing stacks if this runs more than once on the same view.
     */
    private void setupHostsList(final List<? extends Host> hostsNeedMove) {
        ArrayList<ListItem> hosts = new ArrayList<>();
        for (Host el : hostsNeedMove) {
            hosts.add(new HostListItem(el));
        }
        final HostsAdapter hostsAdapter = new HostsAdapter(hosts);
        // Converts the dimension resource to whole pixels, used as the vertical gap between rows.
        final int verticalSpaceHeight = (int) getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        // The view is looked up again before each setup step, and each lookup needs getView to be
        // non-null, that is, after onCreateView has returned.
        View decorationRoot = getView();
        ((RecyclerView) (decorationRoot == null ? null : decorationRoot.findViewById(ViewIds.hosts_list_view)))
                .addItemDecoration(new SpacingItemDecoration(0, verticalSpaceHeight));

        View layoutRoot = getView();
        ((RecyclerView) (layoutRoot == null ? null : layoutRoot.findViewById(ViewIds.hosts_list_view)))
                .setLayoutManager(new LinearLayoutManager(this.requireActivity()));
        View adapterRoot = getView();
        ((RecyclerView) (adapterRoot == null ? null : adapterRoot.findViewById(ViewIds.hosts_list_view)))
                .setAdapter(hostsAdapter);
    }

    /**
     * Same setup as setupHostsList, but it fills group_list_view from the hosts that have chains,
     * so the screen shows two independent lists.
     */
    private void setupGroupList(List<? extends Host> hostWithChains) {
        ArrayList<ListItem> items = new ArrayList<>();
        for (Host host : hostWithChains) {
            items.add(new HostListItem(host));
        }
        int verticalSpaceHeight = (int) getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        HostsAdapter newAdapter = new HostsAdapter(items);

        View decorationRoot = getView();
        ((RecyclerView) (decorationRoot == null ? null : decorationRoot.findViewById(ViewIds.group_list_view)))
                .addItemDecoration(new SpacingItemDecoration(0, verticalSpaceHeight));
        View layoutRoot = getView();
        ((RecyclerView) (layoutRoot == null ? null : layoutRoot.findViewById(ViewIds.group_list_view)))
                .setLayoutManager(new LinearLayoutManager(this.requireActivity()));
        View adapterRoot = getView();
        ((RecyclerView) (adapterRoot == null ? null : adapterRoot.findViewById(ViewIds.group_list_view)))
                .setAdapter(newAdapter);
    }

    /**
     * Static target for the move-and-share button's listener; it forwards the tap to the view
     * model's primary action.
     */
    private static final void onMoveAndShareClick(GroupSharingMoveHostsFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        GroupSharingViewModel groupSharingViewModel = this$0.groupSharingViewModel;
        if (groupSharingViewModel != null) {
            groupSharingViewModel.onPrimaryActionClicked();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
    }

    /**
     * The cancel button does not close the screen itself; it asks the view model to show the
     * sharing info instead.
     */
    private static final void onCancelClick(GroupSharingMoveHostsFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        GroupSharingViewModel groupSharingViewModel = this$0.groupSharingViewModel;
        if (groupSharingViewModel != null) {
            groupSharingViewModel.showSharingInfo();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping to the activity gives this fragment the same view model instance as the activity
        // that drives the sharing flow.
        final ViewModel viewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(requireActivity()).get(GroupSharingViewModel::class.java)");
        groupSharingViewModel = (GroupSharingViewModel) viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.move_host_chains_for_sharing_layout, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        GroupSharingViewModel groupSharingViewModel = this.groupSharingViewModel;
        if (groupSharingViewModel != null) {
            // Hands this fragment over as the GroupSharingView2, so the view model can call back
            // into onGroupShared once it has the data.
            groupSharingViewModel.showMoveConfirmation(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
    }

    /**
     * Builds all visible content from the arguments; each list argument is checked for null before
     * any view is touched.
     */
    @Override
    public void onGroupShared(final GroupDBModel sharingGroup,
                                    final List<? extends Host> hostsWithChains,
                                    final List<? extends Host> hostList) {
        Intrinsics.checkNotNullParameter(sharingGroup, "sharingGroup");
        Intrinsics.checkNotNullParameter(hostsWithChains, "hostsWithChains");
        Intrinsics.checkNotNullParameter(hostList, "hostList");

        View titleRoot = getView();
        ((AppCompatTextView) (titleRoot == null ? null : titleRoot.findViewById(ViewIds.title_text)))
                .setText(getString(R.string.group_sharing_move_chain_hosts_title, sharingGroup.getTitle()));

        SpannableStringBuilder dialogMessageSpannable = new SpannableStringBuilder(
                getString(R.string.group_sharing_host_moving_message_part1))
                .append(" ");

        // The bold range starts after part1 and its trailing space. For a part1 of 4 characters,
        // spanBegin is 5, and a 4-character group title gives spanEnd 9, so only indexes 5 to 8
        // are bold.
        int spanBegin = dialogMessageSpannable.length();

        dialogMessageSpannable.append(sharingGroup.getTitle());

        int spanEnd = dialogMessageSpannable.length();

        dialogMessageSpannable
                .append(" ").append(getString(R.string.group_sharing_host_moving_message_part2));


        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text added at its edges, so
        // the space and part2 appended at spanEnd stay in the regular font.
        dialogMessageSpannable.setSpan(
                    new CustomTypefaceSpan("circularxx_bold", ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold)),
                    spanBegin, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        View messageRoot = getView();
        ((AppCompatTextView) (messageRoot == null ? null : messageRoot.findViewById(ViewIds.move_chain_hosts_message_view)))
                .setText(dialogMessageSpannable, TextView.BufferType.SPANNABLE);

        // The call-to-action is built as part1, the bold group title, part2 and a trailing space,
        // and then the learn-more text is appended as the last segment.
        SpannableStringBuilder cta = new SpannableStringBuilder(getString(R.string.group_sharing_host_moving_cta_part1)).append(" ");

        int dynamicSpannableBegin = cta.length();

        cta.append(sharingGroup.getTitle());

        int dynamicSpannableEnd = cta.length();

        cta.append(" ")
                .append(getString(R.string.group_sharing_host_moving_cta_part2))
                .append(" ");

        cta.setSpan(
                new CustomTypefaceSpan("circularxx_bold", ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold)),
                dynamicSpannableBegin, dynamicSpannableEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // The learn-more range covers exactly the part3 text, and four spans are stacked on it:
        // accent colour, underline, bold and click handling.
        int learnMoreBegin = cta.length();
        cta.append(getString(R.string.group_sharing_cta_part3));
        int learnMoreEnd = cta.length();

        // The theme attribute colorAccent is resolved to a colour resource id first, and only then
        // to a colour int, so the link follows the current theme.
        cta.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(
                        requireContext(),
                        com.server.auditor.ssh.client.utils.ThemeUtils
                                .resolveThemeResourceId(requireContext(), R.attr.colorAccent))),
                learnMoreBegin, learnMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        cta.setSpan(
                new UnderlineSpan(),
                learnMoreBegin, learnMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        cta.setSpan(
                new StyleSpan(Typeface.BOLD),
                learnMoreBegin, learnMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Tapping the learn-more range asks the view model to open its link; the same
        // uninitialised-property check as the buttons applies.
        cta.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                GroupSharingViewModel groupSharingViewModel = GroupSharingMoveHostsFragment.this.groupSharingViewModel;
                if (groupSharingViewModel != null) {
                    groupSharingViewModel.openLearnMoreLink();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                    throw null;
                }
            }
        },learnMoreBegin, learnMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        View view = getView();
        ((AppCompatTextView) (view == null ? null : view.findViewById(ViewIds.share_message_view)))
                .setText(cta, TextView.BufferType.SPANNABLE);

        // A ClickableSpan only gets taps when the TextView has LinkMovementMethod; without this
        // line the link would be styled but not respond.
        View movementRoot = getView();
        ((AppCompatTextView) (movementRoot == null ? null : movementRoot.findViewById(ViewIds.share_message_view)))
                .setMovementMethod(new LinkMovementMethod());

        // The fragment is captured once so both button lambdas can pass it to the static click
        // helpers.
        final GroupSharingMoveHostsFragment fragment = this;
        View moveButtonRoot = getView();
        ((MaterialButton) (moveButtonRoot == null ? null : moveButtonRoot.findViewById(ViewIds.move_and_share_button))).setOnClickListener(
                view1 -> GroupSharingMoveHostsFragment.onMoveAndShareClick(fragment, view1));
        View cancelButtonRoot = getView();
        ((MaterialButton) (cancelButtonRoot == null ? null : cancelButtonRoot.findViewById(ViewIds.cancel_button))).setOnClickListener(
                view1 -> GroupSharingMoveHostsFragment.onCancelClick(fragment, view1));

        // The hosts with chains fill the group list and the plain host list fills the hosts list,
        // so the argument order matters.
        setupGroupList(hostsWithChains);
        setupHostsList(hostList);

        View subtitleRoot = getView();
        // Only more than one host with chains picks the plural subtitle; a size of 1 or 0 both
        // show the singular text.
        if ((hostsWithChains.size() > 1)) {
            ((AppCompatTextView) (subtitleRoot == null ? null : subtitleRoot.findViewById(ViewIds.subtitle_text)))
                    .setText(getString(R.string.group_sharing_host_moving_subtitle_many));
        } else {
            ((AppCompatTextView) (subtitleRoot == null ? null : subtitleRoot.findViewById(ViewIds.subtitle_text)))
                    .setText(getString(R.string.group_sharing_host_moving_subtitle_one));
        }
    }

    /**
     * Holds no members; the public constructor only takes a marker argument and delegates to the
     * private one, which is how the static companion field is created.
     */
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
