/*
 * Shows the notifications list as the passive view of a NotificationsPresenter, which is the
 * activity-scoped NotificationsFragmentViewModel cast to that interface. onViewCreated attaches
 * the fragment, and the presenter can then call setUpViews and hand over LiveData for items,
 * refreshing, updating and empty state. The fragment observes these on its view lifecycle and
 * applies them through static helpers. Swipe-to-refresh, action taps in list rows, onResume and
 * every item update go back to the presenter, which may ask the fragment to open the survey or
 * new-crypto screens.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity;
import com.server.auditor.ssh.client.navigation.notifications.survey.TeamSurveyFragmentArgs;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NotificationsFragment
        extends BaseFragment implements TitleProvider, NotificationsPresenter.View2 {

    /**
     * Obtained in onCreate; every callback here assumes it is already set.
     */
    private NotificationsPresenter presenter;
    /**
     * Created in setUpViews, and updateItems reads it, so setUpViews must run before any item list
     * is delivered.
     */
    private NotificationsAdapter adapter;

    @Override
    public int getTitleResId() {
        return R.string.notifications_label;
    }

    @Override
    public void openSurvey(int notificationItemId, int selectedEmojiPosition, String title, String description) {
        // Starts FragmentNavigationContainerActivity with the action teamSurveyFeature, and its
        // extras come from TeamSurveyFragmentArgs built from the item id, description and emoji
        // position.
        Intent intent = new Intent(requireActivity(), FragmentNavigationContainerActivity.class);
        intent.setAction("teamSurveyFeature");

        TeamSurveyFragmentArgs.TeamSurveyFragmentArgsBuilder argsBuilder;
        argsBuilder = new TeamSurveyFragmentArgs.TeamSurveyFragmentArgsBuilder(
                notificationItemId,
                description,
                selectedEmojiPosition
        );
        Bundle surveyArgs = argsBuilder.build().toBundle();

        intent.putExtras(surveyArgs);
        requireActivity().startActivity(intent);
    }

    @Override
    public void openNewCrypto(int actionId) {
        Intent intent = new Intent(requireActivity(), NewCryptoActivity.class);
        // The id travels as an int extra under the key action_id, so NewCryptoActivity has to read
        // it with that same key.
        intent.putExtra("action_id", actionId);
        requireActivity().startActivity(intent);
    }

    @Override
    public void observeUpdating(LiveData<Boolean> isUpdating) {
        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // so a recreated view does not collect duplicate observers; the call throws
        // IllegalStateException before onCreateView or after onDestroyView.
        isUpdating.observe(getViewLifecycleOwner(), (value) -> updateLoading(this, value));
    }

    @Override
    public void observeRefreshing(LiveData<Boolean> isRefreshing) {
        isRefreshing.observe(getViewLifecycleOwner(), (value) -> updateRefreshing(this, value));
    }

    @Override
    public void observeEmpty(LiveData<Boolean> isEmpty) {
        isEmpty.observe(getViewLifecycleOwner(), (value) -> updateEmptyState(this, value));
    }

    @Override
    public void observeItems(LiveData<List<NotificationItem>> items) {
        items.observe(getViewLifecycleOwner(), (value) -> updateItems(this, value));
    }

    @Override
    public void setUpViews() {
        // Kotlin's Function2 must return Unit; the callback forwards the row's notification index
        // and action index to the presenter.
        adapter = new NotificationsAdapter(new Function2<Integer, Integer, Unit>() {
            @Override
            public Unit invoke(Integer notificationIndex, Integer actionIndex) {
                presenter.onActionClicked(notificationIndex, actionIndex);
                return Unit.INSTANCE;
            }
        });

        ((RecyclerView) getView().findViewById(ViewIds.notifications_list))
                .setAdapter(adapter);
        ((RecyclerView) getView().findViewById(ViewIds.notifications_list))
                .setLayoutManager(new LinearLayoutManager(getContext()));
        // The grid dimension is used here as the vertical gap between rows.
        int spacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        ((RecyclerView) getView().findViewById(ViewIds.notifications_list))
                .addItemDecoration(new SpacingItemDecoration(0, spacing));

        ((SwipeRefreshLayout) getView().findViewById(ViewIds.swipe_refresh_layout))
                .setOnRefreshListener(() -> onRefresh(this));
        SwipeRefreshHelper.setup(
                (SwipeRefreshLayout) getView().findViewById(ViewIds.swipe_refresh_layout)
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs NotificationsFragmentViewModel to implement NotificationsPresenter, or it
        // throws ClassCastException; activity scope keeps the same presenter across configuration
        // changes.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(NotificationsFragmentViewModel.class);
        presenter = (NotificationsPresenter) viewModel;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here, not in onCreate, because the View2 calls use getView() and the view
        // lifecycle owner, which exist only from this point.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports every resume to the presenter, including returns from the survey or new-crypto
        // activities.
        presenter.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View notificationsView = inflater.inflate(
                R.layout.notifications_fragment_layout,
                container,
                false
        );

        // The activity's floating menu and button are emptied or reset and hidden without
        // animation, so neither shows over this screen; the null checks cover a detached fragment
        // or an activity layout without them.
        FloatingActionMenu floatingActionMenu = getActivity() != null
                ? (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu)
                : null;
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }

        FloatingActionButton floatingActionButton = getActivity() != null
                ? (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button)
                : null;
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }

        // The inflated list goes through BaseFragment.wrapContentView with a background scroll
        // layout and a no-top-margin dimension, and its result is the root view returned.
        return wrapContentView(
                notificationsView,
                R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin
        );
    }

    /**
     * These static helpers take the fragment as an explicit argument; they run only from listeners
     * and observers registered while the view exists.
     */
    private static final void onRefresh(NotificationsFragment this$0) {
        this$0.presenter.onRefreshRequested();
    }

    private static final void updateEmptyState(NotificationsFragment this$0, Boolean isEmpty) {
        // Unboxing means the LiveData must carry true or false, since null would throw
        // NullPointerException; both texts are always shown or hidden together.
        if (isEmpty) {
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.you_up_to_date_text))
                    .setVisibility(View.VISIBLE);
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.check_back_later_text))
                    .setVisibility(View.VISIBLE);
        } else {
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.you_up_to_date_text))
                    .setVisibility(View.GONE);
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.check_back_later_text))
                    .setVisibility(View.GONE);
        }
    }

    private static final void updateItems(NotificationsFragment this$0, List it) {
        // Replaces the adapter's list in place, and notifyDataSetChanged redraws every row. Only
        // then is the presenter told, so it sees the same list the adapter shows; an empty list
        // leaves the adapter empty.
        this$0.adapter.getItems().clear();
        this$0.adapter.getItems().addAll(it);
        RecyclerView.Adapter adapter = this$0.adapter;
        adapter.notifyDataSetChanged();
        this$0.presenter.onItemsUpdated(it);
    }

    /**
     * The spinner follows the presenter's value, so it also turns off when a refresh ends, not
     * only on the user's swipe.
     */
    private static final void updateRefreshing(NotificationsFragment this$0, Boolean isRefreshing) {
        ((SwipeRefreshLayout) this$0.getView().findViewById(ViewIds.swipe_refresh_layout))
                .setRefreshing(isRefreshing);
    }

    private static final void updateLoading(NotificationsFragment this$0, Boolean isUpdating) {
        // The loading text is VISIBLE while updating and GONE otherwise, so it takes no layout
        // space when hidden.
        if (isUpdating) {
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.loading_view))
                    .setVisibility(View.VISIBLE);
        } else {
            ((AppCompatTextView) this$0.getView().findViewById(ViewIds.loading_view))
                    .setVisibility(View.GONE);
        }
    }
}
