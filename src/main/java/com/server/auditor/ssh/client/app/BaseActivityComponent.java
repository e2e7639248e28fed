package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.changepassword.ChangePasswordInjector;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivityInjector;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivityInjector;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerCallback;

import q.a.b.b.a;

public abstract class BaseActivityComponent implements
        ChangePasswordInjector,
        LoginActivityInjector,
        UserProfileActivityInjector,
        SshNavigationDrawerCallback,
        a,
        q.a.b.c.c.a.a_2,
        dagger.hilt.android.internal.managers.f.a, q.a.c.a {
}
