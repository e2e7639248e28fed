/*
 * Lets the fragment's Hilt component inject a UserProfileFragment, and the base fragment casts its
 * component to this type.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

public interface UserProfileFragmentInjector {
    void inject(UserProfileFragment userProfileFragment);
}
