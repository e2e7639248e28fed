/*
 * Declares the calls a presenter makes on an account and team details screen. These cover progress
 * and error indicators, dialogs, field and list updates, subscription and plan state from the
 * models package, and two-factor authentication steps. It is a plain interface, not an MvpView, so
 * the implementing screen receives each call directly with no Moxy view state in between.
 * getLifecycleOwner is the one method that returns a value, giving callers a lifecycle to scope
 * their observers to.
 */
package com.server.auditor.ssh.client.auth;

import androidx.lifecycle.LifecycleOwner;

import com.server.auditor.ssh.client.models.AccountInfo;
import com.server.auditor.ssh.client.models.ErrorState;
import com.server.auditor.ssh.client.models.ExpiredPremiumState;
import com.server.auditor.ssh.client.models.OtherPlanState;
import com.server.auditor.ssh.client.models.PeriodicAccountState;
import com.server.auditor.ssh.client.models.TeamTrialState;

public interface TeamDetailsView {

    void showTitle(String title);
    void hideTitle();
    void showEmptyState();
    void showSaveProgress();
    void hideSaveProgress();
    void showDeleteDialog();
    void hideDeleteDialog();
    void setEditable(boolean editable);
    void showNameError(String message);
    void showLoadingIndicator();
    void showHostDetails(OtherPlanState details);
    void onSaveClicked();
    void showSaveSuccess();
    /**
     * Takes three long timestamps in the order expiration, renewal, trial end, then an int status;
     * callers must follow this order, which differs from updateSubscriptionInfo.
     */
    void showSubscriptionInfo(boolean hasSubscription, long expirationDate, long renewalDate, long trialEndDate, int status);
    void showRenewDialog();
    void onBackPressed();
    void showUsername(String username);
    void setLoading(boolean loading);

    void showValidationError();
    void hideValidationError();
    void showKeyboardHint();
    void clearFields();
    void showKeyData(AccountInfo accountInfo);
    void showCloseConfirm();
    void dismissDialog();
    void openSettings();
    void showPortInfo(ExpiredPremiumState expiredPremiumState);
    void showHostAndIdentity(PeriodicAccountState periodicAccountState, TeamTrialState teamTrialState);

    void showCopiedMessage();
    LifecycleOwner getLifecycleOwner();
    void hideKeyboard();
    void logout();
    void showSessionEnded();
    void refreshList();
    void showGroupName(String name);
    void showTagName(String name);
    void showCredentials(String username, String password, String keyName);
    void hideCredentials();
    /**
     * Here the longs run current date, termination, expiration, followed by an int period rather
     * than the status code that showSubscriptionInfo takes.
     */
    void updateSubscriptionInfo(boolean isPremium, long currentDate, long terminationDate, long expirationDate, int period);
    /**
     * Start and end are plain int offsets; the interface itself sets no order or range on them.
     */
    void setSelection(int start, int end);
    void showPasswordError(String message);
    void showChangePasswordDialog();
    void hideChangePasswordDialog();
    void showIdentityInfo(ErrorState errorState);
    void showServerDetails(String serverName, String address, String port);
    void showTabIndex(int tab);
    void showDiscardDialog();
    void hideDiscardDialog();
    void showMessage(String message);
    void showImportProgress();
    void setSaveEnabled(boolean enabled);
    void showDeleteSuccess();
    void showKeyboardError();
    void hideImportProgress();
    void showSyncError();
    void showNetworkError();
    void showSyncProgress();
    void hideSyncProgress();
    void showEmptyMessage();

    void show2FaErrorMessage(String message);
    void show2FaProgressDialog();
    void showRequestCodeDialog();
    void closePasswordDialog();
    void showEnable2faDialog(String token);
    void showChangePasswordScreen();
    void mark2faAsEnabled();
    void mark2faAsDisabled();
    void showReloadDialog();
    void onRetry();
    void showConnectionError();
    void openSecuritySettings();
    void openTermiusStorageFlow();
    void openTwoFactorCheck();
}
