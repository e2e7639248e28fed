/*
 * Combines Hilt's fragment component, its view-model factory entry point and the user-profile
 * fragment injector under one abstract type.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragmentInjector;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class ServiceComponentBase implements UserProfileFragmentInjector, dagger.hilt.android.components.FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
