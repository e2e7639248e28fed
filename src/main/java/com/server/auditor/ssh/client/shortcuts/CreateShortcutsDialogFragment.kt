/*
 * Lets the user pick exactly four different key commands from a grid and save them as a new
 * shortcut row in the shortcuts database. Tapping a grid key appends its command to
 * selectedCommands and fills the next of four edit key views. Backspace clears the last filled
 * view and drops the last command. The save icon stays dimmed until four non-empty commands are
 * chosen. Saving writes a model ordered ahead of existing rows, sets the promoted flag on the
 * activity-scoped view model, then closes. onViewCreated must build the grid and assign editKeys
 * and the column adjuster before any tap, onResume or onDestroyView uses them.
 */
package com.server.auditor.ssh.client.shortcuts

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.ServiceLocator
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel
import com.server.auditor.ssh.client.ui.GridColumnAdjuster
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyStyler
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView

class CreateShortcutsDialogFragment : DialogFragment() {
    private lateinit var keysRecyclerAdapter: AdditionalKeysAdapter
    private lateinit var createShortcutsViewModel: ShortcutsViewModel
    /**
     * Commands in tap order; entry i is shown on editKeys[i], so size minus one is always the
     * index of the last filled slot.
     */
    private val selectedCommands: MutableList<String> = ArrayList(4)
    private val shortcutsDbAdapter: ShortcutsTrainDBAdapter = ServiceLocator.getInstance().getShortcutsTrainDb()
    private lateinit var editKeys: Array<KeyTextView>
    private lateinit var gridLayoutManagerComponent: GridColumnAdjuster
    private var toast: Toast? = null
    /**
     * True only with exactly four entries and none of them null or empty; for example three
     * commands, or four with one empty string, give false.
     */
    private val isEnoughCommands: Boolean
        get() {
            if (selectedCommands.size != 4) {
                return false
            }
            for (value in selectedCommands) {
                if (TextUtils.isEmpty(value)) {
                    return false
                }
            }
            return true
        }

    /**
     * On tablets the dialog is dismissed; on other devices the parent fragment manager's back
     * stack is popped instead.
     */
    private fun closeDialog() {
        if (resources.getBoolean(R.bool.isTablet)) {
            this.dismiss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    private fun setupKeysRecycler() {
        // The first callback handles a key tap; the second opens the onboarding screen with 116.
        this.keysRecyclerAdapter =
            AdditionalKeysAdapter(
                { command ->
                    toast?.cancel()
                    // A command already in the group is rejected with a toast. A new command when
                    // four are already chosen is ignored without a message.
                    if (!selectedCommands.contains(command)) {
                        if (selectedCommands.size < 4) {
                            selectedCommands.add(command)
                            // After the add, size minus one points at the new slot; the second
                            // command goes to editKeys[1] and gets position 2.
                            KeyStyler.applyKeyStyle("Non Terminal Light", editKeys!![selectedCommands.size - 1])
                            KeyStyler.setKeyContent(
                                "Non Terminal Light",
                                editKeys!![selectedCommands.size - 1], command, selectedCommands.size, true
                            )
                        }
                    } else {
                        Toast.makeText(activity, R.string.shortcut_already_in_group, Toast.LENGTH_SHORT).show()
                    }
                    updateSaveButton()
                },
                {
                    activity?.let { act ->
                        OnboardingActivity.start(act, 116)
                    }
                }
            )
        // Builds the items here; onResume rebuilds them.
        keysRecyclerAdapter.buildItemList()
        val view = requireView().findViewById<RecyclerView>(ViewIds.grid_view_keys)
        view?.setAdapter(keysRecyclerAdapter)
    }

    private fun onBackspaceClicked(v: View) {
        if (selectedCommands.size > 0) {
            // The slot is reset before the removal because size minus one must still point at it.
            // With three commands, editKeys[2] is cleared with position 3, and then the list
            // shrinks to two.
            KeyStyler.applyKeyStyle("Non Terminal Light", editKeys!![selectedCommands.size - 1])
            KeyStyler.setKeyContent(
                "Non Terminal Light",
                editKeys!![selectedCommands.size - 1], "", selectedCommands.size, false
            )
            selectedCommands.removeAt(selectedCommands.size - 1)
            updateSaveButton()
        }
    }

    private fun onCancelClicked(v: View) {
        closeDialog()
    }

    private fun onSaveClicked(v: View) {
        // With fewer than four commands nothing is saved, the toast shows and the dialog stays
        // open.
        if (saveShortcut()) {
            closeDialog()
        } else {
            Toast.makeText(context, R.string.shortcuts_edit_empty_error_toast, Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveShortcut(): Boolean {
        if (!isEnoughCommands) {
            return false
        }
        // Order below the current minimum so the new shortcut comes first
        val order = shortcutsDbAdapter.getMinOrder() - 100.0
        // If the current minimum order is 5.0, the new shortcut gets -95.0.
        val shortcut = ShortcutsTrainDBModel(selectedCommands.toTypedArray(), order)
        shortcutsDbAdapter.add(shortcut)
        // Tells observers of the activity-scoped view model that a shortcut was just created.
        createShortcutsViewModel.getPromoted().setValue(true)
        return true
    }

    private fun updateSaveButton() {
        // Only the alpha changes and the click stays active, so onSaveClicked must still handle
        // the incomplete case.
        val enable = isEnoughCommands
        if (enable) {
            requireView().findViewById<ImageView>(ViewIds.save)?.setAlpha(1.0f)
        } else {
            requireView().findViewById<ImageView>(ViewIds.save)?.setAlpha(0.5f)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, container, false)
        // Phones fit the view to system windows; tablets do not.
        view.fitsSystemWindows = !resources.getBoolean(R.bool.isTablet)
        return view
    }

    override fun onDestroyView() {
        // Undoes the attach made in onViewCreated, so it relies on that having run.
        gridLayoutManagerComponent.detach()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds and redraws the whole key list each time the fragment resumes.
        keysRecyclerAdapter.buildItemList()
        keysRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.getWindow()
            if (window != null) {
                // The window fills the screen with a transparent background, and the decor view
                // padding below creates the visible margins.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val paddingsForScreen = resources.getDimension(R.dimen.create_shortcut_dialog_paddings).toInt()
                val paddingsTopForScreen = resources.getDimension(R.dimen.create_shortcut_dialog_padding_top).toInt()
                dialog.getWindow()?.decorView?.setPadding(paddingsForScreen, paddingsTopForScreen, paddingsForScreen, paddingsForScreen)

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { fragmentActivity ->
            createShortcutsViewModel = ViewModelProvider(fragmentActivity).get(ShortcutsViewModel::class.java)
        }

        setupKeysRecycler()

        // Slot order matters, because index i shows command i+1. The !! throws if the layout lacks
        // any of the four views.
        editKeys = arrayOf(
            requireView().findViewById<KeyTextView>(ViewIds.key_edit1)!!,
            requireView().findViewById<KeyTextView>(ViewIds.key_edit2)!!,
            requireView().findViewById<KeyTextView>(ViewIds.key_edit3)!!,
            requireView().findViewById<KeyTextView>(ViewIds.key_edit4)!!
        )
        editKeys.forEach { it.setState(KeyTextView.KeyState.Initial) }

        val backspace = view.findViewById<TextView>(R.id.key_backspace)
        KeyStyler.applyKeyStyle("Non Terminal Light", backspace)
        // Terminal style 0 uses the black backspace icon, and any other value uses the light one.
        if (AppSettings.getInstance().terminalStyle == 0) {
            KeyStyler.setKeyIcon(backspace, R.drawable.ic_backspace_black)
        } else {
            KeyStyler.setKeyIcon(backspace, R.drawable.ic_backspace_light)
        }
        backspace?.setOnClickListener { v -> onBackspaceClicked(v) }

        val cancel = view.findViewById<View>(R.id.cancel)
        cancel?.setOnClickListener { v: View -> onCancelClicked(v) }

        requireView().findViewById<ImageView>(ViewIds.save)?.setOnClickListener { v -> onSaveClicked(v) }
        // The selection is empty at this point, so the save icon starts at half alpha.
        updateSaveButton()

        gridLayoutManagerComponent = GridColumnAdjuster()
        // The grid's column count is adjusted from this pixel column width.
        gridLayoutManagerComponent.attachWithColumnWidth(
            activity,
            requireView().findViewById(ViewIds.grid_view_keys),
            requireActivity().resources.getDimensionPixelSize(R.dimen.key_column_width)
        )
    }
}
