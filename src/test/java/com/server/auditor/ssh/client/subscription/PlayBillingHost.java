package com.server.auditor.ssh.client.subscription;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import stubs.billing.PlayBillingService;

/**
 * Puts the Play billing stand-in where the billing library looks for Google Play's service:
 * a service of the package com.android.vending for the action InAppBillingService.BIND, bound
 * to {@link PlayBillingService}'s binder. Without it the library finds no billing service.
 */
public final class PlayBillingHost {

    private PlayBillingHost() {
    }

    public static PlayBillingService install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(PlayBillingService.PACKAGE, PlayBillingService.SERVICE);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(PlayBillingService.BIND_ACTION));
        PlayBillingService billing = new PlayBillingService();
        // bound for the library's own intent (a plain default binding would be taken by the next service a test binds)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PACKAGE).setComponent(service),
                service, billing);
        return billing;
    }
}
