/*
 * Shows a breadcrumb bar of the group path, from the root down to the current group, inflated into
 * the given container. setCurrentGroup drives it: buildPath walks parent ids up from the current
 * group into pathIds, root first. renderPath then turns those ids into a root header followed by
 * arrow and header views, and wraps each header in a HeaderScaleController kept in items. Every
 * header gets the caller's click and drag listeners and a FlaggedItem tag with its group id;
 * navigateUp and the activate methods work on those same views and controllers. The bar's
 * appearing and disappearing animations are attached to the container after a post on the scroll
 * view.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.i1.HeaderScaleController;
import com.server.auditor.ssh.client.models.holder.FlaggedItem;
import com.server.auditor.ssh.client.models.holder.ItemBase;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class to show the current groups-hosts path to the user.
 */
public class GroupPathView {

    private final Context context;
    private final ViewGroup container;
    private final View scrollView;
    /**
     * Scale controllers for the header views now shown, in display order; renderPath rebuilds them
     * and findItemByView searches them.
     */
    private ArrayList<HeaderScaleController> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    private final View.OnDragListener dragListener;
    /**
     * Group ids from the outermost ancestor down to the current group.
     */
    private final LinkedList<Long> pathIds = new LinkedList<>();
    private final LinearLayout pathItemsLayout;
    private final GroupDBAdapter groupAdapter;

    /**
     * Picks the root header's label and decides whether the root level keeps the bar on screen.
     */
    private boolean showingRoot = false;


    public GroupPathView(Context context, ViewGroup container, View.OnClickListener clickListener, View.OnDragListener dragListener) {
        this.context = context;
        this.container = container;
        View rootView = View.inflate(context, R.layout.path_view, container);
        pathItemsLayout = rootView.findViewById(R.id.path_items_lin_lay);
        scrollView = rootView.findViewById(R.id.host_group_path_horizontal_ScrollView);
        scrollView.setVisibility(View.VISIBLE);
        this.clickListener = clickListener;
        this.dragListener = dragListener;

        groupAdapter = ServiceLocator.getInstance().getGroupDb();

        // Posted to the scroll view, so the container's transitions are set up on a later pass of
        // the UI thread rather than inside the constructor.
        scrollView.post(() -> initTransitions(container));
    }

    private void buildPath(Long currentGroupId) {
        pathIds.clear();
        if (currentGroupId == null) {
            return;
        }
        // Walks up through parent ids, prepending each one, until a group has no parent or is
        // missing from the database. Example: current 7 whose parent is 3, whose parent is null,
        // gives pathIds 3, 7.
        Long selectedGroupId = currentGroupId;
        while (selectedGroupId != null) {
            pathIds.add(0, selectedGroupId);
            GroupDBModel selectedGroupModel = groupAdapter.getItemByLocalId(selectedGroupId);
            if (selectedGroupModel != null) {
                selectedGroupId = selectedGroupModel.getParentGroupId();
            } else {
                selectedGroupId = null;
            }
        }
    }

    private void addItem(View view, long groupId) {
        HeaderScaleController headerScaleController = new HeaderScaleController(view, groupId);
        items.add(headerScaleController);
    }

    private View createArrowView() {
        View itemHeaderGroupsPath = View.inflate(context, R.layout.item_header_groups_path, null);
        itemHeaderGroupsPath.setClickable(false);
        TextView textView = itemHeaderGroupsPath.findViewById(R.id.header_text);
        textView.setText("\u276F");
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.accentUIColor));
        // Reading display metrics requires the context to be an Activity; any other Context fails
        // on the cast.
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Ten density-independent pixels converted to pixels, for example 20 at density 2.0.
        int padding = (int) (10 * metrics.density);
        textView.setPadding(0, padding, 0, padding);
        return itemHeaderGroupsPath;
    }

    private View createGroupHeader(GroupDBModel groupDb, boolean isLast) {
        View itemHeaderGroupsPath = View.inflate(context, R.layout.item_header_groups_path, null);
        // A null group stands for the root; its label depends on showingRoot.
        if (groupDb == null) {
            if (!showingRoot) {
                TextView textView = itemHeaderGroupsPath.findViewById(R.id.header_text);
                textView.setText(R.string.all_hosts);
                textView.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.accentUIColor));
            } else {
                TextView textView = itemHeaderGroupsPath.findViewById(R.id.header_text);
                textView.setText(R.string.root_groups);
                textView.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.accentUIColor));
            }
        } else if (TextUtils.isEmpty(groupDb.getTitle())) {
            ((TextView) itemHeaderGroupsPath.findViewById(R.id.header_text)).setText(R.string.default_string);
        } else {
            TextView textView = itemHeaderGroupsPath.findViewById(R.id.header_text);
            textView.setText(groupDb.getTitle());
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(ThemeUtils.resolveThemeColor(context, R.attr.accentUIColor));
        }

        ItemBase flaggedItem = new FlaggedItem();
        itemHeaderGroupsPath.setOnClickListener(clickListener);
        itemHeaderGroupsPath.setOnDragListener(dragListener);

        // Only real groups set itemId on the tag, so the root header keeps FlaggedItem's default
        // itemId.
        if (groupDb!= null) {
            flaggedItem.itemId = groupDb.getIdInDatabase();
        }

        itemHeaderGroupsPath.setTag(flaggedItem);
        return itemHeaderGroupsPath;
    }

    /**
     * Rebuild breadcrumb interface
     */
    private void renderPath() {
        // The local items holds group models, while this.items holds the header controllers.
        final List<GroupDBModel> items = getPathGroups();
        if (context == null) {
            return;
        }
        if (pathItemsLayout != null) {
            pathItemsLayout.removeAllViews();

            this.items.clear();
            // The root header always comes first and is registered with id -1.
            View rootGroupView = createGroupHeader(null, items.size() < 1);
            pathItemsLayout.addView(rootGroupView);
            addItem(rootGroupView, -1);
            // Each group adds an arrow and then its header, so the children run root, arrow,
            // group, arrow, group; navigateUp depends on this layout.
            for (int i = 0, size = items.size(); i < size; ++i) {
                final GroupDBModel item = items.get(i);
                boolean isLast = i == size - 1;
                final View view = createGroupHeader(item, isLast);
                pathItemsLayout.addView(createArrowView());
                pathItemsLayout.addView(view);
                addItem(view, item.getIdInDatabase());
                // Animates scrollX to the layout width as measured at this point.
                ObjectAnimator pathAnim = ObjectAnimator
                        .ofInt(scrollView, "scrollX", pathItemsLayout.getWidth());

                pathAnim.start();
            }
            // Re-attaches the bar at the top of the container if setCurrentGroup removed it for
            // the root level.
            if (scrollView.getParent() == null) {
                container.addView(scrollView, 0);
            }
        }
    }

    private List<GroupDBModel> getPathGroups() {
        final List<GroupDBModel> items = new ArrayList<>();
        for (Long groupId : pathIds) {
            GroupDBModel group = ServiceLocator.getInstance().getGroupDb().getItemByLocalId(groupId);
            if (group != null) {
                items.add(group);
            }
        }
        return items;
    }

    private void setupTransitions(final ViewGroup rootView) {
        LayoutTransition transition = new LayoutTransition();
        AnimatorSet appearingAnimatorSet = new AnimatorSet();
        // Appearing and disappearing animate the scroll view's alpha between 0.5 and 1 and its
        // vertical scale between 0 and 1, over 300 ms with no start delay.
        appearingAnimatorSet.setDuration(300)
                .playTogether(
                        ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1f),
                        ObjectAnimator.ofFloat(scrollView, "scaleY", 0f, 1f));
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnimatorSet);

        AnimatorSet disappearingAnimatorSet = new AnimatorSet();
        disappearingAnimatorSet.setDuration(300)
                .playTogether(
                        ObjectAnimator.ofFloat(scrollView, "alpha", 1f, 0.5f),
                        ObjectAnimator.ofFloat(scrollView, "scaleY", 1f, 0f));

        disappearingAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the bar has disappeared, its path views are cleared.
                if (pathItemsLayout != null) {
                    pathItemsLayout.removeAllViews();

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimatorSet);

        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        rootView.setLayoutTransition(transition);
    }

    private void initTransitions(final ViewGroup rootView) {
        setupTransitions(rootView);
    }

    /**
     * Returns the path item controller bound to the given view
     *
     * @param targetView view of the path item
     * @return found item or null
     */
    public HeaderScaleController findItemByView(View targetView) {
        // Matches by reference, so only the exact view instance given to a header controller is
        // found.
        for (HeaderScaleController scaleController : items) {
            if (scaleController.getView() == targetView) {
                return scaleController;
            }
        }

        return null;
    }

    /**
     * Triggers click on the parent breadcrumb item to emulate "back" press
     *
     * @return true if there is nothing to move upward to
     */
    public boolean navigateUp() {
        // An empty path means the view is already at the root.
        if (pathIds.size() == 0) {
            return true;
        }
        // The last header sits at count minus 1 and its arrow at count minus 2, so count minus 3
        // is the previous header. Example: root, arrow, A, arrow, B has five children, so A at
        // index 2 is clicked; root, arrow, A clicks the root at index 0.
        if (pathItemsLayout.getChildCount() >= 3) {
            pathItemsLayout.getChildAt(pathItemsLayout.getChildCount() - 3).performClick();
            return false;
        }
        // With fewer than three children there is no earlier header to click.
        return true;
    }

    /**
     * Sets breadcrumb items to normal view
     */
    public void deactivateAll() {
        for (HeaderScaleController scaleController : items) {
            scaleController.animateScale(HeaderScaleController.NORMAL_SCALE);
        }
    }

    public void deactivateItem(HeaderScaleController scaleController) {
        scaleController.animateScale(HeaderScaleController.NORMAL_SCALE);
    }

    public void activateItem(HeaderScaleController scaleController) {
        scaleController.animateScale(HeaderScaleController.EXPANDED_SCALE);
    }

    public void setCurrentGroup(final Long group) {
        // null is tested first because comparing with -1 unboxes the Long; both values mean the
        // root level.
        if (group == null || group == -1) {
            if (pathItemsLayout != null) {
                if (scrollView.getParent() != null) {
                    if (!showingRoot) {
                        container.removeView(scrollView);
                    }
                }
            }
            pathIds.clear();
            // Unless showingRoot is set, the root level removes the bar and stops here; otherwise
            // it goes on to render a path holding only the root header.
            if (!showingRoot) {
                return;
            }
        }
        // renderPath reads pathIds, so the path must be rebuilt before redrawing.
        buildPath(group);
        renderPath();
    }

}
