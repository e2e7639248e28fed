/*
 * Carries out terminal selection actions on a TerminalView: copying, pasting, web searches of the
 * selected text and simulated typing. Every action ends by calling the optional ClipboardCallback.
 * Copy and search also redraw the view and leave copy mode. Pasted and typed text reach the
 * terminal through sendText, and typed text goes out one character at a time on a Handler.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.keys.TerminalActionListener;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public final class TerminalClipboardController implements TerminalActionListener {
    private Context context;
    private ClipboardManager clipboard;

    /**
     * Optional and set through setCallback; while it is null, actions finish without notifying
     * anyone.
     */
    private ClipboardCallback callback;

    private TerminalView terminalView;
    private Handler handler;

    /**
     * Each typeTextAnimated call creates a new handler and runnable and overwrites these fields.
     */
    private Runnable typingRunnable;
    
    public TerminalClipboardController(Context context, TerminalView terminalView) {
        this.context = context;
        this.terminalView = terminalView;
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Reads only the first clip item, with coerceToText turning non-text items into text. For a
     * missing or empty clip it returns an empty string rather than null.
     */
    private CharSequence getClipText(ClipData clip) {
        if (clip != null && clip.getItemCount() > 0) {
            return clip.getItemAt(0).coerceToText(context);
        }
        return "";
    }

    private void invokeCallback() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    @Override
    public void openGoogleSearch(int selectionX1, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            String query = context.getString(R.string.google_search_link, selection);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(query)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
        terminalView.postInvalidate();
        invokeCallback();
        terminalView.setCopyMode(false);
    }

    @Override
    public void openServerfaultSearch(int selectionX1, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            String query = context.getString(R.string.serverfault_search_link, selection);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(query)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }

        terminalView.postInvalidate();
        invokeCallback();
        terminalView.setCopyMode(false);
    }

    @Override
    public void copyToClipboard(int selectionX1, CharSequence selection) {
        // An empty selection leaves the clipboard as it was and shows no toast; the copied clip
        // has no label.
        if (!TextUtils.isEmpty(selection)) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, selection));
            Toast.makeText(context, context.getString(R.string.copy_finished),
                    Toast.LENGTH_LONG).show();
        }
        terminalView.postInvalidate();
        invokeCallback();
        terminalView.setCopyMode(false);
    }

    @Override
    public void pasteFromClipboard() {
        // With no primary clip, nothing is sent and copy mode is left alone, but the callback
        // still fires.
        if (clipboard.hasPrimaryClip()) {
            String text = getClipText(clipboard.getPrimaryClip()).toString();
            terminalView.setCopyMode(false);
            terminalView.sendText(text);
        }
        invokeCallback();
    }

    public void typeTextAnimated(String text) {
        // A primary clip must exist even though the typed text comes from the argument; without
        // one, or with empty text, nothing is typed.
        if (clipboard.hasPrimaryClip() && !TextUtils.isEmpty(text)) {
            terminalView.setCopyMode(false);
            // The counter is the index of the next character, so substring(get, incrementAndGet)
            // sends exactly one character. For "ls", the first tick sends "l" and reschedules
            // because 1 < 2; the second sends "s" and stops at 2.
            AtomicInteger atomicInteger = new AtomicInteger();
            // A Handler built this way binds to the calling thread's Looper, so this method must
            // run on a thread that has one, such as the main thread.
            handler = new Handler();
            Random random = new Random();
            // sends one character per tick with a random delay of 1-100 ms
            typingRunnable = new Runnable() {
                @Override
                public void run() {
                    terminalView.sendText(text.substring(atomicInteger.get(), atomicInteger.incrementAndGet()));
                    if (atomicInteger.get() < text.length()) {
                        handler.postDelayed(this, random.nextInt(100) + 1);
                    }
                }
            };
            // The first character goes out after 10 ms.
            handler.postDelayed(typingRunnable, 10);
        }
        // The callback fires at once, before the animated typing has finished.
        invokeCallback();
    }

    public void setCallback(ClipboardCallback callback) {
        this.callback = callback;
    }

    public interface ClipboardCallback {
        void onFinished();
    }

}
