/*
 * Singleton that puts the currency string directly before the price, e.g. "$" and "9.99" give
 * "$9.99".
 */
package com.server.auditor.ssh.client.navigation;

public final class PriceFormatter {

    public static final PriceFormatter INSTANCE = new PriceFormatter();

    private PriceFormatter() {
    }

    public final String formatPrice(String currency, String price) {
        return currency + price;
    }
}
