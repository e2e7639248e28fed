/*
 * Keeps the field's objects in a list and redraws the text from that list as each object's string
 * form followed by ", ". Typed text beyond that drawn prefix is split at commas, and each new
 * piece is turned into an object by the subclass's defaultObject when completion runs. Completion
 * also runs right after a suggestion is picked.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that holds a list of objects as comma-separated tokens (the tags of a host).
 * Text typed after the last token becomes an object through {@link #defaultObject(String)}
 * when the field completes.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /** What a tap on a token does. */
    public enum TokenClickStyle {
        None, Delete, Select
    }

    private final List<T> objects = new ArrayList<>();
    private boolean allowDuplicates = true;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Comma tokens match the ", " separator that showObjects writes; a threshold of 1 offers
        // suggestions after a single typed character.
        setTokenizer(new CommaTokenizer());
        setThreshold(1);
    }

    /** Makes an object of text that matches none of the suggestions. */
    protected abstract T defaultObject(String completionText);

    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    public TokenClickStyle getTokenClickStyle() {
        return tokenClickStyle;
    }

    public void addObject(T object) {
        // Duplicates are found with equals, and are only refused when allowDuplicates is false.
        if (object == null || (!allowDuplicates && objects.contains(object))) {
            return;
        }
        objects.add(object);
        showObjects();
    }

    public void removeObject(T object) {
        if (objects.remove(object)) {
            showObjects();
        }
    }

    public List<T> getObjects() {
        // A copy, so changing the returned list does not change the field.
        return new ArrayList<>(objects);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
        performCompletion();
    }

    /** Takes the typed text that is not a token yet as new objects. */
    @Override
    public void performCompletion() {
        String typed = getText().toString();
        String shown = joinObjects();
        // If the drawn prefix was edited, the whole text is rescanned, and pieces already matching
        // an object's string are skipped. Example: objects [a] and text "a, b, c" leave "b, c",
        // which adds b and c and redraws "a, b, c, ".
        String rest = typed.startsWith(shown) ? typed.substring(shown.length()) : typed;
        boolean added = false;
        for (String part : rest.split(",")) {
            String title = part.trim();
            if (!TextUtils.isEmpty(title) && !isShown(title)) {
                T object = defaultObject(title);
                if (object != null && (allowDuplicates || !objects.contains(object))) {
                    objects.add(object);
                    added = true;
                }
            }
        }
        // Redrawing whenever the text differs from the list makes the text match the list after
        // every completion.
        if (added || !typed.equals(shown)) {
            showObjects();
        }
    }

    private boolean isShown(String title) {
        for (T object : objects) {
            if (title.equals(String.valueOf(object))) {
                return true;
            }
        }
        return false;
    }

    private String joinObjects() {
        StringBuilder builder = new StringBuilder();
        for (T object : objects) {
            builder.append(object).append(", ");
        }
        return builder.toString();
    }

    private void showObjects() {
        setText(joinObjects());
        setSelection(getText().length());
    }
}
