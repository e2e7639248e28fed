/*
 * Fragment that creates or edits a port-forwarding rule of the dynamic, local or remote type for a
 * chosen host. newInstance puts any existing rule into the arguments, and onCreate copies it into
 * a fragment-scoped PortForwardingViewModel and builds the host picker. onCreateView inflates the
 * picker into the layout, binds views and validators, and observes the rule type so the form is
 * redrawn on each change. Text watchers write each edit back to the view model and invalidate the
 * options menu. save validates with visible errors, builds a RuleDBModel, inserts or updates it
 * through the pf API, starts a full sync and pops the fragment.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostPicker;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.rule.PortForwardingViewModel;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.utils.UriUtils;
import com.server.auditor.ssh.client.utils.PopupMenuHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.animation.ViewAnimations;
import com.server.auditor.ssh.client.widget.UnsyncedDataDialog;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;

import java.net.URI;

public class RuleEditFragment extends AbstractEditorFragment implements TitleProvider {

    /**
     * Port stored when the view model holds no port or a port that is not positive; see
     * portOrDefault.
     */
    private static final Integer DEFAULT_VALUE = 0;

    private LinearLayout boundAddressLayout;
    private SimpleDraweeView boundAddressHelpImage;
    private LinearLayout ruleHelpLayout;
    private ImageView advancedIcon;

    private LinearLayout parentLayout;
    private SimpleDraweeView ruleHelpImage;

    private PopupMenuHelper popupHelper;

    private View ruleLabelLayout;
    private View ruleLabelTitle;

    private View ruleTypeLayout;
    private View ruleTypeTitle;

    private MaterialEditText localPortEdit;
    private MaterialEditText remotePortEdit;
    private MaterialEditText hostEdit;
    private MaterialEditText boundAddressEdit;
    private MaterialEditText labelEdit;

    private LinearLayout destinationPortLayout;
    private TextInputLayout hostnameInputLayout;
    private TextView localHostText;

    private TextView ruleTypeValue;
    private View ruleTypeAboutView;

    private FieldValidator localPortValidator;
    private FieldValidator remotePortValidator;
    private FieldValidator hostValidator;
    private FieldValidator boundAddressValidator;
    private FieldValidator labelValidator;

    private PortForwardingViewModel viewModel;
    private HostPicker hostPicker;
    /**
     * Rule being edited, read from the arguments in onCreate, and null while creating. After a
     * successful insert, save sets it to the new rule, which is what getTitleResId and buildRule
     * branch on.
     */
    private RuleDBModel rule;

    // Keeps only the digits of the entered text
    private final InputFilter digitFilter = (CharSequence charSequence,
                                             int begin,
                                             int end,
                                             Spanned spanned,
                                             int destStart,
                                             int destEnd) -> {
        // Only the inserted range begin..end is scanned, and the returned string replaces that
        // insertion, so pasting "8a0 8" inserts "808". Character.isDigit also accepts non-ASCII
        // Unicode digits.
        StringBuilder filteredStringBuilder = new StringBuilder();
        char currentChar;

        for (int i = begin; i < end; i++) {
            currentChar = charSequence.charAt(i);
            if (Character.isDigit(currentChar) && !Character.isWhitespace(currentChar))
                filteredStringBuilder.append(currentChar);
        }

        return filteredStringBuilder.toString();
    };

    /**
     * Caps port text at five characters, which is enough for 65535. Values such as 99999 still fit
     * and are rejected later by the port rule.
     */
    private final InputFilter lengthFilter = new InputFilter.LengthFilter(5);

    /**
     * With a null rule no arguments are set, so onCreate leaves rule null and the fragment stays
     * in create mode. Otherwise the rule is stored as a Parcelable under "bundle_pf_key", the key
     * onCreate looks for.
     */
    public static RuleEditFragment newInstance(RuleDBModel rule) {
        RuleEditFragment fragment = new RuleEditFragment();
        if (rule != null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("bundle_pf_key", rule);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Setting the type in the view model triggers the type observer from onCreateView, which
     * redraws the whole form. The help image is also updated here directly. An unknown item id
     * changes nothing but still reports the click as handled.
     */
    private boolean onRuleTypeMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.dynamic_rule_type:
                viewModel.setType("Dynamic Rule");
                setRuleTypeImage(ruleHelpImage, "Dynamic Rule");
                break;
            case R.id.local_rule_type:
                viewModel.setType("Local Rule");
                setRuleTypeImage(ruleHelpImage, "Local Rule");
                break;
            case R.id.remote_rule_type:
                viewModel.setType("Remote Rule");
                setRuleTypeImage(ruleHelpImage, "Remote Rule");
                break;
        }

        return true;
    }

    /**
     * The popup is anchored to ruleTypeTitle, and its item clicks go to onRuleTypeMenuItemClick.
     */
    private void showRuleTypePopup(View anchor) {
        popupHelper.showPopupMenu(R.menu.pf_rule_type_popup_menu, ruleTypeTitle, ruleTypeMenuListener());
    }

    private void onRuleTypeAboutClick(View ruleTypeAboutView) {
        toggleRuleHelpImage();
    }

    /**
     * A null host clears the chosen host id, which makes both form checks fail. The options menu
     * is invalidated so it is rebuilt for the new choice.
     */
    private void onHostPicked(Host host) {
        if (host != null) {
            viewModel.setHostId(host.getId());
        } else {
            viewModel.setHostId(null);
        }

        requireActivity().invalidateOptionsMenu();
    }

    private void onAdvancedHelpClick(View advancedImageView) {
        toggleBoundAddressHelp();
    }

    private void onRuleTypeChanged(String ruleType) {
        updateFormForRuleType();
    }

    /**
     * Chooses the theme attribute for the help picture from the type string. Any string other than
     * "Remote Rule" or "Dynamic Rule", including "Local Rule", gets the local picture. A null
     * ruleType throws NullPointerException in the string switch.
     */
    public static void setRuleTypeImage(SimpleDraweeView view, String ruleType) {
        switch (ruleType) {
            case "Remote Rule":
                view.setActualImageResource(ThemeUtils.resolveThemeResourceId(view.getContext(), R.attr.pf_help_remote_image));
                break;
            case "Dynamic Rule":
                view.setActualImageResource(ThemeUtils.resolveThemeResourceId(view.getContext(), R.attr.pf_help_dynamic_image));
                break;
            case "Local Rule":
            default:
                view.setActualImageResource(ThemeUtils.resolveThemeResourceId(view.getContext(), R.attr.pf_help_local_image));
                break;
        }
    }

    private void showToast(int toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the stored host id through the sync manager and selects that host in the picker, so
     * an edited rule opens with its host shown. An id with no matching host leaves the picker as
     * it is.
     */
    private void restoreSelectedHost() {
        if (viewModel.getHostId() != null) {
            Host host = ServiceLocator.getInstance().getSyncManager().getHostById(viewModel.getHostId());
            if (host != null)
                hostPicker.selectHost(host);
        }
    }

    /**
     * Keeps the help image at a fixed aspect ratio to the available width: 550dp on tablets,
     * otherwise the right edge of the visible window frame. Height = scaling * width / 1200; for
     * example, scaling 800 with a 1080px frame gives 800 * 0.9 = 720px. The height is returned so
     * callers can pass it to the animations.
     */
    private int resizeHelpView(View helpImage, float scaling) {
        Rect rectangle = new Rect();
        Window window = requireActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int maxWidth = getResources().getBoolean(R.bool.isTablet) ? (int) (550 * getResources().getDisplayMetrics().density) : rectangle.right;

        ViewGroup.LayoutParams layoutParams = helpImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (scaling * ((float) maxWidth / 1200));
        helpImage.setLayoutParams(layoutParams);

        return layoutParams.height;
    }

    /**
     * Copies every view-model value into the views, and runs on each type change. Dynamic rules
     * hide the hostname and destination port and relabel the local port. Calling setText on the
     * watched edits fires RuleFieldWatcher, which writes the same values back into the view model.
     */
    private void updateFormForRuleType() {
        final String ruleType = viewModel.getType();
        setRuleTypeImage(ruleHelpImage, ruleType);
        ruleTypeValue.setText(viewModel.getType());

        localPortEdit.setHint(getString(ruleType.equals("Dynamic Rule")
                ? R.string.hint_pf_dynamic_local
                : R.string.hint_local_port));

        localPortEdit.setFloatingLabelText(getString(ruleType.equals("Dynamic Rule")
                ? R.string.port
                : R.string.port_from));

        localPortEdit.setText(viewModel.getLocalPortText());

        hostnameInputLayout.setVisibility(ruleType.equals("Dynamic Rule") ? View.GONE : View.VISIBLE);
        hostnameInputLayout.getEditText().setText(viewModel.getHost());

        localHostText.setText(getString(ruleType.equals("Dynamic Rule") ?
                R.string.dynamic_host :
                R.string.host_from));

        destinationPortLayout.setVisibility(ruleType.equals("Dynamic Rule") ? View.GONE : View.VISIBLE);
        remotePortEdit.setHint(getString(R.string.hint_dest_port));
        remotePortEdit.setFloatingLabelText(getString(R.string.port_to));
        remotePortEdit.setText(viewModel.getRemotePortText());

        boundAddressEdit.setText(viewModel.getBoundAddress());
        labelEdit.setText(viewModel.getLabel());
    }

    /**
     * Checks the view model's bound address, with an empty one counted as 127.0.0.1. It passes
     * when the address is "*" or when makeSshUri can build a root@address:22 URI from it.
     */
    private boolean isBoundAddressAcceptable(String value) {
        String boundAddress = orLocalhost(viewModel.getBoundAddress());
        URI uri = UriUtils.makeSshUri("root", boundAddress, 22);
        return (boundAddress.equals("*") || uri != null);
    }

    /**
     * Same check as isBoundAddressAcceptable; this one is used by isFormValidForSave.
     */
    private boolean isBoundAddressValid(String value) {
        String boundAddress = orLocalhost(viewModel.getBoundAddress());
        URI uri = UriUtils.makeSshUri("root", boundAddress, 22);
        return (boundAddress.equals("*") || uri != null);
    }

    private String orLocalhost(String address) {
        return TextUtils.isEmpty(address) ? "127.0.0.1" : address;
    }

    // Validates the fields and shows the errors on them
    private boolean isFormValidForSave() {
        // With no host chosen, the check stops here with a toast, before any field error is shown.
        Long selectedHostId = viewModel.getHostId();
        if (selectedHostId == null) {
            showToast(R.string.toast_incorrect_chosen_host);
            return false;
        }

        FieldValidationRule<String> fieldCorrectRule = input -> !TextUtils.isEmpty(input);
        // Empty input passes here only because the required-field rule runs first. The input
        // filters keep it to at most five digits, so parseInt cannot overflow; for example, 70000
        // fails and 8080 passes.
        FieldValidationRule<String> portRule = input -> TextUtils.isEmpty(input) || (Integer.parseInt(input) < 65536);

        // Dynamic rules skip the host. Otherwise && stops at the first failing check, so at most
        // one error is shown on the host field.
        boolean isHostValid = viewModel.getType().equals("Dynamic Rule")
                || hostValidator.validate(R.string.required_field, fieldCorrectRule)
                && hostValidator.validate(R.string.error_incorrect_format, input ->
                UriUtils.makeSshUri("root", input, 22) != null);
        boolean isFormValid = localPortValidator.validate(R.string.required_field, fieldCorrectRule)
                && localPortValidator.validate(R.string.error_incorrect_port, portRule)
                && isHostValid;

        // &= still evaluates its right side when isFormValid is already false, so later fields get
        // their errors shown in the same pass.
        if (!viewModel.getType().equals("Dynamic Rule"))
            isFormValid &= remotePortValidator.validate(R.string.required_field, fieldCorrectRule)
                    && remotePortValidator.validate(R.string.error_incorrect_port, portRule);

        // Remote rules skip the bound address check.
        if (!viewModel.getType().equals("Remote Rule"))
            isFormValid &= boundAddressValidator.validate(R.string.error_incorrect_format,
                    boundAddress -> isBoundAddressValid(boundAddress));

        return isFormValid;
    }

    /**
     * Null, zero and negative ports all become 0, for example the unset remote port of a dynamic
     * rule.
     */
    private int portOrDefault(Integer port) {
        if (port != null && port > 0) {
            return port;
        } else {
            return DEFAULT_VALUE;
        }
    }

    // Checks the fields without showing errors
    private boolean isFormValid() {
        // Follows the same rules as isFormValidForSave through isValid. It is called from
        // isSaveDisabled, so a missing host only returns false, with no toast.
        Long selectedHostId = viewModel.getHostId();
        if (selectedHostId == null)
            return false;

        FieldValidationRule<String> fieldCorrectRule = input -> !TextUtils.isEmpty(input);
        FieldValidationRule<String> portRule = input -> TextUtils.isEmpty(input) || (Integer.parseInt(input) < 65536);

        boolean isFormValid =
                viewModel.getType().equals("Dynamic Rule")
                        || hostValidator.isValid(fieldCorrectRule)
                        && hostValidator.isValid(input -> UriUtils.makeSshUri("root", input, 22) != null);

        isFormValid &= localPortValidator.isValid(fieldCorrectRule)
                && localPortValidator.isValid(portRule);

        if (!viewModel.getType().equals("Dynamic Rule"))
            isFormValid &= remotePortValidator.isValid(fieldCorrectRule)
                    && remotePortValidator.isValid(portRule);

        if (!viewModel.getType().equals("Remote Rule"))
            isFormValid &= boundAddressValidator.isValid(boundAddress ->
                    isBoundAddressAcceptable(boundAddress));

        return isFormValid;
    }

    private PopupMenu.OnMenuItemClickListener ruleTypeMenuListener() {
        return menuItem -> onRuleTypeMenuItemClick(menuItem);
    }

    /**
     * An existing rule is updated in place, and for dynamic rules its host and remote port are
     * left unchanged. For a new rule, the defaulted host and bound address are written back into
     * the view model first, because toRuleDBModel builds from the view model; the defaulted ports
     * are not written back. getHostId is unboxed, so the host id must already be non-null, as
     * isFormValidForSave ensures.
     */
    private RuleDBModel buildRule() {
        int localPort = portOrDefault(viewModel.getLocalPort());
        int remotePort = portOrDefault(viewModel.getRemotePort());
        String host = orLocalhost(viewModel.getHost());
        String boundAddress = orLocalhost(viewModel.getBoundAddress());
        String label = viewModel.getLabel();

        if (this.rule != null) {
            this.rule.setType(viewModel.getType());
            this.rule.setHostId(viewModel.getHostId().intValue());
            this.rule.setLocalPort(localPort);
            if (!viewModel.getType().equals("Dynamic Rule")) {
                this.rule.setHost(host);
                this.rule.setRemotePort(remotePort);
            }
            this.rule.setBoundAddress(boundAddress);
            this.rule.setLabel(label);
            return this.rule;
        } else {
            viewModel.setHost(host);
            viewModel.setBoundAddress(boundAddress);
            return viewModel.toRuleDBModel();
        }
    }

    private View.OnClickListener ruleTypeClickListener() {
        return view -> showRuleTypePopup(view);
    }

    private void setupAboutListener() {
        ruleTypeAboutView.setOnClickListener(view -> onRuleTypeAboutClick(view));
    }

    /**
     * Built in onCreate because onCreateView inflates the picker into the layout. A picked or
     * cleared host comes back through onHostPicked.
     */
    private void setupHostPicker() {
        hostPicker = new HostPicker(
                getActivity(),
                getParentFragmentManager(),
                R.id.content_frame,
                HostGroupsBaseFragment.HostPickerType.PortForwarding,
                host -> onHostPicked(host)
        );
    }

    /**
     * Must run before setupAboutListener and updateFormForRuleType, which use the views found
     * here.
     */
    private void bindViews(View view) {
        popupHelper = new PopupMenuHelper(getContext());
        ruleLabelLayout = view.findViewById(R.id.rule_label_layout);
        ruleLabelTitle = view.findViewById(R.id.rule_label_title);
        ruleTypeLayout = view.findViewById(R.id.rule_type_layout);
        ruleTypeTitle = view.findViewById(R.id.rule_type_title);
        boundAddressLayout = view.findViewById(R.id.bound_address_layout);
        ruleHelpLayout = view.findViewById(R.id.pf_under_help);
        parentLayout = view.findViewById(R.id.pf_parent_layout);
        boundAddressHelpImage = view.findViewById(R.id.pf_help_bound_address_image_view);
        ruleHelpImage = view.findViewById(R.id.pf_help_image_view);
        ruleTypeAboutView = view.findViewById(R.id.pf_rule_type_about);
        destinationPortLayout = view.findViewById(R.id.layoutDestinationPort);
        hostnameInputLayout = view.findViewById(R.id.hostname_input_layout);
        localHostText = view.findViewById(R.id.tvLocalHost);
        ruleTypeValue = view.findViewById(R.id.rule_type_value);
        advancedIcon = view.findViewById(R.id.advanced_text_view);
        advancedIcon.setOnClickListener(advancedImage -> onAdvancedHelpClick(advancedImage));
        ruleTypeLayout.setOnClickListener(ruleTypeClickListener());
    }

    /**
     * Each validator wraps one edit and reads and marks it. bindListeners and both form checks
     * therefore rely on this having run.
     */
    private void bindEditTexts(View view) {
        localPortEdit = view.findViewById(R.id.editForLPort);
        remotePortEdit = view.findViewById(R.id.editForRPort);
        hostEdit = view.findViewById(R.id.editForHost);
        boundAddressEdit = view.findViewById(R.id.editForBoundAddress);
        labelEdit = view.findViewById(R.id.editForLabel);

        localPortValidator = new FieldValidator(localPortEdit);
        remotePortValidator = new FieldValidator(remotePortEdit);
        hostValidator = new FieldValidator(hostEdit);
        boundAddressValidator = new FieldValidator(boundAddressEdit);
        labelValidator = new FieldValidator(labelEdit);
    }

    @Override
    public boolean isSaveDisabled() {
        // Uses the check that shows no errors, so asking for the save state leaves the fields'
        // error display unchanged.
        return !isFormValid();
    }

    @Override
    public void bindListeners() {
        // Filters run in array order: non-digits are dropped first, then the five-character cap
        // applies to what remains.
        localPortEdit.setFilters(new InputFilter[]{digitFilter, lengthFilter});
        remotePortEdit.setFilters(new InputFilter[]{digitFilter, lengthFilter});

        // One watcher class serves all five edits and tells them apart by the view it was created
        // with.
        localPortEdit.addTextChangedListener(new RuleFieldWatcher(localPortEdit));
        remotePortEdit.addTextChangedListener(new RuleFieldWatcher(remotePortEdit));
        hostEdit.addTextChangedListener(new RuleFieldWatcher(hostEdit));
        boundAddressEdit.addTextChangedListener(new RuleFieldWatcher(boundAddressEdit));
        labelEdit.addTextChangedListener(new RuleFieldWatcher(labelEdit));
    }

    @Override
    protected void save() {
        try {
            if (!isFormValidForSave())
                return;

            if (rule == null) {
                RuleDBModel newRule = buildRule();

                long newItemId = ServiceLocator.getInstance().getPfApi().postItem(newRule);
                if (newItemId < 1)
                    throw new SQLiteConstraintException();

                // The database id is stored on the model, and the model becomes rule, so a
                // repeated save would take the update branch.
                newRule.setIdInDatabase(newItemId);
                rule = newRule;
                ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();

                getParentFragmentManager().popBackStack();

                AvoTracker.sendNewPortForwardingRuleCreated();
            } else {
                rule = buildRule();
                long ruleId = rule.getIdInDatabase();
                // Every open port-forwarding session whose id equals this rule's database id is
                // disconnected before the update, so it does not keep running with the old
                // settings. The Integer id is unboxed and widened to long for the comparison.
                for (Integer sessionId : SessionManager.getInstance().getPFSessionsIds()) {
                    if (sessionId == ruleId)
                        SessionManager.getInstance().disconnectPFSession(ruleId);
                }
                if (ServiceLocator.getInstance().getPfApi().putItem(rule) < 1)
                    throw new SQLiteConstraintException();

                ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();

                getParentFragmentManager().popBackStack();
            }
        } catch (SQLiteConstraintException e) {
            showToast(R.string.toast_this_rule_has_already_existed);
        }
    }

    public void toggleBoundAddressHelp() {
        // The pre-draw listener removes itself, so it resizes only once, just before the next
        // frame. The immediate resize below supplies the height used by the animation.
        boundAddressHelpImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                boundAddressHelpImage.getViewTreeObserver().removeOnPreDrawListener(this);
                resizeHelpView(boundAddressHelpImage, 430);
                return true;
            }
        });

        int helpImageHeight = resizeHelpView(boundAddressHelpImage, 430);

        // The direction follows isShown: a visible image collapses and a hidden one expands, with
        // a duration argument of 500L.
        if (boundAddressHelpImage.isShown())
            ViewAnimations.collapseAndHide(boundAddressHelpImage, boundAddressLayout, parentLayout,
                    helpImageHeight, 500L);
        else
            ViewAnimations.expandAndShow(boundAddressHelpImage, boundAddressLayout, parentLayout,
                    helpImageHeight, 500L);
    }

    public void toggleRuleHelpImage() {
        // Same toggle as toggleBoundAddressHelp but with scaling 800. Here the one-shot pre-draw
        // resize is registered only when expanding.
        int helpImageHeight = resizeHelpView(ruleHelpImage, 800);

        if (ruleHelpImage.isShown()) {
            ViewAnimations.collapseAndHide(ruleHelpImage, ruleHelpLayout, parentLayout,
                    helpImageHeight, 500L);
        } else {
            ViewAnimations.expandAndShow(ruleHelpImage, ruleHelpLayout, parentLayout,
                    helpImageHeight, 500L);

            ruleHelpImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ruleHelpImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    resizeHelpView(ruleHelpImage, 800);
                    return true;
                }
            });
        }
    }

    @Override
    public int getTitleResId() {
        // rule is only set once a new rule has been saved, so the title switches to the edit title
        // then.
        return (rule == null) ? R.string.create_new_rule : R.string.edit_pf_rule;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open help image is hidden on a configuration change because its height was computed
        // from the old window width.
        super.onConfigurationChanged(newConfig);

        if (boundAddressHelpImage.isShown())
            boundAddressHelpImage.setVisibility(View.GONE);

        if (ruleHelpImage.isShown())
            ruleHelpImage.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment. A rule from the arguments is copied into it
        // so the form edits those values.
        viewModel = new ViewModelProvider(this).get(PortForwardingViewModel.class);

        if (getArguments() != null && getArguments().containsKey("bundle_pf_key")) {
            rule = getArguments().getParcelable("bundle_pf_key");
            viewModel.setFromModel(rule);
        }

        setupHostPicker();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The unsynced-data item is added only while the app settings report unsynced data.
        if (AppSettings.getInstance().hasUnsyncedData())
            inflater.inflate(R.menu.unsynced_menu, menu);

        ThemeUtils.tintMenuIcons(menu, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Order matters: the picker is inflated before restoreSelectedHost selects in it, and
        // views and edits are bound before the observer and updateFormForRuleType use them.
        View v = inflater.inflate(R.layout.port_forwarding_create_fragment, container, false);
        hostPicker.inflateInto((ViewGroup) v.findViewById(R.id.host_picker_root));
        restoreSelectedHost();

        bindViews(v);
        setupAboutListener();
        bindEditTexts(v);

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.getTypeLiveData().observe(this.getViewLifecycleOwner(),
                ruleType -> onRuleTypeChanged(ruleType));

        updateFormForRuleType();
        BaseSelectFragment.hideFloatingButtons(requireActivity());

        return wrapContentView(v, R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unsynced_data) {
            // Formats the dialog title with the word "rule", then switches the item to the
            // attention icon at the alpha given by the integer resource.
            String title = String.format(getString(R.string.unsynced_title), "rule");
            new UnsyncedDataDialog(requireActivity(), title, item).show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes each edit into the view model as the user types and invalidates the options menu so
     * it is rebuilt.
     */
    private class RuleFieldWatcher implements TextWatcher {

        private final View view;

        private RuleFieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            requireActivity().invalidateOptionsMenu();

            if (view == localPortEdit) {
                // Empty port text is not parsed, since parseInt would throw on an empty string.
                // Non-empty text has at most five digits because of the filters.
                if (!TextUtils.isEmpty(localPortEdit.getText()))
                    viewModel.setLocalPort(Integer.parseInt(getLocalPort()));
            } else if (view == remotePortEdit) {
                if (!TextUtils.isEmpty(remotePortEdit.getText()))
                    viewModel.setRemotePort(Integer.parseInt(getRemotePort()));
            } else if (view == hostEdit) {
                viewModel.setHost(getHostAddress());
            } else if (view == boundAddressEdit) {
                viewModel.setBoundAddress(getBoundAddress());
            } else if (view == labelEdit) {
                viewModel.setLabel(getLabel());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * These getters turn a null Editable into an empty string. The address and label getters also
     * trim surrounding spaces; the port getters do not need to, since digitFilter removes
     * whitespace.
     */
    private String getLocalPort() {
        Editable text = localPortEdit.getText();
        return text == null ? "" : text.toString();
    }

    private String getRemotePort() {
        Editable text = remotePortEdit.getText();
        return text == null ? "" : text.toString();
    }

    private String getHostAddress() {
        Editable text = hostEdit.getText();
        return text == null ? "" : text.toString().trim();
    }

    private String getBoundAddress() {
        Editable text = boundAddressEdit.getText();
        return text == null ? "" : text.toString().trim();
    }

    private String getLabel() {
        Editable text = labelEdit.getText();
        return text == null ? "" : text.toString().trim();
    }
}
