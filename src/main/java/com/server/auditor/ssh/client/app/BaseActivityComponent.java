/*
 * Groups several interfaces under one abstract type so a single activity-level component can serve
 * them all. These are the injectors for password change, login and user profile, and the
 * navigation drawer callback. They also include Hilt's activity component with its view-model
 * factory and fragment-builder entry points.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.changepassword.ChangePasswordInjector;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivityInjector;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivityInjector;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerCallback;

import dagger.hilt.android.components.ActivityComponent;

public abstract class BaseActivityComponent implements
        ChangePasswordInjector,
        LoginActivityInjector,
        UserProfileActivityInjector,
        SshNavigationDrawerCallback,
        ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
