package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ApplicationComponentBase implements ApplicationInjector, ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
