/*
 * Gson reads one page of history into the paging meta and the entries, which callers take through
 * the two getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.retrofit.PagingMeta;

import java.util.ArrayList;
import java.util.List;

/** One page of the connection history on the server. */
public class HistoryPageResponse {

    @SerializedName("meta")
    private PagingMeta pageModel;

    /**
     * Starts empty, so a page without an "objects" key gives an empty list instead of null.
     */
    @SerializedName("objects")
    private List<HistoryRemote> objects = new ArrayList<>();

    public PagingMeta getPageModel() {
        return pageModel;
    }

    public List<HistoryRemote> getObjects() {
        return objects;
    }
}
