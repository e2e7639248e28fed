package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.fragments.userprofile.UserProfileFragmentInjector;

import q.a.b.c.c.a;

public abstract class ServiceComponentBase implements UserProfileFragmentInjector, q.a.b.b.c, a.b, q.a.c.a {
}
