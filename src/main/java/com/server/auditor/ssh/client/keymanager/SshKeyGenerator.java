/*
 * Generates a new SSH key pair from the label, passphrase, size, type and rounds given to the
 * constructor, then stores it and starts a sync. generate builds KeygenOptions, uses applyKeySize
 * and curveName to turn the size into bits or a curve name, and calls Keygen.generateSshKey. Only
 * when both key texts come back non-empty does it post a SshKeyDBModel through the key API and
 * start a full sync. Any exception during generation is logged and reported, and generate returns
 * false.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import com.valmenex.termius.libtermius.Keygen;
import com.valmenex.termius.libtermius.SshKey;
import com.valmenex.termius.libtermius.wrappers.options.KeygenOptions;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SshKeyGenerator {
    private String label;
    private String passphrase;
    private Integer keySize;
    private SshKeyType keyType;
    private boolean savePassphrase;
    /**
     * Rounds are passed to the options only for ED25519 keys.
     */
    private int rounds;

    /**
     * Package-private. The fields are set once here and only read after that.
     */
    SshKeyGenerator(String label, String passphrase, Integer keySize, SshKeyType keyType, int rounds, boolean savePassphrase) {
        this.label = label;
        this.passphrase = passphrase;
        this.keySize = keySize;
        this.keyType = keyType;
        this.rounds = rounds;
        this.savePassphrase = savePassphrase;
    }

    /**
     * Reads the type back from the options, so it must run after setKeyType.
     */
    private void applyKeySize(KeygenOptions options, int bits) {
        // Types 1 and 2 take a bit length, type 3 takes a named curve
        switch (options.getKeyType()) {
            case 1:
            case 2:
                options.setBits(bits);
                break;
            case 3:
                options.setCurve(curveName(bits));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only after the key has been generated, posted and a full sync started. Returns
     * false when generation throws or either key text is empty.
     */
    public boolean generate() {
        boolean keysCreated = true;
        String labelCopy = label;
        String passphraseCopy = passphrase;
        int keySizeCopy = keySize;
        // Stays null for SshKeyType.NONE, so the stored model then has no type name.
        String keyTypeStr = null;
        if (keyType != SshKeyType.NONE)
            keyTypeStr = keyType.name();

        SshKey terminalEngineKey;
        try {
            KeygenOptions options = new KeygenOptions();
            // The enum ordinal is the numeric type code that applyKeySize switches on.
            options.setKeyType(keyType.ordinal());
            options.setIncludePublicKey(true);
            if (keyType == SshKeyType.ED25519) {
                options.setRounds(rounds);
            }
            applyKeySize(options, keySizeCopy);

            // Encoding and password are set only when a passphrase is given. With no passphrase,
            // the key is generated with the options' own encoding.
            if (!TextUtils.isEmpty(passphraseCopy)) {
                options.setEncoding(2);
                options.setPassword(passphraseCopy);
            }

            terminalEngineKey = Keygen.generateSshKey(options);
            keysCreated = !TextUtils.isEmpty(terminalEngineKey.getPublicKey())
                    && !TextUtils.isEmpty(terminalEngineKey.getPrivateKey());
        } catch (Exception e) {
            timber.log.Timber.e(e);
            ErrorReporter.INSTANCE.logException(e);
            return false;
        }

        // The creation time uses the pattern "yyyy-MM-dd HH:mm:ss" with an English locale, so the
        // digits do not depend on the device locale.
        if (keysCreated) {
            Date curDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String createAt = simpleDateFormat.format(curDate);
            SshKeyDBModel sshKeyDBModel = new SshKeyDBModel(labelCopy,
                    savePassphrase ? passphraseCopy : null, terminalEngineKey.getPrivateKey(),
                    terminalEngineKey.getPublicKey(), keyTypeStr, createAt);
            // Posting happens before the sync starts, so the full sync includes the new key.
            ServiceLocator.getInstance().getSshKeyApi().postItem(sshKeyDBModel);
            ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
            return true;
        } else
            return false;

    }

    /**
     * Maps a size in bits to a curve name: 256 gives "nistp256", 384 gives "nistp384" and 521
     * gives "nistp521". Any other size, such as 512, gives an empty string.
     */
    private String curveName(int bits) {
        switch (bits) {
            case 256:
                return "nistp256";
            case 384:
                return "nistp384";
            case 521:
                return "nistp521";
            default:
                return "";
        }
    }
}
