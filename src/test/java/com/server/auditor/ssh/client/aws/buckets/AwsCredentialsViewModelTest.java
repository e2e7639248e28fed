/*
 * Exercises saved S3 credentials and bucket browsing. The first test saves keys through one view
 * model, reads them through fresh ones, clears them and then checks the defaults. The second
 * serves two buckets from an in-memory jclouds blob store behind S3Proxy on a loopback port and
 * points the app's S3 endpoint property at it. It then sets up the account, opens the SFTP screen
 * with two panes, shows private device storage in pane 0 and a bucket in pane 1, and copies one
 * file each way, comparing bytes at both ends. The finally block resets the endpoint property and
 * stops the proxy even when a step fails.
 */
package com.server.auditor.ssh.client.aws.buckets;

import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.openPicker;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.returnChoice;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.select;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.shows;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.tapRow;
import static com.server.auditor.ssh.client.sftp.fragments.SftpScreen.waitForName;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.amazonaws.regions.Regions;
import com.google.common.io.ByteStreams;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpScreen;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** S3 keys and browsing: saved AWS keys, and buckets opened as an SFTP pane of the main window. */
@RunWith(RobolectricTestRunner.class)
public class AwsCredentialsViewModelTest {
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Test
    public void savedKeysAreReadBackUntilForgotten() {
        // Saving through one instance and reading through a new one shows that the values come
        // back from storage, not from the first instance's live data.
        new AwsCredentialsViewModel().saveBucketCredentials("AKIDEXAMPLE", "secret", "backups", "eu-west-1");

        AwsCredentialsViewModel reopened = new AwsCredentialsViewModel();
        assertEquals("AKIDEXAMPLE", reopened.getAccessKey().getValue());
        assertEquals("secret", reopened.getSecretKey().getValue());
        assertEquals("backups", reopened.getBucketName().getValue());
        assertEquals("eu-west-1", reopened.getRegionName().getValue());

        // Clearing updates the live values of the same instance at once, before any new instance
        // is made.
        reopened.clearCredentials();
        assertEquals("", reopened.getAccessKey().getValue());

        // A third instance after clearing gets empty strings for both keys and the bucket, and the
        // SDK's default region name instead of the old region.
        AwsCredentialsViewModel afterForgetting = new AwsCredentialsViewModel();
        assertEquals("", afterForgetting.getAccessKey().getValue());
        assertEquals("", afterForgetting.getSecretKey().getValue());
        assertEquals("", afterForgetting.getBucketName().getValue());
        assertEquals(Regions.DEFAULT_REGION.getName(), afterForgetting.getRegionName().getValue());
    }

    /** Against S3Proxy (a transient blob store on 127.0.0.1), the S3 endpoint setting pointing at it. */
    @Test
    public void bucketsOfTheKeysAreListedAndAnObjectGoesBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "transient" is the jclouds in-memory provider. Its identity and credential only satisfy
        // the builder; S3 clients authenticate with the key pair handed to S3Proxy below.
        BlobStore store = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                .build(BlobStoreContext.class).getBlobStore();
        store.createContainerInLocation(null, "backups");
        store.createContainerInLocation(null, "photos");
        byte[] photo = "not really a photo".getBytes(StandardCharsets.UTF_8);
        store.putBlob("photos", store.blobBuilder("cat.jpg").payload(photo).build());
        // Port 0 lets the system choose a free port. getPort is read only after the proxy reports
        // STARTED, so the endpoint property is set after the wait.
        S3Proxy proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "AKIDEXAMPLE", "secret").build();
        proxy.start();
        waitFor("S3Proxy", () -> "STARTED".equals(proxy.getState()));
        System.setProperty(AppSettings.S3_ENDPOINT_PROPERTY, "http://127.0.0.1:" + proxy.getPort());
        // notes.txt is written under the app's files directory in "private". waitForName later
        // expects it in pane 0 once local storage is shown there.
        File device = new File(app.getFilesDir(), "private");
        device.mkdirs();
        byte[] notes = "notes from the device\n".getBytes(StandardCharsets.UTF_8);
        Files.write(device.toPath().resolve("notes.txt"), notes);
        try {
            // Sign-in, profile fetch, the started service and unlocking all happen before the main
            // window opens, so the window starts with that account state.
            account.signIn("Premium");
            ServiceLocator.getInstance().getSyncServiceHelper().getUserProfile();
            SignedInAccount.runStartedService();
            unlocked();
            SshNavigationDrawerActivity main = MainWindowHost.open();
            SftpFileSystemFragment[] panes = SftpScreen.open(main);

            // Pane 0 is pointed at local storage first, so it can receive the download and supply
            // the upload.
            SftpHostPickerActivity local = openPicker(main, panes[0], SftpScreen.LOCAL);
            tapRow(local.findViewById(R.id.open_private_directory), local.getString(R.string.sftp_local_storage));
            returnChoice(main, local);
            waitForName(panes[0], "notes.txt");

            SftpHostPickerActivity picker = openPicker(main, panes[1], SftpScreen.BUCKETS);
            EditText accessKey = picker.findViewById(R.id.editForAccessKey);
            EditText secretKey = picker.findViewById(R.id.editForSecretKey);
            accessKey.setText("AKIDEXAMPLE");
            // A wrong secret is tried first. The proxy rejects the signature, and the screen must
            // show the invalid-key message as the access key field's error before the right secret
            // is entered.
            secretKey.setText("not the secret");
            picker.findViewById(R.id.view_buckets_button).performClick();
            String refused = picker.getString(R.string.aws_s3_access_key_invalid);
            waitFor("the keys refused", () -> refused.equals(String.valueOf(accessKey.getError())));
            secretKey.setText("secret");
            picker.findViewById(R.id.view_buckets_button).performClick();
            View pages = picker.findViewById(R.id.sftp_host_picker_container);
            // Both containers created above must be listed before one is chosen, since the list
            // fills in asynchronously.
            waitFor("the two buckets", () -> shows(pages, "backups") && shows(pages, "photos"));
            tapRow(pages, "photos");
            returnChoice(main, picker);
            waitForName(panes[1], "cat.jpg");

            // Sending cat.jpg from the bucket pane copies it into the private directory, where its
            // bytes must equal the blob put into the store.
            select(main, panes[1], R.id.send, "cat.jpg");
            waitForName(panes[0], "cat.jpg");
            assertArrayEquals(photo, Files.readAllBytes(device.toPath().resolve("cat.jpg")));

            // The reverse send uploads notes.txt. It is checked by reading the blob directly from
            // the backing store rather than through the proxy.
            select(main, panes[0], R.id.send, "notes.txt");
            waitForName(panes[1], "notes.txt");
            try (InputStream uploaded = store.getBlob("photos", "notes.txt").getPayload().openStream()) {
                assertArrayEquals(notes, ByteStreams.toByteArray(uploaded));
            }
        } finally {
            // Cleared in finally so that a failed step still leaves the property unset and the
            // port released.
            System.clearProperty(AppSettings.S3_ENDPOINT_PROPERTY);
            proxy.stop();
        }
    }
}
