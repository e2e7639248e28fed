package com.server.auditor.ssh.client.interactors.teamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.repositories.ExpiredScreenPrefs;
import com.server.auditor.ssh.client.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the trial/team-subscription expired screens come up (job 38), from what sync stored. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredScreenRulesTest {

    private static final Continuation<Object> NO_SUSPEND = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    private final AppSharedPreferences store = AppSettings.getInstance().getInsensitiveKeyValueRepository();

    @Test
    public void theTeamTrialOwnerScreenStaysOffWhileItsFeatureFlagIsOff() {
        List<String> routes = new ArrayList<>();
        ExpiredScreenRouter router = new ExpiredScreenRouter(new FeatureFlags(), store, new ExpiredScreenRouter.Callback2() {
            @Override
            public void onOtherScreen() {
                routes.add("other");
            }

            @Override
            public void onTrialTeamOwner(boolean withoutMembersAndSharedGroups) {
                routes.add("owner");
            }
        });
        for (String type : new String[]{"SUBSCRIBED_TRIAL_TEAM_OWNER",
                "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS", "TRIAL", ""}) {
            store.edit().putString("expired_screen_type", type).commit();
            router.routeExpiredScreen(NO_SUSPEND);
        }
        assertFalse(new FeatureFlags().isTeamTrialExpiredScreenEnabled());
        assertEquals(List.of("other", "other", "other", "other"), routes);
    }

    @Test
    public void thePutOffExpiredScreenComesBackOnTheNextDayOnly() {
        List<Boolean> due = new ArrayList<>();
        LastShownExpiredScreenDateInteractor interactor = new LastShownExpiredScreenDateInteractor(
                new ExpiredScreenPrefs(store), due::add);
        Calendar morning = Calendar.getInstance();
        morning.set(2026, Calendar.MARCH, 3, 9, 0, 0);
        long putOff = morning.getTimeInMillis();

        interactor.isNeedToShowExpiredScreen(putOff, NO_SUSPEND);
        interactor.saveLastShownExpiredScreenDate(putOff, NO_SUSPEND);
        interactor.isNeedToShowExpiredScreen(putOff + 14 * 3600_000L, NO_SUSPEND); // 23:00 the same day
        interactor.isNeedToShowExpiredScreen(putOff + 16 * 3600_000L, NO_SUSPEND); // 01:00 the next day
        interactor.isNeedToShowExpiredScreen(putOff - 3600_000L, NO_SUSPEND);      // a clock set back

        assertEquals(List.of(true, false, true, false), due);
        assertTrue(store.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L) == putOff);
    }
}
