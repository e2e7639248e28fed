/*
 * Builds and shows the SFTP screen's modal dialogs: text input and confirmation prompts, file
 * permission and rename editing, panel settings, S3 storage class choice, the choice of which host
 * runs an SCP copy, and per-file transfer error prompts. Each method builds an AlertDialog from a
 * fragment's activity or a given context and hands the user's choice back through the caller's
 * listener, often with the constant of the button that was pressed. The instance keeps state
 * between calls: bindPermissionViews binds the nine permission check boxes and the octal label,
 * and computePermissionBits and OctalWatcher read them later. showScpDialog leaves its pick in
 * selectedUri and selectedConnection for the caller to read through the getters.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.transfer.SftpConnector;
import com.server.auditor.ssh.client.transfer.SftpManager2;

import java.io.File;
import java.net.URI;

import logging.core.AppLogger;
import app.sftp.model.SftpFileModel;

public class SftpDialogs {

    /**
     * The host chosen for an SCP copy. showScpDialog sets it either up front or when its positive
     * button is pressed, and this class never resets it, so a value left from an earlier call on
     * the same instance stays and the radio choice is then not read.
     */
    private URI selectedUri;
    private Connection selectedConnection;

    /**
     * The live octal label and the nine permission boxes are null until bindPermissionViews runs.
     * Each permissions dialog rebinds them to its own views, so only the latest dialog's boxes are
     * read.
     */
    private TextView octalText;
    private CheckBox readOwner, readGroup, readOthers;
    private CheckBox writeOwner, writeGroup, writeOthers;
    private CheckBox execOwner, execGroup, execOthers;

    /**
     * The preference key under which the settings dialog stores the max SCP size, as a seek bar
     * index into the max_scp_size string array rather than the size itself.
     */
    private String maxScpSizeKey = "Max_size_limit_scp";

    public Connection getSelectedConnection() {
        return selectedConnection;
    }

    public URI getSelectedUri() {
        return selectedUri;
    }

    /**
     * Picks the message of the transfer error dialog: remove uses the remove text, and every other
     * value uses the transfer text.
     */
    public enum TransferOperation {
        remove,
        transfer
    }

    /**
     * Builds, shows and returns one dialog chosen by the string resource res. Any res not in the
     * switch throws IllegalArgumentException before anything is shown. editText and customView are
     * used only by the cases that touch them. listener receives every positive press and, for the
     * remote file actions, the edit in terminal press too.
     */
    public Dialog createInputDialog(final SftpFileSystemFragment fragment, final int res, final DialogInterface.OnClickListener listener, final EditText editText, final View customView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // A one-slot holder, so the editor action listeners, which are created before the dialog
        // exists, can reach it. It is filled right after create, before the dialog is shown, so a
        // Done key press can only arrive once it is set.
        final AlertDialog[] shownDialog = new AlertDialog[1];

        switch (res) {
            case R.string.sftp_new_folder_dialog_tile:
                builder.setTitle(R.string.sftp_new_folder_dialog_tile);

                builder.setView(customView);
                builder
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                editText.setSingleLine();
                editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard Done key acts like OK: listener gets BUTTON_POSITIVE with
                        // the shown dialog, then the dialog closes. Returning false lets the
                        // default handling of the action go on.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            listener.onClick(shownDialog[0], DialogInterface.BUTTON_POSITIVE);
                            shownDialog[0].dismiss();
                        }
                        return false;
                    }
                });
                editText.setHint(R.string.folder_name_hint);
                break;
            case R.string.sftp_rename_dialog_title:
                builder.setTitle(R.string.sftp_rename_dialog_title);

                builder.setView(customView);
                builder
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                editText.setSingleLine();
                editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Same Done handling as the new folder case, so pressing Done renames just
                        // as OK would.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            listener.onClick(shownDialog[0], DialogInterface.BUTTON_POSITIVE);
                            shownDialog[0].dismiss();
                        }
                        return false;
                    }
                });
                editText.setHint(R.string.hint_name);
                break;
            case R.string.sftp_delete_dialog_message:
                builder
                        .setIcon(R.drawable.ic_warning_grey600_36dp)
                        .setTitle(R.string.default_dialog_alert_title)
                        .setMessage(R.string.sftp_delete_dialog_message);
                builder
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                break;
            // No buttons are set, and back presses or outside taps can't cancel this dialog, so it
            // closes only through customView or through the caller holding the returned dialog.
            case R.string.sftp_local_temp_file_action:
                builder
                        .setTitle(R.string.default_dialog_alert_title)
                        .setMessage(R.string.sftp_local_temp_file_action)
                        .setView(customView)
                        .setCancelable(false);
                break;
            case R.string.sftp_remote_file_action_title:
                builder.setTitle(R.string.sftp_remote_file_action_title);
                builder.setMessage(R.string.sftp_remote_file_action_message);

                // The action button and the edit in terminal button share listener, which tells
                // them apart by the which argument: BUTTON_POSITIVE versus BUTTON_NEGATIVE.
                builder.setPositiveButton(R.string.sftp_positive_button_text, listener);

                // Edit in terminal is offered only for a non-S3 manager whose SSH connection is
                // not a local host. In that case Cancel moves to the neutral slot so the negative
                // slot is free for it.
                if (fragment.getSftpManager().isS3Manager()) {
                    builder.setNegativeButton(R.string.cancel, null);
                } else {
                    if (fragment.getSftpManager().getSshConnection().getHostType() != HostType.local) {
                        builder.setNeutralButton(R.string.cancel, null)
                                .setNegativeButton(R.string.edit_in_terminal, listener);
                    } else {
                        builder.setNegativeButton(R.string.cancel, null);
                    }
                }

                break;
            case R.string.sftp_remote_file_action_title2:
                builder.setTitle(R.string.sftp_remote_file_action_title2);
                builder.setMessage(R.string.sftp_remote_file_action_message);

                // Same button layout as the previous case, but the action button carries the copy
                // only label.
                builder.setPositiveButton(R.string.sftp_positive_button_text_copy_only, listener);

                if (fragment.getSftpManager().isS3Manager()) {
                    builder.setNegativeButton(R.string.cancel, null);
                } else {
                    if (fragment.getSftpManager().getSshConnection().getHostType() != HostType.local) {
                        builder.setNeutralButton(R.string.cancel, null)
                                .setNegativeButton(R.string.edit_in_terminal, listener);
                    } else {
                        builder.setNegativeButton(R.string.cancel, null);
                    }
                }
                break;

            case R.string.sftp_remote_file_select_editor_title:
                builder.setTitle(R.string.sftp_remote_file_select_editor_title);

                builder.setView(customView);
                // Shows the name field only while the custom editor option is checked. The
                // starting visibility comes from the layout, since this listener fires only on
                // later changes.
                RadioButton button = (RadioButton) customView.findViewById(R.id.button_custom_editor);
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            editText.setVisibility(View.VISIBLE);
                        } else {
                            editText.setVisibility(View.GONE);
                        }
                    }
                });

                builder.setMessage(R.string.sftp_remote_file_select_editor_message);
                builder.setPositiveButton(R.string.sftp_remote_file_select_editor_positive_button_text, listener);
                builder.setNegativeButton(R.string.cancel, null);
                break;
            default:
                throw new IllegalArgumentException("'int res' param has no diclaration");
        }

        // The dialog must be created and shown before getButton below, which returns null until
        // then.
        final AlertDialog dialog = builder.create();
        shownDialog[0] = dialog;
        dialog.show();

        // For the editor choice, the positive button's click handler is replaced after show, so
        // the dialog stays open on bad input. With the custom editor checked and an empty name,
        // the field shows an error. Otherwise listener gets BUTTON_POSITIVE and the dialog closes.
        // The replacement means the builder's positive listener no longer fires on its own.
        if (res == R.string.sftp_remote_file_select_editor_title) {
            final RadioButton button1 = (RadioButton) customView.findViewById(R.id.button_custom_editor);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button1.isChecked()) {
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            editText.setError("Field can't be empty!");
                        } else {
                            listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    } else {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                }
            });
        }

        return dialog;
    }

    /**
     * Asks whether to copy through the device. The positive button passes the press to listener.
     * The Cancel button and a back press or outside tap both end in cancelListener; the button
     * reaches it by calling onCancel itself.
     */
    public void showDeviceChoiceDialog(SftpFileSystemFragment fragment,
                                       DialogInterface.OnClickListener listener,
                                       final DialogInterface.OnCancelListener cancelListener,
                                       SftpFileSystemFragment otherPane) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        String message = fragment.getString(R.string.sftp_aws_s3_dialog_message);

        builder
                .setTitle(R.string.sftp_scp_dialog_title)
                .setMessage(message)
                .setPositiveButton("Yes, via device.", listener)
                .setNegativeButton(android.R.string.cancel, (dialog1, which) -> cancelListener.onCancel(dialog1)).setOnCancelListener(cancelListener).create().show();
    }


    /**
     * Returns an unshown new folder dialog whose buttons have no listeners, so pressing either one
     * just closes it. The caller reads the entered name from customView and shows the dialog
     * itself.
     */
    public AlertDialog createNewFolderDialog(Context context, View customView) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.sftp_new_folder_dialog_tile);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(customView);

        return builder.create();
    }

    /**
     * Adds the octal weight of each checked box. For example, owner read and write plus group and
     * others read give 0400 + 0200 + 0040 + 0004 = 0644 (420 decimal). bindPermissionViews must
     * have run first, or the boxes are null.
     */
    private int computePermissionBits() {
        int bits = 0;

        bits = readOwner.isChecked() ? bits + 0400 : bits;
        bits = readGroup.isChecked() ? bits + 0040 : bits;
        bits = readOthers.isChecked() ? bits + 0004 : bits;

        bits = writeOwner.isChecked() ? bits + 0200 : bits;
        bits = writeGroup.isChecked() ? bits + 0020 : bits;
        bits = writeOthers.isChecked() ? bits + 0002 : bits;

        bits = execOwner.isChecked() ? bits + 0100 : bits;
        bits = execGroup.isChecked() ? bits + 0010 : bits;
        bits = execOthers.isChecked() ? bits + 0001 : bits;

        return bits;
    }

    /**
     * Maps the radios to a class: radio2 gives StandardInfrequentAccess, radio3 gives
     * ReducedRedundancy, and anything else, radio1 included, gives Standard. The change is
     * requested only when it differs from currentClass. listener is called only from the success
     * callback, with the original dialog and which; a failure is only logged. The dialog is
     * dismissed at once, whether or not a change was sent.
     */
    private void onStorageClassSelected(RadioButton radio2, RadioButton radio3, StorageClass currentClass, SftpFileSystemFragment fragment, SftpFileModel file, DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
        StorageClass holder = StorageClass.Standard;
        if (radio2.isChecked()) {
            holder = StorageClass.StandardInfrequentAccess;
        } else if (radio3.isChecked()) {
            holder = StorageClass.ReducedRedundancy;
        }
        if (!holder.equals(currentClass)) {
            fragment.getSftpManager().changeStorageClass(file.getName(), holder, new SftpManager2.StorageClassListener() {
                @Override
                public void onStorageClassChanged(StorageClass storageClass) {
                    listener.onClick(dialog, which);
                }

                @Override
                public void onStorageClassChangeFailed() {
                    AppLogger.error("--- Error change storage class");
                }
            });
        }
        dialog.dismiss();
    }


    /**
     * Writes the value in base 8 with no leading zeros: 420 gives "644", octal 0036 gives "36",
     * and 0 gives "0".
     */
    private String toOctalString(int value) {
        return Integer.toOctalString(value);
    }


    /**
     * Fills the permissions view from the file model and stores the label and the nine boxes in
     * the fields for later reads. Part 1 of the model is split on single spaces. Only when that
     * yields exactly three tokens are the second and third shown as owner and group; otherwise the
     * ownership table is hidden.
     */
    private void bindPermissionViews(final SftpFileSystemFragment fragment, View dialogView, SftpFileModel map) {
        TextView ownerText = (TextView) dialogView.findViewById(R.id.owner_text),
                groupText = (TextView) dialogView.findViewById(R.id.owner_group_text);
        octalText = (TextView) dialogView.findViewById(R.id.octal_text);
        TableLayout ownershipLayout = (TableLayout) dialogView.findViewById(R.id.ownership_layout);
        String[] ownership = map.getPart(1).split(" ");
        if (ownership.length == 3) {
            ownerText.setText(ownership[1]);
            groupText.setText(ownership[2]);
        } else {
            ownershipLayout.setVisibility(View.GONE);
        }

        readOwner = (CheckBox) dialogView.findViewById(R.id.CheckBoxReadO);
        readGroup = (CheckBox) dialogView.findViewById(R.id.CheckBoxReadR);
        readOthers = (CheckBox) dialogView.findViewById(R.id.CheckBoxReadA);

        writeOwner = (CheckBox) dialogView.findViewById(R.id.checkBoxWriteO);
        writeGroup = (CheckBox) dialogView.findViewById(R.id.checkBoxWriteR);
        writeOthers = (CheckBox) dialogView.findViewById(R.id.checkBoxWriteA);

        execOwner = (CheckBox) dialogView.findViewById(R.id.CheckBoxExeO);
        execGroup = (CheckBox) dialogView.findViewById(R.id.CheckBoxExeR);
        execOthers = (CheckBox) dialogView.findViewById(R.id.CheckBoxExeA);

        // When the manager id is 0, only the owner boxes stay editable, but all nine still get
        // their checked state from the mode below.
        if (fragment.getSftpManager().getId() == 0) {
            //disable group and others
            readGroup.setEnabled(false);
            readOthers.setEnabled(false);

            writeGroup.setEnabled(false);
            writeOthers.setEnabled(false);

            execGroup.setEnabled(false);
            execOthers.setEnabled(false);
        }

        // The boxes are set from the mode before the watcher is attached, so loading them doesn't
        // rewrite the label nine times; the label is set once at the end instead.
        int perms = map.getMode();
        readOwner.setChecked((perms & 0400) != 0);
        writeOwner.setChecked((perms & 0200) != 0);
        readGroup.setChecked((perms & 0040) != 0);
        writeGroup.setChecked((perms & 0020) != 0);
        readOthers.setChecked((perms & 0004) != 0);
        writeOthers.setChecked((perms & 0002) != 0);
        execOthers.setChecked((perms & 0001) != 0);
        execOwner.setChecked((perms & 0100) != 0);
        execGroup.setChecked((perms & 0010) != 0);

        OctalWatcher watcher = new OctalWatcher();
        readOwner.setOnCheckedChangeListener(watcher);
        writeOwner.setOnCheckedChangeListener(watcher);

        readGroup.setOnCheckedChangeListener(watcher);
        writeGroup.setOnCheckedChangeListener(watcher);

        readOthers.setOnCheckedChangeListener(watcher);
        writeOthers.setOnCheckedChangeListener(watcher);

        execOthers.setOnCheckedChangeListener(watcher);
        execOwner.setOnCheckedChangeListener(watcher);
        execGroup.setOnCheckedChangeListener(watcher);

        // Masking with 0777 keeps only the nine permission bits, so a mode such as 0100644 shows
        // as 644.
        this.octalText.setText(toOctalString(perms & 0777));
    }

    /**
     * Shows the file's name and permissions in one dialog. Save applies both, using the state of
     * the nine boxes at the moment of the click.
     */
    public void showPermissionsDialog(final SftpFileSystemFragment fragment, final SftpFileModel map) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.permissions_title);
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.permissions_dialog_table, null);

        final EditText name = (EditText) dialogView.findViewById(R.id.file_name);
        name.setText(map.getName());

        bindPermissionViews(fragment, dialogView, map);
        dialogView.requestFocus();
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int perms = computePermissionBits();
                // Both paths are the fragment's current path joined by the separator to a name:
                // the old path takes the name from the model, and the new path takes it from the
                // edited field.
                String oldFile = fragment.getCurrentPath() + File.separator + map.getName();
                String newFile = fragment.getCurrentPath() + File.separator + name.getText().toString();
                // The mode is changed on the old path before the rename, while the file still has
                // that path. Both calls run on every Save, even when neither value changed.
                fragment.getSftpManager().changeMode(oldFile, perms);
                fragment.getSftpManager().rename(oldFile, newFile);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    /**
     * Edits the show hidden files and file info flags and the max SCP size. Returns without
     * showing anything when context is null.
     */
    public void showSftpSettingsDialog(final Context context, final DialogInterface.OnClickListener listener) {
        if (context == null) return;
        final AppSharedPreferences settings = AppSettings.getInstance().getPreferences();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.preferences);
        builder.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(context);

        View container = inflater.inflate(R.layout.sftp_settings, null);

        builder.setView(container);


        final CheckBox viewHiddenFiles = (CheckBox) container.findViewById(R.id.checkBox_hide_files);
        final CheckBox viewFilesInfo = (CheckBox) container.findViewById(R.id.checkBox_hide_info);

        // Both flags default to true when nothing is stored yet.
        viewHiddenFiles.setChecked(settings.getBoolean("show_hidden_settings", true));
        viewFilesInfo.setChecked(settings.getBoolean("more_info_for_files", true));

        final String[] sizes = context.getResources().getStringArray(R.array.max_scp_size);
        final TextView maxSizeText = (TextView) container.findViewById(R.id.textViewMaxSize);
        SeekBar maxSizeBar = (SeekBar) container.findViewById(R.id.seekBarMaxSize);
        // The bar runs over indexes 0 to sizes.length - 1, and the label shows the matching entry.
        // With five entries, for example, the max is 4 and the default index is 5 / 2 = 2.
        maxSizeBar.setMax(sizes.length - 1);
        maxSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxSizeText.setText(sizes[progress]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size index is saved synchronously with commit as soon as the user lets go of
                // the bar, so it sticks even if the dialog is then cancelled.
                settings.edit().putInt(maxScpSizeKey, seekBar.getProgress()).commit();
            }
        });
        // Setting the progress after the listener is attached updates the label through
        // onProgressChanged only when the value actually changes. The next line covers the case
        // where it doesn't, such as a stored index of 0.
        maxSizeBar.setProgress(settings.getInt(maxScpSizeKey, sizes.length / 2));
        maxSizeText.setText(sizes[settings.getInt(maxScpSizeKey, sizes.length / 2)]);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flags are written, and listener called, only when at least one of them
                // differs from its stored value, so OK with nothing changed triggers no refresh.
                if (settings.getBoolean("show_hidden_settings", true) != viewHiddenFiles.isChecked() ||
                        settings.getBoolean("more_info_for_files", true) != viewFilesInfo.isChecked()) {
                    settings.edit()
                            .putBoolean("show_hidden_settings", viewHiddenFiles.isChecked())
                            .putBoolean("more_info_for_files", viewFilesInfo.isChecked())
                            .apply();
                    listener.onClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Preselects the radio matching currentClass. A class outside the three cases leaves every
     * radio unchecked, which Save then treats as Standard.
     */
    public void showStorageClassDialog(final SftpFileSystemFragment fragment, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener, final SftpFileModel file, final StorageClass currentClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Change storage class");
        View dialogView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.storage_class_layout, null);

        final RadioButton radio1 = (RadioButton) dialogView.findViewById(R.id.radio1);
        final RadioButton radio2 = (RadioButton) dialogView.findViewById(R.id.radio2);
        final RadioButton radio3 = (RadioButton) dialogView.findViewById(R.id.radio3);

        switch (currentClass) {
            case Standard:
                radio1.setChecked(true);
                break;
            case StandardInfrequentAccess:
                radio2.setChecked(true);
                break;
            case ReducedRedundancy:
                radio3.setChecked(true);
                break;
        }

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onStorageClassSelected(radio2, radio3, currentClass, fragment, file, listener, dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Lets the user pick which of the two panes' hosts runs an SCP copy, or preselects one and
     * hides the choice. With both panes connected, the terminal activity's current URI is tried
     * first, when it isn't the local URI and matches a pane. Next, two panes on one URI override
     * that. If nothing is chosen yet, the first pane whose manager has a terminal session wins,
     * this pane first.
     */
    public void showScpDialog(SftpFileSystemFragment fragment,
                              DialogInterface.OnClickListener listener,
                              final DialogInterface.OnCancelListener cancelListener,
                              SftpFileSystemFragment otherPane) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        final String message = fragment.getString(R.string.sftp_scp_dialog_message);

        final View contentView = View.inflate(fragment.getActivity(), R.layout.sftp_dialog_scp, null);

        TextView messageView = (TextView) contentView.findViewById(R.id.textViewMessage);
        messageView.setText(message);

        final RadioButton radioButton1 = (RadioButton) contentView.findViewById(R.id.radioFirstUri);
        final RadioButton radioButton2 = (RadioButton) contentView.findViewById(R.id.radioSecondUri);

        // Without both SSH connections the radios keep their layout text, nothing is preselected,
        // and the button handler below reports a negative press.
        final boolean isConnectionAvailable = fragment.getSftpManager().getSshConnection() != null && otherPane.getSftpManager().getSshConnection() != null;
        if (isConnectionAvailable) {
            radioButton1.setText(fragment.getSftpManager().getSshConnection().getUri().getAuthority());
            radioButton2.setText(otherPane.getSftpManager().getSshConnection().getUri().getAuthority());

            URI localUri = SftpConnector.LOCAL_URI;
            // Only a TerminalActivity supplies a current URI; any other activity counts as local,
            // which skips the match below.
            URI currentUri = (fragment.getActivity() instanceof TerminalActivity) ? ((TerminalActivity) fragment.getActivity()).getCurrentUri() : localUri;
            if (!currentUri.equals(localUri)) {
                // Hiding the radios' grandparent removes the whole choice from view once a host is
                // fixed.
                if (currentUri.equals(fragment.getSftpManager().getSshConnection().getUri())) {
                    selectedConnection = fragment.getSftpManager().getSshConnection();
                    selectedUri = currentUri;
                    ((View) radioButton1.getParent().getParent()).setVisibility(View.GONE);
                } else if (currentUri.equals(otherPane.getSftpManager().getSshConnection().getUri())) {
                    selectedConnection = otherPane.getSftpManager().getSshConnection();
                    selectedUri = currentUri;
                    ((View) radioButton1.getParent().getParent()).setVisibility(View.GONE);
                }
            }

            // Runs even after a match above, so two panes on the same URI always end up with this
            // pane's connection.
            if (fragment.getSftpManager().getSshConnection().getUri().equals(otherPane.getSftpManager().getSshConnection().getUri())) {
                selectedConnection = fragment.getSftpManager().getSshConnection();
                selectedUri = fragment.getSftpManager().getSshConnection().getUri();
                ((View) radioButton1.getParent().getParent()).setVisibility(View.GONE);
            }

            // A fallback used only when neither check above chose a host: a pane with a terminal
            // session wins, this pane first.
            if (selectedUri == null) {
                if (fragment.getSftpManager().getTerminalSession() != null) {
                    selectedConnection = fragment.getSftpManager().getSshConnection();
                    selectedUri = fragment.getSftpManager().getSshConnection().getUri();
                    ((View) radioButton1.getParent().getParent()).setVisibility(View.GONE);
                } else if (otherPane.getSftpManager().getTerminalSession() != null) {
                    selectedConnection = otherPane.getSftpManager().getSshConnection();
                    selectedUri = otherPane.getSftpManager().getSshConnection().getUri();
                    ((View) radioButton1.getParent().getParent()).setVisibility(View.GONE);
                }
            }
        }

        final DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a missing connection, every button, the positive one included, reaches
                // listener as BUTTON_NEGATIVE.
                if (!isConnectionAvailable) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    return;
                }

                // The radios are read only on the positive button and only when no host was
                // preselected: radio one means this pane, anything else means the other pane. The
                // negative button passes through with the fields as they are.
                if (which == DialogInterface.BUTTON_POSITIVE && selectedUri == null) {
                    if (radioButton1.isChecked()) {
                        selectedUri = fragment.getSftpManager().getSshConnection().getUri();
                        selectedConnection = fragment.getSftpManager().getSshConnection();
                    } else {
                        selectedUri = otherPane.getSftpManager().getSshConnection().getUri();
                        selectedConnection = otherPane.getSftpManager().getSshConnection();
                    }
                }
                listener.onClick(dialog, which);
            }
        };

        // Both buttons share listener1. A back press or outside tap goes to cancelListener instead
        // and skips it.
        builder
                .setTitle(R.string.sftp_scp_dialog_title)
                .setView(contentView)
                .setPositiveButton(R.string.sftp_scp_positive_button_text, listener1)
                .setNegativeButton(R.string.sftp_scp_negative_button_text, listener1)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Shows a non-cancellable error for one file, with skip, skip all, retry and cancel buttons
     * taken from the layout. When context is null it only logs a warning and returns.
     */
    public void showTransferErrorDialog(Context context, final View.OnClickListener listener, String file,
                                        String host, TransferOperation operation) {
        if (context == null) {
            AppLogger.warn("showTransferErrorAlertDialog, context == null");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setTitle(R.string.sftp_error_dialog_title)
                .setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View containerView = inflater.inflate(R.layout.sftp_dialog_error_transfer, null);

        Button skip = (Button) containerView.findViewById(R.id.btnSkip),
                skipAll = (Button) containerView.findViewById(R.id.btnSkipAll),
                cancel = (Button) containerView.findViewById(R.id.btnCancel),
                retry = (Button) containerView.findViewById(R.id.btnRetry);

        builder.setView(containerView);

        // The file and host fill the string resource's format arguments in that order.
        if (operation == TransferOperation.remove) {
            builder.setMessage(context.getString(R.string.sftp_error_message_remove_file, file, host));
        } else {
            builder.setMessage(context.getString(R.string.sftp_error_message_transfer_file, file, host));
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        // All four buttons share this handler, which closes the dialog and then hands the pressed
        // view to listener; the caller tells the choice apart by that view. Since the dialog can't
        // be cancelled, these buttons are how the user leaves it.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        };

        skip.setOnClickListener(onClickListener);
        skipAll.setOnClickListener(onClickListener);
        retry.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
    }

    /**
     * Rebuilds the octal label from all nine boxes on any single change, so the label keeps
     * matching the boxes. For example, unticking group read on 644 gives 604.
     */
    private class OctalWatcher implements
            CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            octalText.setText(toOctalString(computePermissionBits()));
        }
    }
}
