/*
 * Builds a file-system session and hands a ready manager to the caller's callback, choosing the
 * backend by connection kind. openSftp checks its arguments and sends local connections to a
 * device-storage session. It sends ssh and telnet connections to a session kept by the shared
 * SessionManager, reusing one that is already connected or asking for a new one asynchronously.
 * connectAws instead wraps an S3 client around a single bucket. Results and failures reach the
 * callback through onManagerReady, onPathChanged or onRefresh, and the asynchronous outcomes are
 * posted to the activity's UI thread.
 */
package com.server.auditor.ssh.client.transfer;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.Bucket;
import com.valmenex.termius.libtermius.wrappers.PrivateFileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TreeFileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.utils.Environment;
import app.s3.tree.AwsS3FileSystemSessionTransport;
import app.terminal.core.session.TerminalSession;
import app.terminal.session.base.BaseSession;

import java.net.URI;
import java.util.Objects;

import timber.log.Timber;

public class SftpConnector {


    public static final URI LOCAL_URI = Environment.getLocalUri();
    /**
     * Shared Connection for the device's own storage, built from the host part of LOCAL_URI with
     * local properties.
     */
    public static final Connection LOCAL_CONNECTION = new Host(LOCAL_URI.getHost(), "Nimbus Local", new LocalProperties());

    private final Activity activity;
    /**
     * Set during each ssh or telnet connect and passed into the SftpManager built for it; it stays
     * null when the lookup throws.
     */
    private TerminalSession terminalSession;

    public SftpConnector(@NonNull Activity activity) {
        Timber.d("create new SFTP manager");
        // Fails at construction with a NullPointerException rather than later, when a callback is
        // posted with runOnUiThread.
        this.activity = Objects.requireNonNull(activity);
    }

    /**
     * A path starting with "content" (an Android content URI) gets a tree transport; any other
     * path, including an empty one, gets the private file-system transport.
     */
    private FileSystemSession createTransport(@NonNull String path) {
        FileSystemSessionTransport transport;
        if (path.startsWith("content")) {
            transport = new TreeFileSystemSessionTransport(path);
        } else {
            transport = new PrivateFileSystemSessionTransport();
        }
        return new FileSystemSession(transport);
    }

    /**
     * Both lookups key on ids cast from long to int, so only the low 32 bits of each id take part
     * in the match.
     */
    private void connectSession(final @NonNull SftpSessionCallback callback, final Connection connection, long connectionSessionId) {
        FileSystemSession fileSystemSession =
                SessionManager.getInstance().getLibTermiusSftpSession((int) connection.getId());

        try {
            // Cleared first so that a lookup that throws cannot leave the previous connection's
            // terminal session attached to this manager.
            terminalSession = null;
            terminalSession = SessionManager.getInstance().getTerminalSession((int) connectionSessionId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // An already connected session is reused and the callback runs at once on the calling
        // thread, with no post to the UI thread.
        if (fileSystemSession != null && fileSystemSession.isConnected()) {
            callback.onManagerReady(new SftpManager(fileSystemSession, connection.getId(), connection, terminalSession));
        } else {
            // Otherwise a new connection is requested; its outcome arrives through this
            // SessionCallback and is posted to the UI thread before the caller's callback is
            // touched.
            SessionManager.getInstance().connectSftpSession(connection, (int) connection.getId(), new SessionCallback() {
                @Override
                public void onSessionConnected(BaseSession session) {

                    final SftpManager manager = new SftpManager((FileSystemSession) session, connection.getId(), connection, terminalSession);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onManagerReady(manager);
                        }
                    });
                }

                @Override
                public void onSessionConnectFailed(int errorCode) {
                    // get message for error code
                    activity.runOnUiThread(() -> {
                        // Error code -103 is reported with a fixed abort message, and every other
                        // code with the localized connection-failed string; both go through
                        // onPathChanged.
                        if (errorCode == -103) {
                            callback.onPathChanged("Software caused connection abort");
                        } else {
                            callback.onPathChanged(activity.getString(R.string.toast_wireless_connecint_failed));
                        }
                    });
                }

                @Override
                public void onSessionDisconnected(BaseSession session) {
                    // A dropped session asks the caller to refresh its view instead of reporting
                    // an error.
                    activity.runOnUiThread(() -> callback.onRefresh());
                }
            });
        }
    }

    private FileSystemSession createS3Session(AmazonS3Client s3Client, Bucket bucket) {
        AwsS3FileSystemSessionTransport transport = new AwsS3FileSystemSessionTransport(s3Client, bucket);
        return new FileSystemSession(transport);
    }

    /**
     * The connection's host string is used as the path, so createTransport picks the tree
     * transport when the host begins with "content". No terminal session is attached to this
     * manager.
     */
    private void connectLocal(@NonNull Connection connection,
                              @NonNull SftpSessionCallback callback) {
        FileSystemSession fileSystemSession = createTransport(connection.getHost());
        callback.onManagerReady(new SftpManager(fileSystemSession, connection.getId(), connection));
    }

    public void connectAws(@NonNull BasicAWSCredentials credentials,
                           @NonNull Bucket bucket,
                           @NonNull String selectedRegion,
                           @NonNull SftpSessionCallback callback) {
        // Both the key id and the secret must be non-empty; otherwise no client is built and the
        // callback gets the fixed failure text.
        if (!TextUtils.isEmpty(credentials.getAWSAccessKeyId()) && !TextUtils.isEmpty(credentials.getAWSSecretKey())) {
            Region region = Region.getRegion(selectedRegion);
            // Region.getRegion returns null for an unrecognized name, so an unknown region falls
            // back to the SDK default region.
            if (region == null) {
                region = Region.getRegion(Regions.DEFAULT_REGION);
            }

            AmazonS3Client amazonS3Client = new AmazonS3Client(credentials, region);
            // When an endpoint is configured in AppSettings it overrides the region-based endpoint
            // the client would otherwise use.
            if (AppSettings.getS3Endpoint() != null) {
                amazonS3Client.setEndpoint(AppSettings.getS3Endpoint());
            }
            FileSystemSession fileSystemSession = createS3Session(amazonS3Client, bucket);
            // Runs synchronously on the calling thread; the manager is named after the bucket.
            callback.onManagerReady(new S3SftpManager(fileSystemSession, bucket.getName()));
        } else {
            callback.onPathChanged("Sorry, connection failed");
        }
    }

    public void openSftp(Connection connection,
                         long connectionSessionID,
                         @NonNull SftpSessionCallback callback) {
        // The annotations are not enforced at run time, so nulls are rejected here before any
        // session work begins.
        if (connection == null) {
            throw new IllegalArgumentException("URI cannot be null");
        }

        if (callback == null) {
            throw new IllegalArgumentException("SftpConnectionListener cannot be null");
        }

        // Connection types not listed here fall out of the switch, and the callback is never
        // invoked for them.
        switch (connection.getType()) {
            case local:
                // The local connect is posted so that its callback runs on the UI thread, as the
                // asynchronous remote outcomes do.
                activity.runOnUiThread(() -> connectLocal(connection, callback));
                break;
            case telnet:
            case ssh:
            case both_ssh_telnet:
                connectSession(callback, connection, connectionSessionID);
                break;
        }
    }


}
