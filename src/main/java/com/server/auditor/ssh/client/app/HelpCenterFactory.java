/*
 * Zero-argument factory that builds the EmailClientHelper behind ProviderHolder.helpCenter(),
 * giving it the application-wide context rather than any screen's context.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.help.EmailClientHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class HelpCenterFactory extends Lambda<EmailClientHelper> implements Function0<EmailClientHelper> {
    public static final HelpCenterFactory INSTANCE = new HelpCenterFactory();

    HelpCenterFactory() {
        super(0);
    }

    @Override
    public final EmailClientHelper invoke() {
        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        // Throws at once if the application context has not been set yet, instead of passing null
        // into EmailClientHelper; the string is only the exception message.
        Intrinsics.checkNotNullExpressionValue(termiusAppContext, "getTermiusAppContext()");
        return new EmailClientHelper(termiusAppContext);
    }
}
