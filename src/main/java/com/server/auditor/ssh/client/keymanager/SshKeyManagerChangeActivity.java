/*
 * Screen for creating, editing, importing and exporting one SSH key, chosen by the launching
 * intent's action: "new", "edit", "import" or ACTION_VIEW. For ACTION_VIEW, onCreate first imports
 * the key from the intent's URI and stores it as the "ssh_key_extra" parcel on that same intent.
 * loadKeyFromIntent, which runs afterwards, reads that parcel into the fields, so the import must
 * come first. Saving goes through validateRequiredFields, saveKey's duplicate-label check and
 * submitKey, which hands the values to SshKeyUpdateHelper. Export to file keeps the model in
 * exportModel while the document picker is open, and the picker's result then passes it to
 * SshKeyFileExporter.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.valmenex.termius.libtermius.Keygen;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.changepassword.PasswordAccessibilityDelegate;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.export.KeyShareHelper;
import com.server.auditor.ssh.client.keymanager.export.SshKeyFileExporter;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.dialog.RepeatDialog;
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlinx.coroutines.Dispatchers;

public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {

    /**
     * Local database id of the key being edited. It is read from the intent only for "edit" and
     * stays 0 for every other action.
     */
    private int keyId;
    private String action;
    /**
     * Label the key had when editing began. saveKey compares it with the new title to decide
     * whether to check for a duplicate. It is set only for "edit".
     */
    private String originalLabel;
    private MaterialEditText titleInput;
    private EditText publicKeyInput;
    private MaterialEditText privateKeyInput;
    private EditText passphraseInput;
    private LinearLayout passphraseLayout;
    private SshKeyDBAdapter keyDbAdapter;
    private FieldValidator titleValidator;
    private FieldValidator privateKeyValidator;
    private ActivityResultLauncher<Intent> exportLauncher;
    private View rootView;
    private SshKeyFileExporter keyExporter;
    /**
     * Holds the model built when the export menu item was picked until the document picker returns
     * its result.
     */
    private SshKeyDBModel exportModel;

    /**
     * Handles "file" and "content" URIs; any other scheme does nothing. A file URI's path is
     * imported directly. A content URI is first copied into the cache directory, and that copy is
     * then imported.
     */
    private void importKeyFromUri() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (uri.getScheme().equals("file")) {
            String path = uri.getPath();
            importKeyFromPath(path);
        } else if (uri.getScheme().equals("content")) {
            String fileName;
            try {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                // The display name is needed to name the cache copy. A missing column or a null
                // name ends the import silently.
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex < 0) {
                    cursor.close();
                    // Failed: DISPLAY_NAME not supported
                    return;
                }

                fileName = cursor.getString(nameIndex);
                if (fileName == null) {
                    cursor.close();
                    // check null
                    return;
                }
                cursor.close();
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException(e);
                return;
            }

            InputStream in = null;
            File out = null;
            try {
                in = getContentResolver().openInputStream(uri);
                File outputDir = getCacheDir();
                // Only the last path element of the display name is kept, so "keys/id_rsa" becomes
                // "cacheDir/id_rsa" and never a subfolder.
                out = new File(outputDir, new File(fileName).getName());
                OutputStream ou = new FileOutputStream(out);
                try {
                    try {
                        byte[] content = new byte[1024];
                        int charsRead;
                        // Copies in 1024-byte chunks, writing only the bytes each read returned.
                        while ((charsRead = in.read(content)) != -1) {
                            ou.write(content, 0, charsRead);
                        }
                        ou.flush();
                    } finally {
                        ou.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if copying failed, because copy errors are only printed.
                importKeyFromPath(out.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns false, which leaves keyDbAdapter and the validators unset, when an edit, import or
     * view intent carries no "ssh_key_extra" model. A "new" intent skips the model and always
     * returns true. The view lookups repeat those in onCreate.
     */
    private boolean loadKeyFromIntent(Intent intent) {
        titleInput = findViewById(R.id.editForTitleOfPublicKey);
        publicKeyInput = findViewById(R.id.editForPublicKey);
        privateKeyInput = findViewById(R.id.editForPrivateKey);
        passphraseInput = findViewById(R.id.editForPassPhrase);
        passphraseLayout = findViewById(R.id.passphrase_layout);

        if ("edit".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            SshKeyDBModel sshKeyDBModel = intent.getParcelableExtra("ssh_key_extra");

            if (sshKeyDBModel == null)
                return false;

            String encryptedKey = sshKeyDBModel.getPrivateKey();

            // Whether the passphrase field is shown is decided only here, from the loaded private
            // key.
            if (!TextUtils.isEmpty(encryptedKey)) {
                updatePassphraseVisibility(encryptedKey);
            }

            titleInput.setText(sshKeyDBModel.getLabel());
            publicKeyInput.setText(sshKeyDBModel.getPublicKey());
            privateKeyInput.setText(encryptedKey);
            passphraseInput.setText(sshKeyDBModel.getPassphrase());
            if ("edit".equals(action)) {
                keyId = intent.getIntExtra("idOfKeyOfDataBase", 0);
                originalLabel = sshKeyDBModel.getLabel();
            }
        }

        createValidators();
        return true;
    }

    private void initKeyDbAdapter() {
        keyDbAdapter = ServiceLocator.getInstance().getSshKeyDb();
    }

    /**
     * Sets the save icon's alpha once, then again on every change to the title or private key.
     * Edits to the public key and passphrase do not change it.
     */
    private void bindIconAlphaUpdates(final MenuItem item) {
        updateSaveIconAlpha(item);

        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveIconAlpha(item);
            }
        };

        titleInput.addTextChangedListener(textWatcher);
        privateKeyInput.addTextChangedListener(textWatcher);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        int toolbarColor = ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor);

        ToolbarUtils.tintToolbar(toolbar, toolbarColor);
    }

    private void createValidators() {
        titleValidator = new FieldValidator(titleInput);
        privateKeyValidator = new FieldValidator(privateKeyInput);
    }

    /**
     * Each result is stored in its own variable before the &&, so both fields run their validation
     * even when the title is already empty. Returns false if the validators were never created.
     */
    private boolean validateRequiredFields() {
        FieldValidationRule<String> requiredRule = s -> !TextUtils.isEmpty(s);
        if (titleValidator == null || privateKeyValidator == null) {
            return false;
        }
        boolean isTitleValidationSuccessful = titleValidator.validate(
                R.string.required_field, requiredRule);
        boolean isPrivateKeyValidationSuccessful = privateKeyValidator.validate(
                R.string.required_field, requiredRule);
        return isTitleValidationSuccessful && isPrivateKeyValidationSuccessful;
    }

    /**
     * Same check as validateRequiredFields, but through isValid with no error message resource. It
     * is used for the live icon alpha, not for a save attempt.
     */
    private boolean areFieldsValid() {
        FieldValidationRule<String> requiredRule = s -> !TextUtils.isEmpty(s);
        if (titleValidator == null || privateKeyValidator == null) {
            return false;
        }
        boolean isTitleValidationSuccessful = titleValidator.isValid(requiredRule);
        boolean isPrivateKeyValidationSuccessful = privateKeyValidator.isValid(requiredRule);
        return isTitleValidationSuccessful && isPrivateKeyValidationSuccessful;
    }

    /**
     * The dialog arguments are ignored. Confirming the repeat dialog just submits the values
     * captured by the lambda.
     */
    private void saveAfterConfirm(String title, String publicKey, String privateKey, String passphrase, DialogInterface dialogInterface, int i) {
        submitKey(title, publicKey, privateKey, passphrase);
    }

    private void showExportFailed() {
        SnackbarFactory.makeSnackbar(this, rootView, R.string.toast_export_failed, BaseTransientBottomBar.LENGTH_SHORT).show();
    }

    private void showExportSucceeded() {
        SnackbarFactory.makeSnackbar(this, rootView, R.string.toast_export_sucsses, BaseTransientBottomBar.LENGTH_SHORT).show();
    }

    /**
     * Returns silently if the picker was cancelled, no model is pending, or no URI came back. The
     * exporter reports the outcome through its callback as a snackbar.
     */
    private void onExportLocationPicked(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK) {
            return;
        }

        SshKeyDBModel model = exportModel;
        if (model == null) {
            return;
        }

        Intent data = result.getData();
        if (data == null) {
            return;
        }

        Uri uri = data.getData();

        if (uri == null) {
            return;
        }

        keyExporter.exportToFile(model, uri, new SshKeyFileExporter.ExportCallback() {
            @Override
            public void onSuccess() {
                showExportSucceeded();
            }

            @Override
            public void onError() {
                showExportFailed();
            }
        });
    }

    private String getTitleText() {
        // Title, private key and public key are trimmed, while the passphrase keeps its spaces.
        return titleInput.getText() == null ? "" : titleInput.getText().toString().trim();
    }

    private String getPassphraseText() {
        return passphraseInput.getText() == null ? "" : passphraseInput.getText().toString();
    }

    private String getPrivateKeyText() {
        return privateKeyInput.getText() == null ? "" : privateKeyInput.getText().toString().trim();
    }

    private String getPublicKeyText() {
        return publicKeyInput.getText() == null ? "" : publicKeyInput.getText().toString().trim();
    }

    /**
     * Uses the stored record for keyId when the database has one. Otherwise it builds an unsaved
     * model from the current fields, which happens for new or imported keys where keyId is 0.
     */
    private SshKeyDBModel buildKeyModel() {
        SshKeyDBModel model = keyDbAdapter.getItemByLocalId(keyId);
        if (model == null) {
            return new SshKeyDBModel(getTitleText(),
                    passphraseInput.getText().toString(),
                    getPrivateKeyText(),
                    publicKeyInput.getText().toString());
        }

        return model;
    }

    /**
     * Full alpha only when both required fields are non-empty and the private key passes the PuTTY
     * or "-----" format test. Otherwise it uses the half-alpha value.
     */
    private void updateSaveIconAlpha(MenuItem item) {
        Drawable icon = item.getIcon();
        timber.log.Timber.d("--- icon info: %s menuItem: %s", icon, item);
        if (icon != null) {
            if (areFieldsValid() && isPrivateKeyFormatValid()) {
                icon.setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
            } else {
                icon.setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            }
        }
    }

    /**
     * The passphrase block is visible only for a non-empty key that Keygen reports as encrypted,
     * and is hidden in every other case.
     */
    private void updatePassphraseVisibility(String privateKeyText) {
        if (!TextUtils.isEmpty(privateKeyText) && Keygen.checkPrivateKeyEncrypted(privateKeyText)) {
            if (passphraseLayout.getVisibility() != View.VISIBLE) {
                passphraseLayout.setVisibility(View.VISIBLE);
            }
        } else {
            passphraseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created later use it.
        ThemeUtils.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and the recents preview while the
        // setting is on.
        if (AppSettings.getInstance().isScreenshotProtectionEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        inflateContent(R.layout.ssh_add_public_key_dialog);

        String toolbarTitle = getString(R.string.add_new_key_title);
        action = getIntent().getAction();

        rootView = findViewById(R.id.ssh_add_public_key_root);
        titleInput = findViewById(R.id.editForTitleOfPublicKey);
        publicKeyInput = findViewById(R.id.editForPublicKey);
        privateKeyInput = findViewById(R.id.editForPrivateKey);
        passphraseInput = findViewById(R.id.editForPassPhrase);
        passphraseInput.setAccessibilityDelegate(new PasswordAccessibilityDelegate());
        passphraseLayout = findViewById(R.id.passphrase_layout);

        // "edit" and "import" use the edit title, and "new" and ACTION_VIEW use the add title.
        // Only ACTION_VIEW imports from the URI, and it does so before loadKeyFromIntent reads the
        // resulting extra.
        if ("edit".equals(action) || "import".equals(action)) {
            toolbarTitle = getResources().getString(R.string.edit_key_title);
        } else if ("new".equals(action) || action != null && action.equals(Intent.ACTION_VIEW)) {
            toolbarTitle = getResources().getString(R.string.add_new_key_title);
            if (Intent.ACTION_VIEW.equals(action)) {
                importKeyFromUri();
            }
        }
        setupToolbar(toolbarTitle);

        // The database adapter is fetched only when the intent loaded. buildKeyModel and saveKey
        // rely on it.
        if (loadKeyFromIntent(getIntent()))
            initKeyDbAdapter();

        // Registered during onCreate because activity result launchers must be registered before
        // the activity is started.
        exportLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onExportLocationPicked
        );
        keyExporter = new SshKeyFileExporter(Dispatchers.getIO(),
                TermiusApplication.getTermiusAppContext().getContentResolver(),
                ErrorReporter.INSTANCE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The optional unsynced menu is inflated first, so the last menu item, which gets the
        // alpha binding, comes from the key menu.
        if (AppSettings.getInstance().hasUnsyncedData()) {
            getMenuInflater().inflate(R.menu.unsynced_menu, menu);
        }
        // "new", "import" and view intents get the create menu, and "edit" gets the change menu
        // with its export items.
        if ("new".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            getMenuInflater().inflate(R.menu.create_key_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.change_key_manager, menu);
        }

        bindIconAlphaUpdates(menu.getItem(menu.size() - 1));
        ThemeUtils.tintMenuIcons(menu, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The unsynced item is handled before validation, so it works even when required fields
        // are empty.
        if (item.getItemId() == R.id.unsynced_data) {
            String elementName = String.format(getString(R.string.unsynced_title), "key");
            UnsyncedDataDialog dialog = new UnsyncedDataDialog(this, elementName, item);
            dialog.show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }
        // Every other item, including Up, first runs validateRequiredFields. When that fails, the
        // item falls through to the superclass.
        if (validateRequiredFields()) {
            switch (item.getItemId()) {
                case R.id.save_key: {
                    saveKey(getTitleText(),
                            getPublicKeyText(),
                            getPrivateKeyText(),
                            getPassphraseText());
                    return true;
                }
                case R.id.export_to_file: {
                    exportModel = buildKeyModel();
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setTypeAndNormalize("*/*");
                    // Suggests the label plus ".pub" as the file name, so a key labelled "work" is
                    // offered as "work.pub".
                    intent.putExtra(Intent.EXTRA_TITLE, exportModel.getLabel() + ".pub");
                    exportLauncher.launch(intent);
                    return true;
                }
                case R.id.export_via_email:
                    KeyShareHelper.shareKeyPublic(this, buildKeyModel());
                    return true;
                case R.id.export_to_host:
                    KeyShareHelper.startKeyExport(this, buildKeyModel(), keyId);
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The duplicate-label check runs for new, imported and viewed keys, and for an edit only when
     * the title changed, for example renaming "prod" to "prod2". Keeping the same name skips it.
     * If a key with that label exists, the repeat dialog must be confirmed before submitting.
     */
    private void saveKey(String title, String publicKey, String privateKey, String passphrase) {
        if (action.equals("new") || action.equals("import") || action.equals(Intent.ACTION_VIEW)
                || (action.equals("edit") && !originalLabel.equals(title))) {
            if (keyDbAdapter.isSshKeyExists(title)) {
                RepeatDialog.showRepeatDialog(this, (dialogInterface, i) -> saveAfterConfirm(title, publicKey, privateKey, passphrase, dialogInterface, i));
            } else {
                submitKey(title, publicKey, privateKey, passphrase);
            }
        } else {
            submitKey(title, publicKey, privateKey, passphrase);
        }
    }

    /**
     * Same test as isPrivateKeyFormatValid, but run through validate with the invalid-key message.
     * submitKey calls it before saving.
     */
    private boolean isPrivateKeyValid() {
        return privateKeyValidator.validate(
                R.string.error_invalid_key,
                s -> Keygen.checkPrivateKeyIsPuttyKey(s) || s.startsWith("-----"));
    }

    private boolean isPrivateKeyFormatValid() {
        return privateKeyValidator.isValid(
                s -> Keygen.checkPrivateKeyIsPuttyKey(s) || s.startsWith("-----"));
    }

    /**
     * Stops if the private key fails the format test. Otherwise SshKeyUpdateHelper carries out the
     * create or update for the current action and keyId.
     */
    private void submitKey(String title, String publicKey, String privateKey, String passphrase) {
        if (!isPrivateKeyValid()) {
            return;
        }

        SshKeyUpdateHelper sshKeyUpdateHelper = new SshKeyUpdateHelper();
        sshKeyUpdateHelper.continueCreating(this, action, keyId, title, publicKey, privateKey, passphrase);
    }

    /**
     * Puts the imported model on this activity's intent as "ssh_key_extra", where
     * loadKeyFromIntent reads it. Any failure is reported, shows a toast and finishes the
     * activity.
     */
    private void importKeyFromPath(String path) {
        if (TextUtils.isEmpty(path))
            return;

        KeyFileImporter importer = new KeyFileImporter();

        try {
            SshKeyDBModel key;
            key = importer.importKey(path);

            Bundle bundle = new Bundle();
            bundle.putParcelable("ssh_key_extra", key);
            getIntent().putExtras(bundle);

        } catch (Throwable e) {
            ErrorReporter.INSTANCE.logException(e);
            Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
