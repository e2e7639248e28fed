package com.server.auditor.ssh.client.onboarding;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SplitClientManager;
import com.server.auditor.ssh.client.app.TermiusApplication;

import r.d.a.a.m_2;

import u.e0.d.l;

public final class SocialLoginExperiment {
    public static final SocialLoginExperiment instance = new SocialLoginExperiment();

    private SocialLoginExperiment() {
    }

    public final String getTreatment() {
        if (!isGoogleSsoEnabled())
            return "disabled";

        String treatment = "disabled";

        m_2 splitClient = SplitClientManager.INSTANCE.getSplitClient();
        if (splitClient != null) {
            String socialLoginExperiment = "social_login_android";
            String experimentTreatment = splitClient.c(socialLoginExperiment);

            // only known treatments are accepted, anything else falls back to "disabled"
            if (l.a(experimentTreatment, "disabled") ||
                    l.a(experimentTreatment, "baseline") ||
                    l.a(experimentTreatment, "newWelcome") ||
                    l.a(experimentTreatment, "newWelcomeWithGoogle"))
                treatment = experimentTreatment;
        }

        return treatment;
    }

    public final boolean isGoogleSsoEnabled() {
        return TermiusApplication.getInstance().getResources().getBoolean(
                R.bool.ft_google_sso_experiment_enabled
        );
    }
}
