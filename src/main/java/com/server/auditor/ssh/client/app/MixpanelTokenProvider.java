package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;
import java.util.Map;

public final class MixpanelTokenProvider {

    public static final MixpanelTokenProvider INSTANCE = new MixpanelTokenProvider();

    private MixpanelTokenProvider() {
    }

    private final String getEnvironmentName() {
        String string = TermiusApplication.getTermiusAppContext().getString(R.string.split_env);
        u.e0.d.l.d(string, "getTermiusAppContext().getString(R.string.split_env)");
        return string;
    }

    public final String getMixpanelToken() {
        r.d.a.a.m_2 splitClient = SplitClientManager.INSTANCE.getSplitClient();
        if (splitClient == null) {
            // Fallback token when no split client is available
            return "YOUR_MIXPANEL_TOKEN";
        } else {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("environment", getEnvironmentName());
            String treatment = splitClient.e("mixpanel_token", attributes);
            u.e0.d.l.d(treatment, "splitClient.getTreatment(MIXPANEL_SPLIT_NAME, attributes)");
            return treatment;
        }
    }
}
