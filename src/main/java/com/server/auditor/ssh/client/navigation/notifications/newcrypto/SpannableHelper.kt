package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan

// The span helpers of SpannableExtensions.kt under the name their Java and Kotlin callers use
// (SpannableHelper.applySpan(text, word, span), SpannableHelper.setClickableHighlight(text, word, link)).
object SpannableHelper {

    @JvmStatic
    fun applySpan(text: SpannableStringBuilder, word: String, span: Any): SpannableStringBuilder =
        text.applySpan(word, span)

    @JvmStatic
    fun setClickableHighlight(text: SpannableStringBuilder, word: String, span: ClickableSpan): SpannableStringBuilder =
        text.applySpan(word, span)
}
