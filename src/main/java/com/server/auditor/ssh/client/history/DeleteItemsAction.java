/*
 * Kotlin callback that passes its Boolean result, together with the captured item ids, to
 * HistoryFragment.deleteSelectedItemsResult. A result of any other type throws ClassCastException.
 */
package com.server.auditor.ssh.client.history;

public final class DeleteItemsAction implements kotlin.jvm.functions.Function1 {
  public final HistoryFragment fragment;
  public final long[] ids;

  public DeleteItemsAction(HistoryFragment fragment, long[] ids) {
    this.fragment = fragment;
    this.ids = ids;
  }

  @Override
  public final Object invoke(Object result) {
    fragment.deleteSelectedItemsResult(this.ids, (Boolean) result);
    return null;
  }
}
