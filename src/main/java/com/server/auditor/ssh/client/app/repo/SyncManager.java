/*
 * Gathers every local item of ten record types from their database adapters, drops items flagged
 * as shared, converts the rest to change-password API models and encrypts each one with a single
 * injected Encryptor. Each public getter builds a new list on every call, and none depends on
 * another, so callers may use them in any order. Groups and hosts also look up their linked SSH
 * config by local id, convert it and encrypt it under its own class, then attach it to the parent
 * model. Items whose converter returns null are left out of the result.
 */
package com.server.auditor.ssh.client.app.repo;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.encryption.Encryptor;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.GroupConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.HostConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.IdentityConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.KnownHostConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.PortKnockingConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.ProxyConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.RuleConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.SnippetConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.SshKeyConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters.TagConverter;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

import java.util.ArrayList;
import java.util.List;

public final class SyncManager {
    /**
     * One Encryptor serves every builder; each model is passed to it with its own class. The
     * return value is never read, so the lists hold the same objects that were handed to it.
     */
    private final Encryptor cryptor;
    /**
     * There is one converter per record type, each turning a database model into its
     * change-password API model; the group and host converters also turn SSH configs into API
     * config models.
     */
    private final SshKeyConverter sshKeyConverter;
    private final IdentityConverter identityConverter;
    private final HostConverter hostConverter;
    private final RuleConverter ruleConverter;
    private final GroupConverter groupConverter;
    private final TagConverter tagConverter;
    private final SnippetConverter snippetConverter;
    private final PortKnockingConverter portKnockingConverter;
    private final KnownHostConverter knownHostConverter;
    private final ProxyConverter proxyConverter;

    /**
     * Adapters supply the local records; each getter reads its records through getItemList with a
     * null argument.
     */
    private final SshKeyDBAdapter sshKeyAdapter;
    private final IdentityDBAdapter identityAdapter;
    private final HostsDBAdapter hostAdapter;
    private final PFRulesDBAdapter ruleAdapter;
    private final GroupDBAdapter groupAdapter;
    private final TagDBAdapter tagAdapter;
    private final SnippetDBAdapter snippetAdapter;
    private final PortKnockingDBAdapter portKnockingAdapter;
    private final KnownHostsDBAdapter knownHostAdapter;
    private final ProxyDBAdapter proxyAdapter;
    /**
     * Read only by the group and host builders, which resolve an item's SSH config id through it.
     */
    private final SshConfigDBAdapter sshConfigAdapter;

    /**
     * Stores all 22 collaborators as given; no argument is checked here, so a null one fails only
     * when the getter that uses it runs.
     */
    public SyncManager(Encryptor encryptor,
                       SshKeyConverter sshKeyConverter,
                       IdentityConverter identityConverter,
                       HostConverter hostConverter,
                       RuleConverter ruleConverter,
                       GroupConverter groupConverter,
                       TagConverter tagConverter,
                       SnippetConverter snippetConverter,
                       PortKnockingConverter portKnockingConverter,
                       KnownHostConverter knownHostConverter,
                       ProxyConverter proxyConverter,
                       SshKeyDBAdapter sshKeyDBAdapter,
                       IdentityDBAdapter identityDBAdapter,
                       HostsDBAdapter hostDBAdapter,
                       PFRulesDBAdapter ruleDBAdapter,
                       GroupDBAdapter groupDBAdapter,
                       TagDBAdapter tagDBAdapter,
                       SnippetDBAdapter snippetDBAdapter,
                       PortKnockingDBAdapter portKnockingDBAdapter,
                       KnownHostsDBAdapter knownHostDBAdapter,
                       ProxyDBAdapter proxyDBAdapter,
                       SshConfigDBAdapter sshConfigDBAdapter) {
        this.cryptor = encryptor;
        this.sshKeyConverter = sshKeyConverter;
        this.identityConverter = identityConverter;
        this.hostConverter = hostConverter;
        this.ruleConverter = ruleConverter;
        this.groupConverter = groupConverter;
        this.tagConverter = tagConverter;
        this.snippetConverter = snippetConverter;
        this.portKnockingConverter = portKnockingConverter;
        this.knownHostConverter = knownHostConverter;
        this.proxyConverter = proxyConverter;
        this.sshKeyAdapter = sshKeyDBAdapter;
        this.identityAdapter = identityDBAdapter;
        this.hostAdapter = hostDBAdapter;
        this.ruleAdapter = ruleDBAdapter;
        this.groupAdapter = groupDBAdapter;
        this.tagAdapter = tagDBAdapter;
        this.snippetAdapter = snippetDBAdapter;
        this.portKnockingAdapter = portKnockingDBAdapter;
        this.knownHostAdapter = knownHostDBAdapter;
        this.proxyAdapter = proxyDBAdapter;
        this.sshConfigAdapter = sshConfigDBAdapter;
    }

    /**
     * Returns true only for a SyncableModel that reports itself as shared; any object that is not
     * a SyncableModel counts as not shared and is kept.
     */
    private boolean isShared(Object model) {
        return model instanceof SyncableModel && ((SyncableModel) model).isShared();
    }

    /**
     * Takes its converter and adapters as parameters instead of reading the fields; getGroupModels
     * passes the fields in. Each non-shared group yields at most one API model, with its SSH
     * config attached when the group's config id resolves.
     */
    private List<GroupChangePasswordModel> buildGroupModels(
            GroupConverter converter,
            GroupDBAdapter adapter,
            SshConfigDBAdapter sshConfigDBAdapter
    ) {
        List<GroupChangePasswordModel> groupModels = new ArrayList<>();
        List<GroupDBModel> dbItemGroups = adapter.getItemList(null);

        // Example: three groups, one shared and one whose converter returns null, yield a list of
        // one model.
        for (GroupDBModel dbItemGroup : dbItemGroups) {
            //ignore shared to user items
            if (isShared(dbItemGroup)) {
                continue;
            }

            // A null config id skips the lookup, and a lookup that returns null also leaves the
            // group without a config model.
            SshRemoteConfigDBModel fcmSshConfig = (dbItemGroup.getSshConfigId() != null)
                    ? sshConfigDBAdapter.getItemByLocalId(dbItemGroup.getSshConfigId())
                    : null;

            // The group is converted on its own; the config lookup above does not feed into this
            // call.
            GroupChangePasswordModel model = converter.toApiModel(dbItemGroup);
            // The config is converted even when the model turns out null; in that case it is still
            // encrypted below and then dropped with the iteration.
            GroupChangePasswordModel.SshConfig sshConfigModel = fcmSshConfig != null
                    ? converter.toSshConfigApiModel(fcmSshConfig)
                    : null;

            // The model enters the list before its config is attached; the list stores the
            // reference, so the later assignment still shows in the returned entry.
            if (model != null) {
                cryptor.encrypt(model, GroupChangePasswordModel.class);
                groupModels.add(model);
            }

            // Encrypted as its own SshConfig class, separately from the parent group model.
            if (sshConfigModel != null) {
                cryptor.encrypt(sshConfigModel, GroupChangePasswordModel.SshConfig.class);
            }

            // This assignment comes after the group's encrypt call, so the group is encrypted
            // before mSshConfig is set here. A group with no resolved config gets null, which
            // replaces any value the converter set.
            if (model != null) {
                model.mSshConfig = sshConfigModel;
            }
        }

        // Order follows the adapter's list minus skipped items; an empty table gives an empty
        // list.
        return groupModels;
    }

    /**
     * Same flow as buildGroupModels with host types: shared hosts are skipped, the linked SSH
     * config is fetched by local id, and the model and config are encrypted separately before they
     * are linked.
     */
    private List<HostChangePasswordModel> buildHostModels(
            HostConverter converter,
            HostsDBAdapter adapter,
            SshConfigDBAdapter sshConfigDBAdapter
    ) {
        List<HostChangePasswordModel> hostModels = new ArrayList<>();
        List<HostDBModel> dbItemHosts = adapter.getItemList(null);

        for (HostDBModel dbItemHost : dbItemHosts) {
            //ignore shared to user items
            if (isShared(dbItemHost)) {
                continue;
            }

            // A host without a config id triggers no lookup in the config adapter.
            SshRemoteConfigDBModel fcmSshConfig = (dbItemHost.getSshConfigId() != null)
                    ? sshConfigDBAdapter.getItemByLocalId(dbItemHost.getSshConfigId())
                    : null;

            HostChangePasswordModel model = converter.toApiModel(dbItemHost);
            HostChangePasswordModel.SshConfig sshConfigModel = fcmSshConfig != null
                    ? converter.toSshConfigApiModel(fcmSshConfig)
                    : null;

            // Null models are neither encrypted nor listed, so a failed conversion just shortens
            // the result.
            if (model != null) {
                cryptor.encrypt(model, HostChangePasswordModel.class);
                hostModels.add(model);
            }

            if (sshConfigModel != null) {
                cryptor.encrypt(sshConfigModel, HostChangePasswordModel.SshConfig.class);
            }

            // Links the encrypted config to the encrypted host; as with groups, a missing config
            // sets mSshConfig to null here.
            if (model != null) {
                model.mSshConfig = sshConfigModel;
            }
        }

        return hostModels;
    }

    /**
     * Passes the injected group converter and adapters to the shared builder. Each call reads the
     * table again, encrypts again and returns a new list.
     */
    public List<GroupChangePasswordModel> getGroupModels() {
        return buildGroupModels(groupConverter, groupAdapter, sshConfigAdapter);
    }

    /**
     * Host counterpart of getGroupModels, sharing the same SSH config adapter.
     */
    public List<HostChangePasswordModel> getHostModels() {
        return buildHostModels(hostConverter, hostAdapter, sshConfigAdapter);
    }

    /**
     * Identities have no SSH config step: the loop skips shared ones, converts, encrypts and
     * collects.
     */
    public List<IdentityChangePasswordModel> getIdentityModels() {
        List<IdentityChangePasswordModel> identityModels = new ArrayList<>();
        List<IdentityDBModel> dbItemIdentities = identityAdapter.getItemList(null);

        for (IdentityDBModel dbItemIdentity : dbItemIdentities) {
            if (isShared(dbItemIdentity)) {
                continue;
            }

            // A null from the converter drops the identity without error.
            IdentityChangePasswordModel model = identityConverter.toApiModel(dbItemIdentity);
            if (model != null) {
                cryptor.encrypt(model, IdentityChangePasswordModel.class);
                identityModels.add(model);
            }
        }

        return identityModels;
    }

    /**
     * Same filter, convert and encrypt loop for known hosts, with no linked records to resolve.
     */
    public List<KnownHostChangePasswordModel> getKnownHostModels() {
        List<KnownHostChangePasswordModel> knownHostModels = new ArrayList<>();
        List<KnownHostsDBModel> dbItemKnownHosts = knownHostAdapter.getItemList(null);

        for (KnownHostsDBModel dbItemKnownHost : dbItemKnownHosts) {
            //ignore shared to user items
            if (isShared(dbItemKnownHost)) {
                continue;
            }

            KnownHostChangePasswordModel model = knownHostConverter.toApiModel(dbItemKnownHost);
            if (model != null) {
                cryptor.encrypt(model, KnownHostChangePasswordModel.class);
                knownHostModels.add(model);
            }
        }

        return knownHostModels;
    }

    /**
     * Builds encrypted rule models from the rule adapter's list; shared rules are skipped and null
     * conversions dropped.
     */
    public List<RuleChangePasswordModel> getRuleModels() {
        List<RuleChangePasswordModel> ruleModels = new ArrayList<>();
        List<RuleDBModel> dbItemRules = ruleAdapter.getItemList(null);

        for (RuleDBModel dbItemRule : dbItemRules) {
            if (isShared(dbItemRule)) {
                continue;
            }

            RuleChangePasswordModel model = ruleConverter.toApiModel(dbItemRule);
            if (model != null) {
                cryptor.encrypt(model, RuleChangePasswordModel.class);
                ruleModels.add(model);
            }
        }

        return ruleModels;
    }

    /**
     * Port knocking items go through the same loop; the result keeps the adapter's order.
     */
    public List<PortKnockingChangePasswordModel> getPortKnockingModels() {
        List<PortKnockingChangePasswordModel> portKnockingModels = new ArrayList<>();
        List<PortKnockingDBModel> dbItemPortKnockings = portKnockingAdapter.getItemList(null);

        for (PortKnockingDBModel dbItemPortKnocking : dbItemPortKnockings) {
            if (isShared(dbItemPortKnocking)) {
                continue;
            }

            PortKnockingChangePasswordModel model = portKnockingConverter
                    .toApiModel(dbItemPortKnocking);
            if (model != null) {
                cryptor.encrypt(model, PortKnockingChangePasswordModel.class);
                portKnockingModels.add(model);
            }
        }

        return portKnockingModels;
    }

    /**
     * Proxies follow the same steps; each surviving model is encrypted under
     * ProxyChangePasswordModel.class.
     */
    public List<ProxyChangePasswordModel> getProxyModels() {
        List<ProxyChangePasswordModel> proxyModels = new ArrayList<>();
        List<ProxyDBModel> dbItemProxies = proxyAdapter.getItemList(null);

        for (ProxyDBModel dbItemProxy : dbItemProxies) {
            if (isShared(dbItemProxy)) {
                continue;
            }

            ProxyChangePasswordModel model = proxyConverter.toApiModel(dbItemProxy);
            if (model != null) {
                cryptor.encrypt(model, ProxyChangePasswordModel.class);
                proxyModels.add(model);
            }
        }

        return proxyModels;
    }

    /**
     * Snippets follow the same skip, convert, encrypt and collect sequence; an empty snippet table
     * gives an empty list.
     */
    public List<SnippetChangePasswordModel> getSnippetModels() {
        List<SnippetChangePasswordModel> snippetModels = new ArrayList<>();
        List<SnippetDBModel> dbItemSnippets = snippetAdapter.getItemList(null);

        for (SnippetDBModel dbItemSnippet : dbItemSnippets) {
            if (isShared(dbItemSnippet)) {
                continue;
            }

            SnippetChangePasswordModel model = snippetConverter.toApiModel(dbItemSnippet);
            if (model != null) {
                cryptor.encrypt(model, SnippetChangePasswordModel.class);
                snippetModels.add(model);
            }
        }

        return snippetModels;
    }

    /**
     * SSH key models go through the same Encryptor as every other type, each one tagged with
     * SshKeyChangePasswordModel.class.
     */
    public List<SshKeyChangePasswordModel> getSshKeyModels() {
        List<SshKeyChangePasswordModel> sshKeyModels = new ArrayList<>();
        List<SshKeyDBModel> dbItemSshKeys = sshKeyAdapter.getItemList(null);

        for (SshKeyDBModel dbItemKey : dbItemSshKeys) {
            if (isShared(dbItemKey)) {
                continue;
            }

            SshKeyChangePasswordModel model = sshKeyConverter.toApiModel(dbItemKey);
            if (model != null) {
                cryptor.encrypt(model, SshKeyChangePasswordModel.class);
                sshKeyModels.add(model);
            }
        }

        return sshKeyModels;
    }

    /**
     * Tags are the last type; the loop mirrors the others and holds no state across calls.
     */
    public List<TagChangePasswordModel> getTagModels() {
        List<TagChangePasswordModel> tagModels = new ArrayList<>();
        List<TagDBModel> dbItemTag = tagAdapter.getItemList(null);

        // Each non-shared tag yields at most one model, and the list order follows the adapter's
        // list.
        for (TagDBModel dbItemTag1 : dbItemTag) {
            if (isShared(dbItemTag1)) {
                continue;
            }

            TagChangePasswordModel model = tagConverter.toApiModel(dbItemTag1);
            if (model != null) {
                cryptor.encrypt(model, TagChangePasswordModel.class);
                tagModels.add(model);
            }
        }

        return tagModels;
    }


}
