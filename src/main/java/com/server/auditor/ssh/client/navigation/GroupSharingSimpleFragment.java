/*
 * Shows the confirmation screen that asks whether to share one group. onCreate fetches the
 * activity-scoped GroupSharingViewModel, and onViewCreated hands this fragment to it through
 * showGroup. All view content is filled in by onGroupPicked: a title naming the group, a message
 * with one bold word, an underlined learn-more link, a one-row group list, and share and cancel
 * buttons that report back to the view model. onGroupPicked reads getView(), so it can only run
 * after onCreateView has returned a view.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.hostngroups.ListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class GroupSharingSimpleFragment extends Fragment implements GroupPickListener {
    /**
     * Taken from the activity's ViewModelProvider, so every sharing fragment in the same activity
     * works on one instance and its state.
     */
    private GroupSharingViewModel groupSharingViewModel;

    /**
     * Finds the first case-sensitive match of the highlight word in the message and spans it with
     * the bold font. For example, a five-letter word found at index 11 gets the span [11, 16). The
     * word must occur in the message, because a miss returns -1 and a negative span start is
     * rejected.
     */
    private SpannableStringBuilder createSharingMessage() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder
                (getString(R.string.group_sharing_message_simple));
        String highlightedWord = getString(R.string.group_sharing_message_simple_highlight_word);
        // position of the highlighted word within the message
        int startIndex = StringsKt.indexOf(spannableStringBuilder, highlightedWord,
                0, false);
        // End is exclusive because of SPAN_EXCLUSIVE_EXCLUSIVE, so start plus length covers
        // exactly the word.
        int endIndex = highlightedWord.length() + startIndex;
        spannableStringBuilder.setSpan(new CustomTypefaceSpan("circularxx_bold",
                ResourcesCompat.getFont(requireContext(), R.font.circularxx_bold)),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Wraps the single group in a list and shows it with vertical spacing. Each call adds one more
     * spacing decoration to the same RecyclerView, so it is meant to run once per view.
     */
    private void setupGroupList(GroupDBModel groupDBModel) {
        ArrayList<ListItem> listItems = new ArrayList<>();
        listItems.add(new GroupItem(groupDBModel));
        int spacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        HostsAdapter hostsAdapter = new HostsAdapter(listItems);
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0, spacing));
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).setLayoutManager(new LinearLayoutManager(requireActivity()));
        ((RecyclerView)getView().findViewById(ViewIds.group_list_view)).setAdapter(hostsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before any view exists, so the field is ready when onViewCreated and the click
        // listeners use it.
        groupSharingViewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_sharing_simple_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment to the view model as its GroupPickListener; the layout stays empty
        // until onGroupPicked fills it.
        groupSharingViewModel.showGroup(this);
    }

    @Override
    public void onGroupPicked(GroupDBModel groupDBModel) {
        ((AppCompatTextView)getView().findViewById(ViewIds.title_text)).setText
                (getString(R.string.group_sharing_share_question, groupDBModel.getTitle()));
        ((AppCompatTextView)getView().findViewById(ViewIds.message_text)).setText
                (createSharingMessage(), TextView.BufferType.SPANNABLE);
        AppCompatTextView learnMoreLinkView = getView().findViewById(ViewIds.chain_hosts_learn_more_link);
        // Underlines the link text by adding the underline flag to the current paint flags.
        learnMoreLinkView.setPaintFlags(learnMoreLinkView.getPaintFlags() + Paint.UNDERLINE_TEXT_FLAG);
        getView().findViewById(ViewIds.chain_hosts_learn_more_link).setOnClickListener(
                v -> groupSharingViewModel.openLearnMoreLink());
        setupGroupList(groupDBModel);
        // The share button calls onSecondaryActionClicked on the view model, and the cancel button
        // below calls showSharingInfo.
        getView().findViewById(ViewIds.share_group).setOnClickListener(
                v -> groupSharingViewModel.onSecondaryActionClicked());
        getView().findViewById(ViewIds.cancel_button).setOnClickListener(
                v -> groupSharingViewModel.showSharingInfo());
    }
}
