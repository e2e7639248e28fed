/*
 * Lets the activity's Hilt component inject a UserProfileActivity, and the base activity casts its
 * component to this type.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

public interface UserProfileActivityInjector {
    void inject(UserProfileActivity userProfileActivity);
}
