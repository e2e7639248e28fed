/*
 * Moxy view contract for a review screen. The annotations choose how each command is kept for
 * views that attach later. OneExecution commands run once and are not replayed, while
 * AddToEndSingle keeps only the latest call of that method.
 */
package com.server.auditor.ssh.client.review;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ReviewView extends MvpView {

    @OneExecution
    void requestOpenLeaveReview();

    @AddToEndSingle
    void updateDescriptionText(String text);

    @AddToEndSingle
    void initViews();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void updateTextFeedbackVisibility(ReviewState visibility);

    @AddToEndSingle
    void showSingleEmojiSelected(int emojiIndex);

    /**
     * Visibility states of the text feedback
     */
    abstract class ReviewState {
        /**
         * This file creates only the three nested singletons below; compare states by identity
         * with their INSTANCE fields.
         */
        private ReviewState() {
        }

        /**
         * Takes the marker, ignores it and delegates to the private constructor.
         */
        public ReviewState(DefaultConstructorMarker marker) {
            this();
        }

        public static final class ShownState extends ReviewState {
            public static final ShownState INSTANCE = new ShownState();

            private ShownState() {
                super();
            }
        }

        public static final class HiddenState extends ReviewState {
            public static final HiddenState INSTANCE = new HiddenState();

            private HiddenState() {
                super();
            }
        }

        public static final class DisabledState extends ReviewState {
            public static final DisabledState INSTANCE = new DisabledState();

            private DisabledState() {
                super();
            }
        }
    }
}
