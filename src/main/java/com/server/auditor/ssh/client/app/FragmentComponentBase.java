/*
 * Combines Hilt's activity-retained component with the entry points for building activity
 * components and for the retained lifecycle, under one abstract type.
 */
package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.components.ActivityRetainedComponent;

public abstract class FragmentComponentBase implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
