/*
 * Stand-in for Google sign-in's client (Google Play services' sign-in service), which is not here: sign-in services are
 * not rebuilt. Without Play services the served GoogleSignInClient fails to reach them, and their library shows its
 * "Get Google Play services" dialog over the screen that asked. As a Robolectric shadow (registered in
 * src/test/resources/robolectric.properties), signOut answers as on a device where no Google account is signed in: done,
 * with nothing to sign out. The login and registration screens sign out of Google each time they open.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {

    @Implementation
    protected Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
