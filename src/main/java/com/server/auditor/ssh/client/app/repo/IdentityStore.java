/*
 * Builds an in-app message container that carries a warning when the injected root check returns
 * true, stamped with a date taken from the injected clock. Both inputs are functions, so
 * buildWarning evaluates them again on every call and keeps no state between calls.
 */
package com.server.auditor.ssh.client.app.repo;

import com.server.auditor.ssh.client.navigation.InAppMessageContainer;
import com.server.auditor.ssh.client.navigation.InAppMessageModel;
import com.server.auditor.ssh.client.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.functions.Function0;

public final class IdentityStore {

    private final Function0<Boolean> checkIsRooted;

    private final Function0<Long> currentTime;

    public IdentityStore(Function0<Boolean> checkIsRooted, Function0<Long> currentTime) {
        this.checkIsRooted = checkIsRooted;
        this.currentTime = currentTime;
    }

    public final InAppMessageContainer buildWarning() {
        ArrayList<InAppMessageModel> messages = new ArrayList<>();
        boolean hasMessages = false;
        // The clock is read only on this branch; when the check returns false, the container gets
        // an empty list and an empty severity string.
        if (this.checkIsRooted.invoke()) {
            long time = this.currentTime.invoke();
            String serverTime = DateFormatter.normalizeToIso(DateFormatter.formatDisplayDate(
                    new Date(time)
            ));
            hasMessages = true;
            InAppMessageModel inAppMessageModel = new InAppMessageModel(Integer.MIN_VALUE, false, false, false, "", serverTime, "", "", null,
                    "termius-message://rooted");
            messages.add(inAppMessageModel);
        }
        // Severity is "critical" exactly when the single rooted message was added. For example, a
        // true check gives one message and "critical", while a false check gives none and "".
        return new InAppMessageContainer(false, hasMessages ? "critical" :
                "", messages);
    }
}
