/*
 * Picks the analytics token at runtime from a feature-flag treatment, keyed by the build's
 * environment string resource. A single shared instance fetches the Split client from
 * SplitClientManager on each call. The result therefore follows whatever client exists at that
 * moment.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;
import java.util.Map;

public final class MixpanelTokenProvider {

    public static final MixpanelTokenProvider INSTANCE = new MixpanelTokenProvider();

    private MixpanelTokenProvider() {
    }

    private final String getEnvironmentName() {
        // Reads the split_env string resource through the application context, so that context
        // must already exist when this runs.
        String string = TermiusApplication.getTermiusAppContext().getString(R.string.split_env);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string, "getTermiusAppContext().getString(R.string.split_env)");
        return string;
    }

    public final String getMixpanelToken() {
        io.split.android.client.SplitClient splitClient = SplitClientManager.INSTANCE.getSplitClient();
        if (splitClient == null) {
            // Fallback token when no split client is available
            return "YOUR_MIXPANEL_TOKEN";
        } else {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("environment", getEnvironmentName());
            // The treatment for mixpanel_token, evaluated with the environment attribute, is
            // returned as the token. It must be non-null or the check below throws.
            String treatment = splitClient.getTreatment("mixpanel_token", attributes);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(treatment, "splitClient.getTreatment(MIXPANEL_SPLIT_NAME, attributes)");
            return treatment;
        }
    }
}
