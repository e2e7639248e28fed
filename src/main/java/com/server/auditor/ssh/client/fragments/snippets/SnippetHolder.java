/*
 * Wraps a single SnippetItem in a public final field set by the constructor.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

public final class SnippetHolder {
    public final SnippetItem snippet;

    public SnippetHolder(SnippetItem args) {
        this.snippet = args;
    }
}
