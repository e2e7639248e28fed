/*
 * Holds one sent flag per step of the team trial via sharing flow, so that each step's analytics
 * event is tracked at most once per instance. Each send method checks its flag, sets it and then
 * calls the matching AnalyticsTracker method; later calls do nothing. The flags can be pre-set
 * through the full constructor, which lets a caller restore an earlier state so that events
 * already sent are not sent again. Equality, hashing and the string form cover all six flags.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class SharingOptions {

    /**
     * Each flag is true once its event has been sent or was passed in as already sent.
     */
    private boolean isWizardOpenedSent;
    private boolean isInviteMembersOpenedSent;
    private boolean isGroupPickerOpenedSent;
    private boolean isCreateTeamOpenedSent;
    private boolean isPurchaseTeamOpenedSent;
    private boolean isCreateAccountOpenedSent;

    /**
     * Restores a known state; passing true for a flag suppresses that event for this instance.
     */
    public SharingOptions(boolean isWizardOpenedSent, boolean isInviteMembersOpenedSent,
                          boolean isGroupPickerOpenedSent, boolean isCreateTeamOpenedSent,
                          boolean isPurchaseTeamOpenedSent, boolean isCreateAccountOpenedSent) {
        this.isWizardOpenedSent = isWizardOpenedSent;
        this.isInviteMembersOpenedSent = isInviteMembersOpenedSent;
        this.isGroupPickerOpenedSent = isGroupPickerOpenedSent;
        this.isCreateTeamOpenedSent = isCreateTeamOpenedSent;
        this.isPurchaseTeamOpenedSent = isPurchaseTeamOpenedSent;
        this.isCreateAccountOpenedSent = isCreateAccountOpenedSent;
    }

    public SharingOptions() {
        // A fresh state with nothing sent yet, so the first call of each send method tracks its
        // event.
        this(false, false, false, false, false, false);
    }

    public final void sendCreateAccountOpened() {
        // The flag is set before tracking, so even if the tracker call throws, this instance will
        // not retry the event.
        if (!isCreateAccountOpenedSent) {
            isCreateAccountOpenedSent = true;
            AnalyticsTracker.getInstance().trackCreateAccountOpened();
        }
    }

    public final void sendCreateTeamOpened() {
        if (!isCreateTeamOpenedSent) {
            isCreateTeamOpenedSent = true;
            AnalyticsTracker.getInstance().trackCreateTeamOpened();
        }
    }

    public final void sendGroupPickerOpened() {
        if (!isGroupPickerOpenedSent) {
            isGroupPickerOpenedSent = true;
            AnalyticsTracker.getInstance().trackGroupPickerOpened();
        }
    }

    public final void sendInviteMembersOpened() {
        if (!isInviteMembersOpenedSent) {
            isInviteMembersOpenedSent = true;
            AnalyticsTracker.getInstance().trackInviteMembersOpened();
        }
    }

    public final void sendWizardOpened() {
        if (!isWizardOpenedSent) {
            isWizardOpenedSent = true;
            AnalyticsTracker.getInstance().trackWizardOpened();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when all six flags match, whichever events were sent.
        if (this == obj) return true;
        if (!(obj instanceof SharingOptions)) return false;
        SharingOptions other = (SharingOptions) obj;
        if (this.isWizardOpenedSent != other.isWizardOpenedSent) return false;
        if (this.isInviteMembersOpenedSent != other.isInviteMembersOpenedSent) return false;
        if (this.isGroupPickerOpenedSent != other.isGroupPickerOpenedSent) return false;
        if (this.isCreateTeamOpenedSent != other.isCreateTeamOpenedSent) return false;
        if (this.isPurchaseTeamOpenedSent != other.isPurchaseTeamOpenedSent) return false;
        return this.isCreateAccountOpenedSent == other.isCreateAccountOpenedSent;
    }

    @Override
    public int hashCode() {
        // Flags are folded as bits in base 31: all false gives 0, only isCreateAccountOpenedSent
        // gives 1, only isWizardOpenedSent gives 31^5 = 28629151.
        int result = isWizardOpenedSent ? 1 : 0;
        result = 31 * result + (isInviteMembersOpenedSent ? 1 : 0);
        result = 31 * result + (isGroupPickerOpenedSent ? 1 : 0);
        result = 31 * result + (isCreateTeamOpenedSent ? 1 : 0);
        result = 31 * result + (isPurchaseTeamOpenedSent ? 1 : 0);
        result = 31 * result + (isCreateAccountOpenedSent ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialViaSharingAnalyticsWizard(" +
                "isWizardOpenedSent=" + isWizardOpenedSent + ", " +
                "isInviteMembersOpenedSent=" + isInviteMembersOpenedSent + ", " +
                "isGroupPickerOpenedSent=" + isGroupPickerOpenedSent + ", " +
                "isCreateTeamOpenedSent=" + isCreateTeamOpenedSent + ", " +
                "isPurchaseTeamOpenedSent=" + isPurchaseTeamOpenedSent + ", " +
                "isCreateAccountOpenedSent=" + isCreateAccountOpenedSent +
                ")";
    }
}
