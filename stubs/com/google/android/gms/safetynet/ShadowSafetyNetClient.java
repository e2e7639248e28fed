/*
 * Stand-in for Google Play services' reCAPTCHA (the SafetyNet service of the Play services app and Google's
 * reCAPTCHA server), which are not here: the served SafetyNetClient finds no Play services and its check never
 * answers. As a Robolectric shadow (registered in src/test/resources/robolectric.properties), verifyWithRecaptcha
 * answers as for a person who passed the check: a token of the site key the app gives, unique to the request; an
 * empty site key is refused as Play services refuses it (RECAPTCHA_INVALID_SITEKEY).
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

@Implements(SafetyNetClient.class)
public class ShadowSafetyNetClient {

    @Implementation
    protected Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SafetyNetStatusCodes.RECAPTCHA_INVALID_SITEKEY)));
        }
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(
                (siteKey + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        SafetyNetApi.RecaptchaTokenResponse response = new SafetyNetApi.RecaptchaTokenResponse();
        response.setResult(new SafetyNetApi.RecaptchaTokenResult() {
            @Override
            public String getTokenResult() {
                return token;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
        return Tasks.forResult(response);
    }
}
