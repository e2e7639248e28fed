package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.components.FragmentComponent;

public abstract class FragmentComponentBase implements FragmentComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
