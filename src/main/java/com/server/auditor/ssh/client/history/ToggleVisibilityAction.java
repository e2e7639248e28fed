package com.server.auditor.ssh.client.history;

public final class ToggleVisibilityAction implements u.e0.c.l {
  public final HistoryFragment fragment;

  public ToggleVisibilityAction(HistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.onToggleVisibilityResult((Boolean) result);
    return null;
  }
}
