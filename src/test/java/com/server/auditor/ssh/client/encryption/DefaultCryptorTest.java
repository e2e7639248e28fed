package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's own cipher for data kept on the device only. */
@RunWith(RobolectricTestRunner.class)
public class DefaultCryptorTest {

    /** "local_data_key" */
    private static final String KEY_NAME = "6C6F63616C5F646174615F6B6579";

    @Test
    public void theDeviceKeyIsKeptAndWhatItCannotOpenIsGivenBackAsItIs() {
        SecureStorage storage = AppSettings.getInstance().getSecureStorage();
        String sealed = new DefaultCryptor().encrypt("deploy");
        assertNotEquals("a new IV each time", sealed, new DefaultCryptor().encrypt("deploy"));
        assertEquals("the key made on first use is kept", "deploy", new DefaultCryptor(storage).decrypt(sealed));

        // A value written before it was encrypted
        assertEquals("root", new DefaultCryptor().decrypt("root"));

        // Under a new device key the old cipher text cannot be opened
        storage.remove(KEY_NAME);
        assertEquals(sealed, new DefaultCryptor().decrypt(sealed));
    }
}
