/*
 * Kotlin callback that forwards its Boolean result to HistoryFragment.updateRefreshEnabledResult;
 * a result of any other type throws ClassCastException.
 */
package com.server.auditor.ssh.client.history;

public final class ToggleStateAction implements kotlin.jvm.functions.Function1 {
  public final HistoryFragment fragment;

  public ToggleStateAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.updateRefreshEnabledResult((Boolean) result);
    return null;
  }
}
