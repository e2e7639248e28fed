package com.server.auditor.ssh.client.aws.buckets;

import static org.junit.Assert.assertEquals;

import com.amazonaws.regions.Regions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28 (S3 keys): saved AWS keys come back in the next screen's view model until they are forgotten. */
@RunWith(RobolectricTestRunner.class)
public class AwsCredentialsViewModelTest {

    @Test
    public void savedKeysAreReadBackUntilForgotten() {
        new AwsCredentialsViewModel().saveBucketCredentials("AKIDEXAMPLE", "secret", "backups", "eu-west-1");

        AwsCredentialsViewModel reopened = new AwsCredentialsViewModel();
        assertEquals("AKIDEXAMPLE", reopened.getAccessKey().getValue());
        assertEquals("secret", reopened.getSecretKey().getValue());
        assertEquals("backups", reopened.getBucketName().getValue());
        assertEquals("eu-west-1", reopened.getRegionName().getValue());

        reopened.clearCredentials();
        assertEquals("", reopened.getAccessKey().getValue());

        AwsCredentialsViewModel afterForgetting = new AwsCredentialsViewModel();
        assertEquals("", afterForgetting.getAccessKey().getValue());
        assertEquals("", afterForgetting.getSecretKey().getValue());
        assertEquals("", afterForgetting.getBucketName().getValue());
        assertEquals(Regions.DEFAULT_REGION.getName(), afterForgetting.getRegionName().getValue());
    }
}
