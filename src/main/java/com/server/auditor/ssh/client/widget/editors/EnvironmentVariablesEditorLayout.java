/*
 * Editor for the environment variables of SSH properties. The variables are kept as a JSON object
 * of name to value in the bound SshProperties and shown as a list of "name = value" rows. Add,
 * edit and remove all end in setVariables, which writes the JSON back and refills the shared
 * variables list that the RecyclerView adapter displays. Adding and editing happen in
 * VariableEditFragment, shown in the content frame, whose save callback updates the entry. Adding
 * is premium-only; without premium the add button starts onboarding. setConfig and
 * setFragmentManager must be called before any edit.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.variables.VariableEditFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnvironmentVariablesEditorLayout extends LinearLayout {

    /**
     * Static so that the static parseVariables can use it.
     */
    private static Gson gson = new Gson();

    private final Context context;
    private TextView premiumTitleView;
    private RecyclerView variablesList;
    private VariablesAdapter variablesAdapter;
    private FragmentManager fragmentManager;
    private TextView addVariableButton;
    private SshProperties sshProperties;
    /**
     * The adapter holds this same list instance. It is only cleared and refilled, never replaced,
     * so the adapter always sees the current rows.
     */
    private List<Pair<String, String>> variables;

    public EnvironmentVariablesEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Goes through a HashMap, so a repeated name keeps only its last value, and the JSON order is
     * the map's order, not the list's.
     */
    private String serializeVariables(List<Pair<String, String>> variables) {
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> variable : variables) {
            map.put(variable.first, variable.second);
        }
        return gson.toJson(map);
    }
    /**
     * Returns an empty list for malformed JSON, a JSON value that is not an object, or a null or
     * empty map; errors are printed and reported, not thrown. Example: {"LANG":"C"} yields one
     * pair (LANG, C).
     */
    public static List<Pair<String, String>> parseVariables(String variablesString) {
        List<Pair<String, String>> variables = new ArrayList<>();
        try {
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            Map<String, String> map = gson.fromJson(variablesString, type);
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> entry: map.entrySet()) {
                    variables.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        }catch (IllegalStateException | JsonSyntaxException e){
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
        return variables;
    }

    /**
     * Works on the displayed list, so the position matches the tapped row; the result is
     * serialized and applied again.
     */
    private void removeVariable(int position) {
        variables.remove(position);
        String jsonString = serializeVariables(variables);
        setVariables(jsonString);
    }

    /**
     * Passes the shared variables list. Row taps go to the edit dialog and the remove button goes
     * to removeVariable.
     */
    private void initAdapter() {
        variablesAdapter = new VariablesAdapter(
                variables,
                position -> openEditVariableDialog(position),
                position -> removeVariable(position));
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout view =
                (LinearLayout) inflater.inflate(R.layout.env_variables_editor_item_layout, this);
        // Animates size changes as rows are added or removed, over 200 ms with a linear curve.
        view.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        view.getLayoutTransition().setDuration(200);
        view.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());
        addVariableButton = view.findViewById(R.id.add_new_env_variable);
        premiumTitleView = view.findViewById(R.id.premium_title);
        variablesList = view.findViewById(R.id.variables_list);
        variables = new ArrayList<>();
        initAdapter();
        variablesList.setAdapter(variablesAdapter);
        variablesList.setItemAnimator(new DefaultItemAnimator());
        variablesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without active premium, adding is disabled and taps start onboarding with request code
        // 107. enablePremiumControls later switches to the normal handler.
        if (AppSettings.getInstance().isPremiumAvailable() && AppSettings.getInstance().isPremiumActive()) {
            addVariableButton.setOnClickListener(this::onAddButtonClick);
            addVariableButton.setEnabled(true);
            premiumTitleView.setVisibility(GONE);
        } else {
            premiumTitleView.setVisibility(VISIBLE);
            addVariableButton
                    .setOnClickListener(v -> OnboardingActivity.start((Activity) v.getContext(), 107));
            addVariableButton.setEnabled(false);
        }
    }

    private List<Pair<String, String>> getEnvironmentVariablesList() {
        return parseVariables(sshProperties.getEnvironmentVariables());
    }

    private void onAddButtonClick(View view) {
        openAddVariableDialog();
    }

    /**
     * Starts from the stored JSON rather than the displayed list. A null result from the dialog
     * adds nothing.
     */
    private void addVariable(Pair<String, String> variable) {
        if (variable != null) {
            List<Pair<String, String>> variables = getEnvironmentVariablesList();
            variables.add(variable);
            String jsonString = serializeVariables(variables);
            setVariables(jsonString);
        }
    }

    /**
     * Replaces the entry at index in a list parsed from the stored JSON. If the new name matches
     * another entry, serialization keeps only the later of the two.
     */
    private void updateVariable(int index, Pair<String, String> variable) {
        if (variable != null) {
            List<Pair<String, String>> variables = getEnvironmentVariablesList();
            variables.set(index, variable);
            String jsonString = serializeVariables(variables);
            setVariables(jsonString);
        }
    }

    private void openAddVariableDialog() {
        VariableEditFragment fragment = new VariableEditFragment();
        fragment.setSaveListener(variable -> addVariable(variable));
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    private void openEditVariableDialog(int position) {
        // Ignores a position that is past the end of the list, which can happen after the list
        // shrank.
        if (position >= variables.size()) {
            return;
        }

        // The pair is passed to the fragment as JSON.
        VariableEditFragment fragment = VariableEditFragment.newInstance(gson.toJson(variables.get(position)));
        fragment.setSaveListener(variable -> updateVariable(position, variable));
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    public void enablePremiumControls() {
        premiumTitleView.setVisibility(GONE);
        addVariableButton.setOnClickListener(this::onAddButtonClick);
        addVariableButton.setEnabled(true);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the adapter's callbacks, so rows no longer reach this layout once it is detached.
        variablesAdapter.releaseListeners();
        super.onDetachedFromWindow();
    }

    public void setConfig(SshProperties sshProperties) {
        this.sshProperties = sshProperties;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        addVariableButton.setEnabled(enabled);
        variablesList.setEnabled(enabled);
        variablesAdapter.setEditable(enabled);
        // Rebinding every row applies the new editable flag to views that already exist.
        variablesAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry for loading stored JSON, and also the final step of every add, update and
     * remove. The displayed list is rebuilt from a fresh parse, so its order follows the parse.
     */
    public void setVariables(String jsonString) {
        this.sshProperties.setEnvironmentVariables(jsonString);
        variables.clear();
        variables.addAll(parseVariables(jsonString));
        variablesAdapter.notifyDataSetChanged();
    }

    private static class VariablesAdapter extends RecyclerView.Adapter<VariablesAdapter.VariableViewHolder> {
        private List<Pair<String, String>> variables;
        private EditListener editListener;
        private RemoveListener removeListener;
        private boolean editable = true;

        VariablesAdapter(List<Pair<String, String>> variables, EditListener editListener, RemoveListener removeListener) {
            this.variables = variables;
            this.editListener = editListener;
            this.removeListener = removeListener;
            // Stable ids let RecyclerView match rows across notifyDataSetChanged; the ids come
            // from getItemId below.
            setHasStableIds(true);
        }

        private void onEditClick(int position, View view) {
            if (editListener != null) {
                editListener.onEdit(position);
            }
        }

        private void onRemoveClick(int position, View view) {
            if (removeListener != null) {
                removeListener.onRemove(position);
            }
        }

        @Override
        public void onBindViewHolder(VariableViewHolder holder, int position) {
            final Pair<String, String> variable = variables.get(position);
            holder.itemView.setEnabled(editable);
            holder.textView.setEnabled(editable);
            holder.removeButton.setEnabled(editable);
            holder.textView.setText(String.format(Locale.ENGLISH, "%s = %s", variable.first, variable.second));
            // In read-only mode the listeners are cleared, because views are recycled and could
            // otherwise keep handlers from an earlier editable bind.
            if (editable) {
                holder.textView.setOnClickListener(view -> onEditClick(position, view));
                holder.removeButton.setOnClickListener(view -> onRemoveClick(position, view));
            } else {
                holder.textView.setOnClickListener(null);
                holder.removeButton.setOnClickListener(null);
            }
        }

        @Override
        public VariableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.variable_list_item, parent, false);
            return new VariableViewHolder(view);
        }

        void releaseListeners() {
            editListener = null;
            removeListener = null;
        }

        void setEditable(boolean editable) {
            this.editable = editable;
        }

        @Override
        public int getItemCount() {
            return variables.size();
        }

        @Override
        public long getItemId(int position) {
            final Pair<String, String> variable = variables.get(position);
            // The id is the hash of name and value joined together; for example, ("A","1") hashes
            // "A1". The int is widened to long.
            final int hashCode = (variable.first + variable.second).hashCode();
            return hashCode;
        }

        interface RemoveListener {
            void onRemove(int position);
        }

        interface EditListener {
            void onEdit(int position);
        }

        static class VariableViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            View removeButton;

            VariableViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text1);
                removeButton = itemView.findViewById(R.id.close_button);
            }
        }
    }
}
