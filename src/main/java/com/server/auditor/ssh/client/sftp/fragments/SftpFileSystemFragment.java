/*
 * Shows one pane of a file browser: it lists the current folder of a session in a RecyclerView,
 * moves into and out of folders, and runs file operations from a contextual multi-select menu.
 * bindSftpManager installs a listener for the manager's replies, and most replies are moved onto
 * the UI thread before they touch views. Navigation is a chain of requests: home path, then the
 * real current path, then an optional cd into pendingPath, then a listing that onLsResult puts on
 * screen. Changes to the folder report through handleOperationResult, which lists again on
 * success. Transfers and editing go to the SftpTransferController from setTransferHelper.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.StorageClass;
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.containers.ContainerFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupItemCallback;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostNameLabelProvider;
import com.server.auditor.ssh.client.fragments.hostngroups.j1.HostPicker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.adapters.SftpHeaderController;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostAdapter;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogs;
import com.server.auditor.ssh.client.sftp.dialogs.SftpLoadingFragment;
import com.server.auditor.ssh.client.ssh.terminal.history.HistoryDividerDecoration;
import com.server.auditor.ssh.client.transfer.SftpManager2;
import com.server.auditor.ssh.client.transfer.SftpConnector;
import com.server.auditor.ssh.client.transfer.SftpOperationListener;
import com.server.auditor.ssh.client.transfer.SftpSessionCallback;
import com.server.auditor.ssh.client.transfer.SftpTransferController;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.sftp.model.SftpFileModel;
import app.terminal.type.ViewMode;

/**
 * Acts as its own ActionMode.Callback for the multi-select menu, as the HostGroupItemCallback that
 * the list adapter calls on click, long click and touch, and as the listener for a picked S3
 * bucket.
 */
public class SftpFileSystemFragment extends ContainerFragment implements
    ActionMode.Callback, HostGroupItemCallback, HostListFragment.BucketSelectionListener {

    /**
     * Handle from the last startSupportActionMode call. It is not set back to null when the mode
     * ends, so actionModeActive is what tells whether a mode is open.
     */
    private ActionMode actionMode;
    /**
     * True from onCreateActionMode until onDestroyActionMode. While true, a click toggles
     * selection instead of opening the entry.
     */
    private boolean actionModeActive;
    /**
     * Set by onItemTouch just before it starts a mode, so the toggle in that same call cannot
     * finish the mode it just created. It is cleared after the first invalidate, or by the next
     * click.
     */
    private boolean actionModeStarting;
    private SftpTransferController transferHelper;
    private HostPicker hostPicker;
    private HostListFragment.HostSelectionListener hostPickerListener;
    private SftpHeaderController pathAdapter;
    /**
     * Spinner shown while a folder is being entered, listed or changed. onLsResult dismisses it,
     * and handleOperationResult dismisses it on error.
     */
    private final SftpLoadingFragment progressDialog = new SftpLoadingFragment();
    /**
     * Files picked with the send action. They are kept until a put finishes, or until a get that
     * is not reversed finishes. A reversed get hands them back to startTransferList.
     */
    private final List<SftpFileModel> pendingSendEntries = new ArrayList<>();
    /**
     * A separate loading fragment from progressDialog, configured through arguments in
     * showTransferDialog.
     */
    private final SftpLoadingFragment transferDialog = new SftpLoadingFragment();
    private final SftpDialogs dialogHelper = new SftpDialogs();
    private View hostPickerContainer;

    /**
     * Set only for request code 457 in onActivityResult and reset in onResume.
     */
    private boolean resultPending = false;
    private SftpManager2 sftpManager;
    /**
     * Backing list built at setup and refilled in place by setEntries.
     */
    private List<SftpFileModel> entries = new ArrayList<>();

    private ImageView actionMenuHeader;
    private RecyclerView recyclerView;
    private SftpHostAdapter adapter;
    /**
     * Passed to the host picker activity. It also gates the script-path and put-path menu items.
     */
    private boolean inTerminal;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Empty until the first path reply. Child paths are built as currentPath + File.separator +
     * name.
     */
    private String currentPath = "";
    /**
     * Home folder from onHomePathReceived, used to seed the manager's history and passed to the
     * header with the current path.
     */
    private String homePath;
    /**
     * Name of a folder to enter, relative to the real current path, once the next path reply
     * arrives. ".." moves up a level. Null means just list.
     */
    private String pendingPath;
    /**
     * Mode passed to every ls call. Fixed from the "show_hidden_settings" preference or from the
     * header's sort callback.
     */
    private ViewMode visibilityMode = ViewMode.Abc_show;

    /**
     * Handles both buttons of the script dialog. Positive sends the edited text to the session and
     * cancels. Negative hides the keyboard first, because the EditText may still hold focus, then
     * dismisses. Any other button value is ignored.
     */
    private void onEditDialogButton(EditText name, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                putPath(name.getText().toString());
                dialog.cancel();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                dialog.dismiss();
                break;
            }
        }
    }

    private void putPath(String path) {
        sftpManager.putPath(path);
    }

    /**
     * Builds a one-field dialog prefilled with the escaped path, so the user can edit the path
     * before it is sent through putPath.
     */
    private void showScriptDialog(String path) {
        LinearLayout content = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        EditText name = (EditText) content.findViewById(R.id.editTextDialog);
        name.setText(path);
        dialogHelper.createInputDialog(this, R.string.script, (dialog, which) -> onEditDialogButton(name, dialog, which), name, content);
    }

    /**
     * A missing preference reads as true, so hidden files are shown until the user turns them off.
     */
    private void updateVisibilityMode() {
        boolean readMode = AppSettings.getInstance().getPreferences().getBoolean("show_hidden_settings", true);
        visibilityMode = readMode ? ViewMode.Abc_show : ViewMode.Abc_hide;
    }

    /** The SFTP preferences were changed: the folder listed again with or without its hidden files. */
    void reloadWithPreferences() {
        // The mode must be re-read before the relist, or ls would still use the old setting.
        updateVisibilityMode();
        reloadCurrentPath();
    }

    /**
     * A ".." row can only be the parent link when it is at position 0. Such a row is never
     * selectable and is skipped by the touch handlers.
     */
    private boolean isParentEntry(int position) {
        return position == 0 && adapter.getItem(position).getName().equals("..");
    }

    /**
     * Backslash-escapes spaces for use on a shell line, e.g. "/home/u/my file" becomes
     * "/home/u/my\ file". Other shell characters pass through unchanged.
     */
    private String escapeSpaces(String path) {
        return path.replace(" ", "\\ ");
    }

    /**
     * Builds the callbacks used by the path header created in bindSftpManager. Each one works on
     * currentPath and the bound sftpManager at the time it is called.
     */
    private SftpOperationListener createFileActionListener() {
        return new SftpOperationListener() {
            @Override
            public void onPathSelected(String path) {
                // The header hands over a name relative to the current folder. It is joined and
                // escaped before the script dialog opens.
                showScriptDialog(escapeSpaces(currentPath.concat(File.separator).concat(path)));
            }
            @Override
            public void onSortTypeChanged(ViewMode mode) {
                // Selected positions belong to the old listing, so selection and any open action
                // mode are cleared before the list is reloaded in the new mode.
                adapter.clearSelection();
                if (actionMode != null) {
                    actionMode.finish();
                }
                applyVisibilityMode(mode);
            }
            @Override
            public void onPathCopied(String path) {
                // Opens a name dialog for a new folder under the given path.
                LinearLayout content = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
                EditText name = (EditText) content.findViewById(R.id.editTextDialog);
                name.setHint(R.string.folder_name_hint);
                AlertDialog dialog = dialogHelper.createNewFolderDialog(getActivity(), content);
                // An AlertDialog's buttons exist only once it is shown, so the positive button is
                // rebound from the show listener.
                dialog.setOnShowListener(d -> onDialogShown(dialog, name, path, d));
                dialog.show();
            }
            @Override
            public void onItemSelected(SftpFileModel file) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", file.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
            }
            private void onDialogShown(AlertDialog dialog, EditText name, String path, DialogInterface d) {
                bindCreateButton(dialog, name, path);
            }

            private void bindCreateButton(AlertDialog dialog, EditText name, String path) {
                // Replacing the positive button's click listener stops the automatic dismiss. An
                // empty name then shows an error and leaves the dialog open. Otherwise the folder
                // is created and the dialog is dismissed by hand.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(name.getText())) {
                            name.setError(getString(R.string.sftp_error_dialog_empty_folder_name));
                        } else {
                            createFolder(name, path);
                            dialog.dismiss();
                        }
                    }
                });
            }

            private void createFolder(EditText name, String path) {
                // Falls back to the default folder name string when the field is empty. The name
                // is appended to the path with File.separator, unescaped.
                String hint = getString(R.string.sftp_default_folder_name);
                if (!TextUtils.isEmpty(name.getText().toString())) hint = name.getText().toString();
                // The reply comes back through onMkDirRequestFinished and handleOperationResult,
                // which lists the folder again on success.
                sftpManager.mkDir(path.concat(File.separator).concat(hint));
                if (!isAdded()) {
                    return;
                }
                // A local-storage session skips the spinner. A session with no connection, or any
                // other host type, shows it until that relist.
                if (sftpManager.getSshConnection() == null || sftpManager.getSshConnection().getHostType() != HostType.local) {
                    progressDialog.show(getChildFragmentManager());
                }
            }

            @Override
            public void onDirectoryOpened(String file1) {
                // Joined and escaped the same way as the script path, then sent to the session as
                // a path.
                String path = currentPath.concat(File.separator).concat(file1);
                putPath(escapeSpaces(path));
            }
        };
    }

    // Stretches the action mode bar over the whole toolbar width through its private context view
    private void fixActionModeWidth(ActionMode mode) throws Exception {
        // Reaches into StandaloneActionMode's private mContextView by reflection. A mode of any
        // other class, or a missing field, throws. The caller catches that.
        StandaloneActionMode sam = (StandaloneActionMode) mode;
        Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
        field.setAccessible(true);
        View view = (View) field.get(sam);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Width is taken from the toolbar's current measured width, and the view is pinned to the
        // top-right corner.
        params.width = ((Toolbar) getActivity().findViewById(R.id.toolbar)).getWidth();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        view.setLayoutParams(params);
    }

    /**
     * Returns exactly two names, the last editor and the one before it, read from a private
     * preferences file. Each is "" when unset, and onPrepareActionMode then hides that menu item.
     */
    private String[] getLastEditors(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);
        String le = prefs.getString("lastEditor", "");
        String lbo = prefs.getString("lastButOne", "");

        return new String[]{ le, lbo };
    }

    /**
     * The adapter gets this fragment as its item callback and the shared entries list.
     */
    private void setupRecyclerView(View view) {
        adapter = new SftpHostAdapter(getActivity(), entries, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.sftp_recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HistoryDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Only the RecyclerView can start the pull. A pull lists the folder again, and onLsResult
     * stops the spinner.
     */
    private void setupSwipeRefresh(View view) {
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutSftp);
        SwipeRefreshHelper.setup(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        SwipeRefreshLayout.OnRefreshListener listener = () -> reloadCurrentPath();

        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    private void reloadCurrentPath() {
        // Does nothing before a session is bound.
        if (sftpManager == null || visibilityMode == null) return;
        sftpManager.ls(visibilityMode);
    }

    /**
     * Runs on the delete confirmation. The positions captured when the dialog was built are turned
     * into models at this point, so they are read against the adapter's contents at confirm time.
     * Deletion is skipped when the fragment is detached.
     */
    private void deleteSelected(List selected, DialogInterface dialog, int which) {
        if (!isAdded()) {
            return;
        }
        progressDialog.show(getChildFragmentManager());
        List<SftpFileModel> entries = new ArrayList<>();
        for (Integer t : (List<Integer>) selected) {
            SftpFileModel item = adapter.getItem(t);
            entries.add(item);
        }
        // The reply arrives in onRmRequestFinished, which relists through handleOperationResult.
        sftpManager.rm(entries); // Remove entries
    }

    /**
     * 9583 is the request code that onActivityResult matches for the picker's answer.
     */
    private void openHostPicker(View v) {
        Intent starthostPickerIntent = new Intent(getActivity(), SftpHostPickerActivity.class);
        starthostPickerIntent.putExtra("is_in_terminal", inTerminal);
        startActivityForResult(starthostPickerIntent, 9583);
    }

    /**
     * Returns true only when there is a host picker, hideHostsFragment() returns false, and
     * navigateUpOnPhone() did not move to the parent. Because && short-circuits, the navigation
     * runs only after hideHostsFragment() returns false.
     */
    public boolean canNavigateUpOnPhone() {
        return hostPicker != null && !hostPicker.hideHostsFragment() && !navigateUpOnPhone();
    }

    /**
     * Same as canNavigateUpOnPhone, but it uses navigateUp, which works on tablets as well.
     */
    public boolean canNavigateUp() {
        return hostPicker != null && !hostPicker.hideHostsFragment() && !navigateUp();
    }

    public void setInTerminal(boolean is) {
        inTerminal = is;
    }

    /**
     * Refills the list in place, so it stays the same object that was passed to the adapter; null
     * gives an empty list. Selections pointing past the new data are dropped and the list scrolls
     * to the top.
     */
    public void setEntries(Collection<SftpFileModel> entries) {
        this.entries.clear();
        if (entries != null)
            this.entries.addAll(entries);
        if (adapter != null) {
            adapter.removeStaleSelections();
            recyclerView.scrollToPosition(0);
            adapter.setFirstItemPending(true);
            adapter.notifyDataSetChanged();
            // If the reload removed every selected entry while the menu was open, the mode is
            // closed.
            if (adapter.getSelectedCount() == 0 && actionModeActive) {
                clearSelection();
            }
        }
    }

    public void setHostPickerListener(HostListFragment.HostSelectionListener listener) {
        hostPickerListener = listener;
    }

    /**
     * Installs the reply listener on the session, which is cast to SftpManager. It then builds the
     * header once or rebinds it, and starts the home-path chain. Binding again replaces the
     * earlier session and listener.
     */
    public void bindSftpManager(SftpManager2 session) {
        this.sftpManager = session;
        ((SftpManager) session).setLibTermiusSftpActionListener(new OnLibTermiusSftpSessionActionListener() {
            @Override
            public void onChangeModeRequestFinished(String errorMessage) {
                // Replies may arrive off the UI thread, so they are moved to it before touching
                // views or fields.
                getActivity().runOnUiThread(() -> handleChangeModeResult(errorMessage));
            }

            // Sizes are passed straight back to the session to build its put list. No UI work
            // happens here.
            @Override
            public void onRequestSizeExecuted(int funCode, boolean dirFound, String remoteFile, long size) {
                ((SftpManager) session).preparePutList(funCode, dirFound, remoteFile, size);
            }

            @Override
            public void onFilesListPrepared(int funCode, boolean removeAll, boolean fileNotFound, String dirTo, List<SftpFileModel> filesForTransferring) {
                // removeAll drops the prepared entries. Otherwise the list is handed back to the
                // session to transfer into dirTo.
                if (removeAll) {
                    ((SftpManager) session).removePreparedEntries(filesForTransferring);
                } else {
                    ((SftpManager) session).transferEntries(funCode, dirTo, filesForTransferring);
                }
            }

            @Override
            public void onTransferredUriReady(Uri uri) {
                transferHelper.setPendingUri(uri);
            }

            @Override
            public void onCdRequestFinished(boolean success) {
                SftpFileSystemFragment.this.getActivity().runOnUiThread(() -> onCdDone(success));
            }

            @Override
            public void onGetPathRequestFinished(String path) {
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> onPathReceived(path));
                }
            }

            @Override
            public void onMkDirRequestFinished(String error) {
                getActivity().runOnUiThread(() -> onMkDirResult(error));
            }

            @Override
            public void showErrorMessage(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                new AlertDialogFactory(builder)
                        .sftpErrorPrompt(message)
                        .setNegativeButton(R.string.close, null)
                        .create()
                        .show();
            }

            // Any transfer error makes the parent SftpFragment set this pane's connection again,
            // using the connection the manager currently holds.
            @Override
            public void onError(int fileTransferResult) {
                SftpFragment parentFragment = (SftpFragment) getParentFragment();
                parentFragment.setConnectionFor(SftpFileSystemFragment.this, sftpManager.getSshConnection());
            }

            // requireActivity throws if the fragment is detached, unlike the getActivity calls in
            // the other callbacks.
            @Override
            public void onGetHomePathRequestFinished(String path) {
                requireActivity().runOnUiThread(() -> onHomePathReceived(path));
            }

            @Override
            public void onLsRequestFinished(List<SftpFileModel> entries, String errorMessage) {
                getActivity().runOnUiThread(() -> onLsResult(errorMessage, entries));
            }

            // On error, a dialog offers the session's retry listener for the failed path. On
            // success, the progress dialog is dismissed, the pending send list is emptied and the
            // controller is told the put is done.
            @Override
            public void onPutRequestFinished(String remoteFilePath, String error, View.OnClickListener listener) {
                if (!TextUtils.isEmpty(error)) {
                    dialogHelper.showTransferErrorDialog(getActivity(), listener, error, remoteFilePath, SftpDialogs.TransferOperation.transfer);
                } else {
                    if (transferHelper.getProgressDialog() != null) {
                        transferHelper.getProgressDialog().dismiss();
                        transferHelper.clearProgressDialog();
                    }
                    pendingSendEntries.clear();
                    transferHelper.onReversedTransferDone();
                    transferHelper.onPutFinished(SftpFileSystemFragment.this);
                }
            }

            // Files go one at a time: until allTransferred, each callback asks the session for the
            // next file. At the end the transfer is closed only if the progress dialog is still
            // showing. A funCode of 0 or 7 then reports a put and any other value reports a get.
            @Override
            public void onFileTransferred(int funCode, boolean allTransferred) {
                if (allTransferred) {
                    if (transferHelper.getProgressDialog() != null && transferHelper.getProgressDialog().isShowing()) {
                        ((SftpManager) session).endOfTransferring();
                        if (transferHelper.getProgressDialog() != null) {
                            transferHelper.getProgressDialog().dismiss();
                        }
                        transferHelper.clearProgressDialog();
                        transferHelper.resumeReversedTransfer();
                    }
                    if (funCode != 0 && funCode != 7) {
                        transferHelper.onGetFinished(SftpFileSystemFragment.this);
                    } else {
                        transferHelper.onPutFinished(SftpFileSystemFragment.this);
                    }
                } else {
                    ((SftpManager) session).transferNextFileFromList(funCode);
                }
            }

            @Override
            public void onRenameRequestFinished(String error) {
                getActivity().runOnUiThread(() -> onRenameResult(error));
            }

            @Override
            public void onRmDirRequestFinished(final String path, final String error, final View.OnClickListener listener) {
                getActivity().runOnUiThread(() -> onRmDirResult(error, listener, path));
            }

            @Override
            public void onRmRequestFinished(String error, String remoteFilePath) {
                getActivity().runOnUiThread(() -> onRmResult(error));
            }

            // After a successful get, a reversed transfer starts sending the entries saved by the
            // send action. Otherwise those entries are discarded.
            @Override
            public void onGetRequestFinished(String remoteFilePath, String error, View.OnClickListener listener) {
                if (!TextUtils.isEmpty(error)) {
                    dialogHelper.showTransferErrorDialog(getActivity(), listener, error, remoteFilePath, SftpDialogs.TransferOperation.transfer);
                } else {
                    if (transferHelper.getProgressDialog() != null && transferHelper.getProgressDialog().isShowing()) {
                        transferHelper.getProgressDialog().dismiss();
                        transferHelper.clearProgressDialog();
                    }
                    if (transferHelper.isReversed()) {
                        transferHelper.startTransferList(SftpFileSystemFragment.this, pendingSendEntries);
                    } else {
                        pendingSendEntries.clear();
                    }
                    transferHelper.onGetFinished(SftpFileSystemFragment.this);
                }
            }

            private void handleChangeModeResult(String errorMessage) {
                handleOperationResult(errorMessage);
            }

            // Only a successful cd moves on to reading the real path, which lists the new folder.
            // A failed cd leaves the current view unchanged.
            private void onCdDone(boolean success) {
                if (success) {
                    sftpManager.getRealCurrentPath();
                }
            }

            // Second step of every navigation. A null path keeps the old currentPath. With a
            // pendingPath, it is cleared before the cd so the next path reply lists instead of
            // entering again. Example: at "/home/u" with pendingPath "docs", the cd goes to
            // "/home/u/docs", and the following reply lists it.
            private void onPathReceived(String path) {
                if (!isAdded()) {
                    return;
                }
                if (path != null) {
                    currentPath = path;
                    sftpManager.setCurrentPath(currentPath);
                    pathAdapter.setCurrentDir(currentPath);
                }
                if (pendingPath != null) {
                    String entry = pendingPath;
                    pendingPath = null;
                    // A null reply still builds a path, giving "/" + entry with File.separator
                    // "/".
                    if (path == null) path = "";
                    String fullPath = path.concat(File.separator).concat(entry);
                    sftpManager.cd(fullPath);
                } else {
                    progressDialog.show(getChildFragmentManager());
                    sftpManager.ls(visibilityMode);
                }
            }

            // Ends a navigation. Example of an error: entering a folder the user can't read shows
            // "Permission denied" for "LS error: 3". Then it steps back in history, or else queues
            // ".." and asks for the real path so the parent is entered.
            private void onLsResult(String errorMessage, List<SftpFileModel> entries) {
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                    if (errorMessage.equals("LS error: 3")) {
                        Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_LONG).show();
                    }
                    pendingPath = null;
                    if (sftpManager.hasBackwardHistory()) {
                        sftpManager.cdBackward();
                    } else {
                        pendingPath = "..";
                        sftpManager.getRealCurrentPath();
                    }
                    return;
                }
                setEntries(entries);
                // The header button is shown again only when this listing closes the spinner.
                if (progressDialog.isVisible()) {
                    progressDialog.dismiss();
                    actionMenuHeader.setVisibility(View.VISIBLE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                pathAdapter.setPaths(currentPath, homePath);
            }

            // Seeds the manager's history with the home folder. It then starts the path step that
            // leads to the first listing.
            private void onHomePathReceived(String path) {
                homePath = path;
                ((SftpManager) sftpManager).initHistory(homePath);
                sftpManager.getChannelPath();
                sftpManager.getRealCurrentPath();
            }

            private void onMkDirResult(String error) {
                handleOperationResult(error);
            }

            private void onRenameResult(String error) {
                handleOperationResult(error);
            }

            // A failed folder removal gets the retry dialog for that path instead of the toast
            // used by handleOperationResult.
            private void onRmDirResult(String error, View.OnClickListener listener, String path) {
                if (!TextUtils.isEmpty(error)) {
                    dialogHelper.showTransferErrorDialog(getActivity(), listener, error, path, SftpDialogs.TransferOperation.remove);
                    return;
                }
                handleOperationResult(error);
            }

            private void onRmResult(String error) {
                handleOperationResult(error);
            }

            // Shared end of the change-mode, mkdir, rename, rm and rmdir replies. On error, it
            // shows the message and closes the spinner if it is up. On success, it lists the
            // folder again, and onLsResult closes the spinner.
            private void handleOperationResult(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    if (progressDialog.isVisible() && isAdded()) {
                        progressDialog.dismiss();
                        actionMenuHeader.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                sftpManager.ls(visibilityMode);
            }
        });
        // The header is built only once a view exists. Later bindings just hand it the new
        // session.
        if (pathAdapter == null) {
            // Without a view, it returns before requestHomePath, so nothing is listed for this
            // session yet.
            if(getView() == null) return;
            actionMenuHeader = (ImageView) getView().findViewById(R.id.buttonActionMenuHeader);
            pathAdapter = new SftpHeaderController(getActivity(), (ViewGroup) actionMenuHeader.getParent().getParent(),
                    hostPicker, createFileActionListener(), this.sftpManager);
            pathAdapter.setAdapter(adapter);
        } else {
            pathAdapter.setSession(this.sftpManager);
        }
        // Starts the chain: home path, real path, then a listing.
        sftpManager.requestHomePath();
        dismissTransferDialog();
    }

    public void setTransferHelper(SftpTransferController transferHelper) {
        this.transferHelper = transferHelper;
    }

    /**
     * Stores the mode even without a session, so the next listing uses it.
     */
    public void applyVisibilityMode(ViewMode viewMode) {
        this.visibilityMode = viewMode;
        if (sftpManager != null) {
            sftpManager.ls(viewMode);
        }
    }

    /**
     * With the menu open, a click toggles the row and the mode closes when nothing is left
     * selected. Otherwise, a folder or symlink is entered through pendingPath and a file is handed
     * to the transfer controller to open.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener hostActionListener) {
        if (this.actionModeActive) {
            actionModeStarting = false;
            // The parent row can't be selected. It is only redrawn so its pressed state clears.
            if (isParentEntry(position)) {
                adapter.notifyItemChanged(position);
                return;
            }
            adapter.toggleSelection(position);
            // Reports the new checked state with a 300 ms animation duration.
            hostActionListener.onResult(adapter.isSelected(position), 300L);
            if (adapter.getSelectedCount() == 0) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
            }
        } else {
            adapter.setAnimDuration(0L);
            SftpFileModel entry = adapter.getItem(position);
            if (entry.isDirectory() || entry.isSymlink()) {
                // The name is resolved against the real current path in onPathReceived, so
                // symlinks are followed by cd rather than opened as files.
                this.pendingPath = entry.getName();
                progressDialog.show(getChildFragmentManager());
                sftpManager.getRealCurrentPath();
            } else {
                transferHelper.openFile(this, entry);
            }
            // Opening leaves the list unselected and puts the header back to its normal state.
            pathAdapter.showSwitchHeader();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    public void showTransferDialog(URI uri, long connectionId, SftpLoadingFragment.CancelListener listener, boolean cancelable) {
        dismissTransferDialog();
        Bundle args = new Bundle();
        args.putBoolean("Cancelable", cancelable);
        if (uri != null) {
            String host = uri.getAuthority();
            args.putString("Uri", host);
        }
        args.putLong("ConnectionId", connectionId);
        transferDialog.setArguments(args);
        if (pathAdapter != null) {
            pathAdapter.setCurrentDir("");
        }
        // The arguments are set even when detached, but the dialog is shown only while the
        // fragment is added.
        if (!isAdded()) {
            return;
        }
        transferDialog.show(getChildFragmentManager());
        transferDialog.setCancelListener(listener);
    }

    /**
     * Moves up only when the listing starts with a ".." folder or symlink. Returns true when it
     * did, so the caller can leave back handling to this pane.
     */
    protected boolean navigateUp() {
        if (adapter != null) {
            if (entries.size() > 0) {
                SftpFileModel entry = entries.get(0);
                if (entry != null && entry.getName().equals("..") && (entry.isDirectory() || entry.isSymlink())) {
                    pendingPath = entry.getName();
                    sftpManager.getRealCurrentPath();

                    pathAdapter.showSwitchHeader();
                    clearSelection();
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as navigateUp, but always returns false on tablets.
     */
    protected boolean navigateUpOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (adapter != null) {
                if (entries.size() > 0) {
                    SftpFileModel entry = entries.get(0);
                    if (entry != null && entry.getName().equals("..") && (entry.isDirectory() || entry.isSymlink())) {
                        pendingPath = entry.getName();
                        sftpManager.getRealCurrentPath();
                        pathAdapter.showSwitchHeader();
                        clearSelection();
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only an added fragment can safely dismiss a child dialog. A dialog that is not visible is
     * left alone.
     */
    public void dismissTransferDialog() {
        if (isAdded()) {
            if (transferDialog.isVisible()) {
                transferDialog.dismiss();
            }
        }
    }

    public void hidePickerIfShown() {
        if (hostPicker != null) {
            // The result is ignored here. canNavigateUp uses the same call as a test.
            hostPicker.hideHostsFragment();
        }
    }

    /**
     * Finishing the mode leads to onDestroyActionMode, which also clears the adapter. The header
     * is reset even when no mode was open.
     */
    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adapter != null) {
            if (adapter.getSelectedCount() > 0) {
                adapter.clearSelection();
            }
        }
        if (pathAdapter != null) {
            pathAdapter.showSwitchHeader();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * A long click goes through the touch path without a touch point.
     */
    @Override
    public boolean onItemLongClick(int position, CheckedChangeListener hostActionListener) {
        return onItemTouch(position, null, hostActionListener);
    }

    /**
     * Starts the menu on the first touch and toggles the row. Thanks to actionModeStarting, the
     * starting touch only invalidates the menu. A later toggle that leaves nothing selected
     * finishes it.
     */
    @Override
    public boolean onItemTouch(int position, final Point point, CheckedChangeListener hostActionListener) {
        if (isParentEntry(position)) {
            return false;
        }
        adapter.setAnimDuration(300L);
        if (!actionModeActive) {
            actionModeStarting = true;
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        adapter.toggleSelection(position);
        hostActionListener.onResult(adapter.isSelected(position), 300L);
        if (adapter.getSelectedCount() == 0 && !actionModeStarting) {
            actionMode.finish();
        } else {
            actionMode.invalidate();
            actionModeStarting = false;
        }
        pathAdapter.showSwitchHeader();
        return true;
    }

    public SftpHeaderController getPathAdapter() {
        return pathAdapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every action works on the first selected position, except delete and send, which use
        // them all. With nothing selected it only closes the mode. Unknown items return false and
        // leave the mode open.
        List selected = adapter.getSelectedPositions();
        if (selected.size() > 0) {
            SftpFileModel entry = adapter.getItem(((Integer) selected.get(0)));
            String[] lastEditors = getLastEditors(getActivity());
            String filename;
            switch (item.getItemId()) {
                case R.id.delete: {
                    // The confirmation keeps this selection list. The actual removal runs in
                    // deleteSelected.
                    dialogHelper.createInputDialog(this, R.string.sftp_delete_dialog_message, (dialog, which) -> deleteSelected(selected, dialog, which),
                            null, null);
                    break;
                }
                case R.id.send: {
                    transferHelper.prepareSend(this);
                    List<SftpFileModel> entries = new ArrayList<>();
                    for (Integer t : (List<Integer>) selected) {
                        SftpFileModel item1 = adapter.getItem(t);
                        entries.add(item1);
                    }
                    // The send set is remembered so a reversed get can reuse it in
                    // onGetRequestFinished.
                    pendingSendEntries.clear();
                    pendingSendEntries.addAll(entries);
                    transferHelper.startTransferList(this, entries);
                    break;
                }
                case R.id.rename: {
                    transferHelper.showRenameDialog(this, entry.getName());
                    break;
                }
                case R.id.script_path: {
                    filename = entry.getName();
                    showScriptDialog(escapeSpaces(currentPath.concat(File.separator).concat(filename)));
                    break;
                }
                case R.id.put_path: {
                    filename = entry.getName();
                    putPath(escapeSpaces(currentPath.concat(File.separator).concat(filename)));
                    break;
                }
                case R.id.copy_path: {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the unescaped full path, unlike the script and editor actions.
                    ClipData clip = ClipData.newPlainText("Copied Text", currentPath + File.separator + entry.getName());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
                    break;
                }
                case R.id.change_storage_class: {
                    if (entry != null) {
                        // Reads the current class first, then shows the chooser. A confirm relists
                        // the folder and turns on the refresh spinner.
                        getSftpManager().getStorageClass(entry.getName(), new SftpManager2.StorageClassListener() {
                            @Override
                            public void onStorageClassChanged(StorageClass storageClass) {
                                dialogHelper.showStorageClassDialog(SftpFileSystemFragment.this, (dialog ,which) -> onConfirmStorageClass(dialog , which), null, entry, storageClass);
                            }

                            private void onConfirmStorageClass(DialogInterface dialog, int button) {
                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sftpManager.ls(visibilityMode);
                                            swipeRefreshLayout.setRefreshing(true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onStorageClassChangeFailed() {
                                Toast.makeText(getActivity(), "Could't change storage class", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                }
                case R.id.permission: {
                    // With more than one entry, permissions are skipped and the menu stays open.
                    if (selected.size() != 1) {
                        return true;
                    }
                    if (entry != null) {
                        transferHelper.showPermissions(this, entry);
                    }
                    break;
                }
                case R.id.edit_in_terminal: {
                    filename = entry.getName();
                    String path = currentPath.concat(File.separator).concat(filename);
                    path = escapeSpaces(path);
                    transferHelper.showEditorDialog(this, path);
                    break;
                }
                case R.id.edit_with_1st_editor: {
                    filename = entry.getName();
                    String path = currentPath.concat(File.separator).concat(filename);
                    path = escapeSpaces(path);
                    // lastEditors index 0 is the most recent editor and index 1 the one before it.
                    // This matches the titles set in onPrepareActionMode.
                    String editor = lastEditors[0];
                    transferHelper.openWithEditor(this, path, editor);
                    break;
                }
                case R.id.edit_with_2nd_editor: {
                    filename = entry.getName();
                    String path = currentPath.concat(File.separator).concat(filename);
                    path = escapeSpaces(path);
                    String editor = lastEditors[1];
                    transferHelper.openWithEditor(this, path, editor);
                    break;
                }
                default:
                    return false;
            }
        }
        // Every handled action closes the mode, which clears the selection.
        mode.finish();
        return true;
    }

    /**
     * Request 457 only raises resultPending. Request 9583 is the host picker, whose answer is
     * checked for a host, a bucket, then a local storage entry. The first extra found wins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 457) {
            resultPending = true;
            return;
        }

        if (requestCode == 9583) {
            if (data != null && data.hasExtra("host")) {
                // Without a listener a picked host is ignored. A bucket is opened here directly.
                if (hostPickerListener != null) hostPickerListener.onHostSelected((Host) data.getParcelableExtra("host"));
            } else if (data != null && data.hasExtra("bucket")) {
                onBucketSelected((HostBucketWrapper) data.getParcelableExtra("bucket"));
            } else if (data != null && data.hasExtra("local_storage")) {
                if (hostPickerListener != null) hostPickerListener.onHostSelected((Host) data.getParcelableExtra("local_storage"));
            }
        }
    }

    /** Opens the picked S3 bucket in this pane. */
    @Override
    public void onBucketSelected(HostBucketWrapper bucket) {
        // The bucket's stored keys, name and region open an S3 session. Once ready, it is bound
        // like any other session, which replaces the current one in this pane.
        SftpFragment.S3Connection s3 = bucket.getS3Connection();
        new SftpConnector(getActivity()).connectAws(new BasicAWSCredentials(s3.getAccessKey(), s3.getSecretKey()),
                s3.getBucket(), s3.getRegion(), new SftpSessionCallback() {
                    @Override
                    public void onPathChanged(String message) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onManagerReady(SftpManager2 manager) {
                        bindSftpManager(manager);
                    }

                    @Override
                    public void onRefresh() {
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Marks the menu open, fills it and recolors the tab indicator and titles from the theme while
     * selecting.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().trackActionMode(AvoTracker.Screen.SFTP);
        actionModeActive = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_contextual_menu, menu);
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setSelectedTabIndicatorColor(ThemeUtils.resolveThemeColor(getActivity(), R.attr.tabLayoutSelectedItemColor));
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeUtils.resolveThemeColor(getActivity(), R.attr.tabLayoutInactiveTitleColor),
                        ThemeUtils.resolveThemeColor(getActivity(), R.attr.tabLayoutSelectedItemColor));
        // Any reflection failure is printed and ignored, so the mode still opens at its default
        // width.
        try {
            fixActionModeWidth(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the view, the host picker and the list. The picker gets the hostPickerListener set at
     * this point, so setHostPickerListener must come first for the picker to use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.sftp_file_system_fragment, container, false);

        hostPickerContainer = v.findViewById(R.id.host_picker_container);
        hostPicker = new HostPicker(getActivity(), getActivity().getSupportFragmentManager(), R.id.content_frame,
                HostGroupsBaseFragment.HostPickerType.SFTP, hostPickerListener);

        hostPicker.inflateInto((ViewGroup) v.findViewById(R.id.host_picker_root));
        hostPicker.setLabelProvider(new HostNameLabelProvider());
        // Tapping the picker area opens the picker activity, not the inline picker.
        v.findViewById(R.id.host_picker_root).setOnClickListener(view -> openHostPicker(view));

        setupRecyclerView(v);
        setupSwipeRefresh(v);

        // The visibility mode is read now so the first listing follows the saved preference.
        updateVisibilityMode();
        return v;
    }

    /**
     * Releases the adapter's preference listener, registered outside this file.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unregisterPrefListener();
        }
    }

    /**
     * Runs when the mode closes. It clears any leftover selection and puts the tab colors back to
     * the fixed green palette.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeActive = false;
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setSelectedTabIndicatorColor(getResources().getColor(R.color.palette_green));
        ((TabLayout) getActivity().findViewById(R.id.tabLayout))
                .setTabTextColors(ThemeUtils.resolveThemeColor(getActivity(), R.attr.tabLayoutInactiveTitleColor),
                        getResources().getColor(R.color.palette_green));
    }

    /**
     * Rebuilds the menu for the current selection. isDir starts true, so with several entries
     * selected the rename (for S3) and editor items stay hidden. Example: three files selected
     * gives the title for 3, with rename, permission and copy path hidden.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int count = adapter.getSelectedCount();
        boolean isDir = true;
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected.size() == 1) {
            SftpFileModel entry = adapter.getItem(selected.get(0));
            isDir = entry.isDirectory();
        }
        String[] lastEditors = getLastEditors(getActivity());
        String lastEditor = lastEditors[0];
        String lastButOne = lastEditors[1];
        mode.setTitle(getString(R.string.d_selected, count));
        boolean localStorage = sftpManager.getSshConnection() != null && sftpManager.getSshConnection().getHostType() == HostType.local;
        // A session whose id is 0 never shows permissions.
        if (sftpManager.getId() == 0L) {
            menu.findItem(R.id.permission).setVisible(false);
            menu.findItem(R.id.rename).setVisible(count == 1);
        } else {
            menu.findItem(R.id.permission).setVisible(count == 1);
            menu.findItem(R.id.rename).setVisible(count == 1);
        }
        MenuItem edit1ItemItem = menu.findItem(R.id.edit_with_1st_editor);
        MenuItem edit2ItemItem = menu.findItem(R.id.edit_with_2nd_editor);
        // S3 sessions get storage class, and rename only for a single file. Terminal, editor and
        // path items are hidden. Other sessions hide those terminal and editor items for local
        // storage.
        if (sftpManager instanceof S3SftpManager) {
            menu.findItem(R.id.change_storage_class).setVisible(count == 1);
            menu.findItem(R.id.edit_in_terminal).setVisible(false);
            edit1ItemItem.setVisible(false);
            edit2ItemItem.setVisible(false);
            menu.findItem(R.id.script_path).setVisible(false);
            menu.findItem(R.id.put_path).setVisible(false);
            menu.findItem(R.id.rename).setVisible(!isDir);
        } else {
            menu.findItem(R.id.change_storage_class).setVisible(false);
            menu.findItem(R.id.edit_in_terminal).setVisible(!isDir && !localStorage);
            edit1ItemItem.setVisible(!isDir && !localStorage && !TextUtils.isEmpty(lastEditor));
            edit2ItemItem.setVisible(!isDir && !localStorage && !TextUtils.isEmpty(lastButOne));
            menu.findItem(R.id.script_path).setVisible(count == 1 && inTerminal);
            menu.findItem(R.id.put_path).setVisible(count == 1 && inTerminal);
        }
        // Titles are set even for hidden items, e.g. "Edit with " plus an empty name.
        edit1ItemItem.setTitle("Edit with " + lastEditor);
        edit2ItemItem.setTitle("Edit with " + lastButOne);
        menu.findItem(R.id.copy_path).setVisible(count == 1);

        ThemeUtils.tintMenuIcons(menu, true);
        return true;
    }

    /**
     * Clears the flag raised by onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resultPending) {
            resultPending = false;
        }
    }

    /**
     * Leaving the screen closes any open menu and selection before the fragment stops.
     */
    @Override
    public void onStop() {
        clearSelection();
        super.onStop();
    }

    public SftpLoadingFragment getProgressDialog() {
        return progressDialog;
    }

    public synchronized SftpManager2 getSftpManager() {
        return sftpManager;
    }

    public ViewMode getVisibilityMode() {
        return visibilityMode;
    }

    /** The terminal sessions were reset: list the home folder again (a lost session reports onError, which reconnects). */
    public void resetSession() {
        // Restarts the chain from the home path, so the current folder is replaced by a fresh
        // listing.
        if (sftpManager != null) {
            sftpManager.requestHomePath();
        }
    }
    
}
