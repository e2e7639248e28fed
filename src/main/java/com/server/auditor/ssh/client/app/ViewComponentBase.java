package com.server.auditor.ssh.client.app;

import q.a.c.a;

public abstract class ViewComponentBase implements q.a.b.b.d, q.a.b.c.c.c.b, a {
}
