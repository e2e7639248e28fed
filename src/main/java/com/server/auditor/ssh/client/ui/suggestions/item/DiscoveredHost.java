/*
 * Wraps a saved Host as a suggestion whose text, icon, group path and tag names are computed once
 * in the constructor. matches searches the alias, address and user names, then the URI, group
 * names and tag names, in that order, and records in matchType which kind of field hit first.
 * getSubtitle later reads matchType to show the group path, the tags or the connection name, so a
 * match has to run before the subtitle reflects it. Items in the recent connections section
 * instead show the last connection date as text and the alias as subtitle.
 */
package com.server.auditor.ssh.client.ui.suggestions.item;

import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.utils2.DrawableTinter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.TextHighlighter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DiscoveredHost extends SuggestionItem {
    private Connection connection;
    private DrawableTinter osIcon;
    private String[] groupNames;
    private String[] tagNames;

    private enum MatchType {
        Alias,
        Uri,
        Group,
        Tag,
        Unknown
    };

    /**
     * Set by matchesSearch. While it is still Unknown, getSubtitle shows the connection name.
     */
    protected MatchType matchType = MatchType.Unknown;

    public DiscoveredHost(Host connection, int textResId) {
        super(textResId, "");
        // The connection has to be assigned before initFromHost runs, because initFromHost reads
        // it through getConnection.
        this.connection = connection;
        initFromHost();
    }

    private boolean matchesSearch(String constraint) {
        Host connection = (Host)getConnection();
        // The alias is lowercased before comparison, but the host and user names are compared as
        // given. A hit in any of these four fields counts as an Alias match.
        if (connection.getAlias().toLowerCase(Locale.ENGLISH).contains(constraint)
                || connection.getHost().contains(constraint)
                || connection.getSshProperties() != null && connection.getSshProperties().getUser() != null
                    && connection.getSshProperties().getUser().contains(constraint)
                || connection.getTelnetProperties() != null && connection.getTelnetProperties().getUser() != null
                        && connection.getTelnetProperties().getUser().contains(constraint)) {
            setMatchType(MatchType.Alias);
            return true;
        } else
        if (connection.getUri() != null && connection.getUri().toString().toLowerCase(Locale.ENGLISH).contains(constraint)) {
            setMatchType(MatchType.Uri);
            return true;
        } else if (connection.getGroup() != null) {
            for (String groupName : groupNames) {
                if (groupName.toLowerCase(Locale.ENGLISH).contains(constraint)) {
                    setMatchType(MatchType.Group);
                    return true;
                }
            }
        }

        // Tags are tried whenever no earlier field matched, including when the host has a group
        // but none of its names contained the constraint.
        for (String tagName : tagNames) {
            if (tagName.toLowerCase(Locale.ENGLISH).contains(constraint)) {
                setMatchType(MatchType.Tag);
                return true;
            }
        }

        return false;
    }

    /**
     * Walks up the parent chain recursively, adding each group's title before those of its
     * ancestors, so the list runs from the host's own group to the top. Example: group web whose
     * parent is prod gives [web, prod]. A null id or a group missing from the database ends the
     * walk.
     */
    private List<String> buildGroupPath(Long groupId) {
        List<String> paths = new ArrayList<>();

        if (groupId != null) {
            GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
            if (group != null) {
                paths.add(group.getTitle());
                paths.addAll(buildGroupPath(group.getParentGroupId()));
            }
        }
        return paths;
    }

    private String[] getGroupNames(Host connection) {
        List<String> groupNames = new ArrayList<>();
        if (connection.getGroup() != null) {
            groupNames.addAll(buildGroupPath((long) connection.getGroup().getIdInDatabase()));
        }

        return groupNames.toArray(new String[groupNames.size()]);
    }

    private static boolean isRecentConnections(SuggestionItem item) {
        return R.string.recent_connections == item.getTextResId();
    }

    private void initFromHost() {
        Host host = (Host) getConnection();
        String alias = host.getAlias();

        if (TextUtils.isEmpty(alias)) {
            alias = host.getHeaderText();
        }

        // Recent-connections items with a stored date show the formatted date; all others show the
        // alias, or the header text when the alias is empty.
        setText(isRecentConnections(this) && !TextUtils.isEmpty(host.getRecentConnectionDate()) ? formatDate(host.getRecentConnectionDate()) : alias);

        osIcon = OsIconProvider.forOsType(host.getOsModelType());
        groupNames = getGroupNames(host);

        List<String> tags = TagCollector.collectTags(host);
        tagNames = new String[tags.size()];
        tags.toArray(tagNames);
    }

    @Override
    public boolean matches(String constraint) {
        return matchesSearch(constraint);
    }

    @Override
    public String getTitle() {
        if ((getConnection().getType() == ConnectionType.both_ssh_telnet) || (getConnection().getType() == ConnectionType.none)) {
            return String.format("ssh %s", getConnection().getHost());
        } else {
            return formatConnection(getConnection());
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public CharSequence getSubtitle(String[] tokens, boolean showAlias) {
        String[] displayNames;
        String delimiter;

        Host host = (Host)getConnection();
        boolean isRecentConnections = isRecentConnections(this);
        // In the recent connections section the subtitle is the alias, because the text already
        // holds the date.
        if (isRecentConnections) {

            String alias = host.getAlias();
            if (TextUtils.isEmpty(alias)) {
                alias = host.getHeaderText();
            }

            displayNames = new String[]{alias};
            delimiter = "";
        } else {
            // showAlias carries the adapter's filtering flag. When it is false, the subtitle is
            // the group path, rebuilt from the database on every call and joined as web > prod.
            if (!showAlias) {
                displayNames = getGroupNames(host);
                delimiter = " > ";
            } else {

                // While filtering, the subtitle shows the field that matched: the cached group
                // path, the tags joined by commas, or the connection name for Alias, Uri and
                // Unknown matches.
                switch (matchType) {
                    case Group:
                        displayNames = groupNames;
                        delimiter = " > ";
                        break;
                    case Tag:
                        displayNames = tagNames;
                        delimiter = ", ";
                        break;
                    default:
                        displayNames = new String[]{getConnectionName(host)};
                        delimiter = "";
                        break;
                }
            }
        }

        CharSequence text = TextHighlighter.joinAndHighlight(tokens, delimiter, 1, displayNames);
        return text;
    }

    @Override
    public DrawableTinter getIcon() {
        return osIcon;
    }

    @Override
    public CharSequence getHighlightedTitle(String[] tokens) {
        return TextHighlighter.joinAndHighlight(tokens, "", 1, getText());
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }
}
