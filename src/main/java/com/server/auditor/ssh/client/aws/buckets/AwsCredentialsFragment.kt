/*
 * Collects an AWS access key, secret key, optional bucket name and region for listing S3 buckets,
 * and keeps them in an activity-scoped AwsCredentialsViewModel so they outlive this fragment's
 * view. Text watchers push edits into the view model's LiveData, and observers push values back
 * into the fields; each side compares the text first, so the two do not loop. The view-buckets
 * button checks both keys, builds BasicAWSCredentials and launches LoadBucketsContinuation on a
 * single-thread coroutine scope. SaveCredentialsCoroutine reads hostBucketListener and calls
 * saveCredentials.
 */
package com.server.auditor.ssh.client.aws.buckets

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.aws.RegionDialog
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment
import com.server.auditor.ssh.client.ui.base.BaseFragment
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class AwsCredentialsFragment : BaseFragment() {

    /**
     * Receives the chosen bucket and is passed on to S3BucketsFragment2. It is set only through
     * newInstance, so it is null after the system recreates the fragment with its default
     * constructor.
     */
    internal var hostBucketListener: HostListFragment.BucketSelectionListener? = null
    private lateinit var accessKeyValidator: FieldValidator
    private lateinit var secretKeyValidator: FieldValidator
    /**
     * Comes from the activity's ViewModelProvider in onCreate, so typed values survive
     * configuration changes and are shared with other fragments of the same activity.
     */
    internal lateinit var viewModel: AwsCredentialsViewModel
    /**
     * Backed by one worker thread, so bucket loads launched by repeated taps never execute at the
     * same moment.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    /**
     * With a SupervisorJob, a failing load does not cancel the scope, so later taps can still
     * launch work until onDestroy cancels the job.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(dispatcher + job)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(it).get(AwsCredentialsViewModel::class.java)
        }

        val encryptor = AppSettings.getInstance().keyValueStorage
        // True if either of two key-value storage entries holds non-empty bytes; the empty default
        // makes a missing entry count as absent.
        val shouldExistClearAction = encryptor.getBytes("6177735F6163636573735F6B6579", byteArrayOf()).isNotEmpty() ||
            encryptor.getBytes("6177735F7365637265745F6B6579", byteArrayOf()).isNotEmpty()

        // Only in that case does the fragment add the forget-credentials menu.
        setHasOptionsMenu(shouldExistClearAction)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.aws_import_layout, container, false)
        return wrapContentView(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val regionLayout = requireView().findViewById<LinearLayout>(ViewIds.regionLayout)!!
        regionLayout.setOnClickListener { showRegionChooser() }

        (requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).setText(viewModel.accessKey.value)
        (requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).setText(viewModel.secretKey.value)
        (requireView().findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).setText(viewModel.bucketName.value)

        (requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).addTextChangedListener(object : SimpleTextWatcher() {
            // Clears the field's validation error as soon as the user types, then mirrors the text
            // into the view model. The observer then finds the field equal to the value and does
            // not call setText again.
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                (requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).error = null
                viewModel.accessKey.setValue(s.toString())
            }
        })

        (requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).addTextChangedListener(object : SimpleTextWatcher() {
            // Does the same as the access-key watcher, for the secret key.
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                (requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).error = null
                viewModel.secretKey.setValue(s.toString())
            }
        })

        (requireView().findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).addTextChangedListener(object : SimpleTextWatcher() {
            // Does the same as the access-key watcher, for the bucket name.
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                (requireView().findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).error = null
                viewModel.bucketName.setValue(s.toString())
            }
        })

        // These validators let showValidationErrors mark empty key fields.
        accessKeyValidator = FieldValidator(requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText)
        secretKeyValidator = FieldValidator(requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText)
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. A
        // null value leaves the field untouched.
        viewModel.accessKey.observe(viewLifecycleOwner) { s: String? ->
            if (s != null) {
                updateAccessKeyField(s)
            }
        }
        viewModel.secretKey.observe(viewLifecycleOwner) { s: String? ->
            if (s != null) {
                updateSecretKeyField(s)
            }
        }
        viewModel.regionName.observe(viewLifecycleOwner) { region: String? ->
            if (region != null) {
                updateRegionText(region)
            }
        }
        viewModel.bucketName.observe(viewLifecycleOwner) { bucketName: String? ->
            if (bucketName != null) {
                updateBucketField(bucketName)
            }
            // A non-empty bucket name disables the region text, and a null or empty name enables
            // it. For example, typing "logs" makes regionTextView.isEnabled false.
            requireView().findViewById<View>(ViewIds.regionTextView)!!.isEnabled = TextUtils.isEmpty(bucketName)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val res = item.itemId
        if (res == R.id.forget_aws_credentials) {
            // On confirmation, the dialog clears the credentials through the view model,
            // re-evaluates the save switch and hides this menu item.
            AwsCredentialsCleaner.showConfirmDialog(activity) { dialog, _ ->
                dialog.dismiss()
                viewModel.clearCredentials()
                updateSaveSwitchVisibility()
                item.isVisible = false
            }
            return true
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The action container is filled here, after onViewCreated, so requireView() and the view
        // model are already available.
        setupActionViews()
    }

    override fun onDestroy() {
        // Cancelling the supervisor job stops any bucket load still running in the scope.
        job.cancel()
        super.onDestroy()
    }

    private fun importBuckets() {
        AnalyticsTracker.getInstance().reportViewBucketsClicked()
        // Reads the LiveData values and treats null as empty, so it checks the values the watchers
        // last pushed.
        val accessKeyPlainText = viewModel.accessKey.value ?: ""
        val secretKeyPlainText = viewModel.secretKey.value ?: ""
        val bucketName = viewModel.bucketName.value ?: ""
        val region = viewModel.regionName.value ?: ""

        // Both keys are required; the bucket name and region may be empty. For example, a filled
        // access key with an empty secret flags the secret field and returns without launching
        // anything.
        if (TextUtils.isEmpty(accessKeyPlainText) || TextUtils.isEmpty(secretKeyPlainText)) {
            showValidationErrors()
            return
        } else {
            (requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).error = null
            (requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).error = null
        }

        // An empty region falls back to the SDK's default region. Otherwise the name, such as
        // "us-east-1", is looked up.
        val regionId = if (region.isNotEmpty()) {
            Region.getRegion(region) as Region
        } else {
            Region.getRegion(Regions.DEFAULT_REGION)
        }

        val credentials = BasicAWSCredentials(accessKeyPlainText, secretKeyPlainText)
        // Besides the credentials object, the continuation receives this fragment and the plain
        // key strings.
        scope.launch(
            block = LoadBucketsContinuation(
                credentials,
                regionId,
                bucketName,
                this@AwsCredentialsFragment,
                accessKeyPlainText,
                secretKeyPlainText
            )
        )
    }

    /**
     * Flags each empty key field through its validator. A toast also appears when no region name
     * is set.
     */
    private fun showValidationErrors() {
        accessKeyValidator.validate(R.string.required_field) { text: String? ->
            !TextUtils.isEmpty(text)
        }
        secretKeyValidator.validate(R.string.required_field) { text: String? ->
            !TextUtils.isEmpty(text)
        }
        if (TextUtils.isEmpty(viewModel.regionName.value)) {
            Toast.makeText(activity, R.string.incorrect_region, Toast.LENGTH_LONG).show()
        }
    }

    private fun updateAccessKeyField(accessKey: String) {
        // Writes only when the text differs, which avoids re-firing the watcher and resetting the
        // cursor. The save switch is re-evaluated only on such a change.
        if ((requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).text.toString() != accessKey) {
            (requireView().findViewById<View>(ViewIds.editForAccessKey)!! as MaterialEditText).setText(accessKey)
            updateSaveSwitchVisibility()
        }
    }

    /**
     * An empty region shows the choose-region placeholder; otherwise the region name is shown.
     * Each branch writes only when the text differs.
     */
    private fun updateRegionText(region: String) {
        val defaultRegionText: String = getString(R.string.choose_region)
        if (TextUtils.isEmpty(region)) {
            if (defaultRegionText != (requireView().findViewById<View>(ViewIds.regionTextView)!! as TextView).text.toString()) {
                (requireView().findViewById<View>(ViewIds.regionTextView)!! as TextView).setText(R.string.choose_region)
            }
        }
        if (!TextUtils.isEmpty(region)) {
            if ((requireView().findViewById<View>(ViewIds.regionTextView)!! as TextView).text.toString() != region) {
                (requireView().findViewById<View>(ViewIds.regionTextView)!! as TextView).text = region
            }
        }
    }

    private fun updateSecretKeyField(secretKey: String) {
        if ((requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).text.toString() != secretKey) {
            (requireView().findViewById<View>(ViewIds.editForSecretKey)!! as MaterialEditText).setText(secretKey)
            updateSaveSwitchVisibility()
        }
    }

    private fun updateBucketField(bucketName: String) {
        // Updates the field only when the text differs, as the key fields do.
        if ((requireView().findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).text.toString() != bucketName) {
            (requireView().findViewById<View>(ViewIds.specific_bucket_name)!! as MaterialEditText).setText(bucketName)
        }
    }

    internal fun openBucketsFragment() {
        // Replaces the container only while the fragment is at least STARTED, because a commit
        // after the state is saved would throw. Otherwise the navigation is dropped.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val activity = activity
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, S3BucketsFragment2.newInstance(hostBucketListener))?.commit()
        }
    }

    private fun showRegionChooser() {
        RegionDialog(activity).show()
    }

    internal fun saveCredentials(
        accessKey: String,
        secretKey: String,
        bucketName: String,
        region: String
    ) {
        // Persists only when the save switch has set isCredentialsStored; otherwise a load leaves
        // nothing stored.
        if (viewModel.isCredentialsStored) {
            viewModel.saveBucketCredentials(accessKey, secretKey, bucketName, region)
        }
    }

    private fun setupActionViews() {
        val layoutInflater = LayoutInflater.from(requireView().findViewById<FrameLayout>(ViewIds.import_action_container)!!.context)
        // Clears the container before inflating, so repeated calls do not stack duplicate action
        // layouts.
        requireView().findViewById<FrameLayout>(ViewIds.import_action_container)!!.removeAllViews()
        layoutInflater.inflate(
            R.layout.aws_view_buckets_action_layout,
            requireView().findViewById<View>(ViewIds.import_action_container)!! as ViewGroup,
            true
        )

        val switchCompat = requireView().findViewById<SwitchCompat>(ViewIds.save_credentials_switch)!!
        switchCompat.isChecked = viewModel.isCredentialsStored
        // The switch writes straight to viewModel.isCredentialsStored, which saveCredentials
        // checks later.
        switchCompat.setOnCheckedChangeListener { _, b -> viewModel.isCredentialsStored = b }

        (requireView().findViewById<View>(ViewIds.view_buckets_button)!! as MaterialButton).setOnClickListener { importBuckets() }
    }

    private fun updateSaveSwitchVisibility() {
        val accessKeyPlainText = viewModel.accessKey.value
        val secretKeyPlainText = viewModel.secretKey.value
        // Shows the switch while either key is empty and hides it once both are set.
        if (TextUtils.isEmpty(accessKeyPlainText) || TextUtils.isEmpty(secretKeyPlainText)) {
            requireView().findViewById<SwitchCompat>(ViewIds.save_credentials_switch)!!.visibility = View.VISIBLE
            return
        }

        requireView().findViewById<SwitchCompat>(ViewIds.save_credentials_switch)!!.visibility = View.GONE
    }

    companion object Factory {
        /**
         * Stores the listener on the instance rather than in arguments, so it is not restored
         * after recreation.
         */
        fun newInstance(listener: HostListFragment.BucketSelectionListener?): AwsCredentialsFragment {
            val fragment = AwsCredentialsFragment()
            fragment.hostBucketListener = listener
            return fragment
        }
    }
}
