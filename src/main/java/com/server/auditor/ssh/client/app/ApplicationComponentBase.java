package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.b;

import q.a.c.a;

public abstract class ApplicationComponentBase implements ApplicationInjector, b.b_2, a {
}
