package com.server.auditor.ssh.client.synchronization.api.converters;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Writes the content (v5) of an item: the fields this app knows, laid over the content the item
 * already had, so that fields written by other (newer) clients are kept.
 */
public class ContentPatcher<T> {

    private final Gson gson;

    public ContentPatcher(Gson gson) {
        this.gson = gson;
    }

    public String createPatchedJsonString(T content, String existingContent) {
        JsonObject patched = gson.toJsonTree(content).getAsJsonObject();
        if (existingContent == null || existingContent.isEmpty()) {
            return gson.toJson(patched);
        }
        JsonElement existing;
        try {
            existing = JsonParser.parseString(existingContent);
        } catch (RuntimeException e) {
            return gson.toJson(patched);
        }
        if (!existing.isJsonObject()) {
            return gson.toJson(patched);
        }
        JsonObject result = existing.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> field : patched.entrySet()) {
            result.add(field.getKey(), field.getValue());
        }
        return gson.toJson(result);
    }
}
