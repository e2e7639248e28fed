package com.server.auditor.ssh.client.shortcuts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyGroup;

import java.util.List;

/**
 * The additional keyboard's shortcut trains (the terminal settings' and ManageShortcutsActivity's
 * screen): drag to reorder, delete, and add a new one with CreateShortcutsDialogFragment.
 */
public class ShortcutsFragment extends Fragment implements TitleProvider, DragStartListener, ItemRemoveListener {

    private final ShortcutsTrainDBAdapter shortcutsDb = ServiceLocator.getInstance().getShortcutsTrainDb();
    private ShortcutsGroupAdapter adapter;
    private ItemTouchHelper touchHelper;

    @Override
    public int getTitleResId() {
        return R.string.shortcuts_title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shortcuts_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ShortcutsGroupAdapter(this, this);
        RecyclerView list = view.findViewById(R.id.shortcuts_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            // The drop: keep the new order of every train.
            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                for (KeyGroup group : adapter.getGroups()) {
                    shortcutsDb.editByLocalId(group.getId(), new ShortcutsTrainDBModel(group.getKeys(), group.getControlNumber()));
                }
            }
        });
        touchHelper.attachToRecyclerView(list);

        view.findViewById(R.id.add_shortcut_button).setOnClickListener(v -> openCreateShortcutsDialog());
        // A new train was saved by the dialog.
        new ViewModelProvider(requireActivity()).get(ShortcutsViewModel.class).getPromoted()
                .observe(getViewLifecycleOwner(), saved -> loadGroups());
        loadGroups();
    }

    /** A dialog on tablets; on phones a screen in this one's place, which its closeDialog() pops. */
    private void openCreateShortcutsDialog() {
        CreateShortcutsDialogFragment dialog = new CreateShortcutsDialogFragment();
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog.show(getParentFragmentManager(), "create_shortcuts");
        } else {
            getParentFragmentManager().beginTransaction()
                    .replace(getId(), dialog)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    @Override
    public void onItemRemove(int position) {
        KeyGroup group = adapter.getGroups().get(position);
        shortcutsDb.removeItemByLocalId(group.getId());
        adapter.getGroups().remove(position);
        adapter.notifyItemRemoved(position);
    }

    private void loadGroups() {
        List<KeyGroup> groups = shortcutsDb.getKeyGroups();
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
    }
}
