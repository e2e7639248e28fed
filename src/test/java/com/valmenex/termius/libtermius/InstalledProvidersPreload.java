package com.valmenex.termius.libtermius;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the JVM's installed file-system providers once, before the tests and outside Robolectric's
 * sandbox (surefire's listener, see pom.xml). sshd-sftp, which the libtermius stand-in uses, registers
 * SftpFileSystemProvider; its constructor sets up an SshClient that looks its security registrars up
 * through the thread's context class loader. Loaded first from inside a sandbox (Robolectric's
 * Fs.forJar, under Typeface.createFromAsset), the system loader's provider gets the sandbox's copy of
 * sshd's classes and fails, and the JVM then refuses every later provider lookup ("Circular loading
 * of installed providers detected"). The system loader's sshd registers no security providers
 * meanwhile (org.apache.sshd.security.registrars=none), so the JVM-wide ones stay those that the
 * sandbox's sshd registers for the stand-in.
 */
public class InstalledProvidersPreload extends RunListener {
    private static final String REGISTRARS = "org.apache.sshd.security.registrars";

    @Override
    public void testRunStarted(Description description) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        String registrars = System.getProperty(REGISTRARS);
        thread.setContextClassLoader(InstalledProvidersPreload.class.getClassLoader());
        System.setProperty(REGISTRARS, "none");
        try {
            FileSystemProvider.installedProviders();
        } finally {
            if (registrars == null) {
                System.clearProperty(REGISTRARS);
            } else {
                System.setProperty(REGISTRARS, registrars);
            }
            thread.setContextClassLoader(previous);
        }
    }
}
