/*
 * Colors occurrences of search terms in text green, optionally after joining several pieces with a
 * separator. joinAndHighlight passes the joined text to highlightMatches, which returns a new
 * spannable builder holding the original characters plus color spans.
 */
package com.server.auditor.ssh.client.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHighlighter {
    public static SpannableStringBuilder highlightMatches(
            String[] highlightExpressions, CharSequence text) {
        final SpannableStringBuilder spannableString =
                new SpannableStringBuilder(text);

        if (highlightExpressions != null) {
            for (String pat : highlightExpressions) {
                if (!TextUtils.isEmpty(pat)) {

                    // LITERAL makes characters such as '.' or '*' match themselves, and
                    // CASE_INSENSITIVE (ASCII only without UNICODE_CASE) lets "ssh" match "SSH".
                    // Example: the term "a.b" in "xA.By" colors positions 1 to 4.
                    Pattern pattern = Pattern.compile(pat, Pattern.LITERAL
                            | Pattern.CASE_INSENSITIVE);
                    // Matching runs on the original text, and the span offsets fit the builder
                    // because it holds the same characters. Overlapping matches from different
                    // terms each get their own span.
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {

                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(TermiusApplication.getTermiusAppContext(), R.color.palette_green)), matcher.start(),
                                matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        return spannableString;
    }

    /**
     * The separator is added whenever the builder is non-empty, before the piece is checked, so an
     * empty piece in the middle still adds one. Example: ("a", "", "b") with ", " gives "a, , b",
     * while leading empty pieces add nothing.
     */
    private static CharSequence joinWithSeparator(String separator, CharSequence... stringsToJoin) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (CharSequence stringToJoin : stringsToJoin) {
            if (sb.length() != 0) {
                sb.append(separator);
            }
            if (!TextUtils.isEmpty(stringToJoin))
                sb.append(stringToJoin);
        }
        return sb;
    }

    public static SpannableStringBuilder joinAndHighlight(String[] searchedText, String separator, int filteringType, CharSequence...stringsToJoin) {
        return highlightMatches(searchedText, joinWithSeparator(separator, stringsToJoin));
    }
}
