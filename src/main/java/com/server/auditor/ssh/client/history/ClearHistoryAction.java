package com.server.auditor.ssh.client.history;

public final class ClearHistoryAction implements kotlin.jvm.functions.Function1 {
  public final HistoryFragment fragment;

  public ClearHistoryAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.clearAllDataResult((Boolean) result);
    return null;
  }
}
