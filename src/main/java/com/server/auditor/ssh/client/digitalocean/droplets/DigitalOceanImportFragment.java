/*
 * Lets the user enter a DigitalOcean API token, loads that account's droplets through a
 * DropletsLoader, and turns them into CloudHostItems shown in an ImportFragmentBase chooser. The
 * import button added in onViewCreated calls startImport, which validates the token field and
 * starts loader id 1. onCreateLoader shows progress. onLoadFinished destroys the loader, hides
 * progress, and then either flags the token as wrong or posts showResult. showResult builds the
 * items and pushes the chooser onto the back stack, using the group and tags held in editModel.
 */
package com.server.auditor.ssh.client.digitalocean.droplets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.myjeeva.digitalocean.pojo.Droplet;
import com.myjeeva.digitalocean.pojo.Network;
import com.myjeeva.digitalocean.pojo.Networks;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.cloud.digitalocean.loaders.DropletsLoader;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudHostItem;
import com.server.auditor.ssh.client.iaas.base.chooser.CloudImportFragment;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.app.LoaderManager;

public class DigitalOceanImportFragment extends CloudImportFragment<Droplet>
        implements LoaderManager.LoaderCallbacks<List<Droplet>> {
    /**
     * Created in inflateContent, so validate must not run before the content has been inflated.
     */
    private FieldValidator validator;
    private MaterialEditText accessTokenField;
    /**
     * Records whether import has been pressed at least once; only onDetach reads it.
     */
    private boolean importStarted = false;

    private void addImportButton() {
        ViewGroup actionContainer = (ViewGroup) requireView().findViewById(R.id.import_action_container);
        if (actionContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(actionContainer.getContext());
            // The container is emptied first, so calling this again replaces the action layout
            // instead of adding a second one.
            actionContainer.removeAllViews();
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.aws_import_action_layout, actionContainer,
                    true);

            View savePasswordBtn = layout.findViewById(R.id.save_credentials_switch);
            // Token import does not offer to save credentials, so the switch that comes with the
            // shared AWS layout is hidden.
            savePasswordBtn.setVisibility(View.GONE);

            View importBtn = layout.findViewById(R.id.import_button);
            importBtn.setOnClickListener(this::onImportClicked);
        }
    }

    private boolean validate() {
        // Only an empty token fails, and the field then shows the required-field message.
        return validator.validate(R.string.required_field, new FieldValidationRule<String>() {
            @Override
            public boolean isValid(String s) {
                return !TextUtils.isEmpty(s);
            }
        });
    }

    @Override
    public int getTitleResId() {
        return R.string.import_digital_ocean_hosts;
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, View root) {
        LinearLayout container = (LinearLayout) root.findViewById(R.id.container);

        inflater.inflate(R.layout.do_import_layout, container, true);

        accessTokenField = (MaterialEditText) root.findViewById(R.id.editForAccessToken);
        accessTokenField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears a wrong-token or required-field error left by an earlier
                // attempt.
                accessTokenField.setError(null);
            }
        });

        validator = new FieldValidator(accessTokenField);
    }

    private void onImportClicked(View v) {
        startImport();
    }

    protected void startImport() {
        // This is set before validation, so even an attempt with an empty token keeps onDetach
        // from reporting a user cancel.
        importStarted = true;
        if (!validate()) {
            return;
        }

        String apiToken = accessTokenField.getText().toString();

        Bundle params = new Bundle();
        params.putString("access_token", apiToken);
        // initLoader would reuse a live loader with id 1 and ignore the new token. onLoadFinished
        // destroys it, so each attempt gets a fresh loader, and forceLoad starts it at once.
        androidx.loader.app.LoaderManager.getInstance(this)
                .initLoader(1, params, this)
                .forceLoad();
    }

    @Override
    public androidx.loader.content.Loader<List<Droplet>> onCreateLoader(int id, Bundle args) {
        // Progress is shown when the loader is created and hidden again in onLoadFinished.
        setProgressVisible(true);
        DropletsLoader loader = new DropletsLoader(getActivity(), args);

        return loader;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Droplet>> loader, List<Droplet> data) {
        androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(1);
        setProgressVisible(false);

        // a null result means the token was rejected
        if (data == null) {
            AnalyticsTracker.getInstance().trackImportFailed(AvoTracker.ImportFailReason.INCORRECT_CREDENTIALS);
            accessTokenField.setHideUnderline(false);
            accessTokenField.setError(getString(R.string.error_wrong_access_token));
            return;
        }
        // showResult commits a fragment transaction, which is not allowed inside a loader
        // callback. The result is therefore shown on a later pass of this thread's message queue.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.getInstance().trackHostsImported(data.size());
                showResult(data);
                handler.removeCallbacks(this);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Droplet>> loader) {
    }

    protected List<CloudHostItem> buildImportItems(List<Droplet> droplets) {
        List<CloudHostItem> items = new ArrayList();
        for (Droplet d : droplets) {
            List<String> tags = new ArrayList();
            // Image and region slugs become the host's tags, each only when it is non-empty. For
            // example, a droplet with both slugs gets the image tag first and then the region tag.
            String imageSlug = d.getImage().getSlug();
            String regionSlug = d.getRegion().getSlug();
            if (!TextUtils.isEmpty(imageSlug)) {
                tags.add(imageSlug);
            }

            if (!TextUtils.isEmpty(regionSlug)) {
                tags.add(regionSlug);
            }

            CloudHostItem item = createImportItem(d, tags);
            items.add(item);
        }
        return items;
    }

    private CloudHostItem createImportItem(Droplet droplet, List<String> tags) {
        // The droplet name becomes the host label, and the IPv4 address chosen by getPublicIp
        // becomes its address.
        return new CloudHostItem(droplet.getName(), getPublicIp(droplet.getNetworks()), tags);
    }

    // Prefers a public IPv4 address, otherwise falls back to the first IPv4 network, or an empty address if none
    private String getPublicIp(Networks networks) {
        List<Network> nets = networks.getVersion4Networks();
        if (nets == null || nets.isEmpty()) {
            return "";
        }
        for (Network n : nets)
            if (n.getType().equals("public"))
                return n.getIpAddress();

        return networks.getVersion4Networks().get(0).getIpAddress();
    }

    private void showResult(List<Droplet> data) {
        Bundle args = new Bundle();
        // The chooser gets the default group label, the tag label and the tag count as arguments.
        // The group and tag objects themselves are set directly on it.
        args.putString("group_chosen_label", defaultGroupName);
        args.putString("tags_chosen_label", defaultTags);
        args.putInt("count_of_tags", editModel.tags.size());

        ImportFragmentBase<Droplet> fragment = new ImportFragmentBase<Droplet>();
        fragment.setArguments(args);

        List<CloudHostItem> cloudHosts = buildImportItems(data);
        fragment.setCloudItems(cloudHosts);
        fragment.setGroup(editModel.parentGroup);
        fragment.setTags(editModel.tags);

        try {
            // If the framework action bar is missing, only a stack trace is logged and the chooser
            // still opens.
            requireActivity().getActionBar().setTitle(fragment.getTitleResId());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        FragmentTransaction t = requireActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.content_frame, fragment);
        // Adding the chooser to the back stack lets back return to the token form.
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String storageConst = TermiusApplication.getContext().getString(R.string.digital_ocean);
        // Imported hosts go under a new group named after the DigitalOcean string resource.
        editModel.parentGroup = new GroupDBModel(storageConst);

        Activity activity = getActivity();
        if (activity != null) {
            // 8192 is WindowManager.LayoutParams.FLAG_SECURE
            if (AppSettings.getInstance().isScreenshotProtectionEnabled()) {
                activity.getWindow().setFlags(8192, 8192);
            }
        }
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            // The flag is only set when the setting is on, but it is cleared here in every case.
            activity.getWindow().clearFlags(8192);
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Leaving without ever pressing import is tracked as a user-cancelled import.
        if (!importStarted) {
            AnalyticsTracker.getInstance().trackImportFailed(AvoTracker.ImportFailReason.USER_CANCELED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addImportButton();
    }
}
