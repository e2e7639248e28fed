/*
 * Runs an abstract editor form for a local-terminal host: it binds the alias, path, terminal-type
 * spinner, group, tags, font, charset and snippet widgets to a shared GroupEditorState, fills them
 * from it, and writes them back on save. onCreate reads a group id from the arguments,
 * onCreateView inflates the layout, binds the views and wires the spinner and path listeners, and
 * onViewCreated copies hostEditModel into the widgets. loadConnection fills hostEditModel, so its
 * values reach the form only if it runs before onViewCreated. save validates the path, stores it
 * in the local properties, builds a Host and adds or updates it through the sync progress helper
 * before popping the back stack.
 */
package com.server.auditor.ssh.client.host.local;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valmenex.terminal.utils.TerminalLog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exception.TextException;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.group.editor.GroupEditorState;
import app.terminal.type.OsType;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupconfig.GroupConnectionResolver;
import com.server.auditor.ssh.client.utils.groupconfig.GroupSshConfigs;
import com.server.auditor.ssh.client.utils.groupconfig.PropertiesLoader;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.GroupSelectionListener;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidationRule;
import com.server.auditor.ssh.client.widget.passwordfield.FieldValidator;

public abstract class BaseLocalEditFragment extends AbstractEditorFragment
        implements TitleProvider, GroupSelectionListener {
    /**
     * State shared by this form and the group and tag editors, which receive the same instance in
     * bindViews; save treats an id of -1 as a host not yet stored.
     */
    protected GroupEditorState hostEditModel = new GroupEditorState();

    protected MaterialEditText aliasEditText;
    private MaterialEditText pathEditText;
    protected ParentGroupEditorLayout groupEditor;
    protected TagsEditorLayout tagsEditor;
    private FontEditorLayout fontEditor;
    private CharsetEditorLayout charsetEditor;
    private SnippetEditorLayout snippetEditor;

    private Spinner terminalSpinner;

    /**
     * Kept in step with the spinner, whose positions are treated as LocalType ordinals in both
     * directions (getLocalType(pos) and setSelection(ordinal)).
     */
    private LocalType localType = LocalType.SH;

    private FieldValidator pathValidator;

    /**
     * Must run after bindViews, since pathEditText is null until then.
     */
    private void initValidator() {
        pathValidator = new FieldValidator(pathEditText);
    }

    /**
     * Looks up the stored host by the connection's local id, then that host's group; yields null
     * when either the host or its group id is missing.
     */
    private GroupDBModel getGroupForConnection(Connection connection) {
        HostDBModel hostDbModel = ServiceLocator.getInstance().getHostsDb().getItemByLocalId(connection.getId());
        if (hostDbModel != null && hostDbModel.getGroupId() != null)
            return ServiceLocator.getInstance().getGroupDb().getItemByLocalId(hostDbModel.getGroupId());
        return null;
    }

    /**
     * Fills the spinner from the LocalTerminal string array; each choice sets localType, shows
     * that type's path as the hint and clears typed text for every type except CUSTOM.
     */
    private void setupTerminalSpinner() {
        ArrayAdapter localTermAdapter = new ArrayAdapter<>(getActivity(), R.layout.headerspiner,
                getActivity().getResources().getStringArray(R.array.LocalTerminal));
        localTermAdapter.setDropDownViewResource(R.layout.simple_list_item);
        terminalSpinner.setAdapter(localTermAdapter);
        terminalSpinner.setSelection(0);
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                localType = LocalType.getLocalType(pos);
                pathEditText.setHint(localType.getPath());
                // Clearing with an empty string inserts no characters, so the path watcher does
                // not switch the type back to CUSTOM.
                if (localType != LocalType.CUSTOM)
                    pathEditText.setText("");
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        terminalSpinner.setOnItemSelectedListener(spinnerListener);
    }

    private void setupPathWatcher() {
        pathEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the count of characters inserted, so any typed or set text forces CUSTOM
                // and moves the spinner to it, while pure deletions leave the type as it is.
                if (i2 > 0) {
                    localType = LocalType.CUSTOM;
                    terminalSpinner.setSelection(localType.ordinal());
                }
            }
        });
    }

    /**
     * Replaces any existing arguments with a bundle holding only the connection, so onCreate will
     * find no group id there.
     */
    protected static Fragment putConnectionArgs(Fragment fragment, Connection connection) {
        Bundle args = new Bundle();
        args.putParcelable("connection_bundle", connection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void save() {
        // Nothing is stored and the form stays open when the path check fails.
        if (!validateInput()) {
            return;
        }
        applyLocalPathToHost();
        // The alias falls back to the hint text when the field is empty, so a blank alias is saved
        // as that hint.
        Host local = new Host(getString(R.string.local_alias_hint),
                (TextUtils.isEmpty(getAliasText()) ? getString(R.string.local_alias_hint) : getAliasText()),
                null, null, hostEditModel.localProperties, getParentGroup(),
                hostEditModel.shared);
        local.setOsModelType(OsType.Android);
        // An existing host keeps its id and is updated; updateHost reports whether a full sync
        // must start.
        if (hostEditModel.id != -1L) {
            local.setId(hostEditModel.id);
            try {
                boolean requiresSync = ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper())
                        .updateHost(hostEditModel.id, local, null, tagsEditor.getTagsList());

                if (requiresSync) ServiceLocator.getInstance().getSyncServiceHelper().
                        startFullSync();

            } catch (TextException exception) {
                // On a TextException the error is only logged and the form still closes below.
                TerminalLog.ErrorReporter.logException(exception);
            }
        } else
            ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper()).addHost(local,
                    null, tagsEditor.getTagsList());
        // The fragment manager can be null when the fragment is detached, in which case the form
        // simply stays.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null)
            fragmentManager.popBackStack();
    }

    protected void loadHostFields() {
        // Every step below dereferences localProperties, so an empty set is created first.
        if (hostEditModel.localProperties == null)
            setLocalProperties(new LocalProperties());
        setAlias(hostEditModel.title);
        snippetEditor.setConfig(hostEditModel.localProperties);
        snippetEditor.setStartupSnippet(hostEditModel.localProperties.getStartupSnippet(),
                false,
                false,
                "");
        setColorScheme(hostEditModel.localProperties.getColorScheme());
        Integer fontSize = hostEditModel.localProperties.getFontSize();
        // A stored font size of 0 becomes null, e.g. 0 turns into unset, which applyGroupDefaults
        // then treats as a value a group may fill.
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }
        hostEditModel.localProperties.setFontSize(fontSize);
        groupEditor.setHostEditModel(hostEditModel);
        charsetEditor.setConfig(hostEditModel.localProperties);
        charsetEditor.setCharset(hostEditModel.localProperties.getCharset(), false, null);
        fontEditor.setConfig(hostEditModel.localProperties);
        fontEditor.setFontSizeAndColor(hostEditModel.localProperties.getColorScheme(), false, null);
        tagsEditor.setTags(hostEditModel.tags);
        // parentAlias holds the local path that loadConnection reads; an empty one leaves the
        // spinner and path field at their defaults.
        if (!TextUtils.isEmpty(hostEditModel.parentAlias)) {
            setPathText(hostEditModel.parentAlias);
        }
        if (hostEditModel.parentGroup != null) {
            groupEditor.setParentGroup(hostEditModel.parentGroup);
        }
    }

    /**
     * Each editor gets the fragment manager with a null group or model; the group and tag editors
     * also share hostEditModel, and this fragment listens for group choices.
     */
    protected void bindViews(View view) {
        aliasEditText = (MaterialEditText) view.findViewById(R.id.alias_edit_text);

        fontEditor = (FontEditorLayout) view.findViewById(R.id.local_font_editor_layout);
        fontEditor.setManagerAndGroup(getFragmentManager(), null);

        charsetEditor = (CharsetEditorLayout) view.findViewById(R.id.local_charset_editor_layout);
        charsetEditor.setManagerAndModel(getFragmentManager(), null);
        charsetEditor.setUnderlineVisible(false);

        groupEditor = (ParentGroupEditorLayout) view.findViewById(R.id.parent_group_editor_layout);
        groupEditor.attachDependencies(getFragmentManager(), null, null);
        groupEditor.setHostEditModel(hostEditModel);
        groupEditor.setOnGroupAppliedListener(this);

        tagsEditor = (TagsEditorLayout) view.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostEditModel);

        snippetEditor = (SnippetEditorLayout) view.findViewById(R.id.snippet_editor_layout);
        snippetEditor.setFragmentManagerAndGroup(getFragmentManager(), null);
        snippetEditor.setOnClickListener(v ->
                OnboardingActivity.start(
                        (Activity) v.getContext(),
                        100
                )
        );

        // Bound last; setupViews and setPathText both need these two views.
        pathEditText = (MaterialEditText) view.findViewById(R.id.path_local_edit_text);
        terminalSpinner = (Spinner) view.findViewById(R.id.localTerminalSpinner);
    }

    /**
     * Order matters: the spinner is configured before the watcher that changes its selection, and
     * the validator wraps the already bound path field.
     */
    protected void setupViews() {
        aliasEditText.setHint(R.string.local_alias_hint);
        setupTerminalSpinner();
        setupPathWatcher();
        initValidator();
    }

    /**
     * Ensures properties exist, then stores the path from getPathText, including its default for
     * the first spinner entry.
     */
    protected void applyLocalPathToHost() {
        if (hostEditModel.localProperties == null)
            setLocalProperties(new LocalProperties());
        hostEditModel.localProperties.setLocalPath(getPathText());
    }

    @Override
    public void onGroupSelected(GroupDBModel model) {
        applyGroupDefaults(model);
    }

    public String getAliasText() {
        return aliasEditText.getText().toString();
    }

    protected String getPathText() {
        String text = pathEditText.getEditableText().toString();
        // ArrayAdapter item ids equal positions, so id 0 is the first entry: an empty field there
        // yields the sh hint string, while an empty field at position 1 yields "".
        if (TextUtils.isEmpty(text) && terminalSpinner.getSelectedItemId() == 0) {
            text = getString(R.string.path_local_sh_hint);
        }
        return text;
    }

    public GroupDBModel getParentGroup() {
        return hostEditModel.parentGroup;
    }

    /**
     * Only CUSTOM needs a non-empty path; every other type passes even with an empty field.
     */
    protected boolean validateInput() {
        boolean pathValid = pathValidator.validate(R.string.required_field, new FieldValidationRule<String>() {
            @Override
            public boolean isValid(String s) {
                return localType != LocalType.CUSTOM || !TextUtils.isEmpty(s);
            }
        });

        return pathValid;
    }

    public void setAlias(String alias) {
        hostEditModel.title = alias;
        aliasEditText.setText(alias);
    }

    public void setColorScheme(String scheme) {
        hostEditModel.localProperties.setColorScheme(scheme);
    }

    public void setLocalProperties(LocalProperties localProperties) {
        hostEditModel.localProperties = localProperties;
    }

    /**
     * The id and shared flag are taken only from a Host; other connection types leave the id
     * unchanged and shared false. getLocalProperties must not return null, as its path is read
     * directly.
     */
    public void loadConnection(Connection connection) {
        if (connection instanceof Host) {
            hostEditModel.id = connection.getId();
        }
        setLocalProperties(connection.getLocalProperties());
        hostEditModel.title = connection.getAlias();
        hostEditModel.tags = TagsEditorLayout.getTagsForConnection(connection);
        hostEditModel.parentAlias = connection.getLocalProperties().getLocalPath();
        hostEditModel.parentGroup = getGroupForConnection(connection);
        hostEditModel.shared = connection instanceof Host && ((Host) connection).isShared();
    }

    /**
     * Always records the path in the model; the widgets change only once the spinner is bound.
     */
    protected void setPathText(String path) {
        this.hostEditModel.parentAlias = path;
        if (terminalSpinner != null) {
            int position = 0;
            // A path equal to the sh hint selects the first entry and leaves the field empty; any
            // other path selects entry 1 and fills the field, which also fires the path watcher.
            if (getString(R.string.path_local_sh_hint).equals(path)) {
                position = 0;
            } else {
                position = 1;
                pathEditText.setText(path);
            }
            terminalSpinner.setSelection(position);
            localType = LocalType.getLocalType(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 for an absent key, so 0 is looked up when no group id was
            // passed.
            Long groupId = args.getLong("group_id");
            this.hostEditModel.parentGroup = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Treats the first menu item as the save action, so the menu must hold at least one item
        // here.
        MenuItem saveMenuItem = menu.getItem(0);
        saveMenuItem.getIcon().setAlpha(getResources()
                .getInteger(R.integer.save_item_alpha_100));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is not used; the inflated layout is wrapped by
        // wrapContentView instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.local_config_editor_fragment, container, false);
        bindViews(view);
        setupViews();
        return wrapContentView(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the listeners are set, so filling the path field here can switch the type to
        // CUSTOM through the watcher.
        loadHostFields();
        onFragmentReady();
    }

    /** Called once the form shows the host's fields. */
    public void onFragmentReady() {
    }

    @Override
    public boolean isSaveDisabled() {
        return false;
    }

    @Override
    public void bindListeners() {
        //Stub
    }

    /**
     * Fills unset charset and font values from the chosen group's SSH or Telnet properties; a null
     * group, or one whose connection type matches neither branch, changes nothing.
     */
    public void applyGroupDefaults(GroupDBModel model) {
        if (model != null) {
            model.getTitle();
        }

        if (model != null) {
            ConnectionType groupConnType = GroupConnectionResolver.resolveGroupConnectionType(model.getIdInDatabase());
            ConnectionProperties connectionProperties = null;
            // both_ssh_telnet falls through to ssh, so such groups supply their SSH properties.
            switch (groupConnType) {
                case both_ssh_telnet:
                case ssh:
                    connectionProperties = GroupSshConfigs.resolveGroupSshProperties(model.getIdInDatabase());
                    break;
                case telnet:
                    connectionProperties = PropertiesLoader.loadGroupTelnetProperties(model.getIdInDatabase());
                    break;
            }

            if (connectionProperties != null) {
                // Relies on localProperties having been created by loadHostFields; the charset is
                // copied only when the host has none, and the true flag passes through to the
                // editor.
                if (TextUtils.isEmpty(hostEditModel.localProperties.getCharset())) {
                    charsetEditor.setCharset(connectionProperties.getCharset(), true, null);
                }
                // Font size and color are reapplied when either one is unset, e.g. a null font
                // size with a set scheme still triggers it.
                if (hostEditModel.localProperties.getFontSize() == null
                        || (TextUtils.isEmpty(hostEditModel.localProperties.getColorScheme()))) {
                    fontEditor.setFontSizeAndColor(connectionProperties.getColorScheme(), true, null);
                }

                // Unlike charset and font, the group's startup snippet is merged every time group
                // properties are found.
                snippetEditor.setMergeStartupSnippet(connectionProperties.getStartupSnippet());
            }
        }
    }
}
