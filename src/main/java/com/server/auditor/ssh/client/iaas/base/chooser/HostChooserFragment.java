/*
 * Base screen for picking cloud hosts to import. Callers fill cloudItems, tags and group through
 * the setters, and onResume rebuilds adapterItems from cloudItems, adding one header for each new
 * section. Clicks toggle selection, run the flip and rebuild a bottom import button whose text
 * counts the selection. Pressing the button hands the selected hosts, the group and the tags to
 * CloudImportHelper. It then sets an OK result holding a message built from the subclass's string
 * resources, and finishes the activity. Subclasses must give the single and plural strings and may
 * override the menu and empty layout.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.iaas.base.CloudHostItem;
import com.server.auditor.ssh.client.iaas.base.CloudImportHelper;
import com.server.auditor.ssh.client.ui.EmptyHintController;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class HostChooserFragment<T> extends Fragment
        implements TitleProvider, HostGroupItemCallback {
    protected GroupDBModel group;

    /**
     * Filled by setTags; these shared tags are added to every imported host.
     */
    protected List<TagDBModel> tags = new ArrayList<>();
    protected List<CloudHostItem> cloudItems = new ArrayList<>();
    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned.
     */
    protected List<HostChooserAdapter.AdapterItem> adapterItems = new ArrayList<>();

    private EmptyHintController layoutHelper = new EmptyHintController();

    private HostChooserAdapter adapter;
    private RecyclerView recyclerView;
    private ViewGroup actionContainer;
    private Button importButton;
    private ViewGroup actionView;
    private String groupLabel;
    private String tagsLabel;
    private int tagsCount;

    private GridColumnAdjuster selectionHelper = new GridColumnAdjuster();

    private void onImportClicked(View v) {
        validateAndImport();
    }

    private void importSelected() {
        List<CloudHostItem> aws = new ArrayList<>();
        // Selected positions index adapterItems, which also holds headers; headers never end up
        // selected, because selectAll skips them and header rows have no click handlers.
        for(Integer index: adapter.getSelectedPositions()) {
            aws.add(adapterItems.get(index).cloudInstance);
        }
        // With nothing selected no import runs and no result is set, but the activity still
        // finishes.
        if (!aws.isEmpty()) {
            CloudImportHelper.importHosts(group, tags, aws);

            String message;
            if (aws.size() == 1) {
                message = getString(getSingleStringRes());
            } else {
                String format = getString(getPluralStringRes());
                // The plural string is formatted with the count: for example, 3 selected hosts put
                // 3 into its placeholder.
                message = String.format(format, aws.size());
            }

            Intent i = new Intent();
            i.putExtra("message", message);
            getActivity().setResult(Activity.RESULT_OK, i);
        }
        getActivity().finish();
    }

    private void validateAndImport() {
        // Blocks only when there are items but none are selected; an empty list goes straight to
        // importSelected, which just finishes.
        if (adapter.getSelectedCount() <= 0 && !adapterItems.isEmpty()) {
            Toast.makeText(
                    getActivity(),
                    R.string.save_iaas_instances_empty_list,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        importSelected();
    }

    private void updateImportButton() {
        int count = adapter.getSelectedCount();
        // With no selection the button is removed, not updated.
        if (count == 0) {
            if (actionContainer != null) {
                actionContainer.removeAllViews();
            }
            return;
        }

        if (actionContainer != null) {
            LayoutInflater inflater = LayoutInflater.from(actionContainer.getContext());
            // The container is cleared before inflating, so only one button exists after each
            // update.
            actionContainer.removeAllViews();
            actionView = (ViewGroup) inflater.inflate(R.layout.aws_add_action_layout,
                    actionContainer, true);
            importButton = (Button) actionView.findViewById(R.id.import_button);
            importButton.setOnClickListener(v -> {
                onImportClicked(v);
            });

            String unpluralized = "add %d instance";
            String pluralized = "add %d instances";
            String label = count == 1 ? unpluralized : pluralized;
            // Fixed English text: count 1 gives "add 1 instance" and count 4 gives "add 4
            // instances".
            String text = String.format(Locale.ENGLISH, label, count);
            importButton.setText(text);
        }
    }

    private void findImportContainer(View root) {
        actionContainer = (ViewGroup) root.findViewById(R.id.import_action_container);
    }

    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener listener) {
        return onItemTouch(position, null, listener);
    }

    protected void clearSelection() {
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        // The duration is reset to 300 ms before each toggle, and the listener then flips the row
        // to match the new selection.
        adapter.setAnimationDuration(300L);
        adapter.toggleSelection(position);
        listener.onResult(adapter.isSelected(position),
                adapter.getAnimationDuration());
        updateImportButton();
    }

    void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);

        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));

        int rightLeftPaddingAll = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        recyclerView.setPadding(rightLeftPaddingAll, rightLeftPaddingAll, rightLeftPaddingAll, rightLeftPaddingAll);

        // The adapter gets the same adapterItems list, which refreshItems fills later in onResume.
        adapter = new HostChooserAdapter(adapterItems, this);
        selectionHelper.attach(getActivity(), recyclerView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        findImportContainer(view);
    }

    protected void selectAll() {
        adapter.clearSelection();
        for(int i = 0; i< adapterItems.size(); i++) {
            // 0 is the HOST type, so header rows are skipped.
            if (adapterItems.get(i).getViewType() == 0) {
                adapter.toggleSelection(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public void setCloudItems(List<CloudHostItem> instances) {
        cloudItems.clear();
        cloudItems.addAll(instances);
    }

    public void setTags(List<TagDBModel> tagsList) {
        tags.clear();
        tags.addAll(tagsList);
    }

    void refreshItems() {
        Set<String> keys = new HashSet<>();
        // Selection is cleared first because positions shift when the list is rebuilt.
        adapter.clearSelection();
        adapterItems.clear();
        // Headers appear the first time a section is seen, and items are not sorted. For example,
        // sections A, B, A give header A, host 1, header B, host 2, host 3, so host 3 shows under
        // B. Items with an empty section get no header.
        for (CloudHostItem item: cloudItems) {
            String os = item.getSection();
            if (!TextUtils.isEmpty(os) && !keys.contains(os)) {
                adapterItems.add(new HostChooserAdapter.AdapterItem(os));
                keys.add(os);
            }
            adapterItems.add(new HostChooserAdapter.AdapterItem(item));
        }
        adapter.notifyDataSetChanged();

        boolean isEmptyView = (adapterItems.size() == 0);
        // The empty view is shown only when there are no rows at all.
        layoutHelper.update(isEmptyView, null);
    }

    @Override
    public boolean onItemTouch(int position, Point p, CheckedChangeListener listener) {
        // Touches and long clicks all toggle like a plain click, and the point is ignored.
        onItemClick(position, listener);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column adjuster is detached and attached again, so it works from the new
        // configuration.
        selectionHelper.detach();
        selectionHelper.attach(getActivity(), recyclerView);
    }

    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(getMenuRes(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        ViewGroup contentFrame = (FrameLayout) root.findViewById(R.id.content_frame);
        View calendarView = inflater.inflate(R.layout.cloud_items_recycler_fragment, contentFrame);
        ViewGroup hostFragmentView = (ViewGroup) calendarView.findViewById(R.id.empty_view_container);
        // The empty view is bound only when a layout id is given and the container exists.
        if (getEmptyLayoutRes()!= 0 && hostFragmentView != null) {
            View emptyView = inflater.inflate(getEmptyLayoutRes(), hostFragmentView);
            layoutHelper.bindView(emptyView);
            layoutHelper.setTextResId(R.string.no_available_instances);
        }

        setupRecycler(root);
        groupLabel = getArguments().getString("group_chosen_label");
        tagsLabel = getArguments().getString("tags_chosen_label");
        tagsCount = getArguments().getInt("count_of_tags");
        return root;
    }

    @Override
    public void onDestroyView() {
        selectionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.select_all) {
            // cloudItems holds no headers, so its size equals the count of host rows. When all of
            // them are selected the option clears the selection; otherwise it selects all hosts.
            boolean hasAll = (cloudItems.size() == adapter.getSelectedCount());
            if (hasAll) {
                clearSelection();
            } else {
                selectAll();
            }
            updateImportButton();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so items set before the fragment resumed are shown.
        refreshItems();
    }

    @Override
    public int getTitleResId() {
        return R.string.cloud_choose_hosts;
    }

    int getEmptyLayoutRes() {
        return R.layout.cloud_items_empty_layout;
    }

    protected abstract int getSingleStringRes();
    protected abstract int getPluralStringRes();

    public int getMenuRes() {
        return R.menu.cloud_host_chooser_menu;
    }
}
