/*
 * Shows a screen for sharing a group: a title naming the group, a message and a call-to-action
 * text with the group title in bold, a one-row list holding the group, a list of the hosts to
 * move, and move-and-share and cancel buttons. The activity-scoped GroupSharingViewModel is
 * fetched in onCreate. onViewCreated passes the fragment to it as a GroupSharingView, and
 * showSharingGroup fills every widget from the group and host list it receives. Taps on the link
 * part of the call-to-action and on both buttons are forwarded back to the view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public final class GroupSharingFragment extends Fragment implements GroupSharingView {
    public static final Companion Companion = new Companion();

    /**
     * Comes from a provider scoped to the activity, so other fragments of the same activity get
     * this same instance; it is set in onCreate and is null before that.
     */
    private GroupSharingViewModel viewModel;

    /**
     * Builds part1, a space, the group title, a space, part2, a space, then part3, with the title
     * in bold and part3 styled as a tappable link. Offsets are read from length() right before and
     * after each append, so each span covers exactly the appended text; for example, with a
     * 10-character part1 and the title "Prod", the title span runs from 11 to 15.
     */
    private final SpannableStringBuilder buildCtaText(final String subTitle) {
        // Resolves the theme's accent attribute to a resource id, which is later passed to
        // ContextCompat.getColor for the link color.
        final int colorClickable = ThemeUtils.resolveThemeResourceId(requireContext(), R.attr.colorAccent);
        final SpannableStringBuilder ctaBuilder = new SpannableStringBuilder(getString(R.string.group_sharing_cta_part1));

        ctaBuilder.append(" ");
        int subTitleStart = ctaBuilder.length();
        ctaBuilder.append(subTitle);
        int subTitleEnd = ctaBuilder.length();
        ctaBuilder.append(" ");
        ctaBuilder.append(getString(R.string.group_sharing_cta_part2));
        ctaBuilder.append(" ");

        // EXCLUSIVE_EXCLUSIVE keeps the bold span from growing over text that is appended right
        // after the title.
        ctaBuilder.setSpan(
                new CustomTypefaceSpan("circularxx_bold", ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold)),
                subTitleStart,
                subTitleEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // moveStart is read after the trailing space is appended, so the four spans below cover
        // part3 only.
        int moveStart = ctaBuilder.length();
        ctaBuilder.append(getString(R.string.group_sharing_cta_part3));
        int moveEnd = ctaBuilder.length();

        ctaBuilder.setSpan(
                new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(requireContext(), colorClickable)),
                moveStart,
                moveEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ctaBuilder.setSpan(
                new UnderlineSpan(),
                moveStart,
                moveEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ctaBuilder.setSpan(
                new StyleSpan(Typeface.BOLD),
                moveStart,
                moveEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The tap goes to the view model's learn-more handler, and it only fires because
        // showSharingGroup installs a LinkMovementMethod on the same TextView.
        ctaBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                viewModel.openLearnMoreLink();
            }
        }, moveStart, moveEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ctaBuilder;
    }

    /**
     * Same layout as the call-to-action without the link: part1, space, bold title, space, part2.
     */
    private final SpannableStringBuilder buildMessageText(final String subTitle) {
        final SpannableStringBuilder messageBuilder = new SpannableStringBuilder(getString(R.string.group_sharing_message_part1));

        messageBuilder.append(" ");
        int subTitleStart = messageBuilder.length();
        messageBuilder.append(subTitle);
        int subTitleEnd = messageBuilder.length();
        messageBuilder.append(" ");
        messageBuilder.append(getString(R.string.group_sharing_message_part2));

        messageBuilder.setSpan(
                new CustomTypefaceSpan("circularxx_bold", ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold)),
                subTitleStart,
                subTitleEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return messageBuilder;
    }

    /**
     * Wraps every host in a HostListItem, keeping input order, and shows them in a vertical linear
     * list with spacing between rows; an empty list gives an empty RecyclerView.
     */
    private final void setupHostsList(final List<? extends Host> hosts) {
        final List<ListItem> items = new ArrayList<>();
        for (Host host : hosts) {
            items.add(new HostListItem(host));
        }
        final int itemVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        final HostsAdapter adapter = new HostsAdapter(items);

        ((RecyclerView) getView().findViewById(ViewIds.hosts_list_view))
                .addItemDecoration(new SpacingItemDecoration(0, itemVerticalSpacing));
        ((RecyclerView) getView().findViewById(ViewIds.hosts_list_view))
                .setLayoutManager(new LinearLayoutManager(requireActivity()));
        ((RecyclerView) getView().findViewById(ViewIds.hosts_list_view))
                .setAdapter(adapter);
    }

    /**
     * Reuses HostsAdapter for a single GroupItem so the group row is drawn like the host rows,
     * with the same spacing.
     */
    private final void setupGroupList(GroupDBModel group) {
        final List<ListItem> items = new ArrayList<>();
        items.add(new GroupItem(group));
        final int itemVerticalSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        final HostsAdapter adapter = new HostsAdapter(items);

        ((RecyclerView) getView().findViewById(ViewIds.group_list_view))
                .addItemDecoration(new SpacingItemDecoration(0, itemVerticalSpacing));
        ((RecyclerView) getView().findViewById(ViewIds.group_list_view))
                .setLayoutManager(new LinearLayoutManager(requireActivity()));
        ((RecyclerView) getView().findViewById(ViewIds.group_list_view))
                .setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the provider to requireActivity() returns the same instance across fragments of
        // this activity and across configuration changes; requireActivity throws if the fragment
        // is not attached.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        this.viewModel = (GroupSharingViewModel) viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.group_sharing_move_hosts_fragment_layout,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, because showSharingGroup finds all its widgets through
        // getView().
        viewModel.showHostsToMove(this);
    }

    @Override
    public void showSharingGroup(@NonNull GroupDBModel sharingGroup, @NonNull List<? extends Host> hostsToMove) {
        ((AppCompatTextView) getView().findViewById(ViewIds.title_text))
                .setText(getString(R.string.group_sharing_subtitle_text, sharingGroup.getTitle()));

        ((AppCompatTextView) getView().findViewById(ViewIds.move_chain_hosts_message_view))
                .setText(
                        buildMessageText(sharingGroup.getTitle()),
                        TextView.BufferType.SPANNABLE
                );
        ((AppCompatTextView) getView().findViewById(ViewIds.share_message_view))
                .setText(
                        buildCtaText(sharingGroup.getTitle()),
                        TextView.BufferType.SPANNABLE
                );
        ((AppCompatTextView) getView().findViewById(ViewIds.share_message_view))
                .setMovementMethod(
                        new LinkMovementMethod()
                );

        // Both lists get a fresh adapter built from the arguments each time this runs.
        setupGroupList(sharingGroup);
        setupHostsList(hostsToMove);

        ((MaterialButton) getView().findViewById(ViewIds.move_and_share_button))
                .setOnClickListener(view -> viewModel.onPrimaryActionClicked());

        ((MaterialButton) getView().findViewById(ViewIds.cancel_button))
                .setOnClickListener(view -> viewModel.onCancelClicked());
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
