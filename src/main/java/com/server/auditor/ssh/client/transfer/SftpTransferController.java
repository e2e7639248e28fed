/*
 * Coordinates two side-by-side file panes, held as a list of fragments. It opens files, picks a
 * terminal editor, renames entries and copies selections from one pane into the folder shown in
 * the other. A transfer starts in startTransferList, which takes the target folder from the other
 * pane and builds a progress view and monitor. It then shows the shared progress dialog and calls
 * one transfer method on the source pane's SftpManager, chosen by whether each side is local and
 * whether the managers report isS3Manager. Fields such as remoteToLocal, transferReversed,
 * pendingPath, pendingFragment and progressDialog carry choices from dialog callbacks into later
 * steps. setFragments must run before anything that looks up the other pane.
 */
package com.server.auditor.ssh.client.transfer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.sftp.model.SftpFileModel;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Each instance serves the SftpFragment passed to its constructor, and that fragment's
 * openSftpWithSnippet and isReady are used when an editor command is launched.
 */
public class SftpTransferController {

    /**
     * The panes managed together. A pane's counterpart is the first entry not equal to it, so with
     * two entries each pane maps to the other one.
     */
    private List<Fragment> fragments;

    /**
     * Set to true when the user accepts the first choice of the remote-file dialog. In the
     * remote-to-remote branch of startTransferList it sends the files through the remote-to-local
     * method instead of continueTransfer. No method of this class sets it back to false.
     */
    boolean remoteToLocal = false;
    /**
     * Cleared by openLocalFile and set by setPendingUri.
     */
    Uri pendingUri = null;

    String maxSizeLimitScp = "Max_size_limit_scp";

    /**
     * Monitor for the latest transfer, replaced on each startTransferList call. The Cancel button
     * stops it, and startTransferBetweenRemoteHosts reports through this field rather than through
     * its monitor argument.
     */
    private TransferProgressListener transferProgress;
    /**
     * The pane a single-file transfer or a send started from, recorded by the file-action dialogs
     * and prepareSend.
     */
    private SftpFileSystemFragment pendingFragment;
    /**
     * When true, startTransferList routes through startTransferByDirection with source and target
     * swapped. Cancel, continueTransfer and resumeReversedTransfer clear it.
     */
    private boolean transferReversed = false;
    /**
     * Builds the input dialogs and holds the connection and URI the user selected, which
     * runSnippetSession reads.
     */
    SftpDialogs dialogHelper = new SftpDialogs();

    Fragment sftpFragment;

    /**
     * The host fragment is stored as a plain Fragment and cast back to SftpFragment wherever its
     * snippet methods are needed.
     */
    public  SftpTransferController(SftpFragment sftpFragment){
        this.sftpFragment = sftpFragment;
    }

    String pendingPath;

    /**
     * Entry i is used when the i-th radio button of the editor dialog is checked, so the button
     * order must match this array. Each entry ends with a space so the quoted path can be appended
     * directly. The last button means a custom editor, so the group may hold at most one more
     * child than this array has entries.
     */
    private String[] editorCommands = new String[]{"vi ", "vim ", "emacs ", "nano "};

    /**
     * Wraps the value in single quotes and turns each embedded quote into '"'"' (close quote, a
     * double-quoted quote, reopen). For example, it's becomes 'it'"'"'s', which a POSIX shell
     * reads back as one word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\"'\"'") + "'";
    }

    /**
     * Looks up the widgets of the inflated progress layout and hands them, together with this
     * controller and the source pane, to SftpTransferProgressMonitor. The layout must contain
     * every id used here, or the casts and calls fail. The title is made multi-line so long file
     * names wrap instead of being cut off.
     */
    private TransferProgressListener createProgressMonitor(SftpFileSystemFragment fragment, View convertView) {



        TextView dialogTitle = (TextView) convertView.findViewById(R.id.spiner_dropdown_title);
        dialogTitle.setEllipsize(null);
        dialogTitle.setSingleLine(false);
        TextView fromTextView = (TextView) convertView.findViewById(R.id.tvTransferFrom);
        TextView toTextView = (TextView) convertView.findViewById(R.id.tvTransferTo);
        TextView timeLeftTextView = (TextView) convertView.findViewById(R.id.textViewSubLeftAt);
        TextView timeStartedTextView = (TextView) convertView.findViewById(R.id.textViewToday);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBarSubscript);
        TextView bytesTotalTextView = (TextView) convertView.findViewById(R.id.textViewTotal);
        TextView bytesPercentLeftTextView = (TextView) convertView.findViewById(R.id.textViewCurrent);
        ProgressBar additionalProgressBar = (ProgressBar) convertView.findViewById(R.id.additionalProgressBar);

        return new SftpTransferProgressMonitor(this, fragment, dialogTitle, additionalProgressBar, fromTextView, toTextView,
                timeLeftTextView, timeStartedTextView, progressBar, bytesPercentLeftTextView, bytesTotalTextView);
    }

    /**
     * Returns the first list entry not equal to currentFragment. If there is none, `throw null`
     * raises a NullPointerException.
     */
    final SftpFileSystemFragment getOtherFragment(SftpFileSystemFragment currentFragment) {
        for (Fragment fragment : fragments) {
            if (!currentFragment.equals(fragment)) {
                return (SftpFileSystemFragment) fragment;
            }
        }
        throw null;
    }

    /**
     * Same search as getOtherFragment, but returns the current folder of the matching pane.
     */
    private String getOtherPath(SftpFileSystemFragment currentFragment) {
        for (Fragment fragment : fragments) {
            if (!currentFragment.equals(fragment)) {
                return ((SftpFileSystemFragment) fragment).getCurrentPath();
            }
        }
        throw null;
    }

    /**
     * Single source of the target folder for transfers: the folder open in the other pane.
     */
    private String getOtherPathForTransfer(SftpFileSystemFragment currentFragment) {
        return getOtherPath(currentFragment);
    }

    /**
     * Created lazily by showTransferDialog and reused while non-null, so a later transfer keeps
     * the content view given when the dialog was built. Cancelling calls clearProgressDialog so
     * the next transfer builds a new dialog.
     */
    AlertDialog progressDialog;

    /**
     * The exponent is the largest power of the unit not above the size, and the prefix letter is
     * taken at exp - 1. For example, 1536 with si false gives exp 1 and prefix "Ki", so 1536 /
     * 1024 = 1.5 yields "1.5 KiB"; 1500 with si true gives "1.5 kB". Sizes below the unit return
     * plain bytes, such as "999 B". Long.MAX_VALUE reaches exp 6, the last letter, so the index
     * stays in range.
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit)
            return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = new StringBuilder().append((si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)).append(si ? "" : "i").toString();
        // Locale.US keeps the decimal point as "." whatever the device locale is.
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    /**
     * The button index is not checked here; the choice is read from the radio group inside
     * contentView.
     */
    private void onEditorChosen(SftpFileSystemFragment fragment, String path, View contentView, DialogInterface dialog, int which) {
        runWithEditor(fragment, path, contentView);
    }

    /**
     * Treats path as a command and runs it in a terminal as a startup snippet. From the navigation
     * drawer activity it opens a new session right away. Otherwise it first tries to hand the
     * command, through putPath, to a pane whose connection URI equals the URI the user selected,
     * and a true result means the command was taken. If no pane takes it, a new session is opened.
     * Each branch needs the pane connections to be non-null, since their URIs are read directly.
     */
    final void runSnippetSession(SftpFileSystemFragment fragment, String path) {
        // The trailing "&& exit" closes the shell once the command succeeds.
        SnippetItem snippetItem = new SnippetItem(null, path + " && exit\n", -1L, true);
        Connection item = dialogHelper.getSelectedConnection();
        // Stores the snippet on the selected connection's SSH properties, creating them if they
        // are absent, so the session started below runs it on open.
        item.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippetItem);
        if (fragment.getActivity() instanceof SshNavigationDrawerActivity) {
            TerminalConnectionManager.startTerminalSession(fragment.getActivity(), item);
        } else {
            if (fragment.getSftpManager().getSshConnection().getUri().equals(dialogHelper.getSelectedUri())) {
                if (fragment.getSftpManager().putPath(path)) {
                    return;
                }
                // The pane itself matched but refused the path, so the other pane gets a chance
                // when it is connected to the same URI.
                if (getOtherFragment(fragment).getSftpManager().getSshConnection().getUri().equals(dialogHelper.getSelectedUri())) {
                    if (getOtherFragment(fragment).getSftpManager().putPath(path)) {
                        return;
                    }
                }
                TerminalConnectionManager.startTerminalSession(fragment.getActivity(), item);
            } else {
                if (!getOtherFragment(fragment).getSftpManager().getSshConnection().getUri().equals(dialogHelper.getSelectedUri())) {
                    TerminalConnectionManager.startTerminalSession(fragment.getActivity(), item);
                } else {
                    if (getOtherFragment(fragment).getSftpManager().putPath(path)) {
                        return;
                    }
                    // Only the other pane matches the selected URI, so the session is opened on
                    // that pane's own connection object, which receives the snippet first.
                    item = getOtherFragment(fragment).getSftpManager().getSshConnection();
                    item.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippetItem);
                    TerminalConnectionManager.startTerminalSession(fragment.getActivity(), item);
                }
            }
        }
    }

    /**
     * Copies filesDir/private/<pending> to filesDir/share/<random UUID> and opens the copy with
     * ACTION_VIEW, granting read and write access. The MIME type comes from the text after the
     * last dot in the name, lowercased, with text/plain as the fallback: "notes.TXT" gives "txt",
     * while a name without a dot is looked up whole.
     */
    final void openFileExternally(Fragment fragment, String pending) {
        Context context = TermiusApplication.getAppContext();
        // A null path means the caller relies on pendingPath, set by the remote-file dialog.
        if (pending == null) {
            pending = pendingPath;
        }

        File share = new File(TermiusApplication.getAppContext().getFilesDir(), "share");
        // The result of mkdir is ignored, so an existing share folder is fine.
        share.mkdir();

        // pending is joined beneath the private folder, so a value starting with "/" still
        // resolves inside it.
        File file = new File(context.getFilesDir() + "/private", pending);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String[] extension = file.getName().split("\\.");
        String mimeType = myMime.getMimeTypeFromExtension((extension[extension.length - 1]).toLowerCase(Locale.US));
        if (mimeType == null) mimeType = "text/plain";


        FileInputStream is = null;
        FileOutputStream os = null;
        // A random name keeps each shared copy apart from earlier ones in the same folder.
        UUID id = UUID.randomUUID();
        File to = new File(share, id.toString());
        // Copy into the shared directory so that other apps can be granted access
        try {
            // The copy happens only if a new file was created; otherwise to is left as it is.
            if (!to.createNewFile()) {
            } else {
                is = new FileInputStream(file);
                os = new FileOutputStream(to);
                // Copies channel to channel from position 0, using available() as the byte count.
                is.getChannel().transferTo(0, is.available(), os.getChannel());
            }
        } catch (IOException e) {
            // A failed copy is only logged, and the method still goes on to share the target file.
            ErrorReporter.INSTANCE.logException(e);
        } finally {
            // Both streams are closed here whatever happened above; the output is flushed before
            // it is closed.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (IOException e) {
                ErrorReporter.INSTANCE.logException(e);
            }
        }

        // The shared copy is only marked for deletion when the VM exits, so it stays readable by
        // the viewer meanwhile.
        to.deleteOnExit();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri;
        // From API 24 a content URI from FileProvider with this authority is required; older
        // versions pass a file URI. getUriForFile throws IllegalArgumentException for files
        // outside its configured paths, which ends the method with a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, "com.server.auditor.ssh.client.fileprovider", to);
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, R.string.sftp_toast_wrong_file, Toast.LENGTH_SHORT).show();
                ErrorReporter.INSTANCE.logException(e);
                return;
            }
        } else {
            uri = Uri.fromFile(to);
        }
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // The result returns to the given fragment under request code 7.
            fragment.startActivityForResult(intent, 7);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.sftp_toast_wrong_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Positive button: downloads the file into the other pane. It records remoteToLocal, the pane,
     * and pendingPath, which for other folder "/sdcard/Download" and file "a.txt" becomes
     * "/sdcard/Download/a.txt". Negative button: opens the editor chooser for the file's path
     * instead.
     */
    private void showRemoteFileActionDialog(final SftpFileSystemFragment fragment,
                                            final SftpFileModel file, final String path) {
        dialogHelper.createInputDialog(fragment, R.string.sftp_remote_file_action_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        remoteToLocal = true;
                        String otherPath = getOtherPath(fragment);
                        pendingPath = String.format("%s/%s", otherPath, file.getName());
                        pendingFragment = fragment;
                        startTransfer(fragment, file);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        showEditorDialog(fragment, path);
                        break;
                }
            }
        }, null, null);
    }

    /**
     * Unlike openFileExternally it copies nothing: the given URI is shared directly, and pending
     * serves only to find the MIME type from its last dot-separated part. pendingUri is cleared
     * first so a stale value is not reused.
     */
    final void openLocalFile(Fragment fragment, String pending, Uri uri) {
        pendingUri = null;
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String[] split = pending.split("\\.");
        String mimeType = myMime.getMimeTypeFromExtension((split[split.length - 1]).toLowerCase(Locale.US));
        if (mimeType == null) mimeType = "text/plain";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, 7);
    }

    /**
     * Builds "<editor> '<path>'; exit" and runs it in a terminal for the pane at this fragment's
     * index, 0 if it is not in the list. For example, the second button and "/etc/hosts" give "vim
     * '/etc/hosts'; exit". The "; exit" closes the shell when the editor quits, whatever its exit
     * status.
     */
    private void runWithEditor(SftpFileSystemFragment fragment,
                               String path, View contentView) {
        RadioGroup editorsRadioGroup = (RadioGroup) contentView.findViewById(R.id.editors_radio_group);
        EditText customText = (EditText) contentView.findViewById(R.id.edit_text_custom_editor);
        int index = 0;
        for (Fragment fragment1 : fragments) {
            if (fragment.equals(fragment1)) {
                index = fragments.indexOf(fragment1);
                break;
            }
        }
        String pattern;
        StringBuilder sb = new StringBuilder();
        View selectedRadioButton = editorsRadioGroup.findViewById(editorsRadioGroup.getCheckedRadioButtonId());
        // The position of the checked button among the group's children selects the editor
        // command.
        int radioButtonIndex = editorsRadioGroup.indexOfChild(selectedRadioButton);
        // The last radio button stands for a custom editor typed by the user
        if (radioButtonIndex == editorsRadioGroup.getChildCount() - 1) {
            String custom = customText.getText().toString();
            // Custom text is trimmed and given a trailing space, so empty text leaves just a space
            // before the quoted path.
            pattern = custom.trim() + " ";
        } else {
            pattern = editorCommands[radioButtonIndex];
        }
        sb.append(pattern).append(shellQuote(path)).append("; exit");

        // The pattern, trailing space included, is what gets remembered as the last editor.
        saveLastEditor(fragment.getActivity(), pattern);

        String commands = sb.toString();
        ((SftpFragment) sftpFragment).openSftpWithSnippet(commands, index);
        // The progress dialog appears only when the host fragment reports it is ready.
        if (((SftpFragment) sftpFragment).isReady()) {
            fragment.getProgressDialog().show(fragment.getChildFragmentManager());
        }
    }

    /**
     * Builds the progress dialog once and shows it. Back and outside taps cannot dismiss it. The
     * Cancel button stops the monitor and clears transferReversed, then dialog.cancel() fires the
     * cancel listener. That listener dismisses the dialog, drops the cached instance and asks each
     * pane's manager to cancel its transfer.
     */
    private void showTransferDialog(Context context, View contentView) {
        if (progressDialog == null) {
            AlertDialog.Builder progressBuilder = new AlertDialog.Builder(context);
            progressBuilder.setTitle(R.string.sftp_transfer_title);
            progressBuilder.setView(contentView);
            progressBuilder.setCancelable(false);
            progressBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (transferProgress != null) {
                        transferProgress.stop();
                    }
                    transferReversed = false;
                    dialog.cancel();
                }
            });
            progressBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    clearProgressDialog();
                    for (Fragment fragment : fragments) {
                        ((SftpManager) ((SftpFileSystemFragment) fragment).getSftpManager()).cancelTransferring();
                    }
                }
            });
            progressDialog = progressBuilder.create();
        }
        progressDialog.show();
    }

    /**
     * Replaces the last path segment with the typed name, or "Untitled" when the field is empty,
     * then rejoins with File.separator. For "/home/u/a.txt" the parts are "", "home", "u",
     * "a.txt", and typing "b.txt" gives "/home/u/b.txt", because the empty first part restores the
     * leading separator. The parts array from showRenameDialog is changed in place.
     */
    private void applyRename(DialogInterface dialog, EditText text, String[] parts, SftpFileSystemFragment fragment, String path) {
        String name = "Untitled";
        if (!TextUtils.isEmpty(text.getText().toString())) {
            name = text.getText().toString().trim();
        }
        parts[parts.length - 1] = name;
        StringBuilder newPath = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                newPath.append(File.separator);
            }
            newPath.append(parts[i]);
        }
        fragment.getSftpManager().rename(path, newPath.toString());
        dialog.dismiss();
        // The pane's progress dialog is shown only for a pane that has no connection or is not
        // local.
        if (fragment.getSftpManager().getSshConnection() == null || fragment.getSftpManager().getSshConnection().getHostType() != HostType.local) {
            if (fragment.getProgressDialog() != null) {
                fragment.getProgressDialog().show(fragment.getChildFragmentManager());
            }
        }
    }

    /**
     * For a remote-to-remote case. With transferReversed set it clears the flag and hands over to
     * startReversedTransfer. Otherwise, when remoteToLocal is false, it first measures the
     * selection through calculateSizeAndTransfer. When remoteToLocal is true it only clears
     * transferReversed.
     */
    private void continueTransfer(SftpFileSystemFragment fragment,
                                  List<SftpFileModel> files,
                                  String path,
                                  TransferProgressListener monitor) {
        if (transferReversed) {
            transferReversed = false;
            startReversedTransfer(fragment, files, path, monitor);
        } else {
            if (!remoteToLocal) {
                calculateSizeAndTransfer(fragment, files, path, monitor);
            } else {
                transferReversed = false;
            }
        }
    }

    private void startReversedTransfer(SftpFileSystemFragment fragment, List<SftpFileModel> files, String path, TransferProgressListener monitor) {

    }

    public void onReversedTransferDone(){}

    /**
     * Both branches call startTransferFilesFromLocalStorageToRemoteHost on the source pane's
     * manager with commandName passed through. With transferReversed set, the path pair and the
     * manager pair are swapped: (path, own folder, other manager, own manager) instead of (own
     * folder, path, own manager, other manager).
     */
    private void startTransferByDirection(int commandName, SftpFileSystemFragment fragment,
                                          List<SftpFileModel> files, String path, TransferProgressListener monitor) {
        if (transferReversed) {
            String myPath = fragment.getCurrentPath();
            SftpManager targetSM = (SftpManager) getOtherFragment(fragment).getSftpManager();
            SftpManager sourceSM = (SftpManager) fragment.getSftpManager();
            ((SftpManager) fragment.getSftpManager()).startTransferFilesFromLocalStorageToRemoteHost
                    (commandName, path, myPath, targetSM, sourceSM, files, monitor);
        } else {
            String myPath = fragment.getCurrentPath();
            SftpManager sourceSM = (SftpManager) fragment.getSftpManager();
            SftpManager targetSM = (SftpManager) getOtherFragment(fragment).getSftpManager();
            ((SftpManager) fragment.getSftpManager()).startTransferFilesFromLocalStorageToRemoteHost
                    (commandName, myPath, path, sourceSM, targetSM, files, monitor);
        }
    }

    /**
     * Asks the source manager to size the chosen files in its current folder. The result goes to a
     * TransferSizeChecker, which holds this controller, the pane, files, target path and monitor
     * so it can carry on.
     */
    private void calculateSizeAndTransfer(SftpFileSystemFragment fragment,
                                          List<SftpFileModel> files,
                                          String path, TransferProgressListener monitor) {
        String currentPath = fragment.getCurrentPath();
        fragment.getSftpManager().calculateSizeChosen
                (currentPath, files, new TransferSizeChecker(this, fragment, files, path, monitor));
    }


    /**
     * Like showRemoteFileActionDialog, except the positive button sets neither remoteToLocal nor
     * pendingPath before the transfer starts.
     */
    private void showReversedFileActionDialog(final SftpFileSystemFragment fragment, final SftpFileModel file, final String path) {
        dialogHelper.createInputDialog(fragment, R.string.sftp_remote_file_action_title2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        pendingFragment = fragment;
                        startTransfer(fragment, file);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        showEditorDialog(fragment, path);
                        break;
                }
            }
        }, null, null);
    }

    final String buildScpCommand(SftpFileSystemFragment fragment, List<SftpFileModel> files, String path, URI dstURI) {
        StringBuilder sb = new StringBuilder();
        sb.append("scp ");
        // srcURIKey is the other pane's URI and srcURIValue is this pane's URI, whatever the names
        // suggest.
        URI srcURIKey = getOtherFragment(fragment).getSftpManager().getSshConnection().getUri();
        URI srcURIValue = fragment.getSftpManager().getSshConnection().getUri();
        if (dstURI == null) {
            dstURI = srcURIValue;
        }
        // Checked after the default is applied, so an empty string means one of the panes has no
        // URI.
        if (dstURI == null || srcURIValue == null || srcURIKey == null) {
            return "";
        }

        if (!dstURI.equals(srcURIValue)) {
            if (srcURIValue.getPort() != 22) {
                sb.append("-P ");
                sb.append(srcURIValue.getPort());
                sb.append(" ");
            }
        }
        if (!dstURI.equals(srcURIKey)) {
            if (srcURIKey.getPort() != 22) {
                sb.append("-P ");
                sb.append(srcURIKey.getPort());
                sb.append(" ");
            }
        }
        // One -r flag is enough when any entry is a folder, and it applies to the whole copy.
        for (SftpFileModel folder : files) {
            if (folder.isDirectory()) {
                sb.append("-r ");
                break;
            }
        }
        StringBuilder sources = new StringBuilder();
        for (SftpFileModel folder : files) {
            // Each source is quoted separately and followed by a space, which also separates the
            // last source from the target.
            sources.append(shellQuote(fragment.getCurrentPath() + "/" + folder.getName()));
            sources.append(" ");
        }
        if (!dstURI.equals(srcURIValue)) {
            sb.append(srcURIValue.getUserInfo());
            sb.append("@");
            sb.append(srcURIValue.getHost());
            sb.append(":");
            sb.append(shellQuote(sources.toString()));
            sb.append(" ");
        } else {
            sb.append(sources);
        }

        if (!dstURI.equals(srcURIKey)) {
            sb.append(srcURIKey.getUserInfo());
            sb.append("@");
            sb.append(srcURIKey.getHost());
            sb.append(":");
            sb.append(shellQuote(path));
        } else {
            sb.append(shellQuote(path));
        }
        return sb.toString();
    }

    /**
     * Picks the command code for a copy where neither pane is local: 6 when both managers report
     * isS3Manager, 5 when only the source does, 8 when only the target does, and 1 otherwise. The
     * source manager then runs the copy from its current folder into targetPath.
     */
    protected void startTransferBetweenRemoteHosts(SftpFileSystemFragment sourceFragment,
                                                   List<SftpFileModel> list,
                                                   String targetPath,
                                                   TransferProgressListener monitor) {
        SftpManager sourceSM = (SftpManager) sourceFragment.getSftpManager();
        SftpManager targetSM = (SftpManager) getOtherFragment(sourceFragment).getSftpManager();
        int commandFullName = 1;
        if (sourceSM.isS3Manager() && targetSM.isS3Manager()) {
            commandFullName = 6;
        } else {
            if (sourceSM.isS3Manager()) {
                commandFullName = 5;
            } else {
                if (targetSM.isS3Manager()) {
                    commandFullName = 8;
                }
            }
        }
        ((SftpManager) sourceFragment.getSftpManager()).startTransferFilesBetweenRemoteHosts
                (commandFullName, sourceFragment.getCurrentPath(), targetPath, sourceSM, targetSM, list, transferProgress);
    }

    /**
     * Same flow as runWithEditor, but the editor prefix is passed in. It is joined to the quoted
     * path without adding a space, so the caller must include one, as in "nano " + "'/x'" + ";
     * exit".
     */
    public void openWithEditor(SftpFileSystemFragment sourceFragment, String path, String stringBuilder) {
        int index = 0;
        for (Fragment fragment1 : fragments) {
            if (sourceFragment.equals(fragment1)) {
                index = fragments.indexOf(fragment1);
                break;
            }
        }
        String escapedPath = shellQuote(path);

        saveLastEditor(sourceFragment.getActivity(), stringBuilder);

        String commands = stringBuilder + escapedPath + "; exit";
        ((SftpFragment) sftpFragment).openSftpWithSnippet(commands, index);
        if (((SftpFragment) sftpFragment).isReady()) {
            sourceFragment.getProgressDialog().show(sourceFragment.getChildFragmentManager());
        }
    }

    public void showPermissions(SftpFileSystemFragment fragment, SftpFileModel file) {
        dialogHelper.showPermissionsDialog(fragment, file);
    }

    /**
     * Walks the entries other than fragment. It returns null as soon as one has no manager, skips
     * any whose manager has no connection, and otherwise returns the first connection's host type.
     * When nothing qualifies, the result is null, which callers treat as not local.
     */
    public HostType getOtherHostType(SftpFileSystemFragment fragment) {
        for (Fragment fragment1 : fragments) {
            if (!fragment.equals(fragment1)) {
                SftpFileSystemFragment fragment2 = (SftpFileSystemFragment) fragment1;
                SftpManager2 sftpManager = fragment2.getSftpManager();
                if (sftpManager == null) {
                    return null;
                }
                if (sftpManager.getSshConnection() != null) {
                    return fragment2.getSftpManager().getSshConnection().getHostType();
                }
            }
        }
        return null;
    }

    public AlertDialog getProgressDialog() {
        return progressDialog;
    }

    public boolean isReversed() {
        return transferReversed;
    }

    /**
     * The name sourceRemote is true when this pane's connection is local. In that case a file with
     * its own URI is shared directly, and other files are copied and shared through the host
     * fragment. For a pane that is not local or has no connection, a local other pane brings up
     * the download-or-edit dialog; otherwise the reversed dialog appears. The path is the current
     * folder plus separator plus name, such as "/var/log/syslog".
     */
    public void openFile(SftpFileSystemFragment fragment, SftpFileModel file) {
        boolean sourceRemote;
        if (fragment.getSftpManager().getSshConnection() == null ||
                fragment.getSftpManager().getSshConnection().getHostType() != HostType.local) {
            sourceRemote = false;
        } else {
            sourceRemote = true;
        }
        boolean targetRemote;
        if (getOtherHostType(fragment) == HostType.local) {
            targetRemote = true;
        } else {
            targetRemote = false;
        }
        String path = fragment.getCurrentPath() + File.separator + file.getName();
        if (sourceRemote) {
            if (file.getUri() != null) {
                openLocalFile(fragment, path, file.getUri());
            } else {
                // The host fragment, not the pane, starts the viewer, so the activity result is
                // delivered to it.
                openFileExternally(sftpFragment, path);
            }
        } else {
            if (targetRemote) {
                showRemoteFileActionDialog(fragment, file, path);
            } else {
                showReversedFileActionDialog(fragment, file, path);
            }
        }
    }

    /** The files chosen in this pane are about to be sent to the other one. */
    public void prepareSend(SftpFileSystemFragment fragment) {
        pendingFragment = fragment;
    }

    /** An upload from this pane finished: the other pane, where the files went, lists again. */
    public void onPutFinished(SftpFileSystemFragment fragment) {
        listOtherFragment(fragment);
    }

    /** A download from this pane finished: the other pane, where the files went, lists again. */
    public void onGetFinished(SftpFileSystemFragment fragment) {
        listOtherFragment(fragment);
    }

    /**
     * Relisting the other pane shows the files that just arrived there.
     */
    public void listOtherFragment(SftpFileSystemFragment fileManagerFragment) {
        getOtherFragment(fileManagerFragment).getSftpManager().ls();
    }

    public void listFragment(SftpFileSystemFragment fileManagerFragment) {
        fileManagerFragment.getSftpManager().ls();
    }

    /**
     * Dropping the reference makes the next showTransferDialog call build a new dialog.
     */
    public void clearProgressDialog() {
        progressDialog = null;
    }

    /**
     * Pre-fills the field with the last path segment and puts the cursor at its end. A path made
     * only of separators splits into no parts, which leaves the field empty. The split array is
     * handed on to applyRename, which replaces its last entry.
     */
    public void showRenameDialog(SftpFileSystemFragment fragment, final String path) {
        LayoutInflater factory = LayoutInflater.from(fragment.getActivity());
        LinearLayout textEntryView = (LinearLayout) factory.inflate(R.layout.edit_text_dialog, null);
        EditText text = (EditText) textEntryView.findViewById(R.id.editTextDialog);
        // split takes a regex, and File.separator on Android is "/", which has no special meaning
        // in a regex.
        String[] parts = path.split(File.separator);
        String oldName = "";
        if (parts.length != 0) {
            oldName = parts[parts.length - 1];
        }
        text.setText(oldName);
        text.setSelection(oldName.length());
        final EditText finalText = text;
        final String[] finalParts = parts;
        final SftpFileSystemFragment finalFragment = fragment;
        dialogHelper.createInputDialog(fragment, R.string.sftp_rename_dialog_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyRename(dialog, finalText, finalParts, finalFragment, path);
            }
        }, finalText, textEntryView);
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it are seen by every lookup
     * here.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * Inflates the editor chooser. The custom-editor field goes to the dialog helper, and on a
     * click onEditorChosen reads the radio group from the same inflated view.
     */
    public void showEditorDialog(SftpFileSystemFragment fragment, final String path) {
        final View contentView = View.inflate(fragment.getContext(), R.layout.dialog_select_editor_layout, null);
        final EditText customText = (EditText) contentView.findViewById(R.id.edit_text_custom_editor);
        dialogHelper.createInputDialog(fragment, R.string.sftp_remote_file_select_editor_title,
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    onEditorChosen(fragment, path, contentView, dialog, which);
                }, customText, contentView);
    }

    /**
     * Wraps the single file in a one-element list for startTransferList.
     */
    public void startTransfer(SftpFileSystemFragment fileManagerFragment, SftpFileModel immediately) {
        List<SftpFileModel> files = new ArrayList<>();
        files.add(immediately);
        startTransferList(fileManagerFragment, files);
    }

    /**
     * Chooses the transfer method. If transferReversed is set, it calls startTransferByDirection
     * with code 0. A local source with a local target copies local to local. A local source with
     * another target uses startTransferByDirection with code 0, or 7 when the target reports
     * isS3Manager. A non-local source with a local target downloads with code 2, or 4 when the
     * source reports isS3Manager. Two non-local panes download the same way only if remoteToLocal
     * is set; otherwise continueTransfer runs.
     */
    public void startTransferList(SftpFileSystemFragment fileManagerFragment, List<SftpFileModel> files) {
        String path = getOtherPathForTransfer(fileManagerFragment);
        View parentView = LayoutInflater.from(fileManagerFragment.getActivity()).inflate(R.layout.progress_layout, null);
        // The monitor and a newly built dialog share the same inflated view, so updates from the
        // monitor appear in that dialog.
        transferProgress = createProgressMonitor(fileManagerFragment, parentView);
        showTransferDialog(fileManagerFragment.getActivity(), parentView);

        if (transferReversed) {
            startTransferByDirection(0, fileManagerFragment, files, path, transferProgress);
        } else {
            // A pane without a connection counts as non-local here.
            if (fileManagerFragment.getSftpManager().getSshConnection() != null &&
                    fileManagerFragment.getSftpManager().getSshConnection().getHostType() == HostType.local) {
                // A null result from getOtherHostType counts as non-local.
                if (getOtherHostType(fileManagerFragment) == HostType.local) {
                    SftpManager sourceSM = (SftpManager) fileManagerFragment.getSftpManager();
                    SftpManager targetSM = (SftpManager) getOtherFragment(fileManagerFragment).getSftpManager();
                    ((SftpManager) fileManagerFragment.getSftpManager()).
                            startTransferFromLocalToLocal(fileManagerFragment.getCurrentPath(), path, files, sourceSM, targetSM, transferProgress);
                } else {
                    int commandFullName = 0;
                    SftpManager targetSM = (SftpManager) getOtherFragment(fileManagerFragment).getSftpManager();
                    if (targetSM.isS3Manager()) {
                        commandFullName = 7;
                    }
                    startTransferByDirection(commandFullName, fileManagerFragment, files, path, transferProgress);
                }
            } else {
                if (getOtherHostType(fileManagerFragment) == HostType.local) {
                    SftpManager sourceSM = (SftpManager) fileManagerFragment.getSftpManager();
                    SftpManager targetSM = (SftpManager) getOtherFragment(fileManagerFragment).getSftpManager();
                    int commandFullName = 2;
                    if (sourceSM.isS3Manager()) {
                        commandFullName = 4;
                    }
                    ((SftpManager) fileManagerFragment.getSftpManager()).startTransferFilesFromRemoteHostToLocalStorage
                            (commandFullName, fileManagerFragment.getCurrentPath(), files, path, sourceSM, targetSM, transferProgress);
                } else {
                    if (remoteToLocal) {
                        SftpManager sourceSM = (SftpManager) fileManagerFragment.getSftpManager();
                        SftpManager targetSM = (SftpManager) getOtherFragment(fileManagerFragment).getSftpManager();
                        int commandFullName = 2;
                        if (sourceSM.isS3Manager()) {
                            commandFullName = 4;
                        }
                        ((SftpManager) fileManagerFragment.getSftpManager()).startTransferFilesFromRemoteHostToLocalStorage
                                (commandFullName, fileManagerFragment.getCurrentPath(), files, path, sourceSM, targetSM, transferProgress);
                    } else {
                        continueTransfer(fileManagerFragment, files, path, transferProgress);
                    }
                }
            }
        }
    }

    /**
     * Keeps two keys in a private preferences file. The comparison value is the stored
     * "lastEditor", or the stored "lastButOne" when "lastEditor" is empty, and that value is saved
     * back as "lastButOne". "lastEditor" becomes the new editor, or "" when it equals the
     * comparison value. Saving "nano " after "vim " stores "nano " and "vim ". Saving "nano "
     * again stores "" and "nano ", and any further "nano " keeps it that way. A null editor is
     * stored as the text "null", and apply() writes asynchronously.
     */
    public void saveLastEditor(Context context, String editor) {
        SharedPreferences editorsRatePrefs = context
                .getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);
        String lastButOne = editorsRatePrefs.getString("lastEditor", "");
        if (TextUtils.isEmpty(lastButOne)) {
            lastButOne = editorsRatePrefs.getString("lastButOne", "");
        } else {
            lastButOne = String.valueOf(lastButOne);
        }
        String newEditor = String.valueOf(editor);
        if (!newEditor.equals(lastButOne)) {
            editor = newEditor;
        } else {
            editor = "";
        }
        SharedPreferences.Editor editPrefs = editorsRatePrefs.edit();
        editPrefs.putString("lastEditor", editor);
        editPrefs.putString("lastButOne", lastButOne);
        editPrefs.apply();
    }

    public void setPendingUri(Uri outputUri) {
        this.pendingUri = outputUri;
    }

    /**
     * Acts only while the flag is set: it clears the flag first, then calls the
     * onReversedTransferDone hook.
     */
    public void resumeReversedTransfer() {
        if (transferReversed){
            transferReversed = false;
            onReversedTransferDone();
        }
    }
}
