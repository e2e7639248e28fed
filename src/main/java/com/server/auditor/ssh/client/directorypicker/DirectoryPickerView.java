/*
 * Declares the commands a directory picker presenter sends to its screen; each annotation sets how
 * a command is kept and replayed when no screen receives it.
 */
package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface DirectoryPickerView extends MvpView {

    @OneExecution
    void sendResult(Host result);

    @OneExecution
    void openDocumentTreePicker();

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateLastDirectoryItems(List<String> items);
}
