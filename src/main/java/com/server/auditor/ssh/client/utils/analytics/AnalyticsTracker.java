/*
 * Provides one tracker object, reachable as INSTANCE, instance, getInstance() or instance(). Each
 * event method passes its own name as a string, plus the caller's arguments, to
 * AnalyticsService.send. The event methods do not check, keep or convert the values, so what is
 * sent is exactly what the caller passed, in the caller's order. The only state is the project
 * token, kept by setToken and getToken, and the AvoTracker held in a static field. mapTrialPeriod
 * turns a value into text for the caller instead of sending anything.
 */
package com.server.auditor.ssh.client.utils.analytics;

import stubs.analytics.AnalyticsService;

// The app's analytics tracker. The analytics service is not rebuilt: each call goes, by its name and
// with what the caller passed, to the stand-in stubs.analytics.AnalyticsService.
public final class AnalyticsTracker {

    /**
     * Created when the class is first loaded; the constructor is private, so this is the only
     * tracker object and every accessor returns it.
     */
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    /**
     * The same object under a second name. Java lets a field share its name with the instance()
     * method, and comparing the two fields with == gives true.
     */
    public static final AnalyticsTracker instance = INSTANCE;
    /**
     * Built once with the class and shared by all callers. It has no fields, and it is needed only
     * for AvoTracker's instance method, the help button event.
     */
    public static final AvoTracker avoTracker = new AvoTracker();

    /**
     * Starts as the empty string, and setToken turns null into the empty string, so getToken never
     * returns null.
     */
    private String token = "";

    private AnalyticsTracker() {
    }

    /**
     * Every call returns the same object, so callers can keep it or fetch it again with the same
     * result.
     */
    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public static AnalyticsTracker instance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaces the whole token on every call; passing null resets it to the empty string rather
     * than keeping the previous value.
     */
    public void setToken(String projectToken) {
        token = projectToken == null ? "" : projectToken;
    }

    /**
     * Each event method takes any number of arguments of any type. Called with none, properties is
     * an empty array, and the array goes to send as the second argument next to the name.
     */
    public void identifyUser(Object... properties) {
        AnalyticsService.send("identifyUser", properties);
    }

    public void onAppForegrounded(Object... properties) {
        AnalyticsService.send("onAppForegrounded", properties);
    }

    /**
     * The name sent is the string literal, not the method's own name. Renaming a method leaves the
     * event name unchanged, and editing the literal changes what receivers see, so the two are
     * kept equal by hand.
     */
    public void onTeamKeyGenerated(Object... properties) {
        AnalyticsService.send("onTeamKeyGenerated", properties);
    }

    public void reportAwsImportCompleted(Object... properties) {
        AnalyticsService.send("reportAwsImportCompleted", properties);
    }

    public void reportBucketsTabOpened(Object... properties) {
        AnalyticsService.send("reportBucketsTabOpened", properties);
    }

    public void reportTeamKeyCreated(Object... properties) {
        AnalyticsService.send("reportTeamKeyCreated", properties);
    }

    public void reportTeamMemberKeyReceived(Object... properties) {
        AnalyticsService.send("reportTeamMemberKeyReceived", properties);
    }

    public void reportViewBucketsClicked(Object... properties) {
        AnalyticsService.send("reportViewBucketsClicked", properties);
    }

    /**
     * Only sends the event; the token kept in this object stays as it was until setToken is called
     * again.
     */
    public void resetUser(Object... properties) {
        AnalyticsService.send("resetUser", properties);
    }

    public void sendAwsS3ConnectionFailed(Object... properties) {
        AnalyticsService.send("sendAwsS3ConnectionFailed", properties);
    }

    public void sendAwsS3ConnectionSucceeded(Object... properties) {
        AnalyticsService.send("sendAwsS3ConnectionSucceeded", properties);
    }

    public void sendCloudImportEvent(Object... properties) {
        AnalyticsService.send("sendCloudImportEvent", properties);
    }

    /**
     * Several events come in both a send form and a track form, such as connection attempt, hosts
     * imported and import failed. The two forms send different names and neither calls the other,
     * so receivers count them apart.
     */
    public void sendConnectionAttemptEvent(Object... properties) {
        AnalyticsService.send("sendConnectionAttemptEvent", properties);
    }

    public void sendConnectionOfflineEvent(Object... properties) {
        AnalyticsService.send("sendConnectionOfflineEvent", properties);
    }

    public void sendCreateNewTeamEvent(Object... properties) {
        AnalyticsService.send("sendCreateNewTeamEvent", properties);
    }

    public void sendHostsImportedEvent(Object... properties) {
        AnalyticsService.send("sendHostsImportedEvent", properties);
    }

    public void sendIdentityChangedEvent(Object... properties) {
        AnalyticsService.send("sendIdentityChangedEvent", properties);
    }

    public void sendImportFailedEvent(Object... properties) {
        AnalyticsService.send("sendImportFailedEvent", properties);
    }

    public void sendMultiSelectStarted(Object... properties) {
        AnalyticsService.send("sendMultiSelectStarted", properties);
    }

    public void sendNewSnippetOpened(Object... properties) {
        AnalyticsService.send("sendNewSnippetOpened", properties);
    }

    public void sendPendingEvent(Object... properties) {
        AnalyticsService.send("sendPendingEvent", properties);
    }

    public void sendShareHostClickedEvent(Object... properties) {
        AnalyticsService.send("sendShareHostClickedEvent", properties);
    }

    public void sendSnippetExecutedEvent(Object... properties) {
        AnalyticsService.send("sendSnippetExecutedEvent", properties);
    }

    public void sendSnippetsDeleted(Object... properties) {
        AnalyticsService.send("sendSnippetsDeleted", properties);
    }

    public void sendSnippetsShared(Object... properties) {
        AnalyticsService.send("sendSnippetsShared", properties);
    }

    public void sendTrialStartEvent(Object... properties) {
        AnalyticsService.send("sendTrialStartEvent", properties);
    }

    /**
     * setUserId and setUserPlan, like setTeamId and clearTeamId further down, only send events of
     * those names; this class keeps no user, plan or team value.
     */
    public void setUserId(Object... properties) {
        AnalyticsService.send("setUserId", properties);
    }

    public void setUserPlan(Object... properties) {
        AnalyticsService.send("setUserPlan", properties);
    }

    public void trackAccountManagementOpen(Object... properties) {
        AnalyticsService.send("trackAccountManagementOpen", properties);
    }

    public void trackAcknowledgement(Object... properties) {
        AnalyticsService.send("trackAcknowledgement", properties);
    }

    public void trackActionMode(Object... properties) {
        AnalyticsService.send("trackActionMode", properties);
    }

    public void trackActionModeOpened(Object... properties) {
        AnalyticsService.send("trackActionModeOpened", properties);
    }

    public void trackApiError(Object... properties) {
        AnalyticsService.send("trackApiError", properties);
    }

    public void trackAuthProperty(Object... properties) {
        AnalyticsService.send("trackAuthProperty", properties);
    }

    public void trackBulkError(Object... properties) {
        AnalyticsService.send("trackBulkError", properties);
    }

    public void trackBulkSync(Object... properties) {
        AnalyticsService.send("trackBulkSync", properties);
    }

    public void trackChargeFailed(Object... properties) {
        AnalyticsService.send("trackChargeFailed", properties);
    }

    public void trackConnection(Object... properties) {
        AnalyticsService.send("trackConnection", properties);
    }

    public void trackConnectionAttempt(Object... properties) {
        AnalyticsService.send("trackConnectionAttempt", properties);
    }

    /**
     * This spelling and the next one send two different names, so a receiver sees them as separate
     * events. Which one a call site raises depends only on the method it calls.
     */
    public void trackConnectionCanceled(Object... properties) {
        AnalyticsService.send("trackConnectionCanceled", properties);
    }

    public void trackConnectionCancelled(Object... properties) {
        AnalyticsService.send("trackConnectionCancelled", properties);
    }

    public void trackConnectionFeature(Object... properties) {
        AnalyticsService.send("trackConnectionFeature", properties);
    }

    public void trackConnectionSucceeded(Object... properties) {
        AnalyticsService.send("trackConnectionSucceeded", properties);
    }

    public void trackCopyAsAuthorizedKeysPressed(Object... properties) {
        AnalyticsService.send("trackCopyAsAuthorizedKeysPressed", properties);
    }

    public void trackCreateAccountOpened(Object... properties) {
        AnalyticsService.send("trackCreateAccountOpened", properties);
    }

    public void trackCreateTeamOpened(Object... properties) {
        AnalyticsService.send("trackCreateTeamOpened", properties);
    }

    public void trackDecideLater(Object... properties) {
        AnalyticsService.send("trackDecideLater", properties);
    }

    public void trackDisconnectReason(Object... properties) {
        AnalyticsService.send("trackDisconnectReason", properties);
    }

    public void trackEncryptionMigrationStep(Object... properties) {
        AnalyticsService.send("trackEncryptionMigrationStep", properties);
    }

    public void trackFailedConnection(Object... properties) {
        AnalyticsService.send("trackFailedConnection", properties);
    }

    /**
     * The numbered events, first to fifth, are separate methods sending separate names; nothing
     * here orders them or checks that earlier ones were sent.
     */
    public void trackFifthEvent(Object... properties) {
        AnalyticsService.send("trackFifthEvent", properties);
    }

    public void trackFingerprintEvent(Object... properties) {
        AnalyticsService.send("trackFingerprintEvent", properties);
    }

    public void trackFirstEvent(Object... properties) {
        AnalyticsService.send("trackFirstEvent", properties);
    }

    public void trackFourthEvent(Object... properties) {
        AnalyticsService.send("trackFourthEvent", properties);
    }

    public void trackGetMoreTime(Object... properties) {
        AnalyticsService.send("trackGetMoreTime", properties);
    }

    public void trackGroupDeleted(Object... properties) {
        AnalyticsService.send("trackGroupDeleted", properties);
    }

    public void trackGroupOpened(Object... properties) {
        AnalyticsService.send("trackGroupOpened", properties);
    }

    public void trackGroupPickerOpened(Object... properties) {
        AnalyticsService.send("trackGroupPickerOpened", properties);
    }

    public void trackGroupShared(Object... properties) {
        AnalyticsService.send("trackGroupShared", properties);
    }

    public void trackHelpButtonPressed(Object... properties) {
        AnalyticsService.send("trackHelpButtonPressed", properties);
    }

    public void trackHostCreated(Object... properties) {
        AnalyticsService.send("trackHostCreated", properties);
    }

    public void trackHostCreationOrigin(Object... properties) {
        AnalyticsService.send("trackHostCreationOrigin", properties);
    }

    public void trackHostsImported(Object... properties) {
        AnalyticsService.send("trackHostsImported", properties);
    }

    public void trackImportFailed(Object... properties) {
        AnalyticsService.send("trackImportFailed", properties);
    }

    public void trackInviteMembersOpened(Object... properties) {
        AnalyticsService.send("trackInviteMembersOpened", properties);
    }

    public void trackLocalOpened(Object... properties) {
        AnalyticsService.send("trackLocalOpened", properties);
    }

    public void trackScreenClosed(Object... properties) {
        AnalyticsService.send("trackScreenClosed", properties);
    }

    /**
     * Screen opened and closed are separate events with no pairing kept here, so an open with no
     * matching close is passed on as it is.
     */
    public void trackScreenOpened(Object... properties) {
        AnalyticsService.send("trackScreenOpened", properties);
    }

    public void trackSecondEvent(Object... properties) {
        AnalyticsService.send("trackSecondEvent", properties);
    }

    public void trackShown(Object... properties) {
        AnalyticsService.send("trackShown", properties);
    }

    public void trackSkip(Object... properties) {
        AnalyticsService.send("trackSkip", properties);
    }

    public void trackSnippetCreation(Object... properties) {
        AnalyticsService.send("trackSnippetCreation", properties);
    }

    public void trackSnippetExecuted(Object... properties) {
        AnalyticsService.send("trackSnippetExecuted", properties);
    }

    public void trackStartupSnippetExecuted(Object... properties) {
        AnalyticsService.send("trackStartupSnippetExecuted", properties);
    }

    public void trackStoreReview(Object... properties) {
        AnalyticsService.send("trackStoreReview", properties);
    }

    public void trackSyncAccount(Object... properties) {
        AnalyticsService.send("trackSyncAccount", properties);
    }

    public void trackSyncCompleted(Object... properties) {
        AnalyticsService.send("trackSyncCompleted", properties);
    }

    public void trackThirdEvent(Object... properties) {
        AnalyticsService.send("trackThirdEvent", properties);
    }

    public void trackTrialRegistration(Object... properties) {
        AnalyticsService.send("trackTrialRegistration", properties);
    }

    public void trackUpgradeClick(Object... properties) {
        AnalyticsService.send("trackUpgradeClick", properties);
    }

    public void trackWizardOpened(Object... properties) {
        AnalyticsService.send("trackWizardOpened", properties);
    }

    public void setTeamId(Object... properties) {
        AnalyticsService.send("setTeamId", properties);
    }

    public void clearTeamId(Object... properties) {
        AnalyticsService.send("clearTeamId", properties);
    }

    /**
     * These reports and the count reports after them pass their arguments on unchanged, so a count
     * goes out in whatever type the caller used; for example, an int is boxed to Integer.
     */
    public void reportAnalytics(Object... properties) {
        AnalyticsService.send("reportAnalytics", properties);
    }

    public void reportAppOpen(Object... properties) {
        AnalyticsService.send("reportAppOpen", properties);
    }

    public void reportAppClose(Object... properties) {
        AnalyticsService.send("reportAppClose", properties);
    }

    public void reportHostCount(Object... properties) {
        AnalyticsService.send("reportHostCount", properties);
    }

    public void reportSnippetCount(Object... properties) {
        AnalyticsService.send("reportSnippetCount", properties);
    }

    public void reportGroupCount(Object... properties) {
        AnalyticsService.send("reportGroupCount", properties);
    }

    /**
     * Accepts any object, so the compiler does not require an AvoTracker.BillingPeriod or any
     * other type here, and the caller's value is sent as it is.
     */
    public void trackBillingPeriodSelected(Object... properties) {
        AnalyticsService.send("trackBillingPeriodSelected", properties);
    }

    public void trackKeyPairCreated(Object... properties) {
        AnalyticsService.send("trackKeyPairCreated", properties);
    }

    // The trial period (in days) as the analytics event names it.
    public String mapTrialPeriod(int trialPeriod) {
        // String.valueOf gives the plain decimal form with no unit: 14 becomes "14" and 0 becomes
        // "0", and a negative value keeps its sign, so -7 becomes "-7".
        return String.valueOf(trialPeriod);
    }
}
