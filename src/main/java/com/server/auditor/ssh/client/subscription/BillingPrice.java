/*
 * Immutable value holding a currency code, a numeric amount and the store's formatted price
 * string, built by the manager from cached product details. Equality compares all three fields.
 * The presenter reads only the code and the amount, and formats its own display string from them.
 */
package com.server.auditor.ssh.client.subscription;

import java.util.Objects;

public final class BillingPrice {
    private final String currencyCode;
    private final double price;
    private final String formattedPrice;

    public BillingPrice(String currencyCode, double price, String formattedPrice) {
        this.currencyCode = currencyCode;
        this.price = price;
        this.formattedPrice = formattedPrice;
    }

    public final String getCurrencyCode() { return this.currencyCode; }

    public final double getPrice() { return this.price; }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillingPrice)) {
            return false;
        }
        BillingPrice other = (BillingPrice) o;
        if (!Objects.equals(this.currencyCode, other.currencyCode)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        if (Double.compare(this.price, other.price) != 0) {
            return false;
        }
        if (!Objects.equals(this.formattedPrice, other.formattedPrice)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ((((this.currencyCode.hashCode()) * 31) + Double.hashCode(this.price)) * 31) + this.formattedPrice.hashCode();
    }

    @Override
    public String toString() {
        return "BillingPrice(currencyCode=" + this.currencyCode + ", price=" + this.price + ", formattedPrice=" + this.formattedPrice + ")";
    }
}
