/*
 * Holds the fields Gson reads from a Play purchase's raw JSON; the manager uses it only to get the
 * purchase token. @SerializedName ties each field to its JSON key. JSON keys that are missing
 * leave the defaults set by the no-argument constructor. equals, hashCode and toString cover all
 * eight fields.
 */
package com.server.auditor.ssh.client.subscription;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class PurchaseInfo {
    @SerializedName("orderId")
    private final String orderId;
    @SerializedName("packageName")
    private final String packageName;
    @SerializedName("productId")
    private final String productId;
    @SerializedName("purchaseTime")
    private final long purchaseTime;
    @SerializedName("purchaseState")
    private final long purchaseState;
    @SerializedName("purchaseToken")
    private final String purchaseToken;
    @SerializedName("autoRenewing")
    private final boolean autoRenewing;
    @SerializedName("acknowledged")
    private final boolean acknowledged;

    public PurchaseInfo(String orderId, String packageName, String productId, long purchaseTime, long purchaseState, String purchaseToken, boolean autoRenewing, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
    }

    /**
     * Gives Gson an instance to fill, with null strings, zero numbers and false flags. Gson then
     * sets the final fields reflectively.
     */
    public PurchaseInfo() {
        this(null, null, null, 0L, 0L, null, false, false);
    }

    /**
     * The only accessor; it returns null when the JSON had no purchaseToken key.
     */
    public final String getPurchaseToken() { return this.purchaseToken; }

    /**
     * Compares every field, with strings compared through Objects.equals so that a null matches
     * only a null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PurchaseInfo)) {
            return false;
        }
        PurchaseInfo other = (PurchaseInfo) o;
        if (!Objects.equals(this.orderId, other.orderId)) {
            return false;
        }
        if (!Objects.equals(this.packageName, other.packageName)) {
            return false;
        }
        if (!Objects.equals(this.productId, other.productId)) {
            return false;
        }
        if (this.purchaseTime != other.purchaseTime) {
            return false;
        }
        if (this.purchaseState != other.purchaseState) {
            return false;
        }
        if (!Objects.equals(this.purchaseToken, other.purchaseToken)) {
            return false;
        }
        if (this.autoRenewing != other.autoRenewing) {
            return false;
        }
        if (this.acknowledged != other.acknowledged) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order, multiplying the running value by 31 before adding
        // each next field. Null strings count as 0 and flags as 1 or 0, which keeps it consistent
        // with equals. Example: the no-argument instance hashes to 0, since every term is 0.
        int hashCode = (this.orderId == null ? 0 : this.orderId.hashCode()) * 31;
        hashCode = (hashCode + (this.packageName == null ? 0 : this.packageName.hashCode())) * 31;
        hashCode = (((hashCode + (this.productId == null ? 0 : this.productId.hashCode())) * 31
                + Long.hashCode(this.purchaseTime)) * 31 + Long.hashCode(this.purchaseState)) * 31;
        hashCode = (hashCode + (this.purchaseToken != null ? this.purchaseToken.hashCode() : 0)) * 31;
        hashCode = (hashCode + (this.autoRenewing ? 1 : 0)) * 31;
        return hashCode + (this.acknowledged ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PurchaseInfo(orderId=" + this.orderId + ", packageName=" + this.packageName + ", productId=" + this.productId + ", purchaseTime=" + this.purchaseTime + ", purchaseState=" + this.purchaseState + ", purchaseToken=" + this.purchaseToken + ", autoRenewing=" + this.autoRenewing + ", acknowledged=" + this.acknowledged + ")";
    }
}
