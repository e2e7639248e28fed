/*
 * Provides a fixed set of completion candidates, read once from the default_dictionary raw
 * resource, a JSON array of DictionaryItem entries. The singleton loads on the first getInstance
 * call and turns each entry's command and rating into a Candidate. getSuggestions then returns
 * that same list every time. An IOException while reading is reported through ErrorReporter and
 * leaves whatever was added so far.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.content.res.Resources;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.completion.Candidate;
import app.completion.SuggestionSource;

public final class DefaultDictionary implements SuggestionSource {

    /**
     * Filled once in the constructor; this class never changes it afterwards.
     */
    private final List<Candidate> items;
    private static DefaultDictionary instance = null;

    private DefaultDictionary() {
        items = new ArrayList<>();
        loadDictionary();
    }

    public static DefaultDictionary getInstance() {
        if (instance == null) instance = new DefaultDictionary();
        return instance;
    }

    private void loadDictionary() {
        Gson gson = new Gson();
        Resources res  = TermiusApplication.getAppContext().getResources();
        InputStream resourceReader = res.openRawResource(R.raw.default_dictionary);
        if (resourceReader != null) {
            try {
                // An empty resource skips parsing and leaves no candidates.
                if (resourceReader.available() > 0) {
                    Type dictionaryListType = new TypeToken<ArrayList<DictionaryItem>>(){}.getType();
                    List<DictionaryItem> predefinedCommands = gson.fromJson(
                            new InputStreamReader(resourceReader), dictionaryListType
                    );
                    // A JSON null or an empty array adds nothing.
                    if (predefinedCommands != null && predefinedCommands.size() > 0) {
                        for (DictionaryItem item : predefinedCommands) {
                            items.add(new Candidate(item.getCommand(), item.getRating()));
                        }
                    }
                }
            } catch (IOException e) {
                ErrorReporter.INSTANCE.logException(e);
            } finally {
                // The stream is closed whether or not reading succeeded, and a failure to close is
                // only logged.
                try {
                    resourceReader.close();
                } catch (Exception e) {
                    ErrorReporter.INSTANCE.logException(e);
                }
            }
        }

    }

    @Override
    public List<Candidate> getSuggestions() {
        return items;
    }
}
