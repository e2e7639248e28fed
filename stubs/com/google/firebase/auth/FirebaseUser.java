// Stands in for Firebase Authentication's signed-in user (see FirebaseAuth in this folder; no user
// is ever signed in here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract String getEmail();

    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
