/*
 * Holds the AWS access key, secret key, region and bucket name as LiveData for screens that share
 * this view model through the same activity, seeding them from the app's SecureStorage when
 * constructed. The save methods write the UTF-8 bytes of their arguments under fixed storage keys,
 * the same keys the constructor reads, so a later instance sees them; they do not update the
 * LiveData themselves. clearCredentials wipes storage through AwsCredentialsCleaner and blanks
 * every LiveData. The credentialsStored flag only records the user's choice; callers check it
 * before calling a save method.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.amazonaws.regions.Regions;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

public final class AwsCredentialsViewModel extends ViewModel {
    private final MutableLiveData<String> accessKey = new MutableLiveData<>();
    private final MutableLiveData<String> secretKey = new MutableLiveData<>();
    private final MutableLiveData<String> regionName = new MutableLiveData<>();
    private final MutableLiveData<String> bucketName = new MutableLiveData<>();
    /**
     * Starts true, so credentials are saved unless the user turns the switch off; clearCredentials
     * resets it to true.
     */
    private boolean credentialsStored = true;


    public final MutableLiveData<String> getAccessKey() {
        return this.accessKey;
    }

    public final MutableLiveData<String> getRegionName() {
        return this.regionName;
    }

    public final MutableLiveData<String> getSecretKey() {
        return this.secretKey;
    }

    public final MutableLiveData<String> getBucketName() {
        return this.bucketName;
    }

    public final boolean isCredentialsStored() {
        return this.credentialsStored;
    }

    /**
     * Intrinsics.checkNotNullParameter throws on any null argument before anything is written.
     * Stores access key, secret and region only; any stored bucket name is left as it was.
     */
    public final void saveCredentials(String accessKeyPlain, String secretTokenPlain, String regionNamePlain) {
        Intrinsics.checkNotNullParameter(accessKeyPlain, "accessKeyPlain");
        Intrinsics.checkNotNullParameter(secretTokenPlain, "secretTokenPlain");
        Intrinsics.checkNotNullParameter(regionNamePlain, "regionNamePlain");
        SecureStorage storage = AppSettings.getInstance().getKeyValueStorage();
        Intrinsics.checkNotNullExpressionValue(storage, "getInstance().keyValueStorage");
        // Encoded as UTF-8 so the constructor's decode with the same charset restores the exact
        // string.
        byte[] bytes =  accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("6150B9DD15CA7CE6C1BE16FFDD83", bytes);
        bytes =  secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("61CEEB4A59130A82D768BC147474", bytes);
        bytes =  regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("6177735F73335F726567696F6E5F6E616D65", bytes);
    }

    /**
     * Same as saveCredentials plus the bucket name; it uses the same storage keys, so whichever
     * save runs last wins for the shared fields.
     */
    public final void saveBucketCredentials(String accessKeyPlain, String secretTokenPlain, String bucketNamePlain, String regionNamePlain) {
        Intrinsics.checkNotNullParameter(accessKeyPlain, "accessKeyPlain");
        Intrinsics.checkNotNullParameter(secretTokenPlain, "secretTokenPlain");
        Intrinsics.checkNotNullParameter(bucketNamePlain, "bucketNamePlain");
        Intrinsics.checkNotNullParameter(regionNamePlain, "regionNamePlain");
        SecureStorage storage = AppSettings.getInstance().getKeyValueStorage();
        byte[] bytes=  accessKeyPlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("6150B9DD15CA7CE6C1BE16FFDD83", bytes);
        bytes=  secretTokenPlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("61CEEB4A59130A82D768BC147474", bytes);
        bytes =  bucketNamePlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("6177735F73335F6275636B65745F6E616D65", bytes);
        bytes =  regionNamePlain.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        storage.putBytes("6177735F73335F726567696F6E5F6E616D65", bytes);
    }

    public final void setCredentialsStored(boolean stored) {
        this.credentialsStored = stored;
    }

    /**
     * Storage is cleared first, then each LiveData is set to "", which notifies observers. The
     * region becomes "" rather than the default region, so AwsImportFragment shows its
     * choose-region label.
     */
    public final void clearCredentials() {
        AwsCredentialsCleaner.clear();
        this.accessKey.setValue("");
        this.secretKey.setValue("");
        this.regionName.setValue("");
        this.bucketName.setValue("");
        this.credentialsStored = true;
    }

    /**
     * A missing key returns the empty default array, which decodes to "", so after construction no
     * LiveData holds null.
     */
    public AwsCredentialsViewModel() {
        SecureStorage secureStorage = AppSettings.getInstance().getKeyValueStorage();
        Intrinsics.checkNotNullExpressionValue(secureStorage, "getInstance().keyValueStorage");
        byte[] bytesAccess = secureStorage.getBytes("6150B9DD15CA7CE6C1BE16FFDD83", new byte[0]);
        Charset charset = kotlin.text.Charsets.UTF_8;

        String access = new String(bytesAccess, charset);
        byte[] bytesSecret = secureStorage.getBytes("61CEEB4A59130A82D768BC147474", new byte[0]);
        String secret = new String(bytesSecret, charset);
        byte[] bytesBucketName = secureStorage.getBytes("6177735F73335F6275636B65745F6E616D65", new byte[0]);
        String bucketName = new String(bytesBucketName, charset);
        byte[] bytesRegionName = secureStorage.getBytes("6177735F73335F726567696F6E5F6E616D65", new byte[0]);
        String regionName = new String(bytesRegionName, charset);

        this.accessKey.setValue(access);
        this.secretKey.setValue(secret);
        this.bucketName.setValue(bucketName);
        // Only the region gets a fallback: on a first run with nothing stored, region becomes
        // Regions.DEFAULT_REGION's name while the other three fields are "".
        if (!TextUtils.isEmpty(regionName)) {
            this.regionName.setValue(regionName);
        } else {
            this.regionName.setValue(Regions.DEFAULT_REGION.getName());
        }
    }
}
