/*
 * Shows the snippets chosen for sharing as a list with share and cancel buttons, and hands each
 * user action to a Moxy presenter built from the snippet ids in the fragment's navigation
 * arguments. The presenter drives the screen back through the view methods: it supplies the list
 * to render, asks to move on to the success screen with the ids, or asks to close the activity.
 * Each of those view calls is deferred with launchWhenStarted, so view lookups run only once the
 * fragment is at least started. The system back press is routed to the presenter through a
 * callback registered in onCreate and removed in onDestroy.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.presenters.sharing.ShareSnippetsPresenter
import com.server.auditor.ssh.client.snippetsharing.SnippetSharingView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ShareSnippets : MvpAppCompatFragment(R.layout.share_snippets), SnippetSharingView {

    /**
     * Arguments are read lazily from the fragment's Bundle on first access, and the provider
     * throws IllegalStateException if the fragment has no arguments set.
     */
    private val args by NavArgsLazy(ShareSnippetsArgs::class) {
        ShareSnippetsArgumentsProvider(this)()
    }

    /**
     * Building the presenter reads args, so the arguments must be present by the time the
     * presenter is first created.
     */
    private val presenter by moxyPresenter { ShareSnippetsPresenter(args.snippetsIds) }
    private lateinit var callback: OnBackPressedCallback


    override fun showSnippetItems(snippets: List<SnippetItem>) {
        // Setup waits for the started state because requireView throws while the fragment has no
        // view, so the buttons get their listeners only once the snippets have arrived.
        lifecycleScope.launchWhenStarted {
            requireView().let { view ->
                view.findViewById<MaterialButton>(ViewIds.share_snippets_button)!!.apply {
                    setOnClickListener {
                        presenter.onSharePressed()
                    }
                }
                view.findViewById<MaterialButton>(ViewIds.cancel_button)!!.apply {
                    setOnClickListener {
                        presenter.onCancelPressed()
                    }
                }
                view.findViewById<RecyclerView>(ViewIds.snippets_list)!!.apply {
                    // The adapter holds the given list as is, so showing a different list means
                    // creating a new adapter here.
                    adapter = SnippetsAdapter(snippets)
                    layoutManager = LinearLayoutManager(requireContext())
                    addItemDecoration(SpacingItemDecoration(0, this@ShareSnippets.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)))
                }
            }
        }
    }

    override fun navigateSnippetSharingProcess(snippetIds: LongArray) {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(ShareSnippetsToSuccessDirections.actionShareSnippetsToShareSnippetsSuccess(
                snippetIds
            ))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing this fragment as lifecycle owner ties the callback to it, and while it is
        // enabled it takes back presses in place of the default behaviour.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        callback.isEnabled = true
    }

    override fun onDestroy() {
        // Detaching the callback first stops later back presses from reaching the presenter while
        // the fragment is destroyed.
        callback.remove()
        super.onDestroy()
    }

    /**
     * Leaves the whole flow by finishing the host activity instead of popping the navigation
     * stack.
     */
    override fun navigateBack() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }


    private class SnippetsAdapter(
        private val snippets: List<SnippetItem>
    ) : RecyclerView.Adapter<SnippetViewHolder>() {

        /**
         * Each bind looks the three views up again by id, sets the icon from the theme attribute,
         * and shows the snippet's title and script text.
         */
        override fun onBindViewHolder(holder: SnippetViewHolder, position: Int) {
            snippets[position].let { snippet ->
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.imageView)!!.apply {
                    setImageResource(ThemeUtils.resolveThemeResourceId(holder.itemView.context, R.attr.snippet_list_item_icon))
                }
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.header_text)!!.apply {
                    text = snippet.title
                }
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.footer_text)!!.apply {
                    text = snippet.script
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SnippetViewHolder {
            // Reuses the group picker row layout, and inflating with attachToRoot false leaves
            // attaching the row to the RecyclerView.
            LayoutInflater.from(parent.context).inflate(
                R.layout.multiple_group_picker_recycler_item,
                parent, false).run {
                    // the layout's member rows' views stay empty for a snippet
                    findViewById<View>(ViewIds.member_email)!!.visibility = View.GONE
                    findViewById<View>(ViewIds.result_message)!!.visibility = View.GONE
                    return SnippetViewHolder(this)
            }
        }

        override fun getItemCount() = snippets.size

    }

    private class SnippetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class ShareSnippetsArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
        override fun invoke() = fragment.arguments
            ?: throw IllegalStateException("Fragment ${fragment} has null arguments")
    }
}
