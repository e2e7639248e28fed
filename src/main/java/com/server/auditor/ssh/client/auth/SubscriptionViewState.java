/*
 * Records and forwards every SubscriptionView call for Moxy. Each method wraps its arguments in a
 * command, lets the command's strategy update the shared viewCommands queue, calls the same method
 * on each attached view, and then lets the strategy clean up. Add-to-end-single commands replace
 * any earlier command of the same class and stay queued, so a view that attaches later, for
 * example after being recreated, receives only the latest values. One-execution commands are
 * appended, delivered once and removed in afterApply; if no view is attached they wait and run on
 * the next attach. Each command's apply method is used only for that replay.
 */
package com.server.auditor.ssh.client.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.ArrayList;
import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SubscriptionViewState extends MvpViewState<SubscriptionView> implements SubscriptionView {

    /**
     * Takes no arguments; being add-to-end-single, one queued entry is enough to make every
     * later-attaching view swap the button too.
     */
    public class ReplacePurchaseToRestoreButtonCommand extends ViewCommand<SubscriptionView> {

        ReplacePurchaseToRestoreButtonCommand() {
            super("replacePurchaseToRestoreButton", AddToEndSingleStrategy.class);
        }

        /**
         * Used only when the queue is replayed to a view that attaches; live calls reach views
         * through the loop in replacePurchaseToRestoreButton.
         */
        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.replacePurchaseToRestoreButton();
        }
    }

    @Override
    public void replacePurchaseToRestoreButton() {
        ReplacePurchaseToRestoreButtonCommand replacePurchaseToRestoreButtonCommand = new ReplacePurchaseToRestoreButtonCommand();
        // beforeApply drops any earlier ReplacePurchaseToRestoreButtonCommand and appends this
        // one, so repeated calls leave a single queue entry.
        viewCommands.beforeApply(replacePurchaseToRestoreButtonCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.replacePurchaseToRestoreButton();
        }

        // For this strategy afterApply leaves the entry queued, which is what lets it replay to
        // views that attach later.
        viewCommands.afterApply(replacePurchaseToRestoreButtonCommand);
    }

    /**
     * Holds the five display strings by reference, in the order the view method takes them.
     */
    public class UpdatePriceTextsCommand extends ViewCommand<SubscriptionView> {

        public final String monthlyPrice;

        public final String yearlyPrice;

        public final String monthlyPriceSubtitle;

        public final String yearlyPriceSubtitle;

        public final String discount;

        /**
         * Fields are assigned in parameter order; swapping two String arguments at a call site
         * would still compile and put the texts in the wrong places.
         */
        UpdatePriceTextsCommand(String monthlyPrice, String yearlyPrice, String monthlyPriceSubtitle, String yearlyPriceSubtitle, String discount) {
            super("updatePriceTexts", AddToEndSingleStrategy.class);
            this.monthlyPrice = monthlyPrice;
            this.yearlyPrice = yearlyPrice;
            this.monthlyPriceSubtitle = monthlyPriceSubtitle;
            this.yearlyPriceSubtitle = yearlyPriceSubtitle;
            this.discount = discount;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updatePriceTexts(monthlyPrice, yearlyPrice, monthlyPriceSubtitle, yearlyPriceSubtitle, discount);
        }
    }

    @Override
    public void updatePriceTexts(String monthlyPrice, String yearlyPrice, String monthlyPriceSubtitle, String yearlyPriceSubtitle, String discount) {
        // Example: a call with monthly price A and then one with B, with or without a view
        // attached, leave only the B command queued, so a new view shows B.
        UpdatePriceTextsCommand updatePriceTextsCommand = new UpdatePriceTextsCommand(monthlyPrice, yearlyPrice, monthlyPriceSubtitle, yearlyPriceSubtitle, discount);
        viewCommands.beforeApply(updatePriceTextsCommand);

        if (hasNotView()) {
            return;
        }

        // An attached view gets the strings straight away; the queued command only serves views
        // attached later.
        for (SubscriptionView view : views) {
            view.updatePriceTexts(monthlyPrice, yearlyPrice, monthlyPriceSubtitle, yearlyPriceSubtitle, discount);
        }

        viewCommands.afterApply(updatePriceTextsCommand);
    }

    /**
     * Unlike the neighbouring display commands this one is one-execution, so the flag is not
     * re-sent to a view that attaches after delivery.
     */
    public class ShowBasicPlanCommand extends ViewCommand<SubscriptionView> {

        public final boolean showBasicPlan;

        ShowBasicPlanCommand(boolean showBasicPlan) {
            super("updateShowBasicPlan", OneExecutionStateStrategy.class);
            this.showBasicPlan = showBasicPlan;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateShowBasicPlan(showBasicPlan);
        }
    }

    @Override
    public void updateShowBasicPlan(boolean show) {
        ShowBasicPlanCommand showBasicPlanCommand = new ShowBasicPlanCommand(show);
        // Two calls while detached, say true then false, both queue and both replay in that order
        // to the next view, so false is applied last.
        viewCommands.beforeApply(showBasicPlanCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.updateShowBasicPlan(show);
        }

        viewCommands.afterApply(showBasicPlanCommand);
    }

    /**
     * The slides list is stored by reference, so changes made to it before a replay are seen by
     * the view that receives it.
     */
    public class InitSlidesCommand extends ViewCommand<SubscriptionView> {

        public final ArrayList<Integer> slides;

        InitSlidesCommand(ArrayList<Integer> slides) {
            super("initSlides", AddToEndSingleStrategy.class);
            this.slides = slides;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initSlides(slides);
        }
    }

    @Override
    public void initSlides(ArrayList<Integer> tiles) {
        // Replaces any earlier slides command, so a recreated view is set up with only the most
        // recent list.
        InitSlidesCommand initSlidesCommand = new InitSlidesCommand(tiles);
        viewCommands.beforeApply(initSlidesCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.initSlides(tiles);
        }

        viewCommands.afterApply(initSlidesCommand);
    }

    /**
     * Carries the plan id as a primitive, so the replayed call uses the value passed at the time
     * of the call.
     */
    public class DowngradeToFreeCommand extends ViewCommand<SubscriptionView> {

        public final int planId;

        DowngradeToFreeCommand(int planId) {
            super("startDowngradeToFree", OneExecutionStateStrategy.class);
            this.planId = planId;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.startDowngradeToFree(planId);
        }
    }

    @Override
    public void startDowngradeToFree(int planId) {
        DowngradeToFreeCommand downgradeToFreeCommand = new DowngradeToFreeCommand(planId);
        // Queued before the attach check; if no view is attached the downgrade start waits and
        // runs once on the next attached view.
        viewCommands.beforeApply(downgradeToFreeCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.startDowngradeToFree(planId);
        }

        // This removal keeps a reattached view from starting the downgrade a second time.
        viewCommands.afterApply(downgradeToFreeCommand);
    }

    public class FinishWithSuccessCommand extends ViewCommand<SubscriptionView> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand finishWithSuccessCommand = new FinishWithSuccessCommand();
        // One-execution: a finish requested while no view is attached is kept and delivered to the
        // first view that attaches.
        viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            // With several views attached, each is finished here, and the single queue entry is
            // removed once below.
            view.finishWithSuccess();
        }

        viewCommands.afterApply(finishWithSuccessCommand);
    }

    public class UpdateHeaderTitleTextCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        UpdateHeaderTitleTextCommand(String title) {
            super("updateHeaderTitleText", AddToEndSingleStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateHeaderTitleText(title);
        }
    }

    @Override
    public void updateHeaderTitleText(String title) {
        // Example: titles X then Y leave one queued command holding Y, because the
        // add-to-end-single strategy removes the X command first.
        UpdateHeaderTitleTextCommand updateHeaderTitleTextCommand = new UpdateHeaderTitleTextCommand(title);
        viewCommands.beforeApply(updateHeaderTitleTextCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            // A null title is stored and forwarded unchanged; no method in this class checks its
            // arguments.
            view.updateHeaderTitleText(title);
        }

        viewCommands.afterApply(updateHeaderTitleTextCommand);
    }

    /**
     * Holds the request code, result code and Intent; the Intent is kept by reference until the
     * command leaves the queue.
     */
    public class BillingHandleActivityResultCommand extends ViewCommand<SubscriptionView> {

        public final int requestCode;

        public final int resultCode;

        public final Intent data;

        BillingHandleActivityResultCommand(int requestCode, int resultCode, Intent data) {
            super("billingHandleActivityResult", OneExecutionStateStrategy.class);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.billingHandleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void billingHandleActivityResult(int requestCode, int resultCode, Intent data) {
        BillingHandleActivityResultCommand billingHandleActivityResultCommand = new BillingHandleActivityResultCommand(requestCode, resultCode, data);
        // If the result arrives while no view is attached, it is queued and handed to the next
        // attached view once.
        viewCommands.beforeApply(billingHandleActivityResultCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.billingHandleActivityResult(requestCode, resultCode, data);
        }

        viewCommands.afterApply(billingHandleActivityResultCommand);
    }

    /**
     * Carries the page index and animate flag so the page switch can be replayed exactly as
     * requested.
     */
    public class SwitchCurrentPageCommand extends ViewCommand<SubscriptionView> {

        public final int pageIndex;

        public final boolean animate;

        SwitchCurrentPageCommand(int pageIndex, boolean animate) {
            super("switchCurrentPage", OneExecutionStateStrategy.class);
            this.pageIndex = pageIndex;
            this.animate = animate;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.switchCurrentPage(pageIndex, animate);
        }
    }

    @Override
    public void switchCurrentPage(int pageIndex, boolean animate) {
        // Example: switchCurrentPage(2, true) while detached is queued; on attach the view gets
        // switchCurrentPage(2, true) once and the entry is dropped.
        SwitchCurrentPageCommand switchCurrentPageCommand = new SwitchCurrentPageCommand(pageIndex, animate);
        viewCommands.beforeApply(switchCurrentPageCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            // Forwarded with the animate flag as given; the mask-based default lives in
            // SubscriptionView.DefaultImpls, not here.
            view.switchCurrentPage(pageIndex, animate);
        }

        viewCommands.afterApply(switchCurrentPageCommand);
    }

    /**
     * Takes no arguments; one queued instance is enough for replay.
     */
    public class InitViewsCommand extends ViewCommand<SubscriptionView> {

        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initViews();
        }
    }

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        // Kept queued after delivery, so a view created later is initialised again on attach;
        // repeated calls still leave one entry.
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(initViewsCommand);
    }

    public class InitBillingHelperCommand extends ViewCommand<SubscriptionView> {

        InitBillingHelperCommand() {
            super("initBillingHelper", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initBillingHelper();
        }
    }

    @Override
    public void initBillingHelper() {
        InitBillingHelperCommand initBillingHelperCommand = new InitBillingHelperCommand();
        // Same single-entry replay as initViews: every newly attached view has initBillingHelper
        // invoked from the queue.
        viewCommands.beforeApply(initBillingHelperCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.initBillingHelper();
        }

        viewCommands.afterApply(initBillingHelperCommand);
    }

    /**
     * Stores the expired type string for replay to a later-attached view.
     */
    public class InitExpiredTypeCommand extends ViewCommand<SubscriptionView> {

        public final String expiredType;

        InitExpiredTypeCommand(String expiredType) {
            super("initExpiredType", AddToEndSingleStrategy.class);
            this.expiredType = expiredType;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initExpiredType(expiredType);
        }
    }

    @Override
    public void initExpiredType(String expiredType) {
        // Example: initExpiredType with value P and then T leaves only the T command queued; the
        // string is stored as passed, including null.
        InitExpiredTypeCommand initExpiredTypeCommand = new InitExpiredTypeCommand(expiredType);
        viewCommands.beforeApply(initExpiredTypeCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.initExpiredType(expiredType);
        }

        viewCommands.afterApply(initExpiredTypeCommand);
    }

    /**
     * Takes no arguments; the queued command only marks that a monthly subscription start is
     * pending for a view.
     */
    public class SubscribeMonthlyCommand extends ViewCommand<SubscriptionView> {

        SubscribeMonthlyCommand() {
            super("subscribeMonthly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.subscribeMonthly();
        }
    }

    @Override
    public void subscribeMonthly() {
        // One-execution, so a purchase start is not replayed to a view after it has been delivered
        // once.
        SubscribeMonthlyCommand subscribeMonthlyCommand = new SubscribeMonthlyCommand();
        viewCommands.beforeApply(subscribeMonthlyCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.subscribeMonthly();
        }

        // Without this removal the monthly purchase would start again each time a view attaches.
        viewCommands.afterApply(subscribeMonthlyCommand);
    }

    public class SubscribeYearlyCommand extends ViewCommand<SubscriptionView> {

        SubscribeYearlyCommand() {
            super("subscribeYearly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.subscribeYearly();
        }
    }

    @Override
    public void subscribeYearly() {
        SubscribeYearlyCommand subscribeYearlyCommand = new SubscribeYearlyCommand();
        // Mirrors subscribeMonthly: queued if detached, delivered once, then removed.
        viewCommands.beforeApply(subscribeYearlyCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.subscribeYearly();
        }

        viewCommands.afterApply(subscribeYearlyCommand);
    }

    /**
     * Holds the title, the message and both click listeners, the listeners by reference, so a
     * replayed prompt calls back into the same listener objects.
     */
    public class ShowPremiumMonthlyConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowPremiumMonthlyConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToPremiumMonthlyConfirmation", OneExecutionStateStrategy.class);
            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToPremiumMonthlyConfirmation(title, message, positiveListener, negativeListener);
        }
    }

    @Override
    public void showSwitchToPremiumMonthlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // A prompt requested while no view is attached is queued and shown once by the next
        // attached view; it is then removed and not shown again on later attaches.
        ShowPremiumMonthlyConfirmationCommand showPremiumMonthlyConfirmationCommand = new ShowPremiumMonthlyConfirmationCommand(title, message, positiveListener, negativeListener);
        viewCommands.beforeApply(showPremiumMonthlyConfirmationCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showSwitchToPremiumMonthlyConfirmation(title, message, positiveListener, negativeListener);
        }

        viewCommands.afterApply(showPremiumMonthlyConfirmationCommand);
    }

    public class ShowPremiumYearlyConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowPremiumYearlyConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToPremiumYearlyConfirmation", OneExecutionStateStrategy.class);
            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToPremiumYearlyConfirmation(title, message, positiveListener, negativeListener);
        }
    }

    @Override
    public void showSwitchToPremiumYearlyConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Same flow as the monthly prompt; both strategies append, so queued monthly and yearly
        // prompts can be pending together and replay in call order.
        ShowPremiumYearlyConfirmationCommand showPremiumYearlyConfirmationCommand = new ShowPremiumYearlyConfirmationCommand(title, message, positiveListener, negativeListener);
        viewCommands.beforeApply(showPremiumYearlyConfirmationCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showSwitchToPremiumYearlyConfirmation(title, message, positiveListener, negativeListener);
        }

        viewCommands.afterApply(showPremiumYearlyConfirmationCommand);
    }

    public class ShowBasicConfirmationCommand extends ViewCommand<SubscriptionView> {

        public final String title;

        public final String message;

        public final DialogInterface.OnClickListener positiveListener;

        public final DialogInterface.OnClickListener negativeListener;

        ShowBasicConfirmationCommand(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
            super("showSwitchToBasicConfirmation", OneExecutionStateStrategy.class);
            this.title = title;
            this.message = message;
            this.positiveListener = positiveListener;
            this.negativeListener = negativeListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToBasicConfirmation(title, message, positiveListener, negativeListener);
        }
    }

    @Override
    public void showSwitchToBasicConfirmation(String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Also one-execution; the caller's listeners travel unchanged to the view that finally
        // receives the prompt.
        ShowBasicConfirmationCommand showBasicConfirmationCommand = new ShowBasicConfirmationCommand(title, message, positiveListener, negativeListener);
        viewCommands.beforeApply(showBasicConfirmationCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showSwitchToBasicConfirmation(title, message, positiveListener, negativeListener);
        }

        viewCommands.afterApply(showBasicConfirmationCommand);
    }

    /**
     * Like FinishWithSuccessCommand, takes no arguments and is one-execution.
     */
    public class FinishWithFailCommand extends ViewCommand<SubscriptionView> {

        FinishWithFailCommand() {
            super("finishWithFail", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.finishWithFail();
        }
    }

    @Override
    public void finishWithFail() {
        FinishWithFailCommand finishWithFailCommand = new FinishWithFailCommand();
        // If finishWithSuccess and finishWithFail are both called while detached, both queue and
        // replay in call order to the next view.
        viewCommands.beforeApply(finishWithFailCommand);

        // Returning here skips afterApply, which is what leaves a one-execution command queued for
        // the next attach.
        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.finishWithFail();
        }

        viewCommands.afterApply(finishWithFailCommand);
    }

    public class UpdateSharedGroupsListCommand extends ViewCommand<SubscriptionView> {

        /**
         * The group list is kept by reference until the command is delivered and removed.
         */
        public final List<GroupItem> groups;

        UpdateSharedGroupsListCommand(List<GroupItem> groups) {
            super("updateSharedGroupsList", OneExecutionStateStrategy.class);
            this.groups = groups;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateSharedGroupsList(groups);
        }
    }

    @Override
    public void updateSharedGroupsList(List<GroupItem> items) {
        UpdateSharedGroupsListCommand updateSharedGroupsListCommand = new UpdateSharedGroupsListCommand(items);
        // One-execution rather than add-to-end-single: two list updates made while detached both
        // replay, and the later one is applied last.
        viewCommands.beforeApply(updateSharedGroupsListCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.updateSharedGroupsList(items);
        }

        viewCommands.afterApply(updateSharedGroupsListCommand);
    }

    /**
     * Takes no arguments; the queued command alone carries the notice.
     */
    public class ShowSharedGroupsFetchingNetworkErrorCommand extends ViewCommand<SubscriptionView> {

        ShowSharedGroupsFetchingNetworkErrorCommand() {
            super("showSharedGroupsFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSharedGroupsFetchingNetworkError();
        }
    }

    @Override
    public void showSharedGroupsFetchingNetworkError() {
        // If no view is attached, the network error notice waits in the queue and is shown once on
        // the next attach.
        ShowSharedGroupsFetchingNetworkErrorCommand showSharedGroupsFetchingNetworkErrorCommand = new ShowSharedGroupsFetchingNetworkErrorCommand();
        viewCommands.beforeApply(showSharedGroupsFetchingNetworkErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showSharedGroupsFetchingNetworkError();
        }

        viewCommands.afterApply(showSharedGroupsFetchingNetworkErrorCommand);
    }

    public class ShowSharedGroupsFetchingErrorCommand extends ViewCommand<SubscriptionView> {

        ShowSharedGroupsFetchingErrorCommand() {
            super("showSharedGroupsFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSharedGroupsFetchingError();
        }
    }

    @Override
    public void showSharedGroupsFetchingError() {
        ShowSharedGroupsFetchingErrorCommand showSharedGroupsFetchingErrorCommand = new ShowSharedGroupsFetchingErrorCommand();
        // A separate command class from the network error, so both notices can be queued and
        // replayed in the order they were raised.
        viewCommands.beforeApply(showSharedGroupsFetchingErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showSharedGroupsFetchingError();
        }

        viewCommands.afterApply(showSharedGroupsFetchingErrorCommand);
    }

    /**
     * Holds the member list by reference for one delivery.
     */
    public class UpdateTeamMembersListCommand extends ViewCommand<SubscriptionView> {

        public final List<TeamMember> members;

        UpdateTeamMembersListCommand(List<TeamMember> members) {
            super("updateTeamMembersList", OneExecutionStateStrategy.class);
            this.members = members;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateTeamMembersList(members);
        }
    }

    @Override
    public void updateTeamMembersList(List<TeamMember> items) {
        UpdateTeamMembersListCommand updateTeamMembersListCommand = new UpdateTeamMembersListCommand(items);
        // Example: a list of three members sent while detached reaches the next attached view
        // once, as the same List object.
        viewCommands.beforeApply(updateTeamMembersListCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.updateTeamMembersList(items);
        }

        viewCommands.afterApply(updateTeamMembersListCommand);
    }

    public class ShowTeamMembersFetchingNetworkErrorCommand extends ViewCommand<SubscriptionView> {

        ShowTeamMembersFetchingNetworkErrorCommand() {
            super("showTeamMembersFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showTeamMembersFetchingNetworkError();
        }
    }

    @Override
    public void showTeamMembersFetchingNetworkError() {
        ShowTeamMembersFetchingNetworkErrorCommand showTeamMembersFetchingNetworkErrorCommand = new ShowTeamMembersFetchingNetworkErrorCommand();
        // Queued and delivered once, like the shared-groups network error.
        viewCommands.beforeApply(showTeamMembersFetchingNetworkErrorCommand);

        if (hasNotView()) {
            return;
        }

        for (SubscriptionView view : views) {
            view.showTeamMembersFetchingNetworkError();
        }

        viewCommands.afterApply(showTeamMembersFetchingNetworkErrorCommand);
    }

    /**
     * Takes no arguments; one-execution like the other fetching-error commands.
     */
    public class ShowTeamMembersFetchingErrorCommand extends ViewCommand<SubscriptionView> {

        ShowTeamMembersFetchingErrorCommand() {
            super("showTeamMembersFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showTeamMembersFetchingError();
        }
    }

    @Override
    public void showTeamMembersFetchingError() {
        ShowTeamMembersFetchingErrorCommand command = new ShowTeamMembersFetchingErrorCommand();
        // Uses the local name command; the steps are the same: queue, forward to each attached
        // view, then remove once delivered.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        // Each attached view is told separately; with none attached, the early return above leaves
        // the command queued.
        for (SubscriptionView view : views) {
            view.showTeamMembersFetchingError();
        }

        // Removes the delivered command so a later attach does not show the error again.
        viewCommands.afterApply(command);
    }
}
