/*
 * Builds short text summaries of a connection for lists: a protocol label (a Mosh label replaces
 * SSH when Mosh is on), the SSH and Telnet user names, and tag titles. The constructor loads every
 * non-deleted tag-to-host link once, and findTags matches those links against a connection's id
 * and looks up each tag. describeConnection joins the labels into one comma-separated string,
 * buildDetailList returns them as a list that also carries the OS type, and formatDetails joins
 * that list and highlights search matches in it.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import app.terminal.type.OsType;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.TextHighlighter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper  that object that make details items list for connection
 */
public class ConnectionDetails {
    private HostsDBAdapter hostsAdapter = ServiceLocator.getInstance().getHostsDb();
    /**
     * Snapshot of the tag links taken at construction; links added or removed later are not seen
     * by this instance.
     */
    private final List<TagHostDBModel> tagHostModels = new ArrayList<>();

    public ConnectionDetails() {
        tagHostModels.addAll(ServiceLocator.getInstance().getTagHostDb().getItemListWhichNotDeleted());
    }

    private ArrayList<TagDBModel> findTags(Connection network) {
        // A set, so two links to the same tag yield one title as judged by TagDBModel's equality;
        // links whose tag row is missing are skipped.
        Set<TagDBModel> tagSet = new HashSet<>();
        for (TagHostDBModel model : tagHostModels) {
            if (network.getId() == model.getHostId()) {
                TagDBModel tag = ServiceLocator.getInstance().getTagDb().getItemByLocalId(model.getTagId());
                if (tag != null) tagSet.add(tag);
            }
        }
        ArrayList<TagDBModel> tagList = new ArrayList<>(tagSet);
        // Sorting by TagDBModel's natural order and then reversing gives that order descending.
        Collections.sort(tagList);
        Collections.reverse(tagList);
        return tagList;
    }

    public String describeConnection(Connection network) {
        final Context context = TermiusApplication.getAppContext();
        List<String> tags = new ArrayList<>();
        // With no application context the protocol label is left out and only names and tags
        // follow.
        if(context != null) {
            switch (network.getType()) {
                case ssh:
                    if (!network.getSafeSshProperties().isUseMosh()) {
                        tags.add(network.getType().toString());
                    } else {
                        tags.add(context.getString(R.string.mosh_tag));
                    }
                    break;
                case telnet:
                case local:
                    tags.add(network.getType().toString());
            }
        }
        // Result order is protocol, SSH user, Telnet user, then tags, joined with ", "; e.g. ssh,
        // root and tag prod give "ssh, root, prod".
        if (!TextUtils.isEmpty(network.getSafeSshProperties().getUser()))
            tags.add(network.getSafeSshProperties().getUser());
        if (network.getTelnetProperties() != null && network.getTelnetProperties().getIdentity() != null &&
                !TextUtils.isEmpty(network.getTelnetProperties().getIdentity().getUsername())) {
            tags.add(network.getTelnetProperties().getIdentity().getUsername());
        }

        // Tags here come from the host this connection points to through its host id, not from the
        // connection's own id as in buildDetailList; a missing host adds no tags.
        if(network.getHostId() != null){
            Host host = ServiceLocator.getInstance().getSyncManager().getHostById(network.getHostId());
            if(host != null) {
                List<TagDBModel> tagList = findTags(host);
                for (TagDBModel tag : tagList) {
                    tags.add(tag.getTitle());
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            builder.append(tags.get(i));
            if (i < tags.size() - 1) builder.append(", ");
        }
        return builder.toString();
    }

    public List<String> buildDetailList(Connection network) {
        final List<String> details = new ArrayList<>();
        final Context context = TermiusApplication.getAppContext();
        if(context != null){
            switch (network.getType()) {
                case ssh:
                    if (!network.getSafeSshProperties().isUseMosh()) {
                        details.add(network.getType().toString());
                    } else {
                        details.add(context.getString(R.string.mosh_tag));
                    }
                    break;
                case telnet:
                case local:
                    details.add(network.getType().toString());
                    break;
                // A connection with both configs gets two labels, SSH or Mosh first and then
                // Telnet.
                case both_ssh_telnet:
                    if (!network.getSafeSshProperties().isUseMosh()) {
                        details.add(context.getString(R.string.ssh_tag));
                    } else {
                        details.add(context.getString(R.string.mosh_tag));
                    }
                    details.add(context.getString(R.string.telnet_tag));
                    break;
            }
        }
        if (!TextUtils.isEmpty(network.getSafeSshProperties().getUser()))
            details.add(network.getSafeSshProperties().getUser());

        if (network.getTelnetProperties() != null && network.getTelnetProperties().getIdentity() != null &&
                !TextUtils.isEmpty(network.getTelnetProperties().getIdentity().getUsername())) {
            details.add(network.getTelnetProperties().getIdentity().getUsername());
        }

        // The OS name is added lower-cased, and only when it is known.
        if ( network.getOsModelType() != OsType.Unknown){
            details.add(network.getOsModelType().toString().toLowerCase());

        }

        List<TagDBModel> tagList = findTags(network);
        for (TagDBModel tag : tagList) {
            details.add(tag.getTitle());
        }
        return details;
    }

    public SpannableStringBuilder formatDetails(Connection network, String... query) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        List<String> details = buildDetailList(network);
        for (int i = 0; i < details.size(); i++) {
            String str = details.get(i);
            out.append(str);
            // No separator follows the last item, so a single detail has no trailing comma.
            if (i < details.size() - 1) {
                out.append(", ");
            }
        }
        // Calling with no query arguments passes an empty array, not null, so highlighting still
        // runs; only an explicit null skips it.
        if (query != null) {
            return TextHighlighter.highlightMatches(query, out);
        } else {
            return out;
        }
    }
}
