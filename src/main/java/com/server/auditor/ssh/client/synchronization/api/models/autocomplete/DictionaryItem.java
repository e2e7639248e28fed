package com.server.auditor.ssh.client.synchronization.api.models.autocomplete;

import com.google.gson.annotations.SerializedName;

/** One entry of a terminal completion dictionary (res/raw/*_dictionary.json): a command and its rating. */
public class DictionaryItem {

    @SerializedName("command")
    private String command;

    @SerializedName("rating")
    private int rating;

    public String getCommand() {
        return command;
    }

    public int getRating() {
        return rating;
    }
}
