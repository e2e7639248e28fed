package com.server.auditor.ssh.client.app;

import dagger.hilt.android.internal.managers.a;

import q.a.b.b.b;

public abstract class FragmentComponentBase implements b, a.a_2, dagger.hilt.android.internal.managers.b.d, q.a.c.a {
}
