/*
 * Declares the calls made on the subscription view, split by Moxy strategy. Setup and display
 * state (views, header, slides, expired type, billing setup, prices, restore button) is marked
 * add-to-end-single: only the latest call of each kind is kept, and it is replayed to each newly
 * attached view. Page switches, purchases, downgrades, finishing, billing results, list updates,
 * error notices and confirmation prompts are marked to run once. DefaultImpls adds a static helper
 * that calls switchCurrentPage with animate chosen by a bit mask.
 */
package com.server.auditor.ssh.client.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SubscriptionView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateHeaderTitleText(String title);

    @AddToEndSingle
    void initSlides(ArrayList<Integer> tiles);

    @AddToEndSingle
    void initExpiredType(String expiredType);

    @AddToEndSingle
    void initBillingHelper();

    @AddToEndSingle
    void updatePriceTexts(
            String monthlyPrice,
            String yearlyPrice,
            String monthlyPriceSubtitle,
            String yearlyPriceSubtitle,
            String discount);

    @AddToEndSingle
    void replacePurchaseToRestoreButton();

    /**
     * One-execution from here down: a call made while no view is attached is delivered once to the
     * next attached view, then dropped.
     */
    @OneExecution
    void updateShowBasicPlan(boolean show);

    @OneExecution
    void switchCurrentPage(int pageIndex, boolean animate);

    @OneExecution
    void subscribeMonthly();

    @OneExecution
    void subscribeYearly();

    @OneExecution
    void startDowngradeToFree(int planId);

    @OneExecution
    void finishWithSuccess();

    @OneExecution
    void finishWithFail();

    @OneExecution
    void billingHandleActivityResult(int requestCode, int resultCode, Intent data);

    @OneExecution
    void updateSharedGroupsList(List<GroupItem> items);

    @OneExecution
    void showSharedGroupsFetchingNetworkError();

    @OneExecution
    void showSharedGroupsFetchingError();

    @OneExecution
    void showTeamMembersFetchingError();

    @OneExecution
    void updateTeamMembersList(List<TeamMember> items);

    @OneExecution
    void showTeamMembersFetchingNetworkError();

    /**
     * The listeners are passed through as given, so a queued prompt carries the caller's listener
     * objects to whichever view receives it.
     */
    @OneExecution
    void showSwitchToPremiumYearlyConfirmation(String title, String message,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener);

    @OneExecution
    void showSwitchToPremiumMonthlyConfirmation(String title, String message,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener);

    @OneExecution
    void showSwitchToBasicConfirmation(String title, String message,
                                               DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener);

    final class DefaultImpls {
        // Calls switchCurrentPage, using true for animate when bit 2 of mask is set
        public static void switchCurrentPage(SubscriptionView view, int pageIndex, boolean animate, int mask, Object marker) {
            // Only a null marker is accepted; any other value throws UnsupportedOperationException
            // before the view is touched.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: switchCurrentPage");
            }
            // Example: mask 2 with animate false calls switchCurrentPage(pageIndex, true), as does
            // mask 3; mask 0 or 1 passes animate through unchanged.
            view.switchCurrentPage(pageIndex, (mask & 2) != 0 ? true : animate);
        }
    }
}
