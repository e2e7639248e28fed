/*
 * Handles a user's answer to an in-app survey notification in three steps within one call: reports
 * an analytics count chosen by the feedback type, removes the answered notification from the
 * cached notification list, and sends the feedback through SyncServiceHelper. The send runs even
 * when the cache step is skipped.
 */
package com.server.auditor.ssh.client.survey;

import com.server.auditor.ssh.client.app.repo.HostStore;
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker2;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SurveyFeedbackHandler {

    private final SyncServiceHelper syncServiceHelper;
    private final KeyValueGsonStore inAppNotificationsCacheRepository;
    private final AvoAnalyticsTracker2 teamSurveyAnalyticsRepository;

    public SurveyFeedbackHandler(SyncServiceHelper syncServiceHelper, KeyValueGsonStore inAppNotificationsCacheRepository, AvoAnalyticsTracker2 teamSurveyAnalyticsRepository) {
        Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        Intrinsics.checkNotNullParameter(inAppNotificationsCacheRepository, "inAppNotificationsCacheRepository");
        Intrinsics.checkNotNullParameter(teamSurveyAnalyticsRepository, "teamSurveyAnalyticsRepository");
        this.syncServiceHelper = syncServiceHelper;
        this.inAppNotificationsCacheRepository = inAppNotificationsCacheRepository;
        this.teamSurveyAnalyticsRepository = teamSurveyAnalyticsRepository;
    }

    public final Object submitSurveyFeedback(int notificationId, int entityId, String message, String feedbackType, Continuation<? super Unit> $completion) {
        // feedbackType must be non-null because hashCode is called on it. The hashCode switch
        // narrows the case and equals confirms the exact string: REVIEW reports a group count,
        // DISMISSIBLE_FEEDBACK a host count and FEEDBACK a snippet count, each with entityId. Any
        // other type reports nothing but still continues to the cache and send steps.
        switch (feedbackType.hashCode()) {
            case -1881019560:
                if (feedbackType.equals("REVIEW")) {
                    this.teamSurveyAnalyticsRepository.reportGroupCount(entityId);
                    break;
                }
                break;
            case 236328616:
                if (feedbackType.equals("DISMISSIBLE_FEEDBACK")) {
                    this.teamSurveyAnalyticsRepository.reportHostCount(entityId);
                    break;
                }
                break;
            case 591125381:
                if (feedbackType.equals("FEEDBACK")) {
                    this.teamSurveyAnalyticsRepository.reportSnippetCount(entityId);
                    break;
                }
                break;
        }
        // Drop the answered notification from the cached in-app notifications
        KeyValueGsonStore.Result<HostStore.ItemsCache> result = this.inAppNotificationsCacheRepository.load();
        // If loading the cache does not succeed, the cache is left untouched and only the feedback
        // send below runs.
        if (result instanceof KeyValueGsonStore.Result.Success) {
            KeyValueGsonStore.Result.Success<HostStore.ItemsCache> it = (KeyValueGsonStore.Result.Success<HostStore.ItemsCache>) result;
            HostStore.CacheMeta cacheMeta = it.getValue().getMeta();
            Iterable items = it.getValue().getItems();
            Collection remaining = new ArrayList();
            for (Object item : items) {
                if (((HostStore.Item) item).getId() != notificationId) {
                    remaining.add(item);
                }
            }
            // The meta is reused unchanged. Example: cached ids 3, 5, 7 with notificationId 5 save
            // a list of 3 and 7; every item with a matching id is dropped, and if none matches,
            // the same list is saved again.
            HostStore.ItemsCache itemsCache = new HostStore.ItemsCache(cacheMeta, (List) remaining);
            this.inAppNotificationsCacheRepository.save(itemsCache);
        }
        this.syncServiceHelper.sendSurveyFeedback(entityId, message, feedbackType);
        return Unit.INSTANCE;
    }
}
