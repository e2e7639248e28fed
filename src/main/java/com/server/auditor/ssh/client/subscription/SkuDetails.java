/*
 * Holds one store product's pricing and description as nine nullable strings, filled from JSON
 * through the Gson key names on each field. The no-argument constructor routes through the mask
 * constructor with every bit set, so a fresh instance has all fields null and Gson can then
 * overwrite whichever keys appear. Value semantics come from equals and hashCode, which compare
 * and mix all nine fields in the same order, so two instances built from the same data are equal
 * and hash alike. Only the price has a public getter.
 */
package com.server.auditor.ssh.client.subscription;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SkuDetails {
    @SerializedName("skuDetailsToken")
    private final String skuDetailsToken;
    @SerializedName("productId")
    private final String productId;
    @SerializedName("type")
    private final String type;
    @SerializedName("price")
    private final String price;
    /**
     * Kept as text like every other field, so no numeric parsing or unit conversion happens here.
     */
    @SerializedName("price_amount_micros")
    private final String priceAmountMicros;
    @SerializedName("price_currency_code")
    private final String priceCurrencyCode;
    @SerializedName("subscriptionPeriod")
    private final String subscriptionPeriod;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;

    /**
     * Stores each argument as given with no checks, so any field may be null or empty.
     */
    public SkuDetails(String skuDetailsToken, String productId, String type, String price, String priceAmountMicros, String priceCurrencyCode, String subscriptionPeriod, String title, String description) {
        this.skuDetailsToken = skuDetailsToken;
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.subscriptionPeriod = subscriptionPeriod;
        this.title = title;
        this.description = description;
    }

    /**
     * The only accessor; the other eight fields are visible from outside only through toString or
     * equality.
     */
    public final String getPrice() {
        return this.price;
    }

    // Each set bit in the mask replaces the matching argument with its default (null).
    public SkuDetails(String skuDetailsToken, String productId, String type, String price, String priceAmountMicros, String priceCurrencyCode, String subscriptionPeriod, String title, String description, int mask, DefaultConstructorMarker marker) {
        // Example: mask 9 is bits 1 and 8, so skuDetailsToken and price become null and the other
        // seven arguments pass through; the marker argument is never read.
        this(((mask & 1) != 0) ? null : skuDetailsToken, ((mask & 2) != 0) ? null : productId, ((mask & 4) != 0) ? null : type, ((mask & 8) != 0) ? null : price, ((mask & 16) != 0) ? null : priceAmountMicros, ((mask & 32) != 0) ? null : priceCurrencyCode, ((mask & 64) != 0) ? null : subscriptionPeriod, ((mask & 128) != 0) ? null : title, ((mask & 256) != 0) ? null : description);
    }

    public SkuDetails() {
        // 511 is 1+2+4+...+256, all nine bits, so every field is forced to null whatever values
        // are passed.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true before any field comparison.
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof SkuDetails)) {
            return false;
        }
        SkuDetails it = (SkuDetails) other;
        // Each comparison is null-safe: two null fields count as equal, a null against a value
        // does not; the first mismatch returns false.
        if (!Intrinsics.areEqual(this.skuDetailsToken, it.skuDetailsToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.productId, it.productId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.type, it.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.price, it.price)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.priceAmountMicros, it.priceAmountMicros)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.priceCurrencyCode, it.priceCurrencyCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subscriptionPeriod, it.subscriptionPeriod)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, it.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, it.description)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int tokenHash;
        int productIdHash;
        int typeHash;
        int priceHash;
        int microsHash;
        int currencyHash;
        int periodHash;
        int titleHash;
        String tokenValue = this.skuDetailsToken;
        // Starts at zero so a null description adds nothing, matching the zero used for every
        // other null field.
        int descriptionHash = 0;
        if (tokenValue != null) {
            tokenHash = tokenValue.hashCode();
        } else {
            tokenHash = 0;
        }
        // A 31-multiplier chain over the fields in equals order: result = ((token*31 +
        // productId)*31 + type)*31 ... + description. Example: all fields null gives 0; only title
        // "a" gives 97*31 = 3007; only description "a" gives 97.
        int tokenPart = tokenHash * 31;
        String productIdValue = this.productId;
        if (productIdValue != null) {
            productIdHash = productIdValue.hashCode();
        } else {
            productIdHash = 0;
        }
        int productIdPart = (tokenPart + productIdHash) * 31;
        String typeValue = this.type;
        if (typeValue != null) {
            typeHash = typeValue.hashCode();
        } else {
            typeHash = 0;
        }
        int typePart = (productIdPart + typeHash) * 31;
        String priceValue = this.price;
        if (priceValue != null) {
            priceHash = priceValue.hashCode();
        } else {
            priceHash = 0;
        }
        int pricePart = (typePart + priceHash) * 31;
        String microsValue = this.priceAmountMicros;
        if (microsValue != null) {
            microsHash = microsValue.hashCode();
        } else {
            microsHash = 0;
        }
        // Int multiplication wraps on overflow without error; equal objects still get equal hashes
        // because every step is deterministic.
        int microsPart = (pricePart + microsHash) * 31;
        String currencyValue = this.priceCurrencyCode;
        if (currencyValue != null) {
            currencyHash = currencyValue.hashCode();
        } else {
            currencyHash = 0;
        }
        int currencyPart = (microsPart + currencyHash) * 31;
        String periodValue = this.subscriptionPeriod;
        if (periodValue != null) {
            periodHash = periodValue.hashCode();
        } else {
            periodHash = 0;
        }
        int periodPart = (currencyPart + periodHash) * 31;
        String titleValue = this.title;
        if (titleValue != null) {
            titleHash = titleValue.hashCode();
        } else {
            titleHash = 0;
        }
        int titlePart = (periodPart + titleHash) * 31;
        String descriptionValue = this.description;
        if (descriptionValue != null) {
            descriptionHash = descriptionValue.hashCode();
        }
        // Description is the last field, so it is added without a further multiplication by 31.
        return titlePart + descriptionHash;
    }

    @Override
    public String toString() {
        // Prints a fixed prefix, then every field as name=value in declaration order; null fields
        // print as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("TermiusSkuDetails(skuDetailsToken=");
        sb.append(this.skuDetailsToken);
        sb.append(", productId=");
        sb.append(this.productId);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", price=");
        sb.append(this.price);
        sb.append(", priceAmountMicros=");
        sb.append(this.priceAmountMicros);
        sb.append(", priceCurrencyCode=");
        sb.append(this.priceCurrencyCode);
        sb.append(", subscriptionPeriod=");
        sb.append(this.subscriptionPeriod);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(")");
        return sb.toString();
    }
}
