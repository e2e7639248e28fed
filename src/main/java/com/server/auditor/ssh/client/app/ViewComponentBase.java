/*
 * Combines Hilt's view-model component with its view-model factories entry point under one
 * abstract type.
 */
package com.server.auditor.ssh.client.app;

import dagger.hilt.internal.GeneratedComponent;

public abstract class ViewComponentBase implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
