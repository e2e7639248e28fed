/*
 * Kotlin callback that forwards its Boolean result to HistoryFragment.clearAllDataResult; a result
 * of any other type throws ClassCastException.
 */
package com.server.auditor.ssh.client.history;

public final class ToggleFlagAction implements kotlin.jvm.functions.Function1 {
  public final HistoryFragment fragment;

  public ToggleFlagAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.clearAllDataResult((Boolean) result);
    return null;
  }
}
