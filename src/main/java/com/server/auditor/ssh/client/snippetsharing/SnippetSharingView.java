/*
 * Declares the commands a snippet sharing presenter sends to its screen: the snippet list is kept
 * for replay, and the two navigation commands run once.
 */
package com.server.auditor.ssh.client.snippetsharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SnippetSharingView extends MvpView {

    @AddToEndSingle
    void showSnippetItems(List<? extends SnippetItem> snippets);

    @OneExecution
    void navigateSnippetSharingProcess(long[] snippetIds);

    @OneExecution
    void navigateBack();

}
