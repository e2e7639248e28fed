package com.server.auditor.ssh.client.history;

public final class ToggleStateAction implements u.e0.c.l {
  public final HistoryFragment fragment;

  public ToggleStateAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.onToggleStateResult((Boolean) result);
    return null;
  }
}
