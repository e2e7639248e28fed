/*
 * Saves, deletes and updates local-shell configurations directly through the local config DB
 * adapter, with no API adapter involved. An update loads the stored model and copies charset,
 * color scheme, font size, shell path and arguments from the properties. It then resolves the
 * startup snippet link and writes the whole model back by local id.
 */
package com.server.auditor.ssh.client.utils.groupasync;

import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

public class LocalConfigHelper {
    public static Long saveLocalConfig(LocalProperties properties) {
        if (properties == null)
            return null;
        return ServiceLocator.getInstance().getLocalConfigDb().add(properties.toDBModel());
    }

    public static void deleteLocalConfig(long configId) {
        ServiceLocator.getInstance().getLocalConfigDb().removeItemByLocalId(configId);
    }

    private static LocalConfigDBModel applyLocalProperties(
            LocalConfigDBModel model, LocalProperties properties
    ) {
        model.setCharset(properties.getCharset());
        model.setColorScheme(properties.getColorScheme());
        model.setFontSize(properties.getFontSize());
        model.setLocalShellPath(properties.getLocalPath());
        model.setLocalShellArgc(properties.getLocalArgv());
        return model;
    }

    /**
     * A stored config must exist under configId, and properties must be non-null, because both are
     * used without checks.
     */
    public static long updateLocalConfig(long configId, LocalProperties properties) {
        LocalConfigDBModel localConfigModel = ServiceLocator.getInstance().getLocalConfigDb().getItemByLocalId(configId);
        localConfigModel = applyLocalProperties(localConfigModel, properties);

        // A different snippet replaces the stored one, no snippet clears it, a snippet on a config
        // with none is set, and the same snippet leaves it as it is. For example, stored 3 with
        // new 5 gives 5, stored null with new 5 gives 5, and new null gives null.
        if (properties.getStartupSnippet() != null && localConfigModel.getStartupSnippetId() != null
                && properties.getStartupSnippet().getId() !=
                localConfigModel.getStartupSnippetId()
        ) {
            localConfigModel.setStartupSnippetId(properties.getStartupSnippet().getId());
        } else if (properties.getStartupSnippet() == null) {
            localConfigModel.setStartupSnippetId(null);
        } else {
            if (localConfigModel.getStartupSnippetId() == null) {
                localConfigModel.setStartupSnippetId(properties.getStartupSnippet().getId());
            }
        }
        ServiceLocator.getInstance().getLocalConfigDb().editByLocalId(configId, localConfigModel.toContentValues());
        return localConfigModel.getId();
    }
}
