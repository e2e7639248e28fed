/*
 * Lets the user enter an AWS access key and secret key, pick a region through RegionDialog, and
 * import EC2 instances as hosts. The key fields and region label are kept in sync with the
 * activity-scoped AwsCredentialsViewModel in both directions, through text watchers one way and
 * LiveData observers the other. Import validates the fields, saves the credentials if the switch
 * allows it, and runs InstancesLoader under id 1. A null result marks both fields as wrong
 * credentials; a list is converted to CloudHostItems and shown in AwsHostsListFragment on the back
 * stack. The options menu can forget stored credentials, and FLAG_SECURE guards the window while
 * screenshot protection is on.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Tag;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.aws.RegionDialog;
import com.server.auditor.ssh.client.aws.instances.InstancesLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHostItem;
import com.server.auditor.ssh.client.iaas.base.chooser.CloudImportFragment;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;

public class AwsImportFragment extends CloudImportFragment<Instance> implements LoaderManager.LoaderCallbacks<List<Instance>> {

    /**
     * Overwritten by onRegionChanged with the label's text each time the view model's region
     * emits.
     */
    private String region = "us-east-1";
    private MaterialEditText accessKeyEditText;
    private MaterialEditText secretKeyEditText;
    private TextView regionTextView;
    private SwitchCompat saveCredentialsSwitch;
    private FieldValidator accessKeyValidator;
    private FieldValidator secretKeyValidator;
    /**
     * Set once startImport runs; onDetach reports a user cancel only while it is still false.
     */
    private boolean credentialsSaved = false;
    private AwsCredentialsViewModel viewModel;

    private void onRegionClicked(View view) {
        this.showRegionDialog();
    }

    /**
     * An empty region puts the choose-region label on screen, and since region is read back from
     * the label, it then holds the label's text rather than "".
     */
    private void onRegionChanged(String regionChosen) {

        timber.log.Timber.d("onChange region=%s", regionChosen);

        String chooseRegionLabel = getString(R.string.choose_region);

        // Each branch compares first, so setText runs only when the label would actually change.
        if (TextUtils.isEmpty(regionChosen)
                && !(chooseRegionLabel.equals(regionTextView.getText().toString()))) {
            regionTextView.setText(R.string.choose_region);
        } else if (!regionTextView.getText().toString().equals(regionChosen)) {
            regionTextView.setText(regionChosen);
        }
        region = regionTextView.getText().toString();
    }

    private void onSaveCredentialsChanged(CompoundButton view, boolean checked) {
        viewModel.setCredentialsStored(checked);
    }

    private void onImportClicked(View view) {
        startImport();
    }

    public static AwsImportFragment newInstance(boolean isManageCredentials) {
        Bundle args = new Bundle();
        args.putBoolean("manage_credentials", isManageCredentials);
        AwsImportFragment awsImportFragment = new AwsImportFragment();
        awsImportFragment.setArguments(args);
        return awsImportFragment;
    }

    /**
     * Marks each empty key field with the required-field error through its FieldValidator, and
     * shows a toast if region is empty.
     */
    private void validateFields() {
        accessKeyValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));

        secretKeyValidator.validate(R.string.required_field, s -> !TextUtils.isEmpty(s));
        if (TextUtils.isEmpty(region)) {
            Toast.makeText(getActivity(), R.string.incorrect_region, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The group and tag labels go into the new fragment's arguments, while the converted hosts,
     * parent group and tags are set directly on the instance.
     */
    private void showImportedHosts(List<Instance> importedInstances) {
        Bundle bundle = new Bundle();
        bundle.putString("group_chosen_label", defaultGroupName);
        bundle.putString("tags_chosen_label", defaultTags);
        bundle.putInt("count_of_tags", editModel.tags.size());
        Fragment fragment = new AwsHostsListFragment();
        fragment.setArguments(bundle);
        ((AwsHostsListFragment) fragment).setCloudItems(convertInstances(importedInstances));
        ((AwsHostsListFragment) fragment).setGroup(editModel.parentGroup);
        ((AwsHostsListFragment) fragment).setTags(editModel.tags);
        // getActionBar() can return null; the resulting NullPointerException is reported and
        // swallowed so the transaction below still runs.
        try {
            getActivity().getActionBar().setTitle(((AwsHostsListFragment) fragment).getTitleResId());
        } catch (NullPointerException e) {
            ErrorReporter.INSTANCE.logException(e);
        }

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Added to the back stack so Back returns to the import form.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @NonNull
    @Override
    public androidx.loader.content.Loader<List<Instance>> onCreateLoader(int i, Bundle bundle) {
        // The progress indicator shown here is hidden again in onLoadFinished.
        setProgressVisible(true);
        // The bundle is the one built in startImport, carrying access_key, secret_key and regions.
        return new InstancesLoader(getActivity(), bundle);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Instance>> loader, List<Instance> instances) {
        // initLoader reuses an existing loader with the same id and ignores new args, so
        // destroying loader 1 makes the next import start a fresh loader with the current keys and
        // region.
        LoaderManager.getInstance(this).destroyLoader(1);
        setProgressVisible(false);
        // A null list is treated as rejected credentials: a failure event is sent and both fields
        // show the same error.
        if (instances == null) {
            AnalyticsTracker.getInstance().sendImportFailedEvent(AvoTracker.ImportFailReason.INCORRECT_CREDENTIALS);
            accessKeyEditText.setError(getString(R.string.error_wrong_access_secret));
            secretKeyEditText.setError(getString(R.string.error_wrong_access_secret));
        } else {
            // Shows the hosts in a later main-thread message, after onLoadFinished returns,
            // because a fragment transaction committed inside a loader callback can be rejected.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AnalyticsTracker.getInstance().sendHostsImportedEvent(instances.size());
                    showImportedHosts(instances);
                    handler.removeCallbacks(this);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Instance>> loader) {
        // Clearing the fields fires the text watchers, which also push "" into the view model.
        accessKeyEditText.setText(null);
        secretKeyEditText.setText(null);
    }

    /**
     * When disabled, TYPE_NULL and no focus keep the keyboard from opening; enabling restores
     * editable input without suggestions.
     */
    private void setSecretKeyEnabled(boolean enabled) {
        if (enabled) {
            secretKeyEditText.setEnabled(true);
            secretKeyEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            secretKeyEditText.setFocusable(true);
            secretKeyEditText.postInvalidate();
        } else {
            secretKeyEditText.setEnabled(false);
            secretKeyEditText.setInputType(InputType.TYPE_NULL);
            secretKeyEditText.setFocusable(false);
        }
    }

    private void setAccessKeyEnabled(boolean enabled) {
        if (enabled) {
            accessKeyEditText.setEnabled(true);
            accessKeyEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            accessKeyEditText.setFocusable(true);
            accessKeyEditText.postInvalidate();
        } else {
            accessKeyEditText.setEnabled(false);
            accessKeyEditText.setInputType(InputType.TYPE_NULL);
            accessKeyEditText.setFocusable(false);
        }
    }

    /**
     * The equality check breaks the loop: setText fires the watcher, the watcher sets the
     * LiveData, and the LiveData calls back here with the same value.
     */
    private void onAccessKeyChanged(String access) {
        timber.log.Timber.d("onChange access=%s", access);
        if (!accessKeyEditText.getText().toString().equals(access)) {
            accessKeyEditText.setText(access);
        }
    }


    private void onSecretKeyChanged(String secret) {
        // Unlike the access key, the secret value is kept out of the log.
        timber.log.Timber.d("onChange secret");
        if (!secretKeyEditText.getText().toString().equals(secret)) {
            secretKeyEditText.setText(secret);
        }
    }

    private void showRegionDialog() {
        new RegionDialog(getActivity()).show();
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, View rootView) {
        // The AWS form is inflated into the base layout's container view.
        ViewGroup containerLayout = (ViewGroup) rootView.findViewById(R.id.container);
        inflater.inflate(R.layout.aws_import_layout, containerLayout, true);
        accessKeyEditText = containerLayout.findViewById(R.id.editForAccessKey);
        secretKeyEditText = containerLayout.findViewById(R.id.editForSecretKey);

        accessKeyValidator = new FieldValidator(accessKeyEditText);
        secretKeyValidator = new FieldValidator(secretKeyEditText);
        // The chosen region arrives back through the region LiveData observer below, not through a
        // return value.
        rootView.findViewById(R.id.regionLayout).setOnClickListener(v -> {
            onRegionClicked(v);
        });
        regionTextView = rootView.findViewById(R.id.regionTextView);
        // Fields are filled from the view model before the watchers are attached, so this initial
        // setText does not write back to the LiveData.
        accessKeyEditText.setText(viewModel.getAccessKey().getValue());
        accessKeyEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                accessKeyEditText.setError(null);
                viewModel.getAccessKey().setValue(s.toString());
            }
        });
        secretKeyEditText.setText(viewModel.getSecretKey().getValue());
        secretKeyEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                secretKeyEditText.setError(null);
                viewModel.getSecretKey().setValue(s.toString());
            }
        });

        // Bound to the view's lifecycle, so these observers stop when the view is destroyed and
        // are not registered twice when it is recreated.
        viewModel.getAccessKey().observe(getViewLifecycleOwner(), accessKey -> {
            onAccessKeyChanged(accessKey);
        });

        viewModel.getSecretKey().observe(getViewLifecycleOwner(), secretKey -> {
            onSecretKeyChanged(secretKey);
        });

        viewModel.getRegionName().observe(getViewLifecycleOwner(), regionName -> {
            onRegionChanged(regionName);
        });

        // A key field is editable only while nothing is stored under its storage key (the same
        // keys the view model uses), so saved keys stay read-only until they are forgotten.
        SecureStorage secureStorage = AppSettings.getInstance().getKeyValueStorage();

        byte[] accessKeyBytes = secureStorage.getBytes("613537C447A8182B3109229DB0C8", new byte[0]);
        setAccessKeyEnabled(accessKeyBytes.length == 0);

        byte[] secretKeyBytes = secureStorage.getBytes("61CEEB4A59130A82D768BC147474", new byte[0]);
        setSecretKeyEnabled(secretKeyBytes.length == 0);
    }

    /**
     * Reads the keys from the view model, which the text watchers keep current, rather than from
     * the fields.
     */
    protected void startImport() {
        // Don't track cancel
        credentialsSaved = true;
        String accessKey = viewModel.getAccessKey().getValue();
        if (accessKey == null) {
            accessKey = "";
        }

        String secretKey = viewModel.getSecretKey().getValue();
        if (secretKey == null) {
            secretKey = "";
        }

        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
            validateFields();
            return;
        }

        // Credentials are saved before the loader runs, so they are stored even if the loader then
        // returns null for wrong credentials.
        if (viewModel.isCredentialsStored()) {
            viewModel.saveCredentials(accessKey, secretKey, region);
        }

        Bundle args = new Bundle();
        args.putString("access_key", accessKey);
        args.putString("secret_key", secretKey);
        args.putString("regions", region);
        // forceLoad starts a load with these arguments right away; the result arrives in
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(1, args, this).forceLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is the scope, so this is the same view model RegionDialog and
        // S3BucketsFragment use.
        viewModel = new ViewModelProvider(getActivity()).get(AwsCredentialsViewModel.class);
        String importedGroupName = TermiusApplication.getTermiusAppContext().getString(R.string.aws);
        // Imported hosts are placed under a new group named with the aws string.
        editModel.parentGroup = new GroupDBModel(importedGroupName);
        // getArguments() must be non-null here, which newInstance guarantees; the menu is enabled
        // only for manage_credentials true.
        setHasOptionsMenu(getArguments().getBoolean("manage_credentials", false));
        Activity activity = getActivity();
        // FLAG_SECURE is set on the whole activity window and cleared in onDestroy.
        if (activity != null && AppSettings.getInstance().isScreenshotProtectionEnabled()) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // updateSaveSwitchVisibility dereferences saveCredentialsSwitch, so it must run after
        // addSaveCredentialsSwitch has inflated it.
        addSaveCredentialsSwitch();
        updateSaveSwitchVisibility();
    }

    private void addSaveCredentialsSwitch() {
        ViewGroup containerLayout = (ViewGroup) requireView().findViewById(R.id.import_action_container);
        if (containerLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(containerLayout.getContext());
            // The base layout's action views are removed and replaced by the AWS layout holding
            // the save switch and the import button.
            containerLayout.removeAllViews();
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.aws_import_action_layout, containerLayout, true);
            saveCredentialsSwitch = rootView.findViewById(R.id.save_credentials_switch);
            saveCredentialsSwitch.setChecked(viewModel.isCredentialsStored());
            saveCredentialsSwitch.setOnCheckedChangeListener((button, checked) -> {
                onSaveCredentialsChanged(button, checked);
            });
            rootView.findViewById(R.id.import_button).setOnClickListener(view -> {
                onImportClicked(view);
            });
        }
    }

    /**
     * The switch is shown only when either key is empty, and hidden when both are already filled,
     * such as when loaded from storage. Visibility is decided once per view creation, not on each
     * keystroke.
     */
    private void updateSaveSwitchVisibility() {
        String access = viewModel.getAccessKey().getValue();
        String secret = viewModel.getSecretKey().getValue();
        if (TextUtils.isEmpty(access) || TextUtils.isEmpty(secret)) {
            saveCredentialsSwitch.setVisibility(View.VISIBLE);
        } else {
            saveCredentialsSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            // Cleared whether or not onCreate set it.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sends a user-cancel failure only when startImport was never called during this
        // attachment.
        if (!credentialsSaved) {
            AnalyticsTracker.getInstance().sendImportFailedEvent(AvoTracker.ImportFailReason.USER_CANCELED);
        }
    }

    /**
     * For each instance, tags are built from type, availability zone, platform and architecture in
     * that order, skipping empty values. The address prefers the public DNS name and otherwise
     * uses the private IP. The name comes from the Name tag, else the first tag's value, else "".
     * For example, an instance tagged only env=prod with no public DNS becomes host "prod" at its
     * private IP.
     */
    protected List<CloudHostItem> convertInstances(List<Instance> items) {
        List<CloudHostItem> ips = new ArrayList<>();
        for (Instance instance : items) {
            List<String> tags = new ArrayList<>();
            String instanceType = instance.getInstanceType();
            String awzName = instance.getPlacement().getAvailabilityZone();
            String platform = instance.getPlatform();
            String architecture = instance.getArchitecture();
            if (!TextUtils.isEmpty(instanceType)) {
                tags.add(instanceType);
            }
            if (!TextUtils.isEmpty(awzName)) {
                tags.add(awzName);
            }
            if (!TextUtils.isEmpty(platform)) {
                tags.add(platform);
            }
            if (!TextUtils.isEmpty(architecture)) {
                tags.add(architecture);
            }

            String address = instance.getPrivateIpAddress();
            if (!TextUtils.isEmpty(instance.getPublicDnsName())) {
                address = instance.getPublicDnsName();
            }
            String hostName = "";
            for (Tag tag : instance.getTags()) {
                if ("Name".equals(tag.getKey())) {
                    hostName = tag.getValue();
                    break;
                }
            }
            if (TextUtils.isEmpty(hostName) && !instance.getTags().isEmpty()) {
                hostName = instance.getTags().get(0).getValue();
            }
            ips.add(new CloudHostItem(hostName, address, tags, awzName));
        }
        return ips;
    }

    @Override
    public int getTitleResId() {
        return R.string.import_aws_hosts;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The forget item is visible only when the argument is present and true.
        menu.findItem(R.id.forget_aws_credentials).setVisible(getArguments().containsKey("manage_credentials")
                && getArguments().getBoolean("manage_credentials", false));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns super's result, even when the forget item was handled here.
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.forget_aws_credentials) {
            // Wipes stored and in-memory credentials, then closes the activity.
            viewModel.clearCredentials();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.aws_import_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
