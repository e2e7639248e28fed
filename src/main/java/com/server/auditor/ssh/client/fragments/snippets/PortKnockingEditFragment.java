/*
 * Edits one port-knocking entry, made of a title, an ordered list of knock rules and an optional
 * remote host. onCreate parses the stored comma-separated expression into ruleItems, which starts
 * with a header row, holds the rule rows and, once parsing finishes, ends with a footer row. The
 * adapter listener and the drag helper change that list in place. save checks the rules, rebuilds
 * the expression, writes the model through the port-knocking API, pops the back stack, starts a
 * full sync and posts a SnippetHolder event. The chosen host is kept in selectedHost and is turned
 * into a local database id only when the model is built.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.AliasOrHostLabelProvider;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostPicker;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.knocking.MutableTunnel;
import com.server.auditor.ssh.client.knocking.Protocol;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.group.editor.AbstractEditorFragment;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class PortKnockingEditFragment extends AbstractEditorFragment implements TitleProvider {

    private EditText titleEdit;
    /**
     * The model being edited. onCreate replaces a missing argument with an empty model, so code
     * that runs after onCreate finds it non-null.
     */
    private PortKnockingDBModel snippetModel;
    private RecyclerView recyclerView;
    private PortKnockingAdapter ruleAdapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Created in onCreate. Its view is inflated into the layout in onCreateView and again in
     * clearHost.
     */
    private HostPicker hostPicker;
    /**
     * Must be a remote host, as setSelectedHost enforces. buildModel resolves it to a database id,
     * and null means the entry is not tied to a host.
     */
    private Host selectedHost;

    /**
     * Shared with the adapter, which draws straight from this list. Index 0 is the header and the
     * last index is the footer. Rows of view type 0 between them carry a MutableTunnel connection.
     * Every change made here must be followed by an adapter notify call.
     */
    private final List<PortKnockingAdapter.PortRow> ruleItems = new ArrayList<>();

    private View detachHostView;

    /**
     * With a null model no arguments are set, and onCreate then starts a new, empty entry.
     */
    public static PortKnockingEditFragment newInstance(PortKnockingDBModel snippetModel) {
        PortKnockingEditFragment fragment = new PortKnockingEditFragment();
        if (snippetModel != null) {
            Bundle args = new Bundle();
            args.putParcelable("bundle_snippet_key", snippetModel);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.port_knocking_new;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            snippetModel = getArguments().getParcelable("bundle_snippet_key");
        }
        // Missing or unreadable arguments fall back to an empty title, an empty expression and a
        // 0L third field.
        if (snippetModel == null) {
            snippetModel = new PortKnockingDBModel("", "", 0L);
        }
        // Both steps run before onCreateView, which hands ruleItems to the adapter and inflates
        // the host picker.
        setupHostPicker();
        loadRules();
    }
    @Override
    protected void save() {
        // A shared entry can only be changed by the team owner. Anyone else gets an alert and
        // nothing is written.
        if (isEditBlocked()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        // Only rows of view type 0 are checked. The first one still on port 0 turns on the
        // adapter's required-field error and stops the save.
        int validRuleCount = 0;
        for (int i = 0; i < ruleItems.size(); i++) {
            PortKnockingAdapter.PortRow row = ruleItems.get(i);
            if (row.getViewType() == 0) {
                if (row.connection.getPort() == 0) {
                    ruleAdapter.setShowRequiredError(true);
                    ruleAdapter.notifyDataSetChanged();
                    return;
                }
                validRuleCount++;
            }
        }

        // With no rule rows at all, the method returns without saving and without showing any
        // message.
        if (validRuleCount == 0) {
            return;
        }

        // Clears an error that an earlier failed attempt may have left on screen.
        ruleAdapter.setShowRequiredError(false);
        ruleAdapter.notifyDataSetChanged();
        PortKnockingDBModel newSnippet = buildModel();
        // A model that already has a local database id is updated with putItem. A new one is
        // created with postItem.
        if (snippetModel != null && snippetModel.getIdInDatabase() != 0) {
            ServiceLocator.getInstance().getPortKnockingApi().putItem(newSnippet);
        } else {
            ServiceLocator.getInstance().getPortKnockingApi().postItem(newSnippet);
        }

        // Closes the editor, starts a full sync so the change reaches the server, then posts the
        // event that lets listeners pick up the saved item.
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.popBackStack();
        ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
        EventBusProvider.getInstance().post(new SnippetHolder(new PortKnockingItem(newSnippet)));
    }

    @NonNull
    private PortKnockingDBModel buildModel() {
        // Builds a fresh model rather than changing snippetModel. Copying the server id, update
        // time and local id makes the API treat it as the same record.
        PortKnockingDBModel result = new PortKnockingDBModel(getTitleText(), buildExpression(), null);
        if (snippetModel != null) {
            result.setIdOnServer(snippetModel.getIdOnServer());
            result.setUpdatedAtTime(snippetModel.getUpdatedAtTime());
            result.setIdInDatabase(snippetModel.getIdInDatabase());
        }
        // The host is looked up again by its local id. If the row is gone, the host link is
        // dropped (set to null) rather than kept stale.
        if (selectedHost != null) {
            HostDBModel hostModel = (HostDBModel) ServiceLocator.getInstance()
                    .getHostsDb()
                    .getItemByLocalId(selectedHost.getId());
            if (hostModel != null) {
                result.setHostId(hostModel.getIdInDatabase());
            } else {
                result.setHostId(null);
            }
        } else {
            result.setHostId(null);
        }

        return result;
    }


    @Override
    public void bindListeners() {}

    @Override
    public boolean isSaveDisabled() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the first inflated item is the save action and that it has an icon. Its alpha is
        // taken from a resource.
        MenuItem saveItem = menu.getItem(0);
        Drawable saveIcon = saveItem.getIcon();
        saveIcon.setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        ThemeUtils.tintMenuIcons(menu, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.port_knocking_edit_fragment, container, false);

        recyclerView = root.findViewById(R.id.portKnockingRuleRecycler);
        // The list changes only through the adapter's notify calls, so the RecyclerView's own size
        // can be treated as fixed.
        recyclerView.setHasFixedSize(true);
        ruleAdapter = new PortKnockingAdapter(ruleItems, new PortKnockingAdapter.PortKnockingListener() {
            @Override
            public void onPortValueChanged(int index, int newValue) {
                // The two non-zero branches do the same thing, so any non-zero value is stored.
                // Zero is stored only when index < size - 2, so it is never kept for the last rule
                // row. With a header, three rules and a footer (size 5), rows 1 and 2 accept 0 and
                // row 3 ignores it.
                if (index >= 0 && index < ruleItems.size()) {
                    if (newValue != 0 &&
                            ruleItems.get(index).connection.getPort() != 0) {
                        ruleItems.get(index).connection.setPort(newValue);
                    } else if (newValue != 0 &&
                            ruleItems.get(index).connection.getPort() == 0) {
                        ruleItems.get(index).connection.setPort(newValue);
                    } else if (newValue == 0 && index < ruleItems.size() - 2) {
                        ruleItems.get(index).connection.setPort(newValue);
                    }
                    ruleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPortRemoved(int index) {
                // The footer at the last index is never removed, and nothing is removed from a
                // one-row list.
                if (ruleItems.size() > 1 && index < ruleItems.size() - 1) {
                    ruleItems.remove(index);
                    ruleAdapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onAddPort() {
                // The new row is TCP with port 0 and goes just before the footer, so the footer
                // stays last. save rejects the row until a port is entered.
                ruleItems.add(ruleItems.size() - 1, new PortKnockingAdapter.PortRow(
                        new MutableTunnel(0, Protocol.TCP)));
                ruleAdapter.notifyItemInserted(ruleItems.size() - 1);
            }

            @Override
            public void onPortTypeChanged(int index, Protocol value) {
                if (index >= 0 && index < ruleItems.size()) {
                    MutableTunnel row = ruleItems.get(index).connection;
                    // Only TCP, UDP and Pause are handled. Any other value leaves the row
                    // unchanged, although the adapter is still refreshed.
                    switch (value) {
                        case TCP:
                            row.setType(Protocol.TCP);
                            break;
                        case UDP:
                            row.setType(Protocol.UDP);
                            break;
                        case Pause:
                            row.setType(Protocol.Pause);
                            break;
                    }
                    ruleAdapter.notifyDataSetChanged();
                }
            }
        }, holder -> startDrag(holder));

        recyclerView.setAdapter(ruleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The touch helper moves rows through the adapter. Drags begin when the adapter reports a
        // handle touch, which goes through startDrag.
        PortKnockingDragCallback callback = new PortKnockingDragCallback(ruleAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        detachHostView = root.findViewById(R.id.detachHost);
        titleEdit = root.findViewById(R.id.editForTitleOfSnippet);
        
        // Resolves the stored host id through the sync manager, but only when no host has been
        // picked yet, so a choice made before the view is recreated is kept.
        if (selectedHost == null && snippetModel != null && snippetModel.getHostId() != null) {
            selectedHost = ServiceLocator.getInstance()
                    .getSyncManager()
                    .getHostById(snippetModel.getHostId());
        }
        
        detachHostView.setOnClickListener(v -> clearHost(root, v));

        setupHint(root);
        onSetupComplete();
        // The picker's view goes into a container in this layout. updateHostPickerVisibility then
        // shows the current host, if any, and the detach button.
        ViewGroup hostPickerRoot = root.findViewById(R.id.host_picker_root);
        hostPicker.inflateInto(hostPickerRoot);
        updateHostPickerVisibility();
        // The activity's floating menu belongs to other screens, so it is emptied and hidden while
        // this editor is shown.
        hideFabMenu();
        return wrapContentView(root);
    }

    private void onSetupComplete() {
    }

    @Override
    public void onStart() {
        super.onStart();
        applyInitialState();
    }

    private void applyInitialState() {
        // The stored title is only written into an empty field, so text the user typed survives a
        // stop and a restart.
        if (snippetModel != null && TextUtils.isEmpty(titleEdit.getText())) {
            titleEdit.setText(snippetModel.getTitle());
        }
        // The refresh is posted so that it runs after the RecyclerView has finished its current
        // layout pass.
        recyclerView.post(() -> refreshAdapter());
    }

    private void setupHostPicker() {
        // Host choices come back through setSelectedHost. The picker runs in the activity's
        // content frame with the port-knocking picker type.
        hostPicker = new HostPicker(
                getActivity(),
                requireActivity().getSupportFragmentManager(),
                R.id.content_frame,
                HostGroupsBaseFragment.HostPickerType.PortKnocking,
                host -> setSelectedHost(host)
        );
        hostPicker.setLabelProvider(new AliasOrHostLabelProvider());
    }

    private void setupHint(View root) {
        TextView hintView = root.findViewById(R.id.overhead_hint_view);
        SpannableString hintString = new SpannableString(getString(R.string.port_knocking_create_hint));
        String fullText = hintString.toString();
        String moreInfo = "More information";
        // The clickable, bold span runs from this phrase to the end of the hint, so the localized
        // hint must contain the phrase, and it should come last.
        int startIndex = fullText.indexOf(moreInfo);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://en.wikipedia.org/wiki/Port_knocking";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Opens the page only when some activity can handle the view intent. Otherwise a
                // dialog shows the address so the user can open it by hand.
                if (i.resolveActivity(widget.getContext().getPackageManager()) != null) {
                    startActivity(i);
                } else {
                    new AlertDialog.Builder(widget.getContext())
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link's colour but removes the underline that ClickableSpan draws by
                // default.
                ds.setUnderlineText(false);
            }
        };
        hintString.setSpan(
                clickableSpan,
                startIndex,
                hintString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        hintString.setSpan(
                new StyleSpan(Typeface.BOLD),
                startIndex,
                hintString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        hintView.setText(hintString);
        // LinkMovementMethod is what makes the span respond to taps. A highlight colour of 0 is
        // transparent, so no tap highlight appears.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());
        hintView.setHighlightColor(0);
    }

    private boolean isEditBlocked() {
        // Editing is blocked only when the model exists, is shared and the current user is not the
        // team owner.
        return !(snippetModel == null || !snippetModel.isShared() ||
                AppSettings.getInstance().isTeamOwner());
    }

    private void refreshAdapter() {
        ruleAdapter.notifyDataSetChanged();
    }

    private void setSelectedHost(@Nullable Host host) {
        // A null host is ignored and the previous choice stays. Any type other than remote throws
        // IllegalArgumentException from inside the picker callback.
        if (host != null) {
            if (host.getHostType() == HostType.remote) {
                selectedHost = host;
            } else {
                throw new IllegalArgumentException("Selected host has invalid type");
            }
        }
    }

    private void startDrag(final RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    private void clearHost(View root, View v) {
        // Clears the host in this fragment, in the picker and in the loaded model. The picker is
        // then re-inflated so it shows its empty state.
        selectedHost = null;
        hostPicker.selectHost(null);
        if (snippetModel != null) {
            snippetModel.setHostId(0L);
        }
        ViewGroup hostPickerRoot = root.findViewById(R.id.host_picker_root);
        hostPickerRoot.removeAllViews();
        hostPicker.inflateInto(hostPickerRoot);
        detachHostView.setVisibility(View.GONE);
    }

    private String getTitleText() {
        Editable editable = titleEdit.getText();
        // Whitespace at the ends is trimmed, and a null Editable counts as an empty title.
        return editable != null ? editable.toString().trim() : "";
    }
    private void updateHostPickerVisibility() {
        if (selectedHost != null) {
            hostPicker.selectHost(selectedHost);
            detachHostView.setVisibility(View.VISIBLE);
        } else {
            detachHostView.setVisibility(View.GONE);
        }
    }

    private void loadRules() {
        String expression = snippetModel != null ? snippetModel.getExpression() : "";
        // Rebuilds the list from scratch: the header row first, then one row per parsed entry.
        ruleItems.clear();

        ruleItems.add(new PortKnockingAdapter.PortRow(
                "Knock sequence"));

        // Expression is a comma separated list of "port" or "port:TCP|UDP|P" entries
        String cleanedExpression = expression.replaceAll("\\s", "");
        // Whitespace is removed before splitting, so " 7000 , 8000:udp" becomes the entries "7000"
        // and "8000:udp".
        String[] parts = cleanedExpression.split(",");
        for (String part : parts) {
            if (part.isEmpty()) continue;
            // An entry made only of colons splits into an empty array, because Java drops trailing
            // empty strings. The length check skips such entries.
            String[] fields = part.split(":");
            if (fields.length > 0) {
                // A port that is not a number makes parseInt throw NumberFormatException.
                int port = Integer.parseInt(fields[0].trim());
                // Only an entry with exactly two fields has its type read, ignoring case. "9000:p"
                // becomes a Pause row, while "1:TCP:x" has three fields and falls through to a
                // plain TCP row on port 1.
                if (fields.length == 2) {
                    String typeStr = fields[1].trim();
                    if (typeStr.equalsIgnoreCase("TCP")) {
                        ruleItems.add(new PortKnockingAdapter.PortRow(
                                new MutableTunnel(port, Protocol.TCP)));
                    } else if (typeStr.equalsIgnoreCase("UDP")) {
                        ruleItems.add(new PortKnockingAdapter.PortRow(
                                new MutableTunnel(port, Protocol.UDP)));
                    } else if (typeStr.equalsIgnoreCase("P")) {
                        ruleItems.add(new PortKnockingAdapter.PortRow(
                                new MutableTunnel(port, Protocol.Pause)));
                    } else {
                        // An unrecognised type stops parsing at this entry, and the method returns
                        // here.
                        return;
                    }
                } else {
                    ruleItems.add(new PortKnockingAdapter.PortRow(
                            new MutableTunnel(port, Protocol.TCP)));
                }
            }
        }

        // When nothing was parsed, one empty TCP row is added so there is a row to fill in. save
        // still rejects it while its port is 0.
        if (ruleItems.size() == 1) {
            ruleItems.add(new PortKnockingAdapter.PortRow(
                    new MutableTunnel(0, Protocol.TCP)));
        }
        ruleItems.add(new PortKnockingAdapter.PortRow());
    }

    /**
     * Joins each rule row's connection string with commas, with no leading comma, and skips
     * header, footer and port-0 rows.
     */
    private String buildExpression() {
        StringBuilder rules = new StringBuilder();
        for (PortKnockingAdapter.PortRow row : ruleItems) {
            if (row.getViewType() != 0) continue;
            if (row.connection.getPort() != 0) {
                if (rules.length() > 0) {
                    rules.append(",");
                }
                rules.append(row.connection.toString());
            }
        }
        return rules.toString();
    }

    protected void hideFabMenu() {
        FragmentActivity activity = requireActivity();
        FloatingActionMenu fabMenu = activity.findViewById(R.id.floating_action_menu);
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();
            // The menu button is hidden without animation.
            fabMenu.hideMenuButton(false);
        }
    }
}
