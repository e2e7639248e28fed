package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Spanned
import android.text.SpannableStringBuilder

// Sets the span on the first place where the given part stands in the text; leaves the text as it
// is when the part is not in it. Returns the builder, so calls can be chained.
fun SpannableStringBuilder.applySpan(part: String, span: Any): SpannableStringBuilder {
    val start = indexOf(part)
    if (start >= 0 && part.isNotEmpty()) {
        setSpan(span, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun SpannableStringBuilder.applySpanToText(part: String, span: Any) {
    applySpan(part, span)
}
