package com.server.auditor.ssh.client.models.viewitems;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.Locale;

import app.terminal.type.RuleType;

/**
 * A port forwarding rule as the rules list shows it: the host whose SSH connection forwards (its
 * settings, address and alias) under the rule's own id, the rule, and whether its session runs.
 */
public class PFRuleViewItem extends Host {

    private final Long mRuleHostId;
    private final RuleDBModel mRule;
    private final boolean mActive;

    public PFRuleViewItem(Host host, RuleDBModel rule, boolean active) {
        super(host.getHost(), host.getAlias(), host.getSshProperties(), host.getTelnetProperties(),
                host.getLocalProperties(), host.getGroup(), host.getOsModelType().name(), rule.getIdInDatabase(),
                host.getRecentConnectionDate(), host.getInteractionDate(), host.getUseCounter(), host.getBackspaceType());
        mRuleHostId = host.getId();
        mRule = rule;
        mActive = active;
        setShared(rule.isShared());
    }

    /** The id of the host the rule forwards through (getId is the rule's). */
    @Override
    public Long getHostId() {
        return mRuleHostId;
    }

    public String getLabel() {
        return mRule.getLabel();
    }

    public String getRemoteAlias() {
        return getAlias();
    }

    /** "Local Rule", "Remote Rule" or "Dynamic Rule". */
    public String getRuleType() {
        return mRule.getType();
    }

    public boolean isActive() {
        return mActive;
    }

    /** What is forwarded: "bound address:local port → host:remote port"; a dynamic rule has only its local end. */
    public String getDescription() {
        String local = TextUtils.isEmpty(mRule.getBoundAddress())
                ? String.valueOf(mRule.getLocalPort())
                : String.format(Locale.ENGLISH, "%s:%d", mRule.getBoundAddress(), mRule.getLocalPort());
        if (RuleType.DYNAMIC.equals(mRule.getType())) {
            return local;
        }
        return String.format(Locale.ENGLISH, "%s \u2192 %s:%d", local, mRule.getHost(), mRule.getRemotePort());
    }
}
