/*
 * A Moxy view for choosing a local directory, with the decisions made by a presenter. The
 * constructor registers the presenter with Moxy, and Moxy binds it into the presenter field. The
 * presenter calls back into the view through initViews, updateLastDirectoryItems,
 * openDocumentTreePicker and sendResult. A tree picked in the system's picker comes back in
 * onActivityResult, keeps its access grant, and reaches the presenter as a DocumentFile. The Host
 * the presenter builds is passed to the listener.
 */
package com.server.auditor.ssh.client.storage.picker.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.directorypicker.DirectoryPickerView;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.presenters.sftp.LocalStoragePickerPresenter;

import java.util.List;

import moxy.MvpAppCompatFragment;
import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

/**
 * The "Local" page of the host picker: the device's storage (the app's own folder), a folder chosen with
 * the system's document tree picker, or one of the last chosen ones (LocalStoragePickerPresenter); the
 * choice goes to the picker's listener as a local host.
 */
public class LocalPickerFragment extends MvpAppCompatFragment implements DirectoryPickerView {

    /**
     * This request code lets onActivityResult tell the tree picker's result apart from others.
     */
    private static final int PICK_DIRECTORY_TREE = 1;

    /**
     * Only newInstance sets this. When it is null, sendResult drops the result.
     */
    private HostListFragment.HostUpdateListener listener;
    private LocalStoragePickerPresenter presenter;

    public LocalPickerFragment() {
        // Moxy calls providePresenter when it needs a new presenter under this tag, and bind when
        // it hands one to this view.
        getMvpDelegate().registerExternalPresenterField(
                new PresenterField<LocalPickerFragment>("LocalStoragePickerPresenter", null, LocalStoragePickerPresenter.class) {
                    @Override
                    public void bind(LocalPickerFragment view, MvpPresenter presenter) {
                        // The click handlers below use this field, which stays null until Moxy
                        // binds a presenter.
                        view.presenter = (LocalStoragePickerPresenter) presenter;
                    }

                    @Override
                    public MvpPresenter<?> providePresenter(LocalPickerFragment view) {
                        return new LocalStoragePickerPresenter();
                    }
                });
    }

    public static LocalPickerFragment newInstance(HostListFragment.HostUpdateListener listener) {
        LocalPickerFragment fragment = new LocalPickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has to contain every id that initViews and updateLastDirectoryItems look up.
        return inflater.inflate(R.layout.local_storage_picker_fragment, container, false);
    }

    @Override
    public void initViews() {
        // requireView throws if called before the view exists.
        requireView().findViewById(R.id.open_private_directory).setOnClickListener(v -> presenter.onDefaultLocalClicked());
        requireView().findViewById(R.id.pick_directory_tree).setOnClickListener(v -> presenter.onChooseDifferentDirectoryClicked());
    }

    @Override
    public void updateLastDirectoryItems(List<String> items) {
        LinearLayout recent = requireView().findViewById(R.id.recent_directories);
        // Each call rebuilds the rows, so repeated updates do not pile up.
        recent.removeAllViews();
        // The label is hidden when the list is empty.
        requireView().findViewById(R.id.recent_directories_label).setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(requireContext());
            item.setText(items.get(i));
            // The lambda captures a final copy of i. Row 0 goes to the last directory and row 1 to
            // the second last. Every row from index 2 onward goes to onThirdLastDirectoryClicked.
            int index = i;
            item.setOnClickListener(v -> {
                if (index == 0) presenter.onLastDirectoryClicked();
                else if (index == 1) presenter.onSecondLastDirectoryClicked();
                else presenter.onThirdLastDirectoryClicked();
            });
            recent.addView(item);
        }
    }

    @Override
    public void openDocumentTreePicker() {
        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory, and the answer arrives in
        // onActivityResult under this request code.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_DIRECTORY_TREE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, is ignored.
        if (requestCode == PICK_DIRECTORY_TREE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Takes a persistable read and write grant so access to the tree outlasts the app's
            // restart.
            requireContext().getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // fromTreeUri wraps the tree URI for the presenter.
            presenter.onDocumentFileChosen(DocumentFile.fromTreeUri(requireContext(), data.getData()));
        }
    }

    @Override
    public void sendResult(Host result) {
        // With no listener, the Host goes nowhere.
        if (listener != null) {
            listener.onHostUpdated(result);
        }
    }
}
