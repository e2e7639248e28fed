/*
 * Hosts the cloud import screens. onCreate sets the layout and toolbar, starts watching the
 * fragment back stack, then uses the intent action to put one import fragment into the content
 * frame. The toolbar title comes from the shown fragment's TitleProvider, both when a fragment is
 * opened and on every back stack change. Every fragment opened here or left in the frame must
 * therefore implement TitleProvider, or the cast throws. The toolbar home button acts as back.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.aws.buckets.AwsImportFragment;
import com.server.auditor.ssh.client.digitalocean.droplets.DigitalOceanImportFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;

public class CloudServersActivity extends SshBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.cloud_servers_activity);
        setupToolbar();
        // Registered before any fragment is opened, so later pops and pushes keep the title in
        // step.
        observeBackStack();

        String action = getIntent().getAction();
        // Any action other than the two handled leaves the content frame empty.
        switch (action) {
            case "action_do":
                openFragment(new DigitalOceanImportFragment(), false);
                break;
            case "action_aws":
                SecureStorage storage = AppSettings.getInstance().getSecureStorage();
                // Two values are read from secure storage under fixed keys, each with an empty
                // byte array as default.
                String firstValue = new String(storage.getBytes("6177735F6163636573735F6B6579", new byte[0]));
                String secondValue = new String(storage.getBytes("6177735F7365637265745F6B6579", new byte[0]));
                // The fragment is told only whether both stored values are present and non-empty,
                // not the values themselves.
                openFragment(AwsImportFragment.newInstance(!TextUtils.isEmpty(firstValue) && !TextUtils.isEmpty(secondValue)), false);
                break;
            default:
                break;
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        int color = ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor);
        ToolbarUtils.tintToolbar(toolbar, color);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is set before the transaction commits. With toBackStack false the replaced
     * fragment is not kept for back navigation.
     */
    protected void openFragment(Fragment fragment, boolean toBackStack) {
        updateTitle((TitleProvider) fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (toBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void observeBackStack() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After a pop the frame may hold no fragment; null then reaches updateTitle, which
                // leaves the title unchanged.
                Fragment f = (Fragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                updateTitle((TitleProvider) f);
            }
        });
    }

    private void updateTitle(TitleProvider fragment) {
        if (fragment == null) {
            return;
        }
        int titleRes = fragment.getTitleResId();
        // A title id of 0 means the fragment gives no title, so the current one stays.
        if (getSupportActionBar() != null && titleRes != 0) {
            getSupportActionBar().setTitle(titleRes);
        }
    }
}
