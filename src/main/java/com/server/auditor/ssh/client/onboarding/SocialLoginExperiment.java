/*
 * Resolves which welcome-screen variant to show as one of four treatment strings, through a single
 * shared instance. A boolean resource gates everything: when it is off the answer is "disabled"
 * and the Split client is never consulted. Otherwise the Split treatment for the experiment is
 * returned if it is a known value, and a null client or any other value falls back to "disabled".
 */
package com.server.auditor.ssh.client.onboarding;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SplitClientManager;
import com.server.auditor.ssh.client.app.TermiusApplication;

import io.split.android.client.SplitClient;

import kotlin.jvm.internal.Intrinsics;

public final class SocialLoginExperiment {
    public static final SocialLoginExperiment instance = new SocialLoginExperiment();

    private SocialLoginExperiment() {
    }

    public final String getTreatment() {
        if (!isGoogleSsoEnabled())
            return "disabled";

        String treatment = "disabled";

        SplitClient splitClient = SplitClientManager.INSTANCE.getSplitClient();
        if (splitClient != null) {
            String socialLoginExperiment = "social_login_android";
            String experimentTreatment = splitClient.getTreatment(socialLoginExperiment);

            // only known treatments are accepted, anything else falls back to "disabled"
            if (Intrinsics.areEqual(experimentTreatment, "disabled") ||
                    Intrinsics.areEqual(experimentTreatment, "baseline") ||
                    Intrinsics.areEqual(experimentTreatment, "newWelcome") ||
                    Intrinsics.areEqual(experimentTreatment, "newWelcomeWithGoogle"))
                treatment = experimentTreatment;
        }

        return treatment;
    }

    /**
     * Read from a resource, so the value is fixed for the build and configuration rather than
     * fetched remotely.
     */
    public final boolean isGoogleSsoEnabled() {
        return TermiusApplication.getInstance().getResources().getBoolean(
                R.bool.ft_google_sso_experiment_enabled
        );
    }
}
