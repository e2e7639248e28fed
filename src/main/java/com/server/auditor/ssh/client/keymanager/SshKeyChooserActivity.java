package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

// Picks a key file for SshKeyChooserLauncher (request code 12): the system's file picker opens at
// once and its answer, the chosen file's Uri, is this activity's result.
public class SshKeyChooserActivity extends AppCompatActivity {

    private static final int PICK_KEY_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
            picker.setType("*/*");
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(picker, PICK_KEY_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_KEY_FILE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                setResult(RESULT_OK, new Intent().setData(data.getData()));
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
