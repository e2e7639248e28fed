/*
 * Kotlin callback that forwards its Boolean result to HistoryFragment.showClearDialogResult; a
 * result of any other type throws ClassCastException.
 */
package com.server.auditor.ssh.client.history;

public final class ToggleVisibilityAction implements kotlin.jvm.functions.Function1 {
  public final HistoryFragment fragment;

  public ToggleVisibilityAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.showClearDialogResult((Boolean) result);
    return null;
  }
}
