package com.server.auditor.ssh.client.navigation

// Prices of the plans as the plan choice shows them.
object SubscriptionUtils {

    /** The price with its currency: the sign before the amount, a currency code after it. */
    @JvmStatic
    fun formatPrice(currency: String, price: String): String {
        return if (currency.length > 1 && currency.all { it.isLetter() }) "$price $currency" else "$currency$price"
    }
}
