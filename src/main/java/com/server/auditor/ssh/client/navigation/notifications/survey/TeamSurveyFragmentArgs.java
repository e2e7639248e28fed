/*
 * Holds the three arguments of the team survey screen in one map, keyed by the same strings the
 * Bundle uses: a notification id, a non-null survey message and a selected emoji position. An
 * instance comes either from fromBundle, which reads and checks an incoming Bundle, or from the
 * nested builder, which takes all three values at once. toBundle writes the values back out under
 * the same keys. Both creation paths store all three keys or throw, so the getters can unbox
 * without null checks.
 */
package com.server.auditor.ssh.client.navigation.notifications.survey;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class TeamSurveyFragmentArgs implements NavArgs {
    /**
     * The keys are the Bundle key strings themselves, so renaming one means changing fromBundle,
     * toBundle, the getters and the builder together.
     */
    private final HashMap values;

    private TeamSurveyFragmentArgs() {
        this.values = new HashMap();
    }

    /**
     * Copies the builder's entries into a fresh map, so changing or reusing the builder later
     * leaves an already built instance untouched.
     */
    private TeamSurveyFragmentArgs(HashMap map) {
        this.values = new HashMap();
        this.values.putAll(map);
    }

    public static TeamSurveyFragmentArgs fromBundle(Bundle bundle) {
        TeamSurveyFragmentArgs teamSurveyFragmentArgs = new TeamSurveyFragmentArgs();
        // Set before any read so that values unparcelled from the Bundle resolve against this
        // app's class loader.
        bundle.setClassLoader(TeamSurveyFragmentArgs.class.getClassLoader());
        // Keys are checked in a fixed order and the first missing one throws. containsKey is
        // needed because getInt would quietly return 0 for an absent key.
        if (bundle.containsKey("notification_id")) {
            teamSurveyFragmentArgs.values.put("notification_id", Integer.valueOf(bundle.getInt("notification_id")));
            if (bundle.containsKey("survey_message")) {
                String string = bundle.getString("survey_message");
                // A key that is present but mapped to null still fails, because the message is
                // required to be non-null.
                if (string != null) {
                    teamSurveyFragmentArgs.values.put("survey_message", string);
                    if (bundle.containsKey("selected_emoji_position")) {
                        teamSurveyFragmentArgs.values.put("selected_emoji_position", Integer.valueOf(bundle.getInt("selected_emoji_position")));
                        return teamSurveyFragmentArgs;
                    }
                    throw new IllegalArgumentException("Required argument \"selected_emoji_position\" is missing and does not have an android:defaultValue");
                }
                throw new IllegalArgumentException("Argument \"survey_message\" is marked as non-null but was passed a null value.");
            }
            throw new IllegalArgumentException("Required argument \"survey_message\" is missing and does not have an android:defaultValue");
        }
        throw new IllegalArgumentException("Required argument \"notification_id\" is missing and does not have an android:defaultValue");
    }

    public int getNotificationId() {
        return ((Integer) this.values.get("notification_id")).intValue();
    }

    public int getSelectedEmojiPosition() {
        return ((Integer) this.values.get("selected_emoji_position")).intValue();
    }

    public String getSurveyMessage() {
        return (String) this.values.get("survey_message");
    }

    /**
     * Writes only the keys that are present. Every instance holds all three, so the result always
     * carries all three.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (this.values.containsKey("notification_id")) {
            bundle.putInt("notification_id", ((Integer) this.values.get("notification_id")).intValue());
        }
        if (this.values.containsKey("survey_message")) {
            bundle.putString("survey_message", (String) this.values.get("survey_message"));
        }
        if (this.values.containsKey("selected_emoji_position")) {
            bundle.putInt("selected_emoji_position", ((Integer) this.values.get("selected_emoji_position")).intValue());
        }
        return bundle;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TeamSurveyFragmentArgs.class != obj.getClass()) {
            return false;
        }
        TeamSurveyFragmentArgs teamSurveyFragmentArgs = (TeamSurveyFragmentArgs) obj;
        if (this.values.containsKey("notification_id") != teamSurveyFragmentArgs.values.containsKey("notification_id") || getNotificationId() != teamSurveyFragmentArgs.getNotificationId() || this.values.containsKey("survey_message") != teamSurveyFragmentArgs.values.containsKey("survey_message")) {
            return false;
        }
        if (getSurveyMessage() == null ? teamSurveyFragmentArgs.getSurveyMessage() == null : getSurveyMessage().equals(teamSurveyFragmentArgs.getSurveyMessage())) {
            return this.values.containsKey("selected_emoji_position") == teamSurveyFragmentArgs.values.containsKey("selected_emoji_position") && getSelectedEmojiPosition() == teamSurveyFragmentArgs.getSelectedEmojiPosition();
        }
        return false;
    }

    public int hashCode() {
        // Folds the three fields with multiplier 31. For id 1, message "a" (hash 97) and position
        // 2 this gives ((1 + 31) * 31 + 97) * 31 + 2 = 33761.
        return ((((getNotificationId() + 31) * 31) + (getSurveyMessage() != null ? getSurveyMessage().hashCode() : 0)) * 31) + getSelectedEmojiPosition();
    }

    public String toString() {
        return "TeamSurveyFragmentArgs{notificationId=" + getNotificationId() + ", surveyMessage=" + getSurveyMessage() + ", selectedEmojiPosition=" + getSelectedEmojiPosition() + "}";
    }

    public static class TeamSurveyFragmentArgsBuilder {
        private final HashMap values = new HashMap();

        /**
         * A null message throws, so no builder, and hence no args instance, can exist without one.
         * The two ints need no check.
         */
        public TeamSurveyFragmentArgsBuilder(int i, String str, int i2) {
            this.values.put("notification_id", Integer.valueOf(i));
            if (str != null) {
                this.values.put("survey_message", str);
                this.values.put("selected_emoji_position", Integer.valueOf(i2));
                return;
            }
            throw new IllegalArgumentException("Argument \"survey_message\" is marked as non-null but was passed a null value.");
        }

        public TeamSurveyFragmentArgs build() {
            return new TeamSurveyFragmentArgs(this.values);
        }
    }
}
