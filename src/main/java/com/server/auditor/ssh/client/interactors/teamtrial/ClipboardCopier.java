/*
 * Puts a labelled text onto the system clipboard, using EmailClientHelper both to obtain the
 * ClipboardManager and to build the ClipData.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.help.EmailClientHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ClipboardCopier {

    private final EmailClientHelper clipBoardRepository;

    public ClipboardCopier(EmailClientHelper clipBoardRepository) {
        Intrinsics.checkNotNullParameter(clipBoardRepository, "clipBoardRepository");
        this.clipBoardRepository = clipBoardRepository;
    }

    public final void copyToClipboard(String label, String text) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(text, "text");
        // setPrimaryClip replaces whatever the clipboard held before; label becomes the clip's
        // description and text its content.
        this.clipBoardRepository.getClipboardManager().setPrimaryClip(this.clipBoardRepository.createClipData(label, text));
    }
}
